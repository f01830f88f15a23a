/*
 * Loads APK files from MediaStore for a file list. BaseUriLoader takes this class's URI,
 * projection, selection and sort order, then calls prepareQuery, then createFromCursor for each
 * row, then sortItems once at the end. prepareQuery opens a disk cache and makes sure an in-memory
 * label map exists. createFromCursor uses both to resolve each APK's package name, and sortItems
 * closes the disk cache after all rows are done. A row is dropped when its path is not an APK
 * name, when it is hidden, when it fails the older-API existence checks, when it has an excluded
 * format value, or when it falls under the size limit.
 */
package com.oplus.fileservice.filelist.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import com.jakewharton.disklrucache.DiskLruCache
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.AppCacheManager
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.KtAppUtils
import data.MediaFileWrapper
import java.io.File
import java.io.IOException
import java.util.HashMap

internal class ApkLoader2(
    context: Context,
    uri: Uri?,
    selection: String?,
    sortType: Int,
    limitEnabled: Boolean,
) : BaseUriLoader(context) {
    companion object {
        private const val TAG = "WebApkLoader"

        /**
         * Column order must match the fixed indices 0 to 6 that createFromCursor reads.
         */
        private val PROJECTION = arrayOf(
            "_id",
            "_data",
            "_display_name",
            "_size",
            "date_modified",
            "mime_type",
            "format"
        )
    }

    /**
     * Maps AppCacheManager cache keys to package names. It is null until the first prepareQuery
     * creates it, and it then lasts across loads.
     */
    private var labelCache: HashMap<String, String>? = null


    private var selection: String? = selection
    private var sortType = sortType
    private val applyLimit = limitEnabled

    /**
     * Opened in prepareQuery and closed in sortItems, so it is only open during the row loop of
     * one load.
     */
    private var diskCache: DiskLruCache? = null
    private val external = VolumeEnvironment.resolveExternalSdDir(
        MyApplication.getAppContext()
    )
    private val sdCardPath = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
    /**
     * A value of zero or less turns the size check in createFromCursor off, even when applyLimit
     * is true.
     */
    private val minSize = BlacklistUtils.getCategoryOfType(16)
    private var needRefresh = true
    private var apkInfoMap: HashMap<String, Boolean>? = null


    init {
        // setUri must come before initLoader, because initLoader stores getUri(), which reads
        // currentUri().
        setUri(uri)
        initLoader()
    }

    override fun getUri(): Uri? {
        // With no URI given, the external MediaStore files URI is queried.
        return this.currentUri() ?: MediaStore.Files.getContentUri("external")
    }

    override fun getUris(): Array<Uri>? {
        return null
    }

    override fun getProjection(): Array<String> {
        return PROJECTION
    }

    override fun getSelectionArgs(): Array<String>? {
        return null
    }

    override fun getSelection(): String? {
        // A null or empty selection is replaced by the category SQL built for type 16 with an
        // empty list, and so is one containing "media_type=10002" on API 30+. Any other selection
        // is passed through unchanged.
        if (selection == null || selection!!.isEmpty()
            || (AndroidVersionChecks.isAtLeastApi30() && selection?.contains(
                "media_type=10002"
            ) == true)
        ) {
            return MediaStoreQuery.getMediaStoreSql(16, ArrayList())
        }
        return selection
    }

    override fun getSortOrder(): String {
        // For example, sortType 7 gives "_size DESC", and any other value gives "date_modified
        // DESC".
        return sortOrderFor(sortType)
    }

    override fun prepareQuery() {
        super.prepareQuery()
        // The map is only created when absent, so labels resolved in earlier loads are reused.
        labelCache?:run {
            labelCache = HashMap()
        }

        needRefresh = true
        apkInfoMap = KtAppUtils.getInstalledPackageMap()
        // The cache is reopened for every query with a 1,048,576-byte (1024 × 1024) size limit.
        diskCache = AppCacheManager.getDiskLruCache(
            MyApplication.getAppContext(),
            "apk_cache",
            1024 * 1024L // 1M
        )
    }

    override fun sortItems(list: MutableList<BaseFileBean?>): MutableList<BaseFileBean?> {
        try {
            // The cursor loop has finished by the time sortItems runs, so the cache is no longer
            // needed. An IOException is only logged, and sorting still happens.
            diskCache?.close()
        } catch (e: IOException) {
            FileLogger.w(
                TAG,
                "preHandleResultBackground: mDiskLruCache close error, " + e.message
            )
        }
        // For types 7 and 9 the order from the query is kept; every other type is re-sorted in
        // memory.
        if (sortType != 9 && sortType != 7) {
            SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, 16, true)
        }
        return list
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        val id = cursor.getInt(0)
        val path = cursor.getString(1)
        val displayName = cursor.getString(2)
        val size = cursor.getLong(3)
        // MediaStore stores seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms. A zero falls
        // back to the file's own time, or to 0.
        var dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5)
        if (dateModified == 0L) {
            FileLogger.d(TAG, "dateModified is 0")
            dateModified = FileTimeUtil.getFileTimeMillis(path) ?: 0L
        }

        // The wrapper is built before filtering because exists2 and getCacheKey both take the
        // item.
        val item = MediaFileWrapper(
            id, path, displayName,
            mimeType, size, dateModified, MediaUris.FILES_URI
        )


        if (!FileTypeUtils.isApkFileName(path)) {
            return null
        }

        if (!FileVisibility.isShowHiddenFiles() && displayName != null && displayName.startsWith(".")) {
            FileLogger.d(TAG, "ignore hidden object: $displayName")
            return null
        }

        // The existence and directory checks run only below API 30.
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            if (!JavaFileHelper.exists2(item)) {
                return null
            }
            if (File(item.path).isDirectory) {
                return null
            }
        }
        // When format is null, the row is checked for being a directory; a format of 12289 drops
        // the row.
        if (cursor.isNull(6)) {
            FileLogger.d(TAG, "createFromCursor: format is null")
            if (!item.path.isNullOrEmpty() && File(item.path!!).isDirectory) {
                return null
            }
        } else if (cursor.getInt(6) == 12289) {
            return null
        }


        val key = AppCacheManager.getCacheKey(item)
        // A null or empty key skips every lookup, so packageName stays null.
        var packageName = if (key==null || key.isEmpty()) null else labelCache?.get(key)

        // On a miss in memory, the disk cache is tried next, and then
        // AppCacheManager.getPackageName, which is given the disk cache.
        if (!key.isNullOrEmpty() && packageName.isNullOrEmpty()) {
            packageName = AppCacheManager.getPackageNameDiskCache(item, diskCache)
            if (packageName.isNullOrEmpty()) {
                packageName =
                    AppCacheManager.getPackageName(MyApplication.getAppContext(), item, diskCache)
            }
        }
        // A failed parse is only logged, and the item is still returned. packageName can only be
        // non-empty when the key was non-empty, so key!! holds.
        if (packageName.isNullOrEmpty()) {
            FileLogger.d(TAG, "Failed to parse apk: $key  ${item.path}")
        } else {
            labelCache?.put(key!!, packageName)
        }
        if (item.localType != FileTypeHelper.TYPE_DRM) {
            item.localType = 64
        }

        // With minSize 1024, a 500-byte APK is dropped and a 2048-byte one is kept.
        if (applyLimit) {
            if (minSize > 0 && item.size < minSize) {
                return null
            }
        }
        return item
    }
}
