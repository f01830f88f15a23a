/*
 * Moves recent-file records between RecentFileEntity objects and the Room-backed RecentFilesEntity
 * rows reached through AppDatabase's fileLabelMappingDao. The list-taking write methods convert
 * with toEntityList, pass the converted list to one DAO call and log its return, catching and
 * logging any Exception. getRecentFiles reads rows in a time range and groups them through
 * RecentUtils. It drops duplicates and entries lacking a package name or displayName3, and returns
 * the rest with a path-to-position map. Rows it rejects are gathered and handed to the
 * RecentDataCache singleton.
 */
package recent.dbhelper

import android.text.TextUtils
import app.db.entity.RecentFilesEntity
import app.recentfiles.RecentFileDao
import app.result.ItemsAndIndex
import app.result.RecentFileEntity
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.recent.utils.PackageNameUtil
import com.oplus.filemanager.recent.utils.RecentDataCache
import com.oplus.filemanager.recent.utils.RecentUtils
import com.oplus.filemanager.room.AppDatabase

object RecentDbHelper {
    /**
     * Resolved on every access through AppDatabase.getDatabase with the application context, so
     * this object holds no database reference of its own.
     */
    val database: AppDatabase
        get() = AppDatabase.getDatabase(MyApplication.getAppContext())

    fun deleteRecentFilesEntity(data: List<RecentFilesEntity?>?) {
        // Null or empty input returns after a warning, before any database access.
        if (data == null || data.isEmpty()) {
            Logger2.warnWithTag("RecentDBHelper", "deleteRecentFilesEntity data is null or empty")
            return
        }
        try {
            val recentDao: RecentFileDao? = database?.fileLabelMappingDao()
            // The whole list goes to countItems and its result is only logged; an Exception from
            // the database is caught below, so callers get no failure signal.
            val i = recentDao?.countItems(data)
            Logger2.debugWithTag(
                "RecentDBHelper",
                "deleteRecentFilesEntity " + data.size + " delete " + i
            )
        } catch (e: Exception) {
            Logger2.errorWithTag("RecentDBHelper", "deleteRecentFilesEntity error:" + e.message)
        }
    }

    fun insertRecentFilesEntity(data: List<RecentFilesEntity?>?) {
        if (data == null || data.isEmpty()) {
            Logger2.warnWithTag("RecentDBHelper", "insertRecentFilesEntity data is null or empty")
            return
        }
        try {
            val recentDao: RecentFileDao? = database.fileLabelMappingDao()
            // Only the size of the list returned by getIds is logged; if the DAO is null, longs is
            // null and the log shows null.
            val longs = recentDao?.getIds(data)
            Logger2.debugWithTag(
                "RecentDBHelper",
                "insertRecentFilesEntity insert " + longs?.size
            )
        } catch (e: Exception) {
            Logger2.errorWithTag("RecentDBHelper", "insertRecentFilesEntity error:" + e.message)
        }
    }

    fun insertRecentFiles(data: List<RecentFileEntity?>) {
        // A null element in data makes toEntityList throw NullPointerException, which is not
        // caught here; an empty data gives an empty list that insertRecentFilesEntity rejects with
        // its warning.
        val recentFilesEntityList = toEntityList(data)
        Logger2.debugWithTag(
            "RecentDBHelper",
            "insertRecentFiles " + recentFilesEntityList?.size
        )
        insertRecentFilesEntity(recentFilesEntityList)
    }

    fun deleteRecentFiles(data: List<RecentFileEntity?>) {
        // Same conversion path as insertRecentFiles, so a null element throws here too, outside
        // any try.
        val recentFilesEntityList = toEntityList(data)
        Logger2.debugWithTag(
            "RecentDBHelper",
            "deleteRecentFiles " + recentFilesEntityList?.size
        )
        deleteRecentFilesEntity(recentFilesEntityList)
    }

    fun updateRecentFiles(data: List<RecentFileEntity?>) {
        // Unlike insert and delete, the empty check runs on the input before conversion, and
        // conversion sits outside the try.
        if (data.isEmpty()) {
            Logger2.warnWithTag("RecentDBHelper", "updateRecentFiles data is null or empty")
            return
        }
        val recentFilesEntityList = toEntityList(data)
        try {
            val recentDao: AppDatabase? = database
            val i = recentDao?.fileLabelMappingDao()?.countSelected(recentFilesEntityList)
            Logger2.debugWithTag(
                "RecentDBHelper",
                "updateRecentFilesByPath " + data.size + " success: " + i + " "
            )
        } catch (e: Exception) {
            Logger2.errorWithTag("RecentDBHelper", "updateRecentFilesByPath error:" + e.message)
        }
    }


