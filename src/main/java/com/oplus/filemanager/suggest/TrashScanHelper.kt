/*
 * Keeps one process-wide helper that runs local scans through CustomScanManager, binding the scan
 * service first when it is not yet marked bound. getSuggest checks the context and scan support,
 * then calls either scanDirect or bindAndScan. bindAndScan sets bindPending and passes a
 * ServiceConnectionListener; its onRelease starts the stored scan and marks the helper bound.
 * ScanResultListener translates ScanEnum results back into LocalScanEnum for the caller's
 * LocalScanCallback. The serviceBound and bindPending flags are shared by these paths and by the
 * lifecycle observers, which read them to decide whether to unbind.
 */
package com.oplus.filemanager.suggest

import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oplus.scanhelper.ScanEnum
import app.listener.LifecycleCallback
import localscan.LocalScanCallback
import scancallback.ScanCallback

class TrashScanHelper private constructor() {

    /**
     * True after onRelease and false after onPrepare or an unbind on destroy; getSuggest uses it
     * to choose between scanning directly and binding first.
     */
    private var serviceBound = false

    /**
     * Set before binding and cleared in onRelease or on destroy, so a destroy that arrives while a
     * bind is still pending unbinds as well.
     */
    private var bindPending = false

    /**
     * Translates each ScanEnum result to LocalScanEnum, and reports onFinished to the caller as
     * noNeedOptimize.
     */
    private class ScanResultListener(private val callback: LocalScanCallback) : ScanCallback {
        override fun onResult(type: ScanEnum, totalSize: Long, title: String, summary: String, icon: ByteArray?) {
            callback.onDataResultBack(LocalScanEnum.run { type.fromScanEnum() }, totalSize, title, summary, icon)
        }

        override fun onFinished() {
            callback.noNeedOptimize()
        }

        override fun onError(errorCode: Int) {
            callback.onError(errorCode)
        }
    }

    /**
     * Holds the request given to bindAndScan so that onRelease can run it; each bind creates a new
     * listener with its own list and callback. onRelease calls scanDirect before setting the
     * flags, so serviceBound is still false while that scan starts.
     */
    private class ServiceConnectionListener(
        private val context: Context,
        private val helper: TrashScanHelper,
        private val list: List<LocalScanEnum>,
        private val callback: LocalScanCallback
    ) : LifecycleCallback {
        override fun onPrepare() {
            Log.d(TAG,"onServiceDisconnected $context")
            helper.serviceBound = false
        }

        override fun onRelease() {
            Log.d(TAG,"onServiceConnected $context")
            helper.scanDirect(context, list, callback)
            helper.bindPending = false
            helper.serviceBound = true
        }
    }

    fun bindAndScan(context: Context, list: List<LocalScanEnum>,callback: LocalScanCallback){
        bindPending = true
        CustomScanManager.bindScanService(context, ServiceConnectionListener(context,this,list,callback))
    }

    fun scanDirect(context: Context, type: List<LocalScanEnum>,callback: LocalScanCallback){
        Log.d(TAG,"pkg = ${context.packageName}")
        CustomScanManager.startScan(context, LocalScanEnum.run { type.toScanEnumList() }, ScanResultListener(callback))
    }

    /**
     * A null context or unsupported scanning returns without invoking the callback, so the
     * caller's listener is never called in those cases.
     */
    fun getSuggest(context: Context?, type: List<LocalScanEnum>,callback: LocalScanCallback) {
        if (context == null){
            Log.d(TAG, "getSuggest : context is null")
            return
        }
        if (!CustomScanManager.isScanSupported(context)) {
            Log.d(TAG, "not Support")
            return
        }
        if (serviceBound){
            scanDirect(context,type,callback)
        }else{
            bindAndScan(context,type,callback)
        }
    }

    /**
     * Every call adds another observer. On destroy, each one unbinds only if still bound or a bind
     * is pending, then removes itself.
     */
    fun bindLifecycle(lifecycle: Lifecycle?,context: Context) {
        lifecycle?.addObserver(object :
            DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                Log.d(TAG, "TrashScanHelper : onDestroy $owner")
                if (serviceBound || bindPending) {
                    CustomScanManager.unbindScanService(context)
                    serviceBound = false
                    bindPending = false
                }
                owner.lifecycle.removeObserver(this)
            }
        })
    }

    companion object {
        private const val TAG = "TrashScanHelper"
        @Volatile
        private var instance: TrashScanHelper? = null

        /**
         * Double-checked locking on the volatile field: the fast path reads it once without the
         * lock, and the locked re-read stops two threads from each building a helper. A
         * constructor failure is logged, then rethrown by getOrThrow, and instance stays null.
         */
        fun getInstance(): TrashScanHelper {
            val retInstance = instance
            if (retInstance == null) {
                synchronized(this) {
                    val lockedInstance = instance
                    if (lockedInstance != null) {
                        return lockedInstance
                    }
                    val result = runCatching {
                        TrashScanHelper()
                    }

                    result.exceptionOrNull()?.run {
                        Log.d(TAG, "getInstance fail , ${this.message} ")
                    }
                    return result.getOrThrow().also {
                        instance = it
                    }
                }
            }
            return retInstance
        }
    }
}
