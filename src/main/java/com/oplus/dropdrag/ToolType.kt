package com.oplus.dropdrag

import android.view.MotionEvent
import androidx.annotation.IntDef

/**
 * The tool types MotionEvent.getToolType reports (0..4), the slots of [ToolTypeDelegates].
 */
@IntDef(
    MotionEvent.TOOL_TYPE_UNKNOWN,
    MotionEvent.TOOL_TYPE_FINGER,
    MotionEvent.TOOL_TYPE_STYLUS,
    MotionEvent.TOOL_TYPE_MOUSE,
    MotionEvent.TOOL_TYPE_ERASER
)
@Retention(AnnotationRetention.SOURCE)
annotation class ToolType
