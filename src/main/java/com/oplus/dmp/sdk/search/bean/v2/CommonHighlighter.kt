/*
 * Packs highlight options for one field into a JSON string held in the inherited params, while the
 * shorter constructors supply defaults.
 */
package com.oplus.dmp.sdk.search.bean.v2

import org.json.JSONObject

/**
 * 通用的内容高亮策略
 *
 * @param field 期望被高亮的字段
 */
class CommonHighlighter(
    field: String,

    prefixCount: Int,

    suffixCount: Int,

    isEllipsis: Boolean,

    isMatchPinYin: Boolean,

    cutSubStringType: Int,
) : Highlighter() {
    /**
     * Delegates to the two-argument constructor with ALL_SUB_STRING.
     */
    constructor(field: String) : this(
        field,
        cutSubStringType = ALL_SUB_STRING,
    )

    /**
     * Fills in defaults: zero prefix and suffix counts, with ellipsis and pinyin matching enabled.
     */
    constructor(
        field: String,
        cutSubStringType: Int,
    ) : this(
        field,
        prefixCount = 0,
        suffixCount = 0,
        isEllipsis = true,
        isMatchPinYin = true,
        cutSubStringType = cutSubStringType,
    )

    /**
     * For example, the one-argument constructor stores isEllipsis and isMatchPinYin as true, and
     * cutSubStringType, prefixCount and suffixCount as zero.
     */
    init {
        this.field = field
        // 高亮参数：是否省略前后内容、是否匹配拼音、截取内容方式、前缀内容个数、后缀内容个数
        this.params =
            JSONObject()
                .apply {
                    put("isEllipsis", isEllipsis)
                    put("isMatchPinYin", isMatchPinYin)
                    put("cutSubStringType", cutSubStringType)
                    put("prefixCount", prefixCount)
                    put("suffixCount", suffixCount)
                }.toString()
    }

    /**
     * Values for cutSubStringType, which is stored without being checked against them.
     */
    companion object {
        const val ALL_SUB_STRING = 0

        const val FIRST_SUB_STRING = 1

        const val MAX_TERM_LENGTH_SUB_STRING = 2

        const val MAX_TERM_NUMBER_SUB_STRING = 3
    }
}
