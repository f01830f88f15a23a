package base

import android.content.Context
import app.base.AsyncCursorLoader
import app.base.BaseFileBean
import app.base.PathLoadResult
import data.PathFileWrapper
import java.io.File

/**
 * Loads the children of a set of folders for a path list (select-path panel, shortcut folder): each
 * child of each key path is turned into items by resolveChildren, framed by the prefix and suffix
 * items; the list that preHandleResultBackground returns is delivered as a PathLoadResult keyed by
 * getItemKey. The last result is kept and delivered again when loading restarts.
 */
abstract class BaseFileLoader(context: Context) : AsyncCursorLoader(context) {
    private var result: PathLoadResult? = null

    /** Drops the kept result, so the next start loads afresh. */
    fun loadData() {
        result = null
    }

    /** The folders whose children are loaded. */
    protected abstract fun getKeyPaths(): Array<String>?

    protected open fun getPrefixItems(): List<PathFileWrapper>? = null

    protected open fun getSuffixItems(): List<PathFileWrapper>? = null

    /** The items of one child (name [path]) of the folder [parentPath]; null leaves it out. */
    protected abstract fun resolveChildren(volume: String, parentPath: String, path: String): List<PathFileWrapper>?

    /** The key of an item in the result map; items with a null key are left out of the map. */
    protected abstract fun getItemKey(item: BaseFileBean): Int?

    /** Sorts or filters the loaded list on the worker thread. */
    protected open fun preHandleResultBackground(list: List<PathFileWrapper>): List<PathFileWrapper> = list

    override fun loadInBackground(): PathLoadResult {
        val items = ArrayList<PathFileWrapper>()
        getPrefixItems()?.let { items.addAll(it) }
        getKeyPaths()?.forEach { keyPath ->
            File(keyPath).list()?.forEach { name ->
                resolveChildren(keyPath, keyPath, name)?.let { items.addAll(it) }
            }
        }
        getSuffixItems()?.let { items.addAll(it) }
        val list = preHandleResultBackground(items)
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
