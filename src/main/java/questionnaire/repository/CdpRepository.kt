/*
 * Syncs two kinds of remote data into the local database, each gated by a timestamp kept in the
 * "questionnaire_preferences" store and by a network check. syncSpaceData makes a first request
 * without ouid or category. If that response flags a targeted launch, filterContentCategory
 * narrows the server's category list by two settings switches, and a second request carries the
 * ouid and the narrowed list. Rows from both responses are stored, stale rows are pruned, and the
 * table is read back. syncAntiFatigueStrategy replaces the stored strategy table at most once per
 * day, and both methods report errors as ApiResult.Failure rather than throwing.
 */
package questionnaire.repository

import android.content.Context
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.entity.AntiFatigueEntity
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.oplus.questionnaire.data.bean.SpaceDataResponse
import com.oplus.questionnaire.utils.PreferenceUtils
import com.oplus.questionnaire.utils.SettingsUtils
import com.oplus.questionnaire.utils.SpaceDataParser
import com.oplus.questionnaire.utils.StdIdUtil
import feedbackapi.HttpService
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2
import result.ApiResult
import kotlin.math.abs

object CdpRepository {

    // 定方投数据-都拉取定方投资源位
    fun syncSpaceData(
        context: Context,
        appId: String,
        appSecret: String
    ): ApiResult<List<SpaceDataEntity>> {
        // The default of 0 makes the very first call pass the time gate.
        val lastSyncTimestamp = PreferenceUtils.getLong(
            context,
            "questionnaire_preferences",
            "lastSyncTimestamp",
            0
        )
        val currentTimeMillis = System.currentTimeMillis()
        val timeSinceLastSync = currentTimeMillis - lastSyncTimestamp

        // abs means a stored timestamp in the future, such as after the clock is set back, also
        // passes once it is more than 1000 ms away; a call 500 ms after the last sync falls to the
        // final Failure.
        return if (abs(timeSinceLastSync) > 1000) {
            if (!DarkModeUtils.isNetworkAvailable(context)) {
                ApiResult.Failure(Exception("Not meeting conditions NetworkAvailable"))
            } else {
                try {
                    // 一方先请求原始非nps方案
                    val commonResponse: SpaceDataResponse? =
                        HttpService.fetchSpaceData(context, appId, appSecret, null, null)
                    val spaceDataEntities: MutableList<SpaceDataEntity>
                    // 判断是否有定投数据，要不要二次定投
                    var secondDeterminantDelivery: SpaceDataResponse? = null
                    // This returns before the timestamp is written, so a failed first request can
                    // be retried at once.
                    if (commonResponse == null || commonResponse.code != 200) {
                        return ApiResult.Failure(Exception("res code != 200"))
                    }
                    // A null data object or any value other than 1 skips the second request
                    // entirely.
                    if (commonResponse.data?.hasTargetLaunch == 1) {
                        Logger2.info("CdpRepository", "通投数据请求成功，有定投数据：原始服务端contentCategory=${commonResponse.data?.contentCategory}")
                        val contentCategory = commonResponse.data?.contentCategory

                        val logicalSelection = filterContentCategory(context, contentCategory)
                        Logger2.info("CdpRepository", "限制广告：${SettingsUtils.isOpenIdToggleOff(context)}，限制nps：${
                            SettingsUtils.isLimitNpsSwitchEnabled(context)}，最终定投数据与开关同步判断后的结果：${logicalSelection}")

                        // For example, server categories "0,1" with the ad toggle off and NPS not
                        // limited give "1". A null or empty result makes no second request.
                        secondDeterminantDelivery = if (logicalSelection.isNullOrEmpty()) {
                            null
                        } else {
                            HttpService.fetchSpaceData(context, appId, appSecret, StdIdUtil.getOuidFromStdId(context), logicalSelection)
                        }
                    }

                    // Either response having data.code 0 is enough; the second response's outer
                    // code is not checked here.
                    val normalResponse = commonResponse.data?.code == 0 || secondDeterminantDelivery?.data?.code == 0
                    Logger2.info("CdpRepository", "getSpaceRemoteData, commonResponse：$commonResponse, npsResponse:$secondDeterminantDelivery")

                    // The timestamp is written before the data-code check, so a response with a
                    // non-zero data code still throttles the next call.
                    PreferenceUtils.putPreference(
                        context,
                        "questionnaire_preferences",
                        "lastSyncTimestamp",
                        System.currentTimeMillis()
                    )

                    if (normalResponse.not()) {
                        ApiResult.Failure(Exception("data code != 0,无需更新数据"))
                    } else {
                        spaceDataEntities = SpaceDataParser.parseSpaceData(commonResponse)
                        // 二次定投来源为服务端， 处理多的数据
                        if (secondDeterminantDelivery?.code == 200) {
                            val parseSpaceData = SpaceDataParser.parseSpaceData(secondDeterminantDelivery)
                            Logger2.info("CdpRepository", "二次定投请求结果：$parseSpaceData")
                            // Appending relies on the parser returning a mutable list, so targeted
                            // rows join the common ones.
                            spaceDataEntities.addAll(parseSpaceData)
                        } else {
                            // This is also logged when no second request was made, since a null
                            // response's code is never 200.
                            Logger2.e("CdpRepository", "二次定投请求失败")
                        }
                        // 两个接口服务端都查不到，（清空/不勾选）
                        if (spaceDataEntities.isEmpty()) {
                            Logger2.info("CdpRepository", "getSpaceRemoteData, 服务端返回空，删除本地所有数据，并返回空，界面上需隐藏展位")
                            // When the merged list is empty, the table is cleared and the empty
                            // list is returned, skipping the prune below.
                            AppDatabase.db.spaceDataDao().deleteAllSpaceData()
                            return ApiResult.Success(spaceDataEntities)
                        } else {
                            // 服务端返回的有数据（勾选/放开），入库
                            AppDatabase.db.spaceDataDao().insertSpaceDataList(spaceDataEntities)
                        }

                        val serviceIds = spaceDataEntities.map {
                            Logger2.info(
                                "CdpRepository",
                                "getSpaceRemoteData, 删除不在服务端返回列表中的本地数据，serviceID:${it.serviceId}"
                            )
                            it.serviceId
                        }
                        // Pruning runs after the insert, so the table ends up holding exactly the
                        // service IDs just received.
                        AppDatabase.db.spaceDataDao().deleteSpaceDataNotInServiceIdList(serviceIds)
                        // The result is the full table read back, not the parsed list.
                        ApiResult.Success(AppDatabase.db.spaceDataDao().getAllSpaceData())
                    }
                } catch (e: Throwable) {
                    Logger2.e("CdpRepository", "getSpaceRemoteData" + " error:${e.message}")
                    // The original error message survives only in the log.
                    ApiResult.Failure(Exception("runCatching exception"))
                }
            }
        } else {
            ApiResult.Failure(Exception("Not meeting conditions SyncStrategyManual"))
        }
    }

