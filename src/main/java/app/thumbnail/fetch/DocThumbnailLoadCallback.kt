package app.thumbnail.fetch

import android.net.Uri
import com.velvatra.thumbnail.DocThumbnailLoader
import com.velvatra.thumbnail.LoadRequest
import com.velvatra.thumbnail.ServiceRequest
import kotlinx.coroutines.launch

/**
 * [DocThumbnailCallback] that reports the outcome of a single [LoadRequest] back to [DocThumbnailLoader].
 */
internal class DocThumbnailLoadCallback(
    private val loader: DocThumbnailLoader,
    private val thumbService: ServiceRequest,
    private val loadRequest: LoadRequest
) : DocThumbnailCallback {

    /**
     * Check order matters. A released loader ignores everything, and a dispatched request already
     * has its outcome, so late callbacks are dropped. A cancelled request is cancelled in the
     * loader instead of delivered.
     */
    override fun onDataReady(thumbUri: Uri) {
        if (DocThumbnailLoader.isReleased(loader)) return
        if (loadRequest.isDispatched()) return
        if (loadRequest.isCancelled()) {
            loader.cancelRequest(loadRequest)
            return
        }
        ThumbnailLog.debug(
            LOG_TAG,
            "executeLoadRequest: onDataReady, doc=${loadRequest.uri.cacheKey()}, " +
                "thumb=${thumbUri.cacheKey()}"
        )
        // The result is delivered first, and caching runs afterwards in the loader's scope, so
        // writing the cache does not delay display.
        DocThumbnailLoader.loadFromUri(loader, loadRequest, thumbUri)
        DocThumbnailLoader.getScope(loader).launch {
            loader.cacheThumbnail(loadRequest, thumbUri)
        }
    }

    override fun onLoadFailed(e: Throwable) {
        if (DocThumbnailLoader.isReleased(loader)) return
        if (loadRequest.isDispatched()) return
        if (loadRequest.isCancelled()) {
            loader.cancelRequest(loadRequest)
            return
        }
        ThumbnailLog.error(
            LOG_TAG,
            "executeLoadRequest: onLoadFailed, doc=${loadRequest.uri.cacheKey()}, err=$e"
        )
        DocThumbnailLoader.onRequestFailed(loader, loadRequest, e)
    }

    /**
     * This has no isCancelled check; it always cancels unless the loader is released or the
     * request is dispatched.
     */
    fun onCancel() {
        if (DocThumbnailLoader.isReleased(loader)) return
        if (loadRequest.isDispatched()) return
        ThumbnailLog.error(
            LOG_TAG,
            "executeLoadRequest: onCancel, doc=${loadRequest.uri.cacheKey()}"
        )
        loader.cancelRequest(loadRequest)
    }

    fun onConnectionTimeout() {
        if (DocThumbnailLoader.isReleased(loader)) return
        if (loadRequest.isDispatched()) return
        if (loadRequest.isCancelled()) {
            loader.cancelRequest(loadRequest)
            return
        }
        ThumbnailLog.error(
            LOG_TAG,
            "executeLoadRequest: onConnectionTimeout, doc=${loadRequest.uri.cacheKey()}"
        )
        // A timeout requeues the request instead of failing it, and the poll is scheduled so the
        // queue gets served again.
        loader.enqueueRequest(loadRequest)
        loader.scheduleNextPoll()
    }

    private companion object {
        private const val LOG_TAG = "YoZoDocThumbnailLoader"
    }
}
