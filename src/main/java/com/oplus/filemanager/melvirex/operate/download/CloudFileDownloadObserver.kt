/*
 * Turns the download action's result codes into user feedback. Failure ids become toasts, and
 * completion shows a snackbar whose action opens the reported path in the file browser. The
 * existence check result is passed to onAuthResult for subclasses.
 */
package com.oplus.filemanager.melvirex.operate.download

import android.app.Activity
import android.content.Context
import android.view.View
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import file.browser.FileBrowserLauncher

abstract class CloudFileDownloadObserver(activity: Activity) : BaseFileActionObserver(activity) {


    companion object {
        /**
         * Does nothing when no FileBrowserLauncher is resolved; second must be the path String
         * that the caller already checked.
         */
        private fun openDownloadedFile(context: Context, result: Pair<Any?, Any?>, view: View) {
            val fileBrowserLauncher = LazyResolver.injectFactory<FileBrowserLauncher>()
            fileBrowserLauncher?.startOtgBrowserActivity(context as Activity, listOf(result.second as String))
        }
    }

    /**
     * Empty by default; subclasses override it to react to the check, and it receives false when
     * the payload is not a Boolean.
     */
    open fun onAuthResult(authed: Boolean) {
    }

    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        FileLogger.debugWithTag(
            "CloudFileDownloadObserver",
            "onChanged -> result = " + result.first + " ; " + result.second
        )
        // -1001: download failed, -1000: download finished, 100: auth check result
        val errorId = if (result.first == -1001) {
            result.second
        } else {
            null
        }
        if (result.first == -1001) {
            // Only ids 8 and 9 show a toast; other ids, such as 7 from a dismissal, produce no
            // message.
            if (errorId == 8) {
                ToastUtils.showShortToast(FileManagerStringIds.download_failure_toast)
            } else if (errorId == 9) {
                ToastUtils.showShortToast(FileManagerStringIds.download_file_error)
            }
        } else if (result.first == -1000) {
            val isActivity = context is Activity
            FileLogger.debugWithTag(
                "CloudFileDownloadObserver",
                "onChanged -> isActivity = $isActivity, isString = ${result.second is String}"
            )
            // The snackbar's open action needs an Activity and a String path; otherwise a plain
            // success toast is shown.
            if (isActivity && result.second is String) {
                SnackBarUtils.showSnackBarByResId(
                    context as Activity,
                    FileManagerStringIds.download_success_toast
                ) {
                    openDownloadedFile(context, result, it)
                }
            } else {
                ToastUtils.showShortToast(FileManagerStringIds.download_success_toast)
            }
        } else if (result.first == 100) {
            onAuthResult((result.second as? Boolean) ?: false)
        }
        // Returns false for every result, including those handled above.
        return false
    }

}
