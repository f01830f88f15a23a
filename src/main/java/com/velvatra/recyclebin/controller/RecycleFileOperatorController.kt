/*
 * Handles the recycle bin's file operations for a selection screen: showing details, restoring,
 * deleting the selection and deleting everything, plus the back-press and file-click hooks. Each
 * entry point first checks that the activity and view model are still alive. It then lets an
 * optional interceptor consume the event, and only after that builds an action from the selected
 * items held by the view model. Results come back through callback objects, which forward them to
 * the single registered selection listener with a fixed code per operation. The controller
 * registers itself on the lifecycle at construction, and onDestroy drops the listener and view
 * model, after which every entry point returns false.
 */
package com.velvatra.recyclebin.controller

import android.app.Activity
import android.content.res.Configuration
import android.view.MenuItem
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.detail.FileDetailObserver
import com.velvatra.fileoperate.detail.FileDetailTask
import com.velvatra.recyclebin.operation.action.RecycleBinRestoreAction
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel as SelectionViewModel
import app.fileaction.FileActionProvider
import app.fileaction2.BaseFileAction
import app.recyclebin.listener.FileRestoreObserver
import ui.hooks.ActionCallback
import ui.hooks.ActionHandle
import ui.hooks.ActivityHook
import ui.hooks.ActivityHook.SelectionListener
import java.util.ArrayList

/**
 * Description: 回收站 操作文件控制器
 */
