/*
 * Implements ItemDao by forwarding each operation to a content provider through
 * ContentResolver.call, naming the provider method by string and passing arguments in a Bundle.
 * Queue and channel types are derived from the event class by TrackEventConverter, and most calls
 * also carry appId. Replies come back as a Bundle: queries return a string list under "queryData",
 * and the other calls return an int under "count". Any Throwable is logged and turned into null or
 * 0, so a failed call looks the same to callers as an empty result.
 */
package app.dao

import android.content.Context
import android.os.Bundle
import app.support2.LogManager
import app.support2.Logger3
import app.support2.TrackEventConverter
import crypto.getIntSafely
import crypto.getStringArrayListSafely
import model.TrackEvent2
import provider.EventUris

/**
 * 日志相关数据库操作
 */
class TrackEventDaoProvider(
    private val appId: Long,
    private val context: Context,
) : ItemDao {

    companion object {
        private const val TAG = "TrackEventDaoProviderImpl"
    }

    /**
     * Asks the provider's "queryEvent" for up to limit serialized events starting at startIndex,
     * filtered by dataType, cache status and the types mapped from clazz. Strings for which parse
     * yields null are skipped, so the result can be shorter than what the provider sent.
     */
    override fun queryItems(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        eventCacheStatus: Int,
        clazz: Class<*>
    ): List<TrackEvent2>? {
        try {
            val providerData = context.contentResolver.call(EventUris.providerUri(), "queryEvent", null, Bundle().also {
                it.putLong("appId", appId)
                it.putLong("startIndex", startIndex) //从哪一条数据开始取
                it.putInt("limit", limit) //取多少条数据
                it.putInt("dataType", dataType) //数据类型
                it.putInt("eventNetType", TrackEventConverter.netTypeOf(clazz)) //数据队列类型
                it.putInt("uploadType", TrackEventConverter.uploadTypeOf(clazz)) //数据通道类型
                it.putInt("eventCacheStatus", eventCacheStatus) //数据缓存状态
            })
            val data = providerData?.getStringArrayListSafely("queryData")
            // Both a missing reply and an empty list give null rather than an empty list, so
            // callers must treat null as nothing to process.
            if (data.isNullOrEmpty()) return null

            val result = ArrayList<TrackEvent2>()
            data.forEach { eventStr ->
                TrackEventConverter.parse(eventStr)?.let { result.add(it) }
            }
            return result
        } catch (e: Throwable) {
            Logger3.log(LogManager.logger(), TAG, "queryEvent: error=$e")
            return null
        }
    }

    /**
     * Serializes every event to a JSON string and sends the list to the provider's "insertEvent"
     * method. Returns the provider's "count", or 0 when the reply or key is absent or the call
     * throws.
     */
    override fun countItems(data: List<TrackEvent2>): Int {
        try {
            val list = ArrayList<String>()
            data.forEach {
                val itemJson = TrackEventConverter.toJson(it).toString()
                list.add(itemJson)
            }

            val providerData = context.contentResolver.call(EventUris.providerUri(), "insertEvent", null, Bundle().also {
                it.putLong("appId", appId)
                it.putStringArrayList("eventList", list)
            })
            return providerData?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            Logger3.log(LogManager.logger(), TAG, "insertEvent: error=$e")
            return 0
        }
    }

    /**
     * Sends the row ids to "updateEventCacheStatus" along with the new eventCacheStatus and the
     * filters. Unlike the other calls, it passes no appId. Returns the provider's "count", or 0 on
     * failure.
     */
    override fun insertItems(ids: List<Long>, eventCacheStatus: Int, dataType: Int, clazz: Class<*>): Int {
        try {
            val providerData =
                context.contentResolver.call(EventUris.providerUri(), "updateEventCacheStatus", null, Bundle().also {
                    it.putLongArray("_id", ids.toLongArray())
                    it.putInt("dataType", dataType) //数据类型
                    it.putInt("eventCacheStatus", eventCacheStatus)
                    it.putInt("eventNetType", TrackEventConverter.netTypeOf(clazz)) //数据队列类型
                    it.putInt("uploadType", TrackEventConverter.uploadTypeOf(clazz)) //数据通道类型
                })
            return providerData?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            Logger3.log(LogManager.logger(), TAG, "updateEventCacheStatus: error=$e")
            return 0
        }
    }

    /**
     * Asks "queryEventCount" how many events match appId, dataType and the types mapped from
     * clazz, and returns 0 when the call fails.
     */
    override fun countByType(dataType: Int, clazz: Class<*>): Int {
        try {
            val providerData = context.contentResolver.call(EventUris.providerUri(), "queryEventCount", null, Bundle().also {
                it.putLong("appId", appId)
                it.putInt("dataType", dataType) //数据类型
                it.putInt("eventNetType", TrackEventConverter.netTypeOf(clazz)) //数据队列类型
                it.putInt("uploadType", TrackEventConverter.uploadTypeOf(clazz)) //数据通道类型
            })
            return providerData?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            Logger3.log(LogManager.logger(), TAG, "queryEventCount: error=$e")
            return 0
        }
    }

    override fun queryItemsInRange(
        startIndex: Long,
        limit: Int,
        eventCacheStatus: Int,
        clazz: Class<*>,
    ): List<TrackEvent2>? {
        // Passes -1 as dataType, so the filtering that follows depends on how the provider treats
        // that value.
        return queryItems(startIndex, limit, -1, eventCacheStatus, clazz)
    }

    /**
     * Events are serialized the same way as in countItems and sent to "removeEvent". Returns the
     * provider's "count", or 0 on failure.
     */
    override fun deleteItems(data: List<TrackEvent2>): Int {
        try {
            val list = ArrayList<String>()
            data.forEach {
                val itemJson = TrackEventConverter.toJson(it).toString()
                list.add(itemJson)
            }
            val providerData = context.contentResolver.call(EventUris.providerUri(), "removeEvent", null, Bundle().also {
                it.putLong("appId", appId)
                it.putStringArrayList("eventList", list)
            })
            return providerData?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            Logger3.log(LogManager.logger(), TAG, "removeEvent: error=$e")
            return 0
        }
    }

}
