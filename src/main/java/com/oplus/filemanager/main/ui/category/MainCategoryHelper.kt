/*
 * Counts the files shown for each category on the main category screen, either by walking storage
 * directories or by querying MediaStore through the content resolver. countByCategory picks a
 * strategy from the category code. The directory-based counts first build a list of storage roots:
 * internal storage, the OTG/SD path and, when enabled, the multi-app directory.
 * countByDirectoryName then lists one level under each root, while countByPathArray recurses
 * through countFilesRecursively. The cursor-based counts filter rows, add up the sizes of the
 * files they keep, and report both total size and count to statistics before returning the count.
 */
package com.oplus.filemanager.main.ui.category

import android.annotation.SuppressLint
import android.database.Cursor
import android.provider.MediaStore
import android.util.SparseArray
import app.animation.CategoryHelper
import app.animation.VolumeEnvironment
import app.backup.BackupApi
import app.category.OtaConfig
import app.category.SharePaths
import app.category2.FileListHelper
import app.compat2.FeatureCompat
import app.compat2.MediaStoreQuery
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import filemanager.category.FileCategoryProvider
import java.io.File

@SuppressLint("LongLogTag")
class MainCategoryHelper {

    /// 获取内部存储的路径
    val internalSdPath: String = VolumeEnvironment.getInternalSdPath(MyApplication.context)

    /**
     * 统计目标目录下文件数量，递归调用
     */
    fun countFilesRecursively(file: File): Long {
        // Only non-directories add to the count. An entry whose name starts with a dot is skipped
        // unless hidden files are shown, and a skipped hidden directory is never entered. For
        // example, a.txt, .b and sub/{c,d} give 3. When listFiles returns null, for example on an
        // unreadable directory, the result stays 0.
        var result = 0L
        file.listFiles()?.forEach { fileItem ->
            if (!FileVisibility.instance.isShowHiddenFiles() && fileItem.name.startsWith(".")) {
                FileLogger.debug(TAG, "ignore hidden object: ${fileItem.name}")
            } else if (fileItem.isDirectory.not()) {
                result++
                FileLogger.verbose(TAG, "find file: ${fileItem.name} → current count is: $result")
            } else {
                FileLogger.debug(TAG, "into Directory: ${fileItem.name}")
                result += countFilesRecursively(fileItem)
            }
        }
        return result
    }

    /**
     * 通过Uri去取得对应的fileSize，此处主要为音频服务
     */
    fun countAudioByUri(category: Int): Long {
        // Counts audio rows that pass the filters. filterSize is a minimum byte size taken from
        // the blacklist. When it is above 0, smaller files are dropped: with 1024, a 500-byte file
        // is skipped and a 2048-byte file is counted.
        var result: Long = 0
        var cur: Cursor? = null
        val filterSize = BlacklistUtils.getCategoryOfType(category)
        try {
            cur = MyApplication.context.contentResolver.query(
                UriHelper.getMediaUri(category), arrayOf(
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE
                ), CategoryHelper.getAudioFilterCondition(MyApplication.context), null, null
            )
            if (cur != null) {
                val currentThread = Thread.currentThread()
                FileLogger.debug(TAG, "getAudioCountByUri cur count =" + cur.count)
                var totalAudioSize = 0L
                // An interrupt on the calling thread stops the scan early, and the partial count
                // is still reported and returned.
                while (cur.moveToNext() && !currentThread.isInterrupted) {
                    val path = cur.getString(0)
                    val currentAudioSize = cur.getLong(1)
                    path?.let {
                        val file = File(it)
                        // Below API 30 each row is checked against the disk, so missing files and
                        // directories are not counted. From API 30 on, the MediaStore row is
                        // counted without this check.
                        if (!AndroidVersionChecks.isAtLeastApi30() && (!file.exists() || file.isDirectory)) {
                            return@let
                        }
                        if (filterSize > 0 && currentAudioSize < filterSize) {
                            return@let
                        }
                        totalAudioSize += currentAudioSize
                        result++
                    }
                }
                FileLogger.debug(TAG, "getAudioCountByUri count =$result")
                // The size report uses the total bytes of the counted files only, not of every row
                // the cursor returned.
                StatisticsUtils.reportDailySizeCategory(
                    category,
                    FileManagerUtils.formatByteSize(totalAudioSize)
                )
                OptimizeStatisticsUtil.reportCategoryFileCount(
                    2,
                    result.toString()
                )
            }
        } catch (e: Exception) {
            // On a query or read error, the count gathered so far is returned, and the cursor is
            // still closed by the finally block.
            FileLogger.error(TAG, e.message)
        } finally {
            cur?.close()
        }
        return result
    }

