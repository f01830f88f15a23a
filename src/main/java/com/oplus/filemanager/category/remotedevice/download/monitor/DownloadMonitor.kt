/*
 * Base for download listeners that show progress in different UI forms. It receives the receiver's
 * raw callbacks, maps them to onProgress, onSuccess, onFailed, onCanceled and onPaused, and passes
 * along the current task. startMonitor or updateTask must set taskInfo first, or each callback is
 * handed null.
 */
package com.oplus.filemanager.category.remotedevice.download.monitor

import android.app.Service
import com.oplus.filemanager.category.remotedevice.download.service.DownloadTaskInfo
import app.filemanager.service.ChangeListener
import remotedevice.ModeCodes

/**
 *   适配不同的UI形态进行下载进度的监听回调处理
 */
abstract class DownloadMonitor(context: Service) : ChangeListener {
    var taskInfo: DownloadTaskInfo? = null

    var downloadFinished = false

    val service = context

    override fun onStateChanged(state: Int) {
        // The integer percent becomes a Float, e.g. 37 becomes 37.0.
        onProgress(0f + state, taskInfo)
    }

    override fun onRangeChanged(state: Int, code: Int) {
        // Only operate code 1 is handled. The first matching branch wins, so code 1001 is caught
        // before the special and synergy checks.
        if (state == 1) {
            when {
                ModeCodes.isCarMode(code) -> {
                    // Set only here. DownloadNotifyMonitor.stopMonitor reads it to decide whether
                    // to cancel the progress notification.
                    downloadFinished = true
                    onSuccess(taskInfo)
                }
                ModeCodes.isStateMode(code) -> {
                    onFailed(taskInfo, "网络错误")
                }
                1001 == code -> {
                    // this result code triggers no callback
                }
                ModeCodes.isSpecialMode(code) -> {
                    onCanceled(taskInfo)
                }
                ModeCodes.isSynergyMode(code) -> {
                    onPaused(taskInfo)
                }
            }
        }
    }

    override fun onProgress(deviceId: String?, taskId: Int, progress: Float) {}

    abstract fun onProgress(progress: Float, info: DownloadTaskInfo?)

    abstract fun onSuccess(info: DownloadTaskInfo?)

    open fun onCanceled(info: DownloadTaskInfo?) {}

    open fun onPaused(info: DownloadTaskInfo?) {}

    abstract fun onFailed(info: DownloadTaskInfo?, failMsg: String)

    fun updateTask(task: DownloadTaskInfo) {
        taskInfo = task
    }

    open fun startMonitor(taskInfo: DownloadTaskInfo) {
        this.taskInfo = taskInfo
    }

    abstract fun stopMonitor()
}
