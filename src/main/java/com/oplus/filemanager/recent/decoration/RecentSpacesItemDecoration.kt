/*
 * Gives the recent-files RecyclerView its spacing and its card-like background. getItemOffsets
 * sizes the gaps around each child by holder type, and onDraw paints the background colour behind
 * group titles, headers, wide rows, grid cells and list rows so that neighbouring items merge into
 * one filled block, with rounded paths where a block begins or ends. Grid columns and rows are
 * carried over from the previous grid item when adapter positions are adjacent, and otherwise come
 * from the layout manager's span lookup. The side margin, leftPadding, is chosen by window type
 * and refreshed through onScreenChanged, while onDrawOver reports the first visible item to the
 * fragment.
 */
package com.oplus.filemanager.recent.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.AppContext
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.ColorUtils
import com.velvatra.common.utils.FileSizeUtils
import com.oplus.filemanager.R
import com.oplus.filemanager.recent.adapter.MainRecentAdapter
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import app.browser.holder.RecentFileViewHolder as RecentFileListVH
import app.browser.holder.RecentNormalGridVH as RecentGridItemVH
import com.oplus.filemanager.recent.ui.MainRecentFragment
import app.thumbnail3.RoundedPathCache as CornerPathUtils

/**
 * mAdaptationH switches getItemOffsets to an even split of mHorizontalSpacing. leftEdgeOffset is
 * the extra outer space beside the first and last grid columns, and bottomOffset is the vertical
 * gap under items, which the background rects also cover so that no gap shows through.
 */
