/*
 * Small helpers for converting and formatting time values and for setting a view's content
 * description from a string resource.
 */
package filepreview

import android.view.View
import kotlin.math.roundToInt

object TimeUtils {
    /**
     * 将毫秒数格式化为 MM:SS 格式。
     */
    fun formatDuration(millis: Long): String {
        // Seconds are rounded, not truncated: 65,500 ms becomes 66 s and formats as "01:06".
        // Minutes are not capped, so an hour shows as "60:00".
        val seconds = (millis.toFloat() / 1000f).roundToInt()
        val mins = seconds / 60
        val secs = seconds % 60
        val minsStr = if (mins < 10) "0$mins" else mins.toString()
        val secsStr = if (secs < 10) "0$secs" else secs.toString()
        return "$minsStr:$secsStr"
    }

    /**
     * 从 string 资源设置 view 的 contentDescription。
     */
    fun setContentDescriptionRes(view: View, resId: Int) {
        view.contentDescription = view.context.getString(resId)
    }

    /**
     * 将 0.1 秒为单位的进度值转换为毫秒。
     */
    fun tenthsToMillis(tenths: Int): Long = (tenths * 100).toLong()

    /**
     * 将毫秒时长转换为 0.1 秒为单位的进度值。
     */
    fun millisToTenths(millis: Long): Int = (millis.toFloat() / 100f).roundToInt()
}
