/*
 * Serializes a relativity main sorter and a map of per-group sub-sorters into one JSON sort field
 * through GsonHelper.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 相关性分组排序：以 [RelativitySorter] 为主排序，按相关性分组后各组使用对应的子排序
 */
@Keep
class RelativityGroupSorter(
    // 主排序
    mainSorter: RelativitySorter,
    // 各分组的子排序，键为下方的相关性分组常量
    subSorterMap: Map<Int, Sorter>,
) : Sorter() {
    /**
     * Group keys for subSorterMap: 0, 1 and 2 mark results below, equal to or above the given
     * relativity, and the constructor does not check them.
     */
    companion object {
        // 小于指定相关性
        const val LESS_THAN_RELATIVITY = 0

        // 等于指定相关性
        const val EQUAL_TO_RELATIVITY = 1

        // 大于指定相关性
        const val GREATER_THAN_RELATIVITY = 2
    }

    // 排序字段
    val field =
        GsonHelper.toJson(
            mapOf(
                "mainSorter" to mainSorter,
                "subSorters" to subSorterMap,
            ),
        )
}
