/*
 * Holds the per-module tracking state for one moduleId: a cached ModuleConfig, an event counter
 * and last-track time that decide when to upload, lazily built rule services, and an exception
 * collector that tracks processes. Instances are fetched through ContextManager by moduleId, and
 * equality and hashing use only moduleId. The config is read through loadConfig, which falls back
 * to the config database. It is written through setModuleConfig, which persists only when cover is
 * true. Callers feed recordCountAndCheck after tracking events and call upload when it returns
 * true.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.cloudctrl.BlackEventRuleService
import com.heytap.nearx.track.internal.cloudctrl.EventRuleService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.cloudctrl.VisualWhiteEventRuleService
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import health.HealthChecker
import com.heytap.nearx.track.internal.utils.log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * 以 moduleId 为核心关联的 {@link TrackContext} 。
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class TrackContext(
        /**
         * 模块Id，与上下文 {@link TrackContext} 一一对应。
         */
        val moduleId: Long) {

    /**
     * 模块配置 {@link ModuleConfig} ，保存在数据库中，通过 {@link TrackDbManager} 管理。
     */
    private var moduleConfig: ModuleConfig? = null

    /**
     * The cached config is returned at once. Otherwise the database is queried, and a found row is
     * cached with cover=false, so it is not written back and does not replace a config set
     * meanwhile. The callback then gets whatever is cached, which is null if the database had no
     * row and nothing else set one.
     */
    internal fun loadConfig(callback: (ModuleConfig?) -> Unit) {
        if (moduleConfig != null) {
            callback(moduleConfig)
        } else {
            TrackDbManager.instance.getConfigDb().queryModuleConfig(moduleId) {
                if (it != null) setModuleConfig(it, false)
                callback(moduleConfig)
            }
        }
    }

    private val exceptionCollector: TrackExceptionCollector =
            TrackExceptionCollector.getInstance(AppContext.instance.context(), moduleId)

    /**
     * Shared by recordCountAndCheck and resetCounter. lastTrackTime starts at construction time,
     * so the time rule counts from when the context was created until the first reset.
     */
    private val eventCount: AtomicInteger = AtomicInteger()

    private val lastTrackTime: AtomicLong = AtomicLong(System.currentTimeMillis())


    /**
     * {@link EventRuleService} 服务
     */
    internal val eventRuleService by lazy { EventRuleService(moduleId) }

    /**
     * {@link BlackEventRuleService} 服务
     */
    internal val blackEventRuleService by lazy { BlackEventRuleService(moduleId) }

    /**
     * {@link VisualWhiteEventRuleService} 服务
     */
    internal val visualWhiteEventRuleService by lazy { VisualWhiteEventRuleService(moduleId) }

    /**
     * Like the rule services above, this is built on first access, not when the context is
     * created.
     */
    internal val healthChecker by lazy { HealthChecker(moduleId) }

    /**
     * Null when the collector has no current record.
     */
    val currentProcess: TrackProcess?
        get() = exceptionCollector.currentRecord()?.process()

    fun addProcess(process: TrackProcess) {
        exceptionCollector.addProcess(process)
    }

    companion object {
        @JvmStatic
        fun getInstance(moduleId: Long): TrackContext {
            return ContextManager.instance.getContext(moduleId)
        }


        /**
         * A module id of 0 is treated as "no current module", so null is returned instead of
         * creating a context.
         */
        fun getCurrentInstance(): TrackContext? {
            val id: Long = SnapshotRequest.moduleId
            return if (id == 0L) {
                null
            } else getInstance(id)
        }
    }

    /**
     * equals 方法, 定义 equal 等比较规则，这里通过 moduleId 比较是否相等。
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // An exact class match is required, so null or any other type is unequal.
        if (TrackContext::class.java != other?.javaClass) {
            return false
        }
        val tracker = other as TrackContext
        return moduleId == tracker.moduleId
    }

    /**
     * Adds increase, then returns true if either the count reaches the configured interval count
     * or more than the interval time has passed since the last reset. abs lets a clock that moved
     * backwards still trip the time rule. For example, with an interval count of 10, a count of 9
     * plus increase 2 gives 11, so it returns true and the counters are reset to 0 and now.
     */
    fun recordCountAndCheck(increase: Int): Boolean {
        val count = eventCount.addAndGet(increase)
        val currentTime = System.currentTimeMillis()
        val countLimit = count >= SDKConfigService.instance.getUploadIntervalCount()
        val timeLimit = abs(currentTime - lastTrackTime.get()) > SDKConfigService.instance.getUploadIntervalTime()
        if (countLimit || timeLimit) {
            "moduleId=[$moduleId], 满条数规则=[$countLimit], 满时间规则=[$timeLimit]".log("TrackCount")
            resetCounter()
            return true
        }
        return false
    }

    fun resetCounter() {
        eventCount.set(0)
        lastTrackTime.set(System.currentTimeMillis())
    }

    /**
     * With cover=true the given config replaces the cache and is inserted or updated in the config
     * database. With cover=false it is only cached, and only if nothing is cached yet.
     */
    @Synchronized
    fun setModuleConfig(moduleConfig: ModuleConfig, cover: Boolean = false) {
        if (cover) {
            this.moduleConfig = moduleConfig
            val configDB = TrackDbManager.instance.getConfigDb()
            configDB.insertOrUpdateModuleConfig(moduleConfig, null)
        } else {
            if (this.moduleConfig == null) {
                this.moduleConfig = moduleConfig
            }
        }
    }

    fun upload() {
        TrackUploadManager.dispatchModules(listOf(moduleId))
    }

    /**
     * Kept consistent with equals, which compares only moduleId.
     */
    override fun hashCode(): Int {
        return moduleId.hashCode()
    }

}
