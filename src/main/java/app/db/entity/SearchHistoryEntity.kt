/*
 * Stores one search-history entry; equality, hashCode and copy() see only mId, so query,
 * searchTime and label are ignored there.
 */
package app.db.entity

data class SearchHistoryEntity(
    /**
     * 记录ID
     */
    var mId: Long? = 0
) {
    /**
     * 查询内容
     */
    var query: String? = null

    /**
     * 查询时间
     */
    var searchTime: Long? = null

    /**
     * 查询标签
     */
    var label: String? = null
}
