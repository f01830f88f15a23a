/*
 * Sets up tracking once per process from a TrackConfig that only its Builder can create. The
 * one-argument init fills in builder defaults. init runs under a lock: it hands the config to a
 * content provider when the process is not the primary one, then copies the settings into
 * AppContext and builds the logger. It then starts the lifecycle, auto-event and main-thread
 * helpers. hasInit and the stored logger can be read from outside but are set only inside init.
 */
package com.heytap.nearx.track

import android.app.Application
import android.net.Uri
import android.util.Log
import com.heytap.nearx.track.internal.autoevent.AutoEventManager
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.oplus.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.db.TrackProviderKey
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import netcore.Logger2 as LogUtil
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackDataConverter
import com.heytap.nearx.track.internal.utils.logError
import com.heytap.nearx.track.internal.utils.runTask
import java.util.concurrent.Executor

/**
 * Process-wide state holder; application, hasInit and config are written only by init, inside
 * lock.
 */
object NearxTrackHelper {

    internal var application: Application? = null
    internal val lock = Any()
    var hasInit = false
        private set
    internal var config: LogUtil? = null
        private set

    /**
     * Does not check hasInit, so a second call repeats every step and replaces the stored logger
     * and AppContext settings with the new config's values.
     */
    @JvmStatic
    fun init(application: Application, config: TrackConfig) {
        synchronized(lock) {//只允许单线程进来
            this.application = application
            //主进程不需要绑定
            if (!ProcessUtil.isPrimaryProcess()) {
                bindTrackConfig(application, config)
            }
            // Set while the lock is still held, so a reader that also takes lock sees it only
            // after all the steps below finish.
            hasInit = true
            AppContext.env = config.env
            AppContext.buildInfo = config.buildInfo
            AppContext.setExecutor(config.executor)
            AppContext.timeout = config.timeout
            AppContext.triggerStrategy = config.triggerStrategy
            // The logger is built from the configured level, which is LEVEL_NONE unless the
            // builder changed it, and becomes the value behind the config property.
            val log = LogUtil(config.logLevel)
            config.extra?.apply { log.addHook(this) }
            NearxTrackHelper.config = log
            AppLifeManager.instance.init(application)
            // AutoEventManager.init is handed to runTask and may finish after init returns, while
            // the MainThread registration below happens inline.
            runTask { AutoEventManager.init() }
            MainThread.add(application)
        }
    }

    /** Init with the default config, as a provider does when a call reaches it first. */
    @JvmStatic
    fun init(application: Application) {
        // This builder keeps all its defaults: LEVEL_NONE logging, RELEASE env, a timeout of 30 *
        // 1000 = 30000, and null executor, extra and trigger strategy.
        init(application, TrackConfig.Builder().buildWith(ApkBuildInfo()))
    }

    /**
     * Sends the config as ContentValues through an update on the provider URI with
     * "/moduleId/bindTrackContext" appended. Any exception is logged under the "ProcessData" tag
     * and swallowed, so init goes on even if binding fails.
     */
    private fun bindTrackConfig(application: Application, config: TrackConfig) {
        val table = TrackProviderKey.ConfigProviderURI + "/moduleId/bindTrackContext"
        try {
            application.contentResolver.update(
                Uri.parse(table), TrackDataConverter.toContentValues(config),
                null, null
            )
        } catch (exception: Exception) {
            "invokeConfigProvider $table  and  exception is ${Log.getStackTraceString(exception)}".logError("ProcessData")
        }
    }

    /**
     * Fixed copy of the builder's values at build time; the constructor is private, so
     * Builder.buildWith is the only way to create one.
     */
    class TrackConfig private constructor(builder: Builder) {
        val buildInfo: ApkBuildInfo
        val env: TrackEnv
        val extra: LogUtil.LogHook?
        val logLevel: LogLevel
        val executor: Executor?
        val timeout: Int
        val triggerStrategy: StorageMode?

        init {
            this.buildInfo = builder.getBuildInfo()
            this.env = builder.getEnv()
            this.extra = builder.getExtra()
            this.logLevel = builder.getLogLevel()
            this.executor = builder.getExecutor()
            this.timeout = builder.getTimeout()
            this.triggerStrategy = builder.getTriggerStrategy()
        }

        class Builder {
            private var logLevel: LogLevel = LogLevel.LEVEL_NONE
            private var env: TrackEnv = TrackEnv.RELEASE
            private var extra: LogUtil.LogHook? = null
            private var timeout: Int = 30 * 1000
            private var executor: Executor? = null
            /**
             * Assigned only in buildWith, so calling getBuildInfo first throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var apkBuildInfo: ApkBuildInfo
            private var triggerStrategy: StorageMode? = null

            fun getLogLevel(): LogLevel = logLevel
            fun getEnv(): TrackEnv = env
            fun getExtra(): LogUtil.LogHook? = extra
            fun getTimeout(): Int = timeout
            fun getExecutor(): Executor? = executor
            fun getBuildInfo(): ApkBuildInfo = apkBuildInfo
            fun getTriggerStrategy(): StorageMode? = triggerStrategy

            /**
             * Each call builds a new TrackConfig from the builder's current state, so one builder
             * can produce several configs.
             */
            fun buildWith(buildInfo: ApkBuildInfo): TrackConfig {
                this.apkBuildInfo = buildInfo
                return TrackConfig(this)
            }

            fun setTimeout(timeout: Int): Builder {
                this.timeout = timeout
                return this
            }

            fun setEnv(env: TrackEnv): Builder {
                this.env = env
                return this
            }

            fun setLogLevel(level: LogLevel): Builder {
                this.logLevel = level
                return this
            }

            fun setTriggerStrategy(triggerStrategy: StorageMode): Builder {
                this.triggerStrategy = triggerStrategy
                return this
            }
        }
    }

}
