// Stand-in for the widget library's rounded-rectangle background under the name the code calls.
package com.garberex.appcompat.preference

import android.graphics.drawable.GradientDrawable

class l_2(radius: Float, color: Int) : GradientDrawable() {
    init {
        cornerRadius = radius
        setColor(color)
    }
}
