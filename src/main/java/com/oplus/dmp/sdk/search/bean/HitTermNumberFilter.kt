/*
 * Filter that stores the percent and the default-recall-only flag in params as a JSON object
 * string.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * 功能描述: 命中项过滤器: 过滤比例表示基线的召回条目.
 * 该过滤动作的原理为: 以最大命中数量的条目为基线, [percent]取值0-1, 舍弃掉低于基线[percent]的召回条目
 */
@Keep
class HitTermNumberFilter @JvmOverloads constructor(percent: Double, onlyDefaultRecall: Boolean = true) : Filter() {
    init {
        val json = JSONObject()
        json.put("filterOnlyDefaultRecall", onlyDefaultRecall)
        // A percent of 0.5 gives filterPercent 0.5 next to filterOnlyDefaultRecall, which is true
        // by default.
        json.put("filterPercent", percent)
        params = json.toString()
    }
}
