package base

import android.content.Context
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.base.PathLoadResult
import java.io.File

/**
 * Loads the children of the folders getCurrentPaths names: each child name is turned into items by
 * createItems, the header items go before them and the footer items after, and the list that
 * preHandleResultBackground returns is delivered as a PathLoadResult keyed by getItemKey (items
 * without a key are left out of the map). The last result is kept and delivered again when loading
 * restarts.
 */
abstract class BaseFileLoader(context: Context) : AsyncCursorLoader(context) {
    private var result: PathLoadResult? = null

    /** Drops the kept result, so the next start loads afresh. */
    fun initData() {
        result = null
    }

    /** The folders whose children are listed. */
    abstract fun getCurrentPaths(): Array<String>?

    /** The items of the child [path] of [parentPath] (the folder listed, also passed as [volume]). */
    abstract fun createItems(volume: String, parentPath: String, path: String): List<BaseFileBean>?

    abstract fun getItemKey(item: BaseFileBean): Int?

    open fun getHeaderItems(): List<BaseFileBean>? = null

    open fun getFooterItems(): List<BaseFileBean>? = null

    /** Sorts or filters the listed items on the worker thread. */
    open fun preHandleResultBackground(list: MutableList<BaseFileBean>): MutableList<BaseFileBean>? = list

    override fun loadInBackground(): PathLoadResult {
        val items = ArrayList<BaseFileBean>()
        getHeaderItems()?.let { items.addAll(it) }
        getCurrentPaths()?.forEach { folder ->
            File(folder).list()?.forEach { name ->
                createItems(folder, folder, name)?.let { items.addAll(it) }
            }
        }
        getFooterItems()?.let { items.addAll(it) }
        val list = preHandleResultBackground(items) ?: items
        val map = HashMap<Any, Any?>()
        list.forEach { item -> getItemKey(item)?.let { map[it] = item } }
        return PathLoadResult(list, map)
    }

    override fun onStartLoading() {
        result?.let { deliverResult(it) }
        if (takeContentChanged() || result == null) {
            forceLoad()
        }
    }

    override fun deliverResult(data: Any?) {
        if (isReset) {
            return
        }
        result = data as PathLoadResult?
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onReset() {
        super.onReset()
        cancelLoad()
        result = null
    }
}
