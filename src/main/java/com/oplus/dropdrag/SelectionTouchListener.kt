package com.oplus.dropdrag

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.recycleview.DragSelectionDetector
import com.oplus.dropdrag.recycleview.SlideSelectionHelper

/**
 * Touch listener installed on the [RecyclerView], dispatching observed events to the builder's
 * item touch listener, the [DragSelectionDetector] and the delegate for the event's tool type.
 */
class SelectionTouchListener<K>(detector: DragSelectionDetector<K>, builder: RecycleSelectionBuilder<K>) :
    RecyclerView.OnItemTouchListener {
    private val toolTypeRouter: ToolTypeDelegates
    private val detector: DragSelectionDetector<K>
    private val selectionBuilder: RecycleSelectionBuilder<K>
    init {
        // Every tool type starts with no delegate, so this no-op listener handles it until
        // setDelegateForToolType assigns one.
        toolTypeRouter = ToolTypeDelegates(
            NoOpItemTouchListener()
        )
        this.detector = detector
        selectionBuilder = builder

    }
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // The builder's listener is asked first; if it intercepts, neither the tool-type delegate
        // nor the detector sees this event.
        if (selectionBuilder.mOnItemTouchListener != null){
            if (selectionBuilder.mOnItemTouchListener!!.onInterceptTouchEvent(rv, e)){
                return true
            }
        }
        return interceptTouch(rv, e)
    }

    private fun interceptTouch(rv:RecyclerView, e: MotionEvent):Boolean{
        var intercept: Boolean
        val delegate: RecyclerView.OnItemTouchListener =  toolTypeRouter.getDelegate(e) as RecyclerView.OnItemTouchListener
        intercept = delegate.onInterceptTouchEvent(rv, e)
        // `or` evaluates both sides, so the detector sees every event even when the delegate has
        // already intercepted.
        return detector.handleInterceptTouch(e) or intercept
    }
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (selectionBuilder.mOnItemTouchListener != null){
            // Unlike interception, the builder's listener never stops dispatch; the detector and
            // delegate always run afterwards.
            selectionBuilder.mOnItemTouchListener!!.onTouchEvent(rv, e)
        }
        dispatchTouch(rv, e)
    }
    private fun dispatchTouch(rv: RecyclerView, e: MotionEvent) {
        detector.handleTouch(e)
        val delegate: RecyclerView.OnItemTouchListener = toolTypeRouter.getDelegate(e) as RecyclerView.OnItemTouchListener
        delegate.onTouchEvent(rv, e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    /**
     * Assigns a [SlideSelectionHelper] delegate to use with touch events when user is interacting
     * with the specified tool type (e.g. mouse or stylus). Values outside 0..4 are ignored.
     */
    fun setDelegateForToolType(
        @ToolType toolType: Int,
        delegate: SlideSelectionHelper<*>
    ) {
        // ToolTypeDelegates holds exactly five fixed slots, so a larger index would throw.
        if (toolType in 0..4) {
            toolTypeRouter.delegates.set(toolType, delegate)
        }
    }

}
