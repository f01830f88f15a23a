package com.oplus.dropdrag

import android.view.ViewConfiguration

/**
 * Provides the squared touch slop of the application context.
 */
object TouchSlopSquaredProvider: () -> Int {
    override fun invoke(): Int {
        val sObj = DragDropSdkManager.applicationContext
        // Read on every call and never cached; a scaled slop of 8 px yields 64.
        val touchSlop = ViewConfiguration.get(sObj).scaledTouchSlop
        return touchSlop * touchSlop
    }
}
