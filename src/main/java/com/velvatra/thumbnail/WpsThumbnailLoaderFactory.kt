/*
 * Thumbnail provider whose support check and loader are each computed once, on first use.
 * isSupported and getLoader share the cached check, getLoader hands out the same loader only while
 * supported, and getPriority returns the constructor's type.
 */
package com.velvatra.thumbnail

import android.content.Context
import com.velvatra.thumbnail.doc.IDocThumbnailLoader
import app.thumbnail.fetch.DocThumbnailProvider
import app.thumbnail.fetch.ThumbnailLog

internal class WpsThumbnailLoaderFactory(
    private val type: Int,
    internal val context: Context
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
            return loaderLazy.value
        } else {
            return null
        }
    }

    /**
     * Only read after supported is true, so no loader is built on a device where the check fails.
     */
    internal val loaderLazy = lazy(WpsLoaderProvider(this))

    private val supported = lazy(WpsSupportCheck(this))

    private fun log(msg: String) = ThumbnailLog.debug(TAG, msg)

    companion object {
        private const val TAG = "DocThumbnailLoaderFactory"
    }
}
