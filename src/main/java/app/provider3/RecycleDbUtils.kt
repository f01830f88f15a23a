/*
 * Handles writes to the recycle-bin database: it picks a helper for a URI, wraps writes in a
 * transaction, inserts and deletes rows in the files table, and notifies observers. The
 * transaction helpers fit together in this order: beginTransaction, then the insert or delete
 * calls, then commitRecycleOperate. That last call commits, ends the transaction, closes the
 * database and sends one change notification. A delete run outside a transaction notifies on its
 * own instead.
 */
package app.provider3

import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteFullException
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.text.TextUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import com.velvatra.recyclebin.db.RecycleProvider
import recycle.BaseDataRetriever
import recycle.provider.ContentValuesFactory
import recycle.provider.RecycleBinExportHelper
import recycle.provider.RecycleDatabaseHelper

/**
 * 回收站数据库的事务、插入与删除工具。
 */
object RecycleDbUtils {

    /**
     * Holds the mutable result of getTableAndWhere; both fields start empty and are filled before
     * the object is returned.
     */
    data class TableAndWhere(
        var table: String = "",
        var where: String = "",
    )

    @JvmStatic
    fun beginTransaction(db: SQLiteDatabase?): SQLiteDatabase? {
        /**
         * Returns the same database so the call can be chained; a null database is passed back and
         * no transaction starts.
         */
        db?.beginTransaction()
        return db
    }

    @JvmStatic
    fun setTransactionSuccessful(db: SQLiteDatabase?) {
        if (db != null) {
            db.setTransactionSuccessful()
        } else {
            FileLogger.debugWithTag(
                "OperationRecycleDBUtils",
                "the database is closed and the transaction cannot be committed",
            )
        }
    }

    @JvmStatic
    fun endTransaction(db: SQLiteDatabase?) {
        // The database is closed in finally even if endTransaction throws, so the passed database
        // is unusable after this call.
        try {
            if (db != null) {
                db.endTransaction()
            } else {
                FileLogger.debugWithTag(
                    "OperationRecycleDBUtils",
                    "the database is closed and the transaction cannot be committed",
                )
            }
        } finally {
            db?.close()
        }
    }

    @JvmStatic
    fun commitRecycleOperate(db: SQLiteDatabase?, uri: Uri): Int {
        // Returns 0 after committing, closing and notifying observers of uri. Returns -2 for
        // SQLiteFullException, meaning the database or disk is full, and -1 for any other
        // Throwable. notifyChange runs only after endTransaction succeeds.
        return try {
            setTransactionSuccessful(db)
            endTransaction(db)
            MyApplication.getContext().contentResolver?.notifyChange(uri, null, 0)
            0
        } catch (ex: Throwable) {
            if (ex is SQLiteFullException) {
                FileLogger.debugWithTag(
                    "OperationRecycleDBUtils",
                    "commit recycleOperate to SQLiteDatabase fail, error is SQLiteFullException",
                )
                return -2
            } else {
                FileLogger.debugWithTag(
                    "OperationRecycleDBUtils",
                    "commit recycleOperate to SQLiteDatabase fail",
                )
            }
            -1
        }
    }

    @JvmStatic
    fun getDatabaseHelper(uri: Uri?): SQLiteOpenHelper? {
        // Only a URI whose first path segment is "internal" gets a helper, and each call creates a
        // new RecycleDatabaseHelper. Any other URI, or null, gives null, which the *WithHelper
        // methods treat as failure.
        return if (uri != null && uri.pathSegments.size >= 1 && "internal" == uri.pathSegments[0]) {
            RecycleDatabaseHelper(MyApplication.getContext())
        } else {
            null
        }
    }

    @JvmStatic
    fun getTableAndWhere(uri: Uri, selection: String?): TableAndWhere? {
        val type = RecycleProvider.matchUriForModify(uri)
        val buffer = TableAndWhere()
        val addWhere: String
        // Match type 2 limits the query to one row, using the id from the third path segment. Type
        // 1 covers the whole table. Any other match, or null, returns null.
        if (type != null && type == 2) {
            buffer.table = "files"
            addWhere = "_id = " + uri.pathSegments[2]
        } else if (type != null && type == 1) {
            buffer.table = "files"
            addWhere = ""
        } else {
            return null
        }
        // Example: id 7 with selection "size > 0" gives "_id = 7 AND (size > 0)". The parentheses
        // keep an OR inside the selection from escaping the id filter.
        if (selection == null || selection.isEmpty()) {
            buffer.where = addWhere
        } else if (addWhere.isNotEmpty()) {
            buffer.where = "$addWhere AND ($selection)"
        } else {
            buffer.where = selection
        }
        return buffer
    }

