/*
 * Spaces and paints the rows of a RecyclerView grid that shows label rows with file cells beneath
 * them, using the adapter's view type to tell the row kinds apart. getItemOffsets adds room above
 * and below each row, and onDraw fills that same room with one background colour, so each label
 * and its files read as a single rounded card. File cells split the column gaps through
 * setGridItemRect, whose spacing is worked out once from the parent width and kept until
 * resetCache runs. The paint is built in init, so updatePaintColor may be called at any later
 * point.
 */
package com.oplus.filemanager.recent.decoration

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.contextutil.COUIContextUtil
import com.velvatra.common.AppContext
import app.base.BaseItemDecoration as SpanItemDecoration
import com.velvatra.common.utils.ColorUtils
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger

import app.thumbnail3.RoundedPathCache

import ja.R


/**
 * The margin is the horizontal inset at each side of the grid, and columnCount becomes the span
 * count that all the offset maths uses.
 */
class FileLabelSpaceItemDecoration(
    private var activity: Activity?,
    private var columnCount: Int,
    private var margin: Int
) : SpanItemDecoration() {

    companion object {
        private const val TAG = "FileLabelSpaceItemDecoration"

        /** Row kinds of the label tab's adapter: a label row with its files below, one alone, a file cell and an empty cell. */
        private const val LABEL_WITH_FILES = 0
        private const val LABEL_ALONE = 1
        private const val FILE_CELL = 2
        private const val EMPTY_CELL = 3
    }

    private var parentSpacing =
        AppContext.getContext().resources.getDimensionPixelSize(R.dimen.dimen_8dp)

    private var gridWidth =
        AppContext.getContext().resources.getDimensionPixelSize(R.dimen.file_label_file_grid_width)

    private var labelSpacing =
        AppContext.getContext().resources.getDimensionPixelSize(R.dimen.dimen_12dp)

    private var gridTopSpacing =
        AppContext.getContext().resources.getDimensionPixelSize(R.dimen.dimen_14dp)

    /**
     * Stays -1 until the first file cell is measured; -1 means it has not been worked out yet.
     */
    private var columnSpacing = -1

    private var itemWidth = -1

    /**
     * Set in init from the theme's corner attribute when an activity is given, or from a 12dp
     * dimension otherwise; it is also the bottom gap under file cells and the height of the
     * rounded band drawn there.
     */
    private var cornerRadius: Int

    /**
     * Read once on first use and then kept for the whole life of this decoration.
     */
    private val isRtl: Lazy<Boolean> = lazy {
        FileSizeUtils.isRtl()
    }

    private lateinit var mDrawBgPaint: Paint

    init {
        // The base class must have the span count before any offsets are asked for.
        setSpanCount(columnCount)
        cornerRadius = activity?.let {
            COUIContextUtil.getAttrDimens(it, R.attr.couiRoundCornerM)
        } ?: AppContext.getContext().resources.getDimension(R.dimen.dimen_12dp).toInt()
        initPaint()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // With one span there is no column gap to split, and setGridItemRect divides by
        // getSpanCount() - 1.
        if (getSpanCount() <= 1) {
            return
        }
        val holder = parent.getChildViewHolder(view)
        var position = holder.adapterPosition
        // Each vertical gap set here matches a band that onDraw paints, so changing one of them
        // means changing the draw code too.
        when (holder.itemViewType) {
            LABEL_ALONE -> {
                // The extra labelSpacing below a lone label leaves room for drawParentBackground
                // to close its card.
                outRect.top = parentSpacing + labelSpacing
                outRect.bottom = labelSpacing
            }
            LABEL_WITH_FILES -> {
                outRect.top = labelSpacing + parentSpacing
            }
            FILE_CELL, EMPTY_CELL -> {
                outRect.top = gridTopSpacing
                outRect.bottom = cornerRadius
                // adapterPosition 为 -1 时改用 oldPosition
                var isAddGrid = false
                if (position == -1) {
                    position = holder.oldPosition
                    if (position == -1) {
                        return
                    }
                    isAddGrid = true
                }
                setGridItemRect(parent, isAddGrid, holder, position, outRect)

            }
        }
    }

    private fun setGridItemRect(
        parent: RecyclerView,
        isAddGrid: Boolean,
        holder: RecyclerView.ViewHolder,
        position: Int,
        outRect: Rect
    ){
        val layoutManager = parent.layoutManager as GridLayoutManager
        // When the cell is being added, the lookup is not asked for the column; the span index
        // comes from the view's layout params, or 0 if those params are not grid params.
        val column = if (isAddGrid) (holder.itemView.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex ?: 0
                    else layoutManager.spanSizeLookup.getSpanIndex(position, layoutManager.spanCount)
        val row = layoutManager.spanSizeLookup.getSpanGroupIndex(position, layoutManager.spanCount)

        // Example: width 1000, margin 20, 4 spans, gridWidth 200 gives leaveWidth 960 and
        // columnSpacing (960 - 800) / 3 = 53 in integer maths.
        if (columnSpacing == -1) {
            val leaveWidth = parent.width - (margin * 2)
            itemWidth = leaveWidth / getSpanCount()
            columnSpacing = (leaveWidth - gridWidth * getSpanCount()) / (getSpanCount() - 1)
        }

        // Gives each cell the same total share of side offsets; with the numbers above, (3 * 53 +
        // 40) / 4 = 49.75.
        val rowLeftSize =
            ((getSpanCount() - 1) * columnSpacing + margin * 2) / (getSpanCount() * 1.0f)
        // The start offset rises step by step from margin at column 0; above, (49.75 - 40) / 3 * c
        // + 20, so column 0 gets 20 and column 3 gets 29.75.
        val width =
            (rowLeftSize - margin * 2) / (getSpanCount() - 1) * column + margin
        // The end offset is what is left of the share, so column 0 gets 29.75 and column 3 gets
        // 20, which mirrors the first column.
        val columnRightSize = rowLeftSize - width

        // In RTL the two values change places so the margin side stays on the outer edge.
        if (isRtlLayout()) {
            if (row == 0) {
                outRect.set(
                    columnRightSize.toInt(),
                    outRect.top,
                    width.toInt(),
                    outRect.bottom
                )
            } else {
                outRect.set(
                    columnRightSize.toInt(),
                    outRect.top,
                    width.toInt(),
                    outRect.bottom
                )
            }
        } else {
            if (row == 0) {
                outRect.set(
                    width.toInt(),
                    outRect.top,
                    columnRightSize.toInt(),
                    outRect.bottom
                )
            } else {
                outRect.set(
                    width.toInt(),
                    outRect.top,
                    columnRightSize.toInt(),
                    outRect.bottom
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        // Children are read by index and a missing child is skipped.
        for (i in 0..parent.childCount) {
            val view = parent.getChildAt(i) ?: continue
            when (parent.getChildViewHolder(view).itemViewType) {
                LABEL_ALONE -> {
                    drawLabelBackground(canvas, view)
                    drawParentBackground(canvas, view)

                }
                LABEL_WITH_FILES -> {
                    drawLabelBackground(canvas, view)

                }
                FILE_CELL, EMPTY_CELL -> {
                    val position = parent.getChildAdapterPosition(view)
                    val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
                    val index: Int =
                        (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanIndex(
                            position,
                            spanCount
                        )
                    // The span index is passed on so that only the first cell of each row paints
                    // that row's background.
                    drawGridItemBackground(canvas, view, parent.width, index)
                }
            }
        }
    }

    private fun drawParentBackground(canvas: Canvas, view: View) {
        val count = canvas.save()
        // Covers the label view and carries on labelSpacing below it, filling the bottom offset
        // that getItemOffsets gives a lone label.
        val path = RoundedPathCache.roundedRectPath(
            view.x,
            view.y,
            view.x + view.width,
            view.y + view.height + labelSpacing,
            cornerRadius.toFloat(),
            false,
            false,
            true,
            true
        )
        canvas.drawPath(path, mDrawBgPaint)
        canvas.restoreToCount(count)
    }

    private fun drawLabelBackground(canvas: Canvas, view: View) {
        val count = canvas.save()
        // Starts labelSpacing above the view, which fills the top offset that getItemOffsets gives
        // label rows.
        val path = RoundedPathCache.roundedRectPath(
            view.x,
            view.y - labelSpacing,
            view.x + view.width,
            view.y + view.height,
            cornerRadius.toFloat(),
            true,
            true,
            false,
            false
        )
        canvas.drawPath(path, mDrawBgPaint)
        canvas.restoreToCount(count)
    }

    private fun initPaint() {
        mDrawBgPaint = Paint()
        mDrawBgPaint.apply {
            color = ColorUtils.getBackgroundColor(AppContext.getContext(), false)
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    private fun drawGridItemBackground(canvas: Canvas, view: View, parentWidth: Int, index: Int) {
        // One call per row is enough, since the strip painted below spans the whole row width.
        if (index != 0) return
        val cornerBorderWidth = if (isRtlLayout()) 0f else view.x - margin
        val cornerBorderWidthEnd =
            if (isRtlLayout()) (margin + parentWidth).toFloat() else parentWidth.toFloat()
        // Fills the row from gridTopSpacing above the cell, which is the cell's top offset, down
        // to its bottom edge.
        canvas.drawRect(
            cornerBorderWidth,
            view.y - gridTopSpacing,
            cornerBorderWidthEnd,
            view.y + view.height,
            mDrawBgPaint
        )
        val count = canvas.save()
        val cornerDrawWidth = if (!isRtlLayout()) view.x - margin else 0f
        val cornerDrawWidthEnd =
            if (isRtlLayout()) (margin + parentWidth - cornerRadius).toFloat() else parentWidth.toFloat()
        // Adds a band cornerRadius tall under the row, filling the bottom offset of file cells, so
        // the card ends with a rounded edge.
        val path = RoundedPathCache.roundedRectPath(
            cornerDrawWidth,
            view.y + view.height,
            cornerDrawWidthEnd,
            view.y + view.height + cornerRadius,
            cornerRadius.toFloat(),
            false,
            false,
            true,
            true
        )
        canvas.drawPath(path, mDrawBgPaint)
        canvas.restoreToCount(count)

    }

    fun resetCache() {
        // The cached spacing depends on parent.width, margin and the span count, so it stays stale
        // until this resets it; the next file cell then works it out again.
        columnSpacing = -1
    }

    private fun isRtlLayout(): Boolean {
        return isRtl.value
    }

    fun updatePaintColor() {
        // Needs initPaint to have run, which init does.
        mDrawBgPaint.color = ColorUtils.getBackgroundColor(AppContext.getContext(), false)
    }
}
