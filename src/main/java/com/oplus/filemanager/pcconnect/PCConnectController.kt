/*
 * Drives file transfer to a remote synergy session and tracks a tablet screen-cast state read from
 * system settings. One lazily created instance in the companion holds all state.
 * bindPCSynergyService registers a delegate whose callbacks move connectState from init to connect
 * or close. A main-thread handler message reverts a bind that never opens. Drag and open requests
 * run in GlobalScope coroutines that build file info through PCConnectDataHelper and grant access
 * to the service package; the shared beans and URIs are recorded so later calls can revoke those
 * grants. Attached lifecycle owners are added to the data helper on resume and removed on pause.
 */
package com.oplus.filemanager.pcconnect

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.base.BaseFileBean
import callback.FileTransferCallback
import callback.SynergyClientDelegate
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PermissionUtils
import com.heytap.synergy.sdk.bean.DisplayState
import compat.FeatureCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import android.provider.Settings.System as SettingsProvider
import app.animation.VolumeEnvironment
import synergy.client2.SynergyClientManager
import app.thread.CoroutineUtils.runOnMain
import transfer.LocalDisplayInfo
import transfer.LocalFileInfo
import app.ui.ToastHelper
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Construction is private; callers reach the single instance through the companion's controller
 * property.
 */
class PCConnectController private constructor() {

    /**
     * Holds one of the three companion state constants. INIT lasts from bindPCSynergyService until
     * onOpen, onClose or the bind timeout.
     */
    private var connectState = PC_CONNECT_STATE_CLOSE  //Connect state of synergy remote service

    /**
     * Cached value from the last onSynergyEnabled callback or querySynergyEnabled call;
     * isSynergyEnabled returns it without asking the service.
     */
    private var synergyEnabled = false  //Whether support connect or not

    /**
     * At most one open request is tracked; openFileOnRemote cancels the previous job before
     * launching a new one.
     */
    private var openFileJob: Job? = null  //Job of opening a file on remote

    /**
     * Raw integer from the pad_connect_state setting; any nonzero value counts as a connected pad
     * in isPadScreenCast, addPendingUris and syncPendingUris.
     */
    private var padConnected = 0  //Connect state of pad

    private var remoteCallback: FileTransferCallback? = null  //Callback of file transfer channel

    private var synergyListener: SynergyClientDelegate? = null  //Callback of synergy connect state

    private var padConnectObserver: ContentObserver? = null

    private var padRefreshObserver: ContentObserver? = null

    /**
     * Kept after the open call finishes so unbindPCSynergyService can revoke the grant made for
     * it.
     */
    private var openingFile: LocalFileInfo? = null // 打开文件打开中

    /**
     * Item found under the last drop coordinates; null when nothing lies at that point.
     */
    private var dropTarget: BaseFileBean? = null

    /**
     * Concurrent set because drag coroutines add to it while clearSelectedFiles iterates and
     * clears it on another coroutine.
     */
    private val selectedFiles by lazy { ConcurrentHashMap.newKeySet<BaseFileBean>() }

    /**
     * URIs granted while a pad is connected; syncPendingUris revokes and empties them once the pad
     * state reads zero.
     */
    private val pendingUris by lazy { HashSet<Uri>() }

    /**
     * Checked between files while building a transfer list; dragFileOnRemote resets it at the
     * start of each drag.
     */
    private var cancelled: Boolean = false

    /**
     * Weak so the long-lived singleton does not hold an activity; toasts are skipped once it has
     * been collected.
     */
    private var activityRef: WeakReference<Activity?>? = null

    /**
     * Created on first use and separate from the companion's synergyManager, which only the
     * support check uses.
     */
    private val synergyManagerProvider by lazy {
        SynergyClientManager(MyApplication.context)
    }

    private val dataHelperHolder: PCConnectDataHelper by lazy { PCConnectDataHelper() }

