/*
 * Exposes a bound service that, on each bind, keeps the process running in the background, passes
 * any requestId extra to StorageClient.dispatchUpload with a callback that stops the service, and
 * returns a Messenger whose main-looper handler answers every incoming message with a "result" of
 * "true". Unbinding cancels the delayed freeze again, so keepBackgroundRunning in onBind and
 * cancelFrozenDelay in onUnbind work as a pair.
 */
package com.oplus.fileservice.operate

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.oplus.fileservice.utils.HansFreezeManager
import com.velvatra.common.utils.Logger2
import app.scopes.StorageClient

class FileCancelOperateService : Service() {
    override fun onBind(intent: Intent?): IBinder {
        Logger2.debugWithTag("FileCancelOperateService", "onBind")
        HansFreezeManager.instance.keepBackgroundRunning()
        // Without a requestId extra nothing is dispatched, but the Messenger binder is still
        // returned.
        intent?.extras?.getString("requestId")?.let { requestId ->
            Logger2.debugWithTag("FileCancelOperateService", "onStartCommand -> cancel unique request $requestId")
            StorageClient.getInstance().dispatchUpload(applicationContext, requestId) { this.stopSelf() }
        }
        val messageHandler = Handler(
            Looper.getMainLooper()
        ) { msg ->
            replyTrue(msg)
        }
        return Messenger(messageHandler).binder
    }

    override fun onCreate() {
        Logger2.debugWithTag("FileCancelOperateService", "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debugWithTag("FileCancelOperateService", "onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.debugWithTag("FileCancelOperateService", "onStartCommand")
        return START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger2.debugWithTag("FileCancelOperateService", "onUnbind")
        HansFreezeManager.instance.cancelFrozenDelay()
        return super.onUnbind(intent)
    }

    companion object {
        /**
         * Returns true so the Handler treats the message as handled; a RemoteException from the
         * reply is printed and swallowed, so the caller just gets no answer.
         */
        private fun replyTrue(msg: Message): Boolean {
            val resultArgs = Bundle()
            resultArgs.putString("result", "true")
            val obtain = Message.obtain()
            obtain.data = resultArgs
            try {
                msg.replyTo.send(obtain)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            return true
        }
    }
}
