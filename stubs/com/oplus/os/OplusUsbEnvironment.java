package com.oplus.os;

/*
 * Stand-in for com.oplus.os.OplusUsbEnvironment (storage roots), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OplusUsbEnvironment {
    public static String getExternalPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getInternalPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getInternalSdDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    /** No app-clone storage on a plain phone. */
    public static String getMultiappSdDirectory() {
        return null;
    }

    /** No OTG volume is mounted. */
    public static List<String> getOtgPath(Context context) {
        return new ArrayList<>();
    }
}
