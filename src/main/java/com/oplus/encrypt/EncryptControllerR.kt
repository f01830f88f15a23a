/*
 * Binds to an external encryption service on demand and hands callers an operations object once
 * the service is connected. registerCallback calls back at once if a service is held; otherwise it
 * stores the callback as pending and starts a bind. EncryptServiceConnection later fills
 * encryptService and invokes the pending callback. release unbinds and clears both fields.
 */
package com.oplus.encrypt

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.coloros.encryption.EncyptionInterface
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils

class EncryptControllerR(activity: BaseVMActivity) : FileEncryptController(activity) {
    internal var encryptService: EncyptionInterface? = null
    /**
     * These fields are internal so the connection class can write them. A second registerCallback
     * made before the service connects replaces the pending callback.
     */
    internal var pendingCallback: FileEncryptController.ServiceCallback? = null
    /**
     * Created once and reused for every connection and callback.
     */
    internal val fileManagerInterface: FileManagerEncryptionInterfaceImpl by lazy {
        FileManagerEncryptionInterfaceImpl(
            this
        )
    }

    /**
     * Lazy, so the same connection instance goes to both bindService and unbindService, which
     * Android requires when unbinding.
     */
    private val serviceConnection: ServiceConnection by lazy { EncryptServiceConnection(this) }

    override fun release() {
        unbindEncryptService()
    }

    override fun registerCallback(callback: FileEncryptController.ServiceCallback) {
        encryptService?.let {
            callback.onConnected(fileManagerInterface)
        } ?: run {
            Logger.d("FileEncryptController", "runEncryptTask: EncryptService need rebind")
            pendingCallback = callback
            bindEncryptService()
        }
    }


    private fun bindEncryptService() {
        Logger.d("FileEncryptController", "bindEncryptService")
        try {
            val intent = Intent()
            intent.action = "com.coloros.encryption.EncyptionService"
            intent.`package` = "com.coloros.encryption"
            CollectPrivacyUtils.collectInstalledAppList("com.coloros.encryption")
            // BIND_AUTO_CREATE starts the service if it is not running. A failure is only logged
            // and the callback stays pending.
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            Logger.d("FileEncryptController", "bindService error: ${e.message}")
        }
    }


    private fun unbindEncryptService() {
        Logger.d("FileEncryptController", "unbindEncryptService")
        try {
            // The fields are cleared only if unbinding succeeds. For example, if the service was
            // never bound, unbindService throws IllegalArgumentException and the fields keep their
            // values.
            getActivity().unbindService(serviceConnection)
            encryptService = null
            pendingCallback = null
        } catch (e: Exception) {
            Logger.d("FileEncryptController", "unbindService error: ${e.message}")
        }
    }
}
