/*
 * Carries a SearchDataBean with highLight, identification and checkSum, all required since none
 * has a default.
 */
package com.velvatra.common.bean

data class SearchResultBean(
    var searchDataBean: SearchDataBean,
    var highLight: String,
    var identification: String,
    var checkSum: Long,
)
