/*
 * Reads image records from the platform MediaStore through ContentResolver bundle queries and
 * turns them into album lists, per-album file lists, paged image lists and item counts. Per-album
 * calls sort a relative path into one of four kinds: album-root, camera, screenshot or plain. Each
 * builds a relative_path selection with one or two placeholders plus shared exclusions and runs it
 * through batchQuery, which pages with LIMIT/OFFSET and joins the pages. The album list takes two
 * passes: getDateModifiedSelection collects each folder's newest date_modified, then getAlbumSet
 * queries those values grouped by folder and collectAlbums splits the rows into three groups. Both
 * projections fix the column positions that every reader relies on.
 */
package app.media

import com.velvatra.common.utils.OrderedData
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore.Images
import app.compat2.MediaStoreQuery
import app.sort.SortPrefs
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.FolderNoteConfig
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.WhiteListManager
import data.AlbumLoadResult
import data.MediaStoreFileWrapper
import data.WebAlbumLoadResult
import file.cad.CadFileTypes
import java.io.File
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.LazyThreadSafetyMode
import org.apache.commons.io.FilenameUtils

@Suppress("LongParameterList")
object GalleryCompat {

    /**
     * Column order is a contract, because addItem and fillLocalAlbum read by position: 0 _ID, 1
     * DATA, 2 DATE_TAKEN, 3 RELATIVE_PATH, 4 ORIENTATION, 5 SIZE, 6 DATE_MODIFIED, 7 DISPLAY_NAME.
     * MIME_TYPE at 8 is fetched but not read here. Inserting a column before the end shifts every
     * index and feeds wrong values into MediaStoreFileWrapper.
     */
    val imageProjection = arrayOf(
        Images.ImageColumns._ID,
        Images.ImageColumns.DATA,
        Images.ImageColumns.DATE_TAKEN,
        Images.ImageColumns.RELATIVE_PATH,
        Images.ImageColumns.ORIENTATION,
        Images.ImageColumns.SIZE,
        Images.ImageColumns.DATE_MODIFIED,
        Images.ImageColumns.DISPLAY_NAME,
        Images.ImageColumns.MIME_TYPE
    )