    /**
     * 通过category得到媒体文件的数量
     * @param curCategory 当前的category
     *
     * @return 数量
     */
    fun countByCategory(curCategory: Int, isCheckPrivacy: Boolean = true): Long {
        // Returns 0 before any query while the privacy policy is not agreed, unless the caller
        // passes isCheckPrivacy = false.
        return try {
            if (!PrivacyPolicyController.isAgreed() && isCheckPrivacy) {
                FileLogger.debug(
                    TAG,
                    "getCountByCategory , has not Agree Privacy"
                )
                return 0L
            }
            FileLogger.debug(TAG, "getCountByCategory " + "category=$curCategory")
            when {
                // Audio goes to the row-by-row URI scan only when the feature says not to count
                // audio by SQL. Otherwise category 2 falls through to the SQL branch at the
                // bottom.
                curCategory == 2 && !FeatureCompat.isAudioCountBySql() -> {
                    countAudioByUri(curCategory)
                }

                curCategory == 1 -> {
                    MediaStoreQuery.countImages().toLong()
                }

                curCategory == 64 -> {
                    // Uses only the first download directory name. An empty list throws here, and
                    // the catch below turns that into 0.
                    val categoryName = SharePaths.downloadDirs[0]
                    countByDirectoryName(categoryName)
                }

                curCategory == 1008 -> {
                    Injector.injectFactory<BackupApi>()
                    return 0
                }
                curCategory == 3 -> {
                    // The value from getRootPath is used as the selection for category 3. It
                    // becomes an empty string when no FileListHelper is injected.
                    val categoryProvider = Injector.injectFactory<FileListHelper>()
                    val othersSelection = categoryProvider?.getRootPath(MyApplication.context) ?: ""
                    countOthersByCategory(curCategory, othersSelection)
                }

                else -> {
                    val sql = MediaStoreQuery.getMediaCountSql(curCategory)
                    countOthersByCategory(curCategory, sql)
                }
            }
        } catch (throwable: Throwable) {
            FileLogger.debug(
                TAG,
                "getCountByCategory exception " + throwable.message
            )
            0L
        }
    }

    /**
     * 遍历内部存储、SD卡、OTG（视情况而定）下的对应目录
     *
     * @param dirName 对应分类的path
     * @return 返回所有目录文件的个数
     */
    fun countByDirectoryName(dirName: String): Long {
        // Counts only the direct children of the named directory under each root, with no
        // recursion. The same name is looked up under every root and the results are summed.
        var totalDownloadCount = 0L
        //保证每个定制平台皆可以拿到对应路径，有些是SD_Card，有些是OTG
        val storagePathList = ArrayList<String>()
        val internalSdcard = VolumeEnvironment.getInternalSdPath(
            MyApplication.context
        )
        if (internalSdcard != null) {
            storagePathList.add(internalSdcard)
        }
        val sdCardPath = VolumeEnvironment.getOtgSdPath(MyApplication.context)
        if (sdCardPath != null) {
            storagePathList.add(sdCardPath)
        }
        if (FeatureCompat.isMultiAppEnabled()) {
            // The multi-app directory is added without a check that it exists. The exists and
            // isDirectory test below skips it if it is absent.
            storagePathList.add(OtaConfig.multiAppSdDir)
        }
        for (root in storagePathList) {
            val file = File(root + File.separator + dirName)
            if (file.exists() && file.isDirectory) {
                var items: Array<String>? = null
                try {
                    items = JavaFileHelper.listNames(file)
                } catch (e: Exception) {
                    FileLogger.error(TAG, e.message)
                }
                // A root whose listing failed or returned null is skipped, and the other roots are
                // still counted.
                if (items == null) {
                    FileLogger.verbose("BasePathLoader", "file system can not fetch data")
                    continue
                }
                for (name in items) {
                    // A hidden name, one starting with a dot, is counted only while hidden files
                    // are shown.
                    if ((FileVisibility.instance.isShowHiddenFiles() || !name.startsWith(".")) &&
                        !File(root + File.separator + dirName + name).isDirectory
                    ) {
                        totalDownloadCount++
                    }
                }
            }
        }
        return totalDownloadCount
    }

