/*
 * Base for loaders that query one content URI on a background thread and turn each cursor row into
 * a file bean. For each load, loadInBackground asks the subclass for projection, selection args,
 * selection and sort order, calls prepareQuery, and runs the query. It then calls createFromCursor
 * per row and finally sortItems on the collected list. initLoader must be called from the subclass
 * constructor: it stores getUri(), and when getUris is non-empty it registers a content observer
 * on each URI. The last delivered list is kept in result, so onStartLoading can deliver it again
 * or trigger a reload.
 */
package com.oplus.fileservice.filelist.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.base.ContentObservers
import app.base.ContentObservers.ContentObserver2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.closeQuietly

internal abstract class BaseUriLoader(context: Context) : AsyncCursorLoader(context) {
    companion object {
        private const val TAG = "WebBaseUriLoader"
    }

    /**
     * Last delivered list. onStartLoading delivers it again when non-empty and reloads when it is
     * null or empty.
     */
    private var result: MutableList<BaseFileBean?>? = null
    /**
     * When null, loadInBackground runs no query and returns sortItems of an empty list.
     */
    private var uri: Uri? = null
    private var projection: Array<String>? = null
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private var sortOrder: String? = null
    private var contentObserver: ContentObservers.ContentObserver2? = null
    /**
     * Counts every row of the cursor, including rows that createFromCursor later rejects.
     */
    private var totalCount = 0
    private var uris: Array<Uri>? = null
    private var isPaused = false

    /**
     * 获取uri .
     *
     * @return uri
     */
    protected abstract fun getUri(): Uri?

    /**
     * 获取uris .
     *
     * @return Uri[]
     */
    protected abstract fun getUris(): Array<Uri>?

    /**
     * 获取Projection .
     *
     * @return String[]
     */
    protected abstract fun getProjection(): Array<String>?

    /**
     * 获取Selection.
     *
     * @return String
     */
    protected abstract fun getSelection(): String?

    /**
     * 获取SelectionArgs .
     *
     * @return String[]
     */
    protected abstract fun getSelectionArgs(): Array<String>?

    /**
     * 获取SortOrder .
     * @return String
     */
    protected abstract fun getSortOrder(): String?

    /**
     * query之前的操作.
     */
    protected open fun prepareQuery() {
    }

    /**
     * 对数据进行排序.
     * @param list BaseFileBean
     * @return List
     */
    protected abstract fun sortItems(list: MutableList<BaseFileBean?>): MutableList<BaseFileBean?>

    /**
     * 创建BaseFileBean.
     * @param cursor Cursor
     * @param uri Uri
     * @return BaseFileBean
     */
    protected abstract fun createFromCursor(cursor: Cursor, uri: Uri?): BaseFileBean?

    /**
     *
     * @return uri
     */
    fun currentUri(): Uri? {
        return uri
    }

    /**
     * Exceptions from starting the load are logged and swallowed, so callers such as
     * onStartLoading keep going.
     */
    override fun forceLoad() {
        try {
            super.forceLoad()
        } catch (e: Exception) {
            FileLogger.w(TAG, "forceLoad " + e.message)
        }
    }

    private fun isCancelled(): Boolean {
        // Cancellation is detected only through the thread's interrupt flag. It is checked once
        // before the row loop and again before each row.
        val isCancelled = Thread.currentThread().isInterrupted
        if (isCancelled) {
            FileLogger.d(TAG, "loadInBackground interrupted")
        }
        return isCancelled
    }

