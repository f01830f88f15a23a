/*
 * Lists, tests and extracts archives by passing 7-Zip command strings to UnCompress7ZipUtils, and
 * loads the native library it needs the first time the companion is initialised. doDecompress
 * builds an extraction command from the source path, output directory, a password (given or
 * cached) and any selected entries. It registers this helper with UnCompress7ZipUtils for the
 * length of the run. The companion holds state shared by every instance: a password cache keyed by
 * archive path, a list of running paths, and a lock object. Extractions wait on that lock while
 * more than two paths are in the running list, and notifyLock wakes one of them.
 */
package com.velvatra.fileoperate.decompress

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.ArrayMap
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.p7zip.util.UnCompress7ZipUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class P7ZipDecompressHelper : DecompressHelper() {
    //文件的上一进度
    private var progress = 0
    /**
     * Recorded by doDecompress; cancelDecompress uses it to choose between adding the path to
     * runningFiles and waking a waiting thread.
     */
    private var sourcePath: String? = null
    private var progressListener: DecompressListener? = null

    /**
     * Lists the archive without a password and treats a two-element result as encrypted, with no
     * per-entry scan as in isEncrypted.
     */
    fun checkPreviewIsEncrypted(sourceFile: BaseFileBean): Boolean {
        FileLogger.debugWithTag(TAG, "checkPreviewIsEncrypted start")
        val mPath: String? = sourceFile.path
        val command: String = "7z l " + "'$mPath' "
        val lists: Array<Any> = UnCompress7ZipUtils.getRarInfoList(command)
        FileLogger.debugWithTag(TAG, "checkPreviewIsEncrypted lists size = " + lists.size)
        // 只返回 2 个元素时视为已加密
        return lists.size == 2
    }

    override fun isSupported(sourceFile: BaseFileBean): Boolean {
        return true
    }

    override fun createDecompressFile(path: String): P7ZipDecompressFile {
        return P7ZipDecompressFile("", 0, true).setSourcePath(path) as P7ZipDecompressFile
    }

    /**
     * Clears the listener and unregisters from the extractor before touching the shared running
     * list or the lock.
     */
    override fun cancelDecompress() {
        super.cancelDecompress()
        progressListener = null
        UnCompress7ZipUtils.setHelper(null)
        if (!sourcePath.isNullOrEmpty()) {
            sourcePath?.let { addRunningFile(it) }
        } else {
            notifyLock()
        }
    }

    /**
     * 进度
     *
     * @param currProgress 当前进度
     */
    fun reportProgress(currProgress: Int) {
        // Example: calls with 5, 5, 3 and 8 reach the listener only as 5 and 8.
        if (currProgress > progress) {
            progress = currProgress
            progressListener?.onProgress(currProgress)
        }
    }

    override fun doDecompress(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        listFiles: MutableList<BaseDecompressFile>?,
        progressListener: DecompressListener?
    ): Boolean? {
        FileLogger.debugWithTag(TAG, "internalDecompress")
        // Kept on the field so that cancelDecompress can clear it and the delayed 10% post reads
        // whatever value it holds when it fires.
        this.progressListener = progressListener
        progressListener?.onProgress(1)
        progress = 1
        // Checked only once: if more than two paths are running, this thread blocks until a
        // notifyLock call, and returns false if it is interrupted.
        synchronized(getLock()) {
            if (hasQueuedDecompress()) {
                // The lambda reads the field after four seconds, so nothing is sent if the run has
                // already finished or been cancelled.
                Handler(Looper.getMainLooper()).postDelayed({
                    this.progressListener?.onProgress(10)
                }, 4000)
                progress = 10
                if (!awaitLock()) {
                    return false
                }
            }
        }
        // Covers a cancel that arrived while this thread was waiting, so no command runs.
        if (isCancelled) {
            return false
        }
        sourcePath = sourceFile.path
        val mDestParentFile = destParentFile.path
        val mPath: String? = sourceFile.path
        val builder = StringBuilder()
        builder.append("7z ") //7z 不区分加压与解压,都用该命令。
            .append("x ") //标识解压处理
            .append("'$mPath' ") // 需要解压的源文件
            .append("'-o$mDestParentFile' ")  // -o 表示目标目录，后面跟目标目录，如果不存在会新建
        // An explicit password takes priority over the one stored by putPassword for this path.
        if (!password.isNullOrEmpty()) {
            builder.append("'-p$password' ")
        } else {
            val sourcePwd = getPassword(sourceFile.path!!)
            if (!sourcePwd.isNullOrEmpty()) {
                builder.append("'-p$sourcePwd' ")
            }
        }
        //指定解压的单项列表
        if (!listFiles.isNullOrEmpty()) {
            for (p7File in listFiles) {
                builder.append("'-i!" + p7File.path + "' ")
                FileLogger.debugWithTag(TAG, "internalDecompress p7file.mData =  " + p7File.path)
            }
        }
        builder.append("-aoa ") //覆盖所有已存在的文件
        // Registered before the command runs so the companion's cancelDecompress can find this
        // helper through getHelper.
        UnCompress7ZipUtils.setHelper(this)
        var result = UnCompress7ZipUtils.executeCommand(builder.toString())
        // Cancellation forces the result to -1 whatever exit code the command returned.
        if (!isCancelled) {
            this.progressListener?.onProgress(100)
        } else {
            result = -1
        }
        this.progressListener = null
        // Another run may have registered itself meanwhile, so only this helper's own registration
        // is cleared.
        if (UnCompress7ZipUtils.getHelper() == this) {
            UnCompress7ZipUtils.setHelper(null)
        }
        if (result != 0) {
            FileLogger.debugWithTag(TAG,
                "internalDecompress destParentFile.mData =  " + destParentFile.path + " result = " + result)
            // Any failure removes the whole destination directory, not just the files this run
            // wrote.
            deleteRecursively(File(destParentFile.path))
            // Only -1 releases this path from runningFiles, and it wakes a waiter only when no
            // more than two paths remain.
            if (result == -1) {
                sourcePath?.let { removeRunningFile(it) }
                if (!hasQueuedDecompress()) {
                    notifyLock()
                }
            }
        }
        return result == 0
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory; a null listing just tries the delete.
     */
    fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            val arrayOfFile = JavaFileHelper.listFileObjects(file)?.toList()
            if (arrayOfFile != null) {
                for (file2 in arrayOfFile) deleteRecursively(file2)
            }
            file.delete()
        } else {
            file.delete()
        }
    }

    /**
     * Entries come in groups of four, with element 1 being "1" for encrypted. Example:
     * ["a","0",x,"10","b","1",x,"20"] gives false at i=0, then true at i=4, which stops the loop.
     */
    override fun isEncrypted(sourceFile: BaseFileBean): Boolean {
        FileLogger.debugWithTag(TAG, "internalIsEncrypted start")
        val mPath: String? = sourceFile.path
        val command: String = "7z l " + "'$mPath' "
        val lists: Array<Any> = UnCompress7ZipUtils.getRarInfoList(command)
        FileLogger.debugWithTag(TAG, "internalIsEncrypted lists size = " + lists.size)
        if (lists.size == 2) return true
        var isEncrypt = false
        var i = 0
        while (i < lists.size) {
            val s = lists[i + 1] as String
            isEncrypt = s.toInt() == 1
            FileLogger.debugWithTag(TAG, "internalIsEncrypted isEncrypt = $isEncrypt")
            if (isEncrypt) {
                break
            }
            i += 4
        }
        return isEncrypt
    }

    /**
     * Uses the cached password if one exists. It returns 114 for a two-element listing and 113 for
     * more than 80 elements (over 20 entries), with no tree in either case. Otherwise it returns
     * 111 with the tree.
     */
    override fun buildPreviewTree(sourceFile: BaseFileBean): Pair<Int, ArrayMap<String, MutableList<BaseDecompressFile>>?> {
        FileLogger.debugWithTag(TAG, "internalPreview start")
        val mPath: String? = sourceFile.path
        val builder = StringBuilder()
        builder.append("7z ").append("l ").append("'$mPath' ")
        val pwd = passwordCache[sourceFile.path]
        if (!TextUtils.isEmpty(pwd)) {
            builder.append("'-p$pwd' ")
        }
        // 每项占 4 个元素：0 文件名，1 加密状态，3 解压大小
        val lists = UnCompress7ZipUtils.getRarInfoList(builder.toString())
        FileLogger.debugWithTag(TAG, "internalPreview start 2 lists.size = " + lists.size)
        val previewTree = ArrayMap<String, MutableList<BaseDecompressFile>>()
        if (lists.size == 2) return Pair(114, null)
        if (lists.size > 80) {
            return Pair(113, null)
        }
        var i = 0
        while (i < lists.size) {
            val path = lists[i] as String
            val isEncrypt = (lists[i + 1] as String).toInt() == 1
            // Element 3 is parsed with toInt, so the size must be a decimal integer string.
            val size = (lists[i + 3] as String).toInt()
            val p7ZipDecompressFile = P7ZipDecompressFile(path, size, isEncrypt)
            //创建简单解压文件树
            createPreviewFileTree(p7ZipDecompressFile, previewTree)
            i += 4
        }
        return Pair(111, previewTree)
    }

    /**
     * Runs a 7-Zip test command with the given password; only exit code 0 counts as correct.
     */
    override fun checkPassword(sourceFile: BaseFileBean, password: String?): Boolean {
        val mPath = sourceFile.path
        val path = "'$mPath' "
        val pw = "'-p$password' "
        val command = "7z t $path$pw-r "
        val result = UnCompress7ZipUtils.executeCommand(command)
        FileLogger.debugWithTag(TAG, "internalVerifyPassword result =  $result} ")
        return result == 0
    }

    companion object {
        private const val TAG = "P7ZipDecompressHelper"
        /**
         * A plain HashMap shared by all instances: putPassword fills it, and doDecompress and
         * buildPreviewTree read it.
         */
        private val passwordCache = HashMap<String, String?>()

        /**
         * Guarded by synchronising on the list itself; runningFilesLock is a separate object used
         * only for wait and notify.
         */
        private val runningFiles: ArrayList<String> = ArrayList()
        private val runningFilesLock = Any()

        fun getLock() = runningFilesLock

        /** Cancels the 7-Zip run in progress, the helper registered with the extractor. */
        fun cancelDecompress() {
            (UnCompress7ZipUtils.getHelper() as? P7ZipDecompressHelper)?.cancelDecompress()
        }

        fun getPassword(filePath: String): String? = passwordCache[filePath]

        fun clearPasswords() {
            passwordCache.clear()
        }

        fun addRunningFile(filePath: String) {
            synchronized(runningFiles) {
                runningFiles.add(filePath)
            }
        }

        fun removeRunningFile(filePath: String) {
            synchronized(runningFiles) {
                runningFiles.remove(filePath)
            }
        }

        fun hasQueuedDecompress(): Boolean {
            // Reads the size without taking the list's lock; true only with three or more paths.
            return runningFiles.size > 2
        }

        fun putPassword(filepath: String, pwd: String) {
            // Empty paths or passwords are dropped, so the cache never stores them.
            if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(pwd)) {
                return
            }
            passwordCache[filepath] = pwd
        }

        fun notifyLock() {
            try {
                // notify wakes at most one thread waiting in awaitLock.
                synchronized(getLock()) { (getLock() as Object).notify() }
            } catch (e: InterruptedException) {
                FileLogger.debugWithTag(TAG, "notifyLockReleased e = $e")
            }
        }

        fun awaitLock(): Boolean {
            try {
                synchronized(getLock()) {
                    (getLock() as Object).wait()
                }
            } catch (e: InterruptedException) {
                return false
            }
            return true
        }

        /**
         * Runs when the companion is first initialised; a load failure is logged rather than
         * thrown.
         */
        init {
            try {
                loadLibrary()
            } catch (throwable: Throwable) {
                FileLogger.errorWithTagAndThrowable(TAG, "initP7zipSo exception", throwable)
            }
        }

        /**
         * Copies the asset in 1 KB chunks into the app-private "libs" directory. On an IOException
         * it deletes the partial file, so isLibraryCopied will not report it as present.
         */
        fun copyLibraryToData() {
            FileLogger.debugWithTag(TAG, "copyP7ZipSoToData")
            var ist: InputStream? = null
            var out: FileOutputStream? = null
            try {
                ist = MyApplication.getAppContext().assets.open("libp7zip_1.so")
                val dataP7Zip12Dir =
                    MyApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE)
                val p7zipSo = File(dataP7Zip12Dir, "libp7zip_1.so")
                out = FileOutputStream(p7zipSo)
                val buf = ByteArray(1024)
                var len: Int
                // The loop stops when read returns -1, or when the stream is null, because len is
                // then 0.
                while (ist?.read(buf).also { len = it ?: 0 } ?: 0 > 0) {
                    out.write(buf, 0, len)
                }
                out.flush()
            } catch (e: IOException) {
                FileLogger.debugWithTag(TAG, "copyP7ZipSoToData e = $e")
                File(MyApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE), "libp7zip_1.so").delete()
            } finally {
                try {
                    ist?.close()
                    out?.close()
                } catch (e: IOException) {
                    FileLogger.debugWithTag(TAG, "copyP7ZipSoToData close e = $e")
                }
            }
        }

        /**
         * Checks only that the file exists, not its size or contents.
         */
        fun isLibraryCopied(): Boolean {
            val dataP7Zip12Dir = MyApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE)
            val p7zipSo = File(dataP7Zip12Dir, "libp7zip_1.so")
            return p7zipSo.exists()
        }

        /**
         * Copies the library only once, then loads it by absolute path on every call.
         */
        fun loadLibrary() {
            FileLogger.debugWithTag(TAG, "initP7zipSo start")
            if (!isLibraryCopied()) {
                copyLibraryToData()
            }
            val dataP7Zip12Dir = MyApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE)
            val p7zipSo = File(dataP7Zip12Dir, "libp7zip_1.so")
            System.load(p7zipSo.absolutePath)
            FileLogger.debugWithTag(TAG, "initP7zipSo end")
        }
    }
}
