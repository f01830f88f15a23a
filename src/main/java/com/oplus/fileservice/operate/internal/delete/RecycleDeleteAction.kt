/*
 * Buffers paths under the external files uri; flush never uses the uri and only requests a media
 * scan tagged _recycle_delete, then clears.
 */
package com.oplus.fileservice.operate.internal.delete

import android.provider.MediaStore
import app.compat2.MediaScanHelper

class RecycleDeleteAction(batchSize: Int = 50) : UriBatchAction(MediaStore.Files.getContentUri("external"), batchSize) {
    override fun flush() {
        if (items.size > 0) {
            MediaScanHelper.sendMultiDirMediaScanner(items, "_recycle_delete")
            items.clear()
        }
    }
}
