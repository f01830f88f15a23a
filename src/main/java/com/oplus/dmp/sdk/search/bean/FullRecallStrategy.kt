/*
 * Recall strategy whose params always hold the internal full-search expression as search-request
 * Gson JSON, and the comparison type defaults to 1.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 功能描述:全量(slow)召回策略: 只使用精排策略
 */
@Keep
class FullRecallStrategy @JvmOverloads constructor(compareToType: Int = 1) : RecallStrategy(compareToType){
    val params: String = GsonHelper.getGsonOfSearchRequest().toJson(SearchExpr.INTERNAL_FULL_SEARCH_EXPR)
}
