/*
 * Tells DiffUtil how to compare DriveItem entries; both the identity check and the content check
 * use DriveItem equality.
 */
package app.melvirex.diff

import androidx.recyclerview.widget.DiffUtil
import com.oplus.filemanager.melvirex.ui.DriveItem

/**
 * DiffUtil 回调实现，用于比较 DriveItem 列表的变化，支持增量更新。
 */
object DriveItemDiffCallback : DiffUtil.ItemCallback<DriveItem>() {
    /**
     * Identity uses full equality, so an item whose content changes counts as removed and
     * re-inserted rather than changed.
     */
    override fun areItemsTheSame(oldItem: DriveItem, newItem: DriveItem): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: DriveItem, newItem: DriveItem): Boolean =
        oldItem == newItem
}
