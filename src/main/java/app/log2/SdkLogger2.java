/*
 * Works the same way as OnetLogger, but builds tags as "ONetSdk:" plus the tag through
 * StringConcat. It keeps no switch state, and every level, debug included, always writes to
 * android.util.Log.
 */
package app.log2;

import android.util.Log;

import com.oplus.onet.LogMessageBuilder;

public abstract class SdkLogger2 {

    public static int info(String tag, String msg) {
        return Log.i(StringConcat.concat("ONetSdk:", tag), callerLocation() + msg);
    }

    public static int warn(String tag, String msg) {
        return Log.w(StringConcat.concat("ONetSdk:", tag), callerLocation() + msg);
    }

    public static int error(String tag, String msg) {
        return Log.e(StringConcat.concat("ONetSdk:", tag), callerLocation() + msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(StringConcat.concat("ONetSdk:", tag), callerLocation() + "-" + msg, tr);
    }

    public static int debug(String tag, String msg) {
        // Unlike OnetLogger.debug, nothing gates this call, so debug output is always written.
        return Log.d(StringConcat.concat("ONetSdk:", tag), callerLocation() + msg);
    }

    /**
     * Uses the same single lookup at depth 5 as OnetLogger, and its filter compares against
     * OnetLogger's class name. A null result shows up as "null" at the start of the message.
     */
    public static String callerLocation() {
        if (Thread.currentThread().getStackTrace() == null) {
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

    public static StackTraceElement stackElementAt(String tag, int depth) {
        // Throws ArrayIndexOutOfBoundsException when the stack has fewer than depth + 6 frames.
        return Thread.currentThread().getStackTrace()[depth + 5];
    }
}
