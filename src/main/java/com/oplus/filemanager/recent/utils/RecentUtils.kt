/*
 * Builds SQL selections over the MediaStore files table and runs them to list recently modified
 * files. One query serves the recent-files screen with a caller-given time window; the other
 * serves a card widget with a thirty-day window and a row limit. Both read the same nine columns,
 * drop rows whose path MediaUris rejects, and return the entities plus a path-to-position index.
 * The selection builders join per-category groups with OR inside one parenthesised block, bounded
 * by a date range and a positive size. Two grouping helpers reorder adjacent runs using the saved
 * recent-file sort preference, and one helper scans for DRM entries.
 */
package com.oplus.filemanager.recent.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import app.animation.MediaUris
import app.base.BaseFileBean
import app.category.PathConfig
import app.category2.FileListHelper
import app.compat2.MediaStoreQuery
import app.db.entity.RecentFilesEntity
import app.result.BaseRecentEntity
import app.result.ItemsAndIndex
import app.result.RecentFileEntity
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.recent.task.BaseMediaDBTask
import com.oplus.filemanager.recent.task.LoadMediaDBTaskQ
import com.oplus.filemanager.recent.task.LoadMediaDBTaskR
import java.util.concurrent.CopyOnWriteArrayList
import org.apache.commons.io.FilenameUtils

object RecentUtils {
    private const val TAG = "RecentUtils"

