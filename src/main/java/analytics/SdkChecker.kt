/*
 * Probes which analytics backend can be used and sets up the AppConfig2 one. Each probe wraps its
 * library call in try/catch and returns false on any Throwable, so a missing or failing library
 * yields false instead of an exception; Tracker.create consults these probes in a fixed order.
 */
package analytics

import android.content.Context
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.statistics.NearMeStatistics
import track.AppConfig2

/**
 * 埋点SDK是否可用
 */
internal object SdkChecker {
    private var enabled = true

    //通过NearMeStatistics判断统计开关是否打开
    fun isStatisticsOn(context: Context) = try {
        NearMeStatistics.isSwitchOn(context)
    } catch (_: Throwable) {
        false
    }

    //通过NearxTrackHelper判断是否已初始化
    fun isTrackHelperReady() = try {
        NearxTrackHelper.hasInit
    } catch (t: Throwable) {
        false
    }

    //通过AppConfig2判断SDK是否可用
    fun isSdkReady() = try {
        if (!enabled) {
            false
        } else {
            // Readiness is signalled only by this call not throwing; its return value is ignored.
            AppConfig2.instance.checkAvailable()
            true
        }
    } catch (_: Throwable) {
        false
    }

    fun initSdk() {
        val cfg = AppConfig2.Config.Builder(
            "YOUR_APP_ID", "YOUR_APP_SECRET"
        )
            .build()
        // Initializes only the instance for id 20214, so other track ids get no setup here.
        AppConfig2.instance.forId(20214L).init(cfg)
    }
}
