/*
 * Reacts to the end of a rename. Closing and dismissing the dialog only forward code 4 to the
 * controller's listener. A result reloads the first selected file's path when the activity is a
 * FileLoader, forwards the result, and then reports a rename statistic.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.fileoperate.rename.FileRenameObserver
import loader.FileLoader
import java.util.ArrayList

class RenameObserver(
    private val activity: ComponentActivity,
    private val selectFileList: ArrayList<BaseFileBean>,
    private val source: NormalFileOperateController
) : FileRenameObserver(activity) {
    override fun onDialogClosed() {
        source.listener?.onSelectionChanged(4)
    }

    override fun onDialogResult(success: Boolean, data: Any?) {
        // Requires a non-empty selectFileList, because index 0 throws on an empty list.
        val path = this.selectFileList[0].path
        if (path != null) {
            // If the activity is not a FileLoader, the reload is skipped silently.
            val fileLoader = activity as? FileLoader
            fileLoader?.loadPath(path)
        }
        source.listener?.onItemChecked(4, success, data)
        // The statistic records the selection count as text and the formatted current time, with
        // an empty fourth field.
        val total = selectFileList.size.toString()
        val operationDate =
            FileManagerUtils.getDateAndTimeFormat(activity, System.currentTimeMillis())
        val operationInfo = OptimizeStatisticsUtil.OperationInfo(
            total,
            "rename",
            operationDate,
            "",
            selectFileList
        )
        OptimizeStatisticsUtil.reportOperation(operationInfo)
    }

    override fun onDismissed() {
        source.listener?.onItemRemoved(4)
    }
}
