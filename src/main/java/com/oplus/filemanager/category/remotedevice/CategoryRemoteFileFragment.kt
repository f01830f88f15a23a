/*
 * Shows the files of a remote device and moves the page between an offline notice, a connect guide
 * with device-code and password cards, and the file list, according to deviceStatus. Status 0
 * shows the notice, 1 and 3 show the guide, and 2 shows the list. onAttach reads the device, path
 * and status from the arguments. initView builds the views and picks the first page, initData sets
 * up the grid and may start loading, and startObserve posts observeViewModel, which subscribes to
 * the view model's LiveData. List state flows into onFileUiModelChanged, selection mode into
 * onListModeChanged and the toolbar, and path position into the path bar and the scroll restore.
 * Connecting goes through the injected FileOperations, whose results and device-status callbacks
 * move the page through applyPageState.
 */
package com.oplus.filemanager.category.remotedevice

import app.fold.FoldConfig
import android.animation.ObjectAnimator
import android.view.inputmethod.InputMethodManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.DragEvent
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnNextLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner as v_2
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import app.activity.ActivityCallbacks
import app.animation.DialogAnimationUtils
import app.animation.RecyclerLayoutAnimator
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.BaseVMFragment
import app.base.RemoteFileBean
import app.base.ToolbarSelectionFragment
import app.filemanager.service.FileOperations
import app.filemanager.service.ListCallback
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.navigation.NavigationItemController
import app.prefs.SharedPrefsHelper
import com.oplus.filemanager.R.drawable as SnackBarDrawables
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.state.DeviceState2
import app.state.StateChecks
import app.ui.toolbar.ToolbarListener
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.oplus.filemanager.parentchild.ui.MainParentFragment
import com.velvatra.common.utils.ColorUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.input.COUIInputListSelectedItemLayout
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import com.oplus.dropdrag.RecycleSelectionBuilder
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.base.DefaultDetailsLookup
import com.oplus.dropdrag.base.DefaultKeyProvider
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.dropdrag.recycleview.SelectionPredicates
import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter
import com.oplus.filemanager.category.remotedevice.download.DownloadViewModel
import app.animation.SpanChangeListener
import app.animation.TouchListener
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import app.navigation.NavigationItemController as NavigationInterface
import com.velvatra.common.dragselection.DragSelectionDelegate
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import ui.hooks.ActivityHook
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.AppLog
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.GestureNavUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.LazyResolver
import network.NetworkUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import app.thumbnail.fetch.PreferencesUtils
import coui.R as CouiR
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import theme.ColorRes
import java.io.File
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import remotedevice.RemoteDeviceManager
import remoteerror.RemoteErrorHelper
import theme.ThemeRes
import task.CancellableTask
import resources.R as ResourcesR

/**
 * Fragment for one remote device. It answers back presses through pressBack, routes
 * bottom-navigation items through onNavigationItemSelected, and takes a preview menu controller
 * through setMenuListener. Most callbacks share the mutable fields below, so each one reads
 * deviceStatus, isEditMode and loadState fresh when it runs rather than caching them.
 */
