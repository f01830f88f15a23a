/*
 * Buffers paths and, on flush, requests one media scan for the whole batch and then empties the
 * buffer. An empty buffer sends nothing.
 */
package com.velvatra.recyclebin.operation

import android.provider.MediaStore
import app.compat2.MediaScanHelper

class MediaScanAction(batchSize: Int = BATCH_SIZE) : UriBatchAction(MediaStore.Files.getContentUri("external"), batchSize) {
    override fun flush() {
        if (items.isNotEmpty()) {
            MediaScanHelper.sendMultiDirMediaScanner(items, MEDIA_SCAN_PATH)
            items.clear()
        }
    }

    companion object {
        private const val BATCH_SIZE = 50
        private const val MEDIA_SCAN_PATH = "_recycle_delete"
    }
}
