/*
 * Base for archive writers. compress validates input, works out the source root path that entry
 * names are made relative to, and holds a performance scene while the subclass's doCompress runs.
 * Subclasses report bytes through updateProgress and poll isCancelled. Cancellation is reported
 * through onCancel alone, so a cancelled failed run never also gets onFinished(false).
 */
package com.velvatra.fileoperate.compress

import app.base.BaseFileBean
import app.perf.PerformanceManager
import com.velvatra.common.utils.FileLogger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

abstract class CompressHelper {
    /**
     * Set once by cancel and never reset, so an instance cannot be reused after a cancel.
     */
    protected val cancelled = AtomicBoolean(false)
    protected var callback: CompressCallback? = null
    protected var processedBytes: Long = 0
    protected lateinit var mSourceRootPath: String

    /**
     * The check keeps repeat calls from firing onCancel again.
     */
    fun cancel() {
        if (!isCancelled()) {
            cancelled.set(true)
            callback?.onCancel()
        }
    }

    protected fun isCancelled(): Boolean {
        return cancelled.get()
    }

    fun compress(
        sourceFiles: List<BaseFileBean>,
        destFile: BaseFileBean,
        callback: CompressCallback?
    ) {
        // Fails before the callback is stored, so later progress calls from this run cannot reach
        // it.
        if (sourceFiles.isEmpty() || destFile.path.isNullOrEmpty()) {
            callback?.onFinished(false)
            return
        }
        this.callback = callback
        processedBytes = 0L

        if (sourceFiles.size == 1) {
            if (!sourceFiles[0].path.isNullOrEmpty()) {
                // A single file's root is its parent directory with a trailing separator, e.g.
                // /sdcard/a/b.txt gives /sdcard/a/.
                mSourceRootPath = File(sourceFiles[0].path).parentFile.absolutePath
                FileLogger.debugWithTag(TAG, "Get the root path is: ${mSourceRootPath}")
                if (mSourceRootPath.isEmpty()) return
                if (!mSourceRootPath.endsWith(File.separator)) {
                    mSourceRootPath += File.separator
                }
            }
        } else {
            // Multiple files - find common path directory
            mSourceRootPath = getCommonRootPath(sourceFiles)
            FileLogger.debugWithTag(TAG, "Get the common path is: ${mSourceRootPath}")
        }

        FileLogger.debugWithTag(TAG, "source rootPath=$mSourceRootPath")
        acquireWakeLock()
        updateProgress(0)
        // Blocks until the subclass finishes; the wake lock is released only after doCompress
        // returns normally.
        val success = doCompress(sourceFiles, destFile)
        releaseWakeLock()
        if (success) {
            this.callback?.onFinished(true)
        } else if (!this.isCancelled()) {
            this.callback?.onFinished(false)
        }
        // Dropping the callback means later updateProgress or cancel calls on this instance notify
        // nobody.
        this.clearCallback()
    }

    /**
     * Splits each path on "/" and trims the first file's segments to the longest shared prefix,
     * e.g. /a/b/x and /a/c/y split to ["", "a", ...] and give "/a/". Two files in /a/ also give
     * "/a/".
     */
    protected fun getCommonRootPath(soruceFileBeanList: List<BaseFileBean>): String {
        if (soruceFileBeanList.isEmpty())  return ""
        var commonRootPath = soruceFileBeanList.first().path?.split("/")?.toMutableList() ?: mutableListOf()
        for (soruceFile in soruceFileBeanList) {
            val parts = soruceFile.path?.split("/") ?: mutableListOf()
            for (i in 0 until commonRootPath.size) {
                if (i >= parts.size || commonRootPath[i] != parts[i]) {
                    commonRootPath = commonRootPath.subList(0, i)
                    break
                }
            }
        }
        return commonRootPath.joinToString("/")+"/"
    }

    /**
     * With root /sdcard/a/, /sdcard/a/dir/f.txt becomes dir/f.txt; a directory gets a trailing
     * "/".
     */
    protected fun getRelativePath(f: File): String? {
        var relativePath: String? = f.absolutePath ?: return null
        // The root is matched as a prefix of the path. A file outside it falls back to its bare name.
        if (relativePath!!.startsWith(mSourceRootPath)) {
            relativePath = if (relativePath == mSourceRootPath) {
                ""
            } else {
                relativePath.removePrefix(mSourceRootPath)
            }
        } else {
            relativePath = f.name
        }
        if (f.isDirectory && relativePath != null && !relativePath.endsWith("/")) {
            relativePath += "/"
        }
        return relativePath
    }

    protected fun acquireWakeLock() {
        PerformanceManager.setSceneAction(PerformanceManager.sceneName)
    }

    protected fun releaseWakeLock() {
        PerformanceManager.release()
    }

    abstract fun doCompress(sourceFiles: List<BaseFileBean>, destFile: BaseFileBean):Boolean

    interface CompressCallback {
        fun onProgress(progress: Long)
        fun onFinished(success: Boolean)
        fun onCancel()
    }

    /**
     * The callback receives the running total since compress started, not the size of this chunk.
     */
    protected fun updateProgress(bytesRead: Long) {
        processedBytes += bytesRead
        callback?.onProgress(processedBytes)
    }

    protected fun clearCallback() {
        callback = null
    }

    companion object {
        private const val TAG = "CompressHelper"
        /**
         * 512 KiB read buffer shared by subclasses through getDefaultBufferSize.
         */
        private const val BUFFER_SIZE = 512 * 1024

        @JvmStatic
        fun getDefaultBufferSize(): Int {
            return BUFFER_SIZE
        }
    }
}
