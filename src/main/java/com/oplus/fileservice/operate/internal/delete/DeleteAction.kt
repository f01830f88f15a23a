/*
 * Collects paths into a batch and deletes their rows through a ContentResolver with one IN query
 * per flush, then may request a media scan. add passes each path to appendPending, which grows a
 * placeholder list alongside the buffered items. flush builds the clause from both and then resets
 * them.
 */
package com.oplus.fileservice.operate.internal.delete

import android.content.ContentResolver
import android.net.Uri
import app.compat2.MediaScanHelper
import com.velvatra.common.utils.FileLogger

class DeleteAction(
    private val resolver: ContentResolver,
    uri: Uri,
    private val columnNames: String,
    batchSize: Int = 50
) : UriBatchAction(uri, batchSize) {
    companion object {
        private const val TAG = "DeleteAction"
    }

    private val pendingPlaceholders = StringBuilder()

    override fun add(item: Any?) {
        // A null or non-String item makes this cast throw.
        appendPending(item as String)
    }

    override fun flush() {
        val count = items.size
        if (count <= 0) {
            return
        }
        try {
            val deletePaths: Array<String> = Array<String>(items.size) { items[it] as String }
            // With three buffered paths the placeholders read ?,?,? so the clause becomes
            // columnNames IN (?,?,?) and the paths bind to them in order.
            val deleteClause = "$columnNames IN ($pendingPlaceholders)"
            val numRows = resolver.delete(uri, deleteClause, deletePaths)
            FileLogger.debugWithTag(TAG, "flush -> size: $count numRows: $numRows")
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "flush -> failed " + e.message)
        } finally {
            pendingPlaceholders.setLength(0)
            pendingPlaceholders.clear()
            if (hasDir) {
                FileLogger.debugWithTag(TAG, "has dir , send media scan")
                MediaScanHelper.sendMultiDirMediaScanner(items, "_recycle_delete")
            }
            items.clear()
        }
    }

    fun appendPending(pending: String) {
        // Empty strings are skipped, so they add neither a placeholder nor an item.
        if (pending.isNotEmpty()) {
            if (pendingPlaceholders.isNotEmpty()) {
                pendingPlaceholders.append(",")
            }
            pendingPlaceholders.append("?")
            super.add(pending)
        }
    }
}
