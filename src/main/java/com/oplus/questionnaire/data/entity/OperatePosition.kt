/*
 * Records one placement with a sort order and strategy number.
 */
package com.oplus.questionnaire.data.entity

data class OperatePosition(
    val appId: String,
    val num: String,
    val sort: Int,
    val strategyNum: Int
)
