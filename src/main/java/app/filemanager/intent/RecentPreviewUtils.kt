package app.filemanager.intent

import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem

internal fun RecentPreviewItem.isSameItem(item: RecentPreviewItem): Boolean {
    // Type 512 items match by name, ignoring case; other items match on type alone.
    return if (this.type == 512) {
        item.name.equals(this.name, true)
    } else {
        this.type == item.type
    }
}
