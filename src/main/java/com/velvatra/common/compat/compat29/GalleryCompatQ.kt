/*
 * Reads image albums and their contents from the platform media store by passing raw SQL
 * selections and sort orders in a query-args Bundle. getAlbumSet keeps one image per relative path
 * and folds burst "Cshot" subfolders into their parent album. It lists albums with a stored order
 * first, then "my album" folders, then all others. The per-album methods build their selection
 * from the same two path patterns, so each burst folder adds a single image. All list queries go
 * through batchQuery, which reads in fixed-size pages and merges them; the paging methods clamp
 * the requested 1-based page to the last page.
 */
package com.velvatra.common.compat.compat29

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.MergeCursor
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import com.velvatra.common.AppContext
import com.velvatra.common.compat.MediaStoreCompat
import com.velvatra.common.utils.AlbumInfo
import com.velvatra.common.utils.AlbumNameResolver
import com.velvatra.common.utils.AlbumOrderRepository
import com.velvatra.common.utils.Logger
import gallery.ImageItem
import gallery.ImageItemsWithIndex
import gallery.ImagePage
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

object GalleryCompatQ {

    private const val TAG = "GalleryCompatQ"

    /**
     * Column order matters: getAlbumSet reads these by index (0 bucket id, 1 data path, 2 relative
     * path, 3 bucket display name, 4 orientation, 5 date modified).
     */
    private val ALBUM_PROJECTION =
        arrayOf(
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.ImageColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )

