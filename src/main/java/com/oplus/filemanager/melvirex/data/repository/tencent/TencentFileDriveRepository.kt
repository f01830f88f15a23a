/*
 * Implements the drive repository on top of a remote DriveService, covering authorization calls,
 * paged document listing, deleting and renaming files and folders, and export-then-download of a
 * file. Each service call is wrapped in runCatching, so a failure becomes a false flag, a default
 * result or a listener error rather than a thrown exception. The server msg is carried back as the
 * error text. A download runs in three steps: create an export task to obtain an operationId, poll
 * its progress until a URL appears, then stream that URL to disk. The one shared state is
 * cancelController, which each download passes along and cancelDownloads cancels.
 */
package com.oplus.filemanager.melvirex.data.repository.tencent

import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.melvirex.data.model.AuthorizationPath
import com.oplus.filemanager.melvirex.data.model.BaseResponse
import com.oplus.filemanager.melvirex.data.model.tencent.AsyncExportFileRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DeleteFileRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DeleteFolderRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentFilterRequest
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentListItem
import com.oplus.filemanager.melvirex.data.model.tencent.DocumentListsResponse
import com.oplus.filemanager.melvirex.data.model.tencent.ExportFileProcessRequest
import com.oplus.filemanager.melvirex.data.model.tencent.RenameFileRequest
import com.oplus.filemanager.melvirex.data.model.tencent.RenameFolderRequest
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.melvirex.download.DownloadListener
import com.oplus.filemanager.melvirex.utils.HttpClient
import com.oplus.filemanager.melvirex.utils.NetworkErrorUtils
import com.oplus.filemanager.melvirex.utils.requestDownload
import com.oplus.filemanager.melvirex.utils.saveToFile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import o9.DriveService
import s9.AuthResult
import s9.DocumentItem
import s9.DocumentListResult
import t9.DriveRepository

