/*
 * Builds MediaStore selection strings and sends album, image and burst ("cshot") queries to one of
 * two backends, chosen by API level: GalleryCompat or CshotAlbumQuery from API 30, and
 * MediaStoreAlbumQuery or CshotMediaQuery below it. Most selections are built from
 * excludedStorageSelection and appendExcludedStorage, so the storage-path and recycle-bin
 * exclusions come with every clause built through them. Category selections are cached in lazy
 * properties on first read. Document and file-name selections are rebuilt on each call from the
 * caller's extension list. countImages is the only method here that runs a content query itself,
 * and it also reports the count and, at most once per five minutes, the summed sizes to
 * statistics.
 */
package app.compat2

import android.content.ContentValues
import android.content.Context
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import app.animation.MediaUris
import app.base.BaseFileBean
import app.category.PathConfig
import app.media.CshotAlbumQuery
import app.media.GalleryCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.RecycleBinPaths
import com.velvatra.common.utils.StatisticsUtils
import compat.CshotMediaQuery
import compat.MediaStoreAlbumQuery
import data.AlbumLoadResult
import data.MediaStoreFileWrapper
import data.WebAlbumLoadResult
import java.io.File

object MediaStoreQuery {

    /**
     * Elapsed-realtime mark of the last size report from countImages. It starts at zero, so the
     * first call made after the device has been up five minutes reports.
     */
    private var lastStatisticsTime: Long = 0
    private const val TAG = "MediaStoreCompat"

