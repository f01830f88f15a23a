/*
 * Immutable anti-fatigue settings: strategy id, close limits and invisible period per content
 * type.
 */
package com.oplus.questionnaire.data.entity

data class AntiFatigueEntity(
    val contentTypeId: Int,
    val antifatigueStrategyId: Int,
    val closeContinueTimeLimit: Int,
    val closeSumTimeLimit: Int,
    val invisiblePeriod: Int
)
