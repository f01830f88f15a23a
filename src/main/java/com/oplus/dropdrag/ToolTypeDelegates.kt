/*
 * Maps tool types 0 to 4 to optional delegates; getDelegate reads the first pointer's tool type
 * and returns the default for an empty slot.
 */
package com.oplus.dropdrag

import android.view.MotionEvent
import java.util.Arrays

class ToolTypeDelegates(val defaultDelegate: Any) {
    val delegates: MutableList<Any?> = Arrays.asList<Any?>(null, null, null, null, null)
    init {
        for (i in 0 until 5) {
            delegates[i] = null
        }
    }
    fun getDelegate(e: MotionEvent): Any = delegates[e.getToolType(0)]?: defaultDelegate
}
