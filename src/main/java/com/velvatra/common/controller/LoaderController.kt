/*
 * Keeps one loader per integer id, starting each one as soon as it is registered and tearing it
 * down when it is replaced or when destroyAll runs. initLoader asks the callbacks for a
 * ContentObservers loader and wraps it in a LoaderInfo, which registers itself as the load
 * listener and starts loading. It then stores the LoaderInfo under the id. LoaderInfo forwards
 * start, complete and cancel events to the callbacks until release nulls its listener.
 */
package com.velvatra.common.controller

import app.base.ContentObservers
import com.velvatra.common.utils.FileLogger
import androidx.collection.SparseArrayCompat

/**
 * Loader manager
 */
class LoaderController {
    private val loaders: SparseArrayCompat<LoaderInfo> = SparseArrayCompat()

    /**
     * An id already in use is released and removed first, so there is at most one loader per id.
     * If onCreateLoader then returns null, the id is left empty rather than keeping the old
     * loader.
     */
    fun initLoader(loaderId: Int, onLoaderCompleteListener: LoaderCallbacks) {
        val loaderInfo = loaders?.get(loaderId)
        if (loaderInfo != null) {
            loaderInfo.release()
            loaders?.remove(loaderId)
        }

        val loader = onLoaderCompleteListener.onCreateLoader()
        if (loader == null) {
            FileLogger.warnWithTag(TAG, "initLoader loader null, id=$loaderId, listener=" + onLoaderCompleteListener)
            return
        }

        loaders?.put(loaderId, LoaderInfo(loaderId, loader, onLoaderCompleteListener))
    }

    fun destroyAll() {
        loaders?.apply {
            val count = size()
            // Each entry is released before clear, so every loader is cancelled and its callbacks
            // receive onLoadDestroy.
            for (i in 0 until count) {
                val loaderInfo = loaders.valueAt(i) as LoaderInfo
                loaderInfo.release()
            }
            clear()
        }
    }

    private class LoaderInfo(
        val loaderId: Int,
        val loader: ContentObservers,
        onLoaderCompleteListener: LoaderCallbacks
    ) :
        ContentObservers.LoadListener {

        var listener: LoaderCallbacks? = onLoaderCompleteListener

        /**
         * Registration and startLoading run in the constructor, so loading starts before
         * initLoader has stored the entry.
         */
        init {
            loader.registerListener(loaderId, this)
            loader?.startLoading()
        }

        override fun onLoadCanceled(loader: ContentObservers) {
            FileLogger.debugWithTag(
                TAG,
                "onLoadCanceled: loader=" + loader + ", mLoaderListener=" + listener
            )
            listener?.onLoadCanceled()
        }

        override fun onLoadComplete(loader: ContentObservers, data: Any?) {
            FileLogger.debugWithTag(
                TAG,
                "onLoadComplete: loader=" + loader + ", mLoaderListener=" + listener
            )
            listener?.onLoadComplete(data)
        }

        override fun onLoadStart(loader: ContentObservers) {
            FileLogger.debugWithTag(
                TAG,
                "onLoadStart: loader=" + loader + ", mLoaderListener=" + listener
            )
            listener?.onLoadStart()
        }

        /**
         * Stops and destroys the loader before unregistering, then tells the callbacks once and
         * nulls them. Any event arriving afterwards is dropped by the listener?. calls.
         */
        fun release() {
            loader?.cancelLoad()
            loader?.abandon()
            loader?.onDestroy()
            loader?.unregisterListener()

            listener?.onLoadDestroy()
            listener = null
        }
    }

    companion object {
        private const val TAG = "LoaderController"
    }
}
