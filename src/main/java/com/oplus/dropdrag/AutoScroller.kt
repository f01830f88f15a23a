package com.oplus.dropdrag

import android.graphics.Point
import com.oplus.dropdrag.SelectionTracker.LAYOUT_TYPE

/**
 * Implements autoscrolling.
 */
abstract class AutoScroller(mLayoutType: LAYOUT_TYPE, val scrollRatio: Float) {

    /**
     * Sets the current location. The first location after a reset becomes the origin,
     * which is subsequently used to calculate relative positioning when determining how
     * to autoscroll.
     *
     * @param location The current location.
     */
    abstract fun updateLocation(location: Point)

    /**
     * Sets autoscroller back to its initial state.
     */
    abstract fun reset()

    /**
     * Stops all pending scrolling activity.
     */
    abstract fun stop()

}
