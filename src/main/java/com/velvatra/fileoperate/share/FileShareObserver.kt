/*
 * Turns the failure codes of a file share into user feedback. Three codes open toast dialogs that
 * are kept in fields, and three show short toasts. isShowing counts the observer as showing while
 * its base or any of those kept dialogs is visible.
 */
package com.velvatra.fileoperate.share

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import app.fileaction2.BaseFileActionObserver
import app.ui.ToastHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ToastUtils

abstract class FileShareObserver(context: ContextThemeWrapper) :
    BaseFileActionObserver(context) {

    private var toastDialog: Dialog? = null
    private var sizeDialog: Dialog? = null
    private var emptyDialog: Dialog? = null

    override fun isShowing(): Boolean {
        if (super.isShowing()) return true
        if (toastDialog?.isShowing == true) return true
        if (sizeDialog?.isShowing == true) return true
        return emptyDialog?.isShowing == true
    }

    override fun handleCustomResult(
        context: Context,
        result: Pair<*, *>
    ): Boolean {
        // -1001: action failed
        if (result.first == -1001) {
            // Results with any other first value, and codes outside the six listed, produce no
            // feedback here.
            when (result.second) {
                FileActionShare.EMPTY_FOLDER -> {
                    Logger2.warnWithTag(TAG, "onChanged: EMPTY_FOLDER_STATE")
                    toastDialog =
                        ToastHelper.createToastDialog(context, FileManagerStringIds.toast_send_file_error)
                }

                // The message is filled in with SendTask.MAX_UNSHARED_COUNT, so changing that
                // limit also changes the text.
                FileActionShare.MORE_THAN_99 -> {
                    sizeDialog = ToastHelper.createToastDialogText(
                        context,
                        context.getString(FileManagerStringIds.toast_send_beyond_count_new, SendTask.MAX_UNSHARED_COUNT)
                    )
                }

                // Sent when collection met a DRM file, which blocks the whole share.
                FileActionShare.SIZE_EXCEEDED -> {
                    ToastUtils.showShortToast(FileManagerStringIds.string_drm_unable_to_send)
                }

                FileActionShare.DFM_ROOT_MISSING -> {
                    ToastUtils.showShortToast(FileManagerStringIds.share_failed_by_device_disconnect)
                }

                FileActionShare.SHARE_FAILED -> {
                    ToastUtils.showShortToast(FileManagerStringIds.toast_share_failture)
                }

                // Reported when starting the chooser failed with a TransactionTooLargeException
                // cause. The dialog is kept in emptyDialog, so isShowing sees it.
                FileActionShare.TOO_LARGE_EXCEPTON -> {
                    emptyDialog = ToastHelper.createToastDialog(
                        context,
                        FileManagerStringIds.toast_send_info_size_exceed_limit)
                }
            }
        }
        // Returns false for every result, including the ones it handled.
        return false
    }

    companion object {
        private const val TAG = "FileShareObserver"
    }
}