    /**
     * Bound to the main looper, so timeout handling and delegate-driven state changes are observed
     * on one thread for this message.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            FileLogger.debug(TAG, "handleMsg ${msg.what}")
            when (msg.what) {
                MSG_WHAT_BIND_TIMEOUT -> {
                    // Only INIT reverts, so a timeout that fires after onOpen or onClose leaves
                    // the state unchanged.
                    if (connectState == PC_CONNECT_STATE_INIT) {
                        connectState = PC_CONNECT_STATE_CLOSE
                    }
                }
            }
        }
    }

    /**
     * Runs when the service binder dies: unlinks itself and clears the delegate, but leaves
     * connectState as it was.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        FileLogger.error(TAG, "linkToDeath -> Synergy is died")
        unregisterClientDelegate()
    }

    fun attachToLifecycle(owner: LifecycleOwner) {
        // The activity is only used for toasts; a fragment that is not attached yields null.
        this.activityRef = WeakReference(asActivity(owner))
        owner.lifecycle.addObserver(object : LifecycleObserver {

            // Pad observers are controller-wide, so destroying any attached owner stops pad
            // tracking for every screen.
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                unregisterPadObservers()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // Pause and resume keep the data helper's sources limited to owners currently in
                // the foreground.
                dataHelperHolder.removeDataSource(owner)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                dataHelperHolder.addDataSource(owner)
            }
        })
    }

    /**
     * Bind synergy remote service
     */
    fun bindPCSynergyService() {
        FileLogger.debug(TAG, "bindPCSynergyService start")
        // The state is set before any call that may throw, so the timeout posted at the end can
        // still revert it when registration fails.
        connectState = PC_CONNECT_STATE_INIT
        try {
            // The delegate is built once and reused across repeated binds until
            // unbindPCSynergyService nulls it.
            if (synergyListener == null) {
                synergyListener = object : SynergyClientDelegate {
                    override fun onSynergyEnabled(isEnable: Boolean) {
                        FileLogger.error(TAG, "bindPCSynergyService -> 2. onSynergyEnabled() $isEnable")
                        synergyEnabled = isEnable
                        // Opening follows the enabled flag: true calls open2, and false calls
                        // close2, which is expected to lead to onClose.
                        if (isEnable) {
                            FileLogger.warn(TAG, "bindPCSynergyService -> open")
                            synergyManagerProvider.open2()
                        } else {
                            FileLogger.warn(TAG, "bindPCSynergyService -> close")
                            synergyManagerProvider.close2()
                        }
                    }

                    override fun onOpen() {
                        FileLogger.debug(TAG, "bindPCSynergyService -> 3. onOpen: Remote service onOpen")
                        // A successful open stops the pending timeout so it cannot revert the new
                        // CONNECT state.
                        connectState = PC_CONNECT_STATE_CONNECT
                        handler.removeMessages(MSG_WHAT_BIND_TIMEOUT)
                        try {
                            // The transfer callback is created once per session and dropped in
                            // onClose.
                            if (remoteCallback == null) {
                                remoteCallback = createRemoteCallback()
                            }
                            synergyManagerProvider.registerFileTransferCallback(remoteCallback)
                        } catch (e: Exception) {
                            FileLogger.debug(TAG, "bindPCSynergyService -> onOpen() failed: ${e.message}")
                        }
                    }

                    override fun onClose() {
                        FileLogger.debug(TAG, "bindPCSynergyService -> 3. onClose(): Remote service onClose")
                        // Revocation runs before the state becomes CLOSE, because
                        // clearSelectedFiles reads the package name through
                        // getSynergyPackageName2, which returns an empty string unless connected.
                        clearSelectedFiles()
                        connectState = PC_CONNECT_STATE_CLOSE
                        handler.removeMessages(MSG_WHAT_BIND_TIMEOUT)
                        try {
                            // Cancels an in-flight remote open so it does not continue after the
                            // session ends.
                            openFileJob?.let {
                                it.cancel()
                                openFileJob = null
                            }
                            remoteCallback?.let {
                                synergyManagerProvider.unregisterFileTransferCallback(remoteCallback)
                                remoteCallback = null
                            }
                        } catch (e: Exception) {
                            FileLogger.debug(TAG, "bindPCSynergyService -> onClose() failed: ${e.message}")
                        }
                    }
                }
            }
            val l = synergyListener
            FileLogger.warn(TAG, "bindPCSynergyService -> 1. registerClientMgrDelegate")
            synergyManagerProvider.registerDelegate(l)
            synergyManagerProvider.linkToDeath(deathRecipient)
            // The initial value is read synchronously instead of waiting for onSynergyEnabled, so
            // open2 can be called at once when already enabled.
            synergyEnabled = querySynergyEnabled()
            FileLogger.warn(TAG, "bindPCSynergyService -> 2. isEnable:$synergyEnabled")
            dataHelperHolder.updateOverScroll()
            // When disabled, nothing opens here; a later onSynergyEnabled(true) calls open2.
            if (synergyEnabled) {
                FileLogger.warn(TAG, "bindPCSynergyService -> open")
                synergyManagerProvider.open2()
            }
        } catch (e: Exception) {
            FileLogger.debug(TAG, "bindPCSynergyService -> failed: ${e.message}")
        }
        // Removing first keeps only one pending timeout, due ten seconds after the latest bind
        // call.
        handler.removeMessages(MSG_WHAT_BIND_TIMEOUT)
        handler.sendEmptyMessageDelayed(
            MSG_WHAT_BIND_TIMEOUT, TIME_OUT_BIND_SYNERGY_SERVICE.toLong())
    }

