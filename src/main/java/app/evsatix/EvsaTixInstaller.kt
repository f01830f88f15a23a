/*
 * Drives the reinstall of a fixed package through EvsaTixController and offers the dialogs around
 * it. restoreApp opens the controller and, once it reports open, checks whether the package is
 * installed. Only if it is not does internalInstallApp show a loading dialog, ask the controller
 * to restore, then dismiss the dialog and forward the result. The failure dialog loops back into
 * restoreApp, and the confirm dialog shows an icon from an EvsaTixInfo.
 */
package app.evsatix

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.evsatix.EvsaTixController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PackageUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import dialogs.ProgressDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class EvsaTixInstaller(private val activity: ComponentActivity) {
    companion object {
        fun isAppInstalled(context: Context): Boolean {
            return PackageUtils.isPackageInstalled(context, "andes.oplus.documentsreader")
        }
    }

    /**
     * Both helpers are built from MyApplication.appContext rather than from the activity.
     */
    private val controller = EvsaTixController(MyApplication.appContext)
    private val providerController = EvsaTixProvider(MyApplication.appContext)

    fun restoreApp(
        context: Context,
        evsaTixInfo: EvsaTixInfo,
        callback: RestoreCallback
    ) {
        // The launch is tied to the activity's lifecycle scope and starts on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            controller.open()
            controller.setCallback(object : EvsaTixConnectionListener {
                override fun onOpen() {
                    val installResult = isAppInstalled(context)
                    FileLogger.debugWithTag("EvsaTixManager", "restoreApp -> onOpen installed = $installResult")
                    // When the package is already present nothing further happens, and callback is
                    // never called for this attempt.
                    if (installResult.not()) {
                        internalInstallApp(context, evsaTixInfo, callback)
                    }
                }

                override fun onClose() {
                    FileLogger.debugWithTag("EvsaTixManager", "restoreApp -> onClose")
                }
            })
        }
    }

    private fun internalInstallApp(
        context: Context,
        info: EvsaTixInfo,
        callback: RestoreCallback
    ) {
        // The dialog is shown before the restore request and dismissed only inside its result
        // lambda, so it stays up until the controller answers.
        val loadingDialog = createLoadingDialog(context)
        loadingDialog.show()
        controller.restoreApp(info.packageName) { result ->
            FileLogger.debugWithTag("EvsaTixManager", "internalInstallApp -> restore result is $result")
            loadingDialog.dismiss()
            callback.onRestoreResult(result)
        }
    }

    fun queryDocumentsReaderInfo(): EvsaTixInfo? {
        return providerController.queryAppInfo("andes.oplus.documentsreader")
    }

    fun createInstallFailureDialog(context: Context, callback: RestoreCallback): AlertDialog {
        return AlertDialogBuilder(context)
            .setTitle(FileManagerStringIds.install_failed)
            .setPositiveButton(FileManagerStringIds.reinstall) { dialog, which ->
                FileLogger.debugWithTag("EvsaTixManager", "createInstallFailureDialog -> PositiveButton")
                // Retries with a fresh info that holds only the fixed package name, not the info
                // from the failed attempt.
                restoreApp(context, EvsaTixInfo("andes.oplus.documentsreader"), callback)
            }
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, null)
            .create()
    }

    private fun createLoadingDialog(context: Context): AlertDialog {
        return ProgressDialogBuilder(context, context.getString(FileManagerStringIds.install_loading))
            .create()
            .apply {
                // Outside touches cannot close it; internalInstallApp dismisses it when the
                // restore result arrives.
                setCanceledOnTouchOutside(false)
            }
    }

    /**
     * Decodes the whole array with BitmapFactory; createIconDrawable wraps that bitmap with the
     * context's resources.
     */
    fun ByteArray.decodeBitmap(): Bitmap {
        return BitmapFactory.decodeByteArray(this, 0, size)
    }

    fun ByteArray.createIconDrawable(context: Context): Drawable {
        return BitmapDrawable(context.resources, decodeBitmap())
    }

    private fun bindAppIcon(rootView: View, evsaTixInfo: EvsaTixInfo) {
        rootView.findViewById<COUIRoundImageView>(IdResources.removable_app_icon).apply {
            // If icon is null or the bytes do not decode, the view keeps whatever image the layout
            // gave it.
            evsaTixInfo.icon?.let { bytes ->
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
                    setImageDrawable(BitmapDrawable(rootView.context.resources, it))
                }
            }
        }
    }

    fun createInstallConfirmDialog(
        context: Context,
        evsaTixInfo: EvsaTixInfo,
        callback: (Boolean) -> Unit
    ): AlertDialog {
        val viewGroup = LayoutInflater.from(context)
            .inflate(LayoutResources.removable_confirm_dialog_layout, null)
        bindAppIcon(viewGroup, evsaTixInfo)
        // Inserts the documents string into the title template using the default locale.
        val title = String.format(
            Locale.getDefault(),
            context.getString(FileManagerStringIds.install_dialog_title),
            context.getString(FileManagerStringIds.string_documents)
        )
        // show() both builds and displays the dialog. With setCancelable(false) it closes only
        // through a button, which reports true for install and false for cancel.
        return AlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(FileManagerStringIds.install_dialog_content)
            .setView(viewGroup)
            .setCancelable(false)
            .setPositiveButton(FileManagerStringIds.install_string) { dialog, which -> callback(true) }
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel) { dialog, which -> callback(false) }
            .show()
    }
}
