package com.oplus.filemanager.parentchild.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.sidebar.SideCategory

/**
 * A class-panel row that can be reordered: its drag handle shows, and pressing it while the list
 * is edited starts the row's drag.
 */
class ClassPanelItemHolder(context: Context, itemView: View) : ClassPanelBaseOptionHolder(context, itemView) {

    @SuppressLint("ClickableViewAccessibility")
    fun bind(
        bean: SideCategory,
        selectionMode: Boolean,
        disabled: Boolean,
        onClassPanelCountCallback: (type: Int, count: Long) -> Unit,
        onItemViewCallback: (View, SideCategory) -> Unit,
        onItemDragCallback: (RecyclerView.ViewHolder) -> Unit
    ) {
        bind(bean, selectionMode, disabled, onClassPanelCountCallback, onItemViewCallback)
        dragView.visibility = View.VISIBLE
        dragView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN && this.selectionMode) {
                onItemDragCallback(this)
            }
            false
        }
    }
}
