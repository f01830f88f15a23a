/*
 * Reads and changes which files carry which labels, looked up by path, through the label-mapping
 * DAO and the label DAO. None of the methods keep state of their own, and each one fetches the
 * database through getDatabase. Paths passed in are translated so that an exact androidDataPath is
 * queried and stored as androidDataPlainPath. Stored paths that match the Android data path,
 * ignoring case, are returned as androidDataPath when access is allowed and as
 * androidDataPlainPath otherwise. Long path or id lists go through BatchUtils.split so that each
 * DAO call gets one batch, and most writes catch any Throwable and only log it.
 */
package com.oplus.filemanager.provider

import batch.BatchUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.closeQuietly
import com.oplus.filemanager.room.AppDatabase
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity

object FileLabelMappingDBHelper {
    private const val TAG = "FileLabelMappingDBHelper"

    /**
     * Returns null when driveFileDao() yields null, and entries come back exactly as stored, so no
     * Android data path rewriting happens here, unlike the other readers.
     */
    fun getAllMappings(): List<FileLabelMappingEntity>? {
        return getDatabase().driveFileDao()?.getAll()
    }

    fun getFileListByLabelId(id: Long): List<FileLabelMappingEntity>? {
        val items = getDatabase().driveFileDao()?.findByParentId(id)
        Logger2.debugWithTag(TAG, "getFileListByLabelId ${items?.size}")
        // Each returned entity is changed in place: a stored Android data root is rewritten for
        // display, and paths under the data folder are dropped when access is not granted.
        return items?.map {
            var filePath = it.filePath
            if (AndroidDataHelper.isAndroidDataPathIgnoreCase(filePath)) {
                // isAndroidDataAccessAllowed is compared with true, so a null answer counts as not
                // allowed.
                if (AndroidDataHelper.isAndroidDataAccessAllowed() == true) {
                    filePath = AndroidDataHelper.androidDataPath
                } else {
                    filePath = AndroidDataHelper.androidDataPlainPath
                }
                it.filePath = filePath

                Logger2.debugWithTag(TAG,
                    "getFileListByLabelId data replace ${AndroidDataHelper.isAndroidDataAccessAllowed()}"
                )
            } else {
                // This is reached only for paths that do not match the data root itself. For
                // example, with access denied, a stored path that startsWithAndroidDataPath maps
                // to null and is removed by filterNotNull, so callers never see it.
                if (AndroidDataHelper.isAndroidDataAccessAllowed() != true && AndroidDataHelper.startsWithAndroidDataPath(filePath)) {
                    return@map null
                }
            }
            return@map it
        }?.filterNotNull()
    }

    fun getFileLabelsByPath(path: String): List<FileLabelEntity>? {
        // The query uses the stored form, and only an exact match on androidDataPath is swapped;
        // any other spelling passes through as given.
        val path1 = if (path == AndroidDataHelper.androidDataPath) {
            Logger2.debugWithTag(TAG, "getFileLabelsByPath data replace")
            AndroidDataHelper.androidDataPlainPath
        } else {
            path
        }
        val mappings = getDatabase().driveFileDao()?.findByPath(path1)?.map {
            var filePath = it.filePath
            if (AndroidDataHelper.isAndroidDataPathIgnoreCase(filePath)) {
                if (AndroidDataHelper.isAndroidDataAccessAllowed() == true) {
                    filePath = AndroidDataHelper.androidDataPath
                } else {
                    filePath = AndroidDataHelper.androidDataPlainPath
                }
                it.filePath = filePath

                Logger2.debugWithTag(TAG,
                    "getFileLabelsByPath data replace ${AndroidDataHelper.isAndroidDataAccessAllowed()}"
                )
            } else {
                if (AndroidDataHelper.isAndroidDataAccessAllowed() != true && AndroidDataHelper.startsWithAndroidDataPath(filePath)) {
                    return@map null
                }
            }
            return@map it
        }?.filterNotNull()
        // Returns null rather than an empty list when nothing is left, including when filtering
        // hid every mapping.
        if (mappings.isNullOrEmpty()) {
            return null
        }
        val items = arrayListOf<FileLabelEntity>()
        val ids = mappings.map { it.labelId }
        // Label ids are looked up batch by batch, and a batch whose lookup yields null adds
        // nothing.
        BatchUtils.split(ids).forEach {
            items.addAll(getDatabase().fileLabelDao()?.findByIds(it.items) ?: ArrayList())
        }
        return items
    }

