/*
 * Decides how a drag over a storage drop target is marked and what happens when it is dropped
 * there. getCornerMarkStateCode and handleDropAction walk largely the same checks in the same
 * order: an active MacDragState drag, the clip tag, DragUtils.isDragFromExternal,
 * hasDeselectedOrRemoved, then external-storage document URIs. handleDropAction works out a
 * destination path from the injected ActivityCallbacks and refuses it when empty or under the
 * Android data path. It then either starts a MacDragUtil download or passes the parsed DropUtil
 * result to an injected DropHandler. Neither method keeps state of its own; both read the shared
 * flags on MacDragState and DragUtils.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.view.View
import app.activity.ActivityCallbacks
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.dragselection.MacDragUtil.MacDragState
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import app.dragdrop.DropUtil
import app.fileoperate.DropHandler
import file.browser.FileBrowserLauncher

object DropStorageAction {

    /**
     * Returns 0, 1 or 2, taking the first check that matches: an active Mac drag gives 1, a
     * non-null tag other than "drag_from_fragment_2054" on a side item gives 0, that fragment tag
     * gives 1, an external drag gives 2, and deselected or removed items give 1.
     */
    fun getCornerMarkStateCode(
        event: android.view.DragEvent,
        actualClipDataTag: String?,
        categoryType: Int,
        activity: Activity,
        isDropOnSideItem: Boolean
    ): Int {
        if (MacDragState.isDragging) return 1
        // This runs before the external-drag check, so a tagged drop on a side item returns 0 even
        // when DragUtils.isDragFromExternal is set.
        if (actualClipDataTag != null && actualClipDataTag != "drag_from_fragment_2054" && isDropOnSideItem) {
            return 0
        }
        if (actualClipDataTag == "drag_from_fragment_2054") return 1
        val dropResult = DropUtil.parseDragEvent(event)
        if (DragUtils.isDragFromExternal) {
            FileLogger.warnWithTag("DropStorageAction", "getCornerMarkStateCode hasAndroidDataFile")
            return 2
        }
        if (dropResult.hasDeselectedOrRemoved()) return 1
        val firstItem = dropResult.selectedItems.getOrNull(0)
        // Only untagged drags whose first item is an external-storage document URI reach this
        // split. For example, 2 selected with 1 checked gives 2, 2 selected alone gives 1, all
        // three lists empty gives 2, and only unselected or checked items give 1. Every other drag
        // returns 0.
        if (actualClipDataTag == null && firstItem != null && DropUtil.isExternalStorageDocumentUri(firstItem)) {
            val parseDocResult = DropUtil.parseDocumentUIUris(activity.applicationContext, dropResult.selectedItems)
            return when {
                parseDocResult.selectedItems.isNotEmpty() && (parseDocResult.unselectedItems.isNotEmpty() || parseDocResult.checkedItems.isNotEmpty()) -> 2
                parseDocResult.selectedItems.isNotEmpty() -> 1
                parseDocResult.checkedItems.isEmpty() && parseDocResult.unselectedItems.isEmpty() -> 2
                else -> 1
            }
        }
        return 0
    }

    /**
     * Returns false when the drop is refused: external drag, unusable destination, mixed document
     * items, or empty document lists. Otherwise it hands the drop off, and every path that makes
     * no early return ends with true.
     */
    fun handleDropAction(
        event: android.view.DragEvent,
        actualClipDataTag: String?,
        categoryType: Int,
        activity: Activity,
        isDropOnSideItem: Boolean
    ): Boolean {
        FileLogger.debugWithTag("DropStorageAction", "handleDropAction categoryType $categoryType dragTag $actualClipDataTag dropSideItem $isDropOnSideItem")
        val dropResult = DropUtil.parseDragEvent(event)

        if (DragUtils.isDragFromExternal) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            FileLogger.warnWithTag("DropStorageAction", "handleDropAction hasAndroidDataFile")
            return false
        }
        val dropHandler = LazyResolver.injectFactory<DropHandler>()
        // Side-item drops take the title for category 1007, the subtitle for 1009 and the external
        // storage path for any other category. Other drops use getName.
        val destinationPath = if (isDropOnSideItem) {
            when (categoryType) {
                1007 -> {
                    LazyResolver.injectFactory<ActivityCallbacks>()?.getTitle(activity)
                }
                1009 -> {
                    LazyResolver.injectFactory<ActivityCallbacks>()?.getSubtitle(activity)
                }
                else -> {
                    DropUtil.getExternalStoragePath()
                }
            }
        } else {
            LazyResolver.injectFactory<ActivityCallbacks>()?.getName(activity)
        }
        FileLogger.debugWithTag("DropStorageAction", "destPath $destinationPath")
        // A missing ActivityCallbacks also lands here, because the safe call leaves the path null.
        // The toast is the same one shown for external drags.
        if (destinationPath.isNullOrEmpty() || AndroidDataHelper.startsWithAndroidDataPath(destinationPath)) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            return false
        }
        // Mac drags download into the destination using the clip description. On success a
        // snackbar is shown whose action opens the destination through showDownloadDialog. Without
        // clip data nothing starts, yet true is still returned.
        if (MacDragState.isDragging) {
            val clipData = event.clipData
            if (clipData != null) {
                MacDragUtil.startDownload(activity, destinationPath, { state, _ ->
                    if (state) {
                        SnackBarUtils.showSnackBarByResId(activity, FileManagerStringIds.drag_in_success) { view ->
                            showDownloadDialog(activity, destinationPath, view)
                        }
                        FileLogger.debugWithTag("DropStorageAction", "onDragMacResult true")
                    } else {
                        FileLogger.debugWithTag("DropStorageAction", "onDragMacResult false")
                    }
                }, clipData.description)
            }
        } else {
            // True only for side-item drops whose tag DropUtil accepts. It is passed to the first
            // dropFiles branch alone.
            val isDragValid = isDropOnSideItem && DropUtil.isValidDragTag(actualClipDataTag)
            val dragCategoryType = DropUtil.getCategoryTypeByDragTag(actualClipDataTag)
            // After the external check, the branch order follows getCornerMarkStateCode: a tagged
            // side drop, then the fragment tag, then deselected or removed items, then the
            // document URI split.
            when {
                actualClipDataTag != null && actualClipDataTag != "drag_from_fragment_2054" && isDropOnSideItem -> {
                    dropHandler?.let {
                        it.dropFiles(
                            activity, dropResult, destinationPath,
                            dragCategoryType, true, isDragValid
                        )
                    }
                }
                actualClipDataTag == "drag_from_fragment_2054" -> {
                    dropHandler?.let {
                        it.handleDragFromFragment(
                            activity, dropResult, destinationPath
                        )
                    }
                }
                dropResult.hasDeselectedOrRemoved() -> {
                    dropHandler?.let {
                        it.dropPrivacyFiles(activity, dropResult, destinationPath)
                    }
                }
                else -> {
                    val firstItem = dropResult.selectedItems.getOrNull(0)
                    if (actualClipDataTag == null && firstItem != null && DropUtil.isExternalStorageDocumentUri(firstItem)) {
                        val parseDocResult = DropUtil.parseDocumentUIUris(activity.applicationContext, dropResult.selectedItems)
                        when {
                            // Selected items mixed with unselected or checked ones are refused.
                            // This is the case the corner mark reports as 2.
                            parseDocResult.selectedItems.isNotEmpty() && (parseDocResult.unselectedItems.isNotEmpty() || parseDocResult.checkedItems.isNotEmpty()) -> {
                                ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
                                FileLogger.debugWithTag("DropStorageAction", "drag out media and private files, return!")
                                return false
                            }
                            parseDocResult.selectedItems.isNotEmpty() -> {
                                LazyResolver.injectFactory<DropHandler>()?.let {
                                    it.dropPrivacyFiles(activity, dropResult, destinationPath)
                                }
                            }
                            // Passes parseDocResult instead of dropResult, so only the parsed
                            // document items go on to dropFiles.
                            parseDocResult.checkedItems.isNotEmpty() || parseDocResult.unselectedItems.isNotEmpty() -> {
                                LazyResolver.injectFactory<DropHandler>()?.let {
                                    it.dropFiles(
                                        activity, parseDocResult, destinationPath,
                                        dragCategoryType, false
                                    )
                                }
                            }
                            else -> return false
                        }
                    } else {
                        // For non-document drops, checkIsMediaFiles picks one of the two
                        // callbacks. The first sends the drop through dropFiles and the second
                        // through dropPrivacyFiles. Its result becomes the method's return value.
                        return DropUtil.checkIsMediaFiles(dropResult, activity, {
                            dropHandler?.let {
                                it.dropFiles(
                                    activity, dropResult, destinationPath,
                                    dragCategoryType, false
                                )
                            }
                            true
                        }, {
                            dropHandler?.let {
                                it.dropPrivacyFiles(activity, dropResult, destinationPath)
                            }
                            true
                        })
                    }
                }
            }
        }
        return true
    }

    /**
     * Opens a file browser fragment at the destination through the injected FileBrowserLauncher.
     * It does nothing if none is resolved.
     */
    private fun showDownloadDialog(activity: Activity, destinationPath: String, view: View) {
        LazyResolver.injectFactory<FileBrowserLauncher>()
            ?.startFileBrowserFragment(activity, destinationPath)
    }
}
