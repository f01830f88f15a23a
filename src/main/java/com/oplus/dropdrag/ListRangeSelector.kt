package com.oplus.dropdrag

import kotlin.math.max
import kotlin.math.min

/**
 * A range anchored at [begin] whose items take the anchor's selection state as the range grows.
 * Items that leave the range when it shrinks take the opposite state. The anchor itself is never
 * changed here.
 */
internal open class ListRangeSelector(
    begin: Int,
    callbacks: RangeSelectionUpdater,
    private val anchorSelected: Boolean
) : SelectionRange(begin, callbacks) {

    override fun moveTo(position: Int) {
        if (position < 0 || position == end) {
            return
        }
        val old = end
        end = position
        if (old != SelectionTracker.NO_INT_ITEM_ID) {
            if (old > begin && position < old) {
                notifyRange(max(position, begin) + 1, old, begin, !anchorSelected)
            } else if (old < begin && position > old) {
                notifyRange(old, min(position, begin) - 1, begin, !anchorSelected)
            }
        }
        notifyRange(min(begin, position), max(begin, position), begin, anchorSelected)
    }
}
