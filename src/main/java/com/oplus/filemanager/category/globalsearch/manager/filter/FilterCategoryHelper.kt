package com.oplus.filemanager.category.globalsearch.manager.filter

/**
 * Categories whose search results never come from third-party apps or cloud drives (recycle bin,
 * connected-device files, remote PC): the filters for those sources are hidden there.
 */
object FilterCategoryHelper {
    fun getCategoryId(): List<Int> = listOf(1001, 2054, 1010000)
}
