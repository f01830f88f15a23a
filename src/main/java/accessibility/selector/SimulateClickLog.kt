package accessibility.selector

import android.util.Log

/**
 * Log of the simulate-click engine: every line carries one tag prefix, so a script run can be
 * followed on its own.
 */
object SimulateClickLog {
    private const val PREFIX = "SimulateClick."

    fun debug(tag: String, msg: String) {
        Log.d(PREFIX + tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(PREFIX + tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(PREFIX + tag, msg)
    }

    fun errorWithCause(tag: String, msg: String, cause: Throwable?) {
        Log.e(PREFIX + tag, msg, cause)
    }
}
