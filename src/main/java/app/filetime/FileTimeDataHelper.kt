/*
 * Thin logging wrapper over the preview data DAO of the Room AppDatabase. It covers inserts,
 * updates, renames, deletes and lookups of FileTimeDataEntity rows keyed by file path. Each call
 * fetches the database again through getDatabase and calls one DAO method. Every result is
 * nullable because previewDataDao() is called with ?., and a null DAO makes the method return
 * null. getListGroup alone returns a non-null list and splits large path lists into batches.
 */
package app.filetime

import app.db.entity.FileTimeDataEntity
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.room.AppDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

object FileTimeDataHelper {


    fun selectAllDocument(): List<FileTimeDataEntity>?{
        FileLogger.debugWithTag("FileTimeDataHelper","selectAllDocument")
        return getDatabase().previewDataDao()?.getAll()
    }

    /**
     * Every helper goes through here, so all of them share the application context's database.
     */
    fun getDatabase() : AppDatabase {
        return AppDatabase.getDatabase(MyApplication.context)
    }

    fun addSelroNor(fileTimeDataEntity : FileTimeDataEntity):Long?{
        FileLogger.debugWithTag("FileTimeDataHelper","addSelroNor")
        return getDatabase().previewDataDao()?.getId(fileTimeDataEntity)
    }

    fun addFileOpenTimes(fileTimeDataEntitys : ArrayList<FileTimeDataEntity>):List<Long>?{
        FileLogger.debugWithTag("FileTimeDataHelper","addFileOpenTimes")
        return getDatabase().previewDataDao()?.getIds(fileTimeDataEntitys)
    }

    fun updateSelroNor(fileTimeDataEntity : FileTimeDataEntity):Int?{
        FileLogger.debugWithTag("FileTimeDataHelper","updateSelroNor")
        // Only the selroNor value and file path are taken from the entity; the update is matched
        // by path.
        return getDatabase().previewDataDao()?.updateSelroNor(fileTimeDataEntity.selroNorValue,fileTimeDataEntity.filePathValue)
    }

    fun queryFilesFromSql(filter : String): List<FileTimeDataEntity>?{
        FileLogger.debugWithTag("FileTimeDataHelper","queryFilesFromSql")
        // The filter string is the complete SQL statement; it is wrapped as-is with no bind
        // arguments.
        val simpleSQLiteQuery = SimpleSQLiteQuery(filter)
        return getDatabase().previewDataDao()?.queryByCondition(simpleSQLiteQuery)
    }

    fun queryFilesGroupLike(filter : String) : List<FileTimeDataEntity>?{
        FileLogger.debugWithTag("FileTimeDataHelper","queryFilesGroupLike")
        return getDatabase().previewDataDao()?.findByParentPath(filter)
    }

    fun queryFilesGroupIn(filePaths : List<String>): List<FileTimeDataEntity> {
        FileLogger.debugWithTag("FileTimeDataHelper","queryFilesGroupIn filepaths size ${filePaths.size}")
        return getListGroup(filePaths)
    }

    fun getListGroup(filePaths: List<String>): List<FileTimeDataEntity> {
        val entityList = ArrayList<FileTimeDataEntity>()
        runCatching {
             // Paths are queried in batches of 20000: 45000 paths give three queries of 20000,
             // 20000 and 5000.
             filePaths.chunked(20000).forEach { path ->
                 FileLogger.debugWithTag("FileTimeDataHelper","chunked ${path.size}")
                 getDatabase().previewDataDao()?.findByPaths(path)?.let {
                     entityList.addAll(it)
                 }
            }
        }.onFailure {
            FileLogger.debugWithTag("FileTimeDataHelper","onFailure ${it.message}")
        }
        FileLogger.debugWithTag("FileTimeDataHelper","getListGroup result ${entityList.size}")
        return entityList
    }

    fun queryFileTimeDataEntitys(time : Long, lastModifyTime : List<Long>, path : List<String>): List<Int>?{
        return getDatabase().previewDataDao()?.addOrUpdateFileOpenTimes(time, lastModifyTime, path)
    }

    fun deleteFileByFilePath(filePath : String):Int?{
        FileLogger.debugWithTag("FileTimeDataHelper","deleteFileByFilePath filePath: $filePath")
        return getDatabase().previewDataDao()?.removeByPath(filePath)
    }

    fun getItemByFilePath(filePath : String):FileTimeDataEntity?{
        FileLogger.debugWithTag("FileTimeDataHelper","getItemByFilePath filePath: $filePath")
        return getDatabase().previewDataDao()?.getByPath(filePath)
    }

    fun renameFilePath(oldFilePath :String,newFilePath : String):Int?{
        FileLogger.debugWithTag("FileTimeDataHelper","renameFilePath oldFilePath: $oldFilePath newFilePath: $newFilePath")
        return getDatabase().previewDataDao()?.renameFilePath(oldFilePath,newFilePath)
    }

    fun renameFilePaths(oldFilePath : List<String>,newFilePath : List<String>): List<Int>?{
        FileLogger.debugWithTag("FileTimeDataHelper","renameFilePath oldFilePath: $oldFilePath newFilePath: $newFilePath")
        return getDatabase().previewDataDao()?.batchRenameFilePaths(oldFilePath,newFilePath)
    }
}
