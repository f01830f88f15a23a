/*
 * Builds MediaStore SQL selection strings for file categories, and sends gallery, album and cshot
 * queries to either the R or the Q helper classes depending on DeviceUtils.isAtLeastR. A
 * storage-path exclusion clause is chosen once when the object is initialized and is shared by the
 * selection builders through appendFilterClause. The category count selections are built lazily
 * and cached for the life of the process. The suffix-driven selections are rebuilt on every call
 * from the caller's arguments. getImageTotalCount runs its own query on the images table and also
 * saves the computed size and count through SettingsUtils and OptimizeStatisticsUtil.
 */
package com.velvatra.common.compat

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.compat.compat29.CameraCompatQ
import com.velvatra.common.compat.compat29.GalleryCompatQ
import com.velvatra.common.compat.compat30.CameraCompatR
import com.velvatra.common.compat.compat30.GalleryCompatR
import com.velvatra.common.constants.ArchiveConstants
import com.velvatra.common.helper.DocumentSuffixHelper
import com.velvatra.common.helper.MediaTypeConstants
import com.velvatra.common.utils.AlbumInfo
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.SettingsUtils
import filetype.FileTypeFilters
import gallery.ImageItem
import gallery.ImageItemsWithIndex
import gallery.ImagePage
import kotlin.LazyThreadSafetyMode
import org.apache.commons.io.FilenameUtils
import java.io.File

/**
 * MediaStoreCompat
 */
object MediaStoreCompat {

    private const val TAG = "MediaStoreCompat"

    /**
     * 排除特定存储路径的过滤条件
     */
    private var filterClause = when {
        // The ace-storage check is tested before the R check, so a device matching both gets the
        // ace exclusion. Below R on a non-ace device the clause is empty, and appendFilterClause
        // then adds nothing.
        DeviceUtils.isAceStorageDevice() -> {
            " (_data not like '/storage/ace-999/%')"
        }
        DeviceUtils.isAtLeastR() -> {
            " (_data not like '/storage/emulated/999/%')"
        }
        else -> {
            ""
        }
    }

