/*
 * Queues cloud-drive download requests that arrive as service intents and runs them one at a time.
 * The companion builds the intents for DocumentDownloadService, and handleIntent routes each one
 * by its action to enqueue, cancel or retry. promoteAndExecute moves tasks from waitingTasks to
 * runningTasks up to MAX_CONCURRENT, and launchDownload runs each task in a coroutine. When a task
 * ends, finished removes it and starts the next one, or stops the listener once nothing is
 * running. Retryable failures collect in failedTasks and feed a failure notification whose retry
 * intent sends them back into the queue.
 */
package com.oplus.filemanager.melvirex.download

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.MediaScanBatchNotifier
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import app.download2.DownloadRequestParser
import app.download2.DriveDownloader
import java.io.File
import calviro.remote.CalviRoFileDriveRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.drive.network.DriveNetworkHelper
import app.notification.DownloadNotifier
import org.apache.commons.io.FilenameUtils
import tencent.drive.TencentFileDriveRepository

/**
 * The lock on this instance guards the three deques and the cancel flag.
 */
class DownloadDispatcher(private val context: Context, private val scope: CoroutineScope) {

    companion object {
        private const val TAG = "DocumentDownloadDispatcher"

        private const val DOWNLOADING_NOTIFICATION_ID = 1000

        /**
         * With a value of 1, promoteAndExecute starts at most one task, so only one task is in
         * runningTasks at any time.
         */
        private const val MAX_CONCURRENT = 1

        private const val ACTION_ENQUEUE_DOWNLOAD = "ACTION_ENQUEUE_DOWNLOAD"
        private const val ACTION_CANCEL_DOWNLOAD = "ACTION_CANCEL_DOWNLOAD"
        private const val ACTION_RETRY_DOWNLOAD = "ACTION_RETRY_DOWNLOAD"

        private const val EXTRA_SOURCE_TYPE = "source_type"
        private const val EXTRA_FILE_ID = "fileId"
        private const val EXTRA_EXPORT_TYPE = "EXPORT_TYPE"
        private const val EXTRA_TARGET_PATH = "targetPath"
        private const val EXTRA_RETRY_TASK = "RETRY_TASK"

        // Task categories handled by the two drive downloaders
        private const val CLOUD_TYPE_TENCENT = 2052
        private const val CLOUD_TYPE_CALVIRO = 2053

        private const val SUFFIX_DOWNLOAD_TAG = "_download"

        /**
         * True means no foreground notification has been started for the current batch.
         * launchDownload sets it false after startForeground, and finished sets it true once the
         * queue drains. Because it lives in the companion, every instance in the process shares
         * it.
         */
        private var ready = true

        fun isReady(): Boolean {
            return ready
        }

        fun setReady(value: Boolean) {
            ready = value
        }

        /**
         * Uses startForegroundService only when ready is true and notification permission is held.
         * A service started that way must call startForeground, which launchDownload does for the
         * first task of a batch; otherwise a plain startService is used.
         */
        fun enqueueDownload(context: Context, sourceType: Int, fileId: String, exportType: String, targetPath: String) {
            val intent = Intent(context, DocumentDownloadService::class.java).apply {
                action = ACTION_ENQUEUE_DOWNLOAD
                putExtra(EXTRA_SOURCE_TYPE, sourceType)
                putExtra(EXTRA_FILE_ID, fileId)
                putExtra(EXTRA_EXPORT_TYPE, exportType)
                putExtra(EXTRA_TARGET_PATH, targetPath)
            }
            if (isReady() && PermissionUtils.hasNotificationPermission(context)) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun createCancelIntent(context: Context): Intent {
            return Intent(context, DocumentDownloadService::class.java).apply {
                action = ACTION_CANCEL_DOWNLOAD
            }
        }

        /**
         * The list travels as a Serializable extra and is read back in handleRetryIntent, so every
         * DownloadTaskInfo in it must be serializable.
         */
        fun createRetryIntent(context: Context, failureDownloadTasks: ArrayList<DownloadTaskInfo>): Intent {
            return Intent(context, DocumentDownloadService::class.java).apply {
                action = ACTION_RETRY_DOWNLOAD
                putExtra(EXTRA_RETRY_TASK, failureDownloadTasks)
            }
        }
    }

    interface DownloadDispatcherListener {
        fun stop()
    }

    private var tencentDownloader: DriveDownloader? = null

    private var calviroDownloader: DriveDownloader? = null

    /**
     * currentIndex and totalCount feed the "n of total" figures in the notifications. For example,
     * after three enqueues totalCount is 3, and the second launched task shows 2 of 3. Both are
     * reset to 0 when the queue drains.
     */
    private var currentIndex: Int = 0

    private var totalCount: Int = 0

    /**
     * cancelTask sets this flag so that disposeDownloadFailure can tell a user cancel from a real
     * failure.
     */
    @Volatile
    private var cancelled: Boolean = false

    /**
     * Holds the task most recently handed to launchDownload, and a cancel intent acts on it;
     * finished does not clear it.
     */
    private var currentTask: DownloadTaskInfo? = null

    private val waitingTasks = ArrayDeque<DownloadTaskInfo>()

    private val runningTasks = ArrayDeque<DownloadTaskInfo>()

    /**
     * Collects retryable failures across a batch, so each failure notification lists all of them;
     * only retryFailedTasks empties it.
     */
    private val failedTasks = ArrayDeque<DownloadTaskInfo>()

    private var listener: DownloadDispatcherListener? = null

    private val notifier = DownloadNotifier(context)

    private val mediaScanner by lazy {
        MediaScanBatchNotifier(SUFFIX_DOWNLOAD_TAG)
    }

    /**
     * Only the first listener is kept, and later calls are ignored.
     */
    fun setListener(callback: DownloadDispatcherListener) {
        if (listener != null) return
        listener = callback
    }

    @Synchronized
    private fun isCancelled() = cancelled

    @Synchronized
    private fun setCancelled(value: Boolean) {
        cancelled = value
    }

    fun notifyFailures(failurePaths: List<String>, retryTasks: ArrayList<DownloadTaskInfo>) {
        notifier.notifyDownloadFailure(failurePaths, retryTasks)
    }

    /**
     * An unknown or null action is ignored.
     */
    fun handleIntent(intent: Intent) {
        val action = intent.action
        FileLogger.d(TAG, "onStartCommand -> action = $action")
        when (action) {
            ACTION_ENQUEUE_DOWNLOAD -> handleEnqueueDownload(intent)
            ACTION_CANCEL_DOWNLOAD -> handleCancelIntent()
            ACTION_RETRY_DOWNLOAD -> handleRetryIntent(intent)
        }
    }

    /**
     * @return boolean indicates there is at least one running task
     */
    private fun promoteAndExecute(): Boolean {
        val startedTasks = ArrayList<DownloadTaskInfo>()
        val isRunning: Boolean
        synchronized(this) {
            val iterator = waitingTasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                // The limit is checked before removal, so once it is reached the remaining tasks
                // stay in waitingTasks in their original order.
                if (runningCount() >= MAX_CONCURRENT) {
                    break
                }
                iterator.remove()
                startedTasks.add(task)
                runningTasks.add(task)
            }
            isRunning = runningCount() > 0
        }

        FileLogger.d(TAG, "promoteAndExecute -> isRunning = $isRunning; count = ${waitingCount()}-${runningCount()}")
        // Tasks are launched after the lock is released, and each started task overwrites
        // currentTask.
        startedTasks.forEach { downloadTaskInfo ->
            currentTask = downloadTaskInfo
            launchDownload(downloadTaskInfo)
        }
        return isRunning
    }

