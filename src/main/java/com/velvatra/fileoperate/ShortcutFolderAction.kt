/*
 * Adds the selected paths as shortcut folders, then reports the first id and first path on the
 * main thread with code 20.
 */
package com.velvatra.fileoperate

import com.velvatra.common.utils.LazyResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shortcutapi.ShortcutFolderApi

/**
 * 添加快捷文件夹，并在主线程把结果通知给监听者。
 */
suspend fun shortcutFolderAction(
    selectedPaths: List<String>?,
    action: NormalFileOperateController
) {
    val shortcutFolderUtil: ShortcutFolderApi? = LazyResolver.injectFactory<ShortcutFolderApi>()
    val ids = shortcutFolderUtil?.addShortcutFolders(selectedPaths ?: emptyList()) as? List<*>
    // If the result is not a List or its first element is not a Long, the id falls back to -1,
    // which is reported as failure.
    val id: Long = ids?.getOrNull(0) as? Long ?: -1L
    withContext(Dispatchers.Main) {
        // This throws if selectedPaths is an empty, non-null list.
        action.listener?.onItemChecked(20, id != -1L, Pair(id, selectedPaths?.get(0)))
    }
}
