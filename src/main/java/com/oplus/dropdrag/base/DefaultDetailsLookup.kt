package com.oplus.dropdrag.base

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.recycleview.ItemDetailsLookup

/**
 * Finds the child of the list under a touch and the details its [SelectionViewHolder] carries.
 */
class DefaultDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Int>() {
    override fun getItemDetails(e: MotionEvent): ItemDetails<Int>? {
        val view = getItemView(e) ?: return null
        @Suppress("UNCHECKED_CAST")
        return (recyclerView.getChildViewHolder(view) as? SelectionViewHolder<Int>)?.itemDetails
    }

    override fun getItemView(e: MotionEvent): View? = recyclerView.findChildViewUnder(e.x, e.y)
}
