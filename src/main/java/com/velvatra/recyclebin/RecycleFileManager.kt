/*
 * Singleton that starts restore and recycle operations on recycle-bin files. Restoring goes
 * restoreFiles, then a bottom confirm dialog from showRestoreConfirmDialog, then performRestore on
 * the neutral button, which wraps the callback in a RestoreListener and runs a RestoreOperation.
 * Recycling has no dialog: recycleFiles builds a ScanListener and ScanOperation from the
 * parameters, executes it and hands the listener back. Both entry points answer a null activity or
 * a null or empty list by calling onOperationDone at once instead of starting any work.
 */
package com.velvatra.recyclebin

import android.content.Context
import android.view.Gravity
import androidx.activity.ComponentActivity
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import app.base.BaseFileBean
import com.velvatra.common.helper.DialogAnimHelper
import com.velvatra.common.utils.Logger
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.RecycleCallback
import com.velvatra.recyclebin.operation.RestoreOperation
import com.velvatra.recyclebin.operation.ScanOperation
import resources.R
import callbacks.RestoreListener
import callbacks.ScanListener

/**
 * @Desc: 回收站文件管理器.
 */
class RecycleFileManager private constructor() {

    /**
     * Passed whole to ScanListener; of its fields only mParamState reaches ScanOperation here.
     * Defaults are dialog shown, state 0, category 0, not select-all.
     */
    data class RecycleFileParameters(
        val mIsShowConfigDialog: Boolean = true,
        val mParamState: Int = 0,
        val mCategory: Int = 0,
        val mIsSelectedAll: Boolean = false
    )

    /**
     * 执行还原操作
     */
    fun restoreFiles(
        activity: ComponentActivity?,
        fileArrays: ArrayList<BaseFileBean>?,
        callback: RecycleCallback?,
        totalItemCount: Int
    ) {
        /**
         * No dialog is shown here; the callback gets code 2 and a result built from the list size,
         * which is 0 for a null list, twice, plus -1.
         */
        if (activity == null || fileArrays.isNullOrEmpty()) {
            Logger.w(TAG, "restoreFiles invalid parameters")
            callback?.onOperationDone(2, BaseOperation.OperationResult(fileArrays?.size ?: 0, fileArrays?.size ?: 0, -1))
            return
        }

        // 显示确认对话框
        showRestoreConfirmDialog(activity, fileArrays, totalItemCount, callback)
    }

    /**
     * 显示还原确认对话框
     *
     * @param activity 上下文
     * @param fileArrays 选中的文件列表
     * @param totalItemCount 总文件数
     * @param listener 还原回调
     */
    fun showRestoreConfirmDialog(
        activity: ComponentActivity?,
        fileArrays: ArrayList<BaseFileBean>?,
        totalItemCount: Int,
        listener: RecycleCallback?
    ) {
        // Public entry, so the activity is checked again; on null it returns without calling the
        // listener.
        val context = activity
        if (context == null) {
            Logger.w(TAG, "showRestoreConfirmDialog: context is null")
            return
        }

        val selectedCount = fileArrays?.size ?: 0
        // A count at or above the total counts as "all": 5 of 5 gives restore_all, 3 of 5 gives
        // menu_recycle_restore. A total of 0 or less makes any count "all".
        val neutralButtonText = if (selectedCount >= totalItemCount) {
            // 全选
            context.getString(R.string.restore_all)
        } else {
            // 部分选
            context.getString(R.string.menu_recycle_restore)
        }

        // The neutral button is the confirming action. Cancel has a null handler, so it only
        // closes the dialog and the listener is never told.
        COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setWindowAnimStyle(DialogAnimHelper.getDialogAnimStyle(context))
            .setTitle(buildRestoreTitle(context, selectedCount, totalItemCount))
            .setNeutralButton(neutralButtonText) { _, _ ->
                Logger.d(TAG, "showRestoreConfirmDialog: positive button clicked")
                // Restore starts only from this click and uses the list captured when the dialog
                // was built.
                performRestore(activity, fileArrays, listener)
            }
            .setNegativeButton(R.string.button_cancel_text, null)
            .show()
    }

    /**
     * One item is tested before "all", so 1 of 1 gets the single-item title. 3 of 5 gives the
     * plural string with 3 as both quantity and format argument.
     */
    fun buildRestoreTitle(context: Context, selectedCount: Int, totalItemCount: Int): String {
        return when {
            selectedCount == 1 -> context.resources.getString(R.string.restore_one_item_title)
            selectedCount >= totalItemCount -> context.getString(R.string.restore_all_item_title)
            else -> context.resources.getQuantityString(
                R.plurals.restore_some_item_title,
                selectedCount,
                selectedCount
            )
        }
    }

    /**
     * 执行实际的还原操作
     *
     * @param activity 上下文
     * @param fileArrays 选中的文件列表
     * @param listener 还原回调
     */
    private fun performRestore(
        activity: ComponentActivity?,
        fileArrays: ArrayList<BaseFileBean>?,
        listener: RecycleCallback?
    ) {
        // execute runs only if addFiles accepts the list; when it refuses, nothing is reported
        // from here.
        val restoreListener = RestoreListener(activity, listener)
        val restoreOperation = RestoreOperation(activity, restoreListener)

        // 将选中的文件添加到还原操作中
        if (restoreOperation.addFiles(fileArrays)) {
            // 开始还原操作
            restoreOperation.execute()
        }
    }

    /**
     * 执行回收操作
     *
     * @param activity 上下文
     * @param fileBeans 要回收的文件列表
     * @param listener 操作回调
     * @param parameters 回收参数
     */
    fun recycleFiles(
        activity: ComponentActivity?,
        fileBeans: ArrayList<BaseFileBean>?,
        listener: RecycleCallback?,
        parameters: RecycleFileParameters
    ): ScanListener? {
        // Same early exit as restore, with code 6; null is returned, so callers must handle having
        // no listener.
        if (activity == null || fileBeans.isNullOrEmpty()) {
            Logger.w(TAG, "recycleFiles invalid parameters")
            listener?.onOperationDone(6, BaseOperation.OperationResult(fileBeans?.size ?: 0, fileBeans?.size ?: 0, -1))
            return null
        }

        // 创建回收操作
        val scanListener = ScanListener(activity, listener, parameters)
        // The operation gets only mParamState, while the listener holds all the parameters.
        val scanOperation = ScanOperation(activity, scanListener, parameters.mParamState)

        // 将要回收的文件添加到操作中
        if (scanOperation.addFiles(fileBeans)) {
            // 开始回收操作
            scanOperation.execute()
        }

        // Returned even when addFiles refused the files and nothing ran.
        return scanListener
    }

    companion object {
        /**
         * The synchronized lazy builds one instance on the first getInstance call and shares it
         * across threads.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RecycleFileManager() }
        private const val TAG = "RecycleFileManager"

        fun getInstance(): RecycleFileManager = instanceLazy.value
    }
}
