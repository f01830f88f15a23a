/*
 * Passes share dialog events to the controller's listener under code 9: closing goes to
 * onSelectionChanged, a result to onItemChecked and dismissal to onItemRemoved. These calls are
 * skipped while the listener is null. Each result also reports a "send" operation with the file
 * count as text, the current date and time, and the shared files.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.fileoperate.share.FileActionShare
import com.velvatra.fileoperate.share.FileShareObserver

class ShareCallback(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    private val bean: FileActionShare.FileActionShareBean,
) : FileShareObserver(activity) {
    /**
     * With FileOperatorListenerImpl as the listener, code 9 is ignored here, since only mode 12
     * reloads.
     */
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(9)
    }

    override fun onDialogResult(result: Boolean, obj: Any?) {
        controller.listener?.onItemChecked(9, result, obj)

        // Reported for both true and false results, and even when no listener is set.
        OptimizeStatisticsUtil.reportOperation(
            OptimizeStatisticsUtil.OperationInfo(
                bean.files.size.toString(),
                "send",
                FileManagerUtils.getDateAndTimeFormat(
                    activity,
                    System.currentTimeMillis()
                ),
                "",
                bean.files
            )
        )
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(9)
    }
}
