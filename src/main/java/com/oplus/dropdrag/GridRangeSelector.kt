package com.oplus.dropdrag

/**
 * Range of a grid layout: adapter positions run row by row, so the range is the same run of
 * positions as in a list.
 */
internal class GridRangeSelector(
    begin: Int,
    callbacks: RangeSelectionUpdater,
    anchorSelected: Boolean
) : ListRangeSelector(begin, callbacks, anchorSelected)
