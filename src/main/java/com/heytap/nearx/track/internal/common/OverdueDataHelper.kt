/*
 * Throttles two kinds of database cleanup. clearNotCoreData removes expired non-core rows of one
 * module at most once per two hours of elapsed realtime, and it calls the callback after the
 * deletion, or at once when it skips. clearOverdueData removes expired rows of every tracked
 * module at most once per seven days of wall-clock time. The time of its last run is kept in
 * shared preferences, so the interval also holds across process restarts.
 */
package com.heytap.nearx.track.internal.common

import android.os.SystemClock
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.storage.SharePreHelper
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.utils.log
import kotlin.math.abs

internal object OverdueDataHelper {
    private var lastCheckOverdueTime = -1L
    private var lastClearTime: Long = 0

    fun clearNotCoreData(moduleId: Long, callback: () -> Unit) {
        val currentTime = SystemClock.elapsedRealtime()
        // 2 * 60 * 60 * 1000 is 7,200,000 ms. Since lastClearTime starts at 0, the first call
        // clears only once the device has been up for two hours.
        if (currentTime - lastClearTime >= 2 * 60 * 60 * 1000L) {
            lastClearTime = currentTime
            // 清除非核心过期数据
            val dataExpireTime = SDKConfigService.instance.getClearNotCoreTimeoutMillis()
            TrackDbManager.instance.getDataDb(moduleId).clearOverdueNotCoreData(dataExpireTime) {
                "moduleId=[$moduleId], size=[$it]".log("ClearNotCoreData")
                callback()
            }
        } else {
            callback()
        }
    }

    fun clearOverdueData() {
        if (lastCheckOverdueTime == -1L) {
            lastCheckOverdueTime = SharePreHelper.getSharePreIO().getLong("last_check_overdue_time", 0L)
        }
        val currentTime = System.currentTimeMillis()

        // abs also triggers when the clock is moved back by more than the window. 86400000 * 7 is
        // 604,800,000 ms, which stays within Int range.
        if (abs(currentTime - lastCheckOverdueTime) >= 86400000 * 7) {
            lastCheckOverdueTime = currentTime
            SharePreHelper.getSharePreIO().putLong("last_check_overdue_time", currentTime)
            // 检查过期数据
            val maxExistedTime = 86400000L * SDKConfigService.instance.getExpirationDate()
            ContextManager.instance.getTrackModuleIdList {
                it.forEach { moduleId ->
                    // 清除过期数据
                    TrackDbManager.instance.getDataDb(moduleId).clearOverdueData(maxExistedTime) {
                        "moduleId=[$moduleId], size=[$it]".log("ClearData")
                    }
                }
            }
        }
    }
}
