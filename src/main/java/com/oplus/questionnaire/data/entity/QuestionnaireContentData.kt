/*
 * Holds raw questionnaire content in which attributes is still a JSON string. It is converted into
 * the display model on request.
 */
package com.oplus.questionnaire.data.entity

import com.google.gson.Gson

data class QuestionnaireContentData(
    val antifatigueExposureMax: Int,
    val attributes: String,
    val contentTypeId: Int,
    val desc: Map<String, String>,
    val operatePositions: List<OperatePosition>,
    val picUrl: String,
    val title: Map<String, String>
) {
    /**
     * A new Gson instance parses attributes on each call. Malformed JSON makes fromJson throw, and
     * every other field passes through unchanged.
     */
    fun mapperToUiData(): QuestionnaireUiData {
        return QuestionnaireUiData(
            antifatigueExposureMax, Gson().fromJson(attributes,
                QuestionnaireAttributesData::class.java
            ), contentTypeId, desc, operatePositions, picUrl, title
        )
    }
}
