/*
 * Computes the top offset that pushes a marked grid item down to the bottom of a RecyclerView's
 * visible area. The offset is the inner height minus the estimated height of the rows above, the
 * item itself and the spacing. When the item has no height yet and the structure changed, a
 * placeholder offset is applied and a full adapter refresh is posted so the offsets are computed
 * again.
 */
package app.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.GridAdapter
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.WindowUtils
import kotlin.math.ceil

class GridOffsetCalculator {

    companion object {
        /**
         * Three screen heights in pixels, read once when the companion is first used.
         */
        val minPadding = WindowUtils.getScreenHeightPx(MyApplication.getAppContext()) * 3

        fun notifyAdapterChanged(recyclerView: RecyclerView) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    fun getAvailableHeight(gridSpacing: Int, recyclerView: RecyclerView, targetView: View): Int {
        val offsetHeight = this.calculateOffsetHeight(gridSpacing, recyclerView, targetView)
        val availableHeight = recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom - offsetHeight
        // Clamped at 0 when the content is taller than the RecyclerView.
        return if (availableHeight < 0) 0 else availableHeight
    }

    fun applyOffsets(gridSpacing: Int, outRect: Rect, targetView: View, recyclerView: RecyclerView, state: RecyclerView.State) {
        // The top offset is set either when the view already has a height or when state.didStructureChange() is
        // false. Otherwise the fallback pushes the view far down and posts a full refresh so the
        // offsets are computed again.
        if (targetView.height > 0 || !state.didStructureChange()) {
            outRect.set(0, getAvailableHeight(gridSpacing, recyclerView, targetView), 0, 0)
            recyclerView.postInvalidate()
        } else {
            applyFallbackOffsets(outRect, targetView, recyclerView)
        }
    }

    private fun applyFallbackOffsets(outRect: Rect, targetView: View, recyclerView: RecyclerView) {
        outRect.set(0, minPadding, 0, 0)
        targetView.post(Runnable { notifyAdapterChanged(recyclerView) })
    }

    fun shouldDecorate(recyclerView: RecyclerView, view: View): Boolean {
        return if (view.visibility == View.VISIBLE) {
            val adapter = recyclerView.adapter
            // Only a visible item of a GridAdapter whose needsOffset accepts its position is
            // handled here.
            val gridAdapter = if (adapter !is GridAdapter) {
                null
            } else {
                adapter
            }
            gridAdapter?.needsOffset(recyclerView.getChildAdapterPosition(view)) ?: false
        } else false
    }

    private fun calculateOffsetHeight(gridSpacing: Int, recyclerView: RecyclerView, targetView: View): Int {
        val childCount = recyclerView.childCount
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        // With at most one child attached, the adapter count is used instead. The target is left
        // out of the rows. Example: 7 items, 3 spans, first child 200 px, spacing 10 and target
        // 150 px give rows = ceil(6/3) = 2, for a total of 2 × 210 + 150 + 10 = 580.
        val effectiveItemCount = if (childCount <= 1) itemCount else minOf(childCount, itemCount)
        val spanCount = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val rowCount = ceil((effectiveItemCount - 1).toDouble() / spanCount).toInt()
        var totalSpacing = 0
        for (i in 0 until rowCount) {
            // Every row is assumed to be as tall as the first attached child.
            val firstChildHeight = recyclerView.getChildAt(0).height
            totalSpacing += firstChildHeight + gridSpacing
        }
        return totalSpacing + targetView.height + gridSpacing
    }
}
