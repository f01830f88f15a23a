/* Stand-in for the link-trace system library's SDK config (the trace agent's provider hands it out as a Bundle). */
package com.oplus.utrace.lib

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * The trace agent's config for an SDK: whether tracing is on, the keys it traces, the flow
 * controls (a JSON object of key -> {threshold, windowMillis}) and when the config expires.
 */
data class SdkConfigData @JvmOverloads constructor(
    val isEnabled: Boolean = false,
    val keys: List<String> = emptyList(),
    val flowCtrl: String = "",
    val expiryAt: Long = 0L,
    val verOnFetch: Int = 0
) {
    /** At most [threshold] records of a key within each window of [windowMillis]. */
    data class FlowControl(val threshold: Int, val windowMillis: Long)

    val flowControlMap: Map<String, FlowControl> by lazy { parseFlowControls(flowCtrl) }

    fun isExpired(): Boolean = System.currentTimeMillis() >= expiryAt

    fun toJson(): String = JSONObject()
        .put(KEY_ENABLED, isEnabled)
        .put(KEY_KEYS, JSONArray(keys))
        .put(KEY_FLOW_CTRL, flowCtrl)
        .put(KEY_EXPIRY_AT, expiryAt)
        .put(KEY_VERSION, verOnFetch)
        .toString()

    companion object {
        private const val KEY_ENABLED = "enabled"
        private const val KEY_KEYS = "keys"
        private const val KEY_FLOW_CTRL = "flowCtrl"
        private const val KEY_EXPIRY_AT = "expiryAt"
        private const val KEY_VERSION = "version"

        @JvmStatic
        fun fromJson(json: String): SdkConfigData? = runCatching {
            val obj = JSONObject(json)
            val keys = obj.optJSONArray(KEY_KEYS)
            SdkConfigData(
                obj.optBoolean(KEY_ENABLED),
                List(keys?.length() ?: 0) { keys!!.getString(it) },
                obj.optString(KEY_FLOW_CTRL),
                obj.optLong(KEY_EXPIRY_AT),
                obj.optInt(KEY_VERSION)
            )
        }.getOrNull()

        @JvmStatic
        fun fromBundle(bundle: Bundle): SdkConfigData = SdkConfigData(
            bundle.getBoolean(KEY_ENABLED),
            bundle.getStringArrayList(KEY_KEYS) ?: emptyList(),
            bundle.getString(KEY_FLOW_CTRL) ?: "",
            bundle.getLong(KEY_EXPIRY_AT),
            bundle.getInt(KEY_VERSION)
        )

        private fun parseFlowControls(text: String): Map<String, FlowControl> {
            if (text.isBlank()) return emptyMap()
            return runCatching {
                val obj = JSONObject(text)
                obj.keys().asSequence().associateWith { key ->
                    val item = obj.getJSONObject(key)
                    FlowControl(item.optInt("threshold"), item.optLong("windowMillis"))
                }
            }.getOrDefault(emptyMap())
        }
    }
}
