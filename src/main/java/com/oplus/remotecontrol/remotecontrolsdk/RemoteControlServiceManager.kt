/*
 * Wraps a bound Android service behind a plain Kotlin API: each request packs its arguments, and
 * usually a binder callback stub under "callback_binder", into a Bundle and sends it to
 * IServiceInterface with a processor tag and a command key. Most requests pass through syncCall,
 * which runs them at once when the binder is alive and answers a ping, and otherwise queues them
 * in pendingCalls and starts bindService. When onServiceConnected fires, the device change
 * listener is registered and the queue is drained in order on the main thread. serviceInterface,
 * serviceState and pendingCalls are shared by these paths and are reset by disconnection, binder
 * death and closeAndRelease. Device list events pushed by the service are converted and fanned out
 * to every registered ListResultCallback, while package metadata and version codes decide whether
 * file search features are offered.
 */
package com.oplus.remotecontrol.remotecontrolsdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteDeviceInternal
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal
import com.oplus.remotecontrol.remotecontrolsdk.bean.ThumbnailResult
import com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener
import com.oplus.remotecontrol.remotecontrolsdk.callback.IFileListInfoCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.IThumbnailListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.IndexedListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.ListLoadCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.ListResultCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.PageListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.StatusMessageCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.TransferCallback
import android.provider.Settings.Secure as SettingsProvider
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import remotebean.DeviceInfo2
import model.DeviceInfoConverter
import remotebean.ThumbnailSize
import util.DeviceInfoManager
import util.MainThreadExecutor
import util.RemoteLogger

/**
 * Binds to the remote control service and forwards requests to it.
 * Calls made while the service is not connected are queued and run once it is.
 */
@Suppress("TooManyFunctions")
class RemoteControlServiceManager(val context: Context) {
    /**
     * Null until onServiceConnected and set back to null on disconnect, binder death and
     * closeAndRelease; call sites use safe calls, so while it is null a command is simply not
     * sent.
     */
    private var serviceInterface: IServiceInterface? = null
    /**
     * Built from the constructor context; saveDeviceInfo, addDeviceInfo and clearDeviceInfo
     * delegate to it.
     */
    private val deviceInfoManager : DeviceInfoManager = DeviceInfoManager(context)

    // 1 once the service is connected, 3 while it is not bound
    private var serviceState = 3

    // Calls waiting for the service connection
    private var pendingCalls: CopyOnWriteArrayList<() -> Unit> = CopyOnWriteArrayList()
    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Dispatchers.IO moves
     * the blocking binder work off the caller's thread; downloadFileSuspend is the only user of
     * this scope.
     */
    private var scope : CoroutineScope = CoroutineScope(SupervisorJob().plus(
        Dispatchers.IO).plus(CoroutineName("RemoteControlServiceManager")))
    /**
     * Observers interested in device list changes, need to unregister when unused
     */
    private val deviceListListeners: MutableList<ListResultCallback> = CopyOnWriteArrayList()

    /**
     * One stub instance is handed to the service by registerDeviceChangeListener and again by
     * unregisterDeviceChangeListener, so the service can match the two; its methods run on a
     * binder thread.
     */
    private val deviceListChangeListener = object : IDeviceListChangeListener.Stub() {
        override fun onDeviceUpdated(devices: List<RemoteDeviceInternal>?) {
            for (listener in deviceListListeners) {
                devices.let {
                    // The conversion is redone for each listener, and a null device list reaches
                    // listeners as an empty list rather than null; with no listeners registered
                    // nothing is converted.
                    listener.onItemsUpdated(it?.let { it1 -> DeviceInfoConverter.convert(it1) } ?: emptyList())
                }
            }
        }

        // Removed devices are the only event forwarded through onItemsRemoved.
        override fun onDeviceRemoved(devices: List<RemoteDeviceInternal>?) {
            for (listener in deviceListListeners) {
                devices.let {
                    listener.onItemsRemoved(it?.let {it1 -> DeviceInfoConverter.convert(it1) } ?: emptyList())
                }
            }
        }

        // Added devices go through onItemsUpdated, the same call used for updates, so observers
        // receive additions as updated items.
        override fun onDeviceAdded(devices: List<RemoteDeviceInternal>?) {
             for (listener in deviceListListeners) {
                 devices.let {
                      listener.onItemsUpdated(it?.let {it1 -> DeviceInfoConverter.convert(it1) } ?: emptyList())
                 }
             }
        }
    }

