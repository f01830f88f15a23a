/*
 * Loads file items from a content provider on a worker thread and hands them to the loader
 * framework. Subclasses supply the URI, projection, selection, row-to-item mapping and item key.
 * loadInBackground queries the provider, maps each row, sorts the items and builds a key map.
 * registerObserver must run first, because it sets the query URI and subscribes to change
 * notifications. onReset cancels work and unsubscribes, and the last delivered result is cached so
 * a restart can deliver it again.
 */
package filemanager.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.base.ContentObservers.ContentObserver2
import app.compat2.MediaStoreQuery
import app.sort.SortPrefs
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger

abstract class BaseUriLoader(context: Context) : AsyncCursorLoader(context) {

    private var uri: Uri? = null
    private var projection: Array<out String?>? = null
    private var selectionArgs: Array<out String?>? = null
    private var selection: String? = null
    private var sortOrder: String? = null
    /**
     * Last result passed to dispatchResult; onStartLoading delivers it again when it has items.
     */
    private var result: UriLoadResult? = null
    private var contentObserver: ContentObserver2? = null
    private var uris: Array<out Uri?>? = null
    private var paused = false

    override fun deliverResult(data: Any?) {
        val filedata = data as UriLoadResult?
        dispatchResult(filedata)
    }

    fun dispatchResult(filedata: UriLoadResult?) {
        // Only ArrayList and HashMap instances are emptied; other list or map types are left as
        // they are.
        if (mReset) {
            // An async query came in while the loader is reset. We
            // don't need the result.
            if (filedata != null) {
                (filedata.resultList as? ArrayList<*>)?.clear()
                (filedata.resultMap as? HashMap<*, *>)?.clear()
            }
            return
        }
        // Cached even when the loader is stopped, so the next onStartLoading can deliver it.
        result = filedata

        if (mStarted) {
            super.deliverResult(filedata)
        }
    }

    override fun forceLoad() {
        // Exceptions from the base class are logged, not rethrown.
        runCatching {
            super.forceLoad()
        }.onFailure {
            FileLogger.warnWithTag(TAG, "forceLoad = ${it.message}")
        }
    }

    open fun beforeQuery() {}

    override fun loadInBackground(): UriLoadResult {
        val items = ArrayList<BaseFileBean>()
        val index = HashMap<Any, BaseFileBean>()

        FileLogger.debugWithTag(TAG, "loadInBackground() start")
        runCatching {
            // uri is set only by registerObserver or setLoadUri; without it an empty result is
            // returned and no query runs.
            val uri = uri ?: run {
                FileLogger.errorWithTag(TAG, "mUri is null")
                return UriLoadResult(items, index)
            }
            // Query arguments are read from the subclass again on every load, so a value given to
            // setSortOrder is replaced by getSortOrder here.
            projection = getProjection()
            selectionArgs = getSelectionArgs2()
            selection = escapeSelection(getSelection())
            sortOrder = getSortOrder()

            beforeQuery()
            FileLogger.debugWithTag(
                TAG,
                "loadInBackground() mUri=$uri,mProjection=$projection,mSelection=$selection,mSelectionArgs=$selectionArgs,mSortOrder=$sortOrder",
            )
            context.contentResolver
                .query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder,
                )
                ?.use { cursor ->
                    if (isCancelled()) {
                        return@use
                    }
                    // Cancellation is the worker thread's interrupt flag, checked before each row;
                    // rows read so far are kept.
                    while (cursor.moveToNext() && !isCancelled()) {
                        val item = createFromCursor(cursor, this.uri) ?: continue
                        // When indexing during the scan, an item whose key is null is left out of
                        // the list too; with duplicate keys the later item wins in the map, but
                        // both stay in the list.
                        if (shouldIndexResults()) {
                            val indexKey = keyOf(item) ?: continue
                            index[indexKey] = item
                        }
                        items.add(item)
                    }
                }
        }.onFailure {
            // Any failure, including one in the subclass mapping, is logged, and the items
            // gathered so far are still returned.
            FileLogger.errorWithTag(TAG, "loadInBackground ${it.message}")
        }
        FileLogger.debugWithTag(TAG, "loadInBackground() items.size = ${items.size}")

