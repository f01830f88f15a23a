package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

/** An app id known to the tracking SDK, with when it was first and last saved. */
class AppIds @JvmOverloads constructor(
    var appId: Long = 0L,
    var createTime: Long = 0L,
    var updateTime: Long = 0L
) {
    companion object {
        /** The record as JSON, as it is handed to the main process. */
        @JvmStatic
        fun b(appIds: AppIds): JSONObject = JSONObject()
            .put("app_id", appIds.appId)
            .put("create_time", appIds.createTime)
            .put("update_time", appIds.updateTime)
    }
}