class TencentFileDriveRepository(
    private val service: DriveService,
) : DriveRepository {

    /**
     * Handed to every requestDownload call made by this instance, and the same object
     * cancelDownloads cancels.
     */
    private val cancelController = HttpClient()

    override suspend fun getAuthUrl(): AuthResult {
        // Any failure is captured so it travels with the result; a call that succeeds but returns
        // no data yields auth false, an empty URL and a null exception.
        var exception: Throwable? = null
        val result: BaseResponse<AuthorizationPath>? = runCatching {
            service.getAuthUrl()
        }.onFailure {
            exception = it
        }.getOrNull()
        val authPath = result?.data
        return if (null == authPath) {
            AuthResult(
                false,
                "",
                exception
            )
        } else {
            AuthResult(
                authPath.auth,
                authPath.authUrl,
                exception
            )
        }
    }

    override suspend fun getWebViewAuthUrl(): AuthResult? {
        // Any failure falls back to an unauthorized path with an empty URL, so null is returned
        // only when the call succeeds but its data is null.
        val authPath = runCatching {
            service.getWebViewAuthUrl("https://auth-test.example/mobile-third-doc/login").data
        }.getOrElse { AuthorizationPath(false, "") }
        return authPath?.let { AuthResult(it.auth, it.authUrl) }
    }

    override suspend fun saveAuthorizationResult(
        code: String,
        state: String
    ): Pair<Boolean, String> {
        Logger.d(TAG, "saveAuthorizationResult state = $state")
        // The server msg is recorded before the code check, so it is returned on both success and
        // failure; if the call throws, error stays empty and the flag is false.
        var error = ""
        val data = runCatching {
            val response = service.saveAuthorizationResult(code, state)
            val msg = response.msg ?: ""
            error = msg
            Logger.i(TAG, "saveAuthorizationResult error $msg")
            response.code == 0
        }.getOrDefault(false)
        return Pair(data, error)
    }

    override suspend fun getToken(code: String): String? {
        return ""
    }

    suspend fun checkAuthorizationState(): Boolean {
        // A failed call and a null data field both read as not authorized.
        val data = runCatching {
            service.checkAuthorizationState()
        }.getOrNull()?.data
        return data ?: false
    }

    override suspend fun cancelAuth(): Pair<Boolean, String> {
        var error = ""
        val data = runCatching {
            val cancelAuthModel = service.cancelAuth()
            Logger.d(TAG, "cancelAuth -> response = $cancelAuthModel")
            error = cancelAuthModel.msg ?: ""
            // Success needs both code 0 and a msg of exactly "success"; code 0 with any other msg
            // counts as failure but still returns that msg.
            cancelAuthModel.code == 0 && cancelAuthModel.msg == "success"
        }.onFailure {
            Logger.e(TAG, "cancelAuth -> error cause ${it.message}")
            // On an exception, its message replaces the server message as the returned error.
            error = it.message ?: ""
        }.getOrDefault(false)
        return Pair(data, error)
    }


    override suspend fun getDocumentLists(
        keywords: String,
        pageId: Int,
        pageSize: Int,
        sortType: Int,
        parentDocumentId: String,
    ): BaseResponse<DocumentListResult> {
        val baseResponse = BaseResponse<DocumentListResult>()
        val result =
            DocumentListResult()
        // pageId is sent as the next cursor; result.next below exposes the cursor the server
        // returns for the following request.
        val request = DocumentFilterRequest(
            keywords = keywords, next = pageId, parentId = parentDocumentId, size = pageSize, sortType = sortType
        )
        val data: DocumentListsResponse? = runCatching {
            val response = service.getDocumentLists(request)
            baseResponse.codeMsg(response.code, response.msg)
            response.data
        }.getOrDefault(DocumentListsResponse())
        if (data != null) {
            val lists = data.list.map {
                it.toDocumentItem(parentDocumentId)
            }
            result.list = lists
            // A next cursor of 0 marks the last page; e.g. next = 3 gives isListEnd false and next
            // 3, while next = 0 ends paging.
            result.isListEnd = data.next == 0
            result.next = data.next
        }
        baseResponse.data = result
        return baseResponse
    }

    override suspend fun deleteFile(
        fileId: String,
        grandParentId: String
    ): Pair<Boolean, String> {
        var errorMsg = ""
        // Only code 0 counts as success; a thrown call yields false with an empty message. The
        // folder and rename methods below follow the same pattern.
        val data = runCatching {
            val response = service.deleteFile(
                model = DeleteFileRequest(fileId, grandParentId, "1")
            )
            errorMsg = response.msg ?: ""
            response.code == 0
        }.getOrDefault(false)
        return data to errorMsg
    }

    override suspend fun deleteFolder(
        folderId: String
    ): Pair<Boolean, String> {
        var errorMsg = ""
        val data = runCatching {
            val response = service.deleteFolder(
                model = DeleteFolderRequest(id = folderId)
            )
            errorMsg = response.msg ?: ""
            response.code == 0
        }.getOrDefault(false)
        return data to errorMsg
    }

    override suspend fun renameDocument(
        fileId: String,
        newFileName: String
    ): Pair<Boolean, String> {
        var errorMsg = ""
        val data = runCatching {
            val response = service.renameFile(
                model = RenameFileRequest(
                    id = fileId,
                    name = newFileName
                )
            )
            errorMsg = response.msg ?: ""
            response.code == 0
        }.getOrDefault(false)
        return data to errorMsg
    }

    override suspend fun renameFolder(
        folderId: String,
        newFolderName: String
    ): Pair<Boolean, String> {
        var errorMsg = ""
        val data = runCatching {
            val response = service.renameFolder(
                model = RenameFolderRequest(
                    id = folderId,
                    name = newFolderName
                )
            )
            errorMsg = response.msg ?: ""
            response.code == 0
        }.getOrDefault(false)
        return data to errorMsg
    }

    override suspend fun downloadFile(
        fileId: String,
        filePath: String?,
        fileName: String,
        downloadListener: DownloadListener
    ) {
        // 先创建导出任务以获取 operationId
        var hasError = false
        // Kept as a Result rather than unwrapped, so the failure can be classified before
        // operationId is read.
        val response =
            runCatching { service.asyncExportFile(AsyncExportFileRequest(fileId, null)).data }

        response.onFailure {
            hasError = true
            // Connection failures are reported as network errors and every other failure as an
            // export failure; hasError records that a report was already sent.
            if (NetworkErrorUtils.isConnectException(it)) {
                downloadListener.onError(
                    DocumentDownloadErrorCode.Companion.networkError()
                        .description(it.message)
                )
            } else {
                downloadListener.onError(
                    DocumentDownloadErrorCode.Companion.exportFailed()
                        .description(it.message)
                )
            }
        }
        // Null when the export call failed or returned no data.
        val operationId = response.getOrNull()?.operationId
        if (operationId.isNullOrEmpty()) {
            // 如果获取operationId失败且之前未发送错误，发送错误
            if (!hasError) {
                downloadListener.onError(DocumentDownloadErrorCode.Companion.urlNotFound())
            }
            return
        }

        // 导出任务创建后，每秒查询一次导出进度以获取下载链接，最多查询9次
        var downloadUrl = ""
        val downloadUrlResponse = runCatching {
            // Starting at 1 and stopping before 10 gives at most 9 queries; a query that throws or
            // returns null is swallowed by the inner runCatching and retried on the next round.
            var retryCount = 1
            var isSuccessful = true

            while (retryCount < 10 && isSuccessful) {
                val request = ExportFileProcessRequest(fileId, operationId)
                val processResponse = runCatching {
                    service.getExportFileProcess(
                        model = request
                    ).data
                }.getOrNull()
                // The URL is taken only when progress is exactly 100 and the URL is non-empty;
                // e.g. progress 100 on the third query sets downloadUrl, the loop still sleeps one
                // second, retryCount becomes 4 and the loop exits.
                if (processResponse != null && processResponse.progress == 100 && processResponse.url.isNotEmpty()) {
                    downloadUrl = processResponse.url
                    isSuccessful = false
                }
                delay(1000L)
                retryCount++
            }
        }
        downloadUrlResponse.onFailure {
            // Rethrowing lets coroutine cancellation during delay propagate instead of being
            // reported as an export error.
            if (it is CancellationException) throw it
            // 下载链接获取失败执行
            downloadListener.onError(
                DocumentDownloadErrorCode.Companion.exportProcessError()
                    .description(it.message)
            )
        }
        // 下载文件链接为空时发送错误，否则开始下载
        if (downloadUrl.isEmpty()) {
            // Reached when nine rounds pass without a finished, non-empty URL.
            downloadListener.onError(DocumentDownloadErrorCode.Companion.urlNotFound())
        } else {
            downloadToFile(
                url = downloadUrl,
                filePath = filePath,
                downloadListener = downloadListener
            )
        }
    }

    private fun downloadToFile(
        url: String,
        filePath: String?,
        downloadListener: DownloadListener
    ) {
        runCatching {
            // A null response returns from downloadToFile itself, since runCatching is inline, and
            // no listener call is made.
            val response = requestDownload(
                AppContext.context,
                url,
                null,
                null,
                30000L,
                30000L,
                downloadListener,
                cancelController
            )
                ?: return
            Logger.d(TAG, "download -> isSuccessful = ${response.isSuccessful}")
            // An unsuccessful response is closed and reported as a download failure.
            if (response.isSuccessful) {
                // use closes the response once the body has been written.
                response.use { response ->
                    response.body?.apply {
                        // A false result from saveToFile is reported as a network error; a null
                        // body skips the block and reports nothing.
                        saveToFile(this, filePath)
                            .takeIf { it }
                            ?: downloadListener.onError(
                                DocumentDownloadErrorCode.Companion.networkError()
                            )
                    }
                }
            } else {
                response.close()
                downloadListener.onError(DocumentDownloadErrorCode.Companion.downloadFailed())
            }
        }.onFailure {
            // Any exception from the request or the write becomes a downloadFailed report.
            downloadListener.onError(DocumentDownloadErrorCode.Companion.downloadFailed())
        }
    }

    override fun cancelDownloads() {
        // Acts on the controller shared by all downloads of this instance, not on one particular
        // download.
        cancelController.cancel()
    }

    /**
     * Every item receives the id of the folder that was listed as its parent.
     */
    private fun DocumentListItem.toDocumentItem(parentId: String?) = DocumentItem(
        parentId,
        id,
        title,
        type,
        url,
        createTime,
        lastModifyTime
    )

    companion object {
        private const val TAG = "TencentFileDriveRepository"
    }
}
