/*
 * Queries two cloud document repositories for a search key, turns their hits into DriveFileWrapper
 * items, and keeps only the items whose title contains the key. searchDrive is the blocking entry
 * point. It starts searchTencent and searchCalviRo concurrently, joins their lists with the
 * tencent results first, and then filters by name. Each per-source search checks a preference
 * switch, then authorization, and returns an empty list if either fails or no result comes back,
 * so a disabled source adds nothing. Both repositories are created lazily on first use and then
 * shared for the life of the object.
 */
package search2

import app.base.DriveFileWrapper
import app.pelnoto.DocsAuthPrefs
import app.db.entity.DriveFileEntity
import app.drive.network.DriveNetworkHelper
import cloud.prilaria.CloudDocumentItem
import pelnoto.PelnoToApi
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PreferencesUtils
import calviro.remote.CalviRoFileDriveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import tencent.drive.TencentFileDriveRepository

object SearchDriveHelper {
    /**
     * The repositories are built only when a provider getter is first read, which happens after
     * the switch check, so no API object is created while a source's switches are off.
     */
    private val tencentLazy = lazy { TencentFileDriveRepository(DriveNetworkHelper.createShareApi()) }
    private val calviRoLazy = lazy { CalviRoFileDriveRepository(DriveNetworkHelper.createDriveApi()) }

    private val calviRoProvider: PelnoToApi
        get() = calviRoLazy.value

    private val tencentProvider: PelnoToApi
        get() = tencentLazy.value

    /**
     * Matches as a case-insensitive substring, so the key "plan" keeps "Q3 Plan.docx". An empty
     * key keeps every item.
     */
    private fun filterByName(searchKey: String, list: List<DriveFileWrapper>): List<DriveFileWrapper> {
        return list.filter {
            it.title.contains(searchKey, true)
        }
    }

    /**
     * Any type other than 2052 reads the k_docs key. The false default means a switch that was
     * never written counts as off.
     */
    private fun isFunctionShown(type: Int): Boolean {
        return PreferencesUtils.getBoolean(
            key = if (type == 2052) "tencent_docs_function_show" else "k_docs_function_show",
            default = false
        )
    }

    fun toSearchItem(data: DriveFileEntity): DriveFileWrapper {
        return DriveFileWrapper().apply{
            this.source = data.source
            this.id = data.fileId
            this.displayName = data.name
            this.mimeType = data.mimeType

            // Map the cloud document type to the local file type
            this.localType = when (data.mimeType) {
                "folder" -> 2
                "smartsheet" -> 1895825417
                "mind" -> 1895825415
                "form" -> 1895825414
                "smartcanvas" -> 1895825418
                "linkfolder" -> 1895825419
                "dbt" -> 1895825413
                "otl" -> 1895825411
                "flowchart" -> 1895825416
                "drive" -> 512

                "ksheet" -> 1895825412
                "sheet" -> FileTypeHelper.TYPE_XLS
                "xlsx" -> FileTypeHelper.TYPE_XLSX

                "pdf" -> FileTypeHelper.TYPE_PDF

                "doc" -> FileTypeHelper.TYPE_DOC
                "docx" -> FileTypeHelper.TYPE_DOCX

                "pptx" -> FileTypeHelper.TYPE_PPTX
                "slide" -> FileTypeHelper.TYPE_PPT

                else -> FileTypeHelper.getFileType(data.name)
            }
            // A null mimeType becomes an empty string, so type is never null.
            this.type = data.mimeType ?: ""

            this.title = data.name
            this.url = data.uri
            this.path = data.uri
            // Both timestamps are multiplied by 1000L, so the product is computed as a Long; for
            // example, 1,700,000,000 becomes 1,700,000,000,000.
            this.dateModified = data.lastModifyTime * 1000L
            this.durationCode = data.lastBrowserTime * 1000L
        }
    }


    /**
     * 其他app 网盘文件搜索
     */
    fun searchDrive(searchKey: String, limit: Int): List<DriveFileWrapper> {
        val start = System.currentTimeMillis()
        FileLogger.debugWithTag("SearchDriveHelper", "search $searchKey start...")

        // Blocks the calling thread until both searches finish. The async children run
        // concurrently on the IO dispatcher, so the wait is about the slower search.
        val list = runBlocking(Dispatchers.IO) {
            val deferredTencents = async {
                searchTencent(searchKey, limit)
            }
            val deferredCalviRo = async {
                searchCalviRo(searchKey, limit)
            }
            // If either await throws, the exception leaves runBlocking and the other child is
            // cancelled.
            deferredTencents.await() + deferredCalviRo.await()
        }
        // Filtering runs after the merge, so the log can show the raw count next to the kept
        // count.
        val filterList = filterByName(searchKey, list)

        FileLogger.debugWithTag("SearchDriveHelper", "search $searchKey end -> search: ${list.size} " +
                "filter:${filterList.size} ,speed ${System.currentTimeMillis() - start} ms")
        return filterList
    }


    /**
     * 搜索金山文档
     */
    suspend fun searchCalviRo(searchKey: String, limit: Int): List<DriveFileWrapper> {
        // Both the function switch and support_k_docs must be true, and support_k_docs defaults to
        // false when unset.
        val openSwitch = isFunctionShown(2053)
                && PreferencesUtils.getBoolean("file_cloud_docs", "support_k_docs", false)
        FileLogger.debugWithTag("SearchDriveHelper", "searchCalviRoFile openSwitch:$openSwitch")
        if (!openSwitch) {
            return emptyList()
        }
        // Stored authorization short-circuits the check, so checkAuthorizationState runs only when
        // the prefs report no authorization.
        val isAuth = DocsAuthPrefs.isAuthorized(2053) || calviRoProvider.checkAuthorizationState()
        FileLogger.debugWithTag("SearchDriveHelper", "searchCalviRoFile isAuth:$isAuth")
        if (!isAuth) {
            return emptyList()
        }
        // A null result returns an empty list before the size is logged.
        val result = calviRoProvider.searchFile(searchKey, limit) ?: return emptyList()
        FileLogger.debugWithTag("SearchDriveHelper", "searchCalviRoFile result size:${result.lists.size}")
        return result.lists
            .map {
                // Each raw entry is tagged with its source name and then converted through
                // toSearchItem.
                CloudDocumentItem.convert(it, "kingssoft")
            }
            .map { toSearchItem(it) }
    }

    /**
     * 搜索腾讯文档
     */
    suspend fun searchTencent(searchKey: String, limit: Int): List<DriveFileWrapper> {
        // This is the same gate as searchCalviRo, except that support_tencent_docs defaults to
        // true, so an unset preference leaves only the function switch deciding.
        val openSwitch = isFunctionShown(2052)
                && PreferencesUtils.getBoolean("file_cloud_docs", "support_tencent_docs", true)
        FileLogger.debugWithTag("SearchDriveHelper", "searchTencentFile openSwitch:$openSwitch")
        if (!openSwitch) {
            return emptyList()
        }
        val isAuth = DocsAuthPrefs.isAuthorized(2052) || tencentProvider.checkAuthorizationState()
        FileLogger.debugWithTag("SearchDriveHelper", "searchTencentFile isAuth:$isAuth")
        if (!isAuth) {
            return emptyList()
        }
        // A null result is treated as an empty list, so nothing is converted.
        return (tencentProvider.searchFile(searchKey, limit)?.lists ?: emptyList())
            .map {
                CloudDocumentItem.convert(it, "tencent")
            }
            .map { toSearchItem(it) }
    }
}
