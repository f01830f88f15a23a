package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 功能描述: 简单排序规则: 用指定的[field]排序, 顺序[order]默认认为是降序
 */
@Keep
class CommonBriefSorter (
    val field: String,
    order: SortOrder = SortOrder.DESC
) : Sorter(order=order)
