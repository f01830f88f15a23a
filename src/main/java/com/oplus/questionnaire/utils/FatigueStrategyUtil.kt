/*
 * Decides whether a space item must be held back by anti-fatigue rules, where a true result means
 * blocked. checkIfSatisfyFatigueStrategy first compares the service's exposure count with the
 * item's maximum, and only then checks per-content-type invisible periods. Those periods come from
 * Room rows, cached in memory, and are compared with close timestamps kept in shared preferences.
 * checkIfLimitInIgnoreStrategy separately reports whether the service is on the ignored list in
 * the database. All checks query the database directly on the calling thread.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import com.oplus.questionnaire.CdpConfig
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.entity.AntiFatigueEntity
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.velvatra.common.utils.Logger2
import java.util.concurrent.ConcurrentHashMap

object FatigueStrategyUtil {

    /**
     * Maps contentTypeId to its strategy row. Only non-null rows are stored, so a type with no
     * strategy is looked up in the database again on every check.
     */
    val antiFatigueCache = ConcurrentHashMap<Int, AntiFatigueEntity>()

    fun checkIfSatisfyFatigueStrategy(spaceDataEntity: SpaceDataEntity): Boolean {
        val checkResult1 = checkIfReachMaxExposureSumTime(spaceDataEntity)
        // 已达到最大曝光次数时不再检查不可见期
        val result: Boolean = checkResult1 || checkIfInInvisiblePeriod(spaceDataEntity)
        Logger2.info("FatigueStrategyCheck", "checkIfSatisfyFatigueStrategy result = $result")
        return result
    }

    fun checkIfLimitInIgnoreStrategy(dataEntity: SpaceDataEntity) : Boolean{
        var result = false
        // Loads every ignored service id on each call and tests membership; true means the service
        // is blocked.
        if(AppDatabase.db.ignoredServiceDao().getAllIgnoredServiceId().contains(dataEntity.serviceId))
        {
            Logger2.debug("FatigueStrategyCheck",  "checkIfLimitInIgnoreStrategy:在用户忽略黑名单，不可用")
            result = true
        }
        else
        {
            Logger2.debug("FatigueStrategyCheck",  "checkIfLimitInIgnoreStrategy:不在用户忽略黑名单，通过")
        }
        return  result
    }

    /**
     * 累积到最大可以曝光次数，则不可用
     */
    private fun checkIfReachMaxExposureSumTime(dataEntity: SpaceDataEntity) : Boolean{
        var result = false
        val context: Context = CdpConfig.cdpApplicationContext
        val hasAlreadyExposureTime: Int =
            AntiFatigueUtils.getExposureSumTime(context, dataEntity.serviceId)
        // Example: with a maximum of 3 and 3 exposures, 3 < 3 fails and the item is blocked. With
        // a maximum of 0, any non-negative count blocks it.
        if (hasAlreadyExposureTime < dataEntity.antifatigueExposureMax) {
            Logger2.debug(
                "FatigueStrategyCheck",  "checkIfReachMaxExposureSumTime " +
                        "已经曝光次数" + hasAlreadyExposureTime + ",最大曝光限制" + dataEntity.antifatigueExposureMax
                        + ",没超过曝光要求,通过"
            )
            result = false
        } else {
            Logger2.debug (
                "FatigueStrategyCheck","checkIfReachMaxExposureSumTime "
                        + "已经曝光次数" + hasAlreadyExposureTime + ",最大曝光限制" + dataEntity.antifatigueExposureMax + " ,已达到最大曝光时间,不可用"
            )
            result = true
        }
        return result
    }

    /**
     * 曝光完，在不可见期间内，则不可用
     */
    private fun checkIfInInvisiblePeriod(dataEntity: SpaceDataEntity): Boolean {
        var result = false
        // Keys are per content type: type 7 reads "7_continuousCloseInvisibleTime" and
        // "7_sumCloseInvisibleTime" from the questionnaire_preferences store.
        val continuousCloseKey: String =
            dataEntity.contentTypeId.toString() + "_continuousCloseInvisibleTime"
        val sumCloseKey: String =
            dataEntity.contentTypeId.toString() + "_sumCloseInvisibleTime"
        val context: Context = CdpConfig.cdpApplicationContext
        val dao = AppDatabase.db.antiFatigueStrategyDao()
        var antiFatigueEntity: AntiFatigueEntity?
        if (antiFatigueCache.containsKey(dataEntity.contentTypeId)) {
            antiFatigueEntity = antiFatigueCache[dataEntity.contentTypeId]
        } else {
            antiFatigueEntity =
                dao.getAntiFatigueStrategyByContentType(
                    dataEntity.contentTypeId
                )
            if (antiFatigueEntity != null) {
                antiFatigueCache[dataEntity.contentTypeId] = antiFatigueEntity
            }
        }
        // A type with no strategy row has no invisible period, so it passes.
        if (antiFatigueEntity == null) {
            result = false
            Logger2.debug (
                "FatigueStrategyCheck", "checkIfInInvisiblePeriod 该条数据没有配置抗疲劳策略，通过"
            )
        } else {
            val current = System.currentTimeMillis()
            val continuousClose = PreferenceUtils.getLong(
                context,
                "questionnaire_preferences",
                continuousCloseKey,
                0L
            )
            // invisiblePeriod is in days, at 86,400,000 ms per day. Example: with a period of 3
            // and a continuous close 1 day ago, the window ends 2 days from now, so this is true.
            // A missing preference reads as 0, which puts the window in the distant past and gives
            // false.
            val canShowByContinuousClose: Boolean =
                continuousClose + antiFatigueEntity.invisiblePeriod * (24 * 3600 * 1000L) > current

            val sumCloseTimesTime = PreferenceUtils.getLong(
                context,
                "questionnaire_preferences",
                sumCloseKey,
                0L
            )
            val canShowByCloseSolveTime: Boolean =
                sumCloseTimesTime + antiFatigueEntity.invisiblePeriod * (24 * 3600 * 1000L) > current
            // Either timestamp still inside its window makes the result true, which means the type
            // is hidden.
            if (canShowByContinuousClose || canShowByCloseSolveTime) {
                Logger2.debug(
                    "FatigueStrategyCheck", "checkIfInInvisiblePeriod 该" + dataEntity.contentTypeId
                            + " 类型数据，在不可见时间内，不可用"
                )
                result = true
            } else {
                Logger2.debug(
                    "FatigueStrategyCheck", "checkIfInInvisiblePeriod 该" + dataEntity.contentTypeId
                            + " 类型数据，可见，通过"
                )
                result = false
            }
        }
        return result
    }
}
