// Stand-in for the web-view SDK's logger (the web-view SDK is not in the tree): writes to the system log.
package logging;

import android.util.Log;

public final class LogTool {
    private LogTool() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
