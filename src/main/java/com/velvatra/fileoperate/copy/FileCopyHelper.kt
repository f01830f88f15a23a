/*
 * Copies files and directory trees, or a content Uri, to a destination, reporting progress and
 * results through a caller-supplied CopyListener. copyFile resolves the destination's volume flags
 * once and hands them to copyRecursively, which walks directories and sends each regular file
 * through internalCopyFile, copyFileData, releaseCopyResources and fileCopyDataReturn. The shared
 * volatile interruptFlag lets another thread stop every running copy: resetInterrupt sets it, and
 * clearInterrupt must run before new copies can proceed. The helpers also detect paste conflicts
 * before a copy and check whether a volume is read-only.
 */
package com.velvatra.fileoperate.copy

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.text.TextUtils
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.os.storage.OplusStorageVolume
import app.compat2.ApiSelector
import app.storage.StorageVolumeHelper
import app.animation.VolumeEnvironment
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path

object FileCopyHelper {

    private const val TAG = "FileCopyHelper"

    @Volatile
    private var interruptFlag: Byte? = null

    /**
     * The listener's copyFileSize is a running byte total fed by addProgress. cancelSignal is
     * polled before each chunk and before each directory child. commitFile supplies the result
     * when a directory cannot be created or a file copy throws, so its return value becomes the
     * copy result.
     */
    abstract class CopyListener {
        var copyFileSize: Long = 0L
        abstract fun onProgress(size: Long): Unit
        abstract fun onCopyDone(sourceFile: File, destFile: File, isUsingOldMethod: Boolean)
        abstract val cancelSignal: () -> Boolean
        abstract fun commitFile(sourceFile: File, destFile: File): Boolean

        /**
         * The total is cumulative: with copyFileSize at 100, addProgress(50) stores 150 and
         * reports 150 to onProgress.
         */
        fun addProgress(byteNum: Long) {
            copyFileSize += byteNum
            onProgress(copyFileSize)
        }
    }

    /**
     * The storage-root, OTG and dfm flags are computed from the destination path only, so every
     * nested file uses the same flags; any of them being true sends copyFileData to its buffered
     * read/write path instead of transferTo.
     */
    fun copyFile(sourceFile: File, destFile: File, isCutHistory: Boolean, listener: CopyListener): Boolean {
        val context = MyApplication.getInstance()
        val isInStorage = VolumeEnvironment.isInStorageRoot(context, destFile.absolutePath)
        val isInOTG = VolumeEnvironment.isUnderOtgPath(context, destFile.absolutePath)
        val dfm = StorageUtils.isDfmPath(destFile.absolutePath)
        FileLogger.debugWithTag(TAG, "copyFile: sourceFile=${sourceFile.absolutePath}, destDir=${destFile.absolutePath}")
        return copyRecursively(listener, sourceFile, destFile, isInStorage, isInOTG, dfm, isCutHistory)
    }

    /**
     * Sources with an empty path or name are skipped, and a null or empty destination path yields
     * (false, null) at once. When both checks fire for one source, the same-file message wins over
     * the sub-folder message.
     */
    fun checkPasteError(sourceList: List<BaseFileBean>, destDir: BaseFileBean): Pair<Boolean, CharSequence?> {
        var errorMessage: CharSequence? = null
        var needCheckError = false
        val destDirPath = destDir.path
        if (!destDirPath.isNullOrEmpty()) {
            sourceList.forEach {
                val sourcePath = it.path
                val sourceName = it.displayName
                if (!sourcePath.isNullOrEmpty() && !sourceName.isNullOrEmpty()) {
                    val sameFileRes = checkSameFilePathError(destDirPath, sourcePath, sourceName)
                    val subFileUnderSourceFolder = checkSubFileUnderSourcePathError(destDirPath, sourcePath)
                    val checkErrorRes = sameFileRes ?: subFileUnderSourceFolder
                    if (!checkErrorRes.isNullOrEmpty()) {
                        needCheckError = true
                        errorMessage = checkErrorRes
                        // The first conflicting source decides the result
                        return Pair(needCheckError, errorMessage)
                    }
                }
            }
        }
        return Pair(needCheckError, errorMessage)
    }

