package manager

import com.velvatra.common.utils.FileLogger
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Saves the viewer's copy of a file (its url) to a save path, each on its own thread. Cancel and
 * resume act on a known task: its download stops and its partial file goes, or it starts again.
 */
class DownloadController private constructor() {

    private val running = ConcurrentHashMap<String, Thread>()

    fun download(url: String, savePath: String) {
        val thread = Thread({ copy(url, savePath) }, TAG)
        running[savePath] = thread
        thread.start()
    }

    fun cancel(taskId: String) {
        val savePath = PreviewManager.getInstance().findTaskByTaskId(taskId)?.savePath ?: return
        running.remove(savePath)?.interrupt()
        File(savePath).delete()
    }

    fun resume(taskId: String) {
        val task = PreviewManager.getInstance().findTaskByTaskId(taskId) ?: return
        val url = task.url ?: return
        val savePath = task.savePath ?: return
        download(url, savePath)
    }

    private fun copy(url: String, savePath: String) {
        val target = File(savePath)
        try {
            target.parentFile?.mkdirs()
            URL(url).openStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (!Thread.currentThread().isInterrupted) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                    }
                }
            }
        } catch (e: IOException) {
            FileLogger.error(TAG, "download $url failed: ${e.message}")
        } finally {
            running.remove(savePath, Thread.currentThread())
        }
    }

    companion object {
        private const val TAG = "DownloadController"
        private const val BUFFER_SIZE = 64 * 1024
        private val shared by lazy { DownloadController() }

        fun getInstance(): DownloadController = shared
    }
}
