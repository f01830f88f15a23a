package com.velvatra.thumbnail

import android.content.Context
import com.velvatra.thumbnail.doc.IDocThumbnailLoader
import app.thumbnail.fetch.DocThumbnailProvider
import app.thumbnail.fetch.ThumbnailLog

/**
 * The priority is the type passed in. The loader is created once, and only when the service
 * version check passes.
 */
internal class WpsThumbnailLoaderFactory(
    private val type: Int,
    private val context: Context
) : DocThumbnailProvider {

    override fun isSupported(): Boolean {
        return supported.value
    }

    override fun getPriority(): Int {
        return type
    }

    override fun getLoader(): IDocThumbnailLoader? {
        if (supported.value) {
            log("createInstance: support WPS")
            return loaderProvider.value
        } else {
            return null
        }
    }

    private val loaderProvider = lazy {
        WpsThumbnailLoader(context)
    }

    private val supported = lazy {
        // This runs once, on first use, and the result is kept for the life of this factory. A
        // later install or update of the service is not seen.
        if (WpsServiceVersion.isServiceVersionSupported(context.packageManager)) {
            true
        } else {
            log("resolveIntent: version not supported")
            false
        }
    }

    private fun log(msg: String) = ThumbnailLog.d(TAG, msg)

    companion object {
        private const val TAG = "DocThumbnailLoaderFactory"
    }
}
