/*
 * Fetches one page of file results from a connected remote device and turns them into beans for
 * the global search list. search reads the key and the device id from the injected FileOperations,
 * requests page + 1 with 20 items, and passes the reply through preHandleResult, which drops
 * hidden entries, wraps the rest in RemoteFileBean and hands them to
 * FileListHelper.applySelection. The cursor overrides return empty values or null, so data arrives
 * only through search. The header and the optional footer share one category code.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.category2.FileListHelper
import app.filemanager.service.FileOperations
import app.state.FileInfo2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import search.detail.SearchUtil

class RemoteFileSearchLoader(
    private val supportSpecialAllTab: Boolean = true,
) : NormalFileSearchLoader(supportSpecialAllTab) {

    /**
     * Resolved once, on first use; if the factory yields null, every later ?. access makes search
     * return an empty list.
     */
    private val remoteApi by lazy {
        LazyResolver.injectFactory<FileOperations>()
    }

    override fun search(): List<BaseFileBean> {
        // A null key returns nothing, but an empty key is still sent to the remote query.
        val mKey = mSearchKey ?: return emptyList()
        val deviceKey = remoteApi?.settings?.deviceId
        // A missing api, missing settings or empty id all end here, so no query runs without a
        // device id.
        if (deviceKey.isNullOrEmpty()) {
            FileLogger.error(TAG, "search device hasn't connected")
            return emptyList()
        }
        // pages are 1-based on the remote side, 20 items per page
        val result = remoteApi?.queryFiles(
            deviceKey,
            mKey,
            page + 1,
            20,
        ) ?: emptyList()
        // A null reply was turned into an empty list above, so preHandleResult always gets a list;
        // the log shows raw and kept counts side by side.
        val handleResult = preHandleResult(result)
        FileLogger.debug(
            TAG,
            "search page:${page + 1} $mKey data:${result.size} result:${handleResult.size}",
        )
        return handleResult
    }

    private fun preHandleResult(result: List<FileInfo2>): List<BaseFileBean> {
        // Filtering happens before wrapping, so a page can be shorter than 20; for example 20 raw
        // entries with 3 hidden give 17 beans.
        val filtered = result.filterNot { info -> info.isHidden }
        val beanList = ArrayList<BaseFileBean>(filtered.size)
        filtered.forEach { info ->
            beanList.add(RemoteFileBean(info))
        }
        // The call's return value is not used; beanList is returned as built here, and the step is
        // skipped when no FileListHelper is injected.
        LazyResolver.injectFactory<FileListHelper>()
            ?.applySelection(beanList, 9, 9, true, true)
        return beanList
    }

    override fun addCategoryHeader(items: ArrayList<BaseFileBean>, showTitle: Boolean): Int {
        // Whatever showTitle is, exactly one item is added, matching the returned count of 1.
        items.add(CategoryFileWrapper(1010000))
        return 1
    }

    override fun addMoreFooter(items: ArrayList<BaseFileBean>, dataSize: Int, startPosition: Int) {
        // items beyond the first five are counted in the "more" footer
        if (dataSize > 5) {
            // For example, dataSize 8 gives a footer with a count of 3, and 5 or fewer adds no
            // footer.
            items.add(MoreFileWrapper(1010000, dataSize - 5))
        }
    }

    override fun getItemKey(item: BaseFileBean): Int? {
        return SearchUtil.getItemHashCode(item, false)
    }

    /**
     * Together with the other cursor overrides and the null from createFromCursor, this means no
     * cursor query feeds this loader.
     */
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

    override fun createFromCursor(
        cursor: Cursor,
        uri: Uri?,
    ): BaseFileBean? {
        return null
    }

    override fun isSupportLabel(): Boolean {
        return false
    }

    override fun isSupportSpecialAllTab(): Boolean = supportSpecialAllTab

    companion object {
        private const val TAG = "RemoteFileSearchLoader"
    }
}
