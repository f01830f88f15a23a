/*
 * Shows the recycle bin file list and switches it between normal and select mode. createViewModel
 * builds the view model and the file operator controller, onAttach creates the adapter and reads
 * the arguments, initView and initToolbar bind the views and menu, and initData wires the
 * RecyclerView to the adapter. startObserve defers observeAll to the next frame; from then on
 * LiveData emissions drive the adapter data, toolbar menus, empty view, sort entry and navigation
 * bar. Menu and sort clicks go to the view model, navigation and item clicks go to
 * RecycleFileOperatorController, and recycle store URI changes schedule a debounced reload.
 * Several flags (navigationInEditMode, hasShowEmpty, isSettingPrivacy) carry state between these
 * callbacks.
 */
package com.velvatra.recyclebin.ui

import app.fold.FoldConfig
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.animation2.FadeSlideItemAnimator as FileItemAnimator
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import app.compat2.PrivacyPasswordCompat
import app.decoration.FileItemDecoration
import app.fold.ScreenSizeEvent
import app.loader.BackPressHandler
import com.velvatra.common.controller.navigation.NavigationCallback
import app.navigation.NavigationController2
import app.navigation.NavigationItemController
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import app.ui.toolbar.ToolbarListener
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.base.observer.SimpleUriChangeObserver.Companion.addObserver
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.recyclebin.R
import com.velvatra.recyclebin.controller.RecycleFileOperatorController
import com.velvatra.recyclebin.ui.adapter.RecycleBinAdapter
import com.google.android.material.appbar.AppBarLayout
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.interfaze.touchshare.TouchShareNotSupportSupplier
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import data.RecycleFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 回收站新页面
 */