    /**
     * Never returns null: it gives the filePath of every mapping returned, after display
     * rewriting, one entry per returned mapping.
     */
    fun getFilesHasLabel(paths: List<String>): List<String> {
        val mappings = ArrayList<FileLabelMappingEntity>()
        BatchUtils.split(paths).forEach {
            val path1 = ArrayList<String>()
            it.items?.forEach {
                if (it == AndroidDataHelper.androidDataPath) {
                    path1.add(AndroidDataHelper.androidDataPlainPath)
                } else {
                    path1.add(it)
                }
            }
            // Unlike the readers above, paths under the data folder are not filtered out here when
            // access is denied; only the data root itself is rewritten.
            val mapping = getDatabase().driveFileDao()?.findByNames(path1)?.map {
                var filePath = it.filePath
                if (AndroidDataHelper.isAndroidDataPathIgnoreCase(filePath)) {
                    if (AndroidDataHelper.isAndroidDataAccessAllowed() == true) {
                        filePath = AndroidDataHelper.androidDataPath
                    } else {
                        filePath = AndroidDataHelper.androidDataPlainPath
                    }
                    it.filePath = filePath

                    Logger2.debugWithTag(TAG,
                        "getFilesHasLabel data open ${AndroidDataHelper.isAndroidDataAccessAllowed()}"
                    )
                }
                return@map it
            } ?: ArrayList()
            mappings.addAll(mapping)
        }
        return mappings.map { it.filePath }
    }

