package cloudlog;

import android.util.Log;

/*
 * Stand-in for the cloud-kit SDK's log (vendor SDK, not served by a registry). Lines go to logcat;
 * the SDK's daily log-check upload has no server here, so checkUpload only notes the call.
 */
public final class Logger2 {
    private static final String PREFIX = "CloudKit.";
    private static int maxLogCheckReportInOneDay;

    private Logger2() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void setMaxLogCheckReportInOneDay(int count) {
        maxLogCheckReportInOneDay = count;
    }

    public static void checkUpload() {
        d("Logger2", "checkUpload: no log server, limit " + maxLogCheckReportInOneDay + " a day");
    }
}
