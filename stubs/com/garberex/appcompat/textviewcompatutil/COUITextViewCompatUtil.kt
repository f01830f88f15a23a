// Stand-in for the widget library's text-view helper: gives a text view a pressed ripple.
package com.garberex.appcompat.textviewcompatutil

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.widget.TextView

object COUITextViewCompatUtil {

    @JvmStatic
    fun setPressRippleDrawable(textView: TextView?) {
        textView ?: return
        textView.background = RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), null, null)
    }
}
