/*
 * Handles a click on a file. If the file exists and the PC-connect hook does not consume the
 * click, the click is reported to statistics. Files whose localType is 128 then start a preview
 * task, but only when FileExistChecker.checkExist fails; all other files are opened. The started
 * action is stored in fileOperateController.currentAction, and its observers forward close, result
 * and dismiss to the controller's listener using fixed codes. A file that does not exist only
 * produces a toast, which depends on whether a DFM path's device is still connected.
 */
package com.velvatra.fileoperate

import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import app.activity.ActivityCallbacks
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.decompress.FileDecompressObserver
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import app.decompress.cache.ValtaNiaTask
import app.decompress.cache.PasswordDecompressObserver
import app.decompress.cache.PreviewCacheHelper
import app.filecheck.FileExistChecker
import compress.preview.ValtaNiaNavigator

/**
 * 文件点击的行为处理实现。
 */
suspend fun fileClickAction(
    file: BaseFileBean,
    fileOperateController: NormalFileOperateController,
    event: MotionEvent,
    activity: ComponentActivity,
    selectPathList: ArrayList<*>
) {
    // When checkExists is false, no action is started and only the toasts in the outer else branch
    // are shown.
    if (file.checkExists()) {
        // An intercepted click returns before statistics are reported or any action is built.
        if (PCConnectAction.interceptFileClick(file, event)) {
            return
        }
        OptimizeStatisticsUtil.reportClickEachCategoryFile(
            file, fileOperateController.getStatisticsSource(activity)
        )
        // 压缩文件：检查未通过时走压缩预览流程
        if (file.localType == 128) {
            // When checkExist returns true, nothing is started and currentAction keeps its
            // previous value.
            if (!FileExistChecker.checkExist(activity, file)) {
                // This observer goes into the task's constructor and forwards events with code 3.
                // The password observer below is attached separately and uses code 13.
                val decompressObserver = object : FileDecompressObserver(activity) {
                    override fun onDialogClosed() {
                        fileOperateController.listener?.onSelectionChanged(3)
                    }

                    override fun onDialogResult(success: Boolean, data: Any?) {
                        fileOperateController.listener?.onItemChecked(3, success, data)
                    }

                    override fun onDismissed() {
                        fileOperateController.listener?.onItemRemoved(3)
                    }
                }
                val fileActionPreviewCompress = ValtaNiaTask(
                    activity,
                    file,
                    decompressObserver
                )
                val fileActionPreviewCompressObserver =
                    object : PasswordDecompressObserver(activity) {
                        // The path argument is unused. The clicked file is stored as pendingFile
                        // before showDecompressDialog is called.
                        override fun showErrorMessage(path: String) {
                            fileOperateController.pendingFile = file
                            fileOperateController.showDecompressDialog(activity)
                        }

                        override fun onDialogClosed() {
                            fileOperateController.listener?.onSelectionChanged(13)
                        }

                        override fun onDialogResult(success: Boolean, data: Any?) {
                            FileLogger.debugWithTag(
                                "BaseFileActionObserver",
                                "FileActionPreviewCompress onActionDone $success"
                            )
                            // Only a successful result whose data is a Pair can restore the cache
                            // and navigate. Its second value must be null or a Map, otherwise both
                            // steps are skipped.
                            if (success && data is Pair<*, *>) {
                                val second = data.second
                                if (second == null || second is Map<*, *>) {
                                    PreviewCacheHelper.restoreCache(
                                        data.second as Map<BaseFileBean, ArrayList<BaseFileBean>>?
                                    )

                                    val activityController: ActivityCallbacks? =
                                        LazyResolver.injectFactory<ActivityCallbacks>()
                                    // The preview activity is started only when an
                                    // ActivityCallbacks instance is injected and reports the
                                    // activity as not active. If no navigator is injected, nothing
                                    // is started.
                                    if (activityController != null && !activityController.isActive(
                                            activity
                                        )
                                    ) {
                                        val previewNavigator: ValtaNiaNavigator? =
                                            LazyResolver.injectFactory<ValtaNiaNavigator>()
                                        previewNavigator?.startPreviewActivity(
                                            activity,
                                            file.path
                                        )
                                    } else {
                                        // This branch also runs when no ActivityCallbacks instance
                                        // was injected; in that case the null-safe restoreState
                                        // call does nothing. Otherwise the file path is passed
                                        // under "CurrentDir" with code 33.
                                        val params = Bundle()
                                        params.putString("CurrentDir", file.path)
                                        activityController?.restoreState(
                                            33,
                                            activity,
                                            params
                                        )
                                    }
                                }
                            }

                            // The listener is notified for every result, whichever branch ran
                            // above and whether or not the data matched.
                            fileOperateController.listener?.onItemChecked(
                                13,
                                success,
                                data
                            )
                            // The failure toast is shown after the listener has been notified.
                            if (!success) {
                                ToastUtils.showShortToast(R.string.compress_preview_failed)
                            }
                        }

                        override fun onDismissed() {
                            fileOperateController.listener?.onItemRemoved(13)
                        }
                    }

                fileOperateController.currentAction =
                    fileActionPreviewCompress.attachObserver(fileActionPreviewCompressObserver)
            }
        } else {
            // Non-preview files are opened with the controller's order type, and selectPathList is
            // passed as the media id list.
            fileOperateController.currentAction = FileActionOpen.Companion.Builder(
                activity,
                file
            ).setOrderType(NormalFileOperateController.getOptionalCodeOf(fileOperateController))
                .setMediaIdList(selectPathList).build().attachObserver(FileOpenObserver(activity))
        }
    } else {
        val path = file.path
        // isDfmPath receives the path before the null check, so it is called even with a null
        // path.
        if (StorageUtils.isDfmPath(path) && path != null) {
            val isConnected =
                NormalFileOperateController.checkDfmConnectionFor(
                    fileOperateController,
                    path
                )
            // A disconnected device gets the disconnect toast. A connected DFM path, like any
            // non-DFM path, gets the generic not-exist toast.
            if (!isConnected) {
                ToastUtils.showShortToast(R.string.open_failed_by_device_disconnect)
            } else {
                ToastUtils.showShortToast(R.string.toast_file_not_exist)
            }
        } else {
            ToastUtils.showShortToast(R.string.toast_file_not_exist)
        }
    }
}
