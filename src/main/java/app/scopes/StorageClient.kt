/*
 * Declares the file-service operations the app calls: merge, move, delete, task submission and
 * upload or report dispatch. All of them are reached through getInstance.
 */
package app.scopes

import android.content.Context
import app.call.FileInfo2
import app.fileservice.FileServiceImpl
import app.fileservice.FileServiceRunnable
import app.operate.OperateRequest

abstract class StorageClient {

    abstract fun mergeFileList(context: Context, fileList: List<FileInfo2>, mergeFile: FileInfo2): Int

    abstract fun dispatchUpload(context: Context, operateType: String, initializer: () -> Unit)

    abstract fun dispatchReport(context: Context, request: OperateRequest, initializer: () -> Unit)

    abstract fun moveFile(context: Context, oldFile: FileInfo2, newFile: FileInfo2): Int

    abstract fun deleteFile(context: Context, filePath: String, fileMd5: String?): Int

    abstract fun submitTask(task: FileServiceRunnable)

    companion object {

        // Reads FileServiceImpl.instance on every call and keeps no copy, so callers always get
        // whatever that property currently holds.
        fun getInstance(): StorageClient = FileServiceImpl.instance


    }
}
