/*
 * Decides and carries out what happens when files are dropped onto a label target. resolveDropType
 * and handleDropAction test the same cases in the same order: a drag tagged
 * "drag_from_fragment_2054", an active MacDragUtil drag, any other non-null tag, and then the
 * first dropped URI if it is an external-storage document URI. handleDropAction then also sends
 * every remaining drop through DropUtil.checkIsMediaFiles. Accepted drops end in addLabel. It
 * works on an IO coroutine, turns the selection into local paths, filters them, gets a task id and
 * passes the paths to DropHandler.addFilesToLabel.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.view.DragEvent
import androidx.lifecycle.lifecycleScope
import app.activity.ActivityCallbacks
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import app.category.PathConfig
import app.dragdrop.DropUtil
import app.fileoperate.DropHandler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DropLabelAction {
    /**
     * Returns 2 for the tagged fragment drag, for an active Mac drag, and for an external-storage
     * document drop that yields selected private items or no unselected and no checked items.
     * Every other case returns 0, including any other non-null tag.
     */
    fun resolveDropType(
        dragEvent: DragEvent,
        dragTag: String?,
        sceneCode: Int,
        activity: Activity,
        forRecycle: Boolean
    ): Int {
        FileLogger.d("DropLabelAction", "handleDropAction dragTag $dragTag dropSideItem $forRecycle categoryType $sceneCode")
        if ("drag_from_fragment_2054" == dragTag) {
            return 2
        }

        if(MacDragUtil.MacDragState.isDragging){
            return 2
        }

        // This runs only after the two checks above, so a non-null tag gives 0 only when neither
        // of them matched.
        if(dragTag != null){
            return 0
        }

        // 获取其他页面拖拽到当前页面的文件信息
        val fileSelectionChanges: SelectionChanges = DropUtil.parseDragEvent(dragEvent)
        // Only the first dropped URI decides whether this is an external-storage document drop,
        // but the whole list is passed on to be parsed.
        val uri = fileSelectionChanges.selectedItems.getOrNull(0)
        if (uri != null && DropUtil.isExternalStorageDocumentUri(uri)) {
            val context = activity.applicationContext
            val privateFileSelectionChanges: SelectionChanges =
                DropUtil.parseDocumentUIUris(context, fileSelectionChanges.selectedItems)
            if (privateFileSelectionChanges.selectedItems.isNotEmpty()) {
                return 2
            }
            // For example, if the parse leaves the selected, unselected and checked lists all
            // empty, the result is still 2.
            if (privateFileSelectionChanges.unselectedItems.isEmpty() && privateFileSelectionChanges.checkedItems.isEmpty()) {
                return 2
            }
        }

        return 0
    }

    /**
     * 处理拖放的回调
     *
     * @param dragEvent 拖丢动作的信息
     * @param dragTag 拖动项的标签
     * @return 是否处理成功
     */
    fun handleDropAction(
        dragEvent: DragEvent,
        dragTag: String?,
        sceneCode: Int,
        activity: Activity,
        inRecycle: Boolean
    ): Boolean {
        FileLogger.d("DropLabelAction", "handleDropAction dragTag $dragTag dropSideItem $inRecycle categoryType $sceneCode")

        if ("drag_from_fragment_2054" == dragTag) {
            // 不允许拖动到当前的位置
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
            return false
        }

        // 获取其他页面拖拽到当前页面的文件信息
        val fileSelectionChanges: SelectionChanges = DropUtil.parseDragEvent(dragEvent)

        // The drag event is parsed before this check because the download callback below changes
        // that same selection.
        if (MacDragUtil.MacDragState.isDragging) {
            val clipData = dragEvent.clipData
            if (clipData != null) {
                val description = clipData.description
                // The download runs through a callback, so this method returns true at once. It
                // does so even when clipData is null or the download later reports false.
                MacDragUtil.startDownload(activity, callback = { isMacDrag, files ->
                    if (isMacDrag) {
                        FileLogger.d("DropLabelAction", "onDragMacResult true")
                        val localList = arrayListOf<String>()
                        files.forEach { file ->
                            val filePath = PathConfig.remotePcControlDir + File.separator + file.displayName
                            localList.add(filePath)
                        }

                        // addedItems is cleared and the local paths are appended to
                        // unselectedItems, next to whatever the parse already put there.
                        fileSelectionChanges.addedItems.clear()
                        fileSelectionChanges.unselectedItems.addAll(localList)
                        addLabel(activity, sceneCode, fileSelectionChanges, inRecycle)
                    } else {
                        FileLogger.d("DropLabelAction", "onDragMacResult false")
                    }
                }, dragDescription = description)
            }
            return true
        }

        if (dragTag != null) {
            //应用内列表
            addLabel(activity, sceneCode, fileSelectionChanges, inRecycle)
            return true
        }

        val uri = fileSelectionChanges.selectedItems.getOrNull(0)
        if (uri != null && DropUtil.isExternalStorageDocumentUri(uri)) {
            val context = activity.applicationContext
            val privateFileSelectionChanges: SelectionChanges =
                DropUtil.parseDocumentUIUris(context, fileSelectionChanges.selectedItems)
            // A single private selected item rejects the whole drop, even if other usable items
            // are present.
            if (privateFileSelectionChanges.selectedItems.isNotEmpty()) {
                ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
                FileLogger.d("DropLabelAction", "drag out private files, return!")
                return false
            }
            // The private parse result is passed to addLabel, not the original drag selection.
            return if (privateFileSelectionChanges.unselectedItems.isNotEmpty() || privateFileSelectionChanges.checkedItems.isNotEmpty()) {
                addLabel(activity, sceneCode, privateFileSelectionChanges, inRecycle)
                true
            } else {
                false
            }
        }

        // The result comes from checkIsMediaFiles. The media callback adds the label and yields
        // true, and the privacy callback shows a toast and yields false.
        return DropUtil.checkIsMediaFiles(fileSelectionChanges,
            activity,
            mediaFileCallback = {
                addLabel(activity, sceneCode, fileSelectionChanges, inRecycle)
                true
            },
            privacyFileCallback = {
                ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                false
            }
        )
    }

    private fun addLabel(
        activity: Activity,
        sceneCode: Int,
        fileSelectionChanges: SelectionChanges,
        forRecycle: Boolean
    ) {
        FileLogger.d("DropLabelAction", "addLabel categoryType $sceneCode dropSideItem $forRecycle")
        // The activity must be a BaseVMActivity, because the cast throws otherwise.
        with(activity as BaseVMActivity) {
            // The work runs on Dispatchers.IO in the activity's lifecycleScope, so addLabel
            // returns before any label is added.
            lifecycleScope.launch(
                Dispatchers.IO
            ) {
                // 1.转换DocumentFile Uri -> 文件路径
                val dropHandler: DropHandler? = Injector.injectFactory<DropHandler>()
                // If no DropHandler is injected, the list starts empty.
                var localList: ArrayList<String> = dropHandler?.parseLocalPaths(activity, fileSelectionChanges, true) ?: arrayListOf()

                val dropHandler2: DropHandler? = Injector.injectFactory<DropHandler>()
                // The filtered list replaces localList only when the handler and its result are
                // both non-null.
                dropHandler2?.filterPaths(localList)?.let { localList = it }

                // 2.获取标签id
                val taskId = if (forRecycle) {
                    val activityCallbacks: ActivityCallbacks? = Injector.injectFactory<ActivityCallbacks>()
                    activityCallbacks?.getTaskId(activity, sceneCode)
                } else {
                    val activityCallbacks: ActivityCallbacks? = Injector.injectFactory<ActivityCallbacks>()
                    activityCallbacks?.getActivityTaskId(activity)
                }

                // A null id, which also happens when no ActivityCallbacks is injected, ends the
                // coroutine before any file is added.
                taskId ?: let {
                    FileLogger.d("DropLabelAction", "addLabel -> labelId is null ,return!")
                    return@launch
                }
                FileLogger.d("DropLabelAction", "addLabel labelId $taskId")

                // 3.文件添加到标签中
                val dropHandler3: DropHandler? = Injector.injectFactory<DropHandler>()
                dropHandler3?.addFilesToLabel(activity, taskId, localList)
            }
        }
    }
}
