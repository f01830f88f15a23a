package com.coloros.filemanager.appswitch.util

import android.content.ContentResolver
import android.provider.Settings
import com.coloros.filemanager.appswitch.AppSwitchManager
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferenceUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

/**
 * Daily cap on a counter stored as one JSON record under "max_count_entity". The window runs from
 * the record's timestamp, not from midnight.
 */
object MaxCntChecker {

    private const val TAG = "MaxCntChecker"

    private const val CURRENT_CNT_DEFAULT = 0
    private const val MILLIS_PER_SECOND = 1000
    private const val MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND
    private const val MILLIS_PER_DAY = 24 * 60 * MILLIS_PER_MINUTE
    private const val DEFAULT_MAX_CNT = 20

    /**
     * 判断当前次数是否小于每日最大次数，距上次记录超过一天时重置记录
     * @return true 表示未达到上限，false表示已达到上限
     */
    fun checkBelowMaxCnt(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (isSettingIgnored()) {
            Logger2.infoWithTag(TAG, "checkBeloweMaxCnt settingIngore return true")
            return true
        }

        val limit = getMaxCntLimit()

        val maxCntEntity = getMaxCntEntityFromSp()
        // No record means nothing has been counted yet, so the check passes. Only
        // increaseAndRefreshMaxCnt creates the record.
        if (maxCntEntity == null) {
            Logger2.infoWithTag(TAG, "checkBeloweMaxCnt sp empty return true")
            return true
        }

        val deltaTime = currentTime - maxCntEntity.timeStamp
        val formatCurrent = formatTime(currentTime)
        val formatPre = formatTime(maxCntEntity.timeStamp)
        // The window is a rolling 24 hours. A record stamped 10:00 resets at 10:00 the next day
        // plus 1 ms, and the new window starts now. Exactly 86,400,000 ms does not reset. A clock
        // moved backwards gives a negative delta and never resets.
        if (deltaTime > MILLIS_PER_DAY) {
            Logger2.infoWithTag(
                TAG, "checkBeloweMaxCnt time exeed 1 day " +
                        "deltaTime $deltaTime, currentTime $currentTime, $formatCurrent, " +
                        "preTime ${maxCntEntity.timeStamp}, $formatPre return true"
            )
            saveMaxCntEntityToSp(MaxCntEntity(currentTime, CURRENT_CNT_DEFAULT))
            return true
        }

        val result = maxCntEntity.currentCnt < limit
        Logger2.infoWithTag(TAG, "checkBeloweMaxCnt limit $limit, currentCnt ${maxCntEntity.currentCnt}")

        return result
    }

    /**
     * 增加当前次数
     * 如果sp中没有记录，则写入次数为0的新记录
     */
    fun increaseAndRefreshMaxCnt() {
        if (isSettingIgnored()) {
            Logger2.infoWithTag(TAG, "increateAndRefershMaxCnt settingIngore return")
            return
        }

        val maxCntEntity = getMaxCntEntityFromSp()
        // The first call only writes a record with count 0, so this call itself is not counted.
        if (maxCntEntity == null) {
            Logger2.infoWithTag(TAG, "increateAndRefershMaxCnt sp empty return")
            val newMaxCntEntity = MaxCntEntity(System.currentTimeMillis(), CURRENT_CNT_DEFAULT)
            saveMaxCntEntityToSp(newMaxCntEntity)
            return
        }

        val timeStamp = maxCntEntity.timeStamp
        // The stored timestamp is kept, so increments never extend the window.
        val newMaxCntEntity = MaxCntEntity(timeStamp, maxCntEntity.currentCnt + 1)
        Logger2.infoWithTag(TAG, "increateAndRefershMaxCnt newMaxCntEntity $newMaxCntEntity")
        saveMaxCntEntityToSp(newMaxCntEntity)
    }

    fun formatTime(time: Long) : String {
        // Uses the default time zone and locale. Used only for log output here.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
    }

    fun getIntFromSetting(resolver: ContentResolver, name: String): Int? {
        // getInt without a default throws when the setting is absent. runCatching turns that, and
        // any other failure, into null.
        val value = runCatching {
            Settings.Secure.getInt(resolver, name)
        }.getOrNull()
        Logger2.infoWithTag(TAG, "getIntFromSetting name $name value $value")
        return value
    }

    fun getMaxCntEntityFromSp() : MaxCntEntity? {
        val spString = PreferenceUtils.getString(key = "max_count_entity")
        if (spString.isNullOrEmpty()) {
            return null
        }

        val maxCntEntity = MaxCntEntity.parseFromJsonString(spString)
        Logger2.infoWithTag(TAG, "getMaxCntEntityFromSp $maxCntEntity")

        return maxCntEntity
    }

    // 直接从配置中读取这个值，为空则返回默认值
    fun getMaxCntLimit() : Int {
        val maxCntLimitFromConfig = AppSwitchManager.getCurrentThirdAppConfig()?.maxDayExactCnt
        val result = when {
            // Any other value goes through abs: -5 gives 5, and 0 gives 0, which makes every check
            // fail.
            maxCntLimitFromConfig == null -> DEFAULT_MAX_CNT
            // 如果为-1，就返回MaxValue
            maxCntLimitFromConfig == -1 -> Integer.MAX_VALUE
            // 如果为负数，则返回绝对值
            else -> abs(maxCntLimitFromConfig)
        }
        Logger2.infoWithTag(TAG, "getMaxCntLimit maxCntLimitFromConfig $maxCntLimitFromConfig  result $result")
        return result
    }

    fun isSettingIgnored(): Boolean {
        val resolver = MyApplication.getContext().contentResolver
        // Only the value 1 bypasses the cap. An absent setting (null) or any other value keeps it.
        val value = getIntFromSetting(resolver, "IgnoreMaxCnt")
        var result = true
        when (value) {
            1 -> result = true
            else -> result = false
        }
        return result
    }

    /**
     * A null entity or an empty serialisation leaves the previous record in place.
     */
    fun saveMaxCntEntityToSp(maxCntEntity: MaxCntEntity?) {
        if (maxCntEntity == null) {
            Logger2.errorWithTag(TAG, "saveMaxCntEntityToSp input null, not save to sp")
            return
        }

        val jsonString = maxCntEntity.toJsonString()
        if (jsonString.isNullOrEmpty()) {
            Logger2.errorWithTag(TAG, "saveMaxCntEntityToSp toJsonString empty, not save to sp")
            return
        }

        PreferenceUtils.putValue(key = "max_count_entity", value = jsonString)
        Logger2.errorWithTag(TAG, "saveMaxCntEntityToSp maxCntEntity $maxCntEntity, spString $jsonString")
    }

}
