/*
 * Runs when a span change finishes: scrolls the recent fragment's grid back to the top, then
 * applies the given scan mode.
 */
package com.oplus.filemanager.picker.recent

import app.animation.SpanChangeListener

class ScrollAndScanCallback(
    private val fragment: PickerRecentFragment,
    private val scanMode: Int
) : SpanChangeListener {
    override fun onComplete() {
        val gridLayoutManager = fragment.layoutManager
        gridLayoutManager?.scrollToPosition(0)
        fragment.setScanMode(scanMode)
    }
}