    @Synchronized
    private fun waitingCount() : Int {
        return waitingTasks.size
    }

    @Synchronized
    private fun runningCount() : Int {
        return runningTasks.size
    }

    /**
     * Reads both deques without taking the lock.
     */
    private fun stopIfIdle() {
        if (runningTasks.isEmpty() && waitingTasks.isEmpty()) {
            FileLogger.d(TAG, "No running or ready task, stop self")
            listener?.stop()
        }
    }

    /**
     * If the target exists, asks FileUtils2 for a unique path in the same folder with the same
     * base name and suffix. For example, "report.pdf" gives the base "report" and the suffix
     * ".pdf", while a name without an extension gives an empty suffix. If there is no parent or
     * the helper returns null, the absolute original path is kept. The result is written back into
     * taskInfo, so the download and the notifications use the new path.
     */
    fun verifyTaskInfo(
        taskInfo: DownloadTaskInfo
    ) {
        FileLogger.d(TAG, "verifyTaskInfo -> taskInfo = $taskInfo")
        val destFile = File(taskInfo.targetPath)
        var destPath = destFile.absolutePath
        if (destFile.exists()) {
            FileLogger.d(TAG, "verifyTaskInfo -> destFile already exists.")
            val parentFolder = destFile.parent
            if (parentFolder != null) {
                FileUtils2.getUniqueFilePath(
                    parentFolder,
                    destFile.nameWithoutExtension,
                    destFile.extension.let { if (it.isEmpty()) "" else ".$it" }
                )?.let { destPath = it }
            }
        }
        FileLogger.d(TAG, "verifyTaskInfo -> destPath = $destPath")
        taskInfo.targetPath = destPath
    }

