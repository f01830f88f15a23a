package db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velvatra.common.MyApplication
import entity.TaskEntity

/** The preview tasks kept across restarts, so a retry from a notification finds its file's task. */
object TaskDbHelper {
    private const val TABLE = "task"

    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, "open_file_task.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (path TEXT PRIMARY KEY, file_name TEXT, task_id TEXT, url TEXT, " +
                    "save_path TEXT, notification_id INTEGER, progress INTEGER, state INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    private fun <T> withDatabase(block: (SQLiteDatabase) -> T): T =
        OpenHelper(MyApplication.getAppContext()).use { block(it.writableDatabase) }

    fun save(entity: TaskEntity) = withDatabase { db ->
        val values = ContentValues().apply {
            put("path", entity.path)
            put("file_name", entity.fileName)
            put("task_id", entity.taskId)
            put("url", entity.url)
            put("save_path", entity.savePath)
            put("notification_id", entity.notificationId)
            put("progress", entity.progress)
            put("state", entity.state)
        }
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun queryByPath(path: String): TaskEntity? = withDatabase { db ->
        db.query(TABLE, null, "path = ?", arrayOf(path), null, null, null).use {
            if (!it.moveToFirst()) {
                null
            } else {
                TaskEntity(
                    it.getString(it.getColumnIndexOrThrow("path")),
                    it.getString(it.getColumnIndexOrThrow("file_name")),
                    it.getString(it.getColumnIndexOrThrow("task_id")),
                    it.getString(it.getColumnIndexOrThrow("url")),
                    it.getString(it.getColumnIndexOrThrow("save_path")),
                    it.getInt(it.getColumnIndexOrThrow("notification_id")),
                    it.getInt(it.getColumnIndexOrThrow("progress")),
                    it.getInt(it.getColumnIndexOrThrow("state"))
                )
            }
        }
    }
}
