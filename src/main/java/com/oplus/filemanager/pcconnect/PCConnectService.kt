/*
 * Bound service whose binder answers checkPcConnection by passing both paths to
 * PCConnectDataHelper.moveFile and returning its result. The binder is built once per service
 * instance and returned on every bind.
 */
package com.oplus.filemanager.pcconnect

import android.app.Service
import android.content.Intent
import android.os.IBinder

class PCConnectService : Service() {

    private val binder by lazy {
        object : PCConnectServiceInterface.Stub() {
            override fun checkPcConnection(sourcePath: String?, targetPath: String?): Boolean {
                return PCConnectDataHelper.moveFile(sourcePath, targetPath)
            }
        }
    }

    override fun onBind(intent: Intent) = binder

}
