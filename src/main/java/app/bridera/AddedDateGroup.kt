/*
 * Labels a file by how many calendar days ago its timestamp falls, for use as a header name by the
 * FileGroupConverter transform: today, one to three days ago as a plural string, otherwise a
 * yyyy/MM/dd date.
 */
package app.bridera

import com.velvatra.common.MyApplication
import com.velvatra.common.R
import data.MediaFileWrapper
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.JulianFields
import java.util.Locale

class AddedDateGroup : FileGroupConverter() {

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    override fun getGroupName(item: MediaFileWrapper): String {
        // Both days are Julian day numbers in the system zone, so the difference counts calendar
        // days crossed, not 24-hour spans.
        return LocalDateTime.now().let { thisDateTime ->
            val thisDay = thisDateTime.getLong(JulianFields.JULIAN_DAY).toInt()

            // Use the modified date when durationCode is not set
            val mediaStoreDateAdded = if (item.durationCode <= 0L) {
                item.dateModified
            } else {
                item.durationCode
            }
            val fileCreateDay = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(mediaStoreDateAdded),
                ZoneId.systemDefault()
            ).getLong(JulianFields.JULIAN_DAY).toInt()
            // Example: a file stamped 23:50 yesterday and viewed at 00:10 gives 1, while a future
            // timestamp gives a negative value and falls to the date format.
            when (val dayDiff = thisDay - fileCreateDay) {
                0 ->
                    MyApplication.getAppContext().resources.getString(R.string.document_sort_string_today)

                1, 2, 3 -> MyApplication.getAppContext().resources.getQuantityString(
                    R.plurals.document_sort_string_x_days_ago,
                    dayDiff,
                    dayDiff
                )

                else -> dateFormat.format(mediaStoreDateAdded)
            }
        }
    }
}
