/*
 * Loads pages of cloud documents from a DriveRepository into CloudDocsStore, acting as a Paging
 * RemoteMediator over CloudDocItem. load takes its offset from the number of items already held in
 * the PagingState. It fetches a page for the query's category, order and folder, saves it through
 * saveCloudDocuments and records the last refresh time. The response's isLast flag becomes the
 * end-of-pagination flag. Server failures, missing data, IOException and HttpException all become
 * MediatorResult.Error through toErrorResult, which also reports a failure event.
 */
package com.oplus.filemanager.melvirex.source

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadState
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator

import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.SettingsUtils
import com.oplus.filemanager.melvirex.utils.DriveUtils
import com.oplus.filemanager.melvirex.utils.ServerException

import database.CloudDocsStore
import entity.CloudDocItem
import model.DocumentItem
import repository.DriveRepository

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers

import retrofit2.HttpException

private const val TAG = "PelnoToRemoteMediator"

@OptIn(ExperimentalPagingApi::class)
class PelnoToRemoteMediator(private val query: CloudQuery, var networkService: DriveRepository) :
    RemoteMediator<Int, CloudDocItem>() {
    companion object {
        /**
         * Only Error states can be retryable, and only for ServerException or IOException. An
         * HttpException error returns false, as does any loading or not-loading state.
         */
        fun isRetryable(loadState: LoadState): Boolean {
            if (loadState is LoadState.Error) {
                val error = loadState.error
                return error is ServerException || error is IOException
            }
            return false
        }
    }

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, CloudDocItem>
    ): MediatorResult {
        Logger.d(TAG, "load -> type $loadType")
        try {
            when (loadType) {
                // Refresh falls through to fetch from offset zero.
                LoadType.REFRESH -> {
                }
                LoadType.PREPEND -> {
                    //no more data
                    return MediatorResult.Success(true)
                }
                LoadType.APPEND -> {
                    // A non-empty state whose lastItemOrNull() is null ends appending; an empty state still
                    // fetches.
                    if (!state.isEmpty() && state.lastItemOrNull() == null) {
                        return MediatorResult.Success(true)
                    }
                }
            }

            // Flattens every loaded page into one list, whose size serves as the append offset.
            val pagers = ArrayList<CloudDocItem>().apply {
                state.pages.forEach { page ->
                    addAll(page.data)
                }
            }
            // The offset is zero on refresh, otherwise the number of items already held across all
            // pages, e.g. two loaded pages of 20 items give an offset of 40.
            val offset = if (loadType == LoadType.REFRESH) 0 else pagers.size
            val metaDataResult = networkService.getFileList(
                query.category,
                query.orderType,
                offset,
                state.config.pageSize,
                query.folderId
            )

            // A failed response becomes an error carrying the server code and message, or an empty
            // message if there is none.
            if (metaDataResult.isFailed()) {
                return toErrorResult(ServerException(metaDataResult.getCode(), metaDataResult.getMsg() ?: ""))
            }

            // A successful response with no data is still treated as an error.
            val data = metaDataResult.getData() ?: return toErrorResult(ServerException(msg = "no data"))
            Logger.d(TAG, "load -> response: isLast: ${data.isLast} offset:${data.offset}")
            saveCloudDocuments(data.documents, pagers, loadType)
            // The refresh time is stored after any successful fetch, appends included.
            DriveUtils.saveLastRefreshTime(query.source, System.currentTimeMillis())
            return MediatorResult.Success( endOfPaginationReached = data.isLast)
        } catch (error: IOException) {
            Logger.e(TAG, "load error", error)
            return toErrorResult(error)
        } catch (error: HttpException) {
            Logger.e(TAG, "load error", error)
            return toErrorResult(error)
        }
    }

    /**
     * Reports a drive_file_get_list_fail event tagged with the query source and the exception
     * message, or an empty string if the message is null. It then wraps the same exception in
     * MediatorResult.Error.
     */
    fun toErrorResult(e: Exception):MediatorResult.Error {
        SettingsUtils.reportEvent(
            AppContext.getContext(),
            "drive_file_get_list_fail",
            HashMap<String, String>()
                .apply {
                    put("file_source", query.source)
                    put("error", e.message ?: "")
                }
        )
        return MediatorResult.Error(e)
    }

    /**
     * Writes the fetched documents to CloudDocsStore for the query's source and folder, blocking
     * on the IO dispatcher until the store call returns.
     */
    fun saveCloudDocuments(
        list: List<DocumentItem>,
        pagers: List<CloudDocItem>,
        loadType: LoadType,
    ) {
        var folderId = query.folderId

        Logger.d(
            TAG,
            "saveCloudDocuments folderId:$folderId loadType:$loadType lists:${list.size}"
        )
        val loadRefresh = loadType == LoadType.REFRESH
        // An empty page on refresh deletes the stored documents for this source and folder, so a
        // folder emptied on the server is emptied locally. An empty append leaves the store
        // untouched.
        if (list.isEmpty()) {
            if (loadRefresh){
                runBlocking(Dispatchers.IO) {
                    CloudDocsStore.deleteDocuments(query.source, query.folderId)
                }
            }

            return
        }
        // Each DocumentItem is converted with the query source, and the refresh flag is passed
        // along so the store can tell a refresh batch from an appended one.
        runBlocking(Dispatchers.IO) {
            CloudDocsStore.saveDocuments(
               list.map { DocumentItem.toCloudDocItem(it, query.source) },
                query.source,
                query.folderId,
                loadRefresh
            )

        }
    }
}
