package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 功能描述:范围条件
 *
 * @param begin 起始值, 使用json字符串
 * @param end 终止值, 使用json字符串
 */
@Keep
data class InRange(
    val begin: String,
    val end: String
) : FilterCondition()
