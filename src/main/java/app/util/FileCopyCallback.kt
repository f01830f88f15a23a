package app.util

import java.io.File

/**
 * What FileCopyHelper asks while it copies a file or a tree: whether to stop, whether to go on
 * after a file fails, what to do once a file is copied, and how far it has got.
 */
interface FileCopyCallback {
    /** The check FileCopyHelper runs between blocks and files; true stops the copy. */
    fun isCancel(): () -> Boolean

    /** A file could not be copied; true goes on with the rest. */
    fun onFailed(sourceFile: File, destFile: File): Boolean

    fun onSuccess(sourceFile: File, destFile: File)

    /** Bytes copied since the last call. */
    fun onProgress(progress: Long) {}
}
