/*
 * Holds one thumbnail request with its cancelled, dispatched and retry state, which as body
 * properties stay out of data-class equality.
 */
package com.velvatra.thumbnail

import android.net.Uri
import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.IDocThumbnailCallback

internal data class LoadRequest(
    val docThumbnail: DocThumbnail,
    val width: Int,
    val height: Int,
    val snapshotCallback: IDocThumbnailCallback
) {

    val uri: Uri
        get() = docThumbnail.uri

    @Volatile
    internal var cancelled = false

    @Volatile
    internal var dispatched = false

    private var retryCount = -1

    /**
     * The first call raises the count from -1 to 0, so maxRetryCount 0 still allows one attempt.
     */
    fun canRetry() = ++retryCount <= ThumbnailManager.YoZoDocConfigs.maxRetryCount

    fun undoRetry() {
        retryCount--
        if (retryCount < -1) {
            retryCount = -1
        }
    }

    fun cancel() {
        cancelled = true
    }
}
