/*
 * Unless the owner is released, reports the error to the request's snapshot callback, then removes
 * that request from the owner's per-document map.
 */
package com.velvatra.thumbnail

import kotlinx.coroutines.CoroutineScope

internal class LoadFailureNotifier(
    private val owner: DocThumbnailLoader,
    private val request: LoadRequest,
    private val error: Throwable
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.released) return
        request.snapshotCallback.onLoadFailed(error)
        owner.requestsByDoc.remove(request.docThumbnail)
    }
}
