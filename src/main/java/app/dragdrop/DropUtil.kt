/*
 * Turns drag-and-drop payloads into a SelectionChanges and routes them. parseDragEvent sorts each
 * ClipData item into slots: uris into selected items, plain text into deselected items and HTML
 * into removed items. It also adds folder paths and non-media paths read from the description
 * extras. checkIsMediaFiles reads those slots back and picks one of two callbacks, checking the
 * first uri's file on the IO dispatcher. The document-uri helpers map external-storage document
 * ids under "primary:" to paths under /storage/emulated/0/, expand folders into file uris and flag
 * paths under the app's own data or cache ancestors.
 */
package app.dragdrop

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.view.DragEvent
import androidx.lifecycle.lifecycleScope
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.action.SelectionChanges
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 拖放辅助类：用于解析和处理拖放数据
 */
object DropUtil {
    private const val TAG: String = "DropUtil"

    /**
     * 判断是否为合法的数据
     * @return true 合法   false 非法
     */
    @JvmStatic
    fun isValidDragTag(dragTag: String?): Boolean {
        // The set is rebuilt on every call and holds no null, so a null tag returns false.
        val categoryList: HashSet<String?> = hashSetOf(
            "drag_from_fragment_1",
            "drag_from_fragment_4",
            "drag_from_fragment_2",
            "drag_from_fragment_3",
            "drag_from_fragment_16",
            "drag_from_fragment_32")

        return categoryList.contains(dragTag)
    }

    /**
     * 解析Tag 获取Drag来源:自己的category类型
     * @return 数字类型(-1：未识别)
     */
    @JvmStatic
    fun getCategoryTypeByDragTag(dragTag: String?): Int {
        var categoryType: Int = -1
        // Example: "drag_from_fragment_16" becomes "16" and then 16. A null tag or one without the
        // prefix gives -1. A suffix that is not a number, such as "drag_from_fragment_x", makes
        // toInt throw; the error is logged and -1 is returned.
        if (dragTag?.contains("drag_from_fragment_") == true) {
            runCatching {
                val typeCode: String = dragTag.replace(
                    "drag_from_fragment_",
                    ""
                )
                categoryType = typeCode.toInt()
            }.onFailure {
                FileLogger.errorWithTag(TAG, "getCategoryTypeByDragTag " + it)
            }
        }
        return categoryType
    }

    /**
     * 判断是否是拖放过来的文件
     * @param dragParseData 拖放解析出的数据
     * @param activity 上下文
     * @param mediaFileCallback 媒体文件回调
     * @param privacyFileCallback 隐私文件回调
     * @return 是否有数据
     */
    @JvmStatic
    fun checkIsMediaFiles(
        dragParseData: SelectionChanges,
        activity: Activity,
        mediaFileCallback: () -> Boolean,
        privacyFileCallback: () -> Boolean
    ): Boolean {
        // The slot meanings follow parseDragEvent: selected holds uris, deselected holds text,
        // removed holds HTML, checked holds folder paths and added holds non-media paths.
        val listUris: List<Uri> = dragParseData.getSelectedItems()
        val listOthers: Collection<String> = dragParseData.getDeselectedItems()
        val listRecents: Collection<CharSequence> = dragParseData.getRemovedItems()
        val listFolders: Collection<String> = dragParseData.getCheckedItems()
        val listNoneMedia: Collection<String> = dragParseData.getAddedItems()
        val uri: Uri? = listUris.firstOrNull()
        // Branches are tried in order and the first match returns at once with the callback's own
        // result. Any uri in the list skips all three branches and goes on to the asynchronous
        // check below.
        when {
            // 没有uri，只有文本或html内容
            listUris.isEmpty() && (listOthers.isNotEmpty() || listRecents.isNotEmpty()) -> {
                FileLogger.debugWithTag(TAG, "checkIsMediaFiles -> no uri files, return!")
                return privacyFileCallback()
            }

            // 没有uri：文件夹 或 none media文件
            uri == null && (listFolders.isNotEmpty() || listNoneMedia.isNotEmpty()) -> {
                FileLogger.debugWithTag(TAG, "checkIsMediaFiles -> uri file is null, folder or none media files!")
                return mediaFileCallback()
            }

            // 检查数据合法性
            dragParseData.isAllEmpty() -> {
                FileLogger.debugWithTag(TAG, "checkIsMediaFiles -> empty data, return!")
                ToastUtils.showShortToast(
                    FileManagerStringIds.drag_not_support_position
                )
                // An empty payload shows the unsupported-position toast and reports no data.
                return false
            }
        }

        // 媒体文件校验
        (activity as BaseVMActivity).lifecycleScope.launch(Dispatchers.IO) {
            // The query runs on the activity's lifecycleScope with the IO dispatcher, so it stops
            // if the activity is destroyed. The cast above requires the activity to be a
            // BaseVMActivity.
            val filePath: String? = FileMediaHelper.queryFileInfo(activity, uri).path

            // 过滤掉私有路径
            val privateIntelligentPath: String = DropUtil.getDownloadPath() + File.separator + ".com_coloros_smartsidebar" + File.separator + "transferdock" + File.separator
            val oplusDragDropPath: String =
                DropUtil.getExternalStoragePath() + File.separator + "Download"+ File.separator + "OplusDragAndDrop" + File.separator + "OPLUSDRAG"

            // The data goes to the privacy callback if the path is null or empty, lies under
            // either staging directory built above, or does not exist on disk. Both callbacks run
            // on the main thread, and their return values are discarded.
            if (filePath.isNullOrEmpty() || filePath.contains(privateIntelligentPath) ||
                filePath.contains(oplusDragDropPath) || !File(filePath).exists()
            ) {
                // 私有数据，不能使用
                withContext(Dispatchers.Main) {
                    privacyFileCallback()
                }
            } else {
                withContext(Dispatchers.Main) {
                    // 正常数据，解析逻辑
                    mediaFileCallback()
                }
            }
        }
        // Returns true before the asynchronous check has decided which callback runs.
        return true
    }

