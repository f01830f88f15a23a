/*
 * Persists the items' package names, positions and switch states as JSON in preferences,
 * optionally reloading the model afterwards.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.PreferencesUtils
import com.oplus.filemanager.bean.SuperAppBean
import filemanager.category.CategoryItem as SuperAppItem

class SuperAppStatusSaver(
    private val items: List<SuperAppItem>,
    private val refresh: Boolean,
    private val model: MainCategoryViewModel
) {
    suspend fun save() {
        val superAppBeanList = mutableListOf<SuperAppBean>()
        // order is the list index, so the saved order mirrors items; for [A, B], A is stored with
        // order 0 and B with order 1.
        items.forEachIndexed { index, item2 ->
            superAppBeanList.add(
                SuperAppBean(
                    packageName = item2.packageName,
                    order = index,
                    switchStatus = item2.isSwitchOn
                )
            )
        }
        // The whole list replaces the stored value, so an empty items list still overwrites it.
        PreferencesUtils.put(SUPER_APP_SP_NAME, SUPER_APP_SP_LIST_KEY, GsonUtil.toJson2(superAppBeanList))
        // Reload runs only after the write call has returned.
        if (refresh) {
            model.reload()
        }
    }

    companion object {
        private const val SUPER_APP_SP_NAME = "super_app_status_list"
        private const val SUPER_APP_SP_LIST_KEY = "super_app_status_list_key"
    }
}
