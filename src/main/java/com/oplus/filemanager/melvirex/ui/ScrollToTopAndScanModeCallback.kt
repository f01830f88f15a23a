/*
 * After a span change completes, scrolls the fragment's list to position 0 and then applies the
 * new scan mode.
 */
package com.oplus.filemanager.melvirex.ui

import app.animation.SpanChangeListener

internal class ScrollToTopAndScanModeCallback(
    private val fragment: FileDriveFragment,
    private val scanMode: Int,
) : SpanChangeListener {
    override fun onComplete() {
        getLayoutManagerOf(fragment)?.scrollToPosition(0)
        onScanModeChanged(fragment, scanMode)
    }
}