    /**
     * 统计目标目录下文件数量，递归调用
     */
    fun countByPathArray(path: Array<String>?, isCheckPrivacy: Boolean): Long {
        if (!PrivacyPolicyController.isAgreed() && isCheckPrivacy) {
            FileLogger.debug(
                TAG,
                "getCountByPathArray , has not Agree Privacy"
            )
            return 0L
        }
        // A null array gives 0, but only after the privacy check has passed.
        if (path == null) {
            return 0
        }
        var result: Long = 0
        //保证每个定制平台皆可以拿到对应路径，有些是SD_Card，有些是OTG
        val storagePathList = ArrayList<String>()
        val internalSdcard = VolumeEnvironment.getInternalSdPath(
            MyApplication.context
        )
        if (internalSdcard != null) {
            storagePathList.add(internalSdcard)
        }
        val sdCardPath = VolumeEnvironment.getOtgSdPath(MyApplication.context)
        if (sdCardPath != null) {
            storagePathList.add(sdCardPath)
        }
        if (FeatureCompat.isMultiAppEnabled()) {
            storagePathList.add(OtaConfig.multiAppSdDir)
        }
        for (fileName in path) {
            for (root in storagePathList) {
                val file = File(root + File.separator + fileName)
                if (file.exists() && file.isDirectory) {
                    FileLogger.debug(TAG, "file -> $file")
                    result += countFilesRecursively(file)
                    FileLogger.debug(TAG, "size -> $result")
                }
            }
        }
        return result
    }

