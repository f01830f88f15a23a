/*
 * Runs several search loaders at the same time and folds their results into one result.
 * loadInBackground blocks on loadConcurrently, which starts one coroutine per child loader through
 * loadSingle, waits for all of them and passes the results to mergeResults. Results are merged in
 * the order of the loaders list. processThirdAndDriveEmpty runs first and may rewrite the
 * LocalMixLoader result's sub-list before it is copied. The search key and page come from this
 * loader's own state, and onDestroy passes teardown on to every child loader.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import filemanager.loader.UriLoadResult
import com.oplus.filemanager.category.globalsearch.bean.SearchResultSubList
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

class MixSearchLoader(val loaders: List<GlobalSearchLoader>) : GlobalSearchLoader() {
    override fun loadInBackground(): GlobalSearchViewModel.GlobalSearchResult {
        return loadConcurrently()
    }

    /**
     * This loader builds no rows of its own, since its results come from merging the child
     * loaders, so this hook and the query hooks below return empty values.
     */
    override fun createFromCursor(cursor: Cursor, mUri: Uri?): BaseFileBean? {
        return null
    }

    override fun getUri(): Uri {
        return Uri.EMPTY
    }

    override fun getSelection(): String {
        return ""
    }

    override fun getProjection(): Array<String> {
        return emptyArray()
    }

    override fun getSortOrder(): String {
        return ""
    }

    /**
     * The combined result has an empty item list in its UriLoadResult, and its itemList holds
     * every loader's items end to end. Its size is the size of the last non-null result with a
     * size, not a sum; for example, sizes 10 then 4 give 4.
     */
    private fun mergeResults(results: List<GlobalSearchViewModel.GlobalSearchResult?>): GlobalSearchViewModel.GlobalSearchResult {
        val resultHashMap = HashMap<Any, BaseFileBean>()
        val loaderSubList = SearchResultSubList()
        var resultSize = 0

        val allResultData = mutableListOf<BaseFileBean>()
        // This must run before the loop below so that any rewritten allItems of the LocalMixLoader
        // result is what gets appended into the merged sub-list.
        processThirdAndDriveEmpty(results)
        results.forEach { result ->
            result?.size?.let {
                resultSize = it
            }
            val resultList = result?.itemList ?: emptyList()
            allResultData.addAll(resultList)
            appendSubList(loaderSubList, result?.subList)
            // If two loaders report the same key, the later loader's item replaces the earlier
            // one.
            resultHashMap.putAll(result?.uriLoadResult?.resultMap ?: emptyMap())
        }
        return GlobalSearchViewModel.GlobalSearchResult(
            UriLoadResult(ArrayList<BaseFileBean>(), resultHashMap)
        ).apply {
            size = resultSize
            subList = loaderSubList
            // The title and position come from this loader's own search key and page, not from any
            // child result.
            this.title = mSearchKey
            itemList = allResultData
            position = page
        }
    }

    private fun loadConcurrently(): GlobalSearchViewModel.GlobalSearchResult {
        val start = System.currentTimeMillis()
        FileLogger.warnWithTag(TAG, "loadInBackground concurrent start ")
        // runBlocking holds the calling thread until every child loader finishes. The IO
        // dispatcher lets the loaders' blocking queries run in parallel.
        return runBlocking(Dispatchers.IO) {
            val loaderResultList = loaders.map { loader ->
                async {
                    // This raises the priority of whichever IO worker thread runs this loader's
                    // search.
                    Thread.currentThread().priority = Thread.MAX_PRIORITY
                    loadSingle(loader)
                }
            }
            // awaitAll returns results in the same order as the loaders list, which fixes the
            // merge order. If any child throws, the failure propagates out of runBlocking instead
            // of producing a merged result.
            val resultList = loaderResultList.awaitAll()
            mergeResults(resultList)
        }.also {
            FileLogger.debugWithTag(
                TAG,
                "loadInBackground concurrent deltaTime ${System.currentTimeMillis() - start} page $page result.allResultData size ${it.itemList.size}"
            )
        }
    }

    private suspend fun loadSingle(loader: GlobalSearchLoader): GlobalSearchViewModel.GlobalSearchResult? {
        // A null search key is not forwarded, so the child keeps whatever key it already had.
        mSearchKey?.let {
            loader.setSearchKey(it)
        }
        if (loader is LocalMixLoader) {
            loader.setParentLoader(this)
        }
        val searchResult = loader.loadInBackground()
        // For LocalMixLoader results, the reported size is replaced by the actual item count, so
        // mergeResults sees the number of items really returned.
        if (loader is LocalMixLoader && searchResult != null) {
            searchResult.size = searchResult.itemList.size
        }
        return searchResult
    }

    /**
     * This copies every bucket except relatedItems from one loader's sub-list into the shared
     * accumulator. A null sub-list is skipped.
     */
    private fun appendSubList(searchResult: SearchResultSubList, loaderSubList: SearchResultSubList?) {
        if (loaderSubList == null) {
            FileLogger.infoWithTag(TAG, "processLoaderSubList loaderSubList null, return")
            return
        }
        searchResult.allItems.addAll(loaderSubList.allItems)
        searchResult.pendingItems.addAll(loaderSubList.pendingItems)
        searchResult.sourceItems.addAll(loaderSubList.sourceItems)
        searchResult.documentItems.addAll(loaderSubList.documentItems)
        searchResult.apkItems.addAll(loaderSubList.apkItems)
        searchResult.audioItems.addAll(loaderSubList.audioItems)
        searchResult.videoItems.addAll(loaderSubList.videoItems)
        searchResult.otherItems.addAll(loaderSubList.otherItems)
        searchResult.compressedItems.addAll(loaderSubList.compressedItems)
        searchResult.extraItems.addAll(loaderSubList.extraItems)
    }

    private fun processThirdAndDriveEmpty(results: List<GlobalSearchViewModel.GlobalSearchResult?>) {
        // Results are matched by their path against loader class names. A missing or null result
        // counts as empty, because isNullOrEmpty is true on null.
        val thirdEmpty = results.find { it?.path == ThirdAppFileSearchLoader::class.java.name }?.itemList.isNullOrEmpty()
        val driveEmpty = results.find { it?.path == DriveFileSearchLoader::class.java.name }?.itemList.isNullOrEmpty()
        val remoteEmpty = results.find { it?.path == RemoteFileSearchLoader::class.java.name }?.itemList.isNullOrEmpty()
        // Only when all three remote-style sources are empty is the local result's allItems
        // replaced by its relatedItems. If relatedItems is null, allItems is left cleared.
        if (thirdEmpty && driveEmpty && remoteEmpty) {
            val localMixLoader = results.find { it?.path == LocalMixLoader::class.java.name }
            localMixLoader?.subList?.allItems?.clear()
            localMixLoader?.subList?.relatedItems?.let { relatedItems ->
                localMixLoader.subList?.allItems?.addAll(relatedItems)
            }
            FileLogger.warnWithTag(TAG, "processThirdAndDriveEmpty use allTableAllFiles replace allTableFiles ${localMixLoader?.subList?.allItems}")
        }
    }

    override fun onDestroy() {
        FileLogger.infoWithTag(TAG, "onDestroy")
        super.onDestroy()
        // The child loaders are destroyed after this loader's own teardown.
        loaders.forEach {
            it.onDestroy()
        }
    }


    companion object {
        const val TAG = "MixSearchLoader"
    }
}
