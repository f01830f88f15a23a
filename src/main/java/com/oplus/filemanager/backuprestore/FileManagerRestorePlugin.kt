/*
 * Restores file manager data from a backup folder during a backup/restore engine session: labels,
 * label-to-file mappings, label card bindings, settings, scan modes, sort orders, search history
 * and third-app file data. onCreate builds the backup folder path under the engine's restore root
 * and clears three id maps. onRestore then runs each step in a fixed order. Each step reads a JSON
 * file under that folder, parses it with Gson and merges it into local databases or preferences.
 * Each step catches and logs its own errors, so a failing step does not stop the later ones.
 * restoreLabels fills the id maps that restoreMappings and restoreLabelCardsMapping read, so it
 * must run first. isCancel is set by onCancel and cleared by onContinue, and it only picks the
 * result code that onDestroy reports.
 */
package com.oplus.filemanager.backuprestore

import android.content.Context
import android.database.sqlite.SQLiteException
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.EncryptBoxPolicy
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PreferencesUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import com.oplus.filemanager.provider.SearchHistoryDbHelper
import com.oplus.filemanager.provider.ThirdAppFileDbHelper
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity
import app.db.entity.SearchHistoryEntity
import app.db.entity.ThirdAppFileDataEntity
import dmp.DmpSearchApi
import app.search.GlobalSearchLauncher
import labelcard.LabelCardWidgetCodeUtils
import app.label.LabelCardCacheData
import app.sort.SortPrefs
import java.io.File

/**
 * The three maps are filled while labels are restored and then read to turn backup label ids into
 * local ones; localLabelNameIdMaps goes from label name to local id, backupLabelIdNameMaps from
 * backup id to name, and backupLabelCardIdMaps from backup id straight to the id used for cards.
 */
class FileManagerRestorePlugin : RestorePlugin() {
    /**
     * 文件管理还原路径
     */
    lateinit var backupPath: String

    /**
     * 是否取消还原
     */
    @VisibleForTesting
    var isCancel = false

    /**
     * 本地label名字和id的对应关系
     */
    @VisibleForTesting
    var localLabelNameIdMaps: MutableMap<String, Long> = mutableMapOf()

    /**
     * 备份标签id和名字对应关系
     */
    @VisibleForTesting
    var backupLabelIdNameMaps: MutableMap<Long, String> = mutableMapOf()

    /**
     * 备份标签中label的id与本地卡片中标签id的映射关系
     */
    @VisibleForTesting
    var backupLabelCardIdMaps:  MutableMap<Long, Long> = mutableMapOf()


    /**
     * Reports the whole restore as a single task, which matches the completed and max counts of 1
     * that onDestroy reports.
     */
    override fun onPrepare(bundle: Bundle): Bundle {
        //返回任务总数
        return Bundle().apply {
            putInt("max_count", 1)
        }
    }

    /**
     * Does nothing, because no pause state is kept and none of the restore steps checks for one.
     */
    override fun onPause(bundle: Bundle?) {

    }

    /**
     * Resetting the flag means a resumed session reports the non-cancelled result unless onCancel
     * is called again.
     */
    override fun onContinue(bundle: Bundle?) {
        isCancel = false
    }

    override fun onDestroy(bundle: Bundle?): Bundle {
        //返回结果
        return Bundle().apply {
            // Result code is 3 when onCancel was seen and 1 otherwise; no restore step reads
            // isCancel, so cancelling changes only this code, not the work already done.
            ProgressHelper.putBRResult(this, if (isCancel) 3 else 1)
            ProgressHelper.putCompletedCount(this, 1)
            ProgressHelper.putMaxCount(this, 1)
        }.apply {
            // The thread name is logged next to the result bundle.
            val threadName = Thread.currentThread().name
            FileLogger.debugWithTag(TAG, "onDestroy resultBundle = $this, $threadName")


        }
    }

    override fun onCancel(bundle: Bundle?) {
        isCancel = true
    }

