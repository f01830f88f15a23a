package com.oplus.fileservice.operate.internal.copy

import app.call.FileInfo2
import app.util.FileCopyCallback
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * FileCopyHelper
 *
 * Helper class for copying files and directories.
 */
object FileCopyHelper {

    /**
     * Non-null means stop; it is checked before each directory and each chunk and cleared only by
     * resetInterrupt.
     */
    @Volatile
    private var forceInterrupt: Byte? = null

    /**
     * Checks whether the target directory is valid for paste operation.
     *
     * @param sourceLists List of source files/directories.
     * @param destDir Destination directory.
     * @return A Pair indicating the result:
     *  - First: true when a source conflicts with the destination, false otherwise.
     *  - Second: Int representing the type of error:
     *      - 1: The destination directory has no path.
     *      - 2: Source and target are the same file.
     *      - 4: The source is the destination directory itself.
     *      - 8: Cannot paste into itself or its child directory.
     *      - -1: No conflict.
     */
    fun checkTargetDir(sourceLists: List<FileInfo2>, destDir: FileInfo2): Pair<Boolean, Int> {
        val destPath = destDir.data
        if (destPath.isNullOrEmpty()) {
            return false to 1
        }

        for (source in sourceLists) {
            val sourcePath = source.data
            // Sources without a path or display name are skipped, not reported.
            if (sourcePath.isNullOrEmpty()) continue

            val sourceName = source.displayName2
            if (sourceName.isNullOrEmpty()) continue

            val errorCode = when {
                // Checked first: a source whose name already resolves inside destDir to its own
                // path would be copied onto itself.
                File(destPath, sourceName).absolutePath == sourcePath -> 2
                sourcePath == destPath -> 4
                // The separator suffix keeps siblings apart: source "/a/b" blocks destination
                // "/a/b/c" but not "/a/bc".
                destPath.startsWith(sourcePath + File.separator) -> 8
                else -> -1
            }

            if (errorCode != -1) {
                return true to errorCode
            }
        }

        return false to -1
    }

    /**
     * Calculates the total size of a file or directory.
     *
     * @param file File or directory.
     * @return Total size in bytes.
     */
    fun computeTotalSize(file: File): Long {
        if (!file.isDirectory) return file.length()

        // The directory's own length is counted, matching the onProgress call made for each
        // directory in copyFileOrDir.
        var totalSize = file.length()
        // A null listing adds nothing.
        JavaFileHelper.listFileObjects(file)?.forEach {
            totalSize += computeTotalSize(it)
        }
        return totalSize
    }

    /**
     * Copies a file or directory recursively.
     *
     * @param sourceFile Source file/directory.
     * @param destFile Destination file/directory.
     * @param useBufferCopy Whether to copy through a buffer instead of a channel transfer.
     * @param listener Callback for copy status and decisions.
     * @return For a directory, true once its children are copied, false when one stops the copy, or the listener's
     * decision when the directory could not be created; for a file, the result of the data copy.
     */
    fun copyFileOrDir(sourceFile: File, destFile: File, useBufferCopy: Boolean = false, listener: FileCopyCallback
    ): Boolean {
        if (sourceFile.isDirectory) {
            if (forceInterrupt != null) {
                return listener.onFailed(sourceFile, destFile)
            }
            // An existing destination directory is reused, so its contents are merged with the
            // copied children.
            if (!destFile.exists()) {
                if (!destFile.mkdir()) {
                    return listener.onFailed(sourceFile, destFile)
                }
            }
            listener.onProgress(sourceFile.length())

            JavaFileHelper.listFileObjects(sourceFile)?.forEach { child ->
                FileLogger.infoWithTag(
                    "FileCopyHelper",
                    "copyFile -> isCancel = ${listener.isCancel().invoke()}"
                )
                // Cancellation is checked before each child; a cancelled or failed child ends the
                // loop without onSuccess for this directory.
                if (listener.isCancel().invoke() ||
                    !copyFileOrDir(child, File(destFile, child.name), useBufferCopy, listener)) {
                    return false
                }
            }
            listener.onSuccess(sourceFile, destFile)
            return true
        }
        return copyFileData(sourceFile, destFile, useBufferCopy, listener)
    }

