// Stand-in for the widget library's selectable card row: a LinearLayout that highlights while
// pressed or hovered, with an optional background animation.
package com.garberex.appcompat.cardlist

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.garberex.appcompat.preference.ListSelectedItemLayout

open class COUICardListSelectedItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ListSelectedItemLayout(context, attrs) {

    private var backgroundAnimation = true

    open fun setBackgroundAnimationEnabled(enabled: Boolean) {
        backgroundAnimation = enabled
    }

    /** Shows or clears the pressed highlight. */
    fun n(highlighted: Boolean, animate: Boolean) {
        isPressed = highlighted
        foreground = if (highlighted) android.graphics.drawable.ColorDrawable(HIGHLIGHT) else null
    }

    /** Fades the highlight in. */
    fun d() = n(true, backgroundAnimation)

    /** Fades the highlight out. */
    fun f() = n(false, backgroundAnimation)

    companion object {
        private val HIGHLIGHT = Color.argb(30, 0, 0, 0)
    }
}
