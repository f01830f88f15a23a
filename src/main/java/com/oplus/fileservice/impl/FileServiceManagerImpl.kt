/*
 * Runs file requests on a small shared thread pool and tracks each running request by its id so
 * that it can be cancelled. A request comes in through enqueueCancellableRequest, and
 * supplyTaskWithCustom builds a future chain for it. queueRequest then records the request in two
 * maps, and dequeueAndCheckComplete removes it when its chain finishes. Both maps use the same
 * keys and are filled and emptied together; when the last tracked future is removed, the caller's
 * stop callback runs. The executor is created once, lazily, and the scheduler uses that same pool.
 */
package com.oplus.fileservice.impl

import android.content.Context
import com.velvatra.common.utils.Logger
import com.oplus.fileservice.operate.FileOperateTask
import com.oplus.fileservice.operate.reply.ReplyConsumer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import request.FileOperateRequest
import request.FileRequest
import request.FileResult
import request.SimpleResult
import scheduler.RequestScheduler
import service.FileService

internal class FileServiceManagerImpl : FileService() {
    private lateinit var requestScheduler: RequestScheduler  //  Request scheduler.
    private lateinit var executor: ExecutorService  // Thread processing request.

    /**
     * The key is the request id; when this map becomes empty, stop is called.
     */
    private val futures = ConcurrentHashMap<String, CompletableFuture<*>>()  // Storage requests.

    /**
     * Holds the task for each id in futures so cancelUniqueRequest can reach it; entries are added
     * and removed together with futures.
     */
    private val requestTasks = ConcurrentHashMap<String, RequestTask>()

    /**
     * The holder object delays creating the single instance until getInstance is first called.
     */
    private object SingletonHolder {
        private val instance = FileServiceManagerImpl()
        fun getInstance(): FileServiceManagerImpl = instance
    }

    companion object {
        private const val TAG = "FileServiceImpl"
        private const val MIN_POOL_SIZE = 2
        private const val MAX_POOL_SIZE = 4

        fun getInstance(): FileServiceManagerImpl {
            return SingletonHolder.getInstance()
        }

        /**
         * Turns any failure in the task stage into a failed SimpleResult, so the consumer still
         * gets a result instead of the chain ending with an exception.
         */
        private fun createErrorResult(e: Throwable): FileResult {
            Logger.error(TAG, "supplyTaskWithConsumer -> error = $e")
            val errorResult = SimpleResult(false)

            return errorResult
        }
    }

    init {
        initScheduler()
    }

    /**
     * Stop runs on every path: at once for an unknown id or for a future that is already cancelled
     * or done, and otherwise after the task is asked to cancel.
     */
    override fun cancelUniqueRequest(
        context: Context,
        requestId: String,
        stop: () -> Unit
    ) {
        Logger.debug(TAG, "cancelUniqueRequest -> requestId = $requestId ; Futures Size = ${futures.size}")
        if (futures.containsKey(requestId).not()) {
            stop.invoke()
            return
        }

        val future = futures[requestId]
        val isCancelled = future?.isCancelled
        val isDone = future?.isDone
        Logger.debug(TAG, "cancelUniqueRequest -> future isCancelled = $isCancelled ; isDone = $isDone")
        if (future?.isCancelled == true || future?.isDone == true) {
            stop.invoke()
            return
        }

        synchronized(requestTasks) {
            val task = requestTasks[requestId]
            // The check passes when the task is missing or reports itself cancellable; when the
            // task is missing, the cancel call does nothing.
            if (task?.isCancellable() != false) {
                task?.cancel(true)
            }
            stop.invoke()
        }
    }

    override fun enqueueCancellableRequest(
        context: Context,
        request: FileRequest,
        stop: () -> Unit
    ) {
        Logger.debug(TAG, "enqueueCancellableRequest -> request = $request")
        val requestId = request.requestId
        // Requests without an id are dropped without calling stop, because nothing is tracked for
        // them.
        if (requestId.isNullOrEmpty()) {
            Logger.debug(TAG, "enqueueAutoReplyRequest -> request is null or empty.")
            return
        }

        // Only FileOperateRequest is run; other request types are ignored.
        when (request) {
            is FileOperateRequest -> {
                supplyTaskWithCustom(requestId, FileOperateTask(context, request), ReplyConsumer(context, requestId, request), stop)
            }

            else -> {}
        }
    }

