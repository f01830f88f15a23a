/*
 * When the span change completes, jumps the list back to position 0 and then applies the grid span
 * for the stored scan mode.
 */
package com.oplus.filebrowser

import app.animation.SpanChangeListener

/** 回到顶部并应用扫描模式。 */
class ScrollAndScanAction(private val fragment: FileBrowserFragment, private val scanMode: Int) : SpanChangeListener {
    override fun onComplete() {
        fragment.mLayoutManager?.scrollToPosition(0)
        fragment.applyGridSpan(scanMode)
    }

}
