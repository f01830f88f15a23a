package com.heytap.addon.os;

/*
 * Stand-in for the storage-roots reader of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
import android.content.Context;

import com.oplus.os.OplusUsbEnvironment;

import java.io.File;
import java.util.List;

public class b_2 {
    public static String a(Context context) {
        return OplusUsbEnvironment.getExternalPath(context);
    }

    public static String b(Context context) {
        return OplusUsbEnvironment.getInternalPath(context);
    }

    public static File c(Context context) {
        return OplusUsbEnvironment.getInternalSdDirectory(context);
    }

    public static String d() {
        return OplusUsbEnvironment.getMultiappSdDirectory();
    }

    public static List<String> e(Context context) {
        return OplusUsbEnvironment.getOtgPath(context);
    }
}
