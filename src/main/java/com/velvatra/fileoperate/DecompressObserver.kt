/*
 * Relays the decompress dialog's events to the controller's listener under the code 3. On a
 * result, it logs the outcome, notifies the listener and asks the activity to reload its data.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.decompress.FileDecompressObserver

class DecompressObserver(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController
) : FileDecompressObserver(activity) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(3)
    }

    override fun onDialogResult(success: Boolean, any: Any?) {
        FileLogger.debugWithTag("BaseFileActionObserver", "onDecompress onActionDone $success")
        controller.listener?.onItemChecked(3, success, any)
        // The reload runs whether or not decompression succeeded, and only when the activity is a
        // BaseVMActivity. Any other ComponentActivity keeps its current data.
        if (activity is BaseVMActivity) {
            activity.onRefreshData()
        }
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(3)
    }
}
