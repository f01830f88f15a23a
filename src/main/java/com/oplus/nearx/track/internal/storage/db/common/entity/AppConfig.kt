package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

/** The settings an app gives the tracking SDK: its custom head (JSON text) and channel. */
class AppConfig @JvmOverloads constructor(
    var appId: Long = 0L,
    var customHead: String = "",
    var channel: String = "",
    var createTime: Long = 0L,
    var updateTime: Long = 0L
) {
    companion object {
        /** Reads a record written by [b]; null when the text is no such JSON. */
        @JvmStatic
        fun a(json: String): AppConfig? = runCatching {
            JSONObject(json).let {
                AppConfig(
                    it.optLong("app_id"), it.optString("custom_head"), it.optString("channel"),
                    it.optLong("create_time"), it.optLong("update_time")
                )
            }
        }.getOrNull()

        /** The record as JSON, as it is handed between processes. */
        @JvmStatic
        fun b(appConfig: AppConfig): JSONObject = JSONObject()
            .put("app_id", appConfig.appId)
            .put("custom_head", appConfig.customHead)
            .put("channel", appConfig.channel)
            .put("create_time", appConfig.createTime)
            .put("update_time", appConfig.updateTime)
    }
}
