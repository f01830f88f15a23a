/*
 * Builds the three dialogs used around decompression: a password entry dialog wrapping the given
 * bean, a prompt whose positive button opens garbage cleanup, and a progress dialog for password
 * checking that is already shown when returned.
 */
package com.velvatra.fileoperate.decompress

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.KtAppUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import dialogs.ProgressDialogBuilder

@Suppress("SpellCheckingInspection")
object DecompressDialogFactory {
    /**
     * 创建密码输入弹窗
     */
    fun createPasswordDialog(
        context: Context,
        second: FileDecompressObserver.PasswordDialogBean
    ): FileDecompressPasswordDialog {
        return FileDecompressPasswordDialog(context, second)
    }

    /**
     * 创建提示对话框
     */
    fun createConfirmDialog(context: Context, msg: String): AlertDialog {
        // Touching outside does not dismiss the prompt, so it closes only through its two buttons
        // or the back key.
        return AlertDialogBuilder(context).setTitle(msg)
            .setPositiveButton(FileManagerStringIds.garbage_cleanup) { _, _ ->
                KtAppUtils.startGarbageCleanup(context)
            }
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, null).create()
            .also { it.setCanceledOnTouchOutside(false) }
    }

    /**
     * 创建校验文件密码对话框
     */
    fun createVerifyPasswordDialog(
        context: Context,
        listener: DialogInterface.OnCancelListener?
    ): AlertDialog {
        // show() returns the live dialog, so the cancel listener is set on it afterwards. The
        // cancel button calls cancel() rather than dismiss(), so pressing it reaches the caller's
        // listener just as the back key does.
        return ProgressDialogBuilder(context).apply {
            setTitle(FileManagerStringIds.decompress_verify_password)
            setNegativeButton(FileManagerStringIds.alert_dialog_cancel) { dialog, _ -> dialog.cancel() }
        }.show().apply {
            setOnCancelListener(listener)
            setCanceledOnTouchOutside(false)
        }
    }
}
