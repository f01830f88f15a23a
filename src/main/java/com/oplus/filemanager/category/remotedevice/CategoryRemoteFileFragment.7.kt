package com.oplus.filemanager.category.remotedevice

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DragSelectionDelegate
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileCheckUtils
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AppLog
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.dropdrag.RecycleSelectionBuilder
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.base.DefaultDetailsLookup
import com.oplus.dropdrag.base.DefaultKeyProvider
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import app.animation2.SideNavigationGridController
import app.base.RemoteFileBean
import app.base.ToolbarSelectionFragment
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import app.animation.RecyclerLayoutAnimator
import task.CancellableTask
import app.navigation.NavigationItemController
import dialog.AlertDialogBuilder
import app.prefs.SharedPrefsHelper
import app.state.StateChecks
import remotedevice.RemoteDeviceManager
import app.sort.SortRecordModeFactory

class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), BackPressHandler, NavigationBarView.c_2, FilePreviewView, LifecycleListener, FileOperateListener {

    private var emptyImage: ImageView? = null

    private var connectButton: COUIButton? = null

    private var emptyContainer: FrameLayout? = null

    private var contentLayout: ConstraintLayout? = null

    private var mRemoteDeviceHelper: AlertDialogBuilder? = null

    private var dialogContentView: View? = null

    private var hasPendingLoad = false

    private var emptyPasswordPassed = false

    private var fromDetail: Boolean = false

    private var isInitialLoad = false

    private var isEditMode = false

    private var hasShowEmpty = false

    private var deviceId: String? = null

    private var deviceName: String? = null

    private var deviceStatus: Int = 0

    private var deviceHelper: RecyclerLayoutAnimator? = null

    private var dragHelper: DragScrollHelper? = null

    private var remoteToolbar: COUIToolbar? = null

    private var sortEntryView: SortEntryView? = null

    private var displayDeviceName: String? = null

    private var fileLoadTask: CancellableTask? = null

    private var currentDir: String? = null

    private var adapter: RemoteFileAdapter? = null

    private var filePreviewController: FilePreviewMenuListener? = null

    private var gridLayoutManager: FileGridLayoutManager? = null

    private var drawerHelper: SideNavigationGridController? = null

    private var pathBar: BrowserPathBar? = null

    private var deviceConnectGuideStub: ViewStub? = null

    private var guideMode: Int = 0

