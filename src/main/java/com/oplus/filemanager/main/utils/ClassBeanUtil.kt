/*
 * Builds the category entries for the file manager's category lists, as CategoryItem rows with
 * sizes and as SideCategory sidebar entries, using a category provider resolved once when the
 * object loads. The order comes from a JSON array of integers saved under the "class_item_type"
 * preference, and positions 0 to 5 are used when nothing is saved. Each position goes through
 * createCategoryItem or createMainCategoryBean, which ask the provider for icon, order and color.
 * When no provider is resolved, every builder returns null and the lists come back empty.
 */
package com.oplus.filemanager.main.utils

import app.prefs.SharedPrefsHelper
import app.sidebar.SideCategory
import market.AppMarketApi as AppMarketManager
import com.oplus.filemanager.interfaze.category.ICategoryApi as CategoryApi
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.ResourceUtils2
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider

/**
 * @Description: 用于根据分类类型 获取menu展示数据信息
 */
object ClassBeanUtil {

    /**
     * Object init blocks and property initializers run in source order, so CategoryApi is resolved
     * before the two providers below. Its result is not kept.
     */
    init {
        LazyResolver.injectFactory<CategoryApi>()
    }

    /**
     * This is resolved once and may be null. Every builder below checks it and returns null when
     * it is missing.
     */
    private val categoryService: FileCategoryProvider? = LazyResolver.injectFactory<FileCategoryProvider>()

    private val appMarketManager: AppMarketManager? = LazyResolver.injectFactory<AppMarketManager>()

    /**
     * This is passed to getTitleResForType to get the displayType for the app-market variant of
     * the apk item.
     */
    private val APP_CATEGORY_ITEM_TYPE = 5

    /**
     * Builds items for positions 0 to 5 in order. Positions where createCategoryItem returns null
     * are dropped, so the list can be shorter than six or empty.
     */
    fun buildCategoryItems(
        titles: Array<String>,
        allWorkspaceCategoriesInfo: List<CategoryItem>?,
    ): ArrayList<CategoryItem> {
        val fileCategoryBeanMap = ArrayList<CategoryItem>()
        // the six default category positions
        for (index in 0 until 6) {
            createCategoryItem(index, titles, allWorkspaceCategoriesInfo)?.let(
                fileCategoryBeanMap::add,
            )
        }
        return fileCategoryBeanMap
    }

    /**
     * Maps a category type code to its title string and drawable id. Any other code, 0 included,
     * gives an empty title and drawable 0; for example, 16 yields the apk title and apk drawable.
     */
    fun getCategoryTitleAndIcon(type: Int): Pair<String?, Int> {
        when (type) {
            3 -> {
                val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_documents)
                val drawable = DrawableResources.ic_parent_child_category_doc
                return Pair(title, drawable)
            }

            1 -> {
                val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_photos)
                val drawable = DrawableResources.ic_parent_child_category_pic
                return Pair(title, drawable)
            }

