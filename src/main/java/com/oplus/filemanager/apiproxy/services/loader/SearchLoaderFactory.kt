/*
 * Every category value, "doc" or any other, gets a new SearchDocLoader instance, logged before it
 * is returned as a CursorQueryLoader.
 */
package com.oplus.filemanager.apiproxy.services.loader

import android.content.Context
import com.velvatra.common.utils.Logger2

/**
 * 搜索加载器工厂
 */
object SearchLoaderFactory {
    @JvmStatic
    fun getSearchLoader(context: Context, categoryType: String) : CursorQueryLoader {
       val loader = when(categoryType) {
           "doc" -> SearchDocLoader(context)
           else ->  SearchDocLoader(context)
       }

        Logger2.d("SearchLoaderFactory", "getSearchLoader category:$categoryType -> loader:${loader}")
        return loader
    }
}
