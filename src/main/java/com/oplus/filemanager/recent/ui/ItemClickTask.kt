/*
 * Handles a tap on a recent-file entry. The tap passes an existence check, the PC-connect
 * intercept and an activity null check, and then the open is recorded. For most items an open
 * action is built on the main thread from child entities loaded on the IO dispatcher. For
 * localType 128 items that FileExistChecker reports as absent, a ValtaNiaTask is built with a
 * decompress observer and a password observer. The resulting action goes to model.setFileAction,
 * and every observer here calls RecentManager.setDelegate on a positive dialog result.
 */
package com.oplus.filemanager.recent.ui

import android.view.MotionEvent
import androidx.lifecycle.viewModelScope
import app.decompress.cache.ValtaNiaTask
import app.decompress.cache.PasswordDecompressObserver
import app.decompress.cache.PreviewCacheHelper
import app.filecheck.FileExistChecker
import app.result.RecentFileEntity
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.decompress.FileDecompressObserver
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.filemanager.recent.utils.RecentManager
import compress.preview.ValtaNiaNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun handleItemClick(
    item: RecentFileEntity,
    ev: MotionEvent?,
    activity: BaseVMActivity?,
    model: MainRecentViewModel,
) {
    // A missing file ends the click with a toast, before any interception or statistics run.
    if (!item.checkExists()) {
        ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
        return
    }
    if (PCConnectAction.interceptFileClick(item, ev)) return
    // Statistics are reported only after both the intercept check and the activity check pass.
    if (activity == null) return
    OptimizeStatisticsUtil.reportRecentFileOpen(item)
    if (item.localType != 128) {
        // getChildEntities runs on IO, and its ids are handed to the builder back on Main, where
        // the action is built and stored.
        model.viewModelScope.launch(Dispatchers.IO) {
            val idList = model.getChildEntities(item)
            withContext(Dispatchers.Main) {
                val action = FileActionOpen.Companion.Builder(activity, item)
                    .setRecent(true)
                    .setMediaIdList(idList)
                    .build()
                // setFileAction receives whatever attachObserver returns, with the observer
                // already attached.
                model.setFileAction(action.attachObserver(object : FileOpenObserver(activity) {
                    override fun onDialogResult(isPositive: Boolean, arg: Any?) {
                        FileLogger.d(
                            MainRecentViewModel.TAG,
                            "FileActionOpen onActionDone $isPositive"
                        )
                        if (isPositive) {
                            RecentManager.getInstance().setDelegate(item)
                        }
                    }
                }))
            }
        }
    } else if (!FileExistChecker.checkExist(activity, item)) {
        // Compressed files are shown through the archive preview
        val decompressCallback = object : FileDecompressObserver(activity) {
            // This observer ignores close and dismiss events and acts only on the dialog result.
            override fun onDialogClosed() {}
            override fun onDismissed() {}
            override fun onDialogResult(
                isPositive: Boolean,
                arg: Any?
            ) {
                FileLogger.d(
                    MainRecentViewModel.TAG,
                    "FileActionOpen onActionDone $isPositive"
                )
                if (isPositive) {
                    RecentManager.getInstance().setDelegate(item)
                }
            }
        }

        // This is reached only for localType 128 when checkExist returns false; a 128 item for
        // which it returns true leaves the function without building any action.
        val fileAction = ValtaNiaTask(activity, item, decompressCallback)
        model.setFileAction(fileAction.attachObserver(object : PasswordDecompressObserver(activity) {
            override fun onDialogResult(isPositive: Boolean, arg: Any?) {
                FileLogger.d(
                    MainRecentViewModel.TAG,
                    "FileActionPreviewCompress onActionDone $isPositive"
                )
                // The preview starts only on a positive result whose arg is a Pair with a null or
                // Map second element; the cache is restored before the navigator is resolved.
                if (isPositive && arg is Pair<*, *>) {
                    val cache = arg.second
                    if (cache == null || cache is Map<*, *>) {
                        PreviewCacheHelper.restoreCache(cache as? Map<String, Any>)
                        val dialogNavigator = LazyResolver.resolve<ValtaNiaNavigator>()
                        // If no ValtaNiaNavigator resolves, the preview is skipped, but the
                        // delegate is still set below.
                        dialogNavigator?.startPreviewActivity(activity, item.path)
                    }
                }
                FileLogger.d(
                    MainRecentViewModel.TAG,
                    "FileActionOpen onActionDone $isPositive"
                )
                // A positive result sets the delegate even when arg was not a usable Pair; a
                // negative one shows the preview-failed toast.
                if (isPositive) {
                    RecentManager.getInstance().setDelegate(item)
                } else ToastUtils.showShortToast(FileManagerStringIds.compress_preview_failed)
            }

            override fun onDialogClosed() {
            }

            // The message text itself is not used; the item is stored as the selected file before
            // showDecompressDialog is called.
            override fun showErrorMessage(msg: String) {
                model.setSelectedFile(item)
                model.showDecompressDialog(activity)
            }

            override fun onDismissed() {}
        }))
    }
}
