/*
 * Adapts a RecyclerView to the AutoScroller2 host. Scroll steps run as runnables posted for the
 * next animation frame and are cancelled with removeCallbacks, and offsets scroll vertically only.
 * The getters return the view's bottom, top and height in pixels rather than any scroll position.
 */
package com.oplus.dropdrag

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewScrollHost(private val recyclerView: RecyclerView) : AutoScroller2() {

    override fun postOnScroll(runnable: Runnable) {
        ViewCompat.postOnAnimation(recyclerView, runnable)
    }

    override fun removeScrollCallback(runnable: Runnable) {
        recyclerView.removeCallbacks(runnable)
    }

    override fun getScrollOffset(): Int = recyclerView.bottom

    override fun setScrollOffset(offset: Int) {
        SdkLogger2.logVerbose("Scrolling view by: $offset")
        recyclerView.scrollBy(0, offset)
    }

    override fun getScrollState(): Int {
        return recyclerView.top
    }

    override fun getScrollRange(): Int {
        return recyclerView.height
    }

    public var lastPosition: Int = -1
}
