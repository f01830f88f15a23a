/*
 * Adapts FileOperations calls to the shared StorageClient. Each File argument is turned into a
 * FileInfo2 of its name and absolute path, and the call is forwarded to one client method whose
 * Int result is handed back unchanged. recordFailures instead wraps its arguments in an
 * OperateSyncTask and submits that task.
 */
package app.scopes

import android.content.Context
import api.ExportedApi
import app.call.FileInfo2
import app.fileops.FileOperations
import operate.OperateSyncTask
import java.io.File
import java.util.ArrayList
import java.util.HashSet

internal object StorageCallbackImpl : FileOperations {

    @ExportedApi("syncOperate")
    override fun recordFailures(category: Int, paths: HashSet<String>) {

        // The category and the whole path set go into one task; submitTask returns nothing, so no
        // result reaches the caller.
        val value = OperateSyncTask(category, paths)

        StorageClient.getInstance().submitTask(value)

    }

    override fun copyFilesToDir(context: Context, oldFiles: List<File>, newFile: File): Int {
        val path = newFile.absolutePath

        val name = newFile.name

        val fileInfo2 = FileInfo2(name, path)

        val fileList = ArrayList<FileInfo2>()

        // The order of oldFiles is kept, and an empty list is forwarded as an empty list.
        oldFiles.forEach {
            fileList.add(FileInfo2(it.name, it.absolutePath))
        }

        return StorageClient.getInstance().mergeFileList(context, fileList, fileInfo2)
    }

    override fun renameFile(context: Context, path: String, fileName: String): Int {
        return StorageClient.getInstance().deleteFile(context, path, fileName)
    }

    override fun copyFile(context: Context, oldFile: File, newFile: File): Int {

        val oldPath = oldFile.absolutePath

        val oldName = oldFile.name

        val oldInfo = FileInfo2(oldName, oldPath)

        val path = newFile.absolutePath

        val name = newFile.name

        val fileInfo2 = FileInfo2(name, path)

        return StorageClient.getInstance().moveFile(context, oldInfo, fileInfo2)

    }
}
