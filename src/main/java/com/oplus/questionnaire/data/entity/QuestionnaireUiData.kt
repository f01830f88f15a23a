/*
 * Mirrors ServiceContentsInfo.Content field for field, except that attributes is a
 * QuestionnaireAttributesData instead of a string.
 */
package com.oplus.questionnaire.data.entity

data class QuestionnaireUiData(
    val antifatigueExposureMax: Int,
    val attributes: QuestionnaireAttributesData,
    val contentTypeId: Int,
    val desc: Map<String, String>,
    val operatePositions: List<OperatePosition>,
    val picUrl: String,
    val title: Map<String, String>
)
