/*
 * Queues thumbnail requests and hands each to an idle service from a fixed pool, driven by
 * messages on a private handler thread. loadThumbnail queues a request and posts a poll;
 * dispatchPendingRequests pairs one live request with an idle service under the idleServices lock
 * and launches executeLoadRequest on the IO scope. Execution answers from the digest cache or
 * calls service.load, and other exits post a release message that returns the service and polls
 * again. loadFromUri and abortRequest skip requests already marked dispatched, and most entry
 * points return early once released is set.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.IDocThumbnailCallback
import com.velvatra.thumbnail.doc.IDocThumbnailLoader
import app.thumbnail.fetch.DocThumbnailLoadCallback
import app.thumbnail.fetch.OccupyServiceResolver
import app.thumbnail.fetch.ThumbnailLog
import app.thumbnail.fetch.cacheKey
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DocThumbnailLoader(
    internal val context: Context,
    private val maxParallel: Int,
    occupyThumbServices: Set<Int>
) : IDocThumbnailLoader, Handler.Callback {

    /**
     * Resolved once at construction; this fixed list is the pool dispatch draws from and the set
     * that cancel and release walk.
     */
    internal val thumbServices = OccupyServiceResolver.resolveOccupyServices(context, occupyThumbServices)
    /**
     * Services free to take a request; it starts with every resolved service, and all access goes
     * through synchronized(idleServices).
     */
    private val idleServices = ArrayDeque(thumbServices)
    /**
     * Waiting requests in FIFO order; cancelled ones stay here until dispatch polls and skips
     * them.
     */
    private val pendingRequests = ConcurrentLinkedQueue<LoadRequest>()
    /**
     * Newest request per document; a second load of an equal DocThumbnail replaces the entry, so
     * cancel reaches only that one.
     */
    internal val requestsByDoc = ConcurrentHashMap<DocThumbnail, LoadRequest>()

    internal val digestCache = ThumbnailDigestCache()
    internal val scope = CoroutineScope(Dispatchers.IO)
    internal val handlerThread by lazy { HandlerThread(TAG).apply { start() } }
    private val handler by lazy(ThumbnailHandlerProvider(this))
    private val supported by lazy(ServiceAvailabilityCheck(this))

    @Volatile
    internal var released = false

    override fun isSupported() = supported

    override fun loadThumbnail(
        docThumbnail: DocThumbnail?,
        width: Int,
        height: Int,
        snapshotCallback: IDocThumbnailCallback
    ) {
        if (released) {
            return
        }
        if (docThumbnail?.uri == null) {
            snapshotCallback.onLoadFailed(IllegalArgumentException("uri cannot be null"))
            return
        }
        val request = LoadRequest(docThumbnail, width, height, snapshotCallback)
        ThumbnailLog.debug(
            TAG,
            "loadThumbnail: schedule, doc=${request.uri.cacheKey()}, size=$width${"x"}$height"
        )
        enqueueRequest(request)
        scheduleNextPoll()
    }

    fun cancelRequest(request: LoadRequest) = abortRequest(
        request,
        CancellationException("YoZoDocThumbnailLoader: cancelled")
    )

    /**
     * Flags the request first so dispatch skips it if still queued; if any service's cancelFor
     * returns true the method stops, otherwise abortRequest sends a CancellationException.
     */
    override fun cancel(thumbModel: DocThumbnail) {
        if (released) {
            return
        }
        val uri = thumbModel.uri
        val request = requestsByDoc[thumbModel] ?: return
        ThumbnailLog.debug(TAG, "cancel: ${uri.cacheKey()}")
        request.cancel()
        for (service in thumbServices) {
            if (service.cancelFor(uri)) {
                return
            }
        }
        abortRequest(request, CancellationException("YoZoDocThumbnailLoader: cancelled"))
    }

    /**
     * The contains check keeps a service released twice from entering the pool twice; the
     * following poll lets the freed service take waiting work.
     */
    fun onReleaseThumbnailService(obj: Any?) {
        val service = obj as? ServiceRequest ?: throw IllegalArgumentException(
            "YoZoDocThumbnailLoader: no YoZoDocThumbService, obj=$obj"
        )
        synchronized(idleServices) {
            if (!idleServices.contains(service)) {
                ThumbnailLog.debug(TAG, "onReleaseThumbnailService: idle: $service")
                idleServices.offer(service)
            }
        }
        scheduleNextPoll()
    }

    /**
     * Starts at most one request per call; when no service is usable it returns, and the next
     * release message polls again.
     */
    fun dispatchPendingRequests() {
        val (request, service) = synchronized(idleServices) {
            // With more services than maxParallel, that many services are held back as reserve
            val reserve = if (thumbServices.size > maxParallel) {
                maxParallel
            } else {
                0
            }
            // Example: 3 services with maxParallel 1 gives reserve 1, so dispatch needs at least 2
            // idle services; 2 services with maxParallel 2 gives reserve 0.
            if (idleServices.size <= reserve) {
                ThumbnailLog.debug(TAG, "onPollAndExecuteRequest: pending idle")
                return
            }
            var request: LoadRequest
            // Cancelled requests are dropped before retryOrAbort and use no retry; a request over
            // its limit is aborted and the loop moves on.
            do {
                request = pendingRequests.poll() ?: return
            } while (request.cancelled || !retryOrAbort(request))
            val availableService = idleServices.poll()
            // Undoes the retry counted above and puts the request back at the tail; no new poll is
            // posted from here.
            if (availableService == null) {
                ThumbnailLog.error(TAG, "onPollAndExecuteRequest: ERROR! no idle service")
                request.undoRetry()
                enqueueRequest(request)
                return
            }
            ThumbnailLog.debug(TAG, "onPollAndExecuteRequest: busy: $availableService")
            request to availableService
        }

        // Launched after the lock is left, so the load runs on the IO dispatcher without holding
        // idleServices.
        scope.launch {
            executeLoadRequest(request, service)
        }
    }

    /**
     * Every exit except the service.load path posts MSG_RELEASE_SERVICE for this service; on that
     * path this method does not release it.
     */
    internal fun executeLoadRequest(request: LoadRequest, service: ServiceRequest) {
        try {
            // An already answered request gets no second callback, because abortRequest returns
            // early on dispatched; only the service is returned.
            if (request.cancelled || request.dispatched) {
                abortRequest(
                    request,
                    CancellationException("YoZoDocThumbnailLoader: cancelled")
                )
                if (!released) {
                    Message.obtain(handler, MSG_RELEASE_SERVICE, service).sendToTarget()
                }
                return
            } else {
                ThumbnailLog.debug(
                    TAG,
                    "executeLoadRequest: loadThumb, doc=${request.uri.cacheKey()}"
                )
                // The sampling flag from width and service version selects the same key shape that
                // cacheThumbnailCoroutine writes.
                val digestCachedUri = digestCache.getThumbnailUri(
                    context,
                    request.docThumbnail,
                    ThumbServiceVersion.isServiceVersionSupported(request.width, context)
                )
                if (digestCachedUri != null) {
                    ThumbnailLog.debug(
                        TAG,
                        "executeLoadRequest: useDigestCache, thumb=${digestCachedUri.cacheKey()}"
                    )
                    loadFromUri(request, digestCachedUri)
                    if (!released) {
                        Message.obtain(handler, MSG_RELEASE_SERVICE, service).sendToTarget()
                    }
                    return
                }
                service.load(
                    context,
                    handlerThread,
                    request.docThumbnail,
                    DocThumbnailLoadCallback(this, service, request),
                    request.width
                )
            }
        } catch (throwable: Throwable) {
            // Any failure, from the cache read or from service.load, fails the request and returns
            // the service to the pool.
            ThumbnailLog.error(
                TAG,
                "executeLoadRequest: ERROR! doc=${request.uri.cacheKey()}, err=$throwable"
            )
            abortRequest(request, throwable)
            if (!released) {
                Message.obtain(handler, MSG_RELEASE_SERVICE, service).sendToTarget()
            }
        }
    }

    internal fun enqueueRequest(request: LoadRequest) {
        requestsByDoc[request.docThumbnail] = request
        pendingRequests.offer(request)
    }

    /**
     * Sets dispatched before launching, so any later outcome for this request is dropped; the
     * callback runs on the IO scope.
     */
    internal fun loadFromUri(request: LoadRequest, thumbnailUri: Uri) {
        if (released || request.dispatched) {
            return
        }
        request.dispatched = true
        scope.launch {
            request.snapshotCallback.onDataReady(thumbnailUri)
        }
    }

    internal fun abortRequest(request: LoadRequest, throwable: Throwable) {
        if (released || request.dispatched) {
            return
        }
        request.dispatched = true
        scope.launch {
            request.snapshotCallback.onLoadFailed(throwable)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (released) {
            return false
        }
        ThumbnailLog.debug(TAG, "handleMessage: what=${msg.what}")
        when (msg.what) {
            MSG_CHECK_PENDING -> dispatchPendingRequests()
            MSG_RELEASE_SERVICE -> onReleaseThumbnailService(msg.obj)
        }
        return true
    }

    internal fun scheduleNextPoll() {
        if (released) {
            return
        }
        handler.sendEmptyMessage(MSG_CHECK_PENDING)
    }

    /**
     * Sets released first so concurrent paths bail out; waiting requests are cleared and get no
     * callback, and launched coroutines may be cancelled first.
     */
    override fun release() {
        if (released) {
            return
        }
        ThumbnailLog.debug(TAG, "release")
        released = true
        handler.removeCallbacksAndMessages(null)
        handlerThread.quitSafely()
        scope.cancel("YoZoDocThumbnailLoader: release")
        for (service in thumbServices) {
            service.cancelFor(null)
        }
        synchronized(idleServices) {
            idleServices.clear()
        }
        pendingRequests.clear()
        requestsByDoc.clear()
    }

    /**
     * canRetry counts every dequeue as an attempt; with maxRetryCount 2, counts 0, 1 and 2 pass
     * and a fourth dequeue aborts.
     */
    private fun retryOrAbort(request: LoadRequest): Boolean {
        val allowRetry = request.canRetry()
        if (!allowRetry) {
            ThumbnailLog.debug(
                TAG,
                "checkRetry: abandon since retry limit, doc=${request.uri.cacheKey()}"
            )
            abortRequest(
                request,
                IllegalStateException(
                    "YoZoDocThumbnailLoader: too many retry times for doc ${request.uri.cacheKey()}"
                )
            )
        }
        return allowRetry
    }

    override val shallSampleBitmap = true

    private companion object {
        private const val TAG = "YoZoDocThumbnailLoader"
        private const val MSG_CHECK_PENDING = 101
        private const val MSG_RELEASE_SERVICE = 102
    }
}
