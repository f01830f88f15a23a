/*
 * Adapts the KDocs API service to the DriveRepository contract, wrapping every remote call in
 * runCatching so that failures become fallback values (false, empty strings, default results)
 * instead of exceptions. Authorization and edit methods return AuthResult or a success-and-message
 * pair, where success means the response code is 0. Listing maps remote items into DocumentItem
 * pages. Downloading takes two steps: a download-URL request checks permission, then the file is
 * streamed from a fixed forward URL through a shared HttpClient that cancel() targets.
 */
package com.oplus.filemanager.melvirex.data.repository.calviro

import com.velvatra.common.AppContext
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.melvirex.data.model.AuthorizationPath
import com.oplus.filemanager.melvirex.data.model.BaseResponse
import com.oplus.filemanager.melvirex.data.model.calviro.DocumentListsRequest
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoDocumentItem
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoDocumentListsResponse
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoFileEditUrlResp
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoRenameRequest
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import com.oplus.filemanager.melvirex.data.utils.CalviRoAuthStore
import com.oplus.filemanager.melvirex.download.DownloadListener
import com.oplus.filemanager.melvirex.utils.HttpClient
import com.oplus.filemanager.melvirex.utils.HttpUtils
import com.oplus.filemanager.melvirex.utils.ResponseUtils
import api.KDocsApiService
import org.apache.commons.io.FilenameUtils
import config.KDocsUrls
import entity.AuthResult
import entity.DocumentItem
import entity.DocumentListResult
import repository.DriveRepository

class CalviRoFileDriveRepository(private val service: KDocsApiService) : DriveRepository {

    companion object {
        /**
         * Built once, when the companion object is initialised, from the base URL that
         * KDocsUrls.c() returns.
         */
        private val DOWNLOAD_FORWARD_URL = KDocsUrls.c() + "/owork-server/mobile/king-docs/v1/person-space/download-file/forward"
    }


    /**
     * The same instance is passed to every executeDownload call and is the one cancel() acts on.
     */
    private val httpClient = HttpClient()

    override suspend fun getAuthUrl(): AuthResult {
        // Holds the failure so the caller still gets it alongside the unbound fallback; if the
        // call succeeds but data is null, the result is unbound with a null t.
        var throwable: Throwable? = null
        val authorizationPath = kotlin.runCatching {
            service.getAuthPath()
        }.onFailure {
            throwable = it
        }.getOrNull()?.data
        return if (authorizationPath == null) {
            AuthResult(isBound = false, authUrl = "", t = throwable)
        } else {
            AuthResult(
                isBound = authorizationPath.auth,
                authUrl = authorizationPath.authUrl,
                t = throwable
            )
        }
    }

    override suspend fun getWebViewAuthUrl(): AuthResult? {
        // A thrown call yields an unbound path with an empty URL, so null is returned only when
        // the call succeeds but carries no data.
        val authorizationPath =
            kotlin.runCatching { service.getWebAuthUrl(CalviRoAuthStore.instance.state()).data }
                .getOrElse { AuthorizationPath(false, authUrl = "") }
        return authorizationPath?.let {
            AuthResult(isBound = it.auth, authUrl = it.authUrl)
        }
    }

    override suspend fun saveAuthorizationResult(
        authCode: String,
        state: String
    ): Pair<Boolean, String> {
        // The pair is built after runCatching finishes, so it reads the msg set inside also; if
        // the call throws, the result is false paired with an empty message.
        var msg = ""
        return kotlin.runCatching {
            service.saveAuthResult(authCode, state).also {
                msg = it.msg ?: ""
            }.code == 0
        }.getOrDefault(false) to msg
    }

    override suspend fun cancelAuthorization(): Pair<Boolean, String> {
        var msg = ""
        return kotlin.runCatching {
            service.cancelAuth().also {
                msg = it.msg ?: ""
            }.code == 0
        }.getOrDefault(false) to msg
    }

    suspend fun checkAuthorizationState(): Boolean {
        // Returns true only when the call succeeds and data is exactly true; a null body, null
        // data or an exception all give false.
        return kotlin.runCatching {
            service.checkAuth()
        }.getOrNull()?.data == true
    }

    override suspend fun getDocumentLists(
        spaceId: String,
        isOrderByAsc: Int,
        page: Int,
        size: Int,
        name: String
    ): BaseResponse<DocumentListResult> {
        val baseResponse = BaseResponse<DocumentListResult>()
        val documentListRes = DocumentListResult()
        // The page argument is sent as the offset, and name is sent as the type and reused below
        // as each item's mountPoint.
        val request = DocumentListsRequest(
            limit = size,
            offset = page,
            parentFolderId = spaceId,
            orderBy = DocumentListsRequest.orderBy(isOrderByAsc),
            type = name,
            dentryType = ""
        )
        // The code and message are copied only when the call succeeds; on an exception a
        // default-constructed response is mapped instead, and baseResponse keeps its default code
        // and message.
        val remoteData = kotlin.runCatching {
            service.getDocumentLists(request).also { baseResponse.codeMsg(it.code, it.msg) }.data
        }.getOrElse { CalviRoDocumentListsResponse() }
        // When data is null, documentListRes is returned as constructed, with no list assigned
        // here.
        remoteData?.let { document ->
            val documentList: ArrayList<DocumentItem> = ArrayList()
            document.list.forEach {
                val item: DocumentItem = toDocumentItem(it, name)
                documentList.add(item)
            }
            documentListRes.list = documentList
            // A nextOffset of -1 marks the last page; any other value, such as 20, leaves isEnd
            // false.
            documentListRes.isEnd = document.nextOffset == -1
        }
        baseResponse.data = documentListRes
        return baseResponse
    }

