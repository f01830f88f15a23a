package com.oplus.filemanager.recent.decoration

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the recent list's decorations: holds the grid's column count, which the list page
 * updates when the window changes size.
 */
abstract class BaseRecentItemDecoration(protected val activity: FragmentActivity) : RecyclerView.ItemDecoration() {

    var columnCount: Int = 1
        private set

    fun init(columnCount: Int) {
        this.columnCount = columnCount
    }

    fun setSpanCount(count: Int) {
        columnCount = count
    }

    fun getSpanCount(): Int = columnCount

    fun refreshItemSpace(spanCount: Int) {
        columnCount = spanCount
    }

    /** Called after the window changed size, for what the decoration derives from it. */
    abstract fun onScreenChanged()
}
