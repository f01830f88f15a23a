/*
 * Holds two public static flags with getters, and writes debug-level log lines. logMessage always
 * uses the PhysicsWorld tag, while logWithTag takes the tag from its caller.
 */
package physics;

import android.util.Log;

/**
 * 物理模拟引擎的日志工具类。
 */
public abstract class PhysicsLog {

    public static boolean loggingEnabled = false;
    public static boolean debugEnabled;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logMessage(String msg) {
        logWithTag("PhysicsWorld", msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
