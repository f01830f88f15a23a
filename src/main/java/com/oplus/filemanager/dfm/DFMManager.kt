/*
 * Wraps the DfsManager singleton in a process-wide object that tracks one remote device's
 * connection and passes its events on to listeners. init registers dfsCallback with DfsManager,
 * and the service then drives that callback. The callback stores the device metadata, moves an
 * integer status through changeStatus, and sets the atomic flags remoteFileReady, p2pConnectOpen
 * and idle. Callers read this shared state through getters and bundles, and
 * openP2pConnectAndWaitDFSReady blocks, polling p2pConnectOpen until the files-ready callback
 * clears it. Device-level disconnects go through resetState, which clears the device and flags;
 * disconnectAndBroadcast also sends a broadcast through the weakly held context.
 */
package com.oplus.filemanager.dfm

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import listener.DfmListener
import com.oplus.dfs.service.DfsManager
import com.oplus.dfs.util.inf.FileDisconnectReason
import app.dfs.DfsFileEntry
import listener.DfmFileChangeListener
import listener.DfmFileDisconnectListener
import listener.DfmRemoteFileReadListener
import listener.StatusListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.BiConsumer
import java.util.function.Consumer

object DFMManager {

    private const val TAG = "DFMManager"

    /**
     * Held weakly, so the singleton does not keep the Context reachable; disconnectAndBroadcast
     * skips its broadcast once the Context is gone.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * Only the last consumer given to registerConsumer is kept. It receives the device bundle from
     * notifyDeviceInfo and an empty Bundle from resetState, and exit sets it to null.
     */
    private var bundleConsumer: Consumer<Bundle>? = null

    @Volatile
    var remoteDevice: DfsFileEntry? = null
        private set

    /**
     * Receives (1, conflict code) on a P2P conflict and (2, -1) when P2P is in use; the
     * copy-on-write list lets callbacks iterate while listeners are added or removed.
     */
    var connectionListeners: MutableList<BiConsumer<Int, Int>> = CopyOnWriteArrayList()
    @JvmStatic
    var fileChangeListeners: MutableList<DfmFileChangeListener> = CopyOnWriteArrayList()
    /**
     * Notified from changeStatus, and only when the status value actually changes.
     */
    private var statusListeners: MutableList<StatusListener> = CopyOnWriteArrayList()
    /**
     * The handler passed to DfsManager in init. Its step logs give the expected order: service
     * connected, remote supported, metadata, then files ready.
     */
    private var dfsCallback: DfmListener = object : DfmListener {
        override fun onDfsServiceConnected() {
            Log.d(TAG, "step1 -> onDfmServiceStart")
        }

        override fun onRemoteSupported() {
            Log.d(TAG, "step2 -> onDfmRemoteSupport")

        }

        override fun onRemoteMetaData(deviceInfo: DfsFileEntry?) {
            // Measured from the start time that init sets when needInit is true; e.g. a start at
            // 1000 ms and metadata at 3500 ms give connectTime 2500.
            connectTime = System.currentTimeMillis() - connectStartTime
            Log.d(TAG, "step3 -> onDfmRemoteMetaData deviceInfo $deviceInfo")
            deviceInfo?.let {
                // Assigned before notifyDeviceInfo, which reads remoteDevice to build the bundle.
                remoteDevice = deviceInfo
                notifyDeviceInfo()
                val name = it.name
                val path = it.path
                val type = it.type
                // modifiedTime is read as the total size and size as the free space, matching the
                // bundle keys.
                val total = it.modifiedTime
                val freeSpace = it.size
                changeStatus(2)
                Log.d(
                    TAG,
                    "onDfmRemoteMetaData name:$name path:$path total:$total freeSpace:$freeSpace type:$type"
                )
                // A P2P request made before any metadata had arrived was deferred by
                // openRemoteDfsP2pConnect; it is issued here, now that connectTime is set.
                if (remoteDfsP2pPending) {
                    remoteDfsP2pPending = false
                    openRemoteDfsP2pConnect()
                }
            }
        }

        override fun onRemoteFileReady() {
            Log.w(TAG, "step4 -> onDfmRemoteFileReady")
            // The callback runs before the flags change, so a listener that reads remoteFileReady
            // inside it still sees the previous value.
            remoteFileReadyCallback?.onRemoteFileReady()
            remoteFileReady.set(true)
            // Clearing this ends the polling loop in openP2pConnectAndWaitDFSReady, which then
            // returns remoteFileReady.
            p2pConnectOpen.set(false)
            idle.set(true)
            changeStatus(3)
        }

        override fun onRemoteFileChanged() {
            Log.d(TAG, "onDfmRemoteFileChange")
            fileChangeListeners.forEach {
                it.onFileChanged()
            }
        }

        // Keeps remoteDevice and connectTime. It only clears the connection flags, marks the
        // manager not idle and moves to status 4.
        override fun onFileDisconnect(reason: FileDisconnectReason?) {
            Log.w(TAG, "onDfmFileDisconnect: $reason")
            fileDisconnectCallback?.onFileDisconnect(DFMFileDisconnectReason.fromReason(reason))
            idle.set(false)
            resetConnectionFlags()
            changeStatus(4)
        }

        // Device disconnect, service start failure and service death all take the same path: reset
        // state, broadcast, then status -1.
        override fun onRemoteDeviceDisconnected() {
            Log.w(TAG, "onDfmRemoteDeviceDisconnected")
            disconnectAndBroadcast()
            changeStatus(-1)
        }

        override fun onP2PConnectionConflict(code: Int) {
            Log.d(TAG, "onDfmP2PConnectionConflict: $code")
            // The status changes before listeners are told, so they see -3 from getStatus.
            changeStatus(-3)
            for (listener in connectionListeners) {
                listener.accept(1, code)
            }

        }

        // Tells connection listeners but leaves the status unchanged.
        override fun onP2PUsed() {
            Log.d(TAG, "onDfmP2PUsed")
            for (listener in connectionListeners) {
                listener.accept(2, -1)
            }

        }

        override fun onServiceStartFailed() {
            Log.w(TAG, "onDfmServiceFail")
            disconnectAndBroadcast()
            changeStatus(-1)
        }

        override fun onDfsDeath() {
            Log.w(TAG, "onDfmDeath")
            disconnectAndBroadcast()
            changeStatus(-1)

        }
    }

