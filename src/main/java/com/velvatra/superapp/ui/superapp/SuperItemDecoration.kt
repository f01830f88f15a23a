/*
 * Wraps a grid spacing decoration so that, in multi-column layouts backed by SuperListAdapter, one
 * view type gets no spacing while every other item gets the delegate's offsets. wrapDecoration
 * wraps only grid decorations and returns any other decoration unchanged.
 */
package com.velvatra.superapp.ui.superapp

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseItemDecoration
import app.grid.GridSpacingDecoration as GridItemDecoration

class SuperItemDecoration(private val delegate: GridItemDecoration) : BaseItemDecoration() {
    companion object {
        fun wrapDecoration(baseDecoration: BaseItemDecoration): BaseItemDecoration {
            return if (baseDecoration is GridItemDecoration) {
                SuperItemDecoration(baseDecoration)
            } else {
                baseDecoration
            }
        }
    }

    init {
        // Starts from the delegate's span count; refreshSpanCount later pushes this wrapper's
        // count back into the delegate.
        this.setSpanCount(delegate.getSpanCount())
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With a single column the type check is skipped and every item uses the delegate's
        // offsets.
        if (this.getSpanCount() > 1) {
            val adapter = parent.adapter
            if (adapter is SuperListAdapter) {
                val pos = parent.getChildViewHolder(view).adapterPosition
                // A holder that is not bound to an adapter slot has no type to look up, so it
                // falls through to the delegate.
                if (pos != RecyclerView.NO_POSITION) {
                    val type = adapter.getItemViewType(pos)
                    // Items of this view type get no offsets from the grid delegate
                    if (type == 999) {
                        return
                    }
                }
            }
        }

        delegate.getItemOffsets(outRect, view, parent, state)
    }

    override fun refreshSpanCount() {
        delegate.setSpanCount(this.getSpanCount())
    }
}
