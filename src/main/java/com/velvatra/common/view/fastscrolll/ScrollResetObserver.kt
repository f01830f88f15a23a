/*
 * Resets the scroller's maxScrolledPosition to 0 whenever the adapter reports a full change or
 * removed items, so the cap on drag jumps is rebuilt.
 */
package com.velvatra.common.view.fastscrolll

import androidx.recyclerview.widget.RecyclerView

internal class ScrollResetObserver(private val scroller: RecyclerViewFastScroller) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        super.onChanged()
        scroller.maxScrolledPosition = 0
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        scroller.maxScrolledPosition = 0
    }
}
