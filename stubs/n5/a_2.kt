// Stand-in for the widget library's colour-state helper under its shortened name.
package n5

import android.content.res.ColorStateList

object a_2 {
    /** The colour list showing [pressedColor] while pressed and [normalColor] otherwise. */
    @JvmStatic
    fun a(pressedColor: Int, normalColor: Int): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
        intArrayOf(pressedColor, normalColor)
    )
}