    /**
     * Accepts only the two cloud categories with a non-empty fileId; a null info is rejected.
     */
    private fun isValidTask(info: DownloadTaskInfo?) : Boolean {
        return info?.run {
            when (category) {
                CLOUD_TYPE_TENCENT -> fileId.isNotEmpty()
                CLOUD_TYPE_CALVIRO -> fileId.isNotEmpty()
                else -> false
            }
        } ?: false
    }

    /**
     * Deletes whatever is at the target path, which after verifyTaskInfo is the unique path.
     */
    private fun deleteDestFile(info: DownloadTaskInfo) {
        val downloadingPath = info.targetPath
        val downloadingFile = File(downloadingPath)
        if (downloadingFile.exists()) {
            downloadingFile.delete()
        }
    }

    /**
     * launchDownload calls this on the main dispatcher. If a cancel is pending, the failure is
     * taken as the cancel's outcome and only the flag is cleared. Otherwise a null result maps to
     * error code 0. Non-retryable codes only show a toast; other failures are added to
     * failedTasks, and the notification is rebuilt from the whole list so that paths and retry
     * tasks line up index by index.
     */
    fun disposeDownloadFailure(
        taskInfo: DownloadTaskInfo,
        result: DownloadResult?
    ) {
        FileLogger.d(TAG, "disposeDownloadFailure -> isCancel = $cancelled ; result = $result")
        if (isCancelled()) {
            setCancelled(false)
        } else {
            val errCode = result?.errorCode ?: 0
            if (DocumentDownloadErrorCode.isNonRetryable(errCode)) {
                ToastUtils.showShortToast(FileManagerStringIds.download_file_error)
            } else {
                failedTasks.add(taskInfo)

                val failurePaths = mutableListOf<String>()
                val retryInfos = ArrayList<DownloadTaskInfo>()
                failedTasks.forEach {
                    failurePaths.add(it.targetPath)
                    retryInfos.add(it)
                }
                notifyFailures(failurePaths, retryInfos)
            }
        }
    }

    /**
     * A false removal means the task was already finished, for example when both cancelTask and
     * the launch's finally block call this for the same task. The second call then returns without
     * promoting again.
     */
    private fun finished(info: DownloadTaskInfo) {
        FileLogger.d(TAG, "finished -> taskInfo = $info")
        val removed = synchronized(this) { runningTasks.remove(info) }
        if (!removed) {
            FileLogger.d(TAG, "finished -> remove $info error")
            return
        }
        // Starts the next waiting task if there is one. When nothing runs, the counters are reset
        // and ready is set true so the next enqueue goes foreground again. The listener is then
        // stopped and the progress notification removed.
        val isHasRunningTask = promoteAndExecute()
        if (!isHasRunningTask) {
            FileLogger.d(TAG, "finished -> no running task, stop service")
            totalCount = 0
            currentIndex = 0
            setReady(true)
            listener?.stop()
            notifier.cancelDownloadingNotification(context)
        }
    }

    private fun handleCancelIntent() {
        currentTask?.let {
            cancelTask(it)
        }
    }

