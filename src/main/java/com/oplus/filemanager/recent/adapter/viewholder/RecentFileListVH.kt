/*
 * Binds one row of the recent-files list: a thumbnail or app icon, a title, a detail line, an
 * optional duration and a selection checkbox. updateViewHolder resets padding, text, images and
 * alpha on every bind, because the holder is reused for other files. A Ref.BooleanRef made per
 * bind is shared by the title check, which is posted to run after layout, and by the detail-line
 * callbacks; once any of them returns true it stays true and the icon is pinned to the title's
 * top, otherwise the icon is centred. The detail view's tag holds the bound path, so an APK label
 * loaded in the background is dropped if the row has been rebound meanwhile.
 */
package com.oplus.filemanager.recent.adapter.viewholder

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.velvatra.common.AppContext
import app.resources3.Dimen
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.HiddenFileFilter
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.FileTextBinder
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StorageFormatter
import com.velvatra.common.utils.TextViewUtils
import com.velvatra.common.utils.ThumbCornerUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import res.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import app.base.BaseFileBean

class RecentFileListVH(
    convertView: View,
    itemListener: SnapshotCache.ItemListener? = null,
) : SnapshotCache(convertView) {

    companion object {
        /**
         * The layout must contain every id looked up by the view fields and init below, since
         * those non-null properties fail at construction if findViewById finds nothing.
         */
        fun getLayoutId(): Int {
            return R.layout.recent_file_list_item
        }

        /**
         * Measures the title only while the shared flag is still false, and writes both the flag
         * and the icon alignment from the result.
         */
        private fun applyTitleEllipsis(
            file: BaseFileBean,
            isMoreOneLine: Ref.BooleanRef,
            title: TextViewSnippet,
            holder: RecentFileListVH
        ) {

            // A null name leaves the flag and alignment untouched.
            val text = file.name ?: return
            // A detail callback that already set the flag wins, so the title is not measured
            // again.
            if (isMoreOneLine.element) return

            val isMulti = title.checkMultiLine(text)
            isMoreOneLine.element = isMulti
            holder.updateIconAlignment(isMulti)
        }

        private fun bindApkDetail(
            holder: RecentFileListVH,
            context: Context,
            file: BaseFileBean,
            path: String,
            sizeCache: HashMap<String, String>,
            threadManager: ThreadManager,
            ref: Ref.BooleanRef,
            info: ApplicationInfoDetail?
        ) {
            // Uses the application info only if it belongs to the path still bound to this row and
            // has a version; a null info makes the left side null, which never equals the non-null
            // path tag, so it falls through to bindDetail.
            if (info?.mPath == holder.detailView.tag as? String &&
                !TextUtils.isEmpty(info?.mApkVersion)
            ) {
                // The view is made visible at once, but the label is only filled when the context
                // is a BaseVMActivity; with any other context the launch is skipped.
                holder.detailView.visibility = View.VISIBLE
                (context as? BaseVMActivity)?.launch(Dispatchers.Main) {
                    // The label is built off the main thread and applied back on Dispatchers.Main.
                    val label = withContext(Dispatchers.IO) {
                        FileSizeUtils.getApkLabel(
                            context,
                            info?.mApkName,
                            info?.mApkVersion,
                            FileWrapper(info?.mPath)
                        )
                    }
                    // Checked again after the IO wait, because the holder may have been bound to
                    // another file while the label loaded.
                    if (info?.mPath != holder.detailView.tag as? String) return@launch
                    holder.detailView.text = label
                    holder.detailView.post {
                        // Posted so the line count is taken after the new text has been laid out.
                        ref.element = holder.updateOneLineState(ref.element, label.toString())
                    }
                }
            } else {
                // Same path as a non-APK row: the generic detail text drives the shared flag.
                holder.bindDetail(
                    context, file, holder.detailView, path, sizeCache,
                    threadManager, true
                ) { text ->
                    holder.detailView.post {
                        ref.element = holder.updateOneLineState(ref.element, text)
                    }
                }
            }
        }

    }

    var thumbView: FileThumbView = convertView.findViewById(R.id.file_list_item_icon)
    var titleView: TextView = convertView.findViewById(R.id.file_list_item_title)
    var detailView: TextView = convertView.findViewById(R.id.file_list_item_detail)
    var durationView: TextView = convertView.findViewById(R.id.file_duration_tv)
    var rootLayout: ConstraintLayout = convertView.findViewById(R.id.recent_file_list_root)
    /**
     * Read once per holder; chooses whether edit mode shifts the left or the right padding of the
     * text views.
     */
    private val isTabletLayout: Boolean = FileSizeUtils.isTablet()
    private val thumbRadius =
        AppContext.getContext().resources.getDimensionPixelSize(R.dimen.file_list_bg_radius)
    /**
     * Divider is drawn until setShowDivider(false) is called.
     */
    private var showDivider = true

    init {
        // The row background and the checkbox background are both cleared.
        convertView.background = null
        // checkBox belongs to the superclass; the cast below fails if the view with this id is not
        // a COUICheckBox.
        checkBox = convertView.findViewById(R.id.listview_scrollchoice_checkbox)
        bindItemListener(itemListener)
        COUIChangeTextUtil.adaptFontSize(detailView, 4)
        (checkBox as COUICheckBox).background = null
    }

    override fun updateViewHolder(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isEditMode: Boolean,
        selectionArray: List<Int>,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
        adapterPosition: Int
    ) {
        val path = file.path
        // With no path the method returns before touching any view, so the row keeps whatever it
        // showed before.
        if (path == null) {
            Logger.info("RecentFileListVH", "updateViewHolder path null")
            return
        }

        // Fresh per bind, so a multi-line result from a previous file cannot carry over.
        val ref = Ref.BooleanRef()

        // On tablets the left padding changes between default_margin and
        // category_edit_mode_padding_end; on phones the right padding does. It is set on every
        // bind because a recycled holder may come from the other mode.
        if (isTabletLayout) {
            if (!isEditMode) {
                titleView.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.default_margin),
                    titleView.paddingTop,
                    titleView.paddingRight,
                    titleView.paddingBottom
                )
                detailView.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.default_margin),
                    detailView.paddingTop,
                    titleView.paddingRight,
                    detailView.paddingBottom
                )
            } else {
                titleView.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.category_edit_mode_padding_end),
                    titleView.paddingTop,
                    detailView.paddingRight,
                    titleView.paddingBottom
                )
                detailView.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.category_edit_mode_padding_end),
                    detailView.paddingTop,
                    detailView.paddingRight,
                    detailView.paddingBottom
                )
            }
        } else {
            if (!isEditMode) {
                titleView.setPadding(
                    titleView.paddingLeft,
                    titleView.paddingTop,
                    context.resources.getDimensionPixelSize(R.dimen.default_margin),
                    titleView.paddingBottom
                )
                detailView.setPadding(
                    detailView.paddingLeft,
                    detailView.paddingTop,
                    context.resources.getDimensionPixelSize(R.dimen.default_margin),
                    detailView.paddingBottom
                )
            } else {
                titleView.setPadding(
                    titleView.paddingLeft,
                    titleView.paddingTop,
                    context.resources.getDimensionPixelSize(R.dimen.category_edit_mode_padding_end),
                    titleView.paddingBottom
                )
                detailView.setPadding(
                    detailView.paddingLeft,
                    detailView.paddingTop,
                    context.resources.getDimensionPixelSize(R.dimen.category_edit_mode_padding_end),
                    detailView.paddingBottom
                )
            }
        }
        // file type 1610612736 marks a DRM file
        thumbView.setDrmState(file.fileType == 1610612736)
        titleView.text = file.name

        FileTextBinder.bindTitle(file, context, titleView)

        val title = titleView as TextViewSnippet
        // Reset before the posted check so the measurement runs on the newly bound text.
        title.reset()
        title.post {
            applyTitleEllipsis(file, ref, title, this)
        }

        // Set before any icon or label load starts, so the checks in bindApkDetail compare against
        // this file's path.
        detailView.tag = path
        // file type 64 is an APK: its detail line comes from the application info
        if (file.fileType == 64) {
            // The icon gets no rounded corners, and the old image is cleared before loading so a
            // recycled row does not show the previous file's picture.
            thumbView.setCorners(0F, 0F)
            FileImageLoader.getInstance().clearImage(context, thumbView)
            FileImageLoader.getInstance().loadIcon(file, thumbView) { info ->
                bindApkDetail(
                    this,
                    context,
                    file,
                    path,
                    sizeCache,
                    threadManager,
                    ref,
                    info
                )
            }
        } else {
            bindDetail(
                context, file, detailView, path, sizeCache, threadManager,
                true
            ) { text ->
                detailView.post {
                    ref.element = updateOneLineState(ref.element, text)
                }
            }
            // For example a file of type 4 or 16 gets ThumbCornerUtils.cornerRatio() as the second
            // corner value; type 2 gets 0F, so only the radius applies.
            var imageRadio =
                when (file.fileType) {
                    4, 16 -> ThumbCornerUtils.cornerRatio()
                    else -> 0F
                }
            thumbView.setCorners(thumbRadius.toFloat(), imageRadio)
            FileImageLoader.getInstance().clearImage(context, thumbView)
            FileImageLoader.getInstance()
                .displayThumbnail(file, thumbView, file.displayMode, thumbRadius)
        }

        // Called on every bind so a recycled row hides a duration left over from the previous
        // file.
        bindDuration(file, durationView)

        // The checkbox is updated with layoutPosition, not the adapterPosition parameter.
        checkBox?.let {
            adapter.updateCheckBox(
                false, isEditMode, null, it, layoutPosition, false
            )
        }

        // One alpha, based on the name and the adapter's search text, is applied to title, detail
        // and thumbnail; the duration and checkbox keep theirs.
        val alpha = HiddenFileFilter.getItemAlpha(file.name, adapter.searchText)
        titleView.alpha = alpha
        detailView.alpha = alpha
        thumbView.alpha = alpha

    }

    /**
     * Latches: once the flag is true it is returned as is and the alignment is left alone. While
     * false, the result of TextViewUtils.isSingleLine for the detail text becomes the new flag and
     * sets the icon alignment.
     */
    fun updateOneLineState(isMoreOneLine: Boolean, text: String): Boolean {
        if (!isMoreOneLine) {
            val isMulti = TextViewUtils.isSingleLine(detailView, text)
            updateIconAlignment(isMulti)
            return isMulti
        }
        return true
    }

    /**
     * Starts from the layout's current constraints and only replaces the icon's vertical anchors,
     * leaving its horizontal ones as they were.
     */
    fun updateIconAlignment(isMoreOneLine: Boolean) {
        val set = ConstraintSet()
        set.clone(rootLayout)

        set.clear(R.id.file_list_item_icon, ConstraintSet.TOP)
        set.clear(R.id.file_list_item_icon, ConstraintSet.BOTTOM)

        // True pins the icon's top to the top of ll_item_title; false ties it to both parent
        // edges, which centres it vertically.
        if (isMoreOneLine) {
            set.connect(
                R.id.file_list_item_icon, ConstraintSet.TOP,
                R.id.ll_item_title, ConstraintSet.TOP
            )
        } else {
            set.connect(
                R.id.file_list_item_icon, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
            set.connect(
                R.id.file_list_item_icon, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
        }
        // Applied on every call because the holder may have been left in the other alignment by
        // its previous file.
        set.applyTo(rootLayout)
    }

    /**
     * A duration of zero or below also hides the view; otherwise the value is divided by 1000
     * before StorageFormatter formats it.
     */
    fun bindDuration(item: BaseFileBean, view: TextView) {
        // only files of type 16 show a duration
        if (16 == item.fileType && item.duration > 0) {
            view.visibility = View.VISIBLE
            val formatDuration = StorageFormatter.formatDuration(item.duration / 1000)
            view.text = formatDuration
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Compares raw screen coordinates with the checkbox's global rect; with no checkbox the rect
     * stays empty and contains no point, so the result is false.
     */
    override fun isTouchInCheckBox(event: MotionEvent): Boolean {
        val rect = Rect()
        checkBox?.getGlobalVisibleRect(rect)
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * Only stores the flag; drawDivider reads it later.
     */
    fun setShowDivider(show: Boolean) {
        showDivider = show
    }

    override fun drawDivider(): Boolean {
        return showDivider
    }

    /**
     * Resolved from resources on every call rather than cached.
     */
    override fun getDividerEndInset(): Int {
        return AppContext.getContext().resources.getDimensionPixelSize(Dimen.dimen_16dp)
    }

    /**
     * The divider starts where the title view starts, so it is indented past the icon.
     */
    override fun getDividerStartAlignView(): View {
        return titleView
    }

    override fun getDividerEndAlignView(): View? {
        return null
    }

}
