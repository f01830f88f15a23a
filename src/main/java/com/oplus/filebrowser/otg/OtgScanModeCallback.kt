/*
 * When the span change completes, scrolls the list back to the top, then applies the scan mode
 * given at construction.
 */
package com.oplus.filebrowser.otg

import app.animation.SpanChangeListener

class OtgScanModeCallback(
    private val fragment: OtgFileFragment,
    private val scanMode: Int
) : SpanChangeListener {

    override fun onComplete() {
        fragment.getLayoutManagerOf()?.scrollToPosition(0)
        fragment.applyViewMode(scanMode)
    }
}
