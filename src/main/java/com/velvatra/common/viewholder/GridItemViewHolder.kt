/*
 * Binds one file entry into a grid cell by filling a thumbnail view and a duration label from that
 * entry. bindFileData drives each bind and calls bindDuration, which may start a background load
 * whose result reaches the view later on the main thread, and only if the holder still shows that
 * entry. The adapter can also resize the square thumbnail, change its stroke and ask whether a
 * touch landed on it.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.view.GridThumbView
import app.base.BaseFileBean
import data.AudioFileWrapper
import data.MediaStoreFileWrapper
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GridItemViewHolder(val convertView: View) : BaseNormalViewHolder(convertView) {
    private var durationView: TextView =
        convertView.findViewById<TextView>(IdResources.file_duration_tv)
    private var thumbView: GridThumbView? =
        convertView.findViewById<GridThumbView>(IdResources.file_grid_item_icon)
    /**
     * Holds the last entry passed to bindDuration, and background loads compare against it by
     * identity. If the holder is rebound from A to B before A's load finishes, A's result is
     * dropped.
     */
    private var durationItem: BaseFileBean? = null

    fun bindDuration(durationView: TextView, fileItem: BaseFileBean) {
        var durationTV: String? = null
        durationItem = fileItem
        if (fileItem is AudioFileWrapper && fileItem.localType == 16 && fileItem.duration != null) {
            // The stored value is divided by 1000 before formatting, so 125000 is passed on as
            // 125.
            durationTV = StorageUtils.formatDuration(fileItem.duration!! / 1000L)
        }

        // The label is hidden first so a recycled cell never keeps the previous entry's text.
        // Audio entries with a positive duration show it again.
        durationView.setVisibility(View.GONE)
        if (fileItem is AudioFileWrapper && (fileItem.duration ?: 0) > 0) {
            durationView.setVisibility(View.VISIBLE)
            durationView.setText(durationTV)
        }

        if (fileItem is PathFileWrapper) {
            // The duration is loaded off the main thread and shown on the main thread afterwards
            GlobalScope.launch(Dispatchers.IO) {
                val duration: Long = fileItem.loadDuration()
                if (duration > 0) {
                    durationTV = StorageUtils.formatDuration(duration / 1000L)
                    // The view may only be touched on the main thread, so the result is posted
                    // back there. It is shown only when the loaded value is positive and the
                    // holder is still bound to the same item.
                    withContext(Dispatchers.Main) {
                        if (durationItem === fileItem) {
                            durationView.setVisibility(View.VISIBLE)
                            durationView.setText(durationTV)
                        }
                    }
                }
            }
        }
    }

    override fun bindFileData(
        context: Context,
        key: Int?,
        data: BaseFileBean,
        isChoiceMode: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // The local copy lets the nullable field be smart-cast. When the layout has no thumbnail
        // view, the whole bind is skipped, including the duration label.
        val thumbView = this.thumbView
        if (thumbView != null) {
            // Only a MediaStoreFileWrapper with a positive duration sets this flag, and every
            // other entry clears it, so a recycled view never keeps a stale state.
            var hasCShot = false
            if (data is MediaStoreFileWrapper) {
                if ((data).duration > 0) {
                    hasCShot = true
                }
            }
            thumbView.imgCShotState = hasCShot
            bindDuration(durationView, data)
            thumbView.drmState = data.localType == FileTypeHelper.TYPE_DRM
            if (data.localType == 16 || data.localType == 4) {
                thumbView.setStrokeStyle(2)
            } else {
                thumbView.setStrokeStyle(0)
            }
            // The old image is cleared before loading so a recycled cell does not show the
            // previous file while the thumbnail loads.
            ImageLoaderUtils.instance.clearImage(context, thumbView)
            ImageLoaderUtils.instance.displayThumbnail(
                data, thumbView, data.wrapperTypeNum,
                viewModel = 1, isCategoryImageGridThumb = true)
            // Outside choice mode the state is null rather than false. In choice mode it is true
            // only when the adapter key appears in the selection list.
            thumbView.checkedState =
                if (isChoiceMode)
                    selectionArray.contains(key)
                else
                    null

            thumbView.alpha = FileVisibility.getAlphaForPath(
                data.displayName, adapter.isLargeScreenFlag())

            thumbView.contentDescription = data.displayName

            thumbView.setFileLabelFlag(data.hasLabel)
        }
    }

    /**
     * Does nothing when the layout has no thumbnail view.
     */
    fun updateThumbState(visible: Boolean, strokeStyle: Int = 7) {
        thumbView?.setStrokeOptions(visible, strokeStyle)
    }

    /**
     * Keeps the thumbnail square. A view without params gets new ones, while edited params need
     * requestLayout because changing their fields does not start a layout pass.
     */
    fun setThumbSize(size: Int) {
        thumbView?.let { thumb ->
            if (thumb.layoutParams == null) {
                thumb.layoutParams = ViewGroup.LayoutParams(size, size)
            } else {
                thumb.layoutParams.width = size
                thumb.layoutParams.height = size
                thumb.requestLayout()
            }
        }
    }

    /**
     * The property and the function return the same layout. The getter is renamed for the JVM
     * because its default name would clash with getLayoutId().
     */
    companion object {
        val layoutResId: Int
            get() = LayoutResources.normal_scan_grid_item

        /** The grid cell layout under the names the grid adapters read. */
        @get:JvmName("layoutIdOf")
        val layoutId: Int get() = layoutResId
        fun getLayoutId(): Int = layoutResId
    }

    /**
     * Compares raw screen coordinates against the thumbnail's visible on-screen rectangle. With no
     * thumbnail the rectangle stays empty and the result is false.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val checkRegion = Rect()
        thumbView?.getGlobalVisibleRect(checkRegion)
        return checkRegion.contains(event.rawX.toInt(), event.rawY.toInt())
    }
}
