/*
 * Records a loaded thumbnail Uri in the loader's digest cache, keyed by the document digest and
 * the sampling mode.
 */
package com.velvatra.thumbnail

import android.net.Uri

internal suspend fun cacheThumbnailCoroutine(
    thiz: DocThumbnailLoader,
    request: LoadRequest,
    dataUri: Uri
) {
    thiz.digestCache.putThumbnailDigest(
        thiz.context,
        request.docThumbnail,
        dataUri,
        ThumbServiceVersion.isServiceVersionSupported(request.width, thiz.context)
    )
}
