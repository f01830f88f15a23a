/*
 * Builds statistics events for page visits, menu actions, file operations, searches, drags,
 * pickers and remote devices, and sends each one through StatisticsUtils.reportMapEvent or
 * reportSimpleEvent with the context from MyApplication. Most public methods work alone: they turn
 * their arguments into a map of string parameters, sometimes drop empty or unknown input first,
 * and report it at once. Menu reports either send one page-level event when no files are selected,
 * or pass through reportMenuItems, createItemOperationInfo and reportMenuItemOperate to send one
 * event per selected file. Drag reports parse the drag event, collect the source files on an IO
 * coroutine tied to the activity, group them by type and extension, and flatten the groups into
 * strings. The only shared state is the lazily loaded pathPrefixes array and per-key timestamps
 * kept in preferences, which limit how often category counts are reported.
 */
package com.velvatra.common.utils

import android.app.Activity
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Environment
import android.view.DragEvent
import androidx.lifecycle.lifecycleScope
import app.animation.CategoryHelper
import app.base.BaseFileBean
import app.base.DFMMediaFile
import app.base.DriveFileWrapper
import app.base.ThirdAppFileWrapper
import app.compat2.FeatureCompat
import app.dragdrop.DropUtil
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DragDropAction
import com.velvatra.common.helper.FileTypeHelper
import app.fileoperate.DropHandler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils

object OptimizeStatisticsUtil {

    private const val TAG = "OptimizeStatisticsUtil"

    /**
     * Loaded from the app_file_paths string array on first access and then kept for the life of
     * the process, so MyApplication.getContext() must already work when it is first read.
     * startsWithKnownPath compares paths against these entries as plain string prefixes.
     */
    val pathPrefixes: Array<String> by lazy {
        MyApplication.getContext().resources.getStringArray(R.array.app_file_paths)
    }

    @JvmStatic
    fun reportPageEdit(page: String) {
        // An empty page name sends nothing. reportPageSearch, reportPageTab, reportPageSort,
        // reportPageSetting and reportClickAllSystemFile return early in the same way.
        if (page.isEmpty()) return
        val map = mapOf(
            "operation_page" to page
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "page_edit", map)
    }

    @JvmStatic
    fun reportPageSearch(page: String) {
        if (page.isEmpty()) return
        val map = mapOf(
            "operation_page" to page
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "page_search", map)
    }

    @JvmStatic
    fun reportPageTab(page: String, tab: String) {
        // Only page is checked here, so an empty tab is still sent as the operation_tab value.
        if (page.isEmpty()) return
        val map = mapOf(
            "operation_page" to page, "operation_tab" to tab
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "page_tab", map)
    }

    @JvmStatic
    fun reportPageSort(page: String) {
        if (page.isEmpty()) return
        val map = mapOf(
            "operation_page" to page
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "page_sort", map)
    }

