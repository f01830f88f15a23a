/*
 * Stands in for the widget library's text-size helper: a view's text grows with the system font
 * scale only up to a given level, so labels, chips and detail lines keep their layout at the
 * largest font sizes. The other names are the ones the code calls it by.
 */
package textstyle

import android.util.TypedValue
import android.widget.TextView

object TextViewStyleHelper {
    /** Font scale allowed at each level (1 = smallest step, 5 = largest). */
    private val LEVEL_SCALES = floatArrayOf(0.9f, 1.0f, 1.15f, 1.3f, 1.45f)

    @JvmStatic
    fun applySizeLevel(view: TextView, level: Int) {
        val fontScale = view.resources.configuration.fontScale
        val maxScale = LEVEL_SCALES[(level - 1).coerceIn(0, LEVEL_SCALES.size - 1)]
        if (fontScale <= maxScale) return
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize / fontScale * maxScale)
    }

    @JvmStatic
    fun applyTextStyle(view: TextView, level: Int) = applySizeLevel(view, level)

    @JvmStatic
    fun applyColor(view: TextView, level: Int) = applySizeLevel(view, level)

    @JvmStatic
    fun applyStyle(view: TextView, level: Int) = applySizeLevel(view, level)

    @JvmStatic
    fun adaptFontSize(view: TextView, level: Int) = applySizeLevel(view, level)
}
