/*
 * Singleton that wraps one remote-control service manager: it tracks remote devices and the one
 * currently linked, and forwards file listing, transfer, search, preview and thumbnail requests to
 * the service. init must run first. Until it creates the manager, the safe calls on serviceManager
 * skip the work, so downloadFiles returns -1 and getFileList never calls back. Device-list events
 * and queryDeviceList both turn device info into DeviceState2 objects, notify the registered
 * ListCallback listeners and update currentLinkDevice, usually dropping that device's cached user
 * path when its link changes. getUserPath answers from userPathCache or blocks the caller on
 * waitLock for up to five seconds while the service replies. destroy unregisters and releases the
 * manager so that a later init can build a new one.
 */
package remotedevice

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.state.DeviceState2
import app.state.FileInfo2
import bean.ThumbnailInfo
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.oplus.remotecontrol.remotecontrolsdk.RemoteControlServiceManager
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal
import com.oplus.remotecontrol.remotecontrolsdk.bean.ThumbnailResult
import com.oplus.remotecontrol.remotecontrolsdk.callback.IndexedListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.ListLoadCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.ListResultCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.PageListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.StatusMessageCallback
import converter.FileInfoConverter
import app.download.DownloadCallbackWrapper
import app.filemanager.service.ChangeListener
import app.filemanager.service.ListCallback
import app.filemanager.service.RangeCallback
import app.filemanager.service.RootPathResult
import app.filemanager.service.SelectionCallback
import app.filemanager.service.StatsCallback
import app.filemanager.service.UriCallback
import remotebean.DeviceInfo2
import remotebean.ThumbnailSize
import search4.SearchFileCallbackWrapper
import java.util.concurrent.CopyOnWriteArrayList

object RemoteDeviceManager {
    private const val TAG = "RemoteDeviceManager"
    /**
     * Null before init and again after destroy. Every remote call goes through a safe call on it,
     * so a null manager turns requests into no-ops or default answers.
     */
    private var serviceManager: RemoteControlServiceManager? = null
    /**
     * Raw list from the last queryDeviceList that returned 1000. Listener events never update it.
     * The connect, password-page, account and device-code lookups search only this list, so they
     * find nothing before the first successful query.
     */
    private var deviceInfoList: List<DeviceInfo2>? = null
    /**
     * The device last reported in state 2 by a list event or a query, or linked by a password
     * connect. It is set to null when that device is removed or is reported in another state.
     * Outside code can read it, but only this object writes it.
     */
    var currentLinkDevice: DeviceState2?= null
        private set
    /**
     * Copy-on-write, so a listener can be added or removed while an event is iterating the list
     * without a concurrent-modification error.
     */
    private val deviceListeners = CopyOnWriteArrayList<ListCallback>()
    /**
     * Built once and kept across destroy, so a later init registers the same callback object
     * again.
     */
    private var deviceCallback: ListResultCallback?= null
    /**
     * Used only to move preview results onto the main thread. destroy clears any pending posts.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set by findRecentFolderName from the entry tagged RECENT_USE_DIR. It keeps its value until a
     * later listed page contains such an entry.
     */
    private var recentFolderName: String? = null

    /**
     * Wrapped with synchronizedMap, so a single get, put or remove from different threads does not
     * corrupt it. Entries are removed when a list event links or unlinks the device, when a query
     * finds the linked device in another state, and on a password error.
     */
    private var userPathCache: MutableMap<String, CacheUserPath> = java.util.Collections.synchronizedMap(mutableMapOf())
    /**
     * Monitor for the wait/notify handshake between getUserPathInternal and notifyWaiter.
     */
    private val waitLock = java.lang.Object()

    /**
     * Per-device flags read by hasActiveStatus. This object only ever writes false here, in update
     * events and in onPasswordError. The map is public, so any true value is written from outside.
     */
    val deviceStatusMap = mutableMapOf<String, Boolean>()


    /**
     * Root path and alias cached for one device. It is only stored when the path is non-empty.
     */
    data class CacheUserPath (
        val userPath: String,
        val alias: String?
    )

