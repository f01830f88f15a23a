/*
 * Loads APK entries from MediaStore through BaseUriLoader: beforeQuery prepares per-load state,
 * createFromCursor turns each row into a MediaFileWrapper or rejects it, and sortItems orders the
 * survivors. A package name is looked up first in an in-memory map, then in a disk cache opened in
 * beforeQuery and closed in sortItems, and finally by AppCacheManager.getPackageName. That name is
 * checked against a freshly fetched installed-package map to apply installFilter. When
 * sizeExcluded is set, files below a BlacklistUtils threshold are dropped. The sort order comes
 * from setSortOrder when one was given, and from saved preferences otherwise.
 */
package com.oplus.filemanager.category.apk.ui

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import app.animation.MediaUris
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.jakewharton.disklrucache.DiskLruCache
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.AppCacheManager
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import data.MediaFileWrapper
import filemanager.loader.BaseUriLoader
import java.io.File
import java.util.HashMap
import java.util.Locale

/**
 * installFilter 1 keeps only installed packages, 0 keeps only uninstalled ones, and any other
 * value keeps both. storageFileLevel switches the saved-preference sort to the picker key.
 */
class ApkLoader(
    context: Context,
    uri: Uri?,
    private val selectionSql: String?,
    private val installFilter: Int,
    private val sizeExcluded: Boolean,
    private val storageFileLevel: Boolean = false
) : BaseUriLoader(context) {

    companion object {
        private const val TAG = "ApkLoader"
        /**
         * createFromCursor reads these columns by position 0 to 6, so their order must match.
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

    private var diskCache: DiskLruCache? = null

    private var mNeedReload = true

    /**
     * Maps a cache key to its package name. It is created once and kept across loads, so later
     * loads skip the disk cache and parsing for files already seen.
     */
    private var mPackageMap: HashMap<String, String>? = null

    private var mInstalledMap: HashMap<String, Boolean>? = null

    /**
     * A value of zero or below disables the size filter in createFromCursor.
     */
    private val sizeThreshold: Int = BlacklistUtils.getCategoryOfType(16)

    /**
     * -1 means no explicit order was set, so sortItems falls back to the saved preferences.
     */
    private var sortType = -1

    private var sortOrder = -1

    init {
        setLoadUri(uri)
        registerObserver()
    }

    override fun getUri(): Uri {
        // Falls back to the external Files content URI when no load URI was set.
        return getLoadUri() ?: MediaStore.Files.getContentUri("external")
    }

    override fun getObservedUris(): Array<Uri>? {
        return null
    }

    override fun getProjection(): Array<out String> {
        return PROJECTION
    }

    override fun getSelection(): String? {
        // A non-empty selectionSql is used as given, unless the device is on API 30 or later and
        // it mentions media_type=10002, in which case the default query replaces it. A null or
        // empty selection also gets the default.
        selectionSql?.let {
            if (it.isNotEmpty()) {
                return if (AndroidVersionChecks.isAtLeastApi30() && it.contains("media_type=10002")) {
                    MediaStoreQuery.getMediaStoreSql(16, ArrayList())
                } else {
                    it
                }
            }
        }
        return MediaStoreQuery.getMediaStoreSql(16, ArrayList())
    }

    override fun getSelectionArgs2(): Array<String>? = null

    override fun beforeQuery() {
        super.beforeQuery()
        if (mPackageMap == null) {
            mPackageMap = HashMap<String, String>()
        }
        mNeedReload = true
        // The installed-package map is fetched again on every load, so installs and uninstalls
        // since the last load change the filter result.
        mInstalledMap = KtAppUtils.getInstalledPackageMap()
        // Disk cache of 1 MiB (1024 × 1024 bytes). It is reopened here for every load and closed
        // in sortItems.
        diskCache = AppCacheManager.getDiskLruCache(MyApplication.getContext(), "apk_cache", 1048576L)
    }

    override fun sortItems(list: List<BaseFileBean>): List<BaseFileBean> {
        try {
            // The cache opened in beforeQuery is closed before sorting; a failure to close is only
            // logged and does not stop the load.
            diskCache?.close()
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "sortItems: mDiskLruCache close error, ${e.message}")
        }

        if (sortType != -1) {
            // A sortMode of 0 passed to setSortOrder becomes a descending sort. For example,
            // setSortOrder(x, 0) gives isDesc true.
            SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, 16, sortOrder == 0)
        } else if (storageFileLevel) {
            val context: Context? = MyApplication.getContext()
            val sortType: Int = app.sort.SortPrefs.getSortType(
                context,
                app.sort.SortRecordModeFactory.getPickerCategorySortKey(16)
            )
            val isDesc: Boolean = app.sort.SortPrefs.getSortOrder(
                app.sort.SortRecordModeFactory.getPickerCategorySortKey(16)
            )
            SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, 16, isDesc)
        } else {
            val context: Context? = MyApplication.getContext()
            val sortType: Int = app.sort.SortPrefs.getSortType(
                context,
                app.sort.SortRecordModeFactory.getCategorySortKey(16)
            )
            val isDesc: Boolean = app.sort.SortPrefs.getSortOrder(
                app.sort.SortRecordModeFactory.getCategorySortKey(16)
            )
            SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, 16, isDesc)
        }

        // The sorted list is also passed to the injected ActivityCallbacks when a factory is
        // available.
        val callbacks = Injector.injectFactory<ActivityCallbacks>()
        callbacks?.updateList(list)

        return list
    }

    override fun keyOf(fileBean: BaseFileBean): Any? {
        // The unchecked cast throws ClassCastException for any bean that is not a
        // MediaFileWrapper.
        return getItemKey(fileBean as MediaFileWrapper)
    }

    override fun createFromCursor(cursor: Cursor, mediaUri: Uri?): MediaFileWrapper? {
        val id = cursor.getInt(0)
        val path = cursor.getString(1)
        val displayName = cursor.getString(2)
        val size = cursor.getLong(3)
        // MediaStore stores this value in seconds, so it is scaled to milliseconds. When it is 0
        // the file's own time is used instead, and the result stays 0 if that lookup returns null.
        val dateModified = cursor.getLong(4) * 1000L
        val mimeType = cursor.getString(5)
        var lastModified = 0L
        if (dateModified == 0L) {
            FileLogger.debugWithTag(TAG, "dateModified is 0")
            val fileTime = FileTimeUtil.getFileTimeMillis(path)
            if (fileTime != null) {
                lastModified = fileTime
            }
        } else {
            lastModified = dateModified
        }
        val item = MediaFileWrapper(id, path, displayName, mimeType, size, lastModified, MediaUris.FILES_URI)
        if (BlacklistUtils.isFilteredByType(16, path)) {
            return null
        }
        // Before API 30 each row is checked against the file system: missing files and directories
        // are dropped.
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            if (!JavaFileHelper.exists2(item)) {
                return null
            }
            val itemPath = item.path
            if (itemPath != null && File(itemPath).isDirectory) {
                return null
            }
        }
        // When the format column is null, a directory is recognised from the file itself instead.
        if (cursor.isNull(6)) {
            FileLogger.debugWithTag(TAG, "createFromCursor: format is null")
            val itemPath = item.path
            if (!itemPath.isNullOrEmpty() && File(itemPath).isDirectory) {
                return null
            }
        } else if (cursor.getInt(6) == 12289) {
            // MTP association format, i.e. a directory
            return null
        }
        // The package name is resolved in order: the in-memory map, then the disk cache, then
        // AppCacheManager.getPackageName. It stays null when the key is null or empty.
        val key = AppCacheManager.getCacheKey(item)
        FileLogger.debugWithTag(TAG, "createFromCursor: key\uff1a$key")
        var packageName: String? = null
        if (!key.isNullOrEmpty()) {
            packageName = mPackageMap?.get(key)
            FileLogger.debugWithTag(TAG, "createFromCursor: mPackageMap\uff1a$mPackageMap ,packName $packageName")
            if (TextUtils.isEmpty(packageName)) {
                packageName = AppCacheManager.getPackageNameDiskCache(item, diskCache)
                if (TextUtils.isEmpty(packageName)) {
                    packageName = AppCacheManager.getPackageName(MyApplication.getContext(), item, diskCache)
                }
            }
        }
        val isInstalled: Boolean
        if (!packageName.isNullOrEmpty()) {
            isInstalled = mInstalledMap?.get(packageName) ?: false
            FileLogger.debugWithTag(
                TAG,
                "isInstall: $isInstalled ,packName $packageName ,mInstalledMapSize ${mInstalledMap?.size}"
            )
            // Only non-empty names are remembered. key is non-null here because packageName can
            // only be assigned inside the non-empty-key branch.
            mPackageMap?.put(key!!, packageName)
        } else {
            FileLogger.debugWithTag(TAG, "Failed to parse apk: $key  ${item.path}")
            isInstalled = false
        }
        if (installFilter == 1 && !isInstalled) {
            return null
        }
        if (installFilter == 0 && isInstalled) {
            return null
        }
        // DRM files keep their type, and every other accepted item is retyped to 64.
        if (item.localType != FileTypeHelper.TYPE_DRM) {
            item.localType = 64
        }
        // For example, with sizeExcluded true and a threshold of 1024, a 500-byte file is dropped;
        // with a threshold of 0 the same file is kept.
        return if (!sizeExcluded || sizeThreshold <= 0 || item.size >= sizeThreshold) item else null
    }

    /**
     * The key is the hash of the lowercased path, so paths that differ only in case share a key.
     * The media id is used when the path is null or empty.
     */
    fun getItemKey(item: MediaFileWrapper): Int? {
        val key = item.path
        if (!key.isNullOrEmpty()) {
            return key.lowercase(Locale.getDefault()).hashCode()
        }
        return item.id
    }

    /**
     * Fields read by sortItems on the next load. sortField -1 means none was chosen.
     */
    fun setSortOrder(sortField: Int, sortMode: Int) {
        sortType = sortField
        sortOrder = sortMode
    }
}
