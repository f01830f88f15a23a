/*
 * Forwards each gesture callback to the listener registered in a ToolTypeDelegates table for the
 * event's tool type. When that slot is empty, it falls back to a plain BaseGestureListener, whose
 * callbacks return false. Every call casts the chosen delegate to BaseGestureListener, so anything
 * stored through setDelegateForToolType must be one at runtime.
 */
package com.oplus.dropdrag

import android.view.MotionEvent
import com.oplus.dropdrag.recycleview.MotionInputHandler

/**
 * Implementation of a [BaseGestureListener] that delegates to other gesture listeners
 * based on tool type (e.g. finger, stylus, etc).
 */
class GestureRouter: BaseGestureListener() {
    /**
     * Five slots indexed by tool type, all empty until a delegate is assigned.
     */
    val delegateRouter: ToolTypeDelegates
    init {
        delegateRouter = ToolTypeDelegates(BaseGestureListener())
    }

    /**
     * Assigns a delegate for tool type [toolType]; values outside 0..4 are ignored.
     */
    fun setDelegateForToolType(@ToolType toolType:Int, delegate:MotionInputHandler<*>){
        // The range matches the five-slot list; an index outside it would throw on assignment.
        if (toolType in 0..4) {
            delegateRouter.delegates[toolType] = delegate
        }
    }

    override fun onDragStart(e: MotionEvent):Boolean{
        // The default delegate answers false here, which leaves the drag event unhandled.
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onDragStart(e)
    }
    override fun onDragCancel(e: MotionEvent):Boolean{
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onDragCancel(e)
    }

    override fun onDragEnd(e: MotionEvent):Boolean{
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onDragEnd(e)
    }

    override fun onDoubleTap(e: MotionEvent):Boolean {
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onDoubleTap(e)
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onDoubleTapEvent(e)
    }

    override fun onDown(e: MotionEvent): Boolean {
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onDown(e)
    }

    override fun onFling(event:MotionEvent?, e2:MotionEvent, velocityX:Float, velocityY:Float
    ):Boolean {
        // Fling and scroll choose the delegate from e2, because the first event may be null.
        return (delegateRouter.getDelegate(e2) as BaseGestureListener).onFling(event, e2, velocityX, velocityY)
    }


    /**
     * There is no result to pass back; the delegate's handling is the only effect.
     */
    override fun onLongPress(e: MotionEvent) {
        (delegateRouter.getDelegate(e) as BaseGestureListener).onLongPress(e)
    }

    override fun onScroll(
        event:MotionEvent?, e2:MotionEvent, distanceX:Float, distanceY:Float
    ): Boolean {
        return (delegateRouter.getDelegate(e2) as BaseGestureListener).onScroll(event, e2, distanceX, distanceY)
    }

    override fun onShowPress(e: MotionEvent) {
        (delegateRouter.getDelegate(e) as BaseGestureListener).onShowPress(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onSingleTapConfirmed(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return (delegateRouter.getDelegate(e) as BaseGestureListener).onSingleTapUp(e)
    }
}
