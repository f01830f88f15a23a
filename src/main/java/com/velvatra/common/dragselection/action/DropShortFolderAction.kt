/*
 * Decides how a drop onto a folder shortcut or side-panel label is shown and how it is carried
 * out. getCornerMarkStateCode returns a corner mark code of 0, 1 or 2, and handleDropAction
 * performs the drop. Both get the target folder from getShortcutDestPath and test conditions in
 * the same order: external drag, unusable destination, Mac drag, drag tag, document-provider URIs,
 * then deselected items. A change to that order in one function should be made in the other as
 * well.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.view.DragEvent
import app.activity.ActivityCallbacks
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import app.dragdrop.DropUtil
import app.fileoperate.DropHandler
import file.browser.FileBrowserLauncher

object DropShortFolderAction {
    // 返回角标状态码：0、1、2
    fun getCornerMarkStateCode(dragEvent: DragEvent, dragTag: String?, labelId: Int, activity: Activity, dropSideItem: Boolean): Int {
        Logger2.debugWithTag(
            "DropShortFolderAction",
            "handleDropAction dragTag $dragTag dropSideItem $dropSideItem"
        )
        // An external drag returns 2 before the event is parsed, whatever the target is.
        if (DragUtils.isDragFromExternal) {
            Logger2.warnWithTag("DropShortFolderAction", "getCornerMarkStateCode hasAndroidDataFile")
            return 2
        }
        val dragData = DropUtil.parseDragEvent(dragEvent)
        val dropHandler = LazyResolver.injectFactory<DropHandler>()
        val destination = getShortcutDestPath(activity, labelId, dropSideItem)
        Logger2.debugWithTag("DropShortFolderAction", "handleDropAction destPath $destination")
        // Code 2 covers the same destinations for which handleDropAction shows the not-supported
        // toast and returns false.
        if (destination.isEmpty() || AndroidDataHelper.startsWithAndroidDataPath(destination)) {
            return 2
        }
        // Code 1 goes with the Mac download path in handleDropAction; it is checked before any
        // tag, so a Mac drag ignores the tag.
        if (MacDragUtil.MacDragState.isDragging) {
            return 1
        }
        // If the tag is not null but this is not a side item, this does not match, and neither
        // does the document-URI test below (it needs a null tag), so the result comes from
        // hasDeselectedOrRemoved.
        if (dragTag != null && dragTag != "drag_from_fragment_2054" && dropSideItem) {
            return 0
        }
        if (dragTag == "drag_from_fragment_2054") {
            return 1
        }
        // Only the first selected item decides whether the whole selection is parsed as
        // document-provider URIs.
        val uri = dragData.selectedItems.getOrNull(0)
        if (dragTag == null && uri != null && DropUtil.isExternalStorageDocumentUri(uri)) {
            val uriList = DropUtil.parseDocumentUIUris(activity.applicationContext, dragData.selectedItems)
            // If some items are selected while others are unselected or checked, the drop is mixed
            // and gets 2.
            if (uriList.selectedItems.isEmpty().not() && (uriList.unselectedItems.isEmpty().not() || uriList.checkedItems.isEmpty().not())) {
                return 2
            }
            if (uriList.selectedItems.isEmpty().not()) {
                return 1
            }
            if (uriList.unselectedItems.isEmpty()
                && uriList.checkedItems.isEmpty()
            ) {
                return 2
            }
            return 2
        }
        if (dragData.hasDeselectedOrRemoved()) {
            return 1
        }
        return 0
    }

    /**
     * Returns false when the drop is rejected for an external drag or a bad destination, and after
     * giving the parsed URI list to dropFiles. Otherwise it returns true, even when nothing was
     * dropped.
     */
    fun handleDropAction(dragEvent: DragEvent, dragTag: String?, labelId: Int, activity: Activity, dropSideItem: Boolean): Boolean {
        Logger2.debugWithTag(
            "DropShortFolderAction",
            "handleDropAction dragTag $dragTag dropSideItem $dropSideItem"
        )
        val dragFromExternal = DragUtils.isDragFromExternal
        if (dragFromExternal) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            Logger2.warnWithTag("DropShortFolderAction", "handleDropAction hasAndroidDataFile")
            return false
        }
        val dragData = DropUtil.parseDragEvent(dragEvent)
        val dropHandler = LazyResolver.injectFactory<DropHandler>()
        val destination = getShortcutDestPath(activity, labelId, dropSideItem)
        Logger2.debugWithTag("DropShortFolderAction", "handleDropAction destPath $destination")
        if (destination.isEmpty() || AndroidDataHelper.startsWithAndroidDataPath(destination)) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            return false
        }

        // Returns true at once, without waiting for the download result; when clipData is null, no
        // download starts and the result is still true.
        if (MacDragUtil.MacDragState.isDragging) {
            val clipData = dragEvent.clipData
            if (clipData != null) {//如果是mac拖拽则使用mac处理方式
                val description = clipData.description
                MacDragUtil.startDownload(activity, destination, { result, _ ->
                    if (result) {
                        // The snackbar action opens the browser at the destination; if no
                        // FileBrowserLauncher is resolved, nothing opens.
                        SnackBarUtils.showSnackBarByResId(activity, FileManagerStringIds.drag_in_success) {
                            val fileBrowserLauncher = LazyResolver.injectFactory<FileBrowserLauncher>()
                            fileBrowserLauncher?.startOtgBrowserActivity(activity, listOf(destination))
                        }
                    } else {
                        Logger2.debugWithTag("DropShortFolderAction", "onDragMacResult false")
                    }
                }, description)
            }
            return true
        }
        // canDrag is passed only in the tagged side-item branch; the other dropFiles calls leave
        // it out.
        val canDrag = dropSideItem && DropUtil.isValidDragTag(dragTag)
        val categoryType = DropUtil.getCategoryTypeByDragTag(dragTag)

        if (dragTag != null && dragTag != "drag_from_fragment_2054" && dropSideItem) {
            dropHandler?.dropFiles(activity, dragData, destination, categoryType, true, canDrag)
        } else if (dragTag == "drag_from_fragment_2054") {
            dropHandler?.handleDragFromFragment(activity, dragData, destination)
        } else {
            val uri = dragData.selectedItems.getOrNull(0)
            // For example, if the first item is an external-storage document URI, every selected
            // item goes through parseDocumentUIUris and the result decides the branch.
            if (dragTag == null && uri != null && DropUtil.isExternalStorageDocumentUri(uri)) {
                val uriList = DropUtil.parseDocumentUIUris(activity.applicationContext, dragData.selectedItems)
                if (uriList.selectedItems.isEmpty().not() && (uriList.unselectedItems.isEmpty().not() || uriList.checkedItems.isEmpty().not())) {
                    ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
                    Logger2.debugWithTag("DropShortFolderAction", "drag out media and private files, return!")
                    return true
                }

                if (uriList.selectedItems.isEmpty().not()) {
                    val dropHandler = LazyResolver.injectFactory<DropHandler>()
                    dropHandler?.dropPrivacyFiles(activity, dragData, destination)
                    return true
                }

                // With no selected, unselected or checked items there is nothing to drop, and the
                // call reports true.
                if (uriList.unselectedItems.isEmpty()
                    && uriList.checkedItems.isEmpty()
                ) {
                    return true
                }
                val dropHandler = LazyResolver.injectFactory<DropHandler>()
                // The parsed uriList is dropped here, not the raw dragData.
                dropHandler?.dropFiles(activity, uriList, destination, categoryType, false)
                return false
            }

            if (dragData.hasDeselectedOrRemoved()) {
                dropHandler?.dropPrivacyFiles(activity, dragData, destination)
                return true
            } else {
                // The first callback drops the items as ordinary files, the second as privacy
                // files; this returns whatever checkIsMediaFiles returns.
                return DropUtil.checkIsMediaFiles(dragData, activity, {
                    dropHandler?.dropFiles(activity, dragData, destination, categoryType, false)
                    true
                }, {
                    dropHandler?.dropPrivacyFiles(activity, dragData, destination)
                    true
                })
            }
        }
        return true
    }

    /**
     *
     * 获取目标文件夹
     */
    fun getShortcutDestPath(activity: Activity, labelId: Int, dropSideItem: Boolean): String {
        // A side item resolves the label for labelId; otherwise the activity's current path is
        // used. A null from either, or no bound ActivityCallbacks, falls back to the external
        // storage path, so callers see an empty string only if one of these returns it.
        val descriptor =
            if (dropSideItem) LazyResolver.injectFactory<ActivityCallbacks>()?.getLabel(activity, labelId) else
                LazyResolver.injectFactory<ActivityCallbacks>()?.getPath(activity)

        return descriptor ?: DropUtil.getExternalStoragePath()
    }
}
