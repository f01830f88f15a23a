/*
 * Hooks into RecyclerView fling dispatch; a true return consumes the fling, so no scroll starts
 * from it.
 */
package com.oplus.filemanager.picker.category

import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表已在顶部时，拦截纵向速度低于1500的fling
 */
class FlingLimitListener(private val recyclerView: COUIRecyclerView) : RecyclerView.OnFlingListener() {
    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        // Upward flings have negative velocities, so they also pass the < 1500 test while the list
        // is at its top.
        return !recyclerView.canScrollVertically(-1) && velocityY < 1500
    }
}
