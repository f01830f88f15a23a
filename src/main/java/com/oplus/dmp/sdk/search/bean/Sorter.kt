package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 排序策略
 */
@Keep
sealed class Sorter(
    // 默认为降序
    val order: SortOrder = SortOrder.DESC,
) {
    // 取其类名作为排序策略标识，与定义的子类一一对应
    val name = javaClass.simpleName
}
