/*
 * Sets per-item grid offsets. Items that GridOffsetCalculator marks get its bottom-aligned top
 * offset. In grids of more than one span, every other item gets column-based side offsets plus
 * vertical spacing. Single-span grids get no offsets here.
 */
package app.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseItemDecoration
import com.velvatra.common.utils.FileManagerUtils

class GridSpacingDecoration(
    columnCount: Int,
    spacing: Int,
    includeEdge: Boolean,
    startOffset: Int = 0,
    verticalSpacing: Int = spacing,
    topSpacing: Int = verticalSpacing
) : BaseItemDecoration() {

    private val rtl by lazy { FileManagerUtils.isRtl() }

    var gridSpacing: Int = spacing

    var centered: Boolean = includeEdge

    var horizontalPadding: Int = startOffset

    var verticalSpacing: Int = verticalSpacing

    var topSpacing: Int = topSpacing

    private val gridHelper by lazy { GridOffsetCalculator() }

    init {
        spanCount = columnCount
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (gridHelper.shouldDecorate(parent, view)) {
            gridHelper.applyOffsets(gridSpacing, outRect, view, parent, state)
        } else if (this.spanCount > 1) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            // An unknown adapter position falls back to the layout position.
            val position = if (adapterPosition == RecyclerView.NO_POSITION) {
                parent.getChildLayoutPosition(view)
            } else {
                adapterPosition
            }
            if (position == RecyclerView.NO_POSITION) return
            val column = position % this.spanCount
            val row = position / this.spanCount
            if (this.centered) {
                val spacing = this.gridSpacing
                // Example with spacing 12 and 3 spans: the columns get left/right 12/4, 8/8 and
                // 4/12, so the edges and the gaps are all 12.
                outRect.left = spacing - column * spacing / this.spanCount
                outRect.right = (column + 1) * this.gridSpacing / this.spanCount
                if (position < this.spanCount) outRect.top = this.verticalSpacing
                outRect.bottom = this.verticalSpacing
            } else {
                // Example with s = 12, p = 16 and 3 spans: effectiveWidth = 56/3 = 18. The lefts
                // are 16, 9, 2 and the rights 2, 9, 16, so the edges are 16 and the gaps 11.
                // spanCount > 1 keeps the divisor nonzero.
                val effectiveWidth = (this.gridSpacing * (this.spanCount - 1) + 2 * this.horizontalPadding) / this.spanCount
                val left = this.horizontalPadding + (effectiveWidth - 2 * this.horizontalPadding) / (this.spanCount - 1) * column
                val right = effectiveWidth - left
                // In RTL the sides swap, so column 0 sits at the right edge.
                if (rtl) {
                    if (row == 0) outRect.set(right, this.topSpacing, left, this.verticalSpacing)
                    else outRect.set(right, 0, left, this.verticalSpacing)
                } else {
                    if (row == 0) outRect.set(left, this.topSpacing, right, this.verticalSpacing)
                    else outRect.set(left, 0, right, this.verticalSpacing)
                }
            }
        }
    }
}
