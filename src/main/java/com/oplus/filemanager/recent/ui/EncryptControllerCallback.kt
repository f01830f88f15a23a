/*
 * Waits for the encryption service connection, then starts the encryption flow on the view model
 * with the connected remote ops, passing the host both as activity and as EncryptActivity.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import com.velvatra.common.controller.FileEncryptController.RemoteFileOps
import com.velvatra.common.controller.FileEncryptController.ServiceCallback
import com.velvatra.common.utils.isActivityDestroyed
import com.oplus.encrypt.EncryptActivity

internal class EncryptControllerCallback(
    private val hostActivity: ComponentActivity,
    private val model: MainRecentViewModel
) : ServiceCallback {
    override fun onConnected(service: RemoteFileOps) {
        // A destroyed host is skipped, so the flow never starts on a finished activity.
        if (!hostActivity.isActivityDestroyed()) {
            // The cast throws if the host is not an EncryptActivity.
            model.onClickEncryption(hostActivity, hostActivity as EncryptActivity, service)
        }
    }
}
