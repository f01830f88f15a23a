/*
 * Batch buffer carrying a content uri and a hasDir flag for subclasses.
 */
package com.oplus.fileservice.operate.internal.delete

import android.net.Uri
import batch.BatchBuffer

abstract class UriBatchAction(val uri: Uri, batchSize: Int) : BatchBuffer(batchSize) {
    var hasDir = false
}