    /**
     * Built once, on first use, from the text returned by MediaStoreQuery.getMyAlbumPath(). That
     * text is inserted as raw regex, so any regex metacharacters in it act as such. Callers use
     * matches(), so the whole path must fit, ignoring case. Group 1 is that prefix, group 2
     * exactly one folder name with its trailing slash, and group 3 an optional "Cshot/<n>/" where
     * n starts with 1-9. For the prefix followed by "Trip/Cshot/12/", group 2 is "Trip/", and
     * callers join group 1 and group 2 to drop the Cshot tail.
     */
    val albumPathPattern: Pattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Pattern.compile(
            StringBuilder(100).append("(?i)(")
                    .append(MediaStoreQuery.getMyAlbumPath())
                    .append(")([^/]+/)(Cshot/[1-9][0-9]*/)?").toString()
        )
    }

    /**
     * Matches only the camera folder itself or one Cshot subfolder directly below it, ignoring
     * case. "DCIM/Camera/" and "dcim/camera/Cshot/3/" match; "DCIM/Camera/Cshot/0/" and
     * "DCIM/Camera/Sub/" do not. Every matching path is treated as the single "DCIM/Camera/"
     * album.
     */
    val cameraPathPattern: Pattern by lazy {
        Pattern.compile("(?i)(DCIM/Camera/)(Cshot/[1-9][0-9]*/)?")
    }

    /**
     * Grouping by relative_path makes the provider return one row per folder, which is why
     * albumProjection asks for MAX aggregates of the date columns. No selection arguments are set
     * here, so the selection passed in must not contain ? placeholders.
     */
    fun buildAlbumArgs(selection: String, sortOrder: String): Bundle {
        return Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, "relative_path")
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }
    }

    /**
     * Expects the cursor to sit on a valid row laid out like imageProjection. The bucket id is
     * derived from the row's RELATIVE_PATH only when withBucketId is true; otherwise it is 0.
     * Values are passed in the order the MediaStoreFileWrapper constructor takes them, which
     * differs from the column order: DATE_TAKEN comes first and the int _ID fifth.
     */
    fun addItem(
        cursor: Cursor, list: ArrayList<MediaStoreFileWrapper>, withBucketId: Boolean = false
    ) {
        val mediaStoreFileWrapper = MediaStoreFileWrapper(
            cursor.getLong(2),
            cursor.getString(1),
            if (withBucketId) MediaStoreQuery.getBucketId(cursor.getString(3)) else 0L,
            cursor.getInt(4),
            cursor.getInt(0),
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getString(7)
        )
        list.add(mediaStoreFileWrapper)
    }

    /**
     * Counts the entries of one album: the number of buckets MediaStoreQuery reports for an
     * album-root or camera path, plus the image rows for the normalized path that are not CAD
     * files and have a positive size. A null or empty path returns 0. For example, an album-root
     * path with 2 buckets and 10 images, one of them 0 bytes, gives 2 + 9 = 11.
     */
    fun getAlbumItemCount(relativePath: String?): Int {
        var cShotItemCount = 0
        if (relativePath.isNullOrEmpty()) {
            FileLogger.debugWithTag(TAG, "getAlbumItemCount relativePath is empty")
            return 0
        }
        FileLogger.debugWithTag(TAG, "新增：getAlbumItemCount relativePath is $relativePath")
        var realRelativePath = relativePath
        var selectionBuilder = StringBuilder(100)
        val matcher = albumPathPattern.matcher(realRelativePath)
        // Branches are tried in order and the first match wins, so a path under the album root
        // never reaches the camera or screenshot cases. The branch that runs decides both the
        // selection text and, through realRelativePath, the bind arguments chosen below.
        when {
            matcher.matches() -> {
                val part1 = matcher.group(1) ?: return 0
                // Joining group 1 and group 2 drops any Cshot tail, so a Cshot subfolder and its
                // parent folder are counted as the same album.
                realRelativePath = part1 + matcher.group(2)
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                // The bucket lookup uses the stripped path, and its size still counts when the
                // file query later fails.
                val bucketList = MediaStoreQuery.getBucketsByKey(realRelativePath)
                cShotItemCount = bucketList.size
                FileLogger.debugWithTag(TAG, "getAlbumItemCount relativePath1: $relativePath cshotItemCount:$cShotItemCount")
            }

            cameraPathPattern.matcher(realRelativePath).matches() -> {
                realRelativePath = "DCIM/Camera/"
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                // For the camera album, every bucket returned by getAllBuckets() is counted, not a
                // path-filtered subset.
                var bucketList = MediaStoreQuery.getAllBuckets()
                cShotItemCount = bucketList.size
                FileLogger.debugWithTag(TAG, "getAlbumItemCount relativePath2: $relativePath cShotItemCount:$cShotItemCount")
            }

            // 截图相册需要同时匹配 DCIM/Screenshots/ 和 Pictures/Screenshots/，
            // 否则按单个 relative_path 查询只会返回其中一侧的文件。
            realRelativePath.startsWith("DCIM/Screenshots/", ignoreCase = true) ||
                realRelativePath.startsWith("Pictures/Screenshots/", ignoreCase = true) ||
                realRelativePath.startsWith("Pictures/Screenshots/", ignoreCase = true) -> {
                // Screenshot subfolders also start with these prefixes, so each of them collapses
                // to "Pictures/Screenshots/". That exact value is what makes the argument block
                // below bind two paths to the two placeholders.
                realRelativePath = "Pictures/Screenshots/"
                selectionBuilder.apply {
                    append("(")
                    append("relative_path")
                    append(" COLLATE NOCASE ")
                    append(" = ? OR ")
                    append("relative_path")
                    append(" COLLATE NOCASE ")
                    append(" = ?")
                    append(")")
                }
                FileLogger.debugWithTag(TAG, "getAlbumItemCount relativePath3: $relativePath (merged screenshots)")
            }

            else -> {
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                FileLogger.debugWithTag(TAG, "getAlbumItemCount relativePath3: $realRelativePath")
            }
        }
        // Appended after the branch-specific clause so the same exclusion applies to all four path
        // kinds.
        MediaStoreQuery.appendExcludedStorage(selectionBuilder)
        FileLogger.debugWithTag(TAG, "getAlbumItemCount selection: $selectionBuilder")
        try {
            val bundle = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString())
                // The number of arguments must equal the number of ? in the selection: two for the
                // merged screenshot clause, one otherwise.
                putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    when (realRelativePath) {
                        "Pictures/Screenshots/" ->
                            arrayOf("Pictures/Screenshots/", "DCIM/Screenshots/")
                        else -> arrayOf(realRelativePath)
                    }
                )
            }
            // Only _ID, DATA and SIZE are fetched. Rows are counted here rather than with COUNT(*)
            // because the extension and size tests run on the file path in Kotlin.
            MyApplication.context.contentResolver.query(
                Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(Images.Media._ID, Images.Media.DATA, Images.Media.SIZE),
                bundle,
                null
            )?.use { cursor ->
                var fileCount = 0
                while (cursor.moveToNext()) {
                    val filePath = cursor.getString(1)
                    val extension = FilenameUtils.getExtension(filePath)
                    val size = cursor.getLong(2)
                    // This is the same test fillLocalAlbum applies before adding an item, so the
                    // count follows the same rule as the album's loaded file list.
                    if (CadFileTypes.isCadExtension(extension).not() && size > 0) {
                        fileCount++
                    }
                }
                val count = cShotItemCount + fileCount
                FileLogger.debugWithTag(TAG, "getAlbumItemCount count:$count cShotItemCount:$cShotItemCount fileCount:$fileCount")
                // Returning from inside use closes the cursor before the value leaves the method.
                return count
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getAlbumItemCount query: $selectionBuilder")
        }
        // Reached when the query throws or the resolver returns no cursor; the result is then the
        // bucket count alone.
        FileLogger.debugWithTag(TAG, "getAlbumItemCount cShotItemCount:$cShotItemCount")
        return cShotItemCount
    }

    // 排序类型：0 按名称，20 按拍摄时间，其余按修改时间
    fun getSortOrder(sortType: Int): String {
        // The returned text goes verbatim into QUERY_ARG_SQL_SORT_ORDER. Type 9 is listed
        // separately but yields the same order as the default branch, and every order is
        // descending.
        return when (sortType) {
            0 ->
                Images.ImageColumns.DISPLAY_NAME + " DESC"

            9 ->
                Images.ImageColumns.DATE_MODIFIED + " DESC"

            20 ->
                Images.ImageColumns.DATE_TAKEN + " DESC"

            else -> Images.ImageColumns.DATE_MODIFIED + " DESC"
        }
    }

    /**
     * Read from SortPrefs under the "album" key on every access, so a changed preference takes
     * effect on the next buildQueryArgs call with no cache to clear.
     */
    val albumSortOrder: String
        get() {
            val appContext = MyApplication.context
            val sortType = SortPrefs.getSortType(appContext, "album")
            return getSortOrder(sortType)
        }

    /**
     * Returns an empty list when no maxima selection can be built, when the query gives no cursor,
     * or when anything throws. Albums that have an entry in the WhiteListManager filter map come
     * first, in AlbumSortKey order. Albums under the album root follow, then every other folder,
     * both of these groups in cursor order. mimeType, when given, only narrows the maxima pass in
     * getDateModifiedSelection.
     */
    fun getAlbumSet(mimeType: Array<String>?): ArrayList<MediaItem> {
        FileLogger.debugWithTag(TAG, "getAlbumSetCompatR start")
        val sortedResult = ArrayList<MediaItem>()
        try {
            val selection = getDateModifiedSelection(mimeType)
            if (selection.isNullOrEmpty()) {
                return sortedResult
            }

            // The sort puts the newest folder first. DATE_TAKEN is in milliseconds and
            // DATE_MODIFIED in seconds, so date_modified * 1000 puts rows without a taken date on
            // the same scale. collectAlbums keeps the first row per key, so this order decides
            // which folder's cover and dates represent an album that several folders merge into.
            val cursor = batchQuery(
                uri = Images.Media.EXTERNAL_CONTENT_URI,
                projection = albumProjection,
                queryArgs = buildAlbumArgs(
                    selection = selection,
                    sortOrder = "COALESCE(datetaken, date_modified * 1000) DESC, date_modified DESC"
                ),
                cancellationSignal = null,
                batchSize = 60_000
            ) ?: return sortedResult
            cursor.use {
                // Keys are hashes of the lowercase path, so folders that differ only in case land
                // in one entry. LinkedHashMap keeps first-insertion order for the two unsorted
                // groups.
                val orderAlbums = LinkedHashMap<Int, MediaStoreQuery.AlbumSortKey>()
                val documentAlbums = LinkedHashMap<Int, MediaItem>()
                val uncommonAlbums = LinkedHashMap<Int, MediaItem>()
                collectAlbums(cursor, orderAlbums, documentAlbums, uncommonAlbums)
                val orderList = ArrayList<MediaStoreQuery.AlbumSortKey>(orderAlbums.values)
                // Uses AlbumSortKey's natural ordering; each key carries the order value taken
                // from its OrderedData entry.
                orderList.sort()
                for (albumItem in orderList) {
                    FileLogger.debugWithTag(TAG, "getAlbumSetCompatR order: ${albumItem.mAlbum.relativePath}")
                    sortedResult.add(albumItem.mAlbum)
                }
                sortedResult.addAll(documentAlbums.values)
                sortedResult.addAll(uncommonAlbums.values)
                FileLogger.debugWithTag(TAG, "getAlbumSetCompatR end")
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "getAlbumSetCompatR error: $e")
        }
        return sortedResult
    }

    /**
     * 按相对路径聚合相册：有排序配置的、相册目录下的和其他目录下的相册分别放入三个表。
     */
    fun collectAlbums(
        cursor: Cursor,
        orderAlbums: LinkedHashMap<Int, MediaStoreQuery.AlbumSortKey>,
        documentAlbums: LinkedHashMap<Int, MediaItem>,
        uncommonAlbums: LinkedHashMap<Int, MediaItem>
    ) {
        // Both lookups are fetched once, before the loop, rather than once per row.
        val folderNoteConfig = FolderNoteConfig.getInstance()
        val lockAlbumOrderKeyLocked = WhiteListManager.getInstance().filterMap
        while (cursor.moveToNext()) {
            // Columns are read by albumProjection position: 0 BUCKET_ID, 1 DATA used as the cover,
            // 2 RELATIVE_PATH, 4 ORIENTATION, 5 the newest DATE_MODIFIED and 6 the newest
            // DATE_TAKEN. Index 3 is read later, inside resolveAlbumName.
            val bucketId = cursor.getString(0)
            val coverPath = cursor.getString(1)
            var relativePath = cursor.getString(2)
            val orientation = cursor.getInt(4)
            val mediaDateModified = cursor.getLong(5)

            // A zero modification time is replaced by the cover file's own time, converted from
            // milliseconds to seconds to match the MediaStore unit. If that lookup yields null,
            // the value stays 0.
            val dateModified = if (mediaDateModified == 0L) {
                FileLogger.debugWithTag(TAG, "dateModified is 0")
                val millis = FileTimeUtil.getFileTimeMillis(coverPath)
                if (millis != null) millis / 1000 else 0L
            } else mediaDateModified
            // dateTaken is read only for the log line below.
            val dateTaken = cursor.getString(6)
            FileLogger.infoWithTag(
                TAG, "dateModified：$dateModified dateTaken：$dateTaken relativePath=$relativePath"
            )
            if (relativePath.isNullOrEmpty()) {
                FileLogger.debugWithTag(TAG, "getAlbumSetCompatR  empty relative path")
                continue
            }
            val matcher = albumPathPattern.matcher(relativePath)
            // Matched before normalization, so the classification reflects the path as stored. The
            // same matcher is passed on, and resolveAlbumName reads its groups again.
            val isAlbumPath = matcher.matches()
            // Collapses album-root Cshot folders to their parent and camera variants to
            // "DCIM/Camera/", so several grouped rows can map to one album. Null comes back only
            // when group 1 is missing.
            relativePath = normalizeRelativePath(relativePath, matcher)
            FileLogger.debugWithTag(TAG, "getAlbumSetCompatR: $relativePath, coverPath: $coverPath")
            if (relativePath.isNullOrEmpty()) {
                FileLogger.debugWithTag(TAG, "getAlbumSetCompatR  empty relative path")
                continue
            }
            // DCIM/Screenshots 合并到 Pictures/Screenshots 相册
            if (relativePath.startsWith("DCIM/Screenshots/", ignoreCase = true)) {
                FileLogger.debugWithTag(TAG, "getAlbumSetCompatR: merge DCIM/Screenshots to Pictures/Screenshots")
                // Applied after normalization but before naming and keying, so both screenshot
                // folders share one key, one folder note and one entry.
                relativePath = "Pictures/Screenshots/"
            }
            val albumName = resolveAlbumName(
                cursor,
                folderNoteConfig,
                relativePath,
                isAlbumPath,
                matcher,
                coverPath
            )
            // The same key drives the WhiteListManager lookup and all three maps.
            val key = relativePath.lowercase(Locale.getDefault()).hashCode()
            // A null entry means the folder has no configured order.
            val orderedData = lockAlbumOrderKeyLocked[key] as OrderedData?
            if (orderedData != null) {
                // Only the first row for a key is kept, so later rows that normalize to the same
                // path replace neither the cover nor dateModified. The count argument is always 0
                // here.
                if (!orderAlbums.containsKey(key)) {
                    val mediaItem =
                        MediaItem(
                            coverPath,
                            0,
                            albumName,
                            relativePath,
                            bucketId,
                            orientation,
                            dateModified
                        )
                    FileLogger.debugWithTag(TAG, "getAlbumSetCompatR order: " + orderedData.order)
                    orderAlbums[key] = MediaStoreQuery.AlbumSortKey(mediaItem, orderedData.order)
                }
            } else if (isAlbumPath) {
                if (!documentAlbums.containsKey(key)) {
                    val mediaItem =
                        MediaItem(
                            coverPath,
                            0,
                            albumName,
                            relativePath,
                            bucketId,
                            orientation,
                            dateModified
                        )
                    documentAlbums[key] = mediaItem
                }
            } else {
                if (!uncommonAlbums.containsKey(key)) {
                    val mediaItem =
                        MediaItem(
                            coverPath,
                            0,
                            albumName,
                            relativePath,
                            bucketId,
                            orientation,
                            dateModified
                        )
                    uncommonAlbums[key] = mediaItem
                }
            }
        }
    }

    /**
     * 按 relative_path 分组取每组最大的 DATE_MODIFIED，
     * 拼成 "date_modified IN (...)" 形式的查询条件。
     */
    fun getDateModifiedSelection(mimeType: Array<String>?): String? {
        try {
            // The first pass keeps only images with a positive size that are not .psd files,
            // optionally limited to the given MIME types. Each type is quoted as an SQL string
            // literal, so ["image/png", "image/gif"] gives mime_type IN ('image/png',
            // 'image/gif').
            val selectionBuilder = StringBuilder(
                "(${Images.Media.SIZE} > 0)" + " AND (${Images.Media.DISPLAY_NAME} not like '%.psd')"
            )
            mimeType?.let {
                val mimeTypeSelection =
                    "${Images.Media.MIME_TYPE} IN (${
                        (it.joinToString(
                            ", ", "", ""
                        ) { t -> "'$t'" })
                    })"
                selectionBuilder.append(" AND ($mimeTypeSelection)")
            }
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString())
                putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, "relative_path")
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_modified DESC")
            }
            // Grouped by relative_path with MAX(date_modified) projected, so each row holds one
            // folder's newest modification time, in seconds.
            MyApplication.context.contentResolver.query(
                Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(maxColumn(Images.Media.DATE_MODIFIED)),
                queryArgs,
                null
            )?.use { cursor ->
                val dateModifiedList = StringBuilder(100)
                var pre: String? = null
                while (cursor.moveToNext()) {
                    val dateModified = cursor.getString(0)
                    // Values are read as strings and appended unquoted. A value equal to the
                    // previous row's is skipped, so rows 1700, 1700 and 1650 build "1700,1650,".
                    if ((dateModifiedList.isEmpty()) || (pre != dateModified)) {
                        pre = dateModified
                        dateModifiedList.append(dateModified).append(",")
                    }
                }
                if (dateModifiedList.isEmpty()) {
                    return null
                }
                // Drops the trailing comma left by the loop.
                dateModifiedList.deleteCharAt(dateModifiedList.length - 1)
                val selectionDate = dateModifiedList.toString()
                // The builder is cleared, so the size, .psd and MIME conditions of the first pass
                // only shape the list of values and are not part of the returned selection. The
                // helpers below add their own conditions.
                selectionBuilder.clear()
                selectionBuilder.append("${Images.Media.DATE_MODIFIED}").append(" IN ($selectionDate)")
                MediaStoreQuery.appendExcludedStorage(selectionBuilder)
                MediaStoreQuery.appendSizeCondition(selectionBuilder)
                MediaStoreQuery.appendExcludedDocumentTypes(selectionBuilder)
                FileLogger.debugWithTag(TAG, "getDateModifiedSelection : sql = $selectionBuilder")
                // Returning inside use closes the cursor. An empty result has already returned
                // null above, and a null cursor or an exception falls through to the null at the
                // end.
                return selectionBuilder.toString()
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "getDateModifiedSelection query: $e")
        }
        return null
    }

    /**
     * Loads one album's images, newest-modified first. It starts at page pageNo and returns up to
     * pageSize * startPageNo rows, together with the clamped page number and the total row count.
     * Invalid page arguments or an empty path return an empty list with total -1, and -1 also
     * remains when the query fails before counting.
     */
    fun getAllLocalAlbum(
        relativePath: String,
        pageNo: Int,
        pageSize: Int,
        startPageNo: Int
    ): WebAlbumLoadResult {
        val result = ArrayList<MediaStoreFileWrapper>()
        var realPageNo = pageNo
        if (pageSize < 1 || pageNo < 1) {
            FileLogger.warnWithTag(TAG, "getAllLocalAlbum -> pageSize: $pageSize or pageNo: $pageNo invalid")
            return WebAlbumLoadResult(result, pageNo, -1)
        }
        if (relativePath.isEmpty()) {
            FileLogger.warnWithTag(TAG, "getAllLocalAlbum -> relativePath is invalid.")
            return WebAlbumLoadResult(result, pageNo, -1)
        }
        // Becomes true only when bucket ids were added to the selection; it then tells addItem to
        // compute each row's bucket id.
        var bRelPathHasBucketId = false
        var realPath = relativePath
        var selectionBuilder = StringBuilder(100)
        val matcher = albumPathPattern.matcher(realPath)
        when {
            matcher.matches() -> {
                val relativePath1 = matcher.group(1) ?: return WebAlbumLoadResult(result, pageNo, -1)
                realPath = relativePath1 + matcher.group(2)
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                // The formatted values are inlined and compared with _id, so those image rows are
                // included whatever their relative_path is.
                val bucketIdsString =
                    MediaStoreQuery.formatSqlQuerySelectionArgument(MediaStoreQuery.getBucketsByKey(realPath))
                if (bucketIdsString.isNotEmpty()) {
                    selectionBuilder.append(" OR ")
                        .append("_id").append(" IN (")
                        .append(bucketIdsString).append(")")
                    bRelPathHasBucketId = true
                }
            }

            cameraPathPattern.matcher(realPath).matches() -> {
                realPath = "DCIM/Camera/"
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                val bucketIdsString =
                    MediaStoreQuery.formatSqlQuerySelectionArgument(MediaStoreQuery.getAllBuckets())
                if (bucketIdsString.isNotEmpty()) {
                    selectionBuilder.append(" OR ")
                        .append("_id").append(" IN (")
                        .append(bucketIdsString).append(")")
                    bRelPathHasBucketId = true
                }
            }

            // Same screenshot merge as in getAlbumItemCount. Setting realPath to exactly
            // "Pictures/Screenshots/" selects the two-argument array below.
            realPath.startsWith("DCIM/Screenshots/", ignoreCase = true) ||
                realPath.startsWith("Pictures/Screenshots/", ignoreCase = true) ||
                realPath.startsWith("Pictures/Screenshots/", ignoreCase = true) -> {
                realPath = "Pictures/Screenshots/"
                selectionBuilder.apply {
                    append("(")
                    append("relative_path")
                    append(" COLLATE NOCASE ")
                    append(" = ? OR ")
                    append("relative_path")
                    append(" COLLATE NOCASE ")
                    append(" = ?")
                    append(")")
                }
            }

            else -> {
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
            }
        }
        MediaStoreQuery.appendExcludedStorage(selectionBuilder)
        FileLogger.debugWithTag(TAG, "getAllLocalAlbumCompatR : sql = $selectionBuilder")
        var totalCount = -1
        try {
            val queryArgs = Bundle().apply {
                // batchQuery overwrites QUERY_ARG_SQL_LIMIT with its own "size OFFSET n" on every
                // batch. The fixed date_modified order lets consecutive batches join in sequence.
                putInt(ContentResolver.QUERY_ARG_OFFSET, 0)
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString())
                putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    when (realPath) {
                        "Pictures/Screenshots/" ->
                            arrayOf("Pictures/Screenshots/", "DCIM/Screenshots/")
                        else -> arrayOf(realPath)
                    }
                )
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_modified DESC")
            }
            batchQuery(
                uri = Images.Media.EXTERNAL_CONTENT_URI,
                projection = imageProjection,
                queryArgs = queryArgs,
                cancellationSignal = null,
                batchSize = 50_000
            )?.use {
                FileLogger.debugWithTag(TAG, "getAllLocalAlbum, count = ${it.count}")
                totalCount = it.count
                // Ceiling division: 45 rows with pageSize 20 give 3 pages. A requested page 5 is
                // clamped to 3, whose first row sits at position (3 - 1) * 20 = 40.
                var lastPageNo =
                    if (totalCount % pageSize > 0) (totalCount / pageSize) + 1 else totalCount / pageSize
                if (realPageNo > lastPageNo) {
                    realPageNo = lastPageNo
                }
                it.moveToPosition((realPageNo - 1) * pageSize)
                // The row at the computed position is added before the loop, so moveToNext
                // continues from there.
                addItem(it, result, bRelPathHasBucketId)
                while (it.moveToNext()) {
                    // The limit is pageSize * startPageNo, not pageSize. With pageSize 20 and
                    // startPageNo 2, up to 40 rows are returned, fewer if the cursor ends first.
                    if (result.size < pageSize * startPageNo) {
                        addItem(it, result, bRelPathHasBucketId)
                    } else {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "getAllLocalAlbum error: $e")
        }
        FileLogger.debugWithTag(TAG, "getAllLocalAlbum total: $totalCount")
        return WebAlbumLoadResult(result, realPageNo, totalCount)
    }

    /**
     * Pages over every image that appendExcludedStorage does not remove. sortType is passed
     * verbatim as the SQL sort order. Returns at most pageSize rows, the clamped page and the
     * total, with total -1 on invalid input or failure.
     */
    fun getImageItems(pageNo: Int, pageSize: Int, sortType: String?): WebAlbumLoadResult {
        if (pageSize < 1 || pageNo < 1) {
            return WebAlbumLoadResult(ArrayList<MediaStoreFileWrapper>(), pageNo, -1)
        }

        val result = ArrayList<MediaStoreFileWrapper>()
        var totalCount = -1
        var realPageNo = pageNo
        val selectionBuilder = StringBuilder(100)
        MediaStoreQuery.appendExcludedStorage(selectionBuilder)
        FileLogger.debugWithTag(TAG, "getAllLocalAlbumCompatR : sql = $selectionBuilder")

        try {
            val queryArgs = Bundle()
            if (null != sortType) {
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0)
            }
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString())
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortType)
            batchQuery(
                uri = Images.Media.EXTERNAL_CONTENT_URI,
                projection = imageProjection,
                queryArgs = queryArgs,
                cancellationSignal = null,
                batchSize = 50_000
            )?.use {
                totalCount = it.count
                // Same ceiling division and clamping as getAllLocalAlbum: 101 rows with pageSize
                // 50 give 3 pages, so page 3 starts at row 100 and holds one image.
                var lastPageNo = if (totalCount % pageSize > 0) (totalCount / pageSize) + 1 else totalCount / pageSize
                if (realPageNo > lastPageNo) {
                    realPageNo = lastPageNo
                }
                FileLogger.debugWithTag(TAG, "getImageItems -> total = $totalCount")
                it.moveToPosition((realPageNo - 1) * pageSize)
                addItem(it, result)

                // The size check runs after moveToNext, so the cursor can advance one row past the
                // last added item; that row is not read.
                while (it.moveToNext() && result.size < pageSize) {
                    addItem(it, result)
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getImageFiles -> error: $e")
        }

        return WebAlbumLoadResult(result, realPageNo, totalCount)
    }

    /**
     * Reads the album path from "images_relative_path"; the cover path is only logged. Builds the
     * same per-kind selection as getAllLocalAlbum, adds an optional MIME filter and lets
     * fillLocalAlbum load every matching row. An empty path returns the wrapper with nothing
     * added.
     */
    fun getLocalAlbum(value: ContentValues, mimeType: Array<String>?): AlbumLoadResult {
        val list = ArrayList<MediaStoreFileWrapper>()
        val maps = HashMap<Int, MediaStoreFileWrapper>()
        val albumLoadResult = AlbumLoadResult(list, maps)
        var relativePath = value.getAsString("images_relative_path")
        val imageCoverPath = value.getAsString("image_cover_path")
        if (relativePath.isNullOrEmpty()) {
            return albumLoadResult
        }
        FileLogger.debugWithTag(TAG, "getLocalAlbum relativePath $relativePath coverPath $imageCoverPath")

        var isInnerAlbum = false
        val matcher = albumPathPattern.matcher(relativePath)
        var selectionBuilder = StringBuilder(100)
        // Computed from the path before any branch rewrites it.
        val isScreenshotAlbum = relativePath.startsWith("DCIM/Screenshots/", true) ||
            relativePath.startsWith("Pictures/Screenshots/", true) ||
            relativePath.startsWith("Pictures/Screenshots/", true)
        when {
            matcher.matches() -> {
                val relativePath1 = matcher.group(1) ?: return albumLoadResult
                relativePath = relativePath1 + matcher.group(2)
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                val bucketIdsString =
                    MediaStoreQuery.formatSqlQuerySelectionArgument(MediaStoreQuery.getBucketsByKey(relativePath))
                if (bucketIdsString.isNotEmpty()) {
                    selectionBuilder.append(" OR ")
                        .append("_id").append(" IN (")
                        .append(bucketIdsString).append(")")
                    // isInnerAlbum turns on only when bucket ids exist, and then makes
                    // fillLocalAlbum derive a bucket id for every row.
                    isInnerAlbum = true
                }
            }

            cameraPathPattern.matcher(relativePath).matches() -> {
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
                val bucketIdsString =
                    MediaStoreQuery.formatSqlQuerySelectionArgument(MediaStoreQuery.getAllBuckets())
                if (bucketIdsString.isNotEmpty()) {
                    selectionBuilder.append(" OR ")
                        .append("_id").append(" IN (")
                        .append(bucketIdsString).append(")")
                    isInnerAlbum = true
                }
                // Rewritten after the clause is built; only the bind argument chosen in
                // buildQueryArgs depends on it.
                relativePath = "DCIM/Camera/"
            }

            isScreenshotAlbum -> {
                selectionBuilder.apply {
                    append("(")
                    append("relative_path")
                    append(" COLLATE NOCASE ")
                    append(" = ? OR ")
                    append("relative_path")
                    append(" COLLATE NOCASE ")
                    append(" = ?")
                    append(")")
                }
                relativePath = "Pictures/Screenshots/"
            }

            else -> {
                selectionBuilder.also {
                    it.append("relative_path")
                    it.append(" COLLATE NOCASE ")
                    it.append(" = ?")
                }
            }
        }
        MediaStoreQuery.appendExcludedStorage(selectionBuilder)
        // Appended after the exclusion conditions. The MIME values are quoted as literals, not
        // bound, so they do not change the argument count.
        mimeType?.let {
            val mimeTypeSelection =
                "${Images.Media.MIME_TYPE} IN (${
                    (it.joinToString(
                        ", ", "", ""
                    ) { t -> "'$t'" })
                })"
            selectionBuilder.append(" AND ($mimeTypeSelection)")
        }
        return fillLocalAlbum(
            selectionBuilder,
            relativePath,
            list,
            isInnerAlbum,
            maps,
            albumLoadResult
        )
    }

    /**
     * Runs the album query. Each row that is not a CAD file and has a positive size becomes a
     * MediaStoreFileWrapper, added both to list and to maps under its _id; a repeated id therefore
     * keeps two list entries but one map entry. Errors are logged and leave whatever was added
     * before them.
     */
    fun fillLocalAlbum(
        selectionBuilder: StringBuilder,
        relativePath: String,
        list: java.util.ArrayList<MediaStoreFileWrapper>,
        isCShot: Boolean,
        maps: java.util.HashMap<Int, MediaStoreFileWrapper>,
        albumLoadResult: AlbumLoadResult
    ): AlbumLoadResult {
        FileLogger.debugWithTag(TAG, "getLocalAlbumCompatR : sql = $selectionBuilder")
        try {
            batchQuery(
                uri = Images.Media.EXTERNAL_CONTENT_URI,
                projection = imageProjection,
                queryArgs = buildQueryArgs(selectionBuilder, relativePath),
                cancellationSignal = null,
                batchSize = 50_000
            )?.use { cursor ->
                var bucketId = 0L
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(0)
                    val filePath = cursor.getString(1)
                    val dateTaken = cursor.getLong(2)
                    val relativePath = cursor.getString(3)
                    val orientation = cursor.getInt(4)
                    val size = cursor.getLong(5)
                    var dateModified = cursor.getLong(6)
                    val displayName = cursor.getString(7)

                    // bucketId stays 0 for every row unless isCShot is true. In that case it is
                    // recomputed from each row's own RELATIVE_PATH, which shadows the parameter of
                    // the same name.
                    if (isCShot) {
                        bucketId = MediaStoreQuery.getBucketId(relativePath)
                    }
                    // Same fallback as in collectAlbums: the file's time in milliseconds divided
                    // by 1000, or 0 when it cannot be read.
                    if (dateModified == 0L) {
                        FileLogger.debugWithTag(TAG, "dateModified is 0")
                        val millis = FileTimeUtil.getFileTimeMillis(filePath)
                        dateModified = if (millis != null) millis / 1000 else 0L
                    }
                    val extension = FilenameUtils.getExtension(filePath)
                    if (CadFileTypes.isCadExtension(extension).not() && size > 0) {
                        val mediaStoreItem = MediaStoreFileWrapper(
                            dateTaken,
                            filePath,
                            bucketId,
                            orientation,
                            id,
                            size,
                            dateModified,
                            displayName
                        )
                        list.add(mediaStoreItem)
                        maps[id] = mediaStoreItem
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getLocalAlbum error: $e")
        }
        FileLogger.debugWithTag(TAG, "getLocalAlbum size:${albumLoadResult.resultList.size}")
        return albumLoadResult
    }

    /**
     * The selection arguments depend on the normalized path. Exactly "Pictures/Screenshots/" binds
     * both screenshot folders; any other path binds only itself. The sort order is read from the
     * album preference on every call.
     */
    fun buildQueryArgs(
        selectionBuilder: StringBuilder,
        relativePath: String
    ): Bundle {
        val sortOrder = albumSortOrder
        return Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString())
            putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                when (relativePath) {
                    "Pictures/Screenshots/" ->
                        arrayOf("Pictures/Screenshots/", "DCIM/Screenshots/")
                    else -> arrayOf(relativePath)
                }
            )
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }
    }

    /**
     * 以 "batchSize OFFSET offset" 分批查询，多个批次的结果用 [MergeCursor] 合并；
     * 分批查询失败时关闭已得到的 Cursor，并去掉 limit 重新做一次完整查询。
     */
    fun batchQuery(
        uri: Uri,
        projection: Array<String>?,
        queryArgs: Bundle,
        cancellationSignal: CancellationSignal?,
        batchSize: Int
    ): Cursor? {
        // 关闭并清空已查询到的全部 Cursor
        fun closeCursors(listOfCursors: MutableList<Cursor>) {
            if (listOfCursors.isNotEmpty()) {
                for (cursor in listOfCursors) {
                    cursor.close()
                }
                listOfCursors.clear()
            }
        }

        // Holds every batch cursor in query order. The cursors are either handed to the caller,
        // merged or single, or closed on abort.
        val listOfCursors = mutableListOf<Cursor>()
        val contentResolver = MyApplication.context.contentResolver
        var hasMoreRecords = true
        var offset = 0
        var shouldAbort = false
        while (hasMoreRecords && !shouldAbort) {
            try {
                // The same Bundle is changed on each pass, so the caller's Bundle still holds the
                // last LIMIT value after a successful run.
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_LIMIT, "$batchSize OFFSET $offset"
                )
                var goNext = false
                contentResolver.query(uri, projection, queryArgs, cancellationSignal)?.let {
                    val curRecords = it.count
                    listOfCursors.add(it)
                    // A full batch means more rows may follow, and a short one, even an empty one,
                    // ends paging. A count above batchSize means the provider ignored the limit,
                    // so paging is abandoned. With 120000 rows and batchSize 50000, the counts are
                    // 50000, 50000 and 20000, giving three cursors. With exactly 100000 rows, the
                    // third batch is empty but is still kept.
                    if (curRecords == batchSize) {
                        offset += batchSize
                    } else if (curRecords > batchSize) {
                        shouldAbort = true
                    } else {
                        hasMoreRecords = false
                    }
                    goNext = true
                }
                // A null cursor from the resolver also aborts.
                if (goNext.not()) {
                    shouldAbort = true
                }
            } catch (e: Exception) {
                FileLogger.debugWithTag(TAG, "batchQuery has error:${e.message}")
                // Any failure, even on a later batch, aborts the whole paged run instead of
                // returning the batches already fetched.
                shouldAbort = true
            }
        }

        // After an abort every batch is closed, so the list is empty and the single unlimited
        // query below replaces them.
        if (shouldAbort) {
            closeCursors(listOfCursors)
        }

        var cursor: Cursor? = null
        // Several batches are joined into one MergeCursor; a lone batch is returned as it is.
        if (listOfCursors.size > 1) {
            cursor = MergeCursor(listOfCursors.toTypedArray())
        } else if (listOfCursors.size == 1) {
            cursor = listOfCursors[0]
        } else if (shouldAbort) {
            // Removing the limit key lets this query fetch every row at once. Its result, possibly
            // null, is returned directly.
            queryArgs.remove(ContentResolver.QUERY_ARG_SQL_LIMIT)
            cursor = contentResolver.query(uri, projection, queryArgs, cancellationSignal)
        } else {
            closeCursors(listOfCursors)
        }
        return cursor
    }

    /**
     * The text is used as a projection column, so in grouped queries the cursor holds the
     * aggregate: maxColumn("date_modified") gives "MAX(date_modified)".
     */
    fun maxColumn(column: String): String {
        return "MAX($column)"
    }

    /**
     * 确定相册名称：优先使用文件夹备注，否则依次取根目录名、相册目录名、
     * bucket 显示名或封面文件所在目录名。
     */
    fun resolveAlbumName(
        cursor: Cursor,
        folderNoteConfig: FolderNoteConfig,
        relativePath: String,
        isDocument: Boolean,
        matcher: Matcher,
        coverPath: String?
    ): String {
        // A folder note for the path overrides every other source.
        var albumName = folderNoteConfig.getNote(relativePath)
        if (albumName.isNullOrEmpty()) {
            // Only a path equal to the separator itself gets the string-resource name.
            if (File.separator == relativePath) {
                albumName = MyApplication.context.resources.getString(
                    FileManagerStringIds.root_album_name
                )
            } else if (isDocument) {
                // isDocument requires that matches() last succeeded on this matcher, or group()
                // throws. Group 2 is one folder name with its slash, so "Trip/" becomes "Trip".
                val group = matcher.group(2)
                if (group != null) {
                    if (group.endsWith(File.separator)) {
                        albumName = group.substring(0, group.length - 1)
                    }
                }
            } else {
                // Column 3 is BUCKET_DISPLAY_NAME in albumProjection. When it is empty, the cover
                // file's parent folder name is used instead.
                albumName = cursor.getString(3)
                if ((albumName.isNullOrEmpty()) && (coverPath != null)) {
                    val coverParentFile = File(coverPath).parentFile
                    albumName = coverParentFile?.name
                }
            }
        }
        // If no source gave a name, the assertion throws a NullPointerException. Called from
        // collectAlbums, this ends the whole scan and is caught in getAlbumSet.
        return albumName!!
    }

    private const val TAG = "GalleryCompatR"

    /**
     * collectAlbums reads positions 0, 1, 2, 4, 5 and 6, and resolveAlbumName reads 3. The two
     * date columns are MAX aggregates, so each folder group reports its newest values.
     */
    val albumProjection = arrayOf(
        Images.ImageColumns.BUCKET_ID,
        Images.ImageColumns.DATA,
        Images.ImageColumns.RELATIVE_PATH,
        Images.ImageColumns.BUCKET_DISPLAY_NAME,
        Images.ImageColumns.ORIENTATION,
        maxColumn(Images.ImageColumns.DATE_MODIFIED),
        maxColumn(Images.ImageColumns.DATE_TAKEN)
    )

    /**
     * Expects a matcher created from the same path. Calling matches() again resets it and leaves
     * its groups readable for resolveAlbumName. Album-root Cshot paths lose their tail, camera
     * variants become "DCIM/Camera/", and other paths come back unchanged.
     */
    fun normalizeRelativePath(relativePath: String?, matcher: Matcher): String? {
        var result = relativePath
        if (matcher.matches()) {
            val group1 = matcher.group(1) ?: return null
            result = group1 + matcher.group(2)
        } else if (cameraPathPattern.matcher(relativePath).matches()) {
            result = "DCIM/Camera/"
        }
        return result
    }
}
