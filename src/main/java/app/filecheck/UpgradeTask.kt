/*
 * Starts a recovery-mode update off the main thread. A progress dialog that cannot be cancelled is
 * shown before the work and dismissed after it. A toast appears if the install request returns
 * false. The Installer companion builds a file list from UpgradeInfo and passes it to an OTA
 * content provider through a "callRecoveryUpdate" call.
 */
package app.filecheck

import android.app.Activity
import android.content.ContentProviderClient
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.category.OtaConfig
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import dialogs.ProgressDialogBuilder

class UpgradeTask(private val activity: Activity) : AsyncTask<UpgradeInfo?, Void?, Boolean?>() {
    /**
     * Back presses and outside touches do not close the dialog, so only onResult removes it.
     */
    private val progressDialog: AlertDialog = ProgressDialogBuilder(activity).apply {
        setMessage(activity.getString(FileManagerStringIds.system_update))
    }.create().apply {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    protected override fun onPreExecute() {
        showDialog()
    }

    /**
     * Only the first argument is used; a null one makes the install return false.
     */
    protected override fun doInBackground(vararg params: UpgradeInfo?): Boolean {
        return Installer.invokeInstall(Installer, params[0])
    }

    protected override fun onPostExecute(result: Boolean?) {
        onResult(result)
    }

    private fun showDialog() {
        // Skips showing a dialog on an activity that is finishing.
        if (!activity.isFinishing) {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
    }

    private fun dismissDialog() {
        progressDialog.dismiss()
    }

    private fun onResult(result: Boolean?) {
        dismissDialog()
        FileLogger.verboseWithTag("UpgradeTask", "result.booleanValue()=$result")
        // Only an explicit false result shows the failure toast.
        if (java.lang.Boolean.FALSE == result) {
            ToastUtils.showShortToast(FileManagerStringIds.verify_data_failed_local)
        }
    }

    companion object Installer {
        @JvmStatic
        fun invokeInstall(self: Installer, info: UpgradeInfo?): Boolean {
            return self.installOtaPackage(info)
        }

        private fun installOtaPackage(info: UpgradeInfo?): Boolean {
            if (info == null) {
                FileLogger.verboseWithTag("UpgradeTask", "installOtaPackageForR INVALID OTA PATH")
                return false
            }
            // The file name comes first, and the "--wipe_data" flag is added only when wipe is on.
            val otaList = ArrayList<String?>()
            otaList.add(info.fileName)
            FileLogger.infoWithTag("UpgradeTask", "installOtaPackageForR wipe = ${info.wipeData}")
            if (info.wipeData) {
                otaList.add("--wipe_data")
            }
            var contentProviderClient: ContentProviderClient? = null
            return try {
                val extras = Bundle()
                extras.putStringArrayList("files", otaList)
                val resolver = MyApplication.getAppContext().contentResolver
                // Tries the first OTA provider URI and falls back to the second. If neither gives
                // a client, the method returns false.
                contentProviderClient = resolver.acquireContentProviderClient(OtaConfig.oplusOtaUri)
                if (contentProviderClient == null) {
                    contentProviderClient = resolver.acquireContentProviderClient(OtaConfig.oppoOtaUri)
                }
                if (contentProviderClient == null) {
                    return false
                }
                // The call's returned Bundle is ignored, so true means only that the call did not
                // throw.
                contentProviderClient.call("callRecoveryUpdate", null, extras)
                true
            } catch (e: Exception) {
                FileLogger.warnWithTag("UpgradeTask", "installOtaPackageForR error: $e")
                false
            } finally {
                // Runs on every path, including the early return, and closes whichever client was
                // acquired.
                contentProviderClient?.close()
            }
        }
    }
}
