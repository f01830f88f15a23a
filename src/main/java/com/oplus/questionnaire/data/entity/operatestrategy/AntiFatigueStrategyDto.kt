/*
 * Gson-bound response envelope of status code, message and strategy entries; map2StrategyList
 * copies each entry into a domain record.
 */
package com.oplus.questionnaire.data.entity.operatestrategy

import com.google.gson.annotations.SerializedName

data class AntiFatigueStrategyDto(

    @SerializedName("code")
    var code: Int,
    @SerializedName("msg")
    var msg: String,
    @SerializedName("data")
    var data: MutableList<AntiFatigueStrategyDataDto>
) {
    fun map2StrategyList(): MutableList<AntiFatigueStrategy> {
        val list = mutableListOf<AntiFatigueStrategy>()
        // Only code 200 yields entries; any other code or an empty data list returns an empty
        // list, never null.
        if (this.code == 200 && this.data.isNotEmpty()) {
            data.forEach {
                list.add(
                    AntiFatigueStrategy(
                        it.contentTypeId,
                        it.antifatigueStrategyId,
                        it.closeContinueTimeLimit,
                        it.closeSumTimeLimit,
                        it.invisiblePeriod
                    )
                )
            }
        }
        return list
    }
}
