package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 标量过滤条件：值不在指定区间内
 */
@Keep
data class NotInRange(
    // 区间左边界
    val begin: String,
    // 区间右边界
    val end: String
) : FilterCondition()
