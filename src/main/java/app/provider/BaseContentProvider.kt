/*
 * Gives a content provider delegate insert, query, update, delete, bulk insert and replace over
 * one table of a SupportSQLiteOpenHelper, and subclasses supply only that table's name. Reads run
 * a built SQL string and register the caller's uri on the cursor. Writes go to the writable
 * database and then notify the content resolver, so those cursors can refresh. Deletes need either
 * cleardata=true in the uri or both a where clause and its args, and they report the row count in
 * a custom notification uri. Most write failures are logged and returned as null or -1, while
 * query and bulkInsert let exceptions propagate.
 */
package app.provider

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import app.provider2.FileProviderUris

import com.velvatra.common.utils.Logger2

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteOpenHelper

abstract class BaseContentProvider(val mHelper: SupportSQLiteOpenHelper, val context: Context?) :
    ContentProviderDelegate {

    /**
     * Table name used by every operation in this class, so each subclass serves exactly one table.
     */
    protected abstract fun getTableName(): String

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        val db = mHelper.readableDatabase
        // Builds a non-distinct SELECT with no group by, having or limit; selection placeholders
        // stay unbound until SimpleSQLiteQuery binds selectionArgs.
        val sql = SQLiteQueryBuilder.buildQueryString(
            false, getTableName(),
            projection, selection, null, null, sortOrder, null
        )
        Logger2.debugWithTag("ContentInterface", "sql -> $sql")
        val curSql = SimpleSQLiteQuery(sql, selectionArgs)
        // 对参数进行是否需要判空
        val cursor = db?.query(curSql)
        // Links the cursor to the caller's uri, so the notifyChange calls in insert, update and
        // replace on that uri reach its observers.
        cursor?.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    /**
     * Returns the new row's uri, or null when the row id is not positive or an exception is
     * caught; a null contentValues throws on the non-null assertion and ends up in the catch.
     */
    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        var uripath: Uri? = null
        try {
            mHelper.writableDatabase?.let { db ->
                // conflict algorithm 0: none
                val result = db.insert(
                    getTableName(),
                    0, contentValues!!
                )
                uripath = if (result > 0) {
                    val id = ContentUris.withAppendedId(uri, result)
                    context?.contentResolver?.notifyChange(uri, null, 0)
                    id
                } else {
                    Logger2.warnWithTag("ContentInterface", "insert insert failed")
                    null
                }
            }
        } catch (e: Exception) {
            Logger2.errorWithTag("ContentInterface", "insert:failed " + e.message)
        }
        return uripath
    }

    /**
     * Returns the deleted count, or -1 when arguments are missing or the write fails.
     */
    override fun delete(uri: Uri, whereCluase: String?, whereArgs: Array<String?>?): Int {
        val cleardata = uri.getQueryParameter("cleardata")
        val isall = "true" == cleardata
        val param = FileProviderUris.getLastPathSegment(uri)
        if (isall) {
            Logger2.debugWithTag("ContentInterface", "delete: clear table")
            try {
                mHelper.writableDatabase?.let { db ->
                    val count = db.delete(getTableName(), "", arrayOfNulls<Any>(0))
                    val notifyUri = Uri.parse(
                        "content://" + FileProviderUris.authority + "/"
                                + param + "/" + getTableName()
                                + "/cleardata/" + count
                    )
                    context?.contentResolver?.notifyChange(notifyUri, null)
                    return count
                }

            } catch (e: Exception) {
                Logger2.errorWithTag("ContentInterface", "delete:clear all if Fail " + e.message)
            }
        } else if (whereCluase == null || whereCluase.isEmpty()
            || whereArgs == null || whereArgs.isEmpty()
        ) {
            Logger2.errorWithTag(
                "ContentInterface", "delete:clear table should use param"
                        + " cleardata true in uri; userWhere isnull="
                        + (whereCluase == null || whereCluase.isEmpty())
                        + ";userWhereArgs isNull=" + (whereArgs == null || whereArgs.isEmpty())
            )
            // A where clause without args is refused here too, so plain unparameterized deletes
            // never run.
            return -1
        } else {
            try {
                mHelper.writableDatabase?.let { db ->
                    val deleted = db.delete(getTableName(), whereCluase, whereArgs)
                    val notifyUri = Uri.parse(
                        "content://" + FileProviderUris.authority + "/"
                                + param + "/" + getTableName() + "/" + deleted
                    )
                    context?.contentResolver?.notifyChange(notifyUri, null)
                    return deleted
                }
            } catch (e: Exception) {
                Logger2.errorWithTag("ContentInterface", "delete:clear all if Fail")
            }
        }
        return -1
    }

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        whereClause: String?,
        whereArgs: Array<String?>?
    ): Int {
        // Empty or null values skip the database and return -1 instead of a zero count.
        return if (contentValues == null || contentValues.size() == 0) {
            Logger2.debugWithTag("ContentInterface", "update no thing")
            -1
        } else try {
            mHelper.writableDatabase?.let { db ->
                val count: Int = db.update(
                    getTableName(),
                    0, contentValues, whereClause, whereArgs
                )
                // Notification is held back while a transaction is open, so observers do not react
                // to changes that could still roll back.
                if (count > 0 && !db.inTransaction()) {
                    context?.contentResolver?.notifyChange(uri, null)
                }
                return count
            }
            -1
        } catch (e: Exception) {
            Logger2.errorWithTag("ContentInterface", "updateHistory:update Fail " + e.message)
            -1
        }
    }

    /**
     * Each row goes through insert inside one transaction, and insert swallows its own failures.
     */
    override fun bulkInsert(uri: Uri, contentValues: Array<ContentValues>): Int {
        val database = mHelper.writableDatabase
        database.beginTransaction()
        try {
            for (values in contentValues) {
                insert(uri, values)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Returns the input size whether or not each row was stored.
        return contentValues.size
    }

    override fun getType(uri: Uri): String? = null

    open fun replace(uri: Uri, contentValues: ContentValues?): Uri? {
        var uripath: Uri? = null
        try {
            mHelper.writableDatabase?.let { sqLiteStatement ->
            // conflict algorithm 5: replace
            val index = sqLiteStatement.insert(
                getTableName(),
                5, contentValues!!
            )
            // On a unique-key conflict the old row is removed and the new one stored, and
            // observers of uri are notified like a plain insert.
            uripath = if (index > 0) {
                val id = ContentUris.withAppendedId(uri, index)
                context?.contentResolver?.notifyChange(uri, null, 0)
                id
            } else {
                Logger2.warnWithTag("ContentInterface", "insert insert failed")
                null
            }
            }
        } catch (e: Exception) {
            Logger2.errorWithTag("ContentInterface", "replace:failed " + e.message)
        }

        return uripath
    }
}