    /**
     * Failures are only logged; runnables started here are not tracked in futures, so they never
     * affect when stop is called.
     */
    override fun runAsync(runnable: NamedRunnable) {
        CompletableFuture.runAsync(
            runnable, getExecutor()
        ).whenComplete { _, e ->
            Logger.debug(TAG, "Async run ${runnable.name()} complete.")
            if (e != null) {
                Logger.warn(TAG, "Async run has error = ${e.message}")
            }
        }
    }

    private fun createExecutor(): ExecutorService {
        // The pool size is the processor count minus one, capped at 4 and raised to at least 2: 8
        // processors give 4 threads, and 2 processors give 2.
        return Executors.newFixedThreadPool(
            MIN_POOL_SIZE.coerceAtLeast(
                (Runtime.getRuntime().availableProcessors() - 1).coerceAtMost(MAX_POOL_SIZE)
            ), createThreadFactory()
        )
    }

    /**
     * This method and queueRequest both lock on this instance, so no entry can be added while the
     * empty check runs; errors from stop are caught so they do not reach the chain's completion.
     */
    @Synchronized
    private fun dequeueAndCheckComplete(requestId: String, stop: () -> Unit) {
        Logger.debug(TAG, "dequeueAndCheckComplete -> Future Size = ${futures.size}")
        futures.remove(requestId)
        requestTasks.remove(requestId)
        if (futures.isEmpty()) {
            Logger.debug(TAG, "No operations in progress, stop internal perform service.")
            try {
                stop.invoke()
            } catch (e: Exception) {
                Logger.error(TAG, "dequeueAndCheckComplete -> error = $e")
            }
        }
    }

    @Synchronized
    fun getExecutor(): ExecutorService {
        // Synchronized so that several first calls at the same time create only one pool.
        if (!this::executor.isInitialized) {
            executor = this.createExecutor()
        }
        return executor
    }

    private fun initScheduler() {
        if (!this::requestScheduler.isInitialized) {
            this.requestScheduler = RequestScheduler(getExecutor())
        }
    }

    @Synchronized
    fun queueRequest(requestId: String, task: RequestTask, future: CompletableFuture<*>) {
        Logger.debug(TAG, "queueRequest -> requestId = $requestId")
        futures[requestId] = future
        requestTasks[requestId] = task
    }

    fun supplyTaskWithCustom(
        requestId: String,
        task: RequestTask,
        consumer: Consumer<FileResult?>?,
        stop: () -> Unit
    ) {
        val started = CompletableFuture<Unit>()
        // The stages run the task on the pool, map a failure to an error result, pass the result
        // to the consumer on the pool, and then always untrack the id, even if the consumer threw.
        val future = started.thenApplyAsync({ _ -> task.get() }, getExecutor()) //  Execute task.
            .exceptionally { e: Throwable -> FileServiceManagerImpl.createErrorResult(e) } //  handler error.
            .thenAcceptAsync(consumer, getExecutor()) //  Handle consumer
            .whenComplete { _, _ -> dequeueAndCheckComplete(requestId, stop) } //  Dequeue on completion

        // The chain waits on started, so the id is registered before the task can run; completing
        // started first could let dequeue run before queueRequest and leave a stale entry that
        // keeps stop from firing.
        queueRequest(requestId, task, future)
        started.complete(Unit)
        Logger.debug(TAG, "supplyTaskWithCustom -> Future Size = ${futures.size} ; Task Size = ${requestTasks.size}")
    }

    fun createThreadFactory(): ThreadFactory {
        return NamedThreadFactory()
    }

    class NamedThreadFactory : ThreadFactory {
        private val threadCounter = AtomicInteger(0)

        override fun newThread(runnable: Runnable): Thread {
            // Threads are numbered from 1 for each factory, giving names such as file-service-1.
            return Thread(runnable, "file-service-" + threadCounter.incrementAndGet())
        }
    }
}
