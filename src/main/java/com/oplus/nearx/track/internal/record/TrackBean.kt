package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * One recorded event on its way to storage: its group, id, time (NTP when known) and JSON info,
 * and the handling that the cloud event rules give it (track type, upload and data type, network,
 * head switch, sampling ranges, cache status).
 */
class TrackBean(
    @JvmField var event_group: String = "",
    @JvmField var event_id: String = "",
    @JvmField var event_time: Long = 0L,
    @JvmField var event_info: String = "{}",
    @JvmField var event_count: Int = 1,
    @JvmField var isFirstRequestEventRule: Int = 0
) {
    @JvmField var event_cache_status: Int = 0
    @JvmField var event_net_type: EventNetType = EventNetType.NET_TYPE_ALL_NET
    /** Realtime until a rule says otherwise: an event no rule has passed yet (cache status 0) waits in the realtime table, where the rules' arrival looks for it. */
    @JvmField var upload_type: Int = UploadType.REALTIME.value()
    @JvmField var data_type: Int = 0
    @JvmField var head_switch: Long = 0L
    @JvmField var track_type: Int = 0
    @JvmField var event_sample_intervals: String = ""

    /** Whether the event goes up at once rather than in a batch. */
    val is_realtime: Boolean
        get() = upload_type == UploadType.REALTIME.value()

    fun getEvent_time(): Long = event_time

    fun getUpload_type(): Int = upload_type

    fun setUpload_type(uploadType: Int) {
        upload_type = uploadType
    }

    fun getData_type(): Int = data_type

    fun setData_type(dataType: Int) {
        data_type = dataType
    }

    fun setHead_switch(headSwitch: Long) {
        head_switch = headSwitch
    }

    fun setTrack_type(trackType: Int) {
        track_type = trackType
    }

    fun setEvent_cache_status(status: Int) {
        event_cache_status = status
    }

    fun setEvent_sample_intervals(intervals: String) {
        event_sample_intervals = intervals
    }
}
