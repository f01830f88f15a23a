/*
 * Shows MediaFileWrapper items in one of three holder types, picked from the requested layout and
 * the window size. The adapter observes the lifecycle it is given. On destroy it clears the
 * per-item cache that it shares with every holder and drops pending main-handler work. updateData
 * swaps the items and the selection together and then redraws everything. Item ids come from a
 * lowercased path hash, or from idValue when there is no path. Each bind also dims items that
 * belong to an active drag.
 */
package com.velvatra.categorycompress.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.R
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.NormalListViewHolder
import data.MediaFileWrapper
import java.util.HashMap
import java.util.Locale
import app.loader.ExposureInfo

open class CategoryCompressAdapter(content: Context, lifecycle: androidx.lifecycle.Lifecycle) : BaseSelectionRecycleAdapter(content), androidx.lifecycle.LifecycleObserver {

    // 1 is the list layout, 2 the grid layout
    private var mViewType = 1
    /**
     * Handed to every holder's bindData; emptied when the lifecycle is destroyed.
     */
    val mItemCacheMapForDoc: HashMap<String, Any> = HashMap()
    /**
     * Read again on every updateData.
     */
    private var mDisplayFlag: Boolean = com.velvatra.common.utils.FileManagerUtils.isRtl()
    var mThreadManager: com.velvatra.common.thread.ThreadManager = com.velvatra.common.thread.ThreadManager(lifecycle)
        private set
    private val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
    var pickerItemClickListener: ExposureInfo? = null
        private set

    init {
        // Registers this adapter so that the ON_DESTROY handler below runs.
        lifecycle.addObserver(this)
    }

    override fun onChoiceModeChanged(flag: Boolean) {
        // The choice-mode animation runs only in the list layout (normal or large list holders),
        // never in the grid.
        if (this.mViewType == 1) {
            markChoiceAnimator(flag)
        }
    }

    override fun getItemId(position: Int): Long {
        val itemKey = getItemKey(position)
        // An item with no key gets the id -1L.
        return itemKey?.toLong() ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        // The list layout uses the large list items on compact windows
        if (this.mViewType == 1 && com.velvatra.common.utils.WindowUtils.isCompactWindow(context)) {
            // -1 selects the large list holder. For example, a type of 1 on a compact window
            // returns -1 and builds a FileBrowserLargeListVH, the same type on a wider window
            // builds a NormalListViewHolder, and 2 always builds a grid holder.
            return -1
        }
        return this.mViewType
    }

    override fun resolveId(item: Any, position: Int): Int? {
        // The cast throws if the item is not a MediaFileWrapper.
        item as MediaFileWrapper
        if (!item.path.isNullOrEmpty()) {
            // Lowercasing with the default locale gives paths that differ only in case the same
            // id; a null or empty path falls back to idValue.
            val path = item.path!!.lowercase(Locale.getDefault())
            return path.hashCode()
        }
        return item.idValue
    }

    fun updateData(data: ArrayList<MediaFileWrapper>, selectionArray: ArrayList<Int>) {
        setItems2(data)
        // The item list is set before the selection, and a full notifyDataSetChanged redraws every
        // row.
        setItems(selectionArray)
        this.notifyDataSetChanged()
        this.mDisplayFlag = FileManagerUtils.isRtl()
    }

    fun setViewType(viewType: Int) {
        // Nothing is redrawn here; the new type applies the next time getItemViewType is called.
        mViewType = viewType
    }

    fun setOnPickerRecyclerItemClickListener(onPickerRecyclerItemClickListener: ExposureInfo) {
        pickerItemClickListener = onPickerRecyclerItemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the current item list are skipped without binding.
        if ((position < 0) or (position >= getItems2().size)) {
            return
        }
        val item = getItems2()[position] as MediaFileWrapper
        when (holder) {
            is NormalListViewHolder -> {
                holder.updateDividerByPosition(getItems2().size - 1, position)
                holder.bindData(context, resolveId(item, position), item, isChoiceMode(), items, mItemCacheMapForDoc, mThreadManager, this)
                // Highlights the row whose path equals the bean's path; it is false when there is
                // no bean or the bean has no path.
                holder.setRowSelected(getBean()?.path?.equals(item.path) ?: false)
            }
            is FileBrowserGridViewHolder -> {
                holder.bindData(context, resolveId(item, position), item, isChoiceMode(), items, mItemCacheMapForDoc, mThreadManager, this)
            }
            is FileBrowserLargeListVH -> {
                holder.updateDividerByPosition(getItems2().size - 1, position)
                holder.bindData(context, resolveId(item, position), item, isChoiceMode(), items, mItemCacheMapForDoc, mThreadManager, this)
                holder.setRootSelected(getBean()?.path?.equals(item.path) ?: false)
            }
        }
        val itemView = holder.itemView
        val dragFileList = DragUtils.dragFileList
        // Dims to 0.3 only while a drag is in progress and the item is in the drag list; otherwise
        // it resets to 1.0, because recycled views may still carry the dimmed alpha.
        if (dragFileList != null && dragFileList.contains(item) && DragUtils.isDragInProgress) {
            itemView.alpha = 0.3f
        } else {
            itemView.alpha = 1.0f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -1 -> {
                FileBrowserLargeListVH.create(parent)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(FileBrowserGridViewHolder.layoutId, parent, false)
                FileBrowserGridViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.normal_scan_list_item, parent, false)
                NormalListViewHolder(view)
            }
        }
    }

    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mItemCacheMapForDoc.clear()
        // A null token removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
