// Stand-in for the widget library's plain popup window under the name the code calls.
package com.garberex.appcompat.poplist

import android.content.Context
import android.widget.PopupWindow

open class a_2(context: Context?) : PopupWindow(context) {

    /** Whether a touch outside dismisses the popup. */
    fun h(dismissOnTouchOutside: Boolean) {
        isOutsideTouchable = dismissOnTouchOutside
        isFocusable = dismissOnTouchOutside
    }
}
