/*
 * Stores and looks up recycled shortcut-folder rows through a DAO taken from AppDatabase's
 * collectDao on first use. Insert errors go to the Android log, while query and delete errors are
 * dropped silently and turned into null or -1.
 */
package com.oplus.filemanager.provider

import android.util.Log
import app.shortcut.ShortcutFolderRecycleDao
import com.velvatra.common.MyApplication
import com.oplus.filemanager.room.AppDatabase
import com.oplus.filemanager.room.model.ShortcutFolderRecycleEntity

object ShortcutFolderRecycleDbHelper {

    private val daoLazy =
        lazy(ShortcutFolderRecycleDaoProvider)

    private val dao: ShortcutFolderRecycleDao
        get() = daoLazy.value

    fun insertEntity(entity: ShortcutFolderRecycleEntity) {
        try {
            // Failures are logged; callers are not told whether the insert succeeded.
            dao.getId(entity)
        } catch (e: Throwable) {
            Log.e("ShortcutFolderRecycleDbHelper", "insertEntity error", e)
        }
    }

    fun queryByPath(deletePath: String): MutableList<ShortcutFolderRecycleEntity>? {
        return try {
            // Null here means the lookup threw, not that nothing matched.
            dao.getByNameLike(deletePath)
        } catch (e: Throwable) {
            null
        }
    }

    fun deleteByPath(deletePath: String): Int {
        return try {
            // Returns -1 when the DAO call throws.
            dao.countByPath(deletePath)
        } catch (e: Throwable) {
            -1
        }
    }

    private object ShortcutFolderRecycleDaoProvider : () -> ShortcutFolderRecycleDao {
        override fun invoke(): ShortcutFolderRecycleDao {
            return AppDatabase.getDatabase(MyApplication.getContext()).collectDao()
        }
    }
}
