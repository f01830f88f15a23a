/*
 * Builds a list of shortcut entries by asking an injected FileCategoryProvider for its category
 * list. It keeps only the visible CategoryItem entries and turns each one into a RecentPreviewItem
 * that carries its type and name.
 */
package com.oplus.filemanager.cardwidget.recent.usecase

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider

/**
 * GetSuperAppItemUseCase
 *
 * 从 [FileCategoryProvider] 获取 Super App 快捷入口列表，只保留可见的条目。
 * 注入失败或数据源返回空时，得到空列表。
 *
 * 映射关系：[CategoryItem.getItemType] → [RecentPreviewItem.iconType]，
 * [CategoryItem.getName] → [RecentPreviewItem.iconText]
 */
class GetSuperAppItemUseCase {

    operator fun invoke(): List<RecentPreviewItem> {
        // filterIsInstance drops any element that is not a CategoryItem. A missing provider and a
        // null list both fall back to an empty list, so the caller never gets null.
        val items: List<CategoryItem> = LazyResolver.injectFactory<FileCategoryProvider>()
            ?.getCategoryList(MyApplication.getContext())?.filterIsInstance<CategoryItem>()
            ?: emptyList()

        Logger2.d(TAG, "invoke -> items = $items")

        // Hidden entries are dropped only after logging, so the log still lists them.
        return convertToRecentItems(items.filter { it.isVisible })
    }

    fun convertToRecentItems(items: List<CategoryItem>): List<RecentPreviewItem> {
        return items.mapIndexed { _, bean ->
            Logger2.d(TAG, "convertSuperAppBeanToRecentItem -> bean = ${bean.name}")
            // There is one output item per visible input item, in the same order.
            RecentPreviewItem(type = bean.type, name = bean.name)
        }
    }

    companion object {
        private const val TAG = "GetSuperAppItemUseCase"
    }
}
