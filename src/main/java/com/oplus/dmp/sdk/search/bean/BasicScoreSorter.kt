/*
 * A Sorter built with its default order that adds only a constant naming the score field.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/**
 * 排序规则: 根据匹配度([score])进行排序.
 */
@Keep
class BasicScoreSorter: Sorter() {

    companion object {
        const val SCORE_FIELD_NAME = "score"
    }

    private val field = "__unused__"
}