    /**
     * Preview gives an empty bundle, so no preview data is offered.
     */
    override fun onPreview(bundle: Bundle?): Bundle {
        return Bundle()
    }

    /**
     * Runs before onRestore and sets the folder every step reads from.
     */
    override fun onCreate(context: Context?, handler: BRPluginHandler?, config: BREngineConfig?) {
        super.onCreate(context, handler, config)
        config?.let {
            // For example, a restoreRootPath of "/r" gives "/r/FileManager", and every backup file
            // name is added under it.
            backupPath = "${it.restoreRootPath}${File.separator}FileManager"
        }
        // Clearing the maps keeps label ids from an earlier session on this instance out of the
        // new one.
        localLabelNameIdMaps.clear()
        backupLabelIdNameMaps.clear()
        backupLabelCardIdMaps.clear()
    }

    /**
     * The order matters: restoreLabels must come before restoreMappings and
     * restoreLabelCardsMapping, because both look up ids in the maps that restoreLabels fills.
     */
    override fun onRestore(bundle: Bundle?) {
        FileLogger.verboseWithTag(TAG,"onRestore")
        //恢复标签及mapping表
        restoreLabels()
        //还原标签文件映射文件
        restoreMappings()
        //还原标签卡片关联关系
        restoreLabelCardsMapping()
        //还原设置项
        restoreSettingValues()
        //恢复扫描模式
        restoreScanModeValues()
        //恢复路径排序
        restoreAllSortMode()
        //恢复搜索历史
        restoreAllSearchHistory()
        // 恢复第三方文件数据
        restoreAllThirdAppData()
    }

    /**
     * 恢复第三方搜索开关状态，并同步开关状态
     * */
    fun processRestoreThirdAppSwitchStatus(backupBean: BackupBean) {
        // A null settingValue skips everything below; otherwise the value goes to the launcher's
        // search switch, and the search service is then asked to sync its switch state.
        backupBean.settingValue?.also { isShow ->
            val context: GlobalSearchLauncher? = LazyResolver.injectFactory<GlobalSearchLauncher>()
            context?.setSearchEnabled(isShow)
            FileLogger.infoWithTag(TAG, "processRestoreThirdAppSwitchStatus switch $isShow")
            // Either injected factory may be null, and in that case its call is skipped through
            // the safe calls.
            LazyResolver.injectFactory<DmpSearchApi>()?.checkAndUpdateSwitchSpToDmp()
        }
    }
    /**
     * 恢复所有搜索历史记录
     */
    fun restoreAllSearchHistory() {
        try {
            // A missing or unreadable file gives null content, and then nothing is restored.
            BRUtils.getContentFromFile(getFileDescriptor("$backupPath${File.separator}AllSearchHistoryList"))?.let { content ->

                FileLogger.debugWithTag(TAG, "restoreAllSearchHistory backupContent = $content")
                val type = object : TypeToken<List<SearchHistoryEntity>>() {}.type
                // If Gson yields null (for example for empty content), the return leaves the whole
                // method.
                val backupSearchHistoryList = Gson().fromJson<List<SearchHistoryEntity>?>(content, type)?:return

                val localSearchHistoryList = SearchHistoryDbHelper.getAll()

                FileLogger.debugWithTag(TAG,"backupSearchHistoryList = $backupSearchHistoryList")
                FileLogger.debugWithTag(TAG,"localSearchHistoryList =  $localSearchHistoryList")

                //本地列表为空时，直接添加全部备份记录
                if (localSearchHistoryList.isNullOrEmpty()) {
                    // Inserts from the last index down to the first, so for [a, b, c] the order is
                    // c, b, a and the list's first entry is inserted last; entries with a null
                    // query are skipped.
                    for (index in backupSearchHistoryList.size.minus(1) downTo 0) {
                        backupSearchHistoryList[index].query?.let { backupKeyWord ->
                            //添加新添加的历史记录
                            SearchHistoryDbHelper.insertKeyWords(backupKeyWord)
                        }
                    }
                } else {
                    //合并展示的搜索记录
                    val newSearchHistoryList =
                        mergeSearchHistoryList(backupSearchHistoryList, localSearchHistoryList)
                    FileLogger.debugWithTag(TAG, "newSearchHistoryList = $newSearchHistoryList")
                    // Only backup keywords that are not in the local list are inserted, in the
                    // same reverse order as the empty-local branch.
                    for (index in newSearchHistoryList.size.minus(1) downTo 0) {
                        newSearchHistoryList[index].query?.let { backupKeyWord ->
                            //添加新添加的历史记录
                            SearchHistoryDbHelper.insertKeyWords(backupKeyWord)
                        }
                    }
                }

            }
        }catch (e : Exception){
            FileLogger.errorWithTag(TAG,"restoreAllSearchHistory e:$e")
        }
    }

