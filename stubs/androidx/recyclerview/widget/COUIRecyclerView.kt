// Stand-in for the widget library's list, which it places in the RecyclerView package: an androidx
// RecyclerView whose over-scroll can be switched off, with its divider decoration and row interface.
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

open class COUIRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.recyclerview.R.attr.recyclerViewStyle
) : RecyclerView(context, attrs, defStyleAttr) {

    /** Stops a running fling. */
    inner class Flinger {
        fun g() = stopScroll()
    }

    val viewFlinger = Flinger()

    fun setOverScrollEnable(enable: Boolean) {
        overScrollMode = if (enable) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

    /** The library's own spring over-scroll is not stood in for: the native one is the only kind here. */
    fun setIsUseNativeOverScroll(useNative: Boolean) = Unit

    /**
     * A row of the list; [drawDivider] (by default [f]) says whether a divider is drawn below it,
     * which starts at the start-align view (or the start inset) and ends the end inset before the
     * row's end.
     */
    interface c_2 {
        fun f(): Boolean
        fun drawDivider(): Boolean = f()
        fun getDividerStartInset(): Int = 0
        fun getDividerEndInset(): Int = 0
        fun getDividerStartAlignView(): View? = null
        fun getDividerEndAlignView(): View? = null
    }

    /** Draws a thin divider below each row whose holder asks for one. */
    open class b_2(context: Context?) : ItemDecoration() {
        private val paint = Paint().apply { color = Color.LTGRAY }
        private val height = ((context?.resources?.displayMetrics?.density ?: 1f) * 0.5f).coerceAtLeast(1f)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val holder = parent.getChildViewHolder(child)
                if (holder is c_2 && !holder.drawDivider()) continue
                val row = holder as? c_2
                val left = row?.getDividerStartAlignView()?.let { child.left + it.left } ?: (child.left + (row?.getDividerStartInset() ?: 0))
                val right = row?.getDividerEndAlignView()?.let { child.left + it.right } ?: (child.right - (row?.getDividerEndInset() ?: 0))
                val bottom = child.bottom + child.translationY
                c.drawRect(left.toFloat(), bottom - height, right.toFloat(), bottom, paint)
            }
        }
    }
}
