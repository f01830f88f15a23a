/*
 * Decides when a hold on a list item should start a drag, alongside a GestureDetector that
 * receives every event. On ACTION_DOWN, when the tracker allows drag and drop, it keeps a copy of
 * the event and posts a delayed message on longPressHandler. Moving beyond the touch slop, lifting
 * or cancelling removes that message. dispatchDragPress hands the saved down event to the router's
 * onDragEnd. The same handler object is also given to the GestureDetector, so both share one
 * message queue.
 */
package com.oplus.dropdrag.recycleview

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.oplus.dropdrag.DragGestureListener
import com.oplus.dropdrag.DragMessageHandler
import com.oplus.dropdrag.GestureRouter
import com.oplus.dropdrag.SdkLogger2
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.TouchSlopSquaredProvider
import com.oplus.dropdrag.recycleview.SelectionPredicates.SelectionPredicate
import kotlin.LazyThreadSafetyMode

class DragSelectionDetector<K>(
    context: Context,
    selectionTracker: RecycleSelectionTracker<K>,
    internal val gestureRouter: GestureRouter,
    internal val itemDetailsLookup: ItemDetailsLookup<K>?,
    internal val selectionPredicate: SelectionPredicate<K>,
) {

    internal val selectionTracker: SelectionTracker<K> = selectionTracker

    /**
     * Carries the delayed drag message and also serves as the GestureDetector's handler.
     */
    internal val longPressHandler = DragMessageHandler(this)

    private val gestureDetector =
        GestureDetector(context.applicationContext, DragGestureListener(this), longPressHandler)
    /**
     * Copy of the last down event accepted for dragging. This class owns the copy and recycles it
     * before replacing it.
     */
    internal var currentDownEvent: MotionEvent? = null

    init {
        // Clears the double-tap listener, so the detector does no double-tap detection.
        gestureDetector.setOnDoubleTapListener(null)
    }

    //计算长按时长
    private val longDragTimeout: Long = ViewConfiguration.getLongPressTimeout() + 400L

    /**
     * Checks canDragDrop again at dispatch time, because the tracker's state may have changed
     * since the down event was stored.
     */
    fun dispatchDragPress() {
        SdkLogger2.logDebug(TAG, "dispatchDragPress")
        if (!selectionTracker.canDragDrop()) {
            SdkLogger2.logDebug(TAG, "dispatchDragPress CAN'T DRAG")
        } else {
            currentDownEvent?.let {
                gestureRouter.onDragEnd(it)
            }
        }
    }

    fun handleInterceptTouch(event: MotionEvent): Boolean {
        SdkLogger2.logDebug(
            TAG,
            "onDetectInterceptTouchEvent action: ${event.action}"
        )
        // Masking the action strips the pointer index, so multi-touch variants match the same
        // cases.
        when (MotionEvent.ACTION_MASK and event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (selectionTracker.canDragDrop()) {
                    currentDownEvent?.recycle()
                    currentDownEvent = MotionEvent.obtain(event)
                    SdkLogger2.logDebug(
                        TAG,
                        "onDetectInterceptTouchEvent mCurrentDownEvent: $currentDownEvent mLongDragTimeout: $longDragTimeout"
                    )
                    // Removes any earlier message first, so at most one drag trigger is pending.
                    longPressHandler.removeMessages(DRAG_MESSAGE)
                    currentDownEvent?.apply {
                        // The wait is the system long-press timeout plus 400 ms. For example, a
                        // 500 ms timeout gives a 900 ms wait.
                        longPressHandler.sendEmptyMessageDelayed(DRAG_MESSAGE, longDragTimeout)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Movement is measured only while a trigger is still pending.
                if (selectionTracker.canDragDrop() && longPressHandler.hasMessages(DRAG_MESSAGE)) {
                    currentDownEvent?.let {
                        //计算两次移动距离的大小，当大于触发长按移动的距离时，则移除长按长按事件
                        val dx = (event.x - it.x).toInt()
                        val dy = (event.y - it.y).toInt()
                        // The squared distance is compared, so no square root is needed. For
                        // example, dx 6 and dy 8 give 100, which cancels the trigger if
                        // touchSlopSquared is below 100. Offsets are truncated to Int first.
                        if (dx * dx + dy * dy > touchSlopSquared) {
                            longPressHandler.removeMessages(DRAG_MESSAGE)
                            SdkLogger2.logDebug(
                                TAG,
                                "handMoveEvent REMOVE DRAG"
                            )
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Lifting the finger before the delay ends cancels the drag trigger, and the
                // router's onDragCancel gets the up event.
                longPressHandler.removeMessages(DRAG_MESSAGE)
                gestureRouter.onDragCancel(event)
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture also removes the pending trigger before the event goes to
                // the router.
                longPressHandler.removeMessages(DRAG_MESSAGE)
                gestureRouter.onDragStart(event)
            }
            else -> {}
        }
        // Every event still reaches the GestureDetector, and its answer is the return value.
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Only ACTION_UP removes the trigger here. Other events go straight to the GestureDetector.
     */
    fun handleTouch(event: MotionEvent){
        SdkLogger2.logDebug(
            TAG,
            "onDetectTouchEvent action: ${event.action}"
        )
        when (MotionEvent.ACTION_MASK and event.action) {
            MotionEvent.ACTION_UP -> {
                longPressHandler.removeMessages(DRAG_MESSAGE)
            }
            else -> {}
        }
        gestureDetector.onTouchEvent(event)
    }

    companion object {
        private const val TAG = "DragSelectionDetector"
        /**
         * Message code that marks the delayed drag trigger on longPressHandler.
         */
        private const val DRAG_MESSAGE = 1000

        //最小移动距离
        private val touchSlopSquared: Int by lazy(LazyThreadSafetyMode.SYNCHRONIZED, TouchSlopSquaredProvider)
    }
}
