/*
 * Routes a drag-and-drop onto a folder to one of several copy paths. handleDropFolderAction checks
 * its inputs, asks for drag permissions when there is no String tag, and turns away external drags
 * or Android data targets. It then picks the Mac download flow, DropHandler.dropFiles or
 * DropHandler.dropPrivacyFiles, based on the tag, the first dropped URI and what the parsed drag
 * data holds. The Mac flow downloads into destPath and, on success, shows a snackbar whose action
 * opens the OTG browser there. DropHandler and FileBrowserLauncher come from Injector, and a null
 * result quietly skips the work.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.net.Uri
import android.view.DragEvent
import android.view.View
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import app.dragdrop.DropUtil
import file.browser.FileBrowserLauncher
import app.fileoperate.DropHandler

object DropFolderAction {
    fun handleDropFolderAction(
        activity: Activity,
        dragEvent: DragEvent?,
        destPath: String?
    ): Boolean {
        // dragTag is null unless the event's localState is a String; that one value decides both
        // the permission request and isExternal below.
        val dragTag = dragEvent?.localState as? String
        Logger.d(TAG, "handleDropFolderAction dragTag $dragTag dragEvent $dragEvent destPath $destPath")
        // This is the only place that returns false; every branch below returns true once it has
        // acted or shown a toast.
        if (dragEvent == null || destPath == null) {
            return false
        }
        // A thrown permission request is only logged, so handling goes on without the grant.
        runCatching {
            if (dragTag == null) {
                activity.requestDragAndDropPermissions(dragEvent)
            }
        }.onFailure {
            Logger.e(TAG, "handleDragDrop $it")
        }
        // Both cases show the same toast and still return true, so the drop counts as consumed.
        if (DragUtils.isDragFromExternal || AndroidDataHelper.startsWithAndroidDataPath(
                destPath
            )
        ) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            Logger.w(TAG, "handleDropFolderAction hasAndroidDataFile")
            return true
        }
        val dragData = DropUtil.parseDragEvent(dragEvent)
        val category = DropUtil.getCategoryTypeByDragTag(dragTag)
        val isExternal = dragTag != null
        OptimizeStatisticsUtil.reportDragFolderResult(activity, dragEvent, destPath, isExternal.toString())
        // This check runs before the tag branches, so an active Mac drag overrides them.
        if (MacDragUtil.MacDragState.isDragging) {
            macDropFolderAction(dragEvent, activity, destPath)
            return true
        }
        // With a tag present, files go to dropFiles using the category found from that tag and
        // isDragWithoutSelection set to true.
        if (isExternal) {
            Injector.injectFactory<DropHandler>()
                ?.dropFiles(
                    activity = activity,
                    dragData = dragData,
                    destFilePath = destPath,
                    type = category,
                    isDragWithoutSelection = true
                )
            return true
        }

        // Only the first selected item decides whether the document-URI path below is taken.
        val externalUri = dragData.selectedItems.getOrNull(0) as Uri?
        if (externalUri != null && DropUtil.isExternalStorageDocumentUri(externalUri)){
            val context = activity.applicationContext
            val externalDragData = DropUtil.parseDocumentUIUris(context, dragData.selectedItems)
            if(externalDragData.selectedItems.isNotEmpty()){
                // Selected document files mixed with unselected or checked ones are refused.
                // Selected ones alone go to dropPrivacyFiles with the original dragData, not the
                // parsed one.
                if(externalDragData.unselectedItems.isNotEmpty() || externalDragData.checkedItems.isNotEmpty()){
                    ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
                    Logger.d(TAG, "drag out media and private files, return!")
                    return true
                }else{
                    val dropHandler = Injector.injectFactory<DropHandler>()
                    dropHandler?.dropPrivacyFiles(activity, dragData, destPath)
                    return true
                }
            }else{
                // Here the parsed externalDragData, not dragData, is passed to dropFiles. If it
                // holds nothing at all, true is returned and nothing happens.
                if(externalDragData.unselectedItems.isNotEmpty() || externalDragData.checkedItems.isNotEmpty()){
                    val dropHandler = Injector.injectFactory<DropHandler>()
                    dropHandler?.dropFiles(
                        activity = activity,
                        dragData = externalDragData,
                        destFilePath = destPath,
                        type = category,
                        isDragWithoutSelection = false
                    )
                    return true
                }
                return true
            }
        }

        // Drag data with deselected or removed entries always goes to the privacy path and skips
        // the media check.
        if (dragData.hasDeselectedOrRemoved()) {
            val dropHandler = Injector.injectFactory<DropHandler>()
            dropHandler?.dropPrivacyFiles(activity, dragData, destPath)
            return true
        }
        // checkIsMediaFiles runs one of the two callbacks. The first copies through dropFiles, the
        // second through dropPrivacyFiles, and each reports true.
        return DropUtil.checkIsMediaFiles(
            dragData, activity,
            {
                val dropHandler = Injector.injectFactory<DropHandler>()
                dropHandler?.dropFiles(
                    activity = activity,
                    dragData = dragData,
                    destFilePath = destPath,
                    type = category,
                    isDragWithoutSelection = false
                )
                true
            }, {
                val dropHandler = Injector.injectFactory<DropHandler>()
                dropHandler?.dropPrivacyFiles(activity, dragData, destPath)
                true
            }
        )
    }

    fun macDropFolderAction(dragEvent: DragEvent, activity: Activity, destPath: String) {
        val clipData = dragEvent.clipData
        // Without clipData no download starts and no snackbar is shown.
        if (clipData != null) {
            MacDragUtil.startDownload(activity, destPath, { success, _ ->
                onDragMacResult(success, activity, destPath)
            }, clipData.description)
        }
    }

    private fun onDragMacResult(success: Boolean, activity: Activity, destPath: String){
        // A failed download is only logged, so the user sees no message.
        if (success) {
            SnackBarUtils.showSnackBarByResId(activity, FileManagerStringIds.drag_in_success) {
                startMacDownload(activity, destPath, it)
            }
            Logger.d(TAG, "onDragMacResult true")
        } else {
            Logger.d(TAG, "onDragMacResult false")
        }
    }

    /**
     * Opens the OTG browser with a one-item list holding destPath.
     */
    private fun startMacDownload(activity: Activity, destPath: String, view: View) {
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        fileBrowserLauncher?.startOtgBrowserActivity(activity, listOf(destPath))
    }

    private const val TAG = "DropFolderAction"
}
