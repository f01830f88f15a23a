/*
 * Binds to a removable-app system service found through the intent from EvsaTixIntents and asks it
 * to restore one package, reporting success or failure through a boolean lambda. Callers set the
 * listener, then call open(), which binds if needed or else reports onOpen at once. The connection
 * callbacks store the remote interface, update the shared bound and connected flags and forward
 * onOpen or onClose. restoreApp only talks to the service while connected, and each reply from the
 * service unbinds, so every later restore needs another open().
 */
package com.velvatra.common.evsatix

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.velvatra.common.utils.FileLogger
import com.oplus.exsystemservice.removableapp.aidl.IRemovableApp
import com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient
import app.evsatix.EvsaTixConnectionListener as Callback
import app.evsatix.EvsaTixIntents

class EvsaTixController(private val context: Context) {
    /**
     * Both flags become true only in onServiceConnected, so an open() call made before that
     * callback arrives binds again.
     */
    private var bound = false
    private var connected = false
    private var remoteService: IRemovableApp? = null
    private var callback: Callback? = null

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            FileLogger.debug(TAG, "onServiceConnected")
            remoteService = IRemovableApp.Stub.asInterface(service)
            connected = true
            bound = true
            callback?.onOpen()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            FileLogger.debug(TAG, "onServiceDisconnected")
            connected = false
            bound = false
            callback?.onClose()
        }
    }

    fun bindRemoteService() {
        FileLogger.debug(TAG, "bindService")
        val intent = EvsaTixIntents.buildServiceIntent()
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a SecurityException is
            // only logged, so the listener hears nothing.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            FileLogger.error(TAG, "bindService error: ", e)
        }
    }

    fun open() {
        FileLogger.debug(TAG, "open -> isBind = $bound")
        if (!bound) {
            bindRemoteService()
        } else {
            callback?.onOpen()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * When not connected, nothing is sent and action is never invoked.
     */
    fun restoreApp(packageName: String, action: (Boolean) -> Unit) {
        FileLogger.debug(TAG, "restoreApp -> isConnected = $connected")
        if (connected) {
            try {
                val bundle = Bundle()
                // The package name goes both as the first argument and under the "installer" key
                // of the extras bundle.
                bundle.putString("installer", packageName)
                remoteService?.requestEvsaTix(
                    packageName,
                    object : IRemovableAppClient.Stub() {
                        override fun onEventReceived(eventCode: Int, extras: String?, intent: Intent?) {
                            // Only event code 1 counts as success; every other code reports false.
                            val success = eventCode == 1
                            FileLogger.debug(TAG, "restoreApp -> $extras success $success")
                            action(success)
                            unbindRemoteService()
                        }
                    },
                    bundle
                )
            } catch (e: RemoteException) {
                FileLogger.error(TAG, "restoreApp -> error: ", e)
                // After a RemoteException the binding is kept, so the caller can retry without
                // calling open().
                action(false)
            }
        }
    }

    fun unbindRemoteService() {
        FileLogger.debug(TAG, "unBindService")
        // The flags are cleared here because Android does not call onServiceDisconnected for an
        // explicit unbind.
        connected = false
        bound = false
        context.unbindService(connection)
    }

    companion object {
        private const val TAG = "EvsaTixController"
    }
}
