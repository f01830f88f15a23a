/*
 * Runs document downloads in a lifecycle service that hands each start intent to a
 * DownloadDispatcher bound to the service's lifecycleScope. The dispatcher reports back through
 * stop(), which flags the service as stopped, removes its foreground notification and ends it. A
 * later start command then builds a new dispatcher first.
 */
package com.oplus.filemanager.melvirex.download

import android.content.Intent
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.velvatra.common.utils.FileLogger

/**
 * Document download service.
 */
class DocumentDownloadService : LifecycleService(), DownloadDispatcher.DownloadDispatcherListener {

    private var dispatcher: DownloadDispatcher? = null
    private var stopped = false

    private fun initDispatcher() {
        // Binding to lifecycleScope cancels the dispatcher's coroutines once the service is
        // destroyed.
        dispatcher = DownloadDispatcher(this,
            lifecycleScope)
        dispatcher?.setListener(this)
    }

    override fun onCreate() {
        super.onCreate()
        initDispatcher()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Once stop() has run, the next start command builds a fresh dispatcher before handling
        // its intent.
        if (stopped) {
            FileLogger.debugWithTag(TAG, "onStartCommand -> re-initial dispatcher after service shut down")
            initDispatcher()
            stopped = false
        }
        // A null intent is skipped, leaving the dispatcher idle.
        intent?.let {
            dispatcher?.handleIntent(it)
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    override fun stop() {
        FileLogger.debugWithTag(TAG, "stop")
        stopped = true
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    companion object {
        private const val TAG = "DocumentDownloadService"
    }
}
