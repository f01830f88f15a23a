// Stand-in for the widget library's button: an AppCompat Button whose fill colour can be set.
package com.garberex.appcompat.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class COUIButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /** Fills the button with [color]. */
    fun setDrawableColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }
}
