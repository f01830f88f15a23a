/*
 * Queues and runs document downloads that arrive as service intents, and picks a drive repository
 * by task category. Enqueue, cancel and retry intents feed waitingTasks. promoteAndExecute moves
 * tasks into runningTasks up to maxConcurrent and launches each on the given scope, and
 * onTaskFinished removes the finished task and promotes the next one. The first download after an
 * idle period posts a foreground progress notification. Failures other than file errors gather in
 * failedTasks and appear in a failure notification that can send a retry intent back, and when
 * nothing is left running the counters reset and the stop listener is told to stop.
 */
package com.oplus.filemanager.melvirex.download

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.DirectoryLoader
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StoragePermissionUtil
import com.velvatra.common.utils.ToastUtil
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.melvirex.data.repository.calviro.CalviRoFileDriveRepository
import com.oplus.filemanager.melvirex.data.repository.tencent.TencentFileDriveRepository
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n9.SnapshotCache
import org.apache.commons.io.FilenameUtils
import r9.CalviRoUrls
import u9.NotificationHelper

class DocumentDownloadDispatcher(context: Context, private val scope: CoroutineScope) {

    private val appContext: Context = context

    /**
     * Upper bound on the size of runningTasks, checked in promoteAndExecute; at 1, tasks run
     * strictly one after another.
     */
    private var maxConcurrent = 1
    private val waitingTasks = ArrayDeque<DownloadTaskInfo>()
    private val runningTasks = ArrayDeque<DownloadTaskInfo>()
    /**
     * Holds tasks whose download failed with a non-file error until a retry intent moves them back
     * into waitingTasks.
     */
    private val failedTasks = ArrayDeque<DownloadTaskInfo>()

    /**
     * startedCount and totalCount feed the "n of m" figures in the progress notification;
     * onTaskFinished resets both to 0 once the queue drains.
     */
    private var startedCount: Int = 0
    private var totalCount: Int = 0

    private var notificationHelper: NotificationHelper = NotificationHelper(context)

    /**
     * Set by a cancel and read by disposeDownloadFailure, so a cancelled download is not reported
     * as a failure; cleared again after each task ends.
     */
    @Volatile
    private var cancelled = false

    private var stopListener: StopListener? = null

    /**
     * Set to each task as it is launched; the cancel action acts on this task.
     */
    var currentTask: DownloadTaskInfo? = null
    private var tencentDownload: DocumentDownload? = null
    private var calviroDownload: DocumentDownload? = null

    /**
     * Only the first listener is kept and later calls are ignored.
     */
    fun setStopListener(callback: StopListener) {
        if (stopListener == null) {
            stopListener = callback
        }
    }

    /**
     * Actions other than the three constants are ignored.
     */
    fun handleIntent(intent: Intent) {
        val action = intent.action
        Logger.d(TAG, "onStartCommand -> action = $action")
        when (action) {
            ACTION_ENQUEUE_DOWNLOAD -> handleEnqueueDownload(intent)
            ACTION_CANCEL_DOWNLOAD -> cancelCurrentTask()
            ACTION_RETRY_DOWNLOAD -> handleRetryDownload(intent)
        }
    }

    fun handleEnqueueDownload(intent: Intent) {
        Logger.d(TAG, "handleEnqueueDownload -> intent = $intent")
        val downloadTaskInfo = SnapshotRequest.fromBundle(intent.extras)

        // A null or invalid task is never queued, and stopIfIdle then stops the service if nothing
        // else is pending or running.
        if (isValidTask(downloadTaskInfo)) {
            synchronized(this) {
                downloadTaskInfo?.apply {
                    waitingTasks.add(this)
                    totalCount++
                }
            }
            promoteAndExecute()
        } else {
            Logger.d(TAG, "handleEnqueueDownload -> download info invalid")
            stopIfIdle()
        }
    }

    fun handleRetryDownload(intent: Intent) {
        // A missing or differently typed extra gives null, and the intent is then ignored.
        val taskList = DirectoryLoader.getSerializable(intent, "RETRY_TASK") as? ArrayList<DownloadTaskInfo>
        taskList?.let {
            internalRetry(it)
        }
    }

