/*
 * Binds one cloud drive file row in the global search list. The row shows a thumbnail or
 * cloud-status icon, a title with the search key highlighted, a source icon and label, the
 * modified time, a jump mark for folder-like types, and a selection checkbox. bindData is the
 * entry point. It sets bindPosition, returns early when the path is null, and otherwise runs the
 * helpers in order: alpha, icon, title, source, time, checkbox animation, then jump mark
 * visibility. setTitle posts a width check that later rewires the icon's vertical constraints.
 * Divider decisions go to the GlobalSearchAdapter passed to the constructor.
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
import app.base.DriveFileWrapper
import cloud2.CloudDriveNavigator
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.adapter.GlobalSearchAdapter
import image.cache.ImageDisplayHolder

/**
 * The constructor adapter is used only by drawDivider. bindData takes its own adapter parameter,
 * which shadows this one.
 */
class DriveFileVH(val adapter: GlobalSearchAdapter, convertView: View) :
    BaseSelectionViewHolder(convertView, true) {

    /**
     * Computed once per holder and reused as the thumbnail corner radius on every bind.
     */
    val cornerRadius = MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
    /**
     * Nullable: updateAlpha and the posted constraint update both skip the layout when it is
     * absent.
     */
    var itemLayout: ConstraintLayout? = convertView.findViewById(GlobalSearchViewIds.item_layout)
    var thumbView: FileThumbView = convertView.findViewById(GlobalSearchViewIds.file_list_item_icon)
    var jumpMarkView: ImageView = convertView.findViewById(GlobalSearchViewIds.jump_mark)
    var titleView: TextViewSnippet = convertView.findViewById(GlobalSearchViewIds.file_list_item_title)
    var sourceImageView: COUIRoundImageView = convertView.findViewById(GlobalSearchViewIds.file_list_item_source_img)
    var sourceView: TextView = convertView.findViewById(GlobalSearchViewIds.file_list_item_source)
    var timeView: TextView = convertView.findViewById(GlobalSearchViewIds.file_list_item_time)

    init {
        val checkBox = convertView.findViewById<COUICheckBox>(GlobalSearchViewIds.listview_scrollchoice_checkbox)
        // Stores the checkbox in the base class field. bindSelection returns without animating,
        // and updateAlpha skips the checkbox, when this lookup finds none.
        this.checkBox = checkBox
    }

    /**
     * The tag stores isDir on the view for later reads. Trace: visibility first follows isDir. In
     * choice mode with no animation running, it is forced INVISIBLE. Outside choice mode, a folder
     * shows, and a non-folder with no animation hides. Example: isDir true, choice mode on,
     * animating true keeps VISIBLE, but animating false gives INVISIBLE.
     */
    private fun setDirMarkVisibility(
        view: View,
        isDir: Boolean,
        isChoiceMode: Boolean,
        isAnim: Boolean
    ) {
        view.setTag(IdResources.mark_dir, isDir)
        view.visibility = if (isDir) View.VISIBLE else View.INVISIBLE
        if (isChoiceMode) {
            if (!isAnim) {
                view.visibility = View.INVISIBLE
            }
        } else if (isDir) {
            view.visibility = View.VISIBLE
        } else {
            if (!isAnim) {
                view.visibility = View.INVISIBLE
            }
        }
    }

    fun bindSelection(
        adapter: BaseSelectionRecycleAdapter,
        isDir: Boolean,
        isChoiceMode: Boolean,
        view: View
    ) {
        val cb = checkBox ?: return
        // Hands the checkbox animation to the adapter with the current layoutPosition. In
        // bindData, the view passed is the jump mark.
        adapter.startCheckBoxAnim(
            CheckBoxAnimateInput(
                isDir,
                isChoiceMode,
                view,
                cb,
                layoutPosition
            )
        )
    }

    fun showFileIcon(view: FileThumbView, fileType: Int, file: BaseFileBean, radius: Int) {
        val viewContext = view.context

        var padding = 0
        when (fileType) {
            // These file types get an inner padding around the icon
            4,
            16 -> {
                padding = MyApplication.getAppContext().resources.getDimension(DimenResources.file_list_image_padding).toInt()
            }
            else -> {}
        }
        // Padding is written on every bind, including 0 for other types. This clears any padding a
        // recycled view kept from an earlier type 4 or 16 file.
        view.setPadding(padding, padding, padding, padding)

        val navigator = LazyResolver.injectFactory<CloudDriveNavigator>()
        val cloudStatus = navigator?.getCloudStatus(fileType)
        // A nonzero cloud status is shown as a resource with the row radius and a transparent
        // background. A status of 0 loads the file's own thumbnail.
        if (cloudStatus != 0) {
            ImageDisplayHolder.getDisplayer().displayResId(
                viewContext,
                cloudStatus,
                radius,
                view
            )
            view.setBackgroundResource(ColorResources.color_transparent)
        } else {
            // Clearing first keeps a recycled view from showing the previous file's image while
            // the new thumbnail loads behind its placeholder.
            FileImageLoader.instance.clearImage(viewContext, view)
            FileImageLoader.instance.displayThumbnail(
                file,
                view,
                0,
                radius,
                0,
                true,
                true,
                isShowPlaceHolder = true
            )
        }
    }

    fun setSourceLabel(sourceLabel: TextView, sourceImg: COUIRoundImageView, source: String?) {
        // Same rule as the large-list holder: only the exact string "tencent" takes the first
        // pair, and any other source takes the second.
        if ("tencent" == source) {
            sourceImg.setImageResource(DrawableResources.ic_tencent_docs)
            sourceLabel.setText(FileManagerStringIds.tencent_docs)
        } else {
            sourceImg.setImageResource(GlobalSearchDrawables.icon_calviro)
            sourceLabel.setText(FileManagerStringIds.calviro)
        }
    }

    fun setTime(timeView: TextView, updateTime: Long) {
        timeView.text = FileManagerUtils.formatDateTime(timeView.context, updateTime)
    }

    fun setTitle(titleView: TextViewSnippet, title: String?, searchKey: String?) {
        // The title is set as plain text when the key is null or empty, or when
        // isTargetLanguage("si") returns true. Otherwise the search key is highlighted.
        if (searchKey.isNullOrEmpty() || FileManagerUtils.isTargetLanguage("si")) {
            titleView.text = title
        } else {
            titleView.setTextWithSearch(title, searchKey)
        }

        // Posting defers the width check until the view has been laid out. A null title skips it,
        // so the icon keeps its current constraints.
        titleView.post {
            if (title == null) return@post
            val isExceedsWidth = titleView.exceedsWidth(title)
            val layout = itemLayout
            if (layout != null) {
                updateItemLayoutConstraints(layout, isExceedsWidth)
            }
        }
    }

    override fun isDragArea(event: MotionEvent): Boolean {
        return false
    }

    override fun getDividerStartAlignView(): View? {
        return titleView
    }

    /**
     * Whether a divider is drawn depends on the adapter's answer for this holder's
     * bindingAdapterPosition.
     */
    override fun drawDivider(): Boolean {
        return adapter.hasDivider(bindingAdapterPosition)
    }

    /**
     * The divider starts at the title view, shifted by a 24dp inset.
     */
    override fun getDividerStartInset(): Int {
        return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_24dp)
    }

    fun bindData(
        driveFile: DriveFileWrapper,
        searchKey: String?,
        isChoiceMode: Boolean,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Assigned before the null-path return, so it is set even when nothing else is bound.
        bindPosition = adapter.contentCount
        val path = driveFile.path
        val fileType = driveFile.localType

        // Folder-like types show the jump mark
        val isDir = fileType == 2 || fileType == 1895825419

        // A null path leaves every view showing whatever the previous binding put there.
        if (path == null) {
            FileLogger.debugWithTag("DriveFileVH", "bindData path is null")
            return
        }

        // The cast requires the adapter to be a GlobalSearchAdapter; any other adapter throws
        // ClassCastException here.
        updateAlpha(driveFile, adapter as GlobalSearchAdapter, isChoiceMode)
        showFileIcon(thumbView, fileType, driveFile, cornerRadius)
        setTitle(titleView, driveFile.displayName, searchKey)
        setSourceLabel(sourceView, sourceImageView, driveFile.source)
        setTime(timeView, driveFile.dateModified)
        // The animation is started before the jump mark visibility is set. setDirMarkVisibility
        // then reads adapter.isAnimating to decide whether to force the mark hidden.
        bindSelection(adapter, isDir, isChoiceMode, jumpMarkView)
        setDirMarkVisibility(jumpMarkView, isDir, isChoiceMode, adapter.isAnimating)
    }

    /**
     * Clones the layout's current constraints and clears the icon's top and bottom links. An
     * overflowing title pins only the icon's top to the title block. Otherwise the icon is tied to
     * both parent edges, which centres it vertically. applyTo then writes the result back to the
     * layout.
     */
    fun updateItemLayoutConstraints(itemLayout: ConstraintLayout, isExceedsWidth: Boolean) {
        val set = ConstraintSet().apply {
            clone(itemLayout)
            clear(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.TOP)
            clear(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.BOTTOM)
            if (isExceedsWidth) {
                connect(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.TOP, GlobalSearchViewIds.rl_item_title, ConstraintSet.TOP)
            } else {
                connect(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(GlobalSearchViewIds.file_list_item_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
        set.applyTo(itemLayout)
    }

    fun updateAlpha(file: BaseFileBean, adapter: GlobalSearchAdapter, isChoiceMode: Boolean) {
        var alpha: Float
        // In choice mode, the alpha depends on selectAllFlag, where a null flag counts as false,
        // and on the large-screen flag. Outside choice mode, it depends on the display name
        // instead.
        alpha = if (isChoiceMode) {
            FileVisibility.getAlphaForState(
                adapter.selectAllFlag == true,
                adapter.isLargeScreenFlag
            )
        } else {
            FileVisibility.getAlphaForPath(file.displayName, adapter.isLargeScreenFlag)
        }
        // The same alpha is applied to the whole row and to the checkbox.
        itemLayout?.alpha = alpha
        checkBox?.alpha = alpha
    }

    companion object {
        /**
         * The layout resource that callers inflate for this holder.
         */
        fun getLayoutRes(): Int {
            return GlobalSearchLayouts.search_file_drive_item
        }
    }
}