    /**
     * getLocalAlbum and addImageItem read these by index, so reordering the array breaks both;
     * "cshot_id" is given as a raw column name.
     */
    private val IMAGE_PROJECTION =
        arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            "cshot_id",
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME
        )

    /**
     * Rows per page in batchQuery for item queries; MAX_SOURCE_SIZE is the page size for the album
     * query.
     */
    private const val BATCH_LIMIT = 50000
    private const val MAX_SOURCE_SIZE = 60000
    /**
     * Only the initial capacity of the StringBuilders below, not a length limit.
     */
    private const val TAG_LEN = 100

    /**
     * Case-insensitive; group 1 is the default my-album path, group 2 one folder name with its
     * trailing slash, optional group 3 a "Cshot/<n>/" burst folder whose number has no leading
     * zero; e.g. "<base>Trip/Cshot/12/" gives group 2 "Trip/".
     */
    val PATTERN_MYALBUM_RELATIVE_PATH by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val stringBuilder = StringBuilder(TAG_LEN)
        stringBuilder.append("(?i)(").append(MediaStoreCompat.getDefaultMyAlbumPath())
            .append(")([^/]+/)(Cshot/[1-9][0-9]*/)?")
        Pattern.compile(stringBuilder.toString())
    }

    val PATTERN_CAMERA_RELATIVE_PATH by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Matches "DCIM/Camera/" and burst folders under it such as "dcim/camera/Cshot/7/", but
        // not "DCIM/Camera/Cshot/07/" or any other subfolder.
        Pattern.compile("(?i)(DCIM/Camera/)(Cshot/[1-9][0-9]*/)?")
    }

    /**
     * fetches all image albums, ordered ones first, then my albums, then the others
     */
    fun getAlbumSet(): ArrayList<AlbumInfo> {
        Logger.debug(TAG, "getAlbumSetCompatQ start")
        val albums = ArrayList<AlbumInfo>()
        try {
            val bundle = Bundle()
            // The selection keeps one _id per relative_path, only from images with a positive size
            // whose name does not end in ".psd".
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                "_id IN (SELECT _id FROM images WHERE _id IN  (SELECT _id FROM images ORDER BY date_modified DESC) AND (_size > 0) AND (_display_name not like '%.psd') GROUP BY relative_path)"
            )
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "date_modified DESC"
            )
            // A null cursor yields an empty album list.
            val cursor =
                batchQuery(ALBUM_PROJECTION, bundle, null, MAX_SOURCE_SIZE)
                    ?: return albums
            cursor.use { cur ->
                val resolver = AlbumNameResolver.get()
                // Stored orders are keyed by the same lowercase-path hash that is computed as
                // normalizePath below.
                val albumOrders =
                    AlbumOrderRepository.get()
                        .getOrders()
                // LinkedHashMaps keep the cursor's date_modified DESC order, and the containsKey
                // checks below keep only the first (most recently modified) row for each key.
                val orderedAlbums =
                    LinkedHashMap<Int, MediaStoreCompat.AlbumRank>()
                val myAlbums =
                    LinkedHashMap<Int, AlbumInfo>()
                val otherAlbums =
                    LinkedHashMap<Int, AlbumInfo>()
                while (cur.moveToNext()) {
                    var relativePath = cur.getString(2)
                    // Rows without a relative path cannot be grouped and are skipped.
                    if (relativePath.isNullOrEmpty()) {
                        Logger.debug(TAG, "getAlbumSetCompatQ  empty relative path")
                        continue
                    }
                    val albumId = cur.getString(0)
                    val path = cur.getString(1)
                    val orientation = cur.getInt(4)
                    val dateModified = cur.getLong(5)
                    // Burst folders are folded into their album: "<base>Trip/Cshot/12/" becomes
                    // "<base>Trip/", and any Camera burst folder becomes "DCIM/Camera/".
                    var matcher = PATTERN_MYALBUM_RELATIVE_PATH.matcher(relativePath)
                    var isMyAlbum = false
                    if (matcher.matches()) {
                        relativePath =
                            StringBuilder(matcher.group(1)).append(matcher.group(2)).toString()
                        isMyAlbum = true
                    } else {
                        matcher = PATTERN_CAMERA_RELATIVE_PATH.matcher(relativePath)
                        if (matcher.matches()) {
                            relativePath = "DCIM/Camera/"
                        }
                    }
                    // Paths that differ only in case share one key; e.g. "DCIM/Camera/" and
                    // "dcim/camera/" land in the same album.
                    val normalizePath =
                        relativePath.lowercase(Locale.ROOT).hashCode()
                    // A name from the resolver wins; otherwise the root path "/" uses a string
                    // resource, a my album uses its folder name, and others use the bucket display
                    // name or the parent directory name.
                    var albumName = resolver.resolveName(relativePath)
                    if (albumName.isNullOrEmpty()) {
                        if (File.separator == relativePath) {
                            albumName = AppContext.get()
                                .resources.getString(
                                    com.velvatra.common.R.string.root_album_name
                                )
                        } else if (isMyAlbum) {
                            // matcher is still the my-album matcher here, since isMyAlbum is set
                            // only in that branch; "Trip/" becomes "Trip".
                            val subName = matcher.group(2)
                            if (subName.endsWith(File.separator)) {
                                albumName = subName.substring(
                                    0,
                                    subName.length - 1
                                )
                            }
                        } else {
                            albumName = cur.getString(3)
                            if (albumName.isNullOrEmpty()) {
                                albumName = File(path).parentFile.name
                            }
                        }
                    }
                    val info =
                        AlbumInfo(path, 0, albumName, relativePath, albumId, orientation, dateModified)
                    // An album with a stored order goes into the ranked group even when it is also
                    // a my album.
                    val compositeOrder = albumOrders[normalizePath]
                    if (compositeOrder != null) {
                        if (!orderedAlbums.containsKey(normalizePath)) {
                            Logger.debug(
                                TAG,
                                "getAlbumSetCompatQ order: ${compositeOrder.position}"
                            )
                            orderedAlbums[normalizePath] = MediaStoreCompat.AlbumRank(
                                info,
                                compositeOrder.position
                            )
                        }
                    } else {
                        if (isMyAlbum) {
                            if (!myAlbums.containsKey(normalizePath)) {
                                myAlbums[normalizePath] = info
                            }
                        } else {
                            if (!otherAlbums.containsKey(normalizePath)) {
                                otherAlbums[normalizePath] = info
                            }
                        }
                    }
                }

                // Ranked albums are sorted by AlbumRank's own ordering, then the my albums and
                // other albums follow in recency order.
                val rankedAlbums = ArrayList(orderedAlbums.values)
                rankedAlbums.sort()
                for (item in rankedAlbums) {
                    albums.add(item.albumInfo)
                }
                albums.addAll(myAlbums.values)
                albums.addAll(otherAlbums.values)
                Logger.debug(TAG, "getAlbumSetCompatQ end")
            }
        } catch (exception: Exception) {
            // albums is filled only after the loop, so an exception inside the loop returns an
            // empty list.
            Logger.debug(TAG, "getAlbumSetCompatQ error: $exception")
        }
        return albums
    }

    /**
     * fetches the image item list of the album given by the relative path in [value]
     */
    fun getLocalAlbum(value: ContentValues): ImageItemsWithIndex<Int> {
        // The list and the id map share the same ImageItem objects; the returned wrapper holds
        // both.
        val itemList = ArrayList<ImageItem>()
        val idMap = HashMap<Int, ImageItem>()
        val imageItems = ImageItemsWithIndex(itemList, idMap)
        val bucketPath =
            value.getAsString("relative_path")
        // Without a "relative_path" value no query runs and the result is empty.
        if (bucketPath.isNullOrEmpty()) {
            return imageItems
        }
        val selection = StringBuilder(TAG_LEN)
        val matcher = PATTERN_MYALBUM_RELATIVE_PATH.matcher(bucketPath)
        // For a my album, the selection matches non-burst images directly in the folder plus one
        // _id per burst bucket below it.
        if (matcher.matches()) {
            selection.append(
                buildRelativePathSelection(
                    matcher.group(1) +
                            matcher.group(2)
                )
            )
        } else if (PATTERN_CAMERA_RELATIVE_PATH.matcher(bucketPath).matches()) {
            // Same shape as buildRelativePathSelection, with the Camera path written literally.
            selection.append(
                "((cshot_id=0) AND relative_path COLLATE NOCASE ='DCIM/Camera/') OR _id IN (SELECT _id FROM images WHERE (cshot_id>0) AND (relative_path COLLATE NOCASE LIKE 'DCIM/Camera/%') GROUP BY bucket_id)"
            )
        } else {
            // Any other path is matched exactly, ignoring case, with quotes doubled; e.g. "Bob's/"
            // becomes 'Bob''s/'.
            selection.append("relative_path")
                .append(" COLLATE NOCASE ")
                .append(" = '")
                .append(bucketPath.replace("'", "''"))
                .append("'")
        }
        try {
            val bundle = Bundle()
            Logger.debug(TAG, "getLocalAlbumCompatQ query: $selection")
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection.toString()
            )
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "date_modified DESC"
            )
            val cursor = batchQuery(IMAGE_PROJECTION, bundle, null, BATCH_LIMIT)
                ?: return imageItems
            cursor.use {
                while (it.moveToNext()) {
                    val id = it.getInt(0)
                    val path = it.getString(1)
                    val takenTime = it.getLong(2)
                    val cShotId = it.getLong(3)
                    val orientation = it.getInt(4)
                    val size = it.getLong(5)
                    val modified = it.getLong(6)
                    val displayName = it.getString(7)
                    val imageItem = ImageItem(takenTime, path, cShotId, orientation, id, size, modified, displayName)
                    itemList.add(imageItem)
                    // The list keeps every row, but a repeated id replaces the earlier map entry.
                    idMap[id] = imageItem
                    Logger.debug(TAG, "getLocalAlbumCompatQ path: $path")
                }
            }
            // Items read before an exception stay in the returned lists, because they are filled
            // in place.
            return imageItems
        } catch (exception: Exception) {
            Logger.debug(TAG, "getLocalAlbumCompatQ error: $exception")
        }
        return imageItems
    }

    /**
     * gets a page of the images whose relative path is [relationPath];
     * up to [count] * [pageCount] items are read starting at page [offset]
     */
    fun getAllLocalAlbum(relationPath: String, offset: Int, count: Int, pageCount: Int): ImagePage {
        val itemList = ArrayList<ImageItem>()
        // offset is a 1-based page number; a page count or number below 1 returns an empty page
        // with total -1.
        if (count < 1 || offset < 1) {
            return ImagePage(itemList, offset, -1)
        }
        var total = -1
        var currentPage = offset
        val selection = StringBuilder(TAG_LEN)
        selection.append("relative_path")
            .append(" COLLATE NOCASE ")
            .append(" = '")
            .append(relationPath.replace("'", "''"))
            .append("'")
        try {
            val bundle = Bundle()
            Logger.debug(TAG, "getAllLocalAlbumCompatQ query: $selection")
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection.toString()
            )
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "date_modified DESC"
            )
            val cursor = batchQuery(IMAGE_PROJECTION, bundle, null, BATCH_LIMIT)
                ?: return ImagePage(itemList, offset, -1)
            cursor.use {
                total = it.count
                // The last page is found by rounding up: 105 rows with count 20 give 6 pages, so
                // offset 9 is clamped to 6.
                var maxPage = total / count
                if (total % count > 0) {
                    maxPage += 1
                }
                if (currentPage > maxPage) {
                    // When total is 0, maxPage is 0 and the page returned is 0.
                    currentPage = maxPage
                }
                // Page 6 with count 20 starts at row 100; moveToPosition's result is not checked
                // before the first read.
                it.moveToPosition((currentPage - 1) * count)
                addImageItem(it, itemList)
                // Reads up to count * pageCount rows from the start page; count 20 with pageCount
                // 3 reads at most 60 rows, fewer at the end of the cursor.
                while (it.moveToNext() && itemList.size < count * pageCount) {
                    addImageItem(it, itemList)
                }
            }
        } catch (exception: Exception) {
            Logger.debug(TAG, "getAllLocalAlbumCompatQ error: $exception")
        }
        Logger.debug(TAG, "getAllLocalAlbumCompatQ query total: $total")
        // The returned page number is the clamped one, and total is the full matching row count.
        return ImagePage(itemList, currentPage, total)
    }

    /**
     * gets the count of album
     */
    fun getAlbumItemCount(relativePath: String?): Int {
        // A null or empty path counts as 0 without querying.
        if (relativePath.isNullOrEmpty()) {
            Logger.debug(TAG, "getAlbumItemCount relativePath is empty")
            return 0
        }
        val selection = StringBuilder(TAG_LEN)
        val matcher = PATTERN_MYALBUM_RELATIVE_PATH.matcher(relativePath)
        // The selection is built the same way as in getLocalAlbum, so the count matches that
        // list's length.
        if (matcher.matches()) {
            selection.append(
                buildRelativePathSelection(
                    StringBuilder(matcher.group(1))
                        .append(matcher.group(2))
                        .toString()
                )
            )
            Logger.debug(TAG, "getAlbumItemCount relativePath1: $relativePath")
        } else if (PATTERN_CAMERA_RELATIVE_PATH.matcher(relativePath).matches()) {
            selection.append(
                "((cshot_id=0) AND relative_path COLLATE NOCASE ='DCIM/Camera/') OR _id IN (SELECT _id FROM images WHERE (cshot_id>0) AND (relative_path COLLATE NOCASE LIKE 'DCIM/Camera/%') GROUP BY bucket_id)"
            )
        } else {
            Logger.debug(TAG, "getAlbumItemCount relativePath3: $relativePath")
            selection.append("relative_path")
                .append(" COLLATE NOCASE ")
                .append(" = '")
                .append(relativePath.replace("'", "''"))
                .append("'")
        }
        Logger.debug(TAG, "getAlbumItemCount selection: $selection")
        return try {
            val bundle = Bundle()
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection.toString()
            )
            val app = AppContext.get()
            // A single unpaged query that projects only _id; a null cursor counts as 0.
            app.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf("_id"),
                bundle,
                null
            )?.use { it.count } ?: 0
        } catch (exception: Exception) {
            // Any failure is logged with the selection and counted as 0.
            Logger.debug(
                TAG,
                "getAlbumItemCount query: $selection"
            )
            0
        }
    }

    /**
     * queries images in pages of [limit] rows and merges the page cursors;
     * falls back to a single unpaged query when paging fails
     */
    @SuppressLint("Recycle")
    fun batchQuery(
        projection: Array<String>?, queryArgs: Bundle,
        cancellationSignal: CancellationSignal?, limit: Int
    ): Cursor? {
        // The caller owns the returned cursor and must close it; a merged cursor closes every page
        // cursor with it.
        val itemCursors = ArrayList<Cursor>()
        var hasMore = true
        var error = false
        val app = AppContext.get()
        var offset = 0
        while (hasMore && !error) {
            try {
                // The "limit" query parameter carries "LIMIT OFFSET" text, e.g. "50000 OFFSET
                // 100000" for the third page; queryArgs and the signal are reused for every page.
                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter(
                        "limit",
                        "$limit OFFSET $offset"
                    )
                    .build()
                val itemsCursor =
                    app.contentResolver.query(uri, projection, queryArgs, cancellationSignal)
                if (itemsCursor == null) {
                    error = true
                } else {
                    val count = itemsCursor.count
                    itemCursors.add(itemsCursor)
                    // A full page means more rows may follow; 120000 rows with limit 50000 give
                    // pages of 50000, 50000 and 20000.
                    if (count == limit) {
                        offset += limit
                    } else if (count > limit) {
                        error = true
                    } else {
                        hasMore = false
                    }
                }
            } catch (exception: Exception) {
                Logger.debug(TAG, "batchQuery has error:${exception.message}")
                error = true
                break
            }
        }
        // On error every page cursor is closed and the list is cleared, so the code falls through
        // to the unpaged query below.
        if (error) {
            closeCursors(itemCursors)
        }
        // Several pages are joined into one MergeCursor in page order, which keeps the sort order
        // across pages.
        return if (itemCursors.size > 1) {
            MergeCursor(itemCursors.toTypedArray())
        } else if (itemCursors.size > 0) {
            itemCursors[0]
        } else if (error) {
            app.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                queryArgs,
                cancellationSignal
            )
        } else {
            closeCursors(itemCursors)
            null
        }
    }

    /**
     * Closes every cursor and clears the list so no closed cursor is returned later; an empty list
     * does nothing.
     */
    private fun closeCursors(cursorList: ArrayList<Cursor>) {
        if (cursorList.isNotEmpty()) {
            for (it in cursorList) {
                it.close()
            }
            cursorList.clear()
        }
    }

    /**
     * Quotes are doubled for the SQL literal. The escaped text is used for the exact match, and
     * with '\', '%' and '_' also escaped it is used as the LIKE prefix before '%'.
     */
    private fun buildRelativePathSelection(relativePath: String): String {
        // E.g. "Trip_1/" gives the exact match 'Trip_1/' and the prefix 'Trip\_1/%' with ESCAPE
        // '\', so the underscore is literal and "Trip_1/Cshot/3/" matches.
        val escapedPath = relativePath.replace("'", "''")
        val likePath = escapedPath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
        val selection = StringBuilder(TAG_LEN)
        // The first half takes non-burst images in the folder itself; the second keeps one _id per
        // bucket_id among burst images in the folder and its subfolders.
        return selection.append("(")
            .append("relative_path")
            .append(" COLLATE NOCASE ")
            .append(" = '")
            .append(escapedPath)
            .append("'")
            .append(" AND (cshot_id=0) ")
            .append(")")
            .append(" OR _id IN (")
            .append("SELECT _id FROM images WHERE (cshot_id>0) AND (relative_path")
            .append(" COLLATE NOCASE ")
            .append(" LIKE '")
            .append(likePath)
            .append("%' ESCAPE '\\')")
            .append(" GROUP BY ")
            .append("bucket_id")
            .append(")")
            .toString()
    }

    /**
     * get image item according to offset and item count
     */
    fun getImageFiles(offset: Int, count: Int, sortOrder: String?): ImagePage {
        // Unlike getAllLocalAlbum, this reads exactly one page of count rows.
        val itemList = ArrayList<ImageItem>()
        if (count < 1 || offset < 1) {
            return ImagePage(itemList, offset, -1)
        }
        var total = -1
        var currentPage = offset
        val selection = StringBuilder(TAG_LEN)
        try {
            val bundle = Bundle()
            // QUERY_ARG_OFFSET 0 is added only when a sort order is given.
            if (sortOrder != null) {
                bundle.putInt(
                    ContentResolver.QUERY_ARG_OFFSET,
                    0
                )
            }
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection.toString()
            )
            bundle.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                sortOrder
            )
            val cursor = batchQuery(IMAGE_PROJECTION, bundle, null, BATCH_LIMIT)
            // A null cursor returns the requested page number with total -1.
            if (cursor == null) {
                return ImagePage(itemList, currentPage, total)
            }
            cursor.use {
                total = it.count
                var maxPage = total / count
                if (total % count > 0) {
                    maxPage += 1
                }
                if (currentPage > maxPage) {
                    // E.g. 45 rows with count 20 give 3 pages; page 3 starts at row 40 and returns
                    // 5 items.
                    currentPage = maxPage
                }
                it.moveToPosition((currentPage - 1) * count)
                addImageItem(it, itemList)
                while (it.moveToNext() && itemList.size < count) {
                    addImageItem(it, itemList)
                }
            }
        } catch (exception: Exception) {
            // Failures here are logged as errors, while the other methods log them at debug level.
            Logger.error(TAG, "getImageFiles -> error: $exception")
        }
        return ImagePage(itemList, currentPage, total)
    }

    /**
     * Reads the current row by IMAGE_PROJECTION index; the constructor arguments are in the same
     * order as in getLocalAlbum (taken time, path, cshot id, orientation, id, size, modified time,
     * display name).
     */
    private fun addImageItem(cursor: Cursor, itemList: ArrayList<ImageItem>) {
        itemList.add(
            ImageItem(
                cursor.getLong(2),
                cursor.getString(1),
                cursor.getLong(3),
                cursor.getInt(4),
                cursor.getInt(0),
                cursor.getLong(5),
                cursor.getLong(6),
                cursor.getString(7)
            )
        )
    }
}
