/*
 * Runs remote-file downloads as a lifecycle-aware service that hands each start intent to a
 * dispatcher it creates lazily, and shuts itself down when it receives the stop action. Both
 * onCreate and onStartCommand make sure the dispatcher exists, so a command that arrives after a
 * stop still gets a new one. Stopping cancels the dispatcher's monitors, drops the dispatcher and
 * sets the notify monitor's progress flag back to true. It may also queue a disconnect job. Every
 * start returns START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.oplus.filemanager.category.remotedevice.download.service

import android.content.Intent
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.category.remotedevice.disconect.DisconnectHelper
import com.oplus.filemanager.category.remotedevice.download.monitor.DownloadNotifyMonitor
import app.filemanager.service.FileOperations

class DownloadRemoteFileService : LifecycleService() {

    private var dispatcher: RemoteFileDownloadDispatcher? = null

    /**
     * stopSelf only asks the system to stop the service, so the cleanup after it still runs in
     * this call; clearing the dispatcher lets a later start build a fresh one.
     */
    private fun stop() {
        stopSelf()
        DownloadNotifyMonitor.showProgress = true
        dispatcher?.cancelAllMonitors()
        dispatcher = null
        Logger.errorWithTag("DownloadRemoteFileService", "stop service")
        checkNeedToTrigDisconnect()
    }

    /**
     * 检查是否需要触发断开连接
     */
    fun checkNeedToTrigDisconnect() {
        // A null factory or null settings both count as no current link, so no disconnect work is
        // queued.
        val fileOperations = Injector.injectFactory<FileOperations>()
        val currentLinkInfo = fileOperations?.settings
        Logger.debugWithTag(
            "DownloadRemoteFileService",
            "checkNeedToTrigDisconnect, isAppBackground ${MyApplication.flag}, currentLinkInfo: $currentLinkInfo"
        )
        // 当应用在后台且存在当前连接信息，则触发断开链接
        if (MyApplication.flag == true && currentLinkInfo != null) {
            // 检查并调度工作。
            DisconnectHelper.checkAndEnqueueWork()
        }
    }

    fun initDownloadDispatcher() {
        Logger.debugWithTag("DownloadRemoteFileService", "initDownloadDispatcher ${dispatcher}")
        // The guard keeps one dispatcher per service instance, so repeated start commands reuse it
        // instead of replacing it.
        if (dispatcher == null) {
            // The dispatcher receives lifecycleScope, whose coroutines are cancelled when the
            // service is destroyed.
            dispatcher = RemoteFileDownloadDispatcher(this, lifecycleScope)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.debugWithTag("DownloadRemoteFileService", "onCreate ${this}")
        initDownloadDispatcher()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // LifecycleService's super call emits the ON_START lifecycle event.
        super.onStartCommand(intent, flags, startId)
        Logger.debugWithTag("DownloadRemoteFileService", "onStartCommand $intent")
        // The stop action is checked before any dispatcher is created, so a stop intent is never
        // dispatched.
        if ("action_stop_service" == intent?.action) {
            stop()
            return START_NOT_STICKY
        }
        initDownloadDispatcher()
        // A null intent still creates the dispatcher but sends it no command.
        intent?.let {
            dispatcher?.dispatchCommand(it)
        }
        return START_NOT_STICKY
    }

    companion object {
    }

}
