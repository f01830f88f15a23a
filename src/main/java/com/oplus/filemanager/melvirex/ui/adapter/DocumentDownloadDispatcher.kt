package com.oplus.filemanager.melvirex.ui.adapter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.CombinedLoadStates
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.oplus.filemanager.melvirex.ui.DriveItem
import com.velvatra.common.base.BaseFileListAdapter

/**
 * Base of the drive list adapter: a file-list adapter (selection, setData) whose rows the page
 * sets from pages that Paging loads. The pages are held by a differ; the rows shown are the
 * list handed to setData, a change of the pages redraws them, and binding a row tells the
 * differ which page is in view so the next one loads.
 */
abstract class DocumentDownloadDispatcher(
    val activity: Activity,
    diffCallback: DiffUtil.ItemCallback<DriveItem>
) : BaseFileListAdapter(activity) {

    // As a paging adapter's, a change of the pages redraws the rows (the page sets them from the
    // pages before the list lays out again).
    private val differ = AsyncPagingDataDiffer(diffCallback, object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) = notifyDataSetChanged()
        override fun onRemoved(position: Int, count: Int) = notifyDataSetChanged()
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyDataSetChanged()
        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyDataSetChanged()
    })

    val handler = Handler(Looper.getMainLooper())

    /** The page's scan mode: 1 list, 2 grid. */
    var currentLayoutType: Int = 1

    var isSelectionMode: Boolean = false

    val selectedKeys: MutableList<*>
        get() = selectionArray

    /** The pages loaded so far. */
    val pagingSnapshot: ItemSnapshotList<DriveItem>
        get() = differ.snapshot()

    /** The rows shown now. */
    val currentItems: List<DriveItem>
        get() = items2.filterIsInstance<DriveItem>()

    private var refreshing = false

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) = differ.addLoadStateListener(listener)

    fun removeLoadStateListener(listener: (CombinedLoadStates) -> Unit) = differ.removeLoadStateListener(listener)

    suspend fun submitData(data: PagingData<DriveItem>) = differ.submitData(data)

    /** Loads the pages again from the first. */
    fun resetPage() = differ.refresh()

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    open fun onRefreshStateChanged(isRefresh: Boolean) {}

    fun showRefreshing(isRefresh: Boolean) {
        if (refreshing != isRefresh) {
            refreshing = isRefresh
            notifyDataSetChanged()
        }
    }

    fun setSelectEnabled(enabled: Boolean, animate: Boolean) {
        isSelectionMode = enabled
        choiceMode = enabled
        onChoiceModeChanged(enabled)
    }

    override fun onChoiceModeChanged(enable: Boolean) {
        notifyDataSetChanged()
    }

    open fun computeKey(item: Any?, position: Int): Int = item.hashCode()

    override fun resolveId(item: Any, position: Int): Int? = computeKey(item, position)

    override fun observeChanges(block: () -> Unit) = post(block)

    override fun getItemCount(): Int = items2.size

    override fun getItem(position: Int): DriveItem? {
        if (position < differ.itemCount) {
            // Tells Paging which loaded row is in view, so it appends the next page in time.
            differ.getItem(position)
        }
        return items2.getOrNull(position) as? DriveItem
    }
}
