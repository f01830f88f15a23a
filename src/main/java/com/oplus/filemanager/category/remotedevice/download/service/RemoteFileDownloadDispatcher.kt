/*
 * Queues remote-device download requests that arrive as service intents, runs them through the
 * injected FileOperations API, and tracks each task in one of four queues: waiting, running,
 * paused or failed. dispatchCommand routes each intent by its action to a handler that finds the
 * task by id and device, then posts the API call to a background thread. The shared
 * DownloadCallback records results into those queues, asks the media scanner to index finished
 * files, and relays every event to the listeners held in the companion object. Once all four
 * queues are empty, the dispatcher sends the service a stop intent. The companion also builds the
 * intents that drive this flow.
 */
package com.oplus.filemanager.category.remotedevice.download.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.filemanager.service.ChangeListener
import app.filemanager.service.FileOperations
import app.filemanager.service.RangeCallback
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.fileoperate.MediaScanBatchNotifier
import com.oplus.filemanager.category.remotedevice.download.monitor.DownloadMonitor
import com.oplus.filemanager.category.remotedevice.download.monitor.DownloadNotifyMonitor
import com.oplus.filemanager.category.remotedevice.download.monitor.DownloadSeedlingMonitor
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import remotedevice.ModeCodes

/**
 * The context must be a Service, because it is the target of the stop intent. The scope runs work
 * that is moved off the main thread.
 */
internal class RemoteFileDownloadDispatcher(val context: Service, private val scope: CoroutineScope) {

