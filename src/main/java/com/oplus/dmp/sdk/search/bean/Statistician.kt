package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 统计对象
 */
@Keep
sealed class Statistician(
    // 是否是在过滤之前进行统计
    private var useBeforeFilter: Boolean = false,
) {
    // 统计名：统计类名
    val name = javaClass.simpleName

    // 统计参数
    open var param = "__unused_param__"
}
