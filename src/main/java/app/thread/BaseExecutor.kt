/*
 * Thread pool whose hooks act on PriorityTask jobs. Before a job runs, its priority sets the
 * worker thread's OS priority. After it runs, the wrapped NamedRunnable's callback and then the
 * task's ResultCallback get the task tag. submit wraps other runnables in a ConcreteTask so they
 * take the same path. When the pool is saturated, the oldest queued job is dropped and the new one
 * is retried.
 */
package app.thread

import android.os.Process
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.utils.FileLogger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class BaseExecutor(
    params: PoolParams,
    mThreadFactory: ThreadFactory,
    mBlockingQueue: BlockingQueue<Runnable>,
) : ThreadPoolExecutor(
    params.corePoolSize,
    params.maximumPoolSize,
    params.keepAliveTime,
    TimeUnit.SECONDS,
    mBlockingQueue,
    mThreadFactory,
    DiscardOldestPolicy()
) {

    companion object {}

    /**
     * Jobs that are not PriorityTask are ignored. The inner callback runs even when skipCallback
     * is set; only the ResultCallback is gated by it.
     */
    override fun afterExecute(runnable: Runnable?, e: Throwable?) {
        super.afterExecute(runnable, e)
        if (runnable == null || runnable !is PriorityTask) return
        val task = runnable as PriorityTask
        val tag = task.tag
        //回调
        if (task.isCancelled) {
            task.listener
        }
        val innerTask: NamedRunnable? = task.wrappedTask
        if (innerTask != null) {
            val innerCallback: ((String) -> Unit)? = innerTask.callback
            innerCallback?.invoke(task.tag)
        }
        if (task.skipCallback) return
        if (tag != null) task.callback?.onTaskFinished(tag)
    }

    override fun beforeExecute(thread: Thread, runnable: Runnable?) {
        super.beforeExecute(thread, runnable)
        if (runnable == null) return
        val priority = if (runnable is PriorityTask) (runnable as PriorityTask).priority else null
        if (priority != null) {
            when (priority) {
                // Android niceness: higher means lower priority, so LOW (19) sits below BACKGROUND
                // (10), which sits below HIGH (0); other values leave the thread unchanged.
                ThreadPriority.LOW -> Process.setThreadPriority(Process.myTid(), 19)
                ThreadPriority.HIGH -> Process.setThreadPriority(Process.myTid(), 0)
                ThreadPriority.BACKGROUND -> Process.setThreadPriority(Process.myTid(), 10)
                else -> {

                }
            }
        }
    }

    /**
     * Returns the task itself as the Future. It returns null for a null runnable or when execute
     * throws; failures are logged, not rethrown.
     */
    override fun submit(runnable: Runnable?): Future<*>? {
        if (runnable == null) return null
        if (runnable is PriorityTask) {
            try {
                execute(runnable as Runnable)
                return runnable
            } catch (e: Exception) {
                FileLogger.warnWithTag("BaseExecutor",e.message)
                return null
            }
        }
        try {
            // Only a NamedRunnable can be wrapped; any other Runnable fails the cast, which is
            // caught, logged and gives null.
            val wrap = ConcreteTask(runnable as NamedRunnable, null, null, null)
            execute(wrap)
            return wrap
        } catch (e: Exception) {
            FileLogger.warnWithTag("BaseExecutor",e.message)
        }
        return null
    }
}