    fun init(context: Context) {
        FileLogger.debugWithTag(TAG, "init")
        // Returns early while a manager exists, so the device listener is registered once per
        // init/destroy cycle.
        if (serviceManager != null) {
            return
        }
        // The application context is passed so that the long-lived manager does not keep the
        // calling Activity.
        val appContext = context.applicationContext
        serviceManager = RemoteControlServiceManager(appContext)
        registerDeviceListener()
    }

    private fun registerDeviceListener() {
        // Each event converts the list with FileInfoConverter.toDeviceStates and notifies every
        // listener before it changes currentLinkDevice. Listeners therefore still see the old
        // linked device while they handle the event.
        if (deviceCallback == null) {
            deviceCallback = object : ListResultCallback {
                override fun onItemsAdded(list: List<DeviceInfo2>) {
                    FileLogger.debugWithTag(
                        TAG,
                        "onDeviceRemove size: ${list.size} list: ${list.toTypedArray().contentToString()}"
                    )
                    val newDeviceInfoList = FileInfoConverter.toDeviceStates(list)
                    deviceListeners.forEach { it.onLoaded(newDeviceInfoList) }
                    // Only the first added device in state 2 becomes linked, and the loop stops
                    // there. Example: added [A state 1, B state 2, C state 2] links B, and C is
                    // ignored. Added devices in other states never clear the current link.
                    for (deviceState in newDeviceInfoList) {
                        if (deviceState.state == 2) {
                            currentLinkDevice = deviceState
                            //同时清除缓存
                            userPathCache.remove(deviceState.deviceId)
                            break
                        }
                    }
                }

                override fun onItemsRemoved(list: List<DeviceInfo2>) {
                    FileLogger.debugWithTag(
                        TAG,
                        "onDeviceAdd size: ${list.size} list: ${list.toTypedArray().contentToString()}"
                    )
                    // The removed list is converted too, so that its ids can be compared with
                    // currentLinkDevice. Removal events leave deviceStatusMap untouched.
                    val newDeviceInfoList = FileInfoConverter.toDeviceStates(list)
                    deviceListeners.forEach { it.onRemoved(newDeviceInfoList) }
                    //删除设备之后，如果删除的是连接的设备，则清空连接信息
                    newDeviceInfoList.forEach {
                        if (it.deviceId == currentLinkDevice?.deviceId) {
                            currentLinkDevice = null
                            //同时清除缓存
                            userPathCache.remove(it.deviceId)
                        }
                    }
                }

                override fun onItemsUpdated(list: List<DeviceInfo2>) {
                    FileLogger.debugWithTag(
                        TAG,
                        "onDeviceUpdate size: ${list.size} list: ${list.toTypedArray().contentToString()}"
                    )
                    val newDeviceInfoList = FileInfoConverter.toDeviceStates(list)
                    deviceListeners.forEach { it.onUpdated(newDeviceInfoList) }
                    // Devices are handled in list order, and a state-2 device ends the loop.
                    // Example: current B, update [A state 3, B state 1, C state 2, D state 1]. A
                    // keeps its flag. B is unlinked, reports "20" and gets flag false. C is linked
                    // and reports "02". D is not looked at.
                    for (deviceState in newDeviceInfoList) {
                        if (deviceState.state == 2) {
                            currentLinkDevice = deviceState
                            //同时清除缓存
                            userPathCache.remove(deviceState.deviceId)
                            OptimizeStatisticsUtil.reportDevStatus("02",
                                MyApplication.getLaunchMode() < 1)
                            break
                        }
                        // The explicit null check on the current id stops two devices that both
                        // have null ids from being matched as the same device.
                        if (deviceState.state != 2 &&
                            (currentLinkDevice != null && currentLinkDevice?.deviceId != null
                                && currentLinkDevice?.deviceId == deviceState.deviceId)) {
                            currentLinkDevice = null
                            //同时清除缓存
                            userPathCache.remove(deviceState.deviceId)
                            OptimizeStatisticsUtil.reportDevStatus("20",
                                MyApplication.getLaunchMode() < 1)
                        }
                        // Reached only for states other than 2, so every state except 2 and 3
                        // resets the flag, even when the link does not change.
                        if (deviceState.state != 3) {
                            deviceState.deviceId?.let { id-> deviceStatusMap[id] = false }
                        }
                    }
                }
            }
        }
        // Registers on every call, but init is the only caller and returns early while a manager
        // exists.
        deviceCallback?.let {
            serviceManager?.registerDeviceListListener(it)
        }
    }

