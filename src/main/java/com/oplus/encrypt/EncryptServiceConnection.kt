/*
 * Feeds service connection events back into EncryptControllerR's shared fields. On connect it
 * converts the binder to the service interface and stores it. When that interface is non-null, it
 * runs the pending callback with the controller's operations object. A dead binding, a null
 * binding or a disconnect clears both the service and the pending callback.
 */
package com.oplus.encrypt

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.coloros.encryption.EncyptionInterface
import com.velvatra.common.utils.Logger

class EncryptServiceConnection(private val controller: EncryptControllerR) : ServiceConnection {
    override fun onBindingDied(componentName: ComponentName) {
        Logger.d("FileEncryptController", "onBindingDied")
        controller.encryptService = null
        controller.pendingCallback = null
    }

    override fun onNullBinding(componentName: ComponentName) {
        Logger.d("FileEncryptController", "onNullBinding")
        controller.encryptService = null
        controller.pendingCallback = null
    }

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        val temp = EncyptionInterface.Stub.asInterface(iBinder)
        // Assigned before the callback runs, so an execute call made inside it reaches the service.
        controller.encryptService = temp
        if (null != temp) {
            // The pending callback is not cleared after use, so a later reconnect calls it again.
            controller.pendingCallback?.onConnected(controller.fileManagerInterface)
        }
        Logger.d("FileEncryptController", "onServiceConnected mEncryptService is null: "+ (controller.encryptService == null))
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        Logger.d("FileEncryptController", "onServiceDisconnected")
        controller.encryptService = null
        controller.pendingCallback = null
    }
}
