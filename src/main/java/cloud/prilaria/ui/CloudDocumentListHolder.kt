/*
 * Binds cloud documents into list rows. bindItem derives a directory flag from localType and skips
 * items without a path. Otherwise it sets margins, icon size, thumbnail, the flagged title and the
 * date detail from the base class. The checkbox is not set directly; it goes through the adapter's
 * checkbox animation, and the jump mark uses the adapter's animation flag. Alpha, divider and
 * highlight come last. Only the checkbox area counts as a click.
 */
package cloud.prilaria.ui

import android.content.Context
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.ui.IconWrapSpan
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.melvirex.CloudDriveIds
import com.oplus.filemanager.melvirex.CloudDriveLayouts
import com.oplus.filemanager.melvirex.ui.DriveItem

/**
 * View holder for list view
 */
class CloudDocumentListHolder(convertView: View) : BaseFileViewHolder(convertView) {
    private var thumbnail: FileThumbView = convertView.findViewById(CloudDriveIds.file_list_item_icon)
    private var jumpMark: ImageView = convertView.findViewById(CloudDriveIds.jump_mark)
    private var title: TextViewSnippet = convertView.findViewById(CloudDriveIds.file_list_item_title)
    private var detail: TextView = convertView.findViewById(CloudDriveIds.mark_file_list_item_detail)
    private var iconContainer: View = convertView.findViewById(CloudDriveIds.file_list_item_icon_container)
    private val cornerRadius = MyApplication.getInstance().getResources()
        .getDimensionPixelSize(DimenResources.file_list_bg_radius)
    private val iconPadding = MyApplication.getInstance().getResources()
        .getDimensionPixelSize(DimenResources.dimen_4dp)

    init {
        checkBox = convertView.findViewById(CloudDriveIds.listview_scrollchoice_checkbox)
    }

    override fun bindItem(
        context: Context,
        position: Int?,
        data: BaseFileBean,
        isEditing: Boolean,
        selectionArray: MutableList<*>,
        adapter: BaseSelectionRecycleAdapter
    ) {
        val path = data.path
        val localType = data.localType
        // Two types count as directories: 2, and the table key mapped to the share-folder icon.
        // Only these rows show the jump mark outside choice mode.
        val isDir =
            localType == 2 || localType == 1895825419
        // A null path returns before margins or views are changed.
        if (path == null) {
            FileLogger.debugWithTag("CloudDocumentListVH", "updateVH path is null")
            return
        }

        // Margins are read from FileImageSizeUtils on every bind, not cached.
        applyMargins()

        //set size.
        FileImageSizeUtils.updateFileListIconSize(
            thumbnail, data
        )
        bindThumbnail(context, thumbnail, localType, data, cornerRadius)
        setTitleWithIcon(title, (data as? DriveItem)?.title)
        // bindFileSize is not overridden here, so the detail shows the formatted dateModified.
        bindFileSize(context, detail, data.dateModified)

        //check box.
        updateSelection(adapter, isDir, isEditing, jumpMark)

        //jump mark.
        updateJumpImage(jumpMark, isDir, isEditing, adapter.isAnimating)

        // Alpha from the display name
        val thumbViewAlpha = FileVisibility
            .getAlphaForPath(data.displayName, adapter.isLargeScreenFlag)
        title.setAlpha(thumbViewAlpha)
        detail.setAlpha(thumbViewAlpha)
        thumbnail.setAlpha(thumbViewAlpha)
        // The last index is contentCount - 1, for example 4 for 5 items.
        updateDividerByPosition(adapter.contentCount - 1, getPosition())
        HighlightUtil.addItemHighlight(context, this, getBindingAdapterPosition())
    }

    private fun updateSelection(
        adapter: BaseSelectionRecycleAdapter,
        isDir: Boolean,
        editing: Boolean,
        mark: View
    ) {
        val cb: COUICheckBox? = checkBox
        if (cb != null) {
            // The adapter receives the directory flag, edit state, jump mark, checkbox and layout
            // position, and drives the checkbox from them. With no checkbox, nothing is started.
            adapter.startCheckBoxAnim(
                CheckBoxAnimateInput(isDir, editing, mark, cb, getLayoutPosition())
            )
        }
    }

    private fun setTitleWithIcon(title: TextViewSnippet, message: String?) {
        val context = title.context
        val bitmap = IconWrapSpan.loadIcon(context, DrawableResources.ic_cloud_file_flag)
        // The bitmap is loaded before the message is checked, so a failed load leaves the previous
        // title in place even for a valid message.
        if (bitmap == null) {
            return
        }
        val iconWrapSpan = IconWrapSpan(bitmap, iconPadding)
        // A null or empty message clears the title, which also keeps a span off empty text.
        if (message.isNullOrEmpty()) {
            title.setText("")
            return
        }
        val builder = SpannableStringBuilder(message)
        // The span covers the first character, for example "D" in "Draft".
        builder.setSpan(iconWrapSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        title.setText(builder)
        title.reapplyEllipsis()
    }

    private fun applyMargins() {
        // The icon container's start margin and the jump mark's end margin come from two different
        // FileImageSizeUtils values.
        var layoutParams = iconContainer!!.getLayoutParams() as ConstraintLayout.LayoutParams
        layoutParams.marginStart = FileImageSizeUtils.getListMargin()
        iconContainer!!.setLayoutParams(layoutParams)
        layoutParams = jumpMark!!.getLayoutParams() as ConstraintLayout.LayoutParams
        layoutParams.marginEnd = FileImageSizeUtils.getWideListMargin()
        jumpMark!!.setLayoutParams(layoutParams)

    }

    /**
     * Unlike the grid holder, only the checkbox's visible bounds count. Without a checkbox, no tap
     * is a click.
     */
    override fun isClickArea(event: MotionEvent): Boolean {
        val globalRectCheckBox = Rect()
        val checkBox: COUICheckBox? = checkBox
        if (checkBox != null) {
            checkBox.getGlobalVisibleRect(globalRectCheckBox)
            return globalRectCheckBox.contains(event.rawX.toInt(), event.rawY.toInt())
        }
        return false
    }

    companion object {
        /**
         * This is the layout resource to inflate for list rows, read on each access.
         */
        val layoutRes: Int
            get() = CloudDriveLayouts.cloud_prilaria_recycler_list_item
    }
}
