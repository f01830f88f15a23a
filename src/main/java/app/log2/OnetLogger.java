/*
 * Wraps android.util.Log: each tag is prefixed with tagPrefix, and each message starts with the
 * caller's "(File:line)". debug writes only while logEnabled is true. logEnabled is read from the
 * system setting "log_switch_type" when the class loads, and logSwitchObserver re-reads that
 * setting on each change notification.
 */
package app.log2;

import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.oplus.onet.LogMessageBuilder;

import app.sdk.SdkInitializer;

public abstract class OnetLogger {
    /**
     * Created with a null Handler; onChange reads the setting again and stores the result through
     * the synchronized setter.
     */
    public static final ContentObserver logSwitchObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri, int flags) {
            super.onChange(selfChange);
            OnetLogger.setLogEnabled(OnetLogger.readLogSwitch());
        }
    };
    /**
     * Initialized during class loading, so SdkInitializer.getContext() is used at that moment; any
     * failure there makes readLogSwitch return false.
     */
    public static volatile Boolean logEnabled = readLogSwitch();
    public static String tagPrefix = "ONet.";

    public static int info(String tag, String msg) {
        return Log.i(LogBuilder.appendPair(new StringBuilder(), tagPrefix, tag), callerLocation() + msg);
    }

    public static int warn(String tag, String msg) {
        return Log.w(LogBuilder.appendPair(new StringBuilder(), tagPrefix, tag), callerLocation() + msg);
    }

    public static int error(String tag, String msg) {
        return Log.e(LogBuilder.appendPair(new StringBuilder(), tagPrefix, tag), callerLocation() + msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(LogBuilder.appendPair(new StringBuilder(), tagPrefix, tag), callerLocation() + "-" + msg, tr);
    }

    public static int debug(String tag, String msg) {
        // Returns -1 without logging while the switch is off.
        if (logEnabled) {
            return Log.d(LogBuilder.appendPair(new StringBuilder(), tagPrefix, tag), callerLocation() + msg);
        }
        return -1;
    }

    public static boolean readLogSwitch() {
        try {
            // A nonzero value turns debug logging on, and a missing setting counts as 0. Any
            // exception, such as a null context, is printed and treated as off.
            return Settings.System.getInt(SdkInitializer.getContext().getContentResolver(), "log_switch_type", 0) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized void updateLogEnabled(boolean z) {
        logEnabled = z;
    }

    public static void setLogEnabled(boolean enable) {
        updateLogEnabled(enable);
    }

    /**
     * The loop runs once, always checking the stack frame at fixed depth 5, so the result depends
     * on the exact call chain through the public log methods. A native, Thread or OnetLogger frame
     * yields null, which the callers then print as the text "null" before the message.
     */
    public static String callerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null || stackTrace.length == 0) {
            return null;
        }
        for (int i = 0; i <= 0; i++) {
            StackTraceElement stackTraceElementAt = stackElementAt(null, i);
            if (!stackTraceElementAt.isNativeMethod() && !stackTraceElementAt.getClassName().equals(Thread.class.getName()) && !stackTraceElementAt.getClassName().equals(OnetLogger.class.getName())) {
                return LogMessageBuilder.buildLogMessage("(").append(stackTraceElementAt.getFileName()).append(":").append(stackTraceElementAt.getLineNumber()).append(")").toString();
            }
        }
        return null;
    }

    public static StackTraceElement stackElementAt(String str, int depth) {
        // Throws ArrayIndexOutOfBoundsException if the current stack has fewer than depth + 6
        // frames.
        return Thread.currentThread().getStackTrace()[depth + 5];
    }
}
