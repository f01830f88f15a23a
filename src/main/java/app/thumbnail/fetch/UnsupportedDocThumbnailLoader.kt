/*
 * Implements the document-thumbnail loader as a stub that reports no support. isSupported and
 * shallSampleBitmap return false, and loading, cancelling and releasing throw
 * UnsupportedOperationException. Callers must check isSupported before making any other call.
 */
package app.thumbnail.fetch

import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.IDocThumbnailCallback
import com.velvatra.thumbnail.doc.IDocThumbnailLoader

class UnsupportedDocThumbnailLoader : IDocThumbnailLoader {
    /**
     * Returns whether this loader can load doc thumbnails.
     * Always false, since WPS snapshot is not integrated.
     */
    override fun isSupported(): Boolean = false

    /**
     * Returning false makes DocThumbnailFetcherCallback skip calculateSampleSize and decode with a
     * null sample size.
     */
    override val shallSampleBitmap: Boolean
        get() = false

    override fun loadThumbnail(
        thumbnail: DocThumbnail?,
        width: Int,
        height: Int,
        snapshotCallback: IDocThumbnailCallback
    ) {
        throw UnsupportedOperationException("WPS snapshot is not integrated!")
    }

    override fun cancel(thumbModel: DocThumbnail) {
        throw UnsupportedOperationException("WPS snapshot is not integrated!")
    }

    /**
     * Even release throws, so cleanup code must also be guarded by isSupported.
     */
    override fun release() {
        throw UnsupportedOperationException("WPS snapshot is not integrated!")
    }
}
