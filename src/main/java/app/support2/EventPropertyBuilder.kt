package app.support2

import client.api.AppConfig2
import com.oplus.nearx.track.internal.record.TrackBean
import model.TrackEvent2
import org.json.JSONObject

/**
 * The stored form of an event: a head of the app (id, package, version, device) and a body of the
 * event (group, id, time, info, and the rule's head switch).
 */
object EventPropertyBuilder {
    @JvmStatic
    fun buildProperties(trackBean: TrackBean, appId: Long): JSONObject {
        val context = AppConfig2.getContext()
        val head = JSONObject()
            .put("\$app_id", appId)
            .put("\$package_name", context.packageName)
            .put("\$app_version", runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty())
            .put("\$model", android.os.Build.MODEL)
            .put("\$os_version", android.os.Build.VERSION.RELEASE)
        val body = JSONObject()
            .put("event_group", trackBean.event_group)
            .put("event_id", trackBean.event_id)
            .put("event_time", trackBean.event_time)
            .put("event_count", trackBean.event_count)
            .put("event_info", runCatching { JSONObject(trackBean.event_info) }.getOrDefault(JSONObject()))
            .put("head_switch", trackBean.head_switch)
        return JSONObject().put("head", head).put("body", body)
    }

    /** The event a stored row holds, or null when it cannot be read. */
    @JvmStatic
    fun toTrackBean(appId: Long, event: TrackEvent2): TrackBean? {
        val data = support2.TrackCipher.decrypt(event.data, AppConfig2.getInstance(appId).getSecretKey(), event.encryptType) ?: return null
        val body = runCatching { JSONObject(data).getJSONObject("body") }.getOrNull() ?: return null
        return TrackBean(body.optString("event_group"), body.optString("event_id"), body.optLong("event_time"),
            body.optJSONObject("event_info")?.toString() ?: "{}", body.optInt("event_count", 1))
    }
}
