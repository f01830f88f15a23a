/*
 * Turns coded results of a file-open action into user feedback. handleCustomResult switches on the
 * first element of a result pair and uses the second element as the payload, then shows a toast, a
 * dialog or an activity transition. Each dialog it shows is kept in its own field so isShowing can
 * report it together with the base observer's state. Codes 1, 5 and 8 also end the action with
 * onActionDone(false), and unknown codes or an unusable recommend payload make the method return
 * false instead of true.
 */
package com.velvatra.fileoperate.open

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import resources.AnimIds

open class FileOpenObserver(context: ContextThemeWrapper) : BaseFileActionObserver(context) {

    companion object {
        private const val TAG = "FileOpenObserver"
    }

    /**
     * These references are only ever overwritten and never cleared, so a later result with the
     * same code replaces the earlier dialog reference.
     */
    private var wpsDialog: AlertDialog? = null
    private var unsupportedFormatDialog: AlertDialog? = null
    private var appRecommendDialog: AlertDialog? = null
    private var docNotSupportDialog: AlertDialog? = null

    /**
     * True while the base observer or any of the four stored dialogs is visible; a null field
     * counts as not showing because of the == true comparison.
     */
    override fun isShowing(): Boolean {
        return super.isShowing()
                || wpsDialog?.isShowing == true
                || unsupportedFormatDialog?.isShowing == true
                || appRecommendDialog?.isShowing == true
                || docNotSupportDialog?.isShowing == true
    }

    /**
     * Returns true for each code from 0 to 8 even when a payload type check fails and nothing is
     * shown. The only false results are code 6 without a Pair payload and an Activity context, and
     * any code outside 0 to 8.
     */
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        FileLogger.i(TAG, "onChanged: ")
        val resultData = result.second
        when (result.first) {
            // WPS is not installed: offer download or another app
            0 -> {
                if (resultData is Pair<*, *>) {
                    // The code 0 payload is a pair of click listeners. The first drives the
                    // download button and the second the open-with-other-app button; an element of
                    // another type makes the cast throw ClassCastException.
                    val listener = resultData.first as DialogInterface.OnClickListener
                    wpsDialog = showAlertDialog(
                        context,
                        listener,
                        resultData.second as DialogInterface.OnClickListener,
                        context.getString(com.velvatra.common.FileManagerStringIds.not_install_wps),
                        context.getString(com.velvatra.common.FileManagerStringIds.go_to_download),
                        context.getString(com.velvatra.common.FileManagerStringIds.open_with_other_app),
                        context.getString(com.velvatra.common.FileManagerStringIds.button_cancel_text),
                        true
                    )
                }
            }
            // file does not exist
            1 -> {
                ToastUtils.showShortToast(com.velvatra.common.FileManagerStringIds.toast_file_not_exist)
                onActionDone(false)
            }
            // device disconnected while opening
            8 -> {
                ToastUtils.showShortToast(com.velvatra.common.FileManagerStringIds.open_failed_by_device_disconnect)
                onActionDone(false)
            }
            2 -> {
                // 没有可打开该类型文件的应用提示框
                if (resultData is UnknownFileBean) {
                    ToastUtils.showShortToast(com.velvatra.common.FileManagerStringIds.doc_viewer_not_support_format)
                    // The format toast and this dialog both appear for the same file. Storing the
                    // dialog lets isShowing cover it.
                    unsupportedFormatDialog = UnknownFileOpenDialog().showUnknownFileDialog(context, resultData)
                }
            }
            // slide transition after opening
            3 -> {
                // overridePendingTransition exists only on Activity, so any other Context skips
                // the animation without notice.
                if (context is Activity) {
                    context.overridePendingTransition(
                        AnimIds.coui_open_slide_enter,
                        AnimIds.coui_open_slide_exit
                    )
                }
            }
            // opened without window mode
            4 -> {
                // The toast appears only while a zoom window is shown; otherwise code 4 does
                // nothing but still returns true.
                if (UIConfigMonitor.isZoomWindowShow()) {
                    ToastUtils.showLongToast(com.velvatra.common.FileManagerStringIds.toast_opened_without_window_mode)
                }
            }
            // DRM protected file
            5 -> {
                ToastUtils.showShortToast(com.velvatra.common.FileManagerStringIds.string_drm_unable_to_open)
                onActionDone(false)
            }
            // app recommend dialog
            6 -> {
                if (resultData is Pair<*, *> && context is Activity) {
                    // The payload's first element is appended through its string form. For
                    // example, a first element of "pdf" yields the message text followed by "pdf",
                    // and a null element appends "null".
                    val title =
                        context.getString(com.velvatra.common.FileManagerStringIds.unknown_file_message1) + resultData.first
                    // The second element is cast to String only when the download button is
                    // tapped, so a wrong type fails at tap time and not when the dialog opens.
                    appRecommendDialog = AlertDialogBuilder(context).setTitle(title)
                        .setPositiveButton(com.velvatra.common.FileManagerStringIds.go_to_download) { _, _ ->
                            val downloadUrl = resultData.second as String
                            FileActionOpen.UnknownFileManager.downloadApps(context, downloadUrl)
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                } else {
                    FileLogger.warnWithTag(TAG, "onChanged: APP_RECOMMEND_DIALOG can not be inited")
                    return false
                }
            }
            // document preview not supported
            7 -> {
                if (resultData is UnknownFileBean) {
                    docNotSupportDialog = showNotSupportDialog(context, resultData)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * The dismiss listener runs on any dismissal, not only on OK. It finishes the hosting activity
     * when the file came from the recent-card widget.
     */
    private fun showNotSupportDialog(context: Context, result: UnknownFileBean): AlertDialog {
        val alertDialogBuilder = AlertDialogBuilder(context)
            .setTitle(com.velvatra.common.FileManagerStringIds.doc_viewer_not_support_format)
            .setPositiveButton(com.velvatra.common.FileManagerStringIds.positive_ok) { dialog, _ -> dialog.dismiss() }
        alertDialogBuilder.setOnDismissListener {
            if (result.isFromRecentCardWidget && context is Activity) {
                context.finish()
            }
        }
        return alertDialogBuilder.show()
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    private fun showAlertDialog(
        context: Context, listener: DialogInterface.OnClickListener,
        neutralListener: DialogInterface.OnClickListener,
        title: String, positiveText: String, neutralText: String, negativeText: String, cancelable: Boolean)
    : AlertDialog {
        return AlertDialogBuilder(context)
            .setTitle(title)
            .setPositiveButton(positiveText, listener)
            .setNeutralButton(neutralText, neutralListener)
            .setNegativeButton(negativeText, null)
            .setCancelable(cancelable)
            .show()
    }

    /**
     * Payload for codes 2 and 7; this class reads only isFromRecentCardWidget.
     */
    data class UnknownFileBean(
        val path: String?,
        val uri: Uri,
        val openFlag: Boolean,
        val isFromRecentCardWidget: Boolean
    )
}
