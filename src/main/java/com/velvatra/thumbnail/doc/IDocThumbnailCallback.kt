package com.velvatra.thumbnail.doc

import android.net.Uri

/** Result of one document thumbnail load: the Uri of the rendered image, or the failure. */
interface IDocThumbnailCallback {
    fun onDataReady(uri: Uri)

    fun onLoadFailed(e: Throwable)
}
