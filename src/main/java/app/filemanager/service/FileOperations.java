/*
 * Declares the file-service contract: setup through init and bindActivity, path and size queries,
 * file listing, copy and transfer operations, and teardown through disconnect and destroy. Results
 * come back through the callback interfaces of this package or through Kotlin Function1 listeners.
 * ListCallback registrations are added and removed in pairs.
 */
package app.filemanager.service;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.state.DeviceState2;
import app.state.FileInfo2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface FileOperations {
    void init(Context context);

    void bindActivity(Activity activity);

    void grantPermission(Context context, String name);

    void disconnect();

    RootPathResult getCurrentLinkedUserPath(String path, boolean isFlag);

    void queryCount(String path, int type, RangeCallback rangeCallback);

    boolean isAvailable(String path);

    void setProgressListener(Function1<? super List<DeviceState2>, Unit> typeFun1);

    void copyFile(String path, String target, Function1<? super Integer, Unit> typeFun1);

    void requestSize(String path, int type, RangeCallback rangeCallback);

    void refreshSize(String path, int type, RangeCallback rangeCallback);

    void openFile(Activity activity, String path);

    String getPath(String path);

    void destroy();

    DeviceState2 getSettings();

    public abstract class Defaults {
        /**
         * Default-argument bridge for getCurrentLinkedUserPath. Mask bit 1 replaces path with null
         * and bit 2 replaces isFlag with false, so mask 3 calls (null, false) and mask 0 passes
         * both arguments through. A non-null marker always throws.
         */
        public static RootPathResult getCurrentLinkedUserPath$default(FileOperations fileOperations, String path, boolean isFlag, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCurrentLinkedUserPath");
            }
            return fileOperations.getCurrentLinkedUserPath(
                    (mask & 1) != 0 ? null : path,
                    (mask & 2) != 0 ? false : isFlag
            );
        }
    }

    void addListCallback(ListCallback listCallback);

    List<FileInfo2> queryFiles(String path, String search, int sortType, int type);

    boolean isLocked(String path);

    void removeListCallback(ListCallback listCallback);

    void startTransfer(String path, String target, long size, int index, SelectionCallback myEventListener);

    int startBatch(String source, List<String> item, String target, ChangeListener transferListener);
}
