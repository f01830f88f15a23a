/*
 * Keeps the third-party app file records in ThirdAppFileDbHelper aligned with the index reached
 * through indexHelper and DmpSearchApi. syncAll runs four passes in a fixed order. First it
 * reinserts every stored entry. Then it diffs the database against DmpSearchApi.queryRaw by
 * identification, inserting, updating by checksum or deleting. Next it reruns view extraction for
 * records of the current config's force-update activities, and last it removes expired or
 * uninstalled records. Per-item results are only logged and are not retried within the same run.
 */
package com.coloros.filemanager.appswitch.index

import android.util.Log
import app.db.entity.ThirdAppFileDataEntity
import com.coloros.filemanager.appswitch.AppSwitchManager
import com.coloros.filemanager.appswitch.IntentAndViewExtractProcessManager
import com.coloros.filemanager.appswitch.viewextract.ViewExtractHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PackageUtils
import com.oplus.filemanager.provider.ThirdAppFileDbHelper
import dmp.DmpSearchApi
import app.intent.KeyDataResolver

/**
 * 三方应用视图提取之后，数据需要放到索引里，这个类就是负责管理，包括几个功能
 *
 * 1、syncAll方法将数据库中提取到的数据与索引进行同步
 *
 * 2、视图提取规则发生变更时，从已有数据中得到对应的应用详情数据，再走视图提取逻辑
 *
 * 3、清理不再需要的数据，比如应用被卸载了，或者数据提取时间过久了
 */
class IndexSyncHelper(val intentAndViewProcessManager: IntentAndViewExtractProcessManager) {

    companion object {
        private const val TAG = "IndexSyncHelper"
    }

    /**
     * Being a var, this can be replaced from outside; every method reads the current value at call
     * time.
     */
    var indexHelper = intentAndViewProcessManager.indexHelper

    /**
     * 索引清理
     *
     * 以下情况需要清理：
     *
     * 1.当前应用被卸载
     *
     * 2.当前查询的文件根据读取数据时间判定，当前已经过期了
     */
    fun clearExpireIndex() {
        Log.i(TAG, "clearExpireIndex START")
        val allData = ThirdAppFileDbHelper.queryAll()
        if (allData.isNullOrEmpty()) {
            Log.i(TAG, "clearExpireIndex no data in db, no need to clear expire date")
            return
        }
        val currentTime = System.currentTimeMillis()

        // Candidates are collected first and removed in a second loop, so the scan runs over the
        // full queried list before any row is deleted.
        val needClearList = ArrayList<ThirdAppFileDataEntity>()
        for (item in allData) {
            // The absolute value makes a detectTime in the future count as age too: a record
            // stamped 1000 ms ahead of now gives a diff of 1000.
            val customTimeDiff = Math.abs(currentTime - item.detectTime)

            // 应用是否已经安装
            val packageInstalled = PackageUtils.isPackageInstalled(MyApplication.getAppContext(),
                    item.detectedPackage)

            // 过期阈值，单位毫秒
            if ((customTimeDiff > 1471228928L) || !packageInstalled) {
                needClearList.add(item)
            }
        }
        Log.i(TAG, "clearExpireIndex expire list ${needClearList.size}")
        for (item in needClearList) {
            val identification = item.identification
            // With no identification there is no index key to delete, so only the database row is
            // removed.
            if (identification.isNullOrEmpty()) {
                val result = ThirdAppFileDbHelper.deleteByNameAndSource(item.fileName,
                        item.detectedPackage, item.sourceName)
                Log.i(TAG, "clearExpireIndex no identification direct delete db, item $item, result $result")
            } else {
                val result = indexHelper.trigIndexDelete(identification)
                // The database row is deleted only after the index delete reports success; on
                // failure the row stays and is picked up again by the next run.
                if (result) {
                    val dbResult = ThirdAppFileDbHelper.deleteByNameAndSource(item.fileName,
                            item.detectedPackage, item.sourceName)
                    Log.i(TAG, "clearExpireIndex success identification $identification, item $item, dbResult $dbResult")
                } else {
                    Log.e(TAG, "clearExpireIndex failed, identification $identification, item $item")
                }
            }
        }
        Log.i(TAG, "clearExpireIndex END")
    }

