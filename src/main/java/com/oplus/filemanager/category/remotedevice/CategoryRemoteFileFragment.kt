package com.oplus.filemanager.category.remotedevice

import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.FileGridLayoutManager
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.filepreview.BaseFileSelectionFeature
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import app.animation.RecyclerLayoutAnimator
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.ToolbarSelectionFragment
import app.loader.BackPressHandler
import app.loader.FileOperateListener
import app.loader.LifecycleListener
import connection.RemoteConnectStatus
import dialog.AlertDialogBuilder
import app.grid.GridConfig
import remote.RemoteDevice
import remote.RemoteDeviceApi
import task.CancellableTask
import theme.ColorRes
import transform.FolderTransformAnimator
import transform.TransformCoordinator

class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), BackPressHandler,
    NavigationBarView.c_2, FilePreviewView, LifecycleListener, FileOperateListener {

    private var emptyImage: ImageView? = null
    private var emptyTitleView: TextView? = null
    private var emptySummaryView: TextView? = null
    private var emptyHintView: TextView? = null
    private var buttonPrimary: COUIButton? = null
    private var connectButton: COUIButton? = null
    private var emptyContainer: FrameLayout? = null
    private var contentLayout: ConstraintLayout? = null
    private var usernameInputView: COUICardSingleInputView? = null
    private var passwordInputView: COUICardSingleInputView? = null
    private var contentView: View? = null
    private var remoteDeviceHelper: AlertDialogBuilder? = null
    private var alertDialog: AlertDialog? = null
    private var dialogContentView: View? = null
    private var hasPendingLoad = false
    private var emptyPasswordPassed = false
    private var fileOperateController: NormalFileOperateController? = null
    private var loadingController: LoadingController? = null
    private var isEditMode: Boolean = false
    private var fromDetail = false
    private var isLoadedOnce = false
    private var isLoginVisible = false
    private var deviceId: String? = null
    private var deviceName: String? = null
    private var deviceStatus: Int = 0
    private var remoteDevice: RemoteDevice? = null
    private var deviceHelper: RecyclerLayoutAnimator? = null
    private var dragHelper: DragScrollHelper? = null
    private var toolbar: COUIToolbar? = null
    private var sortEntryView: SortEntryView? = null
    private var currentDir: String? = null
    private var fileLoadTask: CancellableTask? = null
    private var deviceName2: String? = null
    private var adapter: RemoteFileAdapter? = null
    private var selectionFeature: BaseFileSelectionFeature? = null
    private var gridLayoutManager: FileGridLayoutManager? = null
    private var transformCoordinator: TransformCoordinator? = null
    private var pathBar: BrowserPathBar? = null
    private var insetsListener: View.OnApplyWindowInsetsListener? = null
    private var deviceConnectGuideStub: ViewStub? = null
    private var guideView: View? = null

    private val mFolderTransformAnimator by lazy { FolderTransformAnimator() }
    private val emptyController by lazy { FileEmptyController(lifecycle) }
    private val sortPopupController by lazy { SortPopupController(lifecycle) }
    private val itemDecoration by lazy { BaseItemDecoration() }
    /**
     * Guide mode 2 is the default and changes how loading is intercepted.
     */
    private var guideMode = 2
    private val loadStateLazy = lazy { FileLoadStateController() }
    private val pageLazy = lazy { PageLoadMonitor() }
    private val sortPopupLazy = lazy { SortToolbarObserver() }

    /**
     * Connects with the entered password, unless a connection is busy or another device is already connected.
     */
    private val connectButtonListener = View.OnClickListener {
        val connectedDevice = Injector.injectFactory<RemoteDeviceApi>()?.getConnectedDevice()
        var password = ""
        // The typed password is used only after the password dialog accepted one; otherwise the
        // connection is attempted with an empty password.
        if (hasPendingLoad) {
            password = passwordInputView?.editText?.text?.toString() ?: ""
        }
        // A busy connection wins over everything else: the tip is shown and nothing is connected,
        // even when no device is connected yet.
        if (RemoteConnectStatus.isBusy()) {
            fileLoadTask?.showTipDialog(2)
            return@OnClickListener
        }
        // Connecting is only started when no device is connected; the status is set to 3 before
        // the attempt begins.
        if (connectedDevice == null) {
            updateConnectStatus(3)
            connectRemoteDevice(password)
        } else {
            fileLoadTask?.showTipDialog(1)
        }
    }
    private val injectLazy = lazy { LazyResolver.instance }
    private var isInitialLoad = true

    private fun refreshToolbar(toolbar: COUIToolbar) {
        initToolbarMenu(toolbar)
        updateScanModeMenuIcon(toolbar)
    }

    private fun startObserve() {
        val viewModel = fragmentViewModel ?: return
        // Observers are registered only while the fragment is attached, since they use this
        // fragment as the lifecycle owner.
        if (!isAdded) {
            return
        }
        viewModel.getUiState().getEditMode().observe(this) {
            toolbar?.let { refreshToolbar(it) }
        }
        viewModel.getFileListData().observe(this) {
            toolbar?.let { updateEditMenuVisible(it) }
        }
        viewModel.getPositionModel().observe(this) { positionModel ->
            getFragmentRecyclerView()?.post { restoreScrollPosition(positionModel, viewModel) }
        }
        startScanModeObserver()
        startObserveLoadState()
        viewModel.getRefreshState()?.observe(this) {
            adapter?.notifyDataSetChanged()
        }
        startObserveDevice()
        startObserveOperate()
    }

    private fun showDisconnectConfirm() {
        // The login state is set before the dialog opens, whatever the user later chooses.
        updateLoginState(true)
        fileLoadTask?.showDisconnectDialog { _, _ -> onDialogConfirm(true) }
    }

    private fun restoreScrollPosition(
        positionModel: CategoryRemoteFileViewModel.PositionModel,
        viewModel: CategoryRemoteFileViewModel
    ) {
        gridLayoutManager?.scrollToPositionWithOffset(positionModel.position, positionModel.offset)
        // The stored position is cleared after scrolling so a later emission does not scroll back
        // to the same place.
        viewModel.getPositionModel().value?.position = 0
        viewModel.getPositionModel().value?.offset = 0
        viewModel.setNeedRestorePosition(false)
    }

    private fun startObserveLoadState() {
        activity?.let { fragmentActivity ->
            val controller = LoadingController(fragmentActivity, this)
            controller.observeResult(
                fragmentViewModel?.getLoadState(),
                emptyContainer,
            ) {
                // In guide mode 2 loading is only intercepted while the device state is known and not available
                var intercept = true
                // Outside guide mode 2 loading is always intercepted; in mode 2 an unknown or
                // available device state lets it through.
                if (guideMode == 2) {
                    val deviceState = fragmentViewModel?.getDeviceState()
                    if (deviceState == null || deviceState.isAvailable()) {
                        intercept = false
                    }
                }
                FileLogger.d("CategoryRemoteFileFragment", "startObserveLoadState intercept $intercept")
                intercept
            }
            loadingController = controller
            context?.resources?.getColor(ColorRes.coui_color_background_with_card)
                ?.let { loadingController?.setBackgroundColor(it) }
            // The loading view appears only after 500 ms, so short loads never show it.
            loadingController?.setDelay(500L)
            loadingController?.setAnimateShow(true)
            loadingController?.setAnimateDismiss(true)
            loadingController?.setAccessibilityEnabled(false)
            // The folder transform animator consults the loading controller to decide whether to
            // skip its animations.
            loadingController?.let {
                mFolderTransformAnimator.setSkipChecker(it)
            }
        }
    }

    private fun showExitConfirm() {
        fileLoadTask?.showExitDialog { _, _ -> onDialogConfirm(true) }
    }

    private fun performToolbarAction(toolbarActionId: Int) {
        // This builds a menu item with the given id and routes it through the normal menu handler;
        // it does nothing when there is no activity.
        onMenuItemSelected(ActionMenuItem(baseActivity ?: return, 0, toolbarActionId, 0, 0, ""))
    }

    /**
     *  Monitor and synchronize the view mode (grid <-> list)
     */
    private fun startScanModeObserver() {
        isInitialLoad = true
        fragmentViewModel?.getScanMode()?.observe(this) { scanMode ->
            toolbar?.let { toolbar ->
                val needSkipAnimation = isInitialLoad
                FileLogger.d(
                    "CategoryRemoteFileFragment",
                    "startScanModeObserver scanMode $scanMode, needSkipAnimation $needSkipAnimation"
                )
                // While isInitialLoad is true, the new mode is applied directly and the layout
                // animation is not run.
                if (needSkipAnimation) {
                    refreshScanModeAdapter(scanMode)
                } else {
                    getFragmentRecyclerView()?.apply {
                        // Touch is disabled and any fling is stopped before the layout animation;
                        // the animator callback restores touch through setRecyclerViewTouchable.
                        mTouchable = false
                        stopScroll()
                    }
                    deviceHelper?.startAnimation(
                        object : RecyclerLayoutAnimator.ICallback {
                            override fun doAnimatorUpdate(v: Float) = Unit

                            override fun onAnimatorEnd() {
                                // The adapter switches mode only when the animation ends, so items
                                // are not rebound mid-animation.
                                refreshScanModeAdapter(scanMode)
                            }

                            override fun onAnimatorStartBefore() = Unit
                        },
                        object : RecyclerLayoutAnimator.IAnimatorCallback {
                            override fun setRecyclerViewTouchable(touchable: Boolean) {
                                getFragmentRecyclerView()?.mTouchable = touchable
                            }
                        }
                    )
                }
                // The menu icon is updated after a delay and animated unless the animation was
                // skipped for this emission.
                postDelayedAction {
                    updateScanModeMenuIcon(toolbar, needSkipAnimation)
                }
            }
        }
    }

    private fun onFileItemClick(fileCellViewBean: BaseFileBean?) {
        // Record the first visible position and its offset before opening the item
        val recyclerView = getFragmentRecyclerView()
        val paddingTop = recyclerView?.paddingTop
        // When the recycler view is absent, the click is not forwarded to the view model at all.
        paddingTop?.run {
            val firstItemPosition = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstVisiblePositionHolder = gridLayoutManager?.findViewByPosition(
                firstItemPosition
            )
            // The offset is measured from the top padding, so a missing layout manager or first
            // row gives 0. For example, a row top of 120 with paddingTop 40 passes 80.
            val offset = if (null == gridLayoutManager || null == firstVisiblePositionHolder) {
                paddingTop
            } else {
                firstVisiblePositionHolder.top
            }
            fragmentViewModel?.onItemClick(
                baseActivity, fileCellViewBean, firstItemPosition,
                offset.minus(paddingTop)
            )
        }
    }

    private fun onPasswordConfirmClick() {
        val inputView = alertDialog?.findViewById<COUIInputView>(com.velvatra.common.R.id.input_first)
        val text = inputView?.editText?.text
        text?.let {
            // Text shorter than 8 characters keeps the dialog open with an error; when the input
            // view or its text is missing, the dialog is just dismissed.
            if (it.length < 8) {
                inputView?.showError(getString(com.velvatra.common.R.string.credentials_password_too_short))
            } else {
                passwordInputView?.editText?.setText(it.toString())
                // This flag lets the connect button read the password field, and it is only set
                // once the entered text has at least 8 characters.
                hasPendingLoad = true
                updateLoginState(false)
                alertDialog?.dismiss()
            }
        } ?: alertDialog?.dismiss()
    }

    private fun updateEditMenuVisible(toolbar: COUIToolbar) {
        // Edit is only shown when the directory has files
        toolbar.menu.findItem(R.id.actionbar_edit)?.isVisible =
            fragmentViewModel?.getFileListData()?.value?.fileList?.isNotEmpty() ?: false
    }

    private fun refreshScanModeAdapter(scanMode: Int) {
        // Apply the new scan mode
        val span = GridConfig.getSpanCountByScanMode(activity, scanMode, 3)
        // The span count is given to both the layout manager and the item decoration so the
        // spacing matches the columns.
        gridLayoutManager?.spanCount = span
        itemDecoration.setSpanCount(span)
        adapter?.apply {
            setSnapshotMode(scanMode)
            // Folder transform animations are turned off before the full rebind, and the rebind
            // waits until after the next layout.
            mFolderTransformAnimator.setSkipAnimations(true)
            runAfterLayout { notifyDataSetChanged() }
        }
    }

    private fun updateScanModeMenuIcon(
        toolbar: COUIToolbar,
        skipAnimation: Boolean = true,
    ) {
        toolbar.menu.findItem(R.id.actionbar_scan_mode)?.let { menuItem ->
            val description: String
            val iconRes: Int
            // Scan mode 1 shows the grid icon and description; every other value shows the list
            // icon.
            if (fragmentViewModel?.getScanMode()?.value == 1) {
                description = MyApplication.appContext.getString(com.velvatra.common.R.string.palace_view)
                iconRes = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_grid
            } else {
                description = MyApplication.appContext.getString(com.velvatra.common.R.string.list_view)
                iconRes = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_list
            }
            menuItem.contentDescription = description
            if (skipAnimation) {
                menuItem.setIcon(iconRes)
            } else {
                AnimationUtils2.animateIconChange(menuItem, iconRes, baseActivity)
            }
        }
    }

    companion object
}
