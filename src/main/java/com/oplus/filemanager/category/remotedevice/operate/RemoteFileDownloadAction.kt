/*
 * Runs a download from a remote device as a background action that pauses for user decisions.
 * doInBackground rejects empty, oversized or channel-blocked requests and may post a mobile-data
 * or notification-permission dialog to the observer. It then hands paths and sizes to
 * RemoteFileDownloadDispatcher. Each pause is a wait on a shared lock, released by a dialog
 * callback, a connected state from progressListener or notifyDismissed. isFileTooLarge fills
 * totalSize and checkIsMobileTraffic reads it, so those checks must keep their order.
 */
package com.oplus.filemanager.category.remotedevice.operate

import android.Manifest
import android.app.PendingIntent
import androidx.activity.ComponentActivity
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferencesUtils
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.oplus.filemanager.category.remotedevice.download.service.RemoteFileDownloadDispatcher
import data.PathFileWrapper
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import java.util.function.Consumer
import remotedevice.ModeCodes
import app.filemanager.service.ChangeListener
import app.filemanager.service.FileOperations

class RemoteFileDownloadAction(
    private val lifecycle: ComponentActivity,
    private val deviceId: String,
    private val downloadFiles: List<DownloadRemoteFileBean>,
    private val destPath: String,
    private val taskId2: Int,
    /**
     * 待执行的跳转
     */
    var pendingIntent: PendingIntent?
): BaseFileAction(lifecycle) {
    /**
     * Guards lockReleased. A release that comes before the wait sets the flag and is not lost, but
     * two releases before one wait collapse into one.
     */
    private val lock = Object()
    private var lockReleased = false
    /**
     * Byte total summed by isFileTooLarge; it stays 0 until that runs.
     */
    private var totalSize = 0L

    /**
     * Returns false when a check fails or the action was cancelled during a pause; otherwise
     * returns the result of reallyDownloadFile.
     */
    override fun doInBackground(): Boolean {
        if (downloadFiles.isEmpty()) {
            FileLogger.warn(MODULE_TAG, "run -> select file is empty!!!")
            return false
        }
        if (isFileTooLarge()) {
            FileLogger.warn(MODULE_TAG, "run -> file size too large!!!")
            return false
        }
        if (isFileChannelOccupied(deviceId)) {
            FileLogger.warn(MODULE_TAG, "run -> device:$deviceId file channel is occupied!!!")
            return false
        }
        if (checkIsMobileTraffic()) {
            FileLogger.warn(MODULE_TAG, "run -> show mobile traffic dialog")
            val bean = createTrafficDialogBean(totalSize)
            // mobile traffic dialog
            notifyObserver(4, bean)
            waitForLockRelease()
        }
        // Skipped after the traffic dialog led to cancel(), so a declined download never gets a
        // permission dialog.
        if (!isCancelled() && !checkNotifyPermission()) {
            FileLogger.warn(MODULE_TAG, "run -> show notify permission dialog")
            waitForLockRelease()
        }
        val cancelled = isCancelled()
        FileLogger.debug(MODULE_TAG, "run -> Continue to execute: isCancelled=$cancelled")
        return if (cancelled) false else reallyDownloadFile()
    }

    private fun isFileTooLarge(): Boolean {
        // A count limit, not bytes: 99 files pass, 100 fail.
        if (downloadFiles.size > MAX_SELECT_FILE_SIZE) {
            // too many files selected
            notifyObserver(1)
            return true
        }

        val bean = BaseFileActionObserver.ProgressDialogBean(
            appContext.getString(FileManagerStringIds.string_being_calculated),
            true
        )
        // loading progress while the total size is calculated
        notifyObserver(-2000, bean, 300)
        // Adds the byte sizes of the beans into the totalSize field.
        for (pathFileWrapper in downloadFiles) {
            if (pathFileWrapper is DownloadRemoteFileBean) {
                totalSize += pathFileWrapper.size
            } else {
                totalSize += JavaFileHelper.computeFileSize(pathFileWrapper)
            }
        }
        // Withdraws the calculating notice once the sum is known.
        cancelPendingNotify(-2000)
        notifyObserver(-2002)
        // The limit is 1,073,741,824 bytes, so for example 1,200 MB of files fails here. A taskId2
        // of 79 selects code 2; any other value selects code 8.
        if (totalSize > MAX_SELECT_FILE_TOTAL_SIZE) {
            if (79 == taskId2) {
                notifyObserver(2)
            } else {
                notifyObserver(8)
            }
            return true
        }

        // Checks free space at destPath for the full total before anything is transferred.
        val pair = FileUtils2.checkEnoughSpace(PathFileWrapper(destPath), totalSize)
        if (pair.first) {
            // not enough space at the destination
            notifyObserver(3)
            return true
        }
        return false
    }

    private fun checkNotifyPermission(): Boolean {
        // Returns true without checking when the user ticked the box in the notify dialog earlier.
        val hasShowDialog = PreferencesUtils.getBoolean(null, "download_notify_remind", false)
        FileLogger.warn(MODULE_TAG, "checkNotifyPermission: hasShowDialog $hasShowDialog")

        if (hasShowDialog) {
            return true
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older systems pass.
        if (!AndroidVersionChecks.isAtLeastApi33Sdk()) {
            FileLogger.warn(MODULE_TAG, "checkNotifyPermission: OS < T")
            return true
        }
        val hasPermission = PermissionUtils.hasNotificationPermission(appContext)
        FileLogger.warn(MODULE_TAG, "checkNotifyPermission -> has notify permission:$hasPermission")
        if (!hasPermission) {
            FileLogger.warn(MODULE_TAG, "checkNotifyPermission -> showRequestUI:" +
                    "${lifecycle.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)}")
            // The consumer ignores its Boolean and only releases the lock, so either choice lets
            // doInBackground go on to the download.
            val bean = RemoteFileDownloadObserver.NotifyPermissionDialogBean(
                Consumer<Boolean> { notifyLockReleased() }
            )
            // notify permission dialog
            notifyObserver(12, bean)
        }
        // A false result makes doInBackground wait on the lock until this dialog releases it.
        return hasPermission
    }

    /**
     * 检查移动网络下下载
     * @return 是否需要检查
     */
    private fun checkIsMobileTraffic(): Boolean {
        val hasShowDialog = PreferencesUtils.getBoolean(null, "download_traffic_remind", false)
        FileLogger.warn(MODULE_TAG, "checkIsMobileTraffic: hasShowDialog $hasShowDialog fileSize:$totalSize")
        if (hasShowDialog) {
            return false
        }
        // 当下载文件小于 20M 时，无需弹窗提醒
        if (totalSize < 20 * 1024 * 1024L) {
            // Reached for totals under 20 * 1024 * 1024 = 20,971,520 bytes. A 15 MB batch never
            // prompts; a 30 MB batch prompts only on mobile data.
            return false
        }

        return DeviceStatusUtils.isMobileDataConnected(appContext)
    }

    /**
     * 创建下载弹窗
     */
    private fun createTrafficDialogBean(size: Long): RemoteFileDownloadObserver.MobileTrafficDialogBean {
        // The !! throws if formatting returns null.
        val byteSize = FileManagerUtils.formatByteSize(size)!!
        val trafficDialogBean = RemoteFileDownloadObserver.MobileTrafficDialogBean(byteSize)
        // 移动网络下载弹窗回调，续接任务
        trafficDialogBean.callback = (Consumer { result: Boolean ->
            FileLogger.warn(MODULE_TAG, "trafficDialog click -> continue download: $result")
            // Accepting releases the wait in doInBackground. Declining resets total progress to
            // type 0, drops the callback and cancels the action.
            if (result) {
                notifyLockReleased()
            } else {
                resetDownloadStatus()
                trafficDialogBean.clearCallback()
                cancel()
            }
        })
        return trafficDialogBean
    }

    private val progressListener: ChangeListener = object : ChangeListener {
        // Last value from onStateChanged, reused when a later range change reports total progress
        // again.
        private var lastProgress = 0f

        override fun onStateChanged(state: Int) {
            lastProgress = state.toFloat()
            updateDownloadTotalProgress(1, lastProgress)
        }

        override fun onProgress(filePath: String?, progress: Int, face: Float) {
            updateDownloadingProgress(filePath ?: "", progress)
        }

        // Only key 1 is handled. A connected mode releases the wait in syncDownload. The when then
        // maps the status to an observer code and takes the first branch that matches, so 1000 is
        // tested before the ModeCodes checks.
        override fun onRangeChanged(key: Int, newStatus: Int) {
            if (key != 1) {
                return
            }
            if (ModeCodes.isConnectedMode(newStatus)) {
                notifyLockReleased()
            }
            when {
                newStatus == 1000 -> {
                    notifyObserver(-1000)
                }

                ModeCodes.isStateMode(newStatus) -> {
                    // A status of -2 sends code 10 in addition to -1001.
                    if (-2 == newStatus) {
                        notifyObserver(10)
                    }
                    notifyObserver(-1001)
                }

                1001 == newStatus -> {
                    notifyObserver(-1001)
                }

                ModeCodes.isSpecialMode(newStatus) -> {
                    updateDownloadTotalProgress(2, lastProgress)
                }

                ModeCodes.isSynergyMode(newStatus) -> {
                    updateDownloadTotalProgress(1, lastProgress)
                }
            }
        }
    }

    /**
     * 检查传输通道占用情况
     * @return true - 占用 false - 可执行
     */
    private fun isFileChannelOccupied(device: String): Boolean {
        // A null factory counts as not occupied, so the download goes ahead.
        val fileOperations: FileOperations? = Injector.injectFactory()
        val isOccupied = fileOperations?.isLocked(device) ?: false
        FileLogger.debug(MODULE_TAG, "isFileChannelOccupied ->device $device is occupied: $isOccupied")
        if (isOccupied) {
            // file channel occupied
            notifyObserver(9)
        }
        return isOccupied
    }

    private fun notifyLockReleased() {
        FileLogger.debug(MODULE_TAG, "notifyLockReleased")
        synchronized(lock) {
            lockReleased = true
            lock.notify()
        }
    }

    /**
     * Blocks the calling thread until notifyLockReleased runs, looping to absorb spurious wakeups,
     * then clears the flag so the next wait needs a new release. An interrupt ends the wait
     * without clearing the flag, and execution carries on.
     */
    private fun waitForLockRelease() {
        try {
            synchronized(lock) {
                while (!lockReleased) {
                    lock.wait()
                }
                lockReleased = false
            }
        } catch (_: InterruptedException) {
            FileLogger.debug(MODULE_TAG, "Action interrupted")
        }
    }

    /**
     * 正式发起下载操作
     */
    private fun reallyDownloadFile(): Boolean {
        // downloading dialog
        notifyObserver(5)
        val startTime = System.currentTimeMillis()
        FileLogger.debug(MODULE_TAG, "reallyDownloadFile -> start ....")
        val pathList = ArrayList<String>()
        val sizeList = ArrayList<Long>()
        for (mFile in downloadFiles) {
            // Paths and sizes are parallel lists: index i in both describes the same file.
            pathList.add(mFile.originalPath)
            sizeList.add(mFile.size)
        }
        syncDownload(pathList, sizeList)
        val cost = System.currentTimeMillis() - startTime
        FileLogger.warn(MODULE_TAG, "reallyDownloadFile -> end , cost $cost ms")
        // Returns true whenever this point is reached; the transfer's outcome is reported only
        // through observer codes from progressListener.
        return true
    }

    /**
     * 重置观察者的进度状态
     */
    private fun resetDownloadStatus() {
        FileLogger.debug(MODULE_TAG, "resetDownloadStatus")
        updateDownloadTotalProgress(0, 0.0f)
    }

    /**
     * 触发同步下载操作
     */
    private fun syncDownload(pathList: ArrayList<String>, sizeList: ArrayList<Long>) {
        FileLogger.debug(MODULE_TAG, "syncDownload")
        // Registered before the start intent so early events reach the listener; onRecycle removes
        // it.
        RemoteFileDownloadDispatcher.addCallback(progressListener)
        RemoteFileDownloadDispatcher.createStartIntent(
            appContext, deviceId, pathList, sizeList, destPath, taskId2, pendingIntent
        )
        // Holds doInBackground until a connected mode or a dismissal releases the lock.
        waitForLockRelease()
    }

    private fun updateDownloadTotalProgress(type: Int, progress: Float) {
        FileLogger.debug(MODULE_TAG, "updateDownloadTotalProgress $progress")
        // type is 0 for a reset, or 1 or 2 from progressListener, and is sent as a Pair with the
        // progress.
        notifyObserver(6, Pair(type, progress))
    }

    private fun updateDownloadingProgress(path: String, progress: Int) {
        FileLogger.debug(MODULE_TAG, "updateDownloadingProgress $path->$progress")
        notifyObserver(7, Pair(path, progress))
    }

    override fun onRecycle() {
        super.onRecycle()
        FileLogger.warn(MODULE_TAG, "recycle")
        // Stops the dispatcher from calling into a recycled action.
        RemoteFileDownloadDispatcher.removeCallback(progressListener)
    }

    override fun notifyDismissed() {
        super.notifyDismissed()
        // Frees any thread parked in waitForLockRelease, so a dismissed action does not block its
        // worker.
        notifyLockReleased()
    }

    companion object {
        private const val MAX_SELECT_FILE_SIZE = 99
        private const val MAX_SELECT_FILE_TOTAL_SIZE = 1024 * 1024 * 1024L // 1GB
        private const val MODULE_TAG = "RemoteFileDownloadAction"
    }
}
