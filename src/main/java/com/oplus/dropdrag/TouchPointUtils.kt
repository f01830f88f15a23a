/*
 * Turns a MotionEvent's x and y into a Point, truncating each fraction toward zero, so 12.9
 * becomes 12.
 */
package com.oplus.dropdrag

import android.graphics.Point
import android.view.MotionEvent

internal object TouchPointUtils {
    @JvmStatic
    fun toPoint(e: MotionEvent): Point {
        return Point(
            e.x.toInt(),
            e.y.toInt()
        )
    }
}