    /**
     * 不需要走规则筛选，直接修复
     */
    fun processNeedIndexDataList() {
        Log.i(TAG, "processNeedIndexDataList START")
        // Every entry is inserted without comparing it against the index; checksum comparison
        // happens only in processFileManagerCommonList.
        val list = ThirdAppFileDbHelper.queryAllEntries()
        if (list.isNullOrEmpty()) {
            Log.i(TAG, "processNeedIndexDataList list empty returned")
            return
        }
        for (entity in list) {
            val result = indexHelper.trigIndexInsert(entity)
            Log.i(TAG, "processFileManagerDiffList insert entity $entity, result $result")
        }
        Log.i(TAG, "processNeedIndexDataList size ${list.size} END")
    }

    /**
     *dmp中存在，fileManager中存在，但是需要看一下dmp中的checksum和view中的checkSum
     */
    fun processFileManagerCommonList(diffList: Map<String, Pair<ThirdAppFileDataEntity, CompareData>>) {
        Log.i(TAG, "processFileManagerCommonList diffList size ${diffList.size} START")
        for ((_, value) in diffList) {
            val (entity, compareData) = value
            // An update happens only when the database checksum is strictly greater: entity 5 vs
            // index 3 updates, while 3 vs 3 or 2 vs 3 is skipped.
            if (entity.indexCheckSum > compareData.getCheckSum()) {
                //更新索引
                val result = indexHelper.trigIndexUpdate(entity)
                Log.i(TAG, "processFileManagerCommonList update entity $entity, result $result")
            } else {
                Log.i(TAG, "processFileManagerCommonList dmp checksum ${compareData.getCheckSum()}" +
                        ", entityCheckSum ${entity.indexCheckSum}, no update")
            }
        }
        Log.i(TAG, "processFileManagerCommonList diffList size ${diffList.size} end")
    }

    /**
     * 删除dmp中多出的索引
     */
    fun processDmpDiffList(diffList: List<CompareData>) {
        Log.i(TAG, "processDmpDiffList diffList size ${diffList.size} START")
        for (item in diffList) {
            // Each item here exists in the index but matched no database record by identification.
            val result = indexHelper.trigIndexDelete(item.getIdentification())
            Log.i(TAG, "processDmpDiffList ing item $item, result $result")
        }
        Log.i(TAG, "processDmpDiffList diffList size ${diffList.size} end")
    }


    /**
     * fileManager中有、dmp中没有的数据，插入索引
     */
    fun processFileManagerDiffList(diffList: List<ThirdAppFileDataEntity>) {
        Log.i(TAG, "processFileManagerDiffList diffList size ${diffList.size} START")
        for (item in diffList) {
            val result = indexHelper.trigIndexInsert(item)
            Log.i(TAG, "processFileManagerDiffList insert entity $item, result $result")
        }
        Log.i(TAG, "processFileManagerDiffList diffList size ${diffList.size} end")
    }

    /**
     * clearExpireIndex runs last, so index entries that earlier passes inserted or updated for
     * expired or uninstalled records are still deleted in this same run.
     */
    fun syncAll() {
        //首先重新提取需要提取的数据
        processNeedIndexDataList()
        //根据计算的索引数据，和当前已经提取的数据进行同步
        syncIndexBetweenDmpAndFileManager()
        //开始做识别信息的修复
        repairDbAndIndexWithNewRules()
        //最后清理表中的数据
        clearExpireIndex()
    }

    /**
     * 如果视图提取规则发生变化，那么就需要把已经提取的数据走新规则，
     * 对配置中需要强制更新的activity，查询对应的数据，重新走视图提取
     */
    fun repairDbAndIndexWithNewRules() {
        Log.i(TAG, "repairDbAndIndexWithNewRules START")
        val currentThirdAppConfig = AppSwitchManager.getCurrentThirdAppConfig()
        // Without a current config no records are repaired.
        if (null == currentThirdAppConfig) {
            Log.i(TAG, "repairDbAndIndexWithNewRules currentThirdAppConfig null return")
            return
        }
        val version = currentThirdAppConfig.version
        val forceUpdateCheckActivityList = currentThirdAppConfig.getAllForceUpdateCheckActivitys()
        val allForceUpdateActivity = forceUpdateCheckActivityList.map { it.activity }
        Log.i(TAG, "repairDbAndIndexWithNewRules forceUpdate activitys $allForceUpdateActivity")
        for (checkActivityItem in forceUpdateCheckActivityList) {
            val activity = checkActivityItem.activity
            val queryBySourceActivity =
                ThirdAppFileDbHelper.queryBySourceActivity(activity, version)
            // This is logged before the empty check, so a null result is logged as null.
            val waitRepaireList = queryBySourceActivity?.map { it.fileName + it.sourceName }
            Log.i(TAG, "repairDbAndIndexWithNewRules ing need repaird entity $waitRepaireList")
            if (queryBySourceActivity.isNullOrEmpty()) {
                continue
            }
            for (item in queryBySourceActivity) {
                repairSingleEntity(item)
            }
        }
        Log.i(TAG, "repairDbAndIndexWithNewRules END")
    }

