/*
 * Extracts jar archives and previews their contents on top of DecompressHelper. doDecompress reads
 * the archive twice. A streaming pass picks the wanted entries and sums their sizes for progress.
 * Then each entry's data is read through a JarFile and written by decompressEntry and copyEntry,
 * which report bytes and watch for cancellation. The preview streams entries into
 * createPreviewFileTree and gives up once the map holds too many parent keys. Jars are never
 * reported as encrypted, and checkPassword always returns false.
 */
package com.velvatra.fileoperate.decompress

import android.util.ArrayMap
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.jar.JarFile
import org.apache.commons.compress.archivers.jar.JarArchiveEntry
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream
import org.apache.commons.io.FileUtils

/**
 * Jar 解压管理器
 */
@Suppress("SpellCheckingInspection")
class JarDecompressHelper : DecompressHelper() {
    companion object {
        private const val TAG = "JarDecompressHelper"
        /**
         * A 512 KiB copy buffer; entries larger than this also get buffered streams of this size.
         */
        private const val BUFFER_SIZE = 524288
        /**
         * Limit on the number of parent-path keys in the preview map.
         */
        private const val MAX_ZIP_NUM = 50
    }

    override fun isSupported(sourceFile: BaseFileBean): Boolean {
        return true
    }

    override fun doDecompress(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        decompressFiles: MutableList<BaseDecompressFile>?,
        listener: DecompressListener?
    ): Boolean? {
        FileLogger.d(TAG, "decompress file path = ${sourceFile.path} outPutDir = ${destParentFile.path}")

        val localFile = File(sourceFile.path)
        // A missing source file or an earlier cancel ends the run with false.
        if (!localFile.exists() || isCancelled) return false

        // A JarFile that cannot be opened returns false before any stream is created.
        val jarFile = try {
            JarFile(localFile)
        } catch (e: Exception) {
            FileLogger.e(TAG, "decompress file failed: ${e.message}")
            return false
        }
        var jarInput: JarArchiveInputStream? = null
        try {
            jarInput = JarArchiveInputStream(BufferedInputStream(FileInputStream(localFile)))
            // 过滤出需要解压的所有文件条目
            val isDecompressSelected = decompressFiles?.isNotEmpty() ?: false
            var totalSize: Long = 0
            val entries = mutableListOf<JarArchiveEntry>()
            var entry: JarArchiveEntry? = null
            while (jarInput.nextJarEntry.also { entry = it } != null) {
                if (isCancelled) {
                    FileLogger.d(TAG, "decompressNormalFile failed: cancelled when calculate")
                    return false
                }
                val element = entry ?: continue
                // With no selection every entry is taken. The !! holds because
                // isDecompressSelected is true only for a non-null, non-empty list.
                val needDecompress = !isDecompressSelected ||
                    isSelected(element.name, element.isDirectory, decompressFiles!!)

                if (!needDecompress) continue

                // The sum of the chosen entries' sizes becomes the total that updateProgress
                // measures against.
                totalSize += element.size
                entries.add(element)
            }
            setTotalSize(totalSize)

            for (decompressEntry in entries) {
                // A failing entry is logged inside copyEntry and ends extraction. Cancellation
                // is checked after each entry.
                decompressEntry(jarFile, decompressEntry, destParentFile.path!!)
                if (isCancelled) {
                    FileLogger.d(TAG, "internalDecompress failed: cancelled when decompress")
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            FileLogger.e(TAG, "decompress file failed: ${e.message}")
            return false
        } finally {
            // Both sources are closed on every exit path, including the early returns inside the
            // try.
            closeSilently(jarInput)
            closeSilently(jarFile)
        }
    }

    override fun isEncrypted(sourceFile: BaseFileBean): Boolean {
        return false
    }

    override fun buildPreviewTree(sourceFile: BaseFileBean): Pair<Int, Map<String, List<BaseDecompressFile>>?> {
        val localFile = File(sourceFile.path)
        val jarInput: JarArchiveInputStream = try {
            JarArchiveInputStream(BufferedInputStream(FileInputStream(localFile)))
        } catch (e: Exception) {
            FileLogger.e(TAG, "jar file internalPreview failed: ${e.message}")
            return Pair(114, null)
        }
        try {
            val treeMap: MutableMap<String, MutableList<BaseDecompressFile>> =
                ArrayMap<String, MutableList<BaseDecompressFile>>()
            var entry: JarArchiveEntry? = jarInput.nextJarEntry
            while (entry != null) {
                // This counts parent-path keys, not entries, and is checked before each entry.
                // Once 50 keys exist, the partial map is cleared and 113 is returned with no map.
                if (treeMap.size >= MAX_ZIP_NUM) {
                    treeMap.clear()
                    return Pair(113, null)
                }
                // Entries that fail isValidPath are left out, and no parent nodes are made for
                // them.
                if (DecompressHelper.isValidPath(entry.name)) createPreviewFileTree(JarEntryInfo(entry), treeMap)
                entry = jarInput.nextJarEntry
            }
            return Pair(111, treeMap)
        } catch (e: Exception) {
            FileLogger.e(TAG, "jar file internalPreview failed: ${e.message}")
            return Pair(114, null)
        } finally {
            closeSilently(jarInput)
        }
    }

    override fun checkPassword(sourceFile: BaseFileBean, password: String?): Boolean {
        return false
    }

    override fun createDecompressFile(path: String): JarEntryInfo {
        // Parent-directory nodes for the preview tree carry only a path and no jar entry.
        return JarEntryInfo(null).setSourcePath(path) as JarEntryInfo
    }

    /**
     * 解压 JAR 文件中的指定的实体
     *
     * @param jarFile JAR 文件
     * @param jarEntry 要解压的实体
     * @param outputDir 解压到的目标目录
     */
    fun decompressEntry(jarFile: JarFile, jarEntry: JarArchiveEntry, outputDir: String) {
        val pathSeparator: String = File.separator
        val newOutputDir = outputDir.let {
            it + if (outputDir.endsWith(pathSeparator)) "" else pathSeparator
        }
        // Example: with output "/x/out", the name "../a.txt" resolves to "/x/a.txt", which lacks
        // the "/x/out/" prefix and is skipped. An entry that resolves to the output directory
        // itself also fails the check.
        val entryFile = File(newOutputDir, jarEntry.name)
        // 跳过解压位置超出目标目录的条目
        if (!entryFile.canonicalPath.startsWith(File(newOutputDir).canonicalPath + pathSeparator)) {
            FileLogger.e(TAG, "decompressEntry: skip entry outside output dir")
            return
        }
        // The result of forceMkdirs is ignored here, so a directory that cannot be created does
        // not stop extraction.
        if (!jarEntry.isDirectory) {
            copyEntry(jarFile, jarEntry, entryFile)
        } else forceMkdirs(entryFile)
    }

    /**
     * 将 JAR 文件中的实体复制到指定文件中
     *
     * @param jarFile JAR 文件
     * @param jarEntry 要解压的实体
     * @param targetFile 要解压的目标文件
     */
    fun copyEntry(jarFile: JarFile, jarEntry: JarArchiveEntry?, targetFile: File?) {
        val buffer = ByteArray(BUFFER_SIZE)

        var entryInput: InputStream? = null
        var fileOutput: FileOutputStream? = null
        var bos: BufferedOutputStream? = null
        var bis: InputStream? = null
        try {
            entryInput = jarFile.getInputStream(jarEntry)
            // commons-io creates any missing parent directories, so a file can be written before
            // its directory entry is reached.
            fileOutput = FileUtils.openOutputStream(targetFile)

            if (jarEntry!!.size > BUFFER_SIZE) {
                bis = BufferedInputStream(entryInput, BUFFER_SIZE)
                bos = BufferedOutputStream(fileOutput, BUFFER_SIZE)
            } else {
                bis = BufferedInputStream(entryInput)
                bos = BufferedOutputStream(fileOutput)
            }

            var length: Int
            while ((bis.read(buffer).also { length = it }) != -1) {
                // On cancel, the partial target is deleted and the copy returns normally;
                // doDecompress then sees isCancelled and returns false.
                if (isCancelled) {
                    FileLogger.d(TAG, "decompressCopy: Delete file when cancel: [${targetFile!!.delete()}], ${targetFile.name}")
                    break
                }
                bos.write(buffer, 0, length)
                updateProgress(length.toLong())
            }
        } catch (e: Exception) {
            FileLogger.e(TAG, "decompressCopy failed: ${e.message}")
            // The exception is rethrown so that the catch in doDecompress ends the whole run with
            // false.
            throw e
        } finally {
            // Both the wrappers and the underlying streams are closed; any error from closing
            // twice is swallowed by closeSilently.
            closeSilently(bis)
            closeSilently(bos)
            closeSilently(entryInput)
            closeSilently(fileOutput)
        }
    }
}
