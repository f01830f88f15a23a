/*
 * Sets insets for grid items in a RecyclerView from a span count and spacing values the caller
 * supplies, with no resource lookups. Column and row come from the GridLayoutManager's span
 * lookup, so items that cover several spans are placed by their real span index and span group.
 * When vertical is true, horizontalSpacing is split evenly across the columns. Otherwise the outer
 * columns get paddingLeft, inner gaps get horizontalSpacing and the first span group gets
 * paddingTop, while view types 101, 103 and 105 get no inset.
 */
package com.velvatra.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseItemDecoration as SpanItemDecoration
import com.velvatra.common.utils.FileSizeUtils

class FileBrowserSpacesItemDecoration(
    spanCount: Int,
    private var horizontalSpacing: Int,
    private var vertical: Boolean,
    private var paddingLeft: Int = 0,
    private var paddingBottom: Int = horizontalSpacing,
    private var paddingTop: Int = 0
) : SpanItemDecoration() {

    init {
        super.setSpanCount(spanCount)
    }

    /**
     * 是否为从右到左布局
     */
    private val mIsRtl by lazy {
        FileSizeUtils.isRtl()
    }
    private val isRtl: Boolean
        get() = mIsRtl

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (spanCount > 1) {
            // If the adapter position is unknown, the holder's position before the pending change
            // is used; with neither, outRect is left untouched.
            var itemPosition = parent.getChildViewHolder(view).adapterPosition
            if (itemPosition == RecyclerView.NO_POSITION) {
                itemPosition = parent.getChildViewHolder(view).oldPosition
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return
                }
            }

            // This needs a GridLayoutManager; any other layout manager makes the cast throw.
            val layoutManager = parent.layoutManager as GridLayoutManager
            val spanIndex =
                layoutManager.spanSizeLookup.getSpanIndex(itemPosition, layoutManager.spanCount)
            val spanGroupIndex =
                layoutManager.spanSizeLookup.getSpanGroupIndex(itemPosition, layoutManager.spanCount)
            if (vertical) {
                // With horizontalSpacing 12 and 3 columns, span indexes 0, 1 and 2 get left/right
                // insets of 12/4, 8/8 and 4/12, so each gap sums to 12 and both edges get 12.
                outRect.left = horizontalSpacing - (spanIndex * horizontalSpacing / spanCount)
                outRect.right = (spanIndex + 1) * horizontalSpacing / spanCount
                // In this branch the first spanCount positions get paddingBottom as their top
                // inset; paddingTop is read only in the other branch.
                if (itemPosition < spanCount) {
                    outRect.top = paddingBottom
                }
                outRect.bottom = paddingBottom
            } else {
                val itemViewType = parent.adapter?.getItemViewType(itemPosition)
                // Returning early leaves outRect as it was passed in for these types.
                if (itemViewType == 103
                    || itemViewType == 101
                    || itemViewType == 105) { // 这几种视图类型不设置偏移
                    return
                }

                val tity = paddingLeft * 2
                val allSpacingWidth = (spanCount - 1) * horizontalSpacing
                // 所有的 item 宽度加起来
                val allWidth = tity + allSpacingWidth
                // 每一个 item 的宽度
                val itemWidth = allWidth / spanCount
                // 每两个 item 之间的间距
                val itemSpacing = (itemWidth - paddingLeft - paddingLeft) / (spanCount - 1)
                val leftSpcacing = paddingLeft + itemSpacing * (spanIndex + 1 - 1)
                val rightSpcacing = itemWidth - leftSpcacing

                if (isRtl) {
                    // Only span group 0, the first row, gets paddingTop; left and right are
                    // swapped for right-to-left.
                    if (spanGroupIndex == 0) {
                        outRect.set(rightSpcacing, paddingTop, leftSpcacing, paddingBottom)
                    } else {
                        outRect.set(rightSpcacing, 0, leftSpcacing, paddingBottom)
                    }
                } else {
                    if (spanGroupIndex == 0) {
                        outRect.set(leftSpcacing, paddingTop, rightSpcacing, paddingBottom)
                    } else {
                        outRect.set(leftSpcacing, 0, rightSpcacing, paddingBottom)
                    }
                }
            }

        }
    }


}