class RecycleBinNewFragment :
    ToolbarSelectionFragment<RecycleBinViewModel>(),
    NavigationBarView.OnItemSelectedListener,
    BackPressHandler {
    // 侧边导航栏切换状态标记
    private var navigationInEditMode = false

    /**
     * Constant id that this fragment also passes to the global search launcher and to the
     * touch-share supplier.
     */
    override fun getTagId(): Int = 1001

    // 标题
    private var title: String? = null

    // 排序入口视图
    private var sortEntryView: SortEntryView? = null

    // 排序弹框控制器
    private val sortPopupController by lazy { SortPopupController(lifecycle) }

    // 排序弹框使用的排序下标
    private var sortIndex = -1

    /**
     * Attached to the RecyclerView in initData and filled by uiStateObserver; listModelObserver
     * toggles its choice mode when select mode starts or ends.
     */
    private var recycleBinAdapter: RecycleBinAdapter? = null

    /**
     * Created in initData; listScrollObserver uses it to jump to a position, so scroll requests
     * arriving before initData are dropped.
     */
    private var layoutManager: LinearLayoutManager? = null

    // 回收站文件操作Controller
    private var fileOperatorController: RecycleFileOperatorController? = null

    // Loading 控制器
    private var loadingController: LoadingController? = null

    /**
     * True hides the setting menu item and the home-as-up arrow; read from the "childdisplay"
     * argument in onAttach and changed by setChildDisplay.
     */
    private var isChildDisplay = false

    // 标记是否需要在 initData 时加载数据
    private var loadDataOnResume = false

    /**
     * Top banner asking the user to set a privacy password; updatePrivacyTips shows it only while
     * no password is set.
     */
    private var privacyTipsView: COUIDefaultTopTips? = null

    /**
     * Count header that is shown and hidden together with the sort entry in setSortEntryVisible.
     */
    private var headerTipsCountView: TextView? = null

    /**
     * Set only when showEmptyView actually shows the empty state; cleared in onPause, and while
     * true onResume skips its empty-list check.
     */
    private var hasShowEmpty = false

    // 隐私密码弹出框
    private var privacyDialog: COUIAlertDialogBuilder? = null

    /**
     * The dialog returned by the last createChoicePrivacyOptionsDialog call.
     */
    private var privacyDialogInstance: AlertDialog? = null

    // 是否已设置隐私密码
    private var isSettingPrivacy = false

    // 空文件占位
    private val fileEmptyController: FileEmptyController by lazy {
        FileEmptyController(lifecycle)
    }

    /**
     * The keyed get returns the same view model instance for this fragment's ViewModelStore, so it
     * survives configuration changes.
     */
    override fun createViewModel(): RecycleBinViewModel {
        // 使用 TAG 作为 key 获取 ViewModel
        val viewModel = ViewModelProvider(this).get(TAG, RecycleBinViewModel::class.java)
        val lifecycle = lifecycle
        // 初始化操作Controller,并设置Listener
        val fileOperatorController = RecycleFileOperatorController(lifecycle, viewModel)
        fileOperatorController.addSelectionListener(FileOperatorListenerImpl(viewModel, false))
        // Stored for onNavigationItemSelected, onItemClick, uiStateObserver and
        // onConfigurationChanged; each of them does nothing while it is null.
        this.fileOperatorController = fileOperatorController
        return viewModel
    }

    override fun getLayoutResId(): Int {
        return R.layout.recycle_bin_new_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return R.id.common_permission_empty
    }

    /**
     * Fills the base class view fields (rootView, appBarLayout, toolbar, fragmentRecyclerView,
     * fastScroller) that the rest of this class reads through null-safe calls.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(R.id.coordinator_layout)
        appBarLayout = view.findViewById<AppBarLayout>(R.id.appBarLayout)
        toolbar = view.findViewById(R.id.toolbar)
        fragmentRecyclerView = view.findViewById<FileManagerRecyclerView>(R.id.recycler_view)
        fastScroller = view.findViewById<RecyclerViewFastScroller>(R.id.fastScroller)
        privacyTipsView =
            view.findViewById(R.id.header_layout)
        headerTipsCountView = view.findViewById(R.id.header_tips_count_view)
        // initToolbar reads toolbar and rootView, so it must run after they are looked up above.
        initToolbar()
        sortEntryView = view.findViewById(R.id.sort_entry_view)
        sortEntryView?.setDefaultOrder(SortRecordModeFactory.getRecycleBinKey())
        // A click on the sort entry builds a synthetic ActionMenuItem with the actionbar_sort id,
        // so it passes through onMenuItemSelected with the same fast-click guard and reaches
        // showSortPopup.
        sortEntryView?.setClickSortListener {
            onMenuItemSelected(
                ActionMenuItem(
                    view.context,
                    Menu.NONE,
                    R.id.actionbar_sort,
                    Menu.NONE,
                    Menu.NONE,
                    ""
                )
            )
        }
        // Applies the current list margins to the tips, count header and sort entry right after
        // they are bound.
        refreshMarginsAndSortEntry()

        // 初始化时同步导航栏编辑模式状态
        val isInEditMode = fragmentViewModel?.selectionState2?.listModel?.value == SELECT
        navigationInEditMode = isInEditMode
    }

    /**
     * Resets the list's scroll position; does nothing before the RecyclerView is bound.
     */
    fun refreshList() {
        val recyclerView = fragmentRecyclerView ?: return
        recyclerView.resetScrollPosition()
    }

    /**
     * Debounces reloads: the first schedulePost posts run 500 ms later, and calls made while a
     * post is pending return early, so a burst of URI changes produces one reloadData.
     */
    private val refreshRunnable = object : Runnable {
        @Volatile
        var isPending = false

        fun schedulePost(view: View) {
            if (isPending) {
                return
            }
            isPending = true
            FileLogger.debugWithTag(
                "RecycleBinNewFragment",
                "recycleBinRefreshAction: post reload"
            )
            view.postDelayed(this, 500)
        }

        override fun run() {
            FileLogger.debugWithTag(
                "RecycleBinNewFragment",
                "recycleBinRefreshAction: execute reload"
            )
            fragmentViewModel?.reloadData()
            // Cleared only after the reload is requested, so a change arriving during the wait is
            // covered by this reload and a later one schedules a new post.
            isPending = false
        }
    }

    /**
     * Returns early when the fragment is not added; otherwise refreshes the permission empty view
     * and binds the view model to the shared loader controller.
     */
    override fun onResumeLoadData() {
        if (!isAdded) return
        checkShowPermissionEmpty()
        val model = fragmentViewModel
        model?.initLoader(LoaderViewModel.getLoaderController(this))

        // "reset_toolbar" is a one-shot flag: when true the toolbar is installed again as the
        // support action bar, and the flag is written back as false so this block runs only once
        // per request.
        val arguments = arguments ?: return
        val resetToolbarFlag = arguments.getBoolean("reset_toolbar", false)
        if (resetToolbarFlag) {
            val activity = baseActivity
            if (activity != null) {
                activity.setSupportActionBar(toolbar)
                activity.supportActionBar?.let {
                    it.setDisplayHomeAsUpEnabled(!isChildDisplay)
                    it.setHomeAsUpIndicator(R.drawable.coui_back_arrow)
                }
            }
            arguments.putBoolean("reset_toolbar", false)
        }
    }

    /**
     * 隐私密码菜单
     */
    private fun updatePrivacyPasswordMenu(toolbar: COUIToolbar?) {
        val canSet: Boolean =
            PrivacyPasswordCompat.isPrivacyAvailable()
        if (!canSet) {
            toolbar?.menu?.findItem(R.id.action_privacy)?.let { it.isVisible = false }
            privacyTipsView?.visibility = View.GONE
            return
        }

        // The password check runs on the IO dispatcher and the menu changes switch back to Main;
        // isSettingPrivacy is written here and read later by updatePrivacyTips and
        // showPrivacyDialog.
        lifecycleScope.launch(Dispatchers.IO) {
            isSettingPrivacy = PrivacyPasswordCompat.checkPrivacyPasswordSet(activity)
            val spSettingPrivacy = fragmentViewModel?.privacyPasswordShow
            val spPrivacyPasswordTip = fragmentViewModel?.privacyPasswordTipShow
            FileLogger.debugWithTag(
                TAG,
                "updatePrivacyPasswordMenu spSettingPrivacy:" + spSettingPrivacy + "spPrivacyPasswordTip:" + spPrivacyPasswordTip + " isSettingPrivacy:" + isSettingPrivacy
            )
            withContext(Dispatchers.Main) {
                val menuItem = toolbar?.menu?.findItem(R.id.action_privacy)
                // The item reads privacy_button_text only when a password is set and the recently
                // deleted privacy check passes; in every other case it reads
                // set_privacy_button_text.
                val showPrivacyPasswordTips = isSettingPrivacy &&
                    PrivacyPasswordCompat.isRecentlyDeletedPrivacyVerified(MyApplication.context)
                val titleRes = if (showPrivacyPasswordTips) {
                    FileManagerStringIds.privacy_button_text
                } else {
                    FileManagerStringIds.set_privacy_button_text
                }
                menuItem?.title = context?.resources?.getString(titleRes)
                updatePermissionEmptyMarginTop()

                // The red dot follows the view model's privacyPasswordShow flag; any value other
                // than true clears it.
                val showRedDot =
                    fragmentViewModel?.privacyPasswordShow == true
                if (showRedDot) {
                    toolbar?.setRedDot(R.id.action_privacy, -1)
                } else {
                    toolbar?.setRedDot(R.id.action_privacy, 0)
                }

                // Runs after isSettingPrivacy is updated above, so the banner uses the result of
                // this check.
                updatePrivacyTips()
            }
        }
    }

    /**
     * 提示密码设置提示
     */
    private fun updatePrivacyTips() {
        if (!isSettingPrivacy) {
            privacyTipsView?.visibility =
                if (fragmentViewModel?.privacyPasswordTipShow == false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // Casts to LinearLayout.LayoutParams, so the banner's parent must be a LinearLayout or
            // this throws.
            privacyTipsView?.let { tipsView ->
                tipsView.layoutParams =
                    (tipsView.layoutParams as LinearLayout.LayoutParams).apply {
                        width = LinearLayout.LayoutParams.MATCH_PARENT
                        height = LinearLayout.LayoutParams.WRAP_CONTENT
                    }
            }
            privacyTipsView?.apply {
                setTipsText(resources.getString(FileManagerStringIds.privacy_password_tip))
                setStartIcon(
                    ContextCompat.getDrawable(
                        context,
                        DrawableResources.privacy_psd_header_lock
                    )
                )
                setPositiveButton(resources.getString(FileManagerStringIds.set_button_text))
                setNegativeButton(resources.getString(FileManagerStringIds.questionnaire_ignore_btn))
                // Set opens the privacy dialog; ignore records the tip as shown in the view model
                // and hides the banner at once.
                setPositiveButtonListener {
                    showPrivacyDialog()
                }
                setNegativeButtonListener {
                    fragmentViewModel?.markPrivacyPasswordTipShown()
                    privacyTipsView?.visibility = View.GONE
                }
            }
        } else {
            privacyTipsView?.visibility = View.GONE
        }
    }

    /**
     * 创建权限提示界面
     */
    override fun createPermissionEmptyView(viewGroup: ViewGroup?) {
        // Lets the base class create the view, then adjusts its top margin.
        super.createPermissionEmptyView(viewGroup)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * 显示隐私密码弹框
     */
    private fun showPrivacyDialog() {
        // Ignores rapid repeat taps; with a password already set it opens privacy settings,
        // otherwise it offers the password type choice. Needs a base activity.
        if (FileManagerUtils.isClickTooFast()) {
            FileLogger.debugWithTag(TAG, "click too fast")
            return
        }
        val bActivity: BaseVMActivity = baseActivity ?: return
        if (isSettingPrivacy) {
            PrivacyPasswordCompat.jumpToPrivacySettings(bActivity)
        } else {
            createChoicePrivacyOptionsDialog(bActivity)
        }
    }

    // 刷新普通模式下的菜单项
    private fun refreshToolbarMenu(toolbar: COUIToolbar) {
        // Re-applies edit and setting item visibility, which also restarts the privacy menu check.
        updateEditMenuVisibility(toolbar)
        showOrHideSettingMenuItem(toolbar, !isChildDisplay)
    }

    /**
     * Without an activity or RecyclerView nothing is observed; otherwise observeAll is posted to
     * the list so the observers attach on the next frame.
     */
    override fun startObserve() {
        baseActivity ?: return
        val view = fragmentRecyclerView ?: return
        // 在下一帧开始观察
        view.post { observeAll() }
    }

    /**
     * Each observer is registered with this fragment as lifecycle owner; the loading controller
     * and URI observer are set up in the same pass.
     */
    private fun observeAll() {
        observeListModel()
        observeUiState()
        observeListScroll()
        setupLoadingController()
        observeUriChanges()
    }

    private fun observeListModel() {
        fragmentViewModel?.selectionState2?.listModel?.observe(
            this,
            listModelObserver
        )
    }

    /**
     * While selectionState2 is not in its initial state the change is skipped and only the
     * animation tag is set. SELECT puts the adapter into choice mode, animates to the edit toolbar
     * and updates navigation; any other value leaves choice mode, animates back to the normal
     * toolbar and reloads the data.
     */
    @Suppress("SENSELESS_COMPARISON")
    private val listModelObserver = Observer<Any> { listModel ->
        //切换时不做处理
        if (fragmentViewModel?.selectionState2?.isInitState == false) {
            toolbar?.setTag(IdResources.toolbar_animation_id, true)
            return@Observer
        }
        FileLogger.debugWithTag(TAG, "addListDataChangeObserve listModel=$listModel")
        when (listModel) {
            SELECT -> {
                recycleBinAdapter?.apply {
                    switchChoiceMode(true)
                    markChoiceAnimator(true)
                }
                toolbar?.let {
                    changeActionModeAnim(it, { this.setupEditToolbar(it) })
                    it.setTag(IdResources.toolbar_animation_id, true)
                }
                updateNavigationMode()
                val activity = activity
                // Navigation items are refreshed only when the host activity implements
                // NavigationItemController.
                val itemController = if (activity is NavigationItemController) activity else null
                itemController?.let {
                    fragmentViewModel?.updateNavigation(itemController)
                }
            }

            else -> {
                recycleBinAdapter?.apply {
                    switchChoiceMode(false)
                    markChoiceAnimator(false)
                }
                toolbar?.let {
                    // 退出编辑模式时，根据刷新状态显示过渡效果
                    changeActionModeAnim(
                        it,
                        { setupNormalToolbar(it) },
                        it.getTag(IdResources.toolbar_animation_id) == true
                    )
                    it.setTag(IdResources.toolbar_animation_id, true)
                }
                // 重新加载数据
                fragmentViewModel?.reloadData()
            }
        }
    }

    private fun observeUiState() {
        fragmentViewModel?.selectionLiveData?.observe(this, uiStateObserver)
    }

    /**
     * Runs on each UI state emission; the count shown uses getRealFileSize, not the size of the
     * emitted list.
     */
    private val uiStateObserver = Observer<FileListModel> { uiState ->
        FileLogger.debugWithTag(
            TAG,
            "setUIDataChangeObserve mUiState =${uiState.fileList.size},${uiState.selectedItems.size},${uiState.keyWord},${uiState.modelState}"
        )
        if (uiState.fileList.isEmpty()) {
            // An empty list cancels any pending operator action and hides the sort entry before
            // the empty view is shown.
            fileOperatorController?.cancelAction()
            setSortEntryVisible(false)
            showEmptyView()
        }

        // 更新导航栏显示模式
        updateNavigationMode()

        val lastCount = fragmentViewModel?.getRealFileSize() ?: 0
        sortEntryView?.setCountText(lastCount)
        // The adapter is updated only when the list is an ArrayList; any other list type leaves
        // the adapter unchanged.
        val fileList = uiState.fileList as? ArrayList<RecycleFileWrapper>
        // The mode here comes from the emitted state's modelState, not from selectionState2.
        val oldListModel = uiState.modelState.listModel.value
        if (oldListModel == SELECT) {
            // In select mode the toolbar title, navigation items and adapter data are refreshed,
            // but the empty view and menu are left as they are.
            toolbar?.let { updateEditToolbarState(it) }
            if (fileList != null) {
                recycleBinAdapter?.updateData(
                    fileList,
                    uiState.selectedItems,
                    lastCount
                )
            }
        } else {
            if (uiState.fileList.isEmpty()) {
                showEmptyView()
            } else {
                fileEmptyController.hideFileEmptyView()
                setSortEntryVisible(true)
            }
            baseActivity?.let { StatusBarUtils.applyNavigationBarColor(it) }
            toolbar?.let { refreshToolbarMenu(it) }
            if (fileList != null) {
                recycleBinAdapter?.let { adapter ->
                    adapter.setKeyWord(uiState.keyWord)
                    adapter.updateData(
                        fileList,
                        uiState.selectedItems,
                        lastCount
                    )
                }
            }
        }
    }

    // 有文件时才显示编辑菜单
    private fun updateEditMenuVisibility(toolbar: COUIToolbar) {
        // Edit is visible only when the current state has a non-empty list; a missing state or
        // list hides it.
        val editItem = toolbar.menu.findItem(R.id.actionbar_edit) ?: return
        editItem.isVisible =
            fragmentViewModel?.selectionLiveData?.value?.fileList?.isNotEmpty() == true
    }

    private fun observeListScroll() {
        fragmentViewModel?.layoutMode?.observe(this, listScrollObserver)
    }

    /**
     * Values from the view model's layoutMode LiveData are used as adapter positions to scroll to.
     */
    private val listScrollObserver = Observer<Int> { scrollToPos ->
        if (scrollToPos != null) {
            layoutManager?.scrollToPosition(scrollToPos)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The adapter, set in onAttach, is attached here; if it is null the list has no adapter
        // and the decoration gets null.
        fragmentRecyclerView?.let { recyclerView ->
            layoutManager = LinearLayoutManager(context).also { manager ->
                recyclerView.setNestedScrollingEnabled(true)
                recyclerView.setLayoutManager(manager)
                val itemAnimator = FileItemAnimator()
                recyclerView.setItemAnimator(itemAnimator)
                // Turning off change animations stops item updates from cross-fading when rows are
                // rebound.
                itemAnimator.setSupportsChangeAnimations(false)
                recycleBinAdapter?.let { adapter ->
                    recyclerView.adapter = adapter
                    adapter.layoutManager = manager
                }
                recyclerView.setForceDarkAllowed(false)
                recyclerView.addItemDecoration(FileItemDecoration(recycleBinAdapter, context))
            }
        }

        // 下一帧设置 RecyclerView 的底部内边距
        appBarLayout?.let { appBar ->
            appBar.post { applyRecyclerBottomPadding() }
        }

        // With the "loaddata" argument set, loading starts here instead of waiting for the base
        // class.
        if (loadDataOnResume) {
            onResumeLoadData()
        }

        // Without storage permission the count reads 0, since nothing can be loaded.
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
        }

        // Deleted files cannot be shared by touch, so the supplier only shows a toast.
        TouchShareSupplier.attach(this, object : TouchShareNotSupportSupplier(getTagId(), fragmentViewModel) {
            override fun onNotSupported() {
                ToastUtils.showLongToast(FileManagerStringIds.share_not_support_deleted_file_toast)
            }
        })

        // 同步导航栏状态
        (activity as? RecycleBinActivity)?.let { he ->
            val controller = he.getNavigationController()
            controller.listener = object : NavigationCallback {
                override fun onHideAnimationEnd() {
                    super.onHideAnimationEnd()
                    FileLogger.debugWithTag(TAG, "getNormalNavController onHideAnimationEnd")
                    controller.setNavigationVisibility(View.INVISIBLE)
                }
            }
        } ?: (activity as? NavigationController2)?.dismiss()
    }

    /**
     * Recomputes the list margin from the side drawer width (0 if there is no drawer), passing
     * portrait for a visible drawer and landscape otherwise, then re-applies the margins. Always
     * returns false.
     */
    fun setDrawerVisibility(visible: Boolean): Boolean {
        getBaseVMActivity()?.let { activity ->
            FileImageSizeUtils.updateListMargin(
                activity,
                activity.sideNavigationBar?.drawerViewWidth ?: 0,
                if (visible) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
            )
            refreshMarginsAndSortEntry()
        }
        return false
    }

    private fun refreshMarginsAndSortEntry() {
        // Rebinds every item so rows pick up the new margins.
        recycleBinAdapter?.notifyDataSetChanged()
        privacyTipsView?.let {
            (it.layoutParams as LinearLayout.LayoutParams).apply {
                // Start uses the list margin and end the wide list margin; reassigning the params
                // requests a new layout.
                marginStart = FileImageSizeUtils.getListMargin()
                marginEnd = FileImageSizeUtils.getWideListMargin()
            }.let { params -> it.layoutParams = params }
        }
        headerTipsCountView?.let {
            (it.layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = FileImageSizeUtils.getListMargin()
                marginEnd = FileImageSizeUtils.getWideListMargin()
            }.let { params -> it.layoutParams = params }
        }
        sortEntryView?.applyMargins()
    }

    /**
     * The adapter is created only if baseActivity returns an activity at attach time. Otherwise it
     * stays null and every adapter call in this class does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseActivity?.let { activity ->
            recycleBinAdapter = RecycleBinAdapter(activity, lifecycle).apply {
                setHasStableIds(true)
            }
        }
        // Without arguments the defaults stay: not a child display, no load in initData, and no
        // title.
        arguments?.let {
            isChildDisplay = it.getBoolean("childdisplay", false)
            loadDataOnResume = it.getBoolean("loaddata", false)
            // 读取 title 到 UI 缓存
            title = IntentExtrasUtil.getTitle(context, it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes the next onResume check again whether the empty view is needed.
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        // Privacy settings are reloaded each time; without storage permission the tips banner is
        // refreshed here directly.
        fragmentViewModel?.loadPrivacySettings()
        if (!hasStoragePermission()) {
            updatePrivacyTips()
        }
        FileLogger.debugWithTag(TAG, "onResume hasShowEmpty:$hasShowEmpty")
        if (hasShowEmpty) {
            return
        }
        val itemList =
            fragmentViewModel?.selectionLiveData?.value?.fileList
        val mViewModel = fragmentViewModel
        val mUiState = fragmentViewModel?.selectionLiveData?.value
        // True only when a UI state exists with a non-null, empty list. Example: a state with 0
        // files dismisses the loading and shows the empty view; no state yet does nothing.
        val tempEmpty = mViewModel != null && mViewModel.selectionLiveData != null
            && mUiState != null && mUiState.fileList?.size == 0 && itemList != null
        FileLogger.debugWithTag(TAG, "onResume tempEmpty:$tempEmpty")
        if (tempEmpty) {
            loadingController?.dismiss(true)
            showEmptyView()
        }
    }

    /**
     * Consumes back only when the view model was in select mode and left it; without a view model
     * back proceeds.
     */
    override fun pressBack(): Boolean {
        return fragmentViewModel?.exitSelectModeIfActive() ?: false
    }

    /**
     * 显示空视图
     */
    private fun showEmptyView() {
        // The empty state and hasShowEmpty are set only when both activity and root view exist;
        // the text, hint and hidden sort entry are applied either way.
        baseActivity?.let { mActivity ->
            rootView?.let {
                fileEmptyController.showEmptyState(
                    mActivity,
                    it
                )
                hasShowEmpty = true
                StatusBarUtils.applyNavigationBarColor(mActivity)
            }
        }
        fileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
        // The hint about how long deleted files are retained is read from the application context.
        val retainTimeHint = MyApplication.context.getString(
            FileManagerStringIds.recycle_file_retain_time_tips
        )
        fileEmptyController.setEmptyDescription(0, retainTimeHint)
        setSortEntryVisible(false)
        FileLogger.debugWithTag(TAG, "showEmptyView")
    }

    /**
     * 根据导航栏是否显示设置 RecyclerView 及快速滚动条的底部边距。
     */
    private fun updateRecyclerBottomPadding(hasNavigation: Boolean) {
        // Uses recycle_bin_list_bottom_padding with a navigation bar and ftp_text_margin_bottom
        // without one; if there is no activity the current padding is kept.
        val bottomPadding = if (hasNavigation) {
            activity?.resources?.getDimensionPixelSize(DimenResources.recycle_bin_list_bottom_padding)
        } else {
            activity?.resources?.getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
        }
        val recyclerView = fragmentRecyclerView ?: return
        val padding = bottomPadding ?: recyclerView.paddingBottom
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            padding
        )
        // The fast scroller track ends at the same bottom offset as the list.
        fastScroller?.trackMarginBottom = padding
    }

    /**
     * 排序弹框
     */
    private fun showSortPopup() {
        // Needs the base activity; the popup is anchored to sort_entry_anchor and opened with the
        // current sortIndex.
        val mActivity = baseActivity ?: return
        StatisticsUtils.reportEvent(mActivity, "sequence_action")
        val anchorView = view?.findViewById<View>(IdResources.sort_entry_anchor)
        sortPopupController.showPopup(
            mActivity = mActivity,
            sortMode = sortIndex,
            view = anchorView,
            categoryType = SortRecordModeFactory.getRecycleBinKey(),
            selectItemListener = object : SortChangeListener {
                override fun onSortChanged(
                    changed: Boolean,
                    newSortIndex: Int,
                    newReverseOrder: Boolean
                ) {
                    // Only a real change updates the entry and asks the view model to reset its
                    // sort and reload; closing without a change only resets the entry.
                    if (changed) {
                        // 更新sortEntry视图
                        sortEntryView?.setSortOrder(newSortIndex, newReverseOrder)
                        // 通知 ViewModel 排序已变化
                        this@RecycleBinNewFragment.fragmentViewModel?.resetSortAndReload()
                    }
                }

                override fun onDismiss() {
                    // 弹出框关闭时，重置视图状态
                    sortEntryView?.reset()
                }
            }
        )
    }

    /**
     * The sort entry and the count header are always shown or hidden together.
     */
    private fun setSortEntryVisible(isShow: Boolean) {
        sortEntryView?.visibility = if (isShow) View.VISIBLE else View.GONE
        headerTipsCountView?.visibility = if (isShow) View.VISIBLE else View.GONE
        FileLogger.debugWithTag(TAG, "hideOrShowSortEntry isShow:$isShow")
    }

    /**
     * 更新导航栏模式：根据当前状态自动切换编辑/普通模式，并据此调整列表底部边距
     */
    private fun updateNavigationMode() {
        // For any host other than the two handled below, hasNavigation stays false and the list
        // gets the padding used without a navigation bar.
        var hasNavigation = false
        when (val currentActivity = activity) {
            is RecycleBinActivity -> {
                val isEditMode =
                    fragmentViewModel
                        ?.selectionState2
                        ?.listModel
                        ?.value == SELECT
                hasNavigation = true
                // An empty, non-select list refreshes the activity and drops the navigation
                // padding instead of switching bars.
                if (isEditMode) {
                    currentActivity.switchNavigation(SELECT)
                } else {
                    val hasFiles =
                        !fragmentViewModel?.selectionLiveData?.value?.fileList.isNullOrEmpty()
                    if (hasFiles) {
                        currentActivity.switchNavigation(NORMAL)
                    } else {
                        currentActivity.refresh()
                        hasNavigation = false
                    }
                }
            }

            is NavigationController2 -> {
                val isEditMode =
                    fragmentViewModel
                        ?.selectionState2
                        ?.listModel
                        ?.value == SELECT
                hasNavigation = true
                // navigationInEditMode makes navigateTo run only on transitions. Example: normal
                // with files and flag false navigates to RECYCLE_NORMAL and sets it true; entering
                // select navigates to RECYCLE_EDIT and clears it; later select emissions do
                // nothing.
                if (isEditMode) {
                    // 编辑模式：切换为编辑导航栏
                    if (navigationInEditMode) {
                        currentActivity.navigateTo(NavigationType.RECYCLE_EDIT, false)
                        navigationInEditMode = false
                    }
                } else {
                    // 非编辑模式：有文件时显示普通导航栏，无文件时刷新
                    val hasFiles =
                        !fragmentViewModel?.selectionLiveData?.value?.fileList.isNullOrEmpty()
                    if (hasFiles) {
                        if (!navigationInEditMode) {
                            currentActivity.navigateTo(NavigationType.RECYCLE_NORMAL, true)
                            navigationInEditMode = true
                        }
                    } else {
                        currentActivity.refresh()
                        hasNavigation = false
                    }
                }
            }
        }
        updateRecyclerBottomPadding(hasNavigation)
    }

    /**
     * 设置Loading控制器
     */
    private fun setupLoadingController() {
        // Needs an activity; the loading view is tied to listLiveData and shown on rootView.
        val mActivity = activity ?: return
        val controller = LoadingController(
            mActivity,
            this
        )
        // The loading is not shown while the list already holds files.
        controller.setLiveData(
            fragmentViewModel?.listLiveData,
            rootView,
            { (fragmentViewModel?.getRealFileSize() ?: 0) > 0 }
        )
        // Kept so onResume can dismiss the loading when the list turns out empty.
        loadingController = controller
    }

    /**
     * 设置正常工具栏
     */
    private fun setupNormalToolbar(toolbar: COUIToolbar) {
        baseActivity?.let { activity ->
            activity.supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(!isChildDisplay)
                it.setHomeAsUpIndicator(R.drawable.coui_back_arrow)
            }
        }
        // The menu is cleared and inflated again, so edit and setting visibility must be
        // re-applied afterwards.
        toolbar.menu.clear()
        toolbar.isTitleCenterStyle = false
        toolbar.title = title
        toolbar.inflateMenu(R.menu.recycle_bin_file_list_option)
        updateEditMenuVisibility(toolbar)
        showOrHideSettingMenuItem(toolbar, !isChildDisplay)
    }

    /**
     * 设置编辑工具栏
     */
    private fun setupEditToolbar(toolbar: COUIToolbar) {
        // Edit mode hides the home arrow and centres the title before inflating the edit menu.
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.menu.clear()
        toolbar.isTitleCenterStyle = true
        toolbar.inflateMenu(MenuResources.menu_edit_mode)
        updateEditToolbarState(toolbar)
    }

    /**
     * 更新编辑模式下的工具栏状态
     */
    private fun updateEditToolbarState(toolbar: COUIToolbar) {
        val uiState = fragmentViewModel?.selectionLiveData?.value
        val selectedItems = uiState?.selectedItems?.size ?: 0
        // True when the real file count equals the selected count; for example 5 files with 5
        // selected gives true, and 5 files with 3 selected gives false.
        val isSelectedAllItems = fragmentViewModel?.getRealFileSize() == uiState?.selectedItems?.size
        ToolbarMenuUtils.updateSelectionTitle(
            toolbar,
            selectedItems,
            isSelectedAllItems
        )
        val activity = activity
        val itemController = if (activity is NavigationItemController) activity else null
        // Navigation items are enabled when anything is selected; the second flag comes from
        // hasFlaggedFile on the selected items.
        itemController?.let {
            val hasSelected =
                uiState?.selectedItems?.isNotEmpty() == true
            val hasEncrypt =
                FileUtils2.hasFlaggedFile(fragmentViewModel?.getSelectedItems())
            it.setNavigateItemAble(hasSelected, hasEncrypt)
        }
    }

    /**
     * 显示或隐藏设置菜单项
     */
    private fun showOrHideSettingMenuItem(toolbar: COUIToolbar, show: Boolean) {
        // Each call also restarts the asynchronous privacy menu update.
        toolbar.menu.findItem(R.id.action_setting)?.isVisible = show
        updatePrivacyPasswordMenu(toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The setting item is updated on the fragment's own toolbar, not on the inflated menu.
        inflater.inflate(R.menu.recycle_bin_file_list_option, menu)
        toolbar?.let { showOrHideSettingMenuItem(it, !isChildDisplay) }
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        // Throttled taps return false; otherwise known ids are handled and return true, and
        // unknown ids return false.
        val isTooFast = FileManagerUtils.isClickTooFastAt(101)
        if (isTooFast) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                // Home goes through the activity's back handling, which reaches pressBack while
                // select mode is active.
                activity?.let { it.onBackPressed() }
            }

            R.id.actionbar_search -> {
                val globalSearchLauncher = LazyResolver.injectFactory<GlobalSearchLauncher>()
                globalSearchLauncher?.startGlobalSearch(
                    activity,
                    getTagId(),
                    null,
                    null
                )

                StatisticsUtils.reportPageExposure(activity, "", "search", "recycleBin")
            }

            R.id.actionbar_edit -> {
                // Entering select mode is only requested here; listModelObserver performs the
                // toolbar and adapter switch.
                fragmentViewModel?.setSelectionMode(SELECT)
            }

            R.id.actionbar_sort -> {
                showSortPopup()
            }

            R.id.action_setting -> {
                val toolbarListener = LazyResolver.injectFactory<ToolbarListener>()
                toolbarListener?.onResume(activity)
                StatisticsUtils.reportPageExposure(activity, "", "setting", "recycleBin")
            }

            R.id.action_privacy -> {
                onPrivacyActionClick()
            }

            R.id.action_select_all -> {
                // Select all hands the adapter to the view model, which updates the selection from
                // it.
                fragmentViewModel?.syncSelectedIds(recycleBinAdapter)
            }

            IdResources.action_select_cancel -> {
                // Cancel only acts while the list is in select mode.
                val mViewModel = fragmentViewModel?.takeIf {
                    it.selectionState2?.listModel?.value == SELECT
                }
                mViewModel?.setSelectionMode(
                    NORMAL
                )
            }

            else -> return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Same throttle as the menu; the item goes to the operator controller and false is always
        // returned.
        val isTooFrequent = FileManagerUtils.isClickTooFastAt(101)
        if (isTooFrequent) {
            return false
        }
        activity?.let { activity ->
            fileOperatorController?.onMenuItemSelected(activity, item)
        }
        return false
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        val viewModel = fragmentViewModel
        val listModel = viewModel?.selectionState2?.listModel?.value
        // Setting SELECT again makes the list model observers run once more for the new
        // configuration.
        if (listModel == SELECT) {
            viewModel?.setSelectionMode(SELECT)
        }
        // Each ScreenSizeEvent in the list re-applies the margins.
        for (e in configList) {
            if (e is ScreenSizeEvent) {
                refreshMarginsAndSortEntry()
            }
        }
    }

    /**
     * Returns false, so dragging never starts from this list.
     */
    override fun onDragStart(event: MotionEvent): Boolean {
        return false
    }

    /**
     * 设置title
     */
    fun setTitle(title: String?) {
        this.title = title
    }

    fun setChildDisplay(childDisplay: Boolean) {
        isChildDisplay = childDisplay
        // Also written to the arguments, which the fragment keeps when it is recreated.
        arguments?.putBoolean("childdisplay", isChildDisplay)
        toolbar?.let { showOrHideSettingMenuItem(it, !isChildDisplay) }
        baseActivity?.supportActionBar?.let {
            // In select mode the home button always shows the cancel icon, whatever the child
            // display value.
            if (fragmentViewModel?.isSelectMode() == true) {
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeAsUpIndicator(R.drawable.coui_menu_ic_cancel)
            } else {
                it.setDisplayHomeAsUpEnabled(!isChildDisplay)
            }
        }
    }

    /**
     * Leaves select mode if it is active; otherwise does nothing.
     */
    fun exitSelectMode() {
        fragmentViewModel?.exitSelectModeIfActive()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Items are rebound for the new configuration; the empty view is shown first, then kept
        // only if the current list is empty, otherwise the sort entry is shown.
        recycleBinAdapter?.notifyDataSetChanged()
        baseActivity?.let {
            fileEmptyController.showEmptyView()
            // 获取当前状态,当前列表为空时，需要显示空视图
            val mUiState = fragmentViewModel?.selectionLiveData?.value
            if (mUiState?.fileList?.isEmpty() == true) {
                showEmptyView()
            } else {
                setSortEntryVisible(true)
            }
        }
        // An open sort popup is closed so it does not stay anchored to the old layout.
        sortPopupController.dismiss()
        fileOperatorController?.onConfigurationChanged(newConfig)
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, event: MotionEvent): Boolean {
        // Items that refuse click yield no key, so nothing is opened; values in keyMap must be
        // RecycleFileWrapper or the cast throws.
        val itemDetails = item.takeIf { it.canLongPressOrClick() }
        val itemKey = itemDetails?.selectionKey as? Int
        val fileWrapper: RecycleFileWrapper? = if (itemKey != null) {
            fragmentViewModel?.selectionLiveData?.value?.keyMap?.get(itemKey) as RecycleFileWrapper?
        } else {
            null
        }
        if (fileWrapper != null) {
            baseActivity?.let { mActivity ->
                fileOperatorController?.onFileClick(mActivity, fileWrapper, event)
            }
        }
        FileLogger.warnWithTag(TAG, "onItemClick ${item.selectionKey}")
        // The click is always reported as consumed, even when no file was found.
        return true
    }

    /**
     * 创建隐私密码选择弹窗。
     */
    private fun createChoicePrivacyOptionsDialog(activity: BaseVMActivity) {
        // Option indexes 0, 1 and 2 each open password choosing with a different argument; any
        // other index only closes the dialog.
        val choicePrivacyOptionsListener = DialogInterface.OnClickListener { dialog, which ->
            FileLogger.debugWithTag(
                TAG,
                "createChoicePrivacyOptionsDialog: chick which = $which"
            )
            when (which) {
                0 -> PrivacyPasswordCompat.jumpToPasswordChoose(activity, 2)
                1 -> PrivacyPasswordCompat.jumpToPasswordChoose(activity, 4)
                2 -> PrivacyPasswordCompat.jumpToPasswordChoose(activity, 5)
            }
            dialog.dismiss()
        }
        privacyDialog =
            COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_List_Bottom).apply {
                setTitle(FileManagerStringIds.privacy_password_choice_title)
                setItems(
                    ArrayResourceIds.privacy_password_dialog_multi_options,
                    choicePrivacyOptionsListener
                )
                setNegativeButton(FileManagerStringIds.dialog_cancel) { _, _ ->
                    // do nothing
                }
                // The dialog cannot be dismissed with back or an outside touch, only through an
                // option or cancel.
                setCancelable(false)
            }
        privacyDialogInstance = privacyDialog?.show()
    }

    private fun initToolbar() {
        // Sets the title, inflates the normal menu and applies the setting and privacy state
        // before the toolbar becomes the support action bar.
        toolbar?.let {
            it.title = title
            it.titleMarginStart = 0
            it.isTitleCenterStyle = false
            it.inflateMenu(R.menu.recycle_bin_file_list_option)
            showOrHideSettingMenuItem(it, !isChildDisplay)
            setToolbarMinHeight(it)
        }

        baseActivity?.let { activity ->
            // 尝试将此COUIToolbar设置为应用程序的支持动作栏
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.let { it ->
                it.setDisplayHomeAsUpEnabled(!isChildDisplay)
                it.setHomeAsUpIndicator(R.drawable.coui_back_arrow)
            }

            StatusBarUtils.setStatusBarStyle(activity)
        }
        // The root view's top padding is replaced by a value computed from its context; the other
        // sides are kept.
        rootView?.let { view ->
            // 设置顶部内边距
            val basePadding = com.garberex.appcompat.panel.m_2.l(view.context)
            view.setPadding(
                view.paddingLeft,
                basePadding,
                view.paddingRight,
                view.paddingBottom
            )
        }
    }

    /**
     * NORMAL and SELECT are compared with the list model values and passed to setSelectionMode and
     * switchNavigation.
     */
    companion object {
        private const val TAG = "RecycleBinNewFragment"

        // 列表普通模式
        private const val NORMAL = 1

        // 列表选择模式
        private const val SELECT = 2

        /**
         * Runs from a post, so it returns if the fragment is no longer added. clipToPadding false
         * lets items scroll into the padding. A bottom padding of 0 becomes
         * ftp_text_margin_bottom, and a non-zero padding such as 120 stays 120.
         */
        private fun RecycleBinNewFragment.applyRecyclerBottomPadding() {
            if (!isAdded) return

            val recyclerView = fragmentRecyclerView ?: return

            recyclerView.apply {
                clipToPadding = false
                val bottomPadding =
                    if (recyclerView.paddingBottom == 0) {
                        MyApplication.context
                            .resources
                            .getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
                    } else {
                        recyclerView.paddingBottom
                    }
                setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
            }
        }
    }

    /**
     * Marks the privacy entry as seen, restarts the menu update so the red dot follows the new
     * flag, then opens the dialog.
     */
    fun onPrivacyActionClick() {
        FileLogger.debugWithTag(TAG, "action_privacy click")
        fragmentViewModel?.markPrivacyPasswordShown()
        updatePrivacyPasswordMenu(toolbar)
        showPrivacyDialog()
    }

    private fun observeUriChanges() {
        // Each change notified for the recycle files URI schedules a debounced reload; nothing
        // happens while the RecyclerView is missing.
        addObserver(RecycleStore.RecycleFiles.fileUri) {
            fragmentRecyclerView?.let { view ->
                refreshRunnable.schedulePost(view)
            }
        }
    }
}
