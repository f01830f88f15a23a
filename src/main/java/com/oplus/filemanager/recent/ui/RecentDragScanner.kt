/*
 * Scans the recent files a drag starts from and turns them into a drag result. Each file that
 * exists and is not DRM adds a MIME type and a URI to the scan data. The loop can stop early with
 * a limit code. Otherwise buildDragResult chooses the result code and clip data only from the item
 * the drag began on.
 */
package com.oplus.filemanager.recent.ui

import app.result.RecentFileEntity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import app.base.BaseFileBean
import app.result.BaseRecentEntity
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import com.velvatra.common.dragselection.ScanData
import com.velvatra.common.fileutils.JavaFileHelper
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.dragdrop.DragScanResult
import com.oplus.dropdrag.dragdrop.DragScannerListener
import com.velvatra.common.helper.FileTypeHelper

/**
 * 最近页拖拽扫描器。
 */
class RecentDragScanner constructor(
    context: Context,
    dragScannerListener: DragScannerListener?,
    layoutType: SelectionTracker.LAYOUT_TYPE?,
    private val sourceItem: BaseRecentEntity?
) : FileDragDropScanner(context, dragScannerListener, layoutType, false) {

    override fun scanFileList(files: ArrayList<BaseFileBean>): DragScanResult {
        val items = ArrayList<ClipData.Item>()
        val types = ArrayList<String>()
        val scanData = ScanData(items, types, 0)
        val uriList = ArrayList<Uri?>()

        for (item in files) {
            // Files that no longer exist are skipped without being counted anywhere.
            if (!JavaFileHelper.exists2(item)) {
                continue
            }
            // DRM files are counted but never added to the clip.
            if (item.localType == FileTypeHelper.TYPE_DRM) {
                scanData.drmCount += 1
                continue
            }

            // Type 1 gets its MIME type from the file itself; any other type maps its type number
            // to a MIME type.
            if((item.localType) == 1){
                DragUtils.addFileMimeType(item, scanData.clipTypes)
            } else{
                scanData.clipTypes.add(DragUtils.getMimeTypeForType(item.localType));
            }
            createFileUri(item, scanData, uriList)

            // The limit is checked after every added file; once it is exceeded, scanning stops and
            // code 4 is returned with no clip data.
            if (isOverLimit(scanData.items.size)) {
                return DragScanResult(4, null, null, null, null, null)
            }
        }

        // With nothing added and at least one DRM file, code 1 is returned; with no DRM files, an
        // empty scan still goes on to buildDragResult.
        val hasContent = scanData.items?.isNotEmpty() == true
        if (!hasContent) {
            uriList.clear()
            if (scanData.drmCount > 0) {
                return DragScanResult(1, null, null, null, null, null)
            }
        }

        return buildDragResult(types, items, files)
    }

    /**
     * The result depends on sourceItem alone. A type 902 source gets clip data and a count of all
     * input files, including skipped ones (5 files with 2 missing still count 5). It gets code 9
     * when it is a RecentFileEntity with sourceType 4, otherwise code 8. A null or other source
     * gets code 3 with no clip data.
     */
    fun buildDragResult(
        clipTypes: ArrayList<String>,
        clipItems: ArrayList<ClipData.Item>,
        files: ArrayList<BaseFileBean>
    ): DragScanResult {
        val clipDescription = ClipDescription("", clipTypes.toTypedArray())
        return if (sourceItem != null && sourceItem.type == 902) {
            if ((sourceItem as? RecentFileEntity)?.sourceType == 4) {
                DragScanResult(
                    9,
                    DragUtils.buildClipData(clipDescription, clipItems),
                    null,
                    null,
                    files.size,
                    null
                )
            } else {
                DragScanResult(
                    8,
                    DragUtils.buildClipData(clipDescription, clipItems),
                    null,
                    null,
                    files.size,
                    null
                )
            }
        } else {
            DragScanResult(3, null, null, null, null, null)
        }
    }

}
