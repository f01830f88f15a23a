package client.api

import android.app.Application
import android.content.Context
import android.util.Base64
import app.support2.LogManager
import core.AppConfig
import core.TrackContext
import logging2.KeyMoveViewModel
import logging2.RemoteConfigManager
import track.preference.TrackPreferences
import tracker.AppTracker
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * The tracking SDK's settings: for the process (its context, whether it is the app's main process,
 * the one that uploads) and for each app id (its cloud config and the key its stored events are
 * encrypted with).
 */
class AppConfig2 private constructor(val appId: Long) {
    /** The app's remote config (started by its SDK init, or here); its event rules recheck the stored events. */
    private val remoteConfig: RemoteConfigManager by lazy {
        AppTracker.instance.get(appId).productConfig.also { it.setCallback(EventRuleCallback) }
    }

    fun getRemoteConfigManager(): RemoteConfigManager = remoteConfig

    /** The app's stored config, null when the app registered none. */
    fun queryAppConfig(callback: (com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig?) -> Unit) =
        callback(config.ConfigStore.getAppConfigDao().getAppConfig(appId))

    /** Made once for the app id and kept in its preferences, so stored events stay readable. */
    @Synchronized
    fun getSecretKey(): String {
        val preferences = TrackPreferences.getPreferences(appId)
        preferences.getString(KEY_SECRET, null)?.let { return it }
        val key = Base64.encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
        preferences.putString(KEY_SECRET, key)
        return key
    }

    /** Stored events are checked against the new rules, or released as they are when the rules fail (on a worker). */
    private object EventRuleCallback : KeyMoveViewModel {
        override fun onConfigReady(appId: Long) =
            LogManager.post { TrackContext.get(appId).eventTracker.updateCacheStatusOnRuleSuccess() }

        override fun onConfigError(appId: Long) =
            LogManager.post { TrackContext.get(appId).eventTracker.updateCacheStatusOnRuleError() }
    }

    companion object {
        private const val KEY_SECRET = "secret_key"
        private val instances = ConcurrentHashMap<Long, AppConfig2>()

        /** The context the app instances were made for; a new application (context) starts them anew. */
        @Volatile
        private var instancesContext: Context? = null

        @Volatile
        private var value: Context? = null

        @JvmStatic
        fun getInstance(appId: Long): AppConfig2 {
            val context = getContext()
            synchronized(instances) {
                if (instancesContext !== context) {
                    instances.clear()
                    instancesContext = context
                }
                return instances.getOrPut(appId) { AppConfig2(appId) }
            }
        }

        /** The process-wide settings. */
        @JvmStatic
        fun getInstance(): Companion = this

        /** The SDK's context, null until initialize. */
        fun getValue(): Context? = value

        fun initialize() {
            value = getContext()
        }

        /** The application's context. */
        @JvmStatic
        fun getContext(): Context = AppConfig.getContext().let { it.applicationContext ?: it }

        @JvmStatic
        fun isMainProcess(): Boolean = (Application.getProcessName() ?: getContext().packageName) == getContext().packageName

        /** Uploads run in the main process only. */
        @JvmStatic
        fun isUploadProcess(): Boolean = isMainProcess()

        /** Whether statistics may be sent: the app's statistics switch. */
        @JvmStatic
        fun isCtaOpen(): Boolean = com.velvatra.common.utils.StatisticsUtils.enabled

        /** The key of the app's event reporter; the app names none. */
        @JvmStatic
        fun getReportKey(): String? = null
    }
}