    override fun loadInBackground(): MutableList<BaseFileBean?> {
        val items: MutableList<BaseFileBean?> = mutableListOf()
        FileLogger.d(TAG, "loadInBackground()")
        var cursor: Cursor? = null
        try {
            if (this.uri != null) {
                // The getters are called on every load, so a changed sort type takes effect. A
                // value stored through setSortOrder is replaced here by getSortOrder().
                projection = getProjection()
                selectionArgs = getSelectionArgs()
                selection = getSelection()
                sortOrder = getSortOrder()

                // prepareQuery runs after the getters, so what it sets up is seen by
                // createFromCursor but not by the query parameters.
                prepareQuery()

                FileLogger.d(
                    TAG,
                    "loadInBackground() mUri=" + uri + ",mProjection=" + projection + ",mSelection=" + selection + ",mSelectionArgs=" + selectionArgs + ",mSortOrder=" + sortOrder
                )
                val contentResolver = context.contentResolver
                cursor = contentResolver.query(uri!!, projection, selection, selectionArgs, sortOrder)

                // A null cursor, or a cancel before the loop, yields no items, but sortItems still
                // runs on the empty list.
                if (cursor != null && !isCancelled()) {
                    totalCount = cursor.count
                    FileLogger.d(TAG, "cursor not null , mTotal =$totalCount")
                    while (cursor.moveToNext()) {
                        if (isCancelled()) break
                        // An exception in one row is logged and that row is skipped; a null return
                        // means the subclass rejected the row.
                        try {
                            val item = createFromCursor(cursor, uri)
                            FileLogger.d(TAG, "item=$item")
                            item?.let { items.add(it) }
                        } catch (e: Exception) {
                            FileLogger.i(TAG, "createFromCursor exception")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // After a query failure, the items gathered so far are still sorted and returned.
            FileLogger.e(TAG, e.message)
        } finally {
            // The cursor is closed on every path, including after exceptions.
            closeQuietly(cursor)
        }
        // sortItems is called outside the try, so its exceptions reach the caller.
        val sortItems: MutableList<BaseFileBean?> = sortItems(items)
        FileLogger.d(TAG, "loadInBackground() sortItems.size= " + sortItems.size)
        return sortItems
    }

    /**
     * After a reset, the list is cleared and not stored. Otherwise it becomes result and is passed
     * on only while the loader is started.
     */
    open fun deliverItems(data: MutableList<BaseFileBean?>?) {

        //如果已经重置了，并且存在结果数据时，释放掉
        if (mReset) {
            if (data != null) {
                data.clear()
            }
            return
        } else {
            result = data
        }
        val started: Boolean = mStarted
        if (started) {
            super.deliverResult(data)
        }
    }

    override fun onReset() {
        super.onReset()
        // The running load is cancelled before the observer is unregistered; a failure to
        // unregister is only logged.
        onStopLoading()
        if (contentObserver != null) {
            try {
                val contentResolver = context.contentResolver
                contentResolver?.unregisterContentObserver(contentObserver!!)
            } catch (e: java.lang.Exception) {
                FileLogger.i(TAG, "unregisterContentObserver exception")
            }
        }
    }

    /**
     * For example, a stored result of 5 items with no content change is delivered again without a
     * reload. An empty or null result forces a new load.
     */
    override fun onStartLoading() {
        if (isPaused) {
            return
        }

        var count = 0
        result?.let { count = it.size }
        if (count > 0) {
            deliverItems(result)
        }
        if (takeContentChanged() || (result == null || count == 0)) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    fun initLoader() {
        this.uri = getUri()
        this.uris = this.getUris()
        // Observers are registered with notifyForDescendants set to true. A failure on one URI is
        // logged, and the remaining URIs are still registered.
        if (uris != null && uris!!.isNotEmpty()) {
            contentObserver = ContentObserver2()
            for (uri in uris!!) {
                try {
                    val contentResolver = context.contentResolver
                    contentResolver?.registerContentObserver(uri, true, contentObserver!!)
                } catch (e: Exception) {
                    FileLogger.i(TAG, "registerContentObserver failed")
                }
            }
        }
    }

    override fun deliverResult(data: Any?) {
        // The data is cast unchecked to the bean list that loadInBackground produces.
        this.deliverItems(data as MutableList<BaseFileBean?>?)
    }

    /**
     * 修改SortOrder
     * @param sortOrder 修改SortOrder
     */
    fun setSortOrder(sortOrder: String?) {
        this.sortOrder = sortOrder
    }

    /**
     * Only type 7 sorts by size; every other type, including negative values, sorts newest first.
     */
    fun sortOrderFor(sortType: Int): String {
        if (sortType == 7) {
            return "_size DESC"
        }
        return "date_modified DESC"
    }

    fun setUri(uri: Uri?) {
        this.uri = uri
    }
}