    fun removeDeviceListener(callback: ListCallback) {
        if (deviceListeners.contains(callback)) {
            deviceListeners.remove(callback)
        }
    }

    fun addDeviceListener(callback: ListCallback) {
        // The contains check keeps each listener in the list at most once, so a listener added
        // twice is still notified once per event.
        if (!deviceListeners.contains(callback)) {
            deviceListeners.add(callback)
        }
    }

    fun destroy() {
        FileLogger.debugWithTag(TAG, "destroy")
        // Unregisters before closing, so the released manager no longer delivers device events.
        // currentLinkDevice, deviceInfoList, the path cache and the status map are kept.
        deviceCallback?.let {
            serviceManager?.unregisterDeviceListListener(it)
        }
        // Drops any preview results that were posted but not yet delivered.
        mainHandler.removeCallbacksAndMessages(null)
        serviceManager?.closeAndRelease()
        serviceManager = null
        deviceListeners.clear()
    }

    fun getCurrentDevice(): DeviceState2? = currentLinkDevice

    fun isSupportConnect(): Boolean {
        // A null manager yields null here, which falls back to false below.
        val isSupport = serviceManager?.isRemoteFileSupported()
        FileLogger.debugWithTag(TAG, "isSupportConnect=$isSupport")
        return isSupport ?: false
    }

    fun queryDeviceList(callback: (List<DeviceState2>) -> Unit) {
        //首先判断当前系统是否支持远程文件
        val isSupport = serviceManager?.isRemoteFileSupportedLegacy() ?: false
        //接下来判断分布式文件开关是否开启
        val swithStatus = serviceManager?.isRemoteControlEnabled() ?: false
        FileLogger.debugWithTag(TAG, "queryDeviceList isSupport=$isSupport, switchStatus=$swithStatus")
        // Both checks must pass. If either fails, or no manager exists, the callback gets an empty
        // list at once and no query is sent.
        if (!isSupport || !swithStatus) {
            callback(arrayListOf())
            return
        }
        serviceManager?.queryDeviceList(object : IndexedListCallback {
            override fun onIndexedList(
                errorCode: Int,
                list: List<DeviceInfo2>
            ) {
                FileLogger.debugWithTag(
                    TAG,
                    "queryDeviceList code: $errorCode list: ${list.toTypedArray().contentToString()}"
                )
                // Only 1000 replaces deviceInfoList. Any other code answers with an empty list and
                // keeps the previous device list and link.
                if (errorCode == 1000) {
                    deviceInfoList = list
                    val newDeviceInfoList =
                        FileInfoConverter.toDeviceStates(list)
                    // Unlike list events, finding the linked device here does not clear its cached
                    // path. Only a current device found in another state is unlinked and loses its
                    // cache. Example: current A, list [A state 1, B state 2]: A is cleared with
                    // its cache, then B is linked and the loop stops.
                    for (deviceState in newDeviceInfoList) {
                        //如果找到了正在连接中的设备，则直接退出循环
                        if (deviceState.state == 2) {
                            FileLogger.debugWithTag(TAG, "queryDeviceList currentInfo founded $deviceState")
                            currentLinkDevice = deviceState
                            break
                        }
                        //同时检测新获取的列表中，是否存在与当前连接断开的设备
                        if (deviceState.state != 2 && currentLinkDevice?.deviceId != null && currentLinkDevice?.deviceId == deviceState.deviceId) {
                            //如果返现当前存在连接设备和新获取的设备状态有区别，则需要将当前连接信息清楚
                            currentLinkDevice = null
                            //同时清除缓存
                            userPathCache.remove(deviceState.deviceId)
                        }
                    }
                    callback(newDeviceInfoList)
                } else {
                    callback(arrayListOf())
                }
            }
        })
    }


    fun startInstructionActivity(activity: Activity) {
        try {
            // Any throwable from the service is logged and swallowed, so the caller carries on.
            serviceManager?.clearDeviceInfo(activity.applicationContext)
        } catch (e: Throwable) {
            FileLogger.debugWithTag(TAG, "startInstructionActivity -> error cause: ${e.message}")
        }
    }


