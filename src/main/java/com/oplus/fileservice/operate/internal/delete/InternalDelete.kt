/*
 * Deletes files given as FileInfo2 paths and reports one OperateResult for the batch. execute
 * collects the non-null paths, and deletePaths tells the injected ActivityCallbacks to drop them.
 * deleteItems then deletes each path through FileDeleteHelper and counts failures. Deleted paths
 * are queued on the UriBatchAction chosen at construction and flushed once after the loop, either
 * as MediaStore row removals or through RecycleDeleteAction. Any failure, or an exception escaping
 * the deletion, makes the whole result a failure.
 */
package com.oplus.fileservice.operate.internal.delete

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import app.call.FileInfo2
import app.call.FileOperateResult
import com.velvatra.common.fileutils.FileDeleteHelper
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileTraceUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import data.PathFileWrapper
import recycle.BaseDataRetriever
import app.operate.OperateResult

internal class InternalDelete(context: Context, useMediaStore: Boolean = false) : DeleteExecutor {
    companion object {}

    private val deleter: UriBatchAction
    private var fileDeleter: FileDeleteHelper? = null
    private var colorOsPath: String? = null
    private var hiddenColorOsPath: String? = null

    init {
        // The MediaStore variant matches rows by the _data column on the external files URI, with
        // the query parameter deletedata=false.
        deleter = if (useMediaStore) {
            DeleteAction(
                context.applicationContext.contentResolver,
                MediaStore.Files.getContentUri("external").buildUpon()
                    .appendQueryParameter("deletedata", "false")
                    .build(),
                "_data"
            )
        } else {
            RecycleDeleteAction()
        }
    }

    override fun execute(list: List<FileInfo2>?): OperateResult {
        Logger2.debugWithTag("Delete", "delete -> fileInfos = $list")
        val deletePath = ArrayList<String>()
        // A null list is rejected before any work. Entries with null data are dropped here, so
        // they count neither as handled nor as failed.
        if (list == null) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        list.forEach { fileInfo ->
            fileInfo.data?.let { deletePath.add(it) }
        }
        // A fresh FileDeleteHelper is made on each call. The ColorOS paths are built from the
        // external storage directory on the first call only and then reused.
        fileDeleter = FileDeleteHelper()
        if (colorOsPath == null) {
            colorOsPath = "${Environment.getExternalStorageDirectory().absolutePath}/ColorOS"
        }
        if (hiddenColorOsPath == null) {
            hiddenColorOsPath = "${Environment.getExternalStorageDirectory().absolutePath}/.ColorOS"
        }
        try {
            return deletePaths(deletePath)
        } catch (e: Exception) {
            Logger2.warnWithTag("Delete", "delete -> failed = ${e.message}")
            return OperateResult(false, FileOperateResult.operateFailure())
        }
    }

    private fun deletePaths(fileList: ArrayList<String>): OperateResult {
        val files = ArrayList<BaseFileBean>()
        fileList.forEach {
            files.add(PathFileWrapper(it))
        }

        // The callback removes the paths before deletion starts, so it runs even for paths that
        // then fail to delete.
        val activityCallbacks = LazyResolver.injectFactory<ActivityCallbacks>()
        activityCallbacks?.removeItems(fileList)
        return deleteItems(files)
    }

    private fun deleteItems(fileList: ArrayList<BaseFileBean>): OperateResult {
        var handledCount = 0
        var failCount = 0
        var needRefresh = false
        var requireRecyclePermission = -1
        // false when renaming the ColorOS folder fails
        var deleteResult = true
        fileList.forEach { file ->
            val filePath = file.path
            val viewType = file.fileWrapperViewType
            // Items with view type 101 or 103, and items with an empty path, are not deleted and
            // count as failures.
            val shouldDeletePhysical = viewType == 101 || viewType == 103
            if (!filePath.isNullOrEmpty() && !shouldDeletePhysical) {
                // hasDir is set once any selected item is seen and is not reset here.
                if (!deleter.hasDir && file.isSelected) {
                    deleter.hasDir = true
                }
                val fileType = file.localType
                // The ColorOS folder is first renamed to the hidden .ColorOS path and deleted from
                // there. If the rename fails, the item fails without a delete attempt.
                if (filePath == colorOsPath && hiddenColorOsPath != null) {
                    val pathFileB = PathFileWrapper(hiddenColorOsPath!!)
                    if (JavaFileHelper.renameFile(file, hiddenColorOsPath!!)) {
                        // A null fileDeleter would count as success, but execute sets it before
                        // deleteItems can run.
                        deleteResult = fileDeleter?.deleteFile(pathFileB) ?: true
                        FileTraceUtil.getInstance().traceAction("mark_delete", fileType, filePath)
                    } else {
                        deleteResult = false
                    }
                } else {
                    deleteResult = fileDeleter?.deleteFile(file) ?: true
                    if (!deleteResult) {
                        // A failed delete inside the recycle bin or its root sets -3, which later
                        // forces the failure result regardless of the counts.
                        if (BaseDataRetriever.isRecyclePath(filePath) || BaseDataRetriever.isRecycleRootPath(filePath)) {
                            requireRecyclePermission = -3
                        }
                    } else {
                        if (fileType == 4) {
                            needRefresh = true
                        }
                        FileTraceUtil.getInstance().traceAction("mark_delete", fileType, filePath)
                    }
                }
                if (deleteResult) {
                    // Only successful paths reach the batch action, and flush sends them together
                    // after the loop.
                    deleter.add(filePath)
                    handledCount++
                } else {
                    handledCount++
                    failCount++
                }
            } else {
                handledCount++
                failCount++
            }
        }
        deleter.flush()
        if (needRefresh) {
            FileTraceUtil.getInstance().traceAtThisMoment()
        }
        if (requireRecyclePermission == -3) {
            return OperateResult(false, FileOperateResult.operateFailure())
        }
        // Every branch above increments handledCount, so the second term is zero and failCount
        // alone decides. Three items with one failure give a failure result.
        return if (failCount + (fileList.size - handledCount) > 0) {
            OperateResult(false, FileOperateResult.operateFailure())
        } else {
            OperateResult(true, FileOperateResult.ok())
        }
    }
}
