/*
 * Keeps per-path file times through FileOpenTimeManager and serves them to callers. Writers for
 * opens, renames, deletes and seeded entries run off the caller's thread, either as a FileRunnable
 * on ThreadManager or launched on the shared MainScope with Dispatchers.IO, and all of them log
 * and swallow exceptions. fillLastOpenTimes and query run on the calling thread and expose each
 * record's selroNor as a bean weight or as the file_open_time cursor column.
 */
package com.oplus.selronor.utils

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.velvatra.common.thread.FileRunnable
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.Logger
import database.FileOpenTimeManager
import entity.FileOpenTimeInfo
import filebean.FileItemBean
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object FileTimeUtil {

    private const val TAG = "FileTimeUtil"

    /**
     * Each launch on this scope switches to Dispatchers.IO, so the database calls stay off the
     * main thread.
     */
    private val scope= MainScope()

    /**
     * Overwrites each bean's weight in place from one batch lookup: the stored selroNor when it is
     * found and nonzero, else dateModified. A bean whose record holds 0 ends up weighted by
     * dateModified.
     */
    @JvmStatic
    fun fillLastOpenTimes(list: List<FileItemBean>) {
        //将allList的data值遍历，组成list类型放入filePathList中
        val filePathList = list.filter { it.data != null }.map { it.data }.toMutableList() as ArrayList<String>
        val fileOpenTimes = FileOpenTimeManager.queryByFilePaths(filePathList)
        list.forEach {
            // Linear search per bean, matching filePath to data; no match leaves time null.
            val time = fileOpenTimes?.find { item -> item.filePath == it.data }?.selroNor
            val lastTime = it.weight
            val displayName = it.displayName
            Logger.d(TAG, "findLastOpenTimeToList for each :" + time + "  last:" + lastTime+"  last:" + displayName)
            if (time == null || time == 0L) {
                it.weight = it.dateModified  //step 取源修改时间 dateModified
            } else {
                it.weight = time  //step 取文件打开时间 lastOpendTime
            }
        }
    }

    /**
     * Queues the delete and returns at once; failures are only logged.
     */
    @JvmStatic
    fun deleteFileByFilePathAsync(filePath: String) {
        ThreadManager.getInstance().execute(FileRunnable({
            try {
                FileOpenTimeManager.deleteByFilePath(filePath)
            } catch (e: Exception) {
                Logger.d(TAG, "deleteFileByFilePath e = ${e.message}")
            }
        }, TAG))
    }

    /**
     * An existing record gets selroNor set to now and is updated; otherwise a record is inserted
     * with now as its open time and the file's lastModified as its create time.
     */
    @JvmStatic
    fun addOrUpdateFileTime(path: String) {
        Logger.d(TAG, "addOrUpdateFileTime path: $path")
        scope.launch(Dispatchers.IO) {
            try {
                val fileItem = FileOpenTimeManager.queryByFilePath(path)
                val updateTime = System.currentTimeMillis()
                if (fileItem != null) {
                    fileItem.selroNor = updateTime
                    val result = FileOpenTimeManager.update(fileItem)
                    Logger.d(TAG, "updateLine $result new selroNor = ${fileItem.selroNor}")
                } else {
                    // File.lastModified returns 0 for a missing or unreadable file, so the create
                    // time is then 0.
                    val time = File(path).lastModified()
                    FileOpenTimeManager.insert(FileOpenTimeInfo(null, path, updateTime, time))
                }
            } catch (e: Exception) {
                Logger.w(TAG, "addOrUpdateFileTime e = $e")
            }
        }
    }


    /**
     * Treats selection as a mode keyword, not SQL: like and in (case-insensitive) or exactly =,
     * with selectionArgs holding paths; any other text goes to queryBySelection. uri, projection
     * and sortOrder are not read.
     */
    @JvmStatic
    fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?,
    ): Cursor {
        Logger.d(TAG, "query start")

        var mList: List<FileOpenTimeInfo>? = null

        // A mode word without arguments falls through, so selection like with null selectionArgs
        // reaches queryBySelection as the string like.
        if (!selection.isNullOrEmpty()) {
            if (selection.equals("like", true) && selectionArgs != null && selectionArgs.isNotEmpty()) {
                //查询like语句字段， 返回一个list，用like
                val filePath = selectionArgs[0]
                mList = FileOpenTimeManager.queryLikeFilePath(filePath)
            } else if (selection.equals("in", true) && selectionArgs != null && selectionArgs.isNotEmpty()) {
                //in语句字段 ,返回一个list，用in，代表多个数据
                val selectionArgsLists = ArrayList<String?>()
                selectionArgs.forEach { arg ->
                    selectionArgsLists.add(arg)
                }
                Logger.d(TAG, "query selectionArgsLists = ${selectionArgsLists.size}")
                mList = FileOpenTimeManager.queryByFilePaths(selectionArgsLists)
            } else if (selection == "=" && selectionArgs != null && selectionArgs.isNotEmpty()) {
                //查询等于语句字段 ,只返回一条,路径等于号
                val filePath = selectionArgs[0]
                val result = FileOpenTimeManager.queryByFilePath(filePath)
                // No match for = yields an empty list and so a cursor without rows.
                mList = arrayListOf<FileOpenTimeInfo>()
                if (result != null) {
                    mList.add(result)
                }
            } else {
                mList = FileOpenTimeManager.queryBySelection(selection)
            }
        } else {
            // 不传查询条件则返回全量数据
            mList = FileOpenTimeManager.queryAll()
        }

        // Column order must match the addRow arrays below: id, filePath, selroNor, fileCreateTime.
        val matrixCursor = MatrixCursor(arrayOf("_id", "file_path", "file_open_time", "file_create_time"))

        if (mList != null && mList.isNotEmpty()) {
            mList.forEach {
                matrixCursor.addRow(arrayOf(it.id, it.filePath, it.selroNor, it.fileCreateTime))
            }
        }

        Logger.d(TAG, "query end matrixCursor = $matrixCursor")
        return matrixCursor
    }

    @JvmStatic
    fun renameFilePathAsync(oldFilePath: String, newFilePath: String) {
        ThreadManager.getInstance().execute(FileRunnable({
            try {
                FileOpenTimeManager.renameFilePath(oldFilePath, newFilePath)
            } catch (e: Exception) {
                Logger.d(TAG, "renameFilePath e = ${e.message}")
            }
        }, TAG))
    }

    /**
     * Seeds records only for paths not already stored, with dateModified as both open and create
     * time. The set holds just stored paths, so a path repeated in fileList is inserted once per
     * occurrence; a null fileList reaches insertAll with an empty list.
     */
    @JvmStatic
    fun addFileDefaultOpenTime(fileList: List<FileItemBean>?) {
        scope.launch(Dispatchers.IO) {
            try {
                val inserList = ArrayList<FileOpenTimeInfo>()
                val oldList = FileOpenTimeManager.queryAll()
                val set = HashSet<String?>() // 存储已有的文件路径，用于快速查找
                if (oldList != null && oldList.isNotEmpty()) {
                    // 收集已存在记录的路径集合
                    oldList.forEach { selroNorInfo ->
                        set.add(selroNorInfo.filePath)
                    }
                }
                fileList?.forEach { baseFileBean ->
                    val filePath = baseFileBean.data
                    val lastModifyTime = baseFileBean.dateModified
                    //不存在才加入数据库
                    if (filePath != null && !set.contains(filePath)) {
                        inserList.add(FileOpenTimeInfo(null, filePath, lastModifyTime, lastModifyTime))
                    }
                }
                FileOpenTimeManager.insertAll(inserList)
            } catch (e: Exception) {
                Logger.w(TAG, "addFileDefaultOpenTime e = $e")
            }
        }
    }

    /**
     * Inserts without checking for an existing record for path.
     */
    @JvmStatic
    fun addSelroNorAsync(path: String, openTime: Long, createTime: Long) {
        ThreadManager.getInstance().execute(FileRunnable({
            try {
                FileOpenTimeManager.insert(FileOpenTimeInfo(null, path, openTime, createTime))
            } catch (e: Exception) {
                Logger.d(TAG, "addSelroNor e = ${e.message}")
            }
        }, TAG))
    }
}
