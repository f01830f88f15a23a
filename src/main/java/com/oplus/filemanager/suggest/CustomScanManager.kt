/*
 * Connects this app to the phone manager's custom scan service through a bound AIDL interface,
 * sends it a priority-sorted list of scan types, and relays each result, finish and error back to
 * a single ScanCallback. bindScanService must run first: startScan reaches the service only after
 * onServiceConnected has set serviceConnected and registered currentListener. The singleton holds
 * the connection, the remote interface, the lifecycle listener and the active ScanCallback as
 * shared state, and unbindScanService resets it. isScanSupported and isDeepScanSupported check
 * whether the service resolves and whether the installed version is new enough.
 */
package com.oplus.filemanager.suggest

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import com.coloros.clear.aidl.service.ICustomScanResultAbility
import com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
import com.coloros.phonemanager.safesdk.aidl.CustomScanEntry
import com.velvatra.common.utils.FileLogger
import com.oplus.scanhelper.ScanEnum
import com.oplus.scanhelper.ScanManager
import com.velvatra.common.utils.Log
import app.phone.PhoneManagerUtils
import scancallback.ScanCallback
import app.listener.LifecycleCallback

object CustomScanManager {
    /**
     * Set only in onServiceConnected and cleared on disconnect or unbind. startScan and
     * unbindScanService rely on this flag because abilityService is never reset to null.
     */
    private var serviceConnected = false
    private var abilityService: ICustomScanResultAbility? = null
    /**
     * Receives the relayed results. Each startScan replaces it and unbindScanService clears it.
     */
    private var scanListener: ScanCallback? = null
    private var serviceConnection: ServiceConnection? = null
    private var serviceConnectListener: LifecycleCallback? = null
    private var expectList: List<ScanEnum>? = null
    private const val INTERFACE_CUSTOM_SCAN = "oplus.intent.action.clear.CUSTOM_SCAN_ABILITY"
    // Lowest phone manager version code that offers the deep scan types
    private const val PHONE_MANAGER_CODE_D = 16004000
    /**
     * The outcome is reported through the listener. onRelease fires once the remote interface is
     * obtained and currentListener is registered. onPrepare fires if that setup throws or the
     * service later disconnects.
     */
    fun bindScanService(context: Context, listener: LifecycleCallback) {
        val serviceConnect = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                Log.debug("CustomScanManager", "onServiceConnected")
                try {
                    abilityService = ICustomScanResultAbility.Stub.asInterface(service)
                    serviceConnected = true
                    abilityService?.registerListener(currentListener)
                    serviceConnectListener?.onRelease()
                } catch (throwable: Throwable) {
                    Log.error("CustomScanManager", "onServiceConnected error ${throwable.message}")
                    serviceConnectListener?.onPrepare()
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                Log.debug("CustomScanManager", "onServiceDisconnected")
                serviceConnected = false
                serviceConnectListener?.onPrepare()
            }

        }
        // Both are stored before bindService, so the callbacks that may follow find the listener
        // and unbindScanService finds the connection.
        serviceConnection = serviceConnect
        serviceConnectListener = listener
        val intent = Intent().apply {
            action = INTERFACE_CUSTOM_SCAN
            `package` = PhoneManagerUtils.getPhoneManagerPackage(context)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.bindService(intent, serviceConnect, Context.BIND_AUTO_CREATE)
    }

    /**
     * A bind still waiting for its connection is unbound too. The listener references are always
     * cleared, so later callbacks reach no one.
     */
    fun unbindScanService(context: Context) {
        Log.debug("CustomScanManager", "unBindService")
        val connection = serviceConnection
        if (connection != null) {
            try {
                // cancelScan is sent only while the flag says connected, because a remote
                // interface from an earlier connection stays in abilityService.
                if (serviceConnected) abilityService?.cancelScan()
                context.unbindService(connection)
            } catch (throwable: Throwable) {
                Log.error("CustomScanManager", "unBindService error $throwable")
            }
            // Reached even when cancel or unbind threw, so the flag and connection are reset in
            // every case.
            serviceConnected = false
            serviceConnection = null
        }
        serviceConnectListener = null
        scanListener = null
    }

