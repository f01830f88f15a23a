/*
 * Builds a sort field from the recall types of each stage, with the stages joined by commas.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 召回类型排序
 * 在组与组之间进行排序，各组内部不排序
 */
@Keep
class RecallTypeSorter(totalStrategy: List<RecallStrategy?>, stages: List<List<RecallStrategy?>>) : Sorter() {
    // 排序字段：各阶段的召回类型以逗号拼接
    val field =
        stages.map {
            // Each stage is converted against the full strategy list, in stage order.
            SorterKt.toRecallTypes(it, totalStrategy)
        }.joinToString(",")
}