    /**
     * 上报一个页面的进入情况
     */
    @JvmStatic
    fun reportAllFile(page: String) {
        // This page report has no empty-page check, so an empty string is still sent as
        // operation_page.
        val map = mapOf(
            "operation_page" to page
        )
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(), "all_file", map
        )
    }

    @JvmStatic
    fun reportPageSetting(page: String) {
        if (page.isEmpty()) return
        val map = mapOf(
            "operation_page" to page
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "page_setting", map)
        Logger.d(TAG, "pageSetting page:$page")
    }

    /**
     * 操作 整体删除
     */
    @JvmStatic
    fun reportDeleteTotally(
        isDeleteAll: Boolean, fileNum: String, opTime: String, fileExt: String, categoryInfo: CategoryInfo
    ) {
        // The flag and every category count are sent as decimal strings. For example, isDeleteAll
        // = true with two pictures gives is_delete_all="true" and pic="2". fileNum, opTime and
        // fileExt are passed through unchanged.
        val map = mapOf(
            "is_delete_all" to isDeleteAll.toString(),
            "num" to fileNum,
            "optime" to opTime,
            "pic" to categoryInfo.pic.toString(),
            "video" to categoryInfo.video.toString(),
            "audio" to categoryInfo.audio.toString(),
            "doc" to categoryInfo.doc.toString(),
            "apk" to categoryInfo.apk.toString(),
            "compress" to categoryInfo.compress.toString(),
            "folder" to categoryInfo.folder.toString(),
            "file_extension" to fileExt
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "delete_totally", map)
        Logger.d(TAG, "deleteTotally categoryCount:$categoryInfo ext:$fileExt")
    }

    /**
     * 上报文件操作
     */
    @JvmStatic
    fun reportAllOperation(
        operationInfo: OperationInfo, categoryCount: CategoryInfo, ext: String
    ) {
        // Uses the same category keys as reportDeleteTotally, plus the operation type and
        // destination path from operationInfo. opType and destPath stay empty strings unless the
        // caller set them on the OperationInfo.
        val map = mapOf(
            "num" to operationInfo.fileCount,
            "optype" to operationInfo.opType,
            "optime" to operationInfo.opTime,
            "destpath" to operationInfo.destPath,
            "pic" to categoryCount.pic.toString(),
            "video" to categoryCount.video.toString(),
            "audio" to categoryCount.audio.toString(),
            "doc" to categoryCount.doc.toString(),
            "apk" to categoryCount.apk.toString(),
            "compress" to categoryCount.compress.toString(),
            "folder" to categoryCount.folder.toString(),
            "file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "all_operation", map)
        Logger.d(TAG, "allOperation categoryCount:$categoryCount ext:$ext")
    }

    /**
     * 统计操作文件的分类数量，按是否删除上报到不同事件
     */
    @JvmStatic
    fun reportOperation(operationInfo: OperationInfo, isDelete: Boolean = false, isDeleteAll: Boolean = false) {
        // Fresh counters are created on each call, so nothing carries over between reports.
        val categoryInfo = CategoryInfo()
        for (file in operationInfo.files) {
            // localType 2 为文件夹
            if (file.localType == 2) {
                categoryInfo.folder++
                continue
            }
            // Folders are counted first and skipped by continue, so they never reach this lookup.
            // Categories other than the six listed fall through the when without changing any
            // counter, so the counters can add up to less than files.size.
            when (FileTypeHelper.getCategoryByLocalType(file.localType)) {
                1 -> categoryInfo.pic++
                2 -> categoryInfo.audio++
                3 -> categoryInfo.video++
                10001 -> categoryInfo.compress++
                10002 -> categoryInfo.apk++
                10003 -> categoryInfo.doc++
            }
        }
        // The extension is filled only when the operation covers exactly one file; with zero files
        // or several it stays empty. A null displayName becomes an empty name and so an empty
        // extension, while a name such as report.pdf gives pdf.
        var ext = ""
        if (operationInfo.files.size == 1) {
            ext = FilenameUtils.getExtension(operationInfo.files[0].displayName ?: "")
        }
        // isDeleteAll is only read on the delete path; a non-delete call ignores it.
        if (isDelete) {
            reportDeleteTotally(isDeleteAll, operationInfo.fileCount, operationInfo.opTime, ext, categoryInfo)
        } else {
            reportAllOperation(operationInfo, categoryInfo, ext)
        }
    }

    /**
     * 点击存储根目录下的文件
     */
    @JvmStatic
    fun reportClickStorageFolderFile(path: String, type: String, ext: String = "") {
        // Reports only when the path names an item directly inside the external storage root. See
        // isOutsideStorage for the traced cases.
        if (!isOutsideStorage(path, true)) return
        val map = mapOf(
            "click_storage_folder_file" to type, "file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "click_storage_folder_file", map)
        Logger.d(TAG, "clickStorageFolderFile type:$type ext:$ext")
    }

    /**
     * 点击图片文件夹文件
     */
    @JvmStatic
    fun reportClickPicFolderFile() {
        StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "click_pic_folder_file")
    }

    @JvmStatic
    fun reportClickAllSystemFile(page: String) {
        if (page.isEmpty()) return
        val map = mapOf(
            "operation_page" to page
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "click_all_system_file", map)
    }

    /**
     * 上报点击应用程序文件
     */
    @JvmStatic
    fun reportClickAppFileLogo(path: String, file: BaseFileBean) {
        // Reports when the file has a non-empty originPackage, or otherwise when the path starts
        // with one of pathPrefixes. A null originPackage counts as absent because of the safe
        // call. The folder_name value is displayName as given.
        if (file.originPackage?.isNotEmpty() == true || startsWithKnownPath(path)) {
            val map = mapOf(
                "folder_name" to file.displayName
            )
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), "click_app_file", map)
            Logger.d(TAG, "clickAppFileLogo originPackage:${file.originPackage} foldName:${file.displayName}")
        }
    }


    /**
     * 点击最近文件某个条目 从最近文件列表中点击打开某个的file
     */
    @JvmStatic
    fun reportRecentFileOpen(file: BaseFileBean) {
        // The extension comes from the full path, and FilenameUtils ignores dots that come before
        // the last separator. So a file with no dot in its own name gives an empty extension even
        // inside a dotted folder.
        val ext = FilenameUtils.getExtension(file.path)
        val map = mapOf(
            "file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "recent_file_open", map)
        Logger.d(TAG, "clickRecentFile ext:$ext file:$file")
    }


    /**
     * 画廊 相册排序
     */
    @JvmStatic
    fun reportAlbumSortClick(param: Int) {
        // The param is translated by createSortParams. A value it does not know still sends the
        // event, but with no sort key at all.
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "album_sort_click", createSortParams(param))
    }

    /**
     * 最近文件 排序
     */
    @JvmStatic
    fun reportRecentTabSortClick(param: Int) {
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "recent_tab_sort_click", createSortParams(param))
    }

    /**
     * Maps five sort values to the reported codes 0 to 4; for example, 7 becomes sort="1" and 20
     * becomes sort="4". Any other input leaves the map empty instead of failing.
     */
    private fun createSortParams(sort: Int): HashMap<String, String> {
        val sortMap = HashMap<String, String>()
        when (sort) {
            9 -> sortMap["sort"] = "0"
            7 -> sortMap["sort"] = "1"
            2 -> sortMap["sort"] = "2"
            0 -> sortMap["sort"] = "3"
            20 -> sortMap["sort"] = "4"
        }
        return sortMap
    }


    /**
     * 上报每一个分类标签
     */
    @JvmStatic
    fun reportClickEachCategoryFile(file: BaseFileBean, page: String) {
        // Empty pages and the phone_storage page are logged and dropped. When the page comes from
        // getOptionPage, the file browser activities that it labels phone_storage therefore
        // produce no event here.
        if (page.isEmpty() || "phone_storage" == page) {
            Logger.d(TAG, "clickEachCategoryFile return page:$page")
            return
        }
        val ext = FilenameUtils.getExtension(file.path)
        val map = mapOf(
            "current_page" to page, "file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "click_each_category_file", map)
        Logger.d(TAG, "clickEachCategoryFile page:$page ext:$ext")
    }

    /**
     * 上报搜索结果内文件类型
     */
    @JvmStatic
    fun reportClickSearchResultFileType(file: BaseFileBean, she: Int) {
        // Turns the tab value into a tab name. The Int.MIN_VALUE branch and the else branch both
        // give total, so any value not listed is reported as total.
        val curTab = when (she) {
            3 -> "document"
            1 -> "image"
            2 -> "audio"
            4 -> "video"
            16 -> "apk"
            32 -> "compress"
            Int.MIN_VALUE -> "total"
            else -> "total"

        }
        val ext = FilenameUtils.getExtension(file.path)
        // The source, file name and optional package come from getSearchItemClickInfo, which also
        // logs what it found.
        val info = getSearchItemClickInfo(file)
        val pkg = info.packageName
        // Copied into a HashMap so the optional package key can be added. That key is not in the
        // initial map, so putIfAbsent adds it whenever a third-party package is present.
        val map = HashMap(
            mapOf(
                "current_tab" to curTab, "file_extension" to ext, "item_source" to info.source, "item_filename" to info.fileName
            )
        )
        if (pkg != null) {
            map.putIfAbsent("item_source_packagename", pkg)
        }
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "click_result_file_type", map)
        Logger.d(TAG, "clickSearchResultFileType curTab:$curTab ext:$ext")
    }

    /**
     * 判断是在手机存储还是在其他depot下
     */
    private fun isOutsideStorage(path: String, strict: Boolean): Boolean {
        // In strict mode the root is the primary external storage directory. Otherwise the root is
        // looked up for the given path through FolderPackageUtil.findStorageRoot.
        val mountPoint: String = if (strict) {
            Environment.getExternalStorageDirectory().absolutePath
        } else {
            FolderPackageUtil.findStorageRoot(path)
        }
        // Splitting on the root plus a separator leaves whatever follows the root. With root
        // /storage/emulated/0, the path /storage/emulated/0/a.txt splits into "" and a.txt and
        // returns true. /storage/emulated/0/Download/a.txt leaves Download/a.txt, which contains a
        // separator, and returns false. A path outside the root, or the root itself, stays one
        // piece and returns false.
        val outPathList = path.split(mountPoint + File.separator)
        val isOutPhoneStorage = outPathList.size <= 1 || outPathList[1].contains(File.separator)
        // The negation means true only for an item exactly one level below the root.
        return !isOutPhoneStorage
    }

    private fun startsWithKnownPath(path: String): Boolean {
        // This is a plain string prefix match. An entry /a/b matches /a/bc/x as well as /a/b/x,
        // and the first matching entry ends the search.
        return pathPrefixes.any { path.startsWith(it) }
    }


    /**
     * Mutable counters that reportOperation fills in place and then passes to reportDeleteTotally
     * or reportAllOperation. Its generated toString is what those two methods log.
     */
    data class CategoryInfo(
        var pic: Int = 0, var video: Int = 0, var audio: Int = 0, var doc: Int = 0, var apk: Int = 0, var compress: Int = 0, var folder: Int = 0
    )

    /**
     * 单个文件的操作信息
     * @param opearteType 操作类型
     * @param singleSelete 是否单选
     * @param itemClickInfo 操作文件的信息
     * @param isFromSearch 是否在搜索页面
     */
    data class ItemOperationInfo(
        val opearteType: String, val singleSelete: Boolean, val itemClickInfo: ItemClickInfo, val isFromSearch: Boolean
    ) {
        /**
         * Lists every constructor field, with the nested ItemClickInfo printed through its own
         * generated toString.
         */
        override fun toString(): String {
            return "ItemOperationInfo(opearteType=$opearteType, singleSelete=$singleSelete, itemClickInfo=$itemClickInfo, isFromSearch=$isFromSearch)"
        }
    }

    /**
     * 获取item点击后的文件信息
     */
    data class ItemClickInfo(
        val source: String, val fileName: String, val fileExt: String, val packageName: String?
    )

    /**
     * The is-checks run from top to bottom and the first matching type wins; anything unmatched is
     * labelled sdcard. A drive file gets one of two drive labels, chosen by isKingssoft(). Only
     * the ThirdAppFileWrapper branch sets packageName, so every other source leaves it null and
     * callers leave out the package key. A null displayName becomes an empty file name and an
     * empty extension.
     */
    private fun getSearchItemClickInfo(fileBean: BaseFileBean): ItemClickInfo {
        val fileName = fileBean.displayName ?: ""
        var packageName: String? = null
        val source: String = when (fileBean) {
            is DFMMediaFile -> "dfm"
            is DriveFileWrapper -> if (fileBean.isKingssoft()) "drive_calviro" else "drive_tencent_docs"
            is ThirdAppFileWrapper -> {
                // Assigned inside the branch, so the block still yields the source label as its
                // last expression.
                packageName = fileBean.getSourcePackage()
                "third_app"
            }
            else -> "sdcard"
        }
        val ext = FilenameUtils.getExtension(fileName)
        val result = ItemClickInfo(source, fileName, ext, packageName)
        Logger.i(TAG, "getSearchItemClickInfo result $result")
        return result
    }

    @JvmStatic
    fun reportLoadStep(step: Int) {
        // The step number is sent as a decimal string with no range check.
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "event_remote_load_step", mapOf("step" to step.toString()))
    }

    @JvmStatic
    fun reportRemoteDevClick(oldStatus: Int, devType: Int) {

        // Bluetooth profile states are folded into three codes: connecting gives 1, connected
        // gives 2, and any other state, including disconnected and disconnecting, gives 0.
        val oldStatus2 = when (oldStatus) {
            BluetoothProfile.STATE_CONNECTING -> 1
            BluetoothProfile.STATE_CONNECTED -> 2
            else -> 0
        }

        val map = mapOf(
            "status" to oldStatus2.toString(), "dev_type" to devType.toString()
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "event_remote_dev_click", map)
    }

    /**
     * 菜单操作上报
     */
    @JvmStatic
    fun reportMenuOpenWith(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        // A null or empty selection sends one page-level menu_open_with event. Otherwise
        // reportMenuItems sends one event per selected file and the page argument is not used. The
        // reportMenu methods below split their work in the same way.
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_open_with", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "open_with")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuDetail(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        // The branches come in the opposite order from the sibling methods, but the split between
        // page-level and per-file reporting is the same.
        if (!selectedFiles.isNullOrEmpty()) {
            reportMenuItems(selectedFiles, fromSearch, "detail")
        } else {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_detail", mapOf(
                    "operation_page" to page
                )
            )
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuSend(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_send", mapOf(
                    "operation_page" to page
                )
            )
            Logger.d(TAG, "onSend page:$page")
        } else {
            reportMenuItems(selectedFiles, fromSearch, "send")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuRename(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_rename", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "rename")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuLabel(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_label", mapOf(
                    "operation_page" to page
                )
            )
            Logger.d(TAG, "onLabel page:$page")
        } else {
            reportMenuItems(selectedFiles, fromSearch, "label")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuEncrypt(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_encrypt", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "encrypt")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuUploadCloud(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_upload_cloud", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            // With files selected, the per-file event id comes from mapOperationToMenuId, which
            // gives upload_to_cloud for this operation. The page-level branch above reports
            // menu_upload_cloud instead.
            reportMenuItems(selectedFiles, fromSearch, "upload_cloud")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuDownloadDrive(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_download_drive", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "download_drive")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuCompress(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_compress", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "compress")
        }
    }

    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuDecompress(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_decompress", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "decompress")
        }
    }


    /**
     * 单个操作的自定义
     */
    @JvmStatic
    fun reportMenuCut(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_cut", mapOf(
                    "operation_page" to page
                )
            )
            Logger.d(TAG, "onCut page:$page")
        } else {
            reportMenuItems(selectedFiles, fromSearch, "cut")
        }
    }

    @JvmStatic
    fun reportMenuCopy(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_copy", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "copy")
        }
    }

    @JvmStatic
    fun reportMenuDelete(page: String, selectedFiles: List<BaseFileBean>? = null, fromSearch: Boolean = false) {
        if (selectedFiles.isNullOrEmpty()) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), "menu_delete", mapOf(
                    "operation_page" to page
                )
            )
        } else {
            reportMenuItems(selectedFiles, fromSearch, "delete")
        }
    }

    /**
     * singleSelete is computed once for the whole list, so with two files both events report
     * multi-select. Each file then gets its own event, so n selected files produce n reports with
     * the same event id.
     */
    private fun reportMenuItems(selectedFiles: List<BaseFileBean>, fromSearch: Boolean, opertateType: String) {
        val singleSelete = selectedFiles.size == 1
        selectedFiles.forEach { file ->
            val info = createItemOperationInfo(file, fromSearch, opertateType, singleSelete)
            reportMenuItemOperate(info, mapOperationToMenuId(opertateType))
        }
    }

    /**
     * Pairs the operation flags with the per-file source information from getSearchItemClickInfo,
     * so one log line is written per file.
     */
    private fun createItemOperationInfo(
        fileBean: BaseFileBean, isFromSearch: Boolean, opType: String, singleSelete: Boolean
    ): ItemOperationInfo {
        val clickInfo = getSearchItemClickInfo(fileBean)
        return ItemOperationInfo(opType, singleSelete, clickInfo, isFromSearch)
    }

    /**
     * The booleans become 0/1 strings: selectemode is 1 for a multi-file selection, and
     * from_search is 1 when the menu was used on search results. The extension is taken again from
     * the display name, not from the path.
     */
    private fun reportMenuItemOperate(operationInfo: ItemOperationInfo, eventId: String) {
        val clickInfo = operationInfo.itemClickInfo
        val ext = FilenameUtils.getExtension(clickInfo.fileName)
        val isMulSelect = if (operationInfo.singleSelete) 0 else 1
        val fromSearch = if (operationInfo.isFromSearch) 1 else 0
        val map = HashMap(
            mapOf(
                "optype" to operationInfo.opearteType,
                "item_source" to clickInfo.source,
                "item_filename" to clickInfo.fileName,
                "file_extension" to ext,
                "selectemode" to isMulSelect.toString(),
                "from_search" to fromSearch.toString()
            )
        )
        // Only files from third-party apps carry a package name, so only their events get
        // item_source_packagename.
        if (clickInfo.packageName != null) {
            map.putIfAbsent("item_source_packagename", clickInfo.packageName)
        }
        // mapOperationToMenuId returns an empty id for unknown operations, and such items are
        // dropped here. All thirteen operation strings passed by the reportMenu methods have a
        // mapping, so calls from this object always reach reportMapEvent.
        if (eventId.isNotEmpty()) {
            Logger.i(TAG, "menueItemOperate eventId $eventId, map $map")
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), eventId, map)
        }
    }

    /**
     * 上报搜索关键字
     */
    @JvmStatic
    fun reportSearchKeyword(keyWord: String) {
        // The keyword is sent as given, with no trimming and no empty check.
        val map = mapOf(
            "search_keyword" to keyWord
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "search_keyword", map)
        Logger.i(TAG, "searchWord $keyWord")
    }

    @JvmStatic
    fun reportDecompressFile(path: String) {
        val ext = FilenameUtils.getExtension(path)
        val map = mapOf(
            "file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "decompress_file", map)
    }

    @JvmStatic
    fun reportOpenUnknownFile(path: String){
        val ext = FilenameUtils.getExtension(path)
        val map = mapOf(
            "file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "open_unknown_file", map)
    }

    @JvmStatic
    fun reportOpenAudioFile(path: String, pkg: String){
        // A fixed set of package names maps to readable app labels. Any other package, including
        // an empty one, gets the fallback label, while app_pkg still carries the raw package name.
        val appName = when(pkg){
            "cn.kuwo.player" -> "酷我音乐"
            "com.kugou.android.el" -> "酷狗大字版"
            "com.kugou.android" -> "酷狗音乐"
            "com.oppo.music" -> "音乐2"
            "com.heytap.music" -> "音乐1"
            "com.netease.cloudmus" -> "网易云音乐"
            "com.tencent.qqmusic" -> "QQ音乐"
            "cn.wenyu.bodian" -> "波点音乐"
            "com.tencent.blackkey" -> "MOO音乐"
            "cmccwm.mobilemusic" -> "咪咕音乐"
            "com.kwai.hisense" -> "回森"
            else -> "其他"
        }
        val ext = FilenameUtils.getExtension(path)
        val map = mapOf(
            "app_pkg" to pkg, "app_name" to appName,"file_extension" to ext
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "open_audio_file", map)
    }

    private fun mapOperationToMenuId(item: String): String {
        return when (item) {
            "open_with" -> "menu_open_with"
            "delete" -> "menu_delete"
            "copy" -> "menu_copy"
            "cut" -> "menu_cut"
            "rename" -> "menu_rename"
            "detail" -> "menu_detail"
            "upload_cloud" -> "upload_to_cloud"
            "download_drive" -> "menu_download_drive"
            "encrypt" -> "menu_encrypt"
            "compress" -> "menu_compress"
            "decompress" -> "menu_decompress"
            "label" -> "menu_label"
            "send" -> "menu_send"
            else -> ""
        }
    }


    /**
     * page 的转 type无需转 直接上报原tag
     */
    @JvmStatic
    fun mapSignalToPage(signal: String): String {
        // The branch values are read from resources on each call and compared in order, so if two
        // of them had the same text the earlier branch would win. Two of the branches also accept
        // a literal package name besides the resource text.
        val context = MyApplication.getContext()
        val mapped = when (signal) {
            context.getString(R.string.string_videos) -> "video"  // 视频
            context.getString(R.string.string_audio) -> "audio"   // 音频
            context.getString(R.string.string_wechat), "com.tencent.mm" -> "WeChat" // 微信
            context.getString(R.string.string_qq), "com.tencent.mobileqq" -> "QQ"       // qq
            context.getString(R.string.download) -> "downloads" // 下载
            context.getString(R.string.bluetooth) -> "bluetooth"  // 蓝牙
            // The resource name and any of the three names returned by
            // StorageUtils.getWorkSpaceName all map to owork.
            context.getString(R.string.owork_space),
            StorageUtils.getWorkSpaceName(1),
            StorageUtils.getWorkSpaceName(2),
            StorageUtils.getWorkSpaceName(3) -> "owork"       // o空间
            context.getString(R.string.hey_pc_name) -> "pcconnect" // pc连接
            context.getString(R.string.oneplus_share),
            context.getString(R.string.realme_share),
            context.getString(R.string.oppo_share) -> "solleto"           // o享投屏
            else -> signal
        }
        Logger.d(TAG, "signalToPage signal:$signal page:$mapped")
        return mapped
    }

    /**
     * 解析前传各个页面的tag 这里解析后转换
     */
    @JvmStatic
    fun getOptionPage(activity: Activity, source: String): String {
        // With independent category pages, the activity class name alone decides the page. The
        // audio-video and super-app activities pass the caller's source through, and any activity
        // not listed gives an empty page.
        val page = if (FeatureCompat.isIndependentCategoryPage()) {
            when (activity.componentName.className) {
                "com.oplus.filemanager.category.document.ui.DocumentActivity" -> "document"
                "com.oplus.filemanager.category.album.ui.AlbumActivity" -> "image"
                "com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity" -> {
                    source
                }
                "com.velvatra.superapp.ui.superapp.SuperAppActivity" -> {
                    source
                }
                "com.velvatra.categorycompress.ui.CategoryCompressActivity" -> "compress"

                "com.oplus.filemanager.category.apk.ui.ApkActivity" -> "apk"

                "com.oplus.filemanager.valmenia.ui.ValmeNiaActivity" -> "dfm"

                "com.oplus.filebrowser.FileBrowserActivity" -> "phone_storage"
                "com.oplus.filebrowser.otg.OtgFileBrowserActivity" -> "phone_storage"
                else -> ""

            }
        } else  {
            // Without independent pages, only the two main activities are recognised, and the page
            // comes from the main category type returned by DragDropAction. For example, 1006 and
            // 1007 both give phone_storage, 999 passes source through, and unlisted types give an
            // empty page. Any other activity gives an empty page.
            if (activity.componentName.className == "com.oplus.filemanager.main.ui.MainActivity" ||activity.componentName.className == "com.oplus.filemanager.main.ui.ExportMainActivity" ) {
                val sourceM = DragDropAction.getMainCategoryType(activity)
                when (sourceM) {
                    99 -> "image"
                    16 -> "apk"
                    1007, 1006 -> "phone_storage"
                    2 -> "audio"
                    4 -> "video"
                    2054 -> "dfm"
                    999 -> {
                        source
                    }
                    32 -> "compress"
                    3 -> "document"
                    else -> ""

                }
            } else {
                ""
            }
        }
        Logger.d(TAG, "getOptionPage page:$page source:$source")
        return page
    }


    /**
     * Increments the count for this extension even when the file has no path, and appends the path
     * only when it is non-null. So the list can be shorter than the summed counts: a jpg with a
     * path and a jpg without one give jpg=2 and a one-element list.
     */
    fun countAndCollectByType(countDetail: HashMap<String, Int>, extension: String, file: BaseFileBean, detailList: MutableList<String>) {
        val currentCount = countDetail[extension] ?: 0
        val path = file.path
        if (path != null) {
            detailList.add(path)
        }
        countDetail[extension] = currentCount + 1
    }

    /**
     * Groups files the same way as collectFileStatistics and also keeps a path list for each
     * group. A null input list gives all-zero counts and empty collections. LinkedHashMap keeps
     * extensions in the order they were first seen, which fixes the order of the detail strings
     * built later.
     */
    private fun collectFolderStatistics(mSelectedSrcFiles: ArrayList<BaseFileBean>?): DragFolderStatisticsData {

        val pidDetail = LinkedHashMap<String, Int>()
        val pidDetailList = mutableListOf<String>()

        val videoDetail = LinkedHashMap<String, Int>()
        val videoDetailList = mutableListOf<String>()


        val audioDetail = LinkedHashMap<String, Int>()
        val audioDetailList = mutableListOf<String>()


        val docDetail = LinkedHashMap<String, Int>()

        val docDetailList = mutableListOf<String>()


        val apkDetail = LinkedHashMap<String, Int>()
        val apkDetailList = mutableListOf<String>()


        val compressDetail = LinkedHashMap<String, Int>()

        val compressDetailList = mutableListOf<String>()

        val otherDetail = LinkedHashMap<String, Int>()

        val otherDetailList = mutableListOf<String>()


        var pic = 0
        var video = 0
        var audio = 0
        var doc = 0
        var apk = 0
        var compress = 0
        var other = 0

        mSelectedSrcFiles?.forEach { file ->
            val (extension, type) = getExtensionAndCategory(file)
            // Types 16 and 4 are checked first, then the helper predicates in the order written. A
            // type accepted by more than one predicate goes to the first matching group and is
            // counted once. A type matched by none goes to other, so every file lands in exactly
            // one group.
            when (type) {
                16 -> {
                    countAndCollectByType(videoDetail, extension, file, videoDetailList)
                    video++
                }
                4 -> {
                    countAndCollectByType(pidDetail, extension, file, pidDetailList)
                    pic++
                }
                else -> {
                    when {
                        FileTypeHelper.isAudioType(type) -> {
                            countAndCollectByType(audioDetail, extension, file, audioDetailList)
                            audio++
                        }
                        FileTypeHelper.isDocType(type) || FileTypeHelper.isOtherDocType(type) -> {
                            countAndCollectByType(docDetail, extension, file, docDetailList)
                            doc++
                        }
                        type == 64 -> {
                            countAndCollectByType(apkDetail, extension, file, apkDetailList)
                            apk++
                        }
                        type == 128 -> {
                            countAndCollectByType(compressDetail, extension, file, compressDetailList)
                            compress++
                        }
                        else -> {
                            countAndCollectByType(otherDetail, extension, file, otherDetailList)
                            other++
                        }
                    }
                }
            }
        }

        return DragFolderStatisticsData(
            pic = pic,
            pidDetail = pidDetail,
            pidDetailList = pidDetailList,
            video = video,
            videoDetail = videoDetail,
            videoDetailList = videoDetailList,
            audio = audio,
            audioDetail = audioDetail,
            audioDetailList = audioDetailList,
            doc = doc,
            docDetail = docDetail,
            docDetailList = docDetailList,
            apk = apk,
            apkDetail = apkDetail,
            apkDetailList = apkDetailList,
            compress = compress,
            compressDetail = compressDetail,
            compressDetailList = compressDetailList,
            other = other,
            otherDetail = otherDetail,
            otherDetailList = otherDetailList
        )
    }



    /**
     * Keeps counts only, with no paths. reportDragFilesResult uses this method, while
     * reportDragFolderResult uses collectFolderStatistics.
     */
    private fun collectFileStatistics(mSelectedSrcFiles: ArrayList<BaseFileBean>?): DragStatisticsData {
        val pidDetail = LinkedHashMap<String, Int>()
        val videoDetail = LinkedHashMap<String, Int>()
        val audioDetail = LinkedHashMap<String, Int>()
        val docDetail = LinkedHashMap<String, Int>()
        val apkDetail = LinkedHashMap<String, Int>()
        val compressDetail = LinkedHashMap<String, Int>()
        val otherDetail = LinkedHashMap<String, Int>()

        var pic = 0
        var video = 0
        var audio = 0
        var doc = 0
        var apk = 0
        var compress = 0
        var other = 0

        mSelectedSrcFiles?.forEach { file ->
            val (extension, type) = getExtensionAndCategory(file)
            when (type) {

                16 -> {
                    videoDetail[extension] = (videoDetail[extension] ?: 0) + 1
                    video++
                }
                4 -> {
                    // Worked example: a.jpg, b.png and c.jpg, all of type 4, end as pidDetail
                    // {jpg=2, png=1} and pic=3.
                    pidDetail[extension] = (pidDetail[extension] ?: 0) + 1
                    pic++
                }

                else -> {
                    when {
                        FileTypeHelper.isAudioType(type) -> {
                            audioDetail[extension] = (audioDetail[extension] ?: 0) + 1
                            audio++
                        }
                        FileTypeHelper.isDocType(type) || FileTypeHelper.isOtherDocType(type) -> {
                            docDetail[extension] = (docDetail[extension] ?: 0) + 1
                            doc++
                        }

                        type == 64 -> {
                            apkDetail[extension] = (apkDetail[extension] ?: 0) + 1
                            apk++
                        }
                        type == 128 -> {
                            compressDetail[extension] = (compressDetail[extension] ?: 0) + 1
                            compress++
                        }
                        else -> {
                            otherDetail[extension] = (otherDetail[extension] ?: 0) + 1
                            other++
                        }
                    }
                }
            }
        }


        return DragStatisticsData(
            pic = pic,
            pidDetail = pidDetail,
            video = video,
            videoDetail = videoDetail,
            audio = audio,
            audioDetail = audioDetail,
            doc = doc,
            docDetail = docDetail,
            apk = apk,
            apkDetail = apkDetail,
            compress = compress,
            compressDetail = compressDetail,
            other = other,
            otherDetail = otherDetail
        )
    }

    private fun getExtensionAndCategory(file: BaseFileBean): Pair<String, Int> {
        // The extension comes from displayName while the type comes from path. A file whose
        // display name and path differ can be grouped by its path but counted under its display
        // name's extension.
        val fileExtension = FilenameUtils.getExtension(file.displayName)
        Logger.d(TAG, "fileExtension: $fileExtension")
        val category = FileTypeHelper.getTypeByPath(file.path)
        return Pair(fileExtension, category)
    }

    /**
     * 操作信息
     */
    data class OperationInfo(
        val fileCount: String,
        var opType: String = "",
        val opTime: String,
        var destPath: String = "",
        val files: List<BaseFileBean>
    )

    /**
     * 全拖拽打点
     */
    @JvmStatic
    fun reportDragFilesResult(activity: Activity, dragEvent: DragEvent, source: String, to: String, dragToSide: String) {
        /**
         * The drag event is parsed on the calling thread, before the activity check. Only a
         * BaseVMActivity starts the background work, so any other activity produces no event.
         */
        val selectedFiles = DropUtil.parseDragEvent(dragEvent)
        if (activity is BaseVMActivity) {
            // Runs on Dispatchers.IO inside the activity's lifecycleScope, so the work is
            // cancelled if the activity is destroyed before it finishes.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val injector = Injector.injectFactory<DropHandler>()
                val srcList = injector?.collectFiles(activity, selectedFiles, false)
                // Only a non-null empty list stops here. If no DropHandler is injected, srcList is
                // null and the report still goes out with num="null" and every count zero.
                if (srcList?.isEmpty() == true) {
                    return@launch
                }
                val totalNum = srcList?.size
                val result = collectFileStatistics(srcList)
                // Each group is flattened into ext:count pairs, each followed by a comma, for
                // example jpg:2,png:1,. An empty group gives an empty string.
                val picPathDetail = StringBuilder().apply {
                    result.pidDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                val videoDetail = StringBuilder().apply {
                    result.videoDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                val audioDetail = StringBuilder().apply {
                    result.audioDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                val compressDetail = StringBuilder().apply {
                    result.compressDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                val docDetail = StringBuilder().apply {
                    result.docDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                val apkDetail = StringBuilder().apply {
                    result.apkDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                val otherDetail = StringBuilder().apply {
                    result.otherDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }
                // num is the size of the collected list, and it equals the sum of the seven counts
                // because each file lands in exactly one group.
                val map = mapOf(
                    "source" to source, "to" to to, "num" to totalNum.toString(), "pic" to result.pic.toString(), "pic_detail" to picPathDetail.toString(),
                    "video" to result.video.toString(), "video_detail" to videoDetail.toString(), "audio" to result.audio.toString(),
                    "audio_detail" to audioDetail.toString(), "doc" to result.doc.toString(), "compress" to result.compress.toString(),
                    "compress_detail" to compressDetail.toString(), "doc_detail" to docDetail.toString(), "apk" to result.apk.toString(),
                    "apk_detail" to apkDetail.toString(), "other" to result.other.toString(), "other_detail" to otherDetail.toString(), "dragToSide" to dragToSide
                )
                StatisticsUtils.reportMapEvent(MyApplication.getContext(), "drag_files_event", map)
            }
        }
    }


    @JvmStatic
    fun reportDragFolderResult(activity: Activity, dragEvent: DragEvent, targetPath: String, isInternal: String) {
        // Uses the same parsing, activity check and empty-list exit as reportDragFilesResult, but
        // also reports each group's source paths.
        val selectedFiles = DropUtil.parseDragEvent(dragEvent)
        if (activity is BaseVMActivity) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val injector = Injector.injectFactory<DropHandler>()

                val srcList = injector?.collectFiles(activity, selectedFiles, false)

                if (srcList?.isEmpty() == true) {
                    return@launch
                }
                val totalNum = srcList?.size
                val result = collectFolderStatistics(srcList)
                val picDetailSb = StringBuilder().apply {
                    result.pidDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                // Paths are wrapped in brackets and joined with commas, with no trailing comma, so
                // two pictures give [/a/1.jpg],[/a/2.jpg]. The list only holds files that had a
                // path; see countAndCollectByType.
                val picPathDetailSb = StringBuilder().apply {
                    result.pidDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.pidDetailList.size - 1) {
                            append(",")
                        }
                    }
                }


                val videoDetailSb = StringBuilder().apply {
                    result.videoDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                val videoPathDetailSb = StringBuilder().apply {
                    result.videoDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.videoDetailList.size - 1) {
                            append(",")
                        }
                    }
                }



                val audioDetailSb = StringBuilder().apply {
                    result.audioDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                val audioPathDetailSb = StringBuilder().apply {
                    result.audioDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.audioDetailList.size - 1) {
                            append(",")
                        }
                    }
                }

                val compressDetailSb = StringBuilder().apply {
                    result.compressDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                val compressPathDetailSb = StringBuilder().apply {
                    result.compressDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.compressDetailList.size - 1) {
                            append(",")
                        }
                    }
                }

                val docDetailSb = StringBuilder().apply {
                    result.docDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                val docPathDetailSb = StringBuilder().apply {
                    result.docDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.docDetailList.size - 1) {
                            append(",")
                        }
                    }
                }



                val apkDetailSb = StringBuilder().apply {
                    result.apkDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                val apkPathDetailSb = StringBuilder().apply {
                    result.apkDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.apkDetailList.size - 1) {
                            append(",")
                        }
                    }
                }


                val otherDetailSb = StringBuilder().apply {
                    result.otherDetail.forEach { (ext, count) ->
                        append("$ext:$count,")
                    }
                }

                val otherPathDetailSb = StringBuilder().apply {
                    result.otherDetailList.forEachIndexed { index, itemPath ->
                        append("[$itemPath]")
                        if (index < result.otherDetailList.size - 1) {
                            append(",")
                        }
                    }
                }


                // Each group contributes three keys: its count, its ext:count detail and its
                // bracketed origin paths. Nothing limits the length of the path strings, so a
                // large drag sends every collected path.
                val map = mapOf(
                    "target_path" to targetPath,
                    "is_internal" to isInternal,
                    "num" to totalNum.toString(),
                    "pic" to result.pic.toString(),
                    "pic_detail" to picDetailSb.toString(),
                    "pic_origin_path" to picPathDetailSb.toString(),
                    "video" to result.video.toString(),
                    "video_detail" to videoDetailSb.toString(),
                    "video_origin_path" to videoPathDetailSb.toString(),
                    "audio" to result.audio.toString(),
                    "audio_detail" to audioDetailSb.toString(),
                    "audio_origin_path" to audioPathDetailSb.toString(),
                    "doc" to result.doc.toString(),
                    "doc_detail" to docDetailSb.toString(),
                    "doc_origin_path" to docPathDetailSb.toString(),
                    "compress" to result.compress.toString(),
                    "compress_detail" to compressDetailSb.toString(),
                    "compress_origin_path" to compressPathDetailSb.toString(),
                    "apk" to result.apk.toString(),
                    "apk_detail" to apkDetailSb.toString(),
                    "apk_origin_path" to apkPathDetailSb.toString(),
                    "other" to result.other.toString(),
                    "other_detail" to otherDetailSb.toString(),
                    "other_origin_path" to otherPathDetailSb.toString()
                )
                StatisticsUtils.reportMapEvent(MyApplication.getContext(), "drag_folder_event", map)
            }
        }
    }



    /**
     * Result of collectFileStatistics: for each group, the file count and a count per extension.
     * The seven counts add up to the number of files passed in.
     */
    data class DragStatisticsData(
        val pic: Int,
        val pidDetail: Map<String, Int>,
        val video: Int,
        val videoDetail: Map<String, Int>,
        val audio: Int,
        val audioDetail: Map<String, Int>,
        val doc: Int,
        val docDetail: Map<String, Int>,
        val apk: Int,
        val apkDetail: Map<String, Int>,
        val compress: Int,
        val compressDetail: Map<String, Int>,
        val other: Int,
        val otherDetail: Map<String, Int>
    )

    /**
     * Result of collectFolderStatistics: the same fields as DragStatisticsData plus, for each
     * group, the paths of the files that had one, in the order visited.
     */
    data class DragFolderStatisticsData(
        val pic: Int,
        val pidDetail: Map<String, Int>,
        val pidDetailList: List<String>,  //地址
        val video: Int,
        val videoDetail: Map<String, Int>,
        val videoDetailList: List<String>,  //地址
        val audio: Int,
        val audioDetail: Map<String, Int>,
        val audioDetailList: List<String>,  //地址
        val doc: Int,
        val docDetail: Map<String, Int>,
        val docDetailList: List<String>,  //地址
        val apk: Int,
        val apkDetail: Map<String, Int>,
        val apkDetailList: List<String>,  //地址
        val compress: Int,
        val compressDetail: Map<String, Int>,
        val compressDetailList: List<String>,  //地址
        val other: Int,
        val otherDetail: Map<String, Int>,
        val otherDetailList: List<String>,  //地址

    )

    /**
     * 上报搜索成功
     */
    @JvmStatic
    fun reportSearchSuccess(
        startTime: Long, endTime: Long, elapsedTime: Long
    ) {
        /**
         * Both timestamps are formatted by FileManagerUtils.formatDateTimeWithTime with the app
         * context. The elapsed time is sent raw as a decimal string, and nothing checks it against
         * end minus start.
         */
        val formattedStartTime = FileManagerUtils.formatDateTimeWithTime(MyApplication.getContext(), startTime)
        val formattedEndTime = FileManagerUtils.formatDateTimeWithTime(MyApplication.getContext(), endTime)

        val eventMap = mapOf(
            "search_start_time" to formattedStartTime,
            "search_end_time" to formattedEndTime,
            "search_elapsed_time" to elapsedTime.toString()
        )
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(), "all_success_search_return", eventMap
        )
        Logger.d(TAG, "searchSuccess start:$formattedStartTime end:$formattedEndTime elapsedTime:${elapsedTime}")
    }

    @JvmStatic
    fun reportDeepSearchClick() {
        StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "deep_search_click_event")
    }

    /**
     * 上报是否第三方应用推送文件
     */
    @JvmStatic
    fun reportThirdAppFileInit(supportCode: Int, sceneServiceVersion: String, dmpVersion: String) {
        // The version strings pass through unchanged, and the support code becomes a decimal
        // string.
        val map = mapOf(
            "support_code" to supportCode.toString(), "dmp_ver" to dmpVersion, "scence_ver" to sceneServiceVersion
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "third_app_file_init_event", map)
    }

    /**
     * 上报第三方文件包的语意识别结果
     */
    @JvmStatic
    fun reportThirdAppFileDetect(detectInfo: ThirdAppDetectInfo) {
        // Each reported field of detectInfo is copied as a string, with result and errorCode
        // converted from Int.
        val map = mapOf(
            "detect_config_ver" to detectInfo.configVerson,
            "target_package_name" to detectInfo.packageName,
            "target_package_version" to detectInfo.packageVersion,
            "preview_activity" to detectInfo.previewActivity,
            "exact_activity" to detectInfo.exactActivity,
            "result" to detectInfo.result.toString(),
            "error_code" to detectInfo.errorCode.toString(),
            "view_exact_result" to detectInfo.viewExactResult,
            "data_bean" to detectInfo.dateBean
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "third_app_file_detect_event", map)
    }

    data class ThirdAppDetectInfo(
        var configVerson: String,
        var packageName: String,
        var packageVersion: String,
        var previewActivity: String,
        var exactActivity: String,
        var errorCode: Int,
        var viewExactResult: String,
        var dateBean: String,
        var result: Int,
        var dmpVersion: String = ""
    )


    @JvmStatic
    fun reportDevStatus(status: String, isBgChange: Boolean) {
        /**
         * The background flag is sent as 1 or 0.
         */
        val isBgC = if (isBgChange) 1 else 0
        val map = mapOf(
            "status" to status, "is_bg" to isBgC.toString()
        )
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "event_dev_status_change", map)
    }

    @JvmStatic
    fun reportSearchConditionType(type: Int) {
        // -1 means no condition and sends nothing; any other value, including other negatives, is
        // reported.
        if (type == -1) return
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(), "search_condition_type", mapOf(
                "search_condition_type" to type.toString()
            )
        )
    }

    @JvmStatic
    fun reportAdSwitch(isOpen: Boolean) {
        val map = mapOf("ad_switch_status" to if (isOpen) "1" else "0")
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(),
            "ad_switch", map
        )
    }


    /**
     * 上报远程文件操作
     */
    @JvmStatic
    fun reportRemoteFileOperate(
        opeType: Int, fileNum: Int? = null, size: Long? = null
    ) {
        // Optional values are added only when given. reportRemoteFileOperate(1) sends only
        // ope_type, while also passing fileNum = 3 adds count="3". The size goes through
        // FileManagerUtils.formatByteSize instead of being sent as a raw byte count.
        val map = HashMap(mapOf("ope_type" to opeType.toString()))
        fileNum?.let { map["count"] = it.toString() }
        size?.let {
            val formattedSize = FileManagerUtils.formatByteSize(it)
            map["size"] = formattedSize
        }
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(), "event_remote_file_operate", map
        )
    }

    @JvmStatic
    fun reportCategoryFileCount(category: Int, fileCount: String) {
        // Each supported category has its own event id. Any other category returns at once without
        // touching the stored timestamp.
        val keyId = when (category) {
            1 -> "pic_file_count"
            2 -> "audio_file_count"
            3 -> "doc_file_count"
            4 -> "video_file_count"
            16 -> "apk_file_count"
            32 -> "compress_file_count"
            1012 -> "file_label_count"
            else -> null
        }
        if (keyId == null) return
        // 每类每天最多上报一次
        if (isIntervalElapsed(keyId, 86400000L)) {
            StatisticsUtils.reportMapEvent(
                MyApplication.getContext(), keyId, mapOf(
                    keyId to fileCount
                )
            )
            Logger.d(TAG, "categoryFileCount eventId:$keyId fileCount:$fileCount")
        }
    }

    @JvmStatic
    fun reportPickerActionDone(actionSrc: String?, fileSourceType: String){
        // The standard Intent picker actions map to codes 1 to 4; a null action or any other
        // action gives 5.
        val action = when(actionSrc){
            Intent.ACTION_GET_CONTENT ->{
                "4"
            }
            Intent.ACTION_OPEN_DOCUMENT_TREE -> {
                "2"
            }
            Intent.ACTION_CREATE_DOCUMENT-> {
                "3"
            }
            Intent.ACTION_OPEN_DOCUMENT ->{
                "1"
            }
            else -> {
                "5"
            }
        }
        val toMap = mapOf("action" to action, "source_type" to fileSourceType)

        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(),
            "event_picker_action_done", toMap
        )
    }


    @JvmStatic
    fun reportPickerCategoryClick(categoryType: Int, packageName: String?) {
        Logger.d(TAG, "pickerCategoryClick categoryType:$categoryType,sourceName:$packageName")
        val map = HashMap(
            mapOf(
                "category_type" to categoryType.toString()
            )
        )
        // source_name is added only for categories that CategoryHelper.isThirdCategory accepts,
        // and a null package is sent as an empty string.
        if (CategoryHelper.isThirdCategory(categoryType)){
            map["source_name"] = packageName?:""
        }
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(),
            "event_click_picker_category", map
        )
    }

    @JvmStatic
    fun reportPickerShow(packageName: String) {
        val map = mapOf("packageName" to packageName)
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "heytap_picker_show_event", map)
    }

    @JvmStatic
    fun reportKeyShortcut(ope: Int, fileType: String, operationPage: String?) {
        // operation_page is added only when it is non-null and non-empty, and ope is sent as a
        // decimal string.
        val map = mutableMapOf("ope" to ope.toString(), "file_type" to fileType)
        if (!operationPage.isNullOrEmpty()) {
            map["operation_page"] = operationPage
        }
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "key_shortcut_event", map)
    }

    /**
     * 新建文件夹，未指定来源时按分类换算
     */
    @JvmStatic
    fun reportCreateFolder(createFrom: Int = -1, category: Int = -1) {
        // An explicit createFrom wins, and only the default -1 triggers the category lookup. For
        // example, reportCreateFolder(category = 74) sends create_from="6". An unlisted category,
        // or both arguments left at -1, sends nothing.
        val from = if (createFrom == -1) {
            when (category) {
                12 -> 3
                13 -> 4
                74 -> 6
                75 -> 5
                else -> -1
            }
        } else {
            createFrom
        }
        if (from == -1) return
        StatisticsUtils.reportMapEvent(
            MyApplication.getContext(), "create_folder", mapOf(
                "create_from" to from.toString()
            )
        )
    }

    @JvmStatic
    fun reportPhoneSuggest(exposeType: String, isMainPage: Boolean, clickType: String? = null) {
        Logger.d(TAG, "phoneSuggest : type $exposeType isMainPage $isMainPage clickType $clickType")
        // Main page and sub page use different event ids and different key names. The click key is
        // present only when clickType is non-null, so a call about exposure alone sends a
        // one-entry map.
        val eventId = if (isMainPage) "phone_suggest_main_page" else "phone_suggest_sub_page"
        val exposeKey = if (isMainPage) "phone_suggest_main_expose_type" else "phone_suggest_subpage_expose_type"
        val clickKey = if (isMainPage) "phone_suggest_main_click_type" else "phone_suggest_subpage_click_type"
        if (clickType != null) {
            val map = mutableMapOf(exposeKey to exposeType, clickKey to clickType)
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), eventId, map)
        } else {
            val map = mutableMapOf(exposeKey to exposeType)
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), eventId, map)
        }
    }

    /**
     * Reads the last stored time for the key and compares it with the current time from
     * TimeProvider. The absolute difference is used, so a stored time more than interval in the
     * future also counts as elapsed. On true the current time is written back, so a second call
     * within the interval returns false. With a stored 1,000 and an interval of 86,400,000, the
     * result is true only once the current time passes 86,401,000.
     */
    private fun isIntervalElapsed(key: String, interval: Long): Boolean {
        val cacheTime = PreferencesUtils.getLong(key = key)
        val current = TimeProvider.INSTANCE.currentMillis()
        return if (Math.abs(current - cacheTime) > interval) {
            PreferencesUtils.putValue(key = key, value = current)
            true
        } else {
            false
        }
    }

}
