/*
 * Batches recycled paths and removes their MediaStore file rows with one delete per flush. The
 * _data column is matched against a growing list of ? placeholders, and a media scan is then
 * requested for the same paths.
 */
package com.oplus.fileservice.operate.internal.delete

import android.content.Context
import android.provider.MediaStore
import app.compat2.MediaScanHelper
import batch.BatchBuffer
import com.velvatra.common.utils.FileLogger

class RecycleMediaAction(context: Context, batchSize: Int = 50) : BatchBuffer(batchSize) {
    companion object {
        private const val TAG = "RecycleMediaAction"
    }

    private val pendingPlaceholders = StringBuilder()
    private val contentResolver = context.applicationContext.contentResolver
    /**
     * Every delete from this buffer goes to the external files table with deletedata set to false.
     */
    private val recycleUri = MediaStore.Files.getContentUri("external")
        .buildUpon()
        .appendQueryParameter("deletedata", "false")
        .build()

    override fun add(item: Any?) {
        appendPending(item as String)
    }

    override fun flush() {
        val size = items.size
        if (size <= 0) {
            return
        }
        try {
            val deleteArguments = Array(size) { items[it] as String }
            val deleteClause = "_data IN ($pendingPlaceholders)"
            val numRows = contentResolver.delete(recycleUri, deleteClause, deleteArguments)
            // The scan is requested only when delete returns. If delete throws, the catch logs it
            // and the finally still drops the batch, so neither the rows nor the scan are retried.
            MediaScanHelper.sendMultiDirMediaScanner(items, "_recycle_restore")
            FileLogger.debugWithTag(TAG, "flush size: $size num rows: $numRows")
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "flush Failed $e")
        } finally {
            pendingPlaceholders.setLength(0)
            pendingPlaceholders.clear()
            items.clear()
        }
    }

    fun appendPending(pending: String) {
        if (pending.isNotEmpty()) {
            if (pendingPlaceholders.isNotEmpty()) {
                pendingPlaceholders.append(",")
            }
            pendingPlaceholders.append("?")
            super.add(pending)
        }
    }
}