    override suspend fun deleteFolder(fileId: String): Pair<Boolean, String> {
        var msg = ""
        return kotlin.runCatching {
            val deleteResponse = service.deleteItem(fileId)
            msg = deleteResponse.msg ?: ""
            deleteResponse.code == 0
        }.getOrDefault(false) to msg
    }

    /**
     * Files and folders are removed through the same deleteItem call.
     */
    override suspend fun deleteFile(fileId: String, name: String): Pair<Boolean, String> {
        var msg = ""
        return kotlin.runCatching {
            val deleteResponse = service.deleteItem(fileId)
            msg = deleteResponse.msg ?: ""
            deleteResponse.code == 0
        }.getOrDefault(false) to msg
    }

    override suspend fun renameFolder(fileId: String, newName: String): Pair<Boolean, String> {
        return renameDocument(fileId, newName)
    }

    /**
     * Also serves renameFolder, so folders and documents share one request type.
     */
    override suspend fun renameDocument(fileId: String, newName: String): Pair<Boolean, String> {
        var msg = ""
        return kotlin.runCatching {
            val request = CalviRoRenameRequest(fileId, newName)
            service.renameItem(request).also {
                msg = it.msg ?: ""
            }.code == 0
        }.getOrDefault(false) to msg
    }

    override suspend fun getEditUrl(fileId: String): String {
        // A failed call and a response with no data both lead to the empty-string return below.
        val editRes: CalviRoFileEditUrlResp? = kotlin.runCatching {
            service.getEditUrl(fileId).data
        }.getOrElse { null }
        if (editRes != null) {
            // A missing token is passed as an empty string together with the returned URL.
            return KDocsUrls.b(editRes.token?.value ?: "", editRes.url)
        }
        return ""
    }

    override suspend fun downloadFile(
        fileId: String,
        targetPath: String,
        listName: String,
        listener: DownloadListener
    ) {
        Logger.b(
            "CalviRoFileDriveRepository", "downloadFile -> fileId = $fileId, targetPath: $targetPath"
        )
        // Only the response code is examined, and any failure, including a thrown network error,
        // is reported below as missing permission.
        val isSuccess = kotlin.runCatching {
            service.getDownloadUrl(fileId).code == 0
        }.getOrDefault(false)

        if (!isSuccess) {
            Logger.b("CalviRoFileDriveRepository", "downloadFile -> no permission")
            listener.onError(DocumentDownloadErrorCode.noPermission())
            return
        }
        // The file is fetched from the forward URL, keyed by fileId, rather than from a URL in the
        // permission response.
        executeDownload(DOWNLOAD_FORWARD_URL, fileId, targetPath, listener)
    }

    private fun executeDownload(
        url: String,
        fileId: String,
        targetPath: String,
        listener: DownloadListener
    ) {
        kotlin.runCatching {
            val params = mutableMapOf<String, String>()
            params["fileId"] = fileId
            // The name sent is the last segment of the target path, for example "a.docx" for
            // "/sdcard/Download/a.docx".
            params["fileName"] = FilenameUtils.getName(targetPath)

            val res = HttpUtils.execute(
                AppContext.context,
                url,
                params,
                null,
                connectTimeout = 30_000L,
                readTimeout = 30_000L,
                listener = listener,
                httpClient = httpClient
            )
            res?.let {
                Logger.b("CalviRoFileDriveRepository", "download -> isSuccessful = ${it.isSuccessful}")
                // an unsuccessful response is closed without being read and reported as failed
                if (!it.isSuccessful) {
                    it.close()
                    listener.onError(DocumentDownloadErrorCode.downloadFailed())
                } else {
                    // use closes the response once saving finishes, or if saving throws.
                    it.use { response ->
                        val isWrite = ResponseUtils.saveToFile(response.body ?: return@use, targetPath)
                        if (!isWrite) {
                            // Only a failed write is reported from this branch.
                            listener.onError(DocumentDownloadErrorCode.writeFailed())
                        }
                    }
                }
            }
        }.getOrElse {
            // Any exception from the request or from saving is reported as a generic download
            // failure.
            listener.onError(DocumentDownloadErrorCode.downloadFailed())
        }
    }

    override fun cancel() {
        httpClient.cancel()
    }

    /**
     * The id falls back to an empty string when the item has no id or openId, ext is always empty,
     * and mountPoint is the name argument passed to getDocumentLists.
     */
    private fun toDocumentItem(item: CalviRoDocumentItem, mountPoint: String) =
        DocumentItem(
            mountPoint = mountPoint,
            id = item.id?.openId ?: "",//文件唯一标志
            name = item.fname,
            type = item.ftype,
            ext = "",
            ctime = item.ctime,
            mtime = item.mtime
        )
}
