/*
 * Base filter whose name is the concrete subclass's simple name, while subclasses fill params and
 * optionally fieldName.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 功能描述: 过滤器: 基于[fieldName]字段的[params]筛选结果
 * @property params 参数
 */
@Keep
abstract class Filter {
    companion object {
        const val UNUSED_FIELD = "__unused_field__"
    }

    val name: String = javaClass.simpleName

    var params: String = ""

    var fieldName: String = UNUSED_FIELD
}
