/*
 * Adapts the copy observer to a hosting activity. Closing the dialog only logs, while a result or
 * a dismiss asks the activity to reload. Two custom result codes are handled here before any other
 * code reaches the parent class.
 */
package com.velvatra.fileoperate

import android.app.Activity
import android.content.Context
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.copy.FileCopyObserver

/**
 * A result and a dismiss both end in onRefreshData. The activity must be a BaseVMActivity
 * or the cast throws.
 */
class CopyActionObserver(private val activity: Activity) : FileCopyObserver(activity) {

    /**
     * Unlike a result or a dismiss, closing the dialog does not refresh the activity.
     */
    override fun onDialogClosed() {
        FileLogger.debugWithTag(tag, "onActionReloadData")
    }

    /**
     * The success flag and data are ignored, so every result triggers the same refresh.
     */
    override fun onDialogResult(success: Boolean, data: Any?) {
        (activity as BaseVMActivity).onRefreshData()
    }

    override fun onDismissed() {
        FileLogger.debugWithTag(tag, "onActionCancelled")
        (activity as BaseVMActivity).onRefreshData()
    }

    // 结果码 -1000、-1001 在此单独处理，其余交给父类
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        when {
            result.first == -1000 -> {
                // If second is not a String, it is passed as null. This branch returns false
                // without consulting the parent.
                FileOperateUtil.savedFileNotice(activity, result.second as? String)
                return false
            }

            result.first == -1001 -> {
                // A -1001 result reaches the parent only when its second value is itself a Pair.
                // Otherwise it shows the drag-save failure toast and returns false.
                return if (result.second !is Pair<*, *>) {
                    FileOperateUtil.showDragSavedFailToast()
                    false
                } else {
                    super.handleCustomResult(context, result)
                }
            }

            else -> return super.handleCustomResult(context, result)
        }
    }
}