    fun repairSingleEntity(entity: ThirdAppFileDataEntity) {
        val detectedPackage = entity.detectedPackage
        val activity = entity.sourceActivity
        val metaData = entity.metaData
        val previewActivity = entity.previewActivity
        // A missing or non-numeric version ends up as -1: null becomes "" and fails to parse, and
        // "12a" fails the same way.
        val detectedPackageVersion = entity.detectedPackageVersion ?: ""
        var version = -1
        try {
            version = detectedPackageVersion.toInt()
        } catch (e: Throwable) {
            version = -1
        }
        val viewExtractResult = ViewExtractHelper.ViewExtractResult(
            metaData,
            activity,
            previewActivity,
            detectedPackage,
            version
        )

        // The bean carries the existing row's id, file name and uid (null becomes empty) into the
        // extraction processing.
        val keyDataBean = KeyDataResolver.KeyDataBean().apply {
            dbId = entity.id
            fileName = entity.fileName
            uid = entity.uid ?: ""
        }

        // A failure for one entity is logged here, and the loop in repairDbAndIndexWithNewRules
        // goes on with the next entity.
        runCatching {
            val intentProcess = intentAndViewProcessManager.getIntentProcess(detectedPackage)
            intentAndViewProcessManager.processViewExactResult(intentProcess, viewExtractResult,
                    previewActivity, keyDataBean, detectedPackage)
        }.onFailure {
            Log.e(TAG, "repaireSingleEntity error entity $entity", it)
        }
    }

    /**
     * CompareData holds one index-side identification and its checksum, which are the only two
     * values used for diffing.
     */
    data class CompareData(private val identification: String, private val checkSum: Long) {
        fun getCheckSum() = checkSum
        fun getIdentification() = identification
    }

    fun syncIndexBetweenDmpAndFileManager() {
        Log.i(TAG, "syncIndexBetweenDmpAndFileManager START")
        val dortaVanApi = LazyResolver.injectFactory<DmpSearchApi>()
        // If no DmpSearchApi can be injected, the whole diff pass is skipped.
        if (null == dortaVanApi) {
            Log.i(TAG, "syncIndexBetweenDmpAndFileManager null, return false")
            return
        }
        val dmpIndexList = dortaVanApi.queryRaw()
        val dmpIndexMap = mutableMapOf<String, CompareData>()
        // Keyed by identification, so duplicate identifications keep only the last item.
        for (item in dmpIndexList) {
            dmpIndexMap[item.identification] = CompareData(item.identification, item.checkSum)
        }
        val fileManagerList = ThirdAppFileDbHelper.queryAllRecords()
        // Records with a null identification all map to the key "", and only the last one
        // survives. If the query returns null, this map is null too.
        val fileManagerMap = fileManagerList?.associateBy { it.identification ?: "" }

        //需要插入的数据
        val toInsertList = fileManagerMap?.filterKeys { !dmpIndexMap.containsKey(it) }?.values?.toList()

        //二者都存在的数据
        val sameKeysList = fileManagerMap?.filterKeys { dmpIndexMap.containsKey(it) }
            ?.entries?.associateBy ({ it.key }, { it.value to (dmpIndexMap[it.key]
                ?: CompareData(it.key, 0)) })

        //多的数据
        val toDeleteList = dmpIndexMap.filterKeys { fileManagerMap == null || !fileManagerMap.containsKey(it) }
            .values.toList()

        // Inserts run first, then checksum updates, then deletions; each step is skipped when its
        // list is null or empty.
        if (!toInsertList.isNullOrEmpty()) {
            //fileManager中有，dmp没有的
            processFileManagerDiffList(toInsertList)
        }

        if (!sameKeysList.isNullOrEmpty()) {
            //两者都存在的
            processFileManagerCommonList(sameKeysList)
        }

        if (toDeleteList.isNotEmpty()) {
            //dmp中多的数据
            processDmpDiffList(toDeleteList)
        }
        Log.i(TAG, "syncIndexBetweenDmpAndFileManager END")
    }
}
