/*
 * Sets a file-search highlight field and encodes its two integer options as one comma-separated
 * params string.
 */
package com.oplus.dmp.sdk.search.bean.v2

/**
 * 用于文件搜索场景的内容高亮
 *
 * @param field 期望被高亮的字段，可以是 [TITLE_FIELD] 或 [CONTENT_FIELD]
 */
class FileHighlighter(
    field: String,
    impAbstract: Int,
    query: Int,
) : Highlighter() {
    init {
        this.field = field
        // For example, impAbstract 1 and query 0 give params "1,0".
        this.params =
            StringBuilder().append(impAbstract).append(PARAMS_DIVIDER).append(query).toString()
    }

    companion object {
        const val TITLE_FIELD = "filename"

        const val CONTENT_FIELD = "highlight"

        const val PARAMS_DIVIDER = ','
    }
}
