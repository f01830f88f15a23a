package app.thumbnail

import android.os.Environment

object StorageHelper {

    /** The primary shared storage's root, read once at start. */
    @Volatile
    var storageRoot: String? = null
        private set

    fun init() {
        storageRoot = Environment.getExternalStorageDirectory().absolutePath
    }
}
