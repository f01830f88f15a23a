/*
 * Decides and carries out what happens when files are dropped onto the privacy space.
 * getDropActionCode only classifies a drop into a code, with no side effects. handleDrop runs
 * similar checks, shows a toast when it refuses, and starts encryption when it accepts. Both parse
 * the DragEvent through DropUtil and read global drag state from MacDragUtil and DragUtils.
 * Accepted drops go to encryptFiles, which collects files on the IO dispatcher and then builds a
 * view model and an activity hook on the main thread, where bindEncryptionCallback listens for
 * checked items.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.content.Intent
import android.view.DragEvent
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.category.PathConfig
import app.dragdrop.DropUtil
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.hooks.ActivityHook
import app.fileoperate.DropHandler

/**
 * 隐私空间拖拽独立处理类
 */
object DropPrivacySafeAction {

    /**
     * 获取拖拽动作码
     * 返回值：0 可加密，1 走mac拖拽逻辑，2 不支持
     */
    fun getDropActionCode(
        dragEvent: DragEvent,
        dragTag: String?,
        dropSideItem: Int,
        activity: Activity,
        instanceByKoin: Boolean
    ): Int {
        // Classification only: no toast and no encryption. The tag check runs first, then the
        // macOS drag state, then the external drag flag, so a drop tagged from that fragment is
        // refused even while a macOS drag is active.
        FileLogger.debugWithTag(
            "DropPrivacySafeAction",
            "handleDropAction " +
                "dragTag $dragTag " +
                "dropSideItem categoryType $dropSideItem $instanceByKoin"
        )

        // 检查拖拽来源标签
        if ("drag_from_fragment_2054" == dragTag) {
            // 不支持
            return 2
        }

        // 检查是否正在使用 macOS 拖拽
        if (MacDragUtil.MacDragState.isDragging) {
            // 走mac拖拽逻辑
            return 1
        }

        // 检查是否来自扩展拖拽
        if (DragUtils.isDragFromExternal) {
            // 不支持
            FileLogger.warnWithTag("DropPrivacySafeAction", "getCornerMarkStateCode hasAndroidDataFile")
            return 2
        }

        // 解析拖拽事件
        val selectionChanges = DropUtil.parseDragEvent(dragEvent)

        // 检查隐私空间拖拽限制
        if (!selectionChanges.hasCheckedItems() && instanceByKoin) {
            // 不支持
            return 2
        }

        // 带拖拽标签：可加密
        if (dragTag != null) {
            // Any non-null tag that passed the checks above is accepted without looking at the
            // items, so this case wins over URI inspection.
            return 0
        }

        // 本地拖拽：根据文件类型决定
        val selectItems = selectionChanges.selectedItems
        val firstItem = selectItems.firstOrNull()
        // Only the first selected item decides the branch. An empty selection gives false and ends
        // in the accept case below.
        val isDocumentUri = firstItem != null &&
                DropUtil.isExternalStorageDocumentUri(firstItem)
        if (isDocumentUri) {
            // DocumentUI提供器的URI，使用专用解析方法
            val context = activity.applicationContext
            val parsedChanges = DropUtil.parseDocumentUIUris(context, selectionChanges.selectedItems)
            // Order matters: parsed selected items refuse first, then checked items, and only a
            // result holding nothing but unselected items is accepted. For example, one selected
            // item plus three unselected items still gives 2.
            if (parsedChanges.selectedItems.isNotEmpty()) {
                // 不支持
                return 2
            } else if (parsedChanges.getCheckedItems().isNotEmpty()) {
                // 不支持
                return 2
            } else if (parsedChanges.getUnselectedItems().isNotEmpty()) {
                // 其他DocumentUI提供器: 加密所有文件
                return 0
            } else {
                // 不支持
                return 2
            }
        } else {
            // 文件管理器自己的URI，加密所有文件
            return 0
        }
    }

    // ==================== 执行类接口 ====================

    /**
     * 处理拖拽动作
     */
    fun handleDrop(
        dragEvent: DragEvent,
        dragTag: String?,
        dropSideItem: Int,
        activity: Activity,
        instanceByKoin: Boolean
    ): Boolean {
        // Mirrors getDropActionCode but performs the action. It returns true when the drop is
        // taken and false after a refusal toast.
        FileLogger.debugWithTag(
            "DropPrivacySafeAction",
            "handleDropAction dragTag $dragTag dropSideItem categoryType $dropSideItem $instanceByKoin"
        )

        // 检查拖拽来源标签
        if ("drag_from_fragment_2054" == dragTag) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
            return false
        }

        // 检查是否来自扩展拖拽
        if (DragUtils.isDragFromExternal) {
            // Here the external-drag check comes before the macOS check, the reverse of
            // getDropActionCode, so an external drag is refused even during a macOS drag.
            ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
            FileLogger.warnWithTag("DropPrivacySafeAction", "handleDropAction hasAndroidDataFile")
            return false
        }

        // 解析拖拽事件
        val selectionChanges = DropUtil.parseDragEvent(dragEvent)
        val selectItems = selectionChanges.selectedItems

        // 处理跨模块拖拽
        // 检查标签是否有效存在
        val isValidTemplateDrop = instanceByKoin && DropUtil.isValidDragTag(dragTag)
        if (MacDragUtil.MacDragState.isDragging) {
            // 使用 macOS 拖拽逻辑
            dragEvent.clipData?.let { clipData ->
                MacDragUtil.startDownload(activity, callback = { result, objects ->
                    if (result) {
                        FileLogger.debugWithTag("DropPrivacySafeAction", "onDragMacResult true")
                        val strings = ArrayList<String>()

                        for (e in objects) {
                            // Each downloaded object is addressed by display name under the remote
                            // PC control directory, so a.txt becomes remotePcControlDir/a.txt.
                            strings.add(PathConfig.remotePcControlDir + File.separator + e.displayName)
                        }

                        // Added items are cleared and the downloaded paths go into the unselected
                        // list before encryption runs with dragEnd true.
                        selectionChanges.addedItems.clear()
                        selectionChanges.getUnselectedItems().addAll(strings)
                        encryptFiles(activity, selectionChanges, false, true)
                    } else {
                        FileLogger.debugWithTag("DropPrivacySafeAction", "onDragMacResult false")
                    }
                }, dragDescription = clipData.description)
            }
            // Returns true at once. The download result arrives later through the callback, and a
            // failed download is only logged.
            return true
        }

