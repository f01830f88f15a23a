/*
 * Builds the drag payload for a list of remote files. Each non-DRM file adds MIME types and,
 * through createFileUri, a clip item, and files whose URI is a documents-root URI also add their
 * original path. The result code depends on DRM files, the item limit, the layout type and the
 * constructor flag.
 */
package com.oplus.filemanager.category.remotedevice

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.PersistableBundle
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.dragdrop.DropUtil
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import com.velvatra.common.dragselection.ScanData
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.PCConnectAction
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.dragdrop.DragScanResult
import com.oplus.dropdrag.dragdrop.DragScannerListener

open class RemoteFileDragScanner(
    context: Context,
    item: DragScannerListener?,
    val layoutType2: SelectionTracker.LAYOUT_TYPE?,
    val flagEnabled: Boolean
) : FileDragDropScanner(context, item, layoutType2, false) {
    /**
     * The path is added only for a non-null URI that DropUtil reports as a documents-root URI. In
     * that case the bean must be a RemoteFileBean, or the cast fails.
     */
    fun addMediaPath(uri: Uri?, fileBean: BaseFileBean, list: ArrayList<String>) {
        if (uri != null && DropUtil.isDocumentsRootUri(uri.toString())) {
            list.add((fileBean as RemoteFileBean).originalPath)
        }
    }

    override fun scanFileList(files: ArrayList<BaseFileBean>): DragScanResult {
        val clipDataUris = ArrayList<ClipData.Item>()
        val clipTypes = ArrayList<String>()
        val scanData = ScanData(clipDataUris, clipTypes, 0)

        val originalUris = ArrayList<Uri?>()
        val nonMediaPaths = ArrayList<String>()

        for (fileBean in files) {
            // DRM files are only counted. They get no MIME type, URI or path, and the limit check
            // is skipped for them.
            if (fileBean.localType == FileTypeHelper.TYPE_DRM) {
                scanData.drmCount += 1
            } else {
                if (fileBean.localType == 1) {
                    DragUtils.addFileMimeType(fileBean, scanData.clipTypes)
                } else {
                    scanData.clipTypes.add(DragUtils.getMimeTypeForType(fileBean.localType))
                }

                val uri = createFileUri(fileBean, scanData, originalUris)
                addMediaPath(uri, fileBean, nonMediaPaths)

                // Checked after each non-DRM file, so scanning stops with code 4 as soon as
                // isOverLimit rejects the item count, before any clip data is built.
                if (isOverLimit(scanData.items.size)) {
                    return DragScanResult(4, null, null, null, null, null)
                }
            }
        }

        // Checked only after the loop, so a null layout type still runs every file through
        // createFileUri before code 3 is returned.
        if (this.layoutType2 == null) {
            return DragScanResult(3, null, null, null, null, null)
        }

        val isSourceList = this.layoutType2 == SelectionTracker.LAYOUT_TYPE.LIST

        val clipData = ClipDescription("", clipTypes.toTypedArray())
        PCConnectAction.handleDragFiles(originalUris)

        val extras = PersistableBundle()
        // The extras carry the collected path list and all files serialized by GsonUtil, DRM files
        // included.
        extras.putStringArray("key_none_media_path_list", nonMediaPaths.toTypedArray<String>())
        extras.putString("files_key", GsonUtil.toJson2(files))
        clipData.setExtras(extras)

        // When the flag is set it outranks the layout and gives code 5. Every success result holds
        // the clip data and files.size, which counts DRM files too.
        if (this.flagEnabled) {
            return DragScanResult(5, DragUtils.buildClipData(clipData, clipDataUris), null, null, files.size, null)
        }

        return if (isSourceList) {
            DragScanResult(8, DragUtils.buildClipData(clipData, clipDataUris), null, null, files.size, null)
        } else {
            DragScanResult(7, DragUtils.buildClipData(clipData, clipDataUris), null, null, files.size, null)
        }
    }
}
