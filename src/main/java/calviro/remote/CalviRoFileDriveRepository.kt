/*
 * Adapts the CalviRoApi service to the PelnoToApi interface, turning remote calls into plain
 * results: booleans, (success, message) pairs, BaseResponse wrappers or DocumentPageData. Each
 * service call sits inside a catch of Throwable, so failures come back as false, empty strings,
 * null or default objects rather than as exceptions. Listing and search both pass server items
 * through filterFDocumentFile and convert the kept ones with toFileItem. Downloads first check
 * permission, then fetch the file with doGet and write it to disk, reporting errors through the
 * listener. The memoryCache given to doGet is the same holder that clearCache stops.
 */
package calviro.remote

import app.base.DriveFileWrapper
import pelnoto.PelnoToApi
import app.pelnoto.writeFileToDisk
import app.pelnoto.doGet
import app.pelnoto.WorkStateHolder
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.melvirex.data.model.calviro.DocumentListsRequest
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoBatchDeleteRequest
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoDocumentItem
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoDocumentListsResponse
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoFileEditUrlResp
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoRenameRequest
import com.oplus.filemanager.melvirex.data.model.calviro.CalviRoSearchRequest
import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode
import app.docs.CalviRoApi
import cloud.prilaria.AuthorizationData
import cloud.prilaria.CloudDocumentItem
import cloud.prilaria.DocumentPageData
import app.download2.DocumentDownloadListener
import app.model.AuthorizationPath
import app.model.AuthorizationState
import app.model.BaseResponse
import app.drive.network.DriveNetworkHelper
import org.apache.commons.io.FilenameUtils
import signing.ServerConfig

class CalviRoFileDriveRepository(private val service: CalviRoApi) : PelnoToApi {
  companion object {
    /**
     * Built once, when the companion is initialised, from DriveNetworkHelper.baseUrl;
     * downloadFileContent adds fileId and fileName as query parameters.
     */
    private val DOWNLOAD_URL_PREFIX =
      DriveNetworkHelper.baseUrl + "/owork-server/mobile/king-docs/v1/person-space/download-file/forward"
  }

  /**
   * Shared state: downloadFileContent passes it to doGet and clearCache calls stop() on it, so a
   * clearCache during a download acts on the same holder.
   */
  private val memoryCache: WorkStateHolder = WorkStateHolder()

  /** 判断条目是否为文件夹或支持的文档类型。 */
  fun filterFDocumentFile(item: CalviRoDocumentItem): Boolean {
    // The checks run in a fixed order: folder types first, then the three special extensions, then
    // the generic document-type lookup.
    val fType = item.getFtype()
    var result: Boolean
    result = fType == "folder"
    if (result) {
      return true
    }
    result = fType == "linkfolder"
    if (result) {
      return true
    }
    val fName = item.getFname()
    // For a name such as "report.docx" this gives "docx"; a name without a dot gives an empty
    // extension, which falls through to the lookup below.
    val type: String? = FilenameUtils.getExtension(fName)
    if (type != null) {
      when (type) {
        "otl",
        "ksheet",
        "dbt" -> return true
      }
    }
    // 无法识别扩展名时按类型 1 处理
    val localType: Int = FileTypeHelper.getFileTypeByExtension(type) ?: 1
    FileLogger.d("CalviRoFileDriveRepository", "filterFDocumentFile type = $type, localType = $localType")
    // Example: an item whose type is "file" and whose name is "notes.ksheet" returns true before
    // this line; "photo.png" is accepted only if the helper counts its mapped type as a document.
    return FileTypeHelper.isDocumentType(localType)
  }

  /** 检查金山文档云盘授权。 */
  public override suspend fun checkAuthorizationState(): Boolean {
    var result: BaseResponse<AuthorizationState>? = null
    try {
      result = this.service.getAuthInfo()
    } catch (ex: Throwable) {
      result = null
    }
    var data = result
    FileLogger.d("CalviRoFileDriveRepository", "checkAuthorizationState data = " + data?.data)
    // False when the call throws, the body is missing or auth is null, so any failure reads as not
    // authorised.
    var ret = data?.data?.auth ?: false
    return ret
  }

  /** 返回请求是否成功及服务端消息。 */
  public override suspend fun cancelAuth(): Pair<Boolean, String> {
    var result: BaseResponse<*>? = null
    try {
      result = this.service.clearAuth()
    } catch (ex: Throwable) {
      result = null
    }
    val it = result
    var msg: String = it?.msg ?: ""
    var code: Int? = it?.code
    // Success means code 0; after an exception code is null, giving (false, "").
    var ret: Pair<Boolean, String> = kotlin.Pair(code == 0, msg)
    return ret
  }

