/*
 * Deletes rows from a content URI in batches by matching String values in one column. Each add
 * puts the value into the inherited items list and a "?" into placeholders, so the selection and
 * its arguments are built together. flush sends them in one ContentResolver.delete call and then
 * resets both. If hasDir is set, it also requests a media scan of the batch.
 */
package com.velvatra.recyclebin.operation

import android.content.ContentResolver
import android.net.Uri
import app.compat2.MediaScanHelper
import com.velvatra.common.utils.FileLogger

class DeleteAction(
    private val contentResolver: ContentResolver,
    uri: Uri,
    private val columnName: String,
    batchSize: Int = BATCH_SIZE
) : UriBatchAction(uri, batchSize) {
    private val placeholders = StringBuilder()

    override fun add(item: Any?) {
        addPending(item as String)
    }

    override fun flush() {
        val size = items.size
        if (size <= 0) return

        try {
            // Two added values give "columnName IN (?,?)", with both values bound as arguments.
            val selectFileQuery = "$columnName IN ($placeholders)"
            val deletedRows = contentResolver.delete(uri, selectFileQuery, items.toTypedArray())
            FileLogger.debugWithTag(TAG, "flush size: $size numrows: $deletedRows")
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "flush Failed $e")
        } finally {
            // This cleanup runs even when delete throws, so a failed batch is logged and then
            // discarded, not retried.
            placeholders.setLength(0)
            placeholders.clear()
            if (hasDir) {
                FileLogger.debugWithTag(TAG, "has dir , send media scan")
                MediaScanHelper.sendMultiDirMediaScanner(items, MEDIA_SCAN_PATH)
            }
            items.clear()
        }
    }

    private fun addPending(pending: String) {
        if (pending.isNotEmpty()) {
            if (placeholders.isNotEmpty()) {
                placeholders.append(",")
            }
            placeholders.append("?")
        }
        super.add(pending)
    }

    companion object {
        private const val TAG = "DeleteAction"
        private const val BATCH_SIZE = 50
        private const val MEDIA_SCAN_PATH = "_recycle_delete"
    }
}
