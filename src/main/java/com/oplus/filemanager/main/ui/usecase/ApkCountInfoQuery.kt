/*
 * Counts the APK files known to the media store and splits them into not-installed and installed
 * totals. getApkCountInfo queries the content resolver with the class's projection and turns each
 * row into a MediaFileWrapper through createFromCursor, which drops rows that are not APKs, are
 * empty, are missing on disk or are directories. It then drops hidden paths and passes the rest to
 * filterInstalledApks. That step resolves each APK's package name through resolvePackageName,
 * trying the passed map, then the disk cache, then the system, and looks the name up in the
 * installed-package map.
 */
package com.oplus.filemanager.main.ui.usecase

import android.database.Cursor
import android.mtp.MtpConstants
import android.provider.MediaStore.Files.FileColumns
import com.jakewharton.disklrucache.DiskLruCache
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.AppCacheManager
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.Logger2
import app.compat2.MediaStoreQuery
import data.MediaFileWrapper
import java.io.File
import app.animation.MediaUris

class ApkCountInfoQuery {
    
    companion object {
        private const val TAG = "GetApkCountInfoUseCase"
    }

    /**
     * Columns requested by getApkCountInfo; createFromCursor looks each one up by name, so their
     * order here does not matter.
     */
    val projection = arrayOf(
        FileColumns._ID,
        FileColumns.DATA,
        FileColumns.DISPLAY_NAME,
        FileColumns.SIZE,
        FileColumns.DATE_MODIFIED,
        FileColumns.MIME_TYPE,
        FileColumns.FORMAT
    )

    /**
     * Returns null for any row that should not be counted, so callers only add non-null results.
     */
    fun createFromCursor(cursor: Cursor): MediaFileWrapper? {
        val idIndex = cursor.getColumnIndex(FileColumns._ID)
        val dataIndex = cursor.getColumnIndex(FileColumns.DATA)
        val displayNameIndex = cursor.getColumnIndex(FileColumns.DISPLAY_NAME)
        val sizeIndex = cursor.getColumnIndex(FileColumns.SIZE)
        val dateIndex = cursor.getColumnIndex(FileColumns.DATE_MODIFIED)
        val mimeTypeIndex = cursor.getColumnIndex(FileColumns.MIME_TYPE)
        val formatIndex = cursor.getColumnIndex(FileColumns.FORMAT)

        val id = cursor.getInt(idIndex)
        val path = cursor.getString(dataIndex)
        val title = cursor.getString(displayNameIndex)
        val size = cursor.getLong(sizeIndex)
        // The stored value is in seconds and is scaled to milliseconds, e.g. 1600 becomes 1600000.
        var dateModified = cursor.getLong(dateIndex) * 1000

        val mimeType = cursor.getString(mimeTypeIndex)
        // A stored time of zero falls back to the file's own time from FileTimeUtil, and stays 0
        // when that returns null.
        if (dateModified == 0L) {
            Logger2.d(TAG, "dateModified is 0")
            val timeMillis = FileTimeUtil.getFileTimeMillis(path)
            dateModified = if (timeMillis != null) {
                timeMillis
            } else {
                0L
            }
        }
        val uri = MediaUris.FILES_URI
        val wrapper = MediaFileWrapper(
            id,
            path,
            title,
            mimeType,
            size,
            dateModified,
            uri
        )

        // The APK test runs on the raw path from the cursor, before the null-path and zero-size
        // checks below.
        if (!FileTypeUtils.isApkFileName(path)) {
            return null
        }
        // 判断文件是否存在
        if (wrapper.path == null || size == 0L) {
            return null
        }
        // API 30 以下需要确认文件存在且不是目录
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            if (JavaFileHelper.exists2(wrapper)) {
                if (File(wrapper.path!!).isDirectory) {
                    return null
                }
            } else {
                return null
            }
        }

