/*
 * Adapts the platform gesture detector's callbacks for a DragSelectionDetector. Most gestures go
 * straight to the detector's gesture router. Long press and scroll also manage a delayed drag
 * message, code 1000, on the detector's long-press handler. A long press on an item that is
 * already selected in selection mode schedules the drag almost at once and skips the router. Other
 * long presses go through the router first and, when drag-drop is allowed, schedule the drag after
 * 1 or 400 ms.
 */
package com.oplus.dropdrag

import android.view.GestureDetector
import android.view.MotionEvent
import com.oplus.dropdrag.recycleview.DragSelectionDetector

class DragGestureListener<K>(val detector: DragSelectionDetector<K>) :
    GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        return detector.gestureRouter.onDown(e)
    }

    override fun onContextClick(e: MotionEvent): Boolean {
        return detector.gestureRouter.onContextClick(e)
    }

    override fun onFling(event: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float):Boolean {
        return detector.gestureRouter.onFling(event, e2, velocityX, velocityY)
    }

    override fun onLongPress(e: MotionEvent) {
        // Read before the router handles the press, so the delay chosen below reflects whether
        // selection mode was already on before this long press.
        val inSelectionMode = detector.selectionTracker.isInSelectionMode()
        if (detector.itemDetailsLookup != null) {
            val itemDetails = detector.itemDetailsLookup!!.getItemDetails(e)
            if (itemDetails != null) {
                val key = itemDetails.getSelectionKey()
                // The fast path needs a key, selection mode, a predicate that allows selecting the
                // key, and an item that is already selected; if any check fails, the press falls
                // through to normal routing.
                if (key != null && detector.selectionTracker.isInSelectionMode()) {
                    if (detector.selectionPredicate.canSetStateForKey(key, true)) {
                        if (detector.selectionTracker.isItemSelected(key)) {
                            if (detector.itemDetailsLookup != null) {
                                val itemView = detector.itemDetailsLookup!!.getItemView(e)
                                if (itemView != null) {
                                    // Clears the view's pressed state before any drag message is
                                    // scheduled.
                                    itemView.setPressed(false)
                                    if (detector.selectionTracker.canDragDrop()) {
                                        SdkLogger2.logDebug("DragSelectionDetector", "onLongPress canDragDrop execute immediately")
                                        // 1000: drag message
                                        detector.longPressHandler.removeMessages(1000)
                                        // Schedules only when a down event is recorded; the
                                        // removal just above keeps at most one drag message
                                        // pending.
                                        detector.currentDownEvent?.let {
                                            detector.longPressHandler.sendEmptyMessageDelayed(
                                                1000, 1
                                            )
                                        }
                                    }
                                }
                            }
                            // Returns for every selected item that reaches here, even when no view
                            // was found or drag-drop is off, so the router never sees this long
                            // press.
                            return
                        }
                    }
                }
            }
        }
        detector.gestureRouter.onLongPress(e)
        if (detector.selectionTracker.canDragDrop()) {
            SdkLogger2.logDebug("DragSelectionDetector", "onLongPress canDragDrop")
            detector.longPressHandler.removeMessages(1000)
            detector.currentDownEvent?.let {
                // Example: already in selection mode, the drag fires after 1 ms; coming from
                // outside selection mode, it waits 400 ms.
                if (inSelectionMode) {
                    detector.longPressHandler.sendEmptyMessageDelayed(
                        1000, 1
                    )
                } else {
                    detector.longPressHandler.sendEmptyMessageDelayed(
                        1000, 400
                    )
                }
            }
        }
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return detector.gestureRouter.onDoubleTap(e)
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return detector.gestureRouter.onDoubleTapEvent(e)
    }

    override fun onScroll(
        event: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // A scroll cancels a pending drag message, so a press that turns into a scroll never
        // reaches dispatchDragPress.
        detector.longPressHandler.removeMessages(1000)
        return detector.gestureRouter.onScroll(event, e2, distanceX, distanceY)
    }

    override fun onShowPress(e: MotionEvent) {
        return detector.gestureRouter.onShowPress(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return detector.gestureRouter.onSingleTapConfirmed(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return detector.gestureRouter.onSingleTapUp(e)
    }
}
