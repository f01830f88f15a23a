/*
 * Base adapter that replaces its rows either at once or as an animated remove-then-insert. setData
 * picks the path: with animation it empties items2, reports a range removal and posts applyData to
 * the main looper so the insertion arrives on a later message; without animation it drops any
 * queued swap and replaces items2 directly. The item animator found on attach is told to skip
 * animations unless an animated swap has old rows to remove.
 */
package com.velvatra.common.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.animation2.FadeSlideItemAnimator as FolderTransformAnimator

abstract class BaseFileListAdapter(val adapterContext: Context) : BaseSelectionRecycleAdapter(adapterContext) {

    /**
     * When this equals SNAPSHOT_MODE (the default), an animated setData copies the outgoing rows
     * into backupList; applyData empties it again once the new rows are in.
     */
    var snapshotMode: Int = 2

    private var folderAnimator: FolderTransformAnimator? = null
    val mainHandler = Handler(Looper.getMainLooper())
    private var pendingUpdate: Runnable? = null
    var backupList: MutableList<Any> = ArrayList()

    /** The keys of the selected rows, as the last setData gave them; the view holders read it. */
    var selectionArray: MutableList<*> = mutableListOf<Any>()
        set(value) {
            field = value
            // The base's items are the selection its check boxes are ticked from.
            items = value
        }

    /**
     * Removes every callback and message queued on mainHandler, so a posted applyData never runs.
     */
    fun cancelPendingUpdate() {
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun setData(data: List<*>, selectionArray: MutableList<*> = mutableListOf<Any>(), withAnim: Boolean? = false, notify: Boolean = true) {
        // A null withAnim counts as false, and a first load into an empty list skips animation
        // too, since there is nothing to remove.
        folderAnimator?.skipAnimations = !(withAnim == true && items2.isNotEmpty())
        if (withAnim == true) {
            this.selectionArray = selectionArray
            val oldSize = items2.size
            if (snapshotMode == SNAPSHOT_MODE) {
                backupList.clear()
                backupList.addAll(items2)
            }
            items2.clear()
            // The removal is reported with the old size before the new rows exist, so the animator
            // sees an empty list first.
            this@BaseFileListAdapter.notifyItemRangeRemoved(0, oldSize)
            pendingUpdate?.let {
                mainHandler.removeCallbacks(it)
            }
            pendingUpdate = Runnable {
                applyData(this, data)
            }
            // A zero delay still defers applyData to a later main-looper message, after the
            // removal notification has been handled.
            mainHandler.postDelayed(pendingUpdate!!, 0)
        } else {
            pendingUpdate?.let {
                mainHandler.removeCallbacks(it)
            }
            this.selectionArray = selectionArray
            setItems2(data)
            // With notify false the caller must notify the adapter itself.
            if (notify) notifyDataSetChanged()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (recyclerView.itemAnimator is FolderTransformAnimator) {
            folderAnimator = recyclerView.itemAnimator as FolderTransformAnimator
        }
    }

    private fun applyData(adapter: BaseFileListAdapter, data: List<*>) {
        adapter.backupList.clear()
        adapter.setItems2(data)
        adapter.notifyItemRangeInserted(0, data.size)
        // Below 5000 rows the inserted range is also marked changed so bound rows rebind; at 5000
        // or more only the insertion is reported.
        if (data.size < 5000) {
            adapter.notifyItemRangeChanged(0, data.size)
        }
    }

    companion object {
        private const val SNAPSHOT_MODE = 2
    }
}
