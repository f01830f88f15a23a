/*
 * Holds one selectable filter option tied to its parent condition, plus the paths it matches;
 * checkVisibleInCategory hides it only in the categories listed in inVisibleCategory.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import java.io.Serializable

/**
 * 筛选选项数据
 */
data class FilterItem(
    var id: Int,
    var parent: FilterCondition,
    var desc: String,
    var packageName: String? = null
) : Serializable {
    companion object{
        const val TAG = "FilterItem"
    }

    var filterPathArray:Array<String> = arrayOf()

    var inVisibleCategory: List<Int> = listOf()

    /**
     * true:在分类中显示，false:在分类中隐藏
     */
    fun checkVisibleInCategory(category:Int):Boolean{
        return inVisibleCategory.isEmpty() || !inVisibleCategory.contains(category)
    }
}
