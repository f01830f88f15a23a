package com.oplus.dropdrag

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Item touch listener that never intercepts and ignores touch events and disallow requests.
 * SelectionTouchListener uses it as the default when no tool type has a delegate.
 */
class NoOpItemTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(unused: RecyclerView, e: MotionEvent): Boolean {
        return false
    }
    override fun onTouchEvent(unused: RecyclerView, e: MotionEvent) = Unit
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
