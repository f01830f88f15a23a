/*
 * When a span change animation completes, scrolls the grid back to its first position and then
 * sets the span count to the stored scan mode.
 */
package com.oplus.filemanager.category.album.ui

import app.animation.SpanChangeListener

class ScrollToTopAndScanCallback(
    private val fragment: AlbumFragment,
    private val scanMode: Int,
) : SpanChangeListener {
    override fun onComplete() {
        val layoutManager = this.fragment.getGridLayoutManager()
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0)
        }
        this.fragment.setGridSpanCount(this.scanMode)
    }
}