    /**
     * 根据分类对应的sql语句查询，得出对应分类的数量
     * @param cat 一级分类
     * @param sel 查询条件
     * @return 对应分类的数量
     */
    fun countOthersByCategory(cat: Int, sel: String): Long {
        // Runs in two phases. The cursor pass keeps only the rows whose files may count. Then,
        // after the cursor is closed, the size, type and ignore filters decide which rows add to
        // the count and total size.
        FileLogger.verbose(
            TAG,
            "getOthersCount , category = $cat sql = $sel"
        )
        var cursor: Cursor? = null
        var count: Long = 0
        var totalSize: Long = 0
        val set = CategoryHelper.loadIgnoredPaths(MyApplication.context, cat)
        var filterSize = BlacklistUtils.getCategoryOfType(cat)
        val categoryProvider = Injector.injectFactory<FileCategoryProvider>()
        val pathList = categoryProvider?.getCategoryList(MyApplication.context)
        // 构建一个集合，存储要进行size统计的文件路径
        val fileExistList = mutableListOf<Pair<String, Long>>()
        try {
            // Categories 1, 2 and 4 ask for path and size only. All other categories also ask for
            // "format", which is read at index 2 further down.
            val projection =
                if (cat == 1 || cat == 2 || cat == 4) arrayOf(
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE
                ) else
                    arrayOf(
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        "format"
                    )

            cursor = MyApplication.context.contentResolver.query(
                UriHelper.getMediaUri(cat),
                projection,
                sel,
                null,
                null
            )
            // The loop runs cursorCount times after moveToFirst. Every branch must call moveToNext
            // exactly once before it continues, otherwise rows would be read twice or skipped.
            if (cursor != null && cursor.moveToFirst()) {
                val cursorCount = cursor.count
                FileLogger.debug(
                    TAG,
                    "getOthersCount , category = $cat cur count = $cursorCount"
                )
                val currentThread = Thread.currentThread()
                for (i in 0 until cursorCount) {
                    // On interrupt the loop stops, and only the rows gathered so far go on to the
                    // filtering phase.
                    if (currentThread.isInterrupted) {
                        break
                    }
                    val path = cursor.getString(0)
                    val size = cursor.getLong(1)
                    if (path != null) {
                        //Android11及以上按format和可见性过滤，以下按文件是否存在过滤
                        if (AndroidVersionChecks.isAtLeastApi30()) {
                            //过滤目录及不可见的路径
                            if (cat != 2 && cat != 4) {
                                if (!cursor.isNull(2)) {
                                    val formatCode = cursor.getInt(2)
                                    // 12289为MTP目录(association)格式
                                    if (formatCode == 12289) {
                                        cursor.moveToNext()
                                        continue
                                    }
                                } else {
                                    // When the format column is null, the code falls back to a
                                    // filesystem check for directories.
                                    FileLogger.debug(
                                        TAG,
                                        "getOthersCount: format is null"
                                    )
                                    if (File(path).isDirectory) {
                                        cursor.moveToNext()
                                        continue
                                    }
                                }
                                if (!FileVisibility.instance.isVisiblePath(path)) {
                                    cursor.moveToNext()
                                    continue
                                }
                            }
                        } else {
                            // Below API 30 the decision rests on the disk alone, so rows whose
                            // files are missing or are directories are dropped.
                            val file = File(path)
                            if (!file.exists() || file.isDirectory) {
                                cursor.moveToNext()
                                continue
                            }
                        }
                        // Rows with a null path never reach this list, so they are neither counted
                        // nor added to the size.
                        fileExistList.add(Pair(path, size))
                    }
                    cursor.moveToNext()
                }
            }
        } catch (e: Exception) {
            FileLogger.error(TAG, e.message)
        } finally {
            cursor?.close()
            FileLogger.debug(TAG, "getOthersCount , category = $cat cursor close")
        }
        // 遍历已收集到的文件路径集合
        fileExistList.forEach { (path, size) ->
            val isBelowFilterSize = filterSize > 0 && size < filterSize

            // 对未被过滤的文件增加计数与总大小
            if (!isBelowFilterSize && !BlacklistUtils.isFilteredByType(cat, path)) {
                val isIgnored = isPathIgnored(
                    categoryProvider,
                    pathList,
                    cat,
                    set,
                    path
                )
                if (!isIgnored) {
                    totalSize += size
                    count++
                }
            }
        }
        FileLogger.debug(
            TAG,
            "getOthersCount , category = $cat count = $count"
        )
        // The reported total is the sum of sizes of the counted files only.
        StatisticsUtils.reportDailySizeCategory(cat, FileManagerUtils.formatByteSize(totalSize))
        OptimizeStatisticsUtil.reportCategoryFileCount(cat, count.toString())
        return count
    }

    /**
     * Returns true only when a provider is injected, filterAndCollect returns true for the path,
     * and FileTypeHelper gives type 512. A null provider always gives false, so the file is
     * counted.
     */
    fun isPathIgnored(
        categoryProvider: FileCategoryProvider?,
        pathList: List<Any?>?,
        cat: Int,
        set: SparseArray<*>?,
        path: String
    ): Boolean {
        var isHidden = false
        if (categoryProvider?.filterAndCollect(
                MyApplication.context,
                cat,
                path,
                internalSdPath,
                set,
                pathList
            ) == true
        ) {
            val type = FileTypeHelper.instance.getFileType(path)
            // 类型512的文件需要忽略
            isHidden = (type == 512)

            FileLogger.debug(
                TAG,
                "needPathIgnored type:$type"
            )
        }
        return isHidden
    }

    /**
     * TAG labels every log line this helper writes.
     */
    companion object {
        private const val TAG = "MainCategoryHelper"
    }
}
