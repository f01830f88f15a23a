package com.oplus.dmp.sdk.search.bean.v2

/**
 * 用于设置项的内容高亮
 *
 * @param field 期望被高亮的字段
 */
class SettingHighlighter(field: String) : Highlighter() {
    /**
     * Only field is set, so params keeps the empty default from Highlighter.
     */
    init {
        this.field = field
    }
}
