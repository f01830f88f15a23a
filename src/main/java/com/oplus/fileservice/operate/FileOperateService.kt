/*
 * Hands out a Messenger backed by a new FileOperateHandler on each bind, so the bound client's
 * requests are processed by that handler with the application context. The freeze manager keeps
 * the process running from bind until unbind.
 */
package com.oplus.fileservice.operate

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.oplus.fileservice.utils.HansFreezeManager
import com.velvatra.common.utils.Logger2
import app.operate.FileOperateHandler

class FileOperateService : Service() {
    
    private var messageHandler: FileOperateHandler? = null
    private var allowRebind = false

    override fun onBind(intent: Intent?): IBinder? {
        Logger2.debugWithTag("FileOperateService", "onBind")
        HansFreezeManager.instance.keepBackgroundRunning()
        
        messageHandler = FileOperateHandler(applicationContext)
        return messageHandler?.let { Messenger(it).binder }
    }

    override fun onCreate() {
        Logger2.debugWithTag("FileOperateService", "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        Logger2.debugWithTag("FileOperateService", "onDestroy")
        super.onDestroy()
    }

    override fun onRebind(intent: Intent?) {
        Logger2.debugWithTag("FileOperateService", "onRebind -> ${intent?.extras}")
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger2.debugWithTag("FileOperateService", "onUnbind")
        HansFreezeManager.instance.cancelFrozenDelay()
        // allowRebind is never set to true here, so onUnbind returns false and Android calls
        // onBind again, not onRebind, for later clients.
        messageHandler = null
        return allowRebind
    }
}
