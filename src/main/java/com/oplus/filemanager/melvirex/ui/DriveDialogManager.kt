/*
 * Builds four alert dialogs for the drive screen and keeps one cached instance of each. The create
 * methods only build a dialog. Each show method builds its dialog on first use, stores it and
 * shows that same dialog on later calls, so the Context, docsType and callback from the first call
 * stay in effect until dismissAll clears the fields.
 */
package com.oplus.filemanager.melvirex.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.KtAppUtils
import theme.ThemeRes
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder

/**
 * Manages simple dialog instances for the FileDriveFragment.
 *
 * Handles: login dialog, cancel-auth confirmation, preview hint, authorization hint.
 */
class DriveDialogManager {

    private var authorizationDialog: AlertDialog? = null
    private var previewDialog: AlertDialog? = null
    private var loginDialog: AlertDialog? = null
    private var cancelAuthDialog: AlertDialog? = null

    /**
     * The title embeds the name from getBrandName; the positive button runs onLogin, and the
     * negative button, having a null listener, only closes the dialog.
     */
    fun createLoginDialog(ctx: Context, onLogin: () -> Unit): AlertDialog {
        val brandName = getBrandName(ctx)
        return AlertDialogBuilder(ctx, ThemeRes.COUIAlertDialog_Center)
            .setTitle(ctx.getString(FileManagerStringIds.login_account_to_authorization, brandName))
            .setPositiveButton(ctx.getString(FileManagerStringIds.sing_in)) { _, _ -> onLogin() }
            .setNegativeButton(ctx.getString(FileManagerStringIds.dialog_cancel), null)
            .create()
    }

    fun createCancelAuthDialog(ctx: Context, docsType: Int, onConfirm: () -> Unit): AlertDialog {
        // 2052 picks the tencent_docs name; every other value falls back to calviro.
        val docsName = if (docsType == 2052) {
            ctx.getString(FileManagerStringIds.tencent_docs)
        } else {
            ctx.getString(FileManagerStringIds.calviro)
        }
        // Uses the builder's default theme and puts the confirm action on the neutral button, so
        // onConfirm runs only from that button.
        return AlertDialogBuilder(ctx)
            .setTitle(ctx.getString(FileManagerStringIds.cancel_auth_confirm_title))
            .setMessage(ctx.getString(FileManagerStringIds.cancel_auth_confirm_desc, docsName))
            .setNeutralButton(ctx.getString(FileManagerStringIds.cancel_auth)) { _, _ -> onConfirm() }
            .setNegativeButton(ctx.getString(FileManagerStringIds.dialog_cancel), null)
            .create()
    }

    /**
     * A title-only notice whose OK button has no listener, so tapping it just closes the dialog.
     */
    fun createPreviewDialog(ctx: Context): AlertDialog =
        AlertDialogBuilder(ctx, ThemeRes.COUIAlertDialog_Center)
            .setTitle(ctx.getString(FileManagerStringIds.wechat_uninstall_preview_title))
            .setPositiveButton(FileManagerStringIds.positive_ok, null)
            .create()

    fun createAuthorizationDialog(ctx: Context): AlertDialog =
        AlertDialogBuilder(ctx, ThemeRes.COUIAlertDialog_Center)
            .setTitle(ctx.getString(FileManagerStringIds.wechat_uninstall_authorization_title))
            .setPositiveButton(FileManagerStringIds.positive_ok, null)
            .create()

    fun showLoginDialog(ctx: Context, onLogin: () -> Unit) {
        // A cached dialog is reused as it is, so a later call with another onLogin still runs the
        // first callback.
        if (loginDialog == null) loginDialog = createLoginDialog(ctx, onLogin)
        loginDialog?.show()
    }

    fun dismissLoginDialog() {
        loginDialog?.dismiss()
    }

    fun showCancelAuthDialog(ctx: Context, docsType: Int, onConfirm: () -> Unit) {
        // The first call fixes the docs name: a first call with 2052 followed by one with 1 still
        // shows the tencent_docs text.
        if (cancelAuthDialog == null) cancelAuthDialog = createCancelAuthDialog(ctx, docsType, onConfirm)
        cancelAuthDialog?.show()
    }

    fun showPreviewDialog(ctx: Context) {
        if (previewDialog == null) previewDialog = createPreviewDialog(ctx)
        previewDialog?.show()
    }

    fun showAuthorizationDialog(ctx: Context) {
        if (authorizationDialog == null) authorizationDialog = createAuthorizationDialog(ctx)
        authorizationDialog?.show()
    }

    /**
     * Nulling each field after dismissing it makes the next show call build a fresh dialog from
     * its new arguments.
     */
    fun dismissAll() {
        authorizationDialog?.dismiss()
        authorizationDialog = null
        previewDialog?.dismiss()
        previewDialog = null
        loginDialog?.dismiss()
        loginDialog = null
        cancelAuthDialog?.dismiss()
        cancelAuthDialog = null
    }

    /**
     * The checks run in order, so a device for which both checks return true gets the realme name.
     */
    fun getBrandName(ctx: Context): String = when {
        FeatureUtils.isRealme() -> ctx.getString(FileManagerStringIds.brand_realme)
        KtAppUtils.isOnePlus() -> ctx.getString(FileManagerStringIds.brand_oneplus)
        else -> ctx.getString(FileManagerStringIds.brand_oppo)
    }
}
