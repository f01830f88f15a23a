/*
 * Applies the remote per-app event whitelist to tracking events and decides which are kept,
 * sampled out or uploaded in real time. checkEventAllowed is the entry point: it runs
 * filterBySampling, which first calls filterByRules to look up the "group_id" rule and copy its
 * settings onto the bean. It then checks the device's hash against the bean's sample intervals.
 * isRealtimeUpload reads the same rule map on its own to report whether an event's rule asks for
 * real-time upload.
 */
package app.track

import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import app.sample.SampleConfig
import client.api.AppConfig2
import app.support2.DeviceInfo2
import app.support2.LogManager
import app.util.HashUtil
import app.util.TrackTypeManager

/**
 * 数据过滤
 */
object EventRuleFilter {

    /**
     * 校验事件是否需要过滤
     *
     * @param appID 应用唯一ID
     * @param data  待校验的对象
     * @return 0: 无需校验，1: 校验通过，-1: 校验不通过
     */
    internal fun checkEventAllowed(appID: Long, data: TrackBean?): Int {
        //原埋点逻辑，白名单为空，默认所有事件都满足白名单规则
        if (data == null) {
            return 0
        }

        // An event missing its group or id is rejected before any rule lookup.
        if (data.event_group.isEmpty() || data.event_id.isEmpty()) {
            return -1
        }

        // With no rules configured, every event is allowed without being changed.
        if (AppConfig2.getInstance(appID).getRemoteConfigManager().getEventRuleMap()
                .isNullOrEmpty()
        ) {
            return 0
        }

        // filterBySampling also fills the bean from its rule, so a result of 1 means the bean was
        // changed in place as well.
        return if (filterBySampling(data, appID) != null
        ) {
            1
        } else {
            -1
        }
    }


    /**
     * 判断事件是否实时上传
     *
     * @param appID    应用ID
     * @param eventGroup 事件type
     * @param eventId  事件id
     * @return 是否实时，true：实时
     */
    internal fun isRealtimeUpload(appID: Long, eventGroup: String, eventId: String): Boolean {
        if (appID > 0 && eventGroup.isNotBlank() && eventId.isNotBlank()) {

            // The rule key is "eventGroup_eventId". A missing map, a missing rule or any other
            // upload type gives false.
            AppConfig2.getInstance(appID).getRemoteConfigManager().getEventRuleMap().takeIf { !it.isNullOrEmpty() }?.get(
                    "${eventGroup}_${eventId}"
            )
                ?.let {
                    if (it.uploadType == UploadType.REALTIME.value())
                        return true
                }
        }

        return false
    }

    /**
     * EventConfig，事件采样
     *
     * @param trackBean 埋点对象
     * @param appID 应用ID
     * @return 满足白名单及采样规则的事件，否则为null
     */
    fun filterBySampling(
            trackBean: TrackBean,
            appID: Long
    ): TrackBean? {
        return filterByRules(appID, trackBean, AppConfig2.getInstance(appID).getRemoteConfigManager().getEventRuleMap())?.also {

            // Blank intervals and the full range "[0-100000]" skip hashing, so such events are
            // always kept.
            if (it.event_sample_intervals.isNotBlank() && it.event_sample_intervals != "[0-100000]") {

                val hash = HashUtil.getHash(DeviceInfo2.getDeviceId().toString())
                val isAllowed = isInSampleIntervals(hash, it.event_sample_intervals)

                if (!isAllowed) {
                    LogManager.getLogger().info(
                            "TrackRecord",
                            "appId=[$appID], result=[success:false, msg:\"event is not on the sample intervals\"], data=[$trackBean]"
                    )
                    // also is inline, so this return leaves filterBySampling itself and the event
                    // is dropped.
                    return null

                }
            }
        }
    }

