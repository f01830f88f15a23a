/*
 * Buffers restored recycle-bin entries in two groups and flushes each group as batch work. At each
 * flush, the first group's ids are deleted from the recycle database inside one transaction, and
 * the second group's paths are sent to the media scanner. addRecycleId keeps a placeholder string
 * in step with the buffered ids, and flushFirst consumes and resets both together.
 */
package com.oplus.fileservice.operate.internal.restore

import android.content.ContentResolver
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import app.compat2.MediaScanHelper
import app.provider3.RecycleDbUtils
import batch.DualBatchBuffer
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger

/**
 * 回收站还原
 *
 * 第一组参数为回收站记录 id，用于删除回收站数据库记录
 * 第二组参数为还原后的原路径，用于通知媒体库更新
 */
class RecycleBinRestoreAction(
    context: Context,
    private val uri: Uri = RecycleStore.RecycleFiles.fileUri,
    private val columnName: String
) : DualBatchBuffer<String?, String?>(100, 100) {
    private val resolver: ContentResolver = context.applicationContext.contentResolver
    /**
     * Opened lazily by flushFirst and cleared after every flush, so each flush runs in its own
     * transaction.
     */
    private var helper: SQLiteOpenHelper? = null
    private var database: SQLiteDatabase? = null
    /**
     * Holds one comma-separated question mark per non-empty id added since the last flush, forming
     * the IN clause; flushFirst resets it in its finally block.
     */
    private val placeholders: StringBuilder = StringBuilder()

    /**
     * 增加待补充参数
     *
     * @param value1 ：参数1
     * @param value2 ：参数2
     */
    fun addRecycleId(value1: String?, value2: String?) {
        if (!value1.isNullOrEmpty()) {
            val length = placeholders.length
            if (length > 0) {
                placeholders.append(",")
            }
            placeholders.append("?")
        }
        super.add(value1, value2)
    }

    /**
     * Example: after ids 5 and 9, rawWhere is columnName IN (?,?) with arguments 5 and 9. The
     * finally block clears the buffers and commits even when the delete throws, so a failed batch
     * is dropped rather than retried.
     */
    override fun flushFirst() {
        val list = firstItems
        val size = list.size
        if (size <= 0) {
            return
        }
        FileLogger.debugWithTag(
            LOG_TAG,
            "flushParams1 delete recycle bin db data $size"
        )
        try {
            if (database == null) {
                helper = RecycleDbUtils.getDatabaseHelper(uri)
                database= RecycleDbUtils.beginTransaction(helper?.getWritableDatabase())
            }
            val rawWhere = columnName + " IN (" + placeholders + ")"
            val rowsNum = RecycleDbUtils.deleteWithHelper(
                uri, rawWhere, list.filterNotNull().toTypedArray(), database, helper
            )
            FileLogger.debugWithTag(LOG_TAG, "flushParams1 size: $size rowsNum: $rowsNum")
        } catch (e: Exception) {
            FileLogger.warnWithTag(LOG_TAG, "flushParams1 failed $e")
        } finally {
            placeholders.setLength(0)
            firstItems.clear()
            RecycleDbUtils.commitRecycleOperate(database, RecycleStore.RecycleFiles.fileUri)
            helper = null
            database = null
        }
    }

    /**
     * Sends all non-null restored paths to the scanner in one call, then empties the group; does
     * nothing when the group is empty.
     */
    override fun flushSecond() {
        if (secondItems.size > 0) {
            FileLogger.debugWithTag(LOG_TAG, "flushParams2 notify MediaStore update ")
            MediaScanHelper
                .sendMultiDirMediaScanner(ArrayList(secondItems.filterNotNull()), "_recycle_restore")
            secondItems.clear()
        }
    }

    companion object {
        private const val LOG_TAG = "RestoreAction"
    }
}
