/*
 * Binds one file entry into a grid cell. The thumbnail view gets media, DRM, stroke, selection,
 * alpha and label state, and a label shows the duration for audio. The adapter calls bindFileData
 * for each position. updateDuration fills the label at once when the bean carries an audio
 * duration. For path-based beans it also starts a background read whose result is posted on the
 * main thread. Each bind cancels the read started by the previous bind. isSelectArea limits
 * selection touches to the thumbnail's on-screen bounds, and setThumbSize and updateThumb resize
 * or restroke the thumbnail.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFileBean
import com.velvatra.common.R
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.view.GridThumbView
import data.AudioFileWrapper
import data.MediaStoreFileWrapper
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileGridViewHolder(convertView: View) : BaseNormalViewHolder(convertView) {
    @JvmField
    val mConvertView: View = convertView
    @JvmField
    var mThumbView: GridThumbView?
    @JvmField
    var mMusicDurationView: TextView
    /**
     * Background duration read started by the last bind of a path-based bean; it is cancelled and
     * replaced on every bind.
     */
    private var durationJob: Job? = null

    init {
        mMusicDurationView = convertView.findViewById(R.id.file_duration_tv)
        mThumbView = convertView.findViewById(R.id.file_grid_item_icon)
    }

    /**
     * Compares raw screen coordinates with the thumbnail's global visible rect. With no thumbnail
     * the rect stays empty, and an empty Rect contains no point, so the result is false.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val thumbRect = Rect()
        val thumbView = mThumbView
        if (thumbView != null) {
            thumbView.getGlobalVisibleRect(thumbRect)
        }
        val rawX = event.getRawX()
        val rawY = event.getRawY()
        return thumbRect.contains(rawX.toInt(), rawY.toInt())
    }

    override fun bindFileData(
        context: Context, position: Int?, data: BaseFileBean,
        choiceMode: Boolean, selectionArray: List<*>,
        sizeCache: HashMap<*, *>, threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Cells without the thumbnail view are left unbound.
        val thumbView = mThumbView ?: return
        // Only media-store beans with a positive duration set this flag.
        val imgCShot = data is MediaStoreFileWrapper && data.duration > 0
        thumbView.setImgCShotState(imgCShot)
        updateDuration(mMusicDurationView, data)
        val isDrm: Boolean = data.localType == FileTypeHelper.TYPE_DRM
        thumbView.setDrmState(isDrm)
        // Local types 16 and 4 get stroke style 2; every other type gets 0.
        val strokeStyle = if (data.localType == 16 || data.localType == 4
        ) 2 else 0
        thumbView.setStrokeStyle(strokeStyle)
        // Clearing first stops a reused view from showing the previous bean's image until the new
        // thumbnail loads.
        FileImageLoader.instance.clearImage(context, thumbView)
        FileImageLoader.instance.displayThumbnail(
            data, thumbView,
            data.wrapperTypeNum, viewModel = 1, isCategoryImageGridThumb = true
        )
        // Outside choice mode both states become null rather than false. In choice mode, position
        // 3 with selection [1, 3] gives true.
        var isSelected: Boolean? = null
        if (choiceMode) {
            isSelected = selectionArray.contains(position)
        }
        thumbView.checkedState = isSelected
        thumbView.markState = isSelected
        val alpha = FileVisibility.getAlphaForPath(
            data.displayName,
            adapter.isLargeScreenFlag()
        )
        thumbView.setAlpha(alpha)
        thumbView.contentDescription = data.displayName

        thumbView.setFileLabelFlag(data.hasLabel)
    }

    /**
     * Hides the label first, then shows it only when an audio bean has a positive duration. The
     * text is filled only when localType is also 16. Milliseconds are divided by 1000 before
     * formatting, so 185000 is formatted as 185.
     */
    private fun updateDuration(durationView: TextView, data: BaseFileBean) {
        var durationStr: String? = null
        if (data is AudioFileWrapper && data.localType == 16 && data.duration != null
        ) {
            durationStr = StorageUtils.formatDuration(data.duration!! / 1000L)
        }
        durationView.visibility = View.GONE
        val audioDuration = (data as? AudioFileWrapper)?.duration
        if (audioDuration != null && audioDuration > 0) {
            durationView.visibility = View.VISIBLE
            durationView.text = durationStr
        }
        durationJob?.cancel()
        durationJob = null
        if (data is PathFileWrapper) {
            // Read the duration in the background and show it on the main thread
            durationJob = GlobalScope.launch(Dispatchers.IO) {
                val duration = data.loadDuration()
                if (duration > 0) {
                    durationStr = StorageUtils.formatDuration(duration / 1000L)
                    withContext(Dispatchers.Main) {
                        durationView.visibility = View.VISIBLE
                        durationView.text = durationStr
                    }
                }
            }
        }
    }

    /**
     * With no layout params, new square params are set. Otherwise the existing params are resized
     * in place, and requestLayout is needed because changing their fields alone starts no layout
     * pass.
     */
    fun setThumbSize(thumbSize: Int) {
        val thumbView = mThumbView ?: return
        if (thumbView.layoutParams == null) {
            thumbView.layoutParams = ViewGroup.LayoutParams(thumbSize, thumbSize)
        } else {
            thumbView.layoutParams.width = thumbSize
            thumbView.layoutParams.height = thumbSize
            thumbView.requestLayout()
        }
    }

    fun updateThumb(selected: Boolean, strokeWidth: Int = 7) {
        mThumbView?.setStrokeOptions(selected, strokeWidth)
    }

    companion object {
        /**
         * Grid item layout; layoutId and getLayoutId return this same value.
         */
        val layoutRes: Int
            get() = R.layout.normal_scan_grid_item

        /** The grid cell layout under the names the grid adapters read. */
        @get:JvmName("layoutIdOf")
        val layoutId: Int get() = layoutRes
        fun getLayoutId(): Int = layoutRes
    }
}