    private fun internalCancel(taskInfo: DownloadTaskInfo){

        // Set before cancelling so that the failure path of the running download sees the
        // cancellation and reports nothing.
        setCancelled(true)

        synchronized(this) {
            // Only the downloader that matches the task's category is cancelled; for other
            // categories no downloader is cancelled.
            if (taskInfo.category == 2052) {
                tencentDownload?.cancel()
            }else if (taskInfo.category == 2053) {
                calviroDownload?.cancel()
            }

            runningTasks.remove(taskInfo)
            // Cancelling drops every waiting task as well, not just the current one.
            waitingTasks.clear()
        }

        // Deleting the partial file and finishing the task run on the IO dispatcher, off the
        // calling thread.
        scope.launch(Dispatchers.IO) {
            deleteTargetFile(taskInfo)
            onTaskFinished(taskInfo)
        }

    }

    private fun internalRetry(failureDownloadTasks: ArrayList<DownloadTaskInfo>){

        synchronized(this) {
            // Clears the failure notification before its tasks are queued again.
            notificationHelper.clear()

            // Example: with failedTasks {A} and incoming [A, B], A is queued from failedTasks,
            // then found there and only removed, and B is queued, so waitingTasks gains A and B
            // once each and totalCount rises by 2.
            failedTasks.forEach {
                waitingTasks.add(it)
            }

            failureDownloadTasks.forEach {

                Logger.d(TAG, "internalRetry -> downloadTaskInfo = $it")

                if (failedTasks.contains(it)) {
                    failedTasks.remove(it)
                }else{
                    waitingTasks.add(it)
                }

                totalCount++

            }

            failedTasks.clear()

            // Called while this object's lock is held; JVM monitors are reentrant, so the
            // synchronized blocks inside promoteAndExecute do not block here.
            promoteAndExecute()
        }

    }

    /**
     * 从等待队列中提升任务并执行，返回是否有任务正在运行
     */
    fun promoteAndExecute(): Boolean {

        // Tasks are picked under the lock but launched only after the lock is released.
        val scheduledTasks = mutableListOf<DownloadTaskInfo>()

        val isRunning = synchronized(this) {

            val iterator = waitingTasks.iterator()
            while (iterator.hasNext() && getRunningCount() < maxConcurrent) {
                val downloadTaskInfo = iterator.next()
                iterator.remove()
                scheduledTasks.add(downloadTaskInfo)
                runningTasks.add(downloadTaskInfo)
            }
            // True when at least one task is running after promotion, counting tasks that were
            // already running; onTaskFinished treats false as the signal to shut down.
            getRunningCount() > 0
        }

        Logger.d(TAG, "promoteAndExecute -> isRunning = $isRunning; count = ${getWaitingCount()}-${getRunningCount()}")

        scheduledTasks.forEach { taskInfo ->
            currentTask = taskInfo
            launchDownload(taskInfo)
        }

        return isRunning
    }

