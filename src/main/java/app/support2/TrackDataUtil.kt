package app.support2

import model.TrackEvent2
import org.json.JSONObject

object TrackDataUtil {
    @JvmStatic
    fun print(json: JSONObject): String = json.toString()

    /** The upload type of an event table class. */
    @JvmStatic
    fun getUploadType(clazz: Class<*>): Int = TrackEvent2.uploadTypeOf(clazz)
}
