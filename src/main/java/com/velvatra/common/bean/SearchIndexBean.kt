/*
 * Pairs an identification string and a checksum with one SearchDataBean, defaulting to an empty
 * record and DEFAULT_CHECK_SUM.
 */
package com.velvatra.common.bean

data class SearchIndexBean(
    var identification: String = "",
    var checkSum: Long = DEFAULT_CHECK_SUM,
    var searchDataBean: SearchDataBean = SearchDataBean(),
) {

    companion object {
        const val TAG = "SearchIndexBean"

        const val DEFAULT_CHECK_SUM = 0L
    }
}
