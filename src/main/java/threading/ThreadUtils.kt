package threading

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The ad SDK's worker threads. */
object ThreadUtils {
    private val worker: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "ovas-worker").apply { isDaemon = true }
    }

    @JvmStatic
    fun runOnWorker(block: () -> Unit) {
        worker.execute(block)
    }

    @JvmStatic
    fun execute(block: () -> Unit) = runOnWorker(block)

    @JvmStatic
    fun executeAsync(block: () -> Unit) = runOnWorker(block)
}
