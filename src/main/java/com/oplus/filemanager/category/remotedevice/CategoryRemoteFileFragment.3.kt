package com.oplus.filemanager.category.remotedevice

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner as v_2
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.GestureNavUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.dropdrag.SelectionTracker
import kotlin.jvm.internal.Ref
import adapter.BaseListAdapter
import app.base.BaseFileBean
import app.base.ToolbarSelectionFragment
import callback.ActivityCallback
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import app.filemanager.service.ListCallback
import remoteapi.RemoteDeviceApi
import remoteerror.RemoteErrorHelper
import task.CancellableTask

class CategoryRemoteFileFragment :
    ToolbarSelectionFragment<CategoryRemoteFileViewModel?>(),
    BackPressHandler,
    NavigationBarView.c_2,
    FilePreviewView,
    LifecycleListener,
    FileOperateListener {
    private var emptyTitleView: TextView? = null
    private var emptySummaryView: TextView? = null
    private var contentView: View? = null
    private var adapter: BaseListAdapter? = null
    private var hasPendingLoad: Boolean = false
    private var fileOperateController: NormalFileOperateController? = null
    private var loadingController: LoadingController? = null
    private var isEditMode = false
    private var deviceId: String? = null
    private var deviceStatus: Int = 0
    private var deviceStatusListener: ListCallback? = null
    private var deviceName: String? = null
    private var fileLoadTask: CancellableTask? = null
    private var currentDir: String? = null
    private var filePreviewController: FilePreviewMenuListener? = null
    private var pathBar: BrowserPathBar? = null
    private var sameAccountState: Int = 0

    companion object {
        private const val TAG = "CategoryRemoteFileFragment"
    }

    private fun setupNormalToolbar(toolbar: COUIToolbar) {
        val currentPath = fragmentViewModel?.positionModel?.value?.currentPath
        updatePathBar(currentPath)
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setTitle(deviceName)
        getBaseActivity()?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
        // The file menu, trash toggle and preview menu item are set up only when deviceStatus is
        // 2; otherwise the toolbar keeps just its title.
        if (deviceStatus == 2) {
            toolbar.inflateMenu(R.menu.remote_file_menu)
            switchMenu(toolbar)
            // Trash shows outside edit mode and the select button shows inside it.
            toggleTrashVisibility(toolbar, !this.isEditMode)
            toggleSelectButtonVisibility(toolbar, this.isEditMode)

            val menu = toolbar.getMenu()
            filePreviewController?.connectorPreviewMenuItem(menu)
        }
    }

    /**
     * Only SDK and missing-root-path errors trigger a retry, but the empty view is hidden for
     * every error code.
     */
    private fun onLoadFailedRetry(errorCode: Int) {
        if (RemoteErrorHelper.isSdkError(errorCode)) {
            FileLogger.d(TAG, "showLoadFailed sdk error retry load")
            fragmentViewModel?.reloadData()
        } else if (RemoteErrorHelper.isNoRootPathError(errorCode)) {
            FileLogger.d(TAG, "showLoadFailed no rootPath retry get rootPath")
            fragmentViewModel?.loadRootPath()
        }
        getMFileEmptyController().hideEmptyView()
    }

    private fun checkSelectFilesPreview(fileList: List<*>): Boolean {
        // Preview mode is pushed to the operate controller before the selection is checked;
        // returns false without a preview controller.
        fileOperateController?.setPreviewMode(isPreviewMode())
        return filePreviewController?.checkSelectFiles(fileList) ?: false
    }

    private fun setupEditModeToolbar(toolbar: COUIToolbar) {
        getBaseActivity()?.supportActionBar?.s(false)

        toolbar.menu.clear()

        toolbar.setIsTitleCenterStyle(true)
        // The edit-mode menu is inflated under the same deviceStatus == 2 condition as the normal
        // menu.
        if (deviceStatus == 2) {
            toolbar.inflateMenu(com.velvatra.common.R.menu.menu_edit_mode)
        }
        getBaseActivity()?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
    }

    private fun onSortClick() {
        handleNavigationItem(R.id.navigation_sort)
    }

    private fun openWirelessSettings() {
        FileLogger.d(TAG, "start activity to modify connection")
        val intent = Intent()
        intent.setAction("android.settings.WIRELESS_SETTINGS")
        getBaseActivity()?.startActivity(intent)
    }

    private fun openFilePreview(file: BaseFileBean, owner: v_2): Boolean =
        filePreviewController?.openFilePreview(file, owner) ?: false

    private fun startLoadTask() {
        fileLoadTask?.start()
    }

    private fun cancelLoadTask() {
        fileLoadTask?.cancel()
    }

    /**
     * Reports failure through result.element; on success it is left as the caller set it.
     */
    private fun onDragStart(view: View, result: Ref.BooleanRef, event: MotionEvent) {
        // -1 is RecyclerView.NO_POSITION: the pressed view is not bound to an adapter item, so no
        // drag starts.
        if (fragmentRecyclerView?.getChildAdapterPosition(view) == -1) {
            FileLogger.e(TAG, "onDragStart position is -1")
            result.element = false
            return
        }
        val activity = activity
        if (activity == null) {
            result.element = false
            return
        }
        val selectList = fragmentViewModel?.getSelectItems()
        if (selectList != null) {
            val layoutType = fragmentViewModel?.getLayoutType()
            // Drag files are prepared from the current selection before the drag view and listener
            // are built.
            DragUtils.prepareDragFiles(selectList)
            val activityCallback = getBaseActivity() as? ActivityCallback
            if (activityCallback != null) {
                fragmentViewModel?.setActivityCallback(activityCallback)
            }
            val fileList = fragmentViewModel?.uiState?.value?.fileList
            setDragListener(
                RemoteDeviceDragListener(
                    activity,
                    RemoteDragViewHelper(activity, view, getFragmentCategoryType(), layoutType, event)
                        .buildDragView(fileList, fragmentRecyclerView),
                    layoutType,
                    layoutType == SelectionTracker.LAYOUT_TYPE.GRID,
                ),
            )
            val scanner = getDragScanner()
            // The scanner runs only when addData accepts the selection; a missing scanner does not
            // stop the drag.
            if (scanner != null && scanner.addData(selectList)) {
                scanner.execute()
            }
            FileLogger.d(TAG, "onDragStart end")
            return
        }
        // Reached only when the view model or its selection is null.
        result.element = false
    }

    private fun onExitConfirm() {
        exitRemoteDevice(true)
    }

    private fun refreshEditModeToolbar(toolbar: COUIToolbar) {
        setupEditModeToolbar(toolbar)
        updateEditModeMenu(toolbar)
    }

    private fun onRetryConnect() {
        fragmentViewModel?.retryConnect(getBaseActivity(), deviceId)
        getMFileEmptyController().hideEmptyView()
    }

    fun startInstructionActivity() {
        getBaseActivity()?.let { activity ->
            val remoteDeviceApi = Injector.injectFactory<RemoteDeviceApi>()
            remoteDeviceApi?.jumpInstructionActivity(activity)
        }
    }

    /**
     * Returns true only if the account was the same before (sameAccountState == 1) and no longer
     * is now.
     */
    fun checkPasswdErrorIsExitAccount(): Boolean {
        val nowIsSameAccount = isSameAccount(deviceId)
        val preIsSameAccount = sameAccountState == 1
        val remoteDeviceApi = Injector.injectFactory<RemoteDeviceApi>()
        // The device is disconnected and the page state updated on every call, whichever branch
        // follows.
        remoteDeviceApi?.disconnect()
        updatePageState(1)
        FileLogger.d(TAG, "nowIsSameAccount=$nowIsSameAccount preIsSameAccount=$preIsSameAccount")
        if (preIsSameAccount && !nowIsSameAccount) {
            FileLogger.d(TAG, "checkPasswdErrorIsExitAccount exit sameAccount")
            // Posted to the main handler, so the exit or keep callback runs after this method has
            // returned.
            getMainHandler().post { onExitSameAccount() }
            return true
        }
        getMainHandler().post { onKeepAccount() }
        return false
    }

    fun onPositionModelChanged(
        viewModel: CategoryRemoteFileViewModel,
        positionModel: CategoryRemoteFileViewModel.PositionModel,
    ) {
        // Position updates are ignored until the view model reports its initial state.
        if (!viewModel.modeState.initState) {
            return
        }
        FileLogger.d(TAG, "onPositionModelChanged " + positionModel.currentPath)
        val pathBar = this.pathBar
        // The path bar is updated only when its path differs, so repeated updates for the same
        // path do nothing.
        if (pathBar != null && pathBar.currentPath != positionModel.currentPath) {
            pathBar.updateCurrentPath(positionModel.currentPath)
        }
        // A zero delay still defers applying the position to a later main-thread message, after
        // the path bar update.
        getContentLayout()?.postDelayed({ onPositionModelApplied(positionModel, viewModel) }, 0L)
    }

    /**
     * Defaults to scan mode 1 when there is no view model or no value yet.
     */
    override fun getScanMode(): Int = fragmentViewModel?.scanMode?.value ?: 1

    fun startRemoteStateObserver() {
        // A no-op without a view model; the observer is bound to this fragment's lifecycle.
        val fragmentViewModel = fragmentViewModel ?: return
        fragmentViewModel.remoteState.observe(this) { state ->
            onRemoteStateChanged(fragmentViewModel, state)
        }
    }

    fun refreshData() {
        fragmentViewModel?.reloadData()
    }

    override fun getFragmentCategoryType(): Int = 1020

    override fun getInstallPermission() {
        FileLogger.d(TAG, "getInstallPerMission")
        (getBaseActivity() as BaseVMActivity).requestInstallPermission()
    }

    fun createGuideClickListener(): View.OnClickListener = View.OnClickListener { view -> onGuideClick(view) }

    fun unregisterRemoteDeviceStatusListener() {
        deviceStatusListener?.let { listCallback ->
            val remoteDeviceApi = Injector.injectFactory<RemoteDeviceApi>()
            remoteDeviceApi?.unregisterNearbyDeviceStateListener(listCallback)
            // Cleared after unregistering, so a second call does nothing.
            this.deviceStatusListener = null
        }
    }

    // Bottom margin is 40dp or 24dp depending on the root view state
    fun updateBottomButtonMargin(button: COUIButton?) {
        // A null button is ignored.
        if (button != null) {
            val bottomMargin = (
                if (GestureNavUtil.isGestureNav(getRootView())) {
                    button.context.resources.getDimension(com.velvatra.common.R.dimen.dimen_40dp)
                } else {
                    button.context.resources.getDimension(com.velvatra.common.R.dimen.dimen_24dp)
                }
            ).toInt()
            // The margin is set only when the params are MarginLayoutParams; other params are left
            // unchanged.
            button.updateLayoutParams<ViewGroup.LayoutParams> {
                (this as? ViewGroup.MarginLayoutParams)?.bottomMargin = bottomMargin
            }
        }
    }
}
