/*
 * Exposes a coroutine Job as a ListenableFuture backed by a SettableFuture. The value must come
 * from complete. The job's completion handler only mirrors cancellation or failure into the
 * future, and every query and listener call goes straight to the backing future.
 */
package futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

class JobListenableFuture(private val job: Job, private val future: SettableFuture<Any> = SettableFuture.create()) : ListenableFuture<Any> {
    init {
        job.invokeOnCompletion { exception ->
            when {
                exception == null -> {
                    // A normal job finish requires complete to have been called first; otherwise
                    // require throws IllegalArgumentException inside the completion handler.
                    require(future.isDone)
                }
                exception is CancellationException -> {
                    future.cancel(true)
                }
                else -> {
                    // The cause is unwrapped when present, so get reports the underlying error
                    // inside its ExecutionException.
                    future.setException(exception.cause ?: exception)
                }
            }
        }
    }

    override fun get(): Any {
        return future.get()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any {
        return future.get(timeout, unit)
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        return future.addListener(listener, executor)
    }

    fun complete(value: Any) {
        future.set(value)
    }

    /**
     * Cancels only the backing future; the job itself is left running.
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return future.cancel(mayInterruptIfRunning)
    }

    override fun isCancelled(): Boolean {
        return future.isCancelled
    }

    override fun isDone(): Boolean {
        return future.isDone
    }
}
