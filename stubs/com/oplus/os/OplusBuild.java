package com.oplus.os;

/*
 * Stand-in for com.oplus.os.OplusBuild (the vendor OS version), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class OplusBuild {
    /** The vendor OS version code: 0 means "not the vendor OS". */
    public static int getOplusOSVERSION() {
        return VERSION.SDK_VERSION;
    }

    public static class VERSION {
        /** The vendor OS release name; null when the phone has none. */
        public static final String RELEASE = emptyToNull(android.os.SystemProperties.get("ro.build.version.oplusrom", ""));
        public static final int SDK_VERSION = android.os.SystemProperties.getInt("ro.build.version.oplus.sdk", 0);
        public static final int SDK_SUB_VERSION = android.os.SystemProperties.getInt("ro.build.version.oplus.sub_sdk", 0);

        private static String emptyToNull(String value) {
            return value == null || value.isEmpty() ? null : value;
        }
    }
}
