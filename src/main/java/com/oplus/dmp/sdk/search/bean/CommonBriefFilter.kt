/*
 * Internal filter that sets the given field name and stores its condition, serialized to JSON, as
 * params.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 功能描述: 按字段[fieldName]和条件[filterCondition]过滤, 仅限内部使用
 */
@Keep
internal class CommonBriefFilter(
    fieldName : String,
    filterCondition: FilterCondition
) : Filter() {
    init {
        // The whole condition object becomes JSON.
        params = GsonHelper.toJson(filterCondition)
        this.fieldName = fieldName
    }
}
