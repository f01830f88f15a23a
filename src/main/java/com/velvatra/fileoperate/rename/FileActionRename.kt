package com.velvatra.fileoperate.rename

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import app.fileaction2.BaseFileAction
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.base.BaseFileNameDialog
import java.io.File

/**
 * 重命名文件或文件夹：先请观察者显示输入框（结果码 0），用户确认后在后台执行。
 * 子类（新建文件夹、云盘重命名）替换对话框类型、执行动作和结束处理。
 */
open class FileActionRename(lifecycle: LifecycleOwner, val file: BaseFileBean) :
    BaseFileAction(lifecycle) {

    /**
     * The bean handed to the observer's dialog; type 2 renames, subclasses change it after
     * super.showDialog().
     */
    var dialog: FileRenameObserver.FileRenameBean? = null

    private val lock = Object()

    @Volatile
    private var newFileName: String? = null

    fun getNewFileName(): String? = newFileName

    open fun showDialog() {
        dialog = FileRenameObserver.FileRenameBean(2, file).apply {
            callback = object : BaseFileNameDialog.DialogClickListener {
                override fun onClick(dialog: AlertDialog, which: Int, inputText: String?) {
                    if (which == DialogInterface.BUTTON_POSITIVE && !inputText.isNullOrEmpty()) {
                        synchronized(lock) {
                            newFileName = inputText
                            lock.notifyAll()
                        }
                    } else {
                        cancel()
                    }
                }
            }
        }
        notifyObserver(0, dialog)
    }

    open fun canRenameFile(file: BaseFileBean): Boolean = JavaFileHelper.exists2(file)

    open fun reallyExecuteAction(file: BaseFileBean, newFileName: String): Boolean {
        val oldPath = file.path ?: return false
        val success = JavaFileHelper.renameFile(file, newFileName)
        if (success) {
            val newBean = BaseFileBean().apply {
                path = File(File(oldPath).parentFile, newFileName).absolutePath
                localType = file.localType
            }
            FileMediaHelper.renameInMediaDb(appContext, file, newBean)
        }
        return success
    }

    override fun doInBackground(): Boolean {
        if (!canRenameFile(file)) {
            notifyObserver(9)
            return false
        }
        showDialog()
        synchronized(lock) {
            while (newFileName == null && !isCancelled()) {
                try {
                    lock.wait(WAIT_STEP_MS)
                } catch (e: InterruptedException) {
                    return false
                }
            }
        }
        val name = newFileName
        if (isCancelled() || name == null) {
            return false
        }
        FileLogger.debug(TAG, "doInBackground: rename ${file.path} to $name")
        return reallyExecuteAction(file, name)
    }

    override fun onCancelChanged(isReady: Boolean) {
        afterRun(isReady)
    }

    /**
     * -1000 carries the new path on success; -1001 carries whether the source is a folder.
     */
    open fun afterRun(result: Boolean) {
        if (result) {
            val parent = file.path?.let { File(it).parent }
            notifyObserver(-1000, parent?.let { it + File.separator + newFileName })
        } else {
            notifyObserver(-1001, file.isFolder())
        }
    }

    companion object {
        private const val TAG = "FileActionRename"
        private const val WAIT_STEP_MS = 200L
    }
}
