/*
 * Holds date formatters and a millisecond reading routed through ClockSource.
 */
package app.support

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    val lazyFormatter = lazy {
        SimpleDateFormat("dd HH:mm:ss", Locale.US)
    }
    /**
     * Builds a new formatter on every read, using the default locale.
     */
    val formatNow: String get() = SimpleDateFormat("yy-MM-dd HH:mm:ss-SSS").format(Date())

    fun elapsedMillis(): Long {
        return ClockSource.currentMillis()
    }
}
