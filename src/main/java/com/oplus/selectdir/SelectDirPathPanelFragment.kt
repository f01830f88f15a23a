/*
 * Shows a folder browser in a bottom panel where the user picks a target directory, and the
 * integer action code in the arguments decides the button label, the menus and some of the
 * behaviour. initContentView reads the arguments first and then wires the toolbar, the select
 * button and back-key handling. initData sets up the path bar and the one-column list and starts
 * the first load through SelectDirViewModel. startObserve waits for the list to be posted and then
 * subscribes to the view model's selection and path LiveData, which drive the adapter, the empty
 * view, the bottom padding, the divider and scroll restoration. The back key, the close item and
 * toolbar navigation either close the panel through onPathSelected or first try pressBack,
 * depending on canClose, which setToolbarNavDrawable keeps in step with the menu it inflates.
 */
package com.oplus.selectdir

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.panel.f_2
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import app.base.BaseFileBean
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.base.BaseVMPanelFragment
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.BrowserPathBar
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import app.animation2.FadeSlideItemAnimator
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.OnRecyclerItemClickListener
import app.loader.ActivityResultHandler
import buttonwrap.VerticalButtonWrap
import com.oplus.filemanager.R.attr as AttrRes
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils

/**
 * Implements both back-press interfaces through the single pressBack override, takes toolbar menu
 * clicks through onMenuItemClick and list clicks through onItemClick, and stores the same view
 * model in its own mViewModel field and in the base class field fragmentViewModel.
 */
