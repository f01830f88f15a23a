/*
 * Base for batch buffers tied to a content URI, plus a directory flag.
 */
package com.velvatra.recyclebin.operation

import android.net.Uri
import batch.BatchBuffer

abstract class UriBatchAction(
    val uri: Uri,
    batchSize: Int
) : BatchBuffer(batchSize) {

    var hasDir = false

}
