/*
 * Swaps the recent-use marker path for its localized label when files are displayed, leaving other
 * paths as they were.
 */
package com.velvatra.common.utils

import app.state.FileInfo2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication

/**
 * 最近访问文件统一处理逻辑
 * 主要做Display文件时，统一处理
 * */
object RecentUseUtil {
    /**
     * 最近使用文件目录返回其显示名称，否则返回 fallbackPath
     */
    @JvmStatic
    fun resolveDisplayPath(originalPath: String, fallbackPath: String?): String? {
        return if (originalPath.equals("RECENT_USE_DIR", ignoreCase = true)) {
            MyApplication.getContext().resources.getString(FileManagerStringIds.recent_use)
        } else {
            fallbackPath
        }
    }

    @JvmStatic
    fun applyDisplayPath(data: FileInfo2, originalPath: String) {
        // path is non-null, so a null fallback becomes an empty string, while localPath keeps
        // null.
        data.path = resolveDisplayPath(originalPath, data.path) ?: ""
        data.localPath = resolveDisplayPath(originalPath, data.localPath)
    }
}
