// Stand-in for the widget library's ripple mask under its shortened name: a rounded rectangle that
// bounds where a ripple draws.
package t5

import android.graphics.drawable.GradientDrawable

open class a_2 : GradientDrawable() {
    init {
        shape = RECTANGLE
        cornerRadius = CORNER_RADIUS
        setColor(android.graphics.Color.WHITE)
    }

    companion object {
        private const val CORNER_RADIUS = 16f
    }
}