    /**
     * Compares the current thread with the main Looper's thread, which tells it whether a blocking
     * API call would run on the UI thread.
     */
    private fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }

    /**
     * Work is launched on the IO dispatcher only when the caller is on the main thread. Otherwise
     * it runs at once on the caller's thread, so call order is kept on background threads.
     */
    private fun runInBackground(block: Runnable) {
        if (isMainThread()) {
            scope.launch(Dispatchers.IO) { block.run() }
        } else {
            block.run()
        }
    }

    /**
     * Resolved on first use; an injection failure is logged and gives null. All API calls go
     * through `?.` or `?.let`, so a null API turns them into no-ops without any error.
     */
    val remoteDeviceApi by lazy {
        runCatching {
            val api: FileOperations by LazyResolver.inject()
            api
        }.onFailure {
            FileLogger.error("Injector", "inject has error:${it.message}")
        }.getOrNull()
    }

    /**
     * One batch notifier is shared by every scan request made by this dispatcher.
     */
    private val fileOperator by lazy { MediaScanBatchNotifier("_download") }
    private val downloadMonitor by lazy { DownloadNotifyMonitor(context) }
    private val seedlingMonitor by lazy { DownloadSeedlingMonitor(context) }

    //待执行的任务
    var waitingTasks = ConcurrentLinkedQueue<DownloadTaskInfo>()

    //已暂停的任务列表
    var pausedTasks = ConcurrentLinkedQueue<DownloadTaskInfo>()

    // 正在执行中的任务
    // 1.执行时添加至运行中
    // 2.取消、暂停时需匹配taskId
    var runningTasks = ConcurrentLinkedQueue<DownloadTaskInfo>()

    // 执行失败的任务
    var failedTasks = ConcurrentLinkedQueue<DownloadTaskInfo>()

    /**
     * 继续下载
     */
    private fun postContinueDownload(taskInfo: DownloadTaskInfo) {
        // The lambda's `this` is the dispatcher, because Runnable's SAM conversion does not rebind
        // `this`. The companion helpers need it to reach the API.
        runInBackground { runContinueDownload(taskInfo, this) }
    }

    /**
     * 暂停下载
     */
    private fun postPauseDownload(taskInfo: DownloadTaskInfo) {
        runInBackground { runPauseDownload(taskInfo, this) }
    }

    /**
     * 取消下载
     */
    private fun postCancelDownload(taskInfo: DownloadTaskInfo) {
        runInBackground { runCancelDownload(taskInfo, this) }
    }

    /**
     * 开始下载
     */
    private fun postDownload(taskInfo: DownloadTaskInfo) {
        // When the API could not be injected, the task stays in runningTasks and no download
        // starts.
        remoteDeviceApi?.let {
            runInBackground { runDownload(taskInfo, it, this) }
        }
    }

    /**
     * 从intent中解析下载任务信息
     */
    private fun Intent.parseTaskInfo(): DownloadTaskInfo {
        // Missing extras become empty values, which isValidTask then rejects. An exception is the
        // task type, which falls back to 78.
        val deviceId = IntentExtrasUtil.getStringExtra(this, "P_device_id") ?: ""
        val downloadFiles = IntentExtrasUtil.getStringArrayListExtra(this, "P_PATH_LIST") ?: emptyList()
        val fileSizes = IntentExtrasUtil.getSerializableExtra(this, "P_SIZE_LIST") as? ArrayList<Long> ?: emptyList()
        val destPath = IntentExtrasUtil.getStringExtra(this, "P_dest_path") ?: ""
        val taskType = IntentExtrasUtil.getIntExtra(this, "code", 78)
        val fileInfoList = arrayListOf<Pair<String, Long>>()
        // Each path is paired with the size at the same index, so the size list must be at least
        // as long as the path list; any extra sizes are ignored. For example, paths [a, b] with
        // sizes [10, 20, 30] give (a,10) and (b,20).
        downloadFiles.forEachIndexed { index, file ->
            fileInfoList.add(Pair(file, fileSizes[index]))
        }
        val pendingIntent = IntentExtrasUtil.getParcelableExtra(this, "P_Pending_Intent") as? PendingIntent
        return DownloadTaskInfo(deviceId, fileInfoList, destPath, taskType, pendingIntent = pendingIntent)
    }

    /**
     * 任务开始前校验
     */
    private fun DownloadTaskInfo.isValidTask(): Boolean {
        // The task type, the pending intent and whether sizes are present are not checked here.
        return deviceId.isNotEmpty() && downloadFiles.isNotEmpty() && destPath.isNotEmpty()
    }

    /**
     * 根据action分发命令
     */
    internal fun dispatchCommand(intent: Intent) {
        // A null action becomes an empty string and matches no branch. Any other action, including
        // the stop action this class sends, is ignored here.
        val action = intent.action ?: ""
        FileLogger.debug(TAG, "onStartCommand -> action=$action")
        when (action) {
            "action_start_download" -> handleStartDownload(intent)
            "action_pause_download" -> handlePauseDownload(intent)
            "action_continue_download" -> handleContinueDownload(intent)
            "action_cancel_download" -> handleCancelDownload(intent)
        }
    }

    /**
     * 发现存在未取消的任务时检测是否可以取消
     */
    private fun handleCancelDownload(intent: Intent) {
        val deviceId = IntentExtrasUtil.getStringExtra(intent, "P_device_id") ?: ""
        // A missing task id reads as 0, so it matches only a task whose id is 0.
        val taskId = IntentExtrasUtil.getIntExtra(intent, "P_task_id", 0)
        // Searching and clearing run under the same monitor as executeReadyTasks, so a task cannot
        // move between queues during the search.
        synchronized(this) {
            val allTask = mutableListOf<DownloadTaskInfo>()
            allTask.addAll(runningTasks)
            allTask.addAll(pausedTasks)
            allTask.addAll(failedTasks)
            // Tasks are searched in the order running, paused, failed, and the first task whose id
            // matches wins.
            val taskInfo = allTask.find { it.taskId == taskId }
            taskInfo?.let {
                // If the task id matches but the device id does not, the request is only logged.
                // Nothing is cancelled and the service is not stopped.
                if (deviceId != it.deviceId) {
                    FileLogger.warn(TAG, "handleCancelDownload deviceId:$deviceId is not same as task:${it.taskId}")
                    return
                }
                // Clears every queue, not just the matching task, and does so before the cancel
                // call is posted. The cancel request therefore works from the task object it
                // already holds.
                clearAllTasks()
                postCancelDownload(it)
            } ?: run {
                FileLogger.warn(TAG, "handleCancelDownload taskId:$taskId not found running task!!")
                // A request for an unknown task may still stop the service when nothing else is
                // pending.
                stopIfIdle()
            }
        }
    }

    /**
     * 发现存在未完成的任务时检测是否需要重新启动
     * 如果没找到匹配任务就尝试停止service
     */
    private fun handleContinueDownload(intent: Intent) {
        val deviceId = IntentExtrasUtil.getStringExtra(intent, "P_device_id") ?: ""
        val taskId = IntentExtrasUtil.getIntExtra(intent, "P_task_id", 0)
        // The task is left in the paused or failed queue here. Only a later result of 2006 in
        // dispatchTaskResult moves it back into runningTasks.
        FileLogger.debug(TAG, "handleContinueDownload paused:$pausedTasks failed:$failedTasks")
        synchronized(this) {
            val allTask = mutableListOf<DownloadTaskInfo>()
            allTask.addAll(pausedTasks)
            allTask.addAll(failedTasks)
            val taskInfo = allTask.find { it.taskId == taskId }
            taskInfo?.let {
                if (deviceId != it.deviceId) {
                    FileLogger.warn(TAG, "handleContinueDownload deviceId:$deviceId is not same as task:${it.taskId}")
                    return
                }
                postContinueDownload(it)
            } ?: run {
                FileLogger.warn(TAG, "handleContinueDownload taskId:$taskId not found running task!!")
                stopIfIdle()
            }
        }
    }

    /**
     * 1.找到执行中的任务时暂停
     * 2.未找到时尝试停止服务
     */
    private fun handlePauseDownload(intent: Intent) {
        val deviceId = IntentExtrasUtil.getStringExtra(intent, "P_device_id") ?: ""
        val taskId = IntentExtrasUtil.getIntExtra(intent, "P_task_id", 0)
        synchronized(this) {
            // Only running tasks can be paused, so a pause request for a waiting task finds
            // nothing and falls through to stopIfIdle.
            val taskInfo = runningTasks.find { it.taskId == taskId }
            taskInfo?.let {
                if (deviceId != it.deviceId) {
                    FileLogger.warn(TAG, "handlePauseDownload deviceId:$deviceId is not same as task:${it.taskId}")
                    return
                }
                postPauseDownload(it)
            } ?: run {
                FileLogger.warn(TAG, "handlePauseDownload taskId:$taskId not found running task!!")
                stopIfIdle()
            }
        }
    }

    /**
     * 开始下载时解析任务信息并判断是否有效，然后执行
     */
    private fun handleStartDownload(intent: Intent) {
        val downloadInfo = intent.parseTaskInfo()
        if (downloadInfo.isValidTask()) {
            // The task is queued first, and executeReadyTasks then moves it to running and posts
            // its download.
            waitingTasks.add(downloadInfo)
            executeReadyTasks()
        } else {
            FileLogger.debug(TAG, "handleStartDownload -> download info invalid")
            stopIfIdle()
        }
    }

    /**
     * 配置回调，依赖于是否有Seedling
     */
    private fun registerCallbacks(downloadInfo: DownloadTaskInfo) {
        // The notification monitor is always registered. The seedling monitor is added only while
        // its widget exists. addCallback skips duplicates, so calling this once per task does not
        // stack listeners.
        addCallback(downloadMonitor)
        downloadMonitor.startMonitor(downloadInfo)
        if (seedlingMonitor.isWidgetAdded()) {
            FileLogger.warn(TAG, "registerDefaultCallback -> support download seedling")
            addCallback(seedlingMonitor)
            seedlingMonitor.startMonitor(downloadInfo)
        }
    }

    /**
     * 通知媒体库扫描下载的文件
     */
    fun scanDownloadedFile(filePath: String) {
        // Flushing right after each addition means every path is handed to the notifier at once,
        // without waiting for more paths to batch.
        fileOperator.addPath(filePath)
        fileOperator.flush()
    }

    /**
     * 清空全部任务
     */
    internal fun clearAllTasks() {
        FileLogger.debug(TAG, "clearAllTask")
        // Clears the queues only. Callbacks, monitors and currentTask are not touched.
        runningTasks.clear()
        pausedTasks.clear()
        failedTasks.clear()
        waitingTasks.clear()
    }

    /**
     * 将待执行的任务移至运行中并开始下载，返回是否有运行中的任务
     */
    private fun executeReadyTasks(): Boolean {
        val readyList = ArrayList<DownloadTaskInfo>()
        val isRunning: Boolean
        // Locks the same monitor as the handlers' synchronized(this), so draining the waiting
        // queue cannot interleave with a cancel or pause lookup.
        synchronized(this@RemoteFileDownloadDispatcher) {
            val iterator = waitingTasks.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                // A task that is already running only produces a warning. Every waiting task is
                // still moved, so several downloads can be started together.
                if (runningTasks.size >= 1) {
                    FileLogger.warn(TAG, "execute has running task!!!")
                }
                iterator.remove()
                readyList.add(item)
                runningTasks.add(item)
            }
            // Read inside the lock, so the value matches the queues as they were just changed.
            // Example: 2 waiting and 0 running become 0 waiting and 2 running, and the method
            // returns true.
            isRunning = runningTasks.size > 0
        }
        FileLogger.debug(TAG, "execute -> isRunning = $isRunning; count = ${waitingTasks.size}-${runningTasks.size}")
        // Downloads are posted after the lock is released, because runDownload may call back into
        // onTaskFinished, which takes the lock again.
        readyList.forEach {
            postDownload(it)
        }
        return isRunning
    }

    /**
     * 停止service需要条件:
     * 1.没有运行中的任务
     * 2.没有待执行的任务
     * 3.没有暂停的任务
     * 4.没有失败的任务
     */
    private fun stopIfIdle() {
        // A paused or failed task keeps the service alive, so it can still be continued or
        // cancelled later.
        if (!runningTasks.isEmpty() || !waitingTasks.isEmpty() || !pausedTasks.isEmpty() || !failedTasks.isEmpty()) {
            return
        }
        FileLogger.debug(TAG, "No running or ready task, stop self")
        stopService()
    }

    private fun stopService() {
        try {
            // The stop goes through the service as an ordinary intent rather than a direct
            // stopSelf call. Any exception is logged and swallowed.
            sendStopService(context)
        } catch (e: Exception) {
            FileLogger.error(TAG, "stopIfNoTasks error", e)
        }
    }

    fun unregisterCallbacks() {
        removeCallback(downloadMonitor)
        // The seedling monitor is removed only when it was registered. Its lazy instance is
        // created here anyway, because `seedlingMonitor` is read.
        if (callbacks.contains(seedlingMonitor)) {
            removeCallback(seedlingMonitor)
        }
    }

    fun cancelAllMonitors() {
        FileLogger.debug(TAG, "cancelMonitor")
        // Every registered DownloadMonitor is stopped, including any added from outside this
        // class. After that, only this dispatcher's two monitors are unregistered.
        callbacks.forEach {
            if (it is DownloadMonitor) {
                it.stopMonitor()
            }
        }
        unregisterCallbacks()
    }

    /**
     * 之前的任务执行结束后回调
     */
    fun onTaskFinished(taskInfo: DownloadTaskInfo) {
        FileLogger.debug(TAG, "finished ->$taskInfo")
        // A failed remove is only logged, and the next tasks are still started.
        if (!runningTasks.remove(taskInfo)) {
            FileLogger.warn(TAG, "finished ->remove from running error")
        }
        // The service stops only when no task is running after the waiting queue has been drained
        // and the other queues are empty as well.
        if (!executeReadyTasks()) {
            FileLogger.warn(TAG, "finished -> no running task")
            stopIfIdle()
        }
    }

    /**
     * 根据下载结果更新任务队列
     */
    private fun dispatchTaskResult(info: DownloadTaskInfo, result: Int) {
        // Only these listed codes change the queues; any other code leaves them as they are. A
        // paused task is not removed from runningTasks here. That removal happens in
        // onTaskFinished when the result ends the task.
        if (result == 2005) {
            pausedTasks.add(info)
        } else if (result == 2006) {
            // The task is taken out of every other queue before it is marked running, so it never
            // sits in two queues at once.
            waitingTasks.remove(info)
            pausedTasks.remove(info)
            failedTasks.remove(info)
            runningTasks.add(info)
            currentTask = info
        } else if (result == 1001) {
            clearAllTasks()
        } else if (ModeCodes.isStateMode(result)) {
            failedTasks.add(info)
        }
    }

    /**
     * An inner class, so it can update this dispatcher's queues and media scans. One instance is
     * created for each started task, and it holds that task.
     */
    inner class DownloadCallback(private val downloadTaskInfo: DownloadTaskInfo) : ChangeListener {
        override fun onRangeChanged(operate: Int, result: Int) {
            FileLogger.warn(TAG, "internalDownload -> operate:$operate result:$result")
            // 刷新下载目录到媒体库
            if (ModeCodes.isCarMode(result)) {
                // The whole destination folder is scanned, not the individual files.
                scanDownloadedFile(downloadTaskInfo.destPath)
            }
            // The queues are updated before onTaskFinished runs, so stopIfIdle sees a paused or
            // failed task and does not stop the service.
            dispatchTaskResult(downloadTaskInfo, result)
            if (!ModeCodes.isPhoneMode(result)) {
                onTaskFinished(downloadTaskInfo)
            }
            // Listeners are told last, after the queues and the service state have been updated.
            callbacks.forEach {
                it.onRangeChanged(operate, result)
            }
        }

        override fun onProgress(path: String?, status: Int, progress: Float) {
            FileLogger.debug(TAG, "internalDownload -> onProgressEachFile:$path status:$status progress:$progress")
            callbacks.forEach {
                it.onProgress(path, status, progress)
            }
            // Each file is scanned as soon as its status meets this check. A null path is passed
            // as an empty string.
            if (ChangeListener.Companion.isTypeTwo(status)) {
                scanDownloadedFile(path.orEmpty())
            }
        }

        override fun onStateChanged(progress: Int) {
            FileLogger.debug(TAG, "internalDownload -> progress:$progress")
            callbacks.forEach {
                it.onStateChanged(progress)
            }
        }
    }

    /**
     * A nested class rather than an inner one, so it can reach only companion members. It just
     * relays results to the shared listeners, without touching the queues.
     */
    class PauseCallback : RangeCallback {
        override fun onRangeChanged(operate: Int, result: Int) {
            FileLogger.warn(TAG, "pauseDownload -> result:$result")
            callbacks.forEach {
                it.onRangeChanged(operate, result)
            }
        }
    }

    class ContinueCallback : RangeCallback {
        override fun onRangeChanged(operate: Int, result: Int) {
            FileLogger.debug(TAG, "continueDownload -> result:$result")
            callbacks.forEach {
                it.onRangeChanged(operate, result)
            }
        }
    }

    class CancelCallback : RangeCallback {
        override fun onRangeChanged(operate: Int, result: Int) {
            FileLogger.warn(TAG, "cancelDownload -> result:$result")
            callbacks.forEach {
                it.onRangeChanged(operate, result)
            }
        }
    }

    companion object {
        private const val TAG = "RemoteFileDownloadDispatcher"

        /**
         * queryCount is the API call used to continue a task; the task's taskId must already be
         * set by runDownload.
         */
        private fun runContinueDownload(task: DownloadTaskInfo, dispatcher: RemoteFileDownloadDispatcher) {
            FileLogger.debug(TAG, "internalContinueDownload -> task:$task")
            dispatcher.remoteDeviceApi?.queryCount(task.deviceId, task.taskId, ContinueCallback())
        }

        /**
         * refreshSize is the API call used to pause; its result is only relayed by PauseCallback.
         */
        private fun runPauseDownload(task: DownloadTaskInfo, dispatcher: RemoteFileDownloadDispatcher) {
            FileLogger.debug(TAG, "internalPauseDownload -> task:$task")
            dispatcher.remoteDeviceApi?.refreshSize(task.deviceId, task.taskId, PauseCallback())
        }

        /**
         * requestSize is the API call used to cancel. By now the queues have already been cleared
         * by handleCancelDownload.
         */
        private fun runCancelDownload(task: DownloadTaskInfo, dispatcher: RemoteFileDownloadDispatcher) {
            FileLogger.debug(TAG, "internalCancelDownload -> task:$task")
            dispatcher.remoteDeviceApi?.requestSize(task.deviceId, task.taskId, CancelCallback())
        }

        private fun runDownload(downloadTask: DownloadTaskInfo, api: FileOperations, dispatcher: RemoteFileDownloadDispatcher) {
            FileLogger.debug(TAG, "internalDownload $downloadTask")
            // The inner DownloadCallback is built on the dispatcher instance passed in.
            val taskId = api.startBatch(
                downloadTask.deviceId,
                downloadTask.paths(),
                downloadTask.destPath,
                dispatcher.DownloadCallback(downloadTask)
            )
            // The id returned by the API replaces the task's id. Later pause, continue and cancel
            // intents match on this value.
            downloadTask.taskId = taskId
            currentTask = downloadTask
            // Monitors are registered even when submission failed, so they receive the failure
            // event below.
            dispatcher.registerCallbacks(downloadTask)
            FileLogger.error(TAG, "internalDownload taskId:$taskId")
            //任务提交失败
            if (taskId < 0) {
                // A negative id means submission failed. The task is removed from running and the
                // next waiting task starts before listeners hear about the failure.
                dispatcher.onTaskFinished(downloadTask)
                val result = ModeCodes.getDefaultMode(taskId)
                callbacks.forEach {
                    // Operate is fixed at 1, and the result code is derived from the negative task
                    // id.
                    it.onRangeChanged(1, result)
                }
            }
        }

        /**
         * Lives in the companion object, so all dispatcher instances and the static callbacks
         * share it. forEach iterates over a snapshot, so listeners can be added or removed during
         * dispatch.
         */
        val callbacks = CopyOnWriteArrayList<ChangeListener>()

        /**
         * Set when a download is submitted and when a task resumes with result 2006. It is not
         * cleared by clearAllTasks.
         */
        var currentTask: DownloadTaskInfo? = null

        /**
         * Gives the current task only when its id matches. For example, with current id 5, a
         * lookup for 5 returns the task and a lookup for 6 returns null.
         */
        fun currentTaskById(taskId: Int): DownloadTaskInfo? {
            val index = currentTask
            return if (index != null && index.taskId == taskId) currentTask else null
        }

        fun addCallback(callback: ChangeListener) {
            // Duplicates are judged by equals, so the same listener instance is kept only once.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: ChangeListener) {
            callbacks.remove(callback)
        }

        /**
         * The extras written here are the ones handleCancelDownload reads; the continue and pause
         * builders below follow the same pattern.
         */
        fun createCancelIntent(context: Context, deviceId: String, taskId: Int): Intent {
            return Intent(context, DownloadRemoteFileService::class.java).apply {
                action = "action_cancel_download"
                putExtra("P_device_id", deviceId)
                putExtra("P_task_id", taskId)
            }
        }

        fun createContinueIntent(context: Context, deviceId: String, taskId: Int): Intent {
            return Intent(context, DownloadRemoteFileService::class.java).apply {
                action = "action_continue_download"
                putExtra("P_device_id", deviceId)
                putExtra("P_task_id", taskId)
            }
        }

        fun createPauseIntent(context: Context, deviceId: String, taskId: Int): Intent {
            return Intent(context, DownloadRemoteFileService::class.java).apply {
                action = "action_pause_download"
                putExtra("P_device_id", deviceId)
                putExtra("P_task_id", taskId)
            }
        }

        // Pair<String, Long> -> <path, size>
        fun createStartIntent(
            context: Context,
            deviceId: String,
            downloadFiles: ArrayList<String>,
            fileSizes: ArrayList<Long>,
            destPath: String,
            taskType: Int,
            cancelPendingIntent: PendingIntent?
        ) {
            // Unlike the other builders, this one starts the service itself instead of returning
            // the intent. The extra keys must match those read by parseTaskInfo.
            Intent(context, DownloadRemoteFileService::class.java).apply {
                action = "action_start_download"
                putExtra("P_device_id", deviceId)
                putStringArrayListExtra("P_PATH_LIST", downloadFiles)
                putExtra("P_SIZE_LIST", fileSizes)
                putExtra("P_dest_path", destPath)
                putExtra("code", taskType)
                putExtra("P_Pending_Intent", cancelPendingIntent)
                startServiceSafely(context, this)
            }
        }

        fun startServiceSafely(context: Context, intent: Intent, foreground: Boolean = true) {
            FileLogger.debug(TAG, "startService ${intent.action}")
            try {
                // Foreground start is tried only when it was requested and notification permission
                // is granted. Otherwise a plain start is used. Failures are logged rather than
                // thrown.
                if (foreground && PermissionUtils.hasNotificationPermission(context)) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
                FileLogger.error(TAG, "startService error", e)
            }
        }
        fun sendStopService(context: Context) {
            val intent = Intent(context, DownloadRemoteFileService::class.java).apply {
                action = "action_stop_service"
            }
            // Sent with foreground set to false, so stopping never takes the
            // startForegroundService path.
            startServiceSafely(context, intent, false)
        }
    }
}
