package com.velvatra.common.utils

/**
 * 通用模糊查询构建工具类（使用 LIKE + ESCAPE 防注入）
 *
 * 原理：
 * 对用户输入的关键词进行转义，防止 SQL 注入和通配符干扰。
 * 使用斜杠 '/' 作为转义字符，对 LIKE 通配符 '%' 和 '_' 等字符进行转义。
 */
object FuzzySearchUtil {
    /**
     * 构造安全的 LIKE 模糊查询子句
     * @param text 用户输入的搜索关键词（如 "my_photo%.jpg"）
     * @return 如 " LIKE '%my/_photo/%.jpg%' ESCAPE '/'"
     * 默认使用斜杠 '/' 作为转义符
     */
    @JvmStatic
    fun buildFuzzySearchClause(text: String?): String {
        // Null or empty input yields no clause at all.
        if (text.isNullOrEmpty()) {
            return ""
        }
        var filtered = text.replace("'", "''")
        // The slash must stay first; escaping it later would double the slashes added for the
        // other characters. For example, a_b becomes a/_b.
        val char = arrayOf("/", "[", "]", "%", "&", "_", "(", ")")
        for (item in char) {
            filtered = filtered.replace(item, "/$item")
        }
        val sb = StringBuilder()
        filtered = filtered.trim()
        sb.append(" LIKE '%")
            .append(filtered)
            .append("%' ESCAPE '/'") // 显式声明转义字符
        FileLogger.debugWithTag("LoaderUtils", "createFuzzySearch: $sb")
        return sb.toString()
    }
}
