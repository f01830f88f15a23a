package com.velvatra.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.GridAdapter

/**
 * The offsets of the footer row under a grid (the "N items" line). It spans every column, so it
 * takes no side offsets, only the grid's spacing above it.
 */
class StickyFooterDelegation {

    /** Whether [view] is the footer of a grid whose adapter marks one. */
    fun isStickyFooter(parent: RecyclerView, view: View): Boolean {
        val adapter = parent.adapter as? GridAdapter ?: return false
        val position = parent.getChildAdapterPosition(view)
        return position != RecyclerView.NO_POSITION && adapter.needsOffset(position)
    }

    fun applyItemOffsets(
        spacing: Int,
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.set(0, spacing, 0, 0)
    }
}
