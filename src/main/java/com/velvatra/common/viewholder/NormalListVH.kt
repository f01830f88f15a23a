/*
 * Binds one file entry to a list row: title, detail line, thumbnail, optional duration label and
 * selection checkbox. updateViewHolder is the entry point. It sets paddings by layout direction
 * and edit mode and stores the file path in the detail view's tag. For localType 64 it calls
 * FileImageLoader.loadIcon, whose ApplicationInfoDetail callback goes through updateAppInfo;
 * otherwise it draws a file icon and calls loadSizeText. loadSizeText reads a shared size cache
 * and, on a miss, runs a StorageSizeTask through the ThreadManager, which posts the result back to
 * the view. Each asynchronous write first checks that the detail tag still holds the same path,
 * since the holder may have been rebound meanwhile.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.AppContext
import com.oplus.filemanager.R.dimen as Dimen
import com.oplus.filemanager.R.id as Id
import com.oplus.filemanager.R.layout as Layout
import app.base.BaseFileBean
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.HiddenFileFilter
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.thread.FileRunnable
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.FileTextBinder
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StorageFormatter
import com.velvatra.common.utils.ThumbSizeUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wrapper.ImageItem
import wrapper.MediaItem

/**
 * viewMode is only forwarded to ThumbSizeUtils.getCanvasSize when the thumbnail canvas size is
 * computed.
 */
