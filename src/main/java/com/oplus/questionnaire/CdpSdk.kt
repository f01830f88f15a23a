/*
 * Exposes the SDK entry points. init prepares the database and then fills CdpConfig.
 * fetchSpaceDataToCache pulls remote space data into local storage. The prefetch needs init to
 * have run first, because it reads CdpConfig.cdpApplicationContext.
 */
package com.oplus.questionnaire

import android.content.Context
import com.oplus.questionnaire.core.SpaceCache
import com.oplus.questionnaire.core.updateRemote
import com.oplus.questionnaire.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2

/**
 * CdpSdk面向外部的能力实现
 */
object CdpSdk {

    /**
     * 初始化内容
     */
    @JvmStatic
    fun init(context: Context, appId: String, appSecret: String, appCode: String) {
        AppDatabase.initDB(context)
        CdpConfig.init(context, appId, appSecret, appCode)
    }

    /**
     * 预下载数据到缓存仓库中使用
     */
    suspend fun fetchSpaceDataToCache() {
        Logger2.d("CdpViewModel", "onlyGetSpaceDataToCache")
        // Returns without fetching when the cache reports unavailable or the device is not in
        // night mode, and only then switches threads.
        if (!SpaceCache.isAvailable()) {
            return
        }
        if (!DarkModeUtils.isNightMode(CdpConfig.cdpApplicationContext)) {
            return
        }
        // The remote update runs on the IO dispatcher. coroutineScope keeps the caller suspended
        // until the block and any coroutines launched in that scope finish.
        withContext(Dispatchers.IO) {
            fetchCdpSpaceData()
        }

    }

    /**
     * Syncs the space data and the anti-fatigue strategies from the server into the database.
     */
    private suspend fun fetchCdpSpaceData() = coroutineScope { updateRemote() }
}
