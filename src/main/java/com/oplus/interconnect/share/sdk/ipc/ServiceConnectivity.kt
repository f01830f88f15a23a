package com.oplus.interconnect.share.sdk.ipc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.oplus.interconnect.service.IInterConnIpcCallback
import com.oplus.interconnect.service.IInterConnIpcInterface
import com.oplus.interconnect.share.sdk.logger.SdkLogger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The binding to the interconnect service (SERVICE_NAME in PACKAGE_FOR_PANTACONNECT). One binding
 * is shared by every request of the process; getIpcInterface binds on first use and waits for the
 * connection, so call it off the main thread. Without the service it gives null.
 */
class ServiceConnectivity private constructor() {
    private val logger = SdkLogger.getDefault("ServiceConnectivity")

    fun getIpcInterface(context: Context): IInterConnIpcInterface? {
        synchronized(lock) {
            ipcInterface?.let { return it }
            repeat(RETRY_TIMES) {
                val latch = CountDownLatch(1)
                val connection = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        ipcInterface = IInterConnIpcInterface.Stub.asInterface(service)
                        latch.countDown()
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        ipcInterface = null
                    }
                }
                val intent = Intent().setComponent(
                    ComponentName(ServiceConnectivityImplKt.PACKAGE_FOR_PANTACONNECT, ServiceConnectivityImplKt.SERVICE_NAME)
                )
                val bound = runCatching {
                    context.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                }.getOrDefault(false)
                if (!bound) {
                    logger.error("bind service failed")
                    runCatching { context.applicationContext.unbindService(connection) }
                    return null
                }
                serviceConnection?.let { runCatching { context.applicationContext.unbindService(it) } }
                serviceConnection = connection
                if (latch.await(INTERVAL_CHECK_CONNECTING, TimeUnit.MILLISECONDS)) {
                    return ipcInterface
                }
            }
            return ipcInterface
        }
    }

    /** A binder the service answers an asynchronous request through. */
    fun getIpcCallback(response: (String, ByteArray, Bundle) -> Boolean): IInterConnIpcCallback =
        object : IInterConnIpcCallback.Stub() {
            override fun onResponse(method: String?, result: ByteArray?, extras: Bundle?): Boolean =
                response(method ?: "", result ?: ByteArray(0), extras ?: Bundle())
        }

    fun unbind(context: Context) {
        synchronized(lock) {
            serviceConnection?.let { runCatching { context.applicationContext.unbindService(it) } }
            serviceConnection = null
            ipcInterface = null
        }
    }

    companion object {
        private const val INTERVAL_CHECK_CONNECTING = 2000L
        private const val RETRY_TIMES = 2
        private val lock = Any()
        @Volatile
        private var ipcInterface: IInterConnIpcInterface? = null
        private var serviceConnection: ServiceConnection? = null

        @JvmStatic
        fun create(): ServiceConnectivity = ServiceConnectivity()
    }
}
