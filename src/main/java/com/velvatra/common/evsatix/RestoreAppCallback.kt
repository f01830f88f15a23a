/*
 * Listens to a restore session started by EvsaTixManager.reInstallApp. On open it checks whether
 * the fixed package is installed and, only if it is not, hands off to the manager's
 * internalInstallApp. On close it only logs.
 */
package com.velvatra.common.evsatix

import android.content.Context
import com.velvatra.common.utils.Logger

class RestoreAppCallback(
    private val context: Context,
    private val manager: EvsaTixManager,
    private val evsaTixInfo: EvsaTixInfo,
    private val callback: InstallCallback
) : AppRestoreListener {
    override fun onOpen() {
        val isInstalled = EvsaTixManager.isAppInstalled(context)
        Logger.d(EvsaTixManager.TAG, "restoreApp -> onOpen installed = $isInstalled")
        // When the package is already installed, nothing here invokes callback.
        if (!isInstalled) {
            manager.internalInstallApp(
                context,
                evsaTixInfo,
                callback
            )
        }
    }

    override fun onClose() {
        Logger.d(EvsaTixManager.TAG, "restoreApp -> onClose")
    }
}