    @JvmStatic
    fun queryRecentFilesInMediaDB(
        context: Context,
        startTime: String,
        endTime: String,
        audioExtra: String?,
        videoExtra: String?,
        imageExtra: String?,
        selectedTypes: List<String>?
    ): ItemsAndIndex? {
        // recentFilesArray keeps the accepted rows in query order, and resultArray maps a path to
        // its position among those rows.
        val recentFilesArray = ArrayList<RecentFileEntity>()
        val resultArray = HashMap<String, Int>()
        var cursor: Cursor? = null
        try {
            val whereBuilder = buildRecentWhereString(
                audioExtra, videoExtra, imageExtra, selectedTypes
            )
            // The two selection args fill the two ? placeholders of date_modified between ? and ?,
            // so startTime and endTime must use that column's unit. The newest rows come first,
            // and ties are broken by descending display name.
            cursor = context.contentResolver.query(
                MediaUris.FILES_URI,
                arrayOf(
                    "relative_path", "volume_name", "date_modified", "_size", "_display_name",
                    "_data", "media_type", "orientation", "duration"
                ), whereBuilder, arrayOf(startTime, endTime),
                "date_modified DESC, _display_name DESC"
            )
            FileLogger.debugWithTag(TAG, "getRecentFilesInMediaDB whereBuilder: $whereBuilder")
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    FileLogger.debugWithTag(TAG, "whereBuilder  $whereBuilder size = ${cursor.count}")
                    // Starts at -1 so the first accepted row gets index 0; rows skipped by the
                    // path check do not advance it.
                    var count = -1
                    do {
                        val absolutePath = cursor.getString(5)
                        // Inside do-while, continue jumps to the moveToNext() condition, so a
                        // rejected row is simply skipped.
                        if (!MediaUris.isPathAvailable(absolutePath)) {
                            continue
                        }
                        // The display name is derived from the last segment of the _data path.
                        val displayName = FilenameUtils.getName(absolutePath)
                        // The seventh argument is column 7 (orientation) and the eighth is column
                        // 6 (media_type), so these two ints are passed in the reverse of
                        // projection order.
                        val resultItem = RecentFileEntity(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getLong(2),
                            cursor.getLong(3),
                            displayName,
                            absolutePath,
                            cursor.getInt(7),
                            cursor.getInt(6),
                            cursor.getLong(8),
                        )
                        recentFilesArray.add(resultItem)
                        count++
                        if (count <= 100) {
                            resultArray[resultItem.absolutePath] = count
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getRecentFilesInMediaDB error: ${e.message}")
            // Any exception yields null rather than a partial list, whereas a null or empty cursor
            // gives empty collections.
            return null
        } finally {
            cursor?.close()
        }
        return ItemsAndIndex(recentFilesArray, resultArray)
    }

    @JvmStatic
    fun buildRecentWhereString(
        audioExtra: String?,
        videoExtra: String?,
        imageExtra: String?,
        selectedTypes: List<String>?,
    ): String {
        // Produces date_modified between ? and ? AND _data NOT LIKE '<multi-app path>%' AND (
        // group OR group ... ) AND _size > 0. Single quotes in the path are doubled so it stays
        // one SQL string literal.
        return StringBuilder().apply {
            append("date_modified").append(" between ? and ?").append(" AND ")
            append(
                "_data").append(
                " NOT LIKE '").append(PackageNameUtil.multiAppPath?.replace("'", "''")).append(
                "%' "
            ) // 多应用创建的目录不显示在最近文件中
            append(" AND (")
            // An empty selectedTypes turns on every group. A null list never turns on audio, video
            // or image, and the other groups then depend on the FileTypeHelper matchers. Audio is
            // always the first group, so it needs no OR.
            if ((selectedTypes != null && selectedTypes.isEmpty()) || selectedTypes?.contains(
                    "audio/*"
                ) == true
            ) {
                if (audioExtra.isNullOrEmpty()) {
                    append("(media_type = 2)")
                } else {
                    append("(media_type = 2 AND $audioExtra)")
                }
            }
            if ((selectedTypes != null && selectedTypes.isEmpty()) || FileTypeHelper.matchesDocument(selectedTypes)) {
                val listHelper = Injector.injectFactory<FileListHelper>()
                val hiddenListFile = listHelper?.filterHidden(null) ?: ArrayList<BaseFileBean>()
                // Each later group checks endsWith(" AND (") to see that nothing has been appended
                // yet, and only adds the leading OR when something has.
                if (!endsWith(" AND (")) append(" OR")
                // The document condition comes from the injected FileListHelper summary. It also
                // excludes any path containing /. (a dot-prefixed file or folder) and rows whose
                // format is 12289.
                if (!audioExtra.isNullOrEmpty()) append(" (").append(
                        listHelper?.buildSummary(
                            hiddenListFile
                        ).orEmpty()
                    ).append(
                        " AND _data NOT LIKE '%/.%' "
                    ).append(" AND format != 12289").append(")")
                else append(" (").append(listHelper?.buildSummary(hiddenListFile).orEmpty()).append(
                        " AND _data NOT LIKE '%/.%' "
                    ).append(" AND format != 12289").append(")")
            }
            if ((selectedTypes != null && selectedTypes.isEmpty()) || FileTypeHelper.matchesApk(selectedTypes)) {
                if (!endsWith(" AND (")) {
                    append(" OR")
                }
                // From API 30, APKs are matched by a .apk display-name suffix; earlier versions
                // filter on media_type 10002 instead.
                if (AndroidVersionChecks.isAtLeastApi30()) {
                    append(" (").append("format").append(" != ").append(12289).append(
                            " AND "
                        ).append("_display_name").append(" LIKE '%").append(".apk").append("'").append(
                            " AND _data NOT LIKE '%/.%' "
                        ).append(")")
                } else {
                    append(" (").append("media_type").append(" = ").append(
                        10002
                    ).append(")")
                }
            }
            // Video is MediaStore media_type 3; videoExtra, when given, is ANDed inside the same
            // group.
            if ((selectedTypes != null && selectedTypes.isEmpty()) || selectedTypes?.contains("video/*") == true) {
                if (!endsWith(" AND (")) {
                    append(" OR")
                }
                if (videoExtra.isNullOrEmpty()) {
                    append(" (").append(
                        "media_type"
                    ).append(" = ").append(3).append(")")
                } else {
                    append(" (").append(
                        "media_type"
                    )
                    append(" = ").append(3)
                    append(" AND $videoExtra").append(")")
                }
            }
            // Image is media_type 1, narrowed by imageExtra the same way.
            if ((selectedTypes != null && selectedTypes.isEmpty()) || selectedTypes?.contains("image/*") == true) {
                if (!endsWith(" AND (")) {
                    append(" OR")
                }
                if (imageExtra.isNullOrEmpty()) {
                    append(" (").append("media_type").append(" = ")
                        .append(1).append(")")
                } else {
                    append(" (").append("media_type").append(" = ").append(
                        1
                    ).append(" AND $imageExtra").append(")")
                }
            }
            if ((selectedTypes != null && selectedTypes.isEmpty()) || FileTypeHelper.matchesArchive(selectedTypes)) {
                if (!endsWith(" AND (")) {
                    append(" OR")
                }
                // Archives use the MediaStore SQL built for category 32 from the configured
                // archive extensions, with the same format and hidden-path exclusions as
                // documents.
                append(" (").append(
                        MediaStoreQuery.getMediaStoreSql(
                            32,
                            PathConfig.archiveExtensions
                        )
                    ).append(" AND format != 12289").append(
                        " AND _data NOT LIKE '%/.%' "
                    ).append(")")
            }
            // Closes the OR block, so the size check applies to every group.
            append(" )").append(" AND _size > 0")
        }.toString()
    }

    /**
     * 卡片最近文件
     */
    @JvmStatic
    fun queryCardRecentFiles(
        context: Context,
        appPath: String?,
        widgetType: Int,
        limit: Int,
        superAppPath: Array<String>?,
        sqlSelection: String?
    ): ItemsAndIndex? {
        // MediaStore date_modified is in seconds, so the window runs from now minus 2,592,000
        // seconds (30 × 86,400) up to now.
        val currentTime = System.currentTimeMillis() / 1000
        val beforeThirtyDays = currentTime - 60L * 60 * 24 * 30 // 三十天(单位为秒)
        val recentFilesArray = ArrayList<RecentFileEntity>()
        val resultArray = HashMap<String, Int>()
        var cursor: Cursor? = null
        try {
            val whereBuilder = buildCardSelection(
                appPath, widgetType, superAppPath, sqlSelection
            )
            // Bundle query args carry the selection, its two bind values, the sort order and the
            // row limit in one call.
            val queryArgs = Bundle()
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, whereBuilder.toString())
            queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                arrayOf("$beforeThirtyDays", "$currentTime")
            )
            // The provider applies the limit before the path check below, so fewer than limit
            // entities can come back.
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "date_modified DESC, _display_name DESC"
            )
            cursor = context.contentResolver.query(
                MediaUris.FILES_URI,
                arrayOf(
                    "relative_path", "volume_name", "date_modified", "_size", "_display_name",
                    "_data", "media_type", "orientation", "duration"
                ), queryArgs, null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    FileLogger.debugWithTag(TAG, "whereBuilder  $whereBuilder size = ${cursor.count}")
                    // Indexing works as in queryRecentFilesInMediaDB: the first accepted row is 0,
                    // and only positions up to 100 are indexed.
                    var count = -1
                    do {
                        val absolutePath = cursor.getString(5)
                        if (!MediaUris.isPathAvailable(absolutePath)) {
                            continue
                        }
                        val displayName = FilenameUtils.getName(absolutePath)
                        val resultItem = RecentFileEntity(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getLong(2),
                            cursor.getLong(3),
                            displayName,
                            absolutePath,
                            cursor.getInt(7),
                            cursor.getInt(6),
                            cursor.getLong(8),
                        )
                        recentFilesArray.add(resultItem)
                        count++
                        if (count <= 100) {
                            resultArray[resultItem.absolutePath] = count
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getCardRecentFilesInMediaDB error: ${e.message}")
            return null
        } finally {
            cursor?.close()
        }
        FileLogger.debugWithTag(TAG, "getCardRecentFilesInMediaDB resultArray size: ${recentFilesArray.size}")
        return ItemsAndIndex(recentFilesArray, resultArray)
    }

    @JvmStatic
    fun buildCardSelection(
        appPath: String?,
        type: Int,
        recentFilePaths: Array<String>?,
        sqlSelection: String?
    ): StringBuilder {
        return StringBuilder().apply {
            append("date_modified")
            append(" between ? and ?")
            append(" AND ")
            append("_data")
            append(" NOT LIKE '")
            append(appPath?.replace("'", "''"))
            append("%' ") // 多应用创建的目录不显示在最近文件中
            // addOnColumn asks buildMediaTypeSelection for every category. It is true when prefix
            // paths are given or when type is 1003; otherwise only the group for type is used.
            var addOnColumn = !recentFilePaths.isNullOrEmpty()
            if (recentFilePaths.isNullOrEmpty() && type == 1003) {
                addOnColumn = true
            }
            // Each path becomes a prefix match, ORed together. For paths /a and /b this appends
            // AND ((_data LIKE '/a%' ) OR (_data LIKE '/b%' )).
            if (!recentFilePaths.isNullOrEmpty()) {
                val paths = recentFilePaths.contentToString()
                FileLogger.debugWithTag(TAG, "getCardWidgetRecentFilesSqlSelection superAppPaths: $paths")
                append(" AND (")
                recentFilePaths.forEachIndexed { index, content ->
                    if (index > 0) {
                        append(" OR (")
                    } else {
                        append("(")
                    }
                    append("_data").append(" LIKE '").append(content.replace("'", "''")).append("%' )")
                }
                append(")")
            }
            // An empty string comes back when no category matched, and the clause is then only
            // date, exclusion, optional paths and size.
            append(buildMediaTypeSelection(type, addOnColumn, sqlSelection))
            append(" AND ")
            append("_size")
            append(" > 0")
        }
    }

    /**
     * Returns AND ( group OR group ... ) over the chosen categories, or an empty string when none
     * is chosen. The type codes are this method's own (2 audio, 3 documents, 16 APK, 4 video, 1
     * image, 32 archives) and differ from MediaStore media_type values. Example: type 4 with
     * addOnColumn false and an empty video condition gives AND ((media_type = 3)).
     */
    @JvmStatic
    fun buildMediaTypeSelection(
        type: Int,
        addOnColumn: Boolean,
        sqlSelection: String?
    ): String {
        // The version-specific task supplies the video and image filter conditions used below.
        val audioTask: BaseMediaDBTask = if (AndroidVersionChecks.isAtLeastApi30()) {
            LoadMediaDBTaskR()
        } else {
            LoadMediaDBTaskQ()
        }
        val mediaTypeWhere = StringBuilder()
        // Records whether a group has been written, so orGroupPrefix adds OR only before the
        // second and later groups; it also decides whether anything is returned.
        var currentAddOn = false
        mediaTypeWhere.append(" AND (")
        if (addOnColumn || type == 2) {
            mediaTypeWhere.append(orGroupPrefix(false))
            mediaTypeWhere.append("media_type")
            mediaTypeWhere.append(" = ")
            mediaTypeWhere.append(2)
            // sqlSelection narrows only the audio group.
            if (!sqlSelection.isNullOrEmpty()) {
                mediaTypeWhere.append(" AND ")
                mediaTypeWhere.append(sqlSelection)
            }
            mediaTypeWhere.append(")")
            currentAddOn = true
        }
        if (addOnColumn || type == 3) {
            // Documents get the same summary-based condition and exclusions as in
            // buildRecentWhereString.
            val listHelper = Injector.injectFactory<FileListHelper>()
            val hiddenListFile = listHelper?.filterHidden(null) ?: ArrayList<BaseFileBean>()
            mediaTypeWhere.append(orGroupPrefix(currentAddOn))
            val docsSelection = listHelper?.buildSummary(hiddenListFile).orEmpty()
            mediaTypeWhere.append(docsSelection)
            mediaTypeWhere.append(" AND ")
            mediaTypeWhere.append("_data")
            mediaTypeWhere.append(" NOT LIKE '%/.%' ")
            mediaTypeWhere.append(" AND format").append(" != 12289")
            mediaTypeWhere.append(")")
            currentAddOn = true
        }
        if (addOnColumn || type == 16) {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                mediaTypeWhere.append(orGroupPrefix(currentAddOn))
                mediaTypeWhere.append("format").append(" != 12289")
                    .append(" AND ").append("_display_name").append(" LIKE '%")
                    .append(".apk").append("'").append(" AND _data NOT LIKE '%/.%' ")
                    .append(")")
            } else {
                mediaTypeWhere.append(orGroupPrefix(currentAddOn)).append("media_type = ")
                    .append(10002).append(")")
            }
            currentAddOn = true
        }
        if (addOnColumn || type == 4) {
            // A non-empty result from getContentUri is ANDed with media_type = 3; otherwise every
            // video row qualifies.
            val videoTypeSelection = audioTask.getContentUri(MyApplication.getContext())
            if (!videoTypeSelection.isNullOrEmpty()) {
                mediaTypeWhere.append(orGroupPrefix(currentAddOn))
                mediaTypeWhere.append("media_type")
                mediaTypeWhere.append(" = ").append(3)
                mediaTypeWhere.append(" AND ")
                mediaTypeWhere.append(videoTypeSelection).append(")")
            } else {
                mediaTypeWhere.append(orGroupPrefix(currentAddOn))
                mediaTypeWhere.append("media_type = ").append(3)
                mediaTypeWhere.append(")")
            }
            currentAddOn = true
        }
        if (addOnColumn || type == 1) {
            // The getImageFilterCondition result is used as an extra condition on media_type 1 rows; when it
            // is empty, no extra condition is added.
            val imageTypeSelection = audioTask.getImageFilterCondition(MyApplication.getContext())
            if (!imageTypeSelection.isNullOrEmpty()) {
                mediaTypeWhere.append(orGroupPrefix(currentAddOn))
                mediaTypeWhere.append("media_type")
                mediaTypeWhere.append(" = ").append(1)
                mediaTypeWhere.append(" AND ")
                mediaTypeWhere.append(imageTypeSelection).append(")")
            } else {
                mediaTypeWhere.append(orGroupPrefix(currentAddOn))
                mediaTypeWhere.append("media_type = ").append(1)
                mediaTypeWhere.append(")")
            }
            currentAddOn = true
        }
        if (addOnColumn || type == 32) {
            mediaTypeWhere.append(orGroupPrefix(currentAddOn))
            mediaTypeWhere.append(
                MediaStoreQuery.getMediaStoreSql(
                    32,
                    PathConfig.archiveExtensions
                )
            )
            mediaTypeWhere.append(" AND format")
                .append(" != 12289").append(" AND ").append("_data")
                .append(" NOT LIKE '%/.%' ").append(")")
            currentAddOn = true
        }
        // The closing parenthesis is always appended, but the whole text is dropped when no group
        // was written, so AND () is never returned.
        mediaTypeWhere.append(")")
        return if (currentAddOn) {
            mediaTypeWhere.toString()
        } else {
            ""
        }
    }

    /**
     * Opens one OR group: ( for the first group and OR ( after that; the caller appends the
     * closing ).
     */
    @JvmStatic
    fun orGroupPrefix(alreadyAdded: Boolean): String {
        return if (alreadyAdded) {
            " OR ("
        } else {
            "("
        }
    }

    /**
     * 分组
     */
    @JvmStatic
    fun groupByParent(childList: MutableList<RecentFileEntity>?): MutableList<RecentFileEntity>? {
        // A null list yields null, and an empty list yields an empty list.
        if (childList == null) {
            return null
        }
        // Groups by runs of equal displayName3. Each time the value changes, the previous run is
        // sorted with the saved recent-file sort type and order and appended. Only adjacent items
        // join a run, so keys A, A, B, A give three runs [A, A], [B], [A]. Input is expected to be
        // ordered by that key already.
        val currentSortType = SortPrefs.getSortType(
            MyApplication.getContext(), SortRecordModeFactory.getRecentFileMode()
        )
        val currentIsAsc = SortPrefs.getSortOrder(SortRecordModeFactory.getRecentFileMode())
        val tmpFileList = CopyOnWriteArrayList<RecentFileEntity>()
        val resultFileList = ArrayList<RecentFileEntity>()
        var currentItem = ""
        childList.forEach {
            // currentItem starts empty, so the first item normally triggers a sort of the
            // still-empty buffer, which adds nothing.
            if (it.displayName3 != currentItem) {
                SortHelper.sortChildList(tmpFileList, currentSortType, currentIsAsc)
                resultFileList.addAll(tmpFileList)
                currentItem = it.displayName3
                tmpFileList.clear()
            }
            tmpFileList.add(it)
        }
        // Flushes the last run, which the loop never reaches.
        SortHelper.sortChildList(tmpFileList, currentSortType, currentIsAsc)
        resultFileList.addAll(tmpFileList)
        return resultFileList
    }

    @JvmStatic
    fun groupByParentWithIndex(
        childList: MutableList<RecentFilesEntity>?,
        listResultMap: HashMap<RecentFileEntity, Int?>
    ): MutableList<RecentFileEntity>? {
        if (childList == null) {
            return null
        }
        // Same run-based grouping as groupByParent, keyed by extension. Each RecentFilesEntity is
        // copied into a new RecentFileEntity, and its position is written into the caller's
        // listResultMap, which is added to and never cleared.
        val currentSortType = SortPrefs.getSortType(
            MyApplication.getContext(), SortRecordModeFactory.getRecentFileMode()
        )
        val currentIsAsc = SortPrefs.getSortOrder(SortRecordModeFactory.getRecentFileMode())
        val tmpFileList = CopyOnWriteArrayList<RecentFileEntity>()
        val resultFileList = ArrayList<RecentFileEntity>()
        var currentExtension = ""
        childList.forEachIndexed { index, item ->
            if (item.extension != currentExtension) {
                SortHelper.sortChildList(tmpFileList, currentSortType, currentIsAsc)
                resultFileList.addAll(tmpFileList)
                currentExtension = item.extension.toString()
                tmpFileList.clear()
            }
            val file = RecentFileEntity(item)
            tmpFileList.add(file)
            // The index is the position in childList, taken before sorting, so it still points
            // into childList after the run is reordered.
            listResultMap[file] = index
        }
        SortHelper.sortChildList(tmpFileList, currentSortType, currentIsAsc)
        resultFileList.addAll(tmpFileList)
        return resultFileList
    }

    fun hasFlaggedItem(childList: MutableList<BaseRecentEntity>?): Boolean {
        var hasFlagged = false
        // Null or empty lists give false. Otherwise the scan stops at the first RecentFileEntity
        // whose category is FileTypeHelper.TYPE_DRM; other BaseRecentEntity kinds are ignored.
        if (childList == null || childList.size == 0) {
            return false
        }
        for (entity in childList){
            if(entity is RecentFileEntity){
                if(entity.category == FileTypeHelper.TYPE_DRM){
                    hasFlagged = true
                    break
                }
            }
        }
        return hasFlagged
    }
}
