/*
 * Recall strategy that stores its search expression as JSON from the search-request Gson, and the
 * comparison type defaults to 1.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 功能描述:默认(fast)召回策略: 只使用召回策略
 */
@Keep
class DefaultRecallStrategy @JvmOverloads constructor(
    searchExpr: SearchExpr?,
    compareToType: Int = 1
) : RecallStrategy(compareToType) {
    val params: String = GsonHelper.getGsonOfSearchRequest().toJson(searchExpr)
}
