/*
 * Turns tracking calls into encrypted, stored events and re-checks stored real-time events when
 * event rules change. track picks one of two single-thread executors. recordEvent builds a
 * TrackBean with NTP time. processEvent applies the blacklist and then sampling. saveEvent
 * encrypts the built properties into a table entity chosen by upload and network type, stores it
 * through the DAO, and reports back through a callback with a status code. The two
 * updateCacheStatus methods page through real-time rows in batches of 100 and must run off the
 * main thread.
 */
package app.track

import app.support2.TrackDataUtil
import app.support2.EncryptUtil
import app.support2.EventPropertyBuilder
import app.support2.ThreadUtil
import app.support2.getLogger
import app.support2.stringify
import app.upload.TrackUploadManager
import track.preference.TrackPreferences
import app.report.EventReporter
import balance.BalanceEvent
import client.api.AppConfig2
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import app.dao.ItemDao
import model.TrackEvent2
import core.TrackContext
import logging2.RemoteConfigManager
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 事件跟踪器
 * 专注于事件的处理逻辑
 */
class EventTracker(
    private val appId: Long,
    private val trackEventDao: ItemDao,
    private val remoteConfigManager: RemoteConfigManager
) {
    // 定时事件线程池
    private val timingExecutor: ExecutorService = Executors.newSingleThreadExecutor {
        // Single thread, so timed events run one at a time in the order track submitted them; the
        // appId in the thread name tells trackers apart.
        Thread(it, "track_timing_task_${appId}")
    }
    // 实时事件线程池
    private val realTimeExecutor: ExecutorService = Executors.newSingleThreadExecutor {
        // Also single-threaded, so realtime-upload events keep their submission order among
        // themselves.
        Thread(it, "track_realTime_task_${appId}")
    }
    /**
     * 构建事件实体对象
     */
    private fun buildEventEntity(trackBean: TrackBean, eventJson: JSONObject): TrackEvent2? {

        // Network type picks the entity only for HASH and the default upload types; REALTIME
        // ignores it.
        val isAllNet = trackBean.event_net_type.value() == EventNetType.NET_TYPE_ALL_NET.value()
        val uploadType = trackBean.upload_type
        val dataType = trackBean.data_type

        getLogger().debug(
            "TrackRecord",
            "appId=[$appId] event_group: ${trackBean.event_group}, event_id: ${trackBean.event_id}"
        )
        getLogger().debug(
            "TrackRecord",
            "appId=[$appId] uploadType[$uploadType], track event unencrypted data=[${TrackDataUtil.print(eventJson)}]"
        )

        // 加密数据
        val encryptData = EncryptUtil.encrypt(
            eventJson.toString(),
            AppConfig2.getInstance(appId).getSecretKey(),
        )
        // A null result stops the event here; saveEvent then reports code -101 and stores nothing.
        if (encryptData == null) {
            getLogger().warn(
                "TrackRecord",
                "appId=[$appId], result=[success:false, msg:\"event encrypt failed\"], data=[$eventJson.toString()]"
            )
            return null
        }


        // 创建对应的实体对象
        return when {
            // Example: upload_type HASH on a non-all-net event yields TrackEventHashWifi. Any
            // upload type other than REALTIME or HASH falls to the AllNet/Wifi pair. Every entity
            // starts with _id 0 and encrypt_type 1.
            uploadType == UploadType.REALTIME.value() -> {
                TrackEventRealTime(_id = 0L, data = encryptData, event_time = trackBean.event_time, encrypt_type = 1, data_type = dataType, event_cache_status = trackBean.event_cache_status)
            }

            uploadType == UploadType.HASH.value() -> {
                if (isAllNet) {
                    TrackEventHashAllNet(_id = 0L, data = encryptData, event_time = trackBean.event_time, encrypt_type = 1, data_type = dataType, event_cache_status = trackBean.event_cache_status)
                } else {
                    TrackEventHashWifi(_id = 0L, data = encryptData, event_time = trackBean.event_time, encrypt_type = 1, data_type = dataType, event_cache_status = trackBean.event_cache_status)
                }

            }

            else -> {
                if (isAllNet) {
                    TrackEventAllNet(_id = 0L, data = encryptData, event_time = trackBean.event_time, encrypt_type = 1, data_type = dataType, event_cache_status = trackBean.event_cache_status)
                } else {
                    TrackEventWifi(_id = 0L, data = encryptData, event_time = trackBean.event_time, encrypt_type = 1, data_type = dataType, event_cache_status = trackBean.event_cache_status)
                }
            }
        }
    }

    /**
     * 检查事件是否在黑名单中
     */
    private fun checkBlacklist(trackBean: TrackBean): TrackBean? {
        // The blacklist runs first. Only beans it passes reach sampling, whose result (possibly
        // null) is returned as is.
        val filterBlackList = BlackListFilter.filterBlackList(trackBean, appId)
        return if (filterBlackList != null) {
            EventRuleFilter.filterBySampling(trackBean, appId)
        } else {
            getLogger().warn(
                "TrackRecord",
                "appId=[$appId], result=[success:false, msg:\"event is filtered by the blacklist\"], data=[$trackBean]"
            )
            null
        }
    }

    /**
     * 保存事件到数据库
     */
    private fun saveEvent(trackBean: TrackBean, callback: (Int, Boolean, Boolean, Int) -> Unit) {
        val dataType = trackBean.data_type
        val isRealtime = trackBean.is_realtime
        val uploadType = trackBean.upload_type

        val eventJson = EventPropertyBuilder.buildProperties(trackBean, appId)
        val event = buildEventEntity(trackBean, eventJson)

        if (event != null) {
            // The DAO result doubles as the row id; -1 is the only value treated as failure.
            val id = trackEventDao.countItems(listOf(event))
            //返回-1表示保存失败
            val saveResult = id != -1
            if (!saveResult) {
                getLogger().warn(
                    "TrackRecord",
                    "appId=[$appId], result=[success:false, msg:\"event save database failed\"], data=[$trackBean]"
                )
                // Returns before the report step, so a failed insert is never passed to
                // EventReporter.
                callback.invoke(id, isRealtime, false, -200)
                return
            }

            val isTech = dataType == DataType.TECH.value()
            // Only cached (status 1), non-TECH events are handed to the balance upload path right
            // away.
            if (saveResult && event.eventCacheStatus == 1 && !isTech) {
                //记录本次事件
                uploadEvents(listOf(event), uploadType)
            }

            // The callback receives the counter's accumulated value rather than the raw insert id.
            val finalId = TrackContext.get(appId).getTrackCounter().accumulate(appId, dataType, uploadType, id)
            callback.invoke(finalId, isRealtime, saveResult, 200)
        } else {
            // Encryption failed, so this reports id 0 with code -101. Unlike a failed insert,
            // execution continues to the report step below.
            callback.invoke(0, isRealtime, false, -101)
        }

        //上报代码
        val isOpenReport =
            if (TrackContext.get(appId).getEventRuleService().hasLocalRules()) {
                // Local rules, when present, take precedence over the fetched rule in deciding
                // whether reporting is open.
                TrackContext.get(appId).getEventRuleService().getLocalEventRule(trackBean.event_group, trackBean.event_id)
            } else {
                TrackContext.get(appId).getEventRuleService().getEventRule(trackBean.event_group, trackBean.event_id)
            }

        // The unencrypted property JSON is reported; nothing happens when no reporter exists for
        // the report key.
        EventReporter.getInstance(AppConfig2.getReportKey())?.let {
            it.report(appId.toString(), trackBean.event_group, trackBean.event_id, eventJson, isOpenReport)
        }
    }


    /**
     * 处理事件（检查黑名单并保存）
     */
    fun processEvent(trackBean: TrackBean, callBack: (TrackBean, Int, Boolean, Boolean, Int) -> Unit) {
        getLogger().warn(
            "TrackEvent",
            "appId=[$appId], data=[$trackBean]]"
        )
        //这里一定要先过黑名单过滤,再过采样率过滤

        val filteredEvent = checkBlacklist(trackBean)
        // Filtered out by blacklist or sampling: the callback gets code -100, id 0 and both flags
        // false, and nothing is stored.
        if (filteredEvent == null) {
            callBack.invoke(trackBean, 0, false, false, -100)
            return
        }

        // saveEvent passes (id, realtime, saved, code). This lambda forwards them so the outer
        // callback gets the saved flag in third place and the realtime flag in fourth. Codes seen
        // are 200 saved, -200 insert failed and -101 encryption failed.
        saveEvent(filteredEvent) { id, isSuc, isReal, code ->
            callBack.invoke(filteredEvent, id, isReal, isSuc, code)
        }
    }

    /**
     * 异步处理事件
     */
    fun track(eventGroup: String, eventId: String, properties: JSONObject, callBack: (TrackBean, Int, Boolean, Boolean, Int) -> Unit) {
        // Realtime-upload events get their own queue, so they never wait behind timed events;
        // order is kept within each queue.
        val executor =
            if (EventRuleFilter.isRealtimeUpload(appId, eventGroup, eventId)) realTimeExecutor else timingExecutor
        executor.execute { recordEvent(properties, eventGroup, eventId, callBack) }
    }

    /**
     * 记录事件
     */
    private fun recordEvent(
        properties     : JSONObject, // 事件属性
        eventGroup     : String, // 事件组
        eventId        : String, // 事件ID
        callBack       : (TrackBean, Int, Boolean, Boolean, Int) -> Unit // 回调
    ) {
        var ntpTime: Long = 0 // NTP时间
        var ntpCount: Int = 1 // NTP计数

        // 判断是否为首次请求
        val isFirstRequestEventRule = if (AppConfig2.isMainProcess()) {
            // Outside the main process the flag comes from preferences, defaulting to true when it
            // was never written.
            TrackContext.get(appId).isFirstRequest()
        } else {
            TrackPreferences.getPreferences(appId).getBoolean("is_first_request_event_rule", true)
        }
        // A stringify failure is logged, and the event is still recorded with empty properties.
        val json = try {
            properties.stringify()
        } catch (e: Exception) {
            getLogger().error("TrackExt", e.toString())
            "{}"
        }
        // The values passed to TrackBean are whatever this callback has set by the time getTime
        // returns; if it has set nothing, they stay 0 and 1.
        NtpHelper.getTime { time, count ->
            ntpTime = time // 设置NTP时间
            ntpCount = count // 设置NTP计数
        }
        processEvent(TrackBean(eventGroup, eventId, ntpTime, json, ntpCount, isFirstRequestEventRule = if (isFirstRequestEventRule) 1 else 0), callBack)
    }


    /**
     * 上传事件
     */
    private fun uploadEvents(events: List<TrackEvent2>, uploadType: Int) {
        // When remote config is disabled, nothing is submitted and stored rows are left as they
        // are.
        if (remoteConfigManager.isEnabled()) {
            val balanceEvent = BalanceEvent.obtain()
            balanceEvent.uploadType = uploadType
            // Only each event's time is carried, one entry per event.
            balanceEvent.sessionCounts = events.map { it.eventTime }
            TrackContext.get(appId).getBalanceUploadManager().submit(balanceEvent)
        }
    }

    /**
     * 事件规则过滤异常回调
     *
     * 1.更新内存中事件的缓存状态
     * 2.触发上传
     * 3.批量每次捞取不超过100条
     */
    fun updateCacheStatusOnRuleError() {
        // Callers must invoke this from a background thread; on the main thread it only logs and
        // returns without touching the database.
        if (ThreadUtil.isMainThread()) {
            getLogger().debug("TrackRecord", "appId=$appId, updateEventCacheStatusWhenEventRuleError should not run on main thread!")
            return
        }

        val dbSelectSize = 100
        val startTime = System.currentTimeMillis()
        var lastId = 0L
        // Keyset paging: each pass reads up to 100 rows from lastId upward. With 250 matching
        // rows, the batches are 100, 100 and 50, and the short last batch ends the loop. With
        // exactly 200, a third query returns empty and breaks. Moving lastId to the last id plus
        // one relies on rows coming back in ascending _id order.
        do {
            //step1.查询出内存中的事件数据
            val queryEvent: List<TrackEvent2>? = trackEventDao.queryItemsInRange(lastId, dbSelectSize, 0, TrackEventRealTime::class.java)

            if (queryEvent.isNullOrEmpty()) {
                getLogger().debug("TrackRecord", "appId=$appId, updateEventCacheStatusWhenEventRuleError queryEvent return empty data")
                break
            }
            val uploadType = TrackDataUtil.getUploadType(TrackEventRealTime::class.java)
            val nowTime = System.currentTimeMillis()

            //step2.更新缓存状态
            val ids: List<Long> = queryEvent.map { it._id }
            // Every queried row is switched to cache status 1 as BIZ data, without any rule check,
            // before being submitted.
            val updateEventCacheCount = trackEventDao.insertItems(ids, 1, DataType.BIZ.value(), TrackEventRealTime::class.java)
            getLogger().debug(
                "TrackRecord",
                "appId=$appId, trackEventDao updateEventCacheStatusWhenEventRuleError event size=[${queryEvent.size}], really updateSize=[$updateEventCacheCount]"
            )

            //step3.每次查询到数据，就记录本批事件
            uploadEvents(queryEvent, uploadType)

            //step4.移动指针
            lastId = queryEvent.last()._id + 1
        } while (queryEvent?.size ?: 0 >= dbSelectSize)

        //step5.接触上传阀值
        val uploadManager = TrackContext.get(appId).getUploadManager() as TrackUploadManager
        // Runs once after all batches, even when no row was found, so the upload threshold is
        // always checked.
        uploadManager.getThresholdChecker().check()

        getLogger().debug("TrackRecord", "appId=$appId, updateEventCacheStatusWhenEventRuleError consume times=[${(System.currentTimeMillis() - startTime)}]")
    }

    /**
     * 按过滤规则重新判断库里内存状态的数据，满足规则的更新状态，需移除的删除
     */
    fun updateCacheStatusOnRuleSuccess() {
        // Same main-thread guard as the error path; nothing is read or changed there.
        if (ThreadUtil.isMainThread()) {
            getLogger().debug("TrackRecord", "appId=$appId, updateEventCacheStatusWhenEventRuleSuccess should not run on main thread!")
            return
        }

        val dbSelectSize = 100
        val t = System.currentTimeMillis()
        var lastId: Long = 0
        // Same batch-of-100 paging as the error path, but each row is rebuilt as a TrackBean and
        // checked against the current rules.
        do {
            //step1.查询出内存中的事件数据
            val queryEvent: List<TrackEvent2>? =
                trackEventDao.queryItemsInRange(lastId, dbSelectSize, 0, TrackEventRealTime::class.java)

            if (queryEvent.isNullOrEmpty()) {
                getLogger().debug("TrackRecord", "appId=$appId, updateEventCacheStatusWhenEventRuleSuccess queryEvent return empty data")
                break
            }

            val uploadType = TrackDataUtil.getUploadType(TrackEventRealTime::class.java)


            //step2.查询出的数据要和规则进行对比
            val tempTime = System.currentTimeMillis()
            // Rows are grouped by rule result. 1 means allowed and -1 means remove; any other
            // value leaves the row untouched in this pass.
            val updateEventData = queryEvent.groupBy {
                EventRuleFilter.checkEventAllowed(appId, EventPropertyBuilder.toTrackBean(appId, it))
            }

            updateEventData.forEach { (t, u) ->
                if (t == 1) {
                    //step3.更新缓存状态
                    val data: List<Long> = u.map { it._id }
                    // Allowed rows get status 1 as BIZ data and go to the balance upload, one call
                    // per batch.
                    val updateEventCacheCount = trackEventDao.insertItems(data, 1, DataType.BIZ.value(), TrackEventRealTime::class.java)
                    getLogger().debug(
                        "TrackRecord",
                        "appId=$appId, trackEventDao updateEventCacheStatusWhenEventRuleSuccess event size=[${u.size}], really updateSize=[$updateEventCacheCount]"
                    )

                    //step4.每次查询到数据，就记录本批事件
                    uploadEvents(u, uploadType)
                } else if (t == -1) {
                    // Deleted rows still advance lastId below, since the pointer comes from the
                    // queried list, not the table.
                    val eventCacheCount = trackEventDao.deleteItems(u)
                    getLogger().debug("TrackRecord", "appId=$appId, trackEventDao removeEvent event size=[${u.size}], really removeSize=[$eventCacheCount]")
                }
            }

            getLogger().debug("TrackRecord", "updateEventCacheStatusWhenEventRuleSuccess consume times=[${(System.currentTimeMillis() - tempTime)}]")

            //step5.移动指针
            lastId = queryEvent.last()._id + 1
        } while (queryEvent != null && queryEvent.size >= dbSelectSize)

        //step6.触阀值，上传
        val uploadManager = TrackContext.get(appId).getUploadManager() as TrackUploadManager
        // Checked once after paging, regardless of how many rows changed or were removed.
        uploadManager.getThresholdChecker().check()

        getLogger().debug("TrackRecord", "appId=$appId, updateEventCacheStatus consume times=[${(System.currentTimeMillis() - t)}]")
    }
}
