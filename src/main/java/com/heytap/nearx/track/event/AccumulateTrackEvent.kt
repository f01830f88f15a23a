/*
 * Merges repeated events with the same type, id and properties into one record with a count,
 * instead of storing each occurrence. commit hands the event to a per-module
 * CacheAccumulateEntity, taken from a static map keyed by moduleId. The entity serialises its work
 * on its own TaskExecutor. It keeps the first instance of each distinct event, bumps its count for
 * repeats, and hands all merged records to TrackRecordManager when an event-count or elapsed-time
 * threshold is met. All entities are also flushed when the app goes to the background.
 */
package com.heytap.nearx.track.event

import base.BaseEvent
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.AppLifeListener
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import dispatch.TaskDispatcher
import executor.TaskExecutor
import org.json.JSONObject
import target.TrackTarget
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * desc   : 累加事件
 *
 */
open class AccumulateTrackEvent<out T : BaseEvent> : BaseEvent {

    protected lateinit var jsonData: JSONObject

    protected lateinit var eventId: String

    protected lateinit var eventType: String

    private var count: Long = 0

    protected var startTime: Long = 0

    constructor(eventType: String, eventId: String) {
        this.eventType = eventType
        this.eventId = eventId
        this.jsonData = JSONObject()
    }

    /**
     * Only called on the instance already stored in the cache, so later duplicate instances are
     * counted here and then dropped.
     */
    internal fun incrementCount(): Long {
        this.count++
        return count
    }

    /**
     * Resets the count to 1 because this is the first occurrence stored. startTime is the SDK time
     * of that first occurrence.
     */
    internal fun markStart(startTime: Long): AccumulateTrackEvent<T> {
        this.count = 1
        this.startTime = startTime
        return this
    }

    internal fun toRecord(): TrackRecord {
        return TrackRecord(eventType, eventId, startTime, jsonData.toString(), count)
    }

    /**
     * Two events merge only if type, id and the serialised properties string are all equal.
     */
    internal val cacheKey: String
        get() = "$eventType$eventId$jsonData"


    override fun applyTo(target: TrackTarget): T {
        TrackParseUtil.parseTarget(target, jsonData)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }


    override fun put(key: String, value: Any?): T {
        jsonData.put(key, value)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    override fun commit(context: TrackContext) {
        findEntity(context).putEvent(this)
    }


    /**
     * One per moduleId. events keeps insertion order, so drained records come out in first-seen
     * order.
     */
    internal class CacheAccumulateEntity(val trackContext: TrackContext) {

        private val events: MutableMap<String, AccumulateTrackEvent<*>> = LinkedHashMap()

        private var lastFlushTime = System.currentTimeMillis()

        private val taskQueue = TaskExecutor()

        private val eventCounter = AtomicInteger()

        /**
         * The count rule fires only when eventCounter exactly equals the configured count, and the
         * successful compareAndSet resets it to 0. For example, with a count of 5 the fifth put
         * flushes and the counter restarts. The time rule fires once the time since the last flush
         * reaches the configured interval.
         */
        private fun shouldFlush(): Boolean {
            val q = SDKConfigService.instance
            return eventCounter.compareAndSet(q.getAccumulateIntervalCount(), 0) || (abs(System.currentTimeMillis() - lastFlushTime) >= q.getAccumulateIntervalTime())
        }

        /**
         * Returns null rather than an empty list when nothing is cached, so flush skips trackList.
         * The map is cleared after copying, so each record is handed over once.
         */
        private fun drainRecords(): List<TrackRecord>? {
            var result: MutableList<TrackRecord>? = null
            if (events.values.isNotEmpty()) {
                result = mutableListOf()
                events.forEach { (_, event) ->
                    result!!.add(event.toRecord())
                }
                events.clear()
            }
            return result
        }

        /**
         * The cache is read and changed only inside tasks submitted to taskQueue. The update runs
         * in the requestCurrentTime callback, and finish is called only after that callback has
         * updated the cache.
         */
        fun putEvent(trackEvent: AccumulateTrackEvent<*>) {
            taskQueue.submit(object : TaskExecutor.Task() {

                override fun run() {
                    TaskDispatcher.instance.requestCurrentTime { startTime ->
                        val key = trackEvent.cacheKey
                        val event = events[key]
                        if (event != null) {
                            event.incrementCount()
                        } else {
                            events[key] = trackEvent.markStart(startTime)
                        }
                        eventCounter.addAndGet(1)
                        // flush only queues a new task, so the drain happens after this task.
                        if (shouldFlush()) {
                            flush()
                        }
                        finish()
                    }


                }
            })
        }

        /**
         * lastFlushTime is updated even when nothing was drained, so an empty flush also restarts
         * the time rule.
         */
        fun flush() {
            taskQueue.submit(object : TaskExecutor.Task() {

                override fun run() {
                    drainRecords()?.let { list ->
                        TrackRecordManager.trackList(trackContext, list)
                    }
                    lastFlushTime = System.currentTimeMillis()
                    finish()
                }
            })
        }

    }

    companion object {
        /**
         * 事件缓存 Map
         */
        private val moduleAccumulateCache = ConcurrentHashMap<Long, CacheAccumulateEntity>()

        /**
         * 全部 flush
         */
        internal fun flushAll() {
            moduleAccumulateCache.values.forEach { it.flush() }
        }

        /**
         * Synchronized so that concurrent first commits for one module end up sharing a single
         * entity.
         */
        @Synchronized
        private fun getOrCreateEntity(trackContext: TrackContext): CacheAccumulateEntity {
            val moduleId = trackContext.moduleId
            if (moduleAccumulateCache[moduleId] == null) {
                moduleAccumulateCache.putIfAbsent(moduleId, CacheAccumulateEntity(trackContext))
            }
            return moduleAccumulateCache[moduleId]!!
        }

        /**
         * An existing entity is read without taking the lock. The lock is only taken when the
         * entity is missing.
         */
        private fun findEntity(trackContext: TrackContext): CacheAccumulateEntity {
            val moduleId = trackContext.moduleId
            return moduleAccumulateCache[moduleId] ?: getOrCreateEntity(trackContext)
        }

        /**
         * Runs once when the companion is first used, registering a single listener that flushes
         * every module's cache on background.
         */
        init {
            // 监听 app 后台切换事件
            AppLifeManager.instance.addListener(object : AppLifeListener {
                override fun onAppBackground() {
                    flushAll()
                }
            })
        }
    }
}
