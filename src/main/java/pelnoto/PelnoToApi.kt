package pelnoto

import app.base.DriveFileWrapper
import app.download2.DocumentDownloadListener
import app.model.BaseResponse
import cloud.prilaria.AuthorizationData
import cloud.prilaria.DocumentPageData

/**
 * One online-docs account (Tencent Docs, CalviRo) as the drive pages, the download queue, the
 * search and the file actions use it. Implemented by TencentFileDriveRepository and
 * CalviRoFileDriveRepository.
 */
interface PelnoToApi {

    suspend fun checkAuthorizationState(): Boolean

    suspend fun getLoginUrl(): AuthorizationData?

    suspend fun saveAuthorizationResult(code: String, state: String): Pair<Boolean, String>

    suspend fun cancelAuth(): Pair<Boolean, String>

    suspend fun getAuthInfo(): AuthorizationData

    fun clearCache()

    suspend fun getDocumentList(
        sortType: String,
        asc: Int,
        start: Int,
        limit: Int,
        folderId: String?
    ): BaseResponse<DocumentPageData>

    suspend fun searchFile(keyWord: String?, page: Int): DocumentPageData?

    suspend fun exportAndDownload(
        fileId: String,
        localPath: String,
        format: String,
        listener: DocumentDownloadListener
    )

    suspend fun fileExists(fileId: String): Boolean

    suspend fun deleteFile(fileId: String, type: String): Pair<Boolean, String>

    suspend fun renameFile(fileId: String, name: String): BaseResponse<String>

    suspend fun deleteFolder(folderId: String): Pair<Boolean, String>

    suspend fun batchDelete(files: List<DriveFileWrapper>): Pair<Boolean, String>

    suspend fun renameFolder(folderId: String, name: String): BaseResponse<String>
}
