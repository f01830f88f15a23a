/*
 * Adapts a remote documents service to the PelnoToApi operations the app calls: authorization,
 * paged listing and search, rename and delete, and export followed by download. Each method calls
 * one or more TencentDocsApi endpoints and catches thrown errors. It then turns the service's code
 * and msg into a Boolean and String pair, a BaseResponse or DocumentPageData holding
 * CloudDocumentItem entries. Exporting runs in order: start an async export, poll its progress by
 * operation id until a URL appears, then fetch that URL with doGet and write the body to disk,
 * reporting failures through the DocumentDownloadListener. The only state shared between calls is
 * the WorkStateHolder handed to each download, which clearCache stops.
 */
package tencent.drive

import app.base.DriveFileWrapper
import pelnoto.PelnoToApi
import app.pelnoto.writeFileToDisk
import app.pelnoto.NetworkErrorFilter
import app.pelnoto.doGet
import app.pelnoto.WorkStateHolder
import app.docs.TencentDocsApi
import app.download2.DocumentDownloadListener
import app.model.AuthorizationPath
import app.model.BaseResponse
import cloud.prilaria.AuthorizationData
import cloud.prilaria.CloudDocumentItem
import cloud.prilaria.DocumentPageData
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.melvirex.data.model.tencent.AsyncExportFileRequest
import com.oplus.filemanager.melvirex.data.model.tencent.BaseFileItem
import com.oplus.filemanager.melvirex.data.model.tencent.BatchDeleteRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DeleteFileRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DeleteFolderRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentFilterRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentListItem
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentListsResponse
import com.oplus.filemanager.melvirex.data.model.tencent.ExportFileProcessRequest
import com.oplus.filemanager.melvirex.data.model.tencent.RenameFileRequest
import com.oplus.filemanager.melvirex.data.model.tencent.RenameFolderRequest
import com.oplus.filemanager.melvirex.data.model.tencent.SearchListItem
import com.oplus.filemanager.melvirex.data.model.tencent.SearchListResp
import com.oplus.filemanager.melvirex.data.model.tencent.SearchRequest
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Implements PelnoToApi over TencentDocsApi. Most calls turn thrown errors into default results
 * instead of propagating them.
 */
internal class TencentFileDriveRepository(private val service: TencentDocsApi) : PelnoToApi {

    companion object {
        private const val TAG = "TencentFileDriveRepository"

        /**
         * Batch deletes are sent in chunks of at most this many entries, so 250 entries go out as
         * three requests of 99, 99 and 52.
         */
        private const val BATCH_LIST_SIZE = 99
        private const val COMMAND_BATCH_DELETE = "BATCH_DELETE"
        private const val DATA_TYPE_ORIGIN = "origin"
        private const val CHECK_AUTH_REDIRECT_URI =
            "https://docs-test.example/mobile-third-doc/login"
    }

    /**
     * Passed to doGet for each download and stopped by clearCache, so one holder is shared by all
     * downloads this repository starts.
     */
    private val downloadManager: WorkStateHolder = WorkStateHolder()

    /**
     * A thrown error, a null response or missing data all yield false rather than an exception.
     */
    override suspend fun checkAuthorizationState(): Boolean {
        val response = try {
            service.getAuthInfo()
        } catch (e: Throwable) {
            null
        }
        val data = response?.data
        Logger2.debugWithTag(TAG, "checkAuthorizationState data = $data")
        return data?.auth ?: false
    }

    /**
     * A thrown error becomes an unauthorized result with an empty URL, while a successful call
     * whose data is null returns null, so callers get null only in that second case.
     */
    override suspend fun getLoginUrl(): AuthorizationData? {
        val data = try {
            service.checkAuth(CHECK_AUTH_REDIRECT_URI).data
        } catch (e: Throwable) {
            AuthorizationPath(false, "")
        }
        return if (data != null) AuthorizationData(data.auth, data.authUrl) else null
    }

