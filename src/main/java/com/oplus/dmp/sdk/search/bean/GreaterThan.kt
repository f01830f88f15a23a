package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 功能描述:大于条件
 *
 * @param base 条件相关的目标值, 使用json字符串
 */
@Keep
data class GreaterThan(val base: String): FilterCondition()