    companion object

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu exists only for deviceStatus 2; any other status leaves the toolbar without it.
        if (this.deviceStatus != 2) return
        inflater.inflate(R.menu.remote_file_menu, menu)
        val toolbar = this.remoteToolbar
        if (toolbar != null) {
            updateToolbarMode(toolbar)
            // Settings and edit items are mutually exclusive, switched by isEditMode (the
            // "childdisplay" argument).
            this.updateSettingMenuItem(toolbar, !this.isEditMode)
            this.updateEditMenuItem(toolbar, this.isEditMode)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = getActivity()
        if (activity != null) {
            // The host activity must be a BaseVMActivity, or this cast throws.
            this.baseActivity = getActivity() as BaseVMActivity
            // Without arguments the method stops here: baseActivity is set, but the adapter stays
            // null and every device field keeps its default.
            val arguments = getArguments() ?: return
            this.currentDir = arguments.getString("CurrentDir")
            this.isInitialLoad = arguments.getBoolean("loaddata", false)
            this.isEditMode = arguments.getBoolean("childdisplay", false)
            this.deviceId = arguments.getString("P_REMOTE_DEVICE_ID", "")
            // An empty or missing id falls back to the current device. It stays null when
            // RemoteDeviceManager has no current device.
            if (this.deviceId.isNullOrEmpty()) {
                this.deviceId = RemoteDeviceManager.getCurrentDevice()?.deviceId
            }
            this.deviceName = arguments.getString("P_REMOTE_DEVICE_NAME", "")
            if (this.deviceName.isNullOrEmpty()) {
                this.deviceName = RemoteDeviceManager.getCurrentDevice()?.deviceName
            }
            this.deviceStatus = arguments.getInt("P_REMOTE_DEVICE_STATUS", 0)
            // Stable ids are enabled before the adapter is attached to any RecyclerView.
            this.adapter = RemoteFileAdapter(activity, getLifecycle()).apply { setHasStableIds(true) }
            this.fromDetail = arguments.getBoolean("fromDetail")
            // The display name is only set here when deviceStatus is not 2.
            if (this.deviceStatus != 2) {
                this.displayDeviceName = this.deviceName
            }
            this.guideMode = arguments.getInt("P_REMOTE_DEVICE_SAME_ACCOUNT", 2)
            // The empty-password flag is stored per device id and reads false when never saved.
            val emptyPasswordKey = buildEmptyPasswordKey(this.deviceId)
            this.emptyPasswordPassed = SharedPrefsHelper.getValue(context, emptyPasswordKey, false)
            AppLog.debugWithTag(
                "CategoryRemoteFileFragment",
                "onAttach mCurrentPath " + this.currentDir + ", mNeedLoadData " + this.isInitialLoad +
                    ", isChildDisplay " + this.isEditMode + ", deviceId " + this.deviceId +
                    ", isFromDetail " + this.fromDetail + ", deviceStatus " + this.deviceStatus +
                    ", deviceIsSameAccount=" + this.guideMode + " isEmptyPasswd=" + this.emptyPasswordPassed
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val browserPathBar = this.pathBar
        if (browserPathBar != null) {
            browserPathBar.setSpecialPathProcessor(null)
        }
        val sideNavigationGridController = this.drawerHelper
        if (sideNavigationGridController != null) {
            sideNavigationGridController.destroy()
        }
        this.drawerHelper = null
        // Status callbacks are unregistered here, at fragment destroy, not when the view is
        // destroyed.
        this.unregisterRemoteDeviceStatusListener()
        this.rootView?.setOnApplyWindowInsetsListener(null)
    }

    override fun onDestroyView() {
        AppLog.infoWithTag("CategoryRemoteFileFragment", "onDestroyView")
        val remoteViewModel = this.fragmentViewModel
        if (remoteViewModel != null) {
            remoteViewModel.bindToLifecycle(getViewLifecycleOwner(), MyApplication.getContext())
        }
        this.mFolderTransformAnimator.clearSkipChecker()
        // The pending load is cancelled before the view is torn down, so it does not outlive the
        // view.
        val loadTask = this.fileLoadTask
        loadTask?.cancel()
        super.onDestroyView()
    }

    override fun initSelectionTracker() {
        val recyclerView = this.fragmentRecyclerView
        if (recyclerView == null) {
            AppLog.warnWithTag("CategoryRemoteFileFragment", "initSelectionTracker error: mRecyclerView is null")
            return
        }
        recyclerView.setMIsSupportDragSlide(true)
        // Any failure while building the tracker is logged and swallowed, leaving the list without
        // a selection tracker.
        try {
            val keyProvider = DefaultKeyProvider(recyclerView)
            val detailsLookup = DefaultDetailsLookup(recyclerView)
            val builder = RecycleSelectionBuilder(CategoryRemoteFileFragment::class.java.name, recyclerView, DragSelectionDelegate(this.fragmentViewModel), keyProvider, detailsLookup)
            builder.withSlideSelection(true)
            builder.withSlideSelectionStateListener(recyclerView)
            builder.withOnDragStartListener(this)
            builder.withOnItemClickListener(this)
            builder.withSelectionPredicates(this.createMultipleSelectionPredicate())
            // The external touch listener is added only when PCConnectAction supplies one.
            val itemTouchListener = PCConnectAction.getItemTouchListener()
            if (itemTouchListener != null) {
                builder.withOnItemTouchListener(itemTouchListener)
            }
            var layoutType: SelectionTracker.LAYOUT_TYPE? = null
            val layoutManager = recyclerView.getLayoutManager()
            if (layoutManager != null) {
                layoutType = if (layoutManager is GridLayoutManager && layoutManager.spanCount > 1) SelectionTracker.LAYOUT_TYPE.GRID else SelectionTracker.LAYOUT_TYPE.LIST
            }
            if (layoutType == null) {
                layoutType = SelectionTracker.LAYOUT_TYPE.LIST
            }
            builder.build()
        } catch (th: Throwable) {
            AppLog.warnWithTag("CategoryRemoteFileFragment", "initSelectionTracker error: $th")
        }
    }

    override fun initView(view: View) {
        this.setRootView(view.findViewById<ViewGroup>(R.id.coordinator_layout))
        val previewController = this.filePreviewController
        // The top padding is applied when there is no preview controller or its menu is disabled.
        if (previewController == null || !previewController.isMenuEnabled()) {
            val root = this.rootView
            if (root != null) {
                root.setPadding(root.getPaddingLeft(), com.garberex.appcompat.panel.m_2.l(this.getHostContext()), root.getPaddingRight(), root.getPaddingBottom())
            }
        }
        this.pathBar = view.findViewById<BrowserPathBar>(R.id.path_bar)
        this.setFastScroller(view.findViewById<RecyclerViewFastScroller>(R.id.fastScroller))
        this.setFragmentRecyclerView(view.findViewById<FileManagerRecyclerView>(R.id.recycler_view))
        this.emptyContainer = view.findViewById<FrameLayout>(R.id.empty_container)
        val recyclerView = this.getFragmentRecyclerView()
        val layoutAnimator = if (recyclerView != null) RecyclerLayoutAnimator(recyclerView) else null
        this.deviceHelper = layoutAnimator
        this.initToolbar()
        this.sortEntryView = view.findViewById(com.velvatra.common.R.id.sort_entry_view)
        val sortView = this.sortEntryView
        if (sortView != null) {
            sortView.setDefaultOrder(SortRecordModeFactory.getDefaultOrder())
        }
        val sortClickView = this.sortEntryView
        if (sortClickView != null) {
            val fragment = this
            val onClickListener = View.OnClickListener { clickedView ->
                onSortClick(fragment, clickedView)
            }
            sortClickView.setClickSortListener(onClickListener)
        }
        this.deviceConnectGuideStub = view.findViewById(R.id.device_connect_guide)
        // Status 1 or 3 shows the connect guide, and status 0 asks for a fresh status. Any other
        // value, such as 2, does neither.
        if (this.deviceStatus != 1 && this.deviceStatus != 3) {
            if (this.deviceStatus == 0) {
                this.refreshDeviceStatus()
            }
        } else {
            this.showDeviceConnectable()
        }
        this.dragHelper = DragScrollHelper(this.getRecyclerView())
        this.installInsetsListener()
    }

    override fun onPathSelected(path: String) {
        val parent = File(path).getParent()
        val currentPath = this.fragmentViewModel?.getCurrentPathData()?.getValue()?.currentPath
        // Only a direct child of the directory now shown is recorded. For example, "/a/b/c" is
        // recorded while "/a/b" is displayed. A path with no parent matches only when no current
        // path is loaded.
        if (parent == currentPath) {
            val remoteFileBean = RemoteFileBean()
            remoteFileBean.setPath(path)
            // The bean is marked selected, so the saved scroll state refers to the chosen entry.
            remoteFileBean.setLocalType(2)
            remoteFileBean.setSelected(true)
            this.saveScrollState(remoteFileBean)
        }
    }

    fun showLoadingView() {
        val contentView = this.dialogContentView
        if (contentView != null) {
            contentView.setVisibility(0)
        }
    }

    override fun onViewReady() {
        val recyclerView = this.getFragmentRecyclerView()
        if (recyclerView != null) {
            recyclerView.resetScrollPosition()
        }
    }

    fun setEmptyVisibility(errorCode: Int?) {
        // A null argument falls back to the error code currently held by the view model's load
        // state.
        val effectiveCode = if (errorCode == null) {
            this.fragmentViewModel?.getLoadStateData()?.getValue()?.errorCode
        } else {
            errorCode
        }
        AppLog.debugWithTag("CategoryRemoteFileFragment", "showEmptyView errorCode: $effectiveCode, inputErrorCode $errorCode")
        var shouldHideHeader = false
        if (effectiveCode != null) {
            val stateChecks = StateChecks
            val isCode8 = stateChecks.isCode8(effectiveCode)
            val isPrimaryGroup = stateChecks.isPrimaryGroup(effectiveCode)
            val isCode9 = stateChecks.isCode9(effectiveCode)
            val isCode14 = stateChecks.isCode14(effectiveCode)
            // These four groups hide the path bar; any other code, or no code, shows it.
            if (isCode8 || isPrimaryGroup || isCode9 || isCode14) {
                shouldHideHeader = true
            }
        }
        val recyclerView = this.getFragmentRecyclerView()
        if (recyclerView != null) {
            // Padding and count labels depend on measured sizes. They are applied now only if
            // layout is settled; otherwise they wait for the next layout pass.
            if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested()) {
                this.updateListPadding(shouldHideHeader)
                this.updateItemCountLabel(effectiveCode)
            } else {
                recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself first, so the deferred update runs once, not
                        // on every later layout.
                        view.removeOnLayoutChangeListener(this)
                        this@CategoryRemoteFileFragment.updateListPadding(shouldHideHeader)
                        this@CategoryRemoteFileFragment.updateItemCountLabel(effectiveCode)
                    }
                })
            }
        }
        val sortView = this.sortEntryView
        if (sortView != null) {
            // The sort entry is always removed while the empty state is shown.
            sortView.setVisibility(8)
        }
        val browserPathBar = this.pathBar
        if (shouldHideHeader) {
            if (browserPathBar != null) {
                browserPathBar.setVisibility(8)
            }
        } else {
            if (browserPathBar != null) {
                browserPathBar.setVisibility(0)
            }
        }
        val listView = this.getFragmentRecyclerView()
        if (listView != null) {
            // INVISIBLE rather than GONE keeps the list's size, so the deferred padding update
            // still receives a layout pass.
            listView.setVisibility(4)
        }
        this.hasShowEmpty = true
        this.releasePreview()
    }

    override fun onPreviewClosed() {
    }

    /**
     * The checks run in a fixed order, so code 8 wins over any other group match. Zero, null and
     * unmatched codes show the plain empty view. Primary-group and code-9 errors show a retry, and
     * code 14 shows a password error.
     */
    fun handleLoadError(errorCode: Int?) {
        if (errorCode != null) {
            val stateChecks = StateChecks
            if (stateChecks.isCodeZero(errorCode)) {
                this.showNormalEmptyFile()
            } else {
                val isCode8 = stateChecks.isCode8(errorCode)
                val isPrimaryGroup = stateChecks.isPrimaryGroup(errorCode)
                val isCode9 = stateChecks.isCode9(errorCode)
                val isCode14 = stateChecks.isCode14(errorCode)
                if (isCode8) {
                    this.showServiceError()
                } else if (!isPrimaryGroup && !isCode9) {
                    if (isCode14) {
                        if (this.isDeviceConnectable()) {
                            this.showPasswordError()
                        } else {
                            this.showPasswordErrorOld()
                        }
                    } else {
                        this.showNormalEmptyFile()
                    }
                } else {
                    this.showLoadFailed(errorCode)
                }
            }
        } else {
            this.showNormalEmptyFile()
        }
    }

    fun showLoadFailed(errorState: Int) {
        AppLog.debugWithTag("CategoryRemoteFileFragment", "showLoadFailed")
        val context = this.getHostContext()
        val layout = this.emptyContainer
        // The failure view and retry button need both a host context and the empty container.
        // collapseAll runs either way.
        if (context != null && layout != null) {
            this.mFileEmptyController.showLoadState(context, layout, "load_failed_light.json", com.velvatra.common.R.string.load_fail_please_retry)
            val string = context.getString(com.velvatra.common.R.string.retry_string)
            val fragment = this
            // The retry handler receives the same error state that caused the failure.
            val onClickListener = View.OnClickListener { view ->
                onLoadFailedRetry(errorState, fragment, view)
            }
            this.mFileEmptyController.setEmptyButton(0, string, onClickListener)
        }
        this.collapseAll()
    }

    fun showConnectingState() {
        val layout = this.contentLayout
        if (layout != null) {
            layout.setVisibility(0)
        }
        // For status 3 the edit controls are hidden instead of showing the loading view.
        if (this.deviceStatus != 3) {
            this.showLoadingView()
        } else {
            this.hideRemoteEdit()
        }
        // Once the empty password has passed for this device, the connect button is disabled while
        // connecting.
        if (this.emptyPasswordPassed) {
            val button = this.connectButton
            if (button != null) {
                button.setEnabled(false)
            }
        }
    }

    override fun saveState() {
        val activity = getActivity()
        if (activity != null) {
            // The update runs later on the main thread in the activity's lifecycle scope, so it is
            // dropped if the activity is destroyed first.
            activity.getLifecycle().coroutineScope.launch(Dispatchers.Main) {
                val selectedList = this@CategoryRemoteFileFragment.fragmentViewModel?.getSelectionList()
                val size = selectedList?.size ?: 0
                val controller = this@CategoryRemoteFileFragment.baseActivity as? NavigationItemController
                // Navigation items are enabled only with at least one selected file and no drag in
                // progress. An empty or null selection counts as zero.
                controller?.setNavigateItemAble(size > 0 && !DragUtils.isDragInProgress, FileCheckUtils.hasFlaggedFile(selectedList))
            }
        }
    }
}
