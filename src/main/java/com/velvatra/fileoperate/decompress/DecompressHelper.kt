/*
 * Shared base for archive extractors. decompress wraps the subclass's doDecompress: it creates the
 * target directory, holds a performance scene, sends one outcome to the listener and then drops
 * it. Subclasses call isSelected, setTotalSize, updateProgress, isCancelled and the close helpers
 * from their own extraction loop. Preview runs through previewFileSizes, which takes the map of
 * parent path to children that buildPreviewTree fills via createPreviewFileTree. Cancellation is
 * an atomic flag set by cancelDecompress and read by the worker. Progress is a running byte sum
 * measured against the total the subclass sets.
 */
package com.velvatra.fileoperate.decompress

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.base.BaseFileBean
import app.perf.PerformanceManager
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import java.io.Closeable
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

@Suppress("SpellCheckingInspection")
abstract class DecompressHelper {
    /**
     * Sequence from decompress is onStart once the target directory exists, onProgress percentages
     * from updateProgress, then onFinished or onFailed. onCancelled comes from cancelDecompress on
     * whichever thread cancels.
     */
    interface DecompressListener {
        fun onFinished(doFailedCheck: Boolean)
        fun onCancelled()
        fun onFailed()
        fun onProgress(progress: Int) {}
        fun onStart()
    }

    companion object {
        /**
         * Path segments that make an entry path unsafe.
         */
        private val dotDirs = arrayOf(".", "..")

        /**
         * Splits on the platform separator and rejects any bare "." or ".." segment. So "a/../b"
         * fails, while "a/..b" and ".cfg/x" pass. Null or empty input fails too.
         */
        fun isSafePath(path: String?): Boolean {
            if (path.isNullOrEmpty()) return false
            val paths = path.split(File.separator)
            for (it in dotDirs) {
                if (paths.contains(it)) {
                    FileLogger.d("DecompressHelper", "isValidateFile file=$path")
                    return false
                }
            }
            return true
        }

        /** The entry-path check (isValidPath) as the value the preview and open callers hand on. */
        val pathValidator = PathValidator { isValidPath(it) }

        /**
         * Hidden paths pass only while hidden files are shown, and every path must also pass
         * isSafePath. The jar helper uses this to leave entries out of the preview.
         */
        fun isValidPath(path: String?): Boolean {
            if (path.isNullOrEmpty()) return false
            with(FileVisibility.instance) {
                return (isShowHiddenFiles || !isHiddenPath(path)) && isSafePath(path)
            }
        }
    }

    fun interface PathValidator {
        fun isValid(path: String?): Boolean
    }

    /**
     * Stored by decompress and cleared by clearListener after the outcome. While it is null, every
     * callback here does nothing.
     */
    var listener: DecompressListener? = null
        private set
    private val cancelled: AtomicBoolean = AtomicBoolean(false)
    val isCancelled: Boolean get() = cancelled.get()
    /**
     * Byte total the subclass sets before extracting. While it is zero, updateProgress reports 0.
     */
    private var totalSize: Long = 0
    /**
     * Atomic running sum of bytes written. It is reset at the start of each decompress run.
     */
    private val processedSize: AtomicLong = AtomicLong(0)

    /**
     * 判断是否是需要解压的文件
     *
     * @param selectFiles 所有要解压的文件集合
     * @param path 解压文件路径
     */
    fun isSelected(
        path: String?,
        isDir: Boolean,
        selectFiles: MutableList<BaseDecompressFile>,
    ): Boolean {
        if (path.isNullOrEmpty()) return false
        // A directory gets a trailing separator, so with isDir set "a/b" compares as "a/b/". That
        // lets it equal, or be covered by, a folder path that ends in a separator.
        val newPath = if (isDir && !path.endsWith(File.separator)) {
            path + File.separator
        } else {
            path
        }
        // A match is either an exact path or a selected item whose path is a prefix, so selecting
        // "a/" takes in "a/b/c.txt". The !! expects every listed item to have a path.
        val find: BaseDecompressFile? = selectFiles.find {
            newPath == it.path || (it.isSelected && newPath.startsWith(it.path!!))
        }
        // An exact match on an item not marked selected is removed, so that path matches only
        // once; selected items stay to cover later children. decompress passes a copy, so the
        // caller's list is not changed.
        find?.takeIf { !it.isSelected }?.apply { selectFiles.remove(this) }
        return find != null
    }

