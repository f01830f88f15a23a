/*
 * Runs file operations for a storage client, either directly on the caller's thread or on a shared
 * fixed thread pool. Create, rename and cut calls run inline and return the operation's result
 * code. Tracked requests go through supplyTaskWithCustom: the request computes an OperateResult on
 * the pool, a reply consumer receives it, and the id stays in the futures and requests maps until
 * that chain finishes. A later call with the same id can cancel the request, and the stop callback
 * runs once no tracked future remains.
 */
package app.fileservice

import android.content.Context
import app.call.FileInfo2
import mainthread.MainThreadExecutor
import app.operate.OperateTask
import app.operate.OperateResult
import app.operate.OperateRequest
import app.scopes.StorageClient
import com.velvatra.common.utils.FileLogger
import com.oplus.fileservice.operate.internal.cut.CutFileOperate
import com.oplus.fileservice.operate.internal.rename.RenameFileOperate
import fileops.operate.CreateFileOperate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import operate.OperateReplyTask

class FileServiceImpl : StorageClient() {

    /**
     * The holder object is initialized on the first read of instance, so the single service, and
     * with it the pool, is built lazily and once.
     */
    private object InstanceHolder {
        val instance = FileServiceImpl()
    }

    companion object {
        private const val TAG = "FileServiceImpl"

        val instance: FileServiceImpl
            get() = InstanceHolder.instance
    }

