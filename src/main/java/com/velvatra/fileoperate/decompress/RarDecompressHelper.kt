/*
 * Reads, checks and extracts RAR archives through the unrar Archive class for the shared
 * decompress flow of the base helper. doDecompress opens the archive with the password and keeps
 * the headers that match the selection, adding up their unpacked sizes. With no password and 2 to
 * 199 matching entries it submits one pool task per entry and returns null. In every other case it
 * extracts the entries in order on the calling thread and returns that result. In the pool path,
 * the tasks share futures, counter, running and stopped. The task that completes the count calls
 * finishMultiThread, which falls back to single-thread extraction if any task stopped and then
 * reports to the stored listener.
 */
package com.velvatra.fileoperate.decompress

import android.text.TextUtils
import android.util.ArrayMap
import app.base.BaseFileBean
import app.thread.NamedRunnable
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.FileLogger
import de.innosystec.unrar.Archive
import de.innosystec.unrar.UnrarCallback
import de.innosystec.unrar.exception.RarException
import de.innosystec.unrar.rarfile.FileHeader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class RarDecompressHelper : DecompressHelper() {
    companion object {
        private const val TAG = "RarDecompressHelper"

        /**
         * 通过文件名查询对应的 FileHeader
         *
         * @param archive    Archive
         * @param fileHeader 文件头部
         */
        private fun findFileHeader(archive: Archive, fileHeader: FileHeader): FileHeader? {
            // The header passed in belongs to another Archive instance, so it is matched by the
            // derived path rather than by identity, and the first header with that path wins.
            val filePath = RarDecompressFile.getFilePath(fileHeader)
            for (item in archive.fileHeaders) {
                if (RarDecompressFile.getFilePath(item) == filePath) {
                    return item
                }
            }
            // A null result makes the calling pool task set stopped.
            FileLogger.d(TAG, "findFileHeader failed: ${fileHeader.fileNameW}")
            return null
        }

        @Throws(IOException::class)
        private fun isInsideDir(file: File, dir: File): Boolean {
            // Canonical paths resolve '..' segments and symbolic links, so an entry such as '../x'
            // ends up outside dir. The separator is added before the prefix test so that '/out2/a'
            // does not pass for dir '/out'. The equality test lets dir itself through.
            val dirPath = dir.canonicalPath
            val filePath = file.canonicalPath
            val base = if (dirPath.endsWith(File.separator)) dirPath else dirPath + File.separator
            return filePath == dirPath || filePath.startsWith(base)
        }
    }

    /**
     * Task ids from the thread pool for the current multi-thread run. It is rebuilt at the start
     * of each run and set to null by finishMultiThread.
     */
    private var futures: Vector<String?>? = null
    /**
     * Counts entries that have finished or were never submitted in the current multi-thread run;
     * reaching the list size triggers the finishing step.
     */
    private var counter: AtomicInteger? = null
    /**
     * Flipped from false to true by compareAndSet, so only one caller runs finishMultiThread per
     * run.
     */
    private var running: AtomicBoolean? = null
    /**
     * Set when any task cannot find or extract its entry. It stops further submission and makes
     * the finishing step redo the list on one thread.
     */
    private var stopped: AtomicBoolean? = null

    /**
     * 使用 [UnrarCallback] 的进度回调方法，实现进度更新
     */
    private fun createArchive(path: File, password: String?): Archive {
        // The callback gets a cumulative position, so it keeps the last value and passes only the
        // difference to updateProgress. For example, calls with 300 then 800 pass 300 then 500.
        // Each Archive gets its own callback object, starting from 0.
        return Archive(path, object : UnrarCallback {
            override fun volumeProgressChanged(current: Long, total: Long) {
                val curIncrement = current - lastVolumeProgress
                lastVolumeProgress = current
                updateProgress(curIncrement)
            }

            override fun isNextVolumeReady(nextVolume: File): Boolean {
                return false
            }

            var lastVolumeProgress = 0L
        }, password, false)
    }

    override fun createDecompressFile(
        path: String,
    ): RarDecompressFile {
        // The returned file has no header yet; only its source path is set.
        return RarDecompressFile(null).setSourcePath(path) as RarDecompressFile
    }

    /**
     * Listener of the current doDecompress call, kept so finishMultiThread can report from a pool
     * thread after doDecompress has returned.
     */
    private var listener2: DecompressListener? = null

    /**
     * 解压单个 FileHeader 对应的文件或目录
     *
     * @param archive       Archive
     * @param fileHeader    文件头部
     * @param outputDirFile 输出目录
     */
    @Throws(RarException::class, IOException::class)
    private fun decompressFileOrDir(
        archive: Archive,
        fileHeader: FileHeader,
        outputDirFile: File,
    ): Boolean {
        val filePath = RarDecompressFile.getFilePath(fileHeader)
        // Nameless entries are refused, and the caller treats false as a failure.
        if (filePath.isNullOrEmpty()) {
            FileLogger.e(TAG, "decompressFileOrDir: file name is empty")
            return false
        }
        val file = File(outputDirFile, filePath)
        // Refuses entries whose resolved path escapes the output directory, such as '../../a',
        // treating them like any other failed entry.
        if (!isInsideDir(file, outputDirFile)) {
            FileLogger.e(TAG, "decompressFileOrDir: file path is outside the output directory")
            return false
        }
        if (fileHeader.isDirectory) {
            // A directory entry only needs the folder, so the result of forceMkdirs is the result
            // of this call.
            return file.forceMkdirs()
        }
        if (!file.exists()) {
            val parentFile = file.parentFile
            parentFile.forceMkdirs()
            if (!file.createNewFile()) {
                FileLogger.e(TAG, "decompressFileOrDir: createNewFile error")
                return false
            }
        }
        var fOut: FileOutputStream? = null
        try {
            // FileOutputStream truncates an existing file, so a copy written earlier, for example
            // by a failed pool run, is overwritten.
            fOut = FileOutputStream(file)
            archive.extractFile(fileHeader, fOut)
        } catch (e: RarException) {
            FileLogger.e(TAG, "decompressFileOrDir failed by RarException: ${e.message}")
            // RarException is rethrown instead of turned into false. decompressSingleThread's
            // catch then ends the run, and a pool task's catch sets stopped.
            throw e
        } catch (e: Exception) {
            FileLogger.e(TAG, "decompressFileOrDir failed: ${e.message}")
            return false
        } finally {
            // Runs on every exit, including the rethrow.
            fOut.closeQuietly()
        }
        return true
    }

    /**
     * 解压前检查压缩文件是否有误
     */
    override fun isSupported(sourceFile: BaseFileBean): Boolean {
        // Opened without a password; any error while opening counts as unsupported.
        val archive = try {
            Archive(File(sourceFile.path), null, false)
        } catch (e: Exception) {
            FileLogger.d(TAG, "checkIsNotSupport create archive error: ${e.message}")
            return false
        }
        // An archive that opens but lists no headers is also unsupported.
        val result = archive.fileHeaders.size != 0
        archive.closeQuietly()
        return result
    }

    override fun doDecompress(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        selectedList: MutableList<BaseDecompressFile>?,
        listener: DecompressListener?,
    ): Boolean? {
        FileLogger.d(TAG, "decompress file path = ${sourceFile.path} outPutDir = ${destParentFile.path}")
        this.listener2 = listener
        val archiveFile = File(sourceFile.path)
        if (archiveFile.exists() && !isCancelled) {
            // Adds a separator only when missing, e.g. '/sdcard/out' becomes '/sdcard/out/' and
            // '/sdcard/out/' stays as it is.
            val outputDir = destParentFile.path +
                if (destParentFile.path!!.endsWith(File.separator)) "" else File.separator
            val outputDirFile = File(outputDir)
            try {
                val archive = createArchive(archiveFile, password)
                // A null or empty selection means every header in the archive is taken.
                val selected = selectedList != null && selectedList.isNotEmpty()
                val nextList = ArrayList<FileHeader>()
                val fileHeaders = archive.fileHeaders
                var totalSize = 0L
                for (fileHeader in fileHeaders) {
                    if (selected) {
                        val filePath = RarDecompressFile.getFilePath(fileHeader)
                        val isDir = fileHeader.isDirectory
                        // Only entries that isSelected accepts, judged by path and directory flag,
                        // are kept and counted.
                        if (isSelected(filePath, isDir, selectedList!!)) {
                            nextList.add(fileHeader)
                            totalSize += fileHeader.fullUnpackSize
                        }
                    } else {
                        nextList.add(fileHeader)
                        totalSize += fileHeader.fullUnpackSize
                    }
                    // Checked after each header so a long listing can stop early; the archive is
                    // closed before returning.
                    if (isCancelled) {
                        FileLogger.d(TAG, "internalDecompress failed: cancelled when calculate")
                        archive.closeQuietly()
                        return false
                    }
                }
                // Set before any extraction begins, e.g. three kept entries of 10, 20 and 30 bytes
                // give 60.
                setTotalSize(totalSize)
                // Nothing matched the selection, so the run fails without extracting.
                if (nextList.isEmpty()) {
                    archive.closeQuietly()
                    return false
                }
                FileLogger.d(TAG, "Last decompress archive file count: ${nextList.size}")
                //解压
                return if (nextList.size < 200 && nextList.size > 1 && TextUtils.isEmpty(password)) {
                    // With 5 entries and no password this branch runs and null is returned,
                    // because finishMultiThread reports the result later. One entry, 200 or more
                    // entries, or any password take the single-thread branch.
                    decompressMultiThread(nextList, archiveFile, password, outputDirFile, archive)
                    null
                } else {
                    decompressSingleThread(archive, nextList, outputDirFile)
                }
            } catch (e: Exception) {
                // Errors while opening or listing, and an InterruptedException from the submit
                // loop, end here and the method returns false.
                FileLogger.d(TAG, "decompress file failed, ${e.message}")
            }
        }
        FileLogger.d(TAG, "internalDecompress return false")
        return false
    }

    /**
     * 多线程解压, 每个文件单独提交一个任务
     */
    @Throws(InterruptedException::class)
    private fun decompressMultiThread(
        fileHeaders: MutableList<FileHeader>,
        sourceFile: File,
        password: String?,
        outputDirFile: File,
        archive: Archive,
    ) {
        FileLogger.d(TAG, "start multiThreadDecompress")
        if (fileHeaders.size > 1) {
            // Entries with the largest packed size are queued first. For example, sizes 5, 50 and
            // 20 are submitted as 50, 20, 5, and the fallback also uses this order.
            fileHeaders.sortWith(Comparator { o1, o2 ->
                o2.fullPackSize.compareTo(o1.fullPackSize)
            })
        }
        // Tasks read these fields, not local copies, so they are replaced before the first task of
        // this run is submitted.
        futures?.clear()
        futures = Vector(fileHeaders.size)
        counter = AtomicInteger(0)
        stopped = AtomicBoolean(false)
        running = AtomicBoolean(false)

        for ((index, fileHeader) in fileHeaders.withIndex()) {
            if (isCancelled || stopped!!.get()) {
                FileLogger.d(TAG, "interrupt add new task")
                // Entries never submitted are counted here so the finishing step still runs.
                if (counter!!.addAndGet(fileHeaders.size - index) == fileHeaders.size && running!!.compareAndSet(false, true)) {
                    finishMultiThread(archive, fileHeaders, outputDirFile)
                }
                break
            }
            var future: String? = null
            // Each entry runs as a named task at HIGH priority on the normal pool, and the
            // returned id is kept in futures.
            future = ThreadManager.getInstance().submitWithPriority(NamedRunnable({
                var taskArchive: Archive? = null
                try {
                    // 每个任务使用独立的 Archive, 避免多个线程共用同一个读取流
                    taskArchive = createArchive(sourceFile, password)
                    // The header list came from the main archive, so the entry is looked up again
                    // in this task's own Archive.
                    val taskHeader = findFileHeader(taskArchive, fileHeader)
                    if (taskHeader == null || !decompressFileOrDir(taskArchive, taskHeader, outputDirFile)) {
                        // Any failure, including a missing header, sets stopped. This halts
                        // further submission and sends the finish into the single-thread fallback.
                        stopped?.set(true)
                    }
                } catch (e: Exception) {
                    FileLogger.e(TAG, "multiThreadDecompress failed: ${e.message}")
                    stopped?.set(true)
                } finally {
                    taskArchive.closeQuietly()
                    // The task's id leaves futures whether extraction succeeded or not.
                    futures?.remove(future)
                }
                // Only the step that brings the counter to the list size, and only once thanks to
                // compareAndSet, runs the finishing step.
                if (counter?.incrementAndGet() == fileHeaders.size && running?.compareAndSet(false, true) == true) {
                    // The finish then runs on the pool thread of whichever task completed last.
                    finishMultiThread(archive, fileHeaders, outputDirFile)
                }
            }, TAG), ThreadType.NORMAL_THREAD, ThreadPriority.HIGH)
            futures?.add(future)
            // A 10 ms pause after each submission gives an early failure time to set stopped
            // before more entries are queued. For 199 entries this adds about 2 seconds.
            Thread.sleep(10)
        }
    }

    private fun finishMultiThread(archive: Archive, fileHeaders: List<FileHeader>, outputDirFile: File) {
        // 多线程解压失败时回退到单线程解压
        val success = if (stopped?.get() == true && !isCancelled) {
            decompressSingleThread(archive, fileHeaders, outputDirFile)
        } else {
            // Without a failure the main archive is just closed, and the result is true unless
            // cancelled.
            archive.closeQuietly()
            !isCancelled
        }
        futures = null
        // doDecompress returned null for this run, so the result is reported here, as
        // decompress reports a single-thread one (a cancel has sent onCancelled).
        releaseTask()
        // A cancelled run makes neither call here; a run that failed without being cancelled calls
        // onFailed.
        if (success) {
            listener2?.onFinished(true)
        } else if (!isCancelled) {
            listener2?.onFailed()
        }
        // Also drops listener2 through the override below.
        clearListener()
    }

    /**
     * 单线程解压
     *
     * @param archive       Archive
     * @param nextList      需要解压的文件集合
     * @param outputDirFile 输出的目录
     */
    private fun decompressSingleThread(
        archive: Archive,
        nextList: List<FileHeader>,
        outputDirFile: File,
    ): Boolean {
        FileLogger.d(TAG, "start singleThreadDecompress")
        return try {
            // Entries are extracted in list order. The first failure or a cancellation returns
            // false and leaves the remaining entries untouched.
            for (fileHeader in nextList) {
                if (!decompressFileOrDir(archive, fileHeader, outputDirFile)
                    || isCancelled
                ) {
                    return false
                }
            }
            true
        } catch (e: Exception) {
            FileLogger.e(TAG, "singleThreadDecompress failed: ${e.message}")
            false
        } finally {
            // The archive is closed on every exit, so callers cannot use it after this call.
            archive.closeQuietly()
        }
    }

    /**
     * 判断压缩包是否加密
     *
     * @param sourceFile 压缩包
     */
    override fun isEncrypted(
        sourceFile: BaseFileBean,
    ): Boolean {
        // A missing path counts as not encrypted.
        if (sourceFile.path.isNullOrEmpty()) {
            return false
        }
        val archive = try {
            Archive(File(sourceFile.path), null, false)
        } catch (e: Exception) {
            FileLogger.d(TAG, "isEncrypted create archive error: ${e.message}")
            return false
        }
        var result = try {
            // The archive-level flag is read first. If it is false or throws, the first header's
            // flag decides.
            archive.isEncrypted
        } catch (e: Exception) {
            FileLogger.d(TAG, "isEncrypted check by archive error: ${e.message}")
            false
        }
        if (!result) {
            FileLogger.d(TAG, "isEncrypted check again use fileHeader")
            try {
                val fileHeaders = archive.fileHeaders
                if (fileHeaders.isNotEmpty()) {
                    // Only the first entry's flag is read here.
                    result = fileHeaders[0].isEncrypted
                }
            } catch (e: Exception) {
                FileLogger.d(TAG, "isEncrypted check by fileHeader error: ${e.message}")
            }
        }
        archive.closeQuietly()
        return result
    }

    override fun buildPreviewTree(
        sourceFile: BaseFileBean,
    ): Pair<Int, Map<String, List<BaseDecompressFile>>?> {
        // Failing to open gives code 114 with no map.
        var archive = try {
            Archive(File(sourceFile.path), null, false)
        } catch (e: Exception) {
            FileLogger.e(TAG, "rar file internalPreview failed: ${e.message}")
            return Pair(114, null)
        }
        return try {
            var fileHeaders = archive.fileHeaders
            FileLogger.d(TAG, "internalPreview fileHeaders.size = ${fileHeaders.size}")
            // An empty header list leads to one reopen and reread before giving up.
            if (fileHeaders.size == 0) {
                archive.closeQuietly()
                archive = Archive(File(sourceFile.path), null, false)
                fileHeaders = archive.fileHeaders
            }
            // More than 50 headers returns 113 without building a tree, e.g. 51 headers; exactly
            // 50 are still listed.
            if (fileHeaders.size > 50) {
                return Pair(113, null)
            }
            val fileMap = ArrayMap<String, MutableList<BaseDecompressFile>>()
            // Still empty after the reopen, this gives 114 with an empty map, unlike an open
            // failure, which gives null.
            if (fileHeaders.size == 0) {
                return Pair(114, fileMap)
            }
            for (fileHeader in fileHeaders) {
                // Entries that fail isValidPath are left out of the tree but still count toward
                // the limit of 50.
                if (DecompressHelper.isValidPath(RarDecompressFile.getFilePath(fileHeader))) {
                    createPreviewFileTree(RarDecompressFile(fileHeader), fileMap)
                }
            }
            Pair(111, fileMap)
        } catch (e: Exception) {
            FileLogger.e(TAG, "rar file internalPreview failed: ${e.message}")
            Pair(114, null)
        } finally {
            // Closes whichever archive is current, including the reopened one and on the early
            // returns.
            archive.closeQuietly()
        }
    }

    /**
     * 验证密码是否正确
     *
     * @param sourceFile 压缩包
     * @param pwd        密码
     */
    override fun checkPassword(
        sourceFile: BaseFileBean,
        pwd: String?,
    ): Boolean {
        val archive = try {
            // The password is given when opening; any error here gives false.
            Archive(File(sourceFile.path), pwd, false)
        } catch (e: Exception) {
            FileLogger.e(TAG, "verifyPwd error: ${e.message}")
            return false
        }
        return try {
            // An archive with no first header fails. Extracting the first entry into
            // NullOutputStream reads it without writing anything, and an error there gives false.
            val first = archive.nextFileHeader() ?: return false
            archive.extractFile(first, NullOutputStream())
            // Reading the following header is part of the check too; an exception from it also
            // gives false.
            archive.nextFileHeader()
            true
        } catch (e: Exception) {
            FileLogger.e(TAG, "verifyPwd error: ${e.message}")
            false
        } finally {
            archive.closeQuietly()
        }
    }

    override fun clearListener() {
        // Drops the stored listener before calling the base clearListener.
        this.listener2 = null
        super.clearListener()
    }
}
