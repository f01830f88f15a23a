/*
 * Creates a new directory by reusing the rename action's flow, so the name the user enters becomes
 * a folder inside the bean's path. After the attempt, a success is registered with the media store
 * and reported with code -1000 plus the new path, and a failure is reported with -1001.
 */
package com.velvatra.fileoperate.createdir

import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.fileoperate.rename.FileActionRename
import app.fileops.FileOperations
import java.io.File

class FileActionCreateDir(lifecycle: p_2, file: BaseFileBean) :
    FileActionRename(lifecycle, file) {

    override fun showDialog() {
        super.showDialog()
        // Set after super.showDialog so that it changes the dialog the parent has just created.
        dialog?.type = 1
    }

    override fun reallyExecuteAction(file: BaseFileBean, newFileName: String): Boolean {
        FileLogger.debug(TAG, "reallyExecuteAction: file=$newFileName, path=${file.path}")
        // The bean's path is rewritten to the child path so that afterRun reads the created
        // directory. For example, /sdcard/Docs plus New becomes /sdcard/Docs/New. A null or empty
        // path is left unchanged.
        if (!file.path.isNullOrEmpty()) {
            file.path = file.path + File.separator + newFileName
        }
        FileLogger.debug(TAG, "reallyExecuteAction: mkdir start")
        val success = JavaFileHelper.createDirectory(file)
        FileLogger.debug(TAG, "reallyExecuteAction: mkdir end, result: $success")
        return success
    }

    override fun afterRun(result: Boolean) {
        FileLogger.debug(TAG, "Create dir: $result")
        if (result) {
            if (!file.path.isNullOrEmpty()) {
                FileMediaHelper.insertIntoMediaStore(
                    appContext, file.path!!, "_create_folder"
                )
                val fileOperations = LazyResolver.injectFactory<FileOperations>()
                val dir = File(file.path!!)
                // The new folder's parent directory is passed along with code 2.
                fileOperations?.recordFailures(2, hashSetOf(dir.parent))
            }
            notifyObserver(-1000, file.path)
        } else {
            // -1001 is the code that CreateDirBaseAction turns into an error toast.
            notifyObserver(-1001)
        }
    }

    companion object {
        private const val TAG = "FileActionCreateDir"
    }
}
