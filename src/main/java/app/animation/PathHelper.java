/*
 * Resolves the internal, external-root and OTG storage roots plus the volume paths when
 * constructed and stores them in static fields that every instance shares. It then picks a
 * starting directory and pushes it as a PathEntry onto the instance's path stack. getCurrentPath
 * repeats the constructor's test on those static fields each time it is called. PathEntry compares
 * and hashes by path alone, so the stack's contains check treats entries with the same path as
 * duplicates.
 */
package app.animation;

import android.content.Context;
import android.text.TextUtils;

import com.velvatra.common.utils.FileLogger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class PathHelper {
    public static String ROOT_INTERNAL_PATH = null;
    public static String ROOT_EXTERNAL_PATH = null;
    public static String ROOT_OTG_PATH = null;
    public static List<String> STORAGE_PATHS = null;
    public WeakReference mContext;
    public LinkedList mPathStack = new LinkedList();
    public String mCurrentPath;
    public PathEntry mCurrentPathEntry;

    /**
     * Each construction overwrites the static roots, so the latest instance's context decides the
     * values that all instances see.
     */
    public PathHelper(Context context) {
        mContext = new WeakReference(context);
        ROOT_OTG_PATH = VolumeEnvironment.getOtgSdPath((Context)mContext.get());
        ROOT_INTERNAL_PATH = VolumeEnvironment.resolveExternalSdDir((Context)mContext.get());
        STORAGE_PATHS = VolumeEnvironment.getStorageVolumePaths((Context)mContext.get());
        if (ROOT_INTERNAL_PATH != null) {
            FileLogger.debugWithTag("PathHelper", "ROOT_INTERNAL_PATH = " + ROOT_INTERNAL_PATH);
            // Keeps only the first path segment. For "/storage/emulated/0", substring(1) is
            // "storage/emulated/0" and indexOf("/") is 7, giving "/storage". The internal path
            // needs at least two segments, since -1 from indexOf makes substring throw.
            ROOT_EXTERNAL_PATH = "/" + ROOT_INTERNAL_PATH.substring(1).substring(0, ROOT_INTERNAL_PATH.substring(1).indexOf("/"));
        }

        mCurrentPath = ROOT_EXTERNAL_PATH;
        // When an OTG path or any volume path exists, browsing starts at the shared top segment;
        // otherwise it starts at the internal root itself.
        if (!TextUtils.isEmpty(ROOT_OTG_PATH) || STORAGE_PATHS != null && STORAGE_PATHS.size() != 0) {
            mCurrentPathEntry = new PathEntry(mCurrentPath);
        } else {
            mCurrentPathEntry = new PathEntry(ROOT_INTERNAL_PATH);
            mCurrentPath = ROOT_INTERNAL_PATH;
        }

        // The stack is new and empty here, so the entry is always pushed during construction.
        if (!mPathStack.contains(mCurrentPathEntry)) {
            mPathStack.push(mCurrentPathEntry);
        }

    }

    public String getCurrentPath() {
        // Reads the static fields at call time, so this result can change after another instance
        // is constructed.
        return TextUtils.isEmpty(ROOT_OTG_PATH) && (STORAGE_PATHS == null || STORAGE_PATHS.size() == 0) ? ROOT_INTERNAL_PATH : mCurrentPath;
    }

    public static class PathEntry {
        public int flags = 0;
        public String name;
        public String path;
        public int level;

        public PathEntry(final String path) {
            this.path = path;
            // FilenameUtils.getName keeps the text after the last separator, so "/storage" gives
            // "storage".
            name = FilenameUtils.getName(path);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null) {
                return false;
            } else if (this.getClass() != o.getClass()) {
                return false;
            } else {
                PathEntry other = (PathEntry)o;
                if (this.path == null) {
                    if (other.path != null) {
                        return false;
                    }
                } else if (!this.path.equals(other.path)) {
                    return false;
                }

                return true;
            }
        }

        @Override
        public int hashCode() {
            int prime = 31;
            int result = 1;
            // Uses the same single field as equals, so equal entries hash alike; a null path
            // hashes to 31.
            result = result * prime + (this.path == null ? 0 : this.path.hashCode());
            return result;
        }
    }
}
