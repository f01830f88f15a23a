/*
 * Binds a cloud document into a grid cell. Child views and the corner radius are looked up once
 * per holder, and the inherited checkBox is assigned in init. bindItem skips items without a path.
 * Otherwise it sets the edit background, icon size and thumbnail (table icon or generic loader),
 * the flagged title, an empty detail line, the checkbox state, alpha, divider and highlight. The
 * title is set at once and set again through setMultiText after the next layout pass. A tap
 * anywhere in the item's visible area counts as a click.
 */
package cloud.prilaria.ui

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseFileBean
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.MiddleMultilineTextView
import com.oplus.filemanager.melvirex.CloudDriveIds
import com.oplus.filemanager.melvirex.CloudDriveLayouts
import com.oplus.filemanager.melvirex.ui.DriveItem

/**
 * Grid list view holder for cloud documents
 */
class CloudDocumentGridHolder(convertView: View) : BaseFileViewHolder(convertView) {
    private val gridItemLayout: RelativeLayout = convertView.findViewById(CloudDriveIds.file_grid_item_layout)
    private var fileIcon: FileThumbView = convertView.findViewById(CloudDriveIds.file_grid_item_icon)
    private var title: MiddleMultilineTextView = convertView.findViewById(CloudDriveIds.title_tv)
    private var detail: TextView = convertView.findViewById(CloudDriveIds.detail_tv)
    /**
     * The radius is in pixels, read once per holder, and passed to every thumbnail bind.
     */
    private val cornerRadius = MyApplication.getInstance().getResources()
        .getDimensionPixelSize(DimenResources.file_list_bg_radius)

    init {
        // The layout may lack this view; updateCheckBox checks for null before use.
        checkBox = convertView.findViewById(CloudDriveIds.gridview_scrollchoice_checkbox)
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
        // A null path returns before any view is touched, so a recycled cell keeps whatever it
        // showed before.
        if (path == null) {
            FileLogger.debugWithTag("CloudDocumentGridVH", "updateVH path is null")
            return
        }
        // Edit mode gets the grid item background, and leaving edit mode removes it by setting it
        // to null.
        if (isEditing) {
            gridItemLayout.setBackgroundResource(DrawableResources.file_browser_scan_grid_item_bg)
        } else {
            gridItemLayout.background = null
        }

        // Set size for each item
        FileImageSizeUtils.updateFileGridIconSize(
            fileIcon, data
        )
        bindThumbnail(context, fileIcon, localType, data, cornerRadius)
        // A title exists only for DriveItem. For any other bean it is null, and setTitleText then
        // leaves the title and its flag unchanged.
        setTitleText(title, (data as? DriveItem)?.title)
        // The override below blanks this line, so dateModified is not shown in the grid.
        bindFileSize(context, detail, data.dateModified)

        // Check if editing
        updateCheckBox(isEditing, position, selectionArray)

        // Alpha from the display name
        val thumbViewAlpha = FileVisibility
            .getAlphaForPath(data.displayName, adapter.isLargeScreenFlag)
        title.setAlpha(thumbViewAlpha)
        detail.setAlpha(thumbViewAlpha)
        fileIcon.setAlpha(thumbViewAlpha)
        // The last index is contentCount - 1, for example 9 when there are 10 items.
        updateDividerByPosition(adapter.contentCount - 1, getPosition())
        HighlightUtil.addItemHighlight(context, this, getBindingAdapterPosition())
    }

    private fun setFlagIcon(textView: MiddleMultilineTextView) {
        val context = textView.context
        val drawable =
            ContextCompat.getDrawable(context, DrawableResources.ic_cloud_file_flag)
        // In RTL layouts the flag goes on the right, so it stays at the start of the text in
        // reading order.
        if (FileManagerUtils.isRtl()) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(DimenResources.dimen_3dp))
    }

    private fun updateCheckBox(editing: Boolean, position: Int?, selectionArray: MutableList<*>) {
        val checkBox = checkBox
        if (checkBox != null) {
            if (editing) {
                // A selected position shows state 2. Any other position shows state 0, set while
                // the box is disabled and then re-enabled, and the box is visible in both cases.
                if (selectionArray.contains(position)) {
                    checkBox.setState(2)
                    checkBox.setVisibility(View.VISIBLE)
                } else {
                    checkBox.setEnabled(false)
                    checkBox.setState(0)
                    checkBox.setVisibility(View.VISIBLE)
                    checkBox.setEnabled(true)
                }
            } else {
                // jumpDrawablesToCurrentState skips the transition to the cleared state, and GONE
                // removes the box from the layout outside edit mode.
                checkBox.setState(0)
                checkBox.jumpDrawablesToCurrentState()
                checkBox.setVisibility(View.GONE)
            }
        }
    }

    /**
     * A null message does nothing, so there is no text and no flag icon.
     */
    private fun setTitleText(textView: MiddleMultilineTextView, message: String?) {
        if (message != null) {
            textView.setText(message)
            itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself on its first call, so setMultiText runs once,
                    // after layout has given the view its size.
                    itemView.removeOnLayoutChangeListener(this)
                    textView.setMultiText(message)
                }
            })

            setFlagIcon(textView)
        }
    }

    override fun isClickArea(event: MotionEvent): Boolean {
        val globalRectChild = Rect()
        itemView.getGlobalVisibleRect(globalRectChild)
        // Raw screen coordinates are compared with the item's global visible rect, so the whole
        // visible cell is clickable.
        return globalRectChild.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * The detail stays VISIBLE but empty, rather than GONE.
     */
    override fun bindFileSize(context: Context, detailTv: TextView, dateModified: Long) {
        detailTv.setVisibility(View.VISIBLE)
        detailTv.setText("")
    }

    companion object {
        /**
         * This is the layout resource to inflate for this holder, read on each access.
         */
        val layoutRes: Int
            get() = CloudDriveLayouts.cloud_prilaria_recycler_grid_item
    }
}
