/*
 * Decides how an incoming drag-and-drop is handled and carries it out: resolveDropType sorts an
 * event into 1 or 2, getDestFilePath picks the folder the content lands in, and handleDropAction
 * parses the event and sends it to a Mac download, a plain file drop or a private-file drop. Both
 * entry points check the Mac drag state first, then dragTag, then whether the first selected item
 * is an external storage document URI. Handlers are fetched through Injector on each use, and when
 * one is not provided, the ?. call skips that work.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.os.Environment
import android.view.DragEvent
import app.activity.ActivityCallbacks
import app.dragdrop.DropUtil
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import file.browser.FileBrowserLauncher
import app.fileoperate.DropHandler
import java.io.File

internal object DropSourceAction {
    /**
     * Returns 2 exactly when handleDropAction would take its document-URI branch and report false:
     * selected items are present, or all three parsed lists are empty. Every other path gives 1,
     * including Mac drags and tagged drags.
     */
    fun resolveDropType(
        dragEvent: DragEvent,
        dragTag: String?,
        categoryType: Int,
        activity: Activity,
        dropSideItem: Boolean,
    ): Int {
        FileLogger.debugWithTag(
            "DropSourceAction",
            "handleDropAction dragTag $dragTag dropSideItem $dropSideItem categoryType $categoryType",
        )
        if (MacDragUtil.MacDragState.isDragging) {
            return 1
        }
        if (dragTag != null) {
            return 1
        }
        val parseDragEvent = DropUtil.parseDragEvent(dragEvent)
        val firstOrNull = parseDragEvent.selectedItems.getOrNull(0)
        // Only the first item decides whether the whole list is treated as document URIs.
        if (firstOrNull != null && DropUtil.isExternalStorageDocumentUri(firstOrNull)) {
            val parseDocumentUIUris =
                DropUtil.parseDocumentUIUris(
                    activity.applicationContext,
                    parseDragEvent.selectedItems,
                )
            // For example, empty selected, one unselected URI and empty checked give 1. One
            // selected URI gives 2, whatever the other lists hold.
            return if (parseDocumentUIUris.selectedItems.isEmpty()) {
                if (parseDocumentUIUris.unselectedItems.isEmpty() &&
                    parseDocumentUIUris.checkedItems.isEmpty()
                ) {
                    2
                } else {
                    1
                }
            } else {
                2
            }
        }
        return 1
    }

    fun getDestFilePath(
        activity: Activity,
        categoryType: Int,
        dropSideItem: Boolean,
    ): String {
        // dropSideItem picks the source list: per-category permissions for a side item, otherwise
        // the activity's tags. Entries are later appended to the external storage root as relative
        // paths.
        val permissions =
            if (dropSideItem) {
                Injector.injectFactory<ActivityCallbacks>()?.getPermissions(activity, categoryType)
            } else {
                Injector.injectFactory<ActivityCallbacks>()?.getTags(activity)
            }

        val downloadPrefix = "${Environment.DIRECTORY_DOWNLOADS}${File.separator}"
        val savePath =
            permissions?.let {
                var savePathInner: String? = null
                // There is no break, so the last entry starting with "Download/" wins. For
                // ["DCIM/a", "Download/x", "Download/y"], savePath is "Download/y".
                for (device in it) {
                    if (device.startsWith(downloadPrefix)) {
                        savePathInner = device
                    }
                }
                // Without a Download entry the first entry is used, and a null or empty list
                // leaves savePath null.
                savePathInner ?: it.getOrNull(0)
            }
        val destPath =
            if (savePath != null) {
                // The result is the external storage root, a separator and the relative entry,
                // e.g. <root>/Download/y.
                DropUtil.getExternalStoragePath() + File.separator + savePath
            } else {
                DropUtil.getDownloadPath()
            }
        FileLogger.debugWithTag("DropSourceAction", "getDestFilePath -> downloadSavePath : $savePath destPath : $destPath")
        return destPath
    }

    fun handleDropAction(
        dragEvent: DragEvent,
        dragTag: String?,
        categoryType: Int,
        activity: Activity,
        dropSideItem: Boolean,
    ): Boolean {
        var doCompleted = true
        FileLogger.debugWithTag(
            "DropSourceAction",
            "handleDropAction dragTag $dragTag dropSideItem $dropSideItem categoryType $categoryType",
        )
        val dropInfos = DropUtil.parseDragEvent(dragEvent)
        // The destination is resolved up front because every branch, including the Mac download
        // and its snackbar action, needs it.
        val destPath = getDestFilePath(activity, categoryType, dropSideItem)
        // Mac drags take priority over dragTag and report true at once. The download result
        // arrives later in the callback, and a null clipData starts nothing yet still returns
        // true.
        if (MacDragUtil.MacDragState.isDragging) {
            val clipData = dragEvent.clipData
            if (clipData != null) {
                MacDragUtil.startDownload(
                    activity,
                    destPath,
                    { result: Boolean, _ ->
                        if (result) {
                            // The snackbar action opens the browser on destPath so the downloaded
                            // files can be viewed.
                            SnackBarUtils.showSnackBarByResId(
                                activity,
                                FileManagerStringIds.drag_in_success,
                            ) {
                                val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
                                fileBrowserLauncher?.startOtgBrowserActivity(activity, listOf(destPath))
                            }
                            FileLogger.debugWithTag("DropSourceAction", "onDragMacResult true")
                        } else {
                            FileLogger.debugWithTag("DropSourceAction", "onDragMacResult false")
                        }
                    },
                    clipData.description,
                )
            }
            return doCompleted
        }
        // A tagged drag drops the parsed items without further checks. A missing DropHandler
        // leaves doCompleted true with nothing dropped.
        if (dragTag != null) {
            Injector.injectFactory<DropHandler>()?.dropFiles(
                activity,
                dropInfos,
                destPath,
            )
        } else {
            val firstOrNull = dropInfos.selectedItems.getOrNull(0)
            if (firstOrNull != null && DropUtil.isExternalStorageDocumentUri(firstOrNull)) {
                val parseDocumentUIUris =
                    DropUtil.parseDocumentUIUris(activity.applicationContext, dropInfos.selectedItems)
                // Selected items mixed with unselected or checked ones are refused as a whole,
                // with a toast.
                if (parseDocumentUIUris.selectedItems.isNotEmpty() &&
                    (parseDocumentUIUris.unselectedItems.isNotEmpty() || parseDocumentUIUris.checkedItems.isNotEmpty())
                ) {
                    ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
                    doCompleted = false
                    FileLogger.debugWithTag("DropSourceAction", "drag out media and private files, return!")
                } else {
                    // A selected-only drop goes to dropPrivacyFiles but still reports false.
                    // Otherwise the result is true only if unselected or checked items exist, so
                    // three empty lists report false and nothing is dropped.
                    doCompleted =
                        if (parseDocumentUIUris.selectedItems.isNotEmpty()) {
                            val dropHandler = Injector.injectFactory<DropHandler>()
                            dropHandler?.dropPrivacyFiles(activity, dropInfos, destPath)
                            false
                        } else {
                            !parseDocumentUIUris.unselectedItems.isNullOrEmpty() || !parseDocumentUIUris.checkedItems.isNullOrEmpty()
                        }
                    if (doCompleted) {
                        // The parsed document result is passed here, not the raw dropInfos.
                        Injector.injectFactory<DropHandler>()?.dropFiles(
                            activity,
                            parseDocumentUIUris,
                            destPath,
                        )
                    }
                }
            } else {
                // checkIsMediaFiles decides which lambda runs and what is returned. The first
                // lambda calls dropFiles, the second calls dropPrivacyFiles, and each returns
                // true.
                doCompleted =
                    DropUtil.checkIsMediaFiles(
                        dropInfos,
                        activity,
                        {
                            Injector.injectFactory<DropHandler>()?.dropFiles(
                                activity,
                                dropInfos,
                                destPath,
                            )
                            true
                        },
                        {
                            Injector.injectFactory<DropHandler>()?.dropPrivacyFiles(
                                activity,
                                dropInfos,
                                destPath,
                            )
                            true
                        },
                    )
            }
        }
        return doCompleted
    }
}