    override suspend fun saveAuthorizationResult(
        code: String,
        state: String
    ): Pair<Boolean, String> {
        Logger2.debugWithTag(TAG, "saveAuthorizationResult state = $state")
        // success is true only when the callback answers with code 0; a thrown error leaves the
        // defaults, false and an empty message.
        var success = false
        var msg = ""
        try {
            val response = service.authCallback(code, state)
            msg = response.msg ?: ""
            success = response.code == 0
            Logger2.infoWithTag(TAG, "saveAuthorizationResult error $msg")
        } catch (_: Throwable) {
            // Do nothing
        }
        return Pair(success, msg)
    }

    /**
     * True needs both code 0 and the exact msg "success"; a thrown error gives false with the
     * exception message.
     */
    override suspend fun cancelAuth(): Pair<Boolean, String> {
        return try {
            val response = service.clearAuth()
            Logger2.debugWithTag(TAG, "cancelAuth -> response = $response")
            Pair(
                response.code == 0 && response.msg == "success",
                response.msg ?: ""
            )
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "cancelAuth -> error cause ${e.message}")
            Pair(false, e.message ?: "")
        }
    }

    /**
     * Unlike the other auth calls, the caught error is returned inside AuthorizationData so the
     * caller can see the cause; a null response or null data yields false with an empty URL.
     */
    override suspend fun getAuthInfo(): AuthorizationData {
        var throwable: Throwable? = null
        val info = try {
            service.buildAuthUrl()
        } catch (e: Throwable) {
            throwable = e
            null
        }

        val authInfo = info?.data
        if (authInfo == null) {
            return AuthorizationData(false, "", throwable)
        }

        return AuthorizationData(authInfo.auth, authInfo.authUrl, throwable)
    }

    suspend fun getAccessToken(code: String?): String? = ""

    override fun clearCache() {
        downloadManager.stop()
    }

    override suspend fun getDocumentList(
        sortType: String,
        asc: Int,
        start: Int,
        limit: Int,
        folderId: String?
    ): BaseResponse<DocumentPageData> {
        // The response keeps its default code and msg unless the call succeeds, because
        // setCodeAndMsg runs only on that path.
        val response = BaseResponse<DocumentPageData>()
        val data = DocumentPageData()
        val filterRequest = DocumentFilterRequest(
            start = start,
            limit = limit,
            folderID = folderId ?: "",
            sortType = sortType,
            asc = asc
        )
        val result = try {
            val resp = service.filterDocuments(filterRequest)
            response.setCodeAndMsg(resp.code, resp.msg)
            resp.data
        } catch (_: Throwable) {
            // On a thrown error this empty DocumentListsResponse still fills the page below, while
            // a null data from a successful call leaves DocumentPageData at its defaults.
            DocumentListsResponse()
        }
        result?.let {
            // Each item takes the requested folder id, or an empty string when none was given.
            data.lists = it.list.map { item -> item.toDocumentItem(folderId) }
            // A next offset of 0 marks the last page; a next of 40 marks more items and is stored
            // as the next page offset.
            data.isLastPage = (it.next == 0)
            data.nextPageOffset = it.next
        }
        response.data = data
        return response
    }

    override suspend fun searchFile(keyWord: String?, page: Int): DocumentPageData? {
        val data = DocumentPageData()
        // A null keyword is searched as an empty string.
        val request = SearchRequest.forPage(keyWord ?: "", page)
        val result = try {
            val resp = service.search(request)
            resp.data
        } catch (e: Throwable) {
            Logger2.warnWithTagAndThrowable(TAG, "searchFile error", e)
            SearchListResp()
        }
        // On a thrown error the empty SearchListResp still yields a page; the end of results comes
        // from hasMore here, not from next as in getDocumentList.
        result?.let {
            val items = ArrayList<CloudDocumentItem>()
            for (item in it.list) {
                // Search results carry no folder, so each item gets an empty folder id.
                items.add(item.toSearchItem(""))
            }
            data.lists = items
            data.isLastPage = !it.hasMore
            data.nextPageOffset = it.next
        }
        return data
    }

    override suspend fun exportAndDownload(
        fileId: String,
        localPath: String,
        format: String,
        listener: DocumentDownloadListener
    ) {
        // Records that the listener already heard about a failed request, so the null checks below
        // don't report a second error for it.
        var hasError = false
        val asyncResponse = try {
            val request = AsyncExportFileRequest(fileId, null)
            val response = service.asyncExportFile(request)
            response.data
        } catch (e: Throwable) {
            hasError = true
            if (NetworkErrorFilter.isNetworkException(e)) {
                listener.onError(DocumentDownloadErrorCode.networkError().description(e.message))
            } else {
                listener.onError(DocumentDownloadErrorCode.requestFailed().description(e.message))
            }
            null
        }
        if (asyncResponse == null) {
            if (!hasError) {
                listener.onError(DocumentDownloadErrorCode.noDownloadUrl())
            }
            return
        }
        val operationId = asyncResponse.operationId
        // Without an operation id the export can't be polled, so it is reported like a missing
        // download URL.
        if (operationId.isNullOrEmpty()) {
            if (!hasError) {
                listener.onError(DocumentDownloadErrorCode.noDownloadUrl())
            }
            return
        }
        var url = ""
        try {
            // Poll for download status
            var isDownloading = true
            var downloadPollCount = 1
            // The counter starts at 1 and the loop stops before 10, so at most nine status
            // requests are made, each followed by a one second delay.
            while (downloadPollCount < 10 && isDownloading) {
                val dlReq = ExportFileProcessRequest(fileId, operationId)
                // A failed status request is swallowed and only uses up one of the nine attempts.
                val dlResp = try {
                    val r = service.exportProcessFile(dlReq)
                    r.data
                } catch (_: Throwable) {
                    null
                }
                // Only a finished export, progress 100 with a non-empty URL, ends the loop; the
                // one second delay still runs once after that success.
                if (dlResp != null && dlResp.progress == 100 && dlResp.url.isNotEmpty()) {
                    url = dlResp.url
                    isDownloading = false
                }
                delay(1000)
                downloadPollCount++
            }
        } catch (e: Throwable) {
            // Cancellation from delay is rethrown so the coroutine stops; any other error is
            // reported as an export failure.
            if (e is CancellationException) throw e
            listener.onError(DocumentDownloadErrorCode.exportFailed().description(e.message))
        }
        // Download the file from url
        if (url.isEmpty()) {
            // Reached when no attempt produced a URL, for example when all nine polls saw progress
            // below 100.
            listener.onError(DocumentDownloadErrorCode.noDownloadUrl())
            return
        }
        downloadFile(url, localPath, listener)
    }

    /**
     * Not a suspend function, so the call blocks; doGet gets the listener, the shared
     * WorkStateHolder and two 30000 arguments, and the body is written to localPath.
     */
    private fun downloadFile(url: String, localPath: String, listener: DocumentDownloadListener) {
        // Download the file from url
        try {
            // A null response returns without notifying the listener. A non-successful response is
            // closed and reported as a download failure.
            val response = doGet(
                MyApplication.getContext(),
                url, null, null, 30000, 30000,
                listener, downloadManager
            ) ?: return
            Logger2.debugWithTag(TAG, "download -> isSuccessful = ${response.isSuccessful}")
            if (response.isSuccessful) {
                // use closes the response once the body is written; a null body ends the call with
                // no callback.
                response.use {
                    val body = it.body
                    if (body != null) {
                        val success = writeFileToDisk(body, localPath)
                        if (!success) {
                            // A failed disk write is reported with the network error code.
                            listener.onError(DocumentDownloadErrorCode.networkError())
                        }
                    }
                }
            } else {
                response.close()
                listener.onError(DocumentDownloadErrorCode.downloadFailed())
            }
        } catch (e: Throwable) {
            listener.onError(DocumentDownloadErrorCode.downloadFailed())
        }
    }

    /**
     * Only service code 12013 reads as absent; any other code and any thrown error count as
     * existing, so a network failure never reports a file as gone.
     */
    override suspend fun fileExists(fileId: String): Boolean {
        return try {
            val fileItem = BaseFileItem(fileId)
            val response = service.getFileMeta(fileItem)
            response.code != 12013
        } catch (e: Throwable) {
            true
        }
    }

    override suspend fun deleteFile(fileId: String, type: String): Pair<Boolean, String> {
        var success = false
        var msg = ""
        try {
            // The third argument is "1", the same value buildBatchDeleteRequest uses for each
            // file.
            val request = DeleteFileRequest(fileId, type, "1")
            val response = service.deleteFile(request)
            success = response.code == 0
            msg = response.msg ?: ""
        } catch (_: Throwable) {
            // Do nothing
        }
        return Pair(success, msg)
    }

    /**
     * A thrown error returns a BaseResponse with its defaults; otherwise code and msg are copied
     * and data is kept only when it is a String.
     */
    override suspend fun renameFile(fileId: String, name: String): BaseResponse<String> {
        val response = try {
            val request = RenameFileRequest(fileId, name)
            service.renameFile(request)
        } catch (_: Throwable) {
            null
        }
        return BaseResponse<String>().apply {
            data = response?.data as? String
            if (response != null) {
                setCodeAndMsg(response.code, response.msg)
            }
        }
    }

    override suspend fun deleteFolder(folderId: String): Pair<Boolean, String> {
        var success = false
        var msg = ""
        try {
            val request = DeleteFolderRequest(folderId)
            val response = service.deleteFolder(request)
            success = response.code == 0
            msg = response.msg ?: ""
        } catch (_: Throwable) {
            // Do nothing
        }
        return Pair(success, msg)
    }

    override suspend fun batchDelete(files: List<DriveFileWrapper>): Pair<Boolean, String> {
        // success starts true, so an empty list sends no request and returns true with an empty
        // message.
        var success = true
        var msg = ""
        try {
            val lists = files.chunked(BATCH_LIST_SIZE)
            for (list in lists) {
                val request = buildBatchDeleteRequest(list)
                val response = service.batchDelete(request)
                // Each chunk overwrites success and msg, and the loop stops at the first failing
                // chunk, so earlier chunks were already sent and later ones never are.
                success = response.code == 0
                msg = response.msg ?: ""
                if (!success) {
                    break
                }
            }
        } catch (_: Throwable) {
            // A thrown error marks the batch as failed.
            success = false
        }
        return Pair(success, msg)
    }

    override suspend fun renameFolder(folderId: String, name: String): BaseResponse<String> {
        val response = try {
            val request = RenameFolderRequest(folderId, name)
            service.renameFolder(request)
        } catch (_: Throwable) {
            null
        }
        return BaseResponse<String>().apply {
            data = response?.data as? String
            if (response != null) {
                setCodeAndMsg(response.code, response.msg)
            }
        }
    }

    /**
     * Splits one chunk by isSelected: unselected entries become file deletions of type origin,
     * selected entries become folder deletions by id; entries with isSelected false, true, false
     * give two file requests and one folder request.
     */
    fun buildBatchDeleteRequest(list: List<DriveFileWrapper>): BatchDeleteRequest {
        // Get files to delete
        val batchDeleteFiles = list.filter { !it.isSelected }

        // Get folders to delete
        val batchDeleteFolders = list.filter { it.isSelected }

        val files = batchDeleteFiles.map { f ->
            DeleteFileRequest(f.id, DATA_TYPE_ORIGIN, "1")
        }
        val folders = batchDeleteFolders.map { f ->
            DeleteFolderRequest(f.id)
        }
        return BatchDeleteRequest(COMMAND_BATCH_DELETE, files, folders)
    }

    /**
     * Copies fields one to one, passing list timestamps through unchanged, unlike toSearchItem.
     */
    fun DocumentListItem.toDocumentItem(folderId: String?): CloudDocumentItem {
        return CloudDocumentItem(
            folderId = folderId ?: "",
            id = this.id,
            title = this.title,
            type = this.type,
            url = this.url,
            createTime = this.createTime,
            lastModifyTime = this.lastModifyTime
        )
    }

    fun SearchListItem.toSearchItem(folderId: String?): CloudDocumentItem {
        // Search timestamps are divided by 1000 and narrowed to Int, so 12345 becomes 12; integer
        // division drops the remainder.
        return CloudDocumentItem(
            folderId = folderId ?: "",
            id = this.id,
            title = this.title,
            type = this.type,
            url = this.url,
            createTime = (this.createTime / 1000).toInt(),
            lastModifyTime = (this.lastModifyTime / 1000).toInt()
        )
    }
}