    /**
     * Builds the list for a drag of the current selection. It flattens the selection, enforces the
     * share limit, then converts each file for the service package and records it for later
     * revocation.
     */
    fun collectFileInfoList(): List<LocalFileInfo> {
        val result = mutableListOf<LocalFileInfo>()
        val selectItems = dataHelperHolder.getSelectItems()
        // True when the helper reports a selection; null means none, and then an empty result
        // produces no toast.
        val settingFlag = selectItems != null
        val files = dataHelperHolder.flatMapShareFiles(selectItems)
        // Counts flattened entries whose isSelected is false; only this count is compared with
        // MAX_SHARE_COUNT.
        var folderCount = 0
        files.forEach {
            if (!it.isSelected) {
                folderCount++
            }
        }
        if (settingFlag && files.isEmpty()) {
            FileLogger.warn(TAG, "getFileInfoList file is empty!!!")
            showEmptyFolderMessage()
            return result
        }
        // For example, 101 such entries exceed 100: cancelled is set, a toast is posted, and
        // dragFileOnRemote then skips dragFiles.
        if (folderCount > MAX_SHARE_COUNT) {
            this@PCConnectController.cancelled = true
            // The toast is posted to the main dispatcher because this method runs inside a
            // background coroutine.
            GlobalScope.launch(Dispatchers.Main) {
                activityRef?.get()?.let { activity ->
                    ToastHelper.showToastText(activity,
                        activity.getString(FileManagerStringIds.toast_send_beyond_count_new, MAX_SHARE_COUNT))
                }
            }
            return result
        }
        val target = getSynergyPackageName2()
        files.forEach {
            // A markCancelled call from another thread stops the loop and returns a partial list,
            // which dragFileOnRemote then discards.
            if (cancelled) {
                return result
            }
            result.add(dataHelperHolder.createFileInfo(it, target).toBean())
            // Each converted file is remembered so clearSelectedFiles can revoke its permission
            // when the session closes.
            selectedFiles.add(it)
        }
        FileLogger.debug(TAG, "getFileInfoList: select origin:${selectItems?.size} count=${result.size}")
        return result
    }

    /**
     * Drop-point variant: the item under (x, y) joins the selection, duplicates by path are
     * removed, and no share-count limit is applied.
     */
    fun collectFileInfoListAt(
        x: Float,
        y: Float,
        ignorePadding: Boolean = false,
    ): List<LocalFileInfo> {
        val result = mutableListOf<LocalFileInfo>()
        // Stored on the controller, so a later drop replaces the previous target.
        this.dropTarget = dataHelperHolder.selectPositionItem(x, y, ignorePadding)
        val selectItems = dataHelperHolder.getSelectItems()
        val selectFlag = selectItems != null
        val targetFiles = mergeDistinctFiles(selectItems, dropTarget)
        val files = dataHelperHolder.flatMapShareFiles(targetFiles)
        // The empty-folder toast depends on whether a selection existed, not on whether a drop
        // target was found.
        if (selectFlag && files.isEmpty()) {
            FileLogger.warn(TAG, "getFileInfoList file is empty!!!")
            showEmptyFolderMessage()
            return result
        }
        val target = getSynergyPackageName2()
        files.forEach {
            if (cancelled) {
                return result
            }
            result.add(dataHelperHolder.createFileInfo(it, target).toBean())
            selectedFiles.add(it)
        }
        FileLogger.debug(TAG, "getFileInfoList: select origin:${targetFiles.size} count=${result.size}")
        return result
    }