    /**
     * Linked to the service binder in onServiceConnected and unlinked in closeAndRelease; when the
     * service process dies it runs handleServiceDeath, which also drops any queued calls.
     */
    private val deathRecipient = IBinder.DeathRecipient { handleServiceDeath() }

    /**
     * The same object must be used for bindService and unbindService, because the system
     * identifies the binding by this connection instance.
     */
    private val serviceConnection = object : ServiceConnection {
        /**
         * Called when the service is successfully connected
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            RemoteLogger.info("RemoteControlServiceManager", "onServiceConnected")
            // Marking the state connected before the queue is drained stops bindRemoteService from
            // starting another bind while queued actions run.
            serviceState = 1
            // Bind ServiceInterface to obtain IPC handles
            serviceInterface = IServiceInterface.Stub.asInterface(service)

            // Posting to the main thread puts the listener registration ahead of every queued
            // action and runs the actions in queue order; a DeadObjectException from one action is
            // logged and the remaining actions still run.
            MainThreadExecutor.instance().post {
                // Register device change listener
                registerDeviceChangeListener()
                // Service is bound, run the delayed calls in sequence
                for (action in pendingCalls) {
                    try {
                        action()
                    } catch (e: DeadObjectException) {
                        RemoteLogger.info("RemoteControlServiceManager", e.toString())
                    }
                }
                // Emptying the queue after the loop keeps these actions from running again on a
                // later reconnection.
                pendingCalls.clear()
            }
            // Binding service death observer
            try {
                // linkToDeath throws RemoteException when the binder has already died, in which
                // case only a log line is written and no death callback is registered.
                serviceInterface?.asBinder()?.linkToDeath(deathRecipient, 0)
            } catch (e: RemoteException) {
                RemoteLogger.info("RemoteControlServiceManager", e.toString())
            }
        }

        /**
         * Called when the service is disconnected, but not unbound
         */
        override fun onServiceDisconnected(name: ComponentName) {
            RemoteLogger.info("RemoteControlServiceManager", "onServiceDisconnected")
            // The binding itself survives this callback, so the system may call onServiceConnected
            // again when the service restarts; queued calls are kept and are drained then.
            serviceState = 3
            serviceInterface = null
        }
    }

