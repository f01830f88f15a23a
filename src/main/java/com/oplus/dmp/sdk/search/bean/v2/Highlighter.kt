package com.oplus.dmp.sdk.search.bean.v2

/**
 * 内容高亮/摘要截取策略
 */
sealed class Highlighter {
    /**
     * 高亮/摘要截取策略名称，与定义的子类进行一一对应
     */
    val name: String = javaClass.simpleName

    /**
     * 期望进行内容高亮的字段
     */
    var field: String = ""

    /**
     * 用于高亮配置的参数，每个子类依据实际需求设计参数字段含义
     */
    var params: String = ""
}
