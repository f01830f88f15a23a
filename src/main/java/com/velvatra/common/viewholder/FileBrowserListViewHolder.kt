/*
 * Binds one file-list row: it sizes the title against the width left beside it, then fills the
 * title, alias, detail, duration and thumbnail views, and drives the checkbox and jump-mark state
 * through the adapter. bindFileData is the entry point. It tags the title and detail views with
 * the row's path. The background tasks and loader callbacks it starts compare that tag before they
 * write, so a row recycled for another file drops late results. Title widths come from
 * getAvailableWidth and the adapter's selectedInfoWidth, and folder aliases are filled by the
 * listener given to setTextListener.
 */
package com.velvatra.common.viewholder

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.compat2.FeatureCompat
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import data.PathFileWrapper
import com.oplus.filemanager.R.attr as ColorRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import kotlin.math.max

/**
 * viewMode and showExtra are read only while binding, and the two selection values are handed back
 * unchanged by getSelectionList and getSelectionPaths.
 */
class FileBrowserListViewHolder(
    convertView: View,
    private var viewMode: Int = 0,
    private var showExtra: Boolean = false,
    private var selectionList: List<*>? = null,
    private var selectionArray: Array<String>? = null,
    selectable: Boolean = true
) : BaseFileBrowserViewHolder(convertView, selectable) {
    /**
     * Pixel width kept free beside the title; getAvailableWidth subtracts it from the row or
     * screen width.
     */
    private var folderMaxWidth: Int = 0
    /**
     * Title width returned by getAvailableWidth when the binding context is not an Activity.
     */
    private var selectedItemWidth = 0
    /**
     * Passed with the file type and viewMode to ViewUtils.selectByThumbnailSupport to pick the
     * thumbnail crop value.
     */
    private val paddingDp: Int =
        MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.dimen_2dp)
    private var itemRoot: ConstraintLayout
    private var thumbView: FileThumbView
    private var jumpMark: ImageView
    private var titleView: TextViewSnippet
    private var detailView: TextView
    private var anotherNameView: TextViewSnippet

    private var durationView: TextView

    private var apkIconView: ImageView

    private var iconContainer: View

    /**
     * When null, a folder row's alias text is not refilled and keeps whatever the view already
     * holds, unless the feature flag clears it.
     */
    private var listener: OnTextBindListener? = null

    init {
        folderMaxWidth = MyApplication.getContext().getResources()
            .getDimensionPixelOffset(DimenResources.file_list_adapter_folder_max_size)
        selectedItemWidth = MyApplication.getContext().getResources()
            .getDimensionPixelOffset(DimenResources.file_list_item_info_selected_width_new)
        itemRoot = convertView.findViewById(IdResources.file_browser_item_list_root)
        thumbView = convertView.findViewById(IdResources.file_list_item_icon)
        jumpMark = convertView.findViewById(IdResources.jump_mark)
        titleView = convertView.findViewById(IdResources.file_list_item_title)
        detailView = convertView.findViewById(IdResources.mark_file_list_item_detail)
        anotherNameView = convertView.findViewById(IdResources.another_name_view)
        // checkBox belongs to the base holder and is null if the layout has no such id;
        // isSelectArea and bindFileData both check for that.
        checkBox = convertView.findViewById(IdResources.listview_scrollchoice_checkbox)
        durationView = convertView.findViewById(IdResources.file_duration_tv)
        apkIconView = convertView.findViewById(IdResources.apk_icon)
        iconContainer = convertView.findViewById(IdResources.file_list_item_icon_container)
    }

    override fun getSelectionList(): List<*>? {
        return selectionList
    }

    override fun getSelectionPaths(): Array<String>? {
        return selectionArray
    }

    /**
     * Before layout itemRoot.width is 0, so the screen width is used. For example, a screen of
     * 1080 and a folderMaxWidth of 200 give 880. A row already wider than folderMaxWidth uses its
     * own width instead.
     */
    fun getAvailableWidth(context: Context?): Int {
        if (context is Activity) {
            val width: Int
            if (itemRoot.width > folderMaxWidth) {
                width = itemRoot.width
            } else {
                width = ViewUtils2.getScreenSize(context).x
            }
            return width - folderMaxWidth
        } else {
            return selectedItemWidth
        }
    }

    fun getTitleView(): TextViewSnippet {
        return titleView
    }

    fun setItemSelected(selected: Boolean) {
        itemRoot.setSelected(selected)
    }

    fun setTextListener(listener: OnTextBindListener) {
        this.listener = listener
    }

    /**
     * Compares raw screen coordinates with the checkbox's global visible rect, so only touches on
     * the checkbox count; without a checkbox nothing does.
     */
    override fun isSelectArea(ev: MotionEvent): Boolean {
        val rect = Rect()
        val checkBox = checkBox
        if (checkBox != null) {
            checkBox.getGlobalVisibleRect(rect)
            return rect.contains(ev.getRawX().toInt(), ev.getRawY().toInt())
        }
        return false
    }

    private fun setDurationText(file: BaseFileBean, durationTv: TextView) {
        // Shown only for type 16 with a nonzero extra, which is divided by 1000 before formatting;
        // an extra of 125000 is formatted as 125. All other rows hide the view.
        if (file.localType == 16 && file.extra != 0L) {
            durationTv.setVisibility(View.VISIBLE)
            durationTv.setText(StorageUtils.formatDuration(file.extra / 1000))
        } else {
            durationTv.setVisibility(View.GONE)
        }
    }

    /**
     * Runs on every bind, so the icon and jump-mark margins follow the current FileImageSizeUtils
     * values.
     */
    private fun updateMargins() {
        var layoutParams = iconContainer.getLayoutParams() as ConstraintLayout.LayoutParams
        layoutParams.marginStart = FileImageSizeUtils.getListMargin()
        iconContainer.setLayoutParams(layoutParams)
        layoutParams = jumpMark.getLayoutParams() as ConstraintLayout.LayoutParams
        layoutParams.marginEnd = FileImageSizeUtils.getWideListMargin()
        jumpMark.setLayoutParams(layoutParams)
    }

    override fun bindFileData(
        context: Context,
        position: Int?, file: BaseFileBean,
        selected: Boolean,
        itemArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Reset first; the checkbox animation and the selection logic below decide whether it
        // shows again.
        jumpMark.setVisibility(View.INVISIBLE)
        val path = file.path
        val localType = file.localType
        // Returns before any view is touched, so a row without a path keeps the content of its
        // previous binding.
        if (path == null) {
            FileLogger.debugWithTag(
                TAG, "updateViewHolder path null"
            )
            return
        }
        updateMargins()
        val itemViewWidth = getAvailableWidth(context)
        // Starts at the adapter's width. Folders and other rows replace it only when
        // getAvailableWidth returned a positive value.
        var maxWidth: Int = adapter.selectedInfoWidth
        var isFolder = false
        if (localType == 2) {
            isFolder = true
            if (itemViewWidth > 0) {
                maxWidth = itemViewWidth
            }
            // The alias view is tagged with the path before the listener runs, so the listener can
            // match its text to this row.
            anotherNameView.setTag(path)
            anotherNameView.setVisibility(View.VISIBLE)
            if (!FeatureCompat.isAnotherNameHidden()) {
                if (listener != null) {
                    listener!!.onBindText(anotherNameView, path)
                }
            } else {
                anotherNameView.setText("")
            }
            val anotherPackage = anotherNameView.getText()
            val labelInfo = file.originPackage
            // A background label lookup runs only when no alias was filled in and the file names
            // an origin package.
            if ((anotherPackage.isEmpty()) && (labelInfo != null) && (labelInfo.length != 0)) {
                // Look up the app label in the background, then update the alias view on the main thread
                GlobalScope.launch(Dispatchers.IO) {
                    val mAppNameMap = AndroidDataHelper.installedAppLabels
                    val finalName = mAppNameMap?.get(file.originPackage) as String? ?: ""
                    withContext(Dispatchers.Main) {
                        // The bind that launched this block tags titleView before the block can
                        // run on the main thread. A different tag means the row was rebound, so
                        // the label is dropped.
                        if (titleView.getTag() != path) {
                            return@withContext
                        }
                        // A label equal to the package name, or an empty one, is not shown; other
                        // labels get four leading spaces.
                        if (finalName != file.originPackage && finalName.isNotEmpty()) {
                            anotherNameView.setText("    ${finalName}")
                        }
                        // 有包名的时候会显示label，但是根据包名获取不到label的时候label依然为空，这种情况下进行移除处理
                        if (anotherNameView.getText().isEmpty()) {
                            anotherNameView.setVisibility(View.GONE)
                            // The hidden alias frees its space, so the title takes the larger
                            // width. For example, a selectedInfoWidth of 300 and an itemViewWidth
                            // of 880 give 880.
                            val width: Int = adapter.selectedInfoWidth
                            if (width > itemViewWidth) {
                                maxWidth = width
                            } else {
                                maxWidth = itemViewWidth
                            }
                            titleView.setMaxWidth(maxWidth)
                        }
                    }
                }
            } else {
                //兜底 有包名的时候会显示label，但是根据包名获取不到label的时候label依然为空，这种情况下进行移除处理
                if (anotherNameView.getText().isEmpty()) {
                    anotherNameView.setVisibility(View.GONE)
                    if (adapter.selectedInfoWidth > itemViewWidth) {
                        maxWidth = adapter.selectedInfoWidth
                    } else {
                        maxWidth = itemViewWidth
                    }
                }
            }
            // Records in the jump mark's tag whether this row is a directory; the non-folder
            // branch clears it.
            jumpMark.setTag(IdResources.mark_dir, true)
        } else {
            isFolder = false
            if (itemViewWidth > 0) {
                // For example, 300 and 880 give 880. When itemViewWidth is 0 or less, the
                // adapter's width stays.
                maxWidth = max(adapter.selectedInfoWidth, itemViewWidth)
            }
            anotherNameView.setVisibility(View.GONE)
            jumpMark.setVisibility(View.INVISIBLE)
            jumpMark.setTag(IdResources.mark_dir, false)
        }
        titleView.setMaxWidth(maxWidth)
        // These tags are what the coroutines and applyApkDetail compare against to reject stale
        // results.
        titleView.setTag(path)
        detailView.setTag(path)
        // 设置文件名
        titleView.setText(file.displayName)
        // Type 2 is the folder case here as well, matching isFolder.
        titleView.setTextViewStyle(localType == 2)
        FileLabelUtils.showNewFileLabel(file, context, titleView, showExtra)
        FileImageSizeUtils.updateListThumbSize(context, thumbView, file)
        // Types 4 and 16 get stroke style 6; every other type is reset to 0, since the view may be
        // recycled.
        if ((localType == 4) || (localType == 16)) {
            thumbView.setStrokeStyle(6)
        } else {
            thumbView.setStrokeStyle(0)
        }
        thumbView.setDrmState(localType == FileTypeHelper.TYPE_DRM)
        // Type 64 shows no detail text yet. applyApkDetail fills it when the loader's callback
        // delivers the application info.
        if (localType == 64) {
            thumbView.setBorderStyle(0f, 0f)
            FileImageLoader.getInstance().clearImage(context, thumbView)
            FileImageLoader.getInstance().loadThumbnail(file, thumbView, { detail: ApplicationInfoDetail? ->
                applyApkDetail(context, file, path, sizeCache, detail)
            })
        } else {
            // Only type 16 thumbnails are inset. The dimension is truncated to whole pixels and
            // applied on all four sides.
            val thumbPadding = (if (localType == 16)
                MyApplication.getAppContext().getResources()
                    .getDimension(DimenResources.file_list_image_padding)
            else
                0f).toInt()

            val cropThumb = ViewUtils.selectByThumbnailSupport(localType,  paddingDp, viewMode)
            thumbView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding)
            // Clearing before each load stops a recycled row from showing the previous file's
            // image while the new one loads.
            FileImageLoader.getInstance().clearImage(context, thumbView)
            FileImageLoader.getInstance().displayThumbnail(
                file, thumbView,
                0, cropThumb,
                isShowDocThumb = true, isShowPlaceHolder = true
            )
            detailView.visibility = View.VISIBLE
            showFileDetail(context, file, detailView, path, sizeCache, true)
        }
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        val checkBox = checkBox
        if (checkBox != null) {
            // With the jump mark hidden, the animation gets no jump-mark view and so never changes
            // it.
            if (KtAppUtils.isJumpMarkHidden()) {
                adapter.startCheckBoxAnim(
                    CheckBoxAnimateInput(
                        isFolder, selected, null,
                        checkBox, layoutPosition
                    )
                )
            } else {
                adapter.startCheckBoxAnim(
                    CheckBoxAnimateInput(
                        isFolder, selected, jumpMark,
                        checkBox, layoutPosition
                    )
                )
            }
        }
        // While the adapter animates, the animation controls the jump mark. An unselected folder
        // shows it unless the app hides jump marks.
        if (selected) {
            if (!adapter.isAnimating()) {
                jumpMark.setVisibility(View.INVISIBLE)
            }
        } else if (isFolder) {
            if (!KtAppUtils.isJumpMarkHidden()) {
                jumpMark.setVisibility(View.VISIBLE)
            }
        } else {
            if (!adapter.isAnimating()) {
                jumpMark.setVisibility(View.INVISIBLE)
            }
        }
        // The alpha is derived from the display name and the large-screen flag. It is applied to
        // the title, detail and thumbnail, but not to the alias or duration.
        val hideAlpha: Float = FileVisibility.getAlphaForPath(file.displayName, adapter.isLargeScreenFlag())

        titleView.setAlpha(hideAlpha)
        detailView.setAlpha(hideAlpha)
        thumbView.setAlpha(hideAlpha)

        // A type 16 PathFileWrapper with no duration yet loads it in the background, and the text
        // is set only if the row still shows the same path.
        if (file.localType == 16 && file is PathFileWrapper && file.extra == 0L) {
            // Load the duration in the background, then show it on the main thread
            GlobalScope.launch(Dispatchers.IO) {
                (file as? PathFileWrapper)?.loadDuration()
                withContext(Dispatchers.Main) {
                    if (titleView.getTag() == path) {
                        setDurationText(file, durationView)
                    }
                }
            }
        } else {
            setDurationText(file, durationView)
        }

        showApkIcon(file, apkIconView, false)

        // Passes the index of the last content item; a missing position is sent as -1.
        updateDividerByPosition(adapter.contentCount-1, position ?: -1)

        HighlightUtil.addItemHighlight(context, this, this.bindingAdapterPosition)

        // The inherited isSelected flag swaps the selector drawable for the theme's press colour.
        if (isSelected) {
            val color = ColorUtils.getAttrColor(
                itemView.getContext(),
                ColorRes.couiColorPress
            )
            itemRoot.setBackgroundColor(color)
        } else {
            itemRoot.setBackgroundResource(DrawableResources.select_list_item_background_selector)
        }
    }

    /**
     * Called from the thumbnail loader's callback for type 64 rows, possibly after the row has
     * been rebound.
     */
    private fun applyApkDetail(
        context: Context,
        file: BaseFileBean,
        path: String, sizeCache: java.util.HashMap<*, *>,
        detail: ApplicationInfoDetail?
    ) {
        val tag = detailView.getTag() as? String
            // Needs the detail's path to equal the detail view's tag and a non-empty version. A
            // null detail or a mismatched path fails this test.
            val visible = (detail?.mPath == tag) && !TextUtils.isEmpty(detail?.mApkVersion)
            if (visible) {
                detailView.setVisibility(View.VISIBLE)
                // When the size text for that path is empty, the view is made visible but its text
                // is left unchanged.
                if (detail != null && detail.mPath != null && !TextUtils.isEmpty(
                        FileManagerUtils.getFileSizeText(
                            FileWrapper(detail.mPath)
                        )
                    )
                ) {
                    detailView.setText(
                        FileManagerUtils.formatFileInfoSpan(
                            context, detail.mApkName,
                            detail.mApkVersion, FileWrapper(detail.mPath)
                        )
                    )
                }
            } else {
                // Falls back to the ordinary detail line, built from the file and path that were
                // bound when the load began.
                showFileDetail(context, file, detailView, path, sizeCache, true)
            }

    }

    /**
     * Called only for folder rows when aliases are not hidden, with the alias view and the row's
     * path.
     */
    interface OnTextBindListener {
        fun onBindText(textView: TextViewSnippet?, path: String?)
    }

    companion object {
        private const val TAG: String = "FileBrowserListVH"
        /**
         * layoutRes, layoutId and getLayoutId all return this same layout resource.
         */
        val layoutRes: Int
            get() = LayoutResources.file_browser_recycler_item

        /** The row layout under the names the list adapters read. */
        @get:JvmName("layoutIdOf")
        val layoutId: Int get() = layoutRes
        /**
         * A plain function of this name needs the layoutId getter renamed through JvmName;
         * otherwise both would compile to the same JVM method.
         */
        fun getLayoutId(): Int = layoutRes
    }
}
