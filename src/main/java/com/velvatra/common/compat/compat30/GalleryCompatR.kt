/*
 * Reads Android MediaStore external images to build paged image lists, one summary per album
 * folder, the full contents of one album, and album item counts. The paged, album-set and
 * album-content reads go through batchQuery, which fetches LIMIT/OFFSET slices and merges them
 * into one cursor, or retries once without a limit when slicing fails. Album paths are normalized
 * by two regexes, so burst-shot subfolders ("Cshot/N/") under the camera folder or a my-album
 * folder fold into their parent album, and camera ids from MediaStoreCompat are added to that
 * album. Cursors are read by fixed column index, so readers depend on the order of IMAGE_COLUMNS
 * and ALBUM_COLUMNS. Exceptions are logged and swallowed, and callers get empty, partial or -1
 * results.
 */
package com.velvatra.common.compat.compat30

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import com.velvatra.common.AppContext
import com.velvatra.common.R
import com.velvatra.common.compat.MediaStoreCompat
import com.velvatra.common.utils.AlbumInfo
import com.velvatra.common.utils.AlbumNameResolver
import com.velvatra.common.utils.AlbumOrder
import com.velvatra.common.utils.AlbumOrderRepository
import com.velvatra.common.utils.Logger
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import gallerybean.ImageItem
import gallerybean.ImageItemsWithIndex
import gallerybean.ImagePage
import org.apache.commons.io.FilenameUtils
import filetype.FileTypeFilters

object GalleryCompatR {
    private const val TAG = "GalleryCompatR"

