/*
 * Supplies the selection setup: the shared touch slop value, and a SlideSelectionHelper wired to a
 * tracker, an optional item lookup, a touch helper and a scroll host.
 */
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
    fun <K> createDetector(
        tracker: RecycleSelectionTracker<K>,
        detailsLookup: ItemDetailsLookup<K>?,
        recyclerView: RecyclerView,
        scrollHost: RecyclerViewScrollHost
    ): SlideSelectionHelper<K> {
        // Each detector gets its own touch helper, built for the tracker's layout type.
        val touchHelpers = RecyclerViewTouchHelper(recyclerView, tracker.getLayoutType())
        return SlideSelectionHelper(tracker, detailsLookup, touchHelpers, scrollHost)
    }
}