    /**
     * Rewrites the prefix of every mapping that findByName returns and then hands the whole list
     * to countSelected. Example: with oldPath /s/a and newPath /s/b, a stored /s/a/x.jpg becomes
     * /s/b/x.jpg.
     */
    fun updateMappingByPath(oldPath: String, newPath: String) {
        try {
            var replaceOldPath = oldPath
            if (replaceOldPath == AndroidDataHelper.androidDataPath) {
                Logger2.debugWithTag(TAG, "updateMappingByPath replaceOldPath replace")
                replaceOldPath = AndroidDataHelper.androidDataPlainPath
            }
            var replaceNewPath = newPath
            if (replaceNewPath == AndroidDataHelper.androidDataPath) {
                Logger2.debugWithTag(TAG, "updateMappingByPath replaceNewPath replace")
                replaceNewPath = AndroidDataHelper.androidDataPlainPath
            }
            val dao = getDatabase().driveFileDao()
            val mappings = dao?.findByName(replaceOldPath)
            mappings?.forEach {
                // Only a leading replaceOldPath in the stored path is replaced, case-sensitively.
                if (it.filePath.startsWith(replaceOldPath)) {
                    it.filePath = replaceNewPath + it.filePath.substring(replaceOldPath.length)
                }
            }
            // Entries whose path did not start with replaceOldPath are still in the list,
            // unchanged.
            getDatabase().driveFileDao()?.countSelected(mappings)
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "updateMappingByPath error ${e.message}")
        }
    }

    /**
     * Each batch is translated to stored form and sent to deleteByNames separately. A Throwable in
     * one batch skips the remaining batches and is only logged.
     */
    fun removeMappingFileByPaths(paths: List<String>) {
        try {
            BatchUtils.split(paths).forEach {
                val path1 = ArrayList<String>()
                it.items.forEach {
                    if (it == AndroidDataHelper.androidDataPath) {
                        path1.add(AndroidDataHelper.androidDataPlainPath)
                    } else {
                        path1.add(it)
                    }
                }
                getDatabase().driveFileDao()?.deleteByNames(path1)
            }
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "removeMappingFileByPaths error ${e.message}")
        }
    }

    /**
     * Looks up by the stored form but returns the display form, so the returned entity's filePath
     * may differ from what the database holds.
     */
    fun getFileByLabelIdAndPath(labelId: Long, filePath: String): FileLabelMappingEntity? {
        var filePath = filePath
        if (filePath == AndroidDataHelper.androidDataPath) {
            Logger2.debugWithTag(TAG, "getFileByLabelIdAndPath data replace")
            filePath = AndroidDataHelper.androidDataPlainPath
        }
        val item = getDatabase().driveFileDao()?.findByIdAndName(labelId, filePath)
        if (item != null && AndroidDataHelper.isAndroidDataPathIgnoreCase(item.filePath)) {
            if (AndroidDataHelper.isAndroidDataAccessAllowed() == true) {
                item.filePath = AndroidDataHelper.androidDataPath
            } else {
                item.filePath = AndroidDataHelper.androidDataPlainPath
            }
            Logger2.debugWithTag(TAG, "getFileByLabelIdAndPath data replace ${AndroidDataHelper.isAndroidDataAccessAllowed()}")
        }
        return item
    }

    /** A file was opened from its label's list: the mapping keeps the time in its extra field temp1. */
    fun updateFileViewTime(labelId: Long, filePath: String?) {
        // Returns without doing anything when filePath is null or no mapping matches; errors from
        // the lookup itself are not caught here.
        val entity = getFileByLabelIdAndPath(labelId, filePath ?: return) ?: return
        entity.temp1 = System.currentTimeMillis().toString()
        // Undoes the display rewrite that getFileByLabelIdAndPath made when access was allowed, so
        // the stored form is what gets written back.
        if (entity.filePath == AndroidDataHelper.androidDataPath) {
            entity.filePath = AndroidDataHelper.androidDataPlainPath
        }
        updateFileLabelMappingEntity(entity)
    }

    fun insertFileLabelMappingEntity(entity: FileLabelMappingEntity) {
        try {
            // Changes the caller's entity: after the call its filePath holds the stored form.
            if (entity.filePath == AndroidDataHelper.androidDataPath) {
                entity.filePath = AndroidDataHelper.androidDataPlainPath
            }
            getDatabase().driveFileDao()?.getId(entity)
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "insertFileLabelMappingEntity error ${e.message}")
        }
    }

    fun insertFileLabelMappingEntities(entities: List<FileLabelMappingEntity>) {
        try {
            // The rewrite is made in place on the caller's entities before batching. An exception
            // part way through leaves the earlier batches already passed to getIds.
            entities.filter {
                it.filePath == AndroidDataHelper.androidDataPath
            }.forEach {
                Logger2.debugWithTag(TAG, "insertFileLabelMappingEntities data replace")
                it.filePath = AndroidDataHelper.androidDataPlainPath
            }
            BatchUtils.split(entities).forEach {
                getDatabase().driveFileDao()?.getIds(it.items)
            }
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "insertFileLabelMappingEntities error ${e.message}")
        }
    }

    fun updateFileLabelMappingEntity(entity: FileLabelMappingEntity) {
        try {
            // The entity is passed as is, with no path translation, so callers must supply the
            // stored form, as updateFileViewTime does.
            getDatabase().driveFileDao()?.indexOf(entity)
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "updateFileLabelMappingEntity error ${e.message}")
        }
    }

    /**
     * Returns plain paths, not entities, in display form: stored data roots become androidDataPath
     * or androidDataPlainPath depending on access. The result is empty when the DAO yields null.
     */
    fun getFileByLabelIdAndPathList(
        labelId: Long,
        filePath: ArrayList<String>
    ): List<String> {
        val list = ArrayList<String>()
        filePath.forEach {
            if (it == AndroidDataHelper.androidDataPath) {
                list.add(AndroidDataHelper.androidDataPlainPath)
            } else {
                list.add(it)
            }
        }
        val entities = getDatabase().driveFileDao()?.getNamesFor(labelId, list)
        val pathList = arrayListOf<String>()
        entities?.forEach {
            if (AndroidDataHelper.isAndroidDataPathIgnoreCase(it)) {
                if (AndroidDataHelper.isAndroidDataAccessAllowed() == true) {
                    pathList.add(AndroidDataHelper.androidDataPath)
                } else {
                    pathList.add(AndroidDataHelper.androidDataPlainPath)
                }
                Logger2.debugWithTag(TAG, "getFileByLabelIdAndPathList data replace ${AndroidDataHelper.isAndroidDataAccessAllowed()}")
            } else {
                pathList.add(it)
            }
        }
        return pathList
    }

    fun getCommonFileLabelsByPaths(paths: List<String>): List<FileLabelEntity>? {
        var commonLabelIds: Set<Long> = mutableSetOf()
        val labelIdsForPaths = mutableMapOf<String, List<Long>>()
        paths.forEach { path ->
            var replacePath = path
            if (path == AndroidDataHelper.androidDataPath) {
                Logger2.debugWithTag(TAG, "getCommonFileLabelsByPaths data replace")
                replacePath = AndroidDataHelper.androidDataPlainPath
            }
            val mapping = getDatabase().driveFileDao()?.findByPath(replacePath)
            val labelIds = mapping?.map { it.labelId } ?: emptyList()
            // The map is keyed by the caller's path, so duplicate paths collapse into one entry,
            // and a path with no mappings stores an empty list.
            labelIdsForPaths[path] = labelIds
        }
        // Keep only the label ids shared by every path
        var isFirst = true
        // Example: labels {1,2,3}, {2,3} and {3} give {3}. An empty running set makes the method
        // return null at the next path, but an empty set after the last path, or an empty paths
        // list, reaches findByIds with an empty list.
        labelIdsForPaths.forEach { (path, labelIds) ->
            if (isFirst) {
                commonLabelIds = labelIds.toMutableSet()
                isFirst = false
            } else {
                if (commonLabelIds.isNotEmpty()) {
                    commonLabelIds = commonLabelIds.intersect(labelIds.toSet()).toMutableSet()
                } else {
                    return null
                }
            }
        }
        return getDatabase().fileLabelDao()?.findByIds(commonLabelIds.toList())
    }

    fun removeMappingByIdAndPath(labelId: Long, path: String) {
        var replacePath = path
        if (path == AndroidDataHelper.androidDataPath) {
            Logger2.debugWithTag(TAG, "removeMappingByIdAndPath data replace")
            replacePath = AndroidDataHelper.androidDataPlainPath
        }
        try {
            getDatabase().driveFileDao()?.updateName(labelId, replacePath)
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "removeMappingByIdAndPath error ${e.message}")
        }
    }

    /**
     * Returns every label id that has at least one mapping, most-mapped first. The counts are only
     * logged, and the query does not fix the order among equal counts.
     */
    fun getTopMappingFileCountLabelIds(): List<Long> {
        val result = mutableListOf<Long>()
        val query =
            "select label_id as labelId, count(*) as cnt from file_label_mapping group by label_id order by cnt desc"
        // This raw SQL names the table file_label_mapping and its label_id column directly, so
        // renaming either one must be mirrored here.
        val cursor = getDatabase().query(query, null)
        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndex("labelId"))
            val cnt = cursor.getInt(cursor.getColumnIndex("cnt"))
            Logger2.verboseWithTag(TAG, "getTopMappingFileCountLabelIds id = $id, cnt = $cnt")
            result.add(id)
        }
        closeQuietly(cursor)
        return result
    }

    /**
     * Returns the mappings that findByName found before they were handed to countItems, so callers
     * still hold the entities even if countItems throws. If the lookup itself throws, the initial
     * empty list is returned.
     */
    fun removeMappingByPath(path: String): ArrayList<FileLabelMappingEntity> {
        var replacePath = path
        if (path == AndroidDataHelper.androidDataPath) {
            Logger2.debugWithTag(TAG, "removeMappingByPath data replace")
            replacePath = AndroidDataHelper.androidDataPlainPath
        }
        var mappings: List<FileLabelMappingEntity>? = ArrayList()
        try {
            mappings = getDatabase().driveFileDao()?.findByName(replacePath)
            val result = getDatabase().driveFileDao()?.countItems(mappings)
            Logger2.debugWithTag(
                TAG,
                "removeMappingByPath:$replacePath  result:$result "
            )
        } catch (e: Throwable) {
            Logger2.debugWithTag(TAG, "removeMappingByPath error ${e.message}")
        }
        return mappings as ArrayList<FileLabelMappingEntity>
    }

    /**
     * Fetched again on every call from the application context; none of the methods cache the
     * database or its DAOs.
     */
    fun getDatabase() = AppDatabase.getDatabase(MyApplication.appContext)
}
