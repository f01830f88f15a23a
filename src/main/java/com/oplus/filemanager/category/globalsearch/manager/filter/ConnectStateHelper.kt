/*
 * Tracks whether an SD card, an OTG drive, DFM and the remote PC are available, feeds that state
 * to FilterConditionManager and notifies registered ConnectStateCallback instances.
 * initAndRegister builds the first ConnectState, then, only when BuildFlags.isFeatureEnabled() is
 * true, attaches three listeners: a DFM status listener, a media mount BroadcastReceiver and a
 * FileOperations list callback. Each listener changes one field of the shared connectState in
 * place and then calls applyConnectState, which records the first change time and dispatches a
 * copy only when the state differs from the last one seen. release detaches the listeners, nulls
 * the state and drops all callbacks.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.registerReceiverCompat
import com.oplus.filemanager.dfm.DFMManager
import app.state.DeviceState2
import listener.StatusListener
import app.filemanager.service.FileOperations
import app.filemanager.service.ListCallback

/**
 * @Description : 存储盘连接状态的监听
 * a、监听挂载状态改变广播并更新条件
 * b、监听DFM文件ready状态并更新筛选条件
 * c、监听远程设备状态并更新筛选条件
 */

object ConnectStateHelper {

    private const val TAG = "ConnectStateHelper"

    /**
     * Mutated in place by the listeners; callers and FilterConditionManager only ever receive
     * copies, so later mutations do not reach them.
     */
    @Volatile
    private var connectState: ConnectState? = null

    /**
     * elapsedRealtime of the first listener-driven change; null means only the initial state from
     * initState exists so far.
     */
    @Volatile
    private var firstChangeTime: Long? = null

    /**
     * Copy taken after every dispatch pass and used to suppress duplicate notifications; release
     * does not reset it.
     */
    @Volatile
    private var lastConnectState: ConnectState? = null

    /**
     * Duplicates are kept out by the contains check in registerConnectStateChangeCallback.
     */
    private val callbacks = mutableListOf<ConnectStateCallback>()

    /** The last known state, null before initAndRegister and after release. */
    fun getConnectState(): ConnectState? = connectState

    /**
     * Each of the three listener fields is non-null only while registered, which lets the register
     * methods skip a second registration.
     */
    private var dfmCallback: StatusListener? = null

    private var mountReceiver: BroadcastReceiver? = null

    private var remoteDeviceListener: ListCallback? = null

    /**
     * initState runs first so connectState exists before any listener can fire; the listeners skip
     * their update while it is null.
     */
    fun initAndRegister() {
        FileLogger.infoWithTag(TAG, "initAndRegister")
        initState()
        registerChangeCallback()
    }

    /**
     * Listeners are detached before the state is nulled and callbacks cleared, so no new event is
     * dispatched to a half-cleared helper.
     */
    fun release() {
        FileLogger.infoWithTag(TAG, "release")
        unregisterChangeCallback()
        connectState = null
        clearCallbacks()
    }

    /**
     * 注册监听状态
     * @param withInitCall 是否第一次注册的时候主动回调返回状态
     */
    fun registerConnectStateChangeCallback(callback: ConnectStateCallback?, withInitCall: Boolean = false) {
        // A null callback is ignored; an already registered one is not added twice but still gets
        // the optional initial call.
        if (callback != null) {
            if (!callbacks.contains(callback)) {
                FileLogger.debugWithTag(TAG, "registerConnectStateChangeCallback $callback")
                callbacks.add(callback)
            }
            checkAndInvokeOnRegister(withInitCall, callback)
        }
    }

    /**
     * With the flag set, the caller gets the current state at once only if a listener-driven
     * change has already happened, e.g. after an SD card mount; before that nothing is sent, as
     * the initial state is treated as initialization.
     */
    private fun checkAndInvokeOnRegister(callOnRegister: Boolean, callback: ConnectStateCallback) {
        if (callOnRegister) {
            // 标签之前的存储盘状态获取都被视为初始化状态，之后的状态才视作状态改变
            val registerBeforeFirstChange = isBeforeFirstChange()
            if (!registerBeforeFirstChange) {
                connectState?.let {
                    FileLogger.debugWithTag(TAG, "checkAndInvokeCallbackWhenRegister onConnectStateChanaged $it called")
                    callback.onConnectStateChanged(it.copy())
                }
            }
            FileLogger.debugWithTag(TAG, "checkAndInvokeCallbackWhenRegister, registerBeforeFirstChange $registerBeforeFirstChange")
        }
    }

    /**
     * 移除监听状态
     */
    fun unRegisterConnectStateChangeCallback(callback: ConnectStateCallback?) {
        // Null or unknown callbacks are ignored without error.
        if (callback != null) {
            if (callbacks.contains(callback)) {
                FileLogger.debugWithTag(TAG, "real unRegisterConnectStateChangeCallback $callback")
                callbacks.remove(callback)
            }
        }
    }