  public override fun clearCache(): Unit {
    this.memoryCache.stop()
  }

  /** 重命名金山文档文件。 */
  public override suspend fun renameFile(
    fileId: String,
    name: String,
  ): BaseResponse<String> {
    var result: BaseResponse<*>? = null
    try {
      val req: CalviRoRenameRequest = CalviRoRenameRequest(fileId, name)
      result = this.service.renameCalviRoFile(req)
    } catch (ex: Throwable) {
      result = null
    }
    // If the call throws, this default response is returned without setting code or msg.
    val ret: BaseResponse<String> = BaseResponse<String>()
    if (result != null) {
      // Any data that is not a String becomes null instead of failing the cast.
      ret.data = result.data as? String
      ret.setCodeAndMsg(result.code, result.msg)
    }
    return ret
  }

  /** 返回请求是否成功及服务端消息。 */
  public override suspend fun deleteFile(
    fileId: String,
    type: String,
  ): Pair<Boolean, String> {
    var success = true
    var msg = ""
    try {
      // The type argument is not sent; files and folders both go through recycleFile.
      val it = this.service.recycleFile(fileId)
      msg = it.msg ?: ""
      // Only code 0 counts as success; msg is kept either way, and an exception leaves it as "".
      if (it.code == 0) {
        success = true
      } else {
        success = false
      }
    } catch (ex: Throwable) {
      success = false
    }
    return kotlin.Pair(success, msg)
  }

  /** 获取文件在线编辑地址。 */
  public suspend fun getEditUrl(fileId: String): String {
    var data: CalviRoFileEditUrlResp? = null
    try {
      data = this.service.getEditUrl(fileId).data
    } catch (ex: Throwable) {
      FileLogger.e("CalviRoFileDriveRepository", "getEditUrl = " + ex.message)
      // On an exception no URL is built.
      // "" is returned, as when the server sends no data.
      data = null
    }
    var ret: String?
    if (data != null) {
      val t = data.token
      val tv: String? = t?.value
      // A missing token is sent as an empty token value, and a URL is still built.
      val tUrl: String = tv ?: ""
      val url = data.url
      ret = DriveNetworkHelper.buildAuthUrl(tUrl, url)
    } else {
      ret = null
    }
    // Both an exception and a null data field end up as "".
    return ret ?: ""
  }

  /** 返回码不为 10013 时返回 true，请求失败时也返回 true。 */
  public override suspend fun fileExists(fileId: String): Boolean {
    var response: BaseResponse<*>? = null
    try {
      response = this.service.getPermissionFile(fileId)
    } catch (ex: Throwable) {
      response = null
    }
    // Example: code 10013 gives false; code 0, any other code, or a thrown call (response null,
    // treated as 0) gives true.
    return ((response?.code ?: 0) != 10013)
  }

  /** 搜索文件。 */
  public override suspend fun searchFile(
    keyWord: String?,
    page: Int,
  ): DocumentPageData {
    var res: DocumentPageData = DocumentPageData()
    var req: CalviRoSearchRequest =
      CalviRoSearchRequest.createForPage(keyWord ?: "", page)
    var documents: CalviRoDocumentListsResponse? = null
    try {
      documents = this.service.searchTitleList(req).data
    } catch (ex: Throwable) {
      FileLogger.w("CalviRoFileDriveRepository", "searchFile error", ex)
      // After an exception a default response replaces the data so the filtering loop still runs;
      // a null data field from the server leaves res with its default lists.
      documents = CalviRoDocumentListsResponse()
    }
    if (documents != null) {
      val pelnoTo: MutableList<CloudDocumentItem> = mutableListOf<CloudDocumentItem>()
      for (item in documents.list) {
        if (filterFDocumentFile(item)) {
          // Unlike getDocumentList, the parent id comes from each item's own parent, or "" when it
          // is missing.
          val parentId: String = item.getParent()?.getOpenId() ?: ""
          pelnoTo.add(item.toFileItem(parentId))
        } else {
          FileLogger.i("CalviRoFileDriveRepository", "not document! document = " + item.getFname())
        }
      }
      res.lists = pelnoTo
    }
    return res
  }