    private fun checkSameFilePathError(
        destDirPath: String,
        oldFilePath: String,
        oldFileName: String
    ): CharSequence? {
        // Example: destDir /a/b, name c.txt and source /a/b/c.txt resolve to the same path, so
        // pasting would overwrite the source with itself.
        if (File(destDirPath, oldFileName).absolutePath == oldFilePath) {
            return MyApplication.getInstance().getString(FileManagerStringIds.paste_same_file_normal)
        }
        return null
    }

    private fun checkSubFileUnderSourcePathError(
        destDirPath: String,
        oldFilePath: String
    ): CharSequence? {
        // Pasting a folder into itself gives the source-folder message. Appending the separator in
        // the next check means destination /a/b/c matches source /a/b, while /a/bc does not.
        if (destDirPath == oldFilePath) {
            val errorPasteMessage = MyApplication.getInstance()
                .getString(FileManagerStringIds.paste_error_source_folder)
            return String.format(errorPasteMessage, oldFilePath)
        } else if (destDirPath.startsWith(oldFilePath + File.separator)) {
            val errorPasteMessage = MyApplication.getInstance()
                .getString(FileManagerStringIds.paste_error_sub_source_folder)
            return String.format(errorPasteMessage, oldFilePath)
        }
        return null
    }

    /**
     * Parent directories are created outside the try, so a failure there propagates to the caller
     * instead of returning false. The copy uses a 512 KiB array; needLargeBulkRW also gives both
     * buffered streams 512 KiB, otherwise they use their default size. On any exception, the
     * partial destination is deleted and the result is false.
     */
    fun copyToFileByUri(uri: Uri, destPath: Path, needLargeBulkRW: Boolean, listener: CopyListener): Boolean {
        if (!Files.isDirectory(destPath.parent)) {
            Files.createDirectories(destPath.parent)
        }
        val bytes = ByteArray(524288)
        var bufferedInput: BufferedInputStream? = null
        var myOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        return try {
            myOutputStream = FileOutputStream(destPath.toFile())
            inputStream = MyApplication.getInstance().contentResolver.openInputStream(uri)
            if (needLargeBulkRW) {
                bufferedInput = BufferedInputStream(inputStream, 524288)
                outputStream = BufferedOutputStream(myOutputStream, 524288)
            } else {
                bufferedInput = BufferedInputStream(inputStream)
                outputStream = BufferedOutputStream(myOutputStream)
            }
            var len = 0
            // The loop ends when read returns -1 at end of stream. cancelSignal and interruptFlag
            // are not consulted here, so the stream runs until it ends or fails.
            while ((bufferedInput.read(bytes).also { len = it }) > 0) {
                outputStream.write(bytes, 0, len)
                listener.addProgress(len.toLong())
            }
            // The destination is passed as both arguments. Bytes still held by the
            // BufferedOutputStream reach the file only when outputStream is closed in finally,
            // which runs after this call.
            listener.onCopyDone(destPath.toFile(), destPath.toFile(), false)
            true
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "copyToFileByUri copy e=$e")
            Files.deleteIfExists(destPath)
            false
        } finally {
            // Each close sits in its own try, so one failing close does not skip the rest. The
            // wrappers are closed before the raw streams they wrap.
            try {
                bufferedInput?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, "copyToFileByUri close e=$e")
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, "copyToFileByUri close e=$e")
            }
            try {
                myOutputStream?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, "copyToFileByUri close e=$e")
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, "copyToFileByUri close e=$e")
            }
        }
    }

    /**
     * A directory's own length is counted as progress, which matches getTotalSize, so the running
     * total can reach that sum. A null listing is treated as empty and the directory is still
     * reported done. A cancel or a failed child returns false at once, without onCopyDone for the
     * directory.
     */
    private fun copyRecursively(listener: CopyListener, sourceFile: File, destFile: File, isInStorage: Boolean, isInOTG: Boolean, isDFM: Boolean, isCutHistory: Boolean): Boolean {
        if (sourceFile.isDirectory) {
            // Short-circuit order: when interruptFlag is set, mkdir is never attempted and the
            // else branch hands the result to commitFile.
            if ((interruptFlag == null) && (destFile.exists() || destFile.mkdir())) {
                listener.addProgress(sourceFile.length())

                JavaFileHelper.listFileObjects(sourceFile)?.apply {
                    for (file in this) {
                        // Cancel is checked before each child, so a cancelled copy does not start
                        // the next entry.
                        if ((listener.cancelSignal.invoke()) || (copyRecursively(
                                listener,
                                file,
                                File(destFile, file.name),
                                isInStorage,
                                isInOTG,
                                isDFM,
                                isCutHistory
                            ))
                            .not()
                        ) {
                            return false
                        }
                    }
                } ?: run {
                    FileLogger.debugWithTag(TAG, "internalCopyFile ${sourceFile.absolutePath} listFiles is null")
                }

                // This runs after all children succeed, so the listener sees every child finish
                // before its parent.
                listener.onCopyDone(sourceFile, destFile, isCutHistory)
                return true
            } else {
                FileLogger.debugWithTag(TAG, "copyFile: failed to create dir: ${destFile.absolutePath}")
                return listener.commitFile(sourceFile, destFile)
            }
        } else {
            return internalCopyFile(sourceFile, destFile, isInStorage, isInOTG, isDFM, isCutHistory, listener)
        }
    }

    /**
     * The exception flag from copyFileData, not a success flag, is what fileCopyDataReturn uses to
     * choose between commitFile and onCopyDone.
     */
    private fun internalCopyFile(sourceFile: File, destFile: File, isInStorage: Boolean, isInOTG: Boolean, isDFM: Boolean, isCutHistory: Boolean, listener: CopyListener): Boolean {
        FileLogger.debugWithTag(TAG, "internalCopyFile: sourceFile=${sourceFile.absolutePath}, destFile=${destFile.absolutePath}")
        val hasException = copyFileData(sourceFile, destFile, isInStorage, isInOTG, isDFM, listener)
        return fileCopyDataReturn(listener, hasException, sourceFile, destFile, isCutHistory)
    }

    /**
     * Copies the file content and returns true when the copy stopped with an exception.
     */
    private fun copyFileData(sourceFile: File, destFile: File, isInStorage: Boolean, isInOTG: Boolean, isInDlan: Boolean, listener: CopyListener): Boolean {
        // transferredSize lets the catch credit the bytes not yet copied. destFileNotCompleted
        // clears only when end of data is reached; otherwise finally deletes the partial
        // destination, so a cancel or failure leaves no truncated file.
        var transferredSize: Long = 0
        var destFileNotCompleted = true
        var sourceFileChannel: FileChannel? = null
        var destFileChannel: FileChannel? = null
        var randomAccessSourceFile: RandomAccessFile? = null
        var randomAccessDestFile: RandomAccessFile? = null

        return try {
            randomAccessDestFile = RandomAccessFile(destFile, "rw")
            randomAccessSourceFile = RandomAccessFile(sourceFile, "r")
            sourceFileChannel = randomAccessSourceFile.channel
            destFileChannel = randomAccessDestFile.channel
            val len = sourceFileChannel.size()
            val buffer = ByteBuffer.allocate(65536)
            // Int.MAX_VALUE is about 2 GiB. The transferTo path is used only for sources below
            // that size and destinations outside storage root, OTG and dfm. All other copies use
            // the 64 KiB buffer loop, which also forces the data to disk.
            val a2G = Int.MAX_VALUE.toLong()
            if ((len < a2G) && (isInStorage.not()) && (isInOTG.not()) && (isInDlan.not())) {
                // Chunks are 128 KiB, and the last one shrinks to what remains. Example: len
                // 300000 gives chunks of 131072, 131072 and 37856. A short transfer simply resumes
                // from the new offset.
                var bs = 131072L
                while (true) {
                    if (listener.cancelSignal.invoke()) {
                        break
                    }
                    if (len == transferredSize) {
                        destFileNotCompleted = false
                        break
                    }
                    if (interruptFlag != null) {
                        throw InterruptedException("Force interrupted by external")
                    } else {
                        val remain = len - transferredSize
                        bs = if (remain < bs) remain else bs
                        val moved = sourceFileChannel.transferTo(transferredSize, bs, destFileChannel)
                        // With no progress the loop would spin forever, so zero moved bytes is
                        // treated as an I/O failure.
                        if (moved <= 0) throw IOException("transferTo moved no bytes at $transferredSize of $len")
                        listener.addProgress(moved)
                        transferredSize += moved
                    }
                }
            } else {
                var length: Int
                while (true) {
                    if (listener.cancelSignal.invoke()) {
                        break
                    }
                    // The channel position advances with each read; -1 signals end of file and
                    // marks the destination complete.
                    length = sourceFileChannel.read(buffer)
                    if (-1 == length) {
                        destFileNotCompleted = false
                        break
                    }
                    if (interruptFlag != null) {
                        throw InterruptedException("Force interrupted by external")
                    } else {
                        // flip exposes the bytes just read for writing, and clear makes the whole
                        // buffer available for the next read.
                        buffer.flip()
                        destFileChannel.write(buffer)
                        listener.addProgress(length.toLong())
                        buffer.clear()
                        transferredSize += length
                    }
                }
                FileLogger.debugWithTag(TAG, "destChannel.force start")
                // force(true) flushes content and metadata to the device. It is skipped on cancel
                // because fileCopyDataReturn will delete the file anyway.
                if (!listener.cancelSignal.invoke()) {
                    destFileChannel.force(true)
                }
                FileLogger.debugWithTag(TAG, "destChannel.force end")
            }
            // False means no exception, even when the loop stopped on cancel; fileCopyDataReturn
            // detects that case separately.
            false
        } catch (e: Exception) {
            // Crediting the untransferred remainder keeps the overall total reachable. Example: a
            // 1000-byte file failing after 400 bytes adds 600.
            FileLogger.errorWithTag(TAG, "copyFileData failed: ${e.message}")
            // 手动增加进度
            listener.addProgress(sourceFile.length() - transferredSize)
            true
        } finally {
            releaseCopyResources(
                destFileNotCompleted,
                destFile,
                randomAccessSourceFile,
                sourceFileChannel,
                destFileChannel,
                randomAccessDestFile
            )
        }
    }

    /**
     * The partial destination is deleted before the handles are closed. Each close is quiet, so
     * one failure does not leave the others open.
     */
    private fun releaseCopyResources(
        deleteDestFile: Boolean,
        destFile: File,
        randomAccessSourceFile: RandomAccessFile?,
        sourceFileChannel: FileChannel?,
        destFileChannel: FileChannel?,
        randomAccessDestFile: RandomAccessFile?
    ) {
        if (deleteDestFile && destFile.exists()) {
            destFile.delete()
        }
        closeQuietly(randomAccessSourceFile)
        closeQuietly(sourceFileChannel)
        closeQuietly(destFileChannel)
        closeQuietly(randomAccessDestFile)
    }

    /**
     * Reports the result of a single file copy to the listener; a cancelled copy removes the target.
     */
    private fun fileCopyDataReturn(listener: CopyListener, hasException: Boolean, sourceFile: File, destFile: File, isCutHistory: Boolean): Boolean {
        // Cancel is checked first, so it outranks both an exception and a finished copy, and the
        // result is false even if every byte was written.
        return if (listener.cancelSignal.invoke()) {
            FileLogger.debugWithTag(TAG, "copyFileData failed: listener.isCancel = true")
            if (destFile.exists()) {
                FileLogger.debugWithTag(TAG, "fileCopyDataReturn isCancel delete")
                destFile.delete()
            }
            false
        } else if (hasException) {
            listener.commitFile(sourceFile, destFile)
        } else {
            listener.onCopyDone(sourceFile, destFile, isCutHistory)
            true
        }
    }

    /**
     * Any non-null value stops copies, because only null-ness is checked. The stored byte 0 is
     * never read.
     */
    fun resetInterrupt() {
        interruptFlag = "0".toByte()
    }

    /**
     * This must run before starting new copies after an interrupt; otherwise each new copy stops
     * immediately.
     */
    fun clearInterrupt() {
        interruptFlag = null
    }

    /**
     * Every exception from close is swallowed, including unchecked ones.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * Returns (true, false) when the volume type is 1 or 2, and (true, true) when the path is
     * under an OTG mount listed as read-only. Otherwise it returns (false, false), including for a
     * null path, an unknown volume or a NoSuchMethodError.
     */
    fun checkBadSdDialog(path: String?): Pair<Boolean, Boolean> {
        FileLogger.debugWithTag(TAG, "checkIsBadSdDialog: $path")
        try {
            val context = MyApplication.getInstance()
            val storageVolume = path?.let { (context.getSystemService(Context.STORAGE_SERVICE) as StorageManager).getStorageVolume(File(it)) }
            if (storageVolume != null) {
                val volumeType = getVolumeType(storageVolume)
                FileLogger.debugWithTag(TAG, "checkIsBadSdDialog: type=$volumeType")
                if (volumeType == 1 || volumeType == 2) {
                    return Pair(true, false)
                }
                if (isReadOnlyType(path)) {
                    return Pair(true, true)
                }
            }
        } catch (e: NoSuchMethodError) {
            // nothing
        }
        return Pair(false, false)
    }

    /**
     * Directory entries add their own length plus their children, matching the progress
     * copyRecursively reports. An unlistable directory contributes only its own length.
     */
    fun getTotalSize(file: File): Long {
        var totalSize: Long = 0
        if (file.isDirectory) {
            totalSize = file.length()
            JavaFileHelper.listFileObjects(file)?.apply {
                for (file in this) {
                    totalSize += getTotalSize(file)
                }
            }
        } else {
            totalSize = file.length()
        }
        return totalSize
    }

    /**
     * Stays -1 when the older lookup throws UnSupportedApiVersionException. ApiSelector picks
     * newApi or oldApi against Build.VERSION_CODES.R, and only oldApi is guarded.
     */
    fun getVolumeType(volume: StorageVolume): Int {
        var type = -1
        ApiSelector.selectByVersion(Build.VERSION_CODES.R,
            0,
                newApi = {
                    type = OplusStorageVolume(volume).oplusReadOnlyType
                },
                oldApi = {
                    try {
                        type = StorageVolumeHelper.getReadOnlyType(volume) as Int
                    } catch (e: UnSupportedApiVersionException) {
                        FileLogger.errorWithTag(TAG, "getOplusReadOnlyType has error ${e.message}")
                    }
                })
        return type
    }

    private fun isReadOnlyType(path: String?): Boolean {
        if (path.isNullOrEmpty() || !VolumeEnvironment.isUnderOtgPath(MyApplication.getInstance(), path)) {
            return false
        }
        // The third segment is the volume id. Example: "/storage/ABCD-1234/x" splits into ["",
        // "storage", "ABCD-1234", "x"], so diskNo is "ABCD-1234".
        val items = path.split("/")
        if (items.size < 3) {
            return false
        }
        val diskNo = items[2]
        if (TextUtils.isEmpty(diskNo)) {
            return false
        }
        val procMounts = File("/proc/mounts")
        var bufferedReader: BufferedReader? = null
        return try {
            bufferedReader = BufferedReader(FileReader(procMounts))
            val readOnlyFlag = "/mnt/media_rw/$diskNo"
            var mountPoint: String?
            while (bufferedReader.readLine().also { mountPoint = it } != null) {
                // Both conditions are substring tests on the whole mount line, so "ro," matches
                // anywhere in the entry for /mnt/media_rw/<diskNo>.
                if (mountPoint?.contains(readOnlyFlag) == true && mountPoint?.contains("ro,") == true) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "isReadOnlyType failed: ${e.message}")
            return false
        } finally {
            closeQuietly(bufferedReader)
        }
    }
}
