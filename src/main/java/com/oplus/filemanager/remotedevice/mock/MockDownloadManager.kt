package com.oplus.filemanager.remotedevice.mock

import com.velvatra.common.utils.FileLogger
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.LockSupport
import kotlin.concurrent.thread
import kotlin.math.min
import app.filemanager.service.ChangeListener
import app.filemanager.service.RangeCallback

/**
 * One progress counter and one set of pause and cancel flags serve every startDownload call.
 */
object MockDownloadManager {
    private var progress = 0
    private var cancelled = false
    private var downloadThread: Thread? = null
    private var running: AtomicBoolean = AtomicBoolean(true)

    /**
     * Bytes the mock device holds for each of its files; a download writes them into the save
     * folder under the remote file's name, step by step as the progress advances.
     */
    private const val MOCK_FILE_BYTES = 4096

    fun startDownload(downloadFilePaths: List<String>, callback: ChangeListener?, savePath: String? = null): Int {
        FileLogger.errorWithTag("MockDownloadMgr", "startDownload")
        // A new download starts unpaused and uncancelled, whatever the last one ended with.
        cancelled = false
        running.set(true)
        progress = 0
        thread {
            // 获取当前下载线程引用
            downloadThread = Thread.currentThread()

            // The loop takes 100 steps of about 1 s each, so a full run lasts about 100 s plus any
            // pauses.
            while (!cancelled && progress < 100) {
                // park can return without an unpark, so the loop checks running and cancelled
                // again after waking.
                if (!running.get()) {
                    // 暂停状态：阻塞当前线程
                    LockSupport.park()
                } else {
                    // 下载进度递增逻辑
                    progress += 1
                    callback?.onStateChanged(progress)
                    // 将状态变更通知给callback
                    reportProgress(progress, downloadFilePaths, callback)
                    savePath?.let { writeProgress(progress, downloadFilePaths, it) }

                    // 模拟下载耗时（例如网络延迟）
                    Thread.sleep(1000)
                }
            }

            // Sends (1, 1002) only when progress reached 100 rather than being cancelled. progress
            // is then reset for the next start.
            if (!cancelled) {
                callback?.onRangeChanged(1, 1002)
                progress = 0
            }
        }
        return 0
    }

    fun continueDownload(callback: RangeCallback?) {
        FileLogger.errorWithTag("MockDownloadMgr", "continueDownload")
        // running is set before unpark so the woken thread sees it. If the thread is not parked
        // yet, the permit makes its next park return at once.
        running.set(true) // 设置为运行状态
        // unpark(null) does nothing, so this call has no effect before any download has started.
        LockSupport.unpark(downloadThread) // 唤醒暂停的线程
        callback?.onRangeChanged(4, 1000)
    }

    fun pauseDownload(callback: RangeCallback?) {
        FileLogger.errorWithTag("MockDownloadMgr", "pauseDownload")
        running.set(false) // 设置为暂停状态
        callback?.onRangeChanged(3, 1000)
    }

    fun cancelDownload(callback: RangeCallback?) {
        FileLogger.errorWithTag("MockDownloadMgr", "cancelDownload")
        // 唤醒线程以立即响应取消操作
        cancelled = true // 设置为取消状态
        LockSupport.unpark(downloadThread)
        callback?.onRangeChanged(2, 1000)
    }

    /**
     * Brings the file now in progress to the share of its bytes that the progress stands for.
     */
    private fun writeProgress(progress: Int, downloadFilePaths: List<String>, savePath: String) {
        val size = downloadFilePaths.size
        if (size == 0) return
        val each = maxOf(100 / size, 1)
        val current = min((progress - 1) / each, size - 1)
        val done = min(progress - current * each, each)
        val remotePath = downloadFilePaths[current]
        val target = File(savePath, File(remotePath).name)
        target.parentFile?.mkdirs()
        val wanted = MOCK_FILE_BYTES.toLong() * done / each
        val content = remotePath.toByteArray()
        FileOutputStream(target, true).use { out ->
            var written = target.length()
            while (written < wanted) {
                val index = (written % content.size).toInt()
                out.write(content[index].toInt())
                written++
            }
        }
    }

    private fun reportProgress(progress: Int, downloadFilePaths: List<String>, callback: ChangeListener?) {

        val size = downloadFilePaths.size
        // Zero paths reports nothing, and more than 100 paths uses each = 1. Example with 3 paths
        // and each = 33: progress 33
        // gives file 0 at 33, progress 34 gives file 1 at 1, and progress 100 gives file 2 at 1.
        if (size == 0) return
        val each = maxOf(100 / size, 1)
        val progressInMod = progress % each
        val currentStart = progress / each
        val current = if (progressInMod == 0) {
            min(currentStart - 1, size - 1)
        } else {
            min(currentStart, size - 1)
        }
        val progressToFile = if (progressInMod == 0) each else progressInMod
        FileLogger.debugWithTag(
            "MockDownloadMgr",
            "progressEachFile progress:${progress} " +
                "size:${size} each:${each} -> current:${current} x ${progressToFile} %"
        )
        // progress as pass progress to each current file and callback to UI at file no.
        callback?.onProgress(downloadFilePaths[current], 1, progressToFile.toFloat())
    }
}
