/*
 * Wraps the given RecyclerView in a new RecyclerViewScrollHost on each call.
 */
package com.oplus.dropdrag

import androidx.recyclerview.widget.RecyclerView

object DragScrollerFactory {
    fun create(recyclerView: RecyclerView): RecyclerViewScrollHost {
        return RecyclerViewScrollHost(recyclerView)
    }

}
