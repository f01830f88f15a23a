/*
 * Reads and writes shortcut-folder rows through one DAO, which a provider object creates from
 * AppDatabase's fileOpenRecordDao on first use. Every public method wraps its DAO call in a catch
 * of Throwable and logs the error with a tag. Instead of throwing, it returns a fallback, which is
 * an empty list, null, a single -1 or zero, depending on the method. The path-based methods first
 * fetch the rows whose path matches a prefix, then act on each row.
 */
package com.oplus.filemanager.provider

import app.shortcut.ShortcutFolderDao
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.room.AppDatabase
import com.oplus.filemanager.room.model.ShortcutFolderEntity
import java.io.File

object ShortFolderDbHelper {

    /**
     * Kotlin's lazy runs in synchronized mode by default, so the provider runs only once even when
     * several threads ask for the DAO at the same time.
     */
    private val daoLazy =
        lazy(ShortFolderDaoProvider)

    private val dao: ShortcutFolderDao
        get() = daoLazy.value

    fun queryAll(): List<ShortcutFolderEntity> {
        return try {
            dao.getAll() ?: emptyList()
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "queryAll error",
                e
            )
            emptyList()
        }
    }

    fun queryById(id: Long): ShortcutFolderEntity? {
        return try {
            dao.getById(id)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "queryShortFolderById error",
                e
            )
            null
        }
    }

    fun queryByPaths(path: MutableList<String>): MutableList<ShortcutFolderEntity>? {
        return try {
            dao.getByPaths(path)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "queryShortFolderByPaths error",
                e
            )
            null
        }
    }

    fun insertItems(items: MutableList<ShortcutFolderEntity>): MutableList<Long> {
        return try {
            dao.getIds(items)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "insert items error",
                e
            )
            // On failure the list holds one -1 in place of any row ids.
            mutableListOf(-1)
        }
    }

    fun deleteItem(id: Long): Int {
        return try {
            dao.deleteById(id)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "deleteItem error",
                e
            )
            0
        }
    }

    /**
     * 删除与路径匹配的记录
     */
    fun removeByPath(path: String): List<ShortcutFolderEntity>? {
        return try {
            // If the lookup gives null, the method returns null before any row is touched; the
            // list it returns is the one fetched before the per-row calls.
            val entityList = dao.getByPathPrefix(path) ?: return null
            entityList.forEach { entity ->
                val result = dao.getPosition(entity)
                FileLogger.debugWithTag("ShortFolderDBHelper", "removeByPath:$path  result:$result")
            }
            entityList
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable("ShortFolderDBHelper", "removeByPath error", e)
            null
        }
    }

    fun updatePath(oldPath: String, newPath: String) {
        try {
            val entityList = dao.getByPathPrefix(oldPath)
            entityList?.forEach {
                // Example: with oldPath "/a/b" and newPath "/x", a row at "/a/b/c" becomes "/x/c"
                // and its name becomes "c".
                it.path = it.path.replace(oldPath, newPath)
                it.name = File(it.path).name
            }
            // The whole edited list goes to the DAO in one call, after every row has been
            // rewritten.
            dao.countSelected(entityList)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "updatePath error",
                e
            )
        }
    }

    fun updateModifyTime(id: Long, modifyTime: Long) {
        try {
            dao.updateModifyTime(id, modifyTime)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "ShortFolderDBHelper",
                "updateModifyTime error",
                e
            )
        }
    }

    private object ShortFolderDaoProvider : () -> ShortcutFolderDao {
        override fun invoke(): ShortcutFolderDao {
            return AppDatabase.getDatabase(MyApplication.getContext()).fileOpenRecordDao()
        }
    }
}
