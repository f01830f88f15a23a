/*
 * Keeps the tracker's range selection in step with the adapter. Inserting, moving or removing
 * items ends the current range through endRange, while whole-list and ranged change notifications
 * leave it untouched.
 */
package com.oplus.dropdrag

import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.recycleview.RecycleSelectionTracker

class SelectionAdapterObserver(val mSelectionTracker: RecycleSelectionTracker<*>): RecyclerView.AdapterDataObserver(){
    override fun onChanged() {
        //NO-OP.
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        //NO-OP
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        mSelectionTracker.endRange()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        mSelectionTracker.endRange()

    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        mSelectionTracker.endRange()
    }
}
