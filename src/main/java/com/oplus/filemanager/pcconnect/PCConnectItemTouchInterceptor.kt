/*
 * Watches touch events passing through a RecyclerView to start dragging a file onto a connected
 * remote device, without consuming any of them. Events flagged as coming from the PC start a
 * remote drag as soon as a move leaves the touch slop around the down point. Other synergy events
 * start one through LongPressHandler after a delayed message, unless the finger lifts or moves
 * beyond the slop first. Both paths run from intercept and from touch callbacks. The points
 * recorded here also feed checkViewCanLongPress, and up or cancel marks the controller cancelled.
 */
package com.oplus.filemanager.pcconnect

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import kotlin.math.abs

class PCConnectItemTouchInterceptor : RecyclerView.OnItemTouchListener {
    /**
     * Set by the first PC move past the slop, so one gesture triggers at most one remote drag; it
     * is cleared on the next PC down.
     */
    private var dragStarted = false
    /**
     * Copy of the latest non-PC synergy down event, recycled before it is replaced; its position
     * is the origin for the slop check on later moves.
     */
    private var downEvent: MotionEvent? = null
    /**
     * downPoint and currentPoint hold the x and y of the PC gesture start and of its latest move;
     * both reset to (0,0) on every down and on PC up or cancel.
     */
    private val downPoint: FloatArray = floatArrayOf(0.0f, 0.0f)
    private val currentPoint: FloatArray = floatArrayOf(0.0f, 0.0f)
    private val handler: LongPressHandler = LongPressHandler()
    /**
     * Long-press delay is the system timeout plus 400 ms, e.g. a 500 ms timeout gives 900 ms.
     */
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout() + 400L

    companion object {
        /**
         * Squared slop is compared with squared distance to avoid a square root, e.g. slop 8 gives
         * 64, and a move of (6,6) gives 72, which counts as leaving the slop.
         */
        private val touchSlopSquare by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val touchSlop = ViewConfiguration.get(MyApplication.getAppContext()).scaledTouchSlop
            touchSlop * touchSlop
        }

    }

    /**
     * Always returns false so the RecyclerView keeps dispatching to its children; this listener
     * only observes.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        handleDragTouch(e)
        parseTouchEventForSynergy(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        handleDragTouch(e)
        parseTouchEventForSynergy(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /**
     * On large screens, a synergy down event allows the long press, and otherwise only
     * non-clickable views allow it. Elsewhere, clickable views always do, and other views only if
     * the PC gesture stayed within 1 px per axis, e.g. down (100,200) with current (101,200)
     * passes, (102,200) does not.
     */
    fun checkViewCanLongPress(isViewClickable: Boolean): Boolean {
        if (UIConfigMonitor.isLargeScreen()) {
            if (PCConnectDataHelper.isSynergyEvent(downEvent)) return true
            return !isViewClickable
        } else if (isViewClickable) {
            FileLogger.debugWithTag(
                "PCConnectItemTouchInterceptor", "checkViewCanLongPress: Mode=" + isViewClickable
            )
            return true
        } else {
            FileLogger.debugWithTag(
                "PCConnectItemTouchInterceptor",
                "checkViewCanLongPress: dEvent[" + this.downPoint[0] + ", " + this.downPoint[1] + "], cEvent[" + this.currentPoint[0] + ", " + this.currentPoint[1] + "]"
            )
            return abs(this.downPoint[0] - this.currentPoint[0]) <= 1 && abs(this.downPoint[1] - this.currentPoint[1]) <= 1
        }
    }


    private fun startPcDrag() {
        PCConnectController.controller.dragFileOnRemote()
    }

    private fun handleDragTouch(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Every down, even one not from the PC, zeroes the points, so a stale gesture cannot
            // leak into the long-press check.
            setTouchPoints()
        }
        if (PCConnectDataHelper.isTouchEventFromPC(event)) {
            var controller: PCConnectController =
                PCConnectController.controller
            if (controller.isSynergyEnabled()) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        this.dragStarted = false
                        setTouchPoints(event.x, event.y)
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        setTouchPoints()
                        controller = PCConnectController.controller
                        controller.markCancelled()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        this.currentPoint[0] = event.x
                        this.currentPoint[1] = event.y
                        // Each axis delta is truncated to Int before squaring, e.g. 5.9 becomes 5.
                        val mX = (this.currentPoint[0] - this.downPoint[0]).toInt()
                        val mY = (this.currentPoint[1] - this.downPoint[1]).toInt()
                        if ((mX * mX) + (mY * mY) > touchSlopSquare) {
                            if (downPoint[0] == currentPoint[0] && downPoint[1] == currentPoint[1]) return
                            if (dragStarted) return
                            dragStarted = true
                            controller = PCConnectController.controller
                            // The drag is anchored at the down point, not at where the slop was
                            // crossed.
                            controller.dragFileOnRemote(downPoint[0], downPoint[1])
                        }
                        return
                    }
                }
            }
        }
    }

    private fun parseTouchEventForSynergy(event: MotionEvent) {
        if (!PCConnectController.controller.isSynergyEnabled()) {
            return
        }
        if (!PCConnectDataHelper.isSynergyEvent(event)) {
            return
        }
        // Only synergy events not flagged as PC touches take the delayed long-press path; PC
        // touches are handled by handleDragTouch.
        if (PCConnectDataHelper.isTouchEventFromPC(event)) return
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                FileLogger.debugWithTag(
                    "PCConnectItemTouchInterceptor",
                    "parseTouchEventForSynergy ACTION_DOWN -> drag delay:" + this.longPressTimeout
                )
                if (downEvent != null) {
                    // MotionEvent.obtain takes a pooled instance, so the previous copy is returned
                    // to the pool first.
                    downEvent?.recycle()
                }
                downEvent = MotionEvent.obtain(event)
                if (downEvent == null) return
                // If this message survives until the delay ends, LongPressHandler starts the
                // remote drag.
                handler.sendEmptyMessageDelayed(
                    1000,
                    this.longPressTimeout
                )
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Lifting or cancelling before the delay drops the pending message, so no drag
                // starts.
                handler.removeMessages(1000)
                PCConnectController.controller.markCancelled()
            }

            MotionEvent.ACTION_MOVE -> {
                // Once the message has fired or been removed, later moves are ignored.
                if (!handler.hasMessages(1000)) return
                val ev = downEvent
                if (ev == null) return
                val mX = (event.x - ev.x).toInt()
                val mY = (event.y - ev.y).toInt()
                // Moving beyond the slop from the stored down event cancels the pending long
                // press.
                if ((mX * mX) + (mY * mY) > touchSlopSquare) handler.removeMessages(1000)
            }
        }
    }

    /**
     * Called with no arguments to reset both points to (0,0).
     */
    fun setTouchPoints(x: Float = 0.0f, y: Float = 0.0f) {
        this.downPoint[0] = x
        this.downPoint[1] = y
        this.currentPoint[0] = x
        this.currentPoint[1] = y
    }

    /**
     * Bound to the main looper, so startPcDrag runs on the main thread.
     */
    private inner class LongPressHandler() : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            FileLogger.debugWithTag(
                "PCConnectItemTouchInterceptor",
                "handleMessage what : " + msg.what
            )
            super.handleMessage(msg)
            // Message 1000 is posted on ACTION_DOWN and fires once the long-press delay has passed
            if (msg.what == 1000) {
                startPcDrag()
            }
        }
    }
}
