/*
 * Runs recycle bin restore and scan work through one shared manager. restoreFiles checks its
 * input, then shows a bottom confirm dialog whose title and button depend on how many files are
 * chosen out of selectedCount. Only the positive click calls restoreSelected, which executes a
 * RestoreOperation if it accepts the files. scanFiles checks input the same way and starts a
 * ScanOperation with a RecycleDeleteListener that it returns. Bad input is reported straight to
 * the listener.
 */
package app.recyclebin

import android.content.Context
import android.view.Gravity

import androidx.activity.ComponentActivity

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.oplus.filemanager.R.style as ThemeRes

import app.base.BaseFileBean as FileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.OperationCallback
import com.velvatra.recyclebin.operation.RestoreOperation
import com.velvatra.recyclebin.operation.ScanOperation
import app.recyclebin.listener.RecycleDeleteListener
import app.recyclebin.listener.RestoreOperationListener

class RecycleFileManager private constructor() {

    companion object {
        /**
         * The first getInstance call builds the manager under a lock. Later calls return that same
         * object, and the private constructor allows no other instance.
         */
        private val sInstance: RecycleFileManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RecycleFileManager()
        }

        fun getInstance(): RecycleFileManager {
            return sInstance
        }
    }

    /**
     * 回收站删除相关参数配置
     * @property mIsShowConfigDialog 是否显示确认对话框
     * @property mParamState 参数状态，传给扫描操作
     * @property mCategory 分类
     * @property mIsSelectedAll 是否是全选
     * @property showProgress 是否显示进度条
     */
    data class RecycleFileParameters(
        val isShowConfigDialog: Boolean,
        val paramState: Int,
        val category: Int,
        val isSelectedAll: Boolean,
        val isShowProgress: Boolean
    )

    /**
     * 回收站文件还原
     * @param fragment 上下文
     * @param source 需要还原的文件列表
     * @param listener 结果回调
     */
    fun restoreSelected(
        fragment: ComponentActivity?,
        source: ArrayList<FileBean>?,
        listener: OperationCallback?
    ) {
        /**
         * A null activity returns without calling listener, unlike restoreFiles and scanFiles,
         * which report bad input.
         */
        fragment ?: return
        val restore =
            RestoreOperation(fragment, RestoreOperationListener(fragment, listener))
        /**
         * If addFiles rejects the list, nothing runs and this method does not notify listener.
         */
        if (restore.addFiles(source)) {
            restore.execute()
        }
    }

    /**
     * 统一的扫描并处理回收站文件的方法
     * @param context 上下文
     * @param fileList 需要处理的文件列表
     * @param listener 结果回调
     * @param parameters 删除参数配置
     * @return RecycleDeleteListener? 操作监听器
     */
    fun scanFiles(
        context: ComponentActivity?,
        fileList: ArrayList<FileBean>?,
        listener: OperationCallback?,
        parameters: RecycleFileParameters
    ): RecycleDeleteListener? {
        // A null context, a null list and an empty list are all rejected before any operation is
        // built.
        if (context == null || fileList == null || fileList.isEmpty()) {
            FileLogger.warnWithTag(
                "RecycleFileManager",
                "recycleFiles invalid parameters"
            )
            // Example: a null context with 3 files reports code 6 with OperationResult(3, 3, -1).
            // A null or empty list reports (0, 0, -1).
            val size = fileList?.size ?: 0
            listener?.onResult(
                6,
                BaseOperation.OperationResult(
                    size,
                    size,
                    -1
                )
            )
            return null
        }

        val callback = RecycleDeleteListener(context, listener, parameters)
        val deleteOperation =
            ScanOperation(context, callback, parameters.paramState)
        // The callback is returned even when addFileItems refuses the list and execute is skipped,
        // so a non-null result does not prove a scan started.
        if (deleteOperation.addFileItems(fileList)) {
            deleteOperation.execute()
        }
        return callback
    }

    /**
     * 统一的文件删除还原方法
     * @param context 上下文
     * @param fileList 需要还原的文件列表
     * @param listener 结果回调
     */
    fun restoreFiles(
        context: ComponentActivity?,
        fileList: ArrayList<FileBean>?,
        listener: OperationCallback?,
        selectedCount: Int
    ) {
        // Same input check as scanFiles, but failure is reported with code 2.
        if (context == null || fileList == null || fileList.isEmpty()) {
            FileLogger.warnWithTag(
                "RecycleFileManager",
                "restoreFiles invalid parameters"
            )
            val size = fileList?.size ?: 0
            listener?.onResult(
                2,
                BaseOperation.OperationResult(
                    size,
                    size,
                    -1
                )
            )
            return
        }

        // No restore happens here. It waits for the dialog's positive button.
        showRestoreConfirmDialog(context, fileList, selectedCount, listener)
    }

    /**
     * 获取还原弹窗的标题
     * @param context 上下文
     * @param selectCount 选中文件数量
     * @param maxCount 最大文件数量
     * @return String
     */
    fun getRestoreTitle(context: Context, selectCount: Int, maxCount: Int): String {
        // The branches are checked in order, so one selected file gets the one-item title even
        // when maxCount is also 1. Example: 10 of 10 gives the all title, and 3 of 10 gives the
        // plural string filled with 3.
        return when {
            selectCount == 1 -> {
                // 单个文件还原
                context.resources.getString(FileManagerStringIds.restore_one_item_title)
            }

            selectCount >= maxCount -> {
                // 全部
                context.getString(FileManagerStringIds.restore_all_item_title)
            }

            else -> {
                // 多文件还原
                context.resources.getQuantityString(
                    StringResources.restore_some_item_title,
                    selectCount,
                    selectCount
                )
            }
        }
    }

    /**
     * 显示恢复确认对话框
     */
    fun showRestoreConfirmDialog(
        context: ComponentActivity?,
        selectedFiles: ArrayList<FileBean>?,
        selectedCount: Int,
        operationCallback: OperationCallback?
    ) {
        if (context == null) {
            FileLogger.warnWithTag("RecycleFileManager", "showRestoreConfirmDialog: context is null")
            return
        }

        // A null list counts as zero files and still reaches the dialog.
        val selectedSize = selectedFiles?.size ?: 0

        // Example: 1 file gives menu_recycle_restore, 4 of 4 gives restore_all, and 4 of 9 falls
        // back to menu_recycle_restore.
        val positiveButtonRes = when {
            selectedSize == 1 -> FileManagerStringIds.menu_recycle_restore
            selectedSize >= selectedCount -> FileManagerStringIds.restore_all
            else -> FileManagerStringIds.menu_recycle_restore
        }

        val builder =
            AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_Bottom).setWindowGravity(Gravity.BOTTOM)
                .setTitle(getRestoreTitle(context, selectedSize, selectedCount))
                .setPositiveButton(context.getString(positiveButtonRes)) { dialog, id ->
                    FileLogger.d(
                        "RecycleFileManager",
                        "showRestoreConfirmDialog: positive button clicked"
                    )
                    // Uses the activity, list and callback captured when the dialog was built. The
                    // list is the same ArrayList object, so changes made to it before the click
                    // reach the restore.
                    restoreSelected(context, selectedFiles, operationCallback)
                }
                .setNegativeButton(
                    FileManagerStringIds.button_cancel_text,
                    null
                )

        builder.show()
    }
}
