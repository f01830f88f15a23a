package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import java.util.StringJoiner

/**
 * 功能描述: 命中项过滤器: 在命中term不少于[count]个所有文档之中, 取[index]为边界, 剔除边界外所有文档
 *
 * @param count 命中的检索项个数
 * @param index 边界
 * @param threshold 相关度(可能带评分)
 */
@Keep
class HitTermFilter(
    count: Int,
    index: Int,
    threshold: Double
) : Filter() {
    init {
        // The order is threshold, index, count, the reverse of the constructor: (3, 10, 0.5) gives
        // "0.5,10,3".
        val filterStr =
            StringJoiner(",").add(threshold.toString())
                .add(index.toString()).add(count.toString()).toString()
        params = filterStr
    }
}
