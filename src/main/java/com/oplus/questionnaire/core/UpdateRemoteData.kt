/*
 * Requests anti-fatigue strategies and space data from the server at the same time, using the app
 * id and secret held in CdpConfig. Exceptions thrown by either request are caught and logged, and
 * a returned result is routed through doSuccess or doFailure. Only a successful space-data
 * response is written back, replacing localCacheList; the strategy response is only logged here.
 */
package com.oplus.questionnaire.core

import com.oplus.questionnaire.CdpConfig
import com.oplus.questionnaire.core.SpaceCache.localCacheList
import com.oplus.questionnaire.core.SpaceCache.repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import com.velvatra.common.utils.Logger

/*** 向服务器获取远程数据*/
internal suspend fun CoroutineScope.updateRemote() {

    Logger.debug("CdpViewLog", "updateRemote:获取服务端数据，反疲劳和展位数据同时请求 start")
    val antiFatigueRemoteDeferred = async {
        runCatching {
            repository.syncAntiFatigueStrategy(CdpConfig.cdpApplicationContext, CdpConfig.appId, CdpConfig.appSecret)
        }.onSuccess {
            it.doSuccess {
                Logger.debug("CdpViewModel", "updateAntiFatigue remote doSuccess:$this")
            }
            it.doFailure {
                Logger.error("CdpViewModel", "updateAntiFatigue remote doFailure:${error?.message}")
            }
        }.onFailure {
            Logger.error("CdpViewModel", "updateAntiFatigue remote exception:${it.message}")
        }
    }
    val spaceRemoteDeferred = async {
        runCatching {
            repository.syncSpaceData(CdpConfig.cdpApplicationContext, CdpConfig.appId, CdpConfig.appSecret)
        }.onSuccess {
            it.doSuccess {
                Logger.debug("CdpViewModel", "updateSpaceData remote doSuccess:$this")
                // A failed or throwing request leaves the previous localCacheList in place.
                localCacheList = this
            }
            it.doFailure {
                Logger.error("CdpViewModel", "updateSpaceData remote  doFailure:${error?.message}")
            }
        }.onFailure {
            Logger.error("CdpViewModel", "updateSpaceData remote exception:${it.message}")
        }
    }
    // Awaiting both tasks means localCacheList is already updated by the time the caller resumes.
    antiFatigueRemoteDeferred.await()
    spaceRemoteDeferred.await()
    Logger.debug("CdpViewLog", "updateRemote:获取服务端数据，反疲劳和展位数据同时请求 end")

}
