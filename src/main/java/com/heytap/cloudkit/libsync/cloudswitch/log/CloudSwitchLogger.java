/*
 * Thin wrappers over Logger2 that prefix each tag with "CloudKitSwitch.", so tag "Report" is
 * logged as "CloudKitSwitch.Report", one method per log level.
 */
package com.heytap.cloudkit.libsync.cloudswitch.log;

import app.logging.Logger2;

public class CloudSwitchLogger {
    private static final String PRE_TAG = "CloudKitSwitch.";

    private CloudSwitchLogger() {
    }

    public static void d(String tag, String msg) {
        Logger2.debug(PRE_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(PRE_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(PRE_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger2.warn(PRE_TAG + tag, msg);
    }
}