  /** 分批删除文件，每批最多 99 个，遇到失败即停止。 */
  public override suspend fun batchDelete(
    files: List<DriveFileWrapper>,
  ): Pair<Boolean, String> {
    var success = true
    var msg = ""
    try {
      // Example: 250 files go out as batches of 99, 99 and 52; an empty list sends nothing and
      // returns (true, "").
      var iter = files.chunked(99).iterator()
      while (iter.hasNext()) {
        val group = iter.next()
        val fileIds = group.map { elem -> elem.id }
        val req: CalviRoBatchDeleteRequest = CalviRoBatchDeleteRequest(fileIds)
        val it = this.service.batchDeleteCalviRoFiles(req)
        msg = it.msg ?: ""
        if (it.code == 0) {
          success = true
        } else {
          success = false
        }
        if (!success) {
          // Returns at the first batch whose code is not 0; earlier batches have already been sent
          // and are not undone.
          return kotlin.Pair(false, msg)
        }
      }
    } catch (ex: Throwable) {
      // An exception in any batch gives false with the msg of the last batch that answered.
      success = false
    }
    return kotlin.Pair(success, msg)
  }

  /** 返回请求是否成功及服务端消息。 */
  public override suspend fun deleteFolder(folderId: String): Pair<Boolean, String> {
    var success = true
    var msg = ""
    try {
      // Sends the same request as deleteFile, with the folder id passed as the file id.
      val it = this.service.recycleFile(folderId)
      msg = it.msg ?: ""
      if (it.code == 0) {
        success = true
      } else {
        success = false
      }
    } catch (ex: Throwable) {
      success = false
    }
    return kotlin.Pair(success, msg)
  }

  /** 返回请求是否成功及服务端消息。 */
  public override suspend fun saveAuthorizationResult(
    code: String,
    state: String,
  ): Pair<Boolean, String> {
    var success = true
    var msg = ""
    try {
      val it = this.service.authCallback(code, state)
      msg = it.msg ?: ""
      // Only code 0 counts as a successful save of the callback code and state.
      if (it.code == 0) {
        success = true
      } else {
        success = false
      }
    } catch (ex: Throwable) {
      success = false
    }
    return kotlin.Pair(success, msg)
  }

  /** 获取 WebView 授权 URL。 */
  public override suspend fun getLoginUrl(): AuthorizationData? {
    val ret: AuthorizationData?
    var response: AuthorizationPath? = null
    var x: Throwable? = null
    try {
      response = this.service.checkAuth(ServerConfig.getInstance().loginUrl).data
    } catch (ex: Throwable) {
      // On failure a non-null path with auth false and an empty URL is made, so the caller still
      // gets an AuthorizationData that carries the exception.
      response = AuthorizationPath(false, "")
      x = ex
    }
    ret = response?.let { it ->
      FileLogger.d("CalviRoFileDriveRepository", "getWebViewAuthUrl it.auth = " + it.auth + ", " + it.authUrl + ", " + x)
      AuthorizationData(it.auth, it.authUrl, x)
    }
    // Null only when the server answers without data.
    return ret
  }

  /** 获取授权状态数据。 */
  public override suspend fun getAuthInfo(): AuthorizationData {
    var response: AuthorizationPath? = null
    var x: Throwable? = null
    try {
      val buildAuthUrlResponse = this.service.buildAuthUrl()
      response = buildAuthUrlResponse.data
    } catch (ex: Throwable) {
      response = null
      x = ex
    }
    return response?.let { it -> AuthorizationData(it.auth, it.authUrl, x) }
      ?: AuthorizationData(false, "", x)
  }

  /** 重命名文件。 */
  public override suspend fun renameFolder(
    folderId: String,
    name: String,
  ): BaseResponse<String> {
    var result: BaseResponse<*>? = null
    try {
      val req: CalviRoRenameRequest = CalviRoRenameRequest(folderId, name)
      // Same request as renameFile; the folder id is sent as the file id.
      result = this.service.renameCalviRoFile(req)
    } catch (ex: Throwable) {
      result = null
    }
    val ret: BaseResponse<String> = BaseResponse<String>()
    if (result != null) {
      ret.data = result.data as? String
      ret.setCodeAndMsg(result.code, result.msg)
    }
    return ret
  }

  /** 列出文档列表。 */
  public override suspend fun getDocumentList(
    sortType: String,
    asc: Int,
    start: Int,
    limit: Int,
    folderId: String?,
  ): BaseResponse<DocumentPageData> {
    val parentId = folderId ?: ""
    val result: BaseResponse<DocumentPageData> = BaseResponse<DocumentPageData>()
    val resData: DocumentPageData = DocumentPageData()
    var documentListsResponse: CalviRoDocumentListsResponse? = null
    // The asc flag is turned into the order string the request expects.
    val order = DocumentListsRequest.toOrderString(asc)
    val req: DocumentListsRequest = DocumentListsRequest(limit, start, order, sortType, parentId, "")
    try {
      val f = this.service.getFileList(req)
      // Code and msg are copied only when the call returns; after an exception they stay at their
      // defaults while data is still filled.
      result.setCodeAndMsg(f.code, f.msg)
      documentListsResponse = f.data
    } catch (ex: Throwable) {
      documentListsResponse = CalviRoDocumentListsResponse()
    }
    if (documentListsResponse != null) {
      val pelnoTo: MutableList<CloudDocumentItem> = mutableListOf<CloudDocumentItem>()
      for (item in documentListsResponse.list) {
        if (filterFDocumentFile(item)) {
          // Every kept item gets the requested folder id, or "" for the root, as its parent.
          pelnoTo.add(item.toFileItem(parentId))
        } else {
          FileLogger.i("CalviRoFileDriveRepository", "not document! document = " + item.getFname())
        }
      }
      resData.lists = pelnoTo
      // The server marks the end with a next offset of -1; any other value is kept for the caller
      // to request the next page.
      resData.isLastPage = documentListsResponse.nextOffset == -1
      resData.nextPageOffset = documentListsResponse.nextOffset
    }
    result.data = resData
    return result
  }

