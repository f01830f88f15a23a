/*
 * Labels a file by its modification time relative to today, as today, one to three days ago, or a
 * yyyy/MM/dd date, for the header grouping done by FileGroupConverter.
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

class ModifiedDateGroup : FileGroupConverter() {

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    override fun getGroupName(item: MediaFileWrapper): String {
        return LocalDateTime.now().let { thisDateTime ->
            val dayDiff = thisDateTime.getLong(JulianFields.JULIAN_DAY).toInt() -
                    LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(item.dateModified),
                        ZoneId.systemDefault()
                    ).getLong(JulianFields.JULIAN_DAY).toInt()
            when (dayDiff) {
                0 ->
                    MyApplication.getAppContext().resources.getString(R.string.document_sort_string_today)

                // dayDiff both picks the plural form and fills in the number.
                1, 2, 3 -> MyApplication.getAppContext().resources.getQuantityString(
                    R.plurals.document_sort_string_x_days_ago,
                    dayDiff, dayDiff
                )

                else -> dateFormat.format(item.dateModified)
            }
        }
    }
}