    /**
     * 过滤掉与本地列表重复的备份记录
     */
    private fun mergeSearchHistoryList(
        backupSearchHistory: List<SearchHistoryEntity>,
        localSearchHistoryList: List<SearchHistoryEntity>,
    ): List<SearchHistoryEntity> {
        FileLogger.debugWithTag(TAG, "mergeSearchHistoryList")
        // Compares every backup entry with every local entry, so the cost grows with the product
        // of both list sizes.
        val newSearchHistoryList = mutableListOf<SearchHistoryEntity>()
        //遍历本次备份的所有搜索历史记录
        backupSearchHistory.forEach { backupSearchHistory1 ->
            var isRepeat = false
            //遍历本地查询到的搜索历史记录
            localSearchHistoryList.forEach { localSearchKeyWord ->
                if (backupSearchHistory1.query.equals(localSearchKeyWord.query)) {
                    isRepeat = true
                    // This return only ends the current inner lambda call, not the loop; the
                    // remaining local entries are still visited, but isRepeat stays true.
                    return@forEach
                }
            }
            //将不重复的关键字放入查询列表
            if (!isRepeat) {
                // Keeps backup order and removes only matches against local entries, not repeats
                // inside the backup list itself; for example, backup [x, y, x] and local [y] give
                // [x, x].
                newSearchHistoryList.add(backupSearchHistory1)
            }
        }
        //返回修改后的列表
        return newSearchHistoryList
    }

    /**
     * 恢复第三方文件数据
     */
    fun restoreAllThirdAppData() {
        // runCatching catches any exception and logs it with its stack trace.
        kotlin.runCatching {
            BRUtils.getContentFromFile(getFileDescriptor("$backupPath${File.separator}FileThirdAppDataBackup"))?.let { content ->
                val type = object : TypeToken<List<ThirdAppFileDataEntity>>() {}.type
                // Because runCatching and let are inline, this return leaves
                // restoreAllThirdAppData itself when Gson yields null.
                val backupThirdAppDataList = Gson().fromJson<List<ThirdAppFileDataEntity>>(content,type)?:return
                val localThirdAppDataList = ThirdAppFileDbHelper.queryAll()
                FileLogger.debugWithTag(TAG, "backupThirdAppDataList = ${backupThirdAppDataList.map { "${it.id}:${it.fileName}:${it.sourceName}:${it.detectedPackage}" }}")
                FileLogger.debugWithTag(TAG, "localThirdAppDataList =  ${localThirdAppDataList?.map { "${it.id}:${it.fileName}:${it.sourceName}:${it.detectedPackage}" }}")
                // The backup list is handed over as a mutable copy, and the local list may be
                // null, as the safe call in the log above allows.
                ThirdAppFileDataRestoreHelper.compareAndRestoreThirdFileDataList(backupThirdAppDataList.toMutableList(),localThirdAppDataList)
            }
        }.onFailure { e->
            FileLogger.errorWithTagAndThrowable(TAG,"restoreAllThirdAppData error", e)
        }
    }

