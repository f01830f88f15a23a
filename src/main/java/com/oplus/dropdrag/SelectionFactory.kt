package com.oplus.dropdrag

import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.dropdrag.recycleview.RecyclerViewTouchHelper
import com.oplus.dropdrag.recycleview.RecycleSelectionTracker
import com.oplus.dropdrag.recycleview.SlideSelectionHelper

object SelectionFactory {
    fun getTouchSlopSquared():Int{
        return SlideSelectionHelper.lazyDefaultFactory.value
    }
    fun createDetector(
        selectionMgr: RecycleSelectionTracker,
        lookup: ItemDetailsLookup?,
        recyclerView: RecyclerView,
        scrollerHost: RecyclerViewScrollHost
    ): SlideSelectionHelper {
        // Each call builds a fresh touch helper. Its layout type comes from the tracker's
        // selection delegate, so helper and tracker share one layout type.
        val touchHelpers = RecyclerViewTouchHelper(recyclerView, selectionMgr.getSelectionDelegate().getLayoutType())
        return SlideSelectionHelper(selectionMgr, lookup, touchHelpers, scrollerHost)
    }
}
