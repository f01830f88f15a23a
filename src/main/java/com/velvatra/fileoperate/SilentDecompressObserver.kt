/*
 * Relays decompress dialog events to the controller's listener under the same code 3 that
 * DecompressObserver uses.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.decompress.FileDecompressObserver

/**
 * 解压观察者，完成后不刷新页面
 */
class SilentDecompressObserver(
    activity: ComponentActivity,
    private val controller: NormalFileOperateController
) : FileDecompressObserver(activity) {
    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(3)
    }

    /**
     * Because the code is shared, listeners cannot tell this observer from DecompressObserver by
     * code alone. The log tag is shared too.
     */
    override fun onDialogResult(success: Boolean, any: Any?) {
        FileLogger.debugWithTag("BaseFileActionObserver", "onDecompress onActionDone $success")
        controller.listener?.onItemChecked(3, success, any)

    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(3)
    }
}
