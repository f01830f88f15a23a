/*
 * Collects pairs of values for two delete queries against a recycle content URI and removes the
 * matching rows in batches. Each addParams call appends a placeholder to one of two selection
 * builders and passes the pair to DualBatchBuffer, and the overrides flushFirst and flushSecond
 * run the deletes. The first batch matches the first column with an IN list. The second batch
 * matches the second column with LIKE terms joined by OR. Each flush opens its own transaction and
 * resets its builder and item list afterwards.
 */
package com.velvatra.recyclebin.operation.action

import android.content.ContentResolver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import batch.DualBatchBuffer
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import app.provider3.RecycleDbUtils

class DoubleParamsDeleteAction(
    private val mUri: Uri = RecycleStore.RecycleFiles.fileUri,
    private val mColumnName1: String,
    private val mColumnName2: String
) : DualBatchBuffer<String?, String?>(100, 1) {
    private var mDatabaseHelper: SQLiteOpenHelper? = null
    private var mDatabase: SQLiteDatabase? = null
    private val mContentResolver: ContentResolver? by lazy {
        MyApplication.application.contentResolver
    }

    /**
     * Placeholder text for the first column, such as "?,?" after two non-empty ids; it must stay
     * in step with firstItems.
     */
    private val mSelectionArgsCol1: StringBuilder = StringBuilder()
    /**
     * LIKE terms for the second column, joined by OR and cleared only by flushSecond.
     */
    private val mSelectionArgsCol2: StringBuilder = StringBuilder()

    override fun flushFirst() {
        val size = this.firstItems.size
        if (size <= 0) {
            return
        }
        try {
            var rows: Int
            // Both flushes null the database in finally, so each flush gets a helper and begins a
            // fresh transaction here.
            if (mDatabase == null) {
                mDatabaseHelper = RecycleDbUtils.getDatabaseHelper(mUri)
                mDatabase = RecycleDbUtils.beginTransaction(mDatabaseHelper?.writableDatabase)
            }
            rows = RecycleDbUtils.deleteWithHelper(
                mUri,
                "$mColumnName1 IN ($mSelectionArgsCol1)",
                firstItems.filterNotNull().toTypedArray(),
                mDatabase,
                mDatabaseHelper
            )
            FileLogger.debugWithTag(TAG, "flush size: $size numrows: $rows")
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "flush Failed $e")
        } finally {
            // Builder and items are reset together so the next batch's placeholders line up with
            // its arguments.
            mSelectionArgsCol1.setLength(0)
            this.firstItems.clear()
            RecycleDbUtils.commitRecycleOperate(mDatabase, RecycleStore.RecycleFiles.fileUri)
            mDatabaseHelper = null
            mDatabase = null
        }
    }

    override fun flushSecond() {
        val size = this.secondItems.size
        if (size <= 0) {
            return
        }
        try {
            var rows: Int
            if (mDatabase == null) {
                mDatabaseHelper = RecycleDbUtils.getDatabaseHelper(mUri)
                mDatabase = RecycleDbUtils.beginTransaction(mDatabaseHelper?.writableDatabase)
            }
            // The selection holds only the LIKE terms, e.g. two paths give " (col2 LIKE  ?  OR
            // col2 LIKE  ? )" with one bound value per term.
            rows = RecycleDbUtils.deleteWithHelper(mUri,
                " ($mSelectionArgsCol2)",
                secondItems.filterNotNull().toTypedArray(),
                mDatabase,
                mDatabaseHelper
            )
            FileLogger.debugWithTag(TAG, "flush size: $size numrows: $rows")
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "flush Failed $e")
        } finally {
            mSelectionArgsCol2.setLength(0)
            this.secondItems.clear()
            RecycleDbUtils.commitRecycleOperate(mDatabase, RecycleStore.RecycleFiles.fileUri)
            mDatabaseHelper = null
            mDatabase = null
        }
    }

    /**
     * Null or empty values get no placeholder, but super.add still receives both, e.g.
     * addParams("7", null) adds "?" to the first builder only.
     */
    fun addParams(id: String?, path: String?) {
        if (id != null && !id.isEmpty()) {
            if ((mSelectionArgsCol1.length > 0)) {
                mSelectionArgsCol1.append(",")
            }
            mSelectionArgsCol1.append("?")
        }
        if (path != null && !path.isEmpty()) {
            if ((mSelectionArgsCol2.length > 0)) {
                mSelectionArgsCol2.append(" OR ")
            }
            mSelectionArgsCol2.append(mColumnName2)
            mSelectionArgsCol2.append(" LIKE ")
            mSelectionArgsCol2.append(" ? ")
        }
        super.add(id, path)
    }

    companion object {
        private val TAG: String = "DoubleParamsDeleteAction"
    }
}
