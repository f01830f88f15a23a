package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.fileoperate.compress.FileCompressObserver

class CompressObserver(
    private val activity: ComponentActivity,
    private val controller: NormalFileOperateController
) : FileCompressObserver(activity) {

    override fun onDialogClosed() {
        controller.listener?.onSelectionChanged(2)
    }

    override fun onDialogResult(success: Boolean, any: Any?) {
        controller.listener?.onItemChecked(2, success, any)
        // The view model always leaves selection mode, but the activity reloads its data only when it is a
        // BaseVMActivity.
        controller.viewModel?.setSelectionMode(1)
        if (activity is BaseVMActivity) {
            activity.onRefreshData()
        }
    }

    override fun onDismissed() {
        controller.listener?.onItemRemoved(2)
    }

}
