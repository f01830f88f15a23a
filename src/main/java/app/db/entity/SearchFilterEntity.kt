package app.db.entity

/**
 * 筛选项
 */
data class SearchFilterEntity(
    /**
     * 记录ID
     */
    var mId: Long? = 0
) {
    /**
     * 最小尺寸
     */
    var minSize: Int? = null

    /**
     * 最大尺寸
     */
    var maxSize: Int? = null

    /**
     * 关键词
     */
    var keyword: String? = null

    /**
     * 类别
     */
    var category: String? = null
}