    /**
     * An invalid request is not queued, and stopIfIdle stops the service only if nothing else is
     * waiting or running.
     */
    fun handleEnqueueDownload(intent: Intent) {
        FileLogger.d(TAG, "handleEnqueueDownload -> intent = $intent")
        val info = DownloadRequestParser.parseDownloadTaskInfo(intent.extras)
        if (isValidTask(info)) {
            synchronized(this) {
                info?.let {
                    waitingTasks.add(it)
                    totalCount += 1
                }
            }
            promoteAndExecute()
        } else {
            FileLogger.d(TAG, "handleEnqueueDownload -> download info invalid")
            stopIfIdle()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun handleRetryIntent(intent: Intent) {
        // Returns silently if the extra is missing or is not an ArrayList.
        val retryTasks = IntentExtrasUtil.getSerializableExtra(intent, EXTRA_RETRY_TASK) as? ArrayList<DownloadTaskInfo> ?: return
        retryFailedTasks(retryTasks)
    }

    /**
     * The flag is set before the downloader is cancelled, so the failure reported by the
     * interrupted download is treated as a cancel. Clearing waitingTasks drops every queued task,
     * not just this one. Deleting the file and calling finished happen in a coroutine on
     * Dispatchers.Default.
     */
    private fun cancelTask(
        taskInfo: DownloadTaskInfo
    ) {
        setCancelled(true)
        synchronized(this) {
            if (taskInfo.category == CLOUD_TYPE_TENCENT) {
                tencentDownloader?.cancel()
            } else if (taskInfo.category == CLOUD_TYPE_CALVIRO) {
                calviroDownloader?.cancel()
            }
            waitingTasks.clear()
        }
        scope.launch(Dispatchers.Default) {
            deleteDestFile(taskInfo)
            finished(taskInfo)
        }
    }

    /**
     * A new downloader is created for each task and stored in a field so that cancelTask can reach
     * it. Any category other than Tencent takes the calviro path, and isValidTask admits only
     * these two.
     */
    fun launchDownload(
        taskInfo: DownloadTaskInfo,
        coroutineContext: CoroutineContext = Dispatchers.Default
    ) {
        scope.launch(coroutineContext) {
            try {
                try {
                    FileLogger.d(TAG, "internalDownload -> taskInfo = $taskInfo")
                    if (taskInfo.category == CLOUD_TYPE_TENCENT) {
                        tencentDownloader = DriveDownloader(
                            TencentFileDriveRepository(DriveNetworkHelper.createShareApi())
                        )
                    } else {
                        calviroDownloader = DriveDownloader(
                            CalviRoFileDriveRepository(DriveNetworkHelper.createDriveApi())
                        )
                    }
                    currentIndex += 1
                    // Only the first task of a batch promotes the service to foreground. If
                    // context is not a DocumentDownloadService, the cast yields null and
                    // startForeground is skipped.
                    if (isReady()) {
                        notifier.createChannel()
                        val firstFileName = FilenameUtils.getName(taskInfo.targetPath)
                        val notification = notifier.buildProgressNotification(firstFileName, 0, currentIndex, totalCount)
                        (context as? DocumentDownloadService)?.startForeground(
                            DOWNLOADING_NOTIFICATION_ID,
                            notification,
                            FOREGROUND_SERVICE_TYPE_DATA_SYNC
                        )
                        setReady(false)
                    }
                    // Must run before the download so the file is written to the unique path.
                    verifyTaskInfo(taskInfo)
                    val downloadResult = if (taskInfo.category == CLOUD_TYPE_TENCENT) {
                        tencentDownloader?.download(taskInfo) { progress ->
                            notifier.showProgressNotification(FilenameUtils.getName(taskInfo.targetPath), progress, currentIndex, totalCount)
                        }
                    } else {
                        calviroDownloader?.download(taskInfo) { progress ->
                            notifier.showProgressNotification(FilenameUtils.getName(taskInfo.targetPath), progress, currentIndex, totalCount)
                        }
                    }
                    FileLogger.d(TAG, "internalDownload -> downloadResult = $downloadResult")
                    // A null result, as when the downloader field is null, is handled as a
                    // failure.
                    if (downloadResult?.success == true) {
                        val destFile = File(taskInfo.targetPath)
                        // Each path is flushed right after it is added, so every file is scanned
                        // on its own.
                        mediaScanner.addPath(taskInfo.targetPath)
                        mediaScanner.flush()
                        notifier.showDownloadSuccessNotification(destFile.name, destFile.parent)
                    } else {
                        withContext(Dispatchers.Main) {
                            disposeDownloadFailure(taskInfo, downloadResult)
                        }
                    }
                } catch (ex: Exception) {
                    // Exceptions are reported as a failure, and finished() in the finally block
                    // still advances the queue.
                    FileLogger.e(TAG, "internalDownload -> error cause ${ex.message}", ex)
                    withContext(Dispatchers.Main) {
                        disposeDownloadFailure(taskInfo, null)
                    }
                }
            } finally {
                // A cancel that ended without a failure result must not hide the next failure.
                setCancelled(false)
                // Runs even after an exception, so the queue always advances.
                finished(taskInfo)
            }
        }
    }

    /**
     * Failed tasks that are not in retryTasks are queued first, and then each retry task is
     * queued. Every queued task increments totalCount. For example, failedTasks [A, B] with
     * retryTasks [B] queues A and then B, and totalCount grows by 2. promoteAndExecute is called
     * while the lock is still held; intrinsic locks are reentrant, so its own synchronized block
     * proceeds.
     */
    private fun retryFailedTasks(retryTasks: ArrayList<DownloadTaskInfo>) {
        synchronized(this) {
            notifier.cancelFailureNotification()
            failedTasks.filterNot { retryTasks.contains(it) }.forEach {
                waitingTasks.add(it)
                totalCount += 1
            }
            retryTasks.forEach {
                FileLogger.d(TAG, "internalRetry -> downloadTaskInfo = $it")
                if (failedTasks.contains(it)) {
                    waitingTasks.add(it)
                    failedTasks.remove(it)
                } else {
                    waitingTasks.add(it)
                }
                totalCount += 1
            }
            failedTasks.clear()
            promoteAndExecute()
        }
    }
}