open class SelectDirPathPanelFragment :
        BaseVMPanelFragment<SelectFileBrowserViewModel>(), BackPressHandler,
    Toolbar.OnMenuItemClickListener, OnRecyclerItemClickListener, BackPressHandler2 {

    /**
     * Set on the first accepted select-button click and cleared only in onDestroyView, so the
     * button acts at most once per view.
     */
    private var isDialogShowing = false

    private var selectButtonWrapper: View? = null
    private var verticalButtonWrap: VerticalButtonWrap? = null
    /**
     * Its text and content description come from updateButtonText, and its enabled state is
     * changed only for action code 77.
     */
    var mSelectButton: COUIButton? = null
    private var mAdapter: SelectDirPathAdapter? = null
    private var mLayoutManager: GridLayoutManager? = null
    /**
     * True means initData must start a load; initArgument sets it again whenever the resolved path
     * differs from mCurrentPath, and initData clears it before calling onResumeLoadData.
     */
    private var mIsSetInitLoad = true
    /**
     * Stays -1 until initArgument runs; Bundle.getInt returns 0 when the key is missing, so a
     * missing code takes the default branch in updateButtonView.
     */
    var mActionCode: Int = -1
    private var mCurrentPath: String? = null
    /**
     * Holds the "CurrentDir" argument; pressBack stops stepping back once the view model's current
     * path equals it, and setToolbarNavDrawable checks whether the path stack still contains it.
     */
    private var mInitCurrentPath: String? = null
    private var mTitle: String? = null
    /**
     * -1 means there is no title resource, so the plain P_TITLE string is used instead.
     */
    private var titleId: Int = -1
    var mToolbar: COUIToolbar? = null
    /**
     * Created lazily; startObserve sets slideFromRight on every list update and installs the
     * loading controller as its skipChecker.
     */
    internal val mFolderTransformAnimator by lazy { FadeSlideItemAnimator() }
    internal val mFileEmptyController by lazy { FileEmptyController(lifecycle) }
    override fun getRecyclerView(): FileManagerRecyclerView? = mRecyclerView

    override fun getViewModel(): SelectDirViewModel? = mViewModel

    var mRecyclerView: FileManagerRecyclerView? = null
    var mRecyclerViewFastScroller: RecyclerViewFastScroller? = null
    var mViewModel: SelectDirViewModel? = null

    /**
     * Main-looper handler used to delay padding, button and divider updates until after a layout
     * pass.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    var mPathBar: BrowserPathBar? = null
    /**
     * Receives close and back requests; if setSelectPathDialogInterface was not called,
     * onViewCreated looks it up by SELECT_DIALOG_FRAGMENT_TAG.
     */
    var mSelectPathDialogInterface: SelectDirListener? = null
    /**
     * Set only when the hosting activity implements ActivityResultHandler; it receives the chosen
     * paths from the select button.
     */
    var mSelectPathDialogListener: ActivityResultHandler? = null
    private var mButtonDivider: View? = null

    /**
     * True means the close action dismisses the panel at once; false means it first tries
     * pressBack and closes only if that could not step back.
     */
    var canClose = true
    /**
     * Read from "has_storage_permission" with a default of true; when false, the new-folder item
     * is disabled and the permission empty view is shown.
     */
    var hasStoragePermission = true

    private var mLoadingController: LoadingController? = null

    override fun getLayoutResId(): Int = com.oplus.selectdir.R.layout.selectdir_path_fragment

    override fun getPermissionEmptyViewStubId(): Int = ViewIds.common_permission_empty

    /**
     * Returns the height unchanged when m_2.p(activity) is true; otherwise subtracts dimen_16dp
     * when a gesture bar is shown, so if that dimension resolves to 48 px, 1200 becomes 1152.
     */
    private fun handleGestureNavModeHeight(activity: Activity, height: Int): Int {
        var adjustedHeight = height
        if (m_2.p(activity)) {
            return adjustedHeight
        }

        if (StatusBarUtils.shouldShowGestureNavBar(activity)) {
            // lower split screen with show gesture nvaBar
            adjustedHeight -= activity.resources.getDimensionPixelOffset(DimenResources.dimen_16dp)
            FileLogger.debugWithTag(TAG, "handleGestureNavMode lower split screen with show gesture nvaBar height:$adjustedHeight")
        }
        return adjustedHeight
    }

    /**
     * Tablets subtract the navigation bar height only in portrait; on other devices it is
     * subtracted on fold devices, or when m_2.p(activity) is false, and in every other case the
     * height is returned as given.
     */
    private fun handleNavModeHeight(activity: Activity, height: Int): Int {
        var adjustedHeight = height
        val navBarHeight = ViewUtils2.getNavigationBarHeight(activity)
        if (ModelUtils.isTablet()) {
            if (UIConfigMonitor.getInstance().isPortrait(activity)) {
                // pad portrait
                adjustedHeight -= navBarHeight
                FileLogger.debugWithTag(TAG, "handleNavMode pad portrait height:$adjustedHeight")
            }
        } else {
            if (UIConfigMonitor.getInstance().isFoldDevice(activity)) {
                // fold
                adjustedHeight -= navBarHeight
                FileLogger.debugWithTag(TAG, "handleNavMode fold height:$adjustedHeight")
            } else if (!m_2.p(activity)) {
                // lower split screen
                adjustedHeight -= navBarHeight
                FileLogger.debugWithTag(TAG, "handleNavMode phone lower split screen height:$adjustedHeight")
            }
        }
        return adjustedHeight
    }

    /**
     * Ignores the input and rebuilds the height from the rect given by m_2.d, so a null rect
     * returns the height unchanged; with bottom 2400, top 100, bottomPanelHeight 200 and
     * bottomNavHeight 80 the result is 2020.
     */
    private fun handleZoomWindowHeight(activity: Activity, height: Int): Int {
        var adjustedHeight = height
        val bottomNavHeight = m_2.l(activity)
        val bottomPanelHeight =
            m_2.e(context, activity.resources.configuration)
        val rect = m_2.d(activity)
        if (rect != null) {
            // A zero top or bottom is treated as unset and replaced in the same rect object, top
            // with panel_min_top_margin and bottom with the screen height.
            if (rect.top == 0) {
                FileLogger.debugWithTag(
                    TAG,
                    "handleZoomWindowHeight: rect $rect top is invalid, reset"
                )
                rect.top = activity.resources.getDimensionPixelOffset(DimenResources.panel_min_top_margin)
            }
            if (rect.bottom == 0) {
                val screenSize: Point = ViewUtils2.getScreenSize(activity)
                FileLogger.debugWithTag(
                    TAG,
                    "handleZoomWindowHeight: rect $rect bottom is invalid, reset ${screenSize.y}"
                )
                rect.bottom = screenSize.y
            }
            adjustedHeight =
                rect.bottom - rect.top - bottomPanelHeight - bottomNavHeight
            FileLogger.debugWithTag(
                TAG,
                "handleZoomWindowHeight: height $adjustedHeight = ${rect.bottom}-${rect.top}-$bottomPanelHeight-$bottomNavHeight"
            )
        }
        return adjustedHeight
    }

    /**
     * Returns early, leaving every field unchanged, when there is no activity or no arguments;
     * mActivity becomes null if the host is not a BaseVMActivity.
     */
    private fun initArgument() {
        val activity = activity ?: return
        mActivity = activity as? BaseVMActivity
        val bundle = arguments ?: return
        val path = initSelectDirPanelPath(bundle)
        // A path that differs from the previous one re-arms the initial load, while the same path
        // leaves mIsSetInitLoad as it is.
        if (path != mCurrentPath) {
            mIsSetInitLoad = true
        }
        mCurrentPath = path
        mActionCode = bundle.getInt(KEY_ACTION_CODE)

        val title: String? = bundle.getString("P_TITLE")
        titleId = bundle.getInt("P_TITLE_ID", -1)

        // A valid title resource id wins over the P_TITLE string.
        mTitle =
            if (titleId != -1) {
                getString(titleId)
            } else {
                title
            }

        // The adapter is built only once per fragment instance, so later calls keep the first
        // action code and view model passed to it; choice mode is switched on only for action code
        // 77.
        if (mAdapter == null) {
            val initialAdapter =
                SelectDirPathAdapter(activity, lifecycle, mActionCode, mViewModel)
            initialAdapter.setHasStableIds(true)
            initialAdapter.switchChoiceMode(mActionCode == 77)
            mAdapter = initialAdapter
        }
        hasStoragePermission =
            bundle.getBoolean("has_storage_permission", true)
    }

    /**
     * Handles only the ACTION_UP of the back key and consumes it even when throttled; key-down
     * events and other keys return false so the dialog handles them as usual.
     */
    private fun initOnBackKeyListener() {
        setDialogOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                if (!FileManagerUtils.isClickTooFastAt(101)) {
                    val ctx = activity
                    // A host that allows snackbars closes the panel without stepping back;
                    // otherwise pressBack runs first, and the panel closes only when it returns
                    // false.
                    if ((ctx is SnackBarUtils.SnackBarHost && (ctx as SnackBarUtils.SnackBarHost).isSnackBarAllowed()) || !pressBack()) {
                        mSelectPathDialogInterface?.onPathSelected(SELECT_DIALOG_FRAGMENT_TAG)
                    }
                }
                return@OnKeyListener true
            }
            return@OnKeyListener false
        })

        // Also registers the fragment with the predictive-back helper, so gesture back is handled
        // there as well as through the key listener.
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    private fun initSelectButton(contentView: View) {
        selectButtonWrapper =
            contentView.findViewById(ViewIds.select_button_parent)
        mSelectButton = contentView.findViewById(ViewIds.select_button)
        // The click is ignored when it comes too fast or when a selection is already in progress;
        // otherwise it locks isDialogShowing and reports the selected paths.
        mSelectButton?.let { buttonView ->
            verticalButtonWrap = VerticalButtonWrap(buttonView, 0)
            buttonView.setOnClickListener {view ->
                if (FileManagerUtils.isClickTooFast() || isDialogShowing) {
                    FileLogger.warnWithTag(TAG, "click too fast, try later")
                    return@setOnClickListener
                }
                isDialogShowing = true

                var paths: List<String>? = mViewModel?.getSelectedPath()

                // Only the count of selected paths is logged, never the paths themselves.
                val logStr = paths?.size

                FileLogger.debugWithTag(
                    TAG,
                    "selectButton click -> select path:$logStr"
                )
                // Nothing selected: fall back to the folder currently shown
                if (paths?.isEmpty() == true) {
                    val path = mViewModel?.pathLiveData?.value?.currentPath
                    // An empty selection becomes the current folder; a null selection stays null,
                    // because paths?.isEmpty() is then not true.
                    if (path != null) {
                        paths = listOf(path)
                    }
                }
                // The result is delivered 350 ms later through a post on the button, while the
                // panel may already be closing because of the onBackPressed call below.
                mSelectButton?.postDelayed({
                    mSelectPathDialogListener?.onSelect(mActionCode, paths)
                }, 350)

                // Only hosts that are not snackbar hosts are told to close the panel here.
                if (activity !is SnackBarUtils.SnackBarHost) mSelectPathDialogInterface?.onBackPressed()
            }
        }
    }

    /**
     * Always records "CurrentDir" as the initial path, but prefers the view model's non-empty
     * current path, so a folder already browsed in the same view model is kept rather than reset
     * to the argument.
     */
    private fun initSelectDirPanelPath(bundle: Bundle?): String? {
        mInitCurrentPath = bundle?.getString("CurrentDir")
        if ((mViewModel?.pathLiveData?.value?.currentPath != null) &&
            !mViewModel?.pathLiveData?.value?.currentPath.equals("")) {
            return mViewModel?.pathLiveData?.value?.currentPath
        }
        return mInitCurrentPath
    }

    /**
     * Sets a centered title and the close menu; when storage permission is missing, the new-folder
     * item is disabled right after the menu is inflated.
     */
    private fun initToolBar(contentView: View) {
        mToolbar = contentView.findViewById(ViewIds.toolbar)
        mToolbar?.let { toolbar ->
            toolbar.setTitle(mTitle)
            toolbar.setIsTitleCenterStyle(true)
            toolbar.inflateMenu(com.oplus.selectdir.R.menu.selectdir_close_option)
            if (!hasStoragePermission) {
                val menuItem: MenuItem =
                    toolbar.menu.findItem(ViewIds.action_new_folder)
                menuItem.setEnabled(false)
            }
            toolbar.setOnMenuItemClickListener(this)
        }
    }

    /**
     * The view model is scoped to this fragment through ViewModelProvider(this) and is also handed
     * to the base class through fragmentViewModel.
     */
    private fun initViewModel() {
        if (activity is ActivityResultHandler) {
            mSelectPathDialogListener = activity as ActivityResultHandler?
        }
        mViewModel = ViewModelProvider(this).get(SelectDirViewModel::class.java)
        fragmentViewModel = mViewModel
    }

    /**
     * Decides whether the panel is a small window by comparing its height with the maximum window
     * height; it returns false when mActivity is null, the root has no layout params, or either
     * height is not positive.
     */
    private fun isZoomWindow(): Boolean {
        var isZoomMode = false
        val activity: Activity? = mActivity
        if (activity != null) {
            val windowManager =
                activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // 全屏高度
            val physicalHeight = windowManager.maximumWindowMetrics.bounds.height()
            val applicationHeight = windowManager.currentWindowMetrics.bounds.height()

            FileLogger.debugWithTag(TAG, "physicalHeight: $physicalHeight, appHeight: $applicationHeight")
            val rootView: ViewGroup? = rootView
            val layoutParams = rootView?.layoutParams
            if (layoutParams != null) {
                var newTop: Int = layoutParams.height

                // A negative layout height, such as MATCH_PARENT or WRAP_CONTENT, is replaced by
                // the current window height minus dimen_40dp; a fixed height goes through
                // handleZoomWindowHeight.
                val tempHeight = applicationHeight -
                    activity.resources.getDimensionPixelOffset(DimenResources.dimen_40dp)

                if (newTop < 0) {
                    newTop = tempHeight
                } else {
                    newTop = handleZoomWindowHeight(activity, newTop)
                }

                if (newTop > 0) {
                    if (physicalHeight > 0) {
                        // 获取当前窗口高度占全屏高度比例
                        val heightPercent =
                            (newTop * KEEP_TWO_DECIMAL_PLACE) / (physicalHeight * KEEP_TWO_DECIMAL_PLACE)
                        FileLogger.debugWithTag(
                            TAG,
                            "tempHeight: $tempHeight, finalHeight: $newTop, heightPercent: $heightPercent"
                        )
                        // KEEP_TWO_DECIMAL_PLACE multiplies both the numerator and the
                        // denominator, so the ratio is unchanged; for example 1800 over 2400 gives
                        // 0.75, which is below 0.9, so zoom mode is reported.
                        if (heightPercent < FULL_SCREEN_SELECT_PANEL_MIN_PERCENT) {
                            isZoomMode = true
                        }
                    }
                }
            }
            FileLogger.debugWithTag(TAG, "isZoomWindow $isZoomMode")
        }
        return isZoomMode
    }

    /**
     * With true, it resets canClose and installs a navigation listener that closes at once or
     * tries pressBack first, without setting an icon itself; with false, it removes both the icon
     * and the listener.
     */
    private fun setNavigationVisible(mode: Boolean) {
        mToolbar?.let { toolbar ->
            if (mode) {
                // The listener reads canClose when it is clicked, so later changes made by
                // setToolbarNavDrawable take effect without reinstalling it.
                canClose = true
                toolbar.setNavigationOnClickListener { _ ->
                    if (canClose) {
                        mSelectPathDialogInterface?.onPathSelected(SELECT_DIALOG_FRAGMENT_TAG)
                    } else if (!pressBack()) {
                        mSelectPathDialogInterface?.onPathSelected(SELECT_DIALOG_FRAGMENT_TAG)
                    }
                }
            } else {
                toolbar.setNavigationIcon(null)
                toolbar.setNavigationOnClickListener(null)
            }
        }
    }

    /**
     * Posted so that appBarLayout has been measured; the fast scroller's top margin then equals
     * the app bar height, or 0 if there is no app bar.
     */
    private fun setRecyclerViewMarginTop() {
        appBarLayout?.post {
            mRecyclerViewFastScroller?.let { fastScroller ->
                val marginLayoutParams = fastScroller.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.topMargin = appBarLayout?.measuredHeight ?: 0
                fastScroller.layoutParams = marginLayoutParams
            }
        }
    }

    /**
     * Reapplies the padding only when the bottom value changed; the top padding is forced to 0,
     * and the fast scroller track is kept level with the new bottom padding.
     */
    fun setRecyclerViewPadding() {
        val recyclerView = mRecyclerView ?: return
        val paddingBottom = getRecyclerViewBottomPadding()
        if (recyclerView.paddingBottom != paddingBottom) {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                0,
                recyclerView.paddingRight,
                paddingBottom
            )
            mRecyclerViewFastScroller?.trackMarginBottom = paddingBottom
        }
    }

    /**
     * Hides the button area whenever the view model reports isSamePath; only for action code 77 is
     * the button enabled, and then only when at least one item is selected.
     */
    fun setSelectButtonVisibility(selectedNum: Int) {
        if (mViewModel != null && mViewModel!!.isSamePath()) {
            selectButtonWrapper?.visibility = View.GONE
        } else {
            selectButtonWrapper?.visibility = View.VISIBLE
        }

        if (mActionCode == 77) {
            mSelectButton?.isEnabled = selectedNum >= 1
        }
    }

    /**
     * The same string is used as the content description, so screen readers announce the visible
     * label.
     */
    private fun updateButtonText(stringId: Int) {
        mSelectButton?.setText(stringId)
        mSelectButton?.contentDescription = resources.getString(stringId)
    }

    /**
     * Maps each action code to its button label; codes 75 and 14 share save_file, and any other
     * value, including -1 or 0, falls back to dialog_ok.
     */
    private fun updateButtonView() {
        when (mActionCode) {
            5 -> {
                updateButtonText(FileManagerStringIds.compress_selected_target)
            }

            10 -> {
                updateButtonText(FileManagerStringIds.decompress_selected_target)
            }

            73 -> {
                updateButtonText(FileManagerStringIds.save_to_here)
            }

            78 -> {
                updateButtonText(FileManagerStringIds.remote_file_save_to_here)
            }

            75 -> {
                updateButtonText(FileManagerStringIds.save_file)
            }

            76 -> {
                updateButtonText(FileManagerStringIds.safe_decryption)
            }

            12 -> {
                updateButtonText(FileManagerStringIds.copy_selected_target)
            }

            13 -> {
                updateButtonText(FileManagerStringIds.move_selected_target)
            }

            14 -> {
                updateButtonText(FileManagerStringIds.save_file)
            }

            else -> {
                updateButtonText(FileManagerStringIds.dialog_ok)
            }
        }
    }

    /**
     * The path bar uses dimen_16dp margins for action code 77 and default_margin for every other
     * code.
     */
    private fun updateHorizontalMargin(pathBar: BrowserPathBar) {
        val margin = if (mActionCode == 77) {
            resources.getDimensionPixelOffset(DimenResources.dimen_16dp)
        } else {
            resources.getDimensionPixelOffset(DimenResources.default_margin)
        }
        pathBar.updatePathMargins(margin)
    }

    /**
     * Captures the first visible position and its top, or the list's top padding when that view is
     * not laid out, so the view model can restore the scroll after creating the folder; nothing
     * happens when mActivity is null.
     */
    fun createFolder() {
        mActivity?.let { baseVMActivity ->
            val firstPos: Int = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstView =
                mLayoutManager?.findViewByPosition(firstPos)
            val offset =
                if (firstView != null) firstView.top else mRecyclerView?.paddingTop ?: 0
            mViewModel?.createDirectory(
                baseVMActivity,
                mSelectPathDialogInterface,
                firstPos,
                offset
            )

            // The statistic is reported with the action code as its category.
            OptimizeStatisticsUtil.reportCreateFolder(category = mActionCode)
        }
    }

    /**
     * Starts from select_path_recycler_view_margin_bottom and, unless the view model reports
     * isSamePath, adds the measured height of the button area, or operation_btn_background_height
     * before it is measured. For example, a base of 24 plus a wrapper of 180 gives 204, and a null
     * view model counts as not the same path.
     */
    open fun getRecyclerViewBottomPadding(): Int {
        var paddingBottom =
            MyApplication.appContext.resources.getDimensionPixelOffset(DimenResources.select_path_recycler_view_margin_bottom)
        if (mViewModel == null || !mViewModel!!.isSamePath()) {
            val defaultPaddingBottom =
                MyApplication.appContext.resources.getDimensionPixelOffset(DimenResources.operation_btn_background_height)
            val buttonWrapHeight = selectButtonWrapper?.measuredHeight ?: 0
            paddingBottom += if (buttonWrapHeight > 0) buttonWrapHeight else defaultPaddingBottom
        }

        return paddingBottom
    }

    fun getSelectDirCurrentPath(): String? {
        return mViewModel?.pathLiveData?.value?.currentPath
    }

    /**
     * Any nonzero state enables the new-folder item, and 0 disables it.
     */
    override fun handleToolbarEnable(state: Int) {
        mToolbar?.menu?.findItem(ViewIds.action_new_folder)?.isEnabled = 0 != state
    }

    /**
     * initArgument must run first, because the action code, title and permission flag it sets are
     * read by the toolbar, button and navigation setup below.
     */
    override fun initContentView(content: View) {
        initArgument()
        hideDragView()
        rootView = content.findViewById(ViewIds.coordinator_layout)
        appBarLayout = content.findViewById(ViewIds.appbar)
        mRecyclerViewFastScroller = content.findViewById(ViewIds.fastScroller)
        mRecyclerView = content.findViewById(ViewIds.recycler_view)
        fragmentRecyclerView = mRecyclerView
        mPathBar = content.findViewById(ViewIds.path_bar)
        mPathBar?.setInPopWindow(true)

        initToolBar(content)
        initSelectButton(content)
        // Navigation is hidden only for action code 75.
        setNavigationVisible(mActionCode != 75)
        updateButtonView()
        initOnBackKeyListener()

        mButtonDivider = content.findViewById(ViewIds.button_divider)
        setRecyclerViewMarginTop()
    }

    /**
     * initPathBar runs before the load so that the view model's path and stack exist when
     * onResumeLoadData opens the path, and the load starts only when mIsSetInitLoad is armed.
     */
    override fun initData() {
        initPathBar(mCurrentPath)
        mRecyclerView?.let { recyclerView ->
            val gridLayoutManager = GridLayoutManager(context, 1)
            mLayoutManager = gridLayoutManager
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.isNestedScrollingEnabled = true
            // With clipToPadding off, items can scroll into the bottom padding area that sits
            // behind the select button.
            recyclerView.clipToPadding = false
            recyclerView.itemAnimator = mFolderTransformAnimator

            recyclerView.itemAnimator?.let { animator ->
                animator.setAddDuration(100)
                animator.setMoveDuration(100)
                animator.setRemoveDuration(100)
                animator.setChangeDuration(100)
            }

            mAdapter?.let {
                recyclerView.adapter = it
                it.setOnItemClickListener(this)
            }

            // Posted so that the button area has a measured height; the isAdded check skips the
            // update if the fragment was detached in the meantime.
            mToolbar?.post(Runnable {
                if (isAdded) {
                    setRecyclerViewPadding()
                }
            })
            recyclerView.isForceDarkAllowed = false
        }
        if (mIsSetInitLoad) {
            mIsSetInitLoad = false
            onResumeLoadData()
        }

        mToolbar?.let { toolbar ->
            setToolbarNavDrawable(toolbar)
        }

        // Passing 0 keeps the button disabled for action code 77 until the first selection update
        // arrives.
        setSelectButtonVisibility(0)

        if (!hasStoragePermission) {
            setPermissionEmptyVisible(View.VISIBLE)
        }
    }

    /**
     * A null or empty path skips the view model setup and the path-bar listeners, but the margins
     * are still updated.
     */
    open fun initPathBar(path: String?) {
        mPathBar?.let { pathBar ->
            if (!TextUtils.isEmpty(path)) {
                mViewModel?.initPath(path!!)
                pathBar.setPathHelper(mViewModel?.pathStack)
                pathBar.setPathChangeListener(object : BrowserPathBar.PathChangeListener {
                    override fun onPathChanged(index: Int, newPath: String?) {
                        // A tap on a path segment passes its index to the view model, which
                        // navigates there.
                        mViewModel?.clickPathBar(index)
                    }
                }).setCurrentPathListener(object : BrowserPathBar.CurrentPathListener {
                    override fun onCurrentPathChanged(currentPath: String) {
                        // Action codes 75 and 14 keep their original title; every other code shows
                        // the current path as the title, animated only while the view model's
                        // isNeedsRefresh flag is set.
                        if (mActionCode == 75 || mActionCode == 14) {
                            return
                        }

                        mTitle = currentPath
                        if (mViewModel?.isNeedsRefresh == true) {
                            AnimationUtils2.animateTitleChange(mToolbar, mTitle)
                        } else {
                            mToolbar?.title = mTitle
                        }
                        // The menu and canClose are recomputed on each path change, because
                        // setToolbarNavDrawable depends on the current position in the stack.
                        setToolbarNavDrawable(mToolbar)
                    }
                }).show()
                pathBar.setCurrentPath(path!!)
            }
            updateHorizontalMargin(pathBar)
        }
    }

    fun isNotEmpty(s: String?): Boolean = s != null && s != ""

    /**
     * The layout request waits 50 ms so that it runs after the new configuration has been applied,
     * and the empty view is refreshed only when an activity is attached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FileLogger.debugWithTag(TAG, "onConfigurationChanged newConfig = $newConfig")
        rootView?.postDelayed({
            FileLogger.debugWithTag(TAG, "onConfigurationChanged setPanelMaxHeight")
            updateHeightAndRequestLayout()
        }, 50)

        if (mActivity != null) mFileEmptyController.showEmptyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the base onCreateView, so mViewModel is already set when initArgument hands
        // it to the adapter and initSelectDirPanelPath reads it.
        initViewModel()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Releases the button wrapper and detaches the path-bar listener, which otherwise would still
     * reference this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        verticalButtonWrap?.release()
        mPathBar?.setPathChangeListener(null)
    }

    override fun onDestroyView() {
        FileLogger.infoWithTag(TAG, "onDestroyView")
        // Resetting this lets the button work again in a recreated view, and the animator's skip
        // checker, set in startObserve, is cleared here as well.
        isDialogShowing = false
        mFolderTransformAnimator.clearSkipChecker()
        super.onDestroyView()
    }

    /**
     * The offset is measured from the list's top padding: a first view at top 40 with padding 0
     * gives 40, and a missing view gives 0; the position and offset let the view model restore the
     * scroll when coming back.
     */
    override fun onItemClick(itemView: View, position: Int) {
        mRecyclerView?.let { rv ->
            val firstPos = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstView = mLayoutManager?.findViewByPosition(firstPos)
            val offset = if (firstView != null) firstView.top else rv.paddingTop
            mViewModel?.onItemClick(mActivity, position, firstPos, offset - rv.paddingTop)
        }
    }

    override fun onItemClick(itemDetails: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        mRecyclerView?.let { rv ->
            val firstPos = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstView = mLayoutManager?.findViewByPosition(firstPos)
            val offset = if (firstView != null) firstView.top else rv.paddingTop
            mViewModel?.onItemClick(mActivity, itemDetails.position, firstPos, offset - rv.paddingTop)
        }
        // After forwarding the same scroll data, the return value comes from the base
        // implementation.
        return super.onItemClick(itemDetails, e)
    }

    override fun onItemLongClick(itemView: View, position: Int) {
        // Do nothing
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return onMenuItemSelected(item)
    }

    /**
     * Returns false for a null or throttled item; both known and unknown items return true, so the
     * click is always consumed.
     */
    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item == null || FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }

        val itemId = item.itemId
        if (itemId == ViewIds.action_new_folder) {
            createFolder()
        } else if (itemId == ViewIds.action_close) {
            if (canClose) {
                mSelectPathDialogInterface?.onPathSelected(
                    SELECT_DIALOG_FRAGMENT_TAG
                )
            } else if (!pressBack()) {
                mSelectPathDialogInterface?.onPathSelected(
                    SELECT_DIALOG_FRAGMENT_TAG
                )
            }
        } else {
            FileLogger.warnWithTag(TAG, "call onMenuItemSelected with unknown item")
        }
        return true
    }

    /**
     * Loads only while the fragment is added and a path is set, using the loader controller that
     * LoaderViewModel gives for this fragment.
     */
    override fun onResumeLoadData() {
        if (isAdded()) {
            mCurrentPath?.let {
                mViewModel?.openPath(
                    LoaderViewModel.getLoaderController(this),
                    it,
                    mActionCode
                )
            }
        }
    }

    /**
     * When the parent fragment and its dialog have the expected types, the
     * couiColorBackgroundElevated attribute color is passed to the dialog's P2.
     */
    override fun onShow(hideStatusBar: Boolean?) {
        super.onShow(hideStatusBar)
        val dialogFragment = parentFragment as? f_2
        dialogFragment?.dialog?.let {
            (it as? e_2)?.P2(
                ColorUtils.getAttrColor(context, AttrRes.couiColorBackgroundElevated)
            )
        }
    }

    open fun onUIConfigChanged(configuration: e_2?) {
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)
        // An injected listener takes priority, and the tag lookup only fills in a missing one.
        if (mSelectPathDialogInterface == null) {
            mSelectPathDialogInterface =
                activity?.supportFragmentManager
                    ?.findFragmentByTag(SELECT_DIALOG_FRAGMENT_TAG) as? SelectDirListener
        }
    }

     /**
      * Returns false when the current path equals the initial path, which includes the case where
      * both are null; otherwise it returns the view model's pressBack2 result, or false without a
      * view model.
      */
     override fun pressBack(): Boolean {
        if (TextUtils.equals(
                mInitCurrentPath,
                mViewModel?.pathLiveData?.value?.currentPath
            )
        ) {
            FileLogger.errorWithTag(
                TAG,
                "pressBack already back to currentPath $mCurrentPath"
            )
            return false
        }
        return mViewModel?.pressBack2() ?: false
    }

    /**
     * This changes the current LiveData value in place without setValue, so observers are not
     * notified, and nothing happens when there is no value yet.
     */
    fun setSelectDirCurrentPath(currentPath: String) {
        mViewModel?.pathLiveData?.value?.currentPath = currentPath
    }

    fun setSelectPathDialogInterface(selectPathDialogInterface: SelectDirListener) {
        mSelectPathDialogInterface = selectPathDialogInterface
    }

    /**
     * Chooses the toolbar menu and canClose together; action code 75 leaves both untouched. Each
     * branch clears the menu before inflating, because inflateMenu adds items to the existing
     * ones.
     */
    fun setToolbarNavDrawable(toolbar: Toolbar?) {
        if (mActionCode == 75) {
            return
        }

        if (mViewModel?.containsPath(mInitCurrentPath ?: "") == true) {
            // At the top of the stack with no parent folder, and with a listener that is not
            // ready, only the close menu is shown and the panel can close directly.
            if (mViewModel?.hasParentDir() != true && mSelectPathDialogInterface?.isReady != true) {
                toolbar?.menu?.clear()
                toolbar?.inflateMenu(com.oplus.selectdir.R.menu.selectdir_close_option)
                canClose = true
                return
            }
            toolbar?.menu?.clear()
            if (mViewModel?.isSamePath() == true) {
                toolbar?.inflateMenu(com.oplus.selectdir.R.menu.selectdir_dfm_root_option)
            } else {
                toolbar?.inflateMenu(com.oplus.selectdir.R.menu.selectdir_back_option)
            }
            // Inside the initial path's stack, the close action must first step back, and the menu
            // is the root option when the view model reports isSamePath, or the back option
            // otherwise.
            canClose = false

            return
        }
        toolbar?.menu?.clear()
        // When the stack no longer contains the initial path, action code 14 gets the download
        // menu, every other code gets the close menu, and the panel closes directly.
        if (mActionCode == 14) {
            toolbar?.inflateMenu(com.oplus.selectdir.R.menu.selectdir_download_option)
        } else {
            toolbar?.inflateMenu(com.oplus.selectdir.R.menu.selectdir_close_option)
        }
        canClose = true
    }

    /**
     * Everything is posted to the list so that it runs after the view is attached; the observers
     * are added only while the fragment is added, but the loading controller below is created
     * either way.
     */
    override fun startObserve() {
        mRecyclerView?.post {
            if (isAdded()) {
                mViewModel?.selectionState?.observe(this, Observer { uiState ->
                        FileLogger.debugWithTag(TAG, "mUiState =${uiState.fileList.size},${uiState.selectedList.size}"
                        )
                        // The empty state needs both the activity and the root view; if either is
                        // missing, the empty view is hidden even for an empty list.
                        if (uiState.fileList.isEmpty() && mActivity != null && rootView != null) {
                            mFileEmptyController.showEmptyState(mActivity!!, rootView!!)
                        } else {
                            mFileEmptyController.hideFileEmptyView()
                        }
                        mAdapter?.let { adapter ->
                            if (uiState.fileList is ArrayList<*>) {
                                // The adapter is updated only when fileList is an ArrayList, and
                                // the slide direction follows rootFlag, which defaults to true.
                                mFolderTransformAnimator.slideFromRight = mViewModel?.rootFlag ?: true
                                adapter.setData(uiState.fileList, uiState.selectedList, mViewModel?.isNeedsRefresh)
                            }
                        }
                        if (uiState.fileList.isEmpty()) {
                            // With no items there is nothing to lay out, so the padding and button
                            // are updated at once and the divider is hidden.
                            setRecyclerViewPadding()
                            setSelectButtonVisibility(uiState.selectedItems.size)
                            mButtonDivider?.setAlpha(0.0f)
                        } else {
                            // Wait for the new items to be laid out before updating padding and the divider
                            val globalLayoutListener = mRecyclerView?.let { recyclerView ->
                                object : ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        // The listener removes itself on its first callback, so
                                        // each list update reacts to exactly one layout pass.
                                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        mHandler.postDelayed({
                                            setRecyclerViewPadding()
                                            setSelectButtonVisibility(uiState.selectedItems.size)
                                            val lastVisibleItemPosition = mLayoutManager!!.findLastCompletelyVisibleItemPosition()
                                            val firstCompletelyVisibleItemPosition = mLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                                            // This is the last item index, or -2 without an
                                            // adapter; for example, with 20 items and item 12 as
                                            // the last fully visible one, 12 is less than 19, so
                                            // the divider is shown.
                                            val itemCount = (if (mAdapter != null) mAdapter!!.itemCount else -1) - 1
                                            // The divider shows when content continues below or
                                            // the list is scrolled past its first item, and it is
                                            // hidden only when every item fits on screen.
                                            if (lastVisibleItemPosition < itemCount) {
                                                mButtonDivider?.setAlpha(1.0f)
                                            } else if (firstCompletelyVisibleItemPosition > 0) {
                                                mButtonDivider?.setAlpha(1.0f)
                                            } else {
                                                mButtonDivider?.setAlpha(0.0f)
                                            }
                                        }, 10L)
                                    }
                                }
                            }
                            mRecyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
                        }
                    })
                mViewModel?.pathLiveData?.observe(this, Observer { model: SelectDirViewModel.PositionModel? ->
                        if (model != null) {
                            mPathBar?.let { pathBar ->
                                if (pathBar.currentPath != model.currentPath) {
                                    // The path bar is updated only when its path differs, which
                                    // avoids resetting it with the value it already shows.
                                    pathBar.setCurrentPath(model.currentPath)
                                }
                            }
                            mRecyclerView?.let { recyclerView ->
                                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                    // An ongoing fling is stopped so that it cannot override the
                                    // scroll restored below.
                                    recyclerView.stopScroll()
                                }
                            }
                            appBarLayout?.let { appBarLayout ->
                                appBarLayout.setExpanded(false)
                                // After the app bar collapses, the saved position is restored;
                                // position, offset and isNeedsRefresh are then reset so that a
                                // later emission does not scroll again or animate the title.
                                appBarLayout.postDelayed({
                                    mLayoutManager?.scrollToPositionWithOffset(
                                        model.position,
                                        model.offset
                                    )
                                    mViewModel?.pathLiveData?.value?.position = 0
                                    mViewModel?.pathLiveData?.value?.offset = 0
                                    mViewModel?.isNeedsRefresh = false
                                }, 0L)
                            }
                        }
                    })
            }
            // Without a context the color stays null, and no background color is set on the
            // controller.
            val context = context
            val color = if (context != null) context.resources.getColor(
                ColorRes.coui_color_background_top_light
            ) else null
            // Returns from the posted block without creating a controller when the activity is
            // already gone.
            val controller = LoadingController(activity ?: return@post, this)
            // The predicate returns true only when loader callbacks exist and their keepSelection
            // is false.
            controller.setLiveData(mViewModel?.listLiveData, rootView) {
                val callbacks = mViewModel?.loaderCallbacks
                if (callbacks != null && !callbacks.keepSelection) {
                    return@setLiveData true
                } else {
                    return@setLiveData false
                }

            }
            color?.let { controller.setBackgroundColor(it) }
            // The loader appears only after a 500 ms delay, fades in and out, and is hidden from
            // accessibility; it also becomes the animator's skip checker.
            controller.setDelay(500L)
            controller.setAnimateShow(true)
            controller.setAnimateDismiss(true)
            controller.setAccessibilityEnabled(false)
            mFolderTransformAnimator.skipChecker = controller
            mLoadingController = controller
        }
    }

    /**
     * Only requests a layout of the root view; onConfigurationChanged calls it after its delay.
     */
    fun updateHeightAndRequestLayout() {
        rootView?.requestLayout()
    }

    companion object {

        /**
         * Used both to look up the listener fragment and as the argument to each onPathSelected
         * call.
         */
        const val SELECT_DIALOG_FRAGMENT_TAG: String = "SELECT_DIALOG_FRAGMENT_TAG"

        /**
         * isZoomWindow reports a small window when the panel height is below this share of the
         * maximum window height.
         */
        const val FULL_SCREEN_SELECT_PANEL_MIN_PERCENT: Double = 0.9

        const val KEEP_TWO_DECIMAL_PLACE: Double = 100.0
        const val KEY_ACTION_CODE: String = "KEY_ACTION_CODE"

        private const val TAG = "SelectDirPathPanelFragment"

        private const val LOADING_DELAY_TIME: Long = 500

        const val PANEL_MAX_HEIGHT: String = "panel_max_height"
        const val DELAYED_TIME: Long = 10

        const val DIALOG_DISMISS_DURATION: Long = 350
    }
}
