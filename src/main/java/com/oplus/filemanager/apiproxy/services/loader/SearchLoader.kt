/*
 * Base class for one search source, with runSearch as the fixed sequence every subclass follows.
 * That sequence is: skip a null or empty keyword, ask isSupport, record keyword and type, call
 * search, pass its list to collectResults, then write resultCode into the shared SearchResultData.
 * isIgnoredPath is a helper that subclasses can use to drop paths under configured ignored
 * directories.
 */
package com.oplus.filemanager.apiproxy.services.loader

import android.content.ContentResolver
import android.content.Context
import android.text.TextUtils
import app.base.BaseFileBean
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.Logger2
import search.result.SearchResultData
import app.animation.CategoryHelper
import app.animation.VolumeEnvironment
import java.util.Locale

/**
 * 搜索加载器
 */
abstract class SearchLoader(val context: Context) {
    companion object {
    }

    /**
     * Resolved once per instance and prepended to every ignored directory entry.
     */
    val ignoredPrefix: String by lazy {
        VolumeEnvironment.resolveExternalSdDir(context)
    }

    val ignoredDirs by lazy {
        CategoryHelper.loadIgnoredPaths(context, 3)
    }

    /**
     * Written into the shared result after every supported run, so a subclass changes what
     * SearchDocLoader reports by changing this value.
     */
    var resultCode = 200
    var keyword: String? = null
        private set
    var fileType: Int = 0
        private set

    /**
     * 是否需要过滤的目录
     */
    fun isIgnoredPath(path: String?): Boolean {
        // Only paths whose type code is 512 are checked; every other type returns false and is
        // never ignored.
        if (FileTypeHelper.getFileType(path) == 512) {
            if (TextUtils.isEmpty(path)) {
                Logger2.w("SearchLoader", "isIgnoredPath path is empty")
                return true
            }

            val ignoreList = ignoredDirs
            if (ignoreList != null) {
                val locale = Locale.getDefault()
                val length = ignoreList.size()
                // The match is a case-insensitive substring test. With prefix "/sd" and entry
                // "/Tmp", any path whose lowercase form contains "/sd/tmp" is ignored.
                for (i in 0 until length) {
                    val ignorePath = "$ignoredPrefix${ignoreList.get(i)}"
                    if (path?.lowercase(locale)?.contains(ignorePath.lowercase(locale)) == true) {
                        Logger2.v("SearchLoader", "isIgnoredPath path = $path")
                        return true
                    }
                }
            }
            return false
        } else {
            Logger2.w("SearchLoader", "isIgnoredPath file isn't txt")
            return false
        }
    }

    fun runSearch(
        contentResolver: ContentResolver,
        keyword: String?,
        fileType: Int,
        searchResult: SearchResultData
    ) {
        // A null or empty keyword skips the source entirely and leaves the limit untouched.
        if (!keyword.isNullOrEmpty()) {
            if (!isSupport(keyword, fileType)) {
                Logger2.e("SearchLoader", "handleDortaVan not support search!!")
                return
            }

            // The keyword and type are stored only after isSupport passes, so a rejected call
            // keeps the previous values.
            this.keyword = keyword
            this.fileType = fileType

            val searchList = search(contentResolver, keyword, fileType)
            collectResults(searchList, searchResult)
            searchResult.setLimit(resultCode)
        }
    }

    abstract fun search(
        contentResolver: ContentResolver,
        keyword: String,
        fileType: Int
    ): List<BaseFileBean>

    abstract fun isSupport(keyword: String, fileType: Int): Boolean

    abstract fun collectResults(list: List<BaseFileBean>, searchResult: SearchResultData)
}
