/*
 * Binds one file entry into a list row: title, a detail line of path plus formatted time, an
 * optional duration, a thumbnail and the selection checkbox. bindFileData is the entry point; it
 * styles the thumbnail by localType, then goes either through loadApplicationIcon (localType 64)
 * or through displayThumbnail plus loadSize. Detail text comes from a shared cache keyed by path,
 * size and the getFileSize value, or on a miss from a SizeLoadTask run on the given ThreadManager
 * that posts back to the view. detailView.tag holds the bound path, and each asynchronous result
 * is checked against it before writing, so a recycled row keeps its current entry.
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
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.thread.NamedRunnable
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import data.AudioFileWrapper
import data.MediaStoreFileWrapper
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Row holder for the plain list layout; iconMode is forwarded to
 * ViewUtils.selectByThumbnailSupport when choosing thumbnail support.
 */
class NormalListViewHolder(convertView: View, private val iconMode: Int = 0) :
    BaseNormalViewHolder(convertView) {
    private val thumbView: FileThumbView = convertView.findViewById(IdResources.file_list_item_icon)
    val titleView: TextView = convertView.findViewById(IdResources.file_list_item_title)
    private val detailView: TextView = convertView.findViewById(IdResources.file_list_item_detail)
    private val durationView: TextView = convertView.findViewById(IdResources.file_duration_tv)

    private val rootLayout: ConstraintLayout = convertView.findViewById(IdResources.normal_list_item_root)
    private val iconContainer:View =  convertView.findViewById(IdResources.file_list_item_icon_container)

    private val isLargeScreen: Boolean =  FileManagerUtils.isRtl()
    /**
     * Pixel size of the 2dp dimension, passed to ViewUtils.selectByThumbnailSupport on every bind.
     */
    private val dp2Px: Int =  MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_2dp)

    /**
     * Chooses in getFileSize whether a non-zero durationCode replaces dateModified, which changes
     * both the shown time and the cache key.
     */
    var sizeOnDisk = false
    /**
     * Forwarded to displayThumbnail on each bind.
     */
    var loadThumbnail = true

    init {
        checkBox = convertView.findViewById(IdResources.listview_scrollchoice_checkbox)
    }

    /**
     * Clones the current constraints so only the icon's vertical links change; clearing TOP and
     * BOTTOM first matters, since otherwise a bottom link from an earlier single-line bind would
     * stay when switching to two lines.
     */
    private fun updateIconConstraints(needDoubleLine: Boolean) {
        val cs = ConstraintSet()
        cs.clone(rootLayout)
        cs.clear(IdResources.file_list_item_icon, ConstraintSet.TOP)
        cs.clear(IdResources.file_list_item_icon, ConstraintSet.BOTTOM)
        // A two-line title pins the icon's top to the title's top; a single line centres it
        // between the parent's top and bottom.
        if (needDoubleLine) {
            cs.connect(
                IdResources.file_list_item_icon, ConstraintSet.TOP,
                IdResources.file_list_item_title, ConstraintSet.TOP
                )
        } else {
            cs.connect(
                IdResources.file_list_item_icon, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
            cs.connect(
                IdResources.file_list_item_icon, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
        }

        cs.applyTo(rootLayout)
    }

    /**
     * Shows the duration only for localType 16, hiding the view otherwise so a recycled row drops
     * an old value.
     */
    private fun bindDuration(
        fileData: BaseFileBean,
        durationView: TextView
    ) {
        val isAudio = (fileData is AudioFileWrapper)
        val duration = (fileData as? AudioFileWrapper)?.duration

        val durationText: String? = when {
            // An AudioFileWrapper with duration 65000 shows formatDuration(65); duration 0 hides
            // the view. A null duration falls through to the extra branch.
            isAudio && fileData.localType == 16 && duration != null -> {
                if (duration > 0) {
                    durationView.visibility = View.VISIBLE
                    StorageUtils.formatDuration(duration / 1000L)
                } else {
                    durationView.visibility = View.GONE
                    null
                }
            }

            // For other localType 16 entries the millisecond value in extra is used, e.g. extra
            // 120000 gives formatDuration(120).
            16 == fileData.localType && fileData.extra != 0L -> {
                durationView.visibility = View.VISIBLE
                StorageUtils.formatDuration(fileData.extra / 1000L)
            }

            else -> {
                durationView.visibility = View.GONE
                null
            }
        }
        durationView.text = durationText
    }

    /**
     * Reapplies the list start margin on every bind because the holder can be reused after the
     * margin value changes.
     */
    private fun applyIconMargin() {
        val lp = iconContainer.layoutParams
                as ConstraintLayout.LayoutParams
        val startMargin = FileImageSizeUtils.getListMargin()

        lp.marginStart = startMargin
        iconContainer.layoutParams = lp
    }

    private fun loadApplicationIcon(
        context: Context,
        fileData: BaseFileBean,
        sizeMap: HashMap<String?, String>,
        sizeThreadManager: ThreadManager
    ) {
        // The callback receives app info; details are shown only if its path still matches the
        // row's tag and a version is present, otherwise the row falls back to the normal path and
        // time text.
        FileImageLoader.instance.loadThumbnail(fileData, thumbView, { appInfo ->
            val text = detailView.tag as? String
            val showInfo =
                (appInfo?.mPath == text) && !TextUtils.isEmpty(
                    appInfo?.mApkVersion
                )
            if (showInfo) {
                detailView.visibility = View.VISIBLE
                val baseActivity = context as? BaseVMActivity
                baseActivity?.launch(Dispatchers.Main) {
                    val path = appInfo?.mPath
                    val appName = appInfo?.mApkName
                    val version = appInfo?.mApkVersion

                    if (appInfo != null) {
                        if (path == null) return@launch
                        // Leaves the detail text unchanged when no size text is available for the
                        // path.
                        if (TextUtils.isEmpty(FileManagerUtils.getFileSizeText(FileWrapper(path)))) {
                            return@launch
                        }
                        // Formatting runs on the IO dispatcher; the tag is checked again
                        // afterwards because the row may have been rebound meanwhile.
                        val detail = withContext(Dispatchers.IO) {
                            FileManagerUtils.formatFileInfoSpan(
                                context, appName, version, FileWrapper(path)
                            )
                        }
                        if (path != detailView.tag as? String) return@launch
                        detailView.text = detail
                    }
                }
            } else {
                loadSize(context, fileData, sizeMap, sizeThreadManager)
            }
        })
    }

    /**
     * Clears the thumbnail and all three texts so a reused holder shows nothing stale before the
     * next bind.
     */
    fun reset() {
        FileImageLoader.instance.clearImage(thumbView.context, thumbView)
        titleView.text = ""
        detailView.text = ""
        durationView.text = ""
    }

    fun setThumbState(showStroke: Boolean, strokeStyle: Int) {
        thumbView.setStrokeOptions(showStroke, strokeStyle)
    }

    fun setRowSelected(selected: Boolean) {
        rootLayout.isSelected = selected
    }

    /**
     * Background job for the detail line; the actual read and write happen in the view's posted
     * block on its thread.
     */
    private class SizeLoadTask(
        tag: String,
        view: TextView?,
        cache: HashMap<String?, String>,
        data: BaseFileBean,
        key: String,
        sizeOnDisk: Boolean
    ) : NamedRunnable({
        val weakRef = WeakReference(view)
        val targetView = weakRef.get()

        targetView?.let {
            val defaultString = StorageUtils.getItemPath(data)
            // The tag comparison is done inside the post, at write time, so a row rebound to
            // another path ignores this result.
            it.post {
                // Only apply the result if the view still shows the same path
                val postedKey = it.tag as? String
                val time = getFileSize(data, sizeOnDisk)
                val isSameKey = key == postedKey
                if (isSameKey) {
                    val localTime = if (time == 0L) "" else FileManagerUtils.formatDateTime(
                        MyApplication.appContext,
                        time
                    )
                    // Caches the plain path string under key + size + time, the same concatenation
                    // loadSize looks up, e.g. "/a/b", 10, 5 gives "/a/b105".
                    cache[key + data.size + time] = defaultString
                    if (localTime.isEmpty()) {
                        targetView.text = defaultString
                    } else {
                        targetView.text =
                            FileManagerUtils.formatSpannedPath(
                                it.context,
                                defaultString,
                                localTime
                            )
                    }
                }
            }
        }
    }, tag)

    /**
     * Shows the detail line from the cache when possible, otherwise queues a SizeLoadTask; a zero
     * time shows the path alone without a time span.
     */
    fun loadSize(
        context: Context,
        file: BaseFileBean,
        sizeCache: HashMap<String?, String>,
        threadManager: ThreadManager
    ) {
        val dateModified = getFileSize(file, sizeOnDisk)
        val cacheSize = sizeCache[file.path + file.size + dateModified]
        // An empty cached string counts as a miss, so it is reloaded.
        if (cacheSize.isNullOrEmpty()) {
            // Requires a non-null path; bindFileData returns earlier when it is null.
            threadManager.submitNormal(
                SizeLoadTask(
                    "NormalListVH",
                    detailView,
                    sizeCache,
                    file,
                    file.path!!,
                    sizeOnDisk
                )
            )
        } else {
            val localTime =
                if (dateModified == 0L) "" else FileManagerUtils.formatDateTime(
                    context,
                    dateModified
                )
            if (localTime.isEmpty()) {
                detailView.text = cacheSize
            } else {
                val spannedTime =
                    FileManagerUtils.formatSpannedPath(context, cacheSize, localTime)
                detailView.text = spannedTime
            }
        }
    }

    /**
     * Compares screen coordinates on both sides; with no checkbox the rect stays empty and the
     * check is false.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val rect = Rect()
        checkBox?.getGlobalVisibleRect(rect)
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    override fun bindFileData(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isSelectMode: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Narrows the shared cache to the key and value types loadSize and SizeLoadTask use.
        @Suppress("UNCHECKED_CAST")
        val sizeCache = sizeCache as HashMap<String?, String>
        // A row with a null path is left exactly as it was before this call.
        if (file.path == null) {
            FileLogger.debugWithTag("NormalListVH", "updateViewHolder path null")
            return
        }
        applyIconMargin()
        if (file is MediaStoreFileWrapper) {
            thumbView.setImgCShotState(file.duration > 0)
        }
        FileLabelUtils.showNewFileLabel(file, context, titleView)

        // Both branches set the DRM state so a recycled thumbnail never keeps the previous row's
        // flag.
        if (file.localType == FileTypeHelper.TYPE_DRM) {
            thumbView.setDrmState(true)
        } else {
            thumbView.setDrmState(false)
        }

        FileImageSizeUtils.updateListThumbSize(context, thumbView, file)
        titleView.text = file.displayName

        // The title view must be a TextViewSnippet; the cast throws otherwise.
        val snippetHelper = titleView as TextViewSnippet
        snippetHelper.reapplyEllipsis()

        // Deferred with post so the width check runs after the pending layout and can switch the
        // icon constraints.
        snippetHelper.post {
            val name = file.displayName ?: return@post
            val needDoubleLine = snippetHelper.exceedsWidth(name)
            updateIconConstraints(needDoubleLine)
        }

        // Set before any asynchronous loading starts, since every callback compares its path with
        // this tag.
        detailView.tag = file.path
        if (file.localType == 4 || file.localType == 16) {
            thumbView.setStrokeStyle(6)
        } else {
            thumbView.setStrokeStyle(0)
        }
        // For localType 64 the previous image is cleared, the error count reset and a retry hook
        // installed that reruns the same icon load.
        if (file.localType == 64) {
            thumbView.setBorderStyle(0f, 0f)
            FileImageLoader.instance.clearImage(context, thumbView)
            thumbView.mErrorLoadTimes = 0
            thumbView.setCallBack(object : FileThumbView.LoadCallback {
                override fun retryLoad() {
                    loadApplicationIcon(context, file, sizeCache, threadManager)
                }
            })
            loadApplicationIcon(context, file, sizeCache, threadManager)
        } else {
            val padding: Int
            // Only localType 8 gets the image padding; all others reset it to 0 so recycled rows
            // lose it.
            if (file.localType == 8) {
                padding = MyApplication.appContext.resources.getDimension(DimenResources.file_list_image_padding).toInt()
            } else {
                padding = 0
            }
            thumbView.setPadding(padding, padding, padding, padding)

            val thumbSupport = ViewUtils.selectByThumbnailSupport(file.localType, dp2Px, iconMode)
            // The old image is cleared before the new thumbnail is requested so the previous
            // file's picture is not shown in between.
            FileImageLoader.instance.clearImage(context, thumbView)
            FileImageLoader.instance.displayThumbnail(
                file, thumbView, 0, thumbSupport, 0, loadThumbnail, true, isListStyle = true)
            loadSize(context, file, sizeCache, threadManager)
        }

        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        bindDuration(file, durationView)

        // Drives the checkbox animation for the current select mode at this holder's layout
        // position.
        val box = checkBox
        if (box != null) {
            adapter.setCheckBoxAnim(
                CheckBoxAnimateInput(
                    false,
                    isSelectMode,
                    null,
                    box,
                    layoutPosition
                )
            )
        }
        // One alpha derived from the display name is applied to title, detail and thumbnail
        // together.
        val alpha: Float = FileVisibility.getAlphaForPath(file.displayName, adapter.isLargeScreenFlag())
        titleView.setAlpha(alpha)
        detailView.setAlpha(alpha)
        thumbView.setAlpha(alpha)
    }

    companion object {
        /**
         * Same row layout exposed three ways; the JvmName keeps the layoutId getter from clashing
         * with getLayoutId() on the JVM.
         */
        val layoutRes: Int get() = LayoutResources.normal_scan_list_item

        /** The row layout under the names the list adapters read. */
        @get:JvmName("layoutIdOf")
        val layoutId: Int get() = layoutRes
        fun getLayoutId(): Int = layoutRes

        /**
         * Returns a time value, not a byte count; with sizeOnDisk true and durationCode 42 it
         * returns 42, with durationCode 0 it returns dateModified.
         */
        fun getFileSize(data: BaseFileBean, sizeOnDisk: Boolean): Long {
            return if (sizeOnDisk) {
                if (data.durationCode == 0L) data.dateModified else data.durationCode
            } else {
                data.dateModified
            }
        }
    }
}
