package com.oplus.filemanager.category.remotedevice

import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import app.animation2.SideNavigationGridController
import base.RemoteFileBean
import app.base.ToolbarSelectionFragment
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import app.ui.toolbar.ToolbarListener

import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.view.BrowserPathBar
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter

import task.CancellableTask

import androidx.recyclerview.widget.FileGridLayoutManager

@Suppress("TooManyFunctions", "SpellCheckingInspection")
class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener,
    FilePreviewView, LifecycleListener, FileOperateListener {

    private var imageView: ImageView? = null
    private var connectButton: COUIButton? = null
    private var usernameInputView: COUICardSingleInputView? = null
    private var hasPendingLoad = false
    private var fromDetail = false
    private var isEditMode = false
    private var hasShowEmpty = false
    private var deviceId: String? = null
    private var deviceCode: String? = null
    private var deviceStatus = 0
    private var toolbar: COUIToolbar? = null
    private var sortEntryView: SortEntryView? = null
    private var deviceName: String? = null
    private var fileLoadTask: CancellableTask? = null
    private var currentDir: String? = null
    private var adapter: RemoteFileAdapter? = null
    private var gridLayoutManager: FileGridLayoutManager? = null
    private var drawerHelper: SideNavigationGridController? = null
    private var pathBar: BrowserPathBar? = null

    companion object {
        private const val TAG = "CategoryRemoteFileFragment"
        private const val P_CURRENT_DIR = "CurrentDir"
        private const val P_REMOTE_DEVICE_STATUS = "P_REMOTE_DEVICE_STATUS"
        private const val P_TOOLBAR_RESET = "reset_toolbar"
    }

    override fun onDragStart(e: MotionEvent): Boolean {
        MacDragUtil.MacDragState.setDraggingFromMac(true)
        FileLogger.d(TAG, "onDragStart dragging:$DragUtils.isDragging")
        DragUtils.apply {
            // A drag already in progress blocks starting another one.
            if (this.getIsDragging()) {
                return false
            }
        }
        getLoadTask()?.cancel(true)
        fragmentRecyclerView?.findChildViewUnder(e.x, e.y)?.also { view ->
            var result = true
            fragmentRecyclerView?.post {
                result = handleDragStart(view, e)
            }
            return result
        }
        return false
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<String>, e: MotionEvent): Boolean {
        val fileListModel = fragmentViewModel?.selectionLiveData?.value
        // Clicks are acted on only when the list model value is 1 and the click is not throttled.
        // Otherwise nothing happens, but the event is still consumed.
        if (fileListModel != null && fileListModel.modelState.listModel.value == 1 &&
            !FileManagerUtils.isClickTooFastAt(101)
        ) {
            val baseFileBean = fileListModel.keyMap[item.selectionKey]
            FileLogger.d(TAG, "onItemClick baseFile=$baseFileBean")
            if (baseFileBean == null) {
                return true
            }
            // A bean with isSelected set goes through onDirClick. Any other bean is dispatched as
            // a file event first.
            if (baseFileBean.isSelected) {
                val rv = fragmentRecyclerView
                if (rv != null) {
                    val paddingTop = rv.paddingTop
                    val firstVisibleItemPosition = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
                    // Offset is the first visible child's top measured from the list's top
                    // padding. For example, paddingTop 24 and child top 10 give -14, meaning the
                    // item sits 14px under the padding. With no child found, the offset is 0.
                    // Position and offset are passed along with the directory click.
                    val offset = (gridLayoutManager?.findViewByPosition(firstVisibleItemPosition)?.top ?: paddingTop) -
                        paddingTop
                    fragmentViewModel?.onDirClick(
                        baseActivity, baseFileBean, firstVisibleItemPosition, offset
                    )
                }
            } else {
                val dispatched = dispatchFileEvent(
                    baseFileBean,
                    fragmentViewModel?.extraLiveData
                )
                // When no handler takes the file event, the single bean is sent for download as a
                // one-item list.
                if (!dispatched) {
                    val activity = activity
                    if (activity != null) {
                        downloadCloudFiles(
                            activity,
                            mutableListOf<RemoteFileBean>().apply { add(baseFileBean as RemoteFileBean) },
                            true
                        )
                    }
                }
            }
        }
        return true
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Throttled taps report the item as not handled.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }
            R.id.actionbar_search -> {
                Injector.injectFactory<GlobalSearchLauncher>()?.apply {
                    startGlobalSearch(
                        baseActivity, 1010000,
                        null,
                        this@CategoryRemoteFileFragment.fragmentViewModel?.pathLiveData?.value?.currentPath
                    )
                }
                OptimizeStatisticsUtil.reportPageSearch("phone_storage")
                TrackingUtils.reportPageExposure(activity, "", "search", "remote_file_list")
            }
            R.id.actionbar_edit -> {
                if (!hasStoragePermission()) {
                    baseActivity?.requestStoragePermission()
                    return true
                }
                val fileLoadState = fragmentViewModel?.itemsLiveData?.value
                // Edit mode is refused while the load state is 0 (logged as STATE_START). The item
                // still counts as handled.
                if (fileLoadState == 0) {
                    FileLogger.d(TAG, "onMenuItemSelected actionbar_edit mFileLoadState = STATE_START")
                    return true
                }
                TrackingUtils.reportEvent(activity, "file_browser_edit")
                OptimizeStatisticsUtil.reportPageEdit("phone_storage")
                fragmentViewModel?.setSelectionMode(2)
            }
            R.id.navigation_sort -> {
                val fileLoadState = fragmentViewModel?.itemsLiveData?.value
                val fileAdapter = adapter
                // Sorting is refused only when a load is in state 0 and nothing is listed yet. If
                // items are already shown, sorting is allowed during a load.
                if (fileLoadState == 0 &&
                    (fileAdapter == null || fileAdapter.itemCount == 0)
                ) {
                    FileLogger.d(TAG, "onMenuItemSelected navigation_sort mFileLoadState = STATE_START")
                    return true
                }
                val activity = baseActivity
                if (activity != null) {
                    TrackingUtils.reportEvent(activity, "sequence_action")
                    OptimizeStatisticsUtil.reportPageSort("phone_storage")
                    var anchor: android.view.View? = null
                    view?.findViewById<android.view.View>(com.velvatra.common.R.id.sort_entry_anchor)
                        ?.let { anchor = it }
                    val sortController = sortPopupController
                    sortController.showWithCategory(
                        activity, -1, anchor, SortRecordModeFactory.getRemoteMacKey(),
                        object : SortChangeListener {
                            override fun onSortChanged(
                                changed: Boolean,
                                sortKey: Int,
                                isDes: Boolean
                            ) {
                                // A reload runs only when the sort actually changed. Dismissing
                                // the popup always resets the entry view.
                                if (changed) {
                                    sortEntryView?.setSortOrder(sortKey, isDes)
                                    fragmentViewModel?.sortReload()
                                }
                            }

                            override fun onDismiss() {
                                sortEntryView?.reset()
                            }
                        }
                    )
                }
            }
            R.id.actionbar_scan_mode -> {
                fragmentViewModel?.changeScanMode(baseActivity)
            }
            R.id.action_setting -> {
                TrackingUtils.reportEvent(activity, "file_browser_setting")
                OptimizeStatisticsUtil.reportPageSetting("phone_storage")
                Injector.injectFactory<ToolbarListener>()?.onResume(activity)
                TrackingUtils.reportPageExposure(activity, "", "setting", "remote_file_list")
            }
            com.velvatra.common.R.id.action_select_all -> {
                fragmentViewModel?.selectAll()
            }
            com.velvatra.common.R.id.action_select_cancel -> {
                val mode = fragmentViewModel?.initStateModel?.listModel?.value
                // Cancel only switches mode 2 back to 1. In any other mode it does nothing, yet
                // returns true.
                if (mode == 2) {
                    fragmentViewModel?.setSelectionMode(1)
                }
            }
            else -> return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        // Without an attached activity, the navigation item is reported as not handled.
        return activity?.let {
            val selectedItems = currentViewModel?.selectedItems
            handleDownloadItem(it, item, selectedItems)
        } ?: false
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag on pause makes every return to the foreground re-run the empty check
        // in onResume.
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        FileLogger.d(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        // While the flag is set, onResume returns early and also skips restoring the default sort
        // order.
        if (hasShowEmpty) {
            return
        }
        // The empty view is shown on resume only when the list is empty and deviceStatus is 2.
        if (fragmentViewModel?.selectionLiveData?.value?.fileList?.isEmpty() == true &&
            deviceStatus == 2
        ) {
            FileLogger.d(TAG, "showEmptyView onResume")
            showEmptyView()
        }
        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getRemoteMacKey())
    }

    override fun onResumeLoadData() {
        FileLogger.d(TAG, "onResumeLoadData deviceStatus $deviceStatus")
        // Nothing is done while the fragment is detached.
        if (!isAdded) {
            return
        }
        // Without permission, loading is skipped entirely: the count shows 0 and the path bar is
        // hidden.
        if (checkPermissionEmpty(false)) {
            sortEntryView?.setCountText(0)
            pathBar?.visibility = View.GONE
            return
        }
        // Statuses 1 and 3 show the connect UI, 0 refreshes the device state, and every other
        // status goes on to load files.
        when (deviceStatus) {
            1, 3 -> showDeviceConnectable()
            0 -> {
                refreshDeviceState()
            }
            else -> {
                val errorCode = fragmentViewModel?.errorCodeLiveData?.value
                // Error code 14 shows the empty view with that code and skips path loading.
                if (errorCode == 14) {
                    showEmptyView(14)
                    return
                }
                pathBar?.visibility = View.VISIBLE
                arguments?.let { args ->
                    var current = args.getString(P_CURRENT_DIR)
                    val lastPath = fragmentViewModel?.pathLiveData?.value?.currentPath
                    FileLogger.d(TAG, "onResumeLoadData fromDetail:$fromDetail current:$current lastPath:$lastPath")
                    // The view model's current path takes precedence over the argument, so coming
                    // back to this fragment reopens the directory last browsed rather than the one
                    // it was first opened with.
                    current = lastPath ?: current
                    currentDir = current
                    if (current != null && pathBar != null && current != pathBar?.currentPath) {
                        pathBar?.setCurrentPath(current)
                    }
                    currentDir?.let { currentDir ->
                        fragmentViewModel?.loadPath(
                            LoaderViewModel.getLoaderController(this),
                            currentDir,
                            fragmentViewModel?.lastPath
                        )
                    }
                    // Re-attach the toolbar once when the arguments ask for it
                    if (args.getBoolean(P_TOOLBAR_RESET, false)) {
                        baseActivity?.let {
                            it.setSupportActionBar(toolbar)
                            baseActivity?.supportActionBar?.apply {
                                // The up arrow is hidden while in edit mode.
                                setDisplayHomeAsUpEnabled(!isEditMode)
                                setHomeAsUpIndicator(resources.R.drawable.coui_back_arrow)
                            }
                        }
                        // Clearing the flag inside the arguments means later resumes, and a
                        // recreated fragment, skip the re-attach.
                        args.putBoolean(P_TOOLBAR_RESET, false)
                    }
                    fragmentViewModel?.resumeLoad()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The path and device status are written into the fragment arguments rather than outState,
        // because the arguments bundle survives recreation and onResumeLoadData reads
        // P_CURRENT_DIR back from it. The live path from the view model wins; currentDir is only
        // the fallback.
        arguments?.putString(
            P_CURRENT_DIR, fragmentViewModel?.pathLiveData?.value?.currentPath ?: currentDir
        )
        arguments?.putInt(P_REMOTE_DEVICE_STATUS, deviceStatus)
        super.onSaveInstanceState(outState)
    }
}
