package com.oplus.dropdrag

/**
 * Autoscroller for list layouts: scrolls the host like [ViewAutoScroller] while the pointer lies in
 * the top or bottom band of the list.
 */
internal class ListAutoScroller(
    host: AutoScroller2,
    layoutType: SelectionTracker.LAYOUT_TYPE,
    scrollRatio: Float
) : ViewAutoScroller(host, layoutType, scrollRatio)
