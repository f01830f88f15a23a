/*
 * Unless the owner has been released, runs the owner's executeLoadRequest again with the same
 * request and service request.
 */
package com.velvatra.thumbnail

import kotlinx.coroutines.CoroutineScope

internal class RetryLoadRunnable(
    private val owner: DocThumbnailLoader,
    private val request: LoadRequest,
    private val callbackHolder: ServiceRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.released) return
        owner.executeLoadRequest(request, callbackHolder)
    }
}
