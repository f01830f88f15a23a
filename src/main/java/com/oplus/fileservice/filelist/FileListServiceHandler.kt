/*
 * Serves a client's file-list request that arrives through a Messenger and replies with a gzipped
 * JSON payload. A message with what == 1 records the client's replyTo Messenger and launches a
 * coroutine on a shared background handler thread. That coroutine reads the scanner's result and,
 * for a BaseScanTask, suspends until the scan listener resumes it or 10 s pass. Back on the main
 * thread it turns the outcome into a response, compresses it and sends it to the stored
 * replyMessenger. The continuation in job and the replyMessenger are shared between the incoming
 * request, the listener callbacks and the final reply.
 */
package com.oplus.fileservice.filelist

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import album.CategoryListData
import album.FileListData
import album.ResponseData
import album.ResultCode2
import album.WebScannerResult
import app.animation.VolumeEnvironment
import app.scopes.CoroutineScopeHolder
import app.web.GzipUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.google.gson.GsonBuilder
import com.oplus.fileservice.filelist.scanner.BaseScanTask
import com.oplus.fileservice.filelist.scanner.FilePathScanner
import com.oplus.fileservice.filelist.scanner.ScanListener
import com.oplus.fileservice.filelist.scanner.ScanTask
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Receives client messages on the main looper; scanner decides both how the data is fetched and
 * which response shape is built.
 */