    /**
     * 接口回调：
     */
    @JvmStatic
    var remoteFileReadyCallback: DfmRemoteFileReadListener? = null
    /**
     * Receives the local enum form of each file-disconnect reason before the flags are reset.
     */
    @JvmStatic
    var fileDisconnectCallback: DfmFileDisconnectListener? = null

    @JvmStatic
    var connectStartTime = 0L
    /**
     * Milliseconds from connectStartTime to the arrival of metadata; 0 means no metadata since the
     * last reset, and openRemoteDfsP2pConnect then defers its request.
     */
    var connectTime = 0L
    /**
     * Set by openRemoteDfsP2pConnect while connectTime is 0, and cleared by onRemoteMetaData when
     * it replays the request; resetState leaves it as it is.
     */
    @JvmStatic
    var remoteDfsP2pPending = false

    //通信是否准备OK
    val remoteFileReady = AtomicBoolean(false)

    //是否已发起p2p连接，等待远端文件就绪
    val p2pConnectOpen = AtomicBoolean(false)

    //openP2pConnectAndWaitDFSReady 是否正在等待（最多20s）
    private val waitTimeOut = AtomicBoolean(false)

    //默认空闲，接收dfs报错后切换为非闲置状态
    val idle = AtomicBoolean(true)

    //状态：-3 p2p连接冲突，-1 异常断开，0 空闲，1 初始化，2 已获取远端元数据，3 远端文件就绪，4 文件连接断开
    private val status = AtomicInteger(0)
    /**
     * Holds the previous status, so that changeStatus can report the transition.
     */
    private val lastStatus = AtomicInteger(status.get())

    /**
     * Uses the same keys as registerConsumer and deviceBundle. If remoteDevice is null,
     * return@apply leaves the Bundle empty, and the empty Bundle is still passed to the consumer.
     */
    @JvmStatic
    private fun notifyDeviceInfo() {
        val bundle = Bundle().apply {
            val device = remoteDevice ?: return@apply
            putString("device_name", device.name)
            putString("mount_path", device.path)
            putLong("available_size", device.size)
            putLong("total_size", device.modifiedTime)
            putInt("device_type", device.type)
            putLong("connect_time", connectTime)
        }
        bundleConsumer?.accept(bundle)
    }

    /**
     * 第一步
     */
    @JvmStatic
    fun init(context: Context, needInit: Boolean) {
        Log.d(TAG, "init needInit:$needInit")
        // Kept weakly; it is used only for the disconnect broadcast.
        contextRef = WeakReference(context)
        // With needInit, the connect timer starts and the status becomes 1 before DfsManager.init,
        // so metadata that arrives later is timed from this call.
        if (needInit) {
            connectStartTime = System.currentTimeMillis()
            changeStatus(1)
        }
        DfsManager.getInstance().apply {
            init(context, dfsCallback, needInit)
        }
    }


    /**
     * Replaces any earlier consumer and returns a snapshot of the current device, which is an
     * empty Bundle when no device is known.
     */
    @JvmStatic
    fun registerConsumer(consumer: Consumer<Bundle>): Bundle {
        bundleConsumer = consumer
        return Bundle().apply {
            val device = remoteDevice ?: return@apply
            putString("device_name", device.name)
            putString("mount_path", device.path)
            putLong("total_size", device.modifiedTime)
            putLong("available_size", device.size)
            putInt("device_type", device.type)
            putLong("connect_time", connectTime)
            Log.e(TAG, "dfs name = ${device.name}; path = ${device.path}")

        }
    }


