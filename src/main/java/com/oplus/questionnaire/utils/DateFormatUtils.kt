/*
 * Formats millisecond timestamps as date-time strings through one shared, locked formatter.
 */
package com.oplus.questionnaire.utils

import java.text.SimpleDateFormat

object DateFormatUtils {
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    fun formatTime(time: Long): String {
        return synchronized(sdf) { sdf.format(time) }
    }
}
