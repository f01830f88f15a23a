/*
 * Holds a lazily parsed set of allowed relative directory paths and maps arbitrary paths onto
 * them. Lookups lowercase the path, so list entries containing uppercase never match.
 */
package com.oplus.tool.trackinglib

import android.content.Context

class PrivacyAllowList(
    private var context: Context,
    private var parser: AllowListParser = AllowListParser(context)
) {
    /**
     * Parsed once, on first access, by the injected parser.
     */
    val allowList: Set<String> by lazy {
        parser.parse()
    }

    companion object

    fun getCategoryPath(filePath: String): String {
        // Swaps the relative part of filePath for its category; "" if either step yields null.
        val base = SnapshotRequest.getRelativePath(filePath) ?: return ""
        return SnapshotRequest.replaceRelativePath(filePath, base, resolveCategory(base, 1)) ?: ""
    }

    // 把自定义的路径进行归类映射
    fun resolveCategory(path: String, depth: Int): String {
        if (depth > 5) {// 防止无限循环，最多5级文件目录
            return "others/"
        }
        // An unlisted path is cut to its first segment plus slash, e.g. "pictures/wechat/x" to
        // "pictures/". If that is still unlisted, recursion repeats until depth passes 5, giving
        // "others/". A leading slash or no slash also gives "others/".
        val part = allowList.contains(path.lowercase()).let {
            if (it) path else null
        }?: let {
            val index = SnapshotRequest.normalizePath(path).indexOf("/").takeIf { it > 0 }
            index?.let { resolveCategory(path.substring(0, it + 1), depth + 1) }
        }
        return part ?: "others/"
    }

    /**
     * 判断dir是否在允许列表中
     */
    fun isAllowedDir(dirPath: String): Boolean {
        // find dir first
        val base = SnapshotRequest.getRelativePath(dirPath) ?: return false
        // A path without a relative part is never allowed.
        return allowList.contains(base.lowercase())
    }
}
