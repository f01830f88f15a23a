/*
 * Static helpers that report platform version numbers and answer threshold checks. The
 * isAtLeastApi23/26/27/33 and OS-15/16 checks compare PropertyCompat.getOsVersionCode() against
 * fixed values. The other four checks compare Build.VERSION.SDK_INT against framework
 * VERSION_CODES. Because the two families read different sources, they can disagree on the same
 * device. The OS-15 and OS-16 checks also log the code they read.
 */
package com.velvatra.common.utils;

import android.os.Build;

import app.compat2.OsVersionHelper;
import app.compat2.PropertyCompat;

public abstract class AndroidVersionChecks {

    public static int getPatchVersion() {
        return OsVersionHelper.getOsVersionInt();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getMajorVersion() {
        return OsVersionHelper.getSdkSubVersion();
    }

    public static int getMinorVersion() {
        return OsVersionHelper.getSdkVersion();
    }

    /**
     * Reads the OS version code from PropertyCompat rather than SDK_INT, as do the checks down to
     * isAtLeastOs16.
     */
    public static boolean isAtLeastApi23() {
        return PropertyCompat.getOsVersionCode() >= 23;
    }

    public static boolean isAtLeastApi26() {
        return PropertyCompat.getOsVersionCode() >= 26;
    }

    public static boolean isAtLeastApi27() {
        return PropertyCompat.getOsVersionCode() >= 27;
    }

    public static boolean isAtLeastApi33() {
        return PropertyCompat.getOsVersionCode() >= 33;
    }

    /**
     * The threshold here is 34 on the PropertyCompat code, not an SDK level.
     */
    public static boolean isAtLeastOs15() {
        int version = PropertyCompat.getOsVersionCode();
        Logger2.debug("isAtLeastOS15 os:" + version);
        return version >= 34;
    }

    public static boolean isAtLeastOs16() {
        int version = PropertyCompat.getOsVersionCode();
        Logger2.debug("isAtLeastOS16 os:" + version);
        return version >= 37;
    }

    public static boolean isAtLeastApi30() {
        // R is API level 30.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastApi31() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Unlike isAtLeastApi33, this reads SDK_INT directly; TIRAMISU is level 33.
     */
    public static boolean isAtLeastApi33Sdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * UPSIDE_DOWN_CAKE is API level 34.
     */
    public static boolean isAtLeastApi34() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

}
