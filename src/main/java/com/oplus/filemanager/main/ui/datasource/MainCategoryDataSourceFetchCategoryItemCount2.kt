/*
 * Returns the item count for one category by delegating to `MainCategoryHelper.countByCategory`.
 */
package com.oplus.filemanager.main.ui.datasource

import com.oplus.filemanager.main.ui.category.MainCategoryHelper
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchCategoryItemCount2(
    mainCategoryHelper: MainCategoryHelper,
    category: Int
): Long = mainCategoryHelper.countByCategory(category)
