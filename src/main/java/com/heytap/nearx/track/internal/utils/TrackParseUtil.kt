package com.heytap.nearx.track.internal.utils

import bean.TrackBean
import com.heytap.nearx.track.TrackContext
import org.json.JSONException
import org.json.JSONObject
import target.TrackTarget

/** Builds the JSON the SDK sends: an event's properties, an upload's head and its events. */
object TrackParseUtil {

    fun parseTarget(target: TrackTarget, json: JSONObject) {
        target.properties.forEach { (key, value) -> if (value != null) json.put(key, value) }
    }

    /**
     * The head of an upload of [moduleId]: the module config's head properties, its channel, the
     * app version and the post time ($postTime).
     */
    fun getHeadJson(moduleId: Long, callback: (JSONObject) -> Unit) {
        TrackContext.getInstance(moduleId).loadConfig { config ->
            val head = try {
                JSONObject(config?.headProperty?.takeIf { it.isNotEmpty() } ?: "{}")
            } catch (e: JSONException) {
                JSONObject()
            }
            head.put("\$module_id", moduleId)
            head.put("\$channel", config?.channel ?: "")
            head.put("\$app_version", PhoneMsgUtil.appVersionCode)
            head.put("\$postTime", System.currentTimeMillis())
            callback(head)
        }
    }

    fun toJson(bean: TrackBean): JSONObject = JSONObject(TrackDataConverter.beanToString(bean)).apply {
        remove("class")
        remove("id")
        remove("uploadTryCount")
    }
}
