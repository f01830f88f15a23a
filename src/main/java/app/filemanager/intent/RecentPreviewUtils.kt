/*
 * Items of type 512 match by case-insensitive name; items of any other type match when their types
 * are equal.
 */
package app.filemanager.intent

import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem

object RecentPreviewUtils {
    @JvmStatic
    fun isSameItem(current: RecentPreviewItem, item: RecentPreviewItem): Boolean {
        return if (current.type == 512) {
            item.name.equals(current.name, true)
        } else {
            current.type == item.type
        }
    }
}