  /** 下载金山文档文件。 */
  public override suspend fun exportAndDownload(
    fileId: String,
    destUrl: String,
    version: String,
    callback: DocumentDownloadListener,
  ): Unit {
    FileLogger.d("CalviRoFileDriveRepository", "downloadFile -> fileId = " + fileId + ", targetPath: " + destUrl)
    var hasPermission = false
    try {
      val result = this.service.checkDownloadFile(fileId)
      // Only code 0 counts as permission; an exception is treated the same as a refusal.
      hasPermission = result.code == 0
    } catch (ex: Throwable) {
      hasPermission = false
    }
    if (hasPermission) {
      this.downloadFileContent(fileId, destUrl, callback)
    } else {
      FileLogger.d("CalviRoFileDriveRepository", "downloadFile -> no permission")
      // The download is never started in this case, so the callback sees only this error.
      callback.onError(DocumentDownloadErrorCode.Companion.noPermission())
    }
  }

  /** 下载金山文档文件内容。 */
  private fun downloadFileContent(
    fileId: String,
    destUrl: String,
    callback: DocumentDownloadListener,
  ): Unit {
    val urlPrefix = DOWNLOAD_URL_PREFIX
    try {
      val query = LinkedHashMap<String, String>()
      query.put("fileId", fileId)
      // The fileName parameter is the last path part of destUrl, e.g. "a/b/report.docx" gives
      // "report.docx".
      val fileName: String = FilenameUtils.getName(destUrl)
      query.put("fileName", fileName)
      val response =
        doGet(
          MyApplication.getContext(),
          urlPrefix,
          query,
          null,
          30000L,
          30000L,
          callback,
          this.memoryCache,
        )
      // A null response returns without calling callback.onError in this method; an unsuccessful
      // one is reported as downloadFailed.
      if (response == null) {
        // A null response returns without calling callback.onError here.
        return Unit
      }
      FileLogger.d("CalviRoFileDriveRepository", "download -> isSuccessful = " + response.isSuccessful)
      if (!response.isSuccessful) {
        // Closed by hand because this path does not reach the use block below.
        response.close()
        callback.onError(DocumentDownloadErrorCode.Companion.downloadFailed())
        return Unit
      }
      response.use { it ->
        val body = it.body
        if (body != null) {
          val ret = body
          // A null body writes nothing and reports no error from this method.
          val saveSuccess: Boolean = writeFileToDisk(ret, destUrl)
          if (!saveSuccess) {
            callback.onError(DocumentDownloadErrorCode.Companion.saveFailed())
          }
        }
      }
    } catch (ex: Throwable) {
      // Also catches failures thrown by writeFileToDisk or while closing the response.
      callback.onError(DocumentDownloadErrorCode.Companion.downloadFailed())
    }
  }

  /** 获取金山文档在线编辑地址响应。 */
  public suspend fun getEditUrlResponse(fileId: String): BaseResponse<CalviRoFileEditUrlResp>? {
    var result: BaseResponse<CalviRoFileEditUrlResp>? = null
    try {
      val f = this.service.getEditUrl(fileId)
      result = f
    } catch (ex: Throwable) {
      FileLogger.e("CalviRoFileDriveRepository", "getEditUrlResponse = " + ex.message)
      result = null
    }
    // Unlike getEditUrl, this returns the whole response, or null if the call throws, so the
    // caller can read code and msg.
    return result
  }

  /**
   * Missing ids become "", and the fifth field is always empty.
   */
  private fun CalviRoDocumentItem.toFileItem(parentId: String): CloudDocumentItem {
    val ret =
      CloudDocumentItem(
        parentId,
        this.getId()?.getOpenId() ?: "",
        this.getFname(),
        this.getFtype(),
        "",
        this.getCtime(),
        this.getMtime(),
      )
    return ret
  }
}
