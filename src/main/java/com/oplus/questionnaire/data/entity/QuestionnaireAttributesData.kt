/*
 * Holds the link and button settings that are decoded from a content item's attributes JSON.
 */
package com.oplus.questionnaire.data.entity

data class QuestionnaireAttributesData(
    val closeBtnText: Map<String, String>,
    val jumpText: Map<String, String>,
    val linkType: Int,
    val linkUrl: String,
    val hLinkTitle: Map<String, String>,
    val isContainTitle: Boolean
)
