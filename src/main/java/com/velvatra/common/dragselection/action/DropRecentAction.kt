/*
 * Decides what happens when items are dragged onto this target. resolveDropEffect returns an
 * effect code of 1 or 2, and handleDropAction carries out the drop. Both check an active Mac drag
 * first, then a non-null dropPosition, then the first selected item parsed from the event.
 * Rejected cases show the drag_not_support_position toast and return false.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.net.Uri
import android.view.DragEvent
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ToastUtils
import app.dragdrop.DropUtil
import app.fileoperate.DropHandler

object DropRecentAction {

    /**
     * Gives 2 for any non-null dropPosition or an external-storage document as the first item,
     * otherwise 1. For example, dropPosition "a" gives 2 even if a Mac drag is not active. flags,
     * activity and isFromSource are not read.
     */
    fun resolveDropEffect(
        dragEvent: DragEvent,
        dropPosition: String?,
        flags: Int,
        activity: Activity,
        isFromSource: Boolean
    ): Int {
        return when {
            MacDragUtil.MacDragState.isDragging -> 1
            dropPosition != null -> 2
            else -> {
                val selectionChanges = DropUtil.parseDragEvent(dragEvent)
                // getOrNull(0) yields null for an empty selection, so an empty drop skips the
                // external-storage check.
                val firstUri = selectionChanges.selectedItems.getOrNull(0) as Uri?
                when {
                    firstUri != null && DropUtil.isExternalStorageDocumentUri(firstUri) -> 2
                    else -> {
                        selectionChanges.hasDeselectedOrRemoved()
                        1
                    }
                }
            }
        }
    }

    /**
     * Returns true for a Mac drag and false for the position, external-storage and deselected
     * branches. Only the media branch can report something else: whatever checkIsMediaFiles
     * returns.
     */
    fun handleDropAction(
        dragEvent: DragEvent,
        dropPosition: String?,
        flags: Int,
        activity: Activity,
        isFromSource: Boolean
    ): Boolean {
        return when {
            MacDragUtil.MacDragState.isDragging -> {
                // Without clip data no download starts, but the branch still returns true.
                dragEvent.clipData?.let { data ->
                    MacDragUtil.startDownload(activity, callback = null, dragDescription = data.description)
                }
                true
            }
            dropPosition != null -> {
                Logger2.debugWithTag("DropRecentAction", "handleDropAction -> not support handle, return!")
                ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                false
            }
            else -> {
                val selectionChanges = DropUtil.parseDragEvent(dragEvent)
                val firstUri = selectionChanges.selectedItems.getOrNull(0) as Uri?
                when {
                    firstUri != null && DropUtil.isExternalStorageDocumentUri(firstUri) -> {
                        ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                        false
                    }
                    selectionChanges.hasDeselectedOrRemoved() -> {
                        // If no DropHandler is injected, the safe call skips the drop and false is
                        // still returned.
                        val dropHandler: DropHandler? = Injector.injectFactory<DropHandler>()
                        dropHandler?.dropPrivacyFiles(activity, selectionChanges, DropUtil.getDownloadPath())
                        false
                    }
                    else -> {
                        // checkIsMediaFiles picks which callback runs. The media callback passes
                        // the selection and download path to dropFiles, then reports true.
                        DropUtil.checkIsMediaFiles(
                            selectionChanges,
                            activity = activity,
                            privacyFileCallback = UnsupportedPositionCallback,
                            mediaFileCallback = {
                                val dropHandler: DropHandler? = Injector.injectFactory<DropHandler>()
                                dropHandler?.dropFiles(activity, selectionChanges, DropUtil.getDownloadPath())
                                true
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Privacy-file callback: shows the same toast as the other rejected branches and returns
     * false.
     */
    private object UnsupportedPositionCallback : () -> Boolean {
        override fun invoke(): Boolean {
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
            return false
        }
    }
}