    // 逻辑选择, 该字段为多选字符串。值为逗号分隔，0为ads，1为nps。
    // 通投数据请求成功，第一次接口请求完成后，分析数据，这里我们根据开关选择数据
    fun filterContentCategory(
        context: Context,
        contentCategory: String?
    ): String? {
        // Only null or "" input returns null; every other path returns a string, possibly empty.
        if (contentCategory.isNullOrEmpty()) {
            return null
        }
        val hashSet = HashSet<Int>()
        val builder = StringBuilder()
        // Blank segments are skipped, and numbers are trimmed before parsing. Non-numeric entries
        // are logged and dropped, and the set collapses duplicates.
        contentCategory.split(",").forEach {
            if (it.isNotEmpty()) {
                runCatching {
                    it.trim().toInt()
                }.onSuccess {
                    hashSet.add(it)
                }.onFailure {
                    Logger2.e("CdpRepository", "handleContentCategory:${it.message}")
                }
            }
        }

        // Output order is fixed as 0 then 1, and other numbers are dropped. Input " 1, 0,x,1"
        // gives "0,1" when both switches allow it, "0" when NPS is limited, and "" when both
        // categories are blocked.
        if (hashSet.contains(0) && !SettingsUtils.isOpenIdToggleOff(context)) {
            builder.append(0)
        }
        if (hashSet.contains(1) &&
            !SettingsUtils.isLimitNpsSwitchEnabled(context)) {

            // A comma is needed only when 0 was already appended.
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(1)
        }

        return builder.toString()
    }

    // 同步防疲劳策略，距上次同步超过一天才请求服务端
    fun syncAntiFatigueStrategy(
        context: Context,
        appId: String,
        appSecret: String
    ): ApiResult<List<AntiFatigueEntity>> {
        val lastSyncTimestamp = PreferenceUtils.getLong(
            context,
            "questionnaire_preferences",
            "lastSyncStrategyTimestamp",
            0
        )
        val currentTimeMillis = System.currentTimeMillis()
        val timeSinceLastSync = currentTimeMillis - lastSyncTimestamp

        // 86,400,000 ms is 24 hours.
        return if (abs(timeSinceLastSync) > 86400000L) {
            if (!DarkModeUtils.isNetworkAvailable(context)) {
                ApiResult.Failure(Exception("Not meeting conditions NetworkAvailable"))
            } else {
                try {
                    val dto =
                        HttpService.fetchAntiFatigueStrategy(context, appId, appSecret)
                    if (dto != null && dto.code == 200) {
                        // The timestamp moves only on code 200, so failed fetches are retried on
                        // the next call.
                        PreferenceUtils.putPreference(
                            context,
                            "questionnaire_preferences",
                            "lastSyncStrategyTimestamp",
                            System.currentTimeMillis()
                        )

                        val antiFatigueStrategyDao = AppDatabase.db.antiFatigueStrategyDao()
                        // The table is cleared before the insert, so null or empty data leaves it
                        // empty, and an empty list is returned.
                        antiFatigueStrategyDao.clearAntiFatigueStrategy()
                        if (!dto.data.isNullOrEmpty()) {
                            antiFatigueStrategyDao.insertAntiFatigueStrategy(dto.data)
                            ApiResult.Success(dto.data)
                        } else {
                            ApiResult.Success(ArrayList<AntiFatigueEntity>())
                        }
                    } else {
                        // A null dto yields the message "dto?.code = null".
                        ApiResult.Failure(Exception("dto?.code = ${dto?.code}"))
                    }
                } catch (e: Throwable) {
                    Logger2.e("CdpRepository", "getFatigueRemoteData error:${e.message}")
                    ApiResult.Failure(Exception("runCatching exception"))
                }
            }
        } else {
            ApiResult.Failure(Exception("Not meeting conditions SyncStrategyManual"))
        }
    }

}
