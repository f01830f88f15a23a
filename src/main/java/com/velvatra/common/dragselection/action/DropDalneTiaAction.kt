/*
 * Uploads files dropped onto the cloud drive target. handleDrop checks sign-in, collects the
 * dragged URIs, refuses drops with private data or nothing convertible (showing a toast), and
 * passes the rest to startUpload. Sign-in goes through AccountService and uploading through
 * CloudDriveService. LazyResolver looks up both services on each call, and when a service is not
 * found, sign-in or upload support counts as false. A signed-out user gets a bottom login dialog
 * whose listener starts the login flow.
 */
package com.velvatra.common.dragselection.action

import account.AccountService
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.DragEvent
import android.view.Gravity
import app.animation.DialogAnimationUtils
import cloud.CloudDriveService
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.ToastUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.dragdrop.DropUtil
import com.oplus.filemanager.R.style as ThemeRes
import java.io.File

object DropDalneTiaAction {

    private const val TAG = "DropDalneTiaAction"

    fun getDropPriority(
        dragEvent: DragEvent,
        dragStartTag: String?,
        position: Int,
        activity: Activity,
        dropSideItem: Boolean
    ): Int {
        return 1
    }

    fun handleDrop(
        dragEvent: DragEvent,
        dragStartTag: String?,
        position: Int,
        activity: Activity,
        dropSideItem: Boolean
    ): Boolean {
        FileLogger.debugWithTag(TAG, "handleDropAction dragTag $dragStartTag dropSideItem $dropSideItem")
        // Login is checked before the event is parsed, so a signed-out user sees only the login
        // dialog and the drop is reported as not handled.
        if (!isAccountLogin(activity)) {
            return false
        }
        val dragInfo = DropUtil.parseDragEvent(dragEvent)
        // uris is the selectedItems list itself rather than a copy, so addAll below appends the
        // converted paths to that same list.
        val uris = dragInfo.selectedItems
        if (dragInfo.addedItems.isNotEmpty()) {
            uris.addAll(toFileUris(dragInfo.addedItems))
        }
        val uriStr = uris.toTypedArray().contentToString()
        FileLogger.debugWithTag(TAG, "handleDropAction uris = $uriStr")
        val context: Context = activity.applicationContext
        // One private-data URI refuses the whole drop; nothing is filtered out and uploaded.
        if (DropUtil.hasPrivateDataUris(uris, context)) {
            FileLogger.debugWithTag(TAG, "handleDropAction exist private directory")
            ToastUtils.showShortToast(R.string.drag_cloud_not_support_position)
            return false
        }
        val fileUris = DropUtil.convertDocumentsUriList(uris)
        if (fileUris.isEmpty()) {
            FileLogger.debugWithTag(TAG, "handleDropAction fileUrls is empty")
            ToastUtils.showShortToast(R.string.drag_cloud_not_support_emptry_folder)
            return false
        }
        // filterNotNull runs after the emptiness check, so a converted list such as [null] passes
        // the check and reaches startUpload as an empty list.
        startUpload(activity, ArrayList(fileUris.filterNotNull()))
        return true
    }

    fun toFileUris(uriStr: ArrayList<String?>): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        for (uri in uriStr) {
            uris.add(Uri.fromFile(File(uri)))
        }
        return uris
    }


    fun isAccountLogin(
        context: Context
    ): Boolean {
        // When no AccountService is found, the user counts as logged out, which also shows the
        // dialog.
        val isLogin = LazyResolver.injectFactory<AccountService>()?.isLogin(context) ?: false
        FileLogger.debugWithTag(TAG, "isLogin: $isLogin")
        if (!isLogin) {
            showLoginDialog(context)
        }
        return isLogin
    }

    fun isSupportUpload(
        context: Context
    ): Boolean {
        val isSupported = LazyResolver.injectFactory<CloudDriveService>()?.isSupported(context) ?: false
        FileLogger.debugWithTag(TAG, "isSupportUpload: $isSupported")
        return isSupported
    }

    /**
     * Cancel and both buttons share one listener; only the positive button starts login, and each
     * path dismisses the dialog.
     */
    fun showLoginDialog(context: Context) {
        val listener = LoginConfirmDialogListener()

        AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(context))
            .setTitle(R.string.drag_cloud_not_login)
            .setMessage(R.string.drag_cloud_login_to_upload)
            .setOnCancelListener(listener)
            .setPositiveButton(R.string.drag_cloud_to_login, listener)
            .setNegativeButton(R.string.alert_dialog_no, listener)
            .show()
    }

    class LoginConfirmDialogListener : android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnCancelListener {
        override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                val accountService = LazyResolver.injectFactory<AccountService>()
                // Login gets the application context rather than the dialog's, and its result is
                // only logged, so the drop is not retried.
                accountService?.login(MyApplication.getContext(), true) {
                    FileLogger.debugWithTag(TAG, "login result = $it")
                }
            }
            dialog?.dismiss()
        }

        override fun onCancel(dialog: android.content.DialogInterface?) {
            dialog?.dismiss()
        }
    }

    /**
     * isSupportUpload and each upload call look up CloudDriveService separately; if it is not
     * found, support is false and the else call does nothing.
     */
    fun startUpload(
        activity: Activity,
        list: ArrayList<Uri>
    ) {
        val context: Context = activity.applicationContext
        // When upload is unsupported, the same list goes to jumpToOpenDalneTia with the Activity,
        // not the application context.
        if (isSupportUpload(context)) {
            LazyResolver.injectFactory<CloudDriveService>()?.uploadFilesInBackground(activity.applicationContext, list, null)
        } else {
            LazyResolver.injectFactory<CloudDriveService>()?.uploadFiles(activity, list)
        }
    }
}