    fun connectDevice(activity: Activity, deviceId: String) {
        // Uses the last entry with this id, so with duplicates the later entry wins. This method
        // does not change currentLinkDevice.
        val deviceInfo = deviceInfoList?.lastOrNull { info -> info.deviceId == deviceId }
        if (deviceInfo != null) {
            serviceManager?.addDeviceInfo(activity.applicationContext, deviceInfo)
            return
        }
        FileLogger.warnWithTag(TAG, "connectDevice deviceInfo is null: $deviceId")
    }

    fun connectDeviceWithPassword(deviceId: String, passwd: String, callback: ((Int) -> Unit)) {
        val deviceInfo = deviceInfoList?.lastOrNull { info -> info.deviceId == deviceId }
        if (deviceInfo != null) {
            // If the id is not in deviceInfoList, the callback is never invoked.
            serviceManager?.connectDevice(deviceId, passwd, object :StatusMessageCallback {
                override fun onStatusMessage(rspResult: Int, msg: String?) {
                    val result = FileInfoConverter.toErrorCode(rspResult)
                    FileLogger.infoWithTag(TAG, "result=$rspResult msg=$msg")
                    // A connect accepted with the password (14, as the page reads it) links the
                    // device, as a device list reporting it connected does.
                    if (result == 14) {
                        // Forcing state 2 on the converted state makes disconnect and getUserPath
                        // act on this device at once. Unlike list events, this path does not clear
                        // the device's cached path.
                        currentLinkDevice = FileInfoConverter.toDeviceStates(listOf(deviceInfo)).first().apply { state = 2 }
                    }
                    // The callback receives the converted code, not the raw rspResult.
                    callback(result)
                }
            })
            return
        }
        FileLogger.warnWithTag(TAG, "connectDevice deviceInfo is null: $deviceId")
    }

