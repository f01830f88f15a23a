/*
 * Loads anti-fatigue strategies and space data from the local database in two concurrent tasks and
 * stores them in SpaceCache, then picks the space item to show. Strategies are read only while
 * remoteCacheList is still null, but space data is reread into localCacheList on every call. Once
 * both tasks finish, items are checked in list order, and the first one that passes the fatigue
 * checks becomes cachedSpaceData; if none passes, cachedSpaceData is null.
 */
package com.oplus.questionnaire.core

import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.utils.FatigueStrategyUtil
import com.oplus.questionnaire.core.SpaceCache.cachedSpaceData
import com.oplus.questionnaire.core.SpaceCache.localCacheList
import com.oplus.questionnaire.core.SpaceCache.remoteCacheList
import com.oplus.questionnaire.core.SpaceCache.repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import com.velvatra.common.utils.Logger

/*** 获取数据库本地数据*/
internal suspend fun CoroutineScope.updateLocal() {
    // Because the query is skipped once remoteCacheList is set, strategies read earlier stay in
    // use until something else clears that field.
    val antiFatigueLocalDeferred = async {
        //先判断缓存是否存在，有的话直接使用，没有再从数据库获取
        if (remoteCacheList == null) {
            runCatching {
                repository
                AppDatabase.db.antiFatigueStrategyDao().getAllAntiFatigueStrategy()
            }.onSuccess {
                remoteCacheList = it
                Logger.debug("CdpViewModel", "updateAntiFatigue local onSuccess:$it")
            }.onFailure {
                Logger.error("CdpViewModel", "updateAntiFatigue local exception:${it.message}")
            }
        } else {
            Logger.debug("CdpViewModel", "updateAntiFatigue local onSuccess:has cache")
        }
    }
    val spaceLocalDeferred = async {
        runCatching {
            repository
            AppDatabase.db.spaceDataDao().getAllSpaceData()
        }.onSuccess {
            localCacheList = it
            Logger.debug("CdpViewModel", "updateSpaceData local onSuccess:$it")
        }.onFailure {
            Logger.error("CdpViewModel", "updateSpaceData local exception:${it.message}")
        }
    }
    // Both reads must finish before selection starts, because the loop below reads the
    // localCacheList written by the second task.
    antiFatigueLocalDeferred.await()
    spaceLocalDeferred.await()

    //从本地展位数据中选出符合反疲劳策略的展示数据
    val result = kotlin.runCatching {
        val dataCache = localCacheList
        Logger.debug(
            "FatigueStrategyCheck",
            "送审的所有数据总共有${dataCache?.size ?: 0}条，分别是：$dataCache"
        )
        run findValidData@{
            if (dataCache.isNullOrEmpty()) {
                return@findValidData null
            }
            // Example: given three items where item 0 has an empty spaceType and item 1 fails a
            // fatigue check, item 2 is returned and the loop stops.
            dataCache.forEachIndexed { index, item ->
                Logger.debug("FatigueStrategyCheck", "当前要检验第${index}条数据：$item")
                with(item){
                    //必传字段检查
                    if (spaceType.isEmpty()) {
                        Logger.debug("FatigueStrategyCheck", "第${index}条数据spaceType为空，不可用")
                        return@forEachIndexed
                    }

                }

                // An item is usable only when both checks return false.
                val isValid = !FatigueStrategyUtil.checkIfSatisfyFatigueStrategy(item) && !FatigueStrategyUtil.checkIfLimitInIgnoreStrategy(item)
                if (isValid) {
                    Logger.debug("FatigueStrategyCheck", "找到了，第${index}条数据符合要求:$item")
                    return@findValidData item
                }
            }
            null
        }.apply {
            Logger.debug("FatigueStrategyCheck", "最终选出的展示数据：${this}")
            // This clear runs after every completed search, including one that returns null, but
            // it is skipped if an exception escapes the search.
            FatigueStrategyUtil.antiFatigueCache.clear()//清除所有的反疲劳缓存
        }
    }
    // A thrown exception leaves cachedSpaceData null, the same as finding no usable item.
    cachedSpaceData = result.getOrNull()
    if (result.isFailure) {
        result.exceptionOrNull()?.apply {
            Logger.error("FatigueStrategyCheck", "findValidData exception:${message}")
        }
    }
}