    /**
     * Numbers threads from 1 in creation order, giving names such as file-service-1 and then
     * file-service-2.
     */
    private class NamedThreadFactory : ThreadFactory {
        private val threadCounter = AtomicInteger(0)

        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "file-service-${threadCounter.incrementAndGet()}")
        }
    }

    /**
     * Created by the first getExecutor call and reused afterwards; reads and writes happen under
     * the instance lock.
     */
    private var executor: ExecutorService? = null
    /**
     * Pending futures keyed by request id; an entry lives from queueRequest until its future
     * finishes, and an empty map is what triggers stop.
     */
    private val futures: MutableMap<String, CompletableFuture<*>> = ConcurrentHashMap()
    private val requests: MutableMap<String, CancellableRequest> = ConcurrentHashMap()
    private var taskDispatcher: MainThreadExecutor? = null

    init {
        initTaskDispatcher()
    }

    /**
     * Cancels the tracked request with this id and calls stop on every path: unknown id, already
     * finished or cancelled future, or still running.
     */
    override fun dispatchUpload(context: Context, requestId: String, stop: () -> Unit) {
        FileLogger.debugWithTag(TAG, "cancelUniqueRequest -> requestId = $requestId ; Futures Size = ${futures.size}")
        if (!futures.containsKey(requestId)) {
            stop.invoke()
            return
        }
        val future = futures[requestId]
        val isCancelled = future?.isCancelled
        val isDone = future?.isDone
        FileLogger.debugWithTag(TAG, "cancelUniqueRequest -> future isCancelled = $isCancelled ; isDone = $isDone")
        if (future?.isCancelled == true || future?.isDone == true) {
            stop.invoke()
            return
        }
        synchronized(requests) {
            val request = requests[requestId]
            kotlin.run {
                // Only the request is told to cancel; its future stays in the map until the task
                // returns and the completion handler removes it.
                if (request?.isCancellable() == true) {
                    request.cancel(true)
                }
            }
            stop.invoke()
            Unit
        }
    }

    /**
     * Starts a tracked operation in which OperateTask produces the result and OperateReplyTask
     * consumes it; a request without an id is dropped with only a log, and stop is not called for
     * it.
     */
    override fun dispatchReport(context: Context, request: OperateRequest, stop: () -> Unit) {
        FileLogger.debugWithTag(TAG, "enqueueCancellableRequest -> request = $request")
        val requestId = request.requestId
        if (requestId.isNullOrEmpty()) {
            FileLogger.debugWithTag(TAG, "enqueueAutoReplyRequest -> request is null or empty.")
            return
        }
        if (request is OperateRequest) {
            supplyTaskWithCustom(
                requestId,
                OperateTask(context, request),
                OperateReplyTask(
                    context,
                    requestId,
                    request
                ),
                stop
            )
        }
    }

    /**
     * Creates the named file under path on the caller's thread; one FileInfo2 serves as both
     * target and sole source, and the result code is returned.
     */
    override fun deleteFile(context: Context, path: String, fileName: String?): Int {
        FileLogger.debugWithTag(TAG, "createTo -> path:$path fileName:$fileName")
        val operate = CreateFileOperate(context)
        val request = OperateRequest().also {
            val fileInfo = FileInfo2(fileName, path)
            it.targetFileInfo = fileInfo
            it.sourceFileInfos = arrayListOf(fileInfo)
        }
        val result = operate.performOperate(request)
        return result.operateResult.getCode()
    }

    /**
     * Renames the single source to the target synchronously and returns the operation's result
     * code.
     */
    override fun moveFile(context: Context, sourceFileInfo: FileInfo2, targetFileInfo: FileInfo2): Int {
        val operate = RenameFileOperate(context)
        val request = OperateRequest().also {
            it.targetFileInfo = targetFileInfo
            it.sourceFileInfos = listOf(sourceFileInfo)
        }
        val result = operate.performOperate(request)
        return result.operateResult.getCode()
    }

    /**
     * Cuts every source into the target synchronously and returns the operation's result code.
     */
    override fun mergeFileList(
        context: Context,
        sourceFileInfos: List<FileInfo2>,
        targetFileInfo: FileInfo2
    ): Int {
        val operate = CutFileOperate(context)
        val request = OperateRequest().also {
            it.targetFileInfo = targetFileInfo
            it.sourceFileInfos = sourceFileInfos
        }
        val result = operate.performOperate(request)
        return result.operateResult.getCode()
    }

    /**
     * Runs the runnable on the pool without tracking it, so it never enters futures or affects
     * stop; failures are only logged.
     */
    override fun submitTask(runnable: FileServiceRunnable) {
        val future = CompletableFuture.runAsync(runnable, getExecutor())
        future.whenComplete { _, error ->
            FileLogger.debugWithTag(TAG, "Async run ${runnable.name} complete.")
            if (error != null) {
                FileLogger.warnWithTag(TAG, "Async run has error = ${error.message}")
            }
        }
    }

    @Synchronized
    private fun getExecutor(): ExecutorService {
        val current = executor
        if (current == null) {
            val executorService = createExecutor()
            executor = executorService
            return executorService
        }
        return current
    }

    /**
     * With 8 processors, 7 is capped to 4 threads; with 2 processors, 1 is raised to 2; with 16,
     * the pool still has 4.
     */
    protected fun createExecutor(): ExecutorService {
        val processors = Runtime.getRuntime().availableProcessors()
        val factory = createThreadFactory()
        // Pool size is the processor count minus one, kept between 2 and 4
        return Executors.newFixedThreadPool(2.coerceAtLeast((processors - 1).coerceAtMost(4)), factory)
    }

    protected fun createThreadFactory(): ThreadFactory {
        return NamedThreadFactory()
    }

    /**
     * Called from init, so the pool already exists once the singleton is constructed.
     */
    private fun initTaskDispatcher() {
        val dispatcher = taskDispatcher ?: MainThreadExecutor(getExecutor())
        taskDispatcher = dispatcher
    }

    private fun supplyTaskWithCustom(
        requestId: String,
        request: CancellableRequest,
        consumer: Consumer<OperateResult>,
        stop: () -> Unit
    ) {
        // The work waits on started until the entry is queued; otherwise a fast task could finish
        // and dequeue before queueRequest, leaving a stale entry and skipping stop.
        val started = CompletableFuture<Unit>()
        val future = started.thenApplyAsync({ _ -> request.get() }, getExecutor())
            .exceptionally { throwable ->
                FileLogger.errorWithTag(TAG, "supplyTaskWithConsumer -> error = $throwable")
                // A failing request turns into OperateResult(false), so the consumer still runs
                // and the id is still dequeued.
                OperateResult(false)
            }
            .thenAcceptAsync(consumer, getExecutor())
        // The stored future is this final stage, so isDone in dispatchUpload means the consumer
        // has also run.
        val future1 = future.whenComplete { _, _ ->
            dequeueAndCheckComplete(requestId, stop)
        }
        // A repeated id overwrites the earlier entries, and whichever of those requests finishes
        // first removes the shared entry.
        queueRequest(requestId, request, future1)
        started.complete(Unit)
        FileLogger.debugWithTag(TAG, "supplyTaskWithCustom -> Future Size = ${futures.size} ; Task Size = ${requests.size}")
    }

    /**
     * Both maps are written under the instance lock so a request and its future appear together.
     */
    @Synchronized
    private fun queueRequest(requestId: String, task: CancellableRequest, future: CompletableFuture<*>) {
        FileLogger.debugWithTag(TAG, "queueRequest -> requestId = $requestId")
        futures[requestId] = future
        requests[requestId] = task
    }

    /**
     * Calls stop only after the last tracked future finishes, using the callback passed with that
     * last request; exceptions from stop are logged, not rethrown.
     */
    @Synchronized
    private fun dequeueAndCheckComplete(requestId: String, stop: () -> Unit) {
        FileLogger.debugWithTag(TAG, "dequeueAndCheckComplete -> Future Size = ${futures.size}")
        futures.remove(requestId)
        requests.remove(requestId)
        if (futures.isEmpty()) {
            FileLogger.debugWithTag(TAG, "No operations in progress, stop internal perform service.")
            try {
                stop.invoke()
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, "dequeueAndCheckComplete -> error = $e")
            }
        }
    }
}
