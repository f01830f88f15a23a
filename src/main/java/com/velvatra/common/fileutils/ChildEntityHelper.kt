package com.velvatra.common.fileutils

import app.base.BaseFileBean

/**
 * The entries a file opens among, so the viewer can page from it to the ones beside it.
 */
object ChildEntityHelper {
    /**
     * The entries of the list with the same local type as the file, in list order; null when
     * there is no list.
     */
    @JvmStatic
    fun <T : BaseFileBean> getChildEntities(file: BaseFileBean, list: List<BaseFileBean>?): ArrayList<T>? {
        if (list == null) return null
        val result = ArrayList<T>()
        for (item in list) {
            @Suppress("UNCHECKED_CAST")
            if (item.localType == file.localType) result.add(item as T)
        }
        return result
    }
}