    /**
     * Reads the connectState field, not the copy passed to applyConnectState, and compares by
     * value. The first pass always dispatches because lastConnectState starts null; e.g. two mount
     * broadcasts that both find an SD card give equal states, so the second is only logged.
     */
    private fun dispatchConnectChange() {
        connectState?.let { newState ->
            if (newState != lastConnectState) {
                callbacks.forEach {
                    it.onConnectStateChanged(newState.copy())
                }
            } else {
                FileLogger.warnWithTag(TAG, "dispatchConnectChange current $newState, last $lastConnectState, equal, no dispatchChange")
            }
            lastConnectState = newState.copy()
        }
    }

    private fun clearCallbacks() {
        FileLogger.infoWithTag(TAG, "clearCallbacks")
        callbacks.clear()
    }

    /**
     * markFirstChange is false only for the call from initState, so startup does not count as a
     * change.
     */
    private fun applyConnectState(state: ConnectState?, markFirstChange: Boolean) {
        FilterConditionManager.setConnectState(state)
        if (markFirstChange) {
            setFirstChangeTime()
        }
        dispatchConnectChange()
    }

    private fun initState() {
        // Feature on: each source is queried directly; the remote PC counts as connected only for
        // settings state 2.
        if (BuildFlags.isFeatureEnabled()) {
            val sdcard = StorageUtils.hasSdcard(MyApplication.getContext())
            val otg = StorageUtils.hasOtg(MyApplication.getContext())
            val dfm = DFMManager.isConnected
            val status = Injector.injectFactory<FileOperations>()?.settings?.state
            // 状态 2 表示已连接
            connectState = ConnectState(dfm, otg, sdcard, status == 2)
        } else {
            // 没有dfm 相关 上游不调用的话全部默认false
            connectState = ConnectState(false, false, false, false)
        }
        // This first dispatch reaches only callbacks registered before initAndRegister.
        applyConnectState(connectState?.copy(), false)
        FileLogger.infoWithTag(TAG, "initState connectState $connectState")
    }

    /**
     * unregisterChangeCallback mirrors this check, so both are skipped together when the feature
     * is off.
     */
    private fun registerChangeCallback() {
        FileLogger.infoWithTag(TAG, "registerChangeCallback supportDfmSearch ${BuildFlags.isFeatureEnabled()}")
        if (BuildFlags.isFeatureEnabled()) {
            registerDfmCallback()
            registerMountReceiver()
            registerRemoteDeviceListener()
        }
    }

    private fun unregisterChangeCallback() {
        FileLogger.infoWithTag(TAG, "unregisterChangeCallback supportDfmSearch ${BuildFlags.isFeatureEnabled()}")
        if (BuildFlags.isFeatureEnabled()) {
            unRegisterDfmCallback()
            unRegisterMountReceiver()
            unregisterRemoteDeviceListener()
        }
    }

    private fun registerDfmCallback() {
        if (dfmCallback == null) {
            dfmCallback = DfmStateCallback()
            dfmCallback?.let { DFMManager.addStatusListener(it) }
            FileLogger.infoWithTag(TAG, "registerDfmCallback $dfmCallback")
        }
    }

    private fun unRegisterDfmCallback() {
        dfmCallback?.let {
            FileLogger.infoWithTag(TAG, "unRegisterDfmCallback $dfmCallback")
            DFMManager.removeStatusListener(it)
            dfmCallback = null
        }
    }

    /**
     * Media broadcasts carry a file: data URI, so without addDataScheme("file") the filter would
     * match none of them. ACTION_MEDIA_CHECKING is received but MountReceiver does not act on it.
     */
    private fun registerMountReceiver() {
        if (mountReceiver == null) {
            mountReceiver = MountReceiver()
            val intentFilter = IntentFilter()
            intentFilter.apply {
                addAction(Intent.ACTION_MEDIA_CHECKING)
                addAction(Intent.ACTION_MEDIA_MOUNTED)
                addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
                addAction(Intent.ACTION_MEDIA_REMOVED)
                addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                addDataScheme("file")
            }
            // A failed registration is only logged and mountReceiver keeps its new instance, so
            // this method does not try again.
            runCatching {
                MyApplication.getContext().registerReceiverCompat(mountReceiver, intentFilter)
                FileLogger.infoWithTag(TAG, "registerOTGAndSdCardChangeCallback")
            }.onFailure {
                FileLogger.errorWithTag(TAG, "registerOTGAndSdCardChangeCallback error ${it.message}")
            }
        }
    }