        val sortedItems = sortItems(items)
        FileLogger.debugWithTag(TAG, "loadInBackground() sortItems.size= ${sortedItems.size}")
        // When not indexing during the scan, the map is built from the sorted list, and items with
        // a null key stay in the list.
        if (!shouldIndexResults()) {
            sortedItems.forEach { item ->
                val indexKey = keyOf(item) ?: return@forEach
                index[indexKey] = item
            }
        }
        return UriLoadResult(sortedItems, index)
    }

    abstract fun createFromCursor(cursor: Cursor, uri: Uri?): BaseFileBean?

    private fun sortOrderForCategory(categoryId: Int): String = when (categoryId) {
        // Sort type 7 orders by _size descending; any other value orders by date_modified
        // descending.
        7 -> "_size DESC"
        else -> "date_modified DESC"
    }

    private fun isCancelled(): Boolean {
        val cancelled = Thread.currentThread().isInterrupted
        if (cancelled) {
            FileLogger.debugWithTag(TAG, "loadInBackground interrupted")
        }
        return cancelled
    }

    /**
     * Called on a worker thread to sort items.
     */
    open fun sortItems(items: List<BaseFileBean>): List<BaseFileBean> = items

    open fun shouldIndexResults(): Boolean = true

    abstract fun keyOf(item: BaseFileBean): Any?

    override fun onReset() {
        super.onReset()
        // Cancels any running load before the observer is unregistered.
        onStopLoading()
        contentObserver?.let { observer ->
            runCatching {
                context.contentResolver?.unregisterContentObserver(
                    observer,
                )
            }.onFailure {
                FileLogger.infoWithTag(
                    TAG,
                    "unregisterContentObserver exception ${it.message}",
                )
            }
        }
    }

    override fun onStartLoading() {
        if (paused) return
        // Example: a cached result of 3 items is delivered again and reloaded only if the content
        // changed; an empty one is not delivered but starts a load.
        val count = result?.resultList?.size ?: 0
        if (count > 0) {
            dispatchResult(result)
        }

        if (takeContentChanged() || result == null || count == 0) {
            forceLoad()
        }
    }

    fun registerObserver() {
        uri = getUri()
        uris = getObservedUris()
        if (!uris.isNullOrEmpty()) {
            // One observer is shared by every observed URI and registered with descendants
            // included; if a registration throws, the ones before it stay registered.
            contentObserver = ContentObserver2()
            runCatching {
                uris?.filterNotNull()?.forEach { u ->
                    context.contentResolver?.registerContentObserver(
                        u, true,
                        contentObserver!!,
                    )
                }
            }.onFailure {
                FileLogger.infoWithTag(
                    TAG,
                    "registerContentObserver failed, ${it.message}",
                )
            }
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    fun getLoadUri(): Uri? = uri

    fun setSortOrder(str: String?) {
        this.sortOrder = str
    }

    fun setLoadUri(loadUri: Uri?) {
        this.uri = loadUri
    }

    open fun getSortOrder(): String? {
        val sortType = SortPrefs.getSortType(MyApplication.getContext(), "category")
        return sortOrderForCategory(sortType)
    }

    abstract fun getUri(): Uri?
    abstract fun getProjection(): Array<out String?>?
    abstract fun getSelection(): String?
    abstract fun getObservedUris(): Array<out Uri?>?
    abstract fun getSelectionArgs2(): Array<out String?>?

    open fun escapeSelection(selection: String?): String {
        // The returned string is used as the query selection in place of the value from
        // getSelection.
        return MediaStoreQuery.withSizeFilter(selection)
    }

    companion object {
        const val TAG = "BaseUriLoader"
    }
}
