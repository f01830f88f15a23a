/*
 * Builds and shows three confirmation dialogs for remote-device downloads: a
 * notification-permission prompt, a mobile-data warning and a low-storage warning. The first two
 * use the same pattern. A checkbox builder's select listener ignores which == 0. It stores a
 * do-not-remind flag in preferences only when the box is ticked and the positive button is
 * pressed, then reports to an optional Consumer. Each method returns the dialog already shown, so
 * callers can dismiss it later.
 */
package com.oplus.filemanager.category.remotedevice.operate

import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferencesUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import dialog.CheckboxAlertDialogBuilder
import java.util.function.Consumer

object DialogFactory {

    /**
     * Positive opens the notification settings through PermissionUtils and passes the callback on.
     * Negative reports false. The link in the message also dismisses this dialog and opens the
     * same settings.
     */
    @JvmStatic
    fun showNotifyDialog(activity: Activity, callback: Consumer<Boolean>?): AlertDialog {
        // Declared before the builder so the link listener can capture it; it stays null until
        // show() returns, so a link click before then dismisses nothing.
        var dialog: AlertDialog? = null
        val builder = CheckboxAlertDialogBuilder(activity)
        builder.setTitle(FileManagerStringIds.custom_notify_dialog_title)
        builder.setLinkMessageEnabled(true)
        builder.setLinkMessage(FileManagerStringIds.custom_notify_dialog_msg, FileManagerStringIds.notify_manager)
        builder.setOnLinkClickListener {
            dialog?.dismiss()
            PermissionUtils.openNotifySettings(activity, callback)
        }
        builder.setCheckboxChecked(false)
        builder.setCheckboxVisible(true)
        builder.setCheckboxText(FileManagerStringIds.file_encrypt_checkbox_describe)
        builder.setNegativeText(FileManagerStringIds.dialog_cancel)
        builder.setPositiveText(FileManagerStringIds.go_settings)
        builder.setOnSelectListener { which, isCheck ->
            Log.d("DialogFactory", "createMobileTrafficDialog: select : which = " + which + ", isCheck = " + isCheck)
            // A which of 0 matches neither BUTTON_POSITIVE (-1) nor BUTTON_NEGATIVE (-2), so it is
            // dropped without calling back.
            if (which == 0) {
                return@setOnSelectListener
            }
            // 跳转至通知权限设置界面
            val isPositive = which == AlertDialog.BUTTON_POSITIVE
            // Ticking the box and then cancelling stores nothing, so the dialog can appear again.
            if (isCheck && isPositive) {
                PreferencesUtils.putValue(null, "download_notify_remind", true)
            }
            if (isPositive) {
                PermissionUtils.openNotifySettings(activity, callback)
            } else {
                callback?.accept(false)
            }
        }
        builder.setButtonStyleEnabled(true)
        builder.setWindowStyleEnabled(true)
        val showDialog = builder.show()
        dialog = showDialog
        return showDialog
    }

    /**
     * traffic is a preformatted size string placed into the message; the callback gets true only
     * for the positive button.
     */
    @JvmStatic
    fun showMobileTrafficDialog(activity: Activity, traffic: String, callback: Consumer<Boolean>?): AlertDialog {
        val builder = CheckboxAlertDialogBuilder(activity)
        val message = activity.getString(FileManagerStringIds.use_mobile_traffic_msg, traffic)
        builder.setTitle(FileManagerStringIds.use_mobile_traffic_title)
        builder.setMessage(message)
        builder.setCheckboxChecked(false)
        builder.setCheckboxVisible(true)
        builder.setCheckboxText(FileManagerStringIds.no_more_download_remind_msg)
        builder.setLinkMessageEnabled(false)
        builder.setNegativeText(FileManagerStringIds.dialog_cancel)
        builder.setPositiveText(FileManagerStringIds.download)
        builder.setOnSelectListener { which, isCheck ->
            Log.d("DialogFactory", "createMobileTrafficDialog: select : which = " + which + ", isCheck = " + isCheck)
            if (which == 0) {
                return@setOnSelectListener
            }
            // 下载
            val result = which == AlertDialog.BUTTON_POSITIVE
            // This key is the one checkIsMobileTraffic reads; once it is stored, that check never
            // shows this dialog again.
            if (isCheck && result) {
                PreferencesUtils.putValue(null, "download_traffic_remind", true)
            }
            if (callback != null) {
                callback.accept(result)
            }
        }
        builder.setButtonStyleEnabled(true)
        builder.setWindowStyleEnabled(true)
        return builder.show()
    }

    /**
     * 弹窗提醒充足空间
     */
    @JvmStatic
    fun showStorageFullDialog(context: Activity): AlertDialog {
        // Positive starts garbage cleanup through KtAppUtils; negative only closes the dialog.
        val dialog = AlertDialogBuilder(context)
            .setTitle(FileManagerStringIds.storage_space_not_enough)
            .setMessage(FileManagerStringIds.clear_space_and_retry)
            .setPositiveButton(FileManagerStringIds.garbage_cleanup){dialog, which->
                KtAppUtils.startGarbageCleanup(context)
            }
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, null)
            .setWindowGravity(android.view.Gravity.BOTTOM)
            .show()
        // Set after show() because the dialog object exists only then; taps outside its window no
        // longer dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
