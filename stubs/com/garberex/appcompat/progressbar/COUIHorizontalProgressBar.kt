// Stand-in for the widget library's horizontal progress bar: a horizontal framework ProgressBar.
package com.garberex.appcompat.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

open class COUIHorizontalProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    /** Whether the bar fills from the right (right-to-left layout). */
    fun b(): Boolean = layoutDirection == LAYOUT_DIRECTION_RTL
}
