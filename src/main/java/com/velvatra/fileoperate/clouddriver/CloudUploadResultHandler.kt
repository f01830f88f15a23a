/*
 * Shows a toast for share results whose first value is -1001: a second value of 1 gives the count
 * message, 0 gives the upload-error message, and any other value shows nothing. The method always
 * returns false.
 */
package com.velvatra.fileoperate.clouddriver

import android.content.Context
import android.view.ContextThemeWrapper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.share.FileShareObserver

abstract class CloudUploadResultHandler(
    context: ContextThemeWrapper,
) : FileShareObserver(context) {
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        if (result.first == -1001) {
            val second = result.second
            if (second == 1) {
                // The 99 fills the format argument of the count message.
                ToastUtils.showShortToastText(context.getString(FileManagerStringIds.toast_upload_beyond_count_new, 99))
            } else if (second == 0) {
                ToastUtils.showShortToast(FileManagerStringIds.toast_upload_file_error)
            }
        }
        return false
    }

    companion object
}
