/*
 * Builds the ordered filter conditions each search category can offer and caches them in a
 * singleton for lookups. initSupportFilter reads filter states from the search provider, parses
 * each configured filter type into a condition, keeps only those with items, then assigns them to
 * categories. Lookups rebuild the cache lazily when it is null or the locale has changed, while
 * setConnectState, reset and getConditionsById rebuild it eagerly.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import android.util.ArrayMap
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PreferenceUtils
import app.provider2.SearchProviders
import java.util.Locale

object FilterConditionManager {

    private const val TAG = "FilterConditionManager"

    /**
     * Set as a side effect of each initSupportFilter run; isNeedAdditionalFrom reports the value
     * from the last build.
     */
    private var needAdditionalFrom = false


    /**
     * Locale string, such as "en-US", captured at the last rebuild and compared in
     * refreshIfLocaleChanged.
     */
    private var currentLocale = getCurrentLocale()

    /**
     * 未初始化或语言环境变化时，重新初始化筛选条件
     */
    fun refreshIfLocaleChanged() {
        if (supportFilters == null || currentLocale != getCurrentLocale()) {
            currentLocale = getCurrentLocale()
            clearSupportFilter()
            initSupportFilter()
        }
    }

    /**
     * 根据过滤条件和过滤名称查找item
     */
    fun findItemByDesc(id:Int, desc: String): FilterItem? {
        refreshIfLocaleChanged()

        // Searches only the conditions cached for category id, in order, and returns the first
        // item whose desc matches; gives null if the category is absent or nothing matches.
        val item = supportFilters?.let {it ->
            it[id]?.let {filters ->
                filters.firstNotNullOfOrNull { filter ->
                    filter.items?.firstOrNull { it.desc == desc }
                }
            }
        }

        return item
    }


    private val supportedIds = arrayListOf(1, 4, 2, 16, 1006, 1007, 32)

    /**
     * Hands out the live ArrayList, so a caller that changes it changes the list seen by every
     * later caller.
     */
    fun getSupportedIds() = supportedIds

    private var supportFilters: ArrayMap<Int, List<FilterCondition>>? = null

    // 连接的状态
    @Volatile
    private var connectState: ConnectState? = null

    /**
     * Language and country joined by a hyphen; an empty country gives a trailing hyphen, as in
     * "en-".
     */
    fun getCurrentLocale() =
        Locale.getDefault().language + "-" + Locale.getDefault().country

    /**
     * dmp和索引初始化成功且第三方应用搜索开关打开时，需要额外的来源筛选
     */
    fun computeNeedAdditionalFrom(): Boolean {
        val dmpAndIndexInitSuc = MyApplication.isReady()
        val sp =
            PreferenceUtils.getBoolean(key = "third_app_search_function_show", default = false)
        val result = dmpAndIndexInitSuc && sp
        FileLogger.info(
            TAG,
            "getNeedAdditionFrom dmpAndIndexInitSuc $dmpAndIndexInitSuc, sp $sp, result $result"
        )
        return result
    }

    fun getConditionList(gslCategory: Int): List<FilterCondition>? {
        refreshIfLocaleChanged()
        // refreshIfLocaleChanged has just built the map, so the !! holds; a category outside the
        // built set returns null.
        return supportFilters!![gslCategory]
    }

    /**
     * 初始化各分类支持的筛选条件，没有筛选项的条件不加入
     */
    fun initSupportFilter(): ArrayMap<Int, List<FilterCondition>> {
        val map = ArrayMap<Int, FilterCondition>()
        val filterNames = FilterConfig.buildFilterNames()
        val filterValues = queryFilterValues()
        needAdditionalFrom = computeNeedAdditionalFrom()

        for (filterId in FilterConfig.getFilterTypes()) {
            // No provider rows at all gives -1 for every type; with rows, a missing type gives 0.
            // For example, rows {1→5} yield 5 for type 1 and 0 for type 2.
            val value = if (filterValues.isNotEmpty()) filterValues[filterId] ?: 0 else -1
            val condition = FilterCondition(id = filterId, desc = filterNames[filterId] ?: "")
                .parseFilterItems(
                    support = value,
                    additionalFrom = needAdditionalFrom,
                    connectState = connectState
                )
            if (!condition.items.isNullOrEmpty()) {
                map[filterId] = condition
            }
        }

        FileLogger.info(TAG, "initSupportFilter needAddtionalFrom $needAdditionalFrom, connectState $connectState, conditionMap $map")

        // Every listed category gets an entry, even an empty list; conditions 1 and 2 go first,
        // then the when adds at most one category-specific condition.
        supportFilters = ArrayMap<Int, List<FilterCondition>>().apply {
            val filterConfigContainer = listOf(
                Int.MIN_VALUE, 1, 4, 2, 3, 16, 1006, 1007, 32, 2056, 2057, 2055, 1010000
            )

            filterConfigContainer.forEach { category ->
                val filtersList = ArrayList<FilterCondition>()
                map[1]?.let { filtersList.add(it) }
                map[2]?.let { filtersList.add(it) }

                // For example, category 1 yields [1, 2, 3] when all exist, while categories
                // without a branch, such as 16 or Int.MIN_VALUE, keep [1, 2].
                when(category) {
                    1 -> {
                        map[3]?.let { filtersList.add(it) }
                    }
                    2 -> {
                        map[5]?.let { filtersList.add(it) }
                    }
                    3 -> {
                        map[6]?.let { filtersList.add(it) }
                    }
                    4 -> {
                        map[4]?.let { filtersList.add(it) }
                    }
                    32 -> {
                        map[7]?.let { filtersList.add(it) }
                    }
                    // Removing an absent condition changes nothing. When all conditions exist,
                    // 1010000 gives [1, 11], 2056 gives [1, 8], and 2057 gives [9].
                    1010000 -> {
                        filtersList.remove(map[2])
                        map[11]?.let { filtersList.add(it) }
                    }
                    2056 -> {
                        filtersList.remove(map[2])
                        map[8]?.let { filtersList.add(it) }
                    }
                    2057 -> {
                        filtersList.remove(map[1])
                        filtersList.remove(map[2])
                        map[9]?.let { filtersList.add(it) }
                    }
                }

                put(category, filtersList)
            }

        }

        FileLogger.info(TAG, "initSupportFilter $supportFilters")

        return supportFilters!!
    }

    fun isNeedAdditionalFrom() = needAdditionalFrom

    /**
     * 读取筛选项状态
     */
    fun queryFilterValues(): ArrayMap<Int, Int> {
        val filterValues = ArrayMap<Int, Int>()
        // Any exception is logged and the rows read so far are returned, possibly none;
        // initSupportFilter then treats an empty map as -1 for every type.
        try {
            MyApplication.getAppContext().contentResolver?.let { contentResolver ->
                contentResolver.query(
                    SearchProviders.SearchFilterUris.filterUri,
                    arrayOf("filter_id", "filter_value"),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Columns follow the projection order, so 0 is filter_id and 1 is
                        // filter_value; a repeated filter_id keeps its last value.
                        val filterId = cursor.getInt(0)
                        val filterValue = cursor.getInt(1)
                        filterValues[filterId] = filterValue
                    }
                }

            }
        } catch (e: Exception) {
            FileLogger.error(TAG, "loadFilter failed: ${e.message}")
        }

        return filterValues
    }


    /**
     * Clears the map before dropping it, so a caller still holding the map returned by
     * initSupportFilter sees it empty.
     */
    fun clearSupportFilter() {
        supportFilters?.clear()
        supportFilters = null
    }

    fun reset() {
        clearSupportFilter()
        initSupportFilter()
    }

    fun setConnectState(connectState: ConnectState?){
        // Only a real change rebuilds; setting the same state again, including null twice, does
        // nothing.
        if (this@FilterConditionManager.connectState != connectState) {
            FileLogger.info(
                TAG,
                "updateConnectState current ${this@FilterConditionManager.connectState}, new $connectState"
            )
            this@FilterConditionManager.connectState = connectState

            reset()
        }

    }

    /**
     * Each call rebuilds the whole cache, provider query included, unlike the lookups, which
     * rebuild only on a locale change.
     */
    fun getConditionsById(id:Int): List<FilterCondition>? {
        reset()
        return supportFilters?.get(id)
    }


    /**
     * 根据过滤条件和过滤包名查找item
     */
    fun findItemByPackage(id:Int, packageName: String): FilterItem? {
        // Same search as findItemByDesc but matching packageName; items whose packageName is null
        // never match.
        refreshIfLocaleChanged()

        val item = supportFilters?.let { it ->
            it[id]?.let { filters ->
                filters.firstNotNullOfOrNull { filter ->
                    filter.items?.firstOrNull { it.packageName == packageName }
                }
            }
        }

        return item
    }

}
