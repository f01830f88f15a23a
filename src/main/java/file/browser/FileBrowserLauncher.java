package file.browser;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.lifecycle.FragmentNavigator;

import java.util.List;

public interface FileBrowserLauncher extends FragmentNavigator {
    boolean canBrowse(Activity activity);

    Fragment createFragment(Activity context, int type);

    Fragment getBrowserFragment();

    String getStoragePath(Activity context);

    void openStorageSettings(Activity activity);

    /**
     * The three unnamed flags correspond to mask bits 4, 8 and 16 in Defaults, in parameter order.
     */
    void startFileBrowserActivity(Activity context, String path, boolean z, boolean z2, boolean z3);

    void startFileBrowserFragment(Activity context, String path, boolean z, boolean z2);

    void startOtgBrowserActivity(Activity context, List paths, boolean z, boolean z2);

    void startOtgBrowserFragment(Activity context, List paths, boolean z, boolean z2);

    void startSdCardBrowserActivity(Activity context, String route);

    void startSdCardBrowserFragment(Activity context, String route, boolean z);

    void toFileBrowserActivity(Activity activity, String str, boolean z, boolean z2);

    // Bridges that fill in default argument values for the bits set in the mask.
    public static abstract class Defaults {
        /**
         * The mask follows Kotlin's default-argument convention: bit 1 is activity, bit 2 is path,
         * and bit 4 onward are the flags, so activity and path never get defaults. A non-null
         * final argument marks a super call, which is rejected.
         */
        public static void startFileBrowserActivity(FileBrowserLauncher fileBrowserLauncher, Activity activity, String str, boolean z, boolean z2, boolean z3, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startFileBrowserActivity");
            }
            if ((i & 4) != 0) {
                z = false;
            }
            if ((i & 8) != 0) {
                z2 = false;
            }
            if ((i & 16) != 0) {
                z3 = false;
            }
            fileBrowserLauncher.startFileBrowserActivity(activity, str, z, z2, z3);
        }

        public static void startFileBrowserFragment(FileBrowserLauncher fileBrowserLauncher, Activity activity, String str, boolean z, boolean z2, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startFileBrowserFragment");
            }
            if ((i & 4) != 0) {
                z = false;
            }
            if ((i & 8) != 0) {
                z2 = false;
            }
            fileBrowserLauncher.startFileBrowserFragment(activity, str, z, z2);
        }

        public static void startOtgBrowserActivity(FileBrowserLauncher fileBrowserLauncher, Activity activity, List list, boolean z, boolean z2, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startOtgBrowserActivity");
            }
            if ((i & 4) != 0) {
                z = false;
            }
            if ((i & 8) != 0) {
                z2 = false;
            }
            fileBrowserLauncher.startOtgBrowserActivity(activity, list, z, z2);
        }

        public static void startOtgBrowserFragment(FileBrowserLauncher fileBrowserLauncher, Activity activity, List list, boolean z, boolean z2, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startOtgBrowserFragment");
            }
            if ((i & 4) != 0) {
                z = false;
            }
            if ((i & 8) != 0) {
                z2 = false;
            }
            fileBrowserLauncher.startOtgBrowserFragment(activity, list, z, z2);
        }

        /**
         * Only one optional flag here, so only bit 4 is checked.
         */
        public static void startSdCardBrowserFragment(FileBrowserLauncher fileBrowserLauncher, Activity activity, String str, boolean z, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startSdCardBrowserFragment");
            }
            if ((i & 4) != 0) {
                z = false;
            }
            fileBrowserLauncher.startSdCardBrowserFragment(activity, str, z);
        }

        /**
         * Unlike the other bridges, the defaults here are true. Example: mask 12 sets both flags
         * to true, and mask 4 sets only the first.
         */
        public static void toFileBrowserActivity(FileBrowserLauncher fileBrowserLauncher, Activity activity, String str, boolean z, boolean z2, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toFileBrowserActivity");
            }
            if ((i & 4) != 0) {
                z = true;
            }
            if ((i & 8) != 0) {
                z2 = true;
            }
            fileBrowserLauncher.toFileBrowserActivity(activity, str, z, z2);
        }
    }
}
