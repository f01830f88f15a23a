/*
 * Searches a connected remote device for files that match a keyword and file type, and turns each
 * hit into a RemoteFileBean. SearchLoader.runSearch drives it in a fixed order: isSupport reads
 * the device id into deviceName, search runs the remote queries, and collectResults feeds the
 * beans into the shared SearchResultData. search looks up the device id again itself and runs one
 * parallel query per filter suffix of the file type. It then merges the answers, drops directories
 * and removes duplicate paths. If the file operations factory resolves to null, the device counts
 * as not connected.
 */
package com.oplus.filemanager.apiproxy.services.loader

import android.content.ContentResolver
import android.content.Context
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.category2.FileListHelper
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.apiproxy.services.utils.SearchFileType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import app.filemanager.service.FileOperations
import app.state.FileInfo2
import search.result.SearchResultData

/**
 * 远端文件搜索实现
 */
class RemoteFileSearchMethodImpl(context: Context) : SearchLoader(context) {

    companion object {
    }

    /**
     * Resolved once, on first use. A null factory makes both isSupport and search see an empty
     * device id.
     */
    private val remoteApi by lazy { LazyResolver.injectFactory<FileOperations>() }
    var deviceName = ""
        private set

    override fun search(contentResolver: ContentResolver, keyword: String, fileType: Int): List<BaseFileBean> {

        // The device id is read again here instead of reusing deviceName, so an empty id returns
        // an empty list without any remote query.
        val device = remoteApi?.getSettings()?.deviceId ?: ""
        if (device.isNotEmpty()) {
            val searchResult =
                searchByKeywords(device, keyword, SearchFileType.getFilterSuffixList(fileType))
            Logger2.d(
                "RemoteFileSearchMethodImpl",
                "search $keyword type:$fileType result size:${searchResult.size}"
            )
            val searchBeans = arrayListOf<RemoteFileBean>()
            for (fileInfo in searchResult) {
                searchBeans.add(RemoteFileBean(fileInfo))
            }
            return searchBeans
        } else {
            Logger2.e("RemoteFileSearchMethodImpl", "handleSearch device hasn't connected")
            return listOf()
        }
    }

    override fun isSupport(keyword: String, fileType: Int): Boolean {
        deviceName = remoteApi?.getSettings()?.deviceId ?: ""
        if (deviceName.isEmpty()) {
            Logger2.e("RemoteFileSearchMethodImpl", "isSupport device hasn't connected")
            return false
        }
        return true
    }

    override fun collectResults(list: List<BaseFileBean>, searchResult: SearchResultData) {
        // Only RemoteFileBean entries survive the filter; beans of any other type in the list are
        // dropped before selection and before being added.
        val beanList = list.filterIsInstance<RemoteFileBean>().toMutableList<BaseFileBean>()
        LazyResolver.injectFactory<FileListHelper>()?.applySelection(
            beanList,
            9,
            9,
            true,
            true
        )
        searchResult.addTitleFuzzyItems(beanList)
    }

    private fun searchByKeywords(
        deviceName: String,
        keyword: String,
        keywords: List<String>
    ): List<FileInfo2> {
        // A file type with no filter suffixes issues no remote query at all.
        if (keywords.isEmpty()) {
            return listOf()
        }
        val searchResultList = arrayListOf<FileInfo2>()
        runBlocking {
            val deferredList = keywords.map { value ->
                val realSearchKeyword = "*${keyword}*${value}"
                // Each suffix query runs concurrently on the IO dispatcher, while runBlocking
                // holds the calling thread until every query is done.
                async(Dispatchers.IO) {
                    (remoteApi?.queryFiles(deviceName, realSearchKeyword, 1, 10) as? List<FileInfo2>) ?: listOf()
                }
            }

            // Results are awaited in suffix order, so merged hits stay grouped by suffix; a
            // failing query rethrows here and escapes runBlocking.
            for (deferred in deferredList) {
                val result = deferred.await()
                searchResultList.addAll(result)
            }
        }

        // distinctBy keeps the first entry for each path, so a file matched by two suffixes
        // appears once.
        return searchResultList.filter { !it.isDirectory }
            .distinctBy { it.path }
    }
}
