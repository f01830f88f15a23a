/*
 * Date header row for the recent list that holds a date key and the number of files under it. It
 * builds its title text on each read by combining a day label with an item count.
 */
package app.result

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.recent.task.BaseMediaDBTask

class RecentGroupEntity : BaseRecentEntity() {
    var dateKey: String
    var itemCount: Int = 0
    val displayTitle: CharSequence
        get() {
            val dateSeconds = BaseMediaDBTask.parseDateToSeconds(dateKey)
            val currentSeconds = BaseMediaDBTask.getEndOfTodayMillis() / 1000
            val diffSeconds = currentSeconds - dateSeconds
            // Whole days between the date and the end of today, rounded down; for example a gap of
            // 90000 seconds gives 1.
            val diffDays = (diffSeconds / 86400L).toInt()
            // Within the last few days a relative day text is shown, otherwise the formatted date
            val dayTitle: String = if (diffSeconds < 0 || diffDays < 0 || diffDays >= 4) {
                FileManagerUtils.formatDateOf(MyApplication.getContext(), dateSeconds * 1000L)
            } else {
                // Day 0 shows the today string, while days 1 to 3 use the plural day-count string
                // passed through applyDirectionMark.
                if (diffDays == 0) {
                    MyApplication.getContext().getString(FileManagerStringIds.string_today)
                } else {
                    val filedString = MyApplication.getContext().resources.getQuantityString(
                        StringResources.string_x_days_ago, diffDays, diffDays
                    )
                    FileManagerUtils.applyDirectionMark(filedString, 3)
                }
            }
            // itemCount both picks the plural form and fills in the number, and formatInfoText
            // then joins the day and count texts.
            val countTitle: String = MyApplication.getContext().resources.getQuantityString(
                StringResources.text_x_items, itemCount, itemCount
            )
            return FileManagerUtils.formatInfoText(dayTitle, countTitle)
        }

    //重写equals，让指针和引用不参与比较。
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (javaClass != other?.javaClass) return false
        val that: RecentGroupEntity = other as RecentGroupEntity
        return dateKey == that.dateKey
    }

    /**
     * Every group starts with type TYPE_GROUP, checked and hidden set, and an empty date key.
     */
    init {
        this.dateKey = ""
        setTypeRaw(TYPE_GROUP)
        isChecked = true
        hidden = true
    }
}
