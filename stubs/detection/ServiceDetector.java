/*
 * Stand-in for the device-connect SDK's service detector (outside this program; no registry serves
 * it). The device-connect system service is the package com.oplus.onet: it exists when that package
 * is installed, and its version is the package's version code. The README names it.
 */
package detection;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.sdk.SdkInitializer;

public final class ServiceDetector {
    private static final String SERVICE_PACKAGE = "com.oplus.onet";

    private ServiceDetector() {}

    /** The installed service package, or null when it is absent (or the SDK has no context yet). */
    private static PackageInfo servicePackage() {
        Context context = SdkInitializer.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isServiceExisted() {
        return servicePackage() != null;
    }

    /** Sign of (installed service version - version); negative when the service is absent. */
    public static int compareVersion(int version) {
        PackageInfo info = servicePackage();
        return info == null ? -1 : Long.signum(info.getLongVersionCode() - version);
    }

    public static int getServiceVersion(int version) {
        return compareVersion(version);
    }
}
