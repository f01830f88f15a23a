/*
 * Shows the documents of one online drive type, chosen by the "file_drive_type" argument, and
 * walks the user through authorizing that drive. While unauthorized, a layout inflated from a stub
 * offers a button; it checks the network, then the account login, then runs a type-specific step:
 * the wechatHelper path for type 2052, or an in-page web view whose client returns a code and
 * state that the view model saves. The view model's uiEvents stream decides between showing the
 * paged list (collected into the adapter) and the auth-failure or error views. Its selection
 * LiveData switches the toolbar between the normal and selection menus. fileDriveType,
 * resetOnReturn, webViewPending and firstLoad are shared across these paths.
 */
package com.oplus.filemanager.melvirex.ui

import app.fold.FoldConfig
import account.AccountService
import com.velvatra.common.utils.FileImageSizeUtils
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.loader.BackPressHandler
import buttonwrap.VerticalButtonWrap
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.GestureNavUtil
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.StringResUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.BrowserPathBar
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.melvirex.R
import com.oplus.filemanager.melvirex.download.DownloadDispatcher
import com.oplus.filemanager.melvirex.ui.adapter.FileDriveAdapter
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import app.pelnoto.AuthWebViewClient
import app.pelnoto.NetworkErrorFilter
import app.pelnoto.DocsServiceNames
import app.pelnoto.DocsAuthPrefs
import app.grid.GridConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.base.BaseItemDecoration
import app.base.DriveFileWrapper
import app.base.ToolbarSelectionFragment
import com.velvatra.common.controller.navigation.NavigationInterfaceForMain
import app.navigation.NavigationItemController
import app.animation2.SideNavigationGridController
import signing.SortUtils
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import drive.DriveRepository
import java.util.function.Consumer

/**
 * Back presses come in through pressBack and bottom navigation taps through
 * onNavigationItemSelected; both hand the real work to the view model and only adjust views here.
 */
@Suppress("UNUSED_PARAMETER", "MagicNumber")
class FileDriveFragment : ToolbarSelectionFragment<FileDriveFragmentViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener {

    companion object {
        /**
         * The type goes into the arguments under "file_drive_type", which both createViewModel and
         * initArguments read back; a fragment built without this factory has no arguments, so
         * createViewModel falls back to 2052.
         */
        fun createInstance(fileDriveType: Int): FileDriveFragment {
            val fragment = FileDriveFragment()
            fragment.arguments = Bundle().apply {
                putInt("file_drive_type", fileDriveType)
            }
            return fragment
        }

        // The fragment's state as its cancel-authorization step reads it.
        internal fun getViewModelOf(fragment: FileDriveFragment): FileDriveFragmentViewModel? = fragment.fileDriveViewModel

        /**
         * Like getViewModelOf, these return the live private fields to internal callers, so
         * rootLayout is null until initView has run and the type is whatever createViewModel or
         * initArguments last wrote.
         */
        internal fun isChildDisplayOf(fragment: FileDriveFragment): Boolean = fragment.isChildDisplay

        internal fun getRootLayoutOf(fragment: FileDriveFragment): ViewGroup? = fragment.rootLayout

        internal fun getFileDriveTypeOf(fragment: FileDriveFragment): Int = fragment.fileDriveType
    }

    private var sortEntryView: SortEntryView? = null
    private var pathBar: BrowserPathBar? = null
    /**
     * Set in createViewModel; nearly every use is a safe call, so calls made while it is still
     * null are skipped rather than failing.
     */
    private var fileDriveViewModel: FileDriveFragmentViewModel? = null
    private var title: String? = null
    /**
     * Read from the "childdisplay" argument in onAttach and initArguments and written back by
     * onChildDisplayChanged, so every re-read sees the latest value; it decides whether the
     * home-as-up arrow and the edit icon are shown.
     */
    private var isChildDisplay: Boolean = false

    // 滑动列表
    private var adapter: FileDriveAdapter? = null

    // 列表展示模式切换动画
    private var selectionHelper: RecyclerLayoutAnimator? = null

    // 列表布局对象
    private var layoutManager: FileGridLayoutManager? = null

    // 授权按钮
    private var buttonHelper: VerticalButtonWrap? = null

    // 授权处理
    private var authHelper: DriveDialogManager? = null

    // webview 的返回状态
    private var webViewPending = false

    private var loadingController: LoadingController? = null

    // 等待通知权限结果时保存的参数
    private var pendingName: String? = null
    /**
     * onSelect keeps its arguments here because the permission launcher's callback only receives
     * the granted flag, and handleSelectItem still needs the position and name.
     */
    private var pendingPosition: Int = 0

    // 侧边栏展开收起时的网格动画
    private var drawerHelper: SideNavigationGridController? = null

    /**
     * Set by the select-all menu item and cleared by the next selection-state emission in select
     * mode, which then redraws the whole list instead of only the visible rows.
     */
    private var selectAllRequested = false

    private var onApplyInsetsListener: View.OnApplyWindowInsetsListener? = null

    // 授权布局
    private var unauthorizedStub: ViewStub? = null
    /**
     * Stays null until the stub is first inflated; isAuthFailed and hideUnauthorizedLayout read
     * it, so both treat a never-shown layout as hidden.
     */
    private var unauthorizedView: View? = null
    /**
     * Created once by initAuthorizationLayout and attached to fastScroller; releaseWebView and
     * onDestroyView destroy it and set it back to null, so the next authorization builds a fresh
     * one.
     */
    private var webView: WebView? = null

    private var unauthorizedTitle: TextView? = null
    private var unauthorizedTips: TextView? = null
    private var spaceText: TextView? = null
    private var authIcon: ImageView? = null
    private var authButton: COUIButton? = null

    /**
     * Found in initView and only handed out through getRootLayoutOf; nothing else in this class
     * reads it.
     */
    private var rootLayout: ViewGroup? = null

    // 文档类型
    private var fileDriveType: Int = 2052

    /**
     * One decoration instance for the fragment's life; updateScanModeLayout keeps its span count
     * equal to the layout manager's so spacing matches the column count.
     */
    private val itemDecoration by lazy { BaseItemDecoration() }

    // 点击的文件名
    private var selectedFileName: String = ""

    /**
     * Read only through consumeFirstLoad; startScanModeObserver sets it back to true before
     * observing.
     */
    private var firstLoad = true

    private val sortPopupController by lazy { SortPopupController(lifecycle) }
    /**
     * Shows the plain empty-folder view; serverErrorController below shows the no-connection and
     * server-error views. Each show method hides the other controller's view, so at most one of
     * them is visible.
     */
    private val fileEmptyController by lazy { FileEmptyController(lifecycle) }
    /**
     * Public so code outside the class can reach the error view; it is built lazily on first use
     * with the fragment lifecycle.
     */
    val serverErrorController by lazy { FileEmptyController(lifecycle) }

    // 传给ViewModel的列表是否需要重置
    private var resetOnReturn = true

