package app.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a hairline divider under each file row that has a next row, from the start of the row's
 * content view to its trailing margin. Rows that are not [DividerItem]s (headings, footers) get
 * none.
 */
class FileItemDecoration(
    private val adapter: RecyclerView.Adapter<*>?,
    context: Context?
) : RecyclerView.ItemDecoration() {

    /** A row holder that tells where its divider goes. */
    interface DividerItem {
        fun getContentView(): View
        fun getTrailingWidth(): Int
        fun hasNextItem(): Boolean
    }

    private val paint = Paint().apply {
        color = 0x1F000000
        strokeWidth = (context?.resources?.displayMetrics?.density ?: 1f) * 0.33f
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (adapter == null) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val item = parent.getChildViewHolder(child) as? DividerItem ?: continue
            if (!item.hasNextItem()) continue
            val y = child.bottom + child.translationY - paint.strokeWidth / 2
            val left = child.left + item.getContentView().left.toFloat()
            val right = (child.right - item.getTrailingWidth()).toFloat()
            canvas.drawLine(left, y, right, y, paint)
        }
    }
}