    /**
     * 对 file 指定的文件创建树形映射，并将结果加入、排入到 fileMap
     */
    @WorkerThread
    fun createPreviewFileTree(file: BaseDecompressFile, fileMap: MutableMap<String, MutableList<BaseDecompressFile>>) {
        /**
         * 用于解析并在树形目录结构中构造指定路径文件
         */
        fun createParentFileTree(
            path: String?,
            srcFile: BaseDecompressFile? = null,
        ) {
            // Recursion stops here after the root key, the empty string, is reached.
            if (path.isNullOrEmpty()) return

            val pathSeparator: String = File.separator
            val curPath: String =
                if (path.endsWith(pathSeparator)) path.substring(0, path.length - 1)
                else path
            // The parent key keeps its trailing separator. "a/b/c.txt" gives "a/b/", then "a/b/"
            // gives "a/", then "a/" gives "" as the root key.
            val parentPath: String = curPath.lastIndexOf(pathSeparator).let { index ->
                if (index < 0) "" else path.substring(0, index + 1)
            }
            FileLogger.d("DecompressHelper", "createParentFileTree: $path <=> $parentPath")

            var usedSrcFile = false
            // An entry already listed under its parent is not added again; only a zero
            // modification time is filled in from the source file. Ancestors have no source file
            // and are built through createDecompressFile.
            fileMap[parentPath]?.filter { it.path == path }?.forEach {
                if (srcFile != null && it.dateModified == 0L && srcFile.dateModified > 0) {
                    it.dateModified = srcFile.dateModified
                }
                usedSrcFile = true
            }
            if (!usedSrcFile) {
                fileMap.getOrPut(parentPath) { mutableListOf() }.add(
                    srcFile ?: createDecompressFile(path)
                )
            }
            // The walk always goes upward, even when the entry already existed, so every ancestor
            // directory ends up in the map.
            createParentFileTree(parentPath)
        }

        if (!file.path.isNullOrEmpty() && !file.displayName.isNullOrEmpty()) {
            createParentFileTree(file.path, file)
        } else {
            FileLogger.d("DecompressHelper", "createPreviewFileTree failed: file path/name is empty")
        }
    }

    /**
     * 解压文件
     *
     * @param sourceFile 要解压的文件
     * @param destParentFile 要解压到的目标目录文件
     * @param password 解压密码
     * @param decompressFiles 需要解压的文件
     * @param listener 解压的回调结果
     */
    @AnyThread
    fun decompress(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        decompressFiles: MutableList<BaseDecompressFile>?,
        listener: DecompressListener?,
    ) {
        // This check runs before the listener is stored, so this failure goes straight to the
        // passed listener and nothing is reset or held.
        if (sourceFile.path.isNullOrEmpty() || destParentFile.path.isNullOrEmpty()) {
            FileLogger.d(
                "DecompressHelper",
                "decompress false,sourceFile.mData=${sourceFile.path},destParentFile.mData=${destParentFile.path}"
            )
            listener?.onFinished(false)
            return
        }
        this.listener = listener
        processedSize.set(0)
        // Holds a performance scene, which is released after doDecompress returns a result.
        prepareTask()
        // If the destination cannot be created, the result is false, and neither onStart nor
        // doDecompress runs.
        val isSuccess = forceMkdirs(File(destParentFile.path))
            .let { created ->
                if (!created) return@let false
                this.listener?.onStart()
                // The selection list is copied, so removals made by isSelected do not reach the
                // caller.
                doDecompress(
                    sourceFile, destParentFile, password,
                    decompressFiles?.toMutableList(), listener
                )
            }
        // A null result from doDecompress skips this whole block: no release, no outcome callback,
        // and the listener stays set.
        isSuccess?.apply {
            releaseTask()
            if (this) {
                this@DecompressHelper.listener?.onFinished(true)
            } else {
                // A cancelled run sends no outcome here, because cancelDecompress already called
                // onCancelled. A failure is sent as onFinished(false) for P7ZipDecompressHelper
                // and as onFailed for every other helper.
                if (!isCancelled) {
                    if (this@DecompressHelper is P7ZipDecompressHelper) {
                        this@DecompressHelper.listener?.onFinished(false)
                    } else {
                        this@DecompressHelper.listener?.onFailed()
                    }
                }
            }
            clearListener()
        }
    }

    /**
     * 递归创建目录
     *
     * @param file 要创建的文件
     * @return true表示创建成功，false 表示创建失败
     */
    fun forceMkdirs(file: File): Boolean {
        // An existing path counts as success whether it is a file or a directory. A mkdirs failure
        // is logged and returns false.
        return file.exists() || file.run {
            mkdirs().also { success ->
                if (!success) FileLogger.e("DecompressHelper", "forceMkdirs failed: ${file.name}")
            }
        }
    }

    open fun cancelDecompress() {
        FileLogger.d("DecompressHelper", "cancelDecompress")
        // Only the first call sets the flag and notifies the listener; later calls do nothing.
        if (!isCancelled) {
            cancelled.set(true)
            listener?.onCancelled()
        }
    }

    open fun clearListener() {
        listener = null
    }

    fun prepareTask() {
        PerformanceManager.setSceneAction(
            PerformanceManager.sceneName,
        )
    }

    fun releaseTask() {
        PerformanceManager.release()
    }

