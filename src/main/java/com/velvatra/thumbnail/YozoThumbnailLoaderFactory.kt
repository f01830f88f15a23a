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

internal class YozoThumbnailLoaderFactory(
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
            log("createInstance: support YoZo")
            return loaderLazy.value
        } else {
            return null
        }
    }

    internal val loaderLazy = lazy(DocLoaderFactory(this))

    /**
     * Wrapped in a lambda so the check object is built and invoked only on first access, with its
     * answer cached for every later call.
     */
    private val supported = lazy {
        YoZoSupportCheck(this)()
    }

    private fun log(msg: String) = ThumbnailLog.debug(TAG, msg)

    companion object {
        private const val TAG = "DocThumbnailLoaderFactory"
    }
}
