// Stand-in for the widget library's rounded-shape path helper (the code names it by its shortened
// name d5.b_2): a() gives the shared helper, c(bounds, radius) a closed round-rect path.
package d5

import android.graphics.Path
import android.graphics.RectF

class b_2 private constructor() {
    fun c(bounds: RectF, radius: Float): Path =
        Path().apply { addRoundRect(bounds, radius, radius, Path.Direction.CW) }

    companion object {
        private val instance = b_2()

        @JvmStatic
        fun a(): b_2 = instance
    }
}