    /**
     * 设置需要解压文件的总大小
     *
     * @param size 要解压文件的总大小
     */
    fun setTotalSize(size: Long) {
        totalSize = size
    }

    /**
     * 更新解压文件的进度
     *
     * @param readSize 已读取的文件大小
     */
    fun updateProgress(readSize: Long) {
        // With totalSize 200, two calls of 50 report 25 and then 50. When no total was set, the
        // bytes are not added and 0 is reported.
        val progress = if (totalSize > 0) {
            processedSize.addAndGet(readSize)
            (processedSize.get() * 100 / totalSize).toInt()
        } else 0
        listener?.onProgress(progress)
    }

    /**
     * 解压的具体实现方法
     *
     * @param sourceFile 要解压的文件
     * @param destParentFile 要解压到的目标目录文件
     * @param password 解压密码
     * @param decompressFiles 需要解压的文件，如果为空，则解压所有文件
     * @param listener 解压的回调结果
     * @return true 表示解压执行结果为成功，false 表示解压执行结果为失败
     */
    abstract fun doDecompress(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        decompressFiles: MutableList<BaseDecompressFile>?,
        listener: DecompressListener?,
    ): Boolean?

    /**
     * 解压文件时检查文件是否需要密码
     *
     * @param sourceFile 要解压的文件
     *
     * @return true表示解压文件需要密码，flase 表示解压文件不需要密码
     */
    @WorkerThread
    fun requiresPassword(sourceFile: BaseFileBean): Boolean {
        return isEncrypted(sourceFile)
    }

    /**
     * 判断解压文件是否加密
     * @param sourceFile 要解压的文件
     * @return true 表示解压文件加密，否则不加密
     */
    abstract fun isEncrypted(sourceFile: BaseFileBean): Boolean

    /**
     * 创建预览的树状结构，并返回文件的总大小和树状结构列表
     * @param sourceFile 要解析的文件
     * @return Pair<SpaceSize, List < DecompressFile>> 返回数据
     */
    @WorkerThread
    fun previewFileSizes(sourceFile: BaseFileBean): Pair<Int, Map<String, List<BaseDecompressFile>>?> {
        // These checks run before the subclass parses anything. The 1 GB limit is tested against
        // the archive's own size, not the unpacked size.
        if (sourceFile.path.isNullOrEmpty()) return Pair(114, null)
        // 1GB
        if (sourceFile.size > 1073741824L) return Pair(112, null)

        return buildPreviewTree(sourceFile).apply {
            // Each selected entry gets its decompress mode from the number of children listed
            // under its own path, or 0 when none are.
            second?.values?.forEach { files ->
                if (files == null) return@forEach
                files.forEach { file ->
                    if (!file.isSelected) return@forEach
                    second?.get(file.path)?.run { file.setDecompressMode(size) } ?: file.setDecompressMode(0)
                }
            }
        }
    }

    /**
     * 创建预览的树状结构，并返回文件的总大小和树状结构列表
     * @param sourceFile 要解析的文件
     * @return Pair<SpaceSize, List < DecompressFile>> 返回数据
     */
    @WorkerThread
    abstract fun buildPreviewTree(sourceFile: BaseFileBean): Pair<Int, Map<String, List<BaseDecompressFile>>?>

    /**
     * 校验解压文件密码是否正确
     *
     * @param sourceFile 要解压的文件
     * @param password 解压密码
     * @return true 表示解压的密码正确，false 表示解压文件的密码错误
     */
    @WorkerThread
    fun verifyPassword(sourceFile: BaseFileBean, password: String?): Boolean = checkPassword(sourceFile, password)

    /**
     * 校验解压文件密码是否正确
     *
     * @param sourceFile 要解压的文件
     * @param password 解压密码
     * @return true 表示解压的密码正确，false 表示解压文件的密码错误
     */
    @WorkerThread
    abstract fun checkPassword(sourceFile: BaseFileBean, password: String?): Boolean

    fun closeQuietly(closeable: Closeable?) = closeSilently(closeable)

    /**
     * The JvmName keeps this extension from clashing with the member closeQuietly(Closeable?),
     * since both compile to the same JVM signature.
     */
    @JvmName("closeQuietlyReceiver")
    fun Closeable?.closeQuietly() = closeSilently(this)

    /**
     * The JvmName separates this extension from forceMkdirs(File) on the JVM. A null receiver
     * gives false.
     */
    @JvmName("forceMkdirsReceiver")
    fun File?.forceMkdirs(): Boolean = this != null && forceMkdirs(this)

    /**
     * A null argument is skipped, and any Exception thrown by close is swallowed.
     */
    fun closeSilently(closeable: Closeable?) {
        closeable ?: return
        try {
            closeable.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * @param path 解压文件路径
     * @return 返回解压文件实体
     */
    abstract fun createDecompressFile(path: String): BaseDecompressFile

    @AnyThread
    abstract fun isSupported(sourceFile: BaseFileBean): Boolean
}
