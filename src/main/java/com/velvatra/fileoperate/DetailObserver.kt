/*
 * Relays the detail dialog's events to the controller's listener under the code 6. The listenerId
 * is handed unchanged to FileDetailObserver and is not used here.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.fileoperate.detail.FileDetailObserver

class DetailObserver(
    activity: ComponentActivity,
    private val controller: NormalFileOperateController,
    listenerId: Int
) : FileDetailObserver(activity, listenerId) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(6)
    }

    override fun onDialogResult(success: Boolean, any: Any?) {
        controller.listener?.onItemChecked(6, success, any)
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(6)
    }
}
