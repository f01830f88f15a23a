/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): whether device connection is switched on. The device-connect service is absent here, so it is off.
 * The README names it.
 */
package feature;

import android.content.Context;

public final class ONetEnableChecker {
    private ONetEnableChecker() {}

    public static boolean isEnabled(Context context) {
        return false;
    }
}
