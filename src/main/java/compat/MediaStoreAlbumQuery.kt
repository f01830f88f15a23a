/*
 * Reads MediaStore image rows by relative_path to build the album list, count the items in an
 * album and page through an album's photos. For the album list, createAlbumQueryArgs and
 * buildImageSelection pick one row per folder, batchQuery fetches them, and collectAlbums and
 * resolveAlbumName fold the rows into three ordered maps. For album contents, buildAlbumSelection,
 * buildRelativePathSelection or cameraRelativePath build the filter, batchQuery fetches the rows,
 * and readImageItem turns them into MediaStoreFileWrapper objects. The readers take columns by
 * index, so they depend on the order of the two projection arrays. DCIM/Screenshots and
 * Pictures/Screenshots are handled as one album.
 */
package compat

import android.database.Cursor
import android.database.MergeCursor
import android.os.Bundle
import android.os.CancellationSignal
import android.content.ContentValues
import android.provider.MediaStore
import app.compat2.MediaStoreQuery
import app.compat2.MediaStoreQuery.AlbumSortKey
import app.media.GalleryCompat
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.FolderNoteConfig
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.OrderedData
import com.velvatra.common.utils.WhiteListManager
import data.AlbumLoadResult
import data.MediaStoreFileWrapper
import data.WebAlbumLoadResult
import java.io.File
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Holds no mutable state of its own, only constant projections and two patterns compiled on first
 * use.
 */
internal object MediaStoreAlbumQuery {
    /**
     * collectAlbums reads these columns by position: 0 bucket_id, 1 _data, 2 relative_path, 3
     * bucket_display_name, 4 orientation, 5 date_modified, 6 datetaken. Reordering them changes
     * what each index returns.
     */
    @JvmField
    val LOCAL_ALBUM_PROJECTION = arrayOf("bucket_id", "_data", "relative_path", "bucket_display_name", "orientation", "date_modified", "datetaken")
    /**
     * readImageItem and getLocalAlbum read these columns by index, so changing the order here
     * means changing both readers too.
     */
    @JvmField
    val IMAGE_PROJECTION = arrayOf("_id", "_data", "datetaken", "cshot_id", "orientation", "_size", "date_modified", "_display_name")

