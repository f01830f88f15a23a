/*
 * Creates a shortcut for the first item of a list and reacts to the outcome through a callback. On
 * success it shows the success toast and calls setLoadType(1) on the view model. On failure it
 * shows the repeat-shortcut toast. Both branches are posted to the main dispatcher in the caller's
 * scope, and a shortcut statistics event is reported for either outcome.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import app.result.BaseRecentEntity
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ShortcutUtils
import com.velvatra.common.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CreateShortcutCoroutine(
    private val model: MainRecentViewModel,
    private val list: ArrayList<Any?>,
    private val hostActivity: ComponentActivity
) {
    suspend fun run(scope: CoroutineScope) {
        // Only the first element is used; the list must be non-empty and hold a BaseFileBean
        // there, or this throws.
        val entity = list[0] as BaseFileBean
        ShortcutUtils.createShortcut(
            hostActivity,
            entity,
            object : ShortcutUtils.ShortcutCallback {
                override fun onResult(success: Boolean) {
                    FileLogger.debugWithTag("MainRecentViewModel", "createShortCut success $success")
                    // Toasts and the load-type change go to Dispatchers.Main through the scope
                    // passed to run, whatever thread delivers onResult.
                    scope.launch(Dispatchers.Main) {
                        if (success) {
                            ToastUtils.showShortToast(FileManagerStringIds.toast_create_shortcut_success)
                            model.setLoadType(1)
                        } else {
                            ToastUtils.showShortToast(FileManagerStringIds.toast_create_shortcut_repeat)
                        }
                    }
                    // Runs right after launching the UI work, possibly before the toast shows; the
                    // same first element is cast again, this time to BaseRecentEntity, to read its
                    // key.
                    OptimizeStatisticsUtil.reportKeyShortcut(
                        0,
                        "${(list[0] as BaseRecentEntity).key}",
                        OptimizeStatisticsUtil.getOptionPage(hostActivity, "")
                    )
                }
            }
        )
    }
}
