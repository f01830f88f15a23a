/*
 * Unless the owner is released, hands the ready URI to the request's snapshot callback, then drops
 * that request from the owner's per-document map.
 */
package com.velvatra.thumbnail

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class DataReadyNotifier(
    private val owner: DocThumbnailLoader,
    private val request: LoadRequest,
    private val uri: Uri
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.released) return
        request.snapshotCallback.onDataReady(uri)
        owner.requestsByDoc.remove(request.docThumbnail)
    }
}
