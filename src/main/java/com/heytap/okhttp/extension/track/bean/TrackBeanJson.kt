package com.heytap.okhttp.extension.track.bean

import org.json.JSONObject

/** Renders a bean's fields as one JSON object, so a list of beans prints as a JSON array. */
internal fun jsonOf(vararg fields: Pair<String, Any?>): String {
    val json = JSONObject()
    fields.forEach { (key, value) ->
        if (value != null) json.put(key, if (value is List<*>) org.json.JSONArray(value.map { JSONObject(it.toString()) }) else value)
    }
    return json.toString()
}