    /**
     * 白名单规则处理
     *
     * @param appID 应用ID
     * @param trackBean 埋点对象
     * @param filterMap 事件白名单
     */
    fun filterByRules(
            appID: Long,
            trackBean: TrackBean,
            filterMap: Map<String, EventRuleEntity>
    ): TrackBean? {
        // An empty map passes the event through without applyRule, so its fields keep whatever
        // values they already had.
        if (filterMap.isNullOrEmpty()) {
            return trackBean
        }
        val entity = filterMap[trackBean.event_group + "_" + trackBean.event_id]

        if (entity == null) {
            LogManager.getLogger().info(
                    "TrackRecord",
                    "appId=[$appID], result=[success:false, msg:\"event is not on the whitelist\"], data=[$trackBean]"
            )
            return null
        }

        // Track types 2 and 4 must also be in the intersection returned by TrackTypeManager. If
        // that intersection is empty, or lacks this type, the event is dropped.
        if (entity.trackType == 4 || entity.trackType == 2) {
            TrackTypeManager.getTrackTypeList()

            val trackTypeEnable = TrackTypeManager.getTrackTypeEnable()
            val intersectTypeList = TrackTypeManager.getIntersectTypeList(trackTypeEnable)

            return if (intersectTypeList.isEmpty()) {
                LogManager.getLogger().debug(
                        "DataFilterList",
                        "appId=[$appID] EventFilter: filterEventInternal() trackTypeList is empty,can not upload"
                )
                null
            } else {
                if (entity.trackType in intersectTypeList) {
                    applyRule(trackBean, entity)
                    return trackBean
                }
                LogManager.getLogger().info(
                        "TrackRecord",
                        "appId=[$appID], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[$trackBean]"
                )

                null
            }
        }

        // All other track types are accepted once their rule is applied.
        applyRule(trackBean, entity)
        return trackBean
    }

    /**
     * 是否在采样区间
     *
     * @param hashCode 设备的采样哈希值
     * @param intervals 埋点采样范围，如[10-30]，多个区间以逗号分隔
     * @return true 在区间内，false：不在区间内
     */
    private
    fun isInSampleIntervals(hashCode: Int, intervals: String): Boolean {
        try {
            // When sampling is switched off, every interval string counts as a match.
            if (!SampleConfig.sampleEnabled) {
                LogManager.getLogger().debug("TrackExt", "sample is false")
                return true
            }
            LogManager.getLogger().debug("TrackExt", "sample is true")
            val splitIntervals: List<String> =
                    intervals.split(",").takeIf { it.size <= 10 } ?: run {
                        LogManager.getLogger().error("TrackExt", "sample interval more than 10")
                        return false
                    }
            for (item in splitIntervals) {
                // [10-30]--> 10-30
                val split = item.substring(1, item.length - 1).split("-")
                var left = split[0].toInt()
                var right = split[1].toInt()
                // 确保左区间小于等于右区间
                if (left > right) {
                    val temp = left
                    left = right
                    right = temp
                }
                if (hashCode in left..right) {
                    return true
                }
            }
        } catch (e: Exception) {
            // A malformed item, such as a bad format or a non-numeric bound, ends the loop, and
            // the event counts as outside all intervals.
            LogManager.getLogger().error(
                    "TrackExt", "sampleIntervals exception:$e"
            )
        }
        return false
    }

    /**
     * 填充事件属性
     *
     * @param data 埋点对象
     * @param entity 规则
     */
    private fun applyRule(data: TrackBean, entity: EventRuleEntity) {

        data.setHead_switch(entity.headSwitch)
        data.setTrack_type(entity.trackType)
        data.setUpload_type(entity.uploadType)
        data.setData_type(entity.dataType)
        data.setEvent_cache_status(1)
        // These intervals are what filterBySampling checks next, so this call must run before
        // sampling.
        data.setEvent_sample_intervals(entity.samplingIntervals)

        // Real-time events keep their existing event_net_type. Others get WIFI only when the
        // rule's accepted net type is exactly "WIFI", and all networks otherwise.
        if (entity.uploadType != UploadType.REALTIME.value()) {
            data.event_net_type =
                    if (entity.getAcceptNetType() == "WIFI")
                        EventNetType.NET_TYPE_WIFI
                    else
                        EventNetType.NET_TYPE_ALL_NET

        }
    }
}
