/*
 * Connects to a message sync service in another package through Android binding and forwards sync
 * requests to it. connect() binds by action and package. The ServiceConnection then stores the
 * binder interface, sets connected and reports onOpen, and it clears both with onClose on
 * disconnection. Register the state callback before connect(), since onOpen is delivered only
 * through it.
 */
package com.oplus.oworksdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.oplus.owork.api.IMessageSyncService
import com.oplus.owork.api.ISyncResponseCallback
import synergy.callback.SyncCallback
import synergy.callback.SyncStateCallback
import synergy.client.SynergyClient

class MsgSyncClient(private val mContext: Context) : SynergyClient {

    private var service: IMessageSyncService? = null

    private var connected = false

    private var syncStateCallback: SyncStateCallback? = null


    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(TAG, "onServiceConnected")
            this@MsgSyncClient.service = IMessageSyncService.Stub.asInterface(service)
            if (this@MsgSyncClient.service != null) {
                connected = true
                syncStateCallback?.onOpen()
            } else {
                Log.e(TAG, "onServiceConnected but IMessageSyncService is null")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(TAG, "onServiceDisconnected")
            service = null
            connected = false
            syncStateCallback?.onClose()
        }
    }

    override fun syncSingle(
        key: String,
        value: String,
        callback: SyncCallback?
    ) {
        // While nothing is bound, service is null, so the request is dropped and callback is never
        // called. onResult reports 0 whatever its code, and onStatus passes the status through.
        service?.sendMessage(key,value,  object : ISyncResponseCallback.Stub(){
            override fun onResult(code: Int, message: String?) {
                callback?.onFinished(0)
            }

            override fun onStatus(status: Int) {
                callback?.onFinished(status)
            }

        })
    }

    /**
     * A value of -1 means no service is bound.
     */
    override fun getSyncCount(): Int = service?.count ?: -1

    override fun connect() {
        // A repeat call while connected skips rebinding and reports onOpen again straight away.
        if (!connected) {
            val intent = Intent()
            intent.action = MESSAGE_SYNC_SERVICE
            intent.`package` = OWORK_PACKAGE
            mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            syncStateCallback?.onOpen()
        }

    }

    fun setSyncStateCallback(syncStateCallback: SyncStateCallback?) {
        this.syncStateCallback = syncStateCallback
    }

    fun disconnect() {
        // unbindService throws IllegalArgumentException if the connection was never bound. State
        // is reset either way, and onClose is not invoked here.
        try {
            mContext.unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "disconnect: not bound")
        }
        service = null
        connected = false
    }

    companion object {
        private const val TAG = "MsgSyncClient"
        private const val OWORK_PACKAGE = "com.oplus.owork"
        private const val MESSAGE_SYNC_SERVICE = "com.oplus.owork.MessageSyncService"
    }
}