    fun collectInvalidRecent(
        listMapping: List<RecentFilesEntity?>?,
        listInCache: HashMap<RecentFileEntity, Int?>,
        fileEntity: RecentFileEntity,
        resultList: MutableList<RecentFilesEntity?>
    ) {
        if (listMapping.isNullOrEmpty()) {
            return
        }
        // listInCache maps a grouped entity to its index in listMapping, so the original row is
        // added to resultList rather than the grouped copy.
        val originEntity: Int? = listInCache.get(fileEntity)
        if (originEntity == null) {
            return
        }
        resultList.add(listMapping!!.get(originEntity))
    }

    fun toEntityList(data: List<RecentFileEntity?>): MutableList<RecentFilesEntity?> {
        // Output keeps input order and size, one row per element.
        val list = java.util.ArrayList<RecentFilesEntity?>(data.size)
        for (m in data) {
            list.add(
                // The DAO stores the entity's size field as last_modified and modifiedTime as
                // size (its class comment pairs them), so the time goes in the size slot.
                RecentFilesEntity(
                    m!!.mediaStoreId, m.absolutePath, m.relativePath, m.key, m.displayName,
                    m.lastModified, m.displayName3, m.size, m.category, m.volumeName
                )
            )
        }
        return list
    }

    fun getRecentFiles(min: Long, max: Long): ItemsAndIndex {
        val recentData: MutableList<RecentFileEntity> =
            java.util.ArrayList<RecentFileEntity>()
        val listCacheMap: java.util.HashMap<String?, Int?> =
            java.util.HashMap<String?, Int?>()
        val listInCache = HashMap<RecentFileEntity, Int?>()
        //查询文件实体集合
        val listMapping: MutableList<RecentFilesEntity>?
        try {
            val recentDao: RecentFileDao? = database.fileLabelMappingDao()
            // On a query failure the method returns empty results and does not touch
            // RecentDataCache.
            listMapping = recentDao?.queryByTimeRange(min, max)
        } catch (e: Exception) {
            Logger2.errorWithTag("RecentDBHelper", "getRecentFiles error:" + e.message)
            return ItemsAndIndex(recentData, listCacheMap)
        }
        // The grouping fills listInCache with each returned entity's index in listMapping; the
        // invalid-row lookups below depend on it.
        val fileGroupList = RecentUtils.groupByParentWithIndex(listMapping, listInCache)
        val resultList: MutableList<RecentFilesEntity?> =
            java.util.ArrayList<RecentFilesEntity?>()
        if (fileGroupList.isNullOrEmpty()) {
            Logger2.warnWithTag("RecentDBHelper", "getRecentFiles is null or empty")
            return ItemsAndIndex(recentData, listCacheMap)
        }
        Logger2.debugWithTag("RecentDBHelper", "getRecentFiles " + fileGroupList.size)
        //遍历文件list，进行去重、过滤等
        var index = -1
        for (fileEntity in fileGroupList) {
            //已收录相同路径的文件记为无效
            if (listCacheMap.containsKey(fileEntity.absolutePath)) {
                // Only accepted paths are in listCacheMap, so a repeat of a path that was rejected
                // earlier is checked again instead of being collected here.
                collectInvalidRecent(listMapping, listInCache, fileEntity, resultList)
                continue
            }
            val packageName = PackageNameUtil.getPackageName(fileEntity.absolutePath)
            // key is overwritten with the package name derived from the path, replacing whatever
            // the grouping put there.
            fileEntity.key = packageName

            //包名或显示名为空的记为无效
            if (TextUtils.isEmpty(fileEntity.key) || TextUtils.isEmpty(fileEntity.displayName3)) {
                if (!listMapping.isNullOrEmpty()) {
                    val originEntity: Int? = listInCache.get(fileEntity)
                    if (originEntity != null) {
                        resultList.add(listMapping!!.get(originEntity))
                    }
                }
            } else {
                //定义返回结果
                recentData.add(fileEntity)
                // index counts accepted entries only, so each kept path maps to its position in
                // recentData; the first kept file gets 0.
                listCacheMap.put(fileEntity.absolutePath, ++index)
            }

            // Worked limit: index starts at -1, so the 102nd accepted entry sets it to 101 and
            // ends the loop, capping recentData at 102 items; rejected entries do not advance
            // index.
            if (index > 100) {
                break
            }
        }
        Logger2.debugWithTag(
            "RecentDBHelper",
            "getRecentFiles afterFilter size = " + recentData.size + "; invalid size =" + resultList.size
        )
        // resultList is handed over only when non-empty, so a run with no rejected rows does not
        // set the cache's resultList.
        if (resultList.size > 0) {
            val listInstance: RecentDataCache = RecentDataCache.getInstance()
            listInstance.resultList = resultList
        }
        return ItemsAndIndex(recentData, listCacheMap)
    }
}
