// Stand-in for the widget library's margin helper (kept under the name the code calls): sets one
// margin of a view (0 start, 1 top, 2 end, 3 bottom).
package com.garberex.appcompat.panel

import android.view.View
import android.view.ViewGroup

object r_2 {
    @JvmStatic
    fun b(view: View?, side: Int, value: Int) {
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        when (side) {
            0 -> params.marginStart = value
            1 -> params.topMargin = value
            2 -> params.marginEnd = value
            3 -> params.bottomMargin = value
        }
        view.layoutParams = params
    }
}
