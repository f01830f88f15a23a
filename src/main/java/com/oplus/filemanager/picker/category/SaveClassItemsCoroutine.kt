/*
 * Stores the sort keys of the given category items as a JSON array preference, in list order, and
 * sets a flag that marks them as needing to be loaded.
 */
package com.oplus.filemanager.picker.category

import app.prefs.putPreference
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.GsonUtil
import filemanager.category.CategoryItem

internal class SaveClassItemsCoroutine(private val items: List<CategoryItem>) {
    suspend operator fun invoke() {
        val byteArray = ArrayList<Int>()
        items.forEach {
            byteArray.add(it.sortKey)
        }
        MyApplication.getContext().putPreference("class_item_type_is_need_load", true)
        // A null JSON result returns without writing the key list.
        MyApplication.getContext().putPreference("class_item_type", GsonUtil.toJsonSafe(byteArray) ?: return)
    }
}
