package client.api

import android.content.pm.ApplicationInfo
import com.oplus.nearx.track.internal.common.TrackEnv
import core.AppConfig

/** The tracking SDK's switches for its extra log lines. */
object TrackConfig {
    /** A debuggable build of the app. */
    fun isDebugMode(): Boolean = (AppConfig.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** The SDK talks to the test servers. */
    fun isTestMode(): Boolean = AppConfig.getEnv() == TrackEnv.TEST

    /** Ids and other details go to the log only in a debuggable build. */
    fun isDebugLogEnabled(): Boolean = isDebugMode()
}
