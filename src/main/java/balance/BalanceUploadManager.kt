/*
 * Records balance timestamps per app and decides when to upload them. submit hands all work to a
 * single-thread executor, so DAO inserts for one manager run one at a time in submission order.
 * Event times are counted per minute and stored, then an upload check compares the network time
 * with the last upload time; session times are stored one row per timestamp. The last upload time
 * is cached in a field and backed by preferences, so it survives restarts.
 */
package balance

import app.balance.BalanceEventDao
import app.support2.LogManager
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import logging2.RemoteConfigManager
import track.preference.TrackPreferences
import upload.BalanceUploadRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * [作用]
 * 1. 管理处理任务的线程
 * 2. 按分钟分组存储事件和会话时间，并检查上传时机
 *
 */
internal class BalanceUploadManager(
        val appId: Long,
        private val balanceEventDao: BalanceEventDao,
        private val remoteConfigManager: RemoteConfigManager
) {
    /**
     * One thread per manager, named with the appId, runs every submit block in order.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor {
        Thread(it, "track_balance_task_$appId")
    }

    var lastUploadTime: Long = 0L
        get() {
            // A non-positive cached value triggers a reload from preferences, so the first read
            // hits storage; if storage also holds 0, every read reloads.
            if (field <= 0L) {
                field = TrackPreferences.getPreferences(appId).getLong("balance_last_upload_time", 0L)
            }
            return field
        }
        set(value) {
            field = value
            TrackPreferences.getPreferences(appId).putLong("balance_last_upload_time", value)
        }

    /**
     * [作用]检查上传时间，触发上传逻辑
     */
    private fun checkBalanceUpload() {
        NtpHelper.getTime { timestamp, _ ->
            val intervalTime = abs(timestamp - lastUploadTime)
            // Example: with lastUploadTime 0, any positive timestamp gives a large interval, so
            // the first check uploads; abs also makes a clock that moved backwards count as
            // elapsed time.
            val needUploadBalance = intervalTime > remoteConfigManager.getBalanceUploadInterval()
            LogManager.getLogger().debug(TAG_TRACK_BALANCE_CONTEXT, "appId=[$appId] checkBalanceUpload lastUploadTime=$lastUploadTime, interval =$intervalTime, isTimeToUpload=$needUploadBalance")
            if (needUploadBalance) {
                // The task's run() is called directly here rather than submitted to the executor.
                BalanceUploadTask(appId, balanceEventDao, remoteConfigManager, BalanceUploadRequest(appId)).run()
            }
        }
    }

    /**
     * [作用] 将 7 天内的时间戳按照分钟分组计数
     */
    private fun countRecentMinutes(sessionIdList: List<Number>?): ConcurrentHashMap<Long, Long> {
        val groupedHashMap = ConcurrentHashMap<Long, Long>()
        NtpHelper.getTime { timestamp, _ ->
            sessionIdList?.forEach {
                // 取 0-7 天内的时间戳且按分钟分组
                if (timestamp - it.toLong() < 604800000L) {
                    // Example: 90061500 floors to 90060000, so every timestamp inside that minute
                    // shares one key.
                    val sessionMinute = floorToMinute(it.toLong())
                    groupedHashMap.run {
                        // Existing keys are incremented and new keys start at 1; three timestamps
                        // in one minute end as count 3.
                        if (containsKey(sessionMinute)) {
                            val count = get(sessionMinute)
                            count?.apply {
                                replace(sessionMinute, count + 1)
                            }
                        } else {
                            putIfAbsent(sessionMinute, 1)
                        }
                    }
                }
            }
        }
        return groupedHashMap
    }

    /**
     * 传入毫秒级时间戳，取到分钟级别(去掉秒和毫秒)
     */
    private fun floorToMinute(timestamp: Long): Long {
        // Integer division drops the remainder; for negative timestamps it rounds toward zero, not
        // down.
        return (timestamp / 60000L) * 60000L
    }

    /**
     * [作用]
     * 提交事件
     */
    fun submit(event: BalanceEvent) {
        executor.execute {
            // 存储时间
            if (!event.eventTimes.isNullOrEmpty()) {
                // Upload checking happens only when event times are present; a batch holding only
                // sessions is stored without a check.
                val groupedHashMap = countRecentMinutes(event.eventTimes)
                groupedHashMap.entries.forEach {
                    // One row per minute bucket, with its count and the batch's upload mode.
                    balanceEventDao.insertUploadCompletenessBeanList(it.key, it.value, event.uploadType)
                }
                // 检查上传时机
                checkBalanceUpload()
            }
            // 存储会话
            val sessionCounts = event.sessionCounts
            if (sessionCounts != null) {
                for (sessionTime in sessionCounts) {
                    // Sessions are not grouped or filtered by age: each timestamp is inserted with
                    // count 1 at its minute.
                    balanceEventDao.insertCreateCompletenessBeanList(
                            floorToMinute(sessionTime.toLong()),
                            1,
                            event.uploadType)
                }
            }
            // Recycled last, after every field has been read, because recycle nulls the lists and
            // hands the object to the pool.
            event.recycle()
        }
    }

    companion object {
        private const val TAG_TRACK_BALANCE_CONTEXT = "TrackBalanceContext"
    }

}
