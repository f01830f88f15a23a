/*
 * Applies insets to grid items from spacing values given at construction, finding each item's
 * column and row by dividing its position by the span count. Footer items recognised by
 * StickyFooterDelegation take their insets from that delegation. With more than one column,
 * vertical true spreads horizontalSpacing evenly over the columns. Vertical false gives the outer
 * columns paddingLeft, inner gaps horizontalSpacing and the first row paddingTop. Left and right
 * insets are swapped in right-to-left layouts.
 */
package com.velvatra.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseItemDecoration as SpanItemDecoration
import com.velvatra.common.utils.FileSizeUtils

/**
 * 物品边界距离
 */
class SpacesItemDecoration(
    spanCount: Int,
    private var horizontalSpacing: Int,
    private var vertical: Boolean,
    private var paddingLeft: Int = 0,
    private var paddingBottom: Int = horizontalSpacing,
    private var paddingTop: Int = paddingBottom
) : SpanItemDecoration() {

    /**
     * Stores the span count in the base decoration, which the spanCount checks below read.
     */
    init {
        super.setSpanCount(spanCount)
    }

    /**
     * 是否为从右到左布局
     */
    private val mIsRtl by lazy {
        FileSizeUtils.isRtl()
    }

    private val mStickyFooterDelegation by lazy {
        StickyFooterDelegation()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (stickyFooterDelegation.isStickyFooter(parent, view)) {
            stickyFooterDelegation.applyItemOffsets(horizontalSpacing, outRect, view, parent, state)
        } else if (spanCount > 1) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            // A pending adapter change makes the adapter position NO_POSITION, so the layout
            // position is used; if that is also missing, no inset is set.
            val itemPosition = if (adapterPosition == RecyclerView.NO_POSITION) {
                parent.getChildLayoutPosition(view)
            } else {
                adapterPosition
            }
            if (itemPosition == RecyclerView.NO_POSITION) return
            // Plain division treats every item as one span wide; for example, position 7 with 3
            // columns is column 1 of row 2, both counted from zero.
            val positionMin = itemPosition % spanCount
            val positionMax = itemPosition / spanCount

            /**
             * vertical : 竖直方向  / horizontal: 水平方向
             */
            if (vertical) {
                // 左边距
                outRect.left = horizontalSpacing - (positionMin * horizontalSpacing / spanCount)
                // 右边距
                outRect.right = (positionMin + 1) * horizontalSpacing / spanCount
                // 第一行的 item 需要添加顶部间距
                if (itemPosition < spanCount) {
                    outRect.top = paddingBottom
                }
                // 下面的间距 肯定就是竖直方向的间距
                outRect.bottom = paddingBottom
            } else {
                val tity = paddingLeft * 2
                val allSpacingWidth = (spanCount - 1) * horizontalSpacing
                // 所有的 item 宽度加起来
                val allWidth = tity + allSpacingWidth
                // 每一个 item 的宽度
                val itemWidth = allWidth / spanCount
                // 每两个 item 之间的间距
                val itemSpacing = (itemWidth - paddingLeft - paddingLeft) / (spanCount - 1)
                val leftSpcacing = paddingLeft + itemSpacing * (positionMin + 1 - 1)
                val rightSpcacing = itemWidth - leftSpcacing

                if (isRtl) {
                    // Only row 0 gets paddingTop, which defaults to paddingBottom and through it
                    // to horizontalSpacing.
                    if (positionMax == 0) {
                        outRect.set(rightSpcacing, paddingTop, leftSpcacing, paddingBottom)
                    } else {
                        outRect.set(rightSpcacing, 0, leftSpcacing, paddingBottom)
                    }
                } else {
                    if (positionMax == 0) {
                        outRect.set(leftSpcacing, paddingTop, rightSpcacing, paddingBottom)
                    } else {
                        outRect.set(leftSpcacing, 0, rightSpcacing, paddingBottom)
                    }
                }
            }

        }
    }

    private val isRtl: Boolean
        get() = mIsRtl

    private val stickyFooterDelegation: StickyFooterDelegation
        get() = mStickyFooterDelegation
}
