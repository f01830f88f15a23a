/*
 * Static checks for a fixed feature flag and for Android 11 or later.
 */
package app.compat3;

import android.os.Build;

public abstract class CompatChecks {
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
