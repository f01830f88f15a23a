/*
 * Context-click listener that never consumes the event, because it always returns false.
 */
package com.oplus.dropdrag

import android.view.MotionEvent

/**
 * Default no-op for [OnContextClickListener]
 */
class NoOpContextClickListener: OnContextClickListener {
    override fun onContextClick(e: MotionEvent): Boolean {
        return false
    }
}
