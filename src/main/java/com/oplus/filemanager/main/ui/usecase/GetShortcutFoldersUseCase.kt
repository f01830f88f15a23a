/*
 * Builds the shortcut folder list on defaultDispatcher. Folders from ShortcutFolderApi are
 * renumbered in order, those whose path is empty or missing on disk are dropped, and the
 * fast-folder management item is appended last.
 */
package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shortcutapi.ShortcutFolderApi
import app.sidebar.CategoryItemFactory
import filemanager.category.CategoryItem

class GetShortcutFoldersUseCase(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    companion object {
        private const val TAG = "GetQuickFoldersUseCase"
    }

    /**
     * Resolved on first use; when no implementation is injected this is null and the list starts
     * empty.
     */
    private val shortcutFolderApi: ShortcutFolderApi? by lazy {
        LazyResolver.injectFactory<ShortcutFolderApi>()
    }

    suspend operator fun invoke() = withContext(defaultDispatcher) {
        @Suppress("UNCHECKED_CAST")
        val folders = (shortcutFolderApi?.getShortcutFolders() as? List<CategoryItem>)?.toMutableList() ?: mutableListOf()
        Logger2.d(TAG, "invoke folders: ${folders.size}")
        // 修复位置
        var pos = 4000001
        folders.forEach {
            it.sortIndex = pos++
        }
        // 过滤掉不存在的路径
        val result = folders.filter {
            val path = it.path
            !path.isNullOrEmpty() && File(path).exists()
        }.toMutableList()
        // 添加快捷方式管理
        val fastFolderItem = CategoryItemFactory.INSTANCE.fastFolderItem()
        // Appended in every case, so the returned list always holds at least this item.
        result += fastFolderItem
        result
    }
}
