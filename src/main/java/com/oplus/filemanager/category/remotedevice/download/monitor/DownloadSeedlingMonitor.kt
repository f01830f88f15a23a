/*
 * Reports a download through cards handled by an injected DownloadTransferManager. startMonitor
 * opens a card at progress 0. Each later callback builds or finds a card for the task and hands it
 * to removeCard, and stopMonitor clears all cards. When injection yields null, every method does
 * nothing and isWidgetAdded returns false.
 */
package com.oplus.filemanager.category.remotedevice.download.monitor

import android.app.Service
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.category.remotedevice.download.service.DownloadTaskInfo
import app.transfer2.DownloadTransferManager

class DownloadSeedlingMonitor(context: Service) : DownloadMonitor(context) {

    val cardWidgetApi: DownloadTransferManager? by lazy {
        Injector.injectFactory<DownloadTransferManager>()
    }

    override fun stopMonitor() {
        cardWidgetApi?.clearCards(service)
    }

    override fun onFailed(info: DownloadTaskInfo?, failMsg: String) {
        if (info == null) return
        // Copied to a local val so the nullable lazy value can be smart-cast inside the safe
        // call's argument.
        val cardApi = cardWidgetApi
        cardApi?.removeCard(
            cardApi.findCard(
                info.downloadFiles[0].first,
                failMsg
            )
        )
    }

    override fun onSuccess(info: DownloadTaskInfo?) {
        if (info == null) return
        val cardApi = cardWidgetApi
        // The first file's path is passed for both arguments.
        cardApi?.removeCard(
            cardApi.createCard(
                info.downloadFiles[0].first,
                info.downloadFiles[0].first
            )
        )
    }

    override fun onProgress(progress: Float, info: DownloadTaskInfo?) {
        if (info == null) return
        val cardApi = cardWidgetApi
        // Progress is truncated for the card, e.g. 42.9 becomes 42.
        cardApi?.removeCard(
            cardApi.createCardFromItems(
                info.taskId,
                progress.toInt(),
                info.localPaths()
            )
        )
    }

    override fun startMonitor(taskInfo: DownloadTaskInfo) {
        super.startMonitor(taskInfo)
        val cardApi = cardWidgetApi
        cardApi?.openCard(
            service,
            cardApi.createCardFromItems(
                taskInfo.taskId,
                0,
                taskInfo.localPaths()
            )
        )
    }

    fun isWidgetAdded(): Boolean {
        return cardWidgetApi?.isSupported(service) ?: false
    }
}
