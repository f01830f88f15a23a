/*
 * Adds create-folder failure codes on top of the rename observer's result handling and reuses its
 * dialog dismissal and completion callback.
 */
package com.velvatra.fileoperate.createdir

import android.content.Context
import android.view.ContextThemeWrapper
import com.velvatra.common.R
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.rename.FileRenameObserver

abstract class CreateDirBaseAction(context: ContextThemeWrapper) : FileRenameObserver(context) {

    /**
     * Returns true when it handles the code itself. -1001 dismisses the dialog, shows an error
     * toast and reports failure. -1002 does the same without a toast. Any other code goes to the
     * parent handler.
     */
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        if (result.first == -1001) {
            dismissRenameDialog()
            ToastUtils.showShortToast(R.string.toast_create_folder_error)
            onActionDone(false)
        } else if (result.first == -1002) {
            dismissRenameDialog()
            onActionDone(false)
        } else {
            return super.handleCustomResult(context, result)
        }
        return true
    }

}
