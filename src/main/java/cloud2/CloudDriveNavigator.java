/*
 * Contract for cloud-drive work: listing, counting, uploading and downloading files, stored
 * tokens, the service connection, dialogs and opening the cloud fragment. DefaultImpls lets
 * callers start the fragment with both boolean arguments left at false.
 */
package cloud2;

import android.app.Activity;
import android.content.Context;

import androidx.activity.ComponentActivity;

import app.base.DriveFileWrapper;
import app.lifecycle.FragmentNavigator;

import java.util.List;
import java.util.function.Consumer;

public interface CloudDriveNavigator extends FragmentNavigator {
    int countCloudItems(List items);

    void bindCloudService(Context context);

    void clearCloudCache();

    void downloadFromCloud(Context context, String fileId, String fileName, String targetPath);

    int getCloudStatus(int type);

    List listCloudFiles(String path, int type);

    void openCloudFile(Activity activity, int type, boolean flag);

    void saveCloudToken(String key, String token);

    void showCloudDialog(ComponentActivity activity, DriveFileWrapper file, String path, Consumer callback);

    void showSignInDialog(ComponentActivity activity, DriveFileWrapper file, Consumer callback);

    void startCloudDriveFragment(Activity activity, int type, boolean flag, boolean extraFlag);

    void syncCloudFiles(ComponentActivity activity, List files, Consumer callback);

    void uploadToCloud(Context context, String path, String target);

    abstract class DefaultImpls {
        /**
         * Bit 4 of mask replaces flag and bit 8 replaces extraFlag with false before delegating;
         * any non-null handler throws instead.
         */
        public static void startCloudDriveFragment$default(CloudDriveNavigator cloudDriveNavigator, Activity activity, int type, boolean flag, boolean extraFlag, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startCloudDriveFragment");
            }
            // E.g. mask 12 sets both flags false, while mask 0 passes the caller's values through
            // unchanged.
            if ((mask & 4) != 0) {
                flag = false;
            }
            if ((mask & 8) != 0) {
                extraFlag = false;
            }
            cloudDriveNavigator.startCloudDriveFragment(activity, type, flag, extraFlag);
        }
    }
}
