/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): whether device
 * connection is switched on. It is on where the device-connect service is installed.
 * The README names it.
 */
package feature;

import android.content.Context;

import detection.ServiceDetector;

public final class ONetEnableChecker {
    private ONetEnableChecker() {}

    public static boolean isEnabled(Context context) {
        return ServiceDetector.isServiceExisted();
    }
}
