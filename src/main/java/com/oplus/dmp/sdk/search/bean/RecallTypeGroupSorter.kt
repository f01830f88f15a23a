package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 召回类型分组排序
 * 以 [RecallTypeSorter] 为主排序，各组使用对应的子排序
 */
@Keep
class RecallTypeGroupSorter(
    mainSorter: RecallTypeSorter,
    totalStrategy: List<RecallStrategy?>,
    subSorters: Map<out List<RecallStrategy?>, Sorter>,
) : Sorter() {
    // 排序字段：主排序与各组子排序（键转换为召回类型）序列化后的 JSON
    val field = GsonHelper.toJson(
        mapOf(
            "mainSorter" to mainSorter,
            "subSorters" to subSorters.mapKeys { SorterKt.toRecallTypes(it.key, totalStrategy) },
        ),
    )
}