    /**
     * Returns an empty string when not connected; grant and revoke callers pass that value through
     * unchanged.
     */
    fun getSynergyPackageName2(): String {
        if (!this.isConnected()) {
            FileLogger.warn(TAG, "getSynergyPackageName isn't connect!!!")
            return ""
        }
        return synergyManagerProvider.getServicePackageName()
    }

    fun addPendingUris(uriList: ArrayList<Uri>) {
        // Without a connected pad the URIs are neither granted nor remembered.
        if (padConnected == 0) {
            return
        }
        val target = getSynergyPackageName2()
        uriList.forEach {
            this.pendingUris.add(it)
            dataHelperHolder.grantUriToClient(it, target)
        }
    }

    /**
     * The default (-1, -1) selects the whole-selection path; any other point uses the
     * position-based collection.
     */
    fun dragFileOnRemote(x: Float = -1f, y: Float = -1f) {
        FileLogger.debug(TAG, "dragFileOnRemote: point[$x, $y]")
        GlobalScope.launch {
            // Reset inside the coroutine, so only markCancelled calls made after it starts affect
            // this drag.
            cancelled = false
            val fileInfoList = if (x == -1f && y == -1f) {
                collectFileInfoList()
            } else {
                collectFileInfoListAt(x, y)
            }
            // Covers the over-limit case and mid-loop cancellation; the collected list is then
            // dropped without calling dragFiles.
            if (cancelled) {
                return@launch
            }
            val result = synergyManagerProvider.dragFiles(fileInfoList)
            FileLogger.warn(TAG, "dragFileOnRemote result-> $result")
        }
    }

    fun markCancelled() {
        cancelled = true
    }

    /**
     * Binds when the privacy policy is agreed and storage permission is granted; otherwise
     * unbinds, which has no effect in the CLOSE state.
     */
    fun connectIfSupported() {
        if (PrivacyPolicyController.isAgreed()
            && PermissionUtils.hasStoragePermissionNow()
        ) {
            bindPCSynergyService()
        } else {
            unbindPCSynergyService()
        }
    }

    fun checkPadConnect() {
        // Pad tracking only runs on tablets; on other devices neither observers nor their removal
        // are touched.
        if (!ModelUtils.isTablet()) {
            FileLogger.error(TAG, "checkPadConnect isn't pad")
            return
        }
        if (PrivacyPolicyController.isAgreed()
            && PermissionUtils.hasStoragePermissionNow()
        ) {
            initPadConnectObservers()
        } else {
            unregisterPadObservers()
        }
    }

    /**
     * Registers two settings observers: one re-reads the pad state and revokes pending URIs on
     * change, the other reloads helper data on refresh.
     */
    fun initPadConnectObservers() {
        // 如果观察者已经注册了，则不再重复注册
        if (padConnectObserver != null) {
            return
        }
        FileLogger.warn(TAG, "initPadConnectObserver")

        val mExternalHandler = Handler(Looper.getMainLooper())

        val observerConnect = object : ContentObserver(mExternalHandler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                FileLogger.debug(TAG, "checkConnect: pad screen cast state changed")
                checkIsPadConnect(this@PCConnectController)
                // Runs after the state is re-read, so pending URIs are revoked only once
                // padConnected has become zero.
                syncPendingUris()
            }
        }

        try {
            MyApplication.context.getContentResolver().registerContentObserver(
                SettingsProvider.getUriFor(
                    "pad_connect_state"
                ), true, observerConnect
            )
            padConnectObserver = observerConnect
        } catch (throwable: Throwable) {
            FileLogger.warn(TAG, "checkConnect: failed to monitor screen cast state, ${throwable.message}")
            padConnectObserver = null
        }

        // Reads the current value once so padConnected is correct before the first change
        // notification.
        checkIsPadConnect(this@PCConnectController)

        val handlerRefresh = Handler(Looper.getMainLooper())

