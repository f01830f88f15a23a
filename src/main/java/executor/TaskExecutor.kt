package executor

import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The tracking SDK's serial task queue: tasks run one at a time on one background thread, in the
 * order they were queued; the next one starts when the running task calls [Task.finish].
 */
class TaskExecutor {

    /** One queued job; it calls [finish] when its work (possibly handed to a callback) is done. */
    abstract class Task : Runnable {
        internal var owner: TaskExecutor? = null

        fun finish() {
            owner?.onFinished(this)
        }
    }

    private val thread: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "track_task_queue").apply { isDaemon = true }
    }
    private val queue = ArrayDeque<Task>()
    private var active: Task? = null

    fun execute(task: Task) {
        synchronized(this) {
            task.owner = this
            queue.add(task)
            if (active == null) startNext()
        }
    }

    fun enqueue(task: Task) = execute(task)

    fun submit(task: Task) = execute(task)

    private fun onFinished(task: Task) {
        synchronized(this) {
            if (active === task) startNext()
        }
    }

    private fun startNext() {
        val next = queue.poll()
        active = next
        if (next != null) thread.execute(next)
    }
}
