/*
 * Classifies drags that land on the DFM mount and drops their files into its Downloads folder.
 * resolveDropMode makes the same checks handleDropAction later makes, in the same order: no mount
 * path, an active Mac drag, a non-null dragTag, then the kind of URIs dropped. It only returns a
 * mode. handleDropAction takes each branch and sends the files to a lazily resolved DropHandler,
 * as dropFiles or dropPrivacyFiles, or shows a toast when it refuses the drop. Mac drags finish
 * asynchronously, in a download callback.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.os.Environment
import android.view.DragEvent
import android.view.View
import app.base.RemoteFileBean
import file.browser.FileBrowserLauncher
import app.category.PathConfig
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.dragselection.MacDragUtil.MacDragState
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.dfm.DFMManager
import app.dragdrop.DropUtil
import app.fileoperate.DropHandler
import java.io.File

object DropDfsAction {

    private const val TAG = "DropDfsAction"
    /**
     * Only these two values come back from resolveDropMode.
     */
    private const val DROP_TYPE_INTERNAL = 1
    private const val DROP_TYPE_UNSUPPORTED = 2

    /**
     * Gives the mode without touching any file, so its branches must stay in step with
     * handleDropAction.
     */
    fun resolveDropMode(
        dragEvent: DragEvent,
        dragTag: String?,
        dragCode: Int,
        activity: Activity,
        dropSideItem: Boolean
    ): Int {
        val dfsRootPath = DFMManager.mountPath ?: return DROP_TYPE_UNSUPPORTED
        if (MacDragState.isDragging) return DROP_TYPE_INTERNAL
        if (dragTag != null) return DROP_TYPE_INTERNAL

        val dropInfo = DropUtil.parseDragEvent(dragEvent)
        val firstUri = dropInfo.selectedItems.getOrNull(0)
        if (firstUri == null || !DropUtil.isExternalStorageDocumentUri(firstUri)) {
            dropInfo.hasDeselectedOrRemoved()
        } else {
            val checkedInfo = DropUtil.parseDocumentUIUris(activity.applicationContext, dropInfo.selectedItems)
            // Selected items together with unselected or checked items form a mixed drag, which is
            // refused here and answered with a toast in handleDropAction.
            if (checkedInfo.selectedItems.isNotEmpty() &&
                (checkedInfo.unselectedItems.isNotEmpty() || checkedInfo.checkedItems.isNotEmpty())
            ) {
                return DROP_TYPE_UNSUPPORTED
            }
            if (checkedInfo.selectedItems.isNotEmpty()) return DROP_TYPE_INTERNAL
            if (checkedInfo.unselectedItems.isNotEmpty() ||
                checkedInfo.checkedItems.isNotEmpty()
            ) {
                return DROP_TYPE_INTERNAL
            }
            // DocumentUI parsing gave no items in any list.
            return DROP_TYPE_UNSUPPORTED
        }
        return DROP_TYPE_INTERNAL
    }

    @Suppress("ReturnCount")
    fun handleDropAction(
        dragEvent: DragEvent,
        dragTag: String?,
        dragCode: Int,
        activity: Activity,
        dropSideItem: Boolean
    ): Boolean {
        val dfsRootPath = DFMManager.mountPath
        FileLogger.debugWithTag(
            TAG,
            "handleDropAction -> dfsRootPath $dfsRootPath" +
                " dragTag $dragTag dropSideItem $dropSideItem"
        )
        if (dfsRootPath == null) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
            return false
        }
        // For example, a mount path "/mnt/dfs" gives "/mnt/dfs/Download".
        val destPath = dfsRootPath + File.separator + Environment.DIRECTORY_DOWNLOADS
        FileLogger.debugWithTag(TAG, "handleDropAction -> destPath $destPath")
        val dropInfo = DropUtil.parseDragEvent(dragEvent)
        // The drop runs only after the Mac files are downloaded, so the method returns true before
        // that finishes, and a failed download is only logged.
        if (MacDragState.isDragging) {
            dropInfo.selectAll = true
            dragEvent.clipData?.let { clipData ->
                // Files dragged from the Mac are first downloaded, then dropped from the local copy
                MacDragUtil.startDownload(activity, PathConfig.remotePcControlDir, { success, files ->
                    if (success) {
                        // The parsed items are replaced by local paths of the downloaded copies.
                        // For example, a displayName "a.txt" becomes remotePcControlDir +
                        // "/a.txt".
                        dropInfo.addedItems.clear()
                        files.forEach { file ->
                            dropInfo.addedItems.add(
                                PathConfig.remotePcControlDir + File.separator + (file as RemoteFileBean).displayName
                            )
                        }
                        // Only this call passes dragCode and a false flag.
                        LazyResolver.instance.resolve<DropHandler>()?.dropFiles(
                            activity,
                            dropInfo,
                            destPath,
                            dragCode,
                            false
                        )
                        // The snackbar action opens the destination folder.
                        SnackBarUtils.showSnackBarByResId(activity, FileManagerStringIds.drag_in_success) {
                            openDownloadFolder(activity, destPath, it)
                        }
                        FileLogger.debugWithTag(TAG, "onDragMacResult true")
                    } else {
                        FileLogger.debugWithTag(TAG, "onDragMacResult false")
                    }
                }, clipData.description)
            }
            return true
        }

        // A non-null tag takes the plain dropFiles path, without the media or privacy checks
        // below.
        if (dragTag != null) {
            LazyResolver.instance.resolve<DropHandler>()?.dropFiles(activity, dropInfo, destPath)
            return true
        }

        // Only the first selected URI decides the branch. An empty selection gives null, which
        // takes the non-document branch.
        val firstUri = dropInfo.selectedItems.getOrNull(0)
        if (firstUri == null || !DropUtil.isExternalStorageDocumentUri(firstUri)) {
            // Deselected or removed items send the drop down the privacy path.
            if (dropInfo.hasDeselectedOrRemoved()) {
                LazyResolver.instance.resolve<DropHandler>()?.dropPrivacyFiles(activity, dropInfo, destPath)
                return true
            }
            // The result is whatever the chosen callback returns, and both callbacks return true.
            return DropUtil.checkIsMediaFiles(
                dropInfo,
                activity,
                mediaFileCallback = {
                    LazyResolver.instance.resolve<DropHandler>()?.dropFiles(activity, dropInfo, destPath)
                    true
                },
                privacyFileCallback = {
                    LazyResolver.instance.resolve<DropHandler>()?.dropPrivacyFiles(activity, dropInfo, destPath)
                    true
                }
            )
        }

        val checkedInfo = DropUtil.parseDocumentUIUris(activity.applicationContext, dropInfo.selectedItems)
        if (checkedInfo.selectedItems.isNotEmpty() &&
            (checkedInfo.unselectedItems.isNotEmpty() || checkedInfo.checkedItems.isNotEmpty())
        ) {
            // A mixed selection is refused with a toast, and nothing is dropped.
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            FileLogger.debugWithTag(TAG, "drag out media and private files, return!")
            return false
        }
        if (checkedInfo.selectedItems.isNotEmpty()) {
            // Selected items are dropped through dropInfo, not through checkedInfo.
            LazyResolver.instance.resolve<DropHandler>()?.dropPrivacyFiles(activity, dropInfo, destPath)
            return true
        }
        if (checkedInfo.unselectedItems.isNotEmpty() || checkedInfo.checkedItems.isNotEmpty()) {
            // Here checkedInfo is passed, so only the items that DocumentUI parsing yielded are
            // dropped.
            LazyResolver.instance.resolve<DropHandler>()?.dropFiles(activity, checkedInfo, destPath)
            return true
        }
        // No list had items, so the drop is refused without a toast.
        return false
    }

    private fun openDownloadFolder(activity: Activity, destPath: String, view: View) {
        // Opens destPath in the browser activity. If no FileBrowserLauncher resolves, nothing
        // happens.
        LazyResolver.instance.resolve<FileBrowserLauncher>()?.startOtgBrowserActivity(activity, listOf(destPath))
    }
}
