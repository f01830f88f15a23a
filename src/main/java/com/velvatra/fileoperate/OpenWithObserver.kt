/*
 * Relays the open-with dialog's events to the controller's listener under the code 7. On a result,
 * it also reports an open_with statistics record for the file list.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.fileoperate.open.FileOpenObserver
import java.util.ArrayList

class OpenWithObserver(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    private val list: ArrayList<BaseFileBean>
) : FileOpenObserver(activity) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(7)
    }

    override fun onDialogResult(success: Boolean, any: Any?) {
        controller.listener?.onItemChecked(7, success, any)
        // The file count is reported as a string, for example "3" for three files.
        val size = list.size.toString()
        // The current time is formatted through FeatureUtils with the activity as context.
        val date = FeatureUtils.getDateAndTimeFormat(activity, System.currentTimeMillis())
        // The record is sent for both success and failure, with an empty fourth field and the full
        // list attached.
        OptimizeStatisticsUtil.reportOperation(OptimizeStatisticsUtil.OperationInfo(size,
            "open_with",date,"", list))
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(7)
    }

}