        if (!selectionChanges.hasCheckedItems() && instanceByKoin) {
            // 不支持
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
            return false
        }

        // 处理跨模块拖拽
        if (dragTag != null && selectItems.isNotEmpty()) {
            // A cross-module drop needs both a tag and at least one selected item; a tag with an
            // empty selection falls to the ordinary path.
            encryptFiles(activity, selectionChanges, isValidTemplateDrop, true)
            return true
        } else {
            // 处理普通拖拽
            val firstItem = selectionChanges.selectedItems.firstOrNull()
            val isDocumentUri = firstItem != null &&
                    DropUtil.isExternalStorageDocumentUri(firstItem)

            if (isDocumentUri) {
                // DocumentUI提供器的URI，使用专用解析方法
                val parsedChanges = DropUtil.parseDocumentUIUris(activity.applicationContext, selectionChanges.selectedItems)
                if (parsedChanges.selectedItems.isNotEmpty()) {
                    // 不支持
                    ToastUtils.showShortToast(FileManagerStringIds.drag_cloud_not_support_position)
                    FileLogger.debugWithTag("DropPrivacySafeAction", "drag out private files, return!")
                    return false
                } else if (parsedChanges.getCheckedItems().isNotEmpty()) {
                    // 不支持
                    ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                    return false
                } else if (parsedChanges.getUnselectedItems().isNotEmpty()) {
                    // 其他DocumentUI提供器: 加密所有文件
                    encryptFiles(activity, parsedChanges, false, false)
                } else {
                    return false
                }
            } else {
                // 文件管理器自己的URI，执行加密逻辑
                return DropUtil.checkIsMediaFiles(
                    selectionChanges,
                    activity,
                    { encryptFiles(activity, selectionChanges, false, false); true },
                    {
                        // checkIsMediaFiles runs one of the two lambdas, and that lambda's Boolean
                        // becomes handleDrop's result: true after starting encryption, false after
                        // the toast.
                        ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                        false
                    }
                )
            }
        }
        // Reached only by the DocumentUI branch that encrypts the parsed unselected items.
        return true
    }

    /**
     * 执行加密
     */
    private fun encryptFiles(
        activity: Activity,
        selChanges: SelectionChanges,
        isValidTemplateDrop: Boolean,
        dragEnd: Boolean
    ) {
        // Encryption runs in the activity's lifecycle scope, so it is cancelled when that
        // lifecycle ends.
        val baseVMActivity = activity as BaseVMActivity
        val lifecycleScope = baseVMActivity.lifecycleScope

        lifecycleScope.launch(Dispatchers.IO) {

            // 1. 获取selFiles
            val selFiles = Injector.injectFactory<DropHandler>()?.collectFiles(activity, selChanges, true)
                ?: ArrayList()

            // 2. 在主线程查询并创建拖拽处理
            withContext(Dispatchers.Main) {
                // File collection stays on IO, while the view model, its reload and the hook are
                // created on the main thread. The collected list is empty when no DropHandler is
                // injected.
                val viewModel = DragFileListViewModel(selFiles)
                viewModel.reloadData()

                val lifecycle = baseVMActivity.lifecycle
                val dragHook = Injector.injectFactory<DropHandler>()?.createActivityHook(lifecycle, 1003, viewModel)
                // 3. 绑定回调监听
                bindEncryptionCallback(baseVMActivity, dragHook, isValidTemplateDrop, dragEnd)
                // The selection listener is bound before onDestroy2 is called on the hook.
                dragHook?.onDestroy2(activity as ComponentActivity)
            }
        }
    }

    /**
     * 绑定加密流程的回调监听
     */
    private fun bindEncryptionCallback(
        baseVmActivity: BaseVMActivity,
        activityHook: ActivityHook?,
        isValidTemplateDrop: Boolean,
        dragEnd: Boolean
    ) {
        // Without a hook nothing is bound, so neither the refresh nor the broadcast follows.
        if (activityHook == null) return

        activityHook.addSelectionListener(object : ActivityHook.SelectionListener {
            override fun onItemChecked(checkedCount: Int, showPopupWindow: Boolean, spaceBean: Any?) {
                super.onItemChecked(checkedCount, showPopupWindow, spaceBean)
                // 延迟300ms后刷新页面
                if (isValidTemplateDrop) {
                    // Only for valid template drops: the page refresh waits 300 ms on the main
                    // thread in the activity's lifecycle scope.
                    baseVmActivity.lifecycleScope.launch(Dispatchers.Main) {
                        delay(300)
                        baseVmActivity.refreshCurrentPage()
                    }
                }
                if (!dragEnd) {
                    // Sent only when dragEnd is false, which covers the DocumentUI and own-URI
                    // paths. The broadcast carries this package name and can only be received by
                    // holders of the given permission.
                    val intent = Intent("oplus.intent.action.ACTION_DRAG_FILE_CHANGED")
                    intent.putExtra("DRAG_APP_PACKAGE", baseVmActivity.packageName)
                    baseVmActivity.sendBroadcast(intent, "com.oplus.permission.safe.PROTECT")
                }
            }
        })
    }
}
