package com.velvatra.common.dragselection

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.PersistableBundle
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PCConnectAction
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.dragdrop.DragDropScanner
import com.oplus.dropdrag.dragdrop.DragScanResult
import com.oplus.dropdrag.dragdrop.DragScannerListener
import data.PathFileWrapper
import app.dragdrop.DropUtil

/**
 * Collects clip items, MIME types and folder paths for the dragged files and turns the outcome
 * into a status code.
 */
open class FileDragDropScanner(
    context: Context,
    listener: DragScannerListener?,
    private val layoutType: SelectionTracker.LAYOUT_TYPE?,
    private val isOutsideApp: Boolean
) : DragDropScanner(context, listener) {

    var pathList: ArrayList<String>? = null

    private fun addMediaPath(uri: Uri?, fileBean: BaseFileBean, noneMediaPathList: java.util.ArrayList<String>) {
        if (uri == null) {
            return
        }
        val uriString = uri.toString()
        // Only document-root URIs record the file path in noneMediaPathList.
        if (DropUtil.isDocumentsRootUri(uriString)) {
            fileBean.path?.let {
                noneMediaPathList.add(it)
            }
        }
    }


    fun isOverLimit(itemListSize: Int): Boolean {
        // More than 99 collected items hits the limit. The check runs before each file, so at most
        // 100 items are collected and the next existing file ends the scan with status 4.
        return itemListSize > 99
    }

    fun createFileUri(
        file: BaseFileBean,
        scanData: ScanData,
        grantUriPermissionList: ArrayList<Uri?>
    ): Uri? {

        // Files marked selected produce no clip item and a null result.
        if (file.isSelected) return null

        val fileUri = UriHelper.getFileUri(file)
        Logger2.d("FileDragDropScanner", "doInBackground fileUri : $fileUri ")
        fileUri?.let {
            val itemClip = ClipData.Item(fileUri)
            scanData.items.add(itemClip)
        }

        grantUriPermissionList.add(fileUri)

        return fileUri
    }


    open fun scanFileList(files: java.util.ArrayList<BaseFileBean>): DragScanResult {
        val clipItem = java.util.ArrayList<ClipData.Item>()
        val clipTypes = java.util.ArrayList<String>()
        val scanData = ScanData(
            items = clipItem,
            clipTypes = clipTypes,
            0
        )
        val grantUriPermissionList = ArrayList<Uri?>()

        // 文件夹路径列表
        val folderPathList = ArrayList<String>()
        // 非媒体文件路径列表
        val noneMediaPathList = ArrayList<String>()

        var isFolder = false
        for (file in files) {
            if (!JavaFileHelper.exists2(file)) {
                Logger2.w("FileDragDropScanner", "innerscanFiles FILE not exist ")
                continue
            }

            if (isOverLimit(scanData.items.size)) {
                return DragScanResult(4, null, null, null, null, null)
            }
            Logger2.d("FileDragDropScanner", "innerscanFiles file.type : ${file.localType} ")

            // Counted in drmCount and left out of the clip.
            if (file.localType == FileTypeHelper.TYPE_DRM) {
                scanData.drmCount++
                continue
            } else if (file.localType == 2) {
                file.path?.let {
                    folderPathList.add(it)
                }
                // Folder contents go into the same scanData. Status 4 from an over-limit folder
                // ends the whole scan.
                scanFolder(file, scanData, grantUriPermissionList, folderPathList, noneMediaPathList)
                if (scanData.statusCode == 3) {
                    return DragScanResult(3, null, null, null, null, null)
                } else if (scanData.statusCode == 4) {
                    return DragScanResult(4, null, null, null, null, null)
                }
                isFolder = true
                continue
            }

            if (file.localType == 1) {
                DragUtils.addFileMimeType(file, scanData.clipTypes)
            } else {
                scanData.clipTypes.add(DragUtils.getMimeTypeForType(file.localType))
            }

            // 处理非媒体文件
            addMediaPath(createFileUri(file, scanData, grantUriPermissionList), file, noneMediaPathList)
        }

        // With nothing to drag, the status is 1 if any file was counted in drmCount, else 2. A
        // folder, even an empty one, lets the scan continue.
        if (scanData.items.isEmpty() && folderPathList.isEmpty()) {
            Logger2.w("FileDragDropScanner", "doInBackground clipItem is NULL ")
            grantUriPermissionList.clear()

            // 提供更具体的错误状态
            val statusCode = if (scanData.drmCount > 0) 1 else 2

            return DragScanResult(
                statusCode,
                null,
                null,
                null,
                null,
                null
            )

        }

        val typedArray = scanData.clipTypes.toTypedArray()

        if (layoutType == null) {
            return DragScanResult(3, null, null, null, null, null)
        }
        val isListView = layoutType == SelectionTracker.LAYOUT_TYPE.LIST
        val clip = ClipDescription("", typedArray)
        PCConnectAction.setGrantUriPermissionList(grantUriPermissionList)
        val pb = PersistableBundle()
        pb.putBoolean("is_folder", isFolder)
        pb.putStringArray("key_folder_path_list", folderPathList.toTypedArray())
        pb.putInt("key_folder_path_size", folderPathList.size)
        pb.putStringArray("key_none_media_path_list", noneMediaPathList.toTypedArray())
        var hasAndroidDataFile = false
        folderPathList.forEach { path ->
            if (AndroidDataHelper.startsWithAndroidDataPath(path)) {
                hasAndroidDataFile = true
            }
        }
        // The second pass is skipped once a folder path has already matched.
        if (!hasAndroidDataFile) {
            noneMediaPathList.forEach { path ->
                if (AndroidDataHelper.startsWithAndroidDataPath(path)) {
                    hasAndroidDataFile = true
                }
            }
        }
        pb.putBoolean("key_has_android_data_file", hasAndroidDataFile)
        clip.setExtras(pb)
        // Outside the app the result is always status 5. Inside, list layout gives 8 and other
        // layouts give 7.
        if (isOutsideApp) {
            return DragScanResult(5, DragUtils.buildClipData(clip, clipItem), null, null, clipItem.size, null)
        }
        return if (isListView) {
            DragScanResult(8, DragUtils.buildClipData(clip, clipItem), null, null, clipItem.size, null)
        } else {
            DragScanResult(7, DragUtils.buildClipData(clip, clipItem), null, null, clipItem.size, null)
        }
    }

    fun scanCurrentList(): DragScanResult {
        // Assumes mDataList holds BaseFileBean entries.
        val fileList = mDataList as ArrayList<BaseFileBean>
        return scanFileList(fileList)
    }

    fun scanPathList(): DragScanResult {
        val fileList = ArrayList<BaseFileBean>()
        // scanData calls this only when pathList is set. Empty entries are skipped.
        pathList!!.forEach {
            if (it.isNullOrEmpty()) return@forEach
            fileList.add(PathFileWrapper(it))
        }
        return scanFileList(fileList)
    }

    fun scanFolder(
        fileBean: BaseFileBean,
        scanData: ScanData,
        grantUriPermissionList: ArrayList<Uri?>,
        folderPathList: ArrayList<String>,
        noneMediaPathList: ArrayList<String>,
    ) {
        // Hidden entries are listed only when hidden files are set to show.
        val listFiles: List<BaseFileBean?>? =
            JavaFileHelper.listFileModels(fileBean, !FileVisibility.isShowHiddenFiles())
        listFiles?.let {
            val listFiles = it
            for (indexFile in listFiles.indices) {
                val file: BaseFileBean? = listFiles[indexFile]
                if (isOverLimit(scanData.items.size)) {
                    scanData.statusCode = 4
                    return
                }
                if (file != null && JavaFileHelper.exists2(file)) {
                    // Entries without a display name are skipped.
                    if (file.displayName.isNullOrEmpty()) {
                        continue
                    }

                    if (file.localType == FileTypeHelper.TYPE_DRM) {
                        scanData.drmCount++
                        continue
                    } else if (file.localType == 2) {
                        file.path?.let {
                            folderPathList.add(it)
                        }
                        // The subfolder path is added before recursing. The limit is checked again
                        // at the next entry after the call returns.
                        scanFolder(file, scanData, grantUriPermissionList, folderPathList, noneMediaPathList)
                        continue
                    }

                    if (file.localType == 1) {
                        DragUtils.addFileMimeType(file, scanData.clipTypes)
                    } else {
                        scanData.clipTypes.add(DragUtils.getMimeTypeForType(file.localType))
                    }

                    addMediaPath(createFileUri(file, scanData, grantUriPermissionList), file, noneMediaPathList)

                }
            }
        }
    }
    override fun scanData(): DragScanResult? {
        try {
            // pathList takes precedence over mDataList. Any exception is logged and returns null,
            // the same as having nothing to scan.
            if (pathList != null) {
                return scanPathList()
            } else if (mDataList != null) {
                return scanCurrentList()
            }
            Logger2.w("FileDragDropScanner", "doInBackground nothing to do")
            return null
        } catch (e: Exception) {
            Logger2.w("FileDragDropScanner", "doInBackground error: $e")
            return null
        }

    }

    companion object {

    }

}