            2 -> {
                val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_audio)
                val drawable = DrawableResources.ic_parent_child_category_audio
                return Pair(title, drawable)
            }

            4 -> {
                val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_videos)
                val drawable = DrawableResources.ic_parent_child_category_video
                return Pair(title, drawable)
            }

            16 -> {
                val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_apk)
                val drawable = DrawableResources.ic_parent_child_category_apk
                return Pair(title, drawable)
            }

            32 -> {
                val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_compress)
                val drawable = DrawableResources.ic_parent_child_category_archive
                return Pair(title, drawable)
            }

            else -> {
                val title = ""
                val drawable = 0
                return Pair(title, drawable)
            }
        }
    }

    /**
     * The index is used both as the provider's type key and as the position in titles, so it must
     * be below titles.size or the array access throws. totalSize comes from the first workspace
     * entry whose sortKey equals index. It stays 0 when the list is null or has no match.
     */
    fun createCategoryItem(
        index: Int,
        titles: Array<String>,
        allWorkspaceCategoriesInfo: List<CategoryItem>?,
    ): CategoryItem? {
        val service = categoryService ?: return null
        val iconRes = service.getIconResForType(index)
        val order = service.getOrderForType(index)
        val color = service.getColorForType(index)
        var totalSize: Long = 0
        allWorkspaceCategoriesInfo?.let { categories ->
            val item = categories.filter { index == it.sortKey }
            if (item.isNotEmpty()) {
                totalSize = item[0].totalSize
            }
        }
        val categoryItem = CategoryItem(iconRes, titles[index], order, totalSize, 0L, null, index, color)
        // 16 is the apk category
        if (iconRes == 16) {
            // The item gets the application title only when the market manager is resolved,
            // reports itself enabled, and the device is not a tablet. Otherwise it keeps its entry
            // from titles.
            appMarketManager?.let {
                val isEnable = it.isAppMarketManagerEnabled(MyApplication.getContext())
                if (isEnable && !ModelUtils.isTablet()) {
                    Logger2.debugWithTag(
                        "ClassBeanUtil",
                        "init -> curr item is apk and support app market manager.",
                    )
                    categoryItem.name = MyApplication.getContext().applicationContext
                        .getString(FileManagerStringIds.string_application)
                    categoryItem.displayType =
                        service.getTitleResForType(APP_CATEGORY_ITEM_TYPE)
                }
            }
        }
        return categoryItem
    }

    /**
     * Returns true only when the provider is resolved and its id list contains iconRes. A missing
     * provider or a missing id list gives false.
     */
    fun isCategoryEnabled(iconRes: Int): Boolean {
        return categoryService?.getCategoryIds()?.contains(iconRes) ?: false
    }

    /**
     * Builds items from the saved order, or from the six default positions, and then keeps only
     * those that FileTypeUtils.matchesItemType accepts for categoryItemTypeList and
     * isUnderWelmeMex. For example, a saved "[2,14,0]" builds items for 2 and then 0 before
     * filtering.
     */
    fun getFilteredCategoryItems(
        allWorkspaceCategoriesInfo: List<CategoryItem>? = null,
        categoryItemTypeList: List<Int> = emptyList(),
        isUnderWelmeMex: Boolean = false,
    ): ArrayList<CategoryItem> {
        val activity = MyApplication.getContext()
        // The helper must be initialized with a context before sharedPreferences is read.
        SharedPrefsHelper.ensureInitialized(activity)
        val defaultPrefs = SharedPrefsHelper.sharedPreferences
        val categoryJson = defaultPrefs.getString("class_item_type", "") as String
        val titles = MyApplication.getContext().resources
            .getStringArray(ArrayResourceIds.category_activity_title_new)
        val allItems = ArrayList<CategoryItem>()
        // An empty string, which is also the default when the key is absent, falls back to the
        // default positions.
        if (categoryJson.isNotEmpty()) {
            val sortKeys = GsonUtil.fromJson2(categoryJson, Array<Int>::class.java)
            for (key in sortKeys) {
                // 14 is skipped in the saved order
                if (key != 14) {
                    createCategoryItem(key, titles, allWorkspaceCategoriesInfo)
                        ?.let(allItems::add)
                }
            }
        } else {
            allItems.addAll(buildCategoryItems(titles, allWorkspaceCategoriesInfo))
        }
        return allItems
            .filter {
                FileTypeUtils.matchesItemType(
                    it,
                    categoryItemTypeList,
                    isUnderWelmeMex
                )
            }.let(::ArrayList)
    }

    /**
     * Uses the same saved-order logic as getFilteredCategoryItems, but produces SideCategory
     * entries and applies no type filter.
     */
    fun getSavedCategoryItems(): ArrayList<SideCategory> {
        val result = ArrayList<SideCategory>()
        val activity = MyApplication.getContext()
        SharedPrefsHelper.ensureInitialized(activity)
        val defaultPrefs = SharedPrefsHelper.sharedPreferences
        val categoryJson = defaultPrefs.getString("class_item_type", "") as String

        if (categoryJson.isNotEmpty()) {
            val sortKeys = GsonUtil.fromJson2(categoryJson, Array<Int>::class.java)
            for (key in sortKeys) {
                // 14 is skipped in the saved order
                if (key != 14) {
                    createMainCategoryBean(key)?.let(result::add)
                }
            }
        } else {
            // the six default category positions
            for (index in 0 until 6) {
                createMainCategoryBean(index)?.let(result::add)
            }
        }
        return result
    }

    /**
     * The provider's icon value for the position is passed as the type code to
     * getCategoryTitleAndIcon. Its title becomes name, empty when the code is unknown, and its
     * drawable id is stored in itemCount. Color goes to groupId and the position to rowCount.
     */
    fun createMainCategoryBean(index: Int): SideCategory? {
        val service = categoryService ?: return null
        val typeIcon = service.getIconResForType(index)
        val (title, counts) = getCategoryTitleAndIcon(typeIcon)
        val color = service.getColorForType(index)
        return SideCategory(typeIcon, 11).apply {
            this.itemCount = counts
            this.name = title.orEmpty()
            this.groupId = color
            this.title = "-1"
            this.lastUsedTime = -1
            this.rowCount = index
        }
    }
}
