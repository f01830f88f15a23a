/*
 * Stands in for a remote-device file service using fixed data: three seeded devices, two canned
 * directory listings, and download control handed to MockDownloadManager. ensureDevicesLoaded
 * fills the device list once, on first need, and setProgressListener and getSettings then share
 * it. The listings are rebuilt on every call, with timestamps counted back from the current time.
 * Several calls wait to imitate latency, some by blocking the caller's thread (queryFiles,
 * getCurrentLinkedUserPath) and some inside GlobalScope coroutines (setProgressListener,
 * startTransfer). queryCount, refreshSize and requestSize resume, pause and cancel the download
 * that startBatch begins.
 */
package com.oplus.filemanager.remotedevice.mock

import android.app.Activity
import android.content.Context
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.state.DeviceState2
import app.state.FileInfo2
import app.filemanager.service.ChangeListener
import app.filemanager.service.FileOperations
import app.filemanager.service.ListCallback
import app.filemanager.service.RangeCallback
import app.filemanager.service.RootPathResult
import app.filemanager.service.SelectionCallback
import app.ui.toolbar.ToolbarListener

object MockRomoteDeviceManager : FileOperations {
    /**
     * Seeded lazily and never cleared, so it outlives destroy; the copy-on-write list lets the
     * coroutine in setProgressListener hand it out while other threads read it.
     */
    private val deviceList = CopyOnWriteArrayList<DeviceState2>()
    /**
     * Holds each registered ListCallback once; destroy empties it.
     */
    private var statusListeners = CopyOnWriteArrayList<ListCallback>()

