/*
 * Serves search requests from other apps through the Bundle form of query, and rejects or ignores
 * every other provider operation. Each query first passes a shared availability check; a failed
 * check returns an error cursor carrying the result code, and otherwise the loader that
 * SearchLoaderFactory picks for the request's category runs the search. onCreate must finish
 * before a query can succeed, because it stores the ContentResolver that query hands to the
 * loader. onCreate also starts the DmpSearchApi setup on a background coroutine, so dmpSdkInitSuc
 * stays false until that work completes.
 */
package com.oplus.filemanager.apiproxy.services

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.bundleToString
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.apiproxy.services.loader.SearchLoaderFactory
import com.oplus.filemanager.apiproxy.services.utils.SearchChecker
import dmp.DmpSearchApi
import filecache.FileModifiedCache
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.filemanager.service.FileOperations
import app.search2.JsonArrayCursor

class SearchProvider : ContentProvider() {

    /**
     * Written by the coroutine launched in onCreate and only read here, in the query log line, so
     * it shows whether setup had finished when a request came in.
     */
    private var dmpSdkInitSuc = false

    override fun query(uri: Uri, projection: Array<out String?>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor? {
        FileLogger.errorWithTag(TAG, "query from: $callingPackage -> dmpSdkInitSuc $dmpSdkInitSuc uri:$uri projection:$projection queryArgs:${queryArgs.bundleToString()}")
        // A result code that fails isSuccess short-circuits the search, and the same code is
        // returned to the caller inside the error cursor.
        val defaultResultCode = SearchChecker.checkSearchAvailability()
        return if (SearchChecker.isSuccess(defaultResultCode)) {
            val context = this.context ?: return null
            queryArgs ?: return null
            // A request with no category still gets a loader, chosen by the factory for the empty
            // string.
            val searchCategory = queryArgs.getString(KEY_CATEGORY) ?: ""
            SearchLoaderFactory.getSearchLoader(context, searchCategory)
                .query(contentResolver ?: return null, queryArgs)
        } else {
            JsonArrayCursor.createErrorCursor(defaultResultCode)
        }
    }

    /**
     * This overload has no Bundle to carry the category and search arguments, so it always returns
     * null and callers must use the queryArgs form.
     */
    override fun query(uri: Uri, projection: Array<out String?>?, selection: String?, selectionArgs: Array<out String?>?, sortOrder: String?): Cursor? {
        FileLogger.errorWithTag(TAG, "query implement replace by query(queryArgs)")
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        FileLogger.errorWithTag(TAG, "insert not implement!!!")
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        FileLogger.errorWithTag(TAG, "delete not implement!!!")
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String?>?): Int {
        FileLogger.errorWithTag(TAG, "update not implement!!!")
        return 0
    }

    /**
     * Set at the end of onCreate and stays null if the provider has no context.
     */
    private var contentResolver: ContentResolver? = null

    override fun onCreate(): Boolean {
        // Cached file-modification data is cleared each time the provider is created, before any
        // query can read it.
        FileModifiedCache.clearCache()
        // The DmpSearchApi setup runs off the main thread so onCreate returns without waiting for
        // it; the log line records how long it took.
        GlobalScope.launch {
            val start = System.currentTimeMillis()
            FileLogger.debugWithTag(TAG, "onCreate initDortaVan from SearchProvider START")
            dmpSdkInitSuc = context?.let { initDortaVan(it) } ?: false
            FileLogger.debugWithTag(TAG, "onCreate initDortaVan from SearchProvider END delta ${System.currentTimeMillis() - start}")
        }
        initRemoteDevice(context)
        contentResolver = context?.contentResolver
        return true
    }

    private fun initDortaVan(context: Context): Boolean {
        // Below API 34 the setup is skipped and reported as false; it is also false when no
        // DmpSearchApi implementation can be injected.
        val dmpSdkInitSuc = if (AndroidVersionChecks.isAtLeastApi34()) {
            val dortaVanApi = Injector.injectFactory<DmpSearchApi>()
            dortaVanApi?.initDmpSdk(context)?:false
        } else {
            false
        }
        return dmpSdkInitSuc
    }

    private fun initRemoteDevice(context: Context?) {
        FileLogger.debugWithTag(TAG, "initRemoteDevice")
        val fileOperations = Injector.injectFactory<FileOperations>()
        // FileOperations is set up only when a context exists; with a null context this does
        // nothing beyond the log line.
        if (context != null) {
            fileOperations?.init(context)
        }
    }

    companion object {
        private const val TAG = "SearchProvider"
        private const val KEY_CATEGORY = "key_category"
    }
}