    @JvmStatic
    fun getStatus(): Int {
        return status.get()
    }

    /**
     * False only from a file disconnect until the next files-ready event; resetState does not
     * restore it.
     */
    val isIdle get() = idle.get()

    @JvmStatic
    val availableSize: Long?
        get() = remoteDevice?.size

    @JvmStatic
    val remoteDeviceName: String?
        get() = remoteDevice?.name

    @JvmStatic
    val mountPath: String?
        get() = remoteDevice?.path


    @JvmStatic
    val totalSize
        get() = remoteDevice?.modifiedTime

    /**
     * Yields the same value as mountPath.
     */
    @JvmStatic
    val safeMountPath get() = remoteDevice?.let { it.path }

    /**
     * Returns null when no device is known, where registerConsumer returns an empty Bundle
     * instead. The inner check reads the volatile field again in case it was cleared in between.
     */
    @JvmStatic
    val deviceBundle: Bundle?
        get() {
            return if (remoteDevice == null) null
            else Bundle().apply {
                val device = remoteDevice ?: return@apply
                putString("device_name", device.name)
                putString("mount_path", device.path)
                putLong("total_size", device.modifiedTime)
                putLong("available_size", device.size)
                putInt("device_type", device.type)
                putLong("connect_time", connectTime)
            }
        }

    /**
     * Starts the DFS service; results arrive through dfsCallback, not as a return value.
     */
    @JvmStatic
    fun openConnect() {
        Log.w(TAG, "openConnect")
        DfsManager.getInstance().runDfsService()
    }

    @JvmStatic
    fun openRemoteDfsP2pConnect() {
        Log.w(TAG, "openRemoteDfsP2pConnect connectTime $connectTime")
        // With connectTime 0, the request is only recorded for onRemoteMetaData to replay.
        // Otherwise p2pConnectOpen is set before the call, so the wait loop sees a pending
        // connection.
        if (connectTime == 0L) {
            remoteDfsP2pPending = true
        } else {
            p2pConnectOpen.set(true)
            Log.w(TAG, "openDfsP2pConnect remoteDfsP2PConnect invoked")
            DfsManager.getInstance().remoteDfsP2PConnect()
        }
    }

    /**
     *  返回dfs是否数据准备好了
     */
    @JvmStatic
    fun openP2pConnectAndWaitDFSReady(waitIfHaveDFS: Boolean = true): Boolean {
        Log.w(
            TAG, "openP2pConnectAndWaitDFSReady, ignoreWaiting: $waitIfHaveDFS" +
                    ", remoteFileReady ${remoteFileReady.get()} isOpenConnection ${p2pConnectOpen.get()} isWaitTimeOut ${waitTimeOut.get()} remoteDevice $remoteDevice"
        )
        // Checks run in order: no device gives false; files already ready give true; while another
        // call is still waiting (waitTimeOut set), waitIfHaveDFS makes this call return false at
        // once rather than start a second wait.
        if (remoteDevice == null) return false
        if (remoteFileReady.get()) return true
        if (!remoteFileReady.get() && waitTimeOut.get() && waitIfHaveDFS) {
            return false
        }
        // If the request is deferred for lack of metadata, p2pConnectOpen stays false, the loop
        // below does not run, and the result is the current remoteFileReady.
        if (!p2pConnectOpen.get()) {
            openRemoteDfsP2pConnect()
        }
        var timeOut = false
        var count = 0
        // Sleeps one second per pass for at most 20 passes, blocking the caller. E.g. if files are
        // ready after 5 s, onRemoteFileReady clears the flag and the loop exits with count 5.
        while (p2pConnectOpen.get()) {
            if (count < 20) {
                waitTimeOut.set(true)
                sleepSeconds(1)
                count++
            } else {
                timeOut = true
                break
            }
        }
        // Clears the in-progress marker so that later calls may wait again.
        waitTimeOut.set(false)
        Log.d(
            TAG,
            "openConnectAndWaitFileReady end. remoteFileReady ${remoteFileReady.get()}" + ", timeOut $timeOut,  count $count"
        )

        // On timeout the pending flag is dropped, so the next call issues a fresh P2P request.
        if (timeOut) {
            p2pConnectOpen.set(false)
        }
        return remoteFileReady.get()
    }

    /**
     * An interrupt is only logged, so the caller's loop goes on and counts the shortened sleep as
     * one pass.
     */
    @JvmStatic
    private fun sleepSeconds(seconds: Long) {
        try {
            val sleepMs = TimeUnit.SECONDS.toMillis(seconds)
            Thread.sleep(sleepMs)
        } catch (e: InterruptedException) {
            Log.e(TAG, "sleep error", e)
        }

    }