        // When FORMAT is null the directory test is done on disk; otherwise the MTP association
        // format, which marks a folder, rejects the row.
        if (cursor.isNull(formatIndex).also { result ->
                if (result) Logger2.d(TAG, "createFromCursor: format is null")
            }) {
            if (!wrapper.path.isNullOrEmpty() && File(wrapper.path!!).isDirectory) {
                return null
            }
        } else {
            val format = cursor.getInt(formatIndex)
            if (format == MtpConstants.FORMAT_ASSOCIATION) return null
        }
        return wrapper
    }

    /**
     * Keeps only APKs whose resolved package name maps to true in installedMap; a null or empty
     * name, or a name missing from the map, counts as not installed.
     */
    fun filterInstalledApks(
        apkLists: List<MediaFileWrapper>,
        packageMap: HashMap<String, String>,
        diskCache: DiskLruCache?,
        installedMap: HashMap<String, Boolean>
    ): List<MediaFileWrapper> {
        return apkLists.filter { mediaFileWrapper ->
            val packageName = resolvePackageName(mediaFileWrapper, packageMap, diskCache)
            if (packageName.isNullOrEmpty()) {
                return@filter false
            }
            val installed = installedMap[packageName] ?: false
            installed
        }
    }

    /**
     * Stops at the first non-empty name; returns null when no cache key can be made, and returns
     * the system lookup's result as it is, which may be null or empty.
     */
    fun resolvePackageName(
        it: MediaFileWrapper,
        packageMap: HashMap<String, String>,
        cache: DiskLruCache?,
    ): String? {
        val pcn = AppCacheManager.getCacheKey(it)
        if (pcn.isNullOrEmpty()) return null
        // 成员属性缓存
        var packageName = packageMap[pcn]
        if (!packageName.isNullOrEmpty()) {
            return packageName
        }
        // 磁盘缓存
        packageName = AppCacheManager.getPackageNameDiskCache(it, cache)
        if (!packageName.isNullOrEmpty()) {
            return packageName
        }
        // 从系统中获取包名
        packageName = AppCacheManager.getPackageName(
            context = MyApplication.getAppContext(),
            file = it,
            diskLruCache = cache
        )
        return packageName
    }

    /**
     * Returns the pair as (not installed, installed).
     */
    fun getApkCountInfo(): Pair<Int, Int> {
        val disk = AppCacheManager.getDiskLruCache(
            MyApplication.getAppContext(),
            "apk_cache",
            1048576L
        )
        val packageManager = KtAppUtils.getInstalledPackageMap()
        val cachedMap = hashMapOf<String, String>()
        val mediaLists = mutableListOf<MediaFileWrapper>()
        return try {
            // The same argument picks both the where clause and the query URI.
            val selection = MediaStoreQuery.getMediaStoreSql(16, arrayListOf())
            val mediaCursor = MyApplication.getAppContext().contentResolver.query(
                UriHelper.getMediaUri(16),
                projection,
                selection,
                null,
                null
            )
            // A null cursor leaves the list empty and gives (0, 0); use closes the cursor even if
            // a row throws.
            mediaCursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    val wrapper = createFromCursor(cursor)
                    wrapper?.let { mediaLists.add(wrapper) }
                }
            }

            // Entries with a null path are kept and counted.
            val filteredLists = mediaLists.filter {
                //界面显示的apk，都是可见文件，需要过滤掉隐藏文件
                if (it.path != null) {
                    FileVisibility.isVisiblePath(it.path!!)
                } else {
                    true
                }
            }
            val allCount = filteredLists.size
            val installedCount = filterInstalledApks(
                filteredLists, cachedMap, disk, packageManager
            ).size
            Logger2.d(
                TAG,
                "getApkCountInfo -> total = $allCount ; installCount = $installedCount"
            )
            // For example, 10 visible APKs with 3 installed give (7, 3); any exception above is
            // logged and reported as (0, 0).
            val noInstalledCount = allCount - installedCount
            (noInstalledCount to installedCount)
        } catch (e: Exception) {
            Logger2.e(TAG, "getApkCountInfo error ", e)
            (0 to 0)
        }
    }
}
