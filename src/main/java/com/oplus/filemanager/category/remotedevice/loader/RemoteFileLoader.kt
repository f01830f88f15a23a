/*
 * Loads one page of a remote device's directory listing on the loader's background thread and
 * returns it, sorted, in a RemoteLoadResult. The caller sets the device id, path and page before
 * loading. loadInBackground checks the network, converts the UI path to an SDK path and starts a
 * transfer through an injected FileOperations. It then blocks on a monitor object until
 * LoadCallback fills the shared list and map, sets the done flag and notifies, or until 10 seconds
 * pass. Each stage writes an error code into the result, and items are sorted, with a recent-use
 * directory first, only when StateChecks reports completion.
 */
package com.oplus.filemanager.category.remotedevice.loader

import android.content.Context
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.filemanager.service.FileOperations
import app.filemanager.service.SelectionCallback
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.sort.SortHelper
import app.state.FileInfo2
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PathUtils
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class RemoteFileLoader(context: Context) : AsyncCursorLoader(context) {
    private var remoteDeviceId: String? = null
    private var loadPath: String? = null
    /**
     * Stays -1 until setCurrentPage is called, and is passed unchanged to startTransfer together
     * with pageSize.
     */
    private var page: Long = -1
    private var pageSize: Int = 30

    override fun loadInBackground(): RemoteLoadResult {
        // A concurrent list, because the callback thread appends to it while this thread may read
        // it after waking.
        val allFileList = CopyOnWriteArrayList<RemoteFileBean>()
        val resultList = mutableListOf<RemoteFileBean>()
        val hashmap = HashMap<Int?, RemoteFileBean?>()

        FileLogger.d(TAG, "loadInBackground() step1 remoteDeviceId ${this.remoteDeviceId}, loadPath: ${this.loadPath}")
        // The result records the inputs as they are now, so setter calls made during the load do
        // not change it.
        val result = RemoteLoadResult(this.remoteDeviceId, this.loadPath, this.page)
        result.fileMap = hashmap
        result.fileList = resultList

        // Copied into locals so the null checks smart-cast and the values stay fixed for the rest
        // of this load.
        val devicesId = this.remoteDeviceId
        val iuputDir = this.loadPath
        if (devicesId != null && iuputDir != null) {
            prepareHandleBackground(result)
            // prepareHandleBackground only ever sets code 8, when there is no network; StateChecks
            // decides whether that counts as failed.
            if (result.isFailed()) {
                FileLogger.d(TAG, "loadInBackground prepareHandleBackground failed, return ")
                return result
            }
            val inputDirpath = iuputDir
            val sdkPath = PathUtils.convertUiPathToSdkPath(inputDirpath)
            FileLogger.d(TAG, "loadInBackground inputDirpath ${inputDirpath}, sdkPath ${sdkPath}")
            getAndWaitFileList(result, devicesId, sdkPath, allFileList, hashmap)
            if (!result.isCompleted()) {
                return result
            }

            // Copies a snapshot of the concurrent list before sorting.
            resultList.addAll(allFileList.toList())
            //loadcallback ----callback success

            val sortItems = prepareHandleResultBackground(resultList)
            FileLogger.d(TAG, "loadInBackground() step6 order sortItems.size=${sortItems.size}, errorCode ${result.errorCode}, allFileList ${allFileList}, sortItems ${sortItems}")
            result.fileList = sortItems

        } else {
            FileLogger.d(TAG, "loadInBackground devicesId ${devicesId} or inputDir ${iuputDir} null, return ")
            result.errorCode = 4
            return result
        }

        return result
    }

    fun setPath(path: String) {
        loadPath = path
    }

    fun setDeviceId(deviceId: String) {
        remoteDeviceId = deviceId
    }

    fun setCurrentPage(page: Long) {
        this.page = page
    }

    private fun getAndWaitFileList(
        result: RemoteLoadResult,
        devicesId: String,
        sdkPath: String?,
        allFileList: CopyOnWriteArrayList<RemoteFileBean>,
        hashmap: HashMap<Int?, RemoteFileBean?>
    ) {
        // Set to true by LoadCallback before it notifies, so the wait can be skipped or told apart
        // from a timeout.
        val resultMatrix = AtomicBoolean(false)
        runCatching {
            val fileOperations = LazyResolver.injectFactory<FileOperations>()
            if (fileOperations == null) {
                result.errorCode = 7
            } else {
                val waiter = Object()
                val loadCallback = LoadCallback(allFileList, result, resultMatrix, this@RemoteFileLoader, waiter, hashmap)
                // The callback may run inside startTransfer or later on another thread;
                // awaitCallback covers both by checking the flag first.
                fileOperations.startTransfer(devicesId, sdkPath, page, pageSize, loadCallback)

                OptimizeStatisticsUtil.reportLoadStep(1)
                val isInterrupt = awaitCallback(waiter, resultMatrix)
                FileLogger.d(TAG, "loadInBackground step5 onRemoteFileLoaded callback, allFileList size ${allFileList.size}")
                // An empty list with the flag unset means no callback arrived, giving 14 if the
                // wait was interrupted and 5 otherwise. An empty list with the flag set keeps the
                // callback's code.
                if (allFileList.isEmpty() && !resultMatrix.get()) {
                    if (isInterrupt) {
                        FileLogger.d(TAG, "loadInBackground EMPTY, interrupted ")
                        result.errorCode = 14
                    } else {
                        FileLogger.d(TAG, "loadInBackground EMPTY, timeout ")
                        result.errorCode = 5
                    }
                } else if (allFileList.isEmpty() && resultMatrix.get()) {
                    FileLogger.d(TAG, "loadInBackground EMPTY, but not timeout ")
                }
            }
        }.onFailure {
            // Exceptions from injection or startTransfer end the load with code 6.
            FileLogger.e(TAG, "loadInBackground error", it)
            result.errorCode = 6
        }
    }

    /**
     * Returns true only when the wait ends with an InterruptedException. It returns false when the
     * callback had already returned, when notified, or when the 10000 ms wait runs out, and the
     * caller tells those apart by the flag.
     */
    private fun awaitCallback(waiter: Object, resultMatrix: AtomicBoolean): Boolean {
        if (resultMatrix.get()) {
            //callback已经返回，无需等待。
            FileLogger.d(TAG, "loadInBackground step3 result is return, no need to wait")
            return false
        } else {
            try {
                FileLogger.d(TAG, "loadInBackground step3 waiting callback start")
                // Checking the flag again under the lock prevents a lost notify. The callback sets
                // the flag before locking to notify, so a callback that runs between the outer
                // check and this block makes the wait skip.
                synchronized(waiter) { if (!resultMatrix.get()) waiter.wait(10000) }
            } catch (e: Throwable) {
                FileLogger.w(TAG, "loadInBackground step3 interrupted", e)
                // Any other throwable is reported as not interrupted, so the caller treats it like
                // a timeout.
                return e is InterruptedException
            }
            return false
        }
    }

    class LoadCallback(
        private val allFileList: CopyOnWriteArrayList<RemoteFileBean>,
        private val result: RemoteLoadResult,
        private val resultMatrix: AtomicBoolean,
        private val loader: RemoteFileLoader,
        private val waiter: Object,
        private val hashmap: HashMap<Int?, RemoteFileBean?>
    ) : SelectionCallback {

        /**
         * Only errorCode 0 adds items, but any code is copied into the result before the waiter is
         * released. Beans whose paths give the same key overwrite each other in the map, while the
         * list keeps them all.
         */
        override fun onSelectionChanged(list: List<FileInfo2>, errorCode: Int) {
            if (errorCode == 0) {
                FileLogger.d(TAG, "loadInBackground step4 callback suc")
                val formatList: List<RemoteFileBean> = list.map { info ->
                    val bean = RemoteFileBean(info)
                    val key = loader.getItemKey(bean)
                    if (key != null) {
                        hashmap[key] = bean
                    }
                    bean
                }
                allFileList.addAll(formatList)
            }
            result.errorCode = errorCode
            FileLogger.d(TAG, "loadInBackground step4 onRemoteFileLoaded callback, allFileList size ${allFileList.size}")
            // Must be set before signalWaiter so that a waiter re-checking under the lock sees it.
            resultMatrix.set(true)
            loader.signalWaiter(waiter)
        }
    }

    private fun signalWaiter(waiter: Object) {
        synchronized(waiter) { waiter.notify() }
    }

    private fun prepareHandleBackground(result: RemoteLoadResult) {
        if (!DeviceStatusUtils.isNetworkConnected(MyApplication.context)) {
            result.errorCode = 8
            FileLogger.d(TAG, "prepareHandleBackground net work error")
        }
    }

    private fun prepareHandleResultBackground(sortItems: List<RemoteFileBean>): List<RemoteFileBean> {
        FileLogger.d(TAG, "preHandleResultBackground start")
        printList(sortItems)
        // Type and order come from the remote key, while the directory order uses the type saved
        // under "browser_last".
        val sortType = SortPrefs.getSortType(MyApplication.context, SortRecordModeFactory.getRemoteMacKey())
        val sortOrder = SortPrefs.getSortOrder(SortRecordModeFactory.getRemoteMacKey())
        val dirOrder = SortPrefs.getSortType(MyApplication.context, "browser_last")
        // 分离最近使用文件夹
        val recentUseFile = sortItems.firstOrNull { kotlin.with(it) { isRecentUseDir() } }
        val otherDirs = sortItems.filter { !kotlin.with(it) { isRecentUseDir() } }.toMutableList()
        // sortOrder is the saved descending flag, so the comparator is ascending when it is false.
        @Suppress("UNCHECKED_CAST")
        SortHelper.sortFilesByCategory(otherDirs as MutableList<BaseFileBean>, sortType, dirOrder, !sortOrder)


        val finalItems = mutableListOf<RemoteFileBean>()
        if (recentUseFile != null) {
            finalItems.add(recentUseFile)
        }

        (finalItems as MutableList<in RemoteFileBean?>).addAll(otherDirs)
        FileLogger.d(TAG, "preHandleResultBackground end")
        printList(finalItems)
        return finalItems
    }

    private fun printList(sortItems: List<RemoteFileBean?>) {
        FileLogger.d(TAG, "printList start")
        sortItems.forEachIndexed { index, item ->
            FileLogger.d(TAG, "index $index, bean $item")
        }
        FileLogger.d(TAG, "printList end")
    }

    /**
     * Lowercases the path with the default locale before hashing, so "/A/b.txt" and "/a/B.txt" get
     * the same key. A null or empty path gives null and is left out of the map.
     */
    private fun getItemKey(bean: BaseFileBean): Int? {
        val path = bean.path
        if (path == null || path.isEmpty()) {
            return null
        }
        val currentLocale = Locale.getDefault()
        return path.lowercase(currentLocale).hashCode()
    }

    companion object {
        private const val TAG = "RemoteFileLoader"
    }

}
