/*
 * Implements slide-to-select as a RecyclerView item touch listener. onInterceptTouchEvent records
 * the down point and pointer id. It claims a move only in multi-select selection mode and inside a
 * selection hotspot; a grid also needs a mostly horizontal move past the touch slop. After
 * interception, onTouchEvent starts the slide on the first move over an item. That move toggles
 * the item, anchors a range on the tracker, creates an auto scroller and notifies the listener.
 * Later moves extend the provisional range to the position RecyclerViewTouchHelper reports and
 * feed the scroller. Up merges the provisional selection and cancel discards it; both reset all
 * state and report the end. In list layout, reversing vertical direction by 30 px or more also
 * ends the slide.
 */
package com.oplus.dropdrag.recycleview

import android.graphics.Point
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.AutoScroller
import com.oplus.dropdrag.AutoScrollerFactory
import com.oplus.dropdrag.OnSlideSelectionStateListener
import com.oplus.dropdrag.RecyclerViewScrollHost
import com.oplus.dropdrag.SdkLogger2
import com.oplus.dropdrag.SelectionFactory
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.TouchPointUtils
import com.oplus.dropdrag.TouchSlopSquaredProvider
import kotlin.math.abs

class SlideSelectionHelper<K>(
    private val tracker: RecycleSelectionTracker<K>,
    private val itemDetailsLookup: ItemDetailsLookup<K>?,
    private val touchHelper: RecyclerViewTouchHelper,
    private val scrollConfig: RecyclerViewScrollHost
) : RecyclerView.OnItemTouchListener {
    /**
     * Set only by kickOffSlide and cleared whenever the slide ends.
     */
    private var slideStarted = false
    /**
     * Once true, later grid moves are intercepted without checking the slop again.
     */
    private var gridDragStarted = false
    private var downX = 0f
    private var downY = 0f
    private var slideListener: OnSlideSelectionStateListener? = null
    private var autoScroller: AutoScroller? = null
    /**
     * -1 means no list move has been recorded since the slide last ended.
     */
    private var lastMoveY = -1f
    /**
     * Direction codes: 0 is downward (y increasing), 1 is upward, -1 is unknown; tempDirection
     * uses the same codes for the latest move.
     */
    private var lastDirection = -1
    private var tempDirection = -1
    /**
     * -1 means no down event is being tracked; endSelection also sets it, so interception stops
     * until the next down.
     */
    private var pointerId = -1

    override fun onTouchEvent(unused: RecyclerView, e: MotionEvent) {
        SdkLogger2.d("SlideSelectionHelper", "onTouchEvent")
        if (itemDetailsLookup == null) return
        if (!tracker.canSlideSelection()) return
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {

            }

            MotionEvent.ACTION_MOVE -> {
                if (tracker.getLayoutType() == SelectionTracker.LAYOUT_TYPE.LIST) {
                    SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent in listMode")
                    // Jitter under 30 px skips the direction check; after a reset, lastMoveY is -1
                    // and the check always runs.
                    if (!isUserTingleInList(e)) {
                        // isSameDirectionInList ends the slide itself when the direction is reversed.
                        isSameDirectionInList(e)
                    }
                    // After a reversal has reset the state, this same event can start a new slide
                    // anchored at the item under the finger.
                    if (kickOffSlide(e)) {
                        if (!slideStarted) {
                            SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent SLIDE NOT START")
                            return
                        }
                        val ue: Boolean = isUserTingleInList(e)
                        if (!ue) {
                            // Example: lastMoveY 100 and y 150 record direction 0; a later y of
                            // 115 is jitter and changes nothing.
                            if (lastMoveY != -1f && e.y - lastMoveY > 0) {
                                lastDirection = 0
                            } else if (lastMoveY != -1f && e.y - lastMoveY < 0) {
                                lastDirection = 1
                            } else {
                                lastDirection = -1
                            }
                            lastMoveY = e.y
                        }
                        updateSlideSelection(e)
                    }
                } else {
                    SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent ")
                    if (kickOffSlide(e)) {
                        if (!slideStarted) {
                            SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent SLIDE NOT START")
                            return
                        }
                        updateSlideSelection(e)
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                SdkLogger2.d("SlideSelectionHelper", "handleCancelEvent ")
                // Cancel discards the provisional keys, while up merges them; the rest of the
                // reset is the same in both cases.
                tracker.clearProvisionalSelection()
                endSelection()
                slideStarted = false
                tempDirection = -1
                lastDirection = -1
                lastMoveY = -1f
                gridDragStarted = false
                slideListener?.onSlideSelectionEnd()
            }

            MotionEvent.ACTION_UP -> {
                SdkLogger2.d("SlideSelectionHelper", "handleUpEvent ")
                tracker.mergeProvisionalSelection()
                endSelection()
                slideStarted = false
                tempDirection = -1
                lastDirection = -1
                lastMoveY = -1f
                gridDragStarted = false
                slideListener?.onSlideSelectionEnd()
            }
        }
    }

    /**
     * Compares the latest move direction with the recorded one. Matching directions, or a newly
     * known direction after an unknown one, return true. Example: lastDirection 0 with y now below
     * lastMoveY gives tempDirection 1, so the slide ends and false is returned. While lastMoveY is
     * -1, tempDirection keeps its previous value.
     */
    private fun isSameDirectionInList(e: MotionEvent): Boolean {
        var result = false

        // 获取当前滑动方向
        if (lastMoveY == -1f) {
            SdkLogger2.d("SlideSelectionHelper", "mLastSlideStartedY is LAST_SLIDE_Y_NOT_START, begin move")
        } else if (e.y - lastMoveY > 0) {
            tempDirection = 0
        }
        if (lastMoveY != -1f && e.y - lastMoveY < 0) {
            tempDirection = 1
        }
        SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> mLastSlideStartedDirection $lastDirection")
        SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> mTempSlideStartedDirection $tempDirection")
        // Both -1 counts as the same direction, so the first move after a reset never ends the
        // slide.
        result = if (tempDirection == lastDirection || (lastDirection == -1 && tempDirection != -1)) {
            true
        } else {
            false
        }
        if (result && tempDirection == 0) {
            SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> 方向相同，向下滑动")
        }
        if (result && tempDirection == 1) {
            SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> 方向相同，向上滑动")
        }
        if (result && tempDirection == -1) {
            SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> 方向相同，刚开始，未滑动")
        }
        if (!result) {
            if (tempDirection == 0) {
                SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> 方向相反-new往下")
            }
            if (tempDirection == 1) {
                SdkLogger2.d("SlideSelectionHelper", "isSameDirectionInList -> 方向相反-new往上")
            }

            // 执行相关操作
            SdkLogger2.d("SlideSelectionHelper", "handleDiffDirectionEvent")
            tracker.clearProvisionalSelection()
            endSelection()
            slideStarted = false
            tempDirection = -1
            lastDirection = -1
            lastMoveY = -1f
            gridDragStarted = false
            slideListener?.onSlideSelectionEnd()
        }
        return result
    }

    /**
     * True only when a move was recorded and the y change since then is under 30 px.
     */
    private fun isUserTingleInList(e: MotionEvent): Boolean {
        var isUserTingleInList = false

        if (lastMoveY != -1f && abs(e.y - lastMoveY) < 30f) {
            isUserTingleInList = true
            SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent -> isUserTingleInList true")
        } else {
            SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent -> isUserTingleInList false")
        }

        return isUserTingleInList
    }

    /**
     * tracker.endRange also clears the provisional keys, so callers that merge must do so before
     * calling this.
     */
    private fun endSelection() {
        SdkLogger2.d("SlideSelectionHelper", "endSelection ")
        autoScroller?.reset()
        autoScroller = null
        tracker.endRange()
        downX = -1f
        downY = -1f
        pointerId = -1
    }

    override fun onInterceptTouchEvent(unused: RecyclerView, e: MotionEvent): Boolean {
        if (itemDetailsLookup == null) return false
        if (!tracker.canSlideSelection()) return false
        val action = e.actionMasked
        return when (action) {
            // Never intercepts the down itself; it only records the start point for the grid slop
            // check.
            MotionEvent.ACTION_DOWN -> {
                handleInterceptedDownEvent(e)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pointerId = -1
                tracker.setLongPressIndex(-1)
                SdkLogger2.d("SlideSelectionHelper", "onInterceptTouchEvent longPressIndex: ${tracker.getLongPressIndex()}")
                false
            }

            MotionEvent.ACTION_MOVE -> {
                handleInterceptedMove(e)
            }

            else -> {
                false
            }
        }
    }

    /**
     * Clearing the long-press index here means a long press must set it again during this gesture
     * for kickOffSlide to preserve that item's state.
     */
    private fun handleInterceptedDownEvent(e: MotionEvent): Boolean {
        tracker.setLongPressIndex(-1)
        SdkLogger2.d("SlideSelectionHelper", "handleInterceptedDownEvent ")
        pointerId = e.getPointerId(0)
        downX = e.x
        downY = e.y
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    private fun handleInterceptedMove(e: MotionEvent): Boolean {
        // In a list, any move that passes these checks is intercepted at once.
        if (!tracker.isInSelectionMode() || !tracker.canMultipleSelect()) return false
        if (!inSelectionHotspot(e)) return false
        if (pointerId == -1) {
            SdkLogger2.w("SlideSelectionHelper", "handleInterceptedMoveEvent INVALID_POINTER")
            return false
        }

        if (tracker.getLayoutType() == SelectionTracker.LAYOUT_TYPE.GRID) {
            if (!gridDragStarted) {
                // The pointer from the down event is tracked, so the distance is measured for the
                // same finger even with several pointers down.
                val pointerIndex: Int = e.findPointerIndex(pointerId)
                val x: Float = e.getX(pointerIndex)
                val y: Float = e.getY(pointerIndex)
                val dx = abs(x - downX)
                val dy = abs(y - downY)
                SdkLogger2.d("SlideSelectionHelper", "handleInterceptedMoveEvent xDiff : $dx, yDiff: $dy")
                // Intercept only once the pointer has crossed the touch slop and moves
                // more along the x axis than along the y axis.
                if (dx * dx > SelectionFactory.getTouchSlopSquared() && dx > dy) {
                    SdkLogger2.d("SlideSelectionHelper", "handleInterceptedMoveEvent true")
                    gridDragStarted = true
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * When an item is found under the touch, its own hotspot decides; otherwise the touch helper's
     * mapping, such as the zone past the last item, decides.
     */
    private fun inSelectionHotspot(e: MotionEvent): Boolean {
        SdkLogger2.d("SlideSelectionHelper", "inSelectionHotspot e.y: ${e.y} ")
        itemDetailsLookup?.getItemDetails(e)?.let {
            SdkLogger2.d("SlideSelectionHelper", "inSelectionHotspot ITEM")
            return it.inSelectionHotspot(e)
        }

        // not on item && not in empty space below last glidedItem: no hotTarget
        return touchHelper.getItemPositionAt(e) != -1
    }

    /**
     * Starts the slide only over an item with a non-null key; otherwise it returns false and the
     * move is ignored.
     */
    private fun kickOffSlide(event: MotionEvent): Boolean {
        if (slideStarted) return true
        val item = itemDetailsLookup?.getItemDetails(event) ?: return false
        SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent KICK OFF position : ${item.getPosition()}")
        val key = item.getSelectionKey() ?: return false
        val position = item.getPosition()

        // If the item at the kick off point is the long-pressed one, keep its current state.
        val select = if (tracker.getLongPressIndex() != -1 && position == tracker.getLongPressIndex()) {
            tracker.isItemSelected(key)
        } else if (tracker.isItemSelected(key)) {
            false
        } else {
            true
        }
        SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent KICK OFF SLIDE selected : $select")
        if (select) {
            tracker.selectItem(key)
        } else {
            tracker.deselectItem(key)
        }
        // The range is anchored after the toggle, so anchorRange records the anchor's new state.
        tracker.anchorRange(position, key)
        SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent layoutType: ${tracker.getLayoutType()}")
        autoScroller = AutoScrollerFactory.create(scrollConfig, tracker.getLayoutType(), tracker.getScrollThresholdRatio())
        slideStarted = true
        slideListener?.onSlideSelectionStart()
        return true
    }

    private fun updateSlideSelection(e: MotionEvent) {
        // The range is extended whenever a position is found; the scroller still gets the point
        // afterwards, so it can scroll while the range grows.
        val lastGlideItemPos = touchHelper.getItemPositionAt(e)
        SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent lastGlidedItemPos : $lastGlideItemPos")
        if (lastGlideItemPos != -1) {
            tracker.extendProvisionalRange(lastGlideItemPos)
        } else if (!touchHelper.isTouchActive()) {
            autoScroller?.stop()
            return
        } else {
            SdkLogger2.d("SlideSelectionHelper", "handleMoveEvent not scroll to top, continue scroll")
        }
        val normalizedPoint: Point = TouchPointUtils.toPoint(e)
        // Without a scroller (no slide has started, or it has ended), nothing further happens.
        val scroller = autoScroller ?: return
        scroller.updateLocation(normalizedPoint)
    }

    /**
     * Passing null removes the listener; it is told of each slide start and of every end, whether
     * by up, cancel or a direction reversal.
     */
    fun setSlideSelectionStateListener(slideListener: OnSlideSelectionStateListener?) {
        this.slideListener = slideListener
    }

    companion object {
        /** Squared touch slop of the application context, read once. */
        val lazyDefaultFactory: Lazy<Int> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, TouchSlopSquaredProvider)
    }
}
