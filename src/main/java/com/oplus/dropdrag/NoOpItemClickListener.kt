/*
 * Item-click listener that ignores every item and event by returning false, so no click is
 * consumed.
 */
package com.oplus.dropdrag

import android.view.MotionEvent
import com.oplus.dropdrag.recycleview.ItemDetailsLookup

/**
 * Default no-op for [OnItemClickListener]
 */
class NoOpItemClickListener<K>: OnItemClickListener<K> {
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<K>, e: MotionEvent): Boolean {
        return false
    }
}
