/*
 * Plain domain record of one strategy, built from the wire form by map2StrategyList.
 */
package com.oplus.questionnaire.data.entity.operatestrategy

data class AntiFatigueStrategy(
    val contentTypeId: Int,
    val antiFatigueStrategyId: Int,
    val closeContinueTimeLimit: Int,
    val closeSumTimeLimit: Int,
    val invisiblePeriod: Int
)
