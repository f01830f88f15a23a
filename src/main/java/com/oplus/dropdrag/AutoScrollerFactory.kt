/*
 * Chooses the auto-scroller by layout type: GRID gets a ViewAutoScroller and any other type a
 * ListAutoScroller, each with the given host and scroll ratio.
 */
package com.oplus.dropdrag

/**
 * 用于创建不同类型的自动滚动器
 */
internal object AutoScrollerFactory {
    @JvmStatic
    fun create(
        host: AutoScroller2,
        layoutType: SelectionTracker.LAYOUT_TYPE,
        scrollRatio: Float
    ): AutoScroller {
        return if (layoutType == SelectionTracker.LAYOUT_TYPE.GRID) {
            ViewAutoScroller(host = host, layoutType = layoutType, scrollRatio)
        } else {
            ListAutoScroller(host = host, layoutType = layoutType, scrollRatio)
        }
    }
}
