package app.labels

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication

/**
 * 属性：水平间距、垂直间距、列数
 * 批注：第一行item，上方间距为0，非第一行item，上方间距为垂直间距
 *    item之间的空间，累计为：水平/垂直间距
 */
class SpacingItemDecoration(
    private val spanCount: Int,
    private val verticalSpacing: Int = MyApplication.context.resources.getDimensionPixelSize(DimenResources.dimen_9dp),
    private val horizontalSpacing: Int = MyApplication.context.resources.getDimensionPixelSize(DimenResources.dimen_7dp)
) : RecyclerView.ItemDecoration() {

    /**
     * Left offset grows with the column: column times horizontalSpacing divided by spanCount,
     * using integer division. With 3 columns and 7 px this gives 0, 4 and 9 px. The right offset
     * is horizontalSpacing minus (column + 1) times horizontalSpacing divided by spanCount.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        val position = if (adapterPosition == RecyclerView.NO_POSITION) {
            parent.getChildLayoutPosition(view)
        } else {
            adapterPosition
        }
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        if (position >= spanCount) {
            outRect.top = verticalSpacing
        }
    }
}
