package app.base

import android.content.Context

/**
 * Loads the files found under a set of paths on every storage root: each root and path pair that
 * exists is turned into items by createFromPath, the extra files are added, and the list that
 * preHandleResultBackground returns is delivered as a PathLoadResult keyed by nameHash. The last
 * result is kept and delivered again when loading restarts.
 */
abstract class BasePathLoader(context: Context) : AsyncCursorLoader(context) {
    private var result: PathLoadResult? = null

    /** Drops the kept result, so the next start loads afresh. */
    protected fun initLoader() {
        result = null
    }

    /** The storage roots the paths are looked up under; null entries are skipped. */
    protected abstract fun getRootPaths(): List<String?>

    /** The paths, relative to each root, whose files are loaded. */
    protected abstract fun getPaths(): Array<out String>

    protected abstract fun createFromPath(volume: String, parentPath: String, path: String): List<BaseFileBean>

    /** Files added to those found under the paths. */
    protected open fun getExtraFiles(): List<BaseFileBean?>? = null

    /** The key of an item in the result map; items with a null key are left out of the map. */
    protected abstract fun nameHash(item: BaseFileBean): Int?

    /** Sorts or filters the loaded list on the worker thread. */
    protected open fun preHandleResultBackground(list: List<BaseFileBean>): List<BaseFileBean?> = list

    override fun loadInBackground(): PathLoadResult {
        val items = ArrayList<BaseFileBean>()
        for (root in getRootPaths()) {
            if (root == null) continue
            for (path in getPaths()) {
                // A path that is not there under this root holds no files.
                if (!java.io.File(root, path).exists()) continue
                items.addAll(createFromPath(root, "", path))
            }
        }
        getExtraFiles()?.filterNotNull()?.let { items.addAll(it) }
        val list = preHandleResultBackground(items).filterNotNull()
        val map = HashMap<Any, Any?>()
        list.forEach { item -> nameHash(item)?.let { map[it] = item } }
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
