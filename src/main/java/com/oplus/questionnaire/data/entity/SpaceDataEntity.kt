/*
 * Describes one service's space entry. Its contentInfo JSON string is parsed into ContentInfo only
 * when convertContent is called, and toString prints just a few identifying fields.
 */
package com.oplus.questionnaire.data.entity

import com.google.gson.Gson
import com.oplus.questionnaire.data.bean.ContentInfo
import com.velvatra.common.utils.Logger

data class SpaceDataEntity(
    var serviceId: Int,
    var moduleId: String,
    var timestamp: String,
    var version: Int,
    var spaceType: String,
    var spaceCode: String,
    var priority: Int,
    var contentInfo: String,
    var contentTypeId: Int,
    var antifatigueExposureMax: Int,
    var cornerRadius: Float
) {
    fun convertContent(): ContentInfo? {
        // Any exception from Gson is logged with its message and turned into null, so callers must
        // handle a null result.
        return try {
            val gson = Gson()
            gson.fromJson(contentInfo, ContentInfo::class.java)
        } catch (e: Exception) {
            Logger.e("SpaceDataEntity", "convertContent:${e.message}")
            null
        }

    }

    /**
     * Leaves out moduleId, timestamp, version, spaceCode, contentInfo and cornerRadius.
     */
    override fun toString(): String {
        return "SpaceDataEntity(serviceId=$serviceId, spaceType='$spaceType', priority=$priority, " +
            "contentTypeId=$contentTypeId, antifatigueExposureMax=$antifatigueExposureMax)"
    }

}
