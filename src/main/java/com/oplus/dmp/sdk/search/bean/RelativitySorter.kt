package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 相关性排序
 * [fields]：字段组，以分号拼接
 * 排序字段为字段组与两个参数以逗号拼接
 */
@Keep
class RelativitySorter(fields: List<String>, isExponent: Float, exponent: Float) : Sorter() {
    // 排序字段
    val field = "${fields.joinToString(";")},$isExponent,$exponent"
}
