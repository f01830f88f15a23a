/*
 * Relays the cut dialog's events to the controller's optional listener under the code 11. On a
 * result, it hands the path, the moved list and the success flag to saveFiles.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.fileoperate.cut.FileCutObserver
import java.util.ArrayList

class CutObserver(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    private val path: String,
    private val list: ArrayList<BaseFileBean>
) : FileCutObserver(activity) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(11)
    }

    /**
     * Unlike CopyObserver, the follow-up goes through NormalFileOperateController.saveFiles rather
     * than the controller instance, and it runs for both success and failure.
     */
    override fun onDialogResult(success: Boolean, any: Any?) {
        controller.listener?.onItemChecked(11, success, any)
       // 执行其它后续动作
        NormalFileOperateController.saveFiles(activity, path, list, success)
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(11)
    }
}
