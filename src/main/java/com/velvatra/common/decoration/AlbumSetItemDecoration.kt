/*
 * Computes insets for each item in an album-set grid in a RecyclerView, taking spacing and edge
 * padding from dimension resources that match the current span count. The constructor stores the
 * span count in the base decoration and reads the top margin and bottom padding once. It then
 * calls updateSpacing to load the values that depend on the column count. getItemOffsets passes
 * footer items recognised by StickyFooterDelegation to that delegation and gives view type 105 a
 * fixed inset. Every other item gets paddingLeft at the outer edges and horizontalSpacing between
 * columns, mirrored in right-to-left layouts.
 */
package com.velvatra.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.AppContext
import com.oplus.filemanager.R.dimen as Dimen
import app.base.BaseItemDecoration as SpanItemDecoration
import com.velvatra.common.utils.FileSizeUtils

/**
 * 物品边界距离
 */
class AlbumSetItemDecoration(spanCount: Int) : SpanItemDecoration() {
    private var horizontalSpacing = 0
    private var paddingLeft = 0

    /**
     * 是否为从右到左布局
     */
    private val mIsRtl by lazy {
        FileSizeUtils.isRtl()
    }

    private val mStickyFooterDelegation by lazy {
        StickyFooterDelegation()
    }

    private var itemMarginTop = 0
    private var paddingBottom = 0

    init {
        // This must run before updateSpacing, because updateSpacing branches on spanCount.
        super.setSpanCount(spanCount)
        itemMarginTop =
            AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_item_margin_top)
        paddingBottom =
            AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_padding_bottom)
        updateSpacing()
    }

    override fun updateSpacing() {
        // Only 3, 5 and 6 columns have their own dimensions; any other count, including 4, reuses
        // the 5-column values.
        when (spanCount) {
            3 -> {
                horizontalSpacing =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_item_horizontal_spacing_col_3)
                paddingLeft =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_padding_left_col_3)
            }
            5 -> {
                horizontalSpacing =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_item_horizontal_spacing_col_5)
                paddingLeft =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_padding_left_col_5)
            }
            6 -> {
                horizontalSpacing =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_item_horizontal_spacing_col_6)
                paddingLeft =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_padding_left_col_6)
            }
            else -> {
                horizontalSpacing =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_item_horizontal_spacing_col_5)
                paddingLeft =
                    AppContext.getAppContext().resources.getDimensionPixelSize(Dimen.album_set_grid_padding_left_col_5)
            }
        }

    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Footer items take their insets from the delegation and skip the grid math; with a single
        // column, no other item gets an inset.
        if (stickyFooterDelegation.isStickyFooter(parent, view)) {
            stickyFooterDelegation.applyItemOffsets(horizontalSpacing, outRect, view, parent, state)
        } else if (spanCount > 1) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            // The adapter position is NO_POSITION while an adapter change is pending, so the
            // layout position is used instead; if both are missing, outRect is left as passed in.
            val itemPosition = if (adapterPosition == RecyclerView.NO_POSITION) {
                parent.getChildLayoutPosition(view)
            } else {
                adapterPosition
            }
            if (itemPosition == RecyclerView.NO_POSITION) return
            // 视图类型 105 只设置左右和底部间距
            if (parent.adapter?.getItemViewType(itemPosition) == 105) {
                outRect.set(horizontalSpacing, 0, horizontalSpacing, paddingBottom)
                return
            }
            // This needs a GridLayoutManager; any other layout manager makes the cast throw.
            val layoutManager = parent.layoutManager as GridLayoutManager
            val spanIndex =
                layoutManager.spanSizeLookup.getSpanIndex(itemPosition, layoutManager.spanCount)

            // The row is taken from the raw position, so positions 0 to spanCount-1 form the first
            // row and alone get itemMarginTop.
            val positionMax = itemPosition / spanCount

            // With paddingLeft 16, horizontalSpacing 8 and 3 columns: allWidth is 48, itemWidth 16
            // and itemSpacing -8. Columns 0, 1 and 2 then get left/right insets of 16/0, 8/8 and
            // 0/16. Each item gives up the same 16px, the outer edges get 16 and each gap sums to
            // 8.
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

            // Right-to-left swaps the left and right insets, so column 0 keeps the outer padding
            // on its right-hand edge.
            if (isRtl) {
                if (positionMax == 0) {
                    outRect.set(rightSpcacing, itemMarginTop, leftSpcacing, paddingBottom)
                } else {
                    outRect.set(rightSpcacing, 0, leftSpcacing, paddingBottom)
                }
            } else {
                if (positionMax == 0) {
                    outRect.set(leftSpcacing, itemMarginTop, rightSpcacing, paddingBottom)
                } else {
                    outRect.set(leftSpcacing, 0, rightSpcacing, paddingBottom)
                }
            }
        }
    }

    private val isRtl: Boolean
        get() = mIsRtl

    private val stickyFooterDelegation: StickyFooterDelegation
        get() = mStickyFooterDelegation

    companion object
}