    @JvmStatic
    fun insertWithHelper(uri: Uri, values: ContentValues, db: SQLiteDatabase?, helper: SQLiteOpenHelper?): Uri? {
        // Returns null unless the database is non-null and the helper really is a
        // RecycleDatabaseHelper.
        return if (db != null && helper is RecycleDatabaseHelper) {
            insertInternal(uri, values, db, helper)
        } else {
            null
        }
    }

    @JvmStatic
    fun insertInternal(uri: Uri, values: ContentValues?, db: SQLiteDatabase, helper: RecycleDatabaseHelper): Uri? {
        // Each failed check returns null before anything is written. The URI must be accepted for
        // insert, the values must be valid, and both recycle_path and origin_path must be
        // non-empty.
        if (!RecycleProvider.ensureUriMatchForInsert(uri)) {
            FileLogger.errorWithTag("OperationRecycleDBUtils", "insertInternal invalid Uri parameter")
            return null
        }
        if (values == null) {
            return null
        }
        if (!ContentValuesFactory.isValidValues(values)) {
            return null
        }
        val recyclePath = values.getAsString("recycle_path")
        if (TextUtils.isEmpty(recyclePath)) {
            FileLogger.errorWithTag("OperationRecycleDBUtils", "insertInternal recyclePath empty")
            return null
        }
        val originPath = values.getAsString("origin_path")
        if (TextUtils.isEmpty(originPath)) {
            FileLogger.errorWithTag("OperationRecycleDBUtils", "insertInternal originPath empty")
            return null
        }
        // values are changed in place, in this order: the recycle path is written back,
        // helper-prepared values are added, and exported parameters are removed. Only that
        // prepared set reaches the files table.
        ContentValuesFactory.putRecyclePath(values, recyclePath!!)
        ContentValuesFactory.prepareValues(helper, values, recyclePath)
        RecycleBinExportHelper.removeExportedParams(values)
        val rowId = db.insert("files", null, values)
        // SQLiteDatabase.insert reports failure as -1, so any non-positive id counts as a failed
        // insert.
        if (rowId <= 0) {
            FileLogger.warnWithTag("OperationRecycleDBUtils", "insertInternal insert failed")
            return null
        }
        val resultUri = ContentUris.withAppendedId(uri, rowId)
        // Only the query parameter recycledata=true also moves the file on disk. The row is
        // already inserted, and the returned URI stays the same whatever status code the move
        // gives; that code is only logged.
        val recycleData = "true" == uri.getQueryParameter("recycledata")
        if (recycleData) {
            val retriever = BaseDataRetriever.getInstance()
            val statusCode = retriever.moveToRecycleBin(originPath!!, recyclePath)
            FileLogger.warnWithTag("OperationRecycleDBUtils", "insertInternal moveToRecycleBin failed $originPath, statusCode: $statusCode")
        }
        return resultUri
    }

    @JvmStatic
    fun deleteWithHelper(uri: Uri, selection: String?, selectionArgs: Array<String>?, db: SQLiteDatabase?, helper: SQLiteOpenHelper?): Int {
        // Returns -1 when no database or RecycleDatabaseHelper is available. deleteInternal
        // returns 0 for a bad helper or URI.
        return if (db != null && helper is RecycleDatabaseHelper) {
            deleteInternal(uri, selection, selectionArgs, db, helper)
        } else {
            -1
        }
    }

    @JvmStatic
    fun deleteInternal(uri: Uri, selection: String?, selectionArgs: Array<String>?, db: SQLiteDatabase, helper: RecycleDatabaseHelper?): Int {
        if (helper == null) {
            FileLogger.errorWithTag("OperationRecycleDBUtils", "deleteInternal getDatabaseHelper failed")
            return 0
        }
        val res = getTableAndWhere(uri, selection)
        if (res == null) {
            FileLogger.errorWithTag("OperationRecycleDBUtils", "deleteInternal geTable failed")
            return 0
        }
        val count = db.delete(res.table, res.where, selectionArgs)
        if (count > 0) {
            if (!db.inTransaction()) {
                val volumeName = RecycleStore.RecycleFiles.getVolumeNameFromUri(uri)
                val notifyUri = android.net.Uri.parse("content://" + RecycleProvider.RECYCLE_AUTHORITY + "/" + volumeName)
                MyApplication.getContext().contentResolver?.notifyChange(notifyUri, null)
            }
        }
        return count
    }
}
