package pathstack

import app.compat2.StoragePathCompat
import com.velvatra.common.MyApplication

/**
 * A [PathStack] starting at [rootPath] (the storage mount point), which knows the phone storage
 * and the SD card below it.
 */
class RootPathStack(val rootPath: String?) : PathStack() {
    val internalPath: String? = StoragePathCompat.getInternalStoragePath(MyApplication.getAppContext())

    val externalPath: String? = StoragePathCompat.getExternalStoragePath(MyApplication.getAppContext())

    init {
        rootPath?.let { reset(it) }
    }

    val currentEntry: PathInfo?
        get() = peek()

    /** Goes up one folder and gives the folder now current; null at the first folder. */
    val previousEntry: PathInfo?
        get() = pop()?.let { peek() }

    /** Whether a path is the mount point, where the storages are listed instead of files. */
    fun isStorageRoot(): (String) -> Boolean = { it == rootPath }
}