    /**
     * 恢复排序方式
     */
    fun restoreAllSortMode() {
        try {
            FileLogger.debugWithTag(TAG,"restoreAllSortMode")
            BRUtils.getContentFromFile(getFileDescriptor("$backupPath${File.separator}FileManagerAllSortMode"))?.let { content ->
                FileLogger.debugWithTag(TAG,"restoreAllSortMode backupContent = $content")
                val type = object : TypeToken<List<BackupBean>>() {}.type
                // The list is declared non-null, so if Gson yields null the assignment throws and
                // the catch below logs it.
                val backupLabelList: List<BackupBean> = Gson().fromJson(content, type)
                if (backupLabelList.isEmpty()) {
                    FileLogger.debugWithTag(TAG, "restoreAllSortMode backupLabelList is null or empty")
                    return
                }
                // Each entry writes its sort mode into the SHARED_PREFS_NAME preferences under its
                // key, with a null key becoming an empty key.
                backupLabelList.forEach { backupBean ->
                    val backupKey = backupBean.key ?: ""
                    val sortMode = backupBean.recordSortMode
                    PreferencesUtils.putValue(SHARED_PREFS_NAME, backupKey, sortMode)
                    // The sort direction is written only when the backup entry carries one, so
                    // local directions stay for entries without it.
                    backupBean.isDesc?.let { isDesc -> SortPrefs.setSortOrder(backupKey, isDesc) }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,"restoreAllSortMode e:$e")
        }
    }

    /**
     * 将备份的标签转换为主键，导入数据库中
     */
    fun restoreLabels(){
        try {
            var filePath = "$backupPath${File.separator}FileLabelsBackup"
            FileLogger.verboseWithTag(TAG,"restoreLabels filePath = $filePath")
            // The content is handed to Gson without a null check, and any resulting exception is
            // caught below.
            val backupContent = BRUtils.getContentFromFile(
                getFileDescriptor(filePath))
            FileLogger.verboseWithTag(TAG,"restoreLabels backupContent = $backupContent")
            val type = object : TypeToken<List<FileLabelEntity>>() {}.type
            val fileLabelList: List<FileLabelEntity> = Gson().fromJson(backupContent,type)
            // For each backup label, a local label with the same name gets merged stats and gives
            // its id. Otherwise the label is inserted and the new id is used. Example: backup id 5
            // "Work" with local "Work" id 12 records 5 to "Work", 5 to 12, and "Work" to 12.
            fileLabelList.forEach { label ->
                //如果存在相同名字的标签，则合并，否则直接添加
                val localLabel = FileLabelDbHelper.getLabelByName(label.labelName)
                //标签id映射到新的id
                val labelIdMapping = if (localLabel != null) {
                    //合并使用数据
                    mergeLabel(label, localLabel)
                    // The local label keeps its own id, so backup references to it are moved to
                    // that id.
                    localLabel.entityId
                } else {
                    //将新标签id映射为备份的标签id
                    insertLabel(label) ?: label.entityId
                }
                //保存最新记录以供绑定文件关联关系时使用
                //记录老标签id与老标签名字的映射关系
                backupLabelIdNameMaps.put(label.entityId,label.labelName)
                //记录备份老标签id与新旧标签id的映射关系
                backupLabelCardIdMaps.put(label.entityId,labelIdMapping)
                FileLogger.verboseWithTag(TAG,"restoreLabels label = $label")
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,"restoreLabels e = $e")
        }
    }

    /**
     * 将备份的标签文件关联关系转换为主键，导入数据库中
     */
    fun restoreMappings(){
        try {
            var filePath = "$backupPath${File.separator}FileLabelsMappingBackup"
            FileLogger.verboseWithTag(TAG,"restoreMappings filePath = $filePath")
            val backupContent = BRUtils.getContentFromFile(
                getFileDescriptor(filePath))
            FileLogger.verboseWithTag(TAG,"restoreMappings backupContent = $backupContent")
            val type = object : TypeToken<List<FileLabelMappingEntity>>() {}.type
            val fileMappingList: List<FileLabelMappingEntity> = Gson().fromJson(backupContent,type)
            //通过备份标签名找到本地标签id，再对文件关联关系进行恢复
            fileMappingList.forEach { mapping ->
                //查找本地是否有对应的标签
                val localLabelId = localLabelNameIdMaps[backupLabelIdNameMaps[mapping.labelId]]
                // Inside the elvis run block below, "it" still refers to this local label id,
                // because run takes no parameter.
                localLabelId?.let {
                    //获取本地标签与文件的关联关系
                    val localFileMapping = FileLabelMappingDBHelper.getFileByLabelIdAndPath(
                        it,
                        mapping.filePath)

                    //如果有对应关系，则需要将那么备份的关联关系合并到本地的上即可
                    localFileMapping?.let {localFileInfo ->
                        mergeFileMapping(localFileInfo, mapping)
                    }?: run{
                        //如果本地没有对应关系则直接添加
                        insertMapping(it,mapping)
                    }
                }
                FileLogger.verboseWithTag(TAG,"restoreMappings mapping = $mapping")
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,"restoreMappings e:$e")
        }
    }

    /**
     * 按卡片id、再按宿主id升序排列本地卡片
     */
    private fun sortedLocalList(
        localCopy: ArrayList<LabelCardCacheData>,
        codeUtils: LabelCardWidgetCodeUtils,
    ) = localCopy.sortedWith { p0, p1 ->
        var compResult = 0
        // Sorts ascending by the card id read from widgetCode, then by host id, and gives 0 when
        // both match; for example (card 2, host 1) comes before (card 2, host 3), which comes
        // before (card 3, host 0).
        val p0CardId = codeUtils.getCardId(p0.widgetCode)
        val p1CardId = codeUtils.getCardId(p1.widgetCode)
        if (p0CardId > p1CardId) {
            compResult = 1
        } else if (p0CardId < p1CardId) {
            compResult = -1
        } else {
            val p0HostId = codeUtils.getHostId(p0.widgetCode)
            val p1HostId = codeUtils.getHostId(p1.widgetCode)
            if (p0HostId > p1HostId) {
                compResult = 1
            } else if (p0HostId < p1HostId) {
                compResult = -1
            }
        }
        compResult
    }

    /**
     * 恢复标签卡片的绑定信息（还原 卡片与标签id绑定关系）
     * 使用label卡片工具类存取卡片备份
     */
    fun restoreLabelCardsMapping() {
        try {
            // Plain let is used here, so null content still goes on to Gson, and failures are
            // caught below.
            BRUtils.getContentFromFile(getFileDescriptor("$backupPath${File.separator}FileLabelCardMappingBackup")).let { content ->
                FileLogger.verboseWithTag(TAG,"restoreLabelCardsMapping backupContent = $content")
                val type = object : TypeToken<List<LabelCardCacheData>>() {}.type
                val mappingData: List<LabelCardCacheData> = Gson().fromJson(content, type)

                // An empty backup returns before clearAll, so local cards stay as they were.
                if (mappingData.isEmpty()) return
                val instance = LabelCardWidgetCodeUtils.instance

                // The local cards are copied before clearAll so they can still be used after the
                // cache is emptied.
                val localCopy = ArrayList<LabelCardCacheData>()
                localCopy.addAll(instance.getCacheList())

                // From here on, the cache holds only what is saved below.
                instance.clearAll()

                //将备份的卡片labelId替换成本地对应的标签卡片Id
                mappingData.forEach { moveFromList ->
                    FileLogger.debugWithTag(TAG,"moveFromList.forEach $moveFromList = ${backupLabelCardIdMaps[moveFromList.labelId]}")
                    // The backup label id is replaced by the id recorded in restoreLabels; if the
                    // label has no entry, labelId becomes null.
                    moveFromList.labelId = backupLabelCardIdMaps[moveFromList.labelId]
                    instance.saveCard(moveFromList.widgetCode, moveFromList)
                }

                //如果备份的卡片数 小于 手机端卡片数，把排序后末尾多出的本地卡片重新保存
                if (mappingData.size < localCopy.size) {
                    // Example: 5 local cards and 3 backup cards give differenceNum 2, so the last
                    // two local cards in card-then-host order are saved again; the others are
                    // dropped.
                    val newLocalList = sortedLocalList(localCopy, instance)
                    val differenceNum = localCopy.size - mappingData.size
                    // The enclosing size check already makes this positive.
                    if (differenceNum > 0) {
                        newLocalList.takeLast(differenceNum).forEach { moveToList ->
                            instance.saveCard(moveToList.widgetCode, moveToList)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,"restoreLabelCardsMapping e:$e")
        }
    }

    /**
     * 合并使用次数数据
     * */
    fun mergeLabel(backupLabel: FileLabelEntity, localLabel: FileLabelEntity){
        FileLogger.verboseWithTag(TAG,"mergeLabel backupLabel = $backupLabel, localLabel = $localLabel")
        // Each of the four fields takes the larger of the backup and local values. For example,
        // backup viewTimes 7 and local 3 set local to 7. The database is written only if at least
        // one field changed.
        var isNeedUpdate = false

        //选取更新较大的值
        if (backupLabel.viewTimes > localLabel.viewTimes) {
            localLabel.viewTimes = backupLabel.viewTimes
            isNeedUpdate = true
        }

        if (backupLabel.useTimes > localLabel.useTimes) {
            localLabel.useTimes = backupLabel.useTimes
            isNeedUpdate = true
        }

        //选取最近被固定或者最近使用的时间
        if (backupLabel.pinnedAt > localLabel.pinnedAt) {
            localLabel.pinnedAt = backupLabel.pinnedAt
            isNeedUpdate = true
        }

        if (backupLabel.lastUsedAt > localLabel.lastUsedAt) {
            localLabel.lastUsedAt = backupLabel.lastUsedAt
            isNeedUpdate = true
        }

        //有更新的内容则更新
        if (isNeedUpdate){
            try {
                // Only SQLiteException is caught here, and other exceptions reach restoreLabels'
                // catch; after a caught failure the local name and id are still recorded in
                // localLabelNameIdMaps.
                FileLabelDbHelper.updateLabel(localLabel)
            }catch (exception: SQLiteException){
                FileLogger.errorWithTag(TAG,"mergeLabel:$exception")
            }
        }

        //记录本地标签id映射关系
        localLabelNameIdMaps[localLabel.labelName] = localLabel.entityId
    }

    /**
     * 添加本地不存在的标签
     * */
    fun insertLabel(fileLabelEntity: FileLabelEntity): Long? {
        FileLogger.verboseWithTag(TAG,"insertLabel fileLabelEntity = $fileLabelEntity")
        // The backup entityId is replaced by 0 and the name and usage stats are copied; the
        // returned id, which may be null, becomes the label's local id.
        val newId = FileLabelDbHelper.insertLabel(
            FileLabelEntity(
                entityId = 0,
                labelName = fileLabelEntity.labelName,
                viewTimes = fileLabelEntity.viewTimes,
                useTimes = fileLabelEntity.useTimes,
                pinnedAt = fileLabelEntity.pinnedAt,
                lastUsedAt = fileLabelEntity.lastUsedAt)
        )
        // A name is recorded only when an id came back, so mappings for a label whose insert gave
        // null find no local id and are skipped.
        newId?.let { localLabelNameIdMaps[fileLabelEntity.labelName] = it }
        return newId
    }


    /**
     * 合并文件关联的时间，选择更新的最新的文件
     * */
    fun mergeFileMapping(localMappingEntity: FileLabelMappingEntity, backupFileLabelMappingEntity: FileLabelMappingEntity){
        // Only a strictly newer backup timestamp changes the local row; an equal or older
        // timestamp leaves it untouched.
        if (backupFileLabelMappingEntity.timestamp > localMappingEntity.timestamp){
            localMappingEntity.timestamp = backupFileLabelMappingEntity.timestamp
            // The path is rewritten only in this update branch, when it equals androidDataPath;
            // insertMapping copies paths as they are.
            if (localMappingEntity.filePath == AndroidDataHelper.androidDataPath) {
                localMappingEntity.filePath = AndroidDataHelper.androidDataPlainPath
            }
            FileLabelMappingDBHelper.updateFileLabelMappingEntity(localMappingEntity)
        }
    }

    /**
     * Copies the backup row with id 0, and uses the local label id in place of the backup labelId
     * so the row points at the restored label.
     */
    fun insertMapping(labelId: Long, mapping : FileLabelMappingEntity){
        FileLabelMappingDBHelper.insertFileLabelMappingEntity(
            FileLabelMappingEntity(
                id = 0,
                labelId = labelId,
                filePath = mapping.filePath,
                localType = mapping.localType,
                mimeType = mapping.mimeType,
                duration = mapping.duration,
                timestamp = mapping.timestamp
            )
        )
    }

    /**
     * 恢复扫描模式
     */
    fun restoreScanModeValues(){
        try {
            FileLogger.debugWithTag(TAG,"restoreScanModeValues")
            BRUtils.getContentFromFile(getFileDescriptor("$backupPath${File.separator}ScanModeValuesBackup"))?.let { content ->
                FileLogger.debugWithTag(TAG,"restoreScanModeValues backupContent = $content")
                val type = object : TypeToken<List<BackupBean>>() {}.type
                val backupSettingList: MutableList<BackupBean> = Gson().fromJson(content, type)
                // Entries with a null key are skipped, and each scanMode is written through
                // FileManagerConfig.putInt under its key.
                backupSettingList.forEach { backupBean ->
                    backupBean.key?.let { key ->
                        FileManagerConfig.putInt(key, backupBean.scanMode)
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,"restoreScanModeValues e:$e")
        }
    }

    /**
     * 恢复设置值
     */
    fun restoreSettingValues(){
        try {
            FileLogger.debugWithTag(TAG,"restoreSettingValues")
            BRUtils.getContentFromFile(getFileDescriptor("$backupPath${File.separator}SettingValuesBackup"))?.let { content ->
                FileLogger.debugWithTag(TAG,"restoreSettingValues backupContent = $content")
                val type = object : TypeToken<List<BackupBean>>() {}.type
                val backupSettingList: MutableList<BackupBean> = Gson().fromJson(content, type)
                backupSettingList.forEach { backupBean ->
                    backupBean.key?.let { key ->
                        if (key == "ad_switch_status") {
                            FileLogger.debugWithTag(TAG, "restoreSettingValues ignore AD_SWITCH_STATUS")
                        } else {
                            // No preferences name is passed here, unlike restoreAllSortMode, which
                            // writes to SHARED_PREFS_NAME.
                            PreferencesUtils.putValue(key = key, value = backupBean.settingValue)
                        }
                        // Besides the preference write, five keys also update a matching holder.
                        // The third-app key goes through processRestoreThirdAppSwitchStatus, which
                        // also syncs the search launcher and the search service.
                        when(key){
                            "need_show_hidden_files" -> FileVisibility.showHiddenFiles = backupBean.settingValue
                            "need_show_recent_camera_screenshot" -> FileVisibility.isRecentCameraScreenshot = backupBean.settingValue
                            "pref_android_data_access" -> AndroidDataHelper.androidDataAccessCache = backupBean.settingValue
                            "need_show_encrypt_box" -> EncryptBoxPolicy.setNeedShowEncryptBox(backupBean.settingValue)
                            "third_app_search_function_show" -> processRestoreThirdAppSwitchStatus(backupBean)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,"restoreSettingValues e:$e")
        }
    }
    /**
     * TAG labels every log line here; SHARED_PREFS_NAME is the preferences file that
     * restoreAllSortMode writes sort modes into.
     */
    companion object{
        const val TAG = "FileManagerRestorePlugin"
        const val SHARED_PREFS_NAME: String = "com.velvatra_preferences"
    }
}