    override fun init(context: Context) {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "init ")
    }

    override fun bindActivity(activity: Activity) {
        val toolbarListener = Injector.injectFactory<ToolbarListener>()
        toolbarListener?.onResume(activity)
    }

    override fun setProgressListener(callback: (List<DeviceState2>) -> Unit) {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "queryDeviceList")
        // The callback runs about 500 ms later on a coroutine thread, not the caller's, and it
        // receives deviceList itself.
        GlobalScope.launch {
            ensureDevicesLoaded()
            delay(500)
            callback.invoke(deviceList)
        }
    }

    // 添加状态监听器
    override fun addListCallback(callback: ListCallback) {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "addDeviceStatusListener callback $callback")
        // The contains check keeps the same callback from being registered twice.
        if (!statusListeners.contains(callback)) {
            statusListeners.add(callback)
        }
    }

    // 移除状态监听器
    override fun removeListCallback(callback: ListCallback) {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "removeDeviceStatusListener callback $callback")
        if (statusListeners.contains(callback)) {
            statusListeners.remove(callback)
        }
    }

    override fun getSettings() :DeviceState2? {
        // Scans every device and keeps the last one with state 2, so with the seeded list it
        // returns the first device; it returns null only when no device has that state.
        ensureDevicesLoaded()
        var connectedDevice: DeviceState2? = null
        for (dev in deviceList) {
            if (dev.state == 2) {
                connectedDevice = dev
            }
        }
        return connectedDevice
    }

    override fun grantPermission(context: Context, deviceId: String?) {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "jumpPasswordPage context $context, deviceId $deviceId")
    }

    override fun getPath(deviceId: String): String {
        return ""
    }

    override fun destroy() {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "destory")
        statusListeners.clear()
    }

    override fun isAvailable(deviceId: String?) : Boolean {
        return false
    }

    override fun isLocked(deviceId: String) : Boolean {
        return false
    }

    override fun disconnect() {
        FileLogger.debugWithTag("MockRomoteDeviceManager", "disconnect")
    }

    override fun queryFiles(deviceId: String, dirPath: String?, page: Int, pageSize: Int): List<FileInfo2> {
        // Blocks the calling thread for two seconds and ignores every argument; each query returns
        // the same four entries of the second-level folder.
        Thread.sleep(2000)
        return getSecondLevelFileList()
    }

    override fun queryCount(deviceId: String, type: Int, callback: RangeCallback?) {
        // Resumes a paused mock download: running is set again, the download thread is unparked,
        // and the callback gets onRangeChanged(4, 1000).
        MockDownloadManager.continueDownload(callback)
    }

    override fun openFile(activity: Activity, deviceId: String) {
    }

    override fun requestSize(deviceId: String, type: Int, callback: RangeCallback?) {
        // Cancels the mock download; the thread is unparked so that a paused loop sees the flag at
        // once, and the callback gets onRangeChanged(2, 1000).
        MockDownloadManager.cancelDownload(callback)
    }

    override fun startBatch(
        deviceId: String,
        downloadFilePaths: List<String>,
        savePath: String,
        callback: ChangeListener?
    ): Int {
        // Returns 0 at once while the download runs on its own thread; the files are written
        // into savePath. deviceId is not used.
        return MockDownloadManager.startDownload(downloadFilePaths, callback, savePath)

    }

    /**
     * 获取当前关联的用户信息
     */
    override fun getCurrentLinkedUserPath(deviceId: String?, loginResut: Boolean): RootPathResult {
        // Both branches return the same root; a false loginResut only adds a two-second block on
        // the caller's thread first.
        if (loginResut) {
            return RootPathResult(0, "/Users/mock_user", "根目录别名")
        } else {
            Thread.sleep(2000)
        }
        return RootPathResult(0, "/Users/mock_user", "根目录别名")
    }

    override fun refreshSize(deviceId: String, type: Int, callback: RangeCallback?) {
        // Pauses the mock download by clearing running; the loop parks on its next pass, and the
        // callback gets onRangeChanged(3, 1000).
        MockDownloadManager.pauseDownload(callback)
    }

    override fun copyFile(deviceId: String, passwd: String, callback: (Int) -> Unit) {
    }

    /**
     * 获取文件列表
     */
    override fun startTransfer(deviceId: String, dirpath: String, offset: Long, limit: Int, callback: SelectionCallback) {
        val firstLevelDir = "/Users/mock_user"
        val secondeLevelDir = firstLevelDir + File.separator + "测试文件夹1"
        FileLogger.debugWithTag("MockRomoteDeviceManager", "getFileList dirpath $dirpath, firstLevelDir $firstLevelDir, secondeLevelDir $secondeLevelDir")
        var fileList: List<FileInfo2> = ArrayList()
        // The prefix test ignores case, but the second-level test is an exact match, so any path
        // under the root other than that exact folder gets the root list, including deeper paths
        // such as the folder inside it.
        if (dirpath.startsWith(firstLevelDir, true) && dirpath != secondeLevelDir) {
            FileLogger.debugWithTag("MockRomoteDeviceManager", "getFileList firstIn")
            fileList = getRootFileList()
        } else if (dirpath == secondeLevelDir) {
            FileLogger.debugWithTag("MockRomoteDeviceManager", "getFileList secondIn")
            fileList = getSecondLevelFileList()
        } else {
            FileLogger.debugWithTag("MockRomoteDeviceManager", "getFileList other")
            fileList = emptyList()
        }
        // offset and limit are ignored; the chosen list is delivered with result 0 after about one
        // second on a coroutine thread, so this method returns before the callback fires.
        GlobalScope.launch {
            delay(1000)
            val result = 0
            callback.onSelectionChanged(fileList, result)
        }
    }

    /**
     * 构造根目录的模拟文件列表
     */
    fun getRootFileList(): MutableList<FileInfo2> {
        // New objects are built on each call, always in the order folder, photo, video, document,
        // recent folder.
        val fileList = mutableListOf<FileInfo2>()
        val testFolder1 = createTestFolder()
        val photoFile = createPhotoFile()
        val videoFile = createVideoFile()
        val docFile = createDocFile()
        val dirFile = createRecentDir()
        fileList.add(testFolder1)
        fileList.add(photoFile)
        fileList.add(videoFile)
        fileList.add(docFile)
        fileList.add(dirFile)
        FileLogger.debugWithTag("MockRomoteDeviceManager", "getRootFileList $fileList")
        return fileList
    }

    /**
     * 构造二级目录的模拟文件列表
     */
    fun getSecondLevelFileList(): MutableList<FileInfo2> {
        val fileList = mutableListOf<FileInfo2>()
        // name is set first inside apply so that the path line can append it.
        val testFolder2 = FileInfo2().apply {
            name = "测试文件夹2"
            path = "/Users/mock_user" + File.separator + "测试文件夹1" + File.separator + name
            parentPath = ""
            // Only the last factor is Long, but the Int product 5*365*24*60*60 = 157,680,000 fits,
            // so multiplying by 1000L gives the millisecond offset in Long without overflow.
            createTime = System.currentTimeMillis() - 5 * 365 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = true
            fileType = 5
            alias = "别名文件夹2"
        }
        val photoFile = FileInfo2().apply {
            name = "照片.jpg"
            path = "/Users/mock_user" + File.separator + "测试文件夹1" + File.separator + name
            parentPath = ""
            fileSize = 12129832L
            createTime = System.currentTimeMillis() - 35 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = false
        }
        val videoFile = FileInfo2().apply {
            name = "视频.mp4"
            path = "/Users/mock_user" + File.separator + "测试文件夹1" + File.separator + name
            parentPath = ""
            fileSize = 19983872L
            createTime = System.currentTimeMillis() - 5 * 30 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = false
            duration = 48045695L
        }
        val docFile = FileInfo2().apply {
            name = "文档.doc"
            path = "/Users/mock_user" + File.separator + "测试文件夹1" + File.separator + name
            parentPath = ""
            fileSize = 1048987L
            createTime = System.currentTimeMillis() - 5 * 30 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = false
        }
        fileList.add(testFolder2)
        fileList.add(photoFile)
        fileList.add(videoFile)
        fileList.add(docFile)
        FileLogger.debugWithTag("MockRomoteDeviceManager", "getSecondLevelFileList $fileList")
        return fileList
    }

    /**
     * 创建设备列表数据
     */
    @Synchronized
    private fun ensureDevicesLoaded() {
        // Being synchronized, the check-then-add means that callers racing on first use seed the
        // three devices only once.
        if (deviceList.isNotEmpty()) return
        val dev1 = DeviceState2().apply {
            deviceId = "test_remote_device_id_kadacadcfdaddfcllsd"
            deviceName = "小欧的macbook"
            // state 2 is the value getSettings looks for, so this device is the one it returns.
            state = 2
            deviceType = 11
            linkType = 1
        }
        val dev2 = DeviceState2().apply {
            deviceId = "test_remote_2_device_id_kadacadcfdaddfcllsd"
            deviceName = "小欧2的macbook"
            state = 0
            deviceType = 11
            linkType = 1
        }
        val dev3 = DeviceState2().apply {
            deviceId = "test_remote_3_device_id_kadacadcfdaddfcllsd"
            deviceName = "小欧3的macbook"
            state = 1
            deviceType = 11
            linkType = 1
        }
        deviceList.add(dev1)
        deviceList.add(dev2)
        deviceList.add(dev3)
    }

    private fun createTestFolder(): FileInfo2 {
        val data = FileInfo2()
        data.apply {
            name = "测试文件夹1"
            path = "/Users/mock_user" + File.separator + name
            parentPath = ""
            // Unlike the other entries, this folder's times are the moment of the call, so it
            // always appears newest.
            createTime = System.currentTimeMillis()
            modifyTime = createTime
            accessTime = createTime
            isFolder = true
            fileType = 3
            alias = "别名文件夹1"
        }
        return data
    }

    private fun createPhotoFile(): FileInfo2 {
        val data = FileInfo2()
        data.apply {
            name = "照片.jpg"
            path = "/Users/mock_user" + File.separator + name
            parentPath = ""
            fileSize = 15900L
            createTime = System.currentTimeMillis() - 5 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = false
            fileType = 0
        }
        return data
    }

    private fun createVideoFile(): FileInfo2 {
        val data = FileInfo2()
        data.apply {
            name = "视频.mp4"
            path = "/Users/mock_user" + File.separator + name
            parentPath = ""
            fileSize = 134987L
            createTime = System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = false
            fileType = 0
            duration = 2400676L
        }
        return data
    }

    private fun createDocFile(): FileInfo2 {
        val data = FileInfo2()
        data.apply {
            name = "文档.doc"
            path = "/Users/mock_user" + File.separator + name
            parentPath = ""
            fileSize = 14532223L
            createTime = System.currentTimeMillis() - 35 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = false
            fileType = 0
        }
        return data
    }

    private fun createRecentDir(): FileInfo2 {
        val data = FileInfo2()
        data.apply {
            name = "最近使用"
            // This path is not under /Users/mock_user, so passing it to startTransfer matches
            // neither branch and yields an empty list.
            path = "recent_use_dir"
            parentPath = ""
            createTime = System.currentTimeMillis() - 5 * 30 * 24 * 60 * 60 * 1000L
            modifyTime = createTime
            accessTime = createTime
            isFolder = true
            fileType = 6
        }
        return data
    }
}
