/*
 * Forwards the folder-creation action's closed, result and dismissed events to the controller's
 * listener under the code 14. Each event is silently dropped while the listener is null.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.fileoperate.createdir.CreateDirBaseAction

class CreateDirObserver(
    activity: ComponentActivity,
    private val controller: NormalFileOperateController
) : CreateDirBaseAction(activity){
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(14)
    }

    override fun onDialogResult(success: Boolean, any: Any?) {
        controller.listener?.onItemChecked(14, success, any)
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(14)
    }
}