class RecentSpacesItemDecoration(
    columnCount: Int,
    private val mHorizontalSpacing: Int,
    private val mAdaptationH: Boolean,
    private val leftEdgeOffset: Int,
    private val bottomOffset: Int,
    private var adapter: MainRecentAdapter?,
    activity: FragmentActivity,
    private val mFragment: MainRecentFragment
) : BaseRecentItemDecoration(activity) {

    /**
     * Read once on first use, so a later layout-direction change is not picked up by this
     * instance.
     */
    private val mIsRtl by lazy {
        FileSizeUtils.isRtl()
    }
    /**
     * Side margin used by every offset and background edge; setSideMargin replaces it when the
     * screen changes.
     */
    private var leftPadding = getWindowSideMargin()
    /**
     * Column, row and position of the last grid item passed through getItemOffsets, so the next
     * adjacent grid item can be placed without a span lookup; -1 means there is nothing to
     * continue from.
     */
    private var mLastPosition = -1
    private var mLastColumn = -1
    private var mLastRow = -1
    private var mBgColor = ColorUtils.getBackgroundColor(activity)
    /**
     * Assigned in initPaint from the init block, before any draw call can reach it.
     */
    private lateinit var mDrawBgPaint: Paint
    private var topOffsetGrid = 0
    private val recentFolderMarginTop =
        AppContext.context.resources.getDimensionPixelSize(R.dimen.recent_folder_margin_top)
    /**
     * Corner radius from the theme; it is also used as the height by which rounded paths extend
     * past an item and as the top gap before sections.
     */
    private var mBgRadius =
        COUIContextUtil.getAttrDimens(activity, R.attr.couiRoundCornerM)

    init {
        // init(columnCount) runs before initPaint, and both run after the property initializers
        // above, so mBgColor is already set when the paint reads it.
        init(columnCount)
        initPaint()
    }

    private fun initPaint() {
        mDrawBgPaint = Paint()
        mDrawBgPaint.color = mBgColor
        mDrawBgPaint.isAntiAlias = true
        mDrawBgPaint.style = Paint.Style.FILL
    }

    /**
     * Walks the attached children in layout order and paints each background by holder type. Any
     * non-grid holder resets currentColumn to -1, so the next grid item asks the span lookup again
     * instead of continuing a column.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val parentChildCount = parent.childCount
        var currentColumn = -1
        var lastPosition = -1

        for (childIndex in 0..parentChildCount) {
            val view = parent.getChildAt(childIndex)
            if (view != null) {
                val viewHolder = parent.getChildViewHolder(view)
                when (viewHolder) {

                    is MainRecentAdapter.ParentGroupHolder -> {
                        drawTitleBackground(c, view)
                        currentColumn = -1
                    }

                    is FileBrowserLargeListVH -> {
                        val position = parent.getChildAdapterPosition(view)
                        val gridLayoutManager = parent.layoutManager as GridLayoutManager
                        val columnCount = gridLayoutManager.spanCount
                        val actualIndex =
                            gridLayoutManager.spanSizeLookup.getSpanIndex(position, columnCount)
                        val nextPositionSpanSize =
                            gridLayoutManager.spanSizeLookup.getSpanSize(position + 1)

                        // Wide rows are painted across the full width between the side margins.
                        drawWideBackground(c, view, parent.width)
                        currentColumn = -1
                    }

                    is RecentGridItemVH -> {
                        val position = parent.getChildAdapterPosition(view)
                        val gridLayoutManager = parent.layoutManager as GridLayoutManager
                        val columnCount = gridLayoutManager.spanCount
                        // Adjacent grid items continue the column of the previous one
                        currentColumn = if (currentColumn >= 0 && (position - lastPosition == 1 || position - lastPosition == -1)) {
                            // Stepping back from column 0 wraps to the last column: with
                            // columnCount 4, currentColumn 0 and a step of -1, the result is -1 +
                            // 4 = 3. A forward step from 3 gives (3 + 1) % 4 = 0.
                            if (currentColumn + (position - lastPosition) < 0) {
                                currentColumn + (position - lastPosition) + columnCount
                            } else {
                                (currentColumn + position - lastPosition) % columnCount
                            }
                        } else {
                            // No adjacent grid item to continue from, so the column comes from the
                            // span lookup.
                            gridLayoutManager.spanSizeLookup.getSpanIndex(position, columnCount)
                        }
                        // When the next item spans all columns, this grid row ends here, and
                        // drawGridItem fills the rest of the row and closes the block.
                        val layoutSpanFin =
                            gridLayoutManager.spanSizeLookup.getSpanSize(position + 1)

                        drawGridItem(c, view, currentColumn, columnCount, layoutSpanFin, parent.width)
                        // Together with currentColumn, this lets the next child continue the
                        // column count.
                        lastPosition = position
                    }

                    is RecentFileListVH -> {
                        val position = parent.getChildAdapterPosition(view)
                        val gridLayoutManager = parent.layoutManager as GridLayoutManager
                        val columnCount = gridLayoutManager.spanCount
                        // List rows can share a row, so the item's slot within the row is passed
                        // on as well as its own span size.
                        val spanIndex = gridLayoutManager.spanSizeLookup.getSpanIndex(
                            position,
                            columnCount
                        )
                        val spanSize = gridLayoutManager.spanSizeLookup.getSpanSize(position)
                        val layoutSpanFin =
                            gridLayoutManager.spanSizeLookup.getSpanSize(position + 1)
                        drawFileListItem(
                            c,
                            view,
                            spanIndex,
                            columnCount,
                            layoutSpanFin,
                            parent.width,
                            spanSize
                        )
                        currentColumn = -1
                    }

                    is MainRecentAdapter.HeaderVH -> {
                        drawHeaderBackground(c, view)
                        currentColumn = -1
                    }
                }
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Only runs once at least two children are attached. The item at the first child's adapter
        // position is handed to the fragment, and null is handed over when the adapter is null.
        val firstVisibleItem = parent.getChildAt(0)
        val secondItem = parent.getChildAt(1)

        if (firstVisibleItem != null && secondItem != null) {
            val firstVisibleItemPosition = parent.getChildAdapterPosition(firstVisibleItem)
            mFragment.setParentItem(adapter?.getItemAt(firstVisibleItemPosition))
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // With a single column no offsets are set, so outRect keeps whatever the caller passed in.
        val columnCount = columnCount
        if (columnCount > 1) {
            val viewHolder = parent.getChildViewHolder(view)
            var i = viewHolder.adapterPosition
            val isViewHolderRemovedFromLayout: Boolean
            // A holder without an adapter position, for example one being removed, falls back to
            // its old position. If that is also missing, the view gets no offsets.
            if (i == RecyclerView.NO_POSITION) {
                i = viewHolder.oldPosition
                if (i == RecyclerView.NO_POSITION) {
                    return
                }
                isViewHolderRemovedFromLayout = true
            } else {
                isViewHolderRemovedFromLayout = false
            }
            val gridLayoutManager = parent.layoutManager as GridLayoutManager

            var currentColumn = 0
            val currentRow: Int

            if (viewHolder is RecentGridItemVH) {
                // Example: with 3 columns, mLastColumn 2, mLastRow 5 and this item one position
                // later, nextColumn is 3, so the item lands in column 0 of row 6.
                val positionOffset = i - mLastPosition
                // Adjacent grid items continue from the previous column and row
                if (mLastColumn >= 0 && (positionOffset == 1 || positionOffset == -1)) {
                    val nextColumn = mLastColumn + positionOffset
                    // A backward step past column 0 moves to the last column of the previous row.
                    if (nextColumn < 0) {
                        currentColumn = nextColumn + columnCount
                        currentRow = mLastRow - 1
                    } else {
                        currentColumn = nextColumn % columnCount
                        currentRow = mLastRow + (mLastColumn + positionOffset) / columnCount
                    }
                } else {
                    // A removed holder has no current span lookup position, so it reports its own
                    // span index.
                    currentColumn = if (isViewHolderRemovedFromLayout) {
                        viewHolder.getSpanIndex()
                    } else {
                        gridLayoutManager.spanSizeLookup.getSpanIndex(i, gridLayoutManager.spanCount)
                    }
                    currentRow =
                        gridLayoutManager.spanSizeLookup.getSpanGroupIndex(
                            i,
                            gridLayoutManager.spanCount
                        )
                }
                // Cached for the next call; this relies on grid items being measured in adjacent
                // order for the shortcut to apply.
                mLastColumn = currentColumn
                mLastRow = currentRow
                mLastPosition = i
            } else {
                // Any non-grid item breaks the chain, so the next grid item falls back to the span
                // lookup.
                mLastColumn = -1
                mLastRow = -1
                if (isViewHolderRemovedFromLayout) {
                    val gridViewHolder = viewHolder as? RecentGridItemVH
                    if (gridViewHolder != null) {
                        currentColumn = gridViewHolder.getSpanIndex()
                    }
                } else {
                    currentColumn =
                        gridLayoutManager.spanSizeLookup.getSpanIndex(i, gridLayoutManager.spanCount)
                }
                currentRow =
                    gridLayoutManager.spanSizeLookup.getSpanGroupIndex(
                        i,
                        gridLayoutManager.spanCount
                    )
            }
            // Splits the spacing so that each adjacent pair adds up to mHorizontalSpacing. With
            // spacing 12 and 3 columns, the left/right offsets are 12/4, 8/8 and 4/12.
            if (mAdaptationH) {
                outRect.left = mHorizontalSpacing - mHorizontalSpacing * currentColumn / columnCount
                outRect.right = mHorizontalSpacing * (currentColumn + 1) / columnCount
                // Only items in the first columnCount positions get a top gap.
                if (i < columnCount) {
                    outRect.top = bottomOffset
                }
                outRect.bottom = bottomOffset
            } else {
                if (viewHolder is RecentGridItemVH) {
                    applyGridOffsets(currentColumn, currentRow, outRect)
                } else if (viewHolder is MainRecentAdapter.ParentGroupHolder) {
                    applyHeaderOffsets(parent, i, outRect)
                } else if (viewHolder is MainRecentAdapter.SectionVH) {
                    applyItemTopOffset(parent, i, outRect)
                } else if (viewHolder is MainRecentAdapter.TopVH) {
                    applyTopOffset(outRect)
                } else if (viewHolder is MainRecentAdapter.HeaderVH) {
                    applySideMargins(outRect)
                } else if (viewHolder is RecentFileListVH) {
                    computeFileListItemOffset(
                        currentColumn,
                        gridLayoutManager.spanSizeLookup.getSpanSize(i),
                        outRect
                    )
                }
            }
        }
    }

    /**
     * Fills the row between the side margins and down through bottomOffset. In LTR the fill starts
     * leftEdgeOffset left of the item instead of at leftPadding.
     */
    private fun drawWideBackground(canvas: Canvas, itemView: View, recentWideRightEdge: Int) {
        val isRtl = isRtl()
        if (isRtl) {
            val rectHeight = bottomOffset
            canvas.drawRect(leftPadding.toFloat(), itemView.y, (recentWideRightEdge - leftPadding).toFloat(), (itemView.y + itemView.height) + rectHeight, mDrawBgPaint)
        } else {
            val rectHeight = bottomOffset
            canvas.drawRect(itemView.x - leftEdgeOffset, itemView.y, (recentWideRightEdge - leftPadding).toFloat(), (itemView.y + itemView.height) + rectHeight, mDrawBgPaint)
        }

        // A rounded path from the item top to mBgRadius below it, so the block's lower edge is
        // drawn with rounded corners.
        val sc = canvas.save()
        val path = CornerPathUtils.roundedRectPath(
            leftPadding.toFloat(),
            itemView.y,
            (recentWideRightEdge - leftPadding).toFloat(),
            itemView.y + itemView.height + mBgRadius,
            mBgRadius.toFloat(),
            false,
            false,
            true,
            true
        )
        canvas.drawPath(path, mDrawBgPaint)
        canvas.restoreToCount(sc)
    }

    /**
     * Covers the item, the horizontal gap to its right and the gap below, so adjacent cells join.
     */
    private fun drawMiddleItemBackground(canvas: Canvas, itemView: View) {
        val gridRectHeightBottom = bottomOffset
        canvas.drawRect(itemView.x, itemView.y, itemView.x + itemView.width + mHorizontalSpacing, itemView.y + itemView.height + gridRectHeightBottom, mDrawBgPaint)
    }

    /**
     * Only when the item is not in the last column and the next item spans the whole row: the
     * empty cells left in this short row are filled out to the right margin in LTR, or across the
     * whole width between margins in RTL.
     */
    private fun drawRowTrailing(actualColumnIndex: Int, columnCount: Int, nextPositionSpanSize: Int, canvas: Canvas, itemView: View, recentWideRightEdge: Int) {
        if (actualColumnIndex < columnCount - 1 && nextPositionSpanSize == columnCount) {
            val isRtl = isRtl()
            if (isRtl) {
                val gridRectHeightBottom = bottomOffset
                canvas.drawRect(leftPadding.toFloat(), itemView.y, (recentWideRightEdge - leftPadding).toFloat(), (itemView.y + itemView.height) + gridRectHeightBottom, mDrawBgPaint)
            } else {
                val gridRectHeightBottom = bottomOffset
                canvas.drawRect(itemView.x + itemView.width, itemView.y, (recentWideRightEdge - leftPadding).toFloat(), (itemView.y + itemView.height) + gridRectHeightBottom, mDrawBgPaint)
            }
        }
    }

    /**
     * Closes the block with the rounded path below the item whenever the next item takes the whole
     * row.
     */
    private fun drawRowEnd(nextPositionSpanSize: Int, columnCount: Int, canvas: Canvas, itemView: View, recentWideRightEdge: Int) {
        if (nextPositionSpanSize == columnCount) {
            val sc = canvas.save()
            val path = CornerPathUtils.roundedRectPath(leftPadding.toFloat(), itemView.y, (recentWideRightEdge - leftPadding).toFloat(), itemView.y + itemView.height + mBgRadius, mBgRadius.toFloat(), false, false, true, true)
            canvas.drawPath(path, mDrawBgPaint)
            canvas.restoreToCount(sc)
        }
    }

    /**
     * Like drawRowTrailing, but for list rows: it does not extend below the item and leaves out
     * the item's own width in RTL.
     */
    private fun drawRowLeading(shouldDrawLeft: Boolean, columnCount: Int, nextPositionSpanSize: Int, canvas: Canvas, itemView: View, recentWideRightEdge: Int) {
        if (shouldDrawLeft && columnCount == nextPositionSpanSize) {
            val isRtl = isRtl()
            if (isRtl) {
                canvas.drawRect(leftPadding.toFloat(), itemView.y, (recentWideRightEdge.toFloat() - leftPadding - itemView.width), itemView.y + itemView.height, mDrawBgPaint)
            } else {
                canvas.drawRect(itemView.x + itemView.width, itemView.y, recentWideRightEdge.toFloat() - leftPadding, itemView.y + itemView.height, mDrawBgPaint)
            }
        }
    }

    /**
     * Column 0 also covers the outer leftEdgeOffset, which is on the left in LTR and on the right
     * of the item in RTL.
     */
    private fun drawFirstItemBackground(canvas: Canvas, itemView: View) {
        if (!isRtl()) {
            val gridRectHeightBottom = bottomOffset
            canvas.drawRect(itemView.x - leftEdgeOffset, itemView.y, itemView.x + itemView.width + mHorizontalSpacing, itemView.y + itemView.height + gridRectHeightBottom, mDrawBgPaint)
        } else {
            val gridRectHeightBottom = bottomOffset
            canvas.drawRect(itemView.x, itemView.y, itemView.x + itemView.width + leftEdgeOffset, itemView.y + itemView.height + gridRectHeightBottom, mDrawBgPaint)
        }
    }

    /**
     * Mirror of drawFirstItemBackground for the last column.
     */
    private fun drawLastItemBackground(canvas: Canvas, itemView: View) {
        val isRtl = isRtl()
        if (isRtl) {
            canvas.drawRect(itemView.x - leftEdgeOffset, itemView.y, itemView.x + itemView.width + mHorizontalSpacing, itemView.y + itemView.height + bottomOffset, mDrawBgPaint)
        } else {
            canvas.drawRect(itemView.x, itemView.y, itemView.x + itemView.width + leftEdgeOffset, itemView.y + itemView.height + bottomOffset, mDrawBgPaint)
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity; otherwise the new colour is
     * used from the next draw.
     */
    fun refreshBackgroundColor() {
        if (mFragment.activity != null) {
            mBgColor = ColorUtils.getBackgroundColor(mFragment.requireActivity())
            mDrawBgPaint.color = mBgColor
        }
    }

    /**
     * position is the column index, not an adapter position. Column 0 takes precedence, so with
     * one column every cell is drawn as a first item.
     */
    fun drawGridItem(canvas: Canvas, view: View, position: Int, spanCount: Int, nextPositionSpanSize: Int, rightEdge: Int) {
        if (position == 0) {
            drawFirstItemBackground(canvas, view)
        } else if (position == spanCount - 1) {
            drawLastItemBackground(canvas, view)
        } else {
            drawMiddleItemBackground(canvas, view)
        }
        drawRowTrailing(position, spanCount, nextPositionSpanSize, canvas, view, rightEdge)
        drawRowEnd(nextPositionSpanSize, spanCount, canvas, view, rightEdge)
    }

    /**
     * In a small window every list row gets both side margins. Otherwise only the outer side of
     * each slot gets the margin; with span size 2, a row starting at span index 0 gets it on the
     * start side and one at index 2 on the end side, with left and right swapped in RTL.
     */
    fun computeFileListItemOffset(actualColumnIndex: Int, actualSpanSize: Int, outRect: Rect) {
        if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.SMALL) {
            outRect.left = leftPadding
            outRect.right = leftPadding
        } else if (isRtl()) {
            if ((actualColumnIndex / actualSpanSize) == 0) {
                outRect.right = leftPadding
            } else {
                outRect.left = leftPadding
            }
        } else {
            if ((actualColumnIndex / actualSpanSize) == 0) {
                outRect.left = leftPadding
            } else {
                outRect.right = leftPadding
            }
        }
    }

    /**
     * In a small window each row gets its own rounded background. Otherwise the item is filled and
     * the row is closed like a grid row.
     */
    fun drawFileListItem(canvas: Canvas, view: View, position: Int, spanCount: Int, nextPositionSpanSize: Int, rightEdge: Int, spanSize: Int) {
        if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.SMALL) {
            val c = canvas.save()
            val path = CornerPathUtils.roundedRectPath(
                view.x,
                view.y,
                view.x + view.width,
                view.y + view.height + mBgRadius,
                mBgRadius.toFloat(),
                false,
                false,
                true, true
            )
            canvas.drawPath(path, mDrawBgPaint)
            canvas.restoreToCount(c)
        } else {
            canvas.drawRect(view.x, view.y, view.x + view.width.toFloat(), view.y + view.height.toFloat(), mDrawBgPaint)
            // This is the number of list items per row. With spanCount 4 and spanSize 2 it is 2,
            // so only the slot at index 0 counts as not last and gets drawRowLeading.
            val rowCount = spanCount / spanSize
            drawRowLeading((position / spanSize) < (rowCount - 1), spanCount, nextPositionSpanSize, canvas, view, rightEdge)
            drawRowEnd(nextPositionSpanSize, spanCount, canvas, view, rightEdge)
        }
    }

    /**
     * Only changes the stored value; offsets already applied to laid-out items stay until they are
     * measured again.
     */
    fun setSideMargin(margin: Int) {
        leftPadding = margin
    }

    fun isRtl(): Boolean {
        return mIsRtl
    }

    fun drawTitleBackground(canvas: Canvas, view: View) {
        val sc = canvas.save()
        val path = CornerPathUtils.roundedRectPath(
            view.x,
            view.y - mBgRadius,
            view.x + view.width,
            view.y + view.height,
            mBgRadius.toFloat(),
            true,
            true,
            false, false
        )
        canvas.drawPath(path, mDrawBgPaint)
        canvas.restoreToCount(sc)
    }

    fun drawHeaderBackground(canvas: Canvas, view: View) {
        val sc = canvas.save()
        val path = CornerPathUtils.roundedRectPath(
            view.x,
            view.y - topOffsetGrid,
            view.x + view.width,
            view.y + view.height,
            mBgRadius.toFloat(),
            false,
            false,
            true, true
        )
        canvas.drawPath(path, mDrawBgPaint)
        canvas.restoreToCount(sc)
    }

    /**
     * Recomputes the side margin for the current window type whenever the base decoration reports
     * a screen change.
     */
    override fun onScreenChanged() = setSideMargin(getWindowSideMargin())

    /**
     * Medium and small windows use their own dimensions, and every other window type uses the
     * widest one.
     */
    private fun getWindowSideMargin(): Int {
        val margin = when (UIConfigMonitor.getWindowType()) {
            UIConfig.WindowType.MEDIUM -> AppContext.context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
            UIConfig.WindowType.SMALL -> AppContext.context.resources.getDimensionPixelSize(R.dimen.dimen_16dp)
            else -> AppContext.context.resources.getDimensionPixelSize(R.dimen.dimen_40dp)
        }
        return margin
    }

    fun applySideMargins(rect: Rect) {
        rect.left = leftPadding
        rect.right = leftPadding
    }

    /**
     * Header top gap: one radius after type 900, radius plus the folder margin after type 905, and
     * twice the radius plus that margin otherwise, including when the adapter is null.
     */
    fun applyHeaderOffsets(parent: RecyclerView, position: Int, outRect: Rect) {
        // The top gap depends on the view type of the preceding item
        val previousViewType = parent.adapter?.getItemViewType(position - 1)
        if (previousViewType == 900) {
            outRect.top = mBgRadius
        } else if (previousViewType == 905) {
            outRect.top = mBgRadius + recentFolderMarginTop
        } else {
            outRect.top = mBgRadius * 2 + recentFolderMarginTop
        }
        outRect.left = leftPadding
        outRect.right = leftPadding
    }

    /**
     * Adds a radius above this item unless it is the first item or follows a type 900 or 905 item.
     */
    fun applyItemTopOffset(parent: RecyclerView, position: Int, outRect: Rect) {
        val previousViewType = parent.adapter?.getItemViewType(position - 1)
        if (position != 0
            && previousViewType != 905
            && previousViewType != 900
        ) {
            outRect.top = mBgRadius
        }
    }

    /**
     * Gives every column the same total horizontal offset fx, so cells stay equal in width. The
     * callers only reach this when columnCount > 1, so the division by columnCount - 1 is defined.
     */
    fun applyGridOffsets(column: Int, row: Int, outRect: Rect) {
        // Example: edge 8, padding 16, spacing 12 and 3 columns give fx = 72 / 3 = 24. The step
        // per column is (24 - 48) / 2 = -12, so the left/right offsets are 24/0, 12/12 and 0/24,
        // and every inner gap is 12.
        val fx = (leftEdgeOffset * 2 + leftPadding * 2 + (columnCount - 1) * mHorizontalSpacing) / (columnCount * 1.0f)
        val leftSpace = column * ((fx - leftEdgeOffset * 2 - leftPadding * 2) / (columnCount - 1)) + leftEdgeOffset + leftPadding
        val rightSpace = fx - leftSpace

        if (isRtl()) {
            if (row == 0) {
                // The indexed assignment calls Rect.set(left, top, right, bottom). In RTL the
                // start space goes on the right; only row 0 gets a top gap.
                outRect[rightSpace.toInt(), bottomOffset, leftSpace.toInt()] = bottomOffset
            } else {
                outRect[rightSpace.toInt(), 0, leftSpace.toInt()] = bottomOffset
            }
        } else {
            if (row == 0) {
                outRect[leftSpace.toInt(), bottomOffset, rightSpace.toInt()] = bottomOffset
            } else {
                outRect[leftSpace.toInt(), 0, rightSpace.toInt()] = bottomOffset
            }
        }
    }

    /**
     * Leaves the other sides of outRect as they were.
     */
    fun applyTopOffset(outRect: Rect) {
        outRect.top = mBgRadius
    }
}
