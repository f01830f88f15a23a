/*
 * Maps a touch point to the adapter position that a slide selection should extend to, returning -1
 * when no position applies. A touch in the zone past the last laid-out child maps to the last
 * adapter item. Otherwise the child under the (clamped) touch point counts only if it is a
 * SelectionViewHolder whose details place the touch in its hotspot, carry a skip key, or meet the
 * over-border rule.
 */
package com.oplus.dropdrag.recycleview

import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.DragUtils
import com.oplus.dropdrag.SdkLogger2
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.TouchHandler
import com.oplus.dropdrag.base.SelectionViewHolder

class RecyclerViewTouchHelper(private val mRecyclerView: RecyclerView, private val mLayoutType: SelectionTracker.LAYOUT_TYPE) :
    TouchHandler() {
    override fun getItemPositionAt(e: MotionEvent): Int {
        // Touches below the RecyclerView's bottom edge never map to a position.
        if (e.y > mRecyclerView.bottom) {
            return -1
        }
        val layoutManager = mRecyclerView.layoutManager ?: return -1
        if (layoutManager.childCount <= 0) return -1
        val lastGlide = layoutManager.getChildAt(layoutManager.childCount - 1) ?: return -1
        val layoutDirection = ViewCompat.getLayoutDirection(mRecyclerView)
        val pastLastItem = DragUtils.isInDragZone(lastGlide.top, lastGlide.left, lastGlide.right, e, layoutDirection)
        SdkLogger2.d("RecyclerViewDelegate", "getLastGlidedItemPosition pastLastItem: $pastLastItem ,childCount: ${layoutManager.childCount}")
        // Example: with 20 adapter items, a touch in this zone returns 19, whichever child is
        // visible.
        if (pastLastItem) {
            val itemCount = mRecyclerView.adapter?.itemCount ?: return -1
            SdkLogger2.d("RecyclerViewDelegate", "getLastGlidedItemPosition itemCount: $itemCount")
            if (itemCount <= 0) return -1
            return itemCount - 1
        }
        var lastGlideItemPos = DragUtils.clamp(mRecyclerView.bottom.toFloat(), e.y)
        var child: View? = mRecyclerView.findChildViewUnder(e.x, lastGlideItemPos)
        if (child == null) {
            // If nothing is found, retry with y clamped against the last child's bottom instead of
            // the RecyclerView's.
            lastGlideItemPos = DragUtils.clamp(lastGlide.bottom.toFloat(), e.y)
            child = mRecyclerView.findChildViewUnder(e.x, lastGlideItemPos)
        }
        if (child == null) {
            return -1
        }
        val holder = mRecyclerView.findContainingViewHolder(child)
        if (holder is SelectionViewHolder<*>) {
            val item = holder.getItemDetails() ?: return -1
            if (item.inSelectionHotspot(e)) {
                return mRecyclerView.getChildAdapterPosition(child)
            }
            val itemKey = item.getSelectionKey() ?: return -1
            if (SelectionTracker.isSkipKey(itemKey)) {
                return mRecyclerView.getChildAdapterPosition(child)
            }
            // Below the clamped y, a grid always accepts the child; a list accepts it only when
            // the last child's bottom lies within the RecyclerView.
            if (e.y > lastGlideItemPos) {
                SdkLogger2.d("RecyclerViewDelegate", "getLastGlidedItemPosition over border")
                if (mLayoutType == SelectionTracker.LAYOUT_TYPE.GRID || lastGlide.bottom <= mRecyclerView.bottom) {
                    return mRecyclerView.getChildAdapterPosition(child)
                }
            }
        }
        // Also reached when the holder is not a SelectionViewHolder.
        SdkLogger2.d("RecyclerViewDelegate", "getLastGlidedItemPosition NOT IN SELECTION REGION")
        return -1
    }

    /**
     * True while the list can still scroll toward its top; SlideSelectionHelper stops
     * auto-scrolling when this is false and no position is found.
     */
    override fun isTouchActive(): Boolean {
        return mRecyclerView.canScrollVertically(-1)
    }
}
