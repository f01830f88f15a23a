/*
 * Pairs a questionnaire's UI data with its service id.
 */
package com.oplus.questionnaire.data.entity

data class QuestionnaireUiDataWithServiceId(
    val serviceId: Int,
    val questionnaireUiData: QuestionnaireUiData
)