        val observerRefresh = object : ContentObserver(handlerRefresh) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                FileLogger.debug(TAG, "pad Refresh state changed")
                dataHelperHolder.loadData()
            }
        }

        // Any previous refresh observer is removed before a new one is registered, so
        // notifications are not duplicated.
        padRefreshObserver?.let { MyApplication.context.contentResolver.unregisterContentObserver(it) }
        try {
            MyApplication.context.getContentResolver().registerContentObserver(
                SettingsProvider.getUriFor(
                    "pad_refresh"
                ), true, observerRefresh
            )
        } catch (throwable: Throwable) {
            FileLogger.warn(TAG, "checkConnect: failed to refresh state, ${throwable.message}")
            padRefreshObserver = null
        }
        padRefreshObserver = observerRefresh
    }

    /**
     * Manual form of the resume and pause handling for owners that toggle visibility without
     * lifecycle events.
     */
    fun setLifecycleActive(owner: LifecycleOwner, isActive: Boolean) {
        if (isActive) {
            dataHelperHolder.addDataSource(owner)
        } else {
            dataHelperHolder.removeDataSource(owner)
        }
    }

    /**
     * Returns true once the open job is launched, not when the remote open succeeds. It requires
     * device support, a synergy touch event, the enabled flag and a supported file type.
     */
    fun openFileOnRemote(file: BaseFileBean, event: MotionEvent?): Boolean {
        if (!isPCConnectSupport()) {
            return false
        }
        if (PCConnectDataHelper.isSynergyEvent(event) && this.isSynergyEnabled()) {
            if (!dataHelperHolder.isSupportedFile(file)) {
                FileLogger.debug(TAG,
                    "openFileOnRemote ignore: type not allow, type=${file.localType}, name=${file.displayName}"
                )
                return false
            }
            return try {
                // Only the latest request runs; an earlier job still waiting on the service is
                // cancelled.
                openFileJob?.cancel()
                openFileJob = GlobalScope.launch {
                    // Set before the call and kept afterwards so an unbind can revoke the grant
                    // for this file.
                    openingFile = dataHelperHolder.createSynergyFileInfo(file)
                    val openRet = synergyManagerProvider.openFileOnRemote(openingFile)
                    // The field is cleared only if it still holds this job; a newer request may
                    // already have replaced it.
                    if (openFileJob === coroutineContext[Job]) {
                        openFileJob = null
                    }
                    FileLogger.debug(TAG,
                        "openFileOnRemote done: result=$openRet, name=${file.displayName}"
                    )
                }
                true
            } catch (e: Exception) {
                FileLogger.debug(TAG, "openFileOnRemote failed: ${file.displayName}, ${e.message}")
                false
            }
        }
        return false
    }

    fun isPadScreenCast(): Boolean = padConnected != 0

    fun isConnected(): Boolean {
        return connectState == PC_CONNECT_STATE_CONNECT
    }

    fun isSynergyEnabled() : Boolean {
        return synergyEnabled
    }

    /**
     * Asks the service on every call, unlike isSynergyEnabled, which returns the cached flag.
     */
    fun querySynergyEnabled(): Boolean {
        val isPcSupport: Boolean = synergyManagerProvider.isSynergyEnabled()
        FileLogger.warn(TAG, "isSynergyEnabled $isPcSupport")
        return isPcSupport
    }

    fun handleSynergyTouch(event: MotionEvent): Boolean {
        return synergyManagerProvider.isSynergyEvent(event)
    }

    /**
     * Keeps the first bean for each path in list order. For example, [a:/x, b:/y] plus extra c:/x
     * gives [a, b]. Beans with a null path share one set entry, so only the first survives.
     */
    fun mergeDistinctFiles(files: List<BaseFileBean>?, extra: BaseFileBean?): List<BaseFileBean> {
        val result = mutableListOf<BaseFileBean>().also { list ->
            files?.let { list.addAll(it) }
            extra?.let { list.add(it) }
        }
        val paths = HashSet<String?>()
        val distinct = mutableListOf<BaseFileBean>()
        result.forEach {
            if (paths.add(it.path)) {
                distinct.add(it)
            }
        }
        return distinct
    }

    /**
     * 清除共享文件的临时权限
     */
    fun clearSelectedFiles() {
        // Revocation runs off the caller's thread. The target is read before the coroutine starts.
        val target = getSynergyPackageName2()
        GlobalScope.launch {
            // Iterating the concurrent set while drag coroutines may still add entries does not
            // throw.
            selectedFiles.forEach {
                dataHelperHolder.revokeFilePermissions(it, target)
            }
            selectedFiles.clear()
        }
    }

    fun syncPendingUris() {
        // Only acts after the pad has disconnected; while connected, pending grants are kept.
        if (padConnected != 0) {
            return
        }
        GlobalScope.launch {
            // The package is read inside the coroutine, so it reflects the connection state when
            // the revocation runs.
            val target = getSynergyPackageName2()
            pendingUris.forEach {
                dataHelperHolder.revokeUriFromClient(it, target)
            }
            pendingUris.clear()
        }
    }

    /**
     * 共享文件夹为空时，prompt用户
     */
    fun showEmptyFolderMessage() {
        // Posted to the main thread; if the activity has been collected, no toast is shown.
        runOnMain {
            activityRef?.get()?.let { activity ->
                ToastHelper.showToast(
                    activity,
                    FileManagerStringIds.drag_cloud_not_support_emptry_folder
                )
            }
        }
    }

    /**
     * 注销客户端监听器
     */
    fun unregisterClientDelegate() {
        FileLogger.warn(TAG, "unRegisterClientDelegate")
        // Shared by the death recipient and unbindPCSynergyService; it unlinks the death callback
        // and clears the delegate on the manager.
        synergyManagerProvider.unlinkToDeath(deathRecipient)
        synergyManagerProvider.clearDelegate()
    }

    /**
     * 解绑 synergy 远程服务
     */
    fun unbindPCSynergyService() {
        FileLogger.warn(TAG, "unbindPCSynergyService state:$connectState")
        // In CLOSE there is nothing to tear down, so repeated unbind calls do nothing.
        if (connectState == PC_CONNECT_STATE_INIT || connectState == PC_CONNECT_STATE_CONNECT) {
            try {
                unregisterClientDelegate()
                synergyManagerProvider.close2()
                this.openingFile?.let {
                    // If the state is still INIT, this returns an empty string, and that value is
                    // passed to the revoke call.
                    val target = getSynergyPackageName2()
                    dataHelperHolder.revokeSynergyFileInfo(it, target)
                }
                this.openingFile = null
            } catch (e: Exception) {
                FileLogger.debug(TAG, "unbindSynergyService exception: $e")
            }
            // The delegate was just cleared from the manager, so onClose is invoked directly to
            // revoke grants, cancel jobs and set CLOSE; nulling it makes the next bind build a
            // fresh one.
            synergyListener?.onClose()
            synergyListener = null
        }
    }

    fun unregisterPadObservers() {
        FileLogger.warn(TAG, "unregisterPadObserver")
        // Calling this again with nothing registered only resets the fields to null.
        padConnectObserver?.let {
            MyApplication.context.contentResolver.unregisterContentObserver(it)
        }
        padConnectObserver = null
        padRefreshObserver?.let {
            MyApplication.context.contentResolver.unregisterContentObserver(it)
        }
        padRefreshObserver = null
    }

    companion object {

        /**
         * Connection states held in connectState: closed, bind in progress, open.
         */
        private const val PC_CONNECT_STATE_CLOSE = 0

        private const val PC_CONNECT_STATE_INIT = 1

        private const val PC_CONNECT_STATE_CONNECT = 2

        /**
         * Message id for the bind timeout handled by the main-thread handler.
         */
        private const val MSG_WHAT_BIND_TIMEOUT = 1000

        const val TAG = "PCConnectController"

        /**
         * Limit on entries whose isSelected is false, checked only in collectFileInfoList.
         */
        private const val MAX_SHARE_COUNT = 100
        // 10秒
        private const val TIME_OUT_BIND_SYNERGY_SERVICE = 10 * 1000

        /**
         * Relative paths resolved against the external storage directory by fileExists.
         */
        const val ROM_PC_CONNECT_DOWNLOAD: String = "Download/Multi-Screen Connect/"

        const val ROM_PC_CONNECT_DOWNLOAD_MSC: String = "Download/PC Connect/"

        /**
         * Synchronized lazy creation guarantees one controller even if first accessed from several
         * threads.
         */
        val controller: PCConnectController by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PCConnectController()
        }

        /**
         * Separate manager instance used only by isPCConnectSupport, independent of the
         * controller's provider.
         */
        val synergyManager: SynergyClientManager by lazy {
            SynergyClientManager(MyApplication.context)
        }

        /**
         * Cached result of the feature check; it stays null if the check throws, so the next call
         * retries.
         */
        private var padSupportFlag : Boolean? = null

        /**
         * 判断远端是否支持PC连接, 该方法需要在app处于前台时执行
         *
         * @return True if support pc connect, other false.
         */
        fun isPCConnectSupport(): Boolean {
            // Only user id 0 is supported; other users get false without querying the service.
            if (FileManagerUtils.getUserId() != 0) {
                FileLogger.error(TAG, "isPCConnectSupport isn't admin user")
                return false
            }
            var result = false
            try {
                // Any exception from the service query is logged and reported as unsupported.
                result = synergyManager.isSynergyEnabled()
                FileLogger.warn(TAG, "isPCSupport $result")
            } catch (e: Exception) {
                FileLogger.exception(TAG, "isPCSupport error", e)
            }
            return result
        }

        fun isPadConnectSupport(): Boolean {
            if (padSupportFlag == null) {
                try {
                    padSupportFlag = FeatureCompat.hasSystemFeature(
                        "oplus.software.padconnect.support"
                    )
                    FileLogger.warn(TAG, "isPadSupport $padSupportFlag")
                } catch (e: Exception) {
                    FileLogger.exception(TAG, "isPadConnectSupport failed: ${e.message}", e)
                }
            }
            // A failed check reports false without caching it.
            return padSupportFlag ?: false
        }

        fun fileExists(path: String): Boolean {
            // The path is resolved under the external SD directory, so callers pass relative paths
            // such as the download constants.
            val externalSDDir: String = VolumeEnvironment.resolveExternalSdDir(MyApplication.context)
            return File(externalSDDir, path).exists()
        }

        fun hasPCConnectDirectory(): Boolean {
            return try {
                // True if either of the two download directories exists; the second is checked
                // only when the first is missing.
                fileExists(ROM_PC_CONNECT_DOWNLOAD) || fileExists(ROM_PC_CONNECT_DOWNLOAD_MSC)
            } catch (e: IOException) {
                FileLogger.debug(TAG, "isDirExist failed: ${e.message}")
                false
            }
        }

        private fun checkIsPadConnect(controller: PCConnectController) {
            var padConnectState: Int
            try {
                // A missing setting reads as 0, and any failure also sets 0, so both count as no
                // pad connected.
                padConnectState = SettingsProvider.getInt(
                    MyApplication.context.getContentResolver(), "pad_connect_state", 0)
                FileLogger.debug(TAG, "check Is Pad Connect  sate:$padConnectState")
            } catch (th: Throwable) {
                padConnectState = 0
                FileLogger.error(TAG, "checkIsPadConnect: get screen pad cast state failed, ${th.message}")
            }
            // Writes the controller's field directly from the companion, which is how observer
            // callbacks update padConnected.
            controller.padConnected = padConnectState
        }
    }

    fun asActivity(owner: LifecycleOwner): Activity? {
        // Fragments resolve to their host activity; other owner types give null, which disables
        // toasts.
        return when (owner) {
            is ComponentActivity -> owner
            is Fragment -> owner.activity
            else -> null
        }.also {
            FileLogger.debug(TAG, "asActivity owner:$owner context:$it")
        }
    }

    fun createRemoteCallback(): FileTransferCallback {
        // Most callbacks only log. getFileInfoList always returns an empty list, and only
        // onFileOpenSaved changes files or data.
        return object : FileTransferCallback {

            override fun onFileOpen(file: LocalFileInfo?) {
                FileLogger.debug(TAG, "onFileOpen: ${file?.filePath}")
            }

            override fun getFileInfoList(display: LocalDisplayInfo?): MutableList<LocalFileInfo> {
                return mutableListOf()
            }

            override fun onFileOpenSuccess(file: LocalFileInfo?) {
                FileLogger.debug(TAG, "onFileOpenSuccess: ${file?.filePath}")
            }

            override fun onDisplayStateChange(state: DisplayState?) {
                FileLogger.debug(TAG, "onDisplayStateChange: $state")
            }

            override fun onFileOpenFail(file: LocalFileInfo?) {
                FileLogger.debug(TAG, "onFileOpenFail: ${file?.filePath}")
            }

            override fun onFileOpenSaved(oldPath: String?, newPath: String?): Boolean {
                FileLogger.debug(TAG, "onFileOpenSaved: current=$oldPath, target=$newPath")
                // The move result goes back to the service, and helper data reloads whether or not
                // the move succeeded.
                val result = PCConnectDataHelper.moveFile(oldPath, newPath)
                dataHelperHolder.loadData()
                return result
            }
        }
    }
}
