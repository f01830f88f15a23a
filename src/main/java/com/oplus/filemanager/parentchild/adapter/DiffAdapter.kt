/*
 * Base RecyclerView adapter for a list of SideCategory items. setItemsWithDiff swaps in the new
 * list, then lets DiffUtil compare old and new and send precise insert, remove, move and change
 * notifications to this adapter.
 */
package com.oplus.filemanager.parentchild.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.sidebar.SideCategory
import app.ui.collapse.ListDiffCallback

abstract class DiffAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<SideCategory> = mutableListOf()

    /**
     * Items match by categoryType and are unchanged when equal. oldItems must be the list on
     * screen before this call, or the dispatched positions will not match the RecyclerView's
     * state.
     */
    fun setItemsWithDiff(newItems: List<SideCategory>, oldItems: List<SideCategory>) {
        items = newItems
        val diffResult = DiffCallback(
            oldItems,
            newItems,
            itemsTheSame = { oldItem, newItem -> oldItem.categoryType == newItem.categoryType },
            contentsTheSame = { oldItem, newItem -> oldItem == newItem }
        )
        DiffUtil.calculateDiff(diffResult).dispatchUpdatesTo(this)
    }

     class DiffCallback(
        oldList: List<SideCategory>,
        newList: List<SideCategory>,
        itemsTheSame: (SideCategory, SideCategory) -> Boolean,
        contentsTheSame: (SideCategory, SideCategory) -> Boolean
    ) : ListDiffCallback<SideCategory>(oldList, newList, itemsTheSame, contentsTheSame)
}
