package model

import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi

/**
 * One stored event of the tracking SDK: its encrypted JSON, time and handling. Each subclass is one
 * table, by how the event goes up (realtime, timed or hashed batches) and on which networks.
 */
open class TrackEvent2(
    var _id: Long = 0L,
    var data: String = "",
    var eventTime: Long = 0L,
    var encryptType: Int = 0,
    var dataType: Int = 0,
    var eventCacheStatus: Int = 0
) {
    companion object {
        /** The table class of events of this network and upload type. */
        @JvmStatic
        fun classOf(netType: Int, uploadType: Int): Class<out TrackEvent2> {
            val wifi = netType == EventNetType.NET_TYPE_WIFI.value()
            return when (uploadType) {
                UploadType.REALTIME.value() -> TrackEventRealTime::class.java
                UploadType.HASH.value() -> if (wifi) TrackEventHashWifi::class.java else TrackEventHashAllNet::class.java
                else -> if (wifi) TrackEventWifi::class.java else TrackEventAllNet::class.java
            }
        }

        @JvmStatic
        fun uploadTypeOf(clazz: Class<*>): Int = when (clazz) {
            TrackEventRealTime::class.java -> UploadType.REALTIME.value()
            TrackEventHashAllNet::class.java, TrackEventHashWifi::class.java -> UploadType.HASH.value()
            else -> UploadType.TIMING.value()
        }

        @JvmStatic
        fun netTypeOf(clazz: Class<*>): Int = when (clazz) {
            TrackEventWifi::class.java, TrackEventHashWifi::class.java -> EventNetType.NET_TYPE_WIFI.value()
            else -> EventNetType.NET_TYPE_ALL_NET.value()
        }
    }
}
