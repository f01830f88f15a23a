/*
 * Declares a launcher that can be attached to a Context, refreshed and released, and that opens
 * file-browser screens, file operations and file selection for an Activity. Its nested DefaultArgs
 * helpers let callers omit the boolean options: they test mask bits, substitute false for each
 * omitted flag and forward every other argument unchanged to the launcher method of the same name.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import androidx.activity.ComponentActivity;

import app.lifecycle.FragmentNavigator;

import java.util.ArrayList;

import kotlin.Pair;
import java.util.function.Consumer;

public interface FileBrowserLauncher extends FragmentNavigator {
    abstract class DefaultArgs {
        // Bits of defaultMask mark the arguments that take their default value.
        public static void startFileBrowserActivity(FileBrowserLauncher launcher, Activity activity, String path, String title, int requestCode, int type, boolean firstOption, boolean secondOption, int defaultMask, Object superMarker) {
            // A non-null superMarker aborts the call with UnsupportedOperationException before the
            // launcher is touched.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startFileBrowserActivity");
            }
            // Bit 32 clears firstOption and bit 64 clears secondOption; defaultMask 96 makes both
            // false, 32 only firstOption, and other bits have no effect here.
            launcher.startFileBrowserActivity(activity, path, title, requestCode, type, (defaultMask & 32) != 0 ? false : firstOption, (defaultMask & 64) != 0 ? false : secondOption);
        }

        public static void startRemoteFragment(FileBrowserLauncher launcher, Activity activity, int requestCode, String path, String title, int type, int position, boolean option, int defaultMask, Object superMarker) {
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startRemoteFragment");
            }
            // Only bit 64 is read here: when it is set, option becomes false, while position and
            // the rest pass through as given.
            launcher.startRemoteFragment(activity, requestCode, path, title, type, position, (defaultMask & 64) != 0 ? false : option);
        }
    }

    void attach(Context context);

    void refresh();

    void release();

    /** The app went to the background from the main screen. */
    void onHomeBackground();

    void startFileBrowserActivity(Activity activity, String path, String title, int requestCode, int type, boolean firstOption, boolean secondOption);

    void startFileOperation(ComponentActivity activity, String deviceId, ArrayList<Pair<String, Long>> files, int requestCode, PendingIntent pendingIntent, String destPath, Consumer<Boolean> callback);

    void startFileSelection(Activity activity, String deviceId, ArrayList<Pair<String, Long>> files, int requestCode);

    void openFileList(Activity activity, int i);

    void startRemoteFragment(Activity activity, int requestCode, String path, String title, int type, int position, boolean option);
}
