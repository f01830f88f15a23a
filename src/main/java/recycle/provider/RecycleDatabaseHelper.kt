/*
 * A SQLiteOpenHelper for one files table that keys recycle entries by a case-insensitive, unique
 * recycle_path. getOrInsertParentId and insertRecycleRecord call each other to walk up a path.
 * They make sure every ancestor directory has a row and return the _id of the direct parent.
 */
package recycle.provider

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/**
 * 数据库辅助类，负责创建数据库表和执行插入操作
 */
class RecycleDatabaseHelper(
    context: Context,
    name: String = "interal_recycle.db",
    version: Int = 1
) : SQLiteOpenHelper(context, name, null, version) {
    /**
     * Returns -1 when the path has no parent or its parent is the filesystem root. For /a/b/c.txt,
     * it looks up /a/b and, if that is absent, inserts it after first resolving /a. /a's parent is
     * the root, so /a gets recycle_parent -1 and /a/b gets /a's id, which is then returned.
     */
    fun getOrInsertParentId(originalValues: ContentValues, path: String): Long {
        val parent = File(path).parent ?: return -1L
        if ("/" == parent) {
            return -1L
        }
        val readableDatabase = this.writableDatabase
        // The lookup compares against a NOCASE column, so /A/B matches an existing /a/b row.
        readableDatabase.query("files", arrayOf("_id"), "recycle_path=?", arrayOf(parent), null, null, null)
            .use { parentCursor ->
                return if (parentCursor != null && parentCursor.moveToFirst()) {
                    parentCursor.getLong(0)
                } else {
                    insertRecycleRecord(originalValues, parent)
                }
            }
    }

    /**
     * 插入回收记录，包括父目录
     */
    private fun insertRecycleRecord(values: ContentValues, path: String): Long {
        val contentValues = ContentValues()
        contentValues.put("recycle_path", path)
        contentValues.put("recycle_parent", getOrInsertParentId(values, path))
        // The helper receives the original item's values, and the milliseconds are turned into
        // whole seconds: 1500 becomes 1. When no date is found the column is left out.
        val dateModified = RecycleBinExportHelper.getDateModified(values, path)
        if (dateModified != null) {
            contentValues.put("date_modified", dateModified / 1000)
        }
        val db = writableDatabase
        // insert returns the new row id, or -1 if the insert fails. That number is what the child
        // row then stores as its parent.
        return db.insert("files", "date_modified", contentValues)
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL)
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 暂无升级逻辑
    }

    /**
     * The trimmed lines are joined with no separator. Each column line ends in a comma or opening
     * parenthesis, so the statement still reads as one valid CREATE TABLE.
     */
    companion object {
        // 定义创建表的 SQL 语句
        private val CREATE_TABLE_SQL = """
                CREATE TABLE IF NOT EXISTS files(
                    _id INTEGER PRIMARY KEY AUTOINCREMENT,
                    recycle_path TEXT UNIQUE COLLATE NOCASE,
                    recycle_parent INTEGER,
                    recycle_date INTEGER,
                    recycle_bucket_id TEXT,
                    media_type INTEGER,
                    mime_type TEXT,
                    is_drm INTEGER,
                    date_modified INTEGER,
                    _size INTEGER,
                    origin_path TEXT,
                    _display_name TEXT,
                    relative_path TEXT DEFAULT NULL,
                    volume_name TEXT DEFAULT NULL,
                    reserved TEXT
                )
            """.lines().joinToString("") { it.trim() }
    }
}
