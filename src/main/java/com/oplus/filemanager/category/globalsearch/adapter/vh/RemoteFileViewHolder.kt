/*
 * Binds one remote-device search result into a list row: thumbnail, highlighted title, detail
 * line, device name and selection checkbox, with the row's alpha set by the name, choice mode or
 * path. bindData is the entry point. It sets the alpha first, then fills the thumbnail, title,
 * detail and device name in that order, and finally starts the checkbox animation through the
 * adapter. Two layout steps run after the bind: the title posts a check that re-anchors the icon
 * for one-line or two-line names, and the device name waits for the detail view's next layout to
 * shrink its width so name and detail fit the title area together. The divider hooks take their
 * alignment from the title view and leave the decision to draw to the owning adapter.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.base.CheckBoxAnimateInput
import app.base.RemoteFileBean
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.adapter.GlobalSearchAdapter
import kotlin.math.max
import textstyle.TextViewStyleHelper

/**
 * The constructor's adapter is kept only for drawDivider; bindData receives its own adapter
 * argument and casts that one to GlobalSearchAdapter for the alpha rules.
 */
class RemoteFileViewHolder(
    private val adapter: GlobalSearchAdapter,
    convertView: View
) : BaseSelectionViewHolder(convertView, true) {

    companion object {
        private const val TAG = "RemoteFileVH"

        /**
         * The views below are looked up in this layout, and every one assigned to a non-null
         * property must exist in it, or construction of the holder throws.
         */
        fun getLayoutId(): Int = GlobalSearchLayouts.search_remote_file_item
    }

    /**
     * Read once per holder from the application context and passed to the thumbnail loader as its
     * corner radius.
     */
    private val cornerRadius =
        MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    /**
     * Nullable, so both the alpha update and the icon re-anchoring are skipped when the inflated
     * layout has no item_layout.
     */
    private val itemLayout: ConstraintLayout? = convertView.findViewById(GlobalSearchViewIds.item_layout)
    private val iconView: FileThumbView = convertView.findViewById(GlobalSearchViewIds.file_list_item_icon)
    private val titleLayout: ConstraintLayout = convertView.findViewById(GlobalSearchViewIds.rl_item_title)
    private val titleView: TextViewSnippet = convertView.findViewById(GlobalSearchViewIds.file_list_item_title)
    private val sourceIcon: ImageView = convertView.findViewById(GlobalSearchViewIds.file_list_item_source_img)
    private val deviceNameView: TextView = convertView.findViewById(GlobalSearchViewIds.file_list_item_pc_name)
    private val dividerLine2: View = convertView.findViewById(GlobalSearchViewIds.file_list_item_divider_line_1)
    private val detailView: TextView = convertView.findViewById(GlobalSearchViewIds.file_list_item_detail)

    init {
        // The checkbox property comes from the base class; setting it here gives updateAlpha and
        // selectItem something to act on, and both do nothing with it while it is null.
        checkBox = convertView.findViewById<COUICheckBox>(GlobalSearchViewIds.listview_scrollchoice_checkbox)
    }

    /**
     * When displayName is null the method returns after logging, leaving the views with whatever
     * an earlier binding put in them.
     */
    fun bindData(
        data: RemoteFileBean,
        deviceName: String,
        keyword: String?,
        isChoiceMode: Boolean,
        adapter: BaseSelectionRecycleAdapter
    ) {
        FileLogger.infoWithTag(TAG, "bindData data $data, keyword: $keyword")
        bindPosition = adapter.contentCount
        val path: String? = data.displayName
        val type: Int = data.localType
        if (path == null) {
            FileLogger.debugWithTag(TAG, "bindData path is null")
            return
        }
        // The cast throws ClassCastException if the adapter passed in is not a
        // GlobalSearchAdapter.
        updateAlpha(data, adapter as GlobalSearchAdapter, isChoiceMode)
        bindThumbnail(iconView, type, data, cornerRadius)
        bindTitle(titleView, data, keyword)
        // The detail text is set before the device-name listener is registered, so the later width
        // measurement reads this item's detail text.
        bindDetail(detailView, data)
        bindDeviceName(deviceNameView, deviceName)
        // A null animator is passed with the folder flag; the adapter starts the checkbox
        // animation for this holder's layout position.
        selectItem(adapter, data.isFolder(), isChoiceMode, null)
    }

    /**
     * Clones the current constraints, changes only the icon's vertical anchoring and applies them
     * back, so the icon's horizontal constraints stay as they were.
     */
    private fun setIconConstraints(constraintLayout: ConstraintLayout, isTwoLine: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // 清除 icon 原有的上下约束
        constraintSet.clear(GlobalSearchViewIds.file_list_item_icon, 3)
        constraintSet.clear(GlobalSearchViewIds.file_list_item_icon, 4)
        if (isTwoLine) {
            // 名字两行 → icon 对齐 titleLayout
            constraintSet.connect(
                GlobalSearchViewIds.file_list_item_icon,
                ConstraintSet.TOP,
                GlobalSearchViewIds.rl_item_title,
                ConstraintSet.TOP
            )
        } else {
            // 名字一行 → icon 垂直居中
            constraintSet.connect(
                GlobalSearchViewIds.file_list_item_icon,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )

            constraintSet.connect(
                GlobalSearchViewIds.file_list_item_icon,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }

        constraintSet.applyTo(constraintLayout)
    }
    /**
     * Does nothing when the holder has no checkbox.
     */
    private fun selectItem(
        adapter: BaseSelectionRecycleAdapter,
        isFolder: Boolean,
        isChoiceMode: Boolean,
        animator: View?
    ) {
        checkBox?.let {
            adapter.startCheckBoxAnim(
                CheckBoxAnimateInput(isFolder, isChoiceMode, animator, it, layoutPosition)
            )
        }
    }

    /**
     * Only local types 4 and 16 get the image padding and stroke style 6. Every other type resets
     * both to 0, which matters because a reused holder may have shown one of those types before.
     */
    private fun bindThumbnail(
        fileViewer: FileThumbView,
        localType: Int,
        data: BaseFileBean,
        cornerRadius: Int
    ) {
        val context = fileViewer.context
        val padding = when (localType) {
            4, 16 -> MyApplication.appContext.resources.getDimension(DimenResources.file_list_image_padding).toInt()
            else -> 0
        }
        fileViewer.setPadding(padding, padding, padding, padding)

        when (localType) {
            4, 16 -> fileViewer.setStrokeStyle(6)
            else -> fileViewer.setStrokeStyle(0)
        }
        // Clears what the view showed for an earlier binding before the new thumbnail is
        // requested.
        FileImageLoader.instance.clearImage(context, fileViewer)
        FileImageLoader.instance.displayThumbnail(
            data, fileViewer, 0, cornerRadius, 0, false, true,
            isListStyle = true
        )
    }

    /**
     * The cases are checked in order, so a name with illegal file-name characters always uses
     * getAlphaForState with true, even in choice mode. In choice mode the state passed is whether
     * select-all is off; otherwise the alpha comes from the display name. The row and the checkbox
     * always receive the same value.
     */
    fun updateAlpha(data: RemoteFileBean, adapter: GlobalSearchAdapter, isChoiceMode: Boolean) {
        val alpha = if (TextPatterns.containsIllegalFileNameChars(data.displayName)) {
            FileVisibility.instance.getAlphaForState(
                true,
                adapter.isLargeScreenFlag
            )
        } else if (isChoiceMode) {
            FileVisibility.instance.getAlphaForState(
                adapter.selectAllFlag == false,
                adapter.isLargeScreenFlag
            )
        } else {
            FileVisibility.instance.getAlphaForPath(data.displayName, adapter.isLargeScreenFlag)
        }
        itemLayout?.alpha = alpha
        checkBox?.alpha = alpha
    }

    fun bindDetail(detailView: TextView, data: RemoteFileBean) {
        detailView.setTextSize(14f)
        TextViewStyleHelper.applySizeLevel(detailView, 2)

        val context = detailView.context
        detailView.text = ""
        // When isSelected is set, an item count replaces the path; folderFileNum serves as both
        // the plural selector and the format argument. Either text is then combined with the
        // formatted modified date.
        val rString: String = if (data.isSelected) {
            MyApplication.appContext.resources.getQuantityString(
                StringResources.text_x_items, data.folderFileNum,
                data.folderFileNum

            )
        } else {
            StorageUtils.getItemPath(data)
        }
        detailView.text = FileManagerUtils.formatSpannedPath(context, rString, FileManagerUtils.formatDateTime(context, data.dateModified))
    }

    /**
     * A listener is added on every call and removes itself after the detail view's first layout
     * change, so the width is computed once for each bind.
     */
    fun bindDeviceName(deviceNameView: TextView, deviceName: String) {
        deviceNameView.setTextSize(14f)
        TextViewStyleHelper.applySizeLevel(deviceNameView, 2)
        deviceNameView.text = deviceName
        detailView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // 只计算一次，测量完立即移除监听
                v.removeOnLayoutChangeListener(this)
                val detailTextWidth = detailView.paint.measureText(detailView.text.toString())
                val nameTextWidth =
                    deviceNameView.paint.measureText(deviceName).toInt()
                val totalPadding =
                    deviceNameView.context.resources.getDimensionPixelOffset(DimenResources.dimen_26dp)
                val totalWidth = nameTextWidth + detailTextWidth + totalPadding

                // 容器可用宽度
                val titleLayoutWidth =
                    titleLayout.width
                // For example, a 120 px name, 200.5 px of detail and 78 px of padding total 398.5.
                // With a 350 px title area that leaves 48 px over after truncation, so the name
                // gets 72 px. An overflow larger than the name width clamps the name width to 0.
                val cellOverWidth = (totalWidth - titleLayoutWidth).toInt()
                val newNameWidth = nameTextWidth
                FileLogger.debugWithTag(
                    TAG,
                    "deviceName:$nameTextWidth detail:$detailTextWidth total:$totalWidth title:$titleLayoutWidth  over:$cellOverWidth"
                )
                if (cellOverWidth > 0) {
                    val adjustWidth = newNameWidth - cellOverWidth
                    val correctedWidth = max(adjustWidth, 0)
                    deviceNameView.width = correctedWidth
                } else {
                    // Without overflow the name gets exactly its measured text width.
                    deviceNameView.width = newNameWidth
                }
            }
        })
    }

    /**
     * Shows plain text when there is no keyword or when isTargetLanguage("si") is true; otherwise
     * the keyword is highlighted through setTextWithSearch.
     */
    fun bindTitle(titleView: TextViewSnippet, data: RemoteFileBean, keyword: String?) {
        var title = data.displayName
        if (keyword.isNullOrEmpty()) {
            titleView.text = title
        } else {
            if (FileManagerUtils.isTargetLanguage("si")) {
                titleView.text = title
            } else {
                titleView.setTextWithSearch(title, keyword)
            }
        }

        // Posted to the title view, so the line check runs after the new text has been handled,
        // and then re-anchors the icon.
        titleView.post { updateTitleLayout(title, titleView, this) }


    }

    /**
     * Does nothing for a null title; otherwise exceedsWidth picks between the top-aligned icon and
     * the centred icon.
     */
    private fun updateTitleLayout(
        title: String?,
        titleView: TextViewSnippet,
        holder: RemoteFileViewHolder
    ) {
        if (title == null) return

        val isTwoLine = titleView.exceedsWidth(title)
        holder.itemLayout?.let { holder.setIconConstraints(it, isTwoLine) }
    }

    /**
     * Rows of this type never report a drag area, for any touch event.
     */
    override fun isDragArea(event: MotionEvent): Boolean {
        return false
    }

    /**
     * The divider starts aligned with the title view, offset by the 24dp inset below.
     */
    override fun getDividerStartAlignView(): View {
        return titleView
    }

    override fun getDividerStartInset(): Int {
        return MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_24dp)
    }

    /**
     * Passes bindingAdapterPosition, and the adapter decides for each position whether the divider
     * is drawn.
     */
    override fun drawDivider(): Boolean {
        return adapter.hasDivider(bindingAdapterPosition)
    }
}
