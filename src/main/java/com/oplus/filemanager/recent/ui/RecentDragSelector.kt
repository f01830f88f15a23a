/*
 * Drag listener for the recent page, built on the shared default listener with fixed code 1003.
 * Its only change is how the drop count on the drag shadow is set.
 */
package com.oplus.filemanager.recent.ui

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.velvatra.common.dragselection.DefaultDragListener
import com.velvatra.common.dragselection.FileDragShadowBuilder
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.dragdrop.DragScanResult

/**
 * Recent 拖拽辅助类。
 */
class RecentDragSelector(
    activity: Activity,
    view: View,
    private val event: MotionEvent,
    private val layoutType: SelectionTracker.LAYOUT_TYPE?
) : DefaultDragListener(
    activity, view,
    1003,
    event, layoutType
) {

    companion object {}

    override fun applyItemCount(
        shaderBuilder: FileDragShadowBuilder,
        result: DragScanResult,
        context: Context
    ) {
        // The count is taken straight from the scan result; for RecentDragScanner's clip results
        // it equals the number of files passed in.
        shaderBuilder.setDropCount(result.itemCount)
    }
}
