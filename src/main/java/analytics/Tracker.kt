/*
 * Base for analytics trackers: callers add string parameters with chained putParam calls, then
 * call track, which each subclass implements for its backend; the companion holds the shared init
 * flag and the factory choosing a backend.
 */
package analytics

import android.content.Context
import netcore.Logger2
import statistics.StatisticCaller

internal abstract class Tracker {
    private val data: MutableMap<String, String> = mutableMapOf()

    companion object {
        // 为true时额外将埋点数据写入本地文件
        val isDebug = false

        // AppConfig2是否已初始化
        var initialized = false

        // First match wins: a non-null callback beats a ready SDK, then AppConfig2,
        // NearxTrackHelper and NearMeStatistics are tried, and NoopTracker is used when none
        // applies.
        fun create(context: Context, callback: StatisticCaller?, logger: Logger2): Tracker {
            return when {
                //使用三方集成的方式,优先判断
                callback != null -> StatisticTracker(context, callback, logger)
                SdkChecker.isSdkReady() -> JsonTracker(logger)
                SdkChecker.isTrackHelperReady() -> NearxTracker(logger)
                SdkChecker.isStatisticsOn(context) -> NearMeTracker(context, logger)
                else -> NoopTracker()
            }
        }
    }

    /**
     * A null value is skipped, so an earlier value for the same key stays; returns this for
     * chaining.
     */
    fun putParam(key: String, value: String?): Tracker {
        value?.let {
            data[key] = it
        }
        return this
    }

    fun getData() = data

    abstract fun track(trackId: Int, categoryId: String, eventId: String)
}
