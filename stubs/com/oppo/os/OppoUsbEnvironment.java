package com.oppo.os;

/*
 * Stand-in for com.oppo.os.OppoUsbEnvironment (storage roots, older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Context;

import java.io.File;
import java.util.List;

public class OppoUsbEnvironment {
    public static String getExternalPath(Context context) {
        return com.oplus.os.OplusUsbEnvironment.getExternalPath(context);
    }

    public static String getInternalPath(Context context) {
        return com.oplus.os.OplusUsbEnvironment.getInternalPath(context);
    }

    public static File getInternalSdDirectory(Context context) {
        return com.oplus.os.OplusUsbEnvironment.getInternalSdDirectory(context);
    }

    public static String getMultiappSdDirectory() {
        return null;
    }

    public static List<String> getOtgPath(Context context) {
        return com.oplus.os.OplusUsbEnvironment.getOtgPath(context);
    }
}
