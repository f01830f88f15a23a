// Stand-in for the widget library's floating button: a frame holding the main material floating
// action button (built in a material bridge theme over the caller's AppCompat one), which it shows,
// hides and hands taps from.
package com.garberex.appcompat.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

open class COUIFloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The round button itself. */
    val mainFloatingButton: FloatingActionButton =
        FloatingActionButton(ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_DayNight_Bridge)).apply {
            setImageResource(android.R.drawable.ic_input_add)
        }

    init {
        addView(mainFloatingButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Told when the main button is tapped. */
    fun setFloatingButtonClickListener(listener: View.OnClickListener?) {
        mainFloatingButton.setOnClickListener(listener)
    }

    /** Shows the frame and grows the main button in. */
    fun show() {
        visibility = View.VISIBLE
        mainFloatingButton.show()
    }

    /** Shrinks the main button out. */
    fun hide() {
        mainFloatingButton.hide()
    }

    /** Plays the main button's show animation again once the frame was made visible. */
    fun l0() = show()
}
