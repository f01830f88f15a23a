/*
 * Keeps process-wide state for a bound custom scan service. The connection stores the binder
 * interface, marks the link as connected and registers one listener stub with the service. That
 * stub turns each raw result into a ScanEnum entry and forwards results, completion and errors to
 * resultListener. The callback hears onRelease when setup succeeds and onPrepare when setup fails
 * or the service drops.
 */
package com.oplus.scanhelper

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.listener.LifecycleCallback
import com.coloros.clear.aidl.service.ICustomScanResultAbility
import com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
import com.velvatra.common.utils.Logger
import scancallback.ScanCallback as ScanResultListener

object CustomScanManager {

    private var resultAbility: ICustomScanResultAbility? = null
    private var resultListener: ScanResultListener? = null
    private var connected: Boolean = false
    private var callback: LifecycleCallback? = null

    /**
     * Called by the service through the binder. Every method forwards to resultListener and does
     * nothing when that listener is null.
     */
    private var currentListener = object: ICustomScanResultAbilityScanListener.Stub() {
        override fun onScanResult(
            typeName: String?,
            value: Long,
            extra1: String?,
            extra2: String?,
            data: ByteArray?
        ) {
            // Maps the type string to the first entry with an equal typeName. A null or unmatched
            // name such as "foo" leaves se null, and a registered listener then gets onError(-1)
            // instead of a result.
            val se: ScanEnum? = ScanEnum.entries.firstOrNull { it.typeName == typeName }
            se?.let {
                resultListener?.onResult(se, value, extra1?:"", extra2?:"", data)
            } ?: run {
                // Unknown type or no listener registered
                Logger.i("CustomScanManager", "onResultBack error")
                resultListener?.onError(-1)
            }
        }

        override fun onScanFinished() {
            resultListener?.onFinished()
        }

        override fun onError(errorCode: Int) {
            resultListener?.onError(errorCode)
        }

    }

    private val connection = CustomScanServiceConnection()
    internal class CustomScanServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.i("CustomScanManager", "onServiceConnected")
            try {
                resultAbility = ICustomScanResultAbility.Stub.asInterface(service)
                connected = true
                // Registration happens only after the interface is stored. Any exception from
                // asInterface or from registration is caught and reported as onPrepare.
                resultAbility?.registerListener(currentListener)
                callback?.onRelease()
            } catch (t: Throwable) {
                Logger.e("CustomScanManager", "onServiceConnected error ${t.message}")
                callback?.onPrepare()
            }

        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.i("CustomScanManager", "onServiceDisconnected")
            connected = false
            callback?.onPrepare()
        }

    }
}
