/*
 * Runs file encryption through a remote service that it binds by action and package.
 * registerCallback hands the RemoteFileOps adapter to the caller right away when the service is
 * connected; otherwise it stores the callback and binds, and onServiceConnected delivers the
 * adapter later. The adapter forwards execute and setNotifyEnabled to the remote interface and
 * turns its progress listener into ResultCallback calls. encryptService and callback are shared by
 * the connection callbacks, registerCallback and unbindEncryptService. A disconnect, dead binding
 * or null binding clears both, so the next registerCallback binds again.
 */
package com.oplus.encrypt

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import app.compat2.FeatureCompat
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.utils.FileLogger
import com.coloros.encryption.EncyptionInterface
import com.coloros.encryption.IEncryptProgressListener
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils

/**
 * 适配s以上私密保险箱实现
 */
class EncryptControllerS(activity: BaseVMActivity) : FileEncryptController(activity) {

    //远端服务，在服务连接后获取
    private var encryptService: EncyptionInterface? = null

    //服务连接回调
    private var callback: ServiceCallback? = null

    /**
     * Created once on first use and given to every connected callback. Its methods read
     * encryptService at call time, so after a disconnect they see null, not the old service.
     */
    private val fileManagerEncryptionInterface by lazy {
        object : RemoteFileOps {
            @Throws(RemoteException::class)
            override fun execute(
                files: List<*>?,
                originalFileFlags: IntArray?,
                isEncrypt: Boolean,
                resultCallback: ResultCallback?,
            ): Int {
                // With no service connected the remote call is skipped and 0 is returned. Each
                // file is sent as its toString() value, and a null list stays null.
                return encryptService?.encryptFiles(
                    files?.map { it.toString() },
                    originalFileFlags,
                    isEncrypt,
                    object : IEncryptProgressListener.Stub() {
                        // The caller reads onFinish as the start of a batch.
                        override fun onEncryptStart() {
                            resultCallback?.onFinish()
                        }

                        override fun onEncryptProgress(progress: Int) {
                            resultCallback?.onProgress(progress)
                        }

                        // The result and the failed count reach the caller through onResult.
                        override fun onEncryptFinished(result: Int, extra: Int) {
                            resultCallback?.onResult(result, extra)
                        }
                    }
                ) ?: 0
            }

            @Throws(RemoteException::class)
            override fun setNotifyEnabled(boolean: Boolean) {
                // With no service connected the flag is dropped without any call.
                encryptService?.setAutoEncrypt(boolean)
            }

        }
    }

    /**
     * 私密保险箱服务连接
     */
    private val serviceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val encryptService = EncyptionInterface.Stub.asInterface(service)
                // Assigned first, so an execute call made inside the callback reaches the service.
                this@EncryptControllerS.encryptService = encryptService
                // If asInterface yields null, the stored callback is not notified. It stays stored
                // until a disconnect, a successful unbind or a new registration replaces it.
                if (encryptService != null) {
                    callback?.onConnected(fileManagerEncryptionInterface)
                }
                FileLogger.debugWithTag(
                    "FileEncryptController", "onServiceConnected mEncryptService is null: " +
                            "${this@EncryptControllerS.encryptService == null}"
                )
            }

            override fun onServiceDisconnected(name: ComponentName) {
                FileLogger.debugWithTag("FileEncryptController", "onServiceDisconnected")
                encryptService = null
                callback = null
            }

            override fun onBindingDied(name: ComponentName) {
                FileLogger.debugWithTag("FileEncryptController", "onBindingDied")
                encryptService = null
                callback = null
            }

            override fun onNullBinding(name: ComponentName) {
                FileLogger.debugWithTag("FileEncryptController", "onNullBinding")
                encryptService = null
                callback = null
            }
        }

    }

    override fun release() {
        unbindEncryptService()
    }

    override fun registerCallback(serviceCallback: ServiceCallback) {
        // When connected, serviceCallback is notified synchronously and not stored. Otherwise it
        // replaces any earlier pending callback, so only the latest caller hears about the
        // connection.
        if (encryptService != null) {
            serviceCallback.onConnected(fileManagerEncryptionInterface)
        } else {
            FileLogger.debugWithTag("FileEncryptController", "runEncryptTask: EncryptService need rebind")
            callback = serviceCallback
            bindEncryptService()
        }

    }

    /**
     * 绑定私密保险箱服务
     */
    fun bindEncryptService() {
        FileLogger.debugWithTag("FileEncryptController", "bindEncryptService")
        try {
            val intent = Intent()
            intent.action = "com.oplus.encryption.EncyptionService"
            intent.`package` = "com.oplus.encryption"
            CollectPrivacyUtils.collectInstalledAppList("com.oplus.encryption")
            // On API 34 and above, BIND_ALLOW_ACTIVITY_STARTS is added beside BIND_AUTO_CREATE.
            // BIND_AUTO_CREATE starts the service if it is not already running.
            if (FeatureCompat.isSdkAtLeast34()) {
                getActivity().bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_ALLOW_ACTIVITY_STARTS or Context.BIND_AUTO_CREATE
                )
            } else {
                getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            // Any exception is only logged. The callback stored by registerCallback is left in
            // place.
            FileLogger.debugWithTag("FileEncryptController", "bindService error: ${e.message}")
        }
    }

    private fun unbindEncryptService() {
        FileLogger.debugWithTag("FileEncryptController", "unbindEncryptService")
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound.
            // The catch absorbs it, and then the fields are not cleared here.
            getActivity().unbindService(serviceConnection)
            encryptService = null
            callback = null
        } catch (e: Exception) {
            FileLogger.debugWithTag("FileEncryptController", "unbindService error: ${e.message}")
        }
    }

}
