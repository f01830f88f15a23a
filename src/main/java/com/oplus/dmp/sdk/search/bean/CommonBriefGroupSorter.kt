/*
 * Two-level sorter that serializes its main and sub sorters together into one JSON string.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 功能描述: 二级排序规则
 */
@Keep
class CommonBriefGroupSorter(
    mainSorter: CommonBriefSorter,
    subSorters: Map<String, Sorter>
) : Sorter() {
    // 主排序与子排序序列化后的json
    private val field: String
    init {
        // The keys mainSorter and subSorters label each level in that JSON.
        val sorters = mapOf<String, Any>(
            "mainSorter" to mainSorter,
            "subSorters" to subSorters
        )
        field = GsonHelper.toJson(sorters)
    }
}