    private fun unRegisterMountReceiver() {
        if (mountReceiver != null) {
            // mountReceiver is cleared only when unregisterReceiver succeeds.
            runCatching {
                MyApplication.getContext().unregisterReceiver(mountReceiver)
                mountReceiver = null
                FileLogger.infoWithTag(TAG, "unRegisterOTGAndSdCardChangeCallback")
            }.onFailure {
                FileLogger.errorWithTagAndThrowable(TAG, "unRegisterOTGAndSdCardChangeCallback error", it)
            }
        }
    }

    /**
     * The device id is read once here; if no FileOperations is injected, the listener is created
     * and stored but not added.
     */
    private fun registerRemoteDeviceListener() {
        if (remoteDeviceListener == null) {
            val fileOperations = Injector.injectFactory<FileOperations>()
            val deviceId = fileOperations?.settings?.deviceId ?: ""
            remoteDeviceListener = RemoteDeviceListener(deviceId).apply {
                fileOperations?.addListCallback(this)
            }
        }
    }

    /**
     * FileOperations is looked up again here rather than kept from registration.
     */
    private fun unregisterRemoteDeviceListener() {
        remoteDeviceListener?.let { listener ->
            Injector.injectFactory<FileOperations>()?.removeListCallback(listener)
            remoteDeviceListener = null
        }
    }

    /**
     * Synchronized and set only once, so later changes keep the first timestamp.
     */
    @Synchronized
    private fun setFirstChangeTime() {
        if (firstChangeTime == null) {
            firstChangeTime = SystemClock.elapsedRealtime()
            FileLogger.infoWithTag(TAG, "setFirstChangeTime $firstChangeTime")
        }
    }

    /**
     * 第一次改变状态之前返回true
     */
    @Synchronized
    private fun isBeforeFirstChange(): Boolean {
        // 获取当前时间，作为系统开机到至今经过的时间
        val currentTime = SystemClock.elapsedRealtime()
        val tmp = firstChangeTime
        val isBefore = firstChangeTime == null || tmp != null && currentTime < tmp
        FileLogger.debugWithTag(TAG, "checkBeforeFirstTime tmp $tmp, firstChangeTimeStamp $firstChangeTime, currentTime $currentTime, result $isBefore")
        return isBefore
    }

    /**
     * Implementations always receive a copy, never the shared instance.
     */
    interface ConnectStateCallback {
        fun onConnectStateChanged(state: ConnectState)
    }

    /**
     * onConnectionChanged only logs; DFM availability is derived in onStatusChanged from the new
     * status and DFMManager.remoteFileReady.
     */
    private class DfmStateCallback : StatusListener {
        override fun onConnectionChanged(available: Boolean) {
            FileLogger.infoWithTag(TAG, "onDfmAvalableChange $available")
        }

        override fun onStatusChanged(pre: Int, current: Int) {
            val isRemoteReady = DFMManager.remoteFileReady.get()
            FileLogger.infoWithTag(TAG, "onDfmStateChange $pre, currentState $current, fileReady $isRemoteReady")
            // 状态 3 或远程文件已ready时视为有DFM
            if (current == 3 || isRemoteReady) {
                connectState?.run { hasDfm = true }
            } else {
                connectState?.run { hasDfm = false }
            }
            applyConnectState(connectState?.copy(), true)
        }
    }

    /**
     * Each matching action re-queries both the SD card and OTG, as the action does not say which
     * storage changed.
     */
    private class MountReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            FileLogger.debugWithTag(TAG, "onReceive action = $action")
            when (action) {
                Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_SCANNER_FINISHED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                    val sdcard = StorageUtils.hasSdcard(context)
                    val otg = StorageUtils.hasOtg(context)

                    connectState?.run { hasSdcard = sdcard }
                    connectState?.run { hasOtg = otg }
                    applyConnectState(connectState?.copy(), true)
                }
            }
        }
    }

    /**
     * connected keeps its previous value when an update has no entry for deviceId; with several
     * entries, lastOrNull takes the last one.
     */
    private class RemoteDeviceListener(val deviceId: String) : ListCallback {
        var connected: Boolean = false

        override fun onUpdated(data: List<DeviceState2>) {
            data.lastOrNull { it.deviceId == deviceId }?.let {
                connected = (it.state == 2)
                FileLogger.debugWithTag(TAG, "onDeviceUpdate status:${it.state} isConnected:$connected")
            }
            // The state is applied on every update, even with no matching entry; the equality
            // check in dispatchConnectChange suppresses repeats.
            connectState?.run { hasRemotePC = connected }
            applyConnectState(connectState?.copy(), true)
        }

        override fun onRemoved(data: List<DeviceState2>) {
        }

        override fun onLoaded(data: List<DeviceState2>) {
        }
    }
}
