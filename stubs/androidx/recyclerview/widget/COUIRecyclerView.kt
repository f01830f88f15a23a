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

    /** A row of the list; [f] says whether a divider is drawn below it. */
    interface c_2 {
        fun f(): Boolean
    }

    /** Draws a thin divider below each row whose holder asks for one. */
    open class b_2(context: Context?) : ItemDecoration() {
        private val paint = Paint().apply { color = Color.LTGRAY }
        private val height = ((context?.resources?.displayMetrics?.density ?: 1f) * 0.5f).coerceAtLeast(1f)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val holder = parent.getChildViewHolder(child)
                if (holder is c_2 && !holder.f()) continue
                val bottom = child.bottom + child.translationY
                c.drawRect(child.left.toFloat(), bottom - height, child.right.toFloat(), bottom, paint)
            }
        }
    }
}
