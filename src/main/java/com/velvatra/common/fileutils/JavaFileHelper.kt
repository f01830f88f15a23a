/*
 * A stateless set of file operations on java.io.File and java.nio Files that take paths from
 * BaseFileBean. Most methods catch any exception, log a warning through FileLogger and return
 * false, 0 or null instead of throwing. Listing goes through listNames and listFileObjects: paths
 * that StorageUtils.isDfmPath accepts are listed by DFMManager, and all others are first rewritten
 * by AndroidDataHelper.replaceAndroidDataPath. The size, delete, count and model-wrapping helpers
 * all build on that listing. runSafely runs any call on Dispatchers.IO under a 500 ms limit and
 * falls back to a default value.
 */
package com.velvatra.common.fileutils

import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/**
 * 基于 java.io.File API 操作文件
 */
object JavaFileHelper {

    /**
     * 判断文件是否存在
     */
    @JvmStatic
    fun exists2(file: BaseFileBean): Boolean {
        return try {
            // A null path makes the File constructor throw NullPointerException, which is caught,
            // so a missing path and an inaccessible one both give false.
            File(file.path).exists()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "exists file failed: ${file.path}, ${e.message}")
            false
        }
    }

    /**
     * 判断文件是否可读
     */
    fun canRead2(file: BaseFileBean): Boolean {
        return try {
            File(file.path).canRead()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "canRead failed: ${file.path}, ${e.message}")
            false
        }
    }

    /**
     * 判断文件是否可写
     */
    fun canWrite2(file: BaseFileBean): Boolean {
        return try {
            File(file.path).canWrite()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "canWrite failed: ${file.path}, ${e.message}")
            false
        }
    }

    /**
     * 检查任意路径是否存在
     */
    fun anyPathExists(paths: Array<String>): Boolean {
        // Stops at the first path that exists; an empty array gives false.
        return paths.any { existsInStorage(it) }
    }

    /**
     * 相对存储根目录查找文件
     */
    fun existsInStorage(path: String): Boolean {
        // The relative path is resolved under the directory that
        // VolumeEnvironment.resolveExternalSdDir returns; nothing here is caught, so exceptions
        // reach the caller.
        val primaryStorage = VolumeEnvironment.resolveExternalSdDir(
            MyApplication.appContext
        )
        return File(primaryStorage, path).exists()
    }

    /**
     * 复制文件
     */
    fun copyFile(sourceFile: BaseFileBean, dest: BaseFileBean): Boolean {
        return try {
            val src = sourceFile.path
            val dst = dest.path
            if (!src.isNullOrEmpty() && !dst.isNullOrEmpty()) {
                // Without copy options, an existing target throws FileAlreadyExistsException,
                // which becomes false. A directory source yields only an empty directory.
                // Files.copy returns the target path, so success always yields true.
                Files.copy(Paths.get(src), Paths.get(dst)) != null
            } else false
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "Copy file failed: ${dest.path}, ${e.message}")
            false
        }
    }

    /**
     * 移动/重命名文件
     */
    fun moveFile(sourceFile: BaseFileBean, dest: BaseFileBean): Boolean {
        return try {
            val src = sourceFile.path
            val dst = dest.path
            if (!src.isNullOrEmpty() && !dst.isNullOrEmpty()) {
                // renameTo reports most failures by returning false rather than throwing, so the
                // catch only covers errors such as security exceptions.
                File(src).renameTo(File(dst))
            } else false
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "Cut file failed: ${dest.path}, ${e.message}")
            false
        }
    }

    /**
     * 删除文件或目录
     */
    fun deleteFile(file: BaseFileBean): Boolean {
        return try {
            // Children are deleted before their parents; anything already removed stays removed if
            // a later step fails.
            deleteRecursively(File(file.path))
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "Delete file failed: ${file.path}, ${e.message}")
            false
        }
    }

    /**
     * 创建文件及其所有父目录
     */
    fun createFileWithParents(file: File) {
        val parent = file.parentFile
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored, so a failed parent creation only shows up when
            // createNewFile throws IOException, which is not caught here.
            parent.mkdirs()
        }
        if (!file.exists()) {
            file.createNewFile()
        }
    }

    /**
     * 计算文件/目录总大小
     */
    fun computeSize(file: File): Long {
        // LongRef acts as one mutable total shared by every recursive sumLength call.
        val size = Ref.LongRef()
        sumLength(size, file)
        return size.element
    }

    /**
     * 计算文件模型总大小
     */
    fun computeFileSize(file: BaseFileBean): Long {
        val path = file.path
        // A null or empty path counts as size 0 rather than an error.
        return if (!path.isNullOrEmpty()) computeSize(File(path)) else 0L
    }

    /**
     * 检查列表中是否包含目录
     */
    fun containsDirectory(list: List<BaseFileBean>): Boolean {
        if (list.isNotEmpty()) {
            for (item in list) {
                // Returns at the first folder; an empty list gives false.
                if (item.isFolder()) return true
            }
        }
        return false
    }

    /**
     * 统计目录中的文件数量
     */
    fun countFiles(file: BaseFileBean, skipExtended: Boolean): Int {
        val path = file.path ?: return 0
        if (path.isEmpty()) return 0
        return try {
            // A null listing, a null path or an exception all end as 0 through the elvis
            // fallbacks.
            listNames(File(path))?.filter { !skipExtended || !FileVisibility.isDotName(it) }?.size
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "listFilesCount failed: ${file.displayName}, ${e.message}")
            0
        } ?: 0
    }

    /**
     * 统计目录中符合类型过滤且未被排除的文件数量
     */
    fun countFilteredFiles(
        file: BaseFileBean,
        skipExtended: Boolean,
        list: List<String>?,
        ss: Array<String>?
    ): Int {
        val path = file.path ?: return 0
        if (path.isNullOrEmpty()) return 0
        return try {
            if (ss != null && ss.contains("*/*")) {
                val names = listNames(File(path))
                names?.filter { name ->
                    val childPath = "${file.path}/$name"
                    (!skipExtended || !FileVisibility.isDotName(name))
                    && (list.isNullOrEmpty() || !list.contains(childPath))
                }?.size ?: 0
            } else {
                // listFileModels runs with its default skipExtended of true, so dot names are
                // already gone here whatever this method's skipExtended says.
                val allFiles = listFileModels(file)
                val matchedFiles = allFiles?.filter { fileBean ->
                    val childPath = "${file.path}/${fileBean.displayName}"
                    // Each model is kept only if FileTypeUtils accepts it for the types in ss.
                    FileTypeUtils.matchesSelectedTypes(fileBean, ss, listOf("*/*"))
                    && (!skipExtended || !FileVisibility.isDotName(fileBean.displayName))
                    && (list.isNullOrEmpty() || !list.contains(childPath))
                }
                matchedFiles?.size ?: 0
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "listFilesCount failed: ${file.displayName}, ${e.message}")
            0
        }
    }

    /**
     * 创建目录
     */
    fun createDirectory(file: BaseFileBean): Boolean {
        return try {
            // mkdirs also returns false when the directory already exists.
            File(file.path).mkdirs()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "mkdir failed: ${file.path}, ${e.message}")
            false
        }
    }

    /**
     * 重命名文件或目录
     */
    fun renameFile(file: BaseFileBean, name: String): Boolean {
        // isBlank already covers the empty string; a blank name is rejected before any file
        // access.
        if (name.isEmpty() || name.isBlank()) return false
        return try {
            val sourceFile = File(file.path)
            // The new name is resolved against the source's parent, so this renames in place and
            // does not move.
            sourceFile.renameTo(File(sourceFile.parent, name))
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "Rename file failed: ${file.path}, ${e.message}")
            false
        }
    }

    /**
     * 带超时的安全操作运行器
     */
    fun <T> runSafely(method: () -> T?, defaultValue: T): T {
        FileLogger.debugWithTag(TAG, "safeCheck start")
        var result: T = defaultValue
        // Exceptions thrown by method come out of await and are caught below, so result still
        // holds defaultValue.
        try {
            result = runBlocking {
                withTimeoutOrNull(timeMillis = 500L) {
                    // The work runs on the IO dispatcher while runBlocking holds the calling
                    // thread for at most about 500 ms.
                    GlobalScope.async(context = Dispatchers.IO) { method() }.await()
                }.let {
                    // A method that returns null cannot be told apart from a timeout; both yield
                    // defaultValue.
                    if (it == null) {
                        FileLogger.debugWithTag(TAG, "safeCheck timeout: default=$defaultValue")
                        defaultValue
                    } else {
                        it
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "safeCheck failed: default=$result, ${e.message}")
        }
        return result
    }

    // ======== 辅助方法 ========

    private const val TAG = "JavaFileHelper"

    /** 递归计算文件大小 */
    @JvmStatic
    fun sumLength(size: Ref.LongRef, file: File) {
        // Children are summed first, then the file's own length is added, so a directory with
        // files of 10 and 20 bytes gives 30 plus whatever length the directory itself reports.
        listFileObjects(file)?.forEach { child ->
            sumLength(size, child)
        }
        size.element += file.length()
    }

    /** DFM 感知的文件名列表 */
    @JvmStatic
    fun listNames(file: File): Array<String>? {
        return try {
            if (!StorageUtils.isDfmPath(file.getAbsolutePath())) {
                val androidDataPath = AndroidDataHelper.replaceAndroidDataPath(file.getAbsolutePath())
                // An empty local directory gives an empty array, while a failed listing gives
                // null.
                File(androidDataPath).list()
            } else {
                FileLogger.debugWithTag(TAG, "list ${file.getAbsolutePath()}")
                DFMManager.listFiles(file.getAbsolutePath())
                    ?.takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "list failed: ${file.getName()}, ${e.message}")
            null
        }
    }

    /** DFM 感知的子文件列表 */
    @JvmStatic
    fun listFileObjects(file: File): List<File>? {
        return try {
            if (!StorageUtils.isDfmPath(file.getAbsolutePath())) {
                val androidDataPath = AndroidDataHelper.replaceAndroidDataPath(file.getAbsolutePath())
                // Children come from the rewritten path, so their absolute paths can differ from
                // the input path.
                File(androidDataPath).listFiles()?.toList()
            } else {
                FileLogger.debugWithTag(TAG, "listFiles ${file.getAbsolutePath()}")
                DFMManager.listFiles(file.getAbsolutePath())
                    ?.takeIf { it.isNotEmpty() }
                    ?.map { File(file.getAbsolutePath(), it) }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "listFiles failed ${e.message}")
            null
        }
    }

    /** 列出子文件并包装为文件模型 */
    @JvmStatic
    fun listFileModels(file: BaseFileBean, skipExtended: Boolean = true): List<BaseFileBean>? {
        // A null or empty path gives null, but a later failure gives an empty or partial list.
        if (file.path == null || file.path!!.isEmpty()) return null
        val results = ArrayList<BaseFileBean>()
        try {
            listFileObjects(File(file.path))?.forEach { childFile ->
                if (!skipExtended || !FileVisibility.isDotName(childFile.getName())) {
                    results.add(PathFileWrapper(childFile.getAbsolutePath()))
                }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "listFiles failed: ${file.displayName}, ${e.message}")
        }
        return results
    }

    /** 列出子文件，可跳过点开头的名称 */
    @JvmStatic
    fun listJavaFiles(file: File, skipExtended: Boolean): List<File>? {
        return try {
            // When skipExtended is false, every child is kept.
            listFileObjects(file)?.filter { !skipExtended || !FileVisibility.isDotName(it.getName()) }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "listJavaFiles failed: ${file.getName()}, ${e.message}")
            null
        }
    }

    /** 递归删除文件或目录 */
    fun deleteRecursively(file: File): Boolean {
        if (file.isDirectory) {
            // A directory must be emptied first because File.delete fails on a non-empty one.
            // Failures on children are ignored, and only the final delete decides the result.
            listFileObjects(file)?.forEach {
                deleteRecursively(it)
            }
        }
        return file.delete()
    }
}
