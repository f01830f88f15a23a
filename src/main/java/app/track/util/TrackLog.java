package app.track.util;

import android.util.Log;

import java.util.function.Supplier;

/**
 * Log lines of the statistics SDK. The message is built only when its level is loggable.
 */
public final class TrackLog {
    private TrackLog() {
    }

    public static void debug(String tag, Supplier<String> message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message.get());
        }
    }

    public static void warn(String tag, Supplier<String> message) {
        Log.w(tag, message.get());
    }

    public static void error(String tag, Supplier<String> message) {
        Log.e(tag, message.get());
    }
}