    @JvmStatic
    fun listFiles(mountPath: String): Array<String>? {
        // Returns null until a device is known and its files are ready.
        return if (remoteDevice == null || !remoteFileReady.get()) {
            null
        } else DfsManager.getInstance().listFileNames(mountPath)
    }

    @JvmStatic
    fun isRemoteSupportDortaVan(): Boolean {
        val result = DfsManager.getInstance().isRemoteReady
        Log.d(TAG, "isRemoteSupportDortaVan $result")
        return result
    }

    @JvmStatic
    fun addConnectionListener(listener: BiConsumer<Int, Int>) {
        // Skips duplicates, so each listener is called once per event.
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener)
        }
    }

    /**
     * A null listener is ignored and duplicates are skipped.
     */
    @JvmStatic
    fun addFileChangeListener(listener: DfmFileChangeListener?) {
        listener?.let {
            if (!fileChangeListeners.contains(listener)) {
                fileChangeListeners.add(listener)
            }
        }
    }

    @JvmStatic
    fun addStatusListener(listener: StatusListener?) {
        listener?.let {
            if (!statusListeners.contains(listener)) {
                statusListeners.add(listener)
            }
        }
    }


    /**
     * 仅重置当前设备状态，最后重置remoteDevice/connectTime
     */
    @JvmStatic
    fun resetState() {
        // Sends an empty Bundle first so the consumer learns the device is gone. It then clears
        // the flags, and last remoteDevice and connectTime, so a later P2P request waits for new
        // metadata. Status and idle are left as they are.
        Bundle().apply {
            bundleConsumer?.accept(this)
        }
        resetConnectionFlags()
        remoteDevice = null
        connectTime = 0L
    }

    @JvmStatic
    fun removeFileChangeListener(listener: DfmFileChangeListener?) {
        listener?.let {
            fileChangeListeners.remove(it)
        }
    }


    @JvmStatic
    fun removeStatusListener(listener: StatusListener?) {
        listener?.let {
            statusListeners.remove(it)
        }
    }

    /**
     * 连接情况回调：第一个参数 1=p2p连接冲突，第二个参数为冲突码；
     * 第一个参数 2=p2p已被dfs占用，第二个参数固定为-1
     */
    @JvmStatic
    fun removeConnectionListener(listener: BiConsumer<Int, Int>) {
        connectionListeners.remove(listener)
    }

    @JvmStatic
    val isConnected get() = getStatus() == 3
    /**
     * True once metadata has arrived (status 2) or the files are ready (status 3).
     */
    @JvmStatic
    val isConnectingOrConnected get() = getStatus().let { it == 3 || it == 2 }

    /**
     * Records the old value, then stores the new one; nothing is reported when the value repeats.
     * Each listener gets onStatusChanged(old, new), then onConnectionChanged(false) on leaving 3,
     * or else onConnectionChanged(true) on entering 2. E.g. 3→4 reports (3, 4) and false; 1→2
     * reports (1, 2) and true; 3→2 reports false only; 2→3 reports just (2, 3).
     */
    private fun changeStatus(status: Int) {
        lastStatus.set(this.status.get())
        this.status.set(status)
        Log.i(
            TAG,
            "changeStatus last " + lastStatus.get() + ", current " + this.status.get()
        )
        //僅在狀態改變才通知
        if (this.status.get() != lastStatus.get()) {
            for (listener: StatusListener in statusListeners) {
                listener.onStatusChanged(lastStatus.get(), this.status.get())
                if (lastStatus.get() == 3 && status != 3) {
                    listener.onConnectionChanged(false)
                } else if (status == 2) {
                    listener.onConnectionChanged(true)
                }
            }
        }
    }

    /**
     * Resets the device state, then sends the disconnect action only if the Context is still
     * reachable; the intent carries no extras.
     */
    @JvmStatic
    fun disconnectAndBroadcast() {
        resetState()
        contextRef?.get()?.let {
            val intent = Intent()
            intent.action = "com.oplus.filemanger.dfm.ACTION_DFS_DISCONNECT"
            it.sendBroadcast(intent)
        }

    }

    @JvmStatic
    fun getAuthorizedUri(mountPath: String, context: Context): Uri {
        return DfsManager.getInstance().getAuthorizedUriFromFile(context, mountPath)
    }

    /**
     * Clears the three connection flags but not idle or the status; both file disconnects and
     * resetState use it.
     */
    private fun resetConnectionFlags() {
        remoteFileReady.set(false)
        p2pConnectOpen.set(false)
        waitTimeOut.set(false)
    }

    @JvmStatic
    fun exit() {
        Log.d(TAG, "exit")
        resetState()
        bundleConsumer = null
        DfsManager.getInstance().unInit()
    }
}
