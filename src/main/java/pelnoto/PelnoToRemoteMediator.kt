/*
 * Fills the local document database from the cloud listing API for Paging's RemoteMediator. Each
 * load asks getDocumentList for one page at the stored offset, writes the items through
 * DriveFileDbHelper and records the refresh time for the source. Failures are sent to tracking by
 * reportLoadFailure and returned as MediatorResult.Error. The offset lives between calls: REFRESH
 * and server failures reset it to 0, and a successful page moves it forward. The companion
 * functions sort error LoadStates into server-busy and network cases.
 */
package pelnoto

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadState
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.paging.RemoteMediator.MediatorResult

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.TrackingUtils
import com.oplus.filemanager.melvirex.utils.ServerException
import com.oplus.filemanager.provider.DriveFileDbHelper

import app.db.entity.DriveFileEntity
import cloud.prilaria.CloudDocumentItem
import pelnoto.PelnoToApi
import app.pelnoto.DocsAuthPrefs

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import retrofit2.HttpException

@OptIn(ExperimentalPagingApi::class)
class PelnoToRemoteMediator(
    private val query: PelnoToQuery,
    private var networkService: PelnoToApi
) : RemoteMediator<Int, DriveFileEntity>() {

    /**
     * Start position of the next request, kept between load calls so an APPEND continues where the
     * previous page ended.
     */
    private var offset = 0

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, DriveFileEntity>
    ): MediatorResult {

        FileLogger.debugWithTag(TAG, "load -> type $loadType")

        try {
            when (loadType) {
                LoadType.REFRESH -> {
                    FileLogger.debugWithTag(TAG, "load -> REFRESH")
                    // A refresh starts again from the first item.
                    offset = 0
                }
                // Pages are only ever added at the end, so prepending ends at once without a
                // request.
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
                LoadType.APPEND -> {
                    // Appending stops only when pages exist but no last item is found; an empty
                    // state still fetches from the current offset.
                    if (state.lastItemOrNull() == null && !state.isEmpty()) {
                        return MediatorResult.Success(endOfPaginationReached = true)
                    }
                }
            }

            FileLogger.debugWithTag(TAG, "load -> start: ${offset}, limit: ${state.config.pageSize}")

            val response = networkService.getDocumentList(
                query.sortType,
                query.asc,
                offset,
                state.config.pageSize,
                query.folderId
            )

            // hasCode marks a failed request; the offset goes back to 0 so the next load starts
            // from the first page.
            if (response.hasCode) {
                FileLogger.infoWithTag(
                    TAG,
                    "load -> isFailed errorCode = ${response.code}, ${response.msg}"
                )
                offset = 0
                return reportLoadFailure(ServerException(response.code, response.msg ?: ""))
            }

            // A response without data counts as a failure and also resets the offset.
            val responseData = response.data ?: run {
                FileLogger.infoWithTag(
                    TAG,
                    "load -> data is null"
                )
                offset = 0
                return reportLoadFailure(ServerException(message = "no data"))
            }

            FileLogger.debugWithTag(
                TAG,
                "load -> response: isLast: ${responseData.isLastPage} offset:${responseData.nextPageOffset}"
            )

            // For example, isLastPage false with nextPageOffset 40 makes the next APPEND request
            // from 40; after the last page the offset returns to 0.
            offset = if (responseData.isLastPage) 0 else responseData.nextPageOffset

            // Rows are written before Success is returned.
            saveCloudDocuments(responseData.lists, loadType)

            // The refresh time is stored per source and only after the page was saved.
            DocsAuthPrefs.saveRefreshTime(query.source, System.currentTimeMillis())

            return MediatorResult.Success(
                endOfPaginationReached = responseData.isLastPage
            )
        } catch (e: IOException) {
            FileLogger.errorWithTagAndThrowable(TAG, "load error", e)
            return reportLoadFailure(e)
        } catch (e: HttpException) {
            FileLogger.errorWithTagAndThrowable(TAG, "load error", e)
            return reportLoadFailure(e)
        }
    }

    /**
     * Sends a drive_file_get_list_fail event with the source and the message (empty when null),
     * then wraps the exception as the Paging error.
     */
    fun reportLoadFailure(e: Exception): MediatorResult.Error {
        val params = HashMap<String, String>()
        params["file_source"] = query.source
        params["error"] = e.message ?: ""
        TrackingUtils.reportMapEvent(MyApplication.getContext(), "drive_file_get_list_fail", params)
        return MediatorResult.Error(e)
    }

    /**
     * Converts the items to entities for query.source and writes them under folderId, passing
     * whether this load is a refresh to updateDocuments.
     */
    fun saveCloudDocuments(list: List<CloudDocumentItem>, loadType: LoadType) {

        val folderId = query.folderId
        FileLogger.debugWithTag(TAG, "saveCloudDocuments folderId:$folderId loadType:$loadType lists:${list.size}")

        val isRefresh = when (loadType) {
            LoadType.REFRESH -> true
            LoadType.PREPEND -> false
            LoadType.APPEND -> false
            else -> false
        }

        // An empty REFRESH deletes the folder's cached documents so stale rows disappear; an empty
        // APPEND or PREPEND writes nothing.
        if (list.isEmpty()) {
            if (isRefresh) {
                // runBlocking holds the calling thread until the database work on the IO
                // dispatcher has finished.
                runBlocking(Dispatchers.IO) {
                    DriveFileDbHelper.deleteDocumentsByParent(query.source, query.folderId)
                }
            }
            return
        }

        runBlocking(Dispatchers.IO) {
            val docsEntityList = list.map { it -> CloudDocumentItem.convert(it, query.source) }
            DriveFileDbHelper.updateDocuments(docsEntityList, query.source, query.folderId, isRefresh)
        }
    }

    companion object LoadStateChecker {
        private const val TAG = "PelnoToRemoteMediator"

        /**
         * True only for a ServerException with code 10013 or 12013; other codes, other exception
         * types and non-error states give false.
         */
        fun isServerBusyError(loadState: LoadState): Boolean {
            if (loadState !is LoadState.Error) return false

            val exception = loadState.error
            if (exception is ServerException && exception.code == 10013) {
                return true
            }
            if (exception is ServerException && exception.code == 12013) {
                return true
            }
            return false
        }

        /**
         * True for any error state caused by a ServerException or an IOException, so server-busy
         * errors match here too, while an HttpException does not.
         */
        fun isNetworkError(loadState: LoadState): Boolean {
            return (loadState is LoadState.Error
                    && (loadState.error is ServerException || loadState.error is IOException))
        }

    }

}
