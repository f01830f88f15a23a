package category

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * time is in epoch milliseconds and is formatted with Locale.CHINA in the default time zone.
 */
fun formatDate(time: Long, format: String = "yyyy/MM/dd HH:mm"): String {
    return SimpleDateFormat(format, Locale.CHINA).format(
        Date(time)
    )
}

/** The same format under the name the web file lists call it by. */
object DateFormatter {
    @JvmStatic
    fun formatDate(time: Long): String = category.formatDate(time)
}
