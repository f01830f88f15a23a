package track

import client.api.AppConfigRegistry
import com.velvatra.common.AppContext
import core.TrackContext
import tracker.AppTracker

/** Entry of the tracking SDK 3.0: an app inits it with its key and reports events through it. */
class AppConfig2 private constructor() {

    /** Throws where the SDK can't run: it has no app context yet. */
    fun checkAvailable() {
        AppContext.getContext()
    }

    fun forId(appId: Long): AppTracker.App = AppTracker.instance.get(appId)

    class Config private constructor(val appKey: String, val appSecret: String) {
        class Builder(private val appKey: String, private val appSecret: String) {
            fun build() = Config(appKey, appSecret)
        }
    }

    companion object {
        val instance = AppConfig2()

        fun getInstance(appId: Long): AppTracker.App = AppTracker.instance.get(appId)

        /** The tracking of the first app registered with the SDK (its upload manager applies announced config updates); null while none is. */
        fun getInstance(): TrackContext? = AppConfigRegistry.getStoredKeys()?.firstOrNull()?.let { TrackContext.get(it) }
    }
}
