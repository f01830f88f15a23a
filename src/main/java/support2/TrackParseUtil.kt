package support2

import app.support2.EventPropertyBuilder
import com.oplus.nearx.track.internal.record.TrackBean
import org.json.JSONObject

object TrackParseUtil {
    /** Puts the upload's synced time and the event rule's head switch in the event's head. */
    @JvmStatic
    fun applyHeadSwitch(appId: Long, head: JSONObject, syncTime: Long, headSwitch: Long) {
        head.put("\$sync_time", syncTime)
        head.put("\$head_switch", headSwitch)
    }

    @JvmStatic
    fun buildTrackData(trackBean: TrackBean, appId: Long): JSONObject = EventPropertyBuilder.buildProperties(trackBean, appId)
}
