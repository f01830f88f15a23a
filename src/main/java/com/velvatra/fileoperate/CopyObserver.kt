/*
 * Relays the copy dialog's closed, result and dismissed events to the controller's optional
 * listener under the code 10. On a result, it also passes the destination path, the copied list
 * and the success flag to the controller.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.fileoperate.copy.FileCopyObserver
import java.util.ArrayList
import app.base.BaseFileBean

class CopyObserver(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    private val path: String,
    private val list: ArrayList<BaseFileBean>
) : FileCopyObserver(activity) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(10)
    }

    /**
     * The listener is told first, and onCopyDone still runs when the listener is null or the copy
     * failed.
     */
    override fun onDialogResult(success: Boolean, any: Any?) {
        controller.listener?.onItemChecked(10, success, any)
        // 执行其它后续动作
        controller.onCopyDone(activity, path, list, success)
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(10)
    }
}