  /**
   * Matches, ignoring case, the full path myAlbumPath plus exactly one folder segment, with an
   * optional burst suffix Cshot/<n>/ where n has no leading zero. Group 1 plus group 2 gives the
   * album root without the burst part. It is lazy because myAlbumPath comes from MediaStoreQuery.
   */
  val albumPattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    Pattern.compile(
      StringBuilder(100).append("(?i)(").append(MediaStoreQuery.myAlbumPath).append(")([^/]+/)(Cshot/[1-9][0-9]*/)?").toString()
    )
  }

  /**
   * Matches only the whole DCIM/Camera/ path or one of its Cshot/<n>/ burst subfolders, so all of
   * these fold into a single Camera album.
   */
  val cameraPattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    Pattern.compile("(?i)(DCIM/Camera/)(Cshot/[1-9][0-9]*/)?")
  }

  /**
   * Closes every cursor and then empties the list. After this call, batchQuery sees a size of 0
   * and takes its fallback branch.
   */
  @JvmStatic
  fun clearCursors(cursors: ArrayList<Cursor>) {
    if (!cursors.isEmpty()) {
      val iterator = cursors.iterator()
      while (iterator.hasNext()) {
        iterator.next().close()
      }
      cursors.clear()
    }
  }

  /**
   * Maps IMAGE_PROJECTION positions to the wrapper's argument order: datetaken(2), _data(1),
   * cshot_id(3), orientation(4), _id(0), _size(5), date_modified(6), _display_name(7). The cursor
   * must already be on a valid row.
   */
  fun readImageItem(cursor: Cursor, imageList: ArrayList<MediaStoreFileWrapper>) {
    val fWrapper = MediaStoreFileWrapper(cursor.getLong(2), cursor.getString(1), cursor.getLong(3), cursor.getInt(4), cursor.getInt(0), cursor.getLong(5), cursor.getLong(6), cursor.getString(7))
    imageList.add(fWrapper)
  }

  // 分批查询，单批数量超出limit或出错时回退为整体查询
  fun batchQuery(projection: Array<String>?, queryArgs: Bundle, cancellationSignal: CancellationSignal?, limit: Int): Cursor? {
    // Requests rows in windows of `limit` and merges them. With 120000 rows and a limit of 50000,
    // it makes three windows of 50000, 50000 and 20000, then merges them. Any exit through
    // exitFlag throws away the partial windows and runs a single unpaged query.
    var result: Cursor? = null
    val cursors = ArrayList<Cursor>()
    val context = MyApplication.appContext
    var offset = 0
    var hasMoreData = true
    var exitFlag = false

    while (hasMoreData && !exitFlag) {
      try {
        // Each request carries the window through the limit query parameter as "<limit> OFFSET
        // <offset>". The same queryArgs and cancellationSignal are passed to every window.
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "$limit OFFSET $offset").build()
        val batchCursor = context.contentResolver.query(uri, projection, queryArgs, cancellationSignal)
        if (batchCursor != null) {
          val count = batchCursor.count
          cursors.add(batchCursor)
          // A full window may have more rows behind it, so the offset moves forward. A short
          // window is the last one. A count above the limit means the window was not applied, so
          // batching stops. When the total is an exact multiple of the limit, a final empty window
          // ends the loop.
          if (count == limit) {
            offset += limit
          } else if (count > limit) {
            exitFlag = true
          } else {
            hasMoreData = false
          }
        } else {
          // A null cursor from the resolver stops batching and leads to the unpaged fallback.
          exitFlag = true
        }
      } catch (e: Exception) {
        exitFlag = true
        FileLogger.debugWithTag("GalleryCompatQ", "batchQuery has error:${e.message}")
        break
      }
    }

    // Closes and drops every window already collected, so the cursor list is empty and only the
    // fallback branch can apply.
    if (exitFlag) {
      clearCursors(cursors)
    }

    // Several windows are joined into one MergeCursor whose row positions run straight on across
    // them. One window, even an empty one, is returned as it is.
    if (cursors.size > 1) {
      result = MergeCursor(cursors.toTypedArray())
    } else if (cursors.size == 1) {
      result = cursors[0]
    } else if (exitFlag) {
      // This fallback query runs outside the try, so its exceptions reach the caller. Every caller
      // in this object wraps batchQuery in its own catch.
      result = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, cancellationSignal)
    } else {
      clearCursors(cursors)
    }

    return result
  }

  // 创建相册QueryArgs
  fun createAlbumQueryArgs(cmtypeFilter: Array<String>?): Bundle {
    val queryArgs = Bundle()
    queryArgs.putString("android:query-arg-sql-selection", buildImageSelection(cmtypeFilter))
    // datetaken is in milliseconds and date_modified is in seconds, so the second is scaled to
    // compare them. A row with no datetaken and date_modified 1700000000 sorts as 1700000000000.
    queryArgs.putString("android:query-arg-sql-sort-order", "COALESCE(datetaken, date_modified * 1000) DESC, date_modified DESC")
    return queryArgs
  }

  // 获取相册内图片数量
  fun getAlbumItemCount(relativePath: String?): Int {
    // Returns 0 for a null or empty path, a null cursor or any query error. Otherwise it returns
    // the number of _id rows that match the selection chosen below.
    if (relativePath == null || relativePath.isEmpty()) {
      FileLogger.debugWithTag("GalleryCompatQ", "getAlbumItemCount relativePath is empty")
      return 0
    }
    var path: String = relativePath
    val selection = StringBuilder(100)
    val matcher = albumPattern.matcher(path)
    // An album path, including its burst subfolders, is counted against the album root. The burst
    // rows add one row per bucket, as buildRelativePathSelection does.
    if (matcher.matches()) {
      val albumPath = matcher.group(1) + matcher.group(2)
      selection.append(buildRelativePathSelection(albumPath))
      FileLogger.debugWithTag("GalleryCompatQ", "getAlbumItemCount relativePath1: $path")
      path = albumPath
    } else if (cameraPattern.matcher(path).matches()) {
      selection.append(cameraRelativePath)
      path = "DCIM/Camera/"
    } else if (!path.startsWith("DCIM/Screenshots/", ignoreCase = true) && !path.startsWith(
        "Pictures/Screenshots/", ignoreCase = true
      ) && !path.startsWith("Pictures/Screenshots/", ignoreCase = true)
    ) {
      FileLogger.debugWithTag("GalleryCompatQ", "getAlbumItemCount relativePath3: $path")
      selection.append("relative_path").append(" COLLATE NOCASE ").append(" = ?")
    } else {
      selection.append("(").append("relative_path").append(" COLLATE NOCASE ").append(" = ? OR ").append("relative_path").append(" COLLATE NOCASE ").append(" = ?")
        .append(")")
      FileLogger.debugWithTag("GalleryCompatQ", "getAlbumItemCount relativePath3: $path (merged screenshots)")
      path = "Pictures/Screenshots/"
    }
    FileLogger.debugWithTag("GalleryCompatQ", "getAlbumItemCount selection: $selection")
    try {
      val queryArgs = Bundle()
      queryArgs.putString("android:query-arg-sql-selection", selection.toString())
      // Only the two plain-equality selections contain placeholders: the screenshot pair needs two
      // arguments and the single path needs one. The album and camera selections start with "("
      // and carry literal paths, so they get no arguments.
      queryArgs.putStringArray(
        "android:query-arg-sql-selection-args",
        if (path == "Pictures/Screenshots/") arrayOf("Pictures/Screenshots/", "DCIM/Screenshots/") else if (selection.startsWith("relative_path")) arrayOf(path) else null
      )
      // use closes the cursor even when it returns early from inside the block.
      MyApplication.appContext.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), queryArgs, null)?.use {
        return it.count
      }
    } catch (e: Exception) {
      FileLogger.debugWithTag("GalleryCompatQ", "getAlbumItemCount query: $selection")
    }
    return 0
  }

  //兼容android10读取相册名称以及封面
  fun getAlbumSets(cmtypeFilter: Array<String>?): ArrayList<MediaItem> {
    FileLogger.debugWithTag("GalleryCompatQ", "getAlbumSetCompatQ start")
    val albumList = ArrayList<MediaItem>()
    try {
      val queryArgs = createAlbumQueryArgs(cmtypeFilter)

      // 执行查询
      val cursor = batchQuery(LOCAL_ALBUM_PROJECTION, queryArgs, null, 60000)

      // 处理结果
      cursor?.use {
        // The three maps are keyed by the hash of the normalized path. Whitelisted folders go to
        // mainAlbumsMap, album-pattern folders to otherAlbumsMap and everything else to
        // androidAlbumsMap. Insertion order is kept, and it is the newest-first cursor order.
        val mainAlbumsMap = LinkedHashMap<Int?, AlbumSortKey>()
        val otherAlbumsMap = LinkedHashMap<Int?, MediaItem>()
        val androidAlbumsMap = LinkedHashMap<Int?, MediaItem>()

        // 收集和分类相册
        collectAlbums(it, mainAlbumsMap, otherAlbumsMap, androidAlbumsMap)

        // 排序后将相册收集到列表中
        val sortedAlbums = ArrayList<AlbumSortKey>(mainAlbumsMap.values)
        // Whitelisted albums are ordered by AlbumSortKey's own comparison, which is built from
        // rule.order. The other two groups follow in the order they were first seen.
        sortedAlbums.sort()
        for (keyObj in sortedAlbums) {
          albumList.add(keyObj.mAlbum)
        }

        // 统一添加到主列表
        albumList.addAll(otherAlbumsMap.values)
        albumList.addAll(androidAlbumsMap.values)
        FileLogger.debugWithTag("GalleryCompatQ", "getAlbumSetCompatQ end")
        return albumList
      }
    } catch (e: Exception) {
      FileLogger.debugWithTag("GalleryCompatQ", "getAlbumSetCompatQ error: $e")
    }
    return albumList
  }

  /**
   * Several raw folders can fold into one key: Camera bursts, DCIM screenshots, and subfolders
   * under an album. Because of the containsKey checks, the first row for a key wins and later rows
   * for that key are ignored.
   */
  fun collectAlbums(
    cursor: Cursor, mainAlbumsMap: LinkedHashMap<Int?, AlbumSortKey>, otherAlbumsMap: LinkedHashMap<Int?, MediaItem>, androidAlbumsMap: LinkedHashMap<Int?, MediaItem>
  ) {
    val folderNoteConfig = FolderNoteConfig.getInstance()
    val whiteMap = WhiteListManager.getInstance().filterMap

    while (cursor.moveToNext()) {
      var relativePath = cursor.getString(2)
      // Rows without relative_path cannot be keyed and are skipped.
      if (relativePath == null || relativePath.isEmpty()) {
        FileLogger.debugWithTag("GalleryCompatQ", "getAlbumSetCompatQ  empty relative path")
        continue
      }

      val id = cursor.getString(0)
      val bucketData = cursor.getString(1)
      val bucketOrientation = cursor.getInt(4)

      var dateModified = cursor.getLong(5)
      if (dateModified == 0L) {
        FileLogger.debugWithTag("GalleryCompatQ", "dateModified is 0")
        // FileTimeUtil gives milliseconds, which are divided down to the seconds used by
        // date_modified. For example, 1700000000123 becomes 1700000000. If no file time is found,
        // the value stays 0.
        dateModified = FileTimeUtil.getFileTimeMillis(bucketData)?.let { it / 1000L } ?: 0L
      }
      FileLogger.infoWithTag("GalleryCompatQ", "dateModified：" + dateModified + " dateTaken：" + cursor.getString(6) + " relativePath=" + relativePath)

      // Normalizes the path before keying. An album burst path becomes the album root, any Camera
      // path becomes DCIM/Camera/, and DCIM/Screenshots becomes Pictures/Screenshots/.
      var matcher = albumPattern.matcher(relativePath)
      var isAlbumMatched = false
      if (matcher.matches()) {
        relativePath = matcher.group(1) + matcher.group(2)
        isAlbumMatched = true
      } else if (cameraPattern.matcher(relativePath).matches()) {
        relativePath = "DCIM/Camera/"
      }

      // 合并DCIM/Screenshots到Pictures/Screenshots
      if (relativePath.startsWith("DCIM/Screenshots/", ignoreCase = true)) {
        FileLogger.debugWithTag("GalleryCompatQ", "getAlbumSetCompatQ: merge DCIM/Screenshots to Pictures/Screenshots")
        relativePath = "Pictures/Screenshots/"
      }

      val albumName = resolveAlbumName(cursor, folderNoteConfig, relativePath, isAlbumMatched, matcher, bucketData)

      // Lowercasing with Locale.ROOT makes paths that differ only in case share one key. The same
      // key is used for the whitelist lookup.
      val bucketHashCode = relativePath.lowercase(Locale.ROOT).hashCode()
      val rule = whiteMap.get(bucketHashCode) as? OrderedData
      if (rule != null) {
        if (!mainAlbumsMap.containsKey(bucketHashCode)) {
          val albumItem = MediaItem(
            bucketData, 0, albumName, relativePath, id, bucketOrientation, dateModified
          )
          FileLogger.debugWithTag("GalleryCompatQ", "getAlbumSetCompatQ order: " + rule.order)
          mainAlbumsMap.put(bucketHashCode, AlbumSortKey(albumItem, rule.order))
        }
      } else if (isAlbumMatched) {
        if (!otherAlbumsMap.containsKey(bucketHashCode)) {
          val albumItem = MediaItem(
            bucketData, 0, albumName, relativePath, id, bucketOrientation, dateModified
          )
          otherAlbumsMap.put(bucketHashCode, albumItem)
        }
      } else if (!androidAlbumsMap.containsKey(bucketHashCode)) {
        val albumItem = MediaItem(
          bucketData, 0, albumName, relativePath, id, bucketOrientation, dateModified
        )
        androidAlbumsMap.put(bucketHashCode, albumItem)
      }
    }
  }

  // 相册内容初始加载
  fun getAllLocalAlbums(relationPath: String, pageNo: Int, pageSize: Int, preLoadPage: Int): WebAlbumLoadResult {
    // Pages through the images whose relative_path equals relationPath, ignoring case. If pageSize
    // or pageNo is below 1, it returns an empty list with a total of -1.
    var pageNo = pageNo
    val fileList = ArrayList<MediaStoreFileWrapper>()
    var total = -1
    if (pageSize >= 1 && pageNo >= 1) {
      val selection = StringBuilder(100)
      // Doubling single quotes keeps a path such as Bob's/ inside the SQL string literal.
      selection.append("relative_path").append(" COLLATE NOCASE ").append(" = '").append(relationPath.replace("'", "''")).append("'")

      try {
        val queryArgs = Bundle()
        FileLogger.debugWithTag("GalleryCompatQ", "getAllLocalAlbumCompatQ query: $selection")
        queryArgs.putString("android:query-arg-sql-selection", selection.toString())
        queryArgs.putString("android:query-arg-sql-sort-order", "date_modified DESC")

        // 执行查询
        val cursor = batchQuery(IMAGE_PROJECTION, queryArgs, null, 50000)
        // Returns total -1 when there is no cursor, which is different from 0 for an empty result.
        if (cursor == null) {
          return WebAlbumLoadResult(fileList, pageNo, -1)
        }

        // 处理结果
        cursor.use {
          total = it.count
          // Ceiling division. A total of 45 with a pageSize of 20 gives 3 pages, so a request for
          // pageNo 5 becomes page 3 and starts at row 40.
          val totalPages = if (total % pageSize > 0) (total / pageSize) + 1 else total / pageSize
          if (pageNo > totalPages) {
            pageNo = totalPages
          }

          val index = (pageNo - 1) * pageSize
          // With zero rows, pageNo clamps to 0. The following read then throws and is caught,
          // leaving fileList empty with total 0.
          it.moveToPosition(index)

          readImageItem(it, fileList)
          // 防止越界
          while (it.moveToNext() && fileList.size < pageSize * preLoadPage) {
            readImageItem(it, fileList)
          }
        }
      } catch (e: Exception) {
        FileLogger.debugWithTag("GalleryCompatQ", "getAllLocalAlbumCompatQ error: $e")
      }
      FileLogger.debugWithTag("GalleryCompatQ", "getAllLocalAlbumCompatQ query total: $total")
      return WebAlbumLoadResult(fileList, pageNo, total)
    } else {
      return WebAlbumLoadResult(fileList, pageNo, total)
    }
  }

  /**
   * Picks the album, Camera, screenshot or single-folder filter. Only the screenshot form has two
   * ? placeholders, and the caller must supply the Pictures and DCIM screenshot paths for them.
   * The single-folder form inlines the path with its quotes doubled.
   */
  fun buildAlbumSelection(matcher: Matcher, relativePath: String): StringBuilder {
    val selection = StringBuilder(100)
    val isScreenshots = relativePath.startsWith("DCIM/Screenshots/", ignoreCase = true) || relativePath.startsWith(
      "Pictures/Screenshots/", ignoreCase = true
    ) || relativePath.startsWith("Pictures/Screenshots/", ignoreCase = true)

    if (matcher.matches()) {
      selection.append(buildRelativePathSelection(matcher.group(1) + matcher.group(2)))
    } else if (cameraPattern.matcher(relativePath).matches()) {
      selection.append(cameraRelativePath)
    } else if (isScreenshots) {
      selection.append("(").append("relative_path").append(" COLLATE NOCASE ").append(" = ? OR ").append("relative_path").append(" COLLATE NOCASE ").append(" = ?")
        .append(")")
    } else {
      selection.append("relative_path").append(" COLLATE NOCASE ").append(" = '").append(relativePath.replace("'", "''")).append("'")
    }

    return selection
  }

  /**
   * 构建图片查询的selection语句
   */
  fun buildImageSelection(cmtypeFilter: Array<String>?): String? {
    // The inner GROUP BY keeps one _id per relative_path, taken from rows with a non-zero size
    // that are not .psd files. The MIME filter is then applied to that picked row, not before the
    // pick.
    if (cmtypeFilter != null) {
      val mimeTypesSelection = "mime_type IN (" + cmtypeFilter.joinToString(", ", prefix = "", postfix = "", transform = { "'" + it + "'" }) + ")"
      return "_id IN (SELECT _id FROM images WHERE _id IN " + " (SELECT _id FROM images ORDER BY date_modified DESC)" + " AND (_size > 0)" + " AND (_display_name not like '%.psd')" + " GROUP BY relative_path)" + " AND (" + mimeTypesSelection + ")"
    } else {
      return "_id IN (SELECT _id FROM images WHERE _id IN " + " (SELECT _id FROM images ORDER BY date_modified DESC)" + " AND (_size > 0)" + " AND (_display_name not like '%.psd')" + " GROUP BY relative_path)"
    }
  }

  // 相册加载更多
  fun getImageFiles(pageNo: Int, pageSize: Int, sortOrder: String?): WebAlbumLoadResult {
    // Pages through all images in the order given by sortOrder. Unlike getAllLocalAlbums, it stops
    // at pageSize rows. The same clamping and the same total of -1 apply.
    var pageNo = pageNo
    val fileList = ArrayList<MediaStoreFileWrapper>()
    var total = -1
    if (pageSize >= 1 && pageNo >= 1) {
      val selection = StringBuilder(100)
      try {
        val queryArgs = Bundle()
        // An offset of 0 is added only when a sort order is given.
        if (sortOrder != null) {
          queryArgs.putInt("android:query-arg-offset", 0)
        }
        queryArgs.putString("android:query-arg-sql-selection", selection.toString())
        queryArgs.putString("android:query-arg-sql-sort-order", sortOrder)

        // 执行查询
        val cursor = batchQuery(IMAGE_PROJECTION, queryArgs, null, 50000)

        // 处理结果
        cursor?.use {
          total = it.count
          val totalPages = if (total % pageSize > 0) (total / pageSize) + 1 else total / pageSize
          if (pageNo > totalPages) {
            pageNo = totalPages
          }

          // Same ceiling paging as getAllLocalAlbums. With pageSize 10 and 25 rows, page 3 starts
          // at index 20 and returns 5 items.
          val index = (pageNo - 1) * pageSize
          it.moveToPosition(index)

          readImageItem(it, fileList) // 读取游标中图片文件信息

          // 防止越界
          while (it.moveToNext() && fileList.size < pageSize) {
            readImageItem(it, fileList)
          }
        }
      } catch (e: Exception) {
        FileLogger.errorWithTag("GalleryCompatQ", "getImageFiles -> error: " + e)
      }
      return WebAlbumLoadResult(fileList, pageNo, total)
    } else {
      return WebAlbumLoadResult(fileList, pageNo, total)
    }
  }


  /**
   * 兼容android10获取本地相册列表
   */
  fun getLocalAlbum(bucketInfo: ContentValues, cmtypeFilter: Array<String>?): AlbumLoadResult {
    // Loads every image of the album named by images_relative_path into a list and a map by _id.
    // The result object holds both containers, so rows added after it is built still show up in
    // it. A missing path returns both empty.
    val fileList = ArrayList<MediaStoreFileWrapper>()
    val fileHashMap = HashMap<Int, MediaStoreFileWrapper>()

    val albumLoadResult = AlbumLoadResult(fileList, fileHashMap)

    var relativePath = bucketInfo.getAsString("images_relative_path")
    val bucketPath = bucketInfo.getAsString("image_cover_path")
    if (relativePath == null || relativePath.isEmpty()) {
      return albumLoadResult
    }
    FileLogger.debugWithTag("GalleryCompatQ", "getLocalAlbum relativePath $relativePath coverPath $bucketPath")

    // 匹配自定义相册路径
    val matcher = albumPattern.matcher(relativePath)

    val isScreenshots = relativePath.startsWith("DCIM/Screenshots/", ignoreCase = true) || relativePath.startsWith(
      "Pictures/Screenshots/", ignoreCase = true
    ) || relativePath.startsWith("Pictures/Screenshots/", ignoreCase = true)

    val selection = buildAlbumSelection(matcher, relativePath)

    // 添加MIME类型过滤
    if (cmtypeFilter != null) {
      selection.append(" AND (").append("mime_type IN (" + cmtypeFilter.joinToString(", ", prefix = "", postfix = "", transform = { "'" + it + "'" }) + ")").append(")")
    }

    val sortOrder = GalleryCompat.albumSortOrder
    try {
      val queryArgs = Bundle()
      val selectionStr = selection.toString()
      FileLogger.debugWithTag("GalleryCompatQ", "getLocalAlbumCompatQ query: $selectionStr")
      queryArgs.putString("android:query-arg-sql-selection", selectionStr)
      // 处理screenshots的参数
      if (isScreenshots && !matcher.matches() && !cameraPattern.matcher(relativePath).matches()) {
        if (selectionStr.contains("?")) {
          queryArgs.putStringArray("android:query-arg-sql-selection-args", arrayOf("Pictures/Screenshots/", "DCIM/Screenshots/"))
        }
      }
      queryArgs.putString("android:query-arg-sql-sort-order", sortOrder)

      // 执行查询
      val cursor = batchQuery(IMAGE_PROJECTION, queryArgs, null, 50000)

      // 处理结果
      cursor?.use {
        // Columns are read in IMAGE_PROJECTION order, as in readImageItem. A date_modified of 0 is
        // filled from the file time in seconds.
        while (it.moveToNext()) {
          val id = it.getInt(0)
          val bucketData = it.getString(1)
          val dateTaken = it.getLong(2)
          val cshotId = it.getLong(3)
          val bucketOrientation = it.getInt(4)
          val size = it.getLong(5)
          val dateModifiedRaw = it.getLong(6)
          val displayName = it.getString(7)

          var dateModified = dateModifiedRaw
          if (dateModified == 0L) {
            FileLogger.debugWithTag("GalleryCompatQ", "dateModified is 0")
            dateModified = FileTimeUtil.getFileTimeMillis(bucketData)?.let { millis -> millis / 1000L } ?: 0L
          }

          val wrapper = MediaStoreFileWrapper(
            dateTaken, bucketData, cshotId, bucketOrientation, id, size, dateModified, displayName
          )
          fileList.add(wrapper)
          // If the same _id appears twice, the later wrapper replaces the earlier one in the map,
          // while the list keeps both.
          fileHashMap.put(id, wrapper)
        }
      }
    } catch (e: Exception) {
      FileLogger.debugWithTag("GalleryCompatQ", "getLocalAlbumCompatQ error: $e")
    }

    return albumLoadResult
  }

  /**
   * Builds a filter for the non-burst rows directly in the folder, plus one row per bucket for
   * burst rows in any folder under it, so each burst counts as one cover.
   */
  fun buildRelativePathSelection(relativePath: String): String {
    // 转义单引号，避免路径破坏SQL语句
    val escapedPath = relativePath.replace("'", "''")
    // Applied on top of the quote-doubled path so that LIKE treats these characters literally. A
    // path of My_Pics/ becomes My\_Pics/ matched with ESCAPE '\'.
    val likePath = escapedPath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
    val result = StringBuilder(100).append("(").append("relative_path").append(" COLLATE NOCASE ").append(" = '").append(escapedPath).append("'").append(" AND (").append("cshot_id")
      .append("=0) ").append(")")
    // For Pictures/Trip/, this gives "(relative_path = 'Pictures/Trip/' AND cshot_id=0) OR _id IN
    // (burst rows LIKE 'Pictures/Trip/%' grouped by bucket_id)", with case ignored in both
    // comparisons.
    return result.append(" OR _id IN (").append("SELECT _id FROM images WHERE (").append("cshot_id").append(">0)").append(" AND (")
      .append("relative_path").append(" COLLATE NOCASE ").append(" LIKE '").append(likePath).append("%' ESCAPE '\\'").append(")").append(" GROUP BY ").append(MediaStore.Images.Media.BUCKET_ID).append(")")
      .toString()
  }

  /**
   * The same shape as buildRelativePathSelection, fixed to DCIM/Camera/. It needs no selection
   * arguments.
   */
  private val cameraRelativePath: String
    get() = "((cshot_id=0) AND relative_path COLLATE NOCASE ='DCIM/Camera/') OR _id IN (SELECT _id FROM images WHERE (cshot_id>0) AND (relative_path COLLATE NOCASE LIKE 'DCIM/Camera/%') GROUP BY bucket_id)"

  fun resolveAlbumName(
    cursor: Cursor,
    folderNoteConfig: FolderNoteConfig,
    relativePath: String,
    isMatched: Boolean,
    matcher: Matcher,
    bucketData: String
  ): String {
    // A folder note for the normalized path takes priority. Otherwise "/" uses the root album
    // string, an album match uses its folder segment, and anything else uses bucket_display_name,
    // falling back to the name of the file's parent directory.
    var albumName = folderNoteConfig.getNote(relativePath)
    if (albumName.isNullOrEmpty()) {
      val separator = File.separator
      if (separator == relativePath) {
        albumName = MyApplication.appContext.resources.getString(FileManagerStringIds.root_album_name)
      } else if (isMatched) {
        val matchedName = matcher.group(2)
        // albumPattern's group 2 always ends in "/", so this strips it, turning Travel/ into
        // Travel.
        if (matchedName.endsWith(separator)) {
          albumName = matchedName.substring(0, matchedName.length - 1)
        }
      } else {
        albumName = cursor.getString(3)
        if (albumName.isNullOrEmpty()) {
          // Used only when bucket_display_name is empty. It takes the directory that holds the
          // cover file named in _data.
          albumName = File(bucketData).parentFile.name
        }
      }
    }
    return albumName
  }
}
