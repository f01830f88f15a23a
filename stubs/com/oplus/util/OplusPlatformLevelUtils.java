package com.oplus.util;

/*
 * Stand-in for com.oplus.util.OplusPlatformLevelUtils (device performance tier), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Context;

/** The tier is unknown: 0. */
public class OplusPlatformLevelUtils {
    private static OplusPlatformLevelUtils instance;

    public static synchronized OplusPlatformLevelUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OplusPlatformLevelUtils();
        }
        return instance;
    }

    public int getPlatformLevel(int type) {
        return 0;
    }
}
