/*
 * Consumes vertical flings while the list is already at the top, unless the fling is fast enough.
 * Returning false lets RecyclerView run its normal fling.
 */
package com.oplus.filemanager.main.ui.category

import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView

class FlingListener(
    private val recyclerView: COUIRecyclerView
) : RecyclerView.OnFlingListener() {
    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        val canScrollTop = recyclerView.canScrollVertically(-1) // -1 表示向上
        // For example, at the top with velocityY 800 this returns true, so the fling is swallowed.
        // With velocityY 1500 or more, or with room left to scroll up, the fling proceeds.
        if (canScrollTop || velocityY >= 1500) {
            return false
        }
        return true
    }
}
