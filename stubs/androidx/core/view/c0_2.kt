/*
 * Joins androidx.core.view.c0_2 (MotionEventCompat) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package androidx.core.view

import android.view.MotionEvent

object c0_2 {
    /** getPointerId. */
    @JvmStatic
    fun c(event: MotionEvent, pointerIndex: Int): Int = event.getPointerId(pointerIndex)

    /** findPointerIndex. */
    @JvmStatic
    fun a(event: MotionEvent, pointerId: Int): Int = event.findPointerIndex(pointerId)

    /** getX. */
    @JvmStatic
    fun d(event: MotionEvent, pointerIndex: Int): Float = event.getX(pointerIndex)

    /** getY. */
    @JvmStatic
    fun e(event: MotionEvent, pointerIndex: Int): Float = event.getY(pointerIndex)
}
