package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ShortcutUtils
import com.velvatra.common.utils.ToastUtils
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShortcutCallback(
    private val scope: CoroutineScope,
    private val list: ArrayList<BaseFileBean>,
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController
) : ShortcutUtils.ShortcutCallback {
    /**
     * Receives the outcome of shortcut creation, shows a toast and reports statistics.
     */
    override fun onResult(success: Boolean) {
        FileLogger.debugWithTag("FileOperateController", "createShortCut success $success")
        // The toasts and the listener call are posted to the main dispatcher through the given
        // scope. If that scope is already cancelled, they are skipped.
        scope.launch(Dispatchers.Main) {
            // 展示一个 toast 提示结果
            if (success) {
                ToastUtils.showShortToast(FileManagerStringIds.toast_create_shortcut_success)
                // Only a successful creation notifies the listener, with code 19. A failure shows
                // the repeat toast and nothing else.
                controller.listener?.onItemRemoved(19)
            } else
                ToastUtils.showShortToast(FileManagerStringIds.toast_create_shortcut_repeat)
        }
        // Reporting is not ordered after the launched block and happens for both outcomes. It
        // reads list[0], so the list must not be empty.
        OptimizeStatisticsUtil.reportKeyShortcut(
            0, list[0].localType.toString(),
            OptimizeStatisticsUtil.getOptionPage(activity, "")
        )
    }
}