    /**
     * 下载路径
     */
    fun getDownloadPath(): String {
        // Computed on first access and then reused for the life of the process.
        return downloadPathLazy.value
    }

    /**
     * SD卡路径
     */
    fun getExternalStoragePath(): String {
        return externalStoragePathLazy.value
    }

    // 使用 lazy 延迟初始化，变量会在第一次被访问时初始化
    private val downloadPathLazy: Lazy<String> = lazy {
        // 固定路径
        val path = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        ).absolutePath

        path
    }

    /**
     * Same lazy caching as the download path, based on the primary external storage root.
     */
    private val externalStoragePathLazy: Lazy<String> = lazy {
        // 固定路径
        val path = Environment.getExternalStorageDirectory().absolutePath
        path
    }

    // ==================== Documents 相关逻辑 ====================

    /**
     * 将Documents content转化成标准的 file://文件格式，并且解析文件夹
     */
    @JvmStatic
    fun convertDocumentsUriList(listUris: ArrayList<Uri?>): ArrayList<Uri?> {
        // An empty list is returned as the same instance, not a copy.
        if (listUris.isEmpty()) {
            return listUris
        }
        val listAllFiles = ArrayList<Uri?>()
        // 替换文件夹为文件Uri
        val uri = listUris[0]
        // Only the first uri decides whether the list is converted. If it is not an
        // external-storage document uri, the input list is returned unchanged.
        if (isExternalStorageDocumentUri(uri!!).not()) {
            return listUris
        }

        for (uri in listUris) {
            val filePath = getFilePathFromDocumentUri(uri!!) ?: continue

            val file = File(filePath)
            if (file.isDirectory()) {
                // 如果是文件夹，获取文件夹下所有文件
                val listFiles: MutableList<String?> = ArrayList<String?>(FileUtils2.listFilePaths(file))
                if (listFiles.isEmpty()) {
                    FileLogger.debugWithTag(TAG, "handleDocumentsUIFile dir is empty: " + filePath)
                    continue
                } else {
                    for (fileUri in listFiles) {
                        val newFile = File(fileUri!!)
                        listAllFiles.add(Uri.fromFile(newFile))
                    }
                }
            } else {
                // 如果不是文件夹，直接添加文件
                listAllFiles.add(Uri.fromFile(file))
            }
        }

        return listAllFiles
    }

    /**
     * content://com.android.externalstorage.documents/document/primary%3ABL..
     * 判断是否是DocumentUI的Uri,包含隐私数据
     */
    @JvmStatic
    fun hasPrivateDataUris(listUris: ArrayList<Uri?>, context: Context): Boolean {
        if (listUris.isEmpty()) {
            return false
        }

        // The scan runs only when the first uri is an external-storage document uri. It returns
        // true at the first private match.
        val uri = listUris[0]
        if (isExternalStorageDocumentUri(uri!!)) {
            for (uri in listUris) {
                if (isPrivateDataFromDocumentsUI(context, uri!!)) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun isDocumentsRootUri(strUri: String): Boolean {
        // parseDragEvent uses this to skip the file manager's root content uris, which are matched
        // by substring.
        return strUri.contains("content://com.coloros.filemanager/root")
                || strUri.contains("content://com.oneplus.filemanager/root")
    }

    @JvmStatic
    fun isPrivatePath(context: Context, filePath: String): Boolean {
        // 私有路径：应用自身的数据目录和外部缓存目录
        val selfDataDir: String? = context.filesDir.parentFile?.parentFile?.path
        val selfCacheDir: String? = context.externalCacheDir?.parentFile?.parentFile?.path

        // The check is a substring match against grandparent directories. For a filesDir of
        // /data/user/0/pkg/files, the data root is /data/user/0. For an externalCacheDir of
        // /storage/emulated/0/Android/data/pkg/cache, the cache root is
        // /storage/emulated/0/Android/data. A null cache dir skips that half of the check.
        return (selfDataDir != null && filePath.contains(selfDataDir))
                || (selfCacheDir != null && filePath.contains(selfCacheDir))
    }

    @JvmStatic
    fun isPrivateDataFromDocumentsUI(context: Context, uri: Uri): Boolean {
        // Any exception from path derivation is logged and treated as not private. A uri with no
        // derivable path is also not private.
        runCatching {
            val filePath = getFilePathFromDocumentUri(uri)
            if (filePath != null) {
                return isPrivatePath(context, filePath)
            }
            return false
        }.onFailure {
            FileLogger.warnWithTag(TAG, "isPrivateDataFromDocumentsUI onFailure: " + it.message)
            return false
        }
        return false
    }

    /**
     * content://com.android.externalstorage.documents/document
     * 判断是否是DocumentUI的Uri
     */
    @JvmStatic
    fun isExternalStorageDocumentUri(uri: Uri): Boolean {
        return ContentResolver.SCHEME_CONTENT == uri.scheme
            && "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * 获取Documents ui URI里面的内容
     */
    @JvmStatic
    fun getFilePathFromDocumentUri(uri: Uri): String? {
        // getDocumentId throws for uris that are not document uris; that failure is logged and
        // gives null. Ids without "primary:" also give null.
        runCatching {
            val documentId = DocumentsContract.getDocumentId(uri)
            if (documentId.contains("primary:")) {
                return "/storage/emulated/0/" + documentId.substring("primary:".length)
            }
        }.onFailure {
            FileLogger.warnWithTag(TAG, "getFilePathFromDocumentFile onFailure: " + it.message)
        }
        return null
    }

    /**
     * 将DocumentUI的Uri按私有数据、文件夹、文件分类
     */
    @JvmStatic
    fun parseDocumentUIUris(context: Context, uriList: List<Uri>): SelectionChanges {
        // The private check comes first, so a private uri is kept as a uri in selected items even
        // if it is a folder. Other uris become absolute paths: folders go to checked items and
        // files to unselected items. Uris with no derivable path are skipped.
        val changesInfo = SelectionChanges()
        for (uri in uriList) {
            if (isPrivateDataFromDocumentsUI(context, uri)) {
                changesInfo.getSelectedItems().add(uri)
                continue
            }
            val filePath = getFilePathFromDocumentUri(uri) ?: continue
            val file = File(filePath)
            if (file.isDirectory()) {
                changesInfo.getCheckedItems().add(file.absolutePath)
                continue
            }
            changesInfo.getUnselectedItems().add(file.absolutePath)
        }
        FileLogger.debugWithTag(
            TAG,
            "parseDocumentUIUris uris:" + changesInfo.getSelectedItems().size +
                    " paths:" + changesInfo.getUnselectedItems().size +
                    " folders:" + changesInfo.getCheckedItems().size
        )
        return changesInfo
    }

    // ==================== DragEvent 解析 ====================

    /**
     * 解析拖放的ClipData
     */
    @JvmStatic
    fun parseDragEvent(event: DragEvent): SelectionChanges {
        // A drag without ClipData yields an empty SelectionChanges.
        val changesInfo = SelectionChanges()
        val clipData = event.getClipData()
        if (clipData != null) {
            var i = 0
            val itemCount = clipData.getItemCount()
            while (i < itemCount) {
                val uri = clipData.getItemAt(i).getUri()
                val text = clipData.getItemAt(i).getText()
                val htmlText = clipData.getItemAt(i).getHtmlText()

                // One item can fill up to three slots at once: its uri, its text and its HTML.
                // Uris from the documents reader or the file-manager root are not added as uris.
                val strUri = uri?.toString() ?: ""
                val isDocumentsUri =
                    strUri.contains("content://andes.oplus.documentsreader/")
                if (uri != null && strUri.isNotEmpty() && !isDocumentsUri && !isDocumentsRootUri(
                        strUri
                    )
                ) {
                    changesInfo.getSelectedItems().add(uri)
                }
                if (text != null && text.isNotEmpty()) {
                    changesInfo.getDeselectedItems().add(text.toString())
                }
                if (htmlText != null && htmlText.isNotEmpty()) {
                    changesInfo.getRemovedItems().add(htmlText)
                }
                i++
            }

            // Folder and non-media path lists come from the description extras; a missing extras
            // bundle or key adds nothing.
            val clipDesc = clipData.getDescription()
            val extra = clipDesc?.getExtras()

            // 接收的文件夹路径
            val listFolders = extra?.getStringArray("key_folder_path_list")
            if (listFolders != null) {
                for (path in listFolders) {
                    changesInfo.getCheckedItems().add(path)
                }
            }

            // 接收的none media文件路径
            val listNoneMedia =
                extra?.getStringArray("key_none_media_path_list")
            if (listNoneMedia != null) {
                for (path in listNoneMedia) {
                    changesInfo.getAddedItems().add(path)
                }
            }

            // 是否来自mac
            val isFromMac = extra?.getBoolean("isFromMac") ?: false
            // A missing boolean extra defaults to false for the select-all flag.
            changesInfo.setSelectAll(isFromMac)
        }

        return changesInfo
    }
}