    /**
     * Returns the installed package's longVersionCode, or 0 when the package is not found; a null
     * packageName fails with NullPointerException at the !! before the lookup.
     */
    private fun getAppVersionCode(packageName: String?) : Long {
        var code: Long = 0
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(packageName!!, 0)
            code = packageInfo.longVersionCode
        }catch (e: PackageManager.NameNotFoundException){
            RemoteLogger.error("RemoteControlServiceManager", "exception: $e")
        }
        RemoteLogger.info("RemoteControlServiceManager", "packageName $packageName  code: $code")
        return code
    }

    /**
     * Reads the integer metadata "remote_versionCode" from the remote control package; the result
     * is 0 when the package is missing, has no metadata bundle or lacks the key.
     */
    private fun getRemoteControlVersionCode(): Int {
        var result = 0
        try {
            val pm: PackageManager? = context.packageManager
            if (pm != null) {
                val applicationInfo = pm.getApplicationInfo(
                    "com.oplus.remotecontrol",
                    PackageManager.GET_META_DATA
                )
                val metadata: Bundle? = applicationInfo.metaData
                // getInt with default 0 covers a missing key, and the elvis operator covers a null
                // metadata bundle.
                result = metadata?.getInt("remote_versionCode", 0) ?: 0
                RemoteLogger.info("RemoteControlServiceManager", "merge flag result -> $result")
            }
        }catch (e: PackageManager.NameNotFoundException) {
            RemoteLogger.error("RemoteControlServiceManager", "get package error$e")
        }
        return result
    }
    /**
     * Same lookup as getRemoteControlVersionCode but on the linker package and the key
     * "support_remote_mac_search_file"; any missing piece gives 0.
     */
    private fun getMacSearchFlag() : Int {
        var result = 0
        try {
            val pm: PackageManager? = context.packageManager
            if (pm != null) {
                val applicationInfo = pm.getApplicationInfo(
                    "com.oplus.linker",
                    PackageManager.GET_META_DATA
                )
                val metadata: Bundle? = applicationInfo.metaData
                result = metadata?.getInt("support_remote_mac_search_file", 0) ?: 0
                RemoteLogger.info("RemoteControlServiceManager", "merge flag result -> $result")
            }
        }catch (e: PackageManager.NameNotFoundException) {
            RemoteLogger.error("RemoteControlServiceManager", "get package error$e")
        }
        return result
    }

    /**
     * Reads the "remote_control_disabled" setting
     * @return [Boolean] true if the setting is unset (-1) or 1, false otherwise
     */
    fun isRemoteControlEnabled(): Boolean {
        try {
            val isDisabled = SettingsProvider
                .getInt(
                context.contentResolver,
                "remote_control_disabled", -1)
            return (isDisabled == -1) || (isDisabled == 1)
        } catch (e: ClassNotFoundException) {
            RemoteLogger.info("RemoteControlServiceManager", e.toString())
        }
        // Reached only when getInt throws ClassNotFoundException, which is then reported as not
        // enabled.
        return false
    }

    /**
     * Both gates must pass: version metadata of at least 1001 and a search flag of at least 1; for
     * example version 1000 with flag 1 gives false here.
     */
    fun isRemoteFileSupported(): Boolean {
        val versionCode = getRemoteControlVersionCode()
        if (versionCode >= 1001) {
            val flag = getMacSearchFlag()
            return flag >= 1
        }
        return false
    }

    /**
     * Differs from isRemoteFileSupported only in the version threshold of 999, so version 1000
     * with flag 1 gives true here but false there.
     */
    fun isRemoteFileSupportedLegacy(): Boolean {
        val versionCode = getRemoteControlVersionCode()
        if (versionCode >= 999) {
            val flag = getMacSearchFlag()
            return flag >= 1
        }
        return false
    }

    /**
     * Initiate binding to the remote control service if it is not bound
     * @return [Boolean] false if binding could not be started, true otherwise
     */
    fun bindRemoteService(): Boolean {
        // Binding starts only from state 3; in state 1 this returns true at once. serviceState
        // stays 3 until onServiceConnected, so each call made while a bind is pending calls
        // bindService again with the same connection, and bindService's own result is returned as
        // is.
        if (serviceState == 3) {
            return try {
                RemoteLogger.info("RemoteControlServiceManager", "bindService")
                context.bindService(
                    createServiceIntent(),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
            } catch (e: SecurityException) {
                context.unbindService(serviceConnection)
                serviceState = 3
                RemoteLogger.info("RemoteControlServiceManager", e.toString())
                false
            }
        }
        return true
    }

    /**
     * Setting the package makes the intent explicit, which bindService requires; the action
     * selects the service within that package.
     */
    fun createServiceIntent(): Intent {
        // Intent used by bindService() to reach the remote control service
        val intent = Intent().apply {
            action = "com.oplus.remotecontrol.feature.service.RemoteControlCoreService"
            `package` = "com.oplus.remotecontrol"
        }
        return intent
    }

    /**
     * Saving device information through the provider
     * @param context [Context] passing Context to Provider
     * @param deviceInfo the device information that needs to be saved
     */
    fun saveDeviceInfo(context: Context, deviceInfo: DeviceInfo2) {
        // save, add and clear all go through DeviceInfoManager with the context given by the
        // caller rather than the one held by this class.
        deviceInfoManager.save(context, deviceInfo)
    }

    /**
     * Adding device information through the provider
     * @param context [Context] passing Context to Provider
     * @param deviceInfo the device information that needs to be added
     */
    fun addDeviceInfo(context: Context, deviceInfo: DeviceInfo2) {
        deviceInfoManager.add(context, deviceInfo)
    }

    /**
     * Clearing device information through the provider
     * @param context [Context] passing Context to Provider
     */
    fun clearDeviceInfo(context: Context) {
        deviceInfoManager.clear(context)
    }

    /**
     * Runs the action right away if the service is available, otherwise queues it until the service is connected.
     * @param action [Function0] The action to be executed
     * @return [Boolean] false if the service could not be bound, true otherwise
     */
    private fun syncCall(action: () -> Unit): Boolean {
        // The action runs synchronously on the caller's thread only when the binder is alive and
        // answers pingBinder; a proxy left over from a dead service fails this check and the
        // action is queued instead.
        RemoteLogger.info("RemoteControlServiceManager", "syncCall()")
        // If the service is not bound, add the callback function
        if (serviceInterface?.asBinder()?.isBinderAlive != true
            || serviceInterface?.asBinder()?.pingBinder() != true) {
            // Queued actions later run on the main thread from onServiceConnected. If binding
            // cannot be started, the whole queue is cleared, dropping actions queued by earlier
            // calls as well, and false is returned.
            pendingCalls.add(action)
            // Initiate binding to the service if it's not already bound
            if (!bindRemoteService()) {
                pendingCalls.clear()
                return false
            }
        } else {
            try {
                // DeadObjectException, raised when the service dies mid-call, is logged and
                // swallowed; other exceptions reach the caller.
                action()
            } catch (e: DeadObjectException) {
                RemoteLogger.info("RemoteControlServiceManager", e.toString())
            }
        }
        // True also when the action was only queued, so it means the call is pending or done, not
        // that it has run.
        return true
    }

    /**
     * Replies arrive asynchronously on the stub. The callback gets code 1002 with an empty list
     * when binding cannot start or sendCommand returns false, and gets nothing at all when the
     * service answers with a null list.
     */
    fun queryDeviceList(callback: IndexedListCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "queryDeviceList")
        val res = syncCall {
            val data2 = Bundle()
            data2.putBinder(
                "callback_binder", object : IDeviceListCallback.Stub() {
                    override fun onDeviceList(
                        code: Int,
                        deviceList: List<RemoteDeviceInternal>?
                    ) {
                        RemoteLogger.info(
                            "RemoteControlServiceManager", "queryDeviceList onResult code = $code"
                        )
                        if (deviceList == null) {
                            RemoteLogger.warn("RemoteControlServiceManager", "queryDeviceList list is null")
                            return
                        }
                        // Leave out devices of type 6
                        val filterList = deviceList.filter {
                            it.deviceType != 6
                        }
                        // Example: devices of types 1, 6 and 2 reach the callback as two converted
                        // entries, with the service's code passed through unchanged.
                        callback.onIndexedList(code, DeviceInfoConverter.convert(filterList))
                    }
                })
            // Comparing with false means a null serviceInterface yields null and sends no fallback
            // result; only an explicit false from the service does.
            if (serviceInterface?.sendCommand(
                "PROCESSOR_TAG_QUERY_NEW",
                "query_all_devices",
                "",
                data2
            ) == false) {
                callback.onIndexedList(1002, emptyList())
            }
        }
        if (!res) {
            callback.onIndexedList(1002, emptyList())
        }
    }

    /**
     * The password travels in the Bundle under "device_psw"; the status code is parsed from the
     * reply's tag string, 1002 when tag is null, and a non-numeric tag throws
     * NumberFormatException on the binder thread.
     */
    fun connectDevice(deviceId: String, psw: String, callback: StatusMessageCallback) {
        syncCall {
            serviceInterface?.let {
                val connectBundle = Bundle()
                connectBundle.putString("device_psw", psw)
                connectBundle.putBinder("callback_binder", object : IResultCallback.Stub() {
                    override fun onResult(key: String?, tag: String?, result: Bundle?) {
                        RemoteLogger.info("RemoteControlServiceManager", "IResultCallback method$key Bundle $result")
                        callback.onStatusMessage(tag?.toInt() ?: 1002, "")
                    }
                })
                it.sendCommand(
                    "PROCESSOR_TAG_CONNECT",
                    "connect_device_pswconnect_file",
                    deviceId,
                    connectBundle
                )
            }
        }
    }

    /**
     * Uses the synchronous sendCommandForResult with no Bundle and discards its result, so the
     * caller learns nothing about the outcome.
     */
    fun disconnectDevice(deviceId: String) {
        RemoteLogger.info("RemoteControlServiceManager", "disconnectDevice")
        syncCall {
            serviceInterface?.let {
                it.sendCommandForResult(
                    "PROCESSOR_TAG_CONNECT",
                    "disconnect_sunloginconnect_file",
                    deviceId,
                    null
                )
            }
        }
    }

    /**
     * start and count page through the directory listing; entries are passed to the callback as
     * RemoteFileInfoInternal without conversion, and a null list gives no callback.
     */
    fun queryFileList(
        deviceId: String, dirPath: String, start: Long, count: Int,
        callback: PageListCallback
    ) {
        RemoteLogger.info("RemoteControlServiceManager", "queryFileList")
        syncCall {
            val queryBundle = Bundle()
            queryBundle.putString("dir_path", dirPath)
            queryBundle.putLong("query_file_list_start", start)
            queryBundle.putInt("query_file_list_count", count)
            queryBundle.putBinder(
                "callback_binder", object : IFileListInfoCallback.Stub() {
                    override fun onFileListInfo(
                        code: Int,
                        fileList: List<RemoteFileInfoInternal>?
                    ) {
                        RemoteLogger.info(
                            "RemoteControlServiceManager", "queryFileList onResult resultcode = $code"
                        )
                        if (fileList == null) {
                            RemoteLogger.warn("RemoteControlServiceManager", "queryFileList list is null")
                            return
                        }
                        callback.onPageLoaded(code, fileList)
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "query_remote_file_list",
                    deviceId,
                    queryBundle
                )
            }
        }
    }

    /**
     * Bridges the synchronous task id reply into a suspend call. The launched coroutine calls
     * syncCall on an IO thread; if the binder is live the action runs there, otherwise it runs on
     * the main thread once the service connects, and either way cont is resumed from inside the
     * action.
     */
    private suspend fun downloadFileSuspend(deviceId: String, downloadFilePaths: List<String>,
        saveFilePath: String, callback: TransferCallback
                                   ): Int = suspendCancellableCoroutine { cont ->
        scope.launch {
            val started = syncCall {
                val downloadBundle = Bundle()
                downloadBundle.putString("device_id", deviceId)
                downloadBundle.putStringArrayList(
                    "download_file_paths",
                    ArrayList(downloadFilePaths)
                )
                downloadBundle.putString("save_file_path", saveFilePath)
                downloadBundle.putBinder(
                    "callback_binder", object : IResultCallback.Stub() {
                        override fun onResult(key: String?, tag: String?, result: Bundle?) {
                            RemoteLogger.info(
                                "RemoteControlServiceManager",
                                "downloadFile result $key"
                            )
                            // Only replies keyed "download_remote_file" are handled; other keys
                            // fall through the when without any log.
                            when (key) {
                                "download_remote_file" -> {
                                    when (tag) {
                                        "download_result" -> {
                                            // Bundle.getInt returns 0 for a missing key, so
                                            // resultCode is null only when result itself is null.
                                            val resultCode = result?.getInt(
                                                "result_code"
                                            )
                                            RemoteLogger.info(
                                                "RemoteControlServiceManager",
                                                "downloadFile resultCode$resultCode"
                                            )
                                            if (resultCode != null) {
                                                callback.onResult(resultCode)
                                            }
                                        }

                                        "download_update_progress" -> {
                                            val progress = result?.getInt(
                                                "result_download_progress"
                                            )
                                            RemoteLogger.info(
                                                "RemoteControlServiceManager",
                                                "downloadFile progress$progress"
                                            )
                                            // progress is null only for a null Bundle; a missing
                                            // key reads as 0 and is still forwarded.
                                            if (progress != null) {
                                                callback.onTransferError(progress)
                                            }
                                        }

                                        "download_each_file_progress" -> {
                                            val downloadEachLocalFile = result?.getString(
                                                "each_file_path"
                                            )
                                            // getLong likewise returns 0 for absent keys, so the
                                            // sizes are null only for a null Bundle, while the
                                            // path can be null on its own.
                                            val downloadEachFileSize = result?.getLong(
                                                "each_file_size"
                                            )
                                            val downloadEachFileTransSize = result?.getLong(
                                                "each_file_transfer_size"
                                            )
                                            RemoteLogger.info(
                                                "RemoteControlServiceManager",
                                                "downloadFile each file path$downloadEachLocalFile " +
                                                        "fileSize$downloadEachFileSize " +
                                                        "transSize$downloadEachFileTransSize"
                                            )
                                            // Example: each_file_size 1000 and
                                            // each_file_transfer_size 250 call
                                            // onFileProgress(path, 250, 1000), transferred bytes
                                            // before the total.
                                            if (downloadEachFileSize!=null
                                                && downloadEachFileTransSize!=null) {
                                                callback.onFileProgress(
                                                    downloadEachLocalFile,
                                                    downloadEachFileTransSize,
                                                    downloadEachFileSize
                                                )
                                            }
                                        }

                                        else -> {
                                            // Unrecognised tags under the download key are logged
                                            // as errors and otherwise ignored.
                                            RemoteLogger.error("RemoteControlServiceManager", "downloadFile arg: $tag")
                                        }
                                    }
                                }
                            }
                        }
                    })
                // sendCommandForResult blocks until the service returns its Bundle, which carries
                // the new task's id.
                val res = serviceInterface?.sendCommandForResult(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "download_remote_file",
                    "",
                    downloadBundle
                )
                // A null reply Bundle leads to -1 below, while a reply without "task_id" gives 0
                // because getInt defaults to 0.
                val taskId = res?.getInt("task_id")
                RemoteLogger.info("RemoteControlServiceManager", "response = $taskId")
                cont.resume(taskId ?: -1)
            }
            // started is false only when binding could not start; syncCall has then cleared the
            // queue, so the action never runs and this is the single resume.
            if (!started) {
                cont.resume(-1)
            }
        }
    }

    /**
     * runBlocking holds the calling thread until the task id or -1 is known; the id is the one
     * cancel, pause and continue expect as taskId.
     */
    fun downloadFile(deviceId: String, downloadFilePaths: List<String>,
                     savePath: String, callback: TransferCallback): Int = runBlocking {
        RemoteLogger.info("RemoteControlServiceManager", "downloadFile")
        downloadFileSuspend(deviceId, downloadFilePaths, savePath, callback)
    }
    /**
     * The callback fires only for a reply keyed "cancel_download_remote_file" with a non-null
     * Bundle; a missing result_code then arrives as 0.
     */
    fun cancelDownloadFile(deviceId: String, taskId: Int, callback: StatusMessageCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "cancelDownloadFile")
        syncCall {
            val cancelDownloadBundle = Bundle()
            cancelDownloadBundle.putString("device_id", deviceId)
            cancelDownloadBundle.putInt("task_id", taskId)
            cancelDownloadBundle.putBinder(
                "callback_binder", object : IResultCallback.Stub() {
                    override fun onResult(key: String?, tag: String?, result: Bundle?) {
                        RemoteLogger.info("RemoteControlServiceManager", "IResultCallback method$key Bundle $result")
                        when (key) {
                            "cancel_download_remote_file" -> {
                                val resultCode =
                                    result?.getInt("result_code")
                                if (resultCode != null) {
                                    callback.onStatusMessage(resultCode, null)
                                }
                            }
                        }
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "cancel_download_remote_file",
                    "",
                    cancelDownloadBundle
                )
            }
        }
    }

    /**
     * Same request shape as cancelDownloadFile, differing in the command key that both the request
     * and the matched reply use.
     */
    fun pauseDownloadFile(deviceId: String, taskId: Int, callback: StatusMessageCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "pauseDownloadFile")
        syncCall {
            val pauseDownloadBundle = Bundle()
            pauseDownloadBundle.putString("device_id", deviceId)
            pauseDownloadBundle.putInt("task_id", taskId)
            pauseDownloadBundle.putBinder("callback_binder", object : IResultCallback.Stub() {
                override fun onResult(key: String?, tag: String?, result: Bundle?) {
                    RemoteLogger.info("RemoteControlServiceManager", "IResultCallback method$key Bundle $result")
                    when (key) {
                        "pause_download_remote_file" -> {
                            val resultCode = result?.getInt("result_code")
                            if (resultCode != null) {
                                callback.onStatusMessage(resultCode, null)
                            }
                        }
                    }
                }
            })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "pause_download_remote_file",
                    "",
                    pauseDownloadBundle
                )
            }
        }
    }

    /**
     * Same request shape as cancelDownloadFile with the command key
     * "continue_download_remote_file".
     */
    fun continueDownloadFile(deviceId: String, taskId: Int, callback: StatusMessageCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "continueDownloadFile")
        syncCall {
            val continueDownloadBundle = Bundle()
            continueDownloadBundle.putString("device_id", deviceId)
            continueDownloadBundle.putInt("task_id", taskId)
            continueDownloadBundle.putBinder(
                "callback_binder", object : IResultCallback.Stub() {
                    override fun onResult(key: String?, tag: String?, result: Bundle?) {
                        RemoteLogger.info("RemoteControlServiceManager", "IResultCallback method$key Bundle $result")
                        when (key) {
                            "continue_download_remote_file" -> {
                                val resultCode =
                                    result?.getInt("result_code")
                                if (resultCode != null) {
                                    callback.onStatusMessage(resultCode, null)
                                }
                            }
                        }
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "continue_download_remote_file",
                    "",
                    continueDownloadBundle
                )
            }
        }
    }

    /**
     * Bypasses syncCall, so nothing is sent and no bind is started while the service is not
     * connected; closeAndRelease calls it first, while serviceInterface is still set.
     */
    fun clearAllDownloadTask() {
        RemoteLogger.info("RemoteControlServiceManager", "clearAllDownloadTask")
        serviceInterface?.let {
            it.sendCommandForResult(
                "PROCESSOR_TAG_FILE_DOWNLOAD",
                "cancel_all_sdk_receive_task",
                "",
                null
            )
        }
    }

    /**
     * Reuses the file list command with dir_path "HOME_DIR" and no paging values, reporting the
     * first entry's path as the message. Example: an empty or null list, or a first entry with a
     * null path, gives the service's code with "".
     */
    fun queryUserPath(deviceId: String, callback: StatusMessageCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "queryUserPath")
        syncCall {
            val homePathBundle = Bundle()
            homePathBundle.putString("dir_path", "HOME_DIR")
            homePathBundle.putBinder(
                "callback_binder", object : IFileListInfoCallback.Stub() {
                    override fun onFileListInfo(
                        code: Int,
                        fileList: List<RemoteFileInfoInternal>?
                    ) {
                        if (fileList.isNullOrEmpty() || (fileList[0] as RemoteFileInfoInternal).path == null
                        ) {
                            callback.onStatusMessage(code, "")
                        } else {
                            val path = (fileList[0] as RemoteFileInfoInternal).path
                            callback.onStatusMessage(code, path ?: "")
                        }
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "query_remote_file_list",
                    deviceId,
                    homePathBundle
                )
            }
        }
    }

    /**
     * The requested width and height come from square; thumbnails are passed on as received, and a
     * null list gives no callback.
     */
    fun getFileThumbnails(
        deviceId: String, thumbnailPaths: List<String>,
        square: ThumbnailSize, callback: ListLoadCallback
    ) {
        RemoteLogger.info("RemoteControlServiceManager", "getFileThumbnails")
        syncCall {
            val thumbnailBundle = Bundle()
            thumbnailBundle.putStringArrayList(
                "thumbnail_paths",
                ArrayList(thumbnailPaths)
            )
            thumbnailBundle.putInt("image_width", square.width)
            thumbnailBundle.putInt("image_height", square.height)
            thumbnailBundle.putBinder(
                "callback_binder", object : IThumbnailListCallback.Stub() {
                    override fun onThumbnailsReady(thumbnailsList: MutableList<ThumbnailResult>?) {
                        RemoteLogger.info(
                            "RemoteControlServiceManager", "IThumbnailListCallback list$thumbnailsList"
                        )
                        if (thumbnailsList == null) {
                            RemoteLogger.warn("RemoteControlServiceManager", "getFileThumbnails list is null")
                            return
                        }
                        callback.onListLoaded(thumbnailsList)
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "get_remote_file_thumbnails",
                    deviceId,
                    thumbnailBundle
                )
            }
        }
    }

    /**
     * The message handed back is the caller's own uri string, not data from the reply; as in
     * connectDevice the code comes from the tag, 1002 when it is null.
     */
    fun getFilePreview(deviceId: String, previewPath: String, toPackage: String,
        uri: Uri, square: ThumbnailSize, callback: StatusMessageCallback
                      ) {
        RemoteLogger.info("RemoteControlServiceManager", "getFilePreview")
        syncCall {
            val previewBundle = Bundle()
            previewBundle.putString("preview_uri", uri.toString())
            previewBundle.putString("preview_path", previewPath)
            previewBundle.putString("to_package", toPackage)
            previewBundle.putInt("image_width", square.width)
            previewBundle.putInt("image_height", square.height)
            previewBundle.putBinder(
                "callback_binder", object : IResultCallback.Stub() {
                    override fun onResult(key: String?, tag: String?, result: Bundle?) {
                        RemoteLogger.info("RemoteControlServiceManager", "IResultCallback method$key Bundle $result")
                        callback.onStatusMessage(
                            tag?.toInt() ?: 1002,
                            uri.toString()
                        )
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "get_remote_file_previews",
                    deviceId,
                    previewBundle
                )
            }
        }
    }

    fun searchKeyWordFileList(
        deviceId: String, keyWord: String, pageSize: Int, pageNum: Int,
        callback: PageListCallback
    ) {
        RemoteLogger.info("RemoteControlServiceManager", "searchKeyWordFileList")
        val appVersionCode = getAppVersionCode("com.oplus.remotecontrol")
        // Example: when the remote control package is missing, getAppVersionCode gives 0, below
        // 150200000, so the callback gets 1003 with an empty list and no bind is attempted.
        if (appVersionCode < 150200000L) {
            callback.onPageLoaded(1003, emptyList())
            RemoteLogger.warn("RemoteControlServiceManager", "searchKeyWordFileList no support")
            return
        }
        syncCall {
            val searchBundle = Bundle()
            searchBundle.putString("search_word", keyWord)
            searchBundle.putInt("pageSize", pageSize)
            searchBundle.putInt("pageNum", pageNum)
            searchBundle.putBinder(
                "callback_binder", object : IFileListInfoCallback.Stub() {
                    override fun onFileListInfo(
                        code: Int,
                        fileList: List<RemoteFileInfoInternal>?
                    ) {
                        RemoteLogger.info(
                            "RemoteControlServiceManager", "searchKeyWordFileList onResult resultcode = $code"
                        )
                        if (fileList == null) {
                            RemoteLogger.warn("RemoteControlServiceManager", "searchKeyWordFileList list is null")
                            return
                        }
                        callback.onPageLoaded(code, fileList)
                    }
                })
            serviceInterface?.let {
                it.sendCommand(
                    "PROCESSOR_TAG_FILE_DOWNLOAD",
                    "query_search_word_remote_file_list",
                    deviceId,
                    searchBundle
                )
            }
        }
    }

    /**
     * Used for checking whether a file transfer is running
     * @param deviceId [String] Remote device ID
     */
    fun isFileTransferring(deviceId: String): Boolean {
        RemoteLogger.info("RemoteControlServiceManager", "IsFileTransferring")
        var ret = false
        // ret receives the service's answer only when syncCall runs the action before returning;
        // otherwise, or when the reply lacks the key, false is returned.
        syncCall {
            val isFileTransferringBundle = serviceInterface?.let {
                it.sendCommandForResult(
                    "PROCESSOR_TAG_FILE_TRANS", "is_file_transferring", deviceId, null
                )
            }
            ret = isFileTransferringBundle?.getBoolean("is_file_transferring") ?: false
        }
        return ret
    }

    /**
     * Register remote device change listener
     */
    private fun registerDeviceChangeListener() {
        // Called from onServiceConnected on the main thread before the queued actions run; it
        // sends the shared deviceListChangeListener stub.
        val data = Bundle()
        data.putBinder("callback_binder", deviceListChangeListener)
        serviceInterface?.sendCommand("PROCESSOR_TAG_QUERY_NEW", "register_remote_device_change_listener", "", data)
    }

    /**
     * Unregister remote device change listener
     */
    fun unregisterDeviceChangeListener() {
        // Sends the same stub that was registered; when the service is not connected nothing is
        // sent.
        val data = Bundle()
        data.putBinder("callback_binder", deviceListChangeListener)
        serviceInterface?.sendCommand(
            "PROCESSOR_TAG_QUERY_NEW",
            "unregister_remote_device_change_listener",
            "",
            data
        )
    }

    /**
     * Release all device listener objects
     */
    fun unregisterAllListeners() {
        // Detaches on the service side first, then drops every local observer, so later device
        // events reach no one.
        unregisterDeviceChangeListener()
        deviceListListeners.clear()
    }

    /**
     * The contains check keeps one entry per callback, so registering the same callback twice
     * still delivers each event once.
     */
    fun registerDeviceListListener(callback: ListResultCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "registerRemoteDeviceListChangeListener")
        if (!deviceListListeners.contains(callback)) {
            deviceListListeners.add(callback)
        }
    }

    /**
     * Removing a callback that is not registered does nothing.
     */
    fun unregisterDeviceListListener(callback: ListResultCallback) {
        RemoteLogger.info("RemoteControlServiceManager", "unRegisterRemoteDeviceListChangeListener")
        deviceListListeners.remove(callback)
    }

    /**
     * Runs on a binder thread when the service process dies; clearing the state makes the next
     * syncCall bind again, and queued actions are dropped, not retried. The binding is not
     * released here.
     */
    private fun handleServiceDeath() {
        RemoteLogger.info("RemoteControlServiceManager", "service deathRecipient")
        serviceInterface = null
        serviceState = 3
        pendingCalls.clear()
    }

    fun closeAndRelease() {
        RemoteLogger.info("RemoteControlServiceManager", "closeAndRelease")
        // Download tasks are cleared and the listener unregistered first, because both need
        // serviceInterface, which is nulled at the end.
        clearAllDownloadTask()
        unregisterAllListeners()
        try {
            // unlinkToDeath throws NoSuchElementException when the recipient was never linked, and
            // unbindService throws IllegalArgumentException when not bound; since both share one
            // try, a failed unlink skips the unbind.
            serviceInterface?.asBinder()?.unlinkToDeath(deathRecipient, 0)
            context.unbindService(serviceConnection)
        } catch (e: NoSuchElementException) {
            RemoteLogger.info("RemoteControlServiceManager", e.toString())
        } catch (e: IllegalArgumentException) {
            RemoteLogger.info("RemoteControlServiceManager", e.toString())
        }
        serviceState = 3
        serviceInterface = null
        pendingCalls.clear()
    }
}
