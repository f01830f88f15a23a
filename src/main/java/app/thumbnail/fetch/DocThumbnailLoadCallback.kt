/*
 * Relays the outcome of one document thumbnail request to its DocThumbnailLoader. Every callback
 * first drops the event if the loader is released or the request is already dispatched. A request
 * marked cancelled is routed to cancelRequest instead of its normal handling. On success the
 * thumbnail URI is loaded and then cached in the loader's coroutine scope; on failure the request
 * is aborted; on a connection timeout it is re-enqueued and the next poll is scheduled.
 */
package app.thumbnail.fetch

import android.net.Uri
import com.velvatra.thumbnail.DocThumbnailLoader
import com.velvatra.thumbnail.LoadRequest
import com.velvatra.thumbnail.ServiceRequest
import com.velvatra.thumbnail.cacheThumbnailCoroutine
import kotlinx.coroutines.launch

/**
 * [DocThumbnailCallback] that reports the outcome of a single [LoadRequest] back to [DocThumbnailLoader].
 */
internal class DocThumbnailLoadCallback(
    internal val loader: DocThumbnailLoader,
    internal val thumbService: ServiceRequest,
    private val loadRequest: LoadRequest
) : DocThumbnailCallback {

    override fun onDataReady(thumbUri: Uri) {
        if (loader.released) return
        if (loadRequest.dispatched) return
        if (loadRequest.cancelled) {
            loader.cancelRequest(loadRequest)
            return
        }
        ThumbnailLog.debug(
            LOG_TAG,
            "executeLoadRequest: onDataReady, doc=${loadRequest.uri.cacheKey()}, " +
                "thumb=${thumbUri.cacheKey()}"
        )
        // loadFromUri runs first on the calling thread, and caching happens afterwards in a
        // launched coroutine, so the load does not wait for the cache write.
        loader.loadFromUri(loadRequest, thumbUri)
        loader.scope.launch {
            cacheThumbnailCoroutine(loader, loadRequest, thumbUri)
        }
    }

    override fun onLoadFailed(e: Throwable) {
        if (loader.released) return
        if (loadRequest.dispatched) return
        if (loadRequest.cancelled) {
            loader.cancelRequest(loadRequest)
            return
        }
        ThumbnailLog.error(
            LOG_TAG,
            "executeLoadRequest: onLoadFailed, doc=${loadRequest.uri.cacheKey()}, err=$e"
        )
        loader.abortRequest(loadRequest, e)
    }

    /**
     * Unlike the other callbacks, this one does not check the cancelled flag, because every path
     * past the guards ends in cancelRequest anyway.
     */
    fun onCancel() {
        if (loader.released) return
        if (loadRequest.dispatched) return
        ThumbnailLog.error(
            LOG_TAG,
            "executeLoadRequest: onCancel, doc=${loadRequest.uri.cacheKey()}"
        )
        loader.cancelRequest(loadRequest)
    }

    fun onConnectionTimeout() {
        if (loader.released) return
        if (loadRequest.dispatched) return
        if (loadRequest.cancelled) {
            loader.cancelRequest(loadRequest)
            return
        }
        ThumbnailLog.error(
            LOG_TAG,
            "executeLoadRequest: onConnectionTimeout, doc=${loadRequest.uri.cacheKey()}"
        )
        // A timeout does not fail the request. The request goes back into the loader's queue, and
        // scheduleNextPoll is called afterwards.
        loader.enqueueRequest(loadRequest)
        loader.scheduleNextPoll()
    }

    private companion object {
        private const val LOG_TAG = "YoZoDocThumbnailLoader"
    }
}
