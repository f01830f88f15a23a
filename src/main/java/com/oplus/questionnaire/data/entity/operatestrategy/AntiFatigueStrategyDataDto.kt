/*
 * Gson-bound form of one strategy entry; each SerializedName pins the JSON key, so renaming a
 * Kotlin property leaves parsing unchanged.
 */
package com.oplus.questionnaire.data.entity.operatestrategy

import com.google.gson.annotations.SerializedName

data class AntiFatigueStrategyDataDto(
    @SerializedName("antifatigueStrategyId")
    var antifatigueStrategyId: Int,
    @SerializedName("contentTypeId")
    var contentTypeId: Int,
    @SerializedName("closeContinueTimeLimit")
    var closeContinueTimeLimit: Int,
    @SerializedName("closeSumTimeLimit")
    var closeSumTimeLimit: Int,
    @SerializedName("invisiblePeriod")
    var invisiblePeriod: Int
)
