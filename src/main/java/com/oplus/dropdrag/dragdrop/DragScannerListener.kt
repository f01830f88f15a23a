package com.oplus.dropdrag.dragdrop

import androidx.annotation.Keep

/**
 * Receives the result of a [DragDropScanner] on the main thread, or null when nothing was scanned.
 */
@Keep
interface DragScannerListener {
    fun onDragScanFinished(result: DragScanResult?)
}
