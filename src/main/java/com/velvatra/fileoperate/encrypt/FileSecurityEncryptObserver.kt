/*
 * Runs the encryption progress dialog and the encryption confirmation dialog, driven by result
 * pairs that handleCustomResult sorts by integer code. With the debug build flag on, codes create,
 * restart, advance or end the progress dialog, or show the confirmation dialog built from a
 * DialogBean. With it off, every result goes to the parent handler. The two dialog fields are
 * shared state: isShowing combines them with the parent's state, and progress calls show the
 * dialog lazily when it is hidden.
 */
package com.velvatra.fileoperate.encrypt

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.StyleRes
import r4.f_2

/**
 * 加密弹框
 */
abstract class FileSecurityEncryptObserver(context: ContextThemeWrapper) : EncryptResultHandler(context) {
    /**
     * Replaced on each showEncryptingProgress and set to null by its own dismiss callback. Every
     * use is null-safe, so progress calls before the first show do nothing.
     */
    private var progressDialog: SecurityChipDialog? = null
    private var encryptDialog: AlertDialog? = null

    /**
     * 显示加密进度条dialog
     */
    fun showEncryptingProgress(context: Context, totalCount: Int) {
        // Runs on dismiss: it notifies the parent's dismiss listener, then force-finishes and
        // drops this dialog, so later updates are no-ops until a new one is created.
        progressDialog = SecurityChipDialog(context, StyleRes.fop_SecurityChip_AlertDialog_Progress_Cancelable) {
            getDismissListener()?.onDismiss()
            progressDialog?.run {
                forceFinish()
                progressDialog = null
            }
        }

        // totalCount both picks the plural form and fills it in; for example, 3 selects the plural
        // text and inserts 3.
        val allFileString = context.resources.getQuantityString(StringResources.security_chip_encrypting_files, totalCount, totalCount)
        progressDialog?.run {
            setTitleText(allFileString)
            setTotalCount(totalCount)
            setCancelableOnOutsideTouch(false)
        }
    }

    fun ensureProgressShown() {
        if (progressDialog?.isShowing() != true) {
            progressDialog?.runShowRunnable()
        }
        // Shows the dialog only if it is not already visible, then schedules its delayed
        // dismissal.
        progressDialog?.dismissDelayed()
    }

    fun updateProgress(currentCount: Int) {
        if (progressDialog?.isShowing() != true) {
            progressDialog?.runShowRunnable()
        }
        // Passes currentCount to setFailCount, then schedules dismissal the same way
        // ensureProgressShown does.
        progressDialog?.setFailCount(currentCount)
        progressDialog?.dismissDelayed()
    }

    fun setProgressTotal(totalCount: Int) {
        if (progressDialog?.isShowing() != true) {
            progressDialog?.runShowRunnable()
        }
        // Unlike the two methods above, this schedules no dismissal.
        progressDialog?.updateProgress(totalCount)
    }

    /**
     * 显示加密对话框
     */
    fun showEncryptDialog(context: Context, encryptDialogBean: DialogBean) {
        val builder = f_2(context)
        val allFileString = context.resources.getQuantityString(
            StringResources.file_encrypt_dialog_title,
            encryptDialogBean.fileCount,
            encryptDialogBean.fileCount
        )
        builder.setTitle(allFileString)
        builder.Q(FileManagerStringIds.file_encrypt_dialog_describe)
        builder.A0(false)
        builder.B0(true)
        builder.z0(FileManagerStringIds.file_encrypt_checkbox_describe)
        builder.H0(false)
        builder.C0(FileManagerStringIds.dialog_cancel)
        builder.G0(FileManagerStringIds.dialog_ok)
        builder.F0(encryptDialogBean.listener)
        // Back key and cancel both report BUTTON2 with false to the bean's listener.
        builder.setOnKeyListener(BackKeyListener(encryptDialogBean))
        builder.setOnCancelListener { onCancelDialog(encryptDialogBean, it) }
        val dialog = builder.show()
        // Kept so isShowing can report the confirmation dialog too.
        this.encryptDialog = dialog
        dialog?.let { PredictiveBackUtils.registerDialogBackCallback(it) }
    }

    /**
     * 取消加密对话框
     */
    private fun onCancelDialog(encryptDialogBean: DialogBean, dialogInterface: DialogInterface?) {
        encryptDialogBean.listener.a(DialogInterface.BUTTON2, false)
    }

    /**
     * 关闭正在显示的进度条，并重新创建加密进度条
     */
    fun restartProgress(context: Context, totalCount: Int) {
        // Only a visible dialog is force-finished; the field is replaced either way.
        if (progressDialog?.isShowing() == true) {
            progressDialog?.forceFinish()
        }
        showEncryptingProgress(context, totalCount)
    }

    override fun isShowing(): Boolean {
        return super.isShowing() || progressDialog?.isShowing() == true || encryptDialog?.isShowing == true
    }

    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        // In non-debug builds no code is handled here.
        if (!BuildFlags.isDebugEnabled()) {
            return super.handleCustomResult(context, result)
        }
        // Codes -2, -2000 and -2001 return true. Codes -1000, -1001, -4 and any unknown code reach
        // the final false.
        when (result.first) {
            -2 -> {
                ToastUtils.showLongToast(FileManagerStringIds.unable_to_encrypted)
                onActionDone(false)
                return true
            }
            -1000 -> {
                ensureProgressShown()
            }
            -1001 -> {
                onActionDone(false)

                // A non-Int second gives -1, so null force-finishes the dialog, while 5 updates
                // the progress with 5.
                val paramProcessedCount = if (result.second is Int) {
                    result.second as Int
                } else {
                    -1
                }
                if (paramProcessedCount > 0) {
                    updateProgress(paramProcessedCount)
                } else {
                    progressDialog?.forceFinish()
                }
            }
            -4 -> {
                // Expects a DialogBean; any other type throws ClassCastException.
                val data = result.second as DialogBean
                showEncryptDialog(context, data)
            }
            -2000 -> {
                val data = result.second as Int
                restartProgress(context, data)
                return true
            }
            -2001 -> {
                val data = result.second as Int
                setProgressTotal(data)
                return true
            }
        }
        return false
    }

    data class DialogBean(val fileCount: Int, val listener: f_2.g_2)

    /**
     * Handles the back key for the confirmation dialog by dismissing it and reporting the same
     * result as cancel.
     */
    class BackKeyListener(private val bean: DialogBean) : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            Logger2.debugWithTag("BaseFileActionObserver", "onKey keyCode:$keyCode event:$event")
            // Only the ACTION_UP of back is handled, so one press acts once and the down event
            // returns false.
            return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                //点击返回键
                dialog?.dismiss()
                bean.listener.a(DialogInterface.BUTTON2, false)
                return true
            } else {
                false
            }
        }
    }
}