class FileListServiceHandler(
    private val scanner: ScanTask?
) : Handler(Looper.getMainLooper()) {
    private val gson = GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()

    /**
     * Set by each what == 1 request; replyClient sends nothing while it is null.
     */
    private var replyMessenger: Messenger? = null
    /**
     * Continuation of the current wait, resumed by the listener with 0 on success or 1 on error.
     */
    private var job: CancellableContinuation<Int>? = null

    override fun handleMessage(msg: Message) {
        try {
            handleReplyMessage(msg)
        } catch (e: RemoteException) {
            Logger2.errorWithTag(TAG, "handleMessage RemoteException: ${e.message}")
        }
    }

    /**
     * Wraps a scan result as an OK response with a CategoryListData payload.
     */
    private fun createDataResponse(h: WebScannerResult): ResponseData<*> =
        ResponseData(
            code = ResultCode2.OK.code,
            data = CategoryListData(
                h.webFileBeans,
                h.pageNo,
                h.total,
                h.isAlbumSet
            ),
            description = ResultCode2.OK.description
        )

    /**
     * Cached external SD directory; if resolving it gives null, the next call tries again.
     */
    @Volatile
    private var cachedRootPath: String? = null
    private fun getRootPath(): String? {
        if (cachedRootPath == null) {
            cachedRootPath = VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext())
        }
        return cachedRootPath
    }

    /**
     * Builds an OK FileListData response whose path is the last entry of ss, falling back to the
     * root path. For example, ["/a", "/b"] gives "/b", while ["/a", ""] or an empty array gives
     * getRootPath().
     */
    private fun createPathResponse(
        h: WebScannerResult,
        ss: Array<String>
    ): ResponseData<*> {
        Logger2.debugWithTag(TAG, "getSpecifyPathResponseData -> path = ${ss.lastOrNull()}")
        var path: String? = null
        if (ss.isNotEmpty()) {
            val last = ss.last()
            if (last.isNotEmpty()) {
                path = last
            }
        }
        return ResponseData(
            code = ResultCode2.OK.code,
            data = FileListData(
                h.webFileBeans,
                h.pageNo,
                h.total,
                path ?: getRootPath()
            ),
            description = ResultCode2.OK.description
        )
    }

    /**
     * Puts the compressed bytes under the "data" key of the reply message and sends it to the
     * stored client Messenger, logging a send failure rather than throwing it.
     */
    private fun replyClient(message: Message, bs: ByteArray?) {
        Logger2.debugWithTag(TAG, "replyClient")
        val data = Bundle().apply { putByteArray("data", bs) }
        message.data = data
        try {
            replyMessenger?.send(message)
        } catch (e: RemoteException) {
            Logger2.errorWithTag(TAG, "replyClient -> send error = $e")
        }
    }

    /**
     * Handles only what == 1 itself and passes every other code to the default Handler behaviour;
     * the returned reply message is filled in later, asynchronously, by requestData.
     */
    private fun handleReplyMessage(message: Message): Message {
        val reply = Message.obtain()
        Logger2.debugWithTag(TAG, "replyMessage -> msg = ${message.what}")
        // 1 is the client's data request
        if (message.what == 1) {
            try {
                replyMessenger = message.replyTo
                requestData(reply)
            } catch (e: RemoteException) {
                Logger2.errorWithTag(TAG, "onBind -> replyTo error: ${e.message}")
            }
        } else {
            super.handleMessage(message)
        }
        return reply
    }

    /**
     * Runs on the shared handler-thread scope, so the scan wait never blocks the main looper.
     */
    private fun requestData(message: Message) {
        scope.launch {
            val start = System.currentTimeMillis()
            Logger2.debugWithTag(TAG, "get currentThreadName = ${Thread.currentThread().name}")
            // Shared between this coroutine and the listener, which can overwrite the value read
            // from getResult.
            val holder = Ref.ObjectRef<WebScannerResult?>()
            val scannerIdleTime = System.currentTimeMillis()
            (scanner as? BaseScanTask)
                ?.setListener(object : ScanListener {
                    override fun onResult(webScannerResult: WebScannerResult) {
                        Logger2.debugWithTag(
                            TAG,
                            "scannerSuc webFiles.size = ${webScannerResult.webFileBeans.size}"
                        )
                        holder.element = webScannerResult
                        // The isActive check stops a second callback from resuming a continuation
                        // that has already been resumed.
                        if (job?.isActive == true) {
                            job?.resume(0)
                        }
                    }

                    override fun onError(e: Any?) {
                        Logger2.debugWithTag(TAG, "scannerFail")
                        if (job?.isActive == true) {
                            job?.resume(1)
                        }
                    }
                })

            val isPathRequest = scanner is FilePathScanner
            val isScanQueryRequest = scanner is BaseScanTask
            // The synchronous result is read first; the listener may replace it with a fresher
            // one.
            holder.element = scanner?.getResult()
            // Waits up to 10 s for the scan listener; null means the wait timed out
            val withTimeOut = withTimeoutOrNull(10000L) {
                // Scanners that are not a BaseScanTask get no listener, so the code skips the wait
                // and returns 1 at once.
                val cancelResult = if (isScanQueryRequest) {
                    suspendCancellableCoroutine<Int> { continuation -> job = continuation }
                        .also { Logger2.debugWithTag(TAG, "cancelResult $it") }
                } else {
                    1
                }
                Logger2.debugWithTag(
                    TAG,
                    "scannerFiles const time = ${System.currentTimeMillis() - scannerIdleTime}"
                )
                cancelResult
            }

            Logger2.debugWithTag(
                TAG,
                "getData finish, result is null ${holder.element == null}, withTimeOut = $withTimeOut"
            )

            // Precedence matters: a timeout wins even when holder already has a result, then a
            // null result gives the category error, and only after that is the kind of scanner
            // checked.
            withContext(Dispatchers.Main) {
                val result = holder.element
                var gZipByte = GzipUtils.gzip(
                    when {
                        withTimeOut == null -> gson.toJson(ResultCode2.loaderTimeoutResponse)
                        result == null -> gson.toJson(ResultCode2.fileCategoryErrorResponse)
                        isPathRequest -> {
                            val pathScanner = scanner as FilePathScanner
                            val ss = pathScanner.getPaths()
                            Logger2.debugWithTag(
                                TAG,
                                "getSpecifyPathResponseData -> path = $ss"
                            )
                            gson.toJson(createPathResponse(result, ss))
                        }

                        else -> gson.toJson(createDataResponse(result))
                    }
                )
                Logger2.debugWithTag(TAG, "gZipByte  size = ${gZipByte?.size}")
                // Compressed replies above 1 MB are replaced by an error response
                if (gZipByte != null && gZipByte.size > 1048576) {
                    // 1048576 bytes is 1 MiB; a payload of, say, 1.5 MiB is dropped and the client
                    // gets the gzipped too-large response instead.
                    gZipByte = GzipUtils.gzip(gson.toJson(ResultCode2.resultTooLargeResponse))
                }
                gZipByte?.let { replyClient(message, it) }
            }
            Logger2.debugWithTag(
                TAG,
                "GetData const time = ${(System.currentTimeMillis() - start)}"
            )
        }
    }

    companion object {
        private const val TAG = "FileListServiceHandler"
        /**
         * A single thread shared by every instance of the handler.
         */
        private val handlerThread = HandlerThread("FileListServiceHandler")
        /**
         * Starts the thread on first use, since its looper is null until start; the coroutine
         * scope then dispatches onto that looper.
         */
        private val dispatcherLazy = lazy {
            if (handlerThread.looper == null) handlerThread.start()
            CoroutineScopeHolder(Handler(handlerThread.looper).asCoroutineDispatcher())
        }
        private val scope get() = dispatcherLazy.value
    }
}
