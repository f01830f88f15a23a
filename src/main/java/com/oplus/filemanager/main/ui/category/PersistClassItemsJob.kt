/*
 * On the IO dispatcher, writes the sort keys of the given category items to preferences as JSON,
 * together with a flag set to true.
 */
package com.oplus.filemanager.main.ui.category

import filemanager.category.CategoryItem
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.GsonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.putPreference

class PersistClassItemsJob(
    private val items: List<CategoryItem>
) {
    suspend fun execute() {
        withContext(Dispatchers.IO) {
            // This local shadows the constructor field. It keeps only sortKey values, in the
            // list's original order.
            val items = items.map { it.sortKey }
            // The flag and the JSON list are two separate writes, with the flag written first.
            MyApplication.context.putPreference("class_item_type_is_need_load", true)
            MyApplication.context.putPreference("class_item_type", GsonUtil.toJson2(items))
        }
    }
}
