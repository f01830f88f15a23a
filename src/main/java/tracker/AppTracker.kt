package tracker

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import client.api.TrackConfig
import com.velvatra.common.AppContext
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import logging2.RemoteConfigManager2
import org.json.JSONObject
import ro.ProductContext
import track.AppConfig2
import java.util.concurrent.ConcurrentHashMap

/**
 * The tracking SDK's apps, one entry per app id: the app's remote config (started when the app
 * inits the SDK, RemoteConfigManager2) and its event rules, and the app's events, which go to the
 * app's statistics store (ProductContext).
 */
class AppTracker private constructor() {
    private val apps = ConcurrentHashMap<Long, App>()

    /** The context the apps were made for; a new application (context) starts them anew. */
    @Volatile
    private var appsContext: Context? = null

    fun get(appId: Long): App = synchronized(apps) {
        val context = AppContext.getContext()
        if (appsContext !== context) {
            apps.clear()
            appsContext = context
        }
        apps.getOrPut(appId) { App(appId) }
    }

    /** Asks the config server again for every app's settings (each fetcher waits two minutes between asks). */
    fun checkUpdateAll() = apps.values.forEach { it.productConfig.checkUpdate() }

    class App(val appId: Long) {
        @Volatile
        var firstRequestEventRule: Boolean = true

        var config: AppConfig2.Config? = null
            private set

        /** Created, and its fetches started, on first use. */
        val productConfig: RemoteConfigManager2 by lazy {
            RemoteConfigManager2(handler, appId).also { it.init(TrackConfig.isTestMode()) }
        }

        /** The app's event rules, as its remote config last received them. */
        val eventRuleConfig = EventRuleConfig()

        inner class EventRuleConfig {
            val eventRuleMap: Map<String, EventRuleEntity> get() = productConfig.configMap
        }

        fun init(config: AppConfig2.Config) {
            this.config = config
            productConfig
        }

        fun report(categoryId: String, eventId: String, data: JSONObject) =
            ProductContext.getInstance(appId).trackEvent(categoryId, eventId, data)
    }

    companion object {
        val instance = AppTracker()

        private val handler by lazy {
            Handler(HandlerThread("track_remote_config").apply { start() }.looper)
        }
    }
}