@Suppress("TooManyFunctions", "SpellCheckingInspection")
class CategoryRemoteFileFragment : ToolbarSelectionFragment<CategoryRemoteFileViewModel>(), BackPressHandler,
    NavigationBarView.c_2, NavigationBarView.OnItemSelectedListener, FilePreviewView {

    private var emptyImage: ImageView? = null
    private var imageView: ImageView? = null
    private var emptyTitleView: TextView? = null
    private var emptySummaryView: TextView? = null
    private var emptyHintView: TextView? = null
    private var buttonPrimary: COUIButton? = null
    private var buttonSecondary: COUIButton? = null
    private var connectButton: COUIButton? = null
    private var bottomEdit: COUIButton? = null
    private var bottomShare: COUIButton? = null
    private var emptyContainer: FrameLayout? = null
    private var contentLayout: ConstraintLayout? = null
    private var deviceStatusLayout: ConstraintLayout? = null
    /**
     * Holds the card found as R.id.device_code, which initAccountInputViews fills with the chunked
     * device code and makes read-only. The password card below is R.id.device_passwd.
     */
    private var usernameInputView: COUICardSingleInputView? = null
    private var passwordInputView: COUICardSingleInputView? = null
    private var deviceCodeInputView: COUICardSingleInputView? = null
    private var inputView: COUICardSingleInputView? = null
    private var passwdInputBox: View? = null
    private var connectLayout: View? = null
    private var contentView: View? = null
    private var remoteDeviceHelper: AlertDialogBuilder? = null // 输入密码弹窗的Builder
    private var mRemoteDeviceHelper: AlertDialogBuilder? = null
    private var alertDialogBuilder: AlertDialogBuilder? = null
    private var alertDialog: AlertDialog? = null // 输入密码弹窗
    private var dialogContentView: View? = null
    /**
     * Becomes true only after the password dialog accepts at least 8 characters. Until then,
     * connectButtonListener sends an empty password even if the card shows text.
     */
    private var hasPendingLoad = false
    /**
     * Loaded in onAttach from preferences under buildEmptyPasswordKey(deviceId) and written back
     * by saveEmptyPasswdStatus. While true, the password card is blank and the connect button is
     * disabled.
     */
    private var emptyPasswordPassed = false
    /**
     * Created in createViewModel. It also serves as the selection handler, the preview adapter and
     * the touch-share target, so it must exist before initData and the selection tracker use it.
     */
    var fileOperateController: NormalFileOperateController? = null // 远程文件操作控制器
    private var loadingController: LoadingController? = null
    /**
     * Mirrored into the "childdisplay" argument by setEditable and read back in onAttach, so it
     * survives recreation. It decides whether the setting and edit menu items show and whether the
     * home arrow shows.
     */
    private var isEditMode: Boolean = false
    private var fromDetail = false
    private var isLoadedOnce = false
    private var isLoaded = false
    private var isLoginVisible = false
    /**
     * Set to true by setEmptyVisibility and cleared in onPause. While it is true, onResume returns
     * before re-checking for an empty list, and isSelectionMode reports this value.
     */
    private var hasShowEmpty: Boolean = false
    private var isEmptyShowing = false
    private var needBackToMain = false

    // 为true时在initData中加载数据
    private var isInitialLoad = true
    /**
     * Read and reset to false by the isUpdatePending getter, so each true value is seen once.
     */
    private var isFirstLoad: Boolean = false
    /**
     * Connection link marker. setConnectState writes 1 after a successful connect result, and the
     * device-status listener replaces it with the update's linkType when it reacts to a change
     * between 1 and 2.
     */
    private var loadState: Int = 0
    private var deviceId: String? = null // 远程设备ID
    private var deviceCode: String? = null
    private var deviceName: String? = null // 远程设备名称
    private var deviceName2: String? = null
    private var displayDeviceName: String? = null
    /**
     * Set from the "P_REMOTE_DEVICE_STATUS" argument, saved back to the arguments in
     * onSaveInstanceState, and turned from 3 back to 1 by saveConnectingStatus(false).
     */
    private var deviceStatus: Int = 0 // 远程设备连接状态
    /**
     * Compared with 1 in checkPasswdErrorIsExitAccount to decide whether the previous state was
     * the same account.
     */
    private var sameAccountState: Int = 0
    /**
     * When this is not 1, the connecting and restore paths recolour the device-code and password
     * texts.
     */
    private var inputMode = 0
    /**
     * Created once by registerDeviceStatusListener, handed to FileOperations.addListCallback, and
     * removed and nulled in onDestroy through unregisterRemoteDeviceStatusListener.
     */
    private var deviceStatusListener: ListCallback? = null
    /**
     * Built in initView around the recycler view. The scan-mode observer uses it to animate the
     * span change before the adapter is refreshed.
     */
    private var deviceHelper: RecyclerLayoutAnimator? = null
    /**
     * Built in initView. It receives drag events in handleDragEvent to scroll near the list edges,
     * and refreshToolbar resets its drag Y.
     */
    private var dragHelper: DragScrollHelper? = null
    private var sortEntryView: SortEntryView? = null // 排序入口View
    /**
     * Starts as the "CurrentDir" argument. onResumeLoadData replaces it with the view model's
     * path, and showMessage sets it directly. When it is empty or contains "/remote_mac",
     * onViewCreated asks the view model for the root path.
     */
    internal var currentDir: String? = null
    private var mTitle: String? = null
    private var title: String? = null
    private var currentTitle: String? = null
    private var toolbarTitle: String? = null
    private var fileLoadTask: CancellableTask? = null
    /**
     * Created in onViewCreated only when isDeviceConnectable() is true, so every dialog shown
     * through it does nothing on devices without connect support.
     */
    private var cancellableTask: CancellableTask? = null
    private var adapter: RemoteFileAdapter? = null // 远程设备文件列表的适配器
    private var filePreviewController: FilePreviewMenuListener? = null
    /**
     * Created in initData. Scroll restore, click offsets and span changes all read this same
     * instance.
     */
    internal var gridLayoutManager: FileGridLayoutManager? = null
    private var layoutManager: FileGridLayoutManager? = null
    /**
     * Created lazily by initSideNavigationController once both the list and the activity's side
     * bar exist. It is destroyed and nulled in onDestroy.
     */
    private var drawerHelper: SideNavigationGridController? = null
    private var gridController: SideNavigationGridController? = null
    internal var pathBar: BrowserPathBar? = null // 路径栏
    private var insetsListener: View.OnApplyWindowInsetsListener? = null
    /**
     * Inflated once by updateDeviceConnectGuide. After that, a non-null guideLayout marks the
     * guide as built.
     */
    private var deviceConnectGuideStub: ViewStub? = null
    private var guideView: View? = null
    private var guideLayout: View? = null

    /**
     * Item animator of the list. refreshScanModeAdapter sets skipAnimations before rebinding, and
     * startObserveLoadState wires its skip check to the loading controller. onDestroyView clears
     * that check.
     */
    private val mFolderTransformAnimator: FadeSlideItemAnimator by lazy { FadeSlideItemAnimator() }
    private val mFileEmptyController: FileEmptyController by lazy { FileEmptyController(lifecycle) }
    private val sortPopupController: SortPopupController by lazy { SortPopupController(lifecycle) }
    private val itemDecoration: BaseItemDecoration by lazy { BaseItemDecoration() }
    /**
     * Taken from "P_REMOTE_DEVICE_SAME_ACCOUNT", with 2 as the default. In the guide, value 1
     * hides the account cards, and in the loading intercept, value 2 lets a null or 2 device state
     * pass through.
     */
    private var guideMode = 2
    /**
     * Resolved on first read. getPasswordTextColor returns this value, pageLazy backs
     * getDeviceCodeTextColor, and sortPopupLazy backs getDisabledTextColor.
     */
    private val loadStateLazy = lazy(ColorLabelPrimaryGetter)
    private val pageLazy = lazy(ColorLabelSecondaryGetter)
    private val sortPopupLazy = lazy(ColorLabelTertiaryGetter)
    private val injectLazy = lazy { LazyResolver.instance }

    /**
     * Static-style accessors so other classes in the package can read and drive this fragment's
     * private state and handlers without widening their visibility.
     */
    companion object {
        private const val TAG = "CategoryRemoteFileFragment"
        private const val P_CURRENT_DIR = "CurrentDir"
        private const val P_REMOTE_DEVICE_STATUS = "P_REMOTE_DEVICE_STATUS"
        private const val P_TOOLBAR_RESET = "reset_toolbar"

        /**
         * Writes deviceStatus without touching any view, so callers refresh the page themselves,
         * for example through onDeviceStateChanged.
         */
        fun setViewModeState(fragment: CategoryRemoteFileFragment, status: Int) {
            fragment.deviceStatus = status
        }

        fun getViewMode(fragment: CategoryRemoteFileFragment): Int = fragment.deviceStatus

        fun getFileAdapter(fragment: CategoryRemoteFileFragment): RemoteFileAdapter? = fragment.adapter

        fun onModelUpdated(fragment: CategoryRemoteFileFragment, model: CategoryRemoteFileViewModel, listMode: Int) =
            fragment.onListModeChanged(model, listMode)

        fun onStateUpdated(
            fragment: CategoryRemoteFileFragment,
            model: CategoryRemoteFileViewModel,
            state: CategoryRemoteFileViewModel.PositionModel
        ) = fragment.onPositionModelChanged(model, state)

        fun onFileListChanged(
            fragment: CategoryRemoteFileFragment,
            state: CategoryRemoteFileViewModel.FileListState,
            model: CategoryRemoteFileViewModel
        ) = fragment.onFileUiModelChanged(state, model)

        /**
         * Tells the parent fragment the current status first, then reloads the page for it through
         * onResumeLoadData.
         */
        fun onDeviceStateChanged(fragment: CategoryRemoteFileFragment) {
            fragment.updateSideNavStatus(fragment.deviceStatus)
            fragment.onResumeLoadData()
        }

        /**
         * Mode 1 is the normal browsing mode used throughout this file, and mode 2 is selection.
         */
        fun cancelSelection(fragment: CategoryRemoteFileFragment) {
            fragment.fragmentViewModel?.setSelectionMode(1)
        }

        fun refreshSelectionState(fragment: CategoryRemoteFileFragment) {
            fragment.toolbar?.let { fragment.refreshToolbar(it) }
        }

        /**
         * Empties the selected list in place without posting a new value, so observers only see
         * the change on the next update.
         */
        fun clearSelectionState(fragment: CategoryRemoteFileFragment) {
            fragment.fragmentViewModel?.selectionState?.value?.selectedList?.clear()
        }

        /**
         * Runs after the connect animation ends. It hides the guide and rebuilds the toolbar, so
         * the menu matches the now-current deviceStatus.
         */
        fun onAnimationDone(fragment: CategoryRemoteFileFragment) {
            fragment.hideDeviceConnectGuideLayout()
            fragment.initToolbar()
            // The path bar and sort entry are back in the app bar: once it is laid out, the list starts below it.
            fragment.appBarLayout?.doOnNextLayout {
                fragment.fragmentRecyclerView?.apply { setPadding(paddingLeft, ViewUtils2.getAppBarTotalHeight(fragment.appBarLayout), paddingRight, paddingBottom) }
            }
        }

        fun applyEditMode(fragment: CategoryRemoteFileFragment, editable: Boolean) {
            fragment.setEditable(editable)
        }

        fun applyScanModeFromCallback(fragment: CategoryRemoteFileFragment, status: Int) {
            fragment.updateConnectStatus(status)
        }
    }



    /**
     * Connects with the entered password, unless a connection is busy or another device is already connected.
     */
    private val connectButtonListener = View.OnClickListener {
        // A non-null settings value from FileOperations means a device is already connected, and
        // in that case tip dialog 1 is shown instead of connecting.
        val connectedDevice = Injector.injectFactory<FileOperations>()?.settings
        var password = ""
        // The card's text is only a real password after onPasswordConfirmClick set hasPendingLoad,
        // so before that an empty password is sent.
        if (hasPendingLoad) {
            password = passwordInputView?.editText?.text?.toString() ?: ""
        }
        // Checked before the connected-device test, so an ongoing connection shows tip dialog 2
        // even when no device is connected.
        if (RemoteDeviceManager.hasActiveStatus()) {
            fileLoadTask?.showTipDialog(2)
            return@OnClickListener
        }
        if (connectedDevice == null) {
            // Status 3 is set and saved before connectDevice, so the button already shows the
            // connecting state and its animation while the result is pending.
            updateConnectStatus(3)
            connectDevice(password)
        } else {
            fileLoadTask?.showTipDialog(1)
        }
    }

    /**
     * setupNormalToolbar clears and re-inflates the menu, so the scan-mode icon must be updated
     * after it or it would target a removed item.
     */
    private fun refreshToolbar(toolbar: COUIToolbar) {
        setupNormalToolbar(toolbar)
        updateScanModeMenuIcon(toolbar)
    }

    /**
     * Runs from a runnable posted by startObserve and returns without a view model or when the
     * fragment is no longer added. selectionState is also observed in startObserveOperate, where
     * it updates the list, while here it only toggles the edit item.
     */
    private fun observeViewModel() {
        val viewModel = fragmentViewModel ?: return
        if (!isAdded) {
            return
        }
        viewModel.initStateModel.listModel.observe(this) {
            toolbar?.let { refreshToolbar(it) }
        }
        viewModel.selectionState.observe(this) {
            toolbar?.let { updateEditMenuVisible(it) }
        }
        viewModel.positionModel.observe(this) { positionModel: CategoryRemoteFileViewModel.PositionModel ->
            onPositionModelChanged(viewModel, positionModel)
        }
        // The scan-mode observer is registered before the loading controller, so the first
        // scan-mode value is applied while isInitialLoad is still true.
        startScanModeObserver()
        startObserveLoadState()
        viewModel.extraLiveData.observe(this) {
            adapter?.notifyDataSetChanged()
        }
        startObserveDevice()
        startObserveOperate()
    }

    /**
     * Marks the login state visible and shows the disconnect dialog, whose confirmation
     * disconnects and leaves the page.
     */
    private fun showDisconnectConfirm() {
        updateLoginState(true)
        fileLoadTask?.showDisconnectDialog { _, _ -> onExitConfirm() }
    }

    /**
     * Scrolls to the saved position and offset, then resets them to 0 and clears needScroll, so a
     * later position update without new values does not scroll again.
     */
    private fun restoreScrollPosition(
        positionModel: CategoryRemoteFileViewModel.PositionModel,
        viewModel: CategoryRemoteFileViewModel
    ) {
        gridLayoutManager?.scrollToPositionWithOffset(positionModel.position, positionModel.offset)
        viewModel.positionModel.value?.position = 0
        viewModel.positionModel.value?.offset = 0
        viewModel.needScroll = false
    }

    /**
     * Binds a LoadingController to listLiveData and emptyContainer. The lambda's result tells the
     * controller whether to intercept loading.
     */
    private fun startObserveLoadState() {
        activity?.let { fragmentActivity: androidx.fragment.app.FragmentActivity ->
            val controller = LoadingController(fragmentActivity, this)
            controller.setLiveData(
                fragmentViewModel?.listLiveData,
                emptyContainer,
            ) {
                // In guide mode 2 loading is only intercepted while the device state is known and not available
                var intercept = true
                // Worked case: with guideMode 2 and a view-model status of 2 or null, intercept
                // becomes false. With status 1, or with any other guideMode, it stays true.
                if (guideMode == 2) {
                    val deviceState = fragmentViewModel?.deviceStatus
                    if (deviceState == null || deviceState == 2) {
                        intercept = false
                    }
                }
                FileLogger.d("CategoryRemoteFileFragment", "startObserveLoadState intercept $intercept")
                intercept
            }
            loadingController = controller
            context?.resources?.getColor(ColorRes.coui_color_background_with_card)
                ?.let { loadingController?.setBackgroundColor(it) }
            loadingController?.setDelay(500L)
            loadingController?.setAnimateShow(true)
            loadingController?.setAnimateDismiss(true)
            loadingController?.setAccessibilityEnabled(false)
            // The list's item animations are skipped whenever the loading controller reports that
            // they should be.
            loadingController?.let { checker: LoadingController ->
                mFolderTransformAnimator.skipChecker = object : FadeSlideItemAnimator.AnimationSkipCheck {
                    override fun shouldSkip(): Boolean = checker.shouldSkip()
                }
            }
        }
    }

    /**
     * Confirming disconnects through FileOperations and then closes the page.
     */
    private fun showExitConfirm() {
        fileLoadTask?.showExitDialog { _, _ -> onExitConfirm() }
    }

    /**
     * Wraps an id in an ActionMenuItem so the toolbar's click handling in onMenuItemSelected can
     * be reused. It does nothing without baseActivity.
     */
    private fun performToolbarAction(toolbarActionId: Int) {
        onMenuItemSelected(ActionMenuItem(baseActivity ?: return, 0, toolbarActionId, 0, 0, ""))
    }

    /**
     *  Monitor and synchronize the view mode (grid <-> list)
     */
    private fun startScanModeObserver() {
        // While this flag is true, each scan-mode value is applied directly with
        // refreshScanModeAdapter and the icon is set without animation.
        isInitialLoad = true
        fragmentViewModel?.scanModeLiveData?.observe(this) { scanMode: Int ->
            toolbar?.let { toolbar: COUIToolbar ->
                val needSkipAnimation = isInitialLoad
                FileLogger.d(
                    "CategoryRemoteFileFragment",
                    "startScanModeObserver scanMode $scanMode, needSkipAnimation $needSkipAnimation"
                )
                if (needSkipAnimation) {
                    refreshScanModeAdapter(scanMode)
                } else {
                    // Touch is turned off and scrolling stopped during the span animation. Both
                    // completion callbacks turn touch back on, and only the span listener applies
                    // the new mode.
                    fragmentRecyclerView?.apply {
                        mTouchable = false
                        stopScroll()
                    }
                    deviceHelper?.startAnimation(
                        object : SpanChangeListener {
                            override fun onComplete() {
                                refreshScanModeAdapter(scanMode)
                                fragmentRecyclerView?.mTouchable = true
                            }
                        },
                        object : TouchListener {
                            override fun onComplete() {
                                fragmentRecyclerView?.mTouchable = true
                            }
                        }
                    )
                }
                // The icon change is deferred so it follows the list update. It animates only when
                // the mode change itself was animated.
                delay {
                    updateScanModeMenuIcon(toolbar, needSkipAnimation)
                }
            }
        }
    }

    /**
     * Computes the offset of the first visible item relative to the list's top padding, so the
     * view model can restore the scroll on return.
     */
    private fun onFileItemClick(fileCellViewBean: BaseFileBean?) {
        // Record the first visible position and its offset before opening the item
        val recyclerView = fragmentRecyclerView
        val paddingTop = recyclerView?.paddingTop
        paddingTop?.let { paddingTop: Int ->
            val firstItemPosition = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstVisiblePositionHolder = gridLayoutManager?.findViewByPosition(
                firstItemPosition
            )
            // Worked case: with paddingTop 48 and the first visible row's top at 12, the offset is
            // 12 - 48 = -36. With no row view, the offset is 48 - 48 = 0.
            val offset = if (null == gridLayoutManager || null == firstVisiblePositionHolder) {
                paddingTop
            } else {
                firstVisiblePositionHolder.top
            }
            // A null bean is only detected after the measurement, and no click is sent for it.
            fileCellViewBean ?: return
            fragmentViewModel?.onDirClick(
                baseActivity, fileCellViewBean, firstItemPosition,
                offset.minus(paddingTop)
            )
        }
    }

    /**
     * Reads the dialog's first input. Worked case: "abc" is 3 characters, so the too-short error
     * shows and the dialog stays open. An 8-character entry is copied into the password card,
     * marks hasPendingLoad and closes the dialog. A null text just closes it.
     */
    private fun onPasswordConfirmClick() {
        val inputView = alertDialog?.findViewById<COUIInputView>(com.velvatra.common.R.id.input_first)
        val text = inputView?.editText?.text
        text?.let {
            if (it.length < 8) {
                inputView?.showError(getString(com.velvatra.common.R.string.credentials_password_too_short))
            } else {
                passwordInputView?.editText?.setText(it.toString())
                hasPendingLoad = true
                updateLoginState(false)
                alertDialog?.dismiss()
            }
        } ?: alertDialog?.dismiss()
    }

    private fun updateEditMenuVisible(toolbar: COUIToolbar) {
        // Edit is only shown when the directory has files
        toolbar.menu.findItem(R.id.actionbar_edit)?.isVisible =
            fragmentViewModel?.selectionState?.value?.fileList?.isNotEmpty() ?: false
    }

    /**
     * Mode 1 gives one column and any other mode gives three. The decoration is given the same
     * span so the spacing matches the columns.
     */
    internal fun refreshScanModeAdapter(scanMode: Int) {

        // Apply the new scan mode
        val span = if (scanMode == 1) 1 else 3
        gridLayoutManager?.spanCount = span
        itemDecoration.setSpanCount(span)
        adapter?.apply {
            snapshotMode = scanMode
            // Set before the rebind so the mode switch does not animate each item as a change.
            mFolderTransformAnimator.skipAnimations = true
            // Posted so the rebind runs after the current layout pass with the new span count.
            fragmentRecyclerView?.post { notifyDataSetChanged() }
        }
    }

    /**
     * The icon shows the mode the user would switch to. For scan mode 1 (one column) it shows the
     * grid icon and the "palace_view" description, and for any other mode it shows the list icon.
     */
    private fun updateScanModeMenuIcon(
        toolbar: COUIToolbar,
        skipAnimation: Boolean = true,
    ) {
        toolbar.menu.findItem(R.id.actionbar_scan_mode)?.let { menuItem ->
            val description: String
            val iconRes: Int
            if (fragmentViewModel?.scanModeLiveData?.value == 1) {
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

    /**
     * Returns the pending flag and clears it, so it is consumed only once.
     */
    private val isUpdatePending: Boolean
        get() {
            val res = isFirstLoad
            isFirstLoad = false
            return res
        }

    /**
     * False when no preview controller has been set through setMenuListener.
     */
    private val isDefaultOperation: Boolean
        get() = filePreviewController?.canSelectAll() ?: false

    private fun onSelectionEnd() {
        filePreviewController?.onSelectionEnd()
    }

    /**
     * Accepts either a plain EditText or an input view wrapping one, gives it focus, and then asks
     * the window to keep the soft keyboard showing.
     */
    private fun onInputDialogShow(dialog: AlertDialog) {
        val inputView = dialog.findViewById<View>(com.velvatra.common.R.id.input_first)
        if (inputView is EditText) {
            requestInputFocus(inputView)
        } else if (inputView is COUIInputView) {
            requestInputFocus(inputView.editText)
        }
        // 5: keep the soft keyboard visible
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun requestInputFocus(editText: EditText) {
        editText.isFocusable = true
        editText.requestFocus()
    }

    /**
     * Builds the selection title and the select-all and navigation states from the view model's
     * selection list.
     */
    private fun showSelectionToolbar(toolbar: COUIToolbar) {
        val selectedCount = fragmentViewModel?.selectionState?.value?.selectedList?.size ?: 0
        val realFileSize = fragmentViewModel?.getRealFileSize()
        val selectedSize = fragmentViewModel?.selectionState?.value?.selectedList?.size
        // Worked case: 3 selected of 3 real files marks everything as selected. 0 of 0 does not,
        // because selectedCount must be above 0.
        ToolbarMenuUtils.updateSelectionTitle(
            toolbar,
            selectedCount,
            realFileSize == selectedSize && selectedCount > 0
        )
        ToolbarMenuUtils.setSelectAllEnabled(toolbar, (fragmentViewModel?.getRealFileSize() ?: 0) > 0)

        // Bottom navigation is enabled only when something is selected and no drag is running. The
        // second argument passes false.
        if (baseActivity is NavigationInterface) {
            val navigation = baseActivity as NavigationInterface
            val canOperate = fragmentViewModel?.selectionState?.value?.selectedList?.isNotEmpty() == true
                    && !DragUtils.isDragInProgress
            navigation.setNavigateItemAble(canOperate, false)
        }
    }

    /**
     * Applies only inside CategoryRemoteFileActivity. A LARGE window gets 16dp left and right
     * padding, and any other window type gets 0. Top and bottom padding are kept.
     */
    private fun resetRecyclerViewHoriontalPadding(recyclerView: FileManagerRecyclerView) {
        val activity = activity
        if (activity is CategoryRemoteFileActivity) {
            FileLogger.debugWithTag(
                "resetRecyclerViewHoriontalPadding",
                UIConfigMonitor.windowType.name
            )
            if (UIConfigMonitor.windowType == UIConfig.WindowType.LARGE) {
                recyclerView.setPadding(
                    MyApplication.getContext().resources.getDimensionPixelSize(R.dimen.dp_16),
                    recyclerView.paddingTop,
                    MyApplication.getContext().resources.getDimensionPixelSize(R.dimen.dp_16),
                    recyclerView.paddingBottom
                )
            } else {
                recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
            }
        }
    }

    /**
     * Decides whether the toolbar's back arrow shows. isRemoteUserPath marks the root that is
     * shown as "/remote_mac/Users".
     */
    private fun setNormalHomeDisplay(currentPath: String?) {
        val actionBar = baseActivity?.supportActionBar ?: return
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "setNormalHomeDisplay currentPath $currentPath"
        )
        val isRoot = isRemoteUserPath(currentPath)
        // Worked cases: in edit mode with status 1, the arrow is hidden. At the root with status
        // 2, it is hidden in edit mode and shown otherwise. Any deeper path shows it.
        if (this.isEditMode && deviceStatus != 2) {
            actionBar.setDisplayHomeAsUpEnabled(false)
        } else if (isRoot) {
            actionBar.setDisplayHomeAsUpEnabled(!this.isEditMode)
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        actionBar.setHomeAsUpIndicator(CouiR.drawable.coui_back_arrow)
    }

    /**
     * In edit mode the item gets its icon and stays on the bar. Otherwise it loses its icon and
     * moves to the overflow.
     */
    private fun updateEditMenuItem(toolbar: COUIToolbar, editMode: Boolean) {
        val editMenuItem = toolbar.menu.findItem(R.id.actionbar_edit)
        if (editMenuItem != null) {
            if (editMode) {
                editMenuItem.setIcon(com.velvatra.common.R.drawable.color_tool_menu_ic_edit)
                // SHOW_AS_ACTION_ALWAYS | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            } else {
                editMenuItem.setIcon(null)
                editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    /**
     * Does nothing when the menu has no setting item, for example before the connected-state menu
     * is inflated.
     */
    private fun updateSettingMenuItem(toolbar: COUIToolbar, show: Boolean) {
        val settingMenuItem = toolbar.menu.findItem(R.id.action_setting)
        settingMenuItem?.setVisible(show)
    }

    /**
     * Only the download item with a non-empty selection is handled. Passing isDownload false lets
     * downloadCloudFiles choose the request code from the file count.
     */
    private fun handleDownloadItem(
        activity: ComponentActivity,
        item: MenuItem,
        selectedFiles: ArrayList<BaseFileBean>?
    ): Boolean {
        if (!selectedFiles.isNullOrEmpty() && item.itemId == com.velvatra.common.R.id.navigation_download) {
            downloadCloudFiles(activity, selectedFiles.toList(), false)
            return true
        }
        return false
    }

    /**
     * Recomputes the guide buttons' bottom margins whenever insets change, and returns the insets
     * unchanged so other views still receive them.
     */
    private fun applyButtonInsets(view: View, insets: WindowInsets): WindowInsets {
        updateBottomButtonMargin(buttonPrimary)
        updateBottomButtonMargin(buttonSecondary)
        return insets
    }

    /**
     * Undoes setEmptyVisibility and the guide pages by showing the sort entry, path bar and list
     * again.
     */
    private fun hideEmptyView() {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "hideEmptyView")
        mFileEmptyController.hideFileEmptyView()
        sortEntryView?.visibility = View.VISIBLE
        pathBar?.visibility = View.VISIBLE
        fragmentRecyclerView?.visibility = View.VISIBLE
    }

    private fun dismissDialog(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    /**
     * Used as the confirm action of the password-error dialog, so confirming closes the whole
     * page.
     */
    private fun onConfirmClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        exitCurrentPage()
    }

    private fun onCancelClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    private fun onReloadClick(view: View) {
        fragmentViewModel?.reloadData()
    }

    /**
     * With no connected device the page closes. Otherwise it offers to connect to a new device,
     * naming the currently connected one.
     */
    private fun onDeviceConnectableClick(view: View) {
        val remoteDeviceApi = Injector.injectFactory<FileOperations>()
        val currentDevice = remoteDeviceApi?.settings
        if (currentDevice == null) {
            exitCurrentPage()
        } else {
            context?.let { ctx: Context -> showConnectNewDeviceDialog(ctx, currentDevice.deviceName ?: "") }
        }
    }

    private fun runRefreshData() {
        refreshData()
    }

    private fun onEmptyButtonViewClick(view: View) {
        fragmentViewModel?.reloadData()
    }

    /**
     * Rebuilds the app bar and toolbar. The toolbar is looked up in the layout only when the
     * preview menu is not enabled. Otherwise the instance given through setToolbar2 is kept.
     */
    private fun initToolbar() {
        appBarLayout = rootView?.findViewById<AppBarLayout>(com.velvatra.common.R.id.appbar_layout)
        if (filePreviewController?.isMenuEnabled() != true) {
            toolbar = rootView?.findViewById(com.velvatra.common.R.id.toolbar)
        }
        setToolbarMinHeight(toolbar)
        toolbar?.let { toolbar ->
            mTitle?.let { toolbar.title = it }
            toolbar.titleMarginStart = 0
            toolbar.setIsTitleCenterStyle(false)
            // The file menu exists only while connected (status 2), so the menu-item helpers can
            // find their items.
            if (deviceStatus == 2) {
                toolbar.inflateMenu(R.menu.remote_file_menu)
                updateSettingMenuItem(toolbar, !isEditMode)
                updateEditMenuItem(toolbar, isEditMode)
            }
        }
        // The toolbar must be the support action bar before setNormalHomeDisplay can change its
        // home arrow.
        baseActivity?.let {
            it.setSupportActionBar(toolbar)
            setNormalHomeDisplay(currentDir)
        }
    }

    private fun runCheckDeviceStatus() {
        refreshRemoteDeviceStatus()
    }

    private fun onRefreshClick(view: View) {
        refreshData()
    }

    /**
     * Returns early without a path bar or with a null or empty currentDir. The view model's path
     * helper must be set up before the bar is given it.
     */
    internal fun initPathBar() {
        val pathBar = pathBar ?: return
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "initPathBar mCurrentPath = " + this.currentDir
        )
        val curPath = currentDir ?: return
        if (curPath.isNotEmpty()) {
            fragmentViewModel?.initPathHelper(curPath)
            pathBar.setPathHelper(fragmentViewModel?.pathHelper)
            pathBar.setSpecailPathProcess(object : BrowserPathBar.PathProcessor {
                override fun getSeparateName(wholePath: String, separateList: Array<String>, index: Int): String {
                    return getPathSegmentText(wholePath, separateList, index)
                }

                // Returning true sends every segment through getPathSegmentText, so stored display
                // names replace raw folder names.
                override fun isSpecialPath(wholePath: String): Boolean {
                    return true
                }
            })
            pathBar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
                override fun onPathChanged(index: Int, path: String?) {
                    onPathClick(index, path)
                }
            })
                .setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
                    override fun onCurrentPathChanged(path: String) {
                        onFocusTextChanged(path)
                    }
                })
            // Set last, after the listeners are attached, so they see the first path.
            pathBar.setCurrentPath(curPath)
        }
    }

    /**
     * Taps on segments under "/remote_mac" (any letter case) are ignored. Other taps tell the view
     * model which segment index was chosen.
     */
    private fun onPathClick(position: Int, path: String?) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "onPathClick $position, path $path")
        if (path != null && path.startsWith("/remote_mac", true)) {
            FileLogger.debugWithTag("CategoryRemoteFileFragment", "isBelowRemoteRootPath, click not processed")
        } else {
            fragmentViewModel?.clickPathBar(position)
        }
    }

    /**
     * The focused segment becomes the title. It animates only when the view model has a position
     * to restore.
     */
    private fun onFocusTextChanged(currentFocusText: String) {
        mTitle = currentFocusText
        if (fragmentViewModel?.needPosition == true) {
            AnimationUtils2.animateTitleChange(toolbar, mTitle)
        } else {
            toolbar?.title = mTitle
        }
    }

    /**
     * Builds the controller once. Each missing piece (list, activity or side bar) leaves it null,
     * so toggleSearchMode can return false.
     */
    private fun initSideNavigationController() {
        if (drawerHelper == null) {
            val recyclerView = fragmentRecyclerView
            if (recyclerView != null) {
                val activity = baseActivity
                if (activity != null) {
                    val sideNavigationBar = activity.sideNavigationBar
                    if (sideNavigationBar != null) {
                        drawerHelper = SideNavigationGridController(recyclerView, sideNavigationBar)
                    }
                }
            }
        }
    }

    /**
     * Syncs the path bar to the view model's path, then rebuilds the menu with the device name as
     * title. The connected-only menu and the preview items are added only for status 2.
     */
    private fun setupNormalToolbar(toolbar: COUIToolbar) {
        val currentPath = fragmentViewModel?.positionModel?.value?.path
        currentPath?.let { pathBar?.setCurrentPath(it) }
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setTitle(deviceName)
        getBaseActivity()?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
        if (deviceStatus == 2) {
            toolbar.inflateMenu(R.menu.remote_file_menu)
            updateScanModeMenuIcon(toolbar)
            updateSettingMenuItem(toolbar, !this.isEditMode)
            updateEditMenuItem(toolbar, this.isEditMode)

            val menu = toolbar.getMenu()
            filePreviewController?.prepareMenu(menu)
        }
    }

    /**
     * A load-failure retry follows the error type. An SDK error reloads, a missing root path asks
     * for the root path again, and any other code only hides the empty view.
     */
    private fun onLoadFailedRetry(errorCode: Int) {
        if (RemoteErrorHelper.isSdkError(errorCode)) {
            FileLogger.d(TAG, "showLoadFailed sdk error retry load")
            fragmentViewModel?.reloadData()
        } else if (RemoteErrorHelper.isNoRootPathError(errorCode)) {
            FileLogger.d(TAG, "showLoadFailed no rootPath retry get rootPath")
            fragmentViewModel?.getInitPathForRemote()
        }
        mFileEmptyController.hideFileEmptyView()
    }

    /**
     * Tells the operate controller whether a preview controller exists, then reports whether that
     * controller can handle the given items. It returns false without one.
     */
    private fun checkSelectFilesPreview(fileList: List<*>): Boolean {
        fileOperateController?.setPreviewOpen(filePreviewController != null)
        return filePreviewController?.canHandleItems(fileList) ?: false
    }

    /**
     * The edit-mode toolbar has a centred title and no home arrow. Its menu is inflated only while
     * connected.
     */
    private fun setupEditModeToolbar(toolbar: COUIToolbar) {
        getBaseActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        toolbar.menu.clear()

        toolbar.setIsTitleCenterStyle(true)
        if (deviceStatus == 2) {
            toolbar.inflateMenu(com.velvatra.common.R.menu.menu_edit_mode)
        }
        getBaseActivity()?.let { ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it) }
    }

    private fun onSortClick() {
        performToolbarAction(R.id.navigation_sort)
    }

    /**
     * Opens the system wireless settings screen through the platform's
     * "android.settings.WIRELESS_SETTINGS" action.
     */
    private fun openWirelessSettings() {
        FileLogger.d(TAG, "start activity to modify connection")
        val intent = Intent()
        intent.setAction("android.settings.WIRELESS_SETTINGS")
        getBaseActivity()?.startActivity(intent)
    }

    private fun openFilePreview(file: BaseFileBean, owner: v_2): Boolean =
        filePreviewController?.onMenuActionSelected(file, fragmentViewModel?.selectionState) ?: false

    private fun startLoadTask() {
        fileLoadTask?.start()
    }

    private fun cancelLoadTask() {
        fileLoadTask?.cancel()
    }

    /**
     * Prepares a drag for the touched item. result.element is set to false on each path that does
     * not start the drag.
     */
    private fun onDragStart(view: View, result: Ref.BooleanRef, event: MotionEvent) {
        // Position -1 means the view is not bound to an adapter item, so there is nothing to drag.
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
        val selectList = fragmentViewModel?.getSelectedItems()
        if (selectList != null) {
            val layoutType = fragmentViewModel?.getLayoutType()
            // The selection is stored globally first, so getFileList and showLoading can find the
            // dragged rows while the drag runs.
            DragUtils.setDragFileList(selectList)
            val activityCallback = getBaseActivity() as? NavigationItemController
            if (activityCallback != null) {
                fragmentViewModel?.updateNavigation(activityCallback)
            }
            val fileList = (fragmentViewModel?.selectionState?.value as? CategoryRemoteFileViewModel.FileListState)?.fileItems?.toMutableList()
            // The drag scanner runs only when addData accepts the selection. It is also cancelled
            // when a new drag starts in onDragStart(MotionEvent).
            dragDropScanner =
                RemoteFileDragScanner(
                    activity,
                    RemoteDeviceDragListener(activity, view, getTagId(), layoutType, event)
                        .bind(fileList, fragmentRecyclerView),
                    layoutType,
                    layoutType == SelectionTracker.LAYOUT_TYPE.GRID,
                )
            val scanner = dragDropScanner
            if (scanner != null && scanner.addData(selectList)) {
                scanner.execute()
            }
            FileLogger.d(TAG, "onDragStart end")
            return
        }
        // Reached only when the view model returned no selected items.
        result.element = false
    }

    private fun onExitConfirm() {
        exitRemoteDevice(true)
    }

    private fun refreshEditModeToolbar(toolbar: COUIToolbar) {
        setupEditModeToolbar(toolbar)
        showSelectionToolbar(toolbar)
    }

    private fun onRetryConnect() {
        refreshRemoteDeviceStatus()
        mFileEmptyController.hideFileEmptyView()
    }

    /**
     * Hands the current activity to FileOperations.bindActivity. It does nothing without an
     * activity or an injected service.
     */
    fun startInstructionActivity() {
        getBaseActivity()?.let { activity ->
            val remoteDeviceApi = Injector.injectFactory<FileOperations>()
            remoteDeviceApi?.bindActivity(activity)
        }
    }

    /**
     * Runs after a password error. It disconnects and moves the page to status 1 before comparing
     * account states.
     */
    fun checkPasswdErrorIsExitAccount(): Boolean {
        val nowIsSameAccount = isSameAccount(deviceId)
        // Worked case: if the previous state was 1 and the device is no longer the same account,
        // the exit confirmation is posted and true is returned. In every other case, the connect
        // button is restored and false is returned.
        val preIsSameAccount = sameAccountState == 1
        val remoteDeviceApi = Injector.injectFactory<FileOperations>()
        remoteDeviceApi?.disconnect()
        applyPageState(1)
        FileLogger.d(TAG, "nowIsSameAccount=$nowIsSameAccount preIsSameAccount=$preIsSameAccount")
        if (preIsSameAccount && !nowIsSameAccount) {
            FileLogger.d(TAG, "checkPasswdErrorIsExitAccount exit sameAccount")
            handler.post { showExitConfirm() }
            return true
        }
        handler.post { restoreConnectBtnStatus() }
        return false
    }

    /**
     * Ignored until the view model's init state is set. The path bar is updated only when its path
     * differs, which avoids re-running its listeners.
     */
    fun onPositionModelChanged(
        viewModel: CategoryRemoteFileViewModel,
        positionModel: CategoryRemoteFileViewModel.PositionModel,
    ) {
        if (!viewModel.initStateModel.initState) {
            return
        }
        FileLogger.d(TAG, "onPositionModelChanged " + positionModel.path)
        val pathBar = this.pathBar
        if (pathBar != null && pathBar.currentPath != positionModel.path) {
            pathBar.setCurrentPath(positionModel.path)
        }
        // Posted with no delay so the scroll runs after the current layout, once the adapter has
        // its new data.
        fragmentRecyclerView?.postDelayed({ restoreScrollPosition(positionModel, viewModel) }, 0L)
    }

    /**
     * Reports the scan mode, with 1 when it is unknown.
     */
    override fun getCurrentPosition(): Int = fragmentViewModel?.scanModeLiveData?.value ?: 1

    /**
     * The observed value is the root-path lookup's result code, handled by onRemoteStateChanged.
     */
    fun startRemoteStateObserver() {
        val fragmentViewModel = fragmentViewModel ?: return
        fragmentViewModel.extraScrollLiveData.observe(this) { state: Int ->
            onRemoteStateChanged(fragmentViewModel, state)
        }
    }

    override fun refreshData() {
        fragmentViewModel?.reloadData()
    }

    /**
     * This id is also given to the drag listener in onDragStart to tag this page's drags.
     */
    override fun getTagId(): Int = 1020

    /**
     * Casts the activity to BaseVMActivity and asks it to check the installed-apps permission.
     */
    fun getInstallPermission() {
        FileLogger.d(TAG, "getInstallPerMission")
        (getBaseActivity() as BaseVMActivity).checkGetInstalledAppsPermission(true)
    }

    /**
     * Delegates to connectClickListener, which reacts only when the clicked view is the connect
     * button.
     */
    fun createGuideClickListener(): View.OnClickListener = View.OnClickListener { view -> connectClickListener.onClick(view) }

    fun unregisterRemoteDeviceStatusListener() {
        deviceStatusListener?.let { listCallback ->
            val remoteDeviceApi = Injector.injectFactory<FileOperations>()
            remoteDeviceApi?.removeListCallback(listCallback)
            this.deviceStatusListener = null
        }
    }

    // Bottom margin is 40dp or 24dp depending on the root view state
    fun updateBottomButtonMargin(button: COUIButton?) {
        // Worked case: with gesture navigation the margin is the 40dp dimension, otherwise the
        // 24dp one, converted to whole pixels.
        if (button != null) {
            val bottomMargin = (
                if (GestureNavUtil.isGestureNavActive(rootView)) {

                    button.context.resources.getDimension(com.velvatra.common.R.dimen.dimen_40dp)
                } else {
                    button.context.resources.getDimension(com.velvatra.common.R.dimen.dimen_24dp)
                }
            ).toInt()
            // Only margin layout params take the margin. Other layout params are left as they are.
            button.updateLayoutParams<ViewGroup.LayoutParams> {
                (this as? ViewGroup.MarginLayoutParams)?.bottomMargin = bottomMargin
            }
        }
    }

    // 为true时在initData中加载数据

    override fun initData(savedInstanceState: Bundle?) {
        // Sets up the list, fixes its padding once the root view is laid out, syncs the path bar,
        // and starts loading when the "loaddata" argument asked for it.
        fragmentRecyclerView?.also { recyclerView ->
            val manager = FileGridLayoutManager(context, 1).apply {
                // Worked case: with span 3, view types 101, 103 and 105 take all 3 columns, and
                // any other type takes 1. A missing adapter gives 1.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val viewType = adapter?.getItemViewType(position) ?: return 1
                        return if (viewType == 101 || viewType == 103 || viewType == 105) {
                            spanCount
                        } else {
                            1
                        }
                    }
                }
            }
            // Stored in the field first, because the span lookup, scroll restore and click offsets
            // all read it from there.
            gridLayoutManager = manager // 设置GridLayoutManager以支持不同视图类型的布局

            recyclerView.addItemDecoration(itemDecoration) // 添加Item装饰器
            recyclerView.isNestedScrollingEnabled = true // 设置recyclerView支持嵌套滑动
            recyclerView.clipToPadding = false // 设置recyclerView子视图可以绘制在padding区域
            recyclerView.layoutManager = gridLayoutManager!! // 设置recyclerView的布局管理器
            recyclerView.itemAnimator = mFolderTransformAnimator // 设置recyclerView的动画效果
            // All four item animation phases use 100 ms.
            recyclerView.itemAnimator?.apply {
                moveDuration = 100L
                changeDuration = 100L
                removeDuration = 100L
                addDuration = 100L
            }
            resetRecyclerViewHoriontalPadding(recyclerView) // 配置recyclerView
            adapter?.also { recyclerView.adapter = it } // 设置适配器
            // The top padding needs the app bar's measured height, so it is set either now or on
            // the next layout. The one-shot listener removes itself at once.
            rootView?.apply {
                if (!isLaidOut || isLayoutRequested) {
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            v?.removeOnLayoutChangeListener(this)
                            if (isAdded) {
                                // The bottom padding gets a default only when it is still 0, so
                                // padding set elsewhere, such as the selection mode's padding, is
                                // kept.
                                val paddingBottom = if (recyclerView.paddingBottom == 0) {
                                    MyApplication.getContext().resources.getDimensionPixelSize(
                                        R.dimen.ftp_text_margin_bottom
                                    )
                                } else {
                                    recyclerView.paddingBottom
                                }
                                recyclerView.setPadding(
                                    recyclerView.paddingLeft,
                                    ViewUtils2.getAppBarTotalHeight(appBarLayout),
                                    recyclerView.paddingRight,
                                    paddingBottom
                                )
                            }
                            // Runs on every layout, including when the fragment is no longer
                            // added. Passing false reserves room for the path bar.
                            updateEmptyContainerHeight(false)
                        }
                    })
                } else {
                    if (isAdded) {
                        val paddingBottom = if (recyclerView.paddingBottom == 0) {
                            MyApplication.getContext().resources.getDimensionPixelSize(
                                R.dimen.ftp_text_margin_bottom
                            )
                        } else {
                            recyclerView.paddingBottom
                        }
                        recyclerView.setPadding(
                            recyclerView.paddingLeft,
                            ViewUtils2.getAppBarTotalHeight(appBarLayout),
                            recyclerView.paddingRight, paddingBottom
                        )
                    }
                    updateEmptyContainerHeight(false)
                }
            }
            recyclerView.setLoadStateForScroll(this)
        }
        // The path bar must be set up before onResumeLoadData, which compares its current path
        // with the view model's.
        initPathBar()
        if (isInitialLoad) {
            FileLogger.debug(TAG, "initData onResumeLoadData")
            onResumeLoadData()
        }
        // Without storage permission the sort entry is reset.
        if (!hasStoragePermission()) {
            sortEntryView?.reset()
        }

        // When not connected, the device status is asked for again after 500 ms, once the first
        // layout has settled.
        if (deviceStatus != 2) {
            fragmentRecyclerView?.postDelayed(
                { refreshRemoteDeviceStatus() }, 500
            )
        }
        val fragmentViewModel = fragmentViewModel
        TouchShareSupplier.attachFragment(this, fileOperateController)
    }

    /**
     * Sets an empty progress listener on the injected FileOperations, if one is available.
     */
    fun refreshRemoteDeviceStatus() {
        FileLogger.debug(TAG, "refreshRemoteDeviceStatus")
        val remoteDeviceApi: FileOperations? = LazyResolver.injectFactory<FileOperations>()
        remoteDeviceApi?.setProgressListener { }
    }

    /**
     * onAttach reads all its state from the arguments, so the restored bundle is installed as the
     * arguments.
     */
    override fun onRestoreState(bundle: Bundle?) {
        setArguments(bundle)
    }

    // 连接远程设备，连接结果切到主线程处理
    fun connectDevice(path: String? = "") {
        val remoteDeviceApi: FileOperations? = LazyResolver.injectFactory<FileOperations>()
        // A null deviceId or path is sent as an empty string. The result callback may arrive off
        // the main thread, so it is posted to the handler.
        remoteDeviceApi?.copyFile(deviceId ?: "", path ?: "") { result: Int ->
            handler.post {
                when (result) {
                    // For 14 with connect support, the link state becomes 1 and the page moves to
                    // status 2. Without connect support, a confirm dialog retries with the card's
                    // password.
                    14 -> {
                        hideLoading()
                        if (isDeviceConnectable()) {
                            setConnectState(1)
                            onConnectSuccess()
                            cancellableTask?.dismiss()
                        } else {
                            cancellableTask?.showConfirmDialog { _, _ ->
                                connectDevice(passwordInputView?.editText?.text?.toString())
                            }
                        }
                    }
                    15 -> {
                        hideLoading()
                        FileLogger.debug(TAG, "This computer has been connected to other devices")
                        cancellableTask?.showErrorDialog(3)
                    }
                    16 -> {
                        hideLoading()
                        FileLogger.warn(TAG, "not support file")
                        if (mActivity != null) {
                            cancellableTask?.showNotSupportDialog()
                        }
                    }
                    17 -> {
                        hideLoading()
                        FileLogger.warn(TAG, "The current device is connecting to other PC")
                        if (mActivity != null) {
                            cancellableTask?.showErrorDialog(2)
                        }
                    }
                    else -> {
                    }
                }
                // Runs for every result, including codes not listed, so the button never stays in
                // the connecting state.
                restoreConnectBtnStatus()
            }
        }
    }

    /**
     * Sizes the empty view to the space under the toolbar. Worked case: root 2000, toolbar 150,
     * path bar 100 with a 20 top margin and includePathBar false gives 2000 - 150 - 120 = 1730.
     * With true it gives 1850, because the hidden path bar's space goes to the empty view.
     */
    fun updateEmptyContainerHeight(includePathBar: Boolean) {
        context ?: return

        val rootViewHight = rootView?.measuredHeight ?: 0
        val toolbarHeight = toolbar?.measuredHeight ?: 0
        val pathBarHeight = pathBar?.measuredHeight ?: 0
        val pathBarMarginTop = (pathBar?.layoutParams as LinearLayout.LayoutParams).topMargin
        FileLogger.debug(
            TAG,
            "updateEmptyContainerHeight rootViewHight ${rootViewHight}, toolbarHeight ${toolbarHeight}, pathBarHeight ${pathBarHeight}, marginTop ${pathBarMarginTop}, includePathBar: $includePathBar"
        )
        var result = rootViewHight - toolbarHeight
        if (!includePathBar) {
            result -= (pathBarHeight + pathBarMarginTop)
        }
        FileLogger.debug(TAG, "updateEmptyContainerHeight result ${result}")
        // Applies only when the container uses ConstraintLayout params. Otherwise the layout
        // params become null.
        emptyContainer?.layoutParams =
            (emptyContainer?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                height = result
            }
    }

    /**
     * The operate controller's listener handles selection actions for this page, and it is null
     * before createViewModel.
     */
    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        return fileOperateController?.listener
    }

    /**
     * initToolbar keeps this instance instead of looking one up when the preview menu is enabled.
     */
    override fun setToolbar2(toolbar: COUIToolbar?) {
        this.toolbar = toolbar
    }

    /**
     * Requires both the activity and the service. It passes an empty id when deviceId is null.
     */
    fun connectDeviceOld() {
        val remoteDeviceApi: FileOperations? = LazyResolver.injectFactory<FileOperations>()
        val activity = getBaseActivity()
        if (activity != null && remoteDeviceApi != null) {
            remoteDeviceApi.openFile(activity, deviceId ?: "")
        }
    }

    /**
     * Only a MainCombineFragment or MainParentFragment parent is updated, and nothing happens
     * without a deviceId.
     */
    fun updateSideNavStatus(status: Int) {
        FileLogger.debug(TAG, "update sideNav status=$status")
        deviceId?.also { deviceId ->
            (parentFragment)?.also { parentFragment ->
                when (parentFragment) {
                    is MainCombineFragment -> parentFragment.updateRemoteDeviceStatus(deviceId, status)
                    is MainParentFragment -> parentFragment.updateRemoteDeviceStatus(deviceId, status)
                }
            }
        }
    }

    override fun getCurrentPath(): String {
        return fragmentViewModel?.positionModel?.value?.path ?: ""
    }

    // 显示密码弹窗
    fun showPasswordDialog(requestFocus: Boolean) {
        // A new builder and dialog are created on each call. The title fills the format string
        // with a second resource string.
        val activity: Context = context ?: return
        remoteDeviceHelper =
            AlertDialogBuilder(activity, R.style.COUIAlertDialog_CountEdit).apply {
                setTitle(
                    String.format(
                        getString(R.string.mac_modify_input_psw),
                        getString(R.string.oplus_interconnect)
                    )
                )
                // Both buttons get a null listener here. The positive button's click listener is
                // replaced after show, so a too-short password does not close the dialog.
                setPositiveButton(R.string.dialog_ok, null)
                setNegativeButton(R.string.alert_dialog_no, null)
                setCancelable(true)
            }
        alertDialog = remoteDeviceHelper!!.show()
        val button = alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        // The button stays disabled until ButtonEnableTextWatcher sees text.
        button?.isEnabled = false
        button?.setOnClickListener { onPasswordConfirmClick() }
        val inputView = alertDialog?.findViewById<COUIInputView>(R.id.input_first)
        inputView?.editText?.addTextChangedListener(ButtonEnableTextWatcher(button))
        // Focus and the soft keyboard are requested only when the caller asks.
        alertDialog?.takeIf { requestFocus }?.let { onInputDialogShow(it) }
    }

    /**
     * Fixes the button to the dimension's width and zeroes its start and end margins. The params
     * are assigned back so the change is laid out.
     */
    fun adjustButtonWidth(button: COUIButton?) {
        button?.also {
            it.layoutParams.width =
                it.context.resources.getDimension(R.dimen.fragment_primary_button_witch).toInt()

            val layoutParams = it.layoutParams as ViewGroup.LayoutParams
            val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
            marginLayoutParams?.marginStart = 0
            marginLayoutParams?.marginEnd = 0
            it.layoutParams = layoutParams
        }
    }

    // 输入框有内容时才允许点击确认按钮
    private class ButtonEnableTextWatcher(
        button: Button?
    ) : TextWatcher {
        /**
         * Held weakly so the watcher, attached to the dialog's text field, does not keep the
         * button alive.
         */
        private val btnRef = WeakReference(button)

        override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }

        /**
         * Only empty versus non-empty matters. Length rules are checked later in
         * onPasswordConfirmClick.
         */
        override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
            val btn = btnRef.get() ?: return
            btn.isEnabled = cs.toString().isNotEmpty()
        }
    }

    /**
     * 注册设备状态监听器，监听设备连接状态变化
     */
    fun registerDeviceStatusListener() {
        // The callback object is made only once, but it is handed to addListCallback on every call
        // of this method.
        if (deviceStatusListener == null) {
            deviceStatusListener = object : ListCallback {
                // Only updates are acted on. Loaded and removed lists are ignored.
                override fun onLoaded(list: List<DeviceState2>) {
                }

                override fun onRemoved(list: List<DeviceState2>) {
                }

                override fun onUpdated(list: List<DeviceState2>) {
                    // 取列表中最后一个与当前设备匹配的状态
                    val updateState =
                        list.findLast { it.deviceId != null && it.deviceId == deviceId }
                    updateState?.let {
                        // 根据设备最新状态同步页面状态
                        if (deviceStatus != 2 && it.state == 2) {
                            // The else-if chain syncs the page to the device's reported state. A
                            // switch to or from 2 wins first. Then 0 to 1, 1 to 0 and 3 to 0 are
                            // followed, and other pairs fall through to the link check.
                            applyPageState(2)
                        } else if (deviceStatus == 2 && it.state != 2) {
                            applyPageState(it.state)
                        } else if (deviceStatus == 0 && it.state == 1) {
                            applyPageState(1)
                        } else if (deviceStatus == 1 && it.state == 0) {
                            applyPageState(0)
                        } else if (deviceStatus == 3 && it.state == 0) {
                            applyPageState(0)
                        } else if (loadState == 1 && it.linkType == 2 && isDeviceConnectable()) {
                            // Worked case: with loadState 1 and an update whose linkType is 2 on a
                            // connect-capable device, loadState becomes 2, the device is
                            // disconnected, the page moves to 1, and a disconnect dialog is posted
                            // with the button shown as connecting.
                            loadState = it.linkType
                            Injector.injectFactory<FileOperations>()?.disconnect()
                            applyPageState(1)
                            handler.post {
                                showConnectingBtnStatus()
                                cancellableTask?.showDisconnectDialog { _, _ ->
                                    Injector.injectFactory<FileOperations>()?.disconnect()
                                    restoreConnectBtnStatus()
                                }
                            }
                        }
                        // This check is separate from the chain above. Worked case: with loadState
                        // 2, linkType 1 and status 1 or 3, a connect success is posted, and
                        // loadState becomes 1 even when the status was something else.
                        if (loadState == 2 && it.linkType == 1 && isDeviceConnectable()) {
                            if (deviceStatus == 1 || deviceStatus == 3) {
                                handler.post { onConnectSuccess() }
                            }
                            loadState = it.linkType
                        }
                    }
                }
            }
        }
        deviceStatusListener?.also {
            Injector.injectFactory<FileOperations>()?.addListCallback(it)
        }
    }

    /**
     * Keys are positions in the current file items. Multiple selection is allowed, and position
     * checks always pass.
     */
    fun createMultipleSelectionPredicate(): SelectionPredicates.SelectionPredicate<Int> {
        return object : SelectionPredicates.SelectionPredicate<Int> {
            override fun canSelectMultiple() = true

            override fun canSetStateForKey(key: Int, nextState: Boolean): Boolean {
                return canSetState(key, nextState)
            }

            override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
                return true
            }

            fun canSetState(key: Int, nextState: Boolean): Boolean {
                FileLogger.debugWithTag(
                    "CategoryRemoteFileFragment",
                    "canSetStateForKey key $key, nextState $nextState"
                )
                // Without a FileListState, or when the key has no item, the change is allowed.
                // Otherwise directories and paths containing emoji cannot change state.
                val state = fragmentViewModel?.selectionState?.value as? CategoryRemoteFileViewModel.FileListState
                state?.let {
                    val baseFile = it.fileItems.getOrNull(key)
                    FileLogger.debugWithTag(
                        "CategoryRemoteFileFragment",
                        "createMultiplesSelect baseFile=$baseFile",
                    )
                    return baseFile?.let { file ->
                        !TextPatterns.containsEmoji(file.path) && !file.isDir
                    }
                        ?: true
                }
                return true
            }
        }
    }

    /**
     * Clears the empty view and the preview. If isDataLoaded reports true, currentDir becomes the
     * device name and selection is left. Otherwise the home arrow is reset and the menu is
     * emptied.
     */
    fun resetPageState() {
        hideEmptyView()
        hideFilePreview()
        if (isDataLoaded()) {
            currentDir = deviceName
            fragmentViewModel?.setSelectionMode(1)
        } else {
            setNormalHomeDisplay(fragmentViewModel?.positionModel?.value?.path)
            toolbar?.run {
                menu?.clear()
            }
        }
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        filePreviewController = operate
    }

    /**
     * Reports hasShowEmpty, which is true after setEmptyVisibility until onPause.
     */
    override fun isSelectionMode(): Boolean {
        return hasShowEmpty
    }

    /**
     * The sort type is read with the remote sort key before the controller is built. The
     * controller reports results through FileOperatorListenerImpl with false.
     */
    override fun createViewModel(): CategoryRemoteFileViewModel {
        val viewModel = ViewModelProvider(this).get(CategoryRemoteFileViewModel::class.java)
        val type = SortPrefs.getSortType(
            MyApplication.appContext, SortRecordModeFactory.getRemoteMacKey()
        )
        fileOperateController = NormalFileOperateController(lifecycle, 1006, viewModel, type).also {
            it.setResultListener(FileOperatorListenerImpl(viewModel, false))
        }
        return viewModel
    }

    /**
     * Feeds the event to the scroll helper and reports whether it scrolled at the edge. It returns
     * false without a helper.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        dragHelper?.onDragEvent(event)
        return dragHelper?.scrollIfInEdge() ?: false
    }

    /**
     * 下载云端文件
     */
    fun downloadCloudFiles(fragment: ComponentActivity, list: List<*>, isDownload: Boolean) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "downloadCloudFile $list")
        val arrayList = ArrayList<Pair<String, Long>>()
        (list as List<BaseFileBean>).forEach {
            // Only non-directory RemoteFileBeans are sent, as pairs of originalPath and size.
            // Other items in the list are dropped.
            if (it is RemoteFileBean && !it.isDir) {
                arrayList.add(
                    Pair(
                        it.originalPath, it.size
                    )
                )
            }
        }
        // Worked case: tapping one file (isDownload true) uses 79. Downloading 2 selected files
        // from the navigation bar uses 78, and 1 selected file uses 79.
        CategoryRemoteDeviceApi.startFileSelection(
            fragment,
            deviceId.orEmpty(),
            arrayList,
            if (isDownload || arrayList.size == 1) 79 else 78
        )
    }

    /**
     * Returns the guide to its idle look: the connect text, an enabled button and an enabled
     * password box. It also stops the alpha animation.
     */
    fun restoreConnectBtnStatus() {
        FileLogger.infoWithTag("CategoryRemoteFileFragment", "restoreConnectBtnStatus deviceStatus=$deviceStatus")
        if (deviceStatus == 1 || deviceStatus == 3) {
            emptyTitleView?.setText(FileManagerStringIds.device_can_be_connected)
        }
        // saveConnectingStatus(false) also turns status 3 back into 1.
        if (deviceStatus == 3) {
            saveConnectingStatus(false)
        }
        connectButton?.isEnabled = true
        connectButton?.setText(FileManagerStringIds.connect)
        setPasswdInputBoxEnable(true)
        if (inputMode != 1) {
            applyEnabledTextColor()
        }
        stopConnectingAnimation()
    }

    fun permissionSuccess() {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "permissionSuccess onResumeLoadData")
        onResumeLoadData()
    }

    fun getPasswordTextColor(): Int {
        return loadStateLazy.value
    }

    /**
     * Worked case: with status 3 and connecting false, the status becomes 1 and the device's map
     * entry is set to false. With connecting true, the status is left alone and the entry becomes
     * true.
     */
    fun saveConnectingStatus(connecting: Boolean) {
        if (deviceStatus == 3 && !connecting) {
            deviceStatus = 1
        }
        deviceId?.let {
            FileLogger.debugWithTag("CategoryRemoteFileFragment", "save status connecting, deviceId=$it $connecting")
            RemoteDeviceManager.deviceStatusMap[it] = connecting
        }
    }

    /**
     * Returns false in scan mode 1 or when no side-navigation controller can be built. Otherwise
     * it returns true, starting the open or close animation only if one is not already running.
     */
    override fun toggleSearchMode(isSearch: Boolean): Boolean {
        if (fragmentViewModel?.scanModeLiveData?.value == 1) {
            return false
        }
        initSideNavigationController()
        if (drawerHelper == null) {
            return false
        }
        return if (drawerHelper?.isRunning() == true) {
            true
        } else {
            // Passes the screen width and the side bar's drawer width, which is 0 without a side
            // bar.
            drawerHelper?.doOpenOrCloseAnim(
                isSearch,
                ViewUtils2.getScreenSize(activity).x,
                baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0,
                3
            )
            true
        }
    }

    fun getDeviceCodeTextColor(): Int {
        return pageLazy.value
    }

    /**
     * Also persists the flag per device, so onAttach restores it next time. Setting true blanks
     * the password card and disables connect.
     */
    fun saveEmptyPasswdStatus(isEmpty: Boolean) {
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "saveEmptyPasswdStatus deviceId=$deviceId emptyStatus=$isEmpty"
        )
        emptyPasswordPassed = isEmpty
        if (isEmpty) {
            connectButton?.isEnabled = false
            passwordInputView?.editText?.setText("")
        } else {
            connectButton?.isEnabled = true
        }
        context?.let {
            PreferencesUtils.putBoolean(it, buildEmptyPasswordKey(deviceId), isEmpty)
        }
    }

    fun getDisabledTextColor(): Int {
        return sortPopupLazy.value
    }

    /**
     * Disables connect and the password box and shows the connecting text. The alpha animation
     * runs until restoreConnectBtnStatus or onDestroyView stops it.
     */
    fun showConnectingBtnStatus() {
        connectButton?.isEnabled = false
        connectButton?.setText(FileManagerStringIds.connecting)
        setPasswdInputBoxEnable(false)
        if (inputMode != 1) {
            applyDisabledTextColor()
        }
        startConnectingAnimation()
    }

    fun getDeviceCodeByChunk(): String {
        val operations = Injector.injectFactory<FileOperations>()
        val id = deviceId
        // Worked case: "123456789" becomes "123 456 789", and "12345" becomes "123 45". It returns
        // empty without an id, without the service, or when getPath returns null.
        if (id != null && operations != null) {
            // 设备码每三位一组，以空格分隔显示
            return operations.getPath(id)?.chunked(3)?.joinToString(" ") ?: ""
        }
        return ""
    }

    fun applyEnabledTextColor() {
        deviceCodeInputView?.editText?.setTextColor(getDeviceCodeTextColor())
        passwordInputView?.editText?.setTextColor(getPasswordTextColor())
    }

    /**
     * Worked case: id "abc" gives "abc-REMOTE_EMPTY_PASSED_STATUS". A null id gives
     * "null-REMOTE_EMPTY_PASSED_STATUS".
     */
    fun buildEmptyPasswordKey(deviceId: String?): String {
        return "$deviceId-REMOTE_EMPTY_PASSED_STATUS"
    }

    fun applyDisabledTextColor() {
        deviceCodeInputView?.editText?.setTextColor(getDisabledTextColor())
        passwordInputView?.editText?.setTextColor(getDisabledTextColor())
    }

    fun onPathChanged(path: String, state: Int) {
    }

    fun setPasswdInputBoxEnable(enable: Boolean) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "setPasswdInputBoxEnable $enable")
        passwdInputBox?.isEnabled = enable
    }

    /**
     * In scan mode 1 (or unknown) the rows are rebound. The path bar and sort entry margins are
     * reapplied in every mode.
     */
    override fun dismissDialogs() {
        if ((fragmentViewModel?.scanModeLiveData?.value ?: 1) == 1) {
            adapter?.notifyDataSetChanged()
        }
        pathBar?.refreshPathMargins()
        sortEntryView?.applyMargins()
    }

    /**
     * Maps a path-bar segment to the view model's path stack, which counts from its end. Worked
     * case: a stack of 4 with index 0 reads item 3. Index 4 gives -1, so the raw segment is used.
     */
    fun getPathSegmentText(pathShowString: String, separateList: Array<String>, index: Int): String {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "getPathHelperShowString wholePath $pathShowString, separateList ${separateList.contentToString()}, index $index")
        val indexPath = fragmentViewModel?.pathHelper?.let {
            it.getStackSize() - (index + 1)
        }
        val indexSize = fragmentViewModel?.pathHelper?.getStackSize()
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "getPathHelperShowString indexSize $indexSize, pathInfoIndex $indexPath")
        return if (indexPath != null && indexPath >= 0) {
            val pathInfo = fragmentViewModel?.pathHelper?.getStackItem(indexPath)
            val showText = pathInfo?.extra.orEmpty()
            // An item without extra text also falls back to the raw segment name.
            showText.ifEmpty {
                val text = separateList[index]
                text
            }
        } else {
            val result = separateList[index]
            FileLogger.debugWithTag("CategoryRemoteFileFragment", "getPathHelperShowString pathInfoIndex $indexPath null or < 0, use orginal path $result")
            result
        }
    }

    

    /**
     * Connects with the default empty password. Views with other ids are ignored.
     */
    private val connectClickListener = View.OnClickListener {
        if (it?.id == R.id.connect_button) {
            connectDevice()
        }
    }

    /**
     * The same listener instance is reused on later calls. onDestroy removes it from the root
     * view.
     */
    fun installInsetsListener() {
        if (insetsListener == null) {
            insetsListener = View.OnApplyWindowInsetsListener { v, windowInsets ->
                applyButtonInsets(v, windowInsets)
            }
        }
        rootView?.setOnApplyWindowInsetsListener(insetsListener)
    }

    override fun asFragment(): Fragment {
        return this
    }

    override fun isDataLoaded(): Boolean {
        return fragmentViewModel?.isSelectMode() ?: false
    }

    /**
     * Restores the file-list header. The toolbar title takes toolbarTitle.
     */
    fun hideDeviceConnectGuideLayout() {
        FileLogger.d(TAG, "hideDeviceConnectGuideLayout")
        guideLayout?.visibility = View.GONE
        toolbar?.title = toolbarTitle
        sortEntryView?.visibility = View.VISIBLE
        pathBar?.visibility = View.VISIBLE
    }

    override fun getLayoutResId(): Int {
        return R.layout.remote_file_list_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return R.id.common_permission_empty
    }

    /**
     * Finds the on-screen item views of the dragged beans. Beans not in the list, or whose rows
     * have no view holder, are skipped. It returns null without a file list.
     */
    override fun getFileList(): ArrayList<View>? {
        val fileList = DragUtils.dragFileList
        val dragViews = ArrayList<View>()
        val dataList = fragmentViewModel?.selectionState?.value?.fileList ?: return null
        val dataSize = dataList.size
        fileList?.forEach { fileBean ->
            val position = dataList.indexOf(fileBean)
            if (position >= 0 && position < dataSize) {
                val viewHolder = recyclerView?.findViewHolderForAdapterPosition(position)
                viewHolder?.itemView?.let {
                    dragViews.add(it)
                }
            }
        }
        return dragViews
    }

    fun onFileRenamed(newName: String, to: Long) {
    }

    fun hideRemoteEdit() {
        dialogContentView?.setVisibility(View.INVISIBLE)
    }

    fun getRenamedFileName(newName: String, file: BaseFileBean): String {
        return ""
    }

    /**
     * 展示连接新设备的dialog
     */
    fun showConnectNewDeviceDialog(context: Context, deviceCodeName: String) {
        val title = MyApplication.getContext().resources.getString(FileManagerStringIds.connect_new_device_title, deviceName)
        val message = MyApplication.getContext().resources.getString(FileManagerStringIds.connect_new_device_msg, deviceCodeName)
        // A bottom-anchored dialog. Its connect button calls connectDevice with the default empty
        // password.
        AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(context))
            .setTitle(title)
            .setMessage(message)
            .setOnCancelListener { dialog -> dialog.dismiss() }
            .setPositiveButton(FileManagerStringIds.connect) { _, _ -> connectDevice() }
            .setNegativeButton(FileManagerStringIds.alert_dialog_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun createPermissionEmptyView(group: ViewGroup?) {
        super.createPermissionEmptyView(group)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * Rebinds only the rows of beans being dragged, found by their index in the current list. It
     * stops early when there is no list or no drag list.
     */
    override fun showLoading() {
        val fileList = DragUtils.dragFileList
        val dataSize = fragmentViewModel?.selectionState?.value?.fileList?.size ?: return
        val dataList = fragmentViewModel?.selectionState?.value?.fileList ?: return
        for (fileBean in fileList ?: return) {
            val position = dataList.indexOf(fileBean)
            if (position in 0 until dataSize) {
                adapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Saves the mode into the arguments so onAttach restores it. In selection mode the home button
     * becomes a cancel icon.
     */
    override fun setEditable(editable: Boolean) {
        isEditMode = editable
        arguments?.putBoolean("childdisplay", this.isEditMode)
        toolbar?.let {
            updateSettingMenuItem(it, !isEditMode)
            updateEditMenuItem(it, isEditMode)
        }
        getBaseActivity()?.supportActionBar?.let { actionBar ->
            if (fragmentViewModel?.isSelectMode() == true) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeAsUpIndicator(SnackBarDrawables.coui_menu_ic_cancel)
            } else {
                setNormalHomeDisplay(fragmentViewModel?.positionModel?.value?.path)
            }
        }
    }

    /**
     * Only resets the drag helper's Y position. The menu is rebuilt through refreshMenu.
     */
    override fun refreshToolbar() {
        dragHelper?.resetDragY()
    }

    /**
     * Hides the account cards and the remote edit view, and still enables the connect button.
     */
    fun hideAccountInputBox() {
        contentLayout?.visibility = View.GONE
        hideRemoteEdit()
        connectButton?.isEnabled = true
    }

    /**
     * Ends the preview selection only when its menu is enabled, and then hides the preview item.
     * It does nothing without a preview controller.
     */
    fun hideFilePreview() {
        filePreviewController?.let { controller ->
            if (controller.isMenuEnabled()) {
                controller.onSelectionEnd()
            }
            toolbar?.menu?.findItem(IdResources.actionbar_preview)?.isVisible = false
        }
    }

    /**
     * Makes both cards read-only and sets their positions in the group as 1 and 3. The password
     * card opens the password dialog when tapped.
     */
    fun initAccountInputViews() {
        usernameInputView?.let { inputView ->
            val card = inputView.findViewById<View>(R.id.single_card)
            if (card is COUIInputListSelectedItemLayout) {
                card.setPositionInGroup(1)
                card.setBackgroundColor(ColorUtils.getAttrColor(card.context, ColorRes.couiColorContainer4))
            }
            inputView.editText?.let { editText ->
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
                editText.isCursorVisible = false
                editText.setTextColor(getDeviceCodeTextColor())
                editText.setHintTextColor(getDisabledTextColor())
            }
        }
        passwordInputView?.let { inputView ->
            val card = inputView.findViewById<View>(R.id.single_card)
            if (card is COUIInputListSelectedItemLayout) {
                contentView = card
                card.setPositionInGroup(3)
                card.setBackgroundColor(ColorUtils.getAttrColor(card.context, ColorRes.couiColorContainer4))
                card.setOnClickListener { showPasswordDialog(true) }
            }
            inputView.editText?.let { editText ->
                // 密码以掩码形式显示，且输入框本身不可编辑
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
                editText.isClickable = false
                editText.isLongClickable = false
                editText.isCursorVisible = false
                editText.isEnabled = false
                editText.setTextColor(getPasswordTextColor())
                editText.setHintTextColor(getDisabledTextColor())
            }
        }
        val deviceCode = getDeviceCodeByChunk()
        usernameInputView?.editText?.setText(deviceCode)
        // The password card shows a fixed mask of eight stars, not the stored password. It is
        // blank after an empty-password save.
        if (!emptyPasswordPassed) {
            passwordInputView?.editText?.setText("********")
        } else {
            passwordInputView?.editText?.setText("")
        }
        // A connection already pending when the cards are built keeps showing as connecting.
        if (deviceStatus == 3) {
            showConnectingBtnStatus()
        }
    }

    /**
     * Shows the connect guide for statuses 1 and 3 and hides the list header and the list. The
     * list is only made invisible so that its layout is kept.
     */
    fun showDeviceConnectable() {
        FileLogger.d(TAG, "showDeviceConnectable")
        DownloadViewModel.resetSavePath()
        updateDeviceConnectGuide(needConnect = true)
        toolbar?.title = deviceName

        val summary = MyApplication.getContext().resources.getString(FileManagerStringIds.device_connected_tips, deviceName)

        emptyImage?.setImageResource(Drawables.ic_remote_device_connectable)
        emptyTitleView?.setText(FileManagerStringIds.device_can_be_connected)
        emptySummaryView?.text = summary

        // With connect support the hint is hidden. Otherwise it is given text and opens the
        // new-device dialog with the chunked device code.
        if (isDeviceConnectable()) {
            emptyHintView?.visibility = View.GONE
        } else {
            emptyHintView?.setText(FileManagerStringIds.connect_now)
            emptyHintView?.setOnClickListener { v -> showConnectNewDeviceDialog(v.context, getDeviceCodeByChunk()) }
        }

        sortEntryView?.visibility = View.GONE
        pathBar?.visibility = View.GONE
        fragmentRecyclerView?.visibility = View.INVISIBLE
    }

    /**
     * Shows the offline guide. The hint opens the instructions, the account cards are hidden, and
     * the connect button is made invisible while keeping its space.
     */
    fun showDeviceOffline() {
        FileLogger.d(TAG, "showDeviceOffline")
        updateDeviceConnectGuide(false)
        toolbar?.title = deviceName
        val summary = MyApplication.getContext().resources.getString(
            FileManagerStringIds.device_offline_help_tips,
            MyApplication.getContext().resources.getString(FileManagerStringIds.oplus_interconnect)
        )

        emptyImage?.setImageResource(Drawables.ic_remote_device_offline)
        emptyTitleView?.setText(FileManagerStringIds.device_offline)
        emptySummaryView?.text = summary
        emptyHintView?.visibility = View.VISIBLE
        emptyHintView?.setText(FileManagerStringIds.use_instruction)
        emptyHintView?.setOnClickListener { startInstructionActivity() }
        hideAccountInputBox()
        connectButton?.visibility = View.INVISIBLE

        sortEntryView?.visibility = View.GONE
        pathBar?.visibility = View.GONE
        fragmentRecyclerView?.visibility = View.INVISIBLE
    }

    fun updateDeviceConnectGuide(needConnect: Boolean) {
        // Once built, the guide is just shown again, and the button is synced to status 3 or to
        // idle.
        if (guideLayout != null) {
            FileLogger.d(TAG, "initDeviceConnectGuideLayout had initialized deviceStatus=$deviceStatus")
            guideLayout?.setVisibility(View.VISIBLE)
            if (deviceStatus == 3) {
                showConnectingBtnStatus()
            } else {
                restoreConnectBtnStatus()
            }
        } else {
            // First call: the stub is inflated and the status views are looked up. The account
            // views are looked up only with connect support, so without it connectButton stays
            // null and the connect calls below do nothing.
            val rootView = deviceConnectGuideStub?.inflate()
            guideLayout = rootView?.findViewById(R.id.remote_device_connect_guide_layout)
            emptyImage = guideLayout?.findViewById(R.id.device_icon)
            emptyTitleView = guideLayout?.findViewById(R.id.connect_status)
            emptySummaryView = guideLayout?.findViewById(R.id.status_des)
            emptyHintView = guideLayout?.findViewById(R.id.guide_tv)
            buttonPrimary = guideLayout?.findViewById(R.id.refresh_button)
            if (isDeviceConnectable()) {
                connectButton = guideLayout?.findViewById(R.id.connect_button)
                usernameInputView = guideLayout?.findViewById(R.id.device_code)
                passwordInputView = guideLayout?.findViewById(R.id.device_passwd)
                dialogContentView = guideLayout?.findViewById(R.id.remote_edit)
                contentLayout = guideLayout?.findViewById(R.id.account_input_box_container)
                // The cards are filled once they are looked up: the device code and the masked password.
                initAccountInputViews()
                // Posted so the window insets are current. The keyboard stays shown only if the
                // IME is visible and the password field has focus, and otherwise it is hidden.
                rootView?.post(fun() {
                    val decorView = activity?.window?.decorView ?: return
                    val isShow = decorView.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) == true
                    val contentEdit = passwordInputView?.editText
                    val imm = contentEdit?.context?.getSystemService(InputMethodManager::class.java)
                    if (isShow && contentEdit?.isFocused == true) imm?.showSoftInput(contentEdit, 0) else imm?.hideSoftInputFromWindow(decorView.windowToken, 0)
                })
            }
            buttonPrimary?.setOnClickListener { onRetryConnect() }
            connectButton?.setOnClickListener(connectButtonListener)
            adjustButtonWidth(buttonPrimary)
            updateBottomButtonMargin(buttonPrimary)
            adjustButtonWidth(connectButton)
            updateBottomButtonMargin(connectButton)
        }
        // A connectable page swaps the retry button for connect. guideMode 1 hides the account
        // cards, and any other mode shows them through showConnectingState.
        if (needConnect) {
            buttonPrimary?.visibility = View.INVISIBLE
            connectButton?.setVisibility(View.VISIBLE)
            if (guideMode == 1) {
                hideAccountInputBox()
            } else {
                showConnectingState()
            }
        } else {
            // The offline page shows retry and hides connect and the account cards.
            buttonPrimary?.visibility = View.VISIBLE
            connectButton?.setVisibility(View.INVISIBLE)
            hideAccountInputBox()
        }
    }

    /**
     * Called when an operation returns paths. Types 5 and 10 skip the reload. Type 12 on a regular
     * operation keeps selection mode, and any other type leaves it before reloading.
     */
    override fun updateItems(operateType: Int, fileList: List<*>?) {
        activity?.let {
            fileOperateController?.onSelectPathReturn(it, operateType, fileList?.filterIsInstance<String>())
        }
        if (operateType != 5 && operateType != 10) {
            if (fileOperateController?.getIsRegularOperate() != true || operateType != 12) {
                fragmentViewModel?.setSelectionMode(1)
            }
            fragmentViewModel?.reloadData()
        }
    }

    fun getDeviceStatus(): Int {
        return deviceStatus
    }

    /**
     * The menu exists only while connected, and its items are synced from the fields.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (this.deviceStatus != 2) return
        inflater.inflate(R.menu.remote_file_menu, menu)
        val toolbar = this.toolbar
        if (toolbar != null) {
            updateScanModeMenuIcon(toolbar)
            this.updateSettingMenuItem(toolbar, !this.isEditMode)
            this.updateEditMenuItem(toolbar, this.isEditMode)
        }
    }

    /**
     * Reads the page state from the arguments and returns early without them, so the defaults
     * stay. An empty device id or name falls back to the current device.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = getActivity()
        if (activity != null) {
            this.baseActivity = getActivity() as BaseVMActivity
            val arguments = getArguments() ?: return
            this.currentDir = arguments.getString("CurrentDir")
            this.isInitialLoad = arguments.getBoolean("loaddata", false)
            this.isEditMode = arguments.getBoolean("childdisplay", false)
            this.deviceId = arguments.getString("P_REMOTE_DEVICE_ID", "")
            if (this.deviceId.isNullOrEmpty()) {
                this.deviceId = RemoteDeviceManager.getCurrentDevice()?.deviceId
            }
            this.deviceName = arguments.getString("P_REMOTE_DEVICE_NAME", "")
            if (this.deviceName.isNullOrEmpty()) {
                this.deviceName = RemoteDeviceManager.getCurrentDevice()?.deviceName
            }
            this.deviceStatus = arguments.getInt("P_REMOTE_DEVICE_STATUS", 0)
            // Stable ids are turned on before the adapter is attached to the list in initData.
            this.adapter = RemoteFileAdapter(activity, lifecycle).apply { setHasStableIds(true) }
            this.fromDetail = arguments.getBoolean("fromDetail")
            // The display name is kept only when the device is not yet connected.
            if (this.deviceStatus != 2) {
                this.displayDeviceName = this.deviceName
            }
            this.guideMode = arguments.getInt("P_REMOTE_DEVICE_SAME_ACCOUNT", 2)
            val emptyPasswordKey = buildEmptyPasswordKey(this.deviceId)
            // Restores the per-device empty-password flag that saveEmptyPasswdStatus wrote.
            this.emptyPasswordPassed = PreferencesUtils.getBoolean(context, emptyPasswordKey, false)
            AppLog.debugWithTag(
                "CategoryRemoteFileFragment",
                "onAttach mCurrentPath " + this.currentDir + ", mNeedLoadData " + this.isInitialLoad +
                    ", isChildDisplay " + this.isEditMode + ", deviceId " + this.deviceId +
                    ", isFromDetail " + this.fromDetail + ", deviceStatus " + this.deviceStatus +
                    ", deviceIsSameAccount=" + this.guideMode + " isEmptyPasswd=" + this.emptyPasswordPassed
            )
        }
    }

    /**
     * Clears the listeners that hold this fragment: the path bar, side navigation, the
     * device-status callback and the insets listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        val browserPathBar = this.pathBar
        if (browserPathBar != null) {
            browserPathBar.setPathChangeListener(null)
        }
        val sideNavigationGridController = this.drawerHelper
        if (sideNavigationGridController != null) {
            sideNavigationGridController.destroy()
        }
        this.drawerHelper = null
        this.unregisterRemoteDeviceStatusListener()
        this.rootView?.setOnApplyWindowInsetsListener(null)
    }

    override fun onDestroyView() {
        AppLog.infoWithTag("CategoryRemoteFileFragment", "onDestroyView")
        val remoteViewModel = this.fragmentViewModel
        if (remoteViewModel != null) {
            // The view model frees its directory state while the view owner is still valid. Super
            // runs last.
            remoteViewModel.releaseDir(getViewLifecycleOwner(), MyApplication.getContext())
        }
        this.mFolderTransformAnimator.clearSkipChecker()
        val loadTask = this.fileLoadTask
        loadTask?.cancel()
        stopConnectingAnimation()
        super.onDestroyView()
    }

    /**
     * Builds slide and drag selection on the list. Any Throwable from the builder is logged and
     * selection is left unset.
     */
    override fun initSelectionTracker() {
        val recyclerView = this.fragmentRecyclerView
        if (recyclerView == null) {
            AppLog.warnWithTag("CategoryRemoteFileFragment", "initSelectionTracker error: mRecyclerView is null")
            return
        }
        recyclerView.mIsSupportDragSlide = true
        try {
            val keyProvider = DefaultKeyProvider(recyclerView)
            val detailsLookup = DefaultDetailsLookup(recyclerView)
            val builder = RecycleSelectionBuilder(CategoryRemoteFileFragment::class.java.name, recyclerView, DragSelectionDelegate(this.fragmentViewModel), keyProvider, detailsLookup)
            builder.withSlideSelection(true)
            builder.withSlideSelectionStateListener(recyclerView)
            builder.withOnDragStartListener(this)
            builder.withOnItemClickListener(this)
            // Directories and paths with emoji are refused by this predicate, so they never become
            // part of a selection.
            builder.withSelectionPredicates(this.createMultipleSelectionPredicate())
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
        this.rootView = view.findViewById<ViewGroup>(R.id.coordinator_layout)
        val previewController = this.filePreviewController
        // The root's top padding is adjusted only when the preview menu is not enabled.
        if (previewController == null || !previewController.isMenuEnabled()) {
            val root = this.rootView
            if (root != null) {
                root.setPadding(root.getPaddingLeft(), com.garberex.appcompat.panel.m_2.l(this.context), root.getPaddingRight(), root.getPaddingBottom())
            }
        }
        this.pathBar = view.findViewById<BrowserPathBar>(R.id.path_bar)
        this.fastScroller = view.findViewById<RecyclerViewFastScroller>(R.id.fastScroller)
        this.fragmentRecyclerView = view.findViewById<FileManagerRecyclerView>(R.id.recycler_view)
        this.emptyContainer = view.findViewById<FrameLayout>(R.id.empty_container)
        val recyclerView = this.fragmentRecyclerView
        // The animator needs the recycler view, so it stays null when the layout has none.
        val layoutAnimator = if (recyclerView != null) RecyclerLayoutAnimator(recyclerView) else null
        this.deviceHelper = layoutAnimator
        this.initToolbar()
        this.sortEntryView = view.findViewById(com.velvatra.common.R.id.sort_entry_view)
        val sortView = this.sortEntryView
        if (sortView != null) {
            sortView.setDefaultOrder(SortRecordModeFactory.getRemoteMacKey())
        }
        val sortClickView = this.sortEntryView
        if (sortClickView != null) {
            val fragment = this
            val onClickListener = View.OnClickListener { clickedView ->
                fragment.onSortClick()
            }
            sortClickView.setClickSortListener(onClickListener)
        }
        // The stub is stored before choosing a page, because the offline and connectable pages
        // inflate it.
        this.deviceConnectGuideStub = view.findViewById(R.id.device_connect_guide)
        // Status 1 or 3 shows the connect guide, and status 0 shows the offline notice and asks
        // for a fresh status. Any other value, such as 2, does neither.
        if (this.deviceStatus != 1 && this.deviceStatus != 3) {
            if (this.deviceStatus == 0) {
                this.showDeviceOffline()
                this.refreshRemoteDeviceStatus()
            }
        } else {
            this.showDeviceConnectable()
        }
        // Created after the page choice. It wraps the list from getRecyclerView.
        this.dragHelper = DragScrollHelper(this.getRecyclerView())
        this.installInsetsListener()
    }

    /**
     * Opens a path chosen from outside the page. When its parent is the shown folder, the first
     * visible position is saved as pending path info for the view model.
     */
    override fun showMessage(path: String) {
        val parent = File(path).getParent()
        val currentPath = this.fragmentViewModel?.positionModel?.getValue()?.path
        if (parent == currentPath) {
            val remoteFileBean = RemoteFileBean()
            remoteFileBean.path = path
            remoteFileBean.localType = 2
            remoteFileBean.selected = true
            this.fragmentViewModel?.pendingPathInfo = app.browse.path.FilePathHelper.PathInfo(path,
                gridLayoutManager?.findFirstVisibleItemPosition() ?: 0, 0)
        }
        // The path is stored before opening so that later checks of currentDir see the new value.
        this.currentDir = path
        // The view model is told last, so it sees the stored currentDir.
        fragmentViewModel?.setCurrentFromOtherSide(path)
    }

    /**
     * Shows the remote edit view that hideRemoteEdit makes invisible.
     */
    fun showLoadingView() {
        val contentView = this.dialogContentView
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE)
        }
    }

    override fun onViewReady() {
        val recyclerView = this.fragmentRecyclerView
        if (recyclerView != null) {
            recyclerView.resetScrollPosition()
        }
    }

    fun setEmptyVisibility(errorCode: Int?) {
        // A null code falls back to the error code of the current file list state.
        val effectiveCode = if (errorCode == null) {
            (this.fragmentViewModel?.selectionState?.getValue() as? CategoryRemoteFileViewModel.FileListState)?.errorCode
        } else {
            errorCode
        }
        AppLog.debugWithTag("CategoryRemoteFileFragment", "showEmptyView errorCode: $effectiveCode, inputErrorCode $errorCode")
        var shouldHideHeader = false
        if (effectiveCode != null) {
            val stateChecks = StateChecks.INSTANCE
            val isCode8 = stateChecks.isCode8(effectiveCode)
            val isPrimaryGroup = stateChecks.isPrimaryGroup(effectiveCode)
            val isCode9 = stateChecks.isCode9(effectiveCode)
            val isCode14 = stateChecks.isCode14(effectiveCode)
            // Codes in any of these four groups hide the path bar and let the empty view take its
            // space.
            if (isCode8 || isPrimaryGroup || isCode9 || isCode14) {
                shouldHideHeader = true
            }
        }
        val recyclerView = this.fragmentRecyclerView
        if (recyclerView != null) {
            // Sizes need a finished layout. Otherwise a one-shot layout listener applies the
            // height and the file count later.
            if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested()) {
                this.updateEmptyContainerHeight(shouldHideHeader)
                this.sortEntryView?.setCountText(this.fragmentViewModel?.getRealFileSize() ?: 0)
            } else {
                recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        view.removeOnLayoutChangeListener(this)
                        this@CategoryRemoteFileFragment.updateEmptyContainerHeight(shouldHideHeader)
                        this@CategoryRemoteFileFragment.sortEntryView?.setCountText(this@CategoryRemoteFileFragment.fragmentViewModel?.getRealFileSize() ?: 0)
                    }
                })
            }
        }
        val sortView = this.sortEntryView
        if (sortView != null) {
            sortView.setVisibility(View.GONE)
        }
        val browserPathBar = this.pathBar
        if (shouldHideHeader) {
            if (browserPathBar != null) {
                browserPathBar.setVisibility(View.GONE)
            }
        } else {
            if (browserPathBar != null) {
                browserPathBar.setVisibility(View.VISIBLE)
            }
        }
        val listView = this.fragmentRecyclerView
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE)
        }
        // This flag makes onResume skip its empty-list check.
        this.hasShowEmpty = true
        this.hideFilePreview()
    }

    fun onPreviewClosed() {
    }

    /**
     * Picks the empty page for a load result. Worked case: a null or zero code gives an empty
     * folder, code group 8 gives the network page, 14 gives a password error, the primary group
     * and 9 give load failed, and the rest give an empty folder.
     */
    fun handleLoadError(errorCode: Int?) {
        if (errorCode != null) {
            val stateChecks = StateChecks.INSTANCE
            if (stateChecks.isCodeZero(errorCode)) {
                this.showNormalEmptyFile()
            } else {
                val isCode8 = stateChecks.isCode8(errorCode)
                val isPrimaryGroup = stateChecks.isPrimaryGroup(errorCode)
                val isCode9 = stateChecks.isCode9(errorCode)
                val isCode14 = stateChecks.isCode14(errorCode)
                if (isCode8) {
                    this.showNetWorkError()
                } else if (!isPrimaryGroup && !isCode9) {
                    // The password error uses the dialog version with connect support, and the
                    // empty-page version without it.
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

    /**
     * Shows the failure animation with a retry button whose action depends on the error code, then
     * leaves selection mode.
     */
    fun showLoadFailed(errorState: Int) {
        AppLog.debugWithTag("CategoryRemoteFileFragment", "showLoadFailed")
        val context = this.context
        val layout = this.emptyContainer
        if (context != null && layout != null) {
            this.mFileEmptyController.showEmptyState(context, layout, "load_failed_light.json", com.velvatra.common.R.string.load_fail_please_retry)
            val string = context.getString(com.velvatra.common.R.string.retry_string)
            val fragment = this
            val onClickListener = View.OnClickListener { view ->
                fragment.onLoadFailedRetry(errorState)
            }
            this.mFileEmptyController.setEmptyButton(0, string, onClickListener)
        }
        this.collapseAll()

    }

    /**
     * Shows the account cards. A non-connecting status shows the edit view and status 3 hides it.
     * An empty-password device keeps connect disabled.
     */
    fun showConnectingState() {
        val layout = this.contentLayout
        if (layout != null) {
            layout.setVisibility(View.VISIBLE)
        }
        if (this.deviceStatus != 3) {
            this.showLoadingView()
        } else {
            this.hideRemoteEdit()
        }
        if (this.emptyPasswordPassed) {
            val button = this.connectButton
            if (button != null) {
                button.setEnabled(false)
            }
        }
    }

    /**
     * Runs on the activity's main-dispatcher scope. It enables navigation when something is
     * selected and no drag is running, and passes whether any selected file is flagged.
     */
    override fun saveState() {
        val activity = getActivity()
        if (activity != null) {
            activity.lifecycle.coroutineScope.launch(Dispatchers.Main) {
                val selectedList = this@CategoryRemoteFileFragment.fragmentViewModel?.getSelectedItems()
                val size = selectedList?.size ?: 0
                val controller = this@CategoryRemoteFileFragment.baseActivity as? NavigationItemController
                controller?.setNavigateItemAble(size > 0 && !DragUtils.isDragInProgress, FileUtils2.hasFlaggedFile(selectedList))
            }
        }
    }

    override fun onDragStart(e: MotionEvent): Boolean {
        // The dragging flag is set before the in-progress check.
        MacDragUtil.MacDragState.isDragging = true
        FileLogger.d(TAG, "onDragStart dragging:$DragUtils.isDragging")
        DragUtils.apply {
            if (this.isDragInProgress) {
                return false
            }
        }
        // A new drag cancels the previous scanner before the drag is prepared on a posted
        // runnable.
        dragDropScanner?.cancel(true)
        fragmentRecyclerView?.findChildViewUnder(e.x, e.y)?.also { view ->
            var result = true
            fragmentRecyclerView?.post {
                val started = Ref.BooleanRef().apply { element = true }
                onDragStart(view, started, e)
                result = started.element
            }
            return result
        }
        return false
    }

    /**
     * Acts only in normal mode (1) and when clicks are not too fast. A click is reported as
     * consumed in every case.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val fileListModel = fragmentViewModel?.selectionLiveData?.value
        if (fileListModel != null && fileListModel.modelState.listModel.value == 1 &&
            !FileManagerUtils.isClickTooFastAt(101)
        ) {
            val baseFileBean = fileListModel.keyMap[item.selectionKey] as? BaseFileBean
            FileLogger.d(TAG, "onItemClick baseFile=$baseFileBean")
            if (baseFileBean == null) {
                return true
            }
            // A bean marked selected is opened through onDirClick with the first visible position
            // and its offset from the top padding.
            if (baseFileBean.isSelected) {
                val rv = fragmentRecyclerView
                if (rv != null) {
                    val paddingTop = rv.paddingTop
                    val firstVisibleItemPosition = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
                    val offset = (gridLayoutManager?.findViewByPosition(firstVisibleItemPosition)?.top ?: paddingTop) -
                        paddingTop
                    fragmentViewModel?.onDirClick(
                        baseActivity, baseFileBean, firstVisibleItemPosition, offset
                    )
                }
            } else {
                // Other beans go to the preview controller first. If it does not take them, the
                // bean is downloaded as a single file, which uses request code 79.
                val dispatched = filePreviewController?.onMenuActionSelected(
                    baseFileBean,
                    fragmentViewModel?.extraLiveData
                ) ?: false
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
        // Too-fast clicks return false without acting.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }
            // Global search starts from the view model's current path.
            R.id.actionbar_search -> {
                Injector.injectFactory<GlobalSearchLauncher>()?.apply {
                    startGlobalSearch(
                        baseActivity, 1010000,
                        null,
                        this@CategoryRemoteFileFragment.fragmentViewModel?.positionModel?.value?.path
                    )
                }
                OptimizeStatisticsUtil.reportPageSearch("phone_storage")
                TrackingUtils.reportPageExposure(activity, "", "search", "remote_file_list")
            }
            R.id.actionbar_edit -> {
                // Without permission, edit asks for permission instead. While the list state is 0,
                // edit is ignored.
                if (!hasStoragePermission()) {
                    baseActivity?.checkAndRequestPermission()
                    return true
                }
                val fileLoadState = fragmentViewModel?.listLiveData?.value
                if (fileLoadState == 0) {
                    FileLogger.d(TAG, "onMenuItemSelected actionbar_edit mFileLoadState = STATE_START")
                    return true
                }
                TrackingUtils.reportEvent(activity, "file_browser_edit")
                OptimizeStatisticsUtil.reportPageEdit("phone_storage")
                fragmentViewModel?.setSelectionMode(2)
            }
            R.id.navigation_sort -> {
                val fileLoadState = fragmentViewModel?.listLiveData?.value
                val fileAdapter = adapter
                // Sort is ignored only when the state is 0 and the adapter is missing or empty.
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
                    sortController.showPopup(
                        activity, -1, anchor, SortRecordModeFactory.getRemoteMacKey(),
                        object : SortChangeListener {
                            override fun onSortChanged(
                                changed: Boolean,
                                sortKey: Int,
                                isDes: Boolean
                            ) {
                                // Only a real sort change updates the entry and reloads.
                                if (changed) {
                                    sortEntryView?.setSortOrder(sortKey, isDes)
                                    fragmentViewModel?.reloadData()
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
                fragmentViewModel?.switchScanMode(baseActivity)
            }
            R.id.action_setting -> {
                TrackingUtils.reportEvent(activity, "file_browser_setting")
                OptimizeStatisticsUtil.reportPageSetting("phone_storage")
                Injector.injectFactory<ToolbarListener>()?.onResume(activity)
                TrackingUtils.reportPageExposure(activity, "", "setting", "remote_file_list")
            }
            com.velvatra.common.R.id.action_select_all -> {
                fragmentViewModel?.clickToolbarSelectAll()
            }
            // Cancel leaves selection only when the mode is 2.
            com.velvatra.common.R.id.action_select_cancel -> {
                val mode = fragmentViewModel?.initStateModel?.listModel?.value as? Int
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
        // Returns false without an activity or when the item is not a download with a selection.
        return activity?.let {
            handleDownloadItem(it, item, fragmentViewModel?.getSelectedItems())
        } ?: false
    }

    /**
     * Clearing the flag lets the next onResume re-check for an empty list.
     */
    override fun onPause() {
        super.onPause()
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        FileLogger.d(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        if (hasShowEmpty) {
            return
        }
        // An empty list while connected shows the empty view with the state's own error code.
        if (fragmentViewModel?.selectionLiveData?.value?.fileList?.isEmpty() == true &&
            deviceStatus == 2
        ) {
            FileLogger.d(TAG, "showEmptyView onResume")
            setEmptyVisibility(null)
        }
        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getRemoteMacKey())
    }

    /**
     * Runs only while added. When the permission page is shown, it zeroes the count and hides the
     * path bar instead of loading.
     */
    override fun onResumeLoadData() {
        FileLogger.d(TAG, "onResumeLoadData deviceStatus $deviceStatus")
        if (!isAdded) {
            return
        }
        if (checkShowPermissionEmpty(false)) {
            sortEntryView?.setCountText(0)
            pathBar?.visibility = View.GONE
            return
        }
        // Statuses 1 and 3 show the guide, 0 re-checks network and device, and any other status
        // loads files.
        when (deviceStatus) {
            1, 3 -> showDeviceConnectable()
            0 -> {
                refreshDeviceState()
            }
            else -> {
                // A stored 14, posted by updatePasswordState, shows the password empty view
                // instead of loading.
                val errorCode = fragmentViewModel?.extraScrollLiveData?.value
                if (errorCode == 14) {
                    setEmptyVisibility(14)
                    return
                }
                pathBar?.visibility = View.VISIBLE
                arguments?.let { args ->
                    var current = args.getString(P_CURRENT_DIR)
                    val lastPath = fragmentViewModel?.positionModel?.value?.path
                    FileLogger.d(TAG, "onResumeLoadData fromDetail:$fromDetail current:$current lastPath:$lastPath")
                    // The view model's last path wins over the argument, so returning to the page
                    // keeps the folder that was open.
                    current = lastPath ?: current
                    currentDir = current
                    if (current != null && pathBar != null && current != pathBar?.currentPath) {
                        pathBar?.setCurrentPath(current)
                    }
                    // The loader starts for the chosen folder with the view model's root alias.
                    currentDir?.let { currentDir ->
                        fragmentViewModel?.initLoader(
                            LoaderViewModel.getLoaderController(this),
                            currentDir,
                            fragmentViewModel?.rootPathAlias
                        )
                    }
                    // Re-attach the toolbar once when the arguments ask for it
                    if (args.getBoolean(P_TOOLBAR_RESET, false)) {
                        baseActivity?.let {
                            it.setSupportActionBar(toolbar)
                            baseActivity?.supportActionBar?.apply {
                                setDisplayHomeAsUpEnabled(!isEditMode)
                                setHomeAsUpIndicator(ResourcesR.drawable.coui_back_arrow)
                            }
                        }
                        // Cleared at once so the toolbar is re-attached only one time.
                        args.putBoolean(P_TOOLBAR_RESET, false)
                    }
                    fragmentViewModel?.loadAliases()
                }
            }
        }
    }

    /**
     * Writes to the arguments rather than outState, so onAttach and onRestoreState read them back.
     * The view model's path is used before currentDir.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        arguments?.putString(
            P_CURRENT_DIR, fragmentViewModel?.positionModel?.value?.path ?: currentDir
        )
        arguments?.putInt(P_REMOTE_DEVICE_STATUS, deviceStatus)
        super.onSaveInstanceState(outState)
    }

    /**
     * Support for connecting is asked for once and cached for the fragment's life.
     */
    private val deviceConnectableLazy: Lazy<Boolean> = lazy { RemoteDeviceManager.isSupportConnect() }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Acts only when the screen really changed. It re-applies span and padding, dismisses
        // popups and loading, and re-enters selection mode 2 if it was active.
        if (UIConfigMonitor.isScreenChanged(configList)) {
            val state = fragmentViewModel?.scanModeLiveData?.value ?: 1
            refreshScanModeAdapter(state)
            if (baseActivity != null) {
                mFileEmptyController.getEmptyView()?.requestLayout()
            }
            sortPopupController.dismiss()
            fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
            if (fragmentViewModel?.initStateModel?.listModel?.value == 2) {
                fragmentViewModel?.setSelectionMode(2)
            }
            fragmentRecyclerView?.let { recyclerView: FileManagerRecyclerView ->
                resetRecyclerViewHoriontalPadding(recyclerView)
            }
            sortEntryView?.reset()
            adjustButtonWidth(bottomEdit)
            adjustButtonWidth(bottomShare)
            loadingController?.dismiss(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The dialog helper is created before super, so it exists when later setup code runs.
        if (isDeviceConnectable()) {
            cancellableTask = CancellableTask(view.context)
        }
        // The view model gets the detail flag, the device id (empty when null) and the status
        // before it looks up a path.
        super.onViewCreated(view, savedInstanceState)
        fragmentViewModel?.isDetail = needBackToMain
        fragmentViewModel?.deviceId = deviceId ?: ""
        fragmentViewModel?.deviceStatus = deviceStatus
        val path = currentDir
        // An empty path or one under "/remote_mac" asks the view model for the remote root path.
        if (path.isNullOrEmpty() || path.contains("/remote_mac")) {
            fragmentViewModel?.getInitPathForRemote()
        }
    }

    /**
     * The view model handles back first. Inside its own activity, the result is returned
     * unchanged.
     */
    override fun pressBack(): Boolean {
        val activity = activity ?: return false
        val handled = fragmentViewModel?.pressBack() ?: false
        if (activity is CategoryRemoteFileActivity) {
            return handled
        }
        // If the view model did not handle back and needBackToMain is set, the host finishes with
        // code -1 and back is reported as handled.
        if (!handled && needBackToMain) {
            Injector.injectFactory<ActivityCallbacks>()?.finishWithCode(-1, activity)
            return true
        }
        return handled
    }

    /**
     * Shows the no-connection page with a button to the wireless settings.
     */
    fun showNetWorkError() {
        FileLogger.d("CategoryRemoteFileFragment", "showNetWorkError")
        val context = baseActivity
        val layout = emptyContainer
        if (context != null && layout != null) {
            mFileEmptyController.showEmptyState(
                context,
                layout,
                "no_connection.json",
                R.string.no_internet_connection
            )
            val summary = context.getString(R.string.check_network_setting)
            mFileEmptyController.setEmptyDescription(0, summary)
            val buttonText = context.getString(R.string.set_button_text)
            mFileEmptyController.setEmptyButton(0, buttonText) { _ ->
                openWirelessSettings()
            }
        }
    }

    // True for a remote Mac path of the form /remote_mac/Users
    fun isRemoteUserPath(path: String?): Boolean {
        if (path == null || !path.startsWith("/remote_mac")) {
            return false
        }
        // Worked case: "/remote_mac/Users" splits into "", "remote_mac", "Users". Leading empties
        // are dropped, leaving 2 parts with "Users", so it is true. "/remote_mac/Users/a" leaves 3
        // parts and is false.
        val remainder = Regex(File.separator).split(path, 0)
            .dropWhile { it.isEmpty() }
            .toTypedArray()
        return remainder.size == 2 && remainder[1].equals("Users", ignoreCase = true)
    }

    /**
     * Resets the download save path. With network, it shows the offline guide and posts a refresh.
     * Without network, it hides the guide and shows the network page through error code 8.
     */
    fun refreshDeviceState() {
        DownloadViewModel.resetSavePath()
        val context = context
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            hideEmptyView()
            handler.post { runRefreshData() }
            showDeviceOffline()
        } else {
            hideDeviceConnectGuideLayout()
            handler.post { showNetWorkError() }
            setEmptyVisibility(8)
        }
    }

    /**
     * Posted so the observers are attached after the view is set up.
     */
    override fun startObserve() {
        fragmentRecyclerView?.post { observeViewModel() }
    }

    /**
     * False for a null id or without the service. Otherwise it reports FileOperations.isAvailable
     * for the id.
     */
    fun isSameAccount(id: String?): Boolean {
        val checker = Injector.injectFactory<FileOperations>()
        return if (id != null && checker != null) checker.isAvailable(id) else false
    }

    fun isDeviceConnectable(): Boolean = deviceConnectableLazy.value

    /**
     * Posts from the IO dispatcher, so the value reaches observers later on the main thread.
     * Worked case: 1 posts 14, and any other value posts 0.
     */
    fun updatePasswordState(newState: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            fragmentViewModel?.extraScrollLiveData?.postValue(if (newState == 1) 14 else 0)
        }
    }

    /**
     * Shows the default empty page with the empty-folder text and a new-folder button with no
     * action.
     */
    fun showNormalEmptyFile() {
        FileLogger.d("CategoryRemoteFileFragment", "showNormalEmptyFile")
        val activity = baseActivity
        val layout = emptyContainer
        if (activity != null && layout != null) {
            mFileEmptyController.showEmptyState(activity, layout)
            mFileEmptyController.setEmptyTextViewId(R.string.empty_file)
            mFileEmptyController.setEmptyButton(8, activity.getString(R.string.menu_file_list_new_folder), null)
        }
    }

    /**
     * Leaves selection only when isDataLoaded reports true.
     */
    override fun collapseAll() {
        if (isDataLoaded()) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * Stores the password error (14) for onResumeLoadData, tells the device manager, and shows a
     * dialog whose confirm closes the page.
     */
    fun showPasswordError() {
        FileLogger.d("CategoryRemoteFileFragment", "showPasswordError")
        updatePasswordState(1)
        RemoteDeviceManager.onPasswordError()
        cancellableTask?.showDialog { dialog, which ->
            onConfirmClick(dialog, which)
        }
    }

    fun onFileUiModelChanged(fileState: CategoryRemoteFileViewModel.FileListState, viewModel: CategoryRemoteFileViewModel) {
        FileLogger.d(
            "CategoryRemoteFileFragment",
            "UiModel mUiState =" + fileState.fileList.size + "," + fileState.selectedList.size + "," +
                    fileState.errorCode + ", deviceStatus: " + deviceStatus
        )
        // Pages that are not connected ignore the file list and re-show their guide or device
        // check.
        if (deviceStatus == 1 || deviceStatus == 3) {
            showDeviceConnectable()
            return
        }
        if (deviceStatus == 0) {
            refreshDeviceState()
            return
        }
        sortEntryView?.let { entry: SortEntryView ->
            entry.setCountText(fragmentViewModel?.getRealFileSize() ?: 0)
        }
        // In normal mode an empty list shows the empty view. The toolbar, edit item and home arrow
        // are refreshed before the data is set.
        if (fileState.modelState.listModel.value != 2) {
            if (fileState.fileList.isEmpty()) {
                setEmptyVisibility(null)
            } else {
                hideEmptyView()
            }
            toolbar?.let { bar: COUIToolbar ->
                setupNormalToolbar(bar)
                updateEditMenuVisible(bar)
            }
            setNormalHomeDisplay(viewModel.positionModel.value?.path)
            // Data that is not an ArrayList is not given to the adapter.
            if (fileState.fileList !is ArrayList<*>) {
                return
            }
            val fileAdapter = adapter ?: return
            val list = fileState.fileList
            if (list is ArrayList) {
                FileLogger.d("CategoryRemoteFileFragment", "onFileUiModelChanged setData ListMode")
                fileAdapter.setData(list, fileState.selectedList, viewModel.needScroll)
            }
        } else {
            // In selection mode only the selection toolbar is updated. The data is then set and
            // the navigation state saved.
            toolbar?.let { bar: COUIToolbar ->
                showSelectionToolbar(bar)
            }
            val list = fileState.fileList
            if (list is ArrayList) {
                adapter?.setData(list, fileState.selectedList, viewModel.needScroll)
                saveState()
                FileLogger.d("CategoryRemoteFileFragment", "onFileUiModelChanged setData ListMode")
            }
        }
    }

    /**
     * Before init the toolbar is only tagged, so the first real mode change can animate.
     */
    fun onListModeChanged(viewModel: CategoryRemoteFileViewModel, listMode: Int) {
        if (!viewModel.initStateModel.initState) {
            toolbar?.setTag(R.id.toolbar_animation_id, true)
            return
        }
        FileLogger.d("CategoryRemoteFileFragment", "mListModel=$listMode")
        // Mode 2 turns on selection. The navigation bar is reset and refreshed from the view model
        // before the bottom padding is measured.
        if (listMode == 2) {
            val navigationController = baseActivity as? NavigationItemController
            if (navigationController != null) {
                // The bar with Download shows while files are chosen: on this page's own activity, or
                // on the home's large screen.
                navigationController.reset()
                viewModel.updateNavigation(navigationController)
            }
            // Bottom padding is the navigation tool's height when it is visible, plus the standard
            // margin.
            adapter?.switchChoiceMode(true)
            saveState()
            fragmentRecyclerView?.let { recyclerView ->
                val navigationTool = baseActivity?.findViewById<View>(com.oplus.filemanager.category.remotedevice.R.id.navigation_tool)
                // The list ends above the selection's navigation tool when it is shown.
                val bottomPadding = (navigationTool?.takeIf { it.visibility == View.VISIBLE }?.height ?: 0) +
                    MyApplication.appContext.resources.getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)

                recyclerView.setPadding(
                    recyclerView.paddingLeft, recyclerView.paddingTop,
                    recyclerView.paddingRight, bottomPadding
                )
            }
            toolbar?.let {
                // The edit toolbar is built inside the mode animation.
                changeActionModeAnim(it, Runnable { refreshEditModeToolbar(it) })
                it.setTag(R.id.toolbar_animation_id, true)
            }
        } else {
            // Leaving selection resets the bottom padding to the standard margin. The normal
            // toolbar animates only when the tag is already set.
            adapter?.switchChoiceMode(false)
            fragmentRecyclerView?.let { recyclerView ->
                recyclerView.setPadding(
                    recyclerView.paddingLeft, recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    MyApplication.appContext.resources.getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
                )
            }
            toolbar?.let {
                changeActionModeAnim(
                    it,
                    Runnable { setupNormalToolbar(it) },
                    it.getTag(R.id.toolbar_animation_id) == true
                )
                it.setTag(R.id.toolbar_animation_id, true)
            }
            (baseActivity as? NavigationItemController)?.let { it.refresh(); fragmentViewModel?.updateNavigation(it) }
        }
    }

    /**
     * Shows a load-failed page whose button re-opens the password dialog, with a hint to use the
     * correct password.
     */
    fun showPasswordErrorOld() {
        FileLogger.d("CategoryRemoteFileFragment", "showPasswordErrorOld")
        val context = baseActivity
        val layout = emptyContainer
        if (context != null && layout != null) {
            mFileEmptyController.showEmptyState(
                context,
                layout,
                "load_failed_light.json",
                R.string.loading_failed
            )
            val buttonText = context.getString(R.string.set_button_text)
            mFileEmptyController.setEmptyButton(0, buttonText) { _ ->
                showPasswordDialog(true)
            }
            val errorMessage = context.getString(R.string.please_try_correct_password)
            mFileEmptyController.setEmptyDescription(0, errorMessage)

        }
    }

    /**
     * The operate controller doubles as the preview adapter, and it is null before
     * createViewModel.
     */
    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    override fun hideLoading() {
        loadingController?.dismiss(true)
    }

    /**
     * Rebuilds the normal menu and the scan icon when a toolbar exists.
     */
    override fun refreshMenu() {
        toolbar?.let { refreshToolbar(it) }
    }

    /**
     * The file list and selection mode are observed here (the path in observeViewModel); the
     * device list and the root path result in startObserveDevice.
     */
    private fun startObserveOperate() {
        // A state that is not a FileListState is ignored. A list model that is not an Int is
        // treated as mode 1.
        val viewModel = fragmentViewModel ?: return
        viewModel.selectionState.observe(this) { state ->
            (state as? CategoryRemoteFileViewModel.FileListState)?.let { onFileUiModelChanged(it, viewModel) }
        }
        viewModel.initStateModel.listModel.observe(this) { mode ->
            onListModeChanged(viewModel, mode as? Int ?: 1)
        }
    }

    /**
     * The device callback is registered before the root-path result is observed.
     */
    private fun startObserveDevice() {
        registerDeviceStatusListener()
        startRemoteStateObserver()
    }

    /**
     * A root path lookup that failed posts its error code; 0 means the root path is known.
     */
    private fun onRemoteStateChanged(viewModel: CategoryRemoteFileViewModel, state: Int) {
        // A new PathInitObserver is built for each value delivered.
        PathInitObserver(viewModel, this).invoke(state)
    }

    private fun updateLoginState(visible: Boolean) {
        isLoginVisible = visible
    }

    /**
     * Status 3 is "connecting": it is saved for the device and the connect button shows it.
     */
    private fun updateConnectStatus(status: Int) {
        // Status 3 saves a connecting entry, and any other status saves a non-connecting one. The
        // button shows connecting in both cases.
        deviceStatus = status
        saveConnectingStatus(status == 3)
        showConnectingBtnStatus()
    }

    private fun setConnectState(state: Int) {
        loadState = state
    }

    /**
     * The connecting entry is cleared before moving to status 2. Status 3 also becomes 1 first.
     */
    private fun onConnectSuccess() {
        saveConnectingStatus(false)
        applyPageState(2)
    }

    /**
     * Moves the page to a device status (0 offline, 1 connectable, 2 connected, 3 connecting).
     */
    private fun applyPageState(status: Int) {
        // Runs the status change on the fragment's lifecycle scope, so it is dropped when the
        // fragment is destroyed.
        lifecycleScope.launch { deviceStatusChangeTask(status, this@CategoryRemoteFileFragment) }
    }

    /**
     * The disconnect happens before the page closes.
     */
    private fun exitRemoteDevice(disconnect: Boolean) {
        if (disconnect) {
            Injector.injectFactory<FileOperations>()?.disconnect()
        }
        exitCurrentPage()
    }

    private fun exitCurrentPage() {
        val activity = activity ?: return
        // Inside its own activity the activity finishes. Otherwise the host is asked to finish
        // with code -1.
        if (activity is CategoryRemoteFileActivity) {
            activity.finish()
        } else {
            Injector.injectFactory<ActivityCallbacks>()?.finishWithCode(-1, activity)
        }
    }

    private var connectingAnimator: ObjectAnimator? = null

    /**
     * Pulses the connect button's alpha from 1 to 0.4 over 600 ms, reversing without end. Any
     * earlier animation is cancelled first, so two never run at once.
     */
    private fun startConnectingAnimation() {
        val button = connectButton ?: return
        connectingAnimator?.cancel()
        connectingAnimator = ObjectAnimator.ofFloat(button, View.ALPHA, 1f, 0.4f).apply {
            duration = 600L
            repeatMode = android.animation.ValueAnimator.REVERSE
            repeatCount = android.animation.ValueAnimator.INFINITE
            start()
        }
    }

    private fun stopConnectingAnimation() {
        connectingAnimator?.cancel()
        connectingAnimator = null
        // Alpha is set back to 1 so the button does not stay faded where the animation stopped.
        connectButton?.alpha = 1f
    }

    /**
     * Lets other classes read this fragment's view model, which is null before it is created.
     */
    val remoteViewModel: CategoryRemoteFileViewModel?
        get() = fragmentViewModel
}