    /**
     * Resolved once, on first read. Later changes to the preference are not reflected in this
     * property.
     */
    val myAlbumPath:String by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        getMyAlbumPath(MyApplication.getContext())
    }

    /**
     * Column order matters: countImages reads each row's size through index 2.
     */
    val imageProjection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE,
    )

    /**
     * Fixed at class load from the API level and empty below API 30. Callers that append it must
     * allow for an empty string, as appendExcludedStorage does by skipping the AND.
     */
    private val excludedStorageSelection: String = when {
        AndroidVersionChecks.isAtLeastApi31() -> {
            " (_data not like '/storage/ace-999/%')"
        }
        AndroidVersionChecks.isAtLeastApi30() -> {
            " (_data not like '/storage/emulated/999/%')"
        }
        else -> ""
    }

    /**
     * From API 30, countImages does the burst filtering by excluding bucket ids, so this is only
     * the storage filter. Below API 30 the clause keeps rows with cshot_id 0 plus one _id per
     * bucket among rows with cshot_id above 0, so each burst group counts once.
     */
    private val cshotSelection: String by lazy {
        if (AndroidVersionChecks.isAtLeastApi30()) {
            excludedStorageSelection
        } else {
            " (cshot_id =0 OR (_id IN (SELECT _id FROM images WHERE cshot_id > 0 GROUP BY bucket_id))) "
        }
    }

    /**
     * Matches .apk anywhere in the display name, unlike apkExactSelection, which needs it at the
     * end. Below API 30 both use the same media-type test.
     */
    private val apkLikeSelection: String by lazy {
        val builder = StringBuilder(100)
        if (AndroidVersionChecks.isAtLeastApi30()) {
            builder.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE '%.apk%'")
            appendExcludedStorage(builder)
        } else {
            builder.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=")
                .append(10002)
        }
        builder.toString()
    }

    private val apkExactSelection: String by lazy {
        val builder = StringBuilder(100)
        if (AndroidVersionChecks.isAtLeastApi30()) {
            builder.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE '%.apk'")
            appendExcludedStorage(builder)
        } else {
            builder.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=")
                .append(10002)
        }
        builder.toString()
    }

    /**
     * Builds an OR of suffix matches over PathConfig.archiveExtensions inside parentheses. For
     * entries .zip and .rar it gives (_display_name LIKE '%.zip' OR _display_name LIKE '%.rar').
     * Below API 30 a media-type test and AND come first; from API 30 the storage exclusion is
     * appended after.
     */
    private val extensionSelection: String by lazy {
        val builder = StringBuilder(100)
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            builder.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=")
                .append(10001).append(" AND ")
        }
        builder.append("(")
        val extensions = PathConfig.archiveExtensions
        val lastIndex = extensions.size - 1
        for (i in 0 until extensions.size) {
            val extension = PathConfig.archiveExtensions[i]
            builder.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE '%")
                .append(extension)
            // The last entry only closes its quote, so no OR trails the list.
            if (i < lastIndex) {
                builder.append("' OR ")
            } else {
                builder.append("'")
            }
        }
        builder.append(")")
        if (AndroidVersionChecks.isAtLeastApi30()) {
            appendExcludedStorage(builder)
        }
        builder.toString()
    }

    /**
     * Uses the full built-in document extension list. getDocumentSql therefore takes its combined
     * OFD-plus-extension path whenever that list has several entries including .ofd.
     */
    private val documentSelection: String by lazy {
        getDocumentSql(FileTypeHelper.DOCUMENT_EXTENSIONS.toList())
    }

    /**
     * The paging and sort arguments go unchanged to the backend for the current API level.
     */
    @JvmStatic
    fun buildImageQuery(pageNo: Int, pageSize: Int, sortOrder: String?): WebAlbumLoadResult {
        return if (AndroidVersionChecks.isAtLeastApi30()) {
            GalleryCompat.getImageItems(pageNo, pageSize, sortOrder)
        } else {
            MediaStoreAlbumQuery.getImageFiles(pageNo, pageSize, sortOrder)
        }
    }

    // image count query
    @JvmStatic
    fun countImages(): Int {
        // From API 30, size starts at the number of burst buckets and the query excludes those
        // buckets, so each bucket counts as one image: 3 buckets plus 100 other matching rows
        // gives 103. Below API 30 the cshot_id subquery does this grouping in SQL, and size starts
        // at 0.
        var sqlQuery = ""
        var size = 0
        if (AndroidVersionChecks.isAtLeastApi30()) {
            val bucketList = getBucketList()
            size = bucketList.size
            FileLogger.debugWithTag(TAG, "getImageTotalCount cshot size $size")
            val selection = java.lang.StringBuilder(100)
            val bucketId = formatSqlQuerySelectionArgument(bucketList)
            // With no burst buckets the NOT IN clause is skipped. appendExcludedStorage then adds
            // no leading AND, because the builder is still empty.
            if (!TextUtils.isEmpty(bucketId)) {
                selection.append(MediaStore.Files.FileColumns.BUCKET_ID)
                    .append(" NOT IN ").append("(")
                    .append(bucketId)
                    .append(")")
            }
            appendExcludedStorage(selection)
            appendExcludedDocumentTypes(selection)
            // The single ? is bound to "0" below, so only rows with a size above zero are counted.
            selection.append(" AND ").append(MediaStore.Images.ImageColumns.SIZE).append(" > ?")
            sqlQuery = selection.toString()
        } else {
            val selection = java.lang.StringBuilder(100)
            selection.append(" (cshot_id")
                .append(" =0 OR (")
                .append(MediaStore.Files.FileColumns._ID)
                .append(" IN (SELECT ")
                .append(MediaStore.Files.FileColumns._ID)
                .append(" FROM ")
                .append("images")
                .append(" WHERE ")
                .append("cshot_id")
                .append(" > 0 GROUP BY ")
                .append(MediaStore.Files.FileColumns.BUCKET_ID)
                .append("))) ")
            appendExcludedDocumentTypes(selection)
            selection.append(" AND ").append(MediaStore.Images.ImageColumns.SIZE).append(" > ?")
            sqlQuery = selection.toString()
        }
        try {
            FileLogger.debugWithTag(TAG, "getImageTotalCount start uri $sqlQuery")
            val projection: Array<String> = imageProjection
            val selectionArgs = arrayOf("0")
            // A null cursor leaves size at the bucket count. Any exception is logged, and the
            // method still reports and returns whatever it has counted.
            MyApplication.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                sqlQuery, selectionArgs, null
            )?.use {
                FileLogger.debugWithTag(TAG, "getImageTotalCount cursorCount ${it.count}")
                size += it.count
                // Limits the size report to once per five minutes of elapsed time. The cursor
                // count was already read, and iteration starts before the first row, so every
                // row's size is summed.
                if (SystemClock.elapsedRealtime() - lastStatisticsTime > 5 * 60 * 1000L) {
                    FileLogger.debugWithTag(TAG, "getImageTotalCount statisticsCategoryMemorySize")
                    lastStatisticsTime = SystemClock.elapsedRealtime()
                    var sizeSum = 0L
                    while (it.moveToNext()) {
                        sizeSum += it.getLong(2)
                    }
                    val formattedSize: String = FeatureUtils.formatByteSize(sizeSum)
                    StatisticsUtils.reportDailySizeCategory(1, formattedSize)
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getImageTotalCount error: $e")
        }
        FileLogger.debugWithTag(TAG, "getImageTotalCount size: $size ,sqlQuery: $sqlQuery")
        OptimizeStatisticsUtil.reportCategoryFileCount(1, size.toString())
        return size
    }

    @JvmStatic
    fun buildInsertMedia(value: ContentValues, mimeTypes: Array<String>?): AlbumLoadResult {
        return if (mimeTypes != null && !mimeTypes.contains("*/*") && !mimeTypes.contains("image/*")){
            if (AndroidVersionChecks.isAtLeastApi30()) {
                GalleryCompat.getLocalAlbum(value, mimeTypes)
            } else {
                MediaStoreAlbumQuery.getLocalAlbum(value, mimeTypes)
            }
        } else {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                GalleryCompat.getLocalAlbum(value, null)
            } else {
                MediaStoreAlbumQuery.getLocalAlbum(value, null)
            }
        }
    }

    // category media count query sql
    @JvmStatic
    fun getMediaCountSql(category: Int): String {
        // Categories 1, 32, 3 and 16 use their cached selections, and any other value gets only
        // the storage filter. The result always ends with the size condition from withSizeFilter:
        // an empty selection below API 30 becomes " (_size > 0)".
        val categoryType = when (category) {
            1 -> cshotSelection
            32 -> extensionSelection
            3 -> documentSelection
            16 -> apkLikeSelection
            else -> excludedStorageSelection
        }
        var sql = withSizeFilter(categoryType)
        FileLogger.debugWithTag(TAG, "getMediaCountSqlQuery categoryType: $category")
        FileLogger.debugWithTag(TAG, "getMediaCountSqlQuery sql = $sql")
        return sql
    }

    // media store sql query for the given category and selection args
    @JvmStatic
    fun getMediaStoreSql(
        fileCategory: Int,
        selectionArg: ArrayList<String>,
    ): String {
        // Unlike getMediaCountSql, no size condition is added and category 16 uses the exact .apk
        // suffix. Categories 32 and 3 are rebuilt from selectionArg on every call.
        val sql = when (fileCategory) {
            32 -> getFileNameSelection(selectionArg)
            16 -> apkExactSelection
            3 -> getDocumentSql(selectionArg)
            else -> excludedStorageSelection
        }
        FileLogger.debugWithTag(TAG, "getMediaStoreSqlQuery categoryType: $fileCategory")
        FileLogger.debugWithTag(TAG, "getMediaStoreSqlQuery sql = $sql")
        return sql
    }

    fun getMyAlbumPath(context: Context? = MyApplication.getAppContext()):String {
        // Without a context, the default relative path is returned without reading preferences.
        if (context == null) {
            return "DCIM/MyAlbums/"
        }
        var path = PreferenceUtils.getString(
            "myalbums_default_path",
            "myalbums_default_path", "DCIM/MyAlbums/"
        )
        FileLogger.debugWithTag(TAG, "getMyAlbumPath path: $path")
        // Normalises to a relative path with one trailing separator: "/Pictures/Albums" becomes
        // "Pictures/Albums/". Only one leading separator is removed. A null or empty preference
        // falls back to the default.
        if (path != null && path.isNotEmpty()) {
            if (path.startsWith(File.separator)) {
                path = path.substring(1)
            }
            path = if (path.endsWith(File.separator)) {
                path
            } else {
                path + File.separator
            }
        } else {
            path = "DCIM/MyAlbums/"
        }
        FileLogger.debugWithTag(TAG, "getMyAlbumPath end path: $path")
        return path
    }

    /**
     * Each exclusion starts with AND, so the builder must already hold a condition.
     */
    fun appendExcludedDocumentTypes(builder: StringBuilder) {
        appendNotLikeExtension(builder, "psd")
        appendNotLikeExtension(builder, "dwg")
        appendNotLikeExtension(builder, "dxf")
    }


    fun appendNotLikeExtension(builder: StringBuilder, format: String) {
        builder.append(" AND (_display_name not like '%.$format')")
    }

    /**
     * Returns a separate OFD name clause only when the list has more than one entry and one of
     * them is .ofd. A list holding only .ofd is handled by getOfdOnlySelection, and this method
     * returns null for it.
     */
    private fun getOfdSelection(selectionArg: List<String?>): String? {
        if (selectionArg.isEmpty()) {
            return null
        }
        if (selectionArg.size > 1 && selectionArg.contains(".ofd")) {
            FileLogger.debugWithTag(TAG, "getOfdSqlQueryIfHasOFD")
            StringBuilder().apply {
                append("(")
                append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                append(" LIKE ")
                append("'%.ofd'")
                append(")")
                if (AndroidVersionChecks.isAtLeastApi30()) {
                    appendExcludedStorage(this)
                }
                return this.toString()
            }
        }
        return null
    }

    /**
     * Tests media_type against MediaUris.QUERY_FLAG and ORs a suffix match for each non-empty
     * entry. When other entries exist it drops the first .ofd, because getOfdSelection covers it.
     * If every entry is empty, the length is reset to baseLength, which removes the dangling " AND
     * (" and leaves only the media-type and storage part.
     */
    private fun getDocumentExtensionSelection(selectionArg: List<String?>): String? {
        if (selectionArg.isEmpty()) {
            return null
        }

        val fillOfdArg: MutableList<String?> = ArrayList(selectionArg)
        if (fillOfdArg.size > 1 && fillOfdArg.contains(".ofd")) {
            fillOfdArg.remove(".ofd")
        }
        val whereClause = StringBuilder(100)
        whereClause.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=")
            .append(MediaUris.QUERY_FLAG)
        if (AndroidVersionChecks.isAtLeastApi30()) {
            appendExcludedStorage(whereClause)
        }
        val baseLength = whereClause.length
        if (whereClause.isNotEmpty()) whereClause.append(" AND ")
        whereClause.append("(")
        var index = 0
        for (format in fillOfdArg) {
            if (TextUtils.isEmpty(format)) continue
            if (index > 0) {
                whereClause.append(" OR ")
            }
            whereClause.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE ")
                .append("'%$format'")
            index++
        }
        if (index == 0) {
            whereClause.setLength(baseLength)
            return whereClause.toString()
        }
        whereClause.append(")")
        return whereClause.toString()
    }

    /**
     * Adds AND only after existing text, so this can start a selection or extend one.
     */
    fun appendSizeCondition(builder: StringBuilder) {
        builder.apply {
            if (isNotEmpty()) {
                append(" AND")
            }
            append(" (").append(MediaStore.MediaColumns.SIZE).append(" > 0)")
        }
    }


    /**
     * The AND is added only when both the builder and the path filter are non-empty. The
     * RecycleBinPaths clause is appended in every case, as returned, with no separator added here.
     */
    fun appendExcludedStorage(builder: StringBuilder) {
        val hasSelection = excludedStorageSelection.isNotEmpty()
        if (hasSelection) {
            if (builder.isNotEmpty()) {
                builder.append(" AND ")
            }
            builder.append(excludedStorageSelection)
        }
        builder.append(RecycleBinPaths.getExcludedPathsClause())
    }


    /**
     * Null and empty selections both give only the size condition.
     */
    fun withSizeFilter(selection: String?): String {
        val builder = if (selection.isNullOrEmpty()) {
            StringBuilder()
        } else {
            StringBuilder(selection)
        }
        appendSizeCondition(builder)
        return builder.toString()
    }


    /**
     * Starts with a media-type test below API 30 and with the storage exclusion from API 30. It
     * then ANDs an OR of suffix matches over the non-empty entries: [.zip, .7z] adds AND
     * (_display_name LIKE '%.zip' OR _display_name LIKE '%.7z'). An empty list, or one with only
     * empty entries, returns the base clause alone.
     */
    private fun getFileNameSelection(selectionArg: ArrayList<String>): String {
        val resultBuilder = java.lang.StringBuilder(100)
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            resultBuilder.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=")
                .append(10001)
        } else {
            appendExcludedStorage(resultBuilder)
        }

        if (selectionArg.isEmpty()) {
            return resultBuilder.toString()
        }
        val baseLength = resultBuilder.length
        resultBuilder.append(" AND ").append("(")
        var i = 0
        for (suffix in selectionArg) {
            if (TextUtils.isEmpty(suffix)) {
                continue
            }
            if (i > 0) {
                resultBuilder.append(" OR ")
            }
            resultBuilder.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE '%")
                .append(suffix).append("'")
            i++
        }
        if (i == 0) {
            resultBuilder.setLength(baseLength)
            return resultBuilder.toString()
        }
        resultBuilder.append(")")
        return resultBuilder.toString()
    }

    /**
     * Burst bucket ids, which countImages excludes from its query and counts once each.
     */
    private fun getBucketList(): ArrayList<Long> {
        return if (AndroidVersionChecks.isAtLeastApi30()) {
            CshotAlbumQuery.getCshotBucketIds()
        } else {
            CshotMediaQuery.queryCshotBucketIds()
        }
    }


    /**
     * Replaces the list's contents in place. Wrappers with a duration above zero go to the burst
     * backend, and whatever it returns is appended after all the other entries, so the relative
     * order changes.
     */
    fun separateByBucket(fileList: ArrayList<BaseFileBean>) {
        val cshotMediaList = ArrayList<BaseFileBean>()
        val normalFileList = ArrayList<BaseFileBean>()
        fileList.forEach {
            if (it is MediaStoreFileWrapper && it.duration > 0) {
                cshotMediaList.add(it)
            } else normalFileList.add(it)
        }
        if (AndroidVersionChecks.isAtLeastApi30()) {
            normalFileList.addAll(CshotAlbumQuery.getCshotFiles(cshotMediaList))
        } else {
            normalFileList.addAll(CshotMediaQuery.queryCshotFiles(cshotMediaList))
        }
        fileList.clear()
        fileList.addAll(normalFileList)
    }

    /**
     * Unlike the neighbouring helpers, this does not branch on API level.
     */
    fun getBucketId(path: String): Long {
        return CshotAlbumQuery.getCshotIdFromPath(path)
    }

    /**
     * Orders keys by ascending sortOrder; mAlbum plays no part in the comparison.
     */
    class AlbumSortKey(val mAlbum: MediaItem, private val sortOrder: Int) :
        Comparable<AlbumSortKey> {

        override fun compareTo(other: AlbumSortKey): Int {
            return sortOrder - other.sortOrder
        }
    }

    fun getAllBuckets(): ArrayList<Long> {
        return if (AndroidVersionChecks.isAtLeastApi30()) {
            CshotAlbumQuery.getCshotIds()
        } else {
            CshotMediaQuery.queryCameraCshotBucketIds()
        }
    }

    fun getBucketsByKey(key: String): ArrayList<Long> {
        return if (AndroidVersionChecks.isAtLeastApi30()) {
            CshotAlbumQuery.getMyAlbumCshotIds(key)
        } else {
            CshotMediaQuery.queryBucketIdsByPath(key)
        }
    }

    /**
     * Joins ids with commas for a SQL IN list: [5, 7, 9] gives "5,7,9". An empty list gives an
     * empty string, which countImages reads as a signal to skip its NOT IN clause.
     */
    @JvmStatic
    fun formatSqlQuerySelectionArgument(bucketIds: ArrayList<Long>): String {
        if (bucketIds.isEmpty()) {
            FileLogger.debugWithTag(TAG, "formatSqlQuerySelectionArgument bucketId is empty")
            return ""
        }
        val builder = StringBuilder(100)
        for (i in 0 until bucketIds.size - 1) {
            builder.append(bucketIds[i]).append(",")
        }
        builder.append(bucketIds[bucketIds.size - 1])
        return builder.toString()
    }

    /**
     * Builds one of three shapes. An empty list gives only the media-type and storage test, and
     * exactly [.ofd] gives only the OFD name match. Otherwise an OFD clause and an extension
     * clause are ORed, each in parentheses: [.pdf, .ofd] yields ((_display_name LIKE '%.ofd')…) OR
     * (media_type=…AND (_display_name LIKE '%.pdf')). Without .ofd, only the extension clause
     * appears, wrapped.
     */
    private fun getDocumentSql(selectionArg: List<String>): String {
        val emptySelection = getEmptyDocumentSelection(selectionArg)
        if (emptySelection != null) return emptySelection

        val onlyOfdSelection = getOfdOnlySelection(selectionArg)
        if (onlyOfdSelection != null) return onlyOfdSelection

        val selection = StringBuilder(100)
        val ofdSelection = getOfdSelection(selectionArg)
        if (ofdSelection != null) {
            selection.append("(").append(ofdSelection).append(")")
        }
        val extensionSelection = getDocumentExtensionSelection(selectionArg)
        if (extensionSelection != null) {
            if (ofdSelection != null) {
                selection.append(" OR ")
            }
            selection.append("(").append(extensionSelection).append(")")
        }

        FileLogger.debugWithTag(TAG, "getDocumentSqlQuery selection = $selection")
        return selection.toString()
    }

    /**
     * Non-null only for an empty list, which tells getDocumentSql to stop there.
     */
    private fun getEmptyDocumentSelection(selectionArg: List<String>): String? {
        if (selectionArg.isEmpty()) {
            FileLogger.debugWithTag(TAG, "getDocumentSqlQueryIfEmpty selectionArg is empty")
            val selection = StringBuilder(100)
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=").append(MediaUris.QUERY_FLAG)
            if (AndroidVersionChecks.isAtLeastApi30()) {
                appendExcludedStorage(selection)
            }

            return selection.toString()
        }
        return null
    }

    /**
     * Non-null only when the list is exactly [.ofd]. The result matches names ending in .ofd with
     * no media-type test.
     */
    private fun getOfdOnlySelection(selectionArg: List<String>): String? {
        if (selectionArg.isEmpty() || selectionArg.size != 1) {
            return null
        }
        if (!selectionArg.contains(".ofd")) {
            return null
        }

        val selection = StringBuilder(100)
        selection.append("(")
        selection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
        selection.append(" LIKE ")
        selection.append("'%.ofd'")
        selection.append(")")
        if (AndroidVersionChecks.isAtLeastApi30()) {
            appendExcludedStorage(selection)
        }

        return selection.toString()
    }

    @JvmStatic
    fun getMimeTypeList(mimeTypes: Array<String>? = null): ArrayList<MediaItem> {
        // Same wildcard rule as buildInsertMedia: null or a wildcard array means no filter for the
        // backend.
        return if (mimeTypes != null && !mimeTypes.contains("*/*") && !mimeTypes.contains("image/*")) {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                GalleryCompat.getAlbumSet(mimeTypes)
            } else {
                MediaStoreAlbumQuery.getAlbumSets(mimeTypes)
            }
        } else {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                GalleryCompat.getAlbumSet(null)
            } else {
                MediaStoreAlbumQuery.getAlbumSets(null)
            }
        }
    }

    @JvmStatic
    fun getMediaType(bucketId: String): Int {
        // Returns the backend's item count for the album with this bucket id.
        return if (AndroidVersionChecks.isAtLeastApi30()) {
            GalleryCompat.getAlbumItemCount(bucketId)
        } else {
            MediaStoreAlbumQuery.getAlbumItemCount(bucketId)
        }
    }

    @JvmStatic
    fun buildRelationQuery(
        relationPath: String,
        limit: Int,
        sourceType: Int,
        timeStamp: Int): WebAlbumLoadResult {
        // The path, limit, source type and timestamp go unchanged to the backend for the API
        // level.
        return if (AndroidVersionChecks.isAtLeastApi30()) {
            GalleryCompat.getAllLocalAlbum(relationPath, limit, sourceType, timeStamp)
        } else {
            MediaStoreAlbumQuery.getAllLocalAlbums(relationPath, limit, sourceType, timeStamp)
        }
    }
}
