/*
 * Holds process-wide questionnaire space state: the entry to show, local and remote lists, and a
 * LiveData that submit callbacks post to. Both cachedSpaceFlow and isValidCacheData first check
 * isAvailable, then run loadCache on the IO dispatcher and wrap cachedSpaceData as LOCAL data.
 * isValidCacheData collects that same kind of flow and reports whether the entry parses.
 */
package com.oplus.questionnaire.core

import androidx.lifecycle.MutableLiveData
import com.oplus.questionnaire.CdpConfig
import com.oplus.questionnaire.data.SpaceDataEntityWrapper
import com.oplus.questionnaire.data.constant.DataSource
import com.oplus.questionnaire.data.entity.AntiFatigueEntity
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.oplus.questionnaire.data.update.UpdateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2
import questionnaire.repository.CdpRepository
import java.util.Locale

internal object SpaceCache {

    val repository: CdpRepository by lazy { CdpRepository }

    /**
     * Observers get one UpdateModel per successful submission; HeytapWenjuanJsInterface posts here
     * with the service id.
     */
    val updateLiveData: MutableLiveData<UpdateModel> = MutableLiveData<UpdateModel>()

    fun isAvailable(): Boolean {
        // Checks run in order, init, then locale, then network, and the first failure logs a
        // warning and returns false.
        if (!CdpConfig.initialized) {
            Logger2.warn("CdpViewModel", "you should initQuestionnaire first")
            return false
        }

        // Substring match on the default locale, so zh_CN or zh_TW pass and en_US fails.
        val currentLanguage: String = Locale.getDefault().toString()
        if (!currentLanguage.contains("zh")) {
            Logger2.warn("CdpViewModel", "unsupported language ")
            return false
        }

        if (!DarkModeUtils.isNetworkAvailable(CdpConfig.cdpApplicationContext)) {
            Logger2.warn("CdpViewModel", "network is not available")
            return false
        }
        return true
    }

    /**
     * Reads the stored space data and strategies and picks the entry to show into cachedSpaceData.
     */
    suspend fun loadCache() = coroutineScope { updateLocal() }

    /**
     * The entry to show, read from the database; emits nothing while the space is unavailable.
     */
    fun cachedSpaceFlow(): Flow<SpaceDataEntityWrapper?> = flow {
        if (!isAvailable()) {
            return@flow
        }
        // Only the load moves to IO; emit stays in the collector's context.
        withContext(Dispatchers.IO) {
            loadCache()
        }
        emit(SpaceDataEntityWrapper(cachedSpaceData, DataSource.LOCAL))
    }

    // 本地缓存数据
    var cachedSpaceData: SpaceDataEntity? = null

    var localCacheList: List<SpaceDataEntity>? = null
    var remoteCacheList: MutableList<AntiFatigueEntity>? = null

    /**
     * 检查cachedSpaceData是否有数据,并且是正确的格式
     * 判断缓存数据
     */
    suspend fun isValidCacheData(): Boolean {
        var isValid = false
        flow<SpaceDataEntityWrapper?> {
            Logger2.info("CdpViewModel", "getLocalCacheData")
            // When unavailable the flow emits nothing, the collect block never runs and false is
            // returned.
            if (!isAvailable()) {
                return@flow
            }

            withContext(Dispatchers.IO) {
                loadCache()
            }

            emit(SpaceDataEntityWrapper(cachedSpaceData, DataSource.LOCAL))
        }.collect {
            val entity = it?.spaceDataEntity
            // Valid only when an entry exists and convertContent yields non-null, so a stored
            // entry whose content cannot be converted counts as invalid.
            if (entity != null && entity.convertContent() != null) {
                isValid = true
            }

            Logger2.info("CdpViewModel", "isValidCacheData, collect_isValid:$isValid")
        }
        Logger2.info("CdpViewModel", "isValidCacheData, final_isValid:$isValid")
        return isValid
    }
}
