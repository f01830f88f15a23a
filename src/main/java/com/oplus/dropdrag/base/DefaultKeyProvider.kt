package com.oplus.dropdrag.base

import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.recycleview.ItemKeyProvider

/**
 * Reads the key of a position from its bound [SelectionViewHolder]; positions without a bound
 * holder have no key.
 */
class DefaultKeyProvider(private val recyclerView: RecyclerView) : ItemKeyProvider<Int>() {
    override fun getKey(position: Int): Int? {
        val holder = recyclerView.findViewHolderForAdapterPosition(position) as? SelectionViewHolder<*>
        return holder?.itemDetails?.selectionKey as? Int
    }
}
