/*
 * Holds one update package's file name, target version, wipe and forced flags, and title and
 * label. It also builds a descriptive name from them.
 */
package app.filecheck

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class UpgradeInfo {
    var fileName: String? = null
    var target: PackageVersion? = null

    var wipeData: Boolean = false
    var forced: Boolean = false
    var title: String? = null
    var label: String? = null

    fun formatMonthDay(buildDate: Long): String {
        // The calendar uses the default time zone. Calendar.MONTH is zero-based, so one is added and
        // 15 March gives "0315".
        val calendar = GregorianCalendar(Locale.CHINA)
        calendar.timeInMillis = buildDate
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return String.format(Locale.getDefault(), "%02d%02d", month, day)
    }

    /**
     * Needs target to be set, or the !! throws. Parts are joined with underscores, and region and
     * "_wipe" appear only when set. For example, model M, hard H, soft S, label L, no region, wipe
     * on and a build date of 15 March give "M_H_S_L_wipe_0315". A null label appears as "null".
     */
    override fun toString(): String {
        val target = this.target!!
        val sb = StringBuilder()
        sb.append(target.model)
        sb.append('_')
        sb.append(target.hardVersion)
        sb.append('_')
        sb.append(target.softVersion)
        sb.append('_')
        sb.append(label)
        val region = target.region
        if (region != null) {
            sb.append('_')
            sb.append(region)
        }
        if (wipeData) {
            sb.append("_wipe")
        }
        sb.append('_')
        sb.append(formatMonthDay(target.buildDate))
        return sb.toString()
    }
}
