/*
 * Ripple drawable whose ripple color is built from the theme attribute
 * couiColorRipplePressBackground together with a transparent color, drawn over a transparent
 * ColorDrawable content layer.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable

class CouiRippleDrawable(context: Context) : RippleDrawable(
    n5.a_2.a(
        p4.a_2.a(context, iv.c_2.couiColorRipplePressBackground),
        transparentColor
    ), ColorDrawable(transparentColor), t5.a_2()
) {
    companion object {
        private val transparentColor: Int = Color.parseColor("#00000000")
    }
}
