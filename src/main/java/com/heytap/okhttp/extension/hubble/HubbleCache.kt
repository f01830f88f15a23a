/*
 * Collects per-destination network statistics in memory and periodically writes them to a
 * database. Callers first get a key from getKeyAndCacheEntity, then report DNS, connect, header
 * and call events under that key, and each event adds to counters and timings on one shared
 * entity. Call results, and DNS or connect failures, trigger a flush: every entry is moved out of
 * the map into a snapshot, and a single background thread writes that snapshot through HubbleDao.
 * Flushes caused by DNS or connect failures are throttled to at most one every 30 seconds, while
 * call results flush right away.
 */
package com.heytap.okhttp.extension.hubble

import com.heytap.nearx.tangramconfig.util.md5
import netcore.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object HubbleCache {

    const val TAG = "HubbleLog"

    /**
     * Keyed by the md5 key. Entries are removed whole on each flush, so an entity only holds
     * counts gathered since the last flush.
     */
    private val cache: ConcurrentHashMap<String, HubbleEntity> by lazy {
        ConcurrentHashMap<String, HubbleEntity>()
    }

    /**
     * Zero means the throttle window has not started yet. It is set by the first throttled check
     * and again on the worker thread after each write.
     */
    private var lastUpdateTime: Long = 0

    /**
     * One worker with a queue bounded at 5000. DiscardPolicy silently drops a flush task that does
     * not fit, and its snapshot goes with it. Because there is only one thread, writes run in the
     * order they were submitted.
     */
    private var cacheExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
        1, 1, 60L, TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>(5000), CacheThreadFactory(),
        ThreadPoolExecutor.DiscardPolicy()
    )

    /**
     * 通过ne_type isp method(getPost) host ip 计算key，并输出
     */
    fun getKeyAndCacheEntity(
        network_type: String,
        isp: String,
        method: String,
        dest_ip: String,
        host: String
    ): String {

        val key: String =
            md5(host + dest_ip + isp + network_type + method)

        // Makes sure an entity exists before any event uses this key. If the key is already
        // cached, the stored entity keeps the fields it was first created with.
        checkAndCache(
            key,
            network_type,
            isp,
            method,
            dest_ip,
            host
        )

        return key
    }


    /**
     * 1.创建实体，加入map缓存。
     * 2.更新其中参数
     */
    private fun checkAndCache(
        key: String,
        network_type: String,
        isp: String,
        method: String,
        dest_ip: String,
        host: String
    ): HubbleEntity? {

        // Two threads may both pass containsKey and build entities. putIfAbsent returns the entity
        // already stored, so both share the winner, and the Elvis falls back to the new entity
        // when it was the one inserted.
        val hubbleEntity: HubbleEntity? = if (!cache.containsKey(key)) {
            val entity = HubbleEntity()
            entity.key = key

            //更新基本信息
            entity.network_type = network_type
            entity.isp = isp
            entity.method = method
            entity.dest_ip = dest_ip
            entity.host = host

            //进行缓存
            cache.putIfAbsent(key, entity) ?: entity
        } else {
            // Can be null if a flush removed the key between containsKey and get. The event
            // methods then skip their update.
            cache[key]
        }

        return hubbleEntity
    }

    /**
     * 1.创建实体，加入map缓存。
     */
    private fun checkAndCache(
        key: String,
        logger: Logger2
    ): HubbleEntity? {

        // Used by the event methods. After a flush has removed a key, this rebuilds the entity
        // with only the key set and none of the network, isp, method, ip or host fields.
        val hubbleEntity: HubbleEntity? = if (!cache.containsKey(key)) {
            logger.info(
                TAG, "HubbleCache: checkAndCache !cache.containsKey(key) key = $key"
            )
            val entity = HubbleEntity()
            entity.key = key

            //进行缓存
            cache.putIfAbsent(key, entity) ?: entity
        } else {
            cache[key]
        }

        return hubbleEntity
    }

    fun getCache1(): ConcurrentHashMap<String, HubbleEntity> {
        return cache
    }

    fun onDnsStart(key: String, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onDnsStart key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.dns_cnt = entity.dns_cnt + 1
        }
    }

    fun onDnsSuc(key: String, cost: Long, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onDnsSuc key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.dns_suc_cnt = entity.dns_suc_cnt + 1
            entity.dns_tm = entity.dns_tm + cost

            // Tracks the largest cost seen under this key since the last flush.
            if (entity.dns_max_tm < cost) {
                entity.dns_max_tm = cost
            }

            // A minimum of zero is treated as unset. For example, a first cost of 120 sets the
            // minimum to 120, a later 80 lowers it, and 150 leaves it unchanged.
            if (entity.dns_min_tm == 0L) {
                entity.dns_min_tm = cost
            } else if (entity.dns_min_tm > cost) {
                entity.dns_min_tm = cost
            }
        }
    }

    fun onDnsFail(key: String, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onDnsFail key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.dns_fail_cnt = entity.dns_fail_cnt + 1
        }
        // A DNS failure asks for a throttled flush, and the failure counter is incremented first.
        checkAndUpdateDataBase(true, logger)
    }

    fun onConnectStart(key: String, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onConnectStart key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.connect_cnt = entity.connect_cnt + 1
        }
    }

    fun onConnectSuc(key: String, cost: Long, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onConnectSuc key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.connect_suc_cnt = entity.connect_suc_cnt + 1
            entity.connect_tm = entity.connect_tm + cost

            if (entity.connect_max_tm < cost) {
                entity.connect_max_tm = cost
            }

            if (entity.connect_min_tm == 0L) {
                entity.connect_min_tm = cost
            } else if (entity.connect_min_tm > cost) {
                entity.connect_min_tm = cost
            }

            // The buckets are cumulative. A cost of 400 adds to the 500ms, 1s and 3s counters,
            // while a cost of 3500 adds to none of them.
            if (cost <= 300) {
                entity.connect_300ms_cnt++
                entity.connect_500ms_cnt++
                entity.connect_1s_cnt++
                entity.connect_3s_cnt++
            } else if (cost <= 500) {
                entity.connect_500ms_cnt++
                entity.connect_1s_cnt++
                entity.connect_3s_cnt++
            } else if (cost <= 1000) {
                entity.connect_1s_cnt++
                entity.connect_3s_cnt++
            } else if (cost <= 3000) {
                entity.connect_3s_cnt++
            }
        }
    }

    fun onConnectFail(key: String, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onConnectFail key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.connect_fail_cnt = entity.connect_fail_cnt + 1
        }
        checkAndUpdateDataBase(true, logger)
    }

    /**
     * Counts connections reported as 0-RTT. This event logs nothing and triggers no flush.
     */
    fun onConnect0RTT(key: String, logger: Logger2) {
        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.connect_session_cnt = entity.connect_session_cnt + 1
        }
    }

    fun onHeaderStart(key: String, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onHeaderStart key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.header_cnt = entity.header_cnt + 1
        }
    }

    fun onHeaderSuc(key: String, cost: Long, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onHeaderSuc key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.header_suc_cnt = entity.header_suc_cnt + 1
            entity.header_tm = entity.header_tm + cost
        }
    }

    fun onCallSuc(key: String, cost: Long, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onCallSuc key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.call_cnt = entity.call_cnt + 1
            entity.call_suc_cnt = entity.call_suc_cnt + 1
            entity.call_tm = entity.call_tm + cost

            // Same cumulative buckets as for connects, applied to the whole call duration.
            if (cost <= 300) {
                entity.call_300ms_cnt++
                entity.call_500ms_cnt++
                entity.call_1s_cnt++
                entity.call_3s_cnt++
            } else if (cost <= 500) {
                entity.call_500ms_cnt++
                entity.call_1s_cnt++
                entity.call_3s_cnt++
            } else if (cost <= 1000) {
                entity.call_1s_cnt++
                entity.call_3s_cnt++
            } else if (cost <= 3000) {
                entity.call_3s_cnt++
            }

            // Flushes unthrottled after every successful call, but only when an entity was found.
            checkAndUpdateDataBase(false, logger)
        }
    }

    fun onCallFail(key: String, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: onCallFail key = $key")

        val entity: HubbleEntity? = checkAndCache(key, logger)
        if (entity != null) {
            entity.call_cnt = entity.call_cnt + 1
        }
        // A failed call flushes unthrottled, even when the entity lookup returned null.
        checkAndUpdateDataBase(false, logger)
    }

    private fun checkAndUpdateDataBase(checkedTime: Boolean, logger: Logger2) {
        logger.debug(TAG, "HubbleCache: checkAndUpdateDataBase")
        // Only throttled callers check the time. The first check starts the window without writing
        // anything. After that, a write is skipped when less than 30000 ms have passed: with
        // lastUpdateTime at 100000, a call at 120000 is skipped and a call at 131000 writes.
        if (checkedTime) {
            val currentTime: Long = System.currentTimeMillis()
            if (lastUpdateTime == 0L) {
                logger.warn(
                    TAG,
                    "HubbleCache: checkAndUpdateDataBase：No database cache for the first detection "
                )
                //初始化
                lastUpdateTime = currentTime
                return
            } else {
                // at most one database write per 30 seconds
                if (currentTime - lastUpdateTime < 30000L) {
                    logger.warn(
                        TAG,
                        "HubbleCache: checkAndUpdateDataBase： Not enough time interval"
                    )
                    return
                }
            }
        }

        updateDatabase(logger)
    }

    private fun updateDatabase(logger: Logger2) {
        logger.debug(TAG, "HubbleCache: updateDatabase cache.size = ${cache.size}")
        val copyCache: ConcurrentHashMap<String, HubbleEntity> =
            ConcurrentHashMap<String, HubbleEntity>(
                cache.size
            )
        // Each entry is removed and copied one at a time. An event arriving after its key is
        // removed recreates the entity, and that entity is written in the next flush.
        for (key in cache.keys) {
            cache.remove(key)?.let { copyCache[key] = it }
        }

        cacheExecutor.execute {
            // If getDataBase returns null, nothing in the snapshot is written, yet those entries
            // have already left the cache.
            val database = HubbleDao.getDataBase(logger)

            for (entity: HubbleEntity in copyCache.values) {
                database?.updateHubbleEntity(entity)
            }
            // Set on the worker thread, so the 30 second window is measured from when the write
            // finishes, not from when it was requested.
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    class CacheThreadFactory : ThreadFactory {

        override fun newThread(runnable: Runnable): Thread {
            val thread = Thread(runnable)
            // Thread names carry the thread id, for example "HubbleCacheThreadPool-42".
            thread.name = String.format("%s-%d", "HubbleCacheThreadPool", thread.id)
            return thread
        }
    }

    fun getCacheSize(): Int {
        return cache.size
    }
}
