// Stand-in for the widget library's tool tip: a popup window with one text, shown beside an anchor.
package com.garberex.appcompat.tooltips

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

open class COUIToolTips(context: Context) : PopupWindow(context) {

    protected val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        background = GradientDrawable().apply {
            setColor(Color.DKGRAY)
            cornerRadius = 8 * context.resources.displayMetrics.density
        }
    }

    init {
        contentView = textView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(null)
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
    }

    fun setContent(content: CharSequence?) {
        textView.text = content
    }

    /** Shows the tip below (direction 4) or above (other directions) [anchor]. */
    @JvmOverloads
    fun showWithDirection(anchor: View, direction: Int, hasIndicator: Boolean, offset: Int = 0, priority: Int = 0) {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val y = if (direction == DIRECTION_BOTTOM) offset else -(anchor.height + textView.measuredHeight + offset)
        showAsDropDown(anchor, 0, y)
    }

    companion object {
        const val DIRECTION_BOTTOM = 4
    }
}
