/*
 * Manages the on-disk preview cache for archive entries, plus a single in-memory slot for an
 * archive's preview map. Entries under 350 MiB go to preview_cache/scraps and larger ones to
 * preview_cache/large inside the app cache directory. Each extracted entry is kept under a name
 * hashed from the archive path, the archive's modification time and the entry name. An extraction
 * first writes the entry under its display name, and saveCache then renames it to the hashed name
 * that getCacheFile looks up. Every path built from an entry name is checked with isInsideDir
 * before it is touched.
 */
package app.decompress.cache

import app.base.BaseFileBean
import app.sort.SizeSortComparator
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.HashUtils
import com.velvatra.fileoperate.decompress.BaseDecompressFile
import data.PathFileWrapper
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Collections

abstract class PreviewCacheHelper {

    companion object {
        /**
         * 350 * 1024 * 1024 = 367,001,600 bytes; only entries strictly smaller than this count as
         * small.
         */
        private const val PREVIEW_SCRAPS_MAX_SIZE =
            350 * 1024 * 1024L
        /**
         * Single shared slot: setCache and restoreCache overwrite it, and takeCache empties it.
         */
        private var cache: Map<*, *>? = null

        /** Keeps the preview map of an opened archive until takeCache reads it. */
        fun setCache(map: Map<*, *>?) {
            cache = map
        }

        /**
         * A small entry deletes the scraps directory with everything in it, while a large entry
         * only trims the large directory.
         */
        fun deleteCache(file: BaseDecompressFile) {
            if (isSmallFile(file)) {
                val cacheDir: File = getPreviewCacheDir(true)
                if (cacheDir.exists() && cacheDir.isDirectory) {
                    FileUtils.deleteQuietly(cacheDir)
                }
            } else {
                trimCache()
            }
        }

        /**
         * Compares canonical paths, so a name containing .. that resolves outside dir fails. The
         * appended separator keeps both dir itself and a sibling such as scraps2 from matching
         * scraps, and any IOException counts as outside.
         */
        private fun isInsideDir(dir: File, child: File): Boolean {
            return try {
                val basePath = dir.canonicalFile.path
                val targetPath = child.canonicalFile.path
                targetPath.startsWith(basePath + File.separator)
            } catch (e: IOException) {
                false
            }
        }

        /**
         * Returns the stored map and clears the slot, so a second call without a new setCache
         * returns null.
         */
        fun takeCache(): Map<*, *>? {
            val value: Map<*, *>? =
                cache
            cache = null
            return value
        }

        fun getCacheDirFor(file: BaseDecompressFile): File {
            return getPreviewCacheDir(isSmallFile(file))
        }

        /**
         * Reports a hit only for an existing file under the hashed name inside the entry's size
         * directory; otherwise it returns null.
         */
        fun getCacheFile(
            rarFile: BaseFileBean,
            file: BaseDecompressFile,
        ): BaseFileBean? {
            val dir: File = getCacheDirFor(file)
            val cacheFilePath: String = buildCacheName(rarFile, file)
            val cacheFile = File(dir, cacheFilePath)

            if (isInsideDir(dir, cacheFile) && cacheFile.exists()) {
                return PathFileWrapper(cacheFile.absolutePath)
            }
            return null
        }

        /**
         * Example: archive path /a/b.zip, dateModified 5 and entry r.pdf hash the string
         * "/a/b.zip-5-r.pdf" and append ".pdf". A changed modification time gives a new name, so
         * the old file is no longer hit.
         */
        fun buildCacheName(
            rarFile: BaseFileBean,
            file: BaseDecompressFile,
        ): String {
            return HashUtils.md5Hex(
                rarFile.path
                    .toString() + "-" + rarFile.dateModified + "-" + file.displayName
            ) + getFileExtension(
                file
            )
        }

        /**
         * Takes everything from the first dot: "a.tar.gz" gives ".tar.gz", and a name starting
         * with a dot such as ".cfg" is returned whole. Directories, null names and names without a
         * dot give an empty string.
         */
        fun getFileExtension(file: BaseDecompressFile): String {
            val extensionStartIndex =
                if (!file.isDir) file.displayName?.indexOf(".") ?: -1 else -1
            return if (extensionStartIndex > 0) {
                file.displayName!!.substring(extensionStartIndex)
            } else if (extensionStartIndex == 0) {
                file.displayName!!
            } else {
                ""
            }
        }

        fun getPreviewCacheDir(isSmallFile: Boolean): File {
            return if (isSmallFile) {
                File(
                    MyApplication.getAppContext().getCacheDir(),
                    "preview_cache" + File.separator + "scraps"
                )
            } else {
                File(
                    MyApplication.getAppContext().getCacheDir(),
                    "preview_cache" + File.separator + "large"
                )
            }
        }

        fun isSmallFile(file: BaseDecompressFile): Boolean {
            return file.size < PREVIEW_SCRAPS_MAX_SIZE
        }

        /**
         * Deletes both the hashed cache file and any file still under the raw display name, each
         * only if it lies inside the directory.
         */
        fun removeCache(
            rarFile: BaseFileBean,
            file: BaseDecompressFile,
        ) {
            val dir: File = getCacheDirFor(file)

            val targetFile = File(dir, buildCacheName(rarFile, file))
            val sourceFile = File(dir, file.displayName)
            if (isInsideDir(dir, targetFile)) {
                targetFile.delete()
            }
            if (isInsideDir(dir, sourceFile)) {
                sourceFile.delete()
            }
        }

        /**
         * First deletes every subdirectory of the large directory. Then, with three or more files
         * left, it sorts them with SizeSortComparator.defaultComparator and deletes positions 0 to
         * size minus 3; five files give targetCount 3. Nothing happens when the directory is
         * missing.
         */
        fun trimCache() {
            val dir: File = getPreviewCacheDir(false)
            if (dir.exists() && dir.isDirectory) {
                val subDirs: Array<File>? = dir.listFiles()
                if (subDirs != null) {
                    val resultDirs: MutableList<File> =
                        ArrayList()
                    for (file in subDirs) {
                        if (file.isDirectory) {
                            resultDirs.add(file)
                        }
                    }
                    for (file in resultDirs) {
                        FileUtils.deleteQuietly(file)
                    }
                }

                val subFiles: Array<File>? = dir.listFiles()
                var resultList: MutableList<PathFileWrapper>? = null
                if (subFiles != null) {
                    val temp: MutableList<File> = ArrayList()
                    for (file in subFiles) {
                        if (file.isFile) {
                            temp.add(file)
                        }
                    }
                    resultList = ArrayList(temp.size)
                    for (file in temp) {
                        resultList.add(PathFileWrapper(file.absolutePath))
                    }
                }
                if (resultList != null && resultList.size >= 3) {
                    val targetCount: Int = resultList.size - 2 //保留排序后的最后两个文件
                    Collections.sort(
                        resultList,
                        SizeSortComparator.defaultComparator
                    )
                    for (i in 0 until targetCount) {
                        JavaFileHelper.deleteFile(resultList[i])
                    }
                }
            }
        }

        /**
         * Returns null and leaves the files where they are when either path escapes the directory
         * or the rename fails; otherwise it returns the renamed file.
         */
        fun saveCache(
            rarFile: BaseFileBean,
            file: BaseDecompressFile,
        ): BaseFileBean? {
            val dir: File = getCacheDirFor(file)
            val cacheFilePath: String = buildCacheName(rarFile, file)
            val cacheFile = File(dir, cacheFilePath)
            val sourceFile = File(dir, file.displayName)
            if (!isInsideDir(dir, sourceFile) || !isInsideDir(dir, cacheFile)) {
                return null
            }

            FileLogger.debugWithTag(
                "ValtaNiaCacheHelper",
                "saveCacheFiled sourceFile = " + sourceFile + ",cacheFile=" + cacheFile
            )
            return if (sourceFile.renameTo(cacheFile)) {
                PathFileWrapper(cacheFile.absolutePath)
            } else null
        }

        /**
         * Same effect as setCache: the given map replaces whatever the slot held.
         */
        fun restoreCache(cache: Map<*, *>?) {
            PreviewCacheHelper.cache = cache
        }
    }
}