    /**
     * Projection for image rows. Readers use fixed positions: 0 id, 1 data path, 2 date taken, 3
     * relative path, 4 orientation, 5 size, 6 date modified, 7 display name. Reordering or
     * inserting a column breaks addImageItem and getLocalAlbum.
     */
    private val IMAGE_COLUMNS = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.RELATIVE_PATH,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.DISPLAY_NAME
    )

    /**
     * Matches a whole relative path, ignoring case: the default my-album path, then exactly one
     * folder segment (group 2, ending in a slash), then an optional burst folder "Cshot/N/" whose
     * N has no leading zero. Callers rebuild group 1 + group 2 to fold burst folders into their
     * album. The pattern is compiled once, on first use.
     */
    private val myAlbumPathPattern: Pattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Pattern.compile("(?i)(${MediaStoreCompat.getDefaultMyAlbumPath()})([^/]+/)(Cshot/[1-9][0-9]*/)?")
    }
    /**
     * Matches "DCIM/Camera/" alone or followed by a burst folder, e.g. "dcim/camera/Cshot/12/".
     * Callers replace any match with "DCIM/Camera/".
     */
    private val cameraPathPattern : Pattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Pattern.compile("(?i)(DCIM/Camera/)(Cshot/[1-9][0-9]*/)?")
    }

    /**
     * Rows are positioned at pageNumber rows per page, but up to pageNumber * pageSize rows are
     * collected from that position. pageNo is clamped to the last page, and the returned ImagePage
     * carries the clamped page. The total is -1 on invalid arguments or when the query throws
     * before the count is read.
     */
    fun getAllLocalAlbum(relativePath: String, pageNo: Int, pageNumber: Int, pageSize: Int): ImagePage {
        val items = ArrayList<ImageItem>()
        var totalItem = -1
        if (pageNumber < 1 || pageNo < 1) {
            Logger.warn(TAG, "getAllLocalAlbum -> pageSize: $pageNumber or pageNo: $pageNo invalid")
            return ImagePage(items, pageNo, totalItem)
        }

        // relativePath is bound as the only selection argument, so an empty value is rejected here
        // rather than queried.
        if (relativePath.isEmpty()) {
            Logger.warn(TAG, "getAllLocalAlbum -> relativePath is invalid.")
            return ImagePage(items, pageNo, totalItem)
        }

        var currentPage = pageNo
        val sb = StringBuilder(100)
        // COLLATE NOCASE makes paths that differ only in ASCII case match the same rows. The
        // shared filter clause is appended after this condition.
        sb.append("${MediaStore.MediaColumns.RELATIVE_PATH} COLLATE NOCASE ")
            .append(" = ?")
        MediaStoreCompat.appendFilterClause(sb)
        Logger.debug(TAG, "getAllLocalAlbumCompatR : sql = $sb")

        try {
            val queryArgs = Bundle()
            queryArgs.putInt(
                ContentResolver.QUERY_ARG_OFFSET,
                0
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                sb.toString()
            )
            queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                arrayOf(relativePath)
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            )
            val path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // batchQuery writes its own QUERY_ARG_SQL_LIMIT into queryArgs, so the whole result
            // set is read in slices of up to 50000 rows.
            batchQuery(
                path,
                IMAGE_COLUMNS,
                queryArgs,
                null,
                50000
            )?.apply {
                this.use {
                    Logger.debug(TAG, "getAllLocalAlbum, count = ${it.count}")
                    totalItem = it.count
                    // This is ceiling division. For example, 25 rows with pageNumber 10 give 3
                    // pages, and 20 rows give 2.
                    val maxPageNo = if (totalItem % pageNumber > 0) {
                        totalItem / pageNumber + 1
                    } else {
                        totalItem / pageNumber
                    }
                    // A request past the end returns the last page instead. With zero rows,
                    // maxPageNo is 0, so currentPage becomes 0 and no item is collected.
                    if (currentPage > maxPageNo) {
                        currentPage = maxPageNo
                    }

                    // Example: currentPage 2 and pageNumber 10 start at zero-based row 10. The
                    // first row is added unconditionally, then moveToNext adds rows until the item
                    // cap is reached or the cursor ends.
                    it.moveToPosition((currentPage - 1) * pageNumber)
                    addImageItem(it, items)
                    while (it.moveToNext() && items.size < pageNumber*pageSize) {
                        addImageItem(it, items)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.debug(TAG, "getAllLocalAlbum error: $e")
        }
        Logger.debug(TAG, "getAllLocalAlbum total: $totalItem")
        return ImagePage(items, currentPage, totalItem)
    }

    /**
     * Pages over all images that pass only the shared filter clause, in sortOrder. Unlike
     * getAllLocalAlbum, pageSize is both the page length used for positioning and the item cap.
     * The same page clamping applies, and the total stays -1 on invalid arguments or an early
     * failure.
     */
    fun getImageItems(pageNo: Int, pageSize: Int, sortOrder: String?): ImagePage {
        val items = ArrayList<ImageItem>()
        var totalItem = -1
        if (pageSize < 1 || pageNo < 1) {
            return ImagePage(items, pageNo, totalItem)
        }

        var currentPage = pageNo
        val sb = StringBuilder(100)
        MediaStoreCompat.appendFilterClause(sb)

        Logger.debug(TAG, "getAllLocalAlbumCompatR : sql = $sb")

        try {
            val queryArgs = Bundle()
            // QUERY_ARG_OFFSET 0 is set only when a sort order is given. The slicing itself always
            // comes from the "LIMIT … OFFSET" string that batchQuery writes.
            if (sortOrder != null) {
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_OFFSET,
                    0
                )
            }
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                sb.toString()
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                sortOrder
            )
            val path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            batchQuery(
                path,
                IMAGE_COLUMNS,
                queryArgs,
                null,
                50000
            )?.apply {
                this.use {
                    totalItem = it.count
                    // Example: 101 rows with pageSize 20 give 6 pages. A pageNo of 9 is clamped to
                    // 6, reading starts at row 100, and one item is returned.
                    val maxPageNo = if (totalItem % pageSize > 0) {
                        totalItem / pageSize + 1
                    } else {
                        totalItem / pageSize
                    }
                    if (currentPage > maxPageNo) {
                        currentPage = maxPageNo
                    }
                    Logger.debug(TAG, "getImageItems -> total = $totalItem")
                    it.moveToPosition(
                        (currentPage - 1) * pageSize
                    )
                    addImageItem(it, items)
                    while (it.moveToNext() && items.size < pageSize) {
                        addImageItem(it, items)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getImageFiles -> error: $e")
        }
        return ImagePage(items, currentPage, totalItem)
    }

    /**
     * Projection for grouped album rows, read by position: 0 bucket id, 1 data path (used as the
     * cover), 2 relative path, 3 bucket display name, 4 orientation, 5 newest modification time in
     * the group. When SQLite runs a query with a single MAX() aggregate, the bare columns come
     * from the row holding that maximum. That is why the cover and orientation belong to the
     * newest image.
     */
    private val ALBUM_COLUMNS = arrayOf(
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.RELATIVE_PATH,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.ORIENTATION,
        buildMaxExpression(MediaStore.Images.Media.DATE_MODIFIED)
    )

    /**
     * Builds the selection that getAlbumSets uses. A first query groups by folder and collects
     * each folder's newest DATE_MODIFIED, and the returned clause restricts later rows to those
     * timestamps. It returns null when no rows come back or the query throws, which leaves
     * getAlbumSets without a selection.
     */
    fun getDateModifiedSelection(): String? {
        try {
            val queryArgs = Bundle()
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_GROUP_BY,
                MediaStore.Images.Media.RELATIVE_PATH
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            )
            AppContext.getAppContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(buildMaxExpression(MediaStore.Images.Media.DATE_MODIFIED)),
                queryArgs,
                null
            )?.apply {
                this.use {
                    val sb = StringBuilder(100)
                    var preValue: String? = null
                    while (it.moveToNext()) {
                        val temp = it.getString(0)
                        // Rows arrive sorted descending, so equal maxima are adjacent and only the
                        // first of each is kept. For example, maxima 300, 300, 200 build
                        // "300,200,". The isEmpty check makes sure the first value is taken even
                        // though preValue starts as null.
                        if (sb.isEmpty() || preValue != temp) {
                            sb.append(temp)
                            sb.append(",")
                            preValue = temp
                        }
                    }
                    if (sb.isEmpty()) {
                        return null
                    }
                    // Drops the trailing comma, then rebuilds the buffer as, e.g., "date_modified
                    // IN (300,200)" followed by the shared filter, the non-empty-file filter and
                    // the non-PSD filter. The values are inlined into the SQL text, not bound as
                    // arguments.
                    sb.deleteCharAt(sb.length - 1)
                    val selection = sb.toString()
                    sb.clear()
                    sb.append(MediaStore.Images.Media.DATE_MODIFIED)
                        .append(" IN (").append(selection).append(")")
                    MediaStoreCompat.appendFilterClause(sb)
                    MediaStoreCompat.appendNonEmptyFileFilter(sb)
                    MediaStoreCompat.appendNotPsdFilter(sb)
                    Logger.debug(TAG, "getDateModifiedSelection : sql = $sb")
                    return sb.toString()
                }
            }
        } catch (e: Exception) {
            Logger.debug(TAG, "getDateModifiedSelection query: $e")
        }
        return null
    }


    /**
     * Returns albums in this order: albums with a stored order, sorted by AlbumRank; then my-album
     * folders; then all other folders. The last two groups keep cursor order, newest first. Each
     * AlbumInfo gets a count of 0. albumSet is filled only after the row loop, so an exception
     * anywhere yields an empty list.
     */
    fun getAlbumSets(): ArrayList<AlbumInfo> {
        Logger.debug(TAG, "getAlbumSetCompatR start")
        val albumSet = ArrayList<AlbumInfo>()

        try {
            // The selection keeps only rows whose timestamp equals some folder's maximum. GROUP BY
            // RELATIVE_PATH then collapses each folder to one row.
            val selection = getDateModifiedSelection()
            val queryArgs = Bundle()
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_GROUP_BY,
                MediaStore.Images.Media.RELATIVE_PATH
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            )

            val path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            batchQuery(
                path,
                ALBUM_COLUMNS,
                queryArgs,
                null,
                60000
            )?.apply {
                this.use {
                    // After normalization, several grouped rows can map to one album, e.g.
                    // "DCIM/Camera/" and "DCIM/Camera/Cshot/3/". The maps are keyed by the
                    // normalized path's id and keep only the first row, which under the descending
                    // sort is the newest. LinkedHashMap preserves that arrival order.
                    val nameResolver = AlbumNameResolver.getInstance()
                    val albumOderMap: HashMap<Int, AlbumOrder> = AlbumOrderRepository.getInstance().getAlbumOrderMap()
                    val customAlbumMap = LinkedHashMap<Int, MediaStoreCompat.AlbumRank>()
                    val myAlbumMap = LinkedHashMap<Int, AlbumInfo>()
                    val albumItemMap = LinkedHashMap<Int, AlbumInfo>()
                    while (it.moveToNext()) {
                        val bucketId = it.getString(0)
                        val albumCover = it.getString(1)
                        var relativePath = it.getString(2)
                        val orientation = it.getInt(4)
                        val dateModified = it.getLong(5)

                        if (relativePath.isNullOrEmpty()) {
                            Logger.debug(TAG, "getAlbumSetCompatR  empty relative path")
                            continue
                        }
                        var isMyAlbum = false
                        // The matcher is kept because its group 2 is reused below to build the
                        // display name.
                        val matcher = myAlbumPathPattern.matcher(relativePath)
                        if (matcher.matches()) {
                            isMyAlbum = true
                            relativePath = matcher.group(1) + matcher.group(2)
                        }else if(cameraPathPattern.matcher(relativePath).matches()){
                            relativePath = "DCIM/Camera/"
                        }

                        Logger.debug(
                            TAG,
                            "getAlbumSetCompatR: $relativePath, coverPath: $albumCover"
                        )
                        // A name from AlbumNameResolver wins. Otherwise: the root path "/" gets
                        // the root_album_name string; a my-album folder gets its segment without
                        // the slash ("Trip/" becomes "Trip"); any other folder gets the bucket
                        // display name, or failing that the name of the cover file's parent
                        // directory.
                        var displayName = nameResolver.getDisplayName(relativePath)
                        if (displayName.isNullOrEmpty()) {
                            val separator = File.separator
                            if (separator == relativePath) {
                                displayName =
                                    AppContext.getAppContext().resources.getString(R.string.root_album_name)
                            } else if (isMyAlbum) {
                                var tmp = matcher.group(2)
                                if (!tmp.isNullOrEmpty() && tmp.endsWith(separator)) {
                                    tmp = tmp.substring(0, tmp.length - 1)
                                    displayName = tmp
                                }
                            } else {
                                displayName = it.getString(3)
                                if (displayName.isNullOrEmpty()) {
                                    displayName = File(albumCover).parentFile.name
                                }

                            }
                        }
                        // The path is lowercased with the default locale before hashing, so paths
                        // that differ only in case share one id. That id is also the key looked up
                        // in the album order map.
                        val albumPathId = relativePath.lowercase(Locale.getDefault()).hashCode()
                        val albumOrder = albumOderMap[albumPathId]
                        // An entry in the order map takes priority over the my-album
                        // classification. Each map keeps only the first row seen for a given id.
                        if (albumOrder != null) {
                            if (!customAlbumMap.containsKey(albumPathId)) {
                                customAlbumMap[albumPathId] = MediaStoreCompat.AlbumRank(
                                    AlbumInfo(
                                        albumCover, 0,
                                        displayName, relativePath,
                                        bucketId, orientation, dateModified
                                    ), albumOrder.order
                                )
                                Logger.debug(TAG, "getAlbumSetCompatR order: ${albumOrder.order}")
                            }
                        } else if (isMyAlbum) {
                            if (!myAlbumMap.containsKey(albumPathId)) {
                                myAlbumMap[albumPathId] = AlbumInfo(
                                    albumCover, 0,
                                    displayName, relativePath,
                                    bucketId, orientation, dateModified
                                )
                            }
                        } else {
                            if (!albumItemMap.containsKey(albumPathId)) {
                                albumItemMap[albumPathId] = AlbumInfo(
                                    albumCover, 0,
                                    displayName, relativePath,
                                    bucketId, orientation, dateModified
                                )
                            }
                        }
                    }

                    val customAlbumList = ArrayList(customAlbumMap.values)
                    // sort() uses AlbumRank's natural ordering, and each AlbumRank is built with
                    // albumOrder.order.
                    customAlbumList.sort()
                    customAlbumList.forEach {
                        Logger.debug(TAG, "getAlbumSetCompatR order: ${it.albumInfo.name}")
                        albumSet.add(it.albumInfo)
                    }
                    albumSet.addAll(myAlbumMap.values)
                    albumSet.addAll(albumItemMap.values)
                    Logger.debug(TAG, "getAlbumSetCompatR end")
                }
            }
        } catch (e: Exception) {
            Logger.debug(TAG, "getAlbumSetCompatR error: $e")
        }
        return albumSet
    }

    /**
     * Expects a cursor positioned on a valid row of an IMAGE_COLUMNS projection. Arguments follow
     * the ImageItem constructor, not the column order: date taken, data path, 0 in the slot
     * getLocalAlbum fills with cameraItemCount, orientation, id, size, date modified, display
     * name. Unlike getLocalAlbum, it does not skip PSD or empty files.
     */
    fun addImageItem(cursor: Cursor, items: ArrayList<ImageItem>) {
        items.add(
            ImageItem(
                cursor.getLong(2),
                cursor.getString(1),
                0L,
                cursor.getInt(4),
                cursor.getInt(0),
                cursor.getLong(5),
                cursor.getLong(6),
                cursor.getString(7)
            )
        )
    }

    /**
     * Loads every image of the album named by value's RELATIVE_PATH, newest modification first.
     * The results go into a list and an id-keyed index that share the same ImageItem objects. For
     * burst and camera albums, the selection also ORs in the image ids listed by MediaStoreCompat.
     * A missing path returns the empty result, and a failing query returns whatever was gathered
     * so far.
     */
    fun getLocalAlbum(
        value: ContentValues
    ): ImageItemsWithIndex<Int> {
        val items = ArrayList<ImageItem>()
        val idIndex = HashMap<Int, ImageItem>()
        val result = ImageItemsWithIndex(items, idIndex)
        val relativePath = value.getAsString(MediaStore.Images.Media.RELATIVE_PATH)
        if (relativePath.isNullOrEmpty())
            return result

        var isShowCameraRecord = false
        val matcher = myAlbumPathPattern.matcher(relativePath)
        var sb = StringBuilder(100)
        var tmpPath = relativePath
        // For a my-album path with a burst suffix, such as the default path + "Trip/Cshot/4/", the
        // query targets the default path + "Trip/". Any camera ids recorded under that key are
        // added as well.
        if (matcher.matches()) {
            tmpPath = (matcher.group(1) + matcher.group(2))
            sb.append(MediaStore.MediaColumns.RELATIVE_PATH)
                .append(" COLLATE NOCASE ")
                .append(" = ?")

            val cameraIds =  MediaStoreCompat.joinBucketIds(MediaStoreCompat.getCameraIdsByKey(tmpPath))
            if (cameraIds.isNotEmpty()) {
                sb.append(" OR ")
                    .append(MediaStore.MediaColumns._ID)
                    .append(" IN (").append(cameraIds).append(")")
                isShowCameraRecord = true
            }
        }else if(cameraPathPattern.matcher(tmpPath).matches()){

            sb.append(MediaStore.MediaColumns.RELATIVE_PATH)
                .append(" COLLATE NOCASE ")
                .append(" = ?")
            val cameraIds =  MediaStoreCompat.joinBucketIds(MediaStoreCompat.getCameraRecordIds())
            tmpPath = "DCIM/Camera/"
            if (cameraIds.isNotEmpty()) {
                sb.append(" OR ")
                    .append(MediaStore.MediaColumns._ID)
                    .append(" IN (").append(cameraIds).append(")")
                isShowCameraRecord = true
            }

        } else {
            sb.append(MediaStore.MediaColumns.RELATIVE_PATH)
                .append(" COLLATE NOCASE ")
                .append(" = ?")
        }

        // The filter clause is appended after the whole path condition. The single "?" is bound to
        // tmpPath.
        MediaStoreCompat.appendFilterClause(sb)
        Logger.debug(TAG, "getLocalAlbumCompatR : sql = $sb")
        var cameraItemCount: Long = 0
        try {
            val queryArgs = Bundle()
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                sb.toString()
            )
            queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                arrayOf(tmpPath)
            )
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            )

            val path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            batchQuery(
                path,
                IMAGE_COLUMNS,
                queryArgs,
                null,
                50000
            )?.apply {
                // Columns are read by their IMAGE_COLUMNS positions. The local val path below
                // holds the row's relative path and hides the uri of the same name.
                this.use {
                    while (it.moveToNext()) {
                        val imageId = it.getInt(0)
                        val dataPath = it.getString(1)
                        val dateTaken = it.getLong(2)
                        val path = it.getString(3)
                        val orientation = it.getInt(4)
                        val size = it.getLong(5)
                        val dateModified = it.getLong(6)
                        val displayName = it.getString(7)
                        // cameraItemCount is reset for each row from that row's relative path. It
                        // stays 0 when no camera ids were added to the selection.
                        if (isShowCameraRecord) {
                            cameraItemCount = MediaStoreCompat.getCameraSizeForKey(path)
                        }


                        val extension =  FilenameUtils.getExtension(dataPath)
                        // PSD files and rows with a size of 0 or less are dropped here in Kotlin
                        // rather than in SQL.
                        if(FileTypeFilters.matchesExtension("psd", extension) || size<=0){
                            continue
                        }
                        val item = ImageItem(
                            dateTaken,
                            dataPath,
                            cameraItemCount,
                            orientation,
                            imageId,
                            size,
                            dateModified,
                            displayName
                        )
                        items.add(item)
                        // A repeated id replaces the map entry, while the list keeps both items.
                        idIndex[imageId] = item
                        Logger.debug(TAG, "getLocalAlbum path: $dataPath")

                    }
                }
            }

        } catch (e: Exception) {
            Logger.error(TAG, "getLocalAlbum error: $e")
        }
        Logger.debug(TAG, "getLocalAlbum size:${result.items.size}")
        return result
    }

    /**
     * Counts the rows at the normalized path that are not PSD and have a positive size, then adds
     * the number of camera ids MediaStoreCompat lists for the album. Example: 12 rows, one of them
     * PSD, and 3 camera ids give 11 + 3 = 14. If the query throws or returns null, only the camera
     * id count is returned; an empty path returns 0.
     */
    fun getAlbumItemCount(relativePath: String?): Int {
        var cshotItemCount = 0
        var itemCount = 0
        if (relativePath.isNullOrEmpty()) {
            Logger.debug(TAG, "getAlbumItemCount relativePath is empty")
            return 0
        }
        Logger.debug(TAG, "新增：getAlbumItemCount relativePath is $relativePath")
        var tmpPath = relativePath
        var sb = StringBuilder(100)
        val matcher = myAlbumPathPattern.matcher(tmpPath)
        // Unlike getLocalAlbum, camera ids are not added to the selection here. They are counted
        // separately and added at the end.
        if (matcher.matches()) {
            tmpPath = (matcher.group(1) + matcher.group(2))
            sb.append(MediaStore.MediaColumns.RELATIVE_PATH)
                .append(" COLLATE NOCASE ")
                .append(" = ?")
            cshotItemCount =  MediaStoreCompat.getCameraIdsByKey(tmpPath).size

            Logger.debug(TAG, "getAlbumItemCount relativePath1: $relativePath cshotItemCount:$cshotItemCount")
        }else if(cameraPathPattern.matcher(tmpPath).matches()) {
            sb.append(MediaStore.MediaColumns.RELATIVE_PATH)
                .append(" COLLATE NOCASE ")
                .append(" = ?")
            cshotItemCount =  MediaStoreCompat.getCameraRecordIds().size
            Logger.debug(TAG, "getAlbumItemCount relativePath2: $relativePath cshotItemCount:$cshotItemCount")
            tmpPath = "DCIM/Camera/"
        }else {
            Logger.debug(TAG, "getAlbumItemCount relativePath3: $relativePath")
            sb.append(MediaStore.MediaColumns.RELATIVE_PATH)
                .append(" COLLATE NOCASE ")
                .append(" = ?")
        }

        MediaStoreCompat.appendFilterClause(sb)
        Logger.debug(TAG, "getAlbumItemCount selection: $sb")
        try {
            val queryArgs = Bundle()
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                sb.toString()
            )
            queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                arrayOf(tmpPath)
            )
            val path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // This is a direct query, not batchQuery. Its three-column projection is read by
            // position: 1 data path, 2 size.
            AppContext.getAppContext().contentResolver.query(
                path,
                arrayOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE
                ),
                queryArgs, null
            )
                ?.use {
                while (it.moveToNext()) {
                    val dataPath = it.getString(1)
                    val size = it.getLong(2)
                    val extension =  FilenameUtils.getExtension(dataPath)

                    if(FileTypeFilters.matchesExtension("psd", extension) || size<=0){
                        continue
                    }
                    itemCount++
                }

                itemCount+=cshotItemCount
                Logger.debug(TAG, "getAlbumItemCount count:$itemCount cshotItemCount:$cshotItemCount fileCount:${itemCount-cshotItemCount}")
                // Returning inside use closes the cursor before the method exits.
                return itemCount
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getAlbumItemCount query: $sb")
        }
        Logger.debug(TAG, "getAlbumItemCount cshotItemCount:$cshotItemCount")
        return cshotItemCount
    }

    @JvmStatic
    fun closeCursors(curs: ArrayList<Cursor>) {
        if (curs.isNotEmpty()) {
            curs.forEach { it.close() }
            curs.clear()
        }
    }

    /**
     * Queries [uri] in slices of [batchSize] rows and merges the results;
     * if a slice fails, falls back to a single query without a limit.
     */
    @SuppressLint("Recycle")
    fun batchQuery(
        uri: Uri,
        columns: Array<String>?,
        queryArgs: Bundle,
        cancellationSignal: CancellationSignal?,
        batchSize: Int
    ): Cursor? {
        // Slices are collected in order, and the offset advances by batchSize after each full
        // slice. queryArgs is the caller's bundle, and the limit key written below stays in it
        // after return.
        val cursList = ArrayList<Cursor>()
        var offset = 0
        var end = false
        val resolver = AppContext.getAppContext().contentResolver
        var error = false

        // Example: 120000 rows with batchSize 50000 give slices of 50000, 50000 and 20000, and the
        // short slice ends the loop. Exactly 100000 rows end with a third, empty slice.
        while (!end && !error) {
            try {
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_LIMIT,
                    "$batchSize OFFSET $offset"
                )
                val cursor = resolver.query(uri, columns, queryArgs, cancellationSignal)
                if (cursor != null) {
                    val count = cursor.count
                    cursList.add(cursor)
                    // A slice larger than batchSize means the provider did not apply the limit.
                    // Slicing is then abandoned, as for a null cursor or an exception.
                    if (count == batchSize) {
                        offset += batchSize
                    } else if (count > batchSize) {
                        error = true
                    } else {
                        end = true
                    }
                } else {
                    error = true
                }
            } catch (e: Exception) {
                Logger.debug(TAG, "batchQuery has error:${e.message}")
                error = true
            }
        }
        // Closing on error also empties the list. The when below then reaches the error branch and
        // reruns the query once without the limit, returning whatever that query gives, possibly
        // null.
        if (error) {
            closeCursors(cursList)
        }
        return when {
            cursList.size > 1 -> {
                // Closing the MergeCursor closes the slices it holds, and its count and positions
                // span all slices in order.
                MergeCursor(cursList.toTypedArray())
            }

            cursList.size == 1 -> {
                cursList[0]
            }

            error -> {
                queryArgs.remove(ContentResolver.QUERY_ARG_SQL_LIMIT)
                resolver.query(uri, columns, queryArgs, cancellationSignal)
            }

            else -> {
                closeCursors(cursList)
                null
            }
        }
    }

    /**
     * Used as a projection column: with GROUP BY, "MAX(date_modified)" yields each group's largest
     * value.
     */
    fun buildMaxExpression(column: String): String {
        return "MAX($column)"
    }

}
