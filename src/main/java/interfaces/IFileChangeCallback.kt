package interfaces

import app.base.BaseFileBean

/**
 * Told when a file, path or label shown on the main combined page changes.
 */
interface IFileChangeCallback {
    fun onPathRefresh(path: String, type: Int)

    fun onPathRemoved(path: String)

    fun onLabelRenamed(newName: String, labelId: Long)

    fun onFileRenamed(newPath: String, file: BaseFileBean): String
}
