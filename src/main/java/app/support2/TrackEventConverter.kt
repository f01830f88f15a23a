package app.support2

import model.TrackEvent2
import org.json.JSONObject

/** Stored events as JSON, for the calls between processes, and the table class's types. */
object TrackEventConverter {
    @JvmStatic
    fun netTypeOf(clazz: Class<*>): Int = TrackEvent2.netTypeOf(clazz)

    @JvmStatic
    fun uploadTypeOf(clazz: Class<*>): Int = TrackEvent2.uploadTypeOf(clazz)

    @JvmStatic
    fun toJson(event: TrackEvent2): JSONObject = JSONObject()
        .put("_id", event._id)
        .put("data", event.data)
        .put("event_time", event.eventTime)
        .put("encrypt_type", event.encryptType)
        .put("data_type", event.dataType)
        .put("event_cache_status", event.eventCacheStatus)
        .put("event_net_type", netTypeOf(event.javaClass))
        .put("upload_type", uploadTypeOf(event.javaClass))

    /** Null when the text is not an event. */
    @JvmStatic
    fun parse(text: String): TrackEvent2? = runCatching {
        val json = JSONObject(text)
        TrackEvent2.classOf(json.getInt("event_net_type"), json.getInt("upload_type")).getDeclaredConstructor().newInstance().apply {
            _id = json.getLong("_id")
            data = json.getString("data")
            eventTime = json.getLong("event_time")
            encryptType = json.getInt("encrypt_type")
            dataType = json.getInt("data_type")
            eventCacheStatus = json.getInt("event_cache_status")
        }
    }.getOrNull()
}
