/*
 * Keeps one shared binding to a virus-scan service over AIDL, with per-package tracking of pending
 * scans and timeout runnables. When the binder arrives, the connection wraps it, registers the
 * scan listener and reports onRelease to the lifecycle callback. If that setup throws, or the
 * service later disconnects, it reports onPrepare instead. A listener error for a package drops
 * that package's pending entry and cancels its timeout. createScanIntent is separate from the
 * binding: it builds an activity intent that opens the phone-manager scan screen.
 */
package com.oplus.virushelper

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import app.listener.LifecycleCallback
import app.phone.PhoneManagerUtils

import com.coloros.phonemanager.virusdetect.aidl.IAppVirusScanAbility
import com.coloros.phonemanager.virusdetect.aidl.IAppVirusScanAbilityListener

import app.log2.LogMasker
import com.velvatra.common.utils.AppLog as AppLogger

object AppScanManager {

    private const val TAG = "AppScanManager"
    /**
     * Set from the binder in onServiceConnected; a disconnect clears only the connected flag, so
     * this still holds the last proxy.
     */
    private var scanService: IAppVirusScanAbility? = null
    private var connected = false
    private var callback: LifecycleCallback? = null
    /**
     * Keyed by scanned package name; onError removes a package's entry.
     */
    private val pendingScans = HashMap<String, IAppVirusScanAbilityListener?>()
    /**
     * One timeout runnable per package; cancelTimeout drops the map entry and also unschedules the
     * runnable from handler.
     */
    private val timeoutTasks = HashMap<String, Runnable>()

    private val handlerThread = HandlerThread("AppScanManager")
    private var handler: Handler? = null

    //扫描组件连接
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            AppLogger.debug(TAG, "onServiceConnected")
            // Any exception from asInterface or registerListener is caught here, so the callback
            // gets onPrepare rather than onRelease.
            runCatching {
                scanService = IAppVirusScanAbility.Stub.asInterface(service)
                connected = true
                scanService?.registerListener(listener)
                callback?.onRelease()
            }.onFailure {
                AppLogger.error(TAG, "onServiceConnected error ")
                callback?.onPrepare()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AppLogger.debug(TAG, "onServiceDisconnected")
            // scanService is not cleared here, so code must check connected rather than null-check
            // the proxy.
            connected = false
            callback?.onPrepare()
        }
    }

    //扫描监听：暂不做处理
    private val listener = object : IAppVirusScanAbilityListener.Stub() {
        override fun onScanResult(scannedAppPkg: String?, isVirus: Boolean, isVirusEngineVersionExpired: Boolean, isSysApp: Boolean) {
            AppLogger.debug(TAG, "onScanResult")
            pendingScans[scannedAppPkg]
        }

        // An error ends tracking for that package, so its timeout cannot fire after the failure
        // was already reported.
        override fun onError(errorCode: Int, pkg: String, caller: String) {
            AppLogger.error(TAG, "onError , code = $errorCode ,pkg = ${LogMasker.maskStringDefault(pkg)}")
            pendingScans.remove(pkg)
            cancelTimeout(pkg)
        }

    }

    fun createScanIntent(callPkg: String): Intent {
        val intent = Intent()
        // Targets the package returned by PhoneManagerUtils and passes callPkg under both "from"
        // and "enter_from".
        intent.action = "oplus.intent.action.VIRUS_SCAN_MAIN"
        intent.setPackage(PhoneManagerUtils.getPhoneManagerPackage(null))
        intent.putExtra("from", callPkg)
        intent.putExtra("enter_from", callPkg)
        intent.putExtra("force_auto_scan", true)
        intent.putExtra("from_sdk", true)
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses
        // an existing scan screen instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    private fun cancelTimeout(scanAppPkg: String) {
        // A package with no stored runnable makes this a no-op.
        timeoutTasks[scanAppPkg]?.let {
            timeoutTasks.remove(scanAppPkg)
            handler?.removeCallbacks(it)
        }
    }

}
