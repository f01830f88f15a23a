/*
 * Drag-start listener that always returns false, so no drag starts.
 */
package com.oplus.dropdrag

import android.view.MotionEvent

/**
 * Default no-op for [OnDragStartListener].
 */
class NoOpDragStartListener: OnDragStartListener {
    override fun onDragStart(e: MotionEvent): Boolean {
        return false
    }
}
