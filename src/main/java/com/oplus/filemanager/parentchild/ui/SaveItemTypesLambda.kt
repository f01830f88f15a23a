/*
 * Stores each category's rowCount, in list order, under the "class_item_type" preference as a
 * string from GsonUtil.toJson2.
 */
package com.oplus.filemanager.parentchild.ui

import app.prefs.putPreference
import app.sidebar.SideCategory
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.GsonUtil

internal fun saveItemTypesLambda(newTypes: MutableList<SideCategory>) {
    // Categories with row counts 2 and 4 give the list [2, 4].
    val mainCategoryList = newTypes.map { it.rowCount }
    val mainCategoryListStr = GsonUtil.toJson2(mainCategoryList)
    MyApplication.getContext().putPreference(
        "class_item_type",
        mainCategoryListStr
    )
}
