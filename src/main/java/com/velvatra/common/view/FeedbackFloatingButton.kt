/*
 * Floating button subclass that adds a hit test for its main button, in this view's coordinates.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton

class FeedbackFloatingButton(context: Context, attrs: AttributeSet?) : COUIFloatingButton(context, attrs) {
    interface OnInterceptTouchEventListener {
    }

    var mOnInterceptTouchEventListener: OnInterceptTouchEventListener?
        get() = null
        set(mOnInterceptTouchEventListener) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Event coordinates are relative to this view, the same frame as the child's left and top,
        // so the two can be compared directly.
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        isTouchInsideMainButton(x, y)
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * @return 横、纵向坐标是否与FloatButton相交(按钮的「left」<= x < 按钮的「right」，
     * 且，按钮的「top」<= y < 按钮的「bottom」)
     */
    fun isTouchInsideMainButton(x: Int, y: Int): Boolean {
        val mainBtn = mainFloatingButton
        // A button with zero width or height never matches. For example, with left 10 and right
        // 50, x from 10 to 49 is inside.
        return (mainBtn != null
                && mainBtn.left < mainBtn.right
                && mainBtn.top < mainBtn.bottom
                && x >= mainBtn.left
                && x < mainBtn.right
                && y >= mainBtn.top
                && y < mainBtn.bottom)
    }

}
