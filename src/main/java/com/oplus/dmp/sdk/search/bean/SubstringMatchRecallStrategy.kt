package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 子串匹配
 */
@Keep
class SubstringMatchRecallStrategy @JvmOverloads constructor(paramEntity: SubstringMatchRecallStrategyParam, priority: Int = 1) :
    RecallStrategy(priority) {
    // 召回参数
    val params = GsonHelper.getGsonOfSearchRequest().toJson(paramEntity)
}