class RecycleFileOperatorController(lifecycle: Lifecycle, viewModel: SelectionViewModel) :
    BaseLifeController, ActivityHook {

    companion object {
        private const val TAG = "RecycleFileOperatorController"

    }

    /**
     * 当前页面的ViewModel对象
     */
    private var viewModel: SelectionViewModel? = viewModel

    /**
     * 上层容器（自己）监听事件
     */
    private var listener: SelectionListener? = null

    /**
     * 拦截的优先级最高的
     */
    private var interceptor: ActivityHook? = null

    /**
     * 用于处理文件操作逻辑
     */
    private var action: ActionHandle? = null

    /**
     * 详情拦截
     */
    private var detailObserver: FileDetailObserver? = null

    /**
     * Task returned by onNavigateUp; its isShowing state feeds isBackInterceptable.
     */
    private var detailDialog: BaseFileAction? = null

    /**
     * Registering here lets onDestroy run when the owning lifecycle ends, without the host calling
     * it.
     */
    init {
        lifecycle.addObserver(this)
    }

    /**
     * Cancels whichever delete action was created last; it does nothing when none has been created
     * yet.
     */
    fun cancelAction() {
        action?.cancel()
    }

    fun isRecycled(activity: Activity): Boolean {
        // This check also guards every later viewModel!!. Once onDestroy has nulled the view model
        // it returns true, and callers return before dereferencing it.
        val recycled = viewModel == null || activity.isFinishing || activity.isDestroyed
        if (recycled) {
            FileLogger.warnWithTag(
                TAG,
                "isRecycled: mViewModel=${viewModel}"
            )
        }
        return recycled
    }

    /**
     * 获取真正的文件列表，由于文件占位不要加入到操作个数
     */
    private fun collectRealFiles(): ArrayList<BaseFileBean> {
        val livedata = viewModel!!.getSelectSelectionLiveData()
        val model = livedata.value

        // Entries that are not BaseFileBean are dropped, and a missing LiveData value yields an
        // empty list rather than an error.
        val fileList = model?.fileList?.filterIsInstance<BaseFileBean>()
        // Entries with a non-null fileWrapperLabel are placeholders and are excluded; for example,
        // 5 entries with 2 labelled give a list of 3.
        val realFileList = fileList?.filter { it.fileWrapperLabel == null } ?: emptyList()
        FileLogger.debugWithTag(
            TAG,
            "getRealFileSize:  ${realFileList.size}"
        )
        return ArrayList(realFileList)
    }

    fun deleteAll(activity: ComponentActivity): Boolean {
        if (isRecycled(activity)) {
            return false
        }
        // The interceptor's delete hook is asked first. If it consumes the event, no action is
        // created and false is returned.
        if (interceptor?.onRefresh(activity) == true)
            return false
        // The provider may be absent; then action stays null, the warning below is logged and true
        // is still returned.
        val fileActionProvider :FileActionProvider? = Injector.injectFactory<FileActionProvider>()
        // The third argument is always true here, unlike onRefresh, where it depends on whether
        // the whole real list is selected.
        action = fileActionProvider?.getFileActionDelete(
            activity, collectRealFiles(), true,
            1001
        )

        if (action != null) {
            TrackingUtils.reportEvent(
                (activity),
                "delete_all",
                "2001609"
            )

            // Delete callbacks report with code 16, the same code onRefresh uses, so the listener
            // cannot tell the two delete paths apart by code.
            action?.execute(object : ActionCallback {
                override fun interceptDismiss(): Boolean {
                    return false
                }

                override fun onDialogResult(
                    success: Boolean,
                    extra: Any?
                ) {
                    // The loading dialog is dismissed only after the listener has been told the
                    // result.
                    listener?.onItemChecked(16, success, extra)
                    if (activity is BaseVMActivity) {
                        activity.dismissLoadingDialog()
                    }
                }


                override fun onDialogClosed() {
                    listener?.onSelectionChanged(16)
                }

            })
        }

        // A null action still returns true, so the menu event counts as handled.
        if (action == null) {
            FileLogger.warnWithTag(TAG, "onDeleteAll failed: action get null")
        }
        return true
    }

    override fun isBackInterceptable(): Boolean {//判断当前是否有页面
        if (interceptor != null) {
            FileLogger.debugWithTag(
                TAG, "isShowDialog interceptor not null"
            )
        }
        // Returns true if the interceptor, the current action or the detail dialog reports
        // showing; each null counts as false, so with nothing created the back press is not
        // intercepted.
        return interceptor?.isBackInterceptable()?:false||action?.isShowing() ?: false|| detailDialog?.isShowing() ?: false
    }

    override fun onNavigateUp(activity: ComponentActivity): Boolean {//展示页面
        if (isRecycled(activity))
            return false
        // An interceptor that handles the event makes this return false, the same as the recycled
        // case.
        if (interceptor?.onNavigateUp(activity) == true)
            return false
        TrackingUtils.reportEntryLaunch(
            (activity),
            "detail_action")

        // Kept in a field so onConfigurationChanged and onDestroy can reach the observer later.
        val observer = DetailObserver(activity, this)
        detailObserver = observer

        // Opens details for the view model's selected items; the returned task is kept so
        // isBackInterceptable can ask whether it is still showing.
        detailDialog = FileDetailTask(
            activity, viewModel!!.getSelectedItems(),
            true
        ).attachObserver(observer)
        return true
    }

    override fun onFileClick(
        activity: ComponentActivity,
        file: BaseFileBean,
        event: MotionEvent?,
        fileList: ArrayList<*>?,
    ): Boolean {
        if (isRecycled(activity))
            return false
        if (interceptor?.onFileClick(activity, file, event) == true)
            return false
        // Recycled files are not opened; a click that gets this far only shows a toast telling the
        // user to restore first.
        ToastUtils.showShortToast(R.string.toast_file_has_deleted_view_after_restore)
        return true
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        // A running delete action is cancelled on configuration change, while the detail observer
        // is handed the new configuration instead of being cancelled.
        cancelAction()
        detailObserver?.handleConfigChange(newConfig)
    }

    override fun onDestroy() {
        listener = null
        viewModel = null
        // Pending detail updates are cancelled; the observers still hold the controller but find a
        // null listener from here on.
        detailObserver?.cancelPendingUpdate()
    }

    override fun addSelectionListener(listener: SelectionListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = listener
    }

    override fun onMenuItemSelected(
        activity: ComponentActivity,
        item: MenuItem,
    ): Boolean {
        // Each menu id maps to one handler; their Boolean results are ignored, and true is
        // returned even for ids not listed.
        when (item.itemId) {
            R.id.recycle_bin_navigation_details -> onNavigateUp(activity)
            R.id.recycle_bin_navigation_restore -> onBottomBarShown(activity)
            R.id.recycle_bin_navigation_delete_forever -> onRefresh(activity)
            R.id.recycle_bin_navigation_delete_all -> deleteAll(activity)
        }
        return true
    }

    override fun onRefresh(activity: ComponentActivity): Boolean {
        if (isRecycled(activity))
            return false
        if (interceptor?.onRefresh(activity) == true)
            return false
        val selectedItems = viewModel!!.getSelectedItems()

        val fileActionProvider :FileActionProvider? = Injector.injectFactory<FileActionProvider>()
        action = fileActionProvider?.getFileActionDelete(
            activity, selectedItems,
            selectedItems.size == viewModel!!.getRealFileSize(),
            1001
        )
        if (action != null) {
            TrackingUtils.reportEvent(
                (activity),
                "recycle_bin_delete_times",
                "2001609"
            )
            action?.execute(object : ActionCallback {
                override fun interceptDismiss(): Boolean {
                    return false
                }

                override fun onDialogResult(
                    success: Boolean,
                    extra: Any?
                ) {
                    listener?.onItemChecked(16, success, extra)
                    if (activity is BaseVMActivity) {
                        activity.dismissLoadingDialog()
                    }
                }

                override fun onDialogClosed() {
                    listener?.onSelectionChanged(16)
                }

            })
        }
        if (action == null) {
            FileLogger.warnWithTag(TAG, "onDelete failed: action get null")
        }
        return true
    }

    override fun onBottomBarShown(activity: ComponentActivity): Boolean {
        if (isRecycled(activity))
            return false
        if (interceptor?.onBottomBarShown(activity) == true)
            return false
        // Tracking is reported before the restore runs, whether or not it later succeeds.
        TrackingUtils.reportEvent(
            (activity),
            "recycle_bin_restore_times",
            "2001609"
        )
        val selectedItems = viewModel!!.getSelectedItems()
        // Restore results come back through RestoreObserver with code 15.
        RecycleBinRestoreAction(
            activity, selectedItems,
            viewModel!!.getRealFileSize()
        ).execute(
            RestoreObserver(activity, this)
        )
        return true
    }

    override fun addInterceptor(interceptor: ActivityHook) {
        // Only one interceptor is kept, and it is consulted first by each entry point and by
        // isBackInterceptable.
        this.interceptor = interceptor
    }

    /**
     * Reads controller.listener at each callback rather than caching it, so callbacks arriving
     * after onDestroy are dropped.
     */
    private class RestoreObserver(
        private val activity: ComponentActivity,
        private val controller: RecycleFileOperatorController,
    ) :
        FileRestoreObserver(activity) {
        override fun onDismissed() {
            val listener: SelectionListener? = controller.listener
            listener?.onItemRemoved(15)
        }

        override fun onDialogClosed() {
            val listener = controller.listener
            listener?.onSelectionChanged(15)
        }

        override fun onDialogResult(success: Boolean, extra: Any?) {
            val listener = controller.listener
            listener?.onItemChecked(15, success, extra)
            if (activity is BaseVMActivity) {
                activity.dismissLoadingDialog()
            }
        }
    }

    /**
     * Forwards results the same way as RestoreObserver, but with code 6 and without dismissing a
     * loading dialog.
     */
    private class DetailObserver(
        activity: ComponentActivity,
        private val controller: RecycleFileOperatorController,
    ) : FileDetailObserver(activity) {
        override fun onDismissed() {
            val listener = controller.listener
            listener?.onItemRemoved(6)
        }

        override fun onDialogClosed() {
            val listener = controller.listener
            listener?.onSelectionChanged(6)
        }

        override fun onDialogResult(success: Boolean, extra: Any?) {
            val listener = controller.listener
            listener?.onItemChecked(6, success, extra)
        }
    }
}
