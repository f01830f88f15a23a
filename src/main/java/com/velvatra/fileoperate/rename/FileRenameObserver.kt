/*
 * Keeps at most one FileRenameDialog and routes the file action's results to it. A code-0 result
 * carrying a FileRenameBean opens the dialog, input-tip codes are forwarded to the open dialog,
 * and codes -1000 to -1002 close it, with -1001 also showing a rename-error toast.
 * dismissRenameDialog always clears the reference, while onRecycled keeps it after
 * dismissWithSavedText.
 */
package com.velvatra.fileoperate.rename

import android.content.Context
import android.view.ContextThemeWrapper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.base.BaseFileNameDialog
import app.fileaction2.BaseFileActionObserver
import app.base.BaseFileBean

/**
 * 重命名功能的观察者实现
 */
abstract class FileRenameObserver(context: ContextThemeWrapper) :
    BaseFileActionObserver(context) {
    private var mRenameDialog: FileRenameDialog? = null

    /**
     * type 为 1 时新建文件夹，为 2 时重命名
     */
    data class FileRenameBean(var type: Int, val srcOrParentFile: BaseFileBean
    /*完整源路径或者父目录*/) {
        var callback: BaseFileNameDialog.DialogClickListener? = null

        fun clearCallback() {
            callback = null
        }
    }

    /**
     * 显示重命名对话框
     */
    fun showRenameDialog(context: Context, bean: FileRenameBean) {
        // An existing dialog is reused, so the bean passed on later calls is ignored until
        // dismissRenameDialog clears the field.
        if (mRenameDialog == null) {
            mRenameDialog = FileRenameDialog(context, bean)
        }
        mRenameDialog?.onDialogDismissed()
    }

    /**
     * 关闭重命名对话框
     */
    fun dismissRenameDialog() {
        // Exceptions from dismissing are swallowed, so the reference is always cleared.
        try {
            mRenameDialog?.dismissDialog()
        } catch (e: Exception) {
            // 忽略异常
        }
        mRenameDialog = null
    }

    override fun isShowing(): Boolean {
        return super.isShowing() || mRenameDialog?.isDialogShowing() == true
    }

    override fun onRecycled() {
        mRenameDialog?.dismissWithSavedText()
    }

    /**
     * Returns true for the handled codes 0, 1-3, 5-7, 9 and 11, and false for -1000 to -1002 and
     * for every other code, including 4, 8 and 10. Tip codes are dropped when no dialog is
     * showing.
     */
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        when(result.first) {
            0 -> {
                if (result.second is FileRenameBean) {
                    showRenameDialog(context, result.second as FileRenameBean)
                }
            }
            // 输入提示，交给对话框显示
            1, 2, 3, 7, 5, 6 -> {
                if (mRenameDialog?.isDialogShowing() == true) {
                    mRenameDialog?.showErrorTip(result.first as Int)
                }
            }
            9 -> {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
            }
            11 -> {
                ToastUtils.showShortToast(FileManagerStringIds.rename_failed_by_device_disconnect)
            }
            -1001 -> {
                dismissRenameDialog()
                // result.second is read as an is-folder flag; any value other than true picks the
                // file message.
                val isFolder = (result.second as? Boolean) == true
                val res = if (isFolder) FileManagerStringIds.toast_rename_folder_error else FileManagerStringIds.toast_rename_file_error
                ToastUtils.showShortToast(res)
                return false
            }
            -1000, -1002 -> {
                dismissRenameDialog()
                return false
            }
            else -> {
                return false
            }
        }
        return true

    }

    override fun recycle() {
        // Closes the dialog before the base class cleanup.
        dismissRenameDialog()
        super.recycle()
    }
}
