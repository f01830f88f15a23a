/*
 * Builds a DragSelectionDetector from a tracker, router, optional item lookup and selection
 * predicate, passing the context straight through. The factory keeps no reference to the detector
 * it returns.
 */
package com.oplus.dropdrag.recycleview

import android.content.Context
import com.oplus.dropdrag.GestureRouter
import com.oplus.dropdrag.recycleview.SelectionPredicates.SelectionPredicate

abstract class SelectionGestureFactory {
    companion object {
        fun <K> create(
            context: Context,
            tracker: RecycleSelectionTracker<K>,
            router: GestureRouter,
            itemDetailsLookup: ItemDetailsLookup<K>?,
            canSelectionPredicate: SelectionPredicate<K>
        ): DragSelectionDetector<K> {
            return DragSelectionDetector(
                context,
                tracker,
                router,
                itemDetailsLookup,
                canSelectionPredicate,
            )
        }
    }
}
