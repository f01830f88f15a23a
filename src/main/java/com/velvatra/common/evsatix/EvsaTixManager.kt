/*
 * Builds the dialogs around installing one fixed package and starts that install. reInstallApp
 * launches a restore in the activity's lifecycle scope with a RestoreAppCallback that points back
 * to this manager. When that callback finds the package absent, it calls internalInstallApp.
 * internalInstallApp shows a rotating progress dialog, asks the installer to restore the package,
 * and dismisses the dialog before passing the result to the caller. The confirm dialog reports the
 * user's choice as a Boolean, and the failure dialog's reinstall button goes back through
 * reInstallApp.
 */
package com.velvatra.common.evsatix

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.velvatra.common.AppContext
import com.velvatra.common.R
import com.velvatra.common.utils.ConfigUtils
import com.velvatra.common.utils.Logger
import com.oplus.anim.EffectiveAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class EvsaTixManager(private val activity: ComponentActivity) {

    /**
     * The installer and the info provider receive the application context rather than the activity
     * passed to the constructor.
     */
    private var installer = EvsaTixInstaller(AppContext.getAppContext())

    private var infoProvider = EvsaTixInfoProvider(AppContext.getAppContext())

    fun createInstallFailureDialog(
        context: Context,
        callback: InstallCallback
    ): AlertDialog {
        // Only builds the dialog, so the caller must show it. Reinstall retries with a fresh
        // EvsaTixInfo holding just the fixed package name, not any info the caller had. Cancel has
        // a null listener, so it only dismisses.
        return COUIAlertDialogBuilder(context)
            .setTitle(R.string.install_failed)
            .setPositiveButton(R.string.reinstall) { _, _ ->
                Logger.d(TAG, "createInstallFailureDialog -> PositiveButton")
                reInstallApp(context, EvsaTixInfo(DOCUMENTS_READER_PACKAGE_NAME), callback)
            }
            .setNegativeButton(R.string.alert_dialog_cancel, null).create()
    }

    fun showInstallConfirmDialog(
        context: Context,
        evsaTixInfo: EvsaTixInfo,
        callback: (Boolean) -> Unit
    ): AlertDialog {
        // Inflated without a parent because the builder attaches it through setView.
        val view = LayoutInflater.from(context).inflate(
            R.layout.removable_confirm_dialog_layout,
            null
        )
        bindAppIcon(view, evsaTixInfo)

        // Shown at once and not cancelable, so back press or an outside touch cannot close it.
        // Only the two buttons can, and each passes true or false to callback.
        return COUIAlertDialogBuilder(context)
            .setTitle(
                String.format(
                    Locale.getDefault(),
                    context.getString(
                        R.string.install_dialog_title
                    ),
                    context.getString(R.string.doc_viewer_function_name)
                )
            )
            .setMessage(R.string.install_dialog_content)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(
                R.string.install_string
            ) { _, _ ->
                callback.invoke(true)
            }
            .setNegativeButton(
                R.string.alert_dialog_cancel
            ) { _, _ ->
                callback.invoke(false)
            }.show()
    }

    private fun bindAppIcon(view: View, evsaTixInfo: EvsaTixInfo) {
        val roundImageView = view.findViewById<COUIRoundImageView>(R.id.removable_app_icon)
        // With no icon bytes, or bytes that do not decode, the image view keeps whatever the
        // layout gives it.
        evsaTixInfo.icon?.let { iconBytes ->
            createIconDrawable(iconBytes, view.context)?.let { roundImageView.setImageDrawable(it) }
        }
    }

    fun internalInstallApp(
        context: Context,
        evsaTixInfo: EvsaTixInfo,
        callback: InstallCallback
    ) {
        // The progress dialog is shown before the restore starts. It is dismissed inside the
        // result callback before the caller hears the result, and that dismissal also pauses its
        // animation through the dismiss listener.
        val dialog = showInstallingDialog(context)
        installer.restoreApp(evsaTixInfo.packageName) { result ->
            Logger.d(TAG, "internalInstallApp -> restore result is $result")
            dialog.dismiss()
            callback.onResult(result)
        }
    }

    private fun showInstallingDialog(context: Context): AlertDialog {
        val alertDialogBuilder =
            COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Rotating)
                .setTitle(R.string.install_loading)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        // Listeners are registered before show() so that the show event starts the progress
        // animation. The view is looked up each time and may be absent, hence the safe calls.
        alertDialog.setOnShowListener {
            val progress = alertDialog.findViewById<EffectiveAnimationView>(R.id.progress)
            progress?.playAnimation()
        }
        alertDialog.setOnDismissListener {
            val progress = alertDialog.findViewById<EffectiveAnimationView>(R.id.progress)
            progress?.pauseAnimation()
        }
        alertDialog.show()
        alertDialogBuilder.updateViewAfterShown()
        return alertDialog
    }

    fun getDocumentsReaderInfo(): EvsaTixInfo {
        return infoProvider.getInfo(DOCUMENTS_READER_PACKAGE_NAME)
    }

    fun reInstallApp(
        context: Context,
        evsaTixInfo: EvsaTixInfo,
        callback: InstallCallback
    ) {
        // Runs on the main dispatcher inside the activity's lifecycle scope, so the work ends with
        // that scope. prepareRestore is called before restore. The listener carries this manager
        // so its onOpen can hand off to internalInstallApp.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            installer.prepareRestore()
            val appRestoreListener =
                RestoreAppCallback(context, this@EvsaTixManager, evsaTixInfo, callback)
            installer.restore(appRestoreListener)
        }
    }

    private fun decodeBitmap(iconBytes: ByteArray): Bitmap? {
        // BitmapFactory returns null for bytes it cannot decode, including an empty array, and
        // that null flows up to bindAppIcon.
        return BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.count())
    }

    private fun createIconDrawable(iconBytes: ByteArray, context: Context): Drawable? {
        return decodeBitmap(iconBytes)?.let { BitmapDrawable(context.resources, it) }
    }

    companion object {
        const val TAG = "EvsaTixManager"
        private const val DOCUMENTS_READER_PACKAGE_NAME = "andes.oplus.documentsreader"

        /**
         * Lives in the companion so callers such as RestoreAppCallback can check the fixed package
         * without a manager instance.
         */
        fun isAppInstalled(context: Context): Boolean {
            return ConfigUtils.isPackageInstalled(
                context,
                DOCUMENTS_READER_PACKAGE_NAME
            )
        }
    }
}