    fun launchDownload(taskInfo: DownloadTaskInfo, coroutineContext: CoroutineContext = Dispatchers.IO){
        // With the default context, the download runs on the IO dispatcher.
        scope.launch(coroutineContext) {
            Logger.d(TAG, "internalDownload -> taskInfo = $taskInfo")
            var downloadResult: DownloadResult? = null
            try {
                // Any category other than 2052 uses the CalviRo repository.
                if (taskInfo.category == 2052) {
                    // Each launch creates a new downloader and replaces the field, so a cancel
                    // reaches the one launched most recently for that category.
                    tencentDownload = DocumentDownload(TencentFileDriveRepository(CalviRoUrls.getTencentService()))
                }else{
                    calviroDownload = DocumentDownload(CalviRoFileDriveRepository(CalviRoUrls.getCalviRoService()))
                }

                startedCount++

                if (isStartAllowed) {
                    // isStartAllowed lives in the companion, so only the first task after an idle
                    // period posts the foreground notification; startForeground runs only when
                    // appContext is the DocumentDownloadService itself.
                    notificationHelper.prepareForeground(isForeground = true)
                    val title = FilenameUtils.getName(taskInfo.targetPath)
                    val notification = notificationHelper.buildProgressNotification(title, 0, startedCount, totalCount)
                    (appContext as? DocumentDownloadService)?.startForeground(1000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

                    isStartAllowed = false
                }

                // Runs before the download, so the file is written under a fresh name when
                // targetPath is already taken.
                verifyTaskInfo(taskInfo)

                downloadResult = if (taskInfo.category == 2052) {
                    tencentDownload?.download(taskInfo) { progress ->
                        val fileName = FilenameUtils.getName(taskInfo.targetPath)
                        notificationHelper.updateProgress(fileName, progress, startedCount, totalCount)
                    }
                } else {
                    calviroDownload?.download(taskInfo) { progress ->
                        val fileName = FilenameUtils.getName(taskInfo.targetPath)
                        notificationHelper.updateProgress(fileName, progress, startedCount, totalCount)
                    }
                }

                Logger.d(TAG, "internalDownload -> downloadResult = $downloadResult")

                // A null result, for example when no downloader was created, also takes the
                // failure path.
                if (downloadResult?.success == true) {
                    val targetFile = File(taskInfo.targetPath)
                    notificationHelper.notifyDownloadSuccess(targetFile.name, targetFile.parent)
                } else {
                    // Failure handling runs on the main thread, where it may show a toast.
                    withContext(Dispatchers.Main) {
                        disposeDownloadFailure(taskInfo, downloadResult)
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "internalDownload -> error cause ${e.message}", e)
                withContext(Dispatchers.Main) {
                    disposeDownloadFailure(taskInfo, null)
                }
            } finally {
                // finally runs after the failure handling above, so the cancel flag is still set
                // while disposeDownloadFailure reads it.
                setCancelled(false)
                onTaskFinished(taskInfo)
            }
        }
    }

    fun disposeDownloadFailure(taskInfo: DownloadTaskInfo, downloadResult: DownloadResult?) {
        Logger.d(TAG, "disposeDownloadFailure -> isCancel = $cancelled ; result = $downloadResult")
        if (!isCancelled()) {
            // A null result is passed as error code 0. File errors only show a toast and are never
            // added to failedTasks, so they cannot be retried.
            if(DocumentDownloadErrorCode.isFileError(downloadResult?.errorCode ?: 0)){
                ToastUtil.show(SnapshotCache.download_file_error)
            }else{
                failedTasks.add(taskInfo)
                // The notification lists every failure gathered since the last retry, not only
                // this one.
                val taskPathList = mutableListOf<String>()
                val taskInfoList = arrayListOf<DownloadTaskInfo>()
                failedTasks.forEach {
                    taskPathList.add(it.targetPath)
                    taskInfoList.add(it)
                }
                reportFailures(taskPathList, taskInfoList)
            }
        } else {
            // A cancelled download ends here: the flag is cleared and nothing is reported.
            setCancelled(false)
        }
    }


    fun verifyTaskInfo(taskInfo: DownloadTaskInfo){

        Logger.d(TAG, "verifyTaskInfo -> taskInfo = $taskInfo")
        //校验文件路径，如果文件已存在，则重新生成文件名
        val targetFile = File(taskInfo.targetPath)
        // Example: if /d/report.docx exists, getUniqueFilePath is called with parent /d, base name
        // report and suffix .docx, and a file with no extension passes an empty suffix. If the
        // call returns null, the original path is kept.
        var destPath = targetFile.absolutePath
        if (targetFile.exists()) {
            Logger.d(TAG, "verifyTaskInfo -> destFile already exists.")
            targetFile.parent?.let { parentPath ->
                val data = FileUtils2.getUniqueFilePath(parentPath, targetFile.nameWithoutExtension, targetFile.extension.let { if (it.isEmpty()) "" else ".$it" })
                if(data != null){
                    destPath = data
                }
            }
        }

        Logger.d(TAG, "verifyTaskInfo -> destPath = $destPath")
        // Changes the task itself, so later notifications and file deletion use the resolved path.
        taskInfo.targetPath = destPath

    }

    // 2052：腾讯文档，2053：金山文档
    fun isValidTask(downloadTaskInfo: DownloadTaskInfo?) = when (downloadTaskInfo?.category) {
        // Both categories need only a non-empty fileId; a null task or any other category is
        // invalid.
        2053 -> downloadTaskInfo.fileId.isNotEmpty()
        2052 -> downloadTaskInfo.fileId.isNotEmpty()
        else -> false
    }

    fun stopIfIdle() {
        if (runningTasks.isEmpty() && waitingTasks.isEmpty()) {
            Logger.d(TAG, "No running or ready task, stop self")
            stopListener?.stop()
        }
    }

    @Synchronized
    private fun getWaitingCount() = waitingTasks.size

    @Synchronized
    private fun getRunningCount() = runningTasks.size

    fun cancelCurrentTask() {
        currentTask?.run {
            internalCancel(this)
        }
    }

    private fun onTaskFinished(taskInfo: DownloadTaskInfo) {
        Logger.d(TAG, "finished -> taskInfo = $taskInfo")
        synchronized(this) {
            // A task that was already removed, as after a cancel, only causes a log line here.
            if (!runningTasks.remove(taskInfo)) {
                Logger.d(TAG, "finished -> remove $taskInfo error")
            }
            // Promotes the next waiting task. When no task is running, the totals reset and
            // isStartAllowed returns to true so the next enqueue starts the service in the
            // foreground again, and then the service is stopped and its notification dismissed.
            if (!promoteAndExecute()) {
                Logger.d(TAG, "finished -> no running task, stop service")
                totalCount = 0
                startedCount = 0
                isStartAllowed = true

                stopListener?.stop()
                notificationHelper.dismiss(appContext)
            }
        }
    }

    private fun deleteTargetFile(taskInfo: DownloadTaskInfo){
        val targetFile = taskInfo.targetPath
        val file = File(targetFile)
        // A file that does not exist is skipped.
        if (file.exists()) {
            file.delete()
        }
    }

    fun reportFailures(failurePaths: List<String>, retryTasks: ArrayList<DownloadTaskInfo>) {
        notificationHelper.showFailureNotification(failurePaths, retryTasks)
    }

    @Synchronized
    fun isCancelled() = cancelled

    /**
     * cancelled is written both from cancel and from download coroutines, so reads and writes go
     * through this object's lock.
     */
    @Synchronized
    fun setCancelled(value: Boolean) {
        cancelled = value
    }

    interface StopListener {
        fun stop()
    }

    companion object {
        private const val TAG = "DocumentDownloadDispatcher"
        const val ACTION_ENQUEUE_DOWNLOAD = "ACTION_ENQUEUE_DOWNLOAD"
        const val ACTION_CANCEL_DOWNLOAD = "ACTION_CANCEL_DOWNLOAD"
        const val ACTION_RETRY_DOWNLOAD = "ACTION_RETRY_DOWNLOAD"
        /**
         * Shared by all instances and by enqueueDownload; true means no foreground notification
         * has been posted since the queue last drained.
         */
        var isStartAllowed = true

        /**
         * 入队下载任务
         */
        fun enqueueDownload(context: Context, sourceType: Int, fileId: String, exportType: String, targetPath: String) {
            val intent = Intent(context, DocumentDownloadService::class.java).apply {
                action = ACTION_ENQUEUE_DOWNLOAD
                putExtra("source_type", sourceType)
                putExtra("fileId", fileId)
                putExtra("EXPORT_TYPE", exportType)
                putExtra("targetPath", targetPath)
            }
            // Without storage permission, or while a download already holds the foreground, the
            // service is started with startService instead.
            if (isStartAllowed && StoragePermissionUtil.hasPermission(context)) {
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
         * The failed task list travels as a serializable extra under RETRY_TASK, which
         * handleRetryDownload reads back.
         */
        fun createRetryIntent(context: Context, failureDownloadTasks: ArrayList<DownloadTaskInfo>): Intent {
            return Intent(context, DocumentDownloadService::class.java).apply {
                action = ACTION_RETRY_DOWNLOAD
            }.putExtra("RETRY_TASK", failureDownloadTasks)
        }
    }

}
