/*
 * Builds the category entries for the main screen on a background dispatcher. Six base entries
 * come from matching indexes in the `SnapshotRequest` arrays and a title string array. Their sizes
 * come from the "record" preferences when present and are computed otherwise, and `cacheEnabled`
 * decides whether total size and order are filled. An app manager entry and a recommended-apps
 * entry are then appended when their feature checks pass.
 */
package com.oplus.filemanager.main.ui.usecase

import android.content.Context
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.SettingsUtils
import com.velvatra.superappsource.helper.AppManagerItem
import com.velvatra.superappsource.helper.SnapshotRequest
import com.oplus.filemanager.action.CategoryAppManagerAction
import com.oplus.filemanager.action.CategoryAppMarketManagerAction
import com.oplus.filemanager.action.OapsAction
import res.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetCacheCategoryItemInfoUseCase(
    private val context: Context,
    private val cacheEnabled: Boolean,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * The result is the six base entries in index order, then the optional app manager entry, then
     * the optional home entrance entry, so it holds six to eight items.
     */
    suspend operator fun invoke(): List<AppManagerItem> = withContext(defaultDispatcher) {
        val list = mutableListOf<AppManagerItem>()
        // Indexed by the same position as the `SnapshotRequest` arrays, so it must hold at least
        // six entries.
        val titles = context.resources.getStringArray(R.array.category_activity_title_new)

        // 初始化缓存值
        val cache = PreferencesUtils.getAll("record")
        var original: AppManagerItem

        // ==========================================
        // 第一阶段：基础分类加载
        // ==========================================
        for (i in 0 until 6) {
            val item = buildItemInfo(i, titles, cache)
            original = item
            // When the id at this index is 16 and app market manager is enabled, the title and
            // icon are replaced on the same item already built.
            if (SnapshotRequest.categoryIds[i] == 16 && CategoryAppMarketManagerAction.isAppMarketManagerEnabled(context)
            ) {
                Logger.d(
                    TAG,
                    "GetCacheCategoryItemInfo -> curr item is apk and support app market manager."
                )
                original.setTitle(
                    context.applicationContext.getString(R.string.string_application)
                )
                original.setIconRes(R.drawable.ic_category_apk)
            }
            list.add(original)
        }
        // ==========================================
        // 第二阶段：后续处理 (追加额外项)
        // ==========================================
        // 2. 处理 App Manager (如果启用)
        if (CategoryAppManagerAction.isAppManagerEnable()) {
            Logger.d(TAG, "getCategoryItemInfo -> support app manager.")
            // A null result adds nothing and leaves the shown flag unset.
            val item = CategoryAppManagerAction.getAppManagerItem(context.applicationContext)
            // 只有非空才添加
            item?.let {
                list.add(it)
                // 设置已显示状态
                SettingsUtils.setShown(context.applicationContext, "appmanager_show_in_filemanager")
            }
        }

        // 3. 处理 Oaps Home Entrance (如果启用)
        // 特点：依赖 context
        if (OapsAction.isShowHomeEntrance()) {
            Logger.d(TAG, "getCategoryItemInfo -> support home entrance.")
            // Fixed id 905 and order 13, with -1 for both sizes.
            list.add(
                AppManagerItem(
                    905,
                    context.applicationContext.getString(R.string.recommended_apps),
                    R.drawable.ic_category_apk,
                    -1L,
                    -1L,
                    null,
                    13
                )
            )
        }

        list
    }

    /**
     * 辅助方法：构建单个 AppManagerItem
     */
    private fun buildItemInfo(
        i: Int,
        titles: Array<String>,
        cache: Map<String, *>?
    ): AppManagerItem {
        val id = SnapshotRequest.categoryIds[i]
        val title = titles[i]
        val icon = SnapshotRequest.iconResIds[i]
        val summary = SnapshotRequest.summaryResIds[i]

        // 1. 获取 Total Size
        val sizeKey = SnapshotRequest.sizeKeys[i]
        // With the cache disabled, the total is 0. With it enabled, a cached `Long` is used, and
        // otherwise element 0 of `getSizeList`; a cached value of another type also falls back.
        val totalSize = if (cacheEnabled) (cache?.get(sizeKey) as? Long) ?: SnapshotRequest.getSizeList(i, context)[0].toLong() else 0L

        // 2. 获取 Cache Size
        val cacheKey = SnapshotRequest.cacheKeys[i]
        // Read from the cache even when `cacheEnabled` is false, falling back to element 1 of
        // `getSizeList`.
        val cacheSize = (cache?.get(cacheKey) as? Long) ?: SnapshotRequest.getSizeList(i, context)[1].toLong()

        // For example, index 3 gets order 3 when caching is enabled and -1 otherwise.
        val orderNumber = if (cacheEnabled) i else -1

        return AppManagerItem(
            id,
            title,
            icon,
            summary,
            totalSize,
            cacheSize,
            null,
            orderNumber
        )
    }

    companion object {
        private const val TAG = "GetCategoryItemInfo"
    }
}
