/*
 * Passes cloud upload dialog events to the controller's listener under code 8: closing goes to
 * onSelectionChanged, a result to onItemChecked and dismissal to onItemRemoved. These calls are
 * skipped while the listener is null. Each result also reports an "upload_cloud" operation with
 * the list size as text, the current date and time, and the uploaded beans.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.fileoperate.clouddriver.CloudUploadResultHandler

class UploadCloudCallback(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    private val list: ArrayList<BaseFileBean>,
) : CloudUploadResultHandler(activity) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(8)
    }

    override fun onDialogResult(result: Boolean, obj: Any?) {
        // With FileOperatorListenerImpl as the listener, code 8 falls into its empty else branch,
        // so nothing reloads.
        controller.listener?.onItemChecked(8, result, obj)

        // Reported for both true and false results, and even when no listener is set.
        OptimizeStatisticsUtil.reportOperation(
            OptimizeStatisticsUtil.OperationInfo(
                list.size.toString(),
                "upload_cloud",
                FileManagerUtils.getDateAndTimeFormat(
                    activity,
                    System.currentTimeMillis()
                ),
                "",
                list
            )
        )
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(8)
    }
}
