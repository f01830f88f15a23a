/*
 * An AppCompatImageView whose hover hooks return false without calling the parent, so it never
 * handles hover and reports each hover event as unhandled.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class HoverDisableView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onHoverEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        return false
    }

}
