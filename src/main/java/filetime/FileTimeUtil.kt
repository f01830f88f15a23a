/*
 * Stores each file's last-open time and creation time in a database through FileTimeDataHelper,
 * and reads them back for display and for cursor queries. Write operations run off the caller's
 * thread, either as coroutines on the IO dispatcher or as NamedRunnable tasks on ThreadManager's
 * normal pool. Each Async or add wrapper only schedules its matching synchronous method. The
 * synchronous workers catch exceptions and log them instead of throwing. applyFileOpenTimes and
 * query access the database on the caller's thread.
 */
package filetime

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import app.base.BaseFileBean
import data.MediaFileWrapper
import app.db.entity.FileTimeDataEntity
import app.filetime.FileTimeDataHelper
import app.thread.NamedRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 文件时间工具类
 */
object FileTimeUtil {
    /**
     * MainScope carries a SupervisorJob, so a failed launch does not cancel the others; every
     * launch here overrides the Main dispatcher with IO.
     */
    private val scope = MainScope()

    /**
     * 保存所有的文件上一次打开时间，默认是文件的最后更新时间
     */
    fun addDefaultOpenTimes(fileList: List<MediaFileWrapper>?) {
        scope.launch(Dispatchers.IO) {
            try {
                val listEntity = mutableListOf<FileTimeDataEntity>()
                // Paths already in the table are read once into a set, so only files with no
                // stored row get a new entry and existing open times are left untouched.
                val queryList = FileTimeDataHelper.selectAllDocument()
                //去重
                val hashSet = HashSet<String?>()
                if (!queryList.isNullOrEmpty()) {
                    for (e in queryList) {
                        hashSet.add(e.filePathValue)
                    }
                }
                fileList?.forEach { item ->
                    val path = item.path
                    val dateModified = item.dateModified
                    if (path != null && !hashSet.contains(path)) {
                        // A new row seeds both the open time and the create time with the file's
                        // modification time, e.g. dateModified 1000 gives (null, path, 1000,
                        // 1000); the id is left null.
                        listEntity.add(FileTimeDataEntity(null, path, dateModified, dateModified))
                    }
                }
                // All new rows go to the helper in one batch call, passed as an ArrayList copy.
                FileTimeDataHelper.addFileOpenTimes(ArrayList(listEntity))
            } catch (e: Exception) {
                FileLogger.warnWithTag("FileTimeUtil", "addFileDefaultOpenTime e = $e")
            }
        }
    }

    /**
     * Returns at once; the insert runs later on ThreadManager's normal pool.
     */
    fun addSelroNor(path: String, selroNor: Long, createTime: Long) {
        ThreadManager.getInstance().submitNormal(NamedRunnable({ saveSelroNor(path, selroNor, createTime) }, "FileTimeUtil"))
    }

    /**
     * 保存文件上一次打开时间，默认是实际打开时间
     */
    fun saveSelroNor(path: String, selroNor: Long, createTime: Long) {
        try {
            FileTimeDataHelper.addSelroNor(FileTimeDataEntity(null, path, selroNor, createTime))
        } catch (e: Exception) {
            FileLogger.debugWithTag("FileTimeUtil", "addSelroNor e = ${e.message}")
        }
    }

    @JvmStatic
    fun addOrUpdateFileTime(path: String, lastModifyTime: Long) {
        FileLogger.debugWithTag("FileTimeUtil", "addOrUpdateFileTime path: $path, lastModifyTime: $lastModifyTime")
        scope.launch(Dispatchers.IO) {
            try {
                // If a row exists, only its open time is moved to now and its create time is kept.
                // Otherwise a row is added with open time now and create time lastModifyTime, e.g.
                // (null, path, now, 1000) for lastModifyTime 1000.
                val item = FileTimeDataHelper.getItemByFilePath(path)
                //已有数据则更新打开时间
                if (item != null) {
                    item.selroNorValue = System.currentTimeMillis()
                    val updateLine = FileTimeDataHelper.updateSelroNor(item)
                    FileLogger.debugWithTag("FileTimeUtil", "updateLine $updateLine new selroNor = ${item.selroNorValue}")
                } else {
                    //没有数据则进行添加
                    FileTimeDataHelper.addSelroNor(FileTimeDataEntity(null, path, System.currentTimeMillis(), lastModifyTime))
                }
            } catch (e: Exception) {
                FileLogger.warnWithTag("FileTimeUtil", "addOrUpdateFileTime e = $e")
            }
        }
    }

    @JvmStatic
    fun addOrUpdateFileTimes(path: List<String>, lastModifyTime: List<Long>) {
        FileLogger.debugWithTag("FileTimeUtil", "addOrUpdateFileTime path size: ${path.size}")
        scope.launch(Dispatchers.IO) {
            try {
                // The whole batch is handed to the helper in one call, using the same current
                // timestamp for every path; Throwable is caught here, not only Exception.
                val ids = FileTimeDataHelper.queryFileTimeDataEntitys(System.currentTimeMillis(), lastModifyTime, path)
                FileLogger.debugWithTag("FileTimeUtil", "ids = ${ids?.size}")
            } catch (e: Throwable) {
                FileLogger.errorWithTag("FileTimeUtil", "addOrUpdateFileTime e = ${e.message}")
            }
        }
    }