    // 当前的列表收集任务
    private var docsListJob: Job? = null

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; registering later would throw.
     */
    private var permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        onNotificationPermissionResult(it)
    }

    // 账号
    val accountLoginHelper: AccountService? by lazy(AccountActionProvider)

    // 微信
    val wechatHelper: DriveRepository? by lazy(DriveRepositoryProvider.instance)

    /**
     * Returns the old flag and clears it, so only the first read after a reset gives true. With
     * firstLoad = true, the first scan-mode emission reads true and applies the layout directly;
     * every later emission reads false and animates.
     */
    private val consumeFirstLoad: Boolean
        get() {
            val first = firstLoad
            firstLoad = false
            return first
        }

    override fun getTagId(): Int = 2052

    /**
     * The view model is scoped to this fragment and keyed by the type as text, e.g. type 2052 uses
     * key "2052". If arguments exist but lack the key, getInt returns 0 and the key becomes "0";
     * the 2052 fallback only applies when arguments are null.
     */
    override fun createViewModel(): FileDriveFragmentViewModel {
        fileDriveType = arguments?.getInt("file_drive_type") ?: 2052
        title = DocsServiceNames.getOnlineDocsName(fileDriveType)
        // The title is looked up from the type here, so it must be set before initPathBar and
        // initToolbarView use title and fileDriveType.
        val viewModel = ViewModelProvider(this).get(fileDriveType.toString(), FileDriveFragmentViewModel::class.java)
        fileDriveViewModel = viewModel
        FileLogger.e("FileDriveFragment", "createViewModel $viewModel ; category = $fileDriveType")
        return viewModel
    }

    override fun getLayoutResId(): Int {
        return R.layout.file_drive_fragment
    }

    /**
     * The toolbar is set up before the path bar because the path bar's current-path listener
     * writes the toolbar title. The auth check uses the fileDriveType already set, so the
     * unauthorized layout can appear before any data loads.
     */
    override fun initView(view: View) {
        FileLogger.d("FileDriveFragment", "initView")
        rootLayout = view.findViewById(R.id.file_drive_layout)
        unauthorizedStub = view.findViewById(R.id.cloud_drive_unauthorized)

        // 工具栏
        initToolbarView(view)
        this.toolbar = toolbar

        // 列表
        initRecyclerView(view)

        // 路径栏
        initPathBar(view)

        // 排序
        initSortEntryView(view)

        // 未授权时显示授权布局
        if (!DocsAuthPrefs.isAuthorized(fileDriveType)) {
            showUnauthorizedLayout()
        }

        // Runs after showUnauthorizedLayout so that, when the auth button was just inflated, the
        // first insets pass already finds it.
        setupInsets()
    }

    /**
     * The listener is built once and reused. On every insets dispatch it recomputes the auth
     * button's bottom margin and returns the insets unconsumed, so child views still get them;
     * onDestroyView clears it from rootView.
     */
    private fun setupInsets() {
        if (onApplyInsetsListener == null) {
            onApplyInsetsListener = View.OnApplyWindowInsetsListener { _, insets ->
                updateButtonBottomMargin(authButton)
                insets
            }
        }
        rootView?.setOnApplyWindowInsetsListener(onApplyInsetsListener)
    }

    /**
     * A null button does nothing. Otherwise the margin is 40dp under gesture navigation and 24dp
     * with button navigation; the cast needs the button to sit directly in a ConstraintLayout, or
     * it throws ClassCastException.
     */
    private fun updateButtonBottomMargin(button: COUIButton?) {
        button?.let {
            val bottomMargin = if (GestureNavUtil.isGestureNavActive(rootView)) {
                it.context.resources.getDimension(com.velvatra.common.R.dimen.dimen_40dp).toInt()
            } else {
                it.context.resources.getDimension(com.velvatra.common.R.dimen.dimen_24dp).toInt()
            }

            val layoutParams = (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.bottomMargin = bottomMargin
            }

            it.layoutParams = layoutParams
        }
    }

    /**
     * Caps the button width and sets equal start and end margins. Each call builds a new
     * VerticalButtonWrap and stores it in buttonHelper, which onDestroyView releases.
     */
    fun updateButtonWidth(button: COUIButton?) {
        button?.let {
            val context = it.context
            it.maxWidth = context.resources.getDimension(iv.f_2.coui_single_larger_btn_width).toInt()
            val horizontalMargin = context.resources.getDimension(kv.a_2.coui_horizontal_single_btn_margin).toInt()
            buttonHelper = VerticalButtonWrap(it, 0)
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = horizontalMargin
            layoutParams.marginEnd = horizontalMargin
            it.layoutParams = layoutParams
        }
    }

    /**
     * Only the bottom padding changes; the other three sides keep their current values.
     */
    fun setBottomPadding(bottom: Int) {
        rootView?.let {
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottom)
        }
    }

    /**
     * Fills the base class's rootView, toolbar and appBarLayout fields, which the rest of the
     * class reads. The toolbar is then installed as the support action bar, which is what routes
     * its menu taps into onOptionsItemSelected.
     */
    private fun initToolbarView(view: View) {
        rootView = view.findViewById(R.id.coordinator_layout)
        toolbar = view.findViewById(R.id.toolbar)
        appBarLayout = view.findViewById(com.velvatra.common.R.id.appbar_layout)

        toolbar?.apply {
            setIsTitleCenterStyle(false)
            setTitle(DocsServiceNames.getOnlineDocsName(fileDriveType))
            // The toolbar height is pinned to the toolbar_min_height dimension from application
            // resources, not taken from the layout file.
            val titleViewParams = layoutParams
            titleViewParams.height = MyApplication.appContext.resources
                .getDimensionPixelOffset(com.oplus.filemanager.R.dimen.toolbar_min_height)
            layoutParams = titleViewParams
        }

        // Only the top padding is replaced, with a value computed from the activity by the panel
        // helper; the other sides are kept.
        rootView?.let {
            with(it) {
                setPadding(paddingLeft,
                    com.garberex.appcompat.panel.m_2.l(baseActivity),
                    paddingRight,
                    paddingBottom)
            }
        }

        baseActivity?.apply {
            setSupportActionBar(toolbar)
            FileLogger.d("FileDriveFragment", "initToolbar -> isChildDisplay = $isChildDisplay")
            setActionBarState(supportActionBar)
        }
    }

    /**
     * The up arrow shows only when the fragment is not in child display; a null action bar is
     * skipped.
     */
    private fun setActionBarState(actionBar: ActionBar?) {
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(!isChildDisplay)
            setHomeAsUpIndicator(iv.g_2.coui_back_arrow)
        }
    }

    /**
     * Without an activity this returns before anything is set up, leaving adapter and
     * layoutManager null, so later adapter and layout calls turn into no-ops.
     */
    private fun initRecyclerView(view: View) {
        val safeActivity = activity ?: return
        this.fragmentRecyclerView = view.findViewById(R.id.recycler_view)
        this.fastScroller = view.findViewById(R.id.fastScroller)
        this.fragmentRecyclerView?.let { recycleView ->
            selectionHelper = RecyclerLayoutAnimator(recycleView)
            // Starts with one column; updateScanModeLayout sets the real span count once the scan
            // mode is known.
            val gridLayoutManager = FileGridLayoutManager(context, 1)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val fileBeanType = adapter?.getItemViewType(position)
                    // Items whose view type is 1 fill a whole row and all others take one cell;
                    // with spanCount 4, a type-1 item takes 4 cells and a file item takes 1.
                    return if (fileBeanType == 1) gridLayoutManager.spanCount else 1
                }
            }
            layoutManager = gridLayoutManager
            recycleView.layoutManager = gridLayoutManager
            recycleView.addItemDecoration(itemDecoration)
            // The adapter reports each refresh through this Consumer; a null flag counts as false
            // because of the == true check.
            adapter = FileDriveAdapter(safeActivity, lifecycle, Consumer { onFileListRefreshed(it == true) })
            recycleView.adapter = adapter
            (recycleView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            setRecyclerBottomPadding(false)
            // Scroll offsets are ignored; onRecyclerScrolled only looks at the folder load state.
            recycleView.setOnScrollChangeListener(this::onRecyclerScrolled)
        }
    }

    /**
     * Built lazily and only once; if the list or the activity's side navigation bar is missing, it
     * stays null and the next call tries again.
     */
    private fun initSideNavigationController() {
        if (drawerHelper == null) {
            val recyclerView = fragmentRecyclerView ?: return
            val sideNavigationBar = baseActivity?.sideNavigationBar ?: return
            drawerHelper = SideNavigationGridController(recyclerView, sideNavigationBar)
        }
    }

    /**
     * The sort key comes from the drive type, so each type keeps its own stored sort order.
     */
    fun initSortEntryView(view: View) {
        this.sortEntryView = view.findViewById(com.velvatra.common.R.id.sort_entry_view)
        this.sortEntryView?.setDefaultOrder(SortRecordModeFactory.getCloudFileKey(fileDriveType))
        // A tap on the sort entry becomes a synthetic navigation_sort menu item, so it goes
        // through the same checks and popup as the toolbar action.
        this.sortEntryView?.setClickSortListener {
            this@FileDriveFragment.onOptionsItemSelected(
                ActionMenuItem(
                    view.context, Menu.NONE,
                    R.id.navigation_sort, Menu.NONE, Menu.NONE, "")
            )
        }
    }

    /**
     * Everything depends on a non-empty title: with a null or empty title the bar is found but
     * never wired or shown.
     */
    fun initPathBar(view: View) {
        this.pathBar = view.findViewById(com.oplus.selectdir.R.id.path_bar)
        pathBar?.let {
            // This return only leaves the let block, which is also the end of the method.
            val title = title ?: return
            if (!TextUtils.isEmpty(title)) {
                this.fileDriveViewModel?.updatePath(title)
                it.setPathHelper(this.fileDriveViewModel?.getPathStack())
                // The bar shares the view model's path stack. Tapping a crumb pops the stack to
                // that index, resets the adapter's paging and shows the list views again.
                it.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
                    override fun onPathChanged(pathIndex: Int, path: String?) {
                        fileDriveViewModel?.clickPathBar(pathIndex)
                        adapter?.resetPage()
                        showListState()
                    }
                }).setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
                    // The title change is animated only while the view model is in its navigating
                    // state; startPositionObserver ends that state once the scroll position has
                    // been restored.
                    override fun onCurrentPathChanged(currentFocusText: String) {
                        if (fileDriveViewModel?.isNavigatingState() == true) {
                            AnimationUtils2.animateTitleChange(toolbar, currentFocusText)
                        } else {
                            toolbar?.setTitle(currentFocusText)
                        }
                    }
                }).show()
                it.setCurrentPath(title)
            }
        }
    }

    fun refreshCurrentFragment() {
        FileLogger.d("FileDriveFragment", "refreshCurrentFragment")
    }

    /**
     * The full adapter refresh only runs in scan mode 1, which is also assumed when no mode is set
     * yet; the path bar and sort entry margins are always reapplied.
     */
    private fun refreshAdapterAndPath() {
        val scanMode = fragmentViewModel?.getScanModeState()?.value ?: 1
        if (scanMode == 1) {
            adapter?.notifyDataSetChanged()
        }
        pathBar?.refreshPathMargins()
        sortEntryView?.applyMargins()
    }

    // 列表刷新
    private fun onFileListRefreshed(hasData: Boolean) {
        // The view model receives all items the adapter has merged so far, or an empty list if
        // there is no adapter.
        val allFiles = adapter?.mergeItems() ?: ArrayList()
        FileLogger.d("FileDriveFragment", "allFiles = ${allFiles.size}")
        // resetOnReturn is cleared right after use, so only the first refresh after the flag is
        // set again tells the view model to reset its list. The unauthorized layout and the
        // auth-failure path set it.
        fileDriveViewModel?.setDocumentsList(allFiles, resetOnReturn)
        resetOnReturn = false
        // When the adapter is in an error state, the view model is asked to check for empty data,
        // which can lead to the empty or error views.
        if (adapter?.hasErrorState() == true) {
            fileDriveViewModel?.verifyEmptyData()
        }
    }

    /**
     * Returns quietly while there is no folder state yet.
     */
    private fun onRecyclerScrolled(view: View?, i: Int, i1: Int, i2: Int, i3: Int) {
        val loadState = fileDriveViewModel?.getFolderState()?.value ?: return
        val userRemote = loadState.userRemote
        FileLogger.d("FileDriveFragment", "OnScrollChange userRemote:$userRemote")
        // Each scroll event while userRemote is false calls markLoading again, so a single fling
        // can trigger it many times.
        if (!userRemote) {
            fileDriveViewModel?.markLoading()
        }
    }

    /**
     * In edit mode the bottom padding leaves room for the navigation_tool bar, so the last rows
     * stay above it; otherwise a fixed dimension is used.
     */
    private fun setRecyclerBottomPadding(isEditing: Boolean) {
        this.fragmentRecyclerView?.let {
            val paddingBottom: Int = if (isEditing) {
                DisplayUtils.getListBottomPadding(it, baseActivity?.findViewById<View>(R.id.navigation_tool))
            } else {
                MyApplication.appContext.resources
                    .getDimensionPixelSize(com.velvatra.common.R.dimen.ftp_text_margin_bottom)
            }
            it.setPadding(it.paddingLeft,
                it.paddingTop,
                it.paddingRight,
                paddingBottom)
            // The fast scroller's track ends at the same padding, so its thumb never goes under
            // the bottom bar.
            fastScroller?.trackMarginBottom = paddingBottom
        }
    }

    /**
     * Registers the document observer before the first load, so the 2052 helper is ready when data
     * arrives.
     */
    override fun initData(savedInstanceState: Bundle?) {
        startDocumentObserver()
        onResumeLoadData()

        val category = fileDriveType
        val viewModel = fileDriveViewModel
        // Drive files are not on the device: sharing tells the user to download them first.
        viewModel?.let {
            TouchShareSupplier.attach(this@FileDriveFragment, InitDataTouchShareSupplier(category, it))
        }
    }

    /**
     * The "is_authorizing" argument marks a return from an authorization step; it is cleared after
     * use, so the reload runs once each time the flag is set.
     */
    override fun onResume() {
        super.onResume()
        val isAuth = arguments?.getBoolean("is_authorizing", false)
        FileLogger.d("FileDriveFragment", "onResume -> isAuth = $isAuth")
        if (isAuth == true) {
            onAuthorizationReturn()
            fileDriveViewModel?.reloadData()
            arguments?.putBoolean("is_authorizing", false)
        }
    }

    /**
     * initArguments runs first so the type, title and child-display flag are current before the
     * view model's UI state is set up with them.
     */
    override fun onResumeLoadData() {
        initArguments()

        title?.let {
            fileDriveViewModel?.initUiState(fileDriveType, it)
        }

        val arguments = arguments ?: return
        // The "reset_toolbar" flag puts this toolbar back as the support action bar once and then
        // clears the flag; without arguments the method stops here and skips the final reload.
        if (arguments.getBoolean("reset_toolbar", false)) {
            baseActivity?.apply {
                setSupportActionBar(toolbar)
                setActionBarState(supportActionBar)
            }
            arguments.putBoolean("reset_toolbar", false)
        }

        // 处理授权后返回的逻辑
        arguments.getBoolean("is_authorizing", false).let {
            FileLogger.d("FileDriveFragment", "onResumeLoadData -> isAuth = $it")
            if (it) {
                onAuthorizationReturn()
                arguments.putBoolean("is_authorizing", false)
            }
        }

        toolbar?.setTitle(DocsServiceNames.getOnlineDocsName(fileDriveType))

        fileDriveViewModel?.reloadData()
    }

    /**
     * Unlike createViewModel, this reads the type without a fallback: a bundle without
     * "file_drive_type" sets fileDriveType to 0, and a null bundle leaves the field as it was.
     */
    private fun initArguments() {
        val arguments = arguments ?: return
        fileDriveType = arguments.getInt("file_drive_type")
        isChildDisplay = arguments.getBoolean("childdisplay", false)
        title = DocsServiceNames.getOnlineDocsName(fileDriveType)
        FileLogger.d("FileDriveFragment", "initArguments category:$fileDriveType ; isChildDisplay = $isChildDisplay")
    }

    /**
     * All steps run only when the monitor reports a real UI config change. The column count is
     * recomputed for the current scan mode, open popups close, and the spacer's visibility is
     * redone for the new size.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isUiConfigChanged(configList)) {
            FileLogger.d("FileDriveFragment", "onUIConfigChanged -> should update ui")
            updateScanModeLayout(fragmentViewModel?.getScanModeState()?.value ?: 1)
            fileEmptyController.showEmptyView()
            sortPopupController.dismiss()
            updateSpaceVisibility()

            // 多选状态下重新进入多选模式
            if (fileDriveViewModel?.getSelectState()?.listModel?.value == 2) {
                fileDriveViewModel?.setSelectionMode(2)
            }

            refreshAdapterAndPath()
        }
    }

    /**
     * List margins are first updated with the drawer width (mode 1 when opening, 2 when closing).
     * The return value says whether this fragment handled the drawer animation.
     */
    fun onSideNavigationClicked(isOpen: Boolean): Boolean {
        baseActivity?.let { activity ->
            FileImageSizeUtils.updateListMargin(
                activity,
                activity.sideNavigationBar?.drawerViewWidth ?: 0,
                if (isOpen) 1 else 2
            )
            refreshAdapterAndPath()
        }
        // In scan mode 1 the grid animation is not used, so false lets the caller open or close
        // the drawer itself.
        if (fileDriveViewModel?.getScanModeState()?.value == 1) {
            return false
        }
        initSideNavigationController()
        val controller = drawerHelper ?: return false
        // While an animation runs, further taps are swallowed by returning true.
        if (controller.isDoingAnimation()) {
            return true
        }
        val screenWidth = DisplayUtils.getScreenSize(activity).x
        val drawerWidth = baseActivity?.sideNavigationBar?.drawerViewWidth ?: 0
        // For example, a screen 2400 px wide with a 360 px drawer passes both widths, plus the
        // fixed 3, to the grid controller.
        drawerHelper?.doOpenOrCloseAnim(isOpen, screenWidth, drawerWidth, 3)
        return true
    }

    /**
     * The new value is also written into the arguments, so onAttach and initArguments read the
     * same value later.
     */
    fun onChildDisplayChanged(isChildDisplay: Boolean) {
        this.isChildDisplay = isChildDisplay
        arguments?.putBoolean("childdisplay", this.isChildDisplay)
        // In select mode the up arrow stays hidden whatever the display mode is.
        baseActivity?.supportActionBar?.let {
            if (fileDriveViewModel?.isSelectMode() == true) {
                it.setDisplayHomeAsUpEnabled(false)
            } else {
                it.setDisplayHomeAsUpEnabled(!this.isChildDisplay)
            }
        }
    }

    /**
     * The checks run in order: no activity, or a failed authorization on screen, returns false so
     * the host handles back; an open auth web view is closed; otherwise the view model decides,
     * for example by going up one folder.
     */
    override fun pressBack(): Boolean {
        FileLogger.d("FileDriveFragment", "pressBack")
        activity ?: return false
        if (isAuthFailed) {
            FileLogger.d("FileDriveFragment", "isAuthFalse return false")
            return false
        }
        if (handleBackWebView()) {
            return true
        }
        return fragmentViewModel?.pressBack(Consumer { onBackAuthResult(it) }) ?: false
    }

    /**
     * The result flag is not read; every callback resets paging and shows the list views.
     */
    private fun onBackAuthResult(result: Boolean) {
        adapter?.resetPage()
        showListState()
    }

    /**
     * This always returns true, even for items it does not match, so no other handler sees a menu
     * item after this fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home || item.itemId == R.id.actionbar_cancel -> {
                // In select mode, home and cancel leave select mode instead of closing the screen.
                if (fileDriveViewModel?.getSelectState()?.listModel?.value == 2) {
                    fileDriveViewModel?.setSelectionMode(1)
                    return true
                }
                // 关闭页面
                activity?.onBackPressed()
                return true
            }
            item.itemId == R.id.actionbar_edit -> {
                // A list state of 0 blocks entering edit mode.
                if (fileDriveViewModel?.listLiveData?.value == 0) {
                    FileLogger.d("FileDriveFragment", "onMenuItemSelected actionbar_edit mFileLoadState = STATE_START")
                    return true
                }
                fileDriveViewModel?.setSelectionMode(2)
                return true
            }
            item.itemId == R.id.navigation_sort -> {
                // Sorting is refused only when the list state is 0 and the adapter has no rows;
                // with rows already shown, the popup opens even while loading.
                if (fileDriveViewModel?.listLiveData?.value == 0) {
                    val currentAdapter = adapter
                    if (currentAdapter == null || currentAdapter.itemCount == 0) {
                        FileLogger.d("FileDriveFragment",
                            "onMenuItemSelected navigation_sort mFileLoadState = STATE_START")
                        return true
                    }
                }
                baseActivity?.let { activity ->
                    val anchorView = view?.findViewById<View>(com.velvatra.common.R.id.sort_entry_anchor)
                    sortPopupController.showPopup(
                        activity,
                        -1,
                        anchorView,
                        SortRecordModeFactory.getCloudFileKey(fileDriveType),
                        object : SortChangeListener {
                            override fun onSortChanged(
                                changeSort: Boolean,
                                order: Int,
                                isReverse: Boolean
                            ) {
                                // A dismiss without a change skips the view model. A real change
                                // updates the entry's label, maps the order to a field name for
                                // this type, and restarts paging from the first page.
                                if (changeSort) {
                                    sortEntryView?.setSortOrder(order, isReverse)
                                    val sortFieldName = SortUtils.getSortKey(fileDriveType, order)
                                    // The direction is stored as a number: reverse becomes 0,
                                    // normal becomes 1.
                                    val sortFieldOrder = if (isReverse) 0 else 1
                                    fileDriveViewModel?.updateSortState(sortFieldName, sortFieldOrder)
                                    adapter?.resetPage()
                                }
                            }

                            override fun onDismiss() {
                                sortEntryView?.reset()
                            }
                        }
                    )
                }
                return true
            }
            item.itemId == R.id.actionbar_scan_mode -> {
                baseActivity?.let { fileDriveViewModel?.switchScanMode(it) }
                return true
            }

            item.itemId == R.id.actionbar_cancel_auth -> {
                cancelAuthorization()
                return true
            }

            // Only sets the flag and toggles; the list refresh happens when the selection state
            // emits.
            item.itemId == R.id.actionbar_select_all -> {
                selectAllRequested = true
                fileDriveViewModel?.toggleSelectAll()
            }
        }
        return true
    }

    /**
     * The menu is inflated into the toolbar's own menu rather than the menu passed in, so the
     * passed menu is left alone.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        val currentToolbar = toolbar ?: return

        if (fragmentViewModel?.getSelectState()?.listModel?.value == 2) {
            updateSelectionToolbar(currentToolbar)
        } else {
            updateNormalToolbar(currentToolbar)
        }

        toolbar?.run {
            updateScanModeIcon(this)
            updateEditVisibility(this)
            updateEditMenuItem(this, this@FileDriveFragment.isChildDisplay)
            // When the type is not authorized, edit, cancel-auth and scan-mode are hidden after
            // inflating, whatever the branch above showed.
            if (!DocsAuthPrefs.isAuthorized(fileDriveType)) {
                setToolbarMenuVisible(this, false)
            }
        }
    }

    /**
     * The child-display flag is read this early so setActionBarState in initToolbarView already
     * has it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = arguments ?: return
        this.isChildDisplay = arguments.getBoolean("childdisplay", false)
    }

    /**
     * The web view is destroyed and open dialogs dismissed before super.onDestroyView, while the
     * views still exist.
     */
    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        authHelper?.dismissAll()
        authHelper = null
        // Adapter, 2052 helper, drawer animator and button wrap are released after
        // super.onDestroyView; the insets listener is removed from rootView.
        super.onDestroyView()
        adapter?.onDestroy()
        releaseWechat()
        drawerHelper?.destroy()
        drawerHelper = null
        buttonHelper?.release()
        rootView?.setOnApplyWindowInsetsListener(null)
    }

    /**
     * Only type 2052 registers the helper; releaseWechat uses the same check.
     */
    fun startDocumentObserver() {
        if (fileDriveType == 2052) {
            wechatHelper?.register(MyApplication.appContext)
        }
    }

    fun releaseWechat() {
        // 注销微信
        if (fileDriveType == 2052) {
            wechatHelper?.openWeChat(MyApplication.appContext)
        }
    }

    /**
     * Each observer is started once here, in this order; each one is bound to the fragment as
     * lifecycle owner.
     */
    override fun startObserve() {
        collectOnLifecycle()
        startUIStateObserver()
        startScanModeObserver()
        startListSelectModeObserver()
        startPositionObserver()
        startObserveSelectedFile()
        setupLoadingController()
        startAuthObserver()
        startDeleteFilesObserver()
    }

    /**
     * True only when the unauthorized layout is on screen and the auth state is exactly false; a
     * null state gives false, so back is handled as usual.
     */
    val isAuthFailed: Boolean
        get() {
            val isVisible = (unauthorizedView?.visibility == View.VISIBLE)
            val isAuth = fileDriveViewModel?.getAuthState()?.value
            return isVisible && (isAuth == false)
        }

    /**
     * Handles back only when a web view exists and webViewPending is set. It detaches the view
     * without destroying it and shows the list views again.
     */
    fun handleBackWebView(): Boolean {
        webView ?: return false
        if (webViewPending) {
            webViewPending = false
            fastScroller?.removeView(webView)
            setContentVisible(visible = true)
            return true
        }
        return false
    }

    /**
     * The toolbar menu items follow the same flag, so hiding the content also hides edit,
     * cancel-auth and scan-mode.
     */
    fun setContentVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        this.fragmentRecyclerView?.visibility = visibility
        sortEntryView?.visibility = visibility
        pathBar?.visibility = visibility
        val toolbar = toolbar ?: return
        setToolbarMenuVisible(toolbar, visible)
    }

    /**
     * Only a reload is started here; the layout changes later, when the view model sends a new UI
     * state through uiEvents.
     */
    fun onAuthorizationReturn() {
        fileDriveViewModel?.reloadData()
    }

    /**
     * The spacer in the unauthorized layout is hidden only on a large screen in landscape; any
     * other combination shows it.
     */
    fun updateSpaceVisibility() {
        val isLargeScreen = UIConfigMonitor.isLargeScreen()
        val isLandscape = WindowUtils.isLandscape(activity)
        spaceText?.visibility = if (isLargeScreen && isLandscape) View.GONE else View.VISIBLE
    }

    private fun updateScanModeLayout(scanMode: Int) {
        // For example, mode 1 with list columns gives spanCount 1, so every row fills the width;
        // the decoration and the adapter get the same mode and count.
        val spanCount = GridConfig.getColumnCount(activity, scanMode, 3)
        layoutManager?.spanCount = spanCount
        itemDecoration.setSpanCount(spanCount)
        adapter?.currentLayoutType = scanMode
        adapter?.notifyDataChanged()
    }

    /**
     * Clears the menu before inflating, so items from the normal menu never remain.
     */
    fun updateSelectionToolbar(toolbar: COUIToolbar) {
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.file_cloud_drive_selected_menu)
        baseActivity?.let {
            ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it)
        }
    }

    /**
     * Rebuilds the normal menu from scratch, then redoes the edit item's visibility and icon for
     * the current list and display mode.
     */
    private fun updateNormalToolbar(toolbar: COUIToolbar) {
        baseActivity?.supportActionBar?.let {
            setActionBarState(it)
        }
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(false)
        toolbar.title = title
        toolbar.inflateMenu(R.menu.file_cloud_drive_menu)
        updateEditVisibility(toolbar)
        updateEditMenuItem(toolbar, isChildDisplay)
        baseActivity?.let {
            ToolbarMenuUtils.tagToolbarDropButtons(toolbar, it)
        }
    }

    private fun refreshSelectionToolbar(toolbar: COUIToolbar) {
        val checkedCount = fragmentViewModel?.selectionLiveData?.value?.selectedList?.size ?: 0
        // The select-all label and the title are only updated when that item exists in the menu.
        // With 3 of 3 real files checked it reads unselect-all and the title uses the plural with
        // 3; with 0 checked the title shows the no-items string.
        toolbar.menu.findItem(R.id.actionbar_select_all)?.let { item ->
            item.title = if (fragmentViewModel?.getRealFileSize() == checkedCount) {
                StringResUtils.getString(com.velvatra.common.R.string.unselect_all)
            } else {
                StringResUtils.getString(com.velvatra.common.R.string.file_list_editor_select_all)
            }
            // The plural form is chosen by checkedCount, and the same count is also the format
            // argument.
            val selectedTitle = if (checkedCount > 0) {
                MyApplication.appContext.resources.getQuantityString(
                    com.velvatra.common.R.plurals.mark_selected_items_new, checkedCount, checkedCount
                )
            } else {
                MyApplication.appContext.resources.getString(com.velvatra.common.R.string.mark_selected_no_items)
            }
            toolbar.title = selectedTitle
        }
        // Operations stay off while a download runs.
        (baseActivity as? NavigationItemController)?.setNavigateItemAble(
            checkedCount > 0 && DownloadDispatcher.isReady(),
            fileDriveViewModel?.getSelectedItems()?.any { it.isFolder() } == true,
            checkedCount > 1
        )
    }

    /**
     * In child display the edit action shows as an icon in the bar; otherwise it moves to the
     * overflow menu with no icon.
     */
    private fun updateEditMenuItem(toolbar: COUIToolbar, isChildDisplay: Boolean) {
        toolbar.menu.findItem(R.id.actionbar_edit)?.let {
            if (isChildDisplay) {
                it.setIcon(com.velvatra.common.R.drawable.color_tool_menu_ic_edit)
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            } else {
                it.icon = null
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    /**
     * A null toolbar or a missing edit item does nothing; the item is visible only when the file
     * list exists and has entries.
     */
    fun updateEditVisibility(toolbar: COUIToolbar?) {
        val editItem = toolbar?.menu?.findItem(R.id.actionbar_edit) ?: return
        val fileList = fragmentViewModel?.selectionLiveData?.value?.fileList
        editItem.isVisible = fileList != null && fileList.isNotEmpty()
    }

    /**
     * The isAuth parameter is used purely as a visibility flag for the three items.
     */
    private fun setToolbarMenuVisible(toolbar: COUIToolbar, isAuth: Boolean) {
        FileLogger.d("FileDriveFragment", "setToolbarMenuVisible -> visible = $isAuth")
        toolbar.menu.findItem(R.id.actionbar_edit)?.isVisible = isAuth
        toolbar.menu.findItem(R.id.actionbar_cancel_auth)?.isVisible = isAuth
        toolbar.menu.findItem(R.id.actionbar_scan_mode)?.isVisible = isAuth
    }

    // 设置模式按钮图标
    private fun updateScanModeIcon(toolbar: COUIToolbar, immediately: Boolean = true) {
        val scanModeItem = toolbar.menu.findItem(R.id.actionbar_scan_mode) ?: return

        val description: String
        val iconRes: Int
        // The icon shows the mode the button switches to: in mode 1 it shows the grid icon with
        // the grid description, and in any other mode the list icon.
        if (fileDriveViewModel?.getScanModeState()?.value == 1) {
            description = StringResUtils.getString(com.velvatra.common.R.string.palace_view)
            iconRes = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_grid
        } else {
            description = StringResUtils.getString(com.velvatra.common.R.string.list_view)
            iconRes = com.velvatra.common.R.drawable.color_tool_menu_ic_mode_list
        }
        scanModeItem.contentDescription = description
        if (immediately) {
            scanModeItem.setIcon(iconRes)
        } else {
            AnimationUtils2.animateIconChange(scanModeItem, iconRes, baseActivity)
        }
    }

    /**
     * The selection comes from the current selection state, or an empty list if there is none.
     */
    fun updateList(allFiles: List<DriveFileWrapper>, resetList: Boolean = false) {
        val selectList = fileDriveViewModel?.selectionLiveData?.value?.selectedList ?: ArrayList()

        FileLogger.d("FileDriveFragment", "setData selectList = ${selectList.size}")
        // Rows other than those shown are redrawn: the differ redraws only a change of its pages, and
        // a folder opened again brings the pages it had last.
        adapter?.setData(allFiles, selectList, false, allFiles != adapter?.currentItems)

        // Callers pass resetList after select-all so every row, not only the changed pages, shows
        // the new check state.
        if (resetList) {
            adapter?.notifyDataChanged()
        }

        val itemCount = allFiles.size
        FileLogger.d("FileDriveFragment", "setData itemCount = $itemCount, data = ${allFiles.size}")
        sortEntryView?.setCountText(itemCount, com.velvatra.common.R.plurals.loaded_file_count)

        updateEditVisibility(toolbar)
        toolbar?.let { updateEditMenuItem(it, isChildDisplay) }
    }

    /**
     * Coming here means the type is authorized, so the menu items are turned back on and the list
     * is shown before data collection restarts.
     */
    fun updateDocsList(fileDriveUiState: FileDriveUiState) {
        FileLogger.d("FileDriveFragment", "updateDocsList -> fileDriveUiState = $fileDriveUiState")
        toolbar?.let { setToolbarMenuVisible(it, true) }
        this.fragmentRecyclerView?.visibility = View.VISIBLE
        collectDocsList()
    }

    /**
     * The previous collector is cancelled first, so only one job ever feeds the adapter.
     */
    fun collectDocsList() {
        docsListJob?.cancel()
        docsListJob = lifecycleScope.launch {
            // collectLatest drops a submit still in progress when a newer paging stream value
            // arrives.
            fileDriveViewModel?.getDocumentsList()?.collectLatest {
                adapter?.submitData(it)
            }
        }
    }

    /**
     * Each call launches another collector; repeatOnLifecycle with CREATED keeps it running until
     * the fragment is destroyed.
     */
    fun collectOnLifecycle() {
        lifecycleScope.launch {
            // Every UI event goes through handleUiState, which picks between the list and the
            // failure views.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                fileDriveViewModel?.uiEvents?.collect {
                    handleUiState(it)
                }
            }
        }
    }

    /**
     * Without an activity, or on a quick repeat tap, the item is not handled; otherwise the view
     * model acts on the selected files.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = activity ?: return false
        // 防止快速点击
        if (ClickUtils.isQuickClick(101)) {
            return false
        }
        return fragmentViewModel?.handleSelectFiles(activity, item.itemId) ?: false
    }

    // 点击列表中文件夹时进入文件夹，点击文件时打开预览
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        // A tap is ignored, but still reported as handled, outside list mode 1, on a quick repeat,
        // or when the key has no matching DriveItem.
        FileLogger.d("FileDriveFragment", "onItemClick $item")
        val state = fileDriveViewModel?.selectionLiveData?.value ?: return true
        if (state.stateModel.listModel.value != 1 || ClickUtils.isQuickClick(101)) {
            return true
        }

        val baseItem = state.keyMap[item.selectionKey] as? DriveItem
        FileLogger.d("FileDriveFragment", "onItemClick baseFile=$baseItem")
        if (baseItem == null) return true

        // The first visible row and its offset are saved so returning to this folder can restore
        // the scroll position; entering then resets paging for the new folder.
        if (baseItem.isFolder()) {
            fragmentRecyclerView?.let {
                val paddingTop = it.paddingTop
                val firstIndex = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val firstView = layoutManager?.findViewByPosition(firstIndex)
                // When the row has no view, the offset falls back to paddingTop, which gives 0
                // below; a row whose top is at 40 with padding 16 gives 24.
                val firstOffset = firstView?.top ?: paddingTop
                fragmentViewModel?.onClickDir(baseActivity, baseItem, firstIndex, firstOffset - paddingTop)
                adapter?.resetPage()
            }
        } else {
            // For type 2052 with no helper or the app not installed, a preview dialog is shown and
            // the file is not opened.
            if (fileDriveType == 2052) {
                val wechat = wechatHelper
                if (wechat == null || !wechat.isInstalled(MyApplication.appContext)) {
                    FileLogger.d("FileDriveFragment", "onItemClick -> not install wechat")
                    authHelper ?: run {
                        authHelper = DriveDialogManager()
                    }
                    baseActivity?.let {
                        authHelper?.showPreviewDialog(it)
                    }
                    return true
                }
            }

            // The name is stored before onClickFile so the preview activity, started by the
            // edit-URL observer, gets this title.
            this.selectedFileName = baseItem.title
            fragmentViewModel?.onClickFile(baseItem)
        }
        return true
    }

    /**
     * Every selection emission goes to one of two paths, decided by list mode 2.
     */
    fun startUIStateObserver() {
        fileDriveViewModel?.selectionLiveData?.observe(this) { selectionState ->
            FileLogger.d("FileDriveFragment", "startUIStateObserver mUiState = ${selectionState.fileList.size} " +
                    ", ${selectionState.selectedList.size}")

            // Outside select mode, an empty file list goes to handleEmptyData and a non-empty one
            // to the list views; the toolbar and data follow.
            if (selectionState.stateModel.listModel.value != 2) {
                if (selectionState.fileList.isEmpty()) {
                    handleEmptyData()
                } else {
                    showListState()
                }

                toolbar?.run {
                    updateScanModeIcon(this)
                    updateEditVisibility(this)
                    updateEditMenuItem(this, this@FileDriveFragment.isChildDisplay)
                }

                (selectionState.fileList as? ArrayList<DriveFileWrapper>)?.let {
                    // Only an ArrayList file list is copied to the adapter; a list of another type
                    // leaves the adapter data unchanged.
                    updateList(ArrayList(it))
                }
            } else {
                toolbar?.let { refreshSelectionToolbar(it) }

                (selectionState.fileList as? ArrayList<DriveFileWrapper>)?.let { list ->
                    val allFiles = ArrayList(list)
                    // A select-all request gets one full redraw and clears the flag; any other
                    // selection change redraws only the visible rows.
                    if (selectAllRequested) {
                        updateList(allFiles, resetList = true)
                        selectAllRequested = false
                    } else {
                        updateList(allFiles, resetList = false)
                        refreshVisibleItems()
                    }
                }
            }
        }
    }

    /**
     * Mode changes are applied only while the select state reports isInitState; otherwise the
     * emission just sets the animation tag.
     */
    private fun startListSelectModeObserver() {
        fileDriveViewModel?.getSelectState()?.listModel?.observe(this) { listMode ->
            if (fileDriveViewModel?.getSelectState()?.isInitState == true) {
                FileLogger.d("FileDriveFragment", "startListSelectObserver select=$listMode")
                // Leaving select mode turns off checkboxes, restores normal padding, hides the
                // bottom navigation and swaps to the normal menu.
                if (listMode != 2) {
                    adapter?.setSelectEnabled(false, false)
                    adapter?.notifyDataChanged()
                    setRecyclerBottomPadding(false)
                    toolbar?.let { tb ->
                        val needAnimation = tb.getTag(com.velvatra.common.R.id.toolbar_animation_id) == true
                        // The first switch to normal mode, before the tag is set, swaps the menu
                        // without animation; after that the tag is true and later switches
                        // animate.
                        changeActionModeAnim(tb, Runnable {
                            updateNormalToolbar(tb)
                            updateScanModeIcon(tb)
                        }, needAnimation)
                        // Setting the tag after each switch makes every later toolbar change
                        // animated.
                        tb.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                    }
                    (baseActivity as? NavigationInterfaceForMain)?.hideNavigation()
                } else {
                    HighlightUtil.cancelAnimation()
                    (baseActivity as? NavigationInterfaceForMain)?.showNavigation()
                    adapter?.setSelectEnabled(true, false)
                    adapter?.notifyDataChanged()
                    setRecyclerBottomPadding(true)
                    toolbar?.let { tb ->
                        changeActionModeAnim(tb, Runnable {
                            updateSelectionToolbar(tb)
                            refreshSelectionToolbar(tb)
                        })
                        tb.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
                    }
                }
                return@observe
            }
            // Emissions outside init state still set the tag, so the first real mode switch
            // afterwards animates too.
            toolbar?.setTag(com.velvatra.common.R.id.toolbar_animation_id, true)
        }
    }

    /**
     * Resetting firstLoad here makes the first emission of each new observation skip the
     * animation.
     */
    private fun startScanModeObserver() {
        firstLoad = true
        fileDriveViewModel?.getScanModeState()?.observe(this) { scanMode ->
            FileLogger.d("FileDriveFragment", "startObserve scanMode=$scanMode")
            // The first value sets the layout directly; later values block touches and stop
            // scrolling, animate, apply the new columns when the span animation ends, and allow
            // touches again in the touch callback.
            if (consumeFirstLoad) {
                updateScanModeLayout(scanMode)
            } else {
                fragmentRecyclerView?.let {
                    it.mTouchable = false
                    it.stopScroll()
                }
                selectionHelper?.startAnimation(
                    object : SpanChangeListener {
                        override fun onComplete() = updateScanModeLayout(scanMode)
                    },
                    object : TouchListener {
                        override fun onComplete() {
                            fragmentRecyclerView?.mTouchable = true
                        }
                    }
                )
            }
            // The icon change is deferred with delay so it follows the layout change.
            toolbar?.let { tb ->
                delay {
                    updateScanModeIcon(tb)
                }
            }
        }
    }

    /**
     * The cast works for the grid manager because GridLayoutManager extends LinearLayoutManager;
     * with no visible rows, both positions are -1 and nothing is redrawn.
     */
    fun refreshVisibleItems() {
        val manager = fragmentRecyclerView?.layoutManager as? LinearLayoutManager
        val firstPosition = manager?.findFirstVisibleItemPosition() ?: -1
        val lastPosition = manager?.findLastVisibleItemPosition() ?: -1
        if (firstPosition != -1 && lastPosition != -1) {
            // For example, rows 5 through 12 visible gives a count of 8 starting at 5.
            val itemCount = lastPosition - firstPosition + 1
            // The range is captured now and redrawn later through the adapter's post.
            adapter?.post {
                FileLogger.d("FileDriveFragment", "notifyItemRangeChanged first:$firstPosition last:$lastPosition")
                adapter?.notifyItemRangeChanged(firstPosition, itemCount)
            }
            return
        }
        FileLogger.d("FileDriveFragment", "notifyItemRangeChanged first or last position is invalid")
    }

    /**
     * Shows the list, path bar and sort entry, turns the menu items on, and hides both empty and
     * error views.
     */
    fun showListState() {
        setContentVisible(visible = true)
        showEmptyPlaceholders()
    }

    /**
     * Hides both controllers' views and shows the path bar and sort entry; callers hide either
     * again afterwards when needed.
     */
    fun showEmptyPlaceholders() {
        pathBar?.visibility = View.VISIBLE
        sortEntryView?.visibility = View.VISIBLE
        serverErrorController.hideFileEmptyView()
        fileEmptyController.hideFileEmptyView()
    }

    /**
     * Keeps the path and sort visible so the user can still navigate or sort from an empty folder.
     */
    private fun showEmptyView() {
        FileLogger.d("FileDriveFragment", "showEmptyView")
        val activity = activity ?: return
        val rootView = rootView ?: return
        pathBar?.visibility = View.VISIBLE
        sortEntryView?.visibility = View.VISIBLE
        fragmentRecyclerView?.visibility = View.GONE
        serverErrorController.hideFileEmptyView()
        fileEmptyController.showFileEmptyView(activity, rootView)
        fileEmptyController.setEmptyTextViewId(com.velvatra.common.R.string.empty_file)
    }

    /**
     * Sort is hidden because there is nothing to sort; this view differs from the server-error one
     * only in its texts.
     */
    fun showNoConnectView() {
        FileLogger.d("FileDriveFragment", "showNoConnectView")
        val activity = activity ?: return
        val rootView = rootView ?: return
        pathBar?.visibility = View.VISIBLE
        sortEntryView?.visibility = View.GONE
        fragmentRecyclerView?.visibility = View.GONE
        fileEmptyController.hideFileEmptyView()
        serverErrorController.showFileEmptyView(activity, rootView, "no_connection.json")
        serverErrorController.setEmptyTextViewId(com.velvatra.common.R.string.no_internet_connection)
        serverErrorController.setEmptyDescription(0, activity.getString(com.velvatra.common.R.string.check_network_setting))
    }

    /**
     * Uses the same animation file as the no-connection view, with server-error texts.
     */
    fun showServerErrorView() {
        FileLogger.d("FileDriveFragment", "showServerErrorView")
        val activity = activity ?: return
        val rootView = rootView ?: return
        pathBar?.visibility = View.VISIBLE
        sortEntryView?.visibility = View.GONE
        fragmentRecyclerView?.visibility = View.GONE
        fileEmptyController.hideFileEmptyView()
        serverErrorController.showFileEmptyView(activity, rootView, "no_connection.json")
        serverErrorController.setEmptyTextViewId(com.velvatra.common.R.string.server_error)
        serverErrorController.setEmptyDescription(0, activity.getString(com.velvatra.common.R.string.try_again_later))
    }

    /**
     * Marks the next list refresh as a reset and inflates or re-shows the unauthorized layout.
     */
    fun showUnauthorizedLayout() {
        FileLogger.d("FileDriveFragment", "showUnauthorizedLayout")
        resetOnReturn = true
        initUnauthorizedLayout()
        toolbar?.let { setToolbarMenuVisible(it, false) }
        fragmentRecyclerView?.visibility = View.GONE
        // showEmptyPlaceholders makes path and sort visible, so they are hidden again right after,
        // and only the unauthorized layout stays.
        showEmptyPlaceholders()
        sortEntryView?.visibility = View.GONE
        pathBar?.visibility = View.GONE
    }

    fun hideUnauthorizedLayout() {
        unauthorizedView?.visibility = View.GONE
    }

    /**
     * Called once the type is authorized.
     */
    fun showDocsList(fileDriveUiState: FileDriveUiState) {
        FileLogger.d("FileDriveFragment", "showDocsList")
        hideUnauthorizedLayout()
        // The web view is no longer needed after authorization, so it is detached and destroyed
        // before the list shows.
        releaseWebView()
        updateDocsList(fileDriveUiState)
        sortEntryView?.visibility = View.VISIBLE
        pathBar?.visibility = View.VISIBLE
    }

    /**
     * Does nothing for an unauthorized type, leaving the unauthorized layout in place.
     */
    fun handleEmptyData() {
        if (!DocsAuthPrefs.isAuthorized(fileDriveType)) {
            FileLogger.d("FileDriveFragment", "handleEmptyData not auth")
            return
        }
        val networkAvailable = DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)
        // An adapter reporting a loading state counts as a server error when the network is up;
        // with no adapter it counts as none.
        val isServerError = adapter?.hasLoadingState() ?: false
        FileLogger.d("FileDriveFragment", "handleEmptyData network:$networkAvailable server:$isServerError")
        hideUnauthorizedLayout()
        if (networkAvailable) {
            if (isServerError) {
                showServerErrorView()
            } else {
                showEmptyView()
            }
        } else {
            showNoConnectView()
        }
    }

    /**
     * isAuthorization selects the list; anything else goes to the failure handling with the
     * event's exception.
     */
    fun handleUiState(fileDriveUiState: FileDriveUiState) {
        FileLogger.d("FileDriveFragment", "handleUiState -> fileDriveUiState = $fileDriveUiState")
        if (fileDriveUiState.isAuthorization) {
            showDocsList(fileDriveUiState)
        } else {
            handleAuthFailure(fileDriveUiState.exception)
        }
    }

    /**
     * A network exception shows the no-connection or server-error view instead of asking to
     * authorize again.
     */
    fun handleAuthFailure(error: Throwable?) {
        resetOnReturn = true
        val networkAvailable = DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)
        // A null error is never counted as a network error, so it leads to the unauthorized
        // layout.
        val isServerError = if (error != null) NetworkErrorFilter.isNetworkException(error) else false
        FileLogger.d("FileDriveFragment", "handleAuthFailLayout network:$networkAvailable server:$isServerError")
        if (isServerError) {
            hideUnauthorizedLayout()
            if (networkAvailable) {
                showServerErrorView()
            } else {
                showNoConnectView()
            }
            return
        }
        showUnauthorizedLayout()
    }

    /**
     * Only a false value acts: it shows the unauthorized layout and closes any sort popup; true is
     * left to the uiEvents path.
     */
    fun startAuthObserver() {
        fileDriveViewModel?.getAuthState()?.observe(this) { isAuth ->
            FileLogger.i("FileDriveFragment", "startAuthObserver authState = $isAuth")
            if (!isAuth) {
                showUnauthorizedLayout()
                sortPopupController.dismiss()
            }
        }
    }

    /**
     * Every emitted URL opens the preview activity once, with the name of the last tapped file as
     * its title.
     */
    fun startObserveSelectedFile() {
        fileDriveViewModel?.getEditUrlState()?.observe(this) {
            val intent = Intent(baseActivity, DocumentPreviewActivity::class.java)
            intent.putExtra("document_url", it)
            intent.putExtra("document_title", selectedFileName)
            startActivity(intent)
        }
    }

    /**
     * The value is written back to false after a reset; that emission reaches this observer again
     * and is ignored.
     */
    fun startDeleteFilesObserver() {
        fileDriveViewModel?.getLoadingState()?.observe(this) {
            FileLogger.i("FileDriveFragment", "startDeleteFilesObserver isForceReload = $it")
            // A true value restarts paging from the first page, so removed files leave the list.
            if (it) {
                adapter?.resetPage()
                // 重置标志，避免重复加载
                fileDriveViewModel?.getLoadingState()?.value = false
            }
        }
    }

    /**
     * Without an activity no controller is created; the predicate tells it whether real files are
     * present.
     */
    private fun setupLoadingController() {
        val activity = activity ?: return
        val controller = LoadingController(activity, this)
        // The controller follows the list state and shows its loading view on rootView; the lambda
        // reports data only when the real file count is above zero.
        controller.observeResult(fragmentViewModel?.listLiveData, rootView) {
            val viewModel = fragmentViewModel
            viewModel != null && viewModel.getRealFileSize() > 0
        }
        loadingController = controller
    }

    /**
     * Only acts while the select state reports isInitState; the path bar is updated only when its
     * path really differs.
     */
    fun startPositionObserver() {
        fragmentViewModel?.getPositionState()?.observe(this, object : Observer<FileDriveFragmentViewModel.PositionModel> {
            override fun onChanged(value: FileDriveFragmentViewModel.PositionModel) {
                FileLogger.d("FileDriveFragment", "startPositionObserver $value")
                if (fragmentViewModel?.getSelectState()?.isInitState == true) {
                    HighlightUtil.cancelAnimation()
                    pathBar?.let { bar ->
                        if (bar.currentPath != value.currentPath) {
                            bar.setCurrentPath(value.currentPath)
                        }
                    }
                    // Posted with no delay, so the scroll runs after the pending layout work in
                    // the queue.
                    appBarLayout?.postDelayed({
                        layoutManager?.scrollToPositionWithOffset(value.position, value.offset)
                        // The stored position and offset are set to 0 after use, and navigating
                        // ends, which stops the animated title changes.
                        fragmentViewModel?.getPositionState()?.value?.position = 0
                        fragmentViewModel?.getPositionState()?.value?.offset = 0
                        fragmentViewModel?.setNavigatingState(false)
                    }, 0L)
                }
            }
        })
    }

    /**
     * Builds the web view only once, on the application context with a transparent background; a
     * second call just logs.
     */
    fun initAuthorizationLayout() {
        if (webView != null) {
            FileLogger.d("FileDriveFragment", "initAuthorizationLayout -> webView had initialized.")
            return
        }
        webView = WebView(MyApplication.appContext).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        // The two -1 values equal MATCH_PARENT, so the web view fills the fast scroller container.
        fastScroller?.addView(webView, -1, -1)
    }

    /**
     * The stub is inflated only on the first call, since a ViewStub can be inflated once; later
     * calls just make the saved view visible.
     */
    fun initUnauthorizedLayout() {
        if (unauthorizedView != null) {
            FileLogger.d("FileDriveFragment", "initUnauthorizedLayout had initialized")
            unauthorizedView?.visibility = View.VISIBLE
            return
        }
        // If the stub is missing, inflate is skipped and every view found below stays null.
        val inflatedView = unauthorizedStub?.inflate()
        unauthorizedView = inflatedView?.findViewById(R.id.unauthorized_layout)
        unauthorizedTitle = unauthorizedView?.findViewById(R.id.cloud_drive_title)
        unauthorizedTitle?.text = DocsServiceNames.getOnlineDocsName(fileDriveType)
        unauthorizedTips = unauthorizedView?.findViewById(R.id.cloud_drive_unauthorized_tips)
        spaceText = unauthorizedView?.findViewById(R.id.space)
        updateSpaceVisibility()
        // Type 2052 gets a tip formatted with the service name and its own icon; every other type
        // gets one shared title string and icon.
        unauthorizedTips?.text = if (fileDriveType == 2052) {
            StringResUtils.getFormatString(
                com.velvatra.common.R.string.tencent_docs_authorization_desc,
                DocsServiceNames.getOnlineDocsName(fileDriveType)
            )
        } else {
            StringResUtils.getString(com.velvatra.common.R.string.calviro_authorization_title)
        }
        authButton = unauthorizedView?.findViewById(R.id.authorization_button)
        authIcon = unauthorizedView?.findViewById(R.id.cloud_drive_icon)
        authIcon?.setImageDrawable(
            if (fileDriveType == 2052) {
                ContextCompat.getDrawable(MyApplication.appContext, R.drawable.tencent_docsauthorization_icon)
            } else {
                ContextCompat.getDrawable(MyApplication.appContext, R.drawable.ic_calviro_authorization)
            }
        )
        // The button starts the network, login and authorization chain; width and margin are set
        // once the views are found.
        authButton?.setOnClickListener {
            requestAuthorization()
        }
        updateButtonWidth(authButton)
        updateButtonBottomMargin(authButton)
    }

    /**
     * JavaScript and DOM storage are turned on for the authorization page; algorithmic darkening
     * is only available from API 33.
     */
    fun initWebView(url: String) {
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isAlgorithmicDarkeningAllowed = true
            }
        }
        webView?.webChromeClient = WebChromeClient()
        // Without an activity no auth client is set, and the page result never reaches
        // handleAuthorizationResult.
        if (baseActivity != null) {
            webView?.webViewClient = AuthWebViewClient { code, state ->
                FileLogger.d("FileDriveFragment", "initWebView -> receive authorization result")
                handleAuthorizationResult(code, state)
            }
        }
        FileLogger.d("FileDriveFragment", "initWebView -> url = $url")
        webView?.loadUrl(url)
    }

    /**
     * The unauthorized layout is hidden while the page is shown.
     */
    fun showAuthorizationLayout(url: String) {
        FileLogger.d("FileDriveFragment", "showAuthorizationLayout")
        initAuthorizationLayout()
        unauthorizedView?.visibility = View.GONE
        // Setting the flag lets the next back press close the page through handleBackWebView.
        webViewPending = true
        initWebView(url)
    }

    fun releaseWebView() {
        fastScroller?.removeView(webView)
        webView?.destroy()
        webView = null
    }

    /**
     * Asks the view model for the URL; a null or empty URL shows a failure toast on the main
     * thread instead.
     */
    suspend fun loadAuthorizationView() {
        FileLogger.d("FileDriveFragment", "loadAuthorizationView")
        val url = fileDriveViewModel?.getAuthUrl()
        if (!url.isNullOrEmpty()) {
            FileLogger.d("FileDriveFragment", "loadAuthorizationView -> url = $url")
            showAuthorizationLayout(url)
            return
        }
        // The toast is switched to Main because this can run from a coroutine off the main thread.
        withContext(Dispatchers.Main) {
            ToastUtils.showShortToastText(StringResUtils.getString(com.velvatra.common.R.string.authorization_fail))
        }
    }

    /**
     * Only a successful login moves on to authorization; a failed login ends the chain silently.
     */
    fun loginAccount() {
        accountLoginHelper?.login(MyApplication.appContext, true) { result ->
            FileLogger.d("FileDriveFragment", "login result = $result")
            lifecycleScope.launch {
                // startAuthorization suspends, so the callback starts a coroutine in the
                // fragment's scope.
                if (result) {
                    startAuthorization()
                }
            }
        }
    }

    /**
     * The arguments are saved first so the permission callback can finish the same selection.
     */
    fun onSelect(position: Int, name: String?) {
        pendingPosition = position
        pendingName = name
        if (PermissionUtils.hasNotificationPermission(MyApplication.appContext)) {
            handleSelectItem(position, name)
        } else if (AndroidVersionChecks.isAtLeastApi33()) {
            // On API 33 and above the notification permission is requested; the result callback
            // continues whether or not it is granted.
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        } else {
            // Below API 33 there is no runtime notification permission, so the selection goes
            // ahead directly.
            handleSelectItem(pendingPosition, pendingName)
        }
    }

    /**
     * The grant flag is only logged; the saved selection is handled in either case.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        FileLogger.d("FileDriveFragment", "onSelect -> request notification permission $isGranted")
        handleSelectItem(pendingPosition, pendingName)
    }

    /**
     * Without an activity the selection is dropped.
     */
    private fun handleSelectItem(position: Int, name: String?) {
        val activity = activity ?: return
        fragmentViewModel?.onSelectPathResult(activity, position, name)
    }

    /**
     * Privacy data is collected with the type as text before branching; 2052 takes its own path
     * and every other type loads the web authorization page.
     */
    suspend fun startAuthorization() {
        CollectPrivacyUtils.collectDocumentData(fileDriveType.toString())
        if (fileDriveType == 2052) {
            authorizationByTencentDocs()
            return
        }
        authorizationByCalviro()
    }

    /**
     * Without network it shows a toast and stops; otherwise the login check runs in a coroutine,
     * leading to login first or to authorization directly.
     */
    fun requestAuthorization() {
        if (!DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)) {
            FileLogger.d("FileDriveFragment", "requestAuthorization -> no network")
            ToastUtils.showShortToastText(StringResUtils.getString(com.velvatra.common.R.string.no_internet_connection))
            return
        }
        // A signed-out account goes to loginAccount, whose success callback comes back to
        // startAuthorization.
        lifecycleScope.launch {
            val accountLoginState = checkAccountLogin()
            FileLogger.d("FileDriveFragment", "requestAuthorization -> accountLoginState = $accountLoginState")
            if (!accountLoginState) {
                withContext(Dispatchers.Main) {
                    loginAccount()
                }
            } else {
                startAuthorization()
            }
        }
    }

    /**
     * When wechatHelper is null or the app is not installed, a dialog is shown instead of
     * authorizing.
     */
    suspend fun authorizationByTencentDocs() {
        val isInstalledWeChat = wechatHelper?.isInstalled(MyApplication.appContext) ?: false
        FileLogger.d("FileDriveFragment", "authorizationByTencentDocs -> isInstalledWeChat = $isInstalledWeChat")
        if (isInstalledWeChat) {
            // The check URL is fetched on IO; an empty result gives a failure toast, posted back
            // to Main.
            withContext(Dispatchers.IO) {
                val authState = fileDriveViewModel?.getCheckAuthUrl()
                if (!authState.isNullOrEmpty()) {
                    wechatHelper?.authorize(authState)
                } else {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShortToastText(StringResUtils.getString(com.velvatra.common.R.string.authorization_fail))
                    }
                }
            }
            return
        }
        // The dialog manager is made on first use and kept until onDestroyView dismisses and
        // clears it.
        if (authHelper == null) {
            authHelper = DriveDialogManager()
        }
        baseActivity?.let {
            authHelper?.showAuthorizationDialog(it)
        }
    }

    /**
     * Only loads the web authorization page for types other than 2052.
     */
    suspend fun authorizationByCalviro() {
        loadAuthorizationView()
    }

    /**
     * The cancel step only runs after the user confirms the dialog; without an activity nothing is
     * shown.
     */
    fun cancelAuthorization() {
        if (authHelper == null) {
            authHelper = DriveDialogManager()
        }
        val activity = baseActivity ?: return
        // The cancel step gets this fragment and reads its type, view model and layout through the
        // companion accessors.
        authHelper?.showCancelAuthDialog(activity, fileDriveType) {
            lifecycleScope.launch {
                CancelAuthSuspend(this@FileDriveFragment, activity)()
            }
        }
    }

    /**
     * Queried on IO; a null helper counts as not logged in.
     */
    suspend fun checkAccountLogin(): Boolean {
        return withContext(Dispatchers.IO) {
            accountLoginHelper?.isLogin(MyApplication.appContext) == true
        }
    }

    /**
     * An empty code or state counts as failure: the unauthorized layout comes back, a toast is
     * shown and the page is detached.
     */
    fun handleAuthorizationResult(code: String, state: String) {
        if (code.isEmpty() || state.isEmpty()) {
            FileLogger.d("FileDriveFragment", "handleAuthorizationResult -> code or state is empty.")
            showUnauthorizedLayout()
            ToastUtils.showShortToastText(StringResUtils.getString(com.velvatra.common.R.string.authorization_fail))
            fastScroller?.removeView(webView)
        } else {
            // The code and state are saved on IO and the outcome handled on Main; success only
            // reloads, and the list appears when uiEvents reports authorization.
            lifecycleScope.launch(Dispatchers.IO) {
                val isSuccess = fileDriveViewModel?.saveAuthorization(code, state) ?: false
                withContext(Dispatchers.Main) {
                    if (isSuccess) {
                        onAuthorizationReturn()
                    } else {
                        showUnauthorizedLayout()
                        ToastUtils.showShortToastText(StringResUtils.getString(com.velvatra.common.R.string.authorization_fail))
                    }
                }
            }
        }
    }
}
