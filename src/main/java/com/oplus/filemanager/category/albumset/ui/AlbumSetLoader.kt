/*
 * Runs a MediaStore query for MediaItem rows under the given paths on a background thread and
 * keeps the last result. When started again it re-delivers that cache and reloads only if content
 * changed or the cache is empty.
 */
package com.oplus.filemanager.category.albumset.ui

import android.content.Context
import app.base.AsyncCursorLoader
import app.compat2.MediaStoreQuery
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.FileLogger

class AlbumSetLoader(
    context: Context,
    enableFilter: Boolean,
    paths: Array<String>?
) :
    AsyncCursorLoader(context) {

    private var paths: Array<String>? = null
    private var cachedData: MutableList<MediaItem>? = null
    private var enableFilter = false

    init {
        this.paths = paths
        this.enableFilter = enableFilter
    }

    companion object {

    }

    override fun loadInBackground(): MutableList<MediaItem> {
        return MediaStoreQuery.getMimeTypeList(paths)
    }

    /**
     * The base class hands over an untyped result; every delivery goes through deliverData.
     */
    override fun deliverResult(data: Any?) {
        deliverData(data as MutableList<MediaItem>?)
    }

    fun deliverData(data: MutableList<MediaItem>?) {
        // After a reset, the result is cleared and dropped rather than cached.
        if (mReset) {
            data?.clear();
            return;
        }
        // Cached even while stopped, so the next onStartLoading can deliver it.
        cachedData = data
        if (mStarted) {
            super.deliverResult(data)
        }
    }

    override fun forceLoad() {
        // An exception from starting the load is logged and swallowed.
        try {
            super.forceLoad()
        } catch (e: Exception) {
            FileLogger.warnWithTag("AlbumLoader", "forceLoad ${e.message}")
        }
    }

    override fun onStartLoading() {
        // Example: with a cache of 3 items and no content change, the cache is delivered and no
        // query runs; with an empty cache, a load is forced instead.
        if (cachedData != null && cachedData!!.size > 0) {
            deliverData(cachedData)
        }
        if (takeContentChanged() || cachedData == null || cachedData?.size == 0) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }
}