    fun isScanSupported(context: Context): Boolean {
        try {
            val intent = Intent().apply {
                `package` = PhoneManagerUtils.getPhoneManagerPackage(context)
                action = INTERFACE_CUSTOM_SCAN
            }
            // resolveService returns null when nothing in that package handles the action, and
            // that null check is the whole test.
            val size = context.packageManager.resolveService(
                intent, PackageManager.MATCH_ALL
            )
            val isSupport = size != null
            Log.debug("CustomScanManager", "isSupport = $isSupport")
            return isSupport
        } catch (e: PackageManager.NameNotFoundException) {
            Log.error("CustomScanManager", "isScanFunctionEnabled error: ${e.message}")
            return false
        }
    }

    fun isDeepScanSupported(context: Context): Boolean {
        return try {
            val packageManager = context.packageManager
            val packageName = PhoneManagerUtils.getPhoneManagerPackage(context)
            // The && short-circuits, so a version code of 16003999 returns false without resolving
            // the service. A missing package throws and is caught as false.
            val isSupport = packageManager.getPackageInfo(packageName, 0).longVersionCode >=
                    PHONE_MANAGER_CODE_D && isScanSupported(context)
            Log.debug("CustomScanManager", "isDeepSupport = $isSupport")
            isSupport
        } catch (throwable: Throwable) {
            Log.error("CustomScanManager", "isSupportDeepScan error ${throwable.message}")
            false
        }
    }

    /**
     * When not connected, nothing is sent and the listener is never called. Results arrive later
     * through currentListener, which reads scanListener.
     */
    fun startScan(context: Context, expect: List<ScanEnum>, listener: ScanCallback) {
        Log.debug("CustomScanManager", "startScan , service is connected = $serviceConnected")
        try {
            if (serviceConnected) {
                scanListener = listener
                expectList = expect
                abilityService?.reportEntries(
                    expect.toCustomScanEntries(), context.packageName
                )
            }
        } catch (throwable: Throwable) {
            Log.error("CustomScanManager", "startScan error ${throwable.message}")
            // A failure to send the entries is reported with -1, the same code used for unmatched
            // results.
            listener.onError(-1)
        }
    }

    private fun List<ScanEnum>?.toCustomScanEntries(): List<CustomScanEntry> {
        val customScanEntries = mutableListOf<CustomScanEntry>()
        // Sorted ascending by priority, so a priority of 1 is sent before 2. A null receiver
        // yields an empty list.
        val list = this?.sortedWith { o1, o2 ->
            compareValues(o1.priority, o2.priority)
        }
        list?.forEach {
            customScanEntries.add(
                CustomScanEntry(it.typeName, it.justCache, it.thresold, it.needIcon)
            )
        }
        return customScanEntries
    }

    fun getJumpIntent(context: Context, scanEnum: LocalScanEnum): Intent? {
        Log.debug("CustomScanManager", "getJumpIntent LocalScanEnum:$scanEnum")
        FileLogger.debugWithTag("CustomScanManager", "getJumpIntent ${scanEnum.typeName}")
        val intent = ScanManager.getJumpIntent(context.packageName, scanEnum.toScanEnum())
        FileLogger.debugWithTag(
            "CustomScanManager", "getJumpIntent finished ${scanEnum.typeName}"
        )
        return intent
    }

    /**
     * Registered with the service on connection. It forwards every callback to whichever
     * scanListener is current at the time the callback arrives.
     */
    private val currentListener = object : ICustomScanResultAbilityScanListener.Stub() {
        override fun onScanResult(
            type: String?, byte: Long, title: String?,
            desc: String?, img: ByteArray?
        ) {
            val scanEnum =
                    ScanEnum.entries.find { it.typeName == type }
            // A type string matching no ScanEnum typeName becomes onError(-1). The error only
            // reaches a listener if one is still set. Null title or desc are passed on as empty
            // strings.
            if (scanEnum == null || scanListener == null) {
                Log.debug("CustomScanManager", "onResultBack error")
                scanListener?.onError(-1)
            } else scanListener?.onResult(
                scanEnum, byte, title ?: "", desc ?: "", img
            )
        }

        override fun onScanFinished() {
            scanListener?.onFinished()
        }

        override fun onError(errorCode: Int) {
            scanListener?.onError(errorCode)
        }
    }
}
