package cloud.prilaria

/**
 * 带分页的文档列表
 *
 * @property lists 列表
 * @property nextPageOffset 下一页索引
 * @property isLastPage 是否为最后一页
 */
data class DocumentPageData(
    var lists: List<CloudDocumentItem> = emptyList(),
    var nextPageOffset: Int = 0,
    var isLastPage: Boolean = false
)
