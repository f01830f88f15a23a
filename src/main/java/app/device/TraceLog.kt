package app.device

import android.util.Log

/**
 * The link-trace SDK's log: its lines go to logcat under the SDK's prefix; detailed debug lines
 * are built only while the debug valve is open (the "UTrace" tag set loggable at DEBUG).
 */
object TraceLog {
    private const val PREFIX = "UTrace."

    @JvmStatic
    fun isOpenValve(): Boolean = Log.isLoggable("UTrace", Log.DEBUG)

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(PREFIX + tag, message)
    }

    @JvmStatic
    fun debugThrowable(tag: String, message: String, throwable: Throwable?) {
        Log.d(PREFIX + tag, message, throwable)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(PREFIX + tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(PREFIX + tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(PREFIX + tag, message)
    }

    @JvmStatic
    fun errorThrowable(tag: String, message: String?, throwable: Throwable?) {
        Log.e(PREFIX + tag, message, throwable)
    }
}
