/*
 * Takes event records reported for a module and moves them into storage. Each batch first goes
 * through the blacklist filter, with the shared NearxTrackHelper lock held during that call. The
 * records that remain pass through the event rules and are turned into stored beans whose concrete
 * type follows each record's event level. They are then inserted into the module's data database.
 * After the insert, the main process either starts a full upload when the context's count check
 * passes or starts a realtime upload if any realtime bean was stored; other processes send the
 * count and realtime flag through a content provider update.
 */
package com.heytap.nearx.track.internal.record

import android.content.ContentValues
import android.net.Uri
import bean.TrackBean
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.TrackProviderKey
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.log
import com.heytap.nearx.track.internal.utils.logError
import network.NetworkUtils

/**
 * @Desc Receiving and distributing data reported by developers
 */
class TrackRecordManager private constructor() {

    companion object {
        val instance: TrackRecordManager by lazy { TrackRecordManager() }

        /**
         * receiving track, receive one
         */
        fun track(trackContext: TrackContext, trackBean: TrackRecord) {
            // Wraps the single record in a one-element list so both entry points share
            // dispatchTrack.
            instance.dispatchTrack(trackContext, listOf(trackBean))
        }

        /**
         * receiving track, receive a list
         */
        fun trackList(trackContext: TrackContext, trackBeanList: List<TrackRecord>) {
            instance.dispatchTrack(trackContext, trackBeanList)
        }
    }

    /**
     * Resolved once when the lazy singleton is created, so AppContext must already hold a context
     * by then.
     */
    private val contentResolver = AppContext.instance.context().contentResolver


    private fun TrackRecord.createTrackBean(
        trackContextConfig: ModuleConfig?,
        eventLevel: EventLevel
    ): TrackBean {
        // The when covers every EventLevel, so each level maps to exactly one bean type; for
        // example, SUB_CORE_DATA becomes a TrackCoreWifiBean.
        val trackBean = when (eventLevel) {
            EventLevel.REALTIME_DATA -> TrackRealTimeBean()
            EventLevel.CORE_DATA -> TrackCoreAllNetBean()
            EventLevel.SUB_CORE_DATA -> TrackCoreWifiBean()
            EventLevel.NO_CORE_DATA -> TrackNotCoreBean()
        }
        trackBean.apply {
            eventType = this@createTrackBean.eventType
            eventId = this@createTrackBean.eventId
            eventTime = this@createTrackBean.eventTime
            eventCount = this@createTrackBean.eventCount
            // App version, network type and the extension field come from the current process and
            // the module config at conversion time, not from the record.
            appVersion = PhoneMsgUtil.appVersionCode.toString()
            access = NetworkUtils.getNetTypeName(AppContext.instance.context())
            sequenceId = this@createTrackBean.sequenceId
            // A new bean starts with zero upload attempts.
            uploadTryCount = 0L
            sessionId = this@createTrackBean.sessionId
            eventInfo = this@createTrackBean.eventInfo
            // Without a loaded config, the extension field is an empty string rather than null.
            eventExtField = trackContextConfig?.eventProperty ?: ""
        }
        return trackBean
    }

    private fun updateProviderUri(moduleId: String, action: String, values: ContentValues) {
        // Builds a URI of the form base/moduleId/action; for module 1001 and action startUpload,
        // the path ends in /1001/startUpload.
        val dataProviderUri = Uri.parse(
            TrackProviderKey.DataProviderURI +
                    "/${moduleId}/${action}"
        )
        // Selection and its arguments are null, so the provider gets only the URI and the values;
        // the returned row count is ignored.
        contentResolver.update(
            dataProviderUri,
            values,
            null, null
        )
    }

    // dispatch track list
    private fun dispatchTrack(trackContext: TrackContext, trackBeanList: List<TrackRecord>) {
        // The lock is held only for the duration of the filterEvent call made inside this block.
        synchronized(NearxTrackHelper.lock) {
            val moduleId = trackContext.moduleId
            // The black list drops events first; the event rules then set the levels of the rest.
            trackContext.blackEventRuleService.filterEvent(object :
                TimeoutObserver<MutableList<TrackRecord>>(trackBeanList.toMutableList()) {
                override fun onDataReceived(data: MutableList<TrackRecord>?) {
                    // A null or empty result, such as when every record was blacklisted, ends
                    // processing of the batch here.
                    if (!data.isNullOrEmpty()) filterLevels(trackContext, data)
                }
            })
        }
    }

    private fun filterLevels(trackContext: TrackContext, trackBeanList: List<TrackRecord>) {
        val moduleId = trackContext.moduleId
        run {
            trackContext.eventRuleService.filterEvent(object :
                TimeoutObserver<List<TrackRecord>>(trackBeanList) {
                override fun onDataReceived(it: List<TrackRecord>?) {
                    if (it.isNullOrEmpty()) return
                    // Set while the records are mapped below, then read in the insert callback to
                    // choose between a realtime upload and the normal path.
                    var isContainRealtime = false
                    // Conversion and insert happen only inside the config callback, after the
                    // module config has been handed over.
                    trackContext.loadConfig { trackContextConfig ->
                        try {
                            val trackData = it.map { record ->
                                val trackBean = record.createTrackBean(trackContextConfig, record.eventLevel)
                                // Only REALTIME_DATA records produce a TrackRealTimeBean, so the
                                // flag is true when at least one record in the batch has that
                                // level.
                                if (trackBean is TrackRealTimeBean) {
                                    isContainRealtime = true
                                }
                                trackBean
                            }.toList()
                            "moduleId=[${moduleId}], trackData=[${trackData}], size=[${trackData.size}]".log(
                                "TrackRecord"
                            )
                            // The size passed to this callback becomes the count for the context
                            // check in the main process or the TrackNum value sent to the
                            // provider.
                            TrackDbManager.instance.getDataDb(moduleId).insertBeans(trackData) { size ->
                                if (ProcessUtil.isMainProcess()) {
                                    // When the count check passes, overdue data is cleared before
                                    // the full upload. A realtime upload starts only when the
                                    // check fails and the batch held a realtime event; for
                                    // example, a realtime batch that passes the check takes only
                                    // the full upload branch.
                                    if (trackContext.recordCountAndCheck(size)) {
                                        OverdueDataHelper.clearOverdueData()
                                        trackContext.upload()
                                    } else if (isContainRealtime) {
                                        "moduleId=[$moduleId], realTimeData, upload soon".log(
                                            "RealTimeDataReceiver"
                                        )
                                        TrackUploadManager.startRealtimeModules(listOf(moduleId))
                                    }
                                } else {
                                    // Outside the main process the upload decision is passed on by
                                    // writing TrackNum and isContainRealtime to the module's
                                    // startUpload URI.
                                    val values = ContentValues().apply {
                                        put("TrackNum", size)
                                        put("isContainRealtime", isContainRealtime)
                                    }
                                    updateProviderUri(moduleId.toString(), "startUpload", values)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception while converting or inserting is logged, and the batch
                            // is dropped without rethrowing.
                            e.toString().logError("TrackRecordManager")
                        }
                    }
                }
            })
        }
    }
}
