/*
 * Keeps the shortcut-folder table and its recycle table in step with file operations. Adding
 * writes one row per path with descending modify times. Recycling moves matching rows into recycle
 * records tagged with the deleted path, restoring re-adds them from those records, and deletion
 * clears both tables. The remaining calls mark file beans that have a shortcut and turn stored
 * rows into category items.
 */
package app.shortcut2

import android.database.sqlite.SQLiteException
import app.base.BaseFileBean
import app.shortcut.res.DrawableRes
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.provider.ShortFolderDbHelper
import com.oplus.filemanager.provider.ShortcutFolderRecycleDbHelper
import com.oplus.filemanager.room.model.ShortcutFolderEntity
import com.oplus.filemanager.room.model.ShortcutFolderRecycleEntity
import data.PathFileWrapper
import filemanager.category.CategoryItem
import java.io.File

object ShortcutFolderOperator {

    fun addShortcutFolders(paths: List<String>?): List<Long> {
        if (paths.isNullOrEmpty()) {
            // Null or empty input gives a single -1 rather than an empty list.
            return listOf(-1)
        }
        var time = System.currentTimeMillis()
        val list = ArrayList<ShortcutFolderEntity>(paths.size)
        paths.forEach {
            Logger2.debugWithTag("ShortcutFolderOperator", "addShortcutFolder $it")
            // The display name falls back to the raw path when the wrapper gives none.
            val name = PathFileWrapper(it).displayName ?: it
            val entity = ShortcutFolderEntity(0L, name, it)
            // Each later path is 1 ms older, so three paths at time T get T, T-1 and T-2, giving
            // distinct times that follow input order.
            entity.modifyTime = time--
            list.add(entity)
        }
        return ShortFolderDbHelper.insertItems(list)
    }

    fun updateShortcutPath(oldPath: String, newPath: String) {
        ShortFolderDbHelper.updatePath(oldPath, newPath)
    }

    fun refreshModifyTimes(ids: List<Number>) {
        var time = System.currentTimeMillis()
        ids.forEach {
            // This follows the same scheme as addShortcutFolders: the first id gets the current
            // time and each next one gets 1 ms less.
            ShortFolderDbHelper.updateModifyTime(it.toLong(), time--)
        }
    }

    fun deleteShortcutFolder(id: Long): Boolean {
        // Returns false without deleting when no row has this id; otherwise the recycle records
        // for its path are cleared too.
        val oldEntity = ShortFolderDbHelper.queryById(id) ?: return false
        val count = ShortFolderDbHelper.deleteItem(id)
        Logger2.debugWithTag("ShortcutFolderOperator", "deleteShortcutFolder id:$id -> count:$count")
        ShortcutFolderRecycleDbHelper.deleteByPath(oldEntity.path)
        return count > 0
    }

    fun deleteFiles(paths: List<String>) {
        paths.forEach {
            val exist = File(it).exists()
            Logger2.warnWithTag("ShortcutFolderOperator", "deleteFiles $it exist:$exist")
            // Shortcut rows are removed only when the file is gone from disk, but the recycle
            // records for the path are removed either way.
            if (!exist) {
                ShortFolderDbHelper.removeByPath(it)
            }
            ShortcutFolderRecycleDbHelper.deleteByPath(it)
        }
    }

    fun recycleFiles(paths: List<String>) {
        paths.forEach { deletePath ->
            val result = ShortFolderDbHelper.removeByPath(deletePath)
            result?.forEach { entity ->
                Logger2.debugWithTag("ShortcutFolderOperator", "recycleFiles $deletePath -> ${entity.id}")
                val rentity = ShortcutFolderRecycleEntity(0L, entity.path)
                PathFileWrapper(entity.path).let {
                    rentity.localType = it.localType
                    rentity.mimeType = it.mimeType ?: ""
                }
                rentity.deleteFilePath = deletePath
                ShortcutFolderRecycleDbHelper.insertEntity(rentity)
            }
        }
    }

    fun restoreFiles(paths: List<String>) {
        paths.forEach {
        val list = ShortcutFolderRecycleDbHelper.queryByPath(it)
            Logger2.debugWithTag("ShortcutFolderOperator", "restoreFiles $it -> ${list?.size}")
            // Paths without recycle records are skipped; the others are inserted again through
            // addShortcutFolders with fresh modify times before their records are deleted.
            if (list.isNullOrEmpty()) {
                return@forEach
            }
            addShortcutFolders(list.map { entity -> entity.filePath })
            ShortcutFolderRecycleDbHelper.deleteByPath(it)
        }
    }

    fun updateShortcutFolderFlags(list: List<BaseFileBean>) {
        val paths = list.mapNotNull(BaseFileBean::path)
        var hasLabels: ArrayList<String>? = null
        try {
            // On a query failure hasLabels stays null, so every bean's hasLabel is set to false.
            hasLabels = ShortFolderDbHelper.queryByPaths(paths.toMutableList())?.mapTo(ArrayList<String>()) {
                it.path
            }
        } catch (e: SQLiteException) {
            Logger2.errorWithTag("ShortcutFolderOperator", "isAddShortcutFolder :$e")
        }
        list.forEach {
            // hasLabel is true only when the bean's path exactly matches a stored shortcut path.
            it.hasLabel = hasLabels?.contains(it.path) ?: false
        }
    }

    fun getShortcutFolders(): List<CategoryItem> {
        val list: List<ShortcutFolderEntity> = ShortFolderDbHelper.queryAll()
        val folderItems: MutableList<CategoryItem> = ArrayList()
        list.forEach { entity ->
            val item = CategoryItem()
            // The entity id is carried in the item's duration field.
            item.duration = entity.id
            item.name = entity.name
            item.displayType = DrawableRes.ic_category_shortcut_folder
            item.filePaths = arrayOf(entity.path)
            item.path = entity.path
            folderItems.add(item)
        }
        return folderItems
    }
}
