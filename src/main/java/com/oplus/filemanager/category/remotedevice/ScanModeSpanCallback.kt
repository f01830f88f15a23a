/*
 * Runs when a span change finishes. It logs the scan mode and skip flag, resets the grid to the
 * top, and then rebuilds the adapter for the new scan mode. In this callback, needSkipAnimation
 * only appears in the log.
 */
package com.oplus.filemanager.category.remotedevice

import com.velvatra.common.utils.FileLogger
import app.animation.SpanChangeListener

class ScanModeSpanCallback(
    private val scanMode: Int,
    private val needSkipAnimation: Boolean,
    private val fragment: CategoryRemoteFileFragment,
) : SpanChangeListener {
    override fun onComplete() {
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "startScanModeObserver onSpanChangeCallback $scanMode, needSkipAnimation $needSkipAnimation"
        )
        // Scrolling happens before the adapter refresh, so the new layout starts at position 0.
        fragment.gridLayoutManager?.scrollToPosition(0)
        fragment.refreshScanModeAdapter(scanMode)

    }
}