    /**
     * Copies the content of a single file.
     *
     * @param sourceFile Source file.
     * @param destFile Destination file.
     * @param useBufferCopy Whether to copy through a buffer instead of a channel transfer.
     * @param listener Callback for copy status and decisions.
     * @return false if cancelled, the listener's decision if the copy failed, true otherwise.
     */
    private fun copyFileData(sourceFile: File, destFile: File, useBufferCopy: Boolean, listener: FileCopyCallback
    ): Boolean {
        FileLogger.debugWithTag(
            "FileCopyHelper",
            "copyFileData -> sourceFile = ${sourceFile.absolutePath}, destFile = ${destFile.absolutePath}"
        )

        var fileInputStream: RandomAccessFile? = null
        var fileOutputStream: RandomAccessFile? = null
        var fileChannelInput: FileChannel? = null
        var fileChannelOutput: FileChannel? = null
        var isCopyFail = false
        var hasFinished = false
        var len = 0L
        try {
            // Opening with "rw" creates the destination before the source is opened; if the source
            // then fails to open, the finally block removes it because hasFinished is still false.
            fileOutputStream = RandomAccessFile(destFile, "rw")
            fileInputStream = RandomAccessFile(sourceFile, "r")
            fileChannelInput = fileInputStream.channel
            fileChannelOutput = fileOutputStream.channel
            val size = fileChannelInput.size()
            val buffer = ByteBuffer.allocate(65536) // 64KB Buffer
            var read: Int

            // Channel transfer is used only below Int.MAX_VALUE bytes; larger files, or
            // useBufferCopy, take the 64 KB buffer path.
            if (size < Int.MAX_VALUE && !useBufferCopy) {
                // Zero-copy transfer with transferTo
                var count = 1024 * 128L // 128 KB increment
                while (!listener.isCancel().invoke()) {
                    if (size == len) {
                        hasFinished = true
                        break
                    }
                    if (forceInterrupt != null) {
                        throw InterruptedException("Force interrupted by external")
                    }
                    // The last chunk shrinks to what remains: a 300 KB file goes as 128, 128 and
                    // 44 KB.
                    count = if (size - len >= count) count else size - len
                    val transferred = fileChannelInput.transferTo(len, count, fileChannelOutput)
                    // A source that shrank gives 0 for ever; it fails instead of looping.
                    if (transferred <= 0) throw IOException("transferTo moved no bytes at $len of $size")
                    listener.onProgress(transferred)
                    len += transferred
                }
            } else {
                // Manual copy through the buffer
                while (!listener.isCancel().invoke()) {
                    read = fileChannelInput.read(buffer)
                    if (read == -1) {
                        hasFinished = true
                        break
                    }
                    if (forceInterrupt != null) {
                        throw InterruptedException("Force interrupted by external")
                    }
                    // flip exposes the bytes just read for writing; clear afterwards readies the
                    // buffer for the next read.
                    buffer.flip()
                    fileChannelOutput.write(buffer)
                    listener.onProgress(read.toLong())
                    buffer.clear()
                    len += read.toLong()
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag("FileCopyHelper", "copyFileData failed: ${e.message}")
            // Reports the bytes not copied, so the progress total still reaches the full file size
            // after a failure.
            listener.onProgress(sourceFile.length() - len)
            isCopyFail = true
        } finally {
            // An unfinished copy leaves no partial destination file behind
            if (!hasFinished && destFile.exists()) {
                destFile.delete()
            }
            quietClose(fileInputStream)
            quietClose(fileChannelInput)
            quietClose(fileChannelOutput)
            quietClose(fileOutputStream)
        }

        // Cancellation wins over failure: false is returned without asking the listener.
        if (listener.isCancel().invoke()) {
            FileLogger.debugWithTag(
                "FileCopyHelper",
                "copyFileData failed: listener.isCancel = true"
            )
            return false
        }
        return if (isCopyFail) listener.onFailed(sourceFile, destFile)
        else {
            listener.onSuccess(sourceFile, destFile)
            true
        }
    }

    /**
     * Resets the interrupt state.
     */
    fun resetInterrupt() {
        forceInterrupt = null
    }

    /**
     * Closes a closeable resource quietly without throwing exceptions.
     *
     * @param closeable The resource to close.
     */
    private fun quietClose(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: IOException) {
            FileLogger.errorWithTag(
                "FileCopyHelper",
                "quietClose has error: ${e.message}"
            )
        }
    }
}
