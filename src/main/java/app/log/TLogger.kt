/*
 * A process-wide warning logger that writes to Logcat only while enabled is true.
 */
package app.log

import android.util.Log

object TLogger {

    var enabled = false

    fun logWarning(tag: String = "TLog", msg: String = "", t: Throwable) {
        if (!enabled) return
        Log.w(tag, msg, t)
    }
}
