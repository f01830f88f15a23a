// Stand-in for the widget library's font-scale limiter: caps a text view's size at the largest
// system font scale its level allows.
package com.garberex.appcompat.textutil

import android.util.TypedValue
import android.widget.TextView

object COUIChangeTextUtil {

    /** Largest font scale for levels 1..5. */
    private val MAX_SCALES = floatArrayOf(1.0f, 1.15f, 1.3f, 1.45f, 1.6f)

    @JvmStatic
    fun adaptFontSize(textView: TextView?, level: Int) {
        textView ?: return
        val fontScale = textView.resources.configuration.fontScale
        val maxScale = MAX_SCALES[(level - 1).coerceIn(0, MAX_SCALES.size - 1)]
        if (fontScale > maxScale) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize / fontScale * maxScale)
        }
    }
}
