package support2

import model.TrackEvent2
import org.json.JSONObject

/** The event table class of a network and upload type, and JSON written for the log. */
object BaseVMFragment {
    @JvmStatic
    fun getEventClass(netType: Int, uploadType: Int): Class<out TrackEvent2> = TrackEvent2.classOf(netType, uploadType)

    @JvmStatic
    fun formatJson(json: JSONObject): String = json.toString(2)
}