    fun jumpToPasswordPage(context: Context, inputDeviceId: String?) {
        var linkDevice: DeviceInfo2 ?= null
        // An explicit id takes precedence over the linked device. Both searches keep the last
        // match in the list, so with duplicates the later entry wins.
        if (inputDeviceId != null) {
            deviceInfoList?.forEach {
                if (it.deviceId == inputDeviceId) {
                    linkDevice = it
                }
            }
        } else if (currentLinkDevice != null) {
            val deviceId = currentLinkDevice!!.deviceId
            deviceInfoList?.forEach {
                if (deviceId != null && it.deviceId == deviceId) {
                    linkDevice = it
                }
            }
        } else {
            FileLogger.errorWithTag(TAG, "jumpToPasswordPage no currentLinkDeivceInfo and no inputCode, not jump")
        }
        // Copied to a local val so the null check smart-casts; the captured var cannot be
        // smart-cast.
        val foundDevice = linkDevice
        if (foundDevice == null) {
            FileLogger.errorWithTag(TAG, "jumpToPasswordPage deviceId $inputDeviceId no deviceInfo found, return,  ")
            return
        }
        try {
            FileLogger.debugWithTag(TAG, "jumpToPasswordPage deviceInfo $foundDevice")
            serviceManager?.saveDeviceInfo(context, foundDevice)
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG,"jumpToPasswordPage error", e)
        }
    }


    fun disconnect() {
        // Only asks the service to disconnect. currentLinkDevice stays set until a list event or
        // query reports that device in another state.
        val linkDevice = currentLinkDevice
        if (linkDevice == null) {
            FileLogger.warnWithTag(TAG, "disconnect currentLindkDeviceInfo is null, already disconnected")
            return
        }
        // A linked device without an id returns quietly without contacting the service.
        val deviceId = linkDevice.deviceId ?: return
        try {
            serviceManager?.disconnectDevice(deviceId)
            FileLogger.debugWithTag(TAG,"disconnect deviceId $deviceId")
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG,"disconnect error", e)
        }
    }

    fun getDeviceCode(deviceId: String?): String {
        //设备列表不存在或未找到对应设备时直接返回“”
        val deviceInfo = deviceInfoList?.find { info -> info.deviceId != null && info.deviceId == deviceId }
        if (deviceInfo == null) {
            return ""
        }
        FileLogger.debugWithTag(TAG, "deviceCode=${deviceInfo.accountId}")
        return deviceInfo.accountId ?: ""
    }

    fun isSameAccount(deviceId: String?): Boolean {
        //设备列表不存在或未找到对应设备时直接返回 false
        val deviceInfo = deviceInfoList?.find { info -> info.deviceId != null && info.deviceId == deviceId }
        if (deviceInfo == null) {
            return false
        }
        FileLogger.debugWithTag(TAG, "sameAccount=${deviceInfo.deviceDegree}")
        // True only for deviceDegree 1. An unknown or null id gives false.
        return deviceInfo.deviceDegree == 1
    }


    /**
     * 未传入设备 id 时使用当前连接设备的 id
     * 如果 onlyGetCache 为 true，则只从缓存中读取
     * 否则优先使用缓存，没有缓存时同步查询，查询到路径后写入缓存
     */
    fun getUserPath(inputDeviceId: String?, onlyGetCache: Boolean): RootPathResult {
        FileLogger.debugWithTag(TAG, "getUserPath currentLinkDeivceInfo $currentLinkDevice, inputDeviceId $inputDeviceId, onlyGetCache $onlyGetCache")
        // With no input id and no linked device, the result is code 11 and the cache is not read.
        val deviceId: String = inputDeviceId ?: currentLinkDevice?.deviceId ?: return RootPathResult(
            11, null, null
        )
        val found = userPathCache[deviceId]
        // Cache-only mode never queries: a miss gives code 10, and a hit gives code 0 with the
        // cached path and alias.
        if (onlyGetCache) {
            return if (found == null) RootPathResult(10, null, null)
            else RootPathResult(
                0, found.userPath, found.alias
            )
        }
        if (found != null) {
            return RootPathResult(
                0, found.userPath, found.alias
            )
        }
        // On a miss the calling thread blocks in getUserPathInternal for up to five seconds.
        val rootPath = getUserPathInternal(deviceId)
        // Only results with a non-empty path are cached, so an empty answer is queried again next
        // time. getUserPathInternal always leaves the alias null, so aliases cached from here are
        // null.
        if (!rootPath.rootPath.isNullOrEmpty()) {
            userPathCache[deviceId] = CacheUserPath(
                rootPath.rootPath!!,
                rootPath.rootPathAlias
            )
        }
        return rootPath
    }

    /**
     * 查询设备的用户路径，最多等待 5 秒回调结果
     */
    private fun getUserPathInternal(currentDeviceId: String): RootPathResult {
        FileLogger.debugWithTag(TAG, "getUserPathInternal currentDeviceId $currentDeviceId")
        // The caller gets code 5 when no answer arrives before the deadline, when no manager
        // exists or when the wait is interrupted.
        var result = RootPathResult(5, null, null)
        // Captured by the callback's closure. Each call has its own pendingResult, so concurrent
        // requests never read each other's answer.
        var pendingResult: RootPathResult? = null
        try {
            serviceManager?.queryUserPath(currentDeviceId, object : StatusMessageCallback {
                override fun onStatusMessage(rspResult: Int, msg: String?) {
                    FileLogger.debugWithTag(TAG, "getUserPathInternal onResult errorCode $rspResult, msg: $msg")
                    // 1000 maps to code 0, 5202 to code 14, and any other value to code 13. msg is
                    // passed on as the path in every case.
                    pendingResult = when (rspResult) {
                        1000 ->
                            RootPathResult(0, msg, null)
                        5202 ->
                            RootPathResult(14, msg, null)
                        else ->  RootPathResult(13, msg, null)
                    }
                    // notifyAll wakes every waiting request, and each one rechecks its own
                    // pendingResult. An answer that arrives after this call has timed out only
                    // sets a value that nobody reads.
                    notifyWaiter()
                }
            })
        } catch (e: Throwable) {
            FileLogger.warnWithTagAndThrowable(TAG,"getUserPathInternal error", e)
            // A throw from queryUserPath returns code 12 at once, without waiting.
            return RootPathResult(12, null, null)
        }

        try {
            // The callback may already have run inside queryUserPath, in which case there is no
            // wait.
            if (pendingResult == null) {
                FileLogger.debugWithTag(TAG, "getUserPathInternal waiting start")
                synchronized(waitLock) {
                    // The deadline is fixed before the loop, so a wakeup meant for another request
                    // only waits out the time left. Example: woken at 1.2 s with pendingResult
                    // still null, it waits about 3.8 s more.
                    val deadline = System.currentTimeMillis() + 5000
                    while (pendingResult == null) {
                        val remaining = deadline - System.currentTimeMillis()
                        if (remaining <= 0) break
                        waitLock.wait(remaining)
                    }
                }
                // The wait may time out before onStatusMessage is called.
                if (pendingResult != null) {
                    FileLogger.debugWithTag(TAG, "getUserPathInternal after wait, result ")
                    result = pendingResult!!
                }
            } else {
                result = pendingResult!!
                FileLogger.debugWithTag(TAG, "getUserPathInternal before wait, result is return")
            }
        } catch (e: Throwable) {
            // Catches InterruptedException from wait. The result is then still the default code 5,
            // because it is only assigned after the wait loop ends.
            FileLogger.warnWithTagAndThrowable(TAG, "getUserPathInternal interrupted", e)
        }
        FileLogger.debugWithTag(TAG,"getUserPathInternal waiting end result $result")
        return result
    }

    /**
     * Wakes the threads blocked in getUserPathInternal; each checks its own result. The notify is
     * taken under waitLock, as Object.notifyAll requires.
     */
    private fun notifyWaiter() {
        synchronized(waitLock) {
            waitLock.notifyAll()
        }
    }

    fun getFileList(deviceId: String, dirpath: String, startIndex: Long, pageCnt: Int, callback: SelectionCallback) {
        FileLogger.debugWithTag(TAG, "getFileList deviceId $deviceId, dirpath $dirpath, startIndex $startIndex, pageCnt $pageCnt start")
        try {
            serviceManager?.queryFileList(deviceId, dirpath, startIndex, pageCnt, object : PageListCallback {
                override fun onPageLoaded(errorCode: Int, fileListInfo: List<RemoteFileInfoInternal>) {
                    FileLogger.debugWithTag(
                        TAG,
                        "getFileList code: $errorCode list: ${fileListInfo.toTypedArray().contentToString()}"
                    )
                    val resultCode = FileInfoConverter.toErrorCode(errorCode)
                    // Codes passed on are converted by FileInfoConverter.toErrorCode in both
                    // branches. A throw from the call reports code 1 with an empty list, while a
                    // missing manager reports nothing.
                    if (errorCode == 1000) {
                        val fileList = FileInfoConverter.toFileInfos(fileListInfo)
                        callback.onSelectionChanged(fileList, resultCode)
                        // Runs after the callback, so while the callback runs recentFolderName
                        // does not yet reflect this page.
                        findRecentFolderName(fileList)
                    } else {
                        callback.onSelectionChanged(listOf(), resultCode)
                    }
                }
            })
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, "getFileList errer", e)
            callback.onSelectionChanged(listOf(), 1)
        }
    }

    private fun findRecentFolderName(fileInfoList: List<FileInfo2>) {
        // Only the first tagged entry counts. A page without one returns early and leaves the
        // previous name in place.
        val fileInfoItem = fileInfoList.firstOrNull { item ->
            item.dirTag == "RECENT_USE_DIR"
        } ?: return
        recentFolderName = fileInfoItem.fileName
        FileLogger.debugWithTag(TAG, "findRecentFolderName $recentFolderName")
    }

    fun pauseTransfer(deviceId: String, taskId: Int, callback: RangeCallback?) {
        // Pause, resume and cancel each report through onRangeChanged with a fixed first argument
        // (3, 4 and 2) and the raw service code, not converted. With a null callback the answer is
        // dropped.
        serviceManager?.pauseDownloadFile(deviceId, taskId, object : StatusMessageCallback {
            override fun onStatusMessage(rspResult: Int, msg: String?) {
                callback?.onRangeChanged(3, rspResult)
            }
        })
    }

    fun resumeTransfer(deviceId: String, taskId: Int, callback: RangeCallback?) {
        serviceManager?.continueDownloadFile(deviceId, taskId, object : StatusMessageCallback {
            override fun onStatusMessage(rspResult: Int, msg: String?) {
                callback?.onRangeChanged(4, rspResult)
            }
        })
    }

    fun cancelTransfer(deviceId: String, taskId: Int, callback: RangeCallback?) {
        serviceManager?.cancelDownloadFile(deviceId, taskId, object : StatusMessageCallback {
            override fun onStatusMessage(rspResult: Int, msg: String?) {
                callback?.onRangeChanged(2, rspResult)
            }
        })
    }

    fun downloadFiles(deviceId: String, downloadFilePaths: List<String>, savePath: String, listener: ChangeListener?): Int {
        // The wrapper is bound to the device before downloadFile is called, so the binding is in
        // place before any callback can arrive.
        val wrapper = DownloadCallbackWrapper(listener)
        wrapper.bindDevice(deviceId)
        // A negative id, including -1 when no manager exists, means no task was started, and the
        // wrapper is not moved to state 1.
        val taskId = serviceManager?.downloadFile(deviceId, downloadFilePaths, savePath, wrapper) ?: -1
        if (taskId >= 0) {
            wrapper.notifyStateChanged(1)
        }
        return taskId
    }

    fun searchFiles(deviceId: String, keyword: String?, startIndex: Int, pageCnt: Int): List<FileInfo2> {
        // A null or empty keyword returns an empty list without a search. Otherwise the wrapper
        // searches with serviceManager as it is, even if null.
        if (keyword.isNullOrEmpty()) {
            return emptyList()
        }
        return SearchFileCallbackWrapper().search(serviceManager, deviceId, keyword, startIndex, pageCnt)
    }

    fun getFilePreview(deviceID: String, filePath: String, fileUri: Uri, packageName: String, width: Int, height: Int, callback: UriCallback) {
        FileLogger.debugWithTag(
            TAG,
            "getFilePreview uri: $fileUri ,filePath: $filePath"
        )
        serviceManager?.getFilePreview(deviceID, filePath, packageName, fileUri, ThumbnailSize(width, height), object : StatusMessageCallback {
            override fun onStatusMessage(rspResult: Int, msg: String?) {
                FileLogger.infoWithTag(TAG, "getFilePreview result: $rspResult")
                // The result is delivered on the main thread: inline when already on it, otherwise
                // posted to mainHandler, where destroy can drop it. The Uri passed back is the
                // caller's own fileUri.
                if (mainHandler.looper.isCurrentThread) {
                    callback.onResult(rspResult, fileUri)
                } else {
                    mainHandler.post {
                        callback.onResult(rspResult, fileUri)
                    }
                }
            }
        })
    }

    fun getFileThumbnails(deviceID: String, thumbnailPath: String, width: Int, height: Int, callback: StatsCallback) {
        FileLogger.debugWithTag(TAG, "getFileThumbnails string")
        // One path is wrapped in a list and only the first result is forwarded. An empty result
        // reports a null thumbnail, an empty path and code -1. Unlike previews, this result
        // arrives on whatever thread the service calls back on.
        val fileList = listOf(thumbnailPath)
        serviceManager?.getFileThumbnails(deviceID, fileList, ThumbnailSize(width, height),
            object : ListLoadCallback {
                override fun onListLoaded(result: List<ThumbnailResult>) {
                    FileLogger.infoWithTag(TAG, "getFileThumbnails string result$result")
                    if (result.isNotEmpty()) {
                        val firstResult = result[0]
                        callback.onStatsReady(ThumbnailInfo(firstResult.thumbnail, firstResult.remoteFilePath, firstResult.resultCode))
                    } else {
                        callback.onStatsReady(ThumbnailInfo(null, "", -1))
                    }
                }
            })
    }

    fun hasActiveStatus(): Boolean {
        // Returns true at the first true flag. An empty map, or one holding only false, gives
        // false.
        deviceStatusMap.values.forEach {
            if (it) {
                return true
            }
        }
        return false
    }

    /**
     * A wrong password ends the connection attempt: the device is no longer marked as connecting
     * and its cached user path is dropped, so the next connection asks for it again.
     */
    fun onPasswordError() {
        // Does nothing without a linked device that has an id. currentLinkDevice itself stays set.
        val deviceId = currentLinkDevice?.deviceId ?: return
        deviceStatusMap[deviceId] = false
        userPathCache.remove(deviceId)
    }

    fun isFileChannelOccupied(deviceId: String): Boolean {

        // False when init has not run or after destroy.
        val ret = serviceManager?.isFileTransferring(deviceId) ?: false
        FileLogger.debugWithTag(TAG, "isFileChannelOccupied deviceId $deviceId, result $ret")
        return ret
    }
}
