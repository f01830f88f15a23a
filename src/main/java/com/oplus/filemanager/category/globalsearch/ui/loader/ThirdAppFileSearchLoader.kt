/*
 * Searches an injected DmpSearchApi for third-app documents matching the key and returns them as
 * ThirdAppFileWrapper items for the global search list. search returns early on a null or empty
 * key, a closed switch or a missing API; otherwise it wraps each result, then
 * removeUninstalledAppResults drops results from listed packages that are not installed and asks
 * trigIndexDelete to remove their index entries. So one search call can also delete index entries.
 * The cursor overrides return empty values, and the header and footer share one category code.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import app.base.BaseFileBean
import app.base.ThirdAppFileWrapper
import app.search.result.IndexOperationResult
import com.velvatra.common.MyApplication
import com.velvatra.common.bean.SearchIndexBean
import com.velvatra.common.bean.SearchResultBean
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PackageUtils
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import dmp.DmpSearchApi
import search.detail.SearchUtil

class ThirdAppFileSearchLoader(
    var supportSpecialAllTab: Boolean = true,
) : GlobalSearchLoader() {

    /**
     * Checks run in order key, switch, API; each failure returns an empty list before any index
     * call is made.
     */
    override fun search(): List<ThirdAppFileWrapper> {
        val searchKey = mSearchKey ?: return emptyList()
        if (searchKey.isEmpty()) {
            return emptyList()
        }
        if (!isOpenThirdAppSearchSwitch()) {
            return emptyList()
        }
        // Unlike the remote loader, page is passed unchanged, with no + 1.
        val results = LazyResolver.injectFactory<DmpSearchApi>()
            ?.search(searchKey, page)
            ?: return emptyList()
        // Each SearchResultBean becomes one wrapper, in the same order as the results.
        val wrapperList = ArrayList<ThirdAppFileWrapper>(results.size).apply {
            results.forEach { bean -> add(wrapResult(bean)) }
        }
        // Filtering can shorten the page and delete index entries as a side effect.
        val filtered = removeUninstalledAppResults(wrapperList)
        FileLogger.debug(
            TAG,
            "search $searchKey page $page result size : ${filtered.size}, result ${filtered.map { it.displayName }}",
        )
        return filtered
    }

    override fun createFromCursor(
        cursor: Cursor,
        uri: Uri?,
    ): BaseFileBean? {
        return null
    }

    override fun isSupportLabel(): Boolean {
        return false
    }

    /**
     * Same key scheme as the remote loader: SearchUtil with false as the second argument.
     */
    override fun getItemKey(item: BaseFileBean): Int? {
        return SearchUtil.getItemHashCode(item, false)
    }

    override fun getUri(): Uri {
        return Uri.EMPTY
    }

    override fun getProjection(): Array<String> {
        return emptyArray()
    }

    override fun getSelection(): String {
        return ""
    }

    override fun getSortOrder(): String {
        return ""
    }

    /**
     * The flag is a var, so each call reads its current value, which may have changed after
     * construction.
     */
    override fun isSupportSpecialAllTab(): Boolean {
        return supportSpecialAllTab
    }

    private fun wrapResult(result: SearchResultBean): ThirdAppFileWrapper {
        return ThirdAppFileWrapper(result)
    }

    /**
     * A result is removed only when its source package is one of the listed packages and that
     * package is not installed. Results from any other package are kept whether or not it is
     * installed. Each removed result also has its index entry deleted.
     */
    private fun removeUninstalledAppResults(list: List<ThirdAppFileWrapper>): List<ThirdAppFileWrapper> {
        // 只处理微信、阿里钉、飞书，qq 等
        val suspectedUninstallAppList = listOf(
            "com.tencent.mobileqq",
            "com.tencent.mm",
            "com.tencent.wework",
            "com.alibaba.android.rimet",
            "com.ss.android.lark",
        )

        // Installation is checked once per listed package per call, not per result; if two of the
        // five are missing, only results from those two are removed.
        val pendingRemoveList = suspectedUninstallAppList.filter { packageName ->
            !PackageUtils.isPackageInstalled(MyApplication.getContext(), packageName)
        }
        // partition keeps the original order in both lists; results whose source package is not in
        // pendingRemoveList stay in restList.
        val (removeList, restList) = list.partition { bean ->
            pendingRemoveList.contains(bean.getSourcePackage())
        }
        // Delete outcomes are ignored: a result is dropped from the list even when its index
        // delete fails.
        removeList.forEach { wrapper ->
            trigIndexDelete(wrapper.getIdentification())
        }
        return restList
    }

    /**
     * Returns true only when the API is injected and deleteDocument reports success; otherwise it
     * logs and returns false.
     */
    fun trigIndexDelete(identification: String): Boolean {
        val indexBean = SearchIndexBean(identification)
        // Without an injected API nothing is deleted.
        val dmpApi = LazyResolver.injectFactory<DmpSearchApi>() ?: run {
            FileLogger.info(TAG, "trigIndexInsert null, return false")
            return false
        }
        val result = dmpApi.deleteDocument(indexBean)
        return if (result.isSuccess) {
            FileLogger.info(TAG, "trigIndexDelete delete index result $result")
            true
        } else {
            // On failure, the error code and its description from IndexOperationResult are both
            // logged before returning false.
            val errMsg = IndexOperationResult.describeError(result.errorCode)
            val errCode = result.errorCode
            FileLogger.error(
                TAG,
                "trigIndexDelete deleteDocument $indexBean err, errorCode $errCode, errorMsg: $errMsg",
            )
            false
        }
    }

    override fun addCategoryHeader(items: ArrayList<BaseFileBean>, showTitle: Boolean): Int {
        // Exactly one header item is added, matching the returned count of 1.
        items.add(CategoryFileWrapper(2057))
        return 1
    }

    override fun addMoreFooter(items: ArrayList<BaseFileBean>, dataSize: Int, startPosition: Int) {
        // items beyond the first five are counted in the "more" footer
        if (dataSize > 5) {
            // For example, dataSize 12 gives a count of 7, and 5 or fewer adds no footer.
            items.add(
                MoreFileWrapper(2057, dataSize - 5),
            )
        }
    }

    companion object {
        private const val TAG = "ThirdAppFileSearchLoader"
    }
}
