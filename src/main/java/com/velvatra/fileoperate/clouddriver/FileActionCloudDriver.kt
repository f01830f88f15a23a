/*
 * Starts a cloud-drive send for a copied file list. In the background it gets the cloud app's
 * package through the injected service, checks from an Activity that the app is enabled, and then
 * hands the files to a SendTask. It returns true only when that task was started.
 */
package com.velvatra.fileoperate.clouddriver

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import cloud.CloudDriveService
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.fileoperate.share.SendTask
import app.fileaction2.BaseFileAction
import java.lang.ref.WeakReference

class FileActionCloudDriver(lifecycle: p_2, files: List<BaseFileBean>, context: Context) :
    BaseFileAction(lifecycle) {
    private val selectedFiles: MutableList<BaseFileBean> = ArrayList<BaseFileBean>()
    /**
     * Held weakly so the action does not keep the Context alive; a started send and
     * notifyDismissed both clear it.
     */
    private var contextRef: WeakReference<Context>? = null

    init {
        selectedFiles.addAll(files)
        contextRef = WeakReference<Context>(context)
    }

    override fun doInBackground(): Boolean {
        val context: Context? = contextRef!!.get()
        if (context != null) {
            val cloudDriveService: CloudDriveService? = Injector.injectFactory<CloudDriveService>()
            // With no injected service, the package name is empty.
            val packageName = cloudDriveService?.getCloudPackageName(context) ?: ""
            if (context is Activity && KtAppUtils.checkAppEnabledWithDialog(context, packageName, FileManagerStringIds.cloud_service_disable_message)) {
                val sendTask = SendTask(contextRef!!, this, true)
                sendTask.execute(ArrayList(selectedFiles), null)
                // SendTask was given this same WeakReference instance, so any get() through it
                // after this clear returns null.
                contextRef!!.clear()
                return true
            }
        }
        return false
    }

    override fun notifyDismissed() {
        contextRef!!.clear()
        super.notifyDismissed()
    }
}