    @JvmStatic
    fun batchRenameFilePathAsync(oldFilePaths: List<String>, newFilePaths: List<String>) {
        // Schedules the batch rename on the normal pool; the two lists are passed through
        // unchanged.
        ThreadManager.getInstance().submitNormal(NamedRunnable({ batchRenameFilePath(oldFilePaths, newFilePaths) }, "FileTimeUtil"))
    }

    @JvmStatic
    fun batchRenameFilePath(oldFilePaths: List<String>, newFilePaths: List<String>) {
        try {
            // Errors are logged at debug level and swallowed, so callers never see a failed
            // rename.
            val ids = FileTimeDataHelper.renameFilePaths(oldFilePaths, newFilePaths)
            FileLogger.debugWithTag("FileTimeUtil", "batchRenameFilePath ids = ${ids?.size}")
        } catch (e: Throwable) {
            FileLogger.debugWithTag("FileTimeUtil", "batchRenameFilePath e = ${e.message}")
        }
    }

    fun deleteFileTimeAsync(filePath: String) {
        ThreadManager.getInstance().submitNormal(NamedRunnable({ deleteFileTime(filePath) }, "FileTimeUtil"))
    }

    /**
     * Failures are only logged; a path with no stored row is handed to the helper like any other.
     */
    fun deleteFileTime(filePath: String) {
        try {
            FileTimeDataHelper.deleteFileByFilePath(filePath)
        } catch (e: Exception) {
            FileLogger.debugWithTag("FileTimeUtil", "deleteFileByFilePath e = ${e.message}")
        }
    }


    /**
     * 用数据库中的打开时间设置文件，没有记录或为0时使用文件的最后更新时间
     */
    fun applyFileOpenTimes(list: List<BaseFileBean>) {
        // Beans with a null path are skipped here, so one batch query fetches the stored rows for
        // all the rest.
        val filePaths = mutableListOf<String>()
        list.forEach {
            it.path?.let { path ->
                filePaths.add(path)
            }
        }
        val dbFileTimeEntities = FileTimeDataHelper.getListGroup(filePaths)
        list.forEach {
            // Each bean scans the fetched list for the first row with an equal path.
            val entity = dbFileTimeEntities?.firstOrNull { itemEntity ->
                itemEntity.filePathValue == it.path
            }
            // An open time of 0 counts as unset, e.g. a stored 0 with dateModified 5000 sets
            // durationCode to 5000.
            if (entity != null && entity.selroNorValue != 0L) {
                it.durationCode = entity.selroNorValue
            } else {
                it.durationCode = it.dateModified
            }
        }
    }


    /**
     * 按 selection 查询文件时间数据，结果以 MatrixCursor 返回
     */
    @JvmStatic
    fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        FileLogger.debugWithTag("FileTimeUtil", "query start")
        // Column order must match the addRow order below: id, path, open time, create time.
        var matrixCursor: MatrixCursor = MatrixCursor(arrayOf("_id", "file_path", "file_open_time", "file_create_time"))
        val list: List<FileTimeDataEntity>?
        list = if (!selection.isNullOrEmpty()) {
            if ("like".equals(selection, true) && !selectionArgs.isNullOrEmpty()) {
                FileTimeDataHelper.queryFilesGroupLike(selectionArgs[0])
            } else if ("in".equals(selection, true) && !selectionArgs.isNullOrEmpty()) {
                val selectionArgsLists = mutableListOf<String>()
                for (arg in selectionArgs) {
                    selectionArgsLists.add(arg)
                }
                FileLogger.debugWithTag("FileTimeUtil", "query selectionArgsLists = ${selectionArgsLists.size}")
                FileTimeDataHelper.getListGroup(selectionArgsLists)
            } else if ("=" == selection && !selectionArgs.isNullOrEmpty()) {
                val mutableListOf = mutableListOf<FileTimeDataEntity>()
                FileTimeDataHelper.getItemByFilePath(selectionArgs[0])?.let {
                    mutableListOf.add(it)
                }
                mutableListOf
            } else {
                FileTimeDataHelper.queryFilesFromSql(selection)
            }
        } else {
            FileTimeDataHelper.selectAllDocument()
        }
        // A null or empty result still yields a cursor with the four columns and no rows, so this
        // method does not return null.
        if (!list.isNullOrEmpty()) {
            list.forEach { item ->
                matrixCursor.addRow(arrayOf<Any?>(item.idValue, item.filePathValue, item.selroNorValue, item.fileCreateTimeValue))
            }
        }
        FileLogger.debugWithTag("FileTimeUtil", "query end matrixCursor = $matrixCursor")
        return matrixCursor
    }

    /**
     * Schedules the single rename on the normal pool and returns at once.
     */
    fun renameFilePathAsync(oldFilePath: String, newFilePath: String) {
        ThreadManager.getInstance().submitNormal(NamedRunnable({ renameFilePath(oldFilePath, newFilePath) }, "FileTimeUtil"))
    }

    fun renameFilePath(oldFilePath: String, newFilePath: String) {
        try {
            // Exceptions are logged at debug level and not rethrown.
            FileTimeDataHelper.renameFilePath(oldFilePath, newFilePath)
        } catch (e: Exception) {
            FileLogger.debugWithTag("FileTimeUtil", "renameFilePath e = ${e.message}")
        }
    }
}
