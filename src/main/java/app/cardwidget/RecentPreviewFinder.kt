/*
 * Picks the preview item for a card: type 0x200 matches by name ignoring case, any other type
 * matches by type, and no match yields a new item built from 1003 and the add-recent-file title
 * string.
 */
package app.cardwidget

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem

object RecentPreviewFinder {
@JvmStatic
fun findPreviewItem(cardType: Int, name: String, previewItems: List<RecentPreviewItem>): RecentPreviewItem {
    val item = if (cardType == 0x200) {
        previewItems.find {
            it.name.equals(name, ignoreCase = true)
        }
    } else {
        previewItems.find {
            cardType == it.type
        }
    }
    return item ?: RecentPreviewItem(
        1003,
        ResourceUtils2.getStringRes(FileManagerStringIds.label_add_recent_file_title)
    )
}
}
