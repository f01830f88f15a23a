/*
 * Forwards encryption requests to the controller's currently bound service. execute turns each
 * path into a string and passes a listener that relays the service's progress events to the
 * caller's ResultCallback. It returns the service's result, or 0 when no service is bound.
 * setNotifyEnabled forwards to setAutoEncrypt and does nothing when unbound.
 */
package com.oplus.encrypt

import android.os.RemoteException
import com.coloros.encryption.IEncryptProgressListener
import com.velvatra.common.controller.FileEncryptController

class FileManagerEncryptionInterfaceImpl(
    private val controller: EncryptControllerR
) : FileEncryptController.RemoteFileOps {
    @Throws(RemoteException::class)
    override fun execute(
        paths: List<*>?,
        operations: IntArray?,
        result: Boolean,
        callback: FileEncryptController.ResultCallback?
    ): Int {
        // Stays 0 when encryptService is null, because the let block is then skipped.
        var taskResult: Int = 0
        // A null path list passes null to the service; non-null elements become their toString
        // form.
        controller.encryptService?.let { encryptService ->
            taskResult = encryptService.encryptFiles(
                paths?.map { it.toString() }, operations, result,
                object : IEncryptProgressListener.Stub() {
                    override fun onEncryptProgress(progress: Int) {
                        callback?.onProgress(progress)
                    }

                    override fun onEncryptStart() {
                        callback?.onFinish()
                    }

                    override fun onEncryptFinished(encryptedCount: Int, ret: Int) {
                        callback?.onResult(encryptedCount, ret)
                    }
                })
        }
        return taskResult
    }

    @Throws(RemoteException::class)
    override fun setNotifyEnabled(notify: Boolean) {
        controller.encryptService?.setAutoEncrypt(notify)
    }
}
