/*
 * Turns custom results from a remote-device file action into user feedback. Limit violations and a
 * busy transfer show a short toast and end the action as failed. Storage-full, mobile-traffic and
 * notification cases open dialogs or ask for the notification permission, and the callbacks in the
 * beans carry the user's answer back. The dialog references are kept so that isShowing reports
 * them along with the base observer's state. recycle closes the mobile-traffic dialog before the
 * base cleanup, and any unmatched result code goes to the superclass.
 */
package com.oplus.filemanager.category.remotedevice.operate

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.ToastUtils
import app.fileaction2.BaseFileActionObserver
import java.util.function.Consumer

abstract class RemoteFileDownloadObserver(private val activity: ComponentActivity) :
    BaseFileActionObserver(activity) {

    /**
     * Held so that a later CLEAR_MOBILE_TRAFFIC_DIALOG result or recycle can close this dialog.
     */
    private var mobileTrafficDialog: AlertDialog? = null
    private var notifyPermissionDialog: AlertDialog? = null
    /**
     * Holds the storage-full dialog, so isShowing counts it while it is open.
     */
    private var networkDialog: AlertDialog? = null

    /**
     * Calls dismiss only when the dialog is on screen, but always drops the reference, so calling
     * this twice is harmless.
     */
    private fun dismissMobileTrafficDialog() {
        val isShowing = mobileTrafficDialog?.isShowing == true
        if (isShowing) {
            mobileTrafficDialog?.dismiss()
        }
        mobileTrafficDialog = null
    }

    /**
     * A dialog that was never created is null, and null counts as not showing.
     */
    override fun isShowing(): Boolean {
        val isShowing = super.isShowing()
                || (mobileTrafficDialog?.isShowing == true)
                || (networkDialog?.isShowing == true)
                || (notifyPermissionDialog?.isShowing == true)
        return isShowing
    }

    /**
     * Matches result.first against the companion codes and returns true when it handled the
     * result.
     */
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        return if (result.first == CATEGORY_REMOTE_DEVICE_DOWNLOAD_TOO_MANY_FILE) {
            ToastUtils.showShortToast(FileManagerStringIds.not_support_download_too_many_file)
            onActionDone(false)
            true
        } else if (result.first == CATEGORY_REMOTE_DEVICE_DOWNLOAD_TOO_LARGE_FILE) {
            ToastUtils.showShortToast(FileManagerStringIds.not_support_download_too_large_file)
            onActionDone(false)
            true
        } else if (result.first == CATEGORY_REMOTE_DEVICE_OPEN_TOO_LARGE_FILE) {
            ToastUtils.showShortToast(FileManagerStringIds.not_support_open_too_large_file)
            onActionDone(false)
            true
        } else if (result.first == CATEGORY_REMOTE_DEVICE_OPEN_TOO_MANY_FILE) {
            ToastUtils.showShortToast(FileManagerStringIds.not_support_download_too_many_file)
            onActionDone(false)
            true
        } else if (result.first == CATEGORY_REMOTE_DEVICE_DOWNLOAD_STORAGE_FULL) {
            networkDialog = DialogFactory.showStorageFullDialog(context as Activity)
            onActionDone(false)
            true
        } else if (result.first == CATEGORY_REMOTE_FILE_DOWNLOAD_MOBILE_TRAFFIC) {
            if (result.second is MobileTrafficDialogBean) {
                val bean = result.second as MobileTrafficDialogBean
                mobileTrafficDialog = DialogFactory.showMobileTrafficDialog(
                    context as Activity, bean.size, bean.callback
                )
            }
            true
        } else if (result.first == CATEGORY_REMOTE_FILE_DOWNLOAD_NOTIFICATION_CHECK) {
            if (result.second is NotifyPermissionDialogBean) {
                val bean = result.second as NotifyPermissionDialogBean
                // Below API 33 notifications need no runtime grant, so the callback gets true at
                // once.
                if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
                    (activity as? BaseVMActivity)?.launchPermission(
                        Manifest.permission.POST_NOTIFICATIONS
                    ) { granted -> bean.callback.accept(granted == true) }
                } else {
                    bean.callback.accept(true)
                }
            }
            true
        } else if (result.first == CATEGORY_REMOTE_FILE_ENABLE_NOTIFICATION_DIALOG) {
            if (result.second is NotifyPermissionDialogBean) {
                val bean = result.second as NotifyPermissionDialogBean
                notifyPermissionDialog = DialogFactory.showNotifyDialog(activity, bean.callback)
            }
            true
        } else if (result.first == CATEGORY_REMOTE_FILE_DOWNLOADING) {
            ToastUtils.showShortToast(FileManagerStringIds.file_is_transferring_and_retry_after_completed)
            onActionDone(false)
            true
        } else if (result.first == CATEGORY_REMOTE_FILE_CLEAR_MOBILE_TRAFFIC_DIALOG) {
            dismissMobileTrafficDialog()
            true
        } else {
            super.handleCustomResult(context, result)
        }
    }

    /**
     * Closes the traffic dialog first, so no window outlives the observer's cleanup.
     */
    override fun recycle() {
        dismissMobileTrafficDialog()
        super.recycle()
    }

    /**
     * The generated equals and hashCode use only size, because callback is declared in the body;
     * clearCallback lets the holder drop the consumer.
     */
    data class MobileTrafficDialogBean(val size: String) {
        var callback: Consumer<Boolean>? = null

        fun clearCallback() {
            callback = null
        }
    }

    data class NotifyPermissionDialogBean(val callback: Consumer<Boolean>)

    /**
     * Values compared with result.first in handleCustomResult.
     */
    companion object {
        private const val CATEGORY_REMOTE_DEVICE_DOWNLOAD_TOO_MANY_FILE = 1
        private const val CATEGORY_REMOTE_DEVICE_DOWNLOAD_TOO_LARGE_FILE = 2
        private const val CATEGORY_REMOTE_DEVICE_DOWNLOAD_STORAGE_FULL = 3
        private const val CATEGORY_REMOTE_FILE_DOWNLOAD_MOBILE_TRAFFIC = 4
        private const val CATEGORY_REMOTE_FILE_CLEAR_MOBILE_TRAFFIC_DIALOG = 5
        private const val CATEGORY_REMOTE_DEVICE_OPEN_TOO_LARGE_FILE = 8
        private const val CATEGORY_REMOTE_FILE_DOWNLOADING = 9
        private const val CATEGORY_REMOTE_DEVICE_OPEN_TOO_MANY_FILE = 10
        private const val CATEGORY_REMOTE_FILE_DOWNLOAD_NOTIFICATION_CHECK = 11
        private const val CATEGORY_REMOTE_FILE_ENABLE_NOTIFICATION_DIALOG = 12
    }
}
