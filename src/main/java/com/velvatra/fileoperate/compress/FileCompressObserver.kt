/*
 * Reacts to the outcome codes of a compress action with dialogs, toasts or a snackbar, and keeps
 * track of the dialogs it opened. handleCustomResult switches on result.first, reads result.second
 * as a path string where one is needed, and calls onActionDone(false) for codes 6, 7 and 11.
 * isShowing is true while the base observer or any of the three dialogs is up. recycle and
 * onRecycled both act on the name dialog before the observer is released.
 */
package com.velvatra.fileoperate.compress

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import file.browser.FileBrowserLauncher
import app.compat2.FeatureCompat
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils

abstract class FileCompressObserver(context: ContextThemeWrapper) : BaseFileActionObserver(context) {

    companion object {

        /**
         * 压缩成功后，打开结果路径对应的文件浏览页
         * @param context Context
         * @param result Pair<Any, Any?>
         */
        private fun openCompressedResult(
            context: Context,
            result: Pair<*, *>,
            anchor: View?,
        ) {
            // The launcher is resolved lazily and may be null, in which case the snackbar action
            // does nothing; the casts rely on the -1000 branch having checked for an Activity and
            // a String path.
            val launcher: FileBrowserLauncher? = LazyResolver.injectFactory<FileBrowserLauncher>()
            launcher?.startOtgBrowserActivity(context as Activity, listOf(result.second as String))
        }
    }

    var nameDialog: FileCompressNameDialog? = null
    var compressDialog: AlertDialog? = null
    var spaceDialog: AlertDialog? = null

    /**
     * Exceptions from dismissing are logged and swallowed, and the reference is cleared either
     * way, so a later call does nothing.
     */
    fun dismissNameDialog() {
        try {
            nameDialog?.dismissDialog()
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "FileCompressObserver",
                "Failed dismiss name dialog: ${e.message}"
            )
        }
        nameDialog = null
    }

    fun showCompressingDialog(context: Context, content: String, ) {
        compressDialog = CompressDialogs.createAlertDialog(
            context, context.getString(FileManagerStringIds.compress_file), content
        )
        compressDialog?.show()
    }

    /**
     * An empty path shows only a short toast; otherwise the path goes into the message, which
     * appears as a cancel dialog when FeatureCompat.getPairFlags() is non-null and as a toast
     * otherwise.
     */
    fun showNotEnoughSpaceDialog(context: Context, path: String) {
        val arg = path
        val msg = when {
            arg.isEmpty() -> {
                ToastUtils.showShortToast(FileManagerStringIds.storage_space_not_enough)
                return
            }

            else -> context.getString(
                FileManagerStringIds.disk_space_not_enough,
                arg,
                context.getString(FileManagerStringIds.unable_to_compress)
            )
        }
        if (FeatureCompat.getPairFlags() != null) {
            spaceDialog = CompressDialogs.createCancelDialog(context, msg)
            spaceDialog?.show()
        } else {
            ToastUtils.showShortToastText(msg)
        }
    }

    /**
     * Dialogs that are null count as not showing.
     */
    override fun isShowing(): Boolean {
        return super.isShowing() || nameDialog?.isDialogShowing() == true || compressDialog?.isShowing == true ||
            spaceDialog?.isShowing == true
    }

    override fun onRecycled() {
        nameDialog?.dismissWithSavedText()
    }

    override fun handleCustomResult(
        context: Context,
        result: Pair<*, *>,
    ): Boolean {
        // Codes 1 and 2 close the name dialog and fall through to return false; 6, 7, 11 and 10
        // return true; -1000 and any unlisted code return false.
        when (result.first) {
            1 -> {
                dismissNameDialog()
            }

            2 -> {
                dismissNameDialog()
            }

            6 -> {
                dismissDialog()
                // After the base dialog closes, the compressing dialog is opened with the
                // too-large detail text as its message.
                showCompressingDialog(context, context.getString(FileManagerStringIds.compress_too_large_detail))
                onActionDone(false)
                return true
            }
            7 -> {
                dismissDialog()
                // A non-String payload skips the space dialog, but onActionDone(false) still runs.
                if (result.second is String) {
                    showNotEnoughSpaceDialog(context, result.second as String)
                }
                onActionDone(false)
                return true
            }
            11 -> {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                onActionDone(false)
                return true
            }
            -1000 -> {
                // Without an Activity or a String path there is nothing to open, so a plain toast
                // replaces the snackbar.
                if (context is Activity && result.second is String) {
                    SnackBarUtils.showSnackBarByResId(
                        context, FileManagerStringIds.compress_success,
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                openCompressedResult(context, result, v)
                            }
                        }

                    )
                } else {
                    ToastUtils.showShortToast(FileManagerStringIds.compress_success)
                }
                return false
            }

            10 -> {
                ToastUtils.showShortToast(FileManagerStringIds.compress_error)
                return true
            }

            else -> return false
        }
        return false
    }

    /**
     * The name dialog is closed before the base class recycles.
     */
    override fun recycle() {
        dismissNameDialog()
        super.recycle()
    }
}
