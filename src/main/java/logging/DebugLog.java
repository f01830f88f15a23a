package logging;

import android.util.Log;

/**
 * Debug log of the app-store client (app.sdk.core, com.fenrenia.oaps): lines go to logcat; callers
 * check isEnabled before building long messages.
 */
public final class DebugLog {

    private static final String TAG = "oaps_sdk";

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
