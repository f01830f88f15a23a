/*
 * Buffers paths, and on flush requests one media scan tagged _recycle_restore for them before
 * clearing.
 */
package com.oplus.fileservice.operate.internal.delete

import app.compat2.MediaScanHelper
import batch.BatchBuffer

class RestoreAction(batchSize: Int = 50) : BatchBuffer(batchSize) {
    override fun flush() {
        if (items.size > 0) {
            MediaScanHelper.sendMultiDirMediaScanner(items, "_recycle_restore")
            items.clear()
        }
    }
}