    /**
     * 默认的我的相册路径
     */
    private val myAlbumPath by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The synchronized lazy computes the path once per process, so a later change to the
        // stored preference is not seen by getDefaultMyAlbumPath.
        computeMyAlbumPath(AppContext.sContext)
    }

    /**
     * 图片查询columns
     */
    private val IMAGE_PROJECTION = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE
    )

    /**
     * 获取默认的我的相册路径
     */
    fun getDefaultMyAlbumPath(): String {
        return myAlbumPath
    }

    /**
     * 格式化获取对应的Sql语句
     * @param categoryType 文件分类类型
     * @param selectionArg 查询参数
     */
    @JvmStatic
    fun getMediaStoreSqlQuery(categoryType: Int, selectionArg: ArrayList<String>): String {
        // Categories 3 and 32 are built fresh from selectionArg on each call, and 16 reuses the
        // cached application selection. Any other category, 1 included, gets only the bare path
        // filter, which may be an empty string.
        val sqlQuery: String = when (categoryType) {
            3 -> {
                getDocumentSqlQuery(selectionArg)
            }
            16 -> {
                applicationSqlQuery
            }
            32 -> {
                buildDisplayNameSelection(selectionArg)
            }
            else -> {
                filterClause
            }
        }
        Logger.debug(TAG, "getMediaStoreSqlQuery categoryType: $categoryType")
        Logger.debug(TAG, "getMediaStoreSqlQuery sql = $sqlQuery")
        return sqlQuery
    }

    /**
     * 相机Sqlquery 参数生成
     * @param bucketIds
     */
    @JvmStatic
    fun joinBucketIds(bucketIds: ArrayList<Long>): String {
        // getImageTotalCount checks for this empty result and then leaves out its NOT IN clause
        // entirely.
        if (bucketIds.isEmpty()) {
            Logger.debug(TAG, "formatSqlQuerySelectionArgument bucketId is empty")
            return ""
        }
        val bucketIdSb = StringBuilder(100)
        for (index in 0 until bucketIds.size - 1) {
            bucketIdSb.append(bucketIds[index])
                .append(",")
        }
        bucketIdSb.append(bucketIds[bucketIds.size - 1])
        return bucketIdSb.toString()
    }

    /**
     * 通过路径获取GalleryId
     * @param galleryPath 相册路径，包含图片或视频
     * @return gallery对应的Id
     */
    @JvmStatic
    fun getGalleryIdForPath(galleryPath: String?): Int {
        // Delegates by platform level and returns whatever getAlbumItemCount reports for the path.
        return if (DeviceUtils.isAtLeastR()) {
            GalleryCompatR.getAlbumItemCount(galleryPath)
        } else {
            GalleryCompatQ.getAlbumItemCount(galleryPath)
        }
    }

    /**
     * 获取所有的相册列表
     */
    @JvmStatic
    fun getAlbums(): ArrayList<AlbumInfo> {
        return if (DeviceUtils.isAtLeastR()) {
            GalleryCompatR.getAlbumSets()
        } else {
            GalleryCompatQ.getAlbumSet()
        }
    }

    /**
     * 通过路径和页数和数量以及排序获取相册列表
     * @param relationPath 相册的路径
     * @param page 开始页数
     * @param pageSize 每页的数量
     * @param sortBy 排序方式
     */
    @JvmStatic
    fun getGalleryQuery(
        relationPath: String, page: Int, pageSize: Int, sortBy: Int
    ): ImagePage {
        return if (DeviceUtils.isAtLeastR()) {
            GalleryCompatR.getAllLocalAlbum(relationPath, page, pageSize, sortBy)
        } else {
            GalleryCompatQ.getAllLocalAlbum(relationPath, page, pageSize, sortBy)
        }
    }

    /**
     * 通过查询条件以及页数为数量获取ImageItem列表
     * @param page 开始页数
     * @param count 每页的数量
     * @param sqlQuery 查询条件
     */
    @JvmStatic
    fun getGalleryQueryByType(
        page: Int, count: Int, sqlQuery: String?
    ): ImagePage {
        return if (DeviceUtils.isAtLeastR()) {
            GalleryCompatR.getImageItems(page, count, sqlQuery)
        } else {
            GalleryCompatQ.getImageFiles(page, count, sqlQuery)
        }
    }

    /**
     * 获取图片的总数量
     */
    @JvmStatic
    fun getImageTotalCount(): Int {
        // cshot 的file数量
        var cshotTotalSize = 0
        // On R and above the selection excludes every cshot bucket, and each such bucket is
        // instead counted as one item through cshotTotalSize. Below R a single query keeps the
        // rows with cshot_id 0, plus one row for each bucket that holds cshot rows.
        val sqlQuery = if (DeviceUtils.isAtLeastR()) {
            val cshotBucketIds = getCameraBucketIds()
            cshotTotalSize = cshotBucketIds.size
            Logger.debug(TAG, "getImageTotalCount cshot size $cshotTotalSize")

            // 排除cshot所在的bucket
            val bucketIdSb = StringBuilder(100)
            val cshotBucketIdsStr = joinBucketIds(cshotBucketIds)
            // With no cshot buckets the builder stays empty, so appendFilterClause adds the path
            // filter without a leading AND.
            if (!TextUtils.isEmpty(cshotBucketIdsStr)) {
                bucketIdSb.append(MediaStore.Images.Media.BUCKET_ID)
                    .append(" NOT IN ")
                    .append("(")
                    .append(cshotBucketIdsStr)
                    .append(")")
            }
            appendFilterClause(bucketIdSb)
            bucketIdSb.toString()
        } else {
            " cshot_id =0 OR (_id IN " + "(SELECT _id FROM images WHERE cshot_id > 0 GROUP BY bucket_id)) "
        }
        // Worked example: with 2 cshot buckets and 10 returned rows, where one row is a .psd file
        // and one has size 0, the count starts at 2 and ends at 2 + 8 = 10. totalSize sums only
        // those 8 rows.
        var totalCount = cshotTotalSize
        var totalSize = 0L
        try {
            val cursor = AppContext.sContext.contentResolver
                .query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, sqlQuery, null, null
                )
            // use closes the cursor even if reading throws. After an exception the count keeps the
            // cshot bucket number plus whatever was added before the failure.
            cursor?.use {
                var imageCount = 0
                while (cursor.moveToNext()) {
                    // Columns are read by index from IMAGE_PROJECTION, where 1 is DATA and 2 is
                    // SIZE, so reordering that array would break these reads.
                    val cursorFilePath = it.getString(1)
                    val cursorFileSize = it.getLong(2)
                    // The extension comes from the file path. PSD files and zero-size rows are
                    // skipped here in code, the same conditions appendPsdFilter and
                    // appendSizeFilter express in SQL.
                    val ext = FilenameUtils.getExtension(cursorFilePath)
                    // 去除.psd格式以及大小为0的文件
                    if (!FileTypeFilters.isExsitSuffixName("psd", ext) && cursorFileSize > 0
                    ) {
                        imageCount++
                        totalSize += cursorFileSize
                    }
                }
                totalCount += imageCount
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getImageTotalCount error: $e")
        }
        Logger.debug(TAG, "getImageTotalCount size: $totalCount ,sqlQuery: $sqlQuery")
        // Size and count are saved even when the query failed, so they reflect the partial totals
        // reached at that point.
        SettingsUtils.saveCategorySize(
            1,
            FileSizeUtils.formatSize(totalSize)
        )
        OptimizeStatisticsUtil.recordCategoryCount(
            1,
            totalCount.toString()
        )
        return totalCount
    }

    /**
     * 插入媒体库数据
     * @param value
     */
    @JvmStatic
    fun insertMedia(value: ContentValues): ImageItemsWithIndex<Int> {
        // Delegates by platform level to getLocalAlbum, passing the ContentValues through
        // unchanged.
        return if (DeviceUtils.isAtLeastR()) {
            GalleryCompatR.getLocalAlbum(value)
        } else {
            GalleryCompatQ.getLocalAlbum(value)
        }
    }

    /**
     * 图片数量的Sql语句
     */
    private val IMAGE_COUNT_SQL_QUERY = lazy {
        // Below R this matches the selection in getImageTotalCount. On R and above it is only the
        // path filter, with no cshot bucket exclusion.
        if (DeviceUtils.isAtLeastR()) {
            filterClause
        } else {
            " cshot_id =0 OR (_id IN " + "(SELECT _id FROM images WHERE cshot_id > 0 GROUP BY bucket_id)) "
        }
    }

    /**
     * 应用程序Sql语句
     */
    private val APPLICATION_COUNT_SQL_QUERY = lazy {
        // On R and above this matches ".apk" anywhere in the display name ('%.apk%'), whereas
        // APPLICATION_SQL_QUERY requires the name to end with .apk. Below R it matches media type
        // 10002 instead of names.
        val sqlSelection = StringBuilder(100)
        if (DeviceUtils.isAtLeastR()) {
            sqlSelection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(".apk")
                .append("%'")
            appendFilterClause(sqlSelection)
        } else {
            sqlSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append("=").append(10002)
        }
        sqlSelection.toString()
    }

    /**
     * 压缩包的Sql语句
     */
    private val ARCHIVE_COUNT_SQL_QUERY = lazy {
        val sqlSelection = StringBuilder(100)
        // Worked example with suffixes [".zip", ".rar"] below R: "media_type=10001 AND
        // (_display_name LIKE '%.zip' OR _display_name LIKE '%.rar')". On R the media-type prefix
        // is absent and the path filter follows instead.
        if (!DeviceUtils.isAtLeastR()) {
            sqlSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append("=").append(10001)
                .append(" AND ")
        }
        sqlSelection.append("(")
        // lastIndex lets the final term close its quote without a trailing OR.
        val lastIndex = ArchiveConstants.ARCHIVE_SUFFIX_NAME.size - 1
        for (index in 0 until ArchiveConstants.ARCHIVE_SUFFIX_NAME.size) {
            sqlSelection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(ArchiveConstants.ARCHIVE_SUFFIX_NAME[index])
            if (index < lastIndex) {
                sqlSelection.append("' OR ")
            } else {
                sqlSelection.append("'")
            }
        }
        sqlSelection.append(")")
        // The path filter is added only on R and above; this branch never appends it below R,
        // whatever filterClause holds.
        if (DeviceUtils.isAtLeastR()) {
            appendFilterClause(sqlSelection)
        }
        sqlSelection.toString()
    }

    /**
     * 文档的Sql语句
     */
    private val DOCUMENT_COUNT_SQL_QUERY = lazy {
        // Unlike the archive count, this always starts with the document media type on every
        // platform level, so the OR group is joined with AND.
        val sqlSelection = StringBuilder(100)
        sqlSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
            .append("=").append(MediaTypeConstants.MEDIA_TYPE_DOCUMENT)
            .append(" AND ")
            .append("(")
        val lastIndex = DocumentSuffixHelper.sDocumentSuffixName.size - 1
        for (index in 0 until DocumentSuffixHelper.sDocumentSuffixName.size) {
            sqlSelection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(DocumentSuffixHelper.sDocumentSuffixName[index])
            if (index < lastIndex) {
                sqlSelection.append("' OR ")
            } else {
                sqlSelection.append("'")
            }
        }
        sqlSelection.append(")")
        if (DeviceUtils.isAtLeastR()) {
            appendFilterClause(sqlSelection)
        }
        sqlSelection.toString()
    }

    /**
     * 获取媒体库的Sql语句
     * @param categoryType
     */
    @JvmStatic
    fun getMediaCountSqlQuery(categoryType: Int): String {
        // Category 1 is handled only here, not in getMediaStoreSqlQuery. Category 32 uses the
        // fixed archive suffix list here, but the caller's suffixes there.
        val sqlQuery: String = when (categoryType) {
            3 -> {
                DOCUMENT_COUNT_SQL_QUERY.value
            }
            16 -> {
                APPLICATION_COUNT_SQL_QUERY.value
            }
            32 -> {
                ARCHIVE_COUNT_SQL_QUERY.value
            }
            1 -> {
                IMAGE_COUNT_SQL_QUERY.value
            }
            else -> {
                filterClause
            }
        }
        Logger.debug(TAG, "getMediaCountSqlQuery categoryType: $categoryType")
        Logger.debug(TAG, "getMediaCountSqlQuery sql = $sqlQuery")
        return sqlQuery
    }

    /**
     * 获取我的相册路径
     * @param context 上下文
     */
    private fun computeMyAlbumPath(context: Context?): String {
        // A null context returns the default path without reading preferences.
        if (context == null) {
            return "DCIM/MyAlbums/"
        }
        var albumSavePath: String? = PreferencesUtils.getString(
            "myalbums_default_path",
            "myalbums_default_path", "DCIM/MyAlbums/"
        )
        Logger.debug(TAG, "getMyAlbumPath path: $albumSavePath")
        // Normalizes the path to be relative with a trailing separator: "/Pictures/Mine" becomes
        // "Pictures/Mine/". Only one leading separator is removed. An empty or null stored value
        // falls back to the default.
        if (!albumSavePath.isNullOrEmpty()) {
            if (albumSavePath.startsWith(File.separator)) {
                albumSavePath = albumSavePath.substring(1)
            }
            if (!albumSavePath.endsWith(File.separator)) {
                albumSavePath += File.separator
            }
        } else {
            albumSavePath = "DCIM/MyAlbums/"
        }
        Logger.debug(TAG, "getMyAlbumPath end path: $albumSavePath")
        return albumSavePath
    }

    /**
     * 追加存储路径的过滤条件
     */
    fun appendFilterClause(builder: StringBuilder) {
        // AND is inserted only when the builder already holds a condition, so this works on both
        // fresh and pre-filled builders.
        if (filterClause.isNotEmpty()) {
            if (builder.isNotEmpty()) {
                builder.append(" AND ")
            }
            builder.append(filterClause)
        }
    }

    /**
     * 追加排除.psd文件的条件
     */
    fun appendPsdFilter(builder: StringBuilder) {
        // Begins with AND, so the builder must already contain a condition or the SQL is invalid.
        builder.append(" AND (_display_name not like '%.psd')")
    }

    /**
     * 追加大小大于0的条件
     */
    fun appendSizeFilter(builder: StringBuilder) {
        // Also begins with AND and has the same precondition as appendPsdFilter.
        builder.append(" AND (_size > 0)")
    }

    /**
     * 根据后缀名构建Sql语句
     * @param selectionArgs 查询参数列表
     */
    private fun buildDisplayNameSelection(selectionArgs: ArrayList<String>): String {
        val sqlSelection = StringBuilder(100)
        // The base condition is the media type below R, or the path filter on R and above.
        if (!DeviceUtils.isAtLeastR()) {
            sqlSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append("=").append(10001)
        } else {
            appendFilterClause(sqlSelection)
        }
        // An empty list returns only the base condition.
        if (selectionArgs.isEmpty()) {
            return sqlSelection.toString()
        }
        // Remembers the base length so the " AND (" opener can be rolled back if every argument is
        // empty.
        val baseLength = sqlSelection.length
        sqlSelection.append(" AND ").append("(")
        var index = 0
        // Blank entries are skipped. For [".zip", "", ".rar"] this appends "_display_name LIKE
        // '%.zip' OR _display_name LIKE '%.rar'". index counts only non-blank entries, so no
        // leading OR appears.
        for (i in selectionArgs) {
            if (TextUtils.isEmpty(i)) {
                continue
            }
            if (index > 0) {
                sqlSelection.append(" OR ")
            }
            sqlSelection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(i)
                .append("'")
            index++
        }
        // No term was written, so the dangling opener is cut off and the base condition returned.
        if (index == 0) {
            sqlSelection.setLength(baseLength)
            return sqlSelection.toString()
        }
        sqlSelection.append(")")
        return sqlSelection.toString()

    }

    /**
     * 获取相机的BucketId
     */
    fun getCameraBucketIds(): ArrayList<Long> {
        return if (DeviceUtils.isAtLeastR()) {
            CameraCompatR.getBucketIdsForCshot()
        } else {
            CameraCompatQ.getCshotBucketIds()
        }
    }

    /**
     * 分类相机数据
     * @param fileList 文件列表
     */
    fun separateCameraFiles(fileList: ArrayList<BaseFileBean>) {
        val noCameraList: ArrayList<BaseFileBean> = ArrayList()
        val cameraList: ArrayList<ImageItem> = ArrayList()
        for (baseFile in fileList) {
            // Only ImageItem entries with a positive cshot id are routed to the camera helper;
            // everything else is kept as is.
            if (baseFile is ImageItem && baseFile.getCshotId() > 0) {
                cameraList.add(baseFile)
            } else {
                noCameraList.add(baseFile)
            }
        }
        // The result keeps the original order of the untouched items, followed by whatever the
        // camera helper returns for the cshot items.
        if (DeviceUtils.isAtLeastR()) {
            noCameraList.addAll(CameraCompatR.getCshotFiles(cameraList))
        } else {
            noCameraList.addAll(CameraCompatQ.getCshotFiles(cameraList))
        }
        // The list passed in is rewritten in place, so callers see the new contents through their
        // own reference.
        fileList.clear()
        fileList.addAll(noCameraList)
    }

    /**
     * 获取相机文件的大小
     * @param cameraFilePath 相机文件的路径
     */
    fun getCameraSizeForKey(cameraFilePath: String?): Long {
        // Always calls CameraCompatR.getCshotId, whatever the platform level.
        return CameraCompatR.getCshotId(cameraFilePath)
    }

    /**
     * 通过参数生成对应文档的Sql语句
     * @param selectionArgs 查询参数列表
     */
    private fun getDocumentSqlQuery(selectionArgs: ArrayList<String>): String {
        val sqlSelection = StringBuilder(100)
        sqlSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
            .append("=").append(MediaTypeConstants.MEDIA_TYPE_DOCUMENT)
        if (DeviceUtils.isAtLeastR()) {
            appendFilterClause(sqlSelection)
        }
        // all returns true for an empty list, so both an empty list and an all-blank list return
        // only the media-type and path condition.
        if (selectionArgs.all { TextUtils.isEmpty(it) }) {
            Logger.debug(TAG, "getDocumentSqlQuery selectionArg is null")
            return sqlSelection.toString()
        }
        // The builder always starts with the media-type term, so this AND is always added.
        if (sqlSelection.isNotEmpty()) {
            sqlSelection.append(" AND ")
        }
        sqlSelection.append("(")
        var index = 0
        for (i in selectionArgs) {
            if (TextUtils.isEmpty(i)) {
                continue
            }
            if (index > 0) {
                sqlSelection.append(" OR ")
            }
            sqlSelection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(i)
                .append("'")
            index++
        }
        sqlSelection.append(")")
        Logger.debug(TAG, "getDocumentSqlQuery selection = $sqlSelection")
        return sqlSelection.toString()
    }

    /**
     * 获取相机的ID
     */
    fun getCameraRecordIds(): ArrayList<Long> {
        // Delegates by platform level and returns the id list from the matching camera helper.
        return if (DeviceUtils.isAtLeastR()) {
            CameraCompatR.getCameraCshotIds()
        } else {
            CameraCompatQ.getCameraCshotBucketIds()
        }
    }

    /**
     * 通过key获取相机的ID
     * @param key 文件key
     */
    fun getCameraIdsByKey(key: String): ArrayList<Long> {
        // The key is passed unchanged to the helper for the current platform level.
        return if (DeviceUtils.isAtLeastR()) {
            CameraCompatR.getMyAlbumCshotIds(key)
        } else {
            CameraCompatQ.getCshotBucketIdsByPath(key)
        }
    }

    /**
     * 应用程序的参数选择
     */
    val applicationSqlQuery: String
        get() = APPLICATION_SQL_QUERY.value

    /**
     * 应用程序的参数选择
     */
    private val APPLICATION_SQL_QUERY = lazy {
        // Unlike APPLICATION_COUNT_SQL_QUERY, the R pattern here is '%.apk', which requires the
        // display name to end with .apk.
        val sqlSelection = StringBuilder(100)
        if (DeviceUtils.isAtLeastR()) {
            sqlSelection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(".apk")
                .append("'")
            appendFilterClause(sqlSelection)
        } else {
            sqlSelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append("=").append(10002)
        }
        sqlSelection.toString()
    }

    /**
     * Wraps an album with a position so albums can be sorted by rank.
     */
    class AlbumRank(val mAlbum: AlbumInfo, private val position: Int) : Comparable<AlbumRank> {
        override fun compareTo(other: AlbumRank): Int {
            // Ascending order: a lower position sorts first, so positions 3 and 1 compare as 2 and
            // rank position 1 ahead.
            return position - other.position
        }
    }

}
