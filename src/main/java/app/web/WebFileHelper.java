/*
 * Stateless singleton helpers for web-side file access: a check that keeps paths under the primary
 * storage root, a count of a folder's entries, a mapping from file extension to the client's type
 * name, and two fixed sets of type codes.
 */
package app.web;

import com.velvatra.common.fileutils.FileVisibility;
import com.velvatra.common.helper.FileTypeHelper;
import com.velvatra.common.fileutils.JavaFileHelper;
import com.velvatra.common.utils.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public final class WebFileHelper {
    public static final WebFileHelper INSTANCE = new WebFileHelper();

    public final boolean isSafePath(String path) {
        // The root must match exactly or be followed by a slash, ignoring case, so
        // /storage/emulated/0/Download passes but /storage/emulated/01 does not; the dot checks
        // reject paths such as a/../b or a/./b anywhere in the path.
        return path != null && path.length() != 0
                && (path.equalsIgnoreCase("/storage/emulated/0") || StringsKt.startsWith(path, "/storage/emulated/0/", true))
                && !StringsKt.contains(path, "../", false) && !StringsKt.contains(path, "./", false)
                && !path.endsWith("/..");
    }

    public final int countFiles(String path, boolean skipHidden) {
        // A null or empty path, a null listing and any exception all give 0, and an exception is
        // also logged with the path.
        if (path != null && path.length() != 0) {
            int count;
            try {
                String[] listNames = JavaFileHelper.listNames(new File(path));
                if (listNames != null) {
                    List list = new ArrayList();
                    String[] names = listNames;
                    int len = names.length;

                    String name;
                    for (int i = 0; i < len; ++i) {
                        name = names[i];
                        // With skipHidden, names for which isDotName is true are dropped: three
                        // names with one such name count 2, or 3 without skipHidden.
                        if (!skipHidden || !FileVisibility.INSTANCE.isDotName(name)) {
                            list.add(name);
                        }
                    }

                    count = list.size();
                } else {
                    count = 0;
                }
            } catch (Exception e) {
                FileLogger.warnWithTag("WebFileHelper", "listFilesCount failed: " + path + ", " + e.getMessage());
                return 0;
            }

            return count;
        } else {
            return 0;
        }
    }

    /**
     * The web client's type of a file with this format (extension): image, video, audio, doc,
     * apk, compress, or other when the format is unknown. Folders are "files" (set by the caller).
     */
    public final String getFileType(String format) {
        // The first matching check wins, tested in the order image, video, audio, apk, compress,
        // doc.
        FileTypeHelper helper = FileTypeHelper.INSTANCE;
        int type = helper.getTypeByExtension(format);
        if (helper.isImageType(type)) {
            return "image";
        } else if (helper.isVideoType(type)) {
            return "video";
        } else if (helper.isAudioType(type)) {
            return "audio";
        } else if (helper.isAPKType(type)) {
            return "apk";
        } else if (helper.isCompressType(type)) {
            return "compress";
        } else if (helper.isDocType(type)) {
            return "doc";
        }
        return "other";
    }

    public final boolean isOpenableType(int type) {
        return type == 0 || type == 2 || type == 7 || type == 99;
    }

    /**
     * Shares 0, 2 and 7 with isOpenableType and differs only in accepting 9 instead of 99.
     */
    public final boolean isViewableType(int type) {
        return type == 0 || type == 2 || type == 7 || type == 9;
    }
}
