/*
 * Supplies the loader for APK media entries and passes its outcome to a LoadCallback.
 * onCreateLoader builds an ApkLoader on the media URI and count query for the APK file type, and
 * when loading ends, the result or the cancellation is handed to the callback.
 */
package com.oplus.filemanager.category.apk.provider

import android.net.Uri
import app.base.ContentObservers
import app.compat2.MediaStoreQuery
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.category.apk.ui.ApkLoader
import filemanager.loader.UriLoadResult

/**
 * Bridges loader events to LoadCallback. Completion and cancellation are forwarded, and the other
 * events need nothing.
 */
class ApkFileProviderLoader(private val loadCallback: LoadCallback) : LoaderCallbacks {
    companion object {
        const val TAG = "ApkFileProvider"
        /**
         * This is the file type passed to both the URI lookup and the query builder.
         */
        private const val FILE_TYPE_APK_APP = 16
    }

    /**
     * Implement the Callbacks#onLoadComplete
     */
    override fun onLoadComplete(data: Any?) {
        // A null result passes through as null, but a non-null value of another type throws
        // ClassCastException here.
        val result = data as UriLoadResult?
        FileLogger.debugWithTag(TAG, "onLoadComplete -> result = ${result?.resultMap?.size}")
        loadCallback.loadSuc(result)
    }

    /**
     * Implement the Callbacks#onCreateLoader
     */
    override fun onCreateLoader(): ContentObservers {
        val contentUri: Uri = UriHelper.getMediaUri(FILE_TYPE_APK_APP)
        // The URI and the query prefix come from the same type constant, so both target the same
        // media set.
        val sqlPrefix = MediaStoreQuery.getMediaCountSql(FILE_TYPE_APK_APP)
        return ApkLoader(MyApplication.context, contentUri, sqlPrefix, 0, false)
    }

    /**
     * Implement the Callbacks#onLoadCanceled
     */
    override fun onLoadCanceled() {
        loadCallback.loadCancelled()
    }

    /**
     * Implement the Callbacks#onLoadDestroy
     */
    override fun onLoadDestroy() {
    }

    /**
     * Implement the Callbacks#onLoadStart
     */
    override fun onLoadStart() {
    }
}
