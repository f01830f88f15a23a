package com.oplus.questionnaire.data.bean

import com.google.gson.Gson
import com.oplus.questionnaire.data.entity.OperatePosition
import com.velvatra.common.utils.Logger

/**
 * One service's content as the space server sends it (JSON in ServiceContentsInfo.content):
 * materialType 1 is a card, 3 a banner; attributes is JSON again.
 */
data class Content(
    val materialType: Int?,
    val contentTypeId: Int?,
    val antifatigueExposureMax: Int?,
    val title: Map<String, String>?,
    val desc: Map<String, String>?,
    val picUrl: String?,
    val darkPicUrl: String?,
    val operatePositions: List<OperatePosition>?,
    val attributes: String?
) {
    /** The attributes parsed, or null when they are missing or malformed. */
    fun convertAttributes(): Attributes? = try {
        attributes?.let { Gson().fromJson(it, Attributes::class.java) }
    } catch (e: Exception) {
        Logger.e("Content", "convertAttributes:${e.message}")
        null
    }

    /** Buttons, link and banner texts of one content. */
    data class Attributes(
        val closeBtnText: Map<String, String>?,
        val jumpText: Map<String, String>?,
        val masterTitle: Map<String, String>?,
        val masterTitleFontColor: String?,
        val slaveTitle: Map<String, String>?,
        val slaveTitleFontColor: String?,
        val linkType: Int?,
        val linkUrl: String?,
        val hLinkTitle: Map<String, String>?,
        val isContainTitle: Boolean?,
        val bakLinkUrl: String?,
        val isCloseBtn: Boolean,
        val isBanner: Boolean
    )
}
