package com.oplus.dropdrag

import android.view.MotionEvent
import com.oplus.dropdrag.recycleview.ItemDetailsLookup

/**
 * Default no-op for [OnItemClickListener]
 */
class NoOpItemClickListener: OnItemClickListener {
    /**
     * Always returns false, so the item click is reported as not consumed.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails, e: MotionEvent): Boolean {
        return false
    }
}
