/*
 * Static facade over two platform USB storage helpers. Each path method asks isAndroid11OrLater()
 * on every call, forwards its Context to the matching helper and returns the helper's result
 * unchanged. The static block fills the status codes and the mounted-state string that callers
 * compare against.
 */
package com.heytap.addon.os;

import android.content.Context;

import com.oplus.os.OplusUsbEnvironment;
import com.oppo.os.OppoUsbEnvironment;

import java.io.File;
import java.util.List;

import app.compat3.CompatChecks;

public abstract class UsbEnvironmentCompat {
    public static int statusOne;
    public static int statusThree;
    public static int statusTwo;
    public static int statusUnknown;
    public static String mountedState;
    static {
        // Both branches assign identical values (unknown is -1, then 1, 2, 3, and "mounted"), so
        // these constants read the same on either platform.
        if (CompatChecks.isAndroid11OrLater()) {
            statusUnknown = -1;
            statusOne = 1;
            statusTwo = 2;
            statusThree = 3;


            mountedState = "mounted";
        } else {
            statusUnknown = -1;
            statusOne = 1;
            statusTwo = 2;
            statusThree = 3;

            mountedState = "mounted";
        }

    }

    public static String getExternalPath(Context paramContext) {
        return CompatChecks.isAndroid11OrLater() ? OplusUsbEnvironment.getExternalPath(paramContext) : OppoUsbEnvironment.getExternalPath(paramContext);
    }

    public static String getInternalPath(Context paramContext) {
        return CompatChecks.isAndroid11OrLater() ? OplusUsbEnvironment.getInternalPath(paramContext) : OppoUsbEnvironment.getInternalPath(paramContext);
    }

    public static File getInternalSdDirectory(Context paramContext) {
        return CompatChecks.isAndroid11OrLater() ? OplusUsbEnvironment.getInternalSdDirectory(paramContext) : OppoUsbEnvironment.getInternalSdDirectory(paramContext);
    }

    public static String getMultiappSdDirectory() {
        return CompatChecks.isAndroid11OrLater() ? OplusUsbEnvironment.getMultiappSdDirectory() : OppoUsbEnvironment.getMultiappSdDirectory();
    }

    /**
     * Returns a raw List exactly as the helper gives it; its element type is not fixed here, so
     * callers must cast.
     */
    public static List getOtgPath(Context paramContext) {
        return CompatChecks.isAndroid11OrLater() ? OplusUsbEnvironment.getOtgPath(paramContext) : OppoUsbEnvironment.getOtgPath(paramContext);
    }

}
