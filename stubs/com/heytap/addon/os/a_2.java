package com.heytap.addon.os;

/*
 * Stand-in for the OS-version reader of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
public class a_2 {
    /** The vendor OS version code: 0, not the vendor OS. */
    public static int a() {
        return com.oplus.os.OplusBuild.getOplusOSVERSION();
    }

    public static class a_3 {
        /** The vendor OS release name. */
        public static final String a = com.oplus.os.OplusBuild.VERSION.RELEASE;
    }
}