class NormalListVH(convertView: View, val viewMode: Int = 0) : BaseSelectionViewHolder(convertView) {
    private val thumbView: FileThumbView = convertView.findViewById(Id.file_list_item_icon)
    private val titleView: TextView = convertView.findViewById(Id.file_list_item_title)
    private val detailView: TextView = convertView.findViewById(Id.file_list_item_detail)
    private val durationView: TextView = convertView.findViewById(Id.file_duration_tv)
    private val rootLayout: ConstraintLayout = convertView.findViewById(Id.normal_list_item_root)
    /**
     * Read once when the holder is built, so a later change of layout direction does not affect an
     * existing holder.
     */
    private val isCompactLayout = FileSizeUtils.isRtl()
    /**
     * Set from outside the holder. It changes which value pickSortValue returns, so it feeds both
     * the size cache key and the date text shown in the detail line.
     */
    var sortByDate: Boolean = false
    /**
     * Passed to ThumbSizeUtils.getCanvasSize for every non-64 thumbnail.
     */
    private val iconPadding: Int =
        AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.dimen_4dp)

    init {
        setCheckBox(convertView.findViewById<COUICheckBox>(Id.listview_scrollchoice_checkbox))
    }

    /**
     * Compares raw screen coordinates with the checkbox's global visible rect. If checkBox is null
     * the Rect stays empty, and contains then returns false.
     */
    override fun isTouchInsideButton(motionEvent: MotionEvent): Boolean {
        val widgetButtonArea = Rect()
        checkBox?.getGlobalVisibleRect(widgetButtonArea)
        return widgetButtonArea.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())
    }

    override fun updateViewHolder(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isEditMode: Boolean,
        selectionArray: MutableList<Int>,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Bails out before any view is touched, so a bean without a path leaves the row showing
        // whatever it was last bound to.
        if (file.data == null) {
            Logger.d(TAG, "updateViewHolder path null")
            return
        }
        if (file is ImageItem) {
            thumbView.setImgCShotState(file.cShotId > 0)
        }
        FileTextBinder.bindTitleStyle(file, context, titleView)
        // In the compact (RTL) layout only the left padding is rewritten; otherwise only the right
        // padding is. Edit mode uses category_edit_mode_padding_end instead of default_margin,
        // leaving room for the checkbox.
        if (isCompactLayout) {
            if (!isEditMode) {
                titleView.setPadding(
                    context.resources.getDimensionPixelSize(Dimen.default_margin),
                    titleView.paddingTop, titleView.paddingRight,
                    titleView.paddingBottom
                )
                detailView.setPadding(
                    context.resources.getDimensionPixelSize(
                        Dimen.default_margin
                    ), detailView.paddingTop, titleView.paddingRight,
                    detailView.paddingBottom
                )
            } else {
                titleView.setPadding(
                    context.resources.getDimensionPixelSize(
                        Dimen.category_edit_mode_padding_end
                    ), titleView.paddingTop, detailView.paddingRight,
                    titleView.paddingBottom
                )
                detailView.setPadding(
                    context.resources.getDimensionPixelSize(
                        Dimen.category_edit_mode_padding_end
                    ), detailView.paddingTop, detailView.paddingRight,
                    detailView.paddingBottom
                )
            }
        } else {
            if (!isEditMode) {
                titleView.setPadding(
                    titleView.paddingLeft, titleView.paddingTop,
                    context.resources.getDimensionPixelSize(
                        Dimen.default_margin
                    ), titleView.paddingBottom
                )
                detailView.setPadding(
                    detailView.paddingLeft, detailView.paddingTop,
                    context.resources.getDimensionPixelSize(
                        Dimen.default_margin
                    ), detailView.paddingBottom
                )
            } else {
                titleView.setPadding(
                    titleView.paddingLeft, titleView.paddingTop,
                    context.resources.getDimensionPixelSize(
                        Dimen.category_edit_mode_padding_end
                    ), titleView.paddingBottom
                )
                detailView.setPadding(
                    detailView.paddingLeft, detailView.paddingTop,
                    context.resources.getDimensionPixelSize(
                        Dimen.category_edit_mode_padding_end
                    ), detailView.paddingBottom
                )
            }
        }
        thumbView.setDrmState(file.localType == 1610612736)
        titleView.text = file.displayName
        // The layout must supply a TextViewSnippet for file_list_item_title; any other TextView
        // makes this cast throw ClassCastException.
        val titleSnippet = titleView as TextViewSnippet
        titleSnippet.resetSnippet()
        // Deferred with post so the title has been laid out before isMultiLine inspects it. A null
        // displayName skips the realignment.
        titleSnippet.post {
            titleSnippet.apply {
                val titleText = file.displayName ?: return@post
                val multipleLine = isMultiLine(titleText)
                alignIconToTitle(multipleLine)
            }
        }
        // This tag is the staleness key. applySize and updateAppInfo compare it with their own
        // path before writing, so results for a file the holder no longer shows are dropped.
        detailView.tag = file.data
        // Both styles are set on every bind, so a recycled holder never keeps the stroke style of
        // its previous file.
        if (file.localType == 4) {
            thumbView.setStrokeStyle(3)
        } else {
            thumbView.setStrokeStyle(0)
        }
        // No size lookup happens in this branch. The detail text comes later from updateAppInfo,
        // once the icon loader reports back.
        if (file.localType == 64) {
            thumbView.setBorderStyle(0.0f, 0.0f)
            FileImageLoader.getInstance().run {
                clearImage(context, thumbView)
                loadIcon(file, thumbView, { info: ApplicationInfoDetail? ->
                    updateAppInfo(this@NormalListVH, context, file, sizeCache, threadManager, info)
                })
            }
        } else {
            // Reset to 0 for every other type, so a recycled holder loses any image padding left
            // from an 8 or 16 entry.
            var padding = 0
            if (file.localType == 8 || file.localType == 16) {
                padding = AppContext.getAppContext().resources.getDimension(Dimen.file_list_image_padding)
                    .toInt()
            }
            thumbView.setPadding(padding, padding, padding, padding)
            val canvasSize = ThumbSizeUtils.getCanvasSize(file.localType, iconPadding, viewMode)
            FileImageLoader.getInstance().apply {
                clearImage(context, thumbView)
                displayFileIcon(
                    file,
                    thumbView,
                    0,
                    canvasSize,
                    1,
                    true,
                    true,
                    isListMode = true
                )
                // Runs on every non-64 bind, even when the cache already holds a value.
                loadSizeText(context, file, sizeCache, threadManager)
            }
        }
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        // Also clears or hides the duration label, so a recycled row does not keep an old
        // duration.
        updateDuration(file, durationView)
        checkBox?.let {
            adapter.setCheckBoxAnim(false, isEditMode, null, it, layoutPosition)
        }
        // The same alpha is applied to the title, detail and thumbnail, so hidden-file dimming
        // covers the whole row except the checkbox.
        val alpha = HiddenFileFilter.getAlpha(file.displayName, adapter.hiddenFileState)
        titleView.alpha = alpha
        detailView.alpha = alpha
        thumbView.alpha = alpha
    }

    // A multi-line title pins the icon to the title's top; otherwise the icon is centered in the row.
    private fun alignIconToTitle(shouldBeInMiddle: Boolean) {
        // The constraints are cloned from the current layout, and only the icon's vertical ends
        // are changed before applyTo writes them back.
        val baseView = ConstraintSet()
        baseView.clone(rootLayout)
        baseView.clear(Id.file_list_item_icon, ConstraintSet.TOP)
        baseView.clear(Id.file_list_item_icon, ConstraintSet.BOTTOM)
        if (shouldBeInMiddle) {
            baseView.connect(
                Id.file_list_item_icon,
                ConstraintSet.TOP,
                Id.file_list_item_title,
                ConstraintSet.TOP
            )
        } else {
            baseView.connect(Id.file_list_item_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            baseView.connect(Id.file_list_item_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        baseView.applyTo(rootLayout)
    }

    /**
     * Cache lookup, then either immediate text or a background fill. The key is a plain string
     * concatenation: data "/x/a.txt", size 10 and sort value 5 give "/x/a.txt105".
     */
    fun loadSizeText(
        context: Context,
        file: BaseFileBean,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager
    ) {
        val checkedValue = pickSortValue(file, sortByDate)
        val storageStorageSoFar = sizeCache.get(
            file.data
                    + file.size
                    + checkedValue
        )
        // A miss clears the text first so the previous file's detail is not shown while the task
        // runs. file.data!! throws if this is called with a bean whose data is null.
        if (storageStorageSoFar.isNullOrEmpty()) {
            detailView.text = ""
            val sizeTask = StorageSizeTask(
                TAG, detailView,
                sizeCache, file, file.data!!, sortByDate
            )
            threadManager.execute(sizeTask)
        } else {
            // The cached string is only the size part; the date part is formatted again on each
            // bind from the current sort value.
            val infoArray = FileSizeUtils.formatDate(context, checkedValue)
            detailView.text = FileSizeUtils.formatDetail(storageStorageSoFar, infoArray)
        }
    }

    /**
     * The label is shown only for a MediaItem with localType 16 and a positive duration. The value
     * is divided by 1000 before formatting, so 65000 is formatted as 65.
     */
    private fun updateDuration(
        bean: BaseFileBean,
        durationView: TextView
    ) {
        var durationValue: String? = null
        bean.apply {
            if (this is MediaItem && localType == 16 && this.duration != null) {
                this.duration?.let {
                    if (it.toInt() > 0) {
                        durationView.visibility = TextView.VISIBLE
                        durationValue = StorageFormatter.formatDuration(it / 1000L)
                    } else {
                        durationView.visibility = View.GONE
                    }
                }
            } else {
                durationView.visibility = View.GONE
            }
        }
        // When the label is hidden durationValue is still null, so the old text is cleared as
        // well.
        durationView.text = durationValue
    }

    fun setThumbMode(ifAnimate: Boolean, mode: Int) {
        thumbView.updateThumbMode(ifAnimate, mode)
    }

    /**
     * Wraps prepareSize in a FileRunnable tagged with the holder's TAG, so it can be handed to
     * ThreadManager.execute.
     */
    private class StorageSizeTask(
        tag: String,
        view: TextView?,
        sizeCache: HashMap<String, String>,
        file: BaseFileBean,
        path: String, isSortByDate: Boolean
    ) : FileRunnable(
        {
            prepareSize(
                view,
                file,
                isSortByDate,
                path,
                sizeCache
            )
        },
        tag
    ) {
        companion object {
            private fun prepareSize(
                view: TextView?,
                file: BaseFileBean,
                isSortByDate: Boolean,
                path: String,
                sizeCache: HashMap<String, String>
            ) {
                // getItemPath runs on the thread that executes the task. The result is then posted
                // to the view, so applySize and its cache write run on the UI thread.
                WeakReference(view).get()?.apply {
                    val detail = StorageFormatter.getItemPath(file)
                    this.post({ applySize(this, file, isSortByDate, path, sizeCache, detail) })
                }
            }

            private fun applySize(
                view: TextView,
                file: BaseFileBean,
                isSortByDate: Boolean,
                path: String,
                sizeCache: HashMap<String, String>,
                detail: String
            ) {
                // If the view has been rebound to another path in the meantime, nothing is cached
                // or shown for this result.
                val currentPath = view.tag as? String
                val checkedValue = pickSortValue(file, isSortByDate)
                if (path == currentPath) {
                    val arrayWithAppended = FileSizeUtils.formatDate(AppContext.getAppContext(), checkedValue)
                    // Uses the same key form as loadSizeText, so the next bind of this file at the
                    // same size and sort value finds the entry.
                    sizeCache.put(path
                            + file.size
                            + checkedValue, detail)
                    view.text = FileSizeUtils.formatDetail(detail, arrayWithAppended)
                }
            }
        }
    }

    companion object {
        private const val TAG = "NormalListVH"

        /**
         * Layout to inflate for this holder's row.
         */
        internal val layoutRes: Int
            get() = Layout.normal_scan_list_item

        /**
         * Returns weight when sortByDate is true and dateModified otherwise. Both loadSizeText and
         * applySize call it, so the cache key and the text stay consistent.
         */
        fun pickSortValue(file: BaseFileBean, sortByDate: Boolean): Long =
            if (sortByDate) {
                file.weight
            } else {
                file.dateModified
            }

        private fun updateAppInfo(vh: NormalListVH,
            context: Context,
            file: BaseFileBean,
            sizeCache: HashMap<String, String>,
            threadManager: ThreadManager,
            info: ApplicationInfoDetail?
        ) {
            // Falls back to the normal size text when the info is null, its path no longer matches
            // the row's tag, or it has no version. With a null info, null is compared with the
            // tag.
            if (info?.mPath != vh.detailView.tag as? String || TextUtils.isEmpty(info?.mApkVersion)) {
                vh.loadSizeText(context, file, sizeCache, threadManager)
            } else {
                vh.detailView.visibility = View.VISIBLE
                (context as? BaseVMActivity)?.launch(Dispatchers.Main) {
                    if (!TextUtils.isEmpty(
                            FileSizeUtils.getFileDetail(FileWrapper(info?.mPath ?: return@launch))
                        )
                    ) {
                        val detail = withContext(Dispatchers.IO) {
                            FileSizeUtils.getApkDetail(context, info.mApkName, info.mApkVersion,
                                FileWrapper(info.mPath)
                                    )
                        }
                        if (info.mPath != vh.detailView.tag as? String) return@launch
                        vh.detailView.text = detail
                    }
                }
            }
        }
    }
}
