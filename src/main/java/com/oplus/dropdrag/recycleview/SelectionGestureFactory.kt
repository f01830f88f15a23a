package com.oplus.dropdrag.recycleview

import android.content.Context
import com.oplus.dropdrag.GestureRouter
import com.oplus.dropdrag.recycleview.SelectionPredicates.SelectionPredicate

abstract class SelectionGestureFactory {
    companion object {
        /**
         * Builds a DragSelectionDetector, passing every argument through as given, including a
         * null lookup.
         */
        fun create(
            context: Context,
            selectionTracker: RecycleSelectionTracker,
            gestureRouter: GestureRouter,
            mItemDetailsLookup: ItemDetailsLookup?,
            selectionPredicate: SelectionPredicate
        ): DragSelectionDetector {
            return DragSelectionDetector(
                context,
                selectionTracker,
                gestureRouter,
                mItemDetailsLookup,
                selectionPredicate,
            )
        }
    }
}
