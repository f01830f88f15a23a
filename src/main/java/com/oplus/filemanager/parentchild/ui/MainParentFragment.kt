/*
 * Drives the side panel. It builds a SideExpandableAdapter on the category RecyclerView, fills it
 * from observers of the activity-scoped CategoryListViewModel and MainLabelViewModel, and turns
 * taps into child pages through the parent MainCombineFragment's setCurrentChildFragment. Setup
 * runs in a fixed order: onAttach and onCreate settle the initial selection, onCreateView fetches
 * the view models, initView builds the toolbar and adapter, and onResumeLoadData asks the view
 * models to load, with results arriving through the observers registered in startObserve.
 * Per-category item counts are computed on ThreadManager workers, guarded by loadingStateMap, and
 * posted back to the main thread. Edit mode, drags and storage mount events rebuild the toolbar
 * menu, cross-fade the side menu and done buttons, and reset the selection when a selected source
 * disappears.
 */
package com.oplus.filemanager.parentchild.ui

import app.fold.FoldConfig
import ads.AdBase
import ads.AdViewController
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.drag.ItemDragAlphaAnimator
import com.garberex.appcompat.toolbar.COUIActionMenuView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.ArrayUtils
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.Log
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PathUtils
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.StatisticsUtils
import app.animation.VolumeEnvironment
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.WindowUtils
import com.oplus.encrypt.EncryptControllerFactory
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import com.oplus.filemanager.main.adapter.BaseExpandableAdapter
import com.oplus.filemanager.main.behavior.PrimaryTitleBehavior
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryHelper
import com.oplus.filemanager.main.ui.category.CategoryHelperFactory
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.utils.StorageInfoUtils
import com.oplus.filemanager.parentchild.adapter.SideExpandableAdapter
import app.ui.DialogUtil
import app.ui.collapse.GroupCollapsePrefs
import app.animation.CategoryHelper
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator as EaseInterpolator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.filter.MainLabelViewModel
import app.banner.BannerViewProvider
import app.state.DeviceState2
import res.R
import com.oplus.filemanager.action.CategoryGlobalSearchAction
import com.oplus.filemanager.action.SettingAction
import app.sidebar.SideCategory
import app.sidebar.CategoryItemFactory
import app.category.SharePaths
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import app.thread.NamedRunnable
import app.fold.FoldConfig as IUIConfig
import app.fold.ScreenFoldConfig
import app.fold.OrientationEvent as ScreenOrientationConfig
import app.category3.CategoryListViewModel
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer
import com.velvatra.common.R as CommonR

/**
 * Implements SideExpandableAdapter.ItemSelectListener, so the adapter reports taps to
 * onItemSelected. Most navigation goes through the parent fragment. When the parent is not a
 * MainCombineFragment, getCombineFragment() yields null and those calls do nothing.
 */
class MainParentFragment : BaseMainFragment(), SideExpandableAdapter.ItemSelectListener {

    companion object {
        private const val TAG = "MainParentFragment"

        /**
         * Bundle keys shared with child pages. Each value is the key's own literal string, so a
         * receiving page must read exactly these strings.
         */
        private const val P_TITLE = "P_TITLE"

        private const val file_path = "file_path"

        private const val TITLE = "TITLE"

        private const val P_PACKAGE = "P_PACKAGE"

        private const val P_SUPER_PATH_LIST = "P_SUPER_PATH_LIST"

        private const val SUPER_DIR_DEPTH = "SUPER_DIR_DEPTH"

        private const val TITLE_RES_ID = "TITLE_RES_ID"

        private const val DIDE_CATEGORY_TYPE = "DIDE_CATEGORY_TYPE"

        private const val CurrentPath = "CurrentPath"

        private const val key_category_type = "key_category_type"

        private const val loaddata = "loaddata"

        /**
         * Duration in milliseconds of both edit-mode cross-fade animators, which also share
         * INTERPOLATOR.
         */
        private const val COUI_DURATION = 350L

        private val INTERPOLATOR = EaseInterpolator()

        /** Accessors for the helpers split out of this class (PrivacyCheckCoroutine, DelayedPanelRefresh, ...). */
        fun getHostContext(fragment: MainParentFragment): Context? = fragment.context

        /**
         * Exposes the activity-result launcher so a helper can start the password screen; a
         * RESULT_OK result opens category 1001 through the callback registered below.
         */
        fun getPrivacyLauncher(fragment: MainParentFragment) = fragment.privacyPasswordLauncher

        fun getCategoryViewModel(fragment: MainParentFragment): CategoryListViewModel? = fragment.categoryViewModel

        fun getLabelViewModel(fragment: MainParentFragment): MainLabelViewModel? = fragment.labelViewModel

        /**
         * Routes through openCategory, so the adapter selection, the 1007/10071 handling and the
         * side-click statistic all apply, not only the child-page switch.
         */
        fun navigateToPanel(fragment: MainParentFragment, categoryType: Int, bundle: Bundle?) {
            fragment.openCategory(categoryType, bundle)
        }

        /**
         * These arguments are read back in onAttach: the initial selection and the loaddata flag.
         * The flag is always true here, so initView runs onResumeLoadData right after building the
         * list.
         */
        fun newInstance(categoryType: Int): MainParentFragment {
            val fragment = MainParentFragment()
            val bundle = Bundle()
            bundle.putInt("select_category_type", categoryType)
            bundle.putBoolean(loaddata, true)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Last tapped category and the time of that tap in epoch milliseconds, used by onItemSelected
     * to drop rapid repeat taps; -1 means no tap yet.
     */
    private var lastClickCategory: Int = -1

    private var lastClickTime: Long = 0

    private var categoryViewModel: CategoryListViewModel? = null

    private var labelViewModel: MainLabelViewModel? = null

    private var adViewController: AdViewController? = null

    private var titleBarLayout: RelativeLayout? = null

    private var primaryTitleBehavior: PrimaryTitleBehavior? = null

    private var pendingBundle: Bundle? = null

    /**
     * Set once the banner view has been added to its container, so showQuestionnaire creates and
     * adds the view at most once per fragment instance.
     */
    private var isQuestionnaireAdded: Boolean = false

    private var questionnaireContainer: View? = null

    private var questionnaireView: View? = null

    /**
     * Last mount states reported by storageUiState for OTG and SD card. dfmState keeps the whole
     * DFM entry because openDfm needs its path, device name and total size.
     */
    private var otgState = 0

    private var sdCardState = 0

    private var dfmState: StorageState.DfmStorage? = null

    /**
     * Created with the fragment lifecycle; loadCategoryCount submits the count jobs to it.
     */
    private val threadManager: ThreadManager = ThreadManager(lifecycle)

    /**
     * Hands count results from worker threads back to the adapter on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val categoryHelper: MainCategoryHelper by lazy(CategoryHelperFactory)

    /**
     * Initial selection, applied to the adapter in initCategoryRecyclerview. It defaults to 1003
     * and is overwritten from the arguments in onAttach and from saved state in onCreate.
     */
    private var selectedCategory: Int = 1003

    /**
     * Comes from the loaddata argument; when it is true, initView starts onResumeLoadData itself.
     */
    private var needLoadData: Boolean = false

    /**
     * Set only for drags that start while MacDragUtil reports a drag, and cleared on every drag
     * end; isSideDragging exposes it.
     */
    private var isDragging: Boolean = false

    private var categoryRecyclerView: COUIRecyclerView? = null

    /**
     * Created in initCategoryRecyclerview, so it stays null until initView has run, and every use
     * goes through safe calls.
     */
    var sideAdapter: SideExpandableAdapter? = null
        private set

    /**
     * First action menu view found among the toolbar's children, looked up again each time
     * refreshToolbarMenu rebuilds the menu.
     */
    private var actionMenuView: View? = null

    /**
     * Elapsed-realtime of the previous onScrolled call and the current scroll state, used together
     * to hide the soft keyboard once per drag gesture.
     */
    private var lastScrollTime: Long = 0

    private var scrollState: Int = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Fades the side panel's holders on drag start and drag end, through the callback from
     * createDragAlphaCallback.
     */
    private val dragAlphaAnimator: ItemDragAlphaAnimator = ItemDragAlphaAnimator()

    /**
     * The single relative path handed over as P_SUPER_PATH_LIST when the remote computer file page
     * opens.
     */
    private val remotePcPaths = arrayOf("Download/Remote PC Control/")

    /**
     * Makes onResumeLoadDataFromParent skip its first call.
     */
    private var isFirstResume: Boolean = true

    /**
     * Built in initView over the category list. handleDragEvent and resetDragEvent only forward to
     * it, so both do nothing before initView.
     */
    private var dragHelper: DragScrollHelper? = null

    /**
     * Called by the adapter for a label row. It marks that label for the parent's delete dialog by
     * its entityId, and does nothing for rows without a label entity.
     */
    private val onLabelClick: (SideCategory) -> Unit = { bean: SideCategory ->
        val labelId = bean.labelEntity?.entityId
        if (labelId != null) {
            getCombineFragment()?.setDeleteLabelDialogState(labelId)
        }
    }

    /**
     * Name of a label that was just created. Once the reloaded list contains it, the label
     * observer selects and opens the matching row, then clears this field.
     */
    private var newLabelName: String? = null

    /**
     * Database id of the shortcut folder to select on the next shortcut list emission; -1 means
     * none. The observer resets it to -1 after every emission.
     */
    private var selectShortcutDbId: Long = -1

    @get:JvmName("loadingStateMapLazy")
    private val loadingStateMap: ConcurrentHashMap<Int, Boolean> by lazy(SelectionStateMapFactory)

    /**
     * Banner provider, created lazily; showQuestionnaire builds its view and onDestroy recycles
     * it.
     */
    private val questionnaire: BannerViewProvider? by lazy(QuestionnaireProvider)

    /**
     * Delete confirmation. The row is removed from the adapter first so the panel updates at once.
     * Then the label entity with the same id is looked up in the current label state and passed to
     * deleteLabel, and last the parent's dialog state is cleared.
     */
    private val labelDeleteCallback: (Long) -> Unit = { labelId: Long ->
        sideAdapter?.removeLabelById(labelId)
        val label = labelViewModel?.getLabelState()?.value?.getLabels()?.firstOrNull { entity ->
            entity.getLabel().getId() == labelId
        }?.getLabel()
        labelViewModel?.deleteLabel(label)
        getCombineFragment()?.setDeleteLabelDialogState(null)
    }

    /**
     * Installed on the parent in onResumeLoadData. Besides adding the label and closing the
     * dialog, it records the name so startLabelObserve can select the new row.
     */
    private val createLabelCallback: (String) -> Unit = { name: String ->
        Log.d(TAG, "onCreateLabelCallback newLabelName $name")
        newLabelName = name
        labelViewModel?.addLabel(name)
        getCombineFragment()?.setCreateLabelDialogState(false)
    }

    /**
     * The adapter's category-change hook; it forwards to the parent only when the window is not
     * small.
     */
    private val onCategorySelected: (Int) -> Unit = { categoryType: Int ->
        activity?.let {
            if (!WindowUtils.isSmallScreen(it)) {
                getCombineFragment()?.onSideCategorySelected(categoryType)
            }
        }
    }

    /**
     * Injected lazily; supplies the super app items and each super app's directory depth.
     */
    private val superApp: FileCategoryProvider? by lazy { Injector.injectFactory<FileCategoryProvider>() }

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment reaches the started state.
     */
    private val privacyPasswordLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Log.d(TAG, "launcher privacy password result ${result.resultCode}")
            if (result.resultCode == Activity.RESULT_OK) {
                openCategory(1001)
            }
        }

    /**
     * Drives entering edit mode: the value runs from 0 to 1 over 350 ms, and
     * onEnterAnimationUpdate maps it to button alphas.
     */
    private val enterEditAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        addUpdateListener { animator: ValueAnimator ->
            onEnterAnimationUpdate(animator)
        }
        duration = COUI_DURATION
        interpolator = INTERPOLATOR
    }

    private val exitEditAnimator: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).apply {
        addUpdateListener { animator: ValueAnimator ->
            onExitAnimationUpdate(animator)
        }
        duration = COUI_DURATION
        interpolator = INTERPOLATOR
    }

    /**
     * Cross-fades the side menu button out and the done button in by the animated fraction. At
     * fraction 0.25 the menu button has alpha 0.75 and the done button 0.25. The menu button
     * accepts clicks only at fraction 0 and stops at fraction 1, where its drawable state
     * transitions are finished at once. The done button is made visible on every frame.
     */
    private fun onEnterAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        val menuButton = getCombineFragment()?.getSideMenuButton()
        if (fraction == 1.0f) {
            menuButton?.isClickable = false
            menuButton?.jumpDrawablesToCurrentState()
        } else if (fraction == 0.0f) {
            menuButton?.isClickable = true
        }
        menuButton?.alpha = 1 - fraction
        val doneButton = getCombineFragment()?.getEditDoneButton()
        doneButton?.alpha = fraction
        doneButton?.visibility = View.VISIBLE
    }

    /**
     * Reads the animated value, which falls from 1 to 0, so this fade runs the other way; at 0.25
     * the menu button again has alpha 0.75. At 0 the menu button becomes clickable with its
     * pressed state cleared, and the done button becomes GONE, so it leaves the layout only once
     * it is fully faded.
     */
    private fun onExitAnimationUpdate(animation: ValueAnimator) {
        val cursor: Float = animation.animatedValue as Float
        val menuButton = getCombineFragment()?.getSideMenuButton()
        if (cursor == 1.0f) {
            menuButton?.isClickable = false
        } else if (cursor == 0.0f) {
            menuButton?.isClickable = true
            menuButton?.isPressed = false
        }
        menuButton?.alpha = 1 - cursor
        val doneButton = getCombineFragment()?.getEditDoneButton()
        doneButton?.alpha = cursor
        if (cursor == 0.0f) {
            doneButton?.visibility = View.GONE
        }
    }

    /**
     * Every call to the parent goes through this cast; it returns null when the fragment is not
     * hosted in a MainCombineFragment.
     */
    private fun getCombineFragment(): MainCombineFragment? {
        return parentFragment as? MainCombineFragment
    }

    /**
     * Shows right_item only when clearing phone storage is supported. Nothing changes until the
     * view exists and the category view model is set.
     */
    private fun refreshRightItemVisibility() {
        val activity: AppCompatActivity? = baseActivity
        val rightItem = activity?.findViewById<View>(R.id.right_item)
        if (rightItem != null && categoryViewModel != null) {
            rightItem.visibility = if (StorageInfoUtils.isClearPhoneStorageSupported()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Runs on a ThreadManager worker. The count is saved through CategoryHelper and reported to
     * CollectPrivacyUtils. The adapter update and the clearing of the loading flag are then posted
     * together, so the next loadCategoryCount for this type starts only after the adapter holds
     * the number.
     */
    private fun loadCategoryCountAsync(categoryType: Int) {
        var itemCount: Long = -1
        runCatching {
            itemCount = categoryHelper.countByCategory(categoryType)
            CategoryHelper.saveLastCategoryStats(categoryType, itemCount, 0L)
        }.onFailure {
            loadingStateMap[categoryType] = false
            Log.e(TAG, "asyncItemsCount $it")
        }
        // itemCount keeps its -1 start value only when countByCategory threw; the flag has already
        // been cleared in onFailure, and nothing reaches the adapter.
        if (itemCount == -1L) {
            return
        }
        CollectPrivacyUtils.collectByType(categoryType, itemCount)
        mainHandler.post {
            sideAdapter?.itemMap?.put(categoryType, itemCount)
            sideAdapter?.updateItemCustomizeState(categoryType, itemCount)
            loadingStateMap[categoryType] = false
        }
    }

    /**
     * Applies one emission of storage states. OTG and SD states are remembered, and each OTG state
     * also goes to checkOTGState. Each DFM entry is stored before directJumpDFM runs, so openDfm,
     * reached from it, sees the new path. hasRemoteMac follows the last remote device entry in the
     * list. The whole list then goes to the adapter.
     */
    private fun updateStorageStates(states: List<StorageState>) {
        var hasChanged = false
        var hasRemoteMac = false
        for (state in states) {
            when (state) {
                is StorageState.OtgStorage -> {
                    hasChanged = hasChanged || otgState != state.state
                    otgState = state.state
                    checkOTGState(state.state)
                }
                is StorageState.SdCardStorage -> {
                    hasChanged = hasChanged || sdCardState != state.state
                    sdCardState = state.state
                }
                is StorageState.DfmStorage -> {
                    hasChanged = hasChanged || dfmState?.state != state.state
                    dfmState = state
                    directJumpDFM(state.state, state.path)
                }
                is StorageState.RemoteDeviceStorage -> {
                    checkRemoteMacDevice(state.deviceList)
                    hasRemoteMac = !state.deviceList.isNullOrEmpty()
                }
                else -> {}
            }
        }
        sideAdapter?.setStorageList(states)
        if (hasRemoteMac) {
            jumpRemoteDeviceFileIfNeed()
        }
    }

    /**
     * Toggles edit mode in the view model; the edit state observer then updates the toolbar, the
     * animations and the adapter.
     */
    private fun changeEditState() {
        categoryViewModel?.changeEditState()
    }

    /**
     * Set each time edit mode is entered: the parent's delete-label hook, and its label-limit
     * check, which reports false while no label view model exists.
     */
    private fun initLabelCallbacks() {
        getCombineFragment()?.onDeleteLabel = labelDeleteCallback
        getCombineFragment()?.isLabelCountExceeded = {
            labelViewModel?.checkLabelState() ?: false
        }
    }

    /**
     * Reacts to each edit state emission and ignores -1. Entering edit mode installs the label
     * callbacks and fades the done button in. Leaving it fades the button out, lets
     * updateSuperAppSelect move the selection, and reloads all counts on the IO dispatcher in the
     * activity's lifecycle scope. In both cases the toolbar menu is rebuilt, and the adapter gets
     * the mode and its animation before the view model is told the change was applied.
     */
    private fun startEditStateObserve() {
        categoryViewModel?.getEditState()?.observe(this) { editState: Int? ->
            val isEdit = categoryViewModel?.isEditMode() ?: false
            Log.d(TAG, "startEditStateObserve editState $editState isEdit $isEdit")
            if (editState != -1) {
                getCombineFragment()?.isEditState = isEdit
                toolbar?.let {
                    refreshToolbarMenu(it, isEdit)
                }
                if (isEdit) {
                    initLabelCallbacks()
                    enterEditState()
                } else {
                    exitEditState()
                    updateSuperAppSelect()
                    activity?.lifecycle?.coroutineScope?.launch(Dispatchers.IO) {
                        loadCategoryCounts()
                    }
                }
                sideAdapter?.editMode = isEdit
                sideAdapter?.startEditAnimation()
                categoryViewModel?.onEditStateChanged()
                sideAdapter?.setSuperAppList()
            }
        }
    }

    /**
     * Switches to the edit title and starts the enter fade at once. A running exit fade is
     * cancelled first, so the two animators never write the button alphas at the same time.
     */
    private fun enterEditState() {
        val title = getString(CommonR.string.menu_recent_file_edit)
        primaryTitleBehavior?.updateTitle(title, true)
        sideAdapter?.notifyDataSetChanged()
        if (exitEditAnimator.isRunning) exitEditAnimator.cancel()
        enterEditAnimator.startDelay = 0
        enterEditAnimator.start()
    }

    /**
     * Rebuilds the label rows on each label state emission. When a label was just created and edit
     * mode is off, the first row whose name equals newLabelName is selected and opened. The
     * pending name is cleared even when no row matches, so the selection is tried on one emission
     * only.
     */
    private fun startLabelObserve() {
        labelViewModel?.getLabelState()?.observe(this) { labelListState: MainLabelViewModel.LabelListState ->
            val isEdit = categoryViewModel?.isEditMode() ?: false
            Log.d(TAG, "startObserve label list ${labelListState.getLabels().size} isEdit $isEdit newLabelName $newLabelName")
            val list = createLabelItems(labelListState)
            sideAdapter?.setLabelList(list)
            if (!isEdit && newLabelName != null) {
                val bean = list.firstOrNull { it.name == newLabelName }
                if (bean != null) {
                    sideAdapter?.setSelectCategoryType(bean.categoryType)
                    onLabelItemClick(bean)
                    StatisticsUtils.reportSideClick(baseActivity, "", "label", "main")
                }
                newLabelName = null
            }
        }

        // Result code 20 shows the storage toast, then resets the value to 0 so the toast is not
        // shown again when the LiveData re-delivers its value.
        labelViewModel?.getOperationResult()?.observe(this) { resultCode: Int? ->
            if (resultCode != null && resultCode == 20) {
                ToastUtils.showShortToast(CommonR.string.phone_storage_can_not_save)
                labelViewModel?.getOperationResult()?.value = 0
            }
        }
    }

    /**
     * Mirror of enterEditState, with the app name as title; the exit fade starts after a 100 ms
     * delay.
     */
    private fun exitEditState() {
        val title = resources.getString(CommonR.string.file_mana_app_name)
        primaryTitleBehavior?.updateTitle(title, true)
        sideAdapter?.notifyDataSetChanged()
        if (enterEditAnimator.isRunning) enterEditAnimator.cancel()
        exitEditAnimator.startDelay = 100
        exitEditAnimator.start()
    }

    /**
     * Alpha callback for dragAlphaAnimator. It applies the given alpha to the storage panel,
     * parent-child, shortcut folder and label holders, and also passes the current edit mode to
     * the parent-child holder. The Boolean argument is ignored.
     */
    private fun createDragAlphaCallback(): (Float, Boolean) -> Unit {
        return { alpha, _ ->
            val isEdit = categoryViewModel?.isEditMode() ?: false
            sideAdapter?.storagePanelHolder?.setChildrenAlpha(alpha)
            sideAdapter?.parentChildHolder?.updateItemsAlpha(alpha, isEdit)
            sideAdapter?.shortcutFolderHolder?.updateItemsAlpha(alpha)
            sideAdapter?.labelHolder?.updateItemsAlpha(alpha)
        }
    }

    /**
     * Binds the PrimaryTitleBehavior from the app bar's layout params to the main list and sets
     * the app name as title. It gives the toolbar a 12dp end margin and the centered,
     * inside-side-navigation style, then builds the menu for the current edit mode.
     */
    private fun initToolbar() {
        this.titleBarLayout = rootView?.findViewById(R.id.appBarLayout)
        primaryTitleBehavior =
            (titleBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? PrimaryTitleBehavior
        primaryTitleBehavior?.bindViews(rootView, R.id.main_recycle_view)
        val title = MyApplication.getAppContext().getString(CommonR.string.file_mana_app_name)
        primaryTitleBehavior?.updateTitle(title, true)
        val toolbar = this.toolbar
        if (toolbar != null) {
            val marginLayoutParams = toolbar.layoutParams as? ViewGroup.MarginLayoutParams
            if (marginLayoutParams != null) {
                marginLayoutParams.marginEnd = toolbar.resources.getDimension(CommonR.dimen.dimen_12dp).toInt()
                toolbar.layoutParams = marginLayoutParams
            }
            toolbar.setIsTitleCenterStyle(true)
            toolbar.setIsInsideSideNavigationBar(true)
            val isEdit = categoryViewModel?.isEditMode() ?: false
            refreshToolbarMenu(toolbar, isEdit)
        }

        rootView?.run {
            // Only the root view's top padding is replaced, by the returned value; left, right and
            // bottom padding keep their current values.
            val barHeight = com.garberex.appcompat.panel.m_2.l(baseActivity)
            this.setPadding(paddingLeft, barHeight, paddingRight, paddingBottom)
        }
    }

    /**
     * Clears the menu before inflating, so repeated calls never stack items. The normal menu also
     * retitles the actionbar_owork item. The no_action and no_action_edit views are excluded from
     * accessibility. The click listener is reattached on every call and routes to
     * onMenuItemSelected.
     */
    private fun refreshToolbarMenu(toolbar: COUIToolbar, isEdit: Boolean) {
        if (!isEdit) {
            toolbar.menu.clear()
            toolbar.inflateMenu(R.menu.main_category_menu)
            updateOworkMenuItem()
            toolbar.findViewById<View>(R.id.no_action).importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            val owork = toolbar.menu.findItem(R.id.actionbar_owork)
            owork?.title = getString(CommonR.string.owork_space)
        } else {
            toolbar.menu.clear()
            toolbar.inflateMenu(R.menu.main_category_edit_menu)
            toolbar.findViewById<View>(R.id.no_action_edit).importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        toolbar.setOnMenuItemClickListener { item -> onMenuItemSelected(item) }
        val count = toolbar.childCount
        // keep the first action menu view of the toolbar
        for (i in 0 until count) {
            val child = toolbar.getChildAt(i)
            if (child is COUIActionMenuView) {
                this.actionMenuView = child
                break
            }
        }
    }

    /**
     * Does nothing until the privacy policy is agreed. The banner view is created and added only
     * once, and only when the provider is ready and the adapter has supplied a container holding
     * cdp_container; onCdpViewCreated calls this method again when that container appears. Binding
     * to lifecycleScope repeats on every call.
     */
    private fun showQuestionnaire() {
        if (!PrivacyPolicyController.hasAgreePrivacy()) {
            return
        }

        if (!isQuestionnaireAdded) {
            if (questionnaire?.isReady() == true) {
                val container: ViewGroup? = questionnaireContainer?.findViewById<ConstraintLayout>(R.id.cdp_container)
                Log.d(TAG, "container $container")
                if (container != null) {
                    val view = questionnaire?.createView(baseActivity, container)
                    questionnaireView = view
                    isQuestionnaireAdded = true
                    container.addView(view)
                }
            }
        }
        questionnaireView?.let { questionnaire?.bindView(lifecycleScope, it) }
    }

    /**
     * Gives labels consecutive category types from 5000001 in list order, so three labels get
     * 5000001, 5000002 and 5000003. A type therefore depends on position, and getLabelId maps it
     * back through the adapter's current label list. The summary holds the file count as text, and
     * itemCount holds a drawable resource id. The newFolderItem row is always appended last.
     */
    fun createLabelItems(labelListState: MainLabelViewModel.LabelListState): ArrayList<SideCategory> {
        val labelBeanList = labelListState.getLabels()
        val outList = ArrayList<SideCategory>()
        var categoryType = 5000001
        for (labelBean in labelBeanList) {
            val bean = SideCategory(categoryType, 11)
            bean.name = labelBean.getName()
            bean.summary = labelBean.getFileCount().toString()
            bean.itemCount = CommonR.drawable.color_tool_menu_ic_label_new
            bean.labelEntity = labelBean.getLabel()
            outList.add(bean)
            categoryType++
        }
        // the last item adds a new label
        outList.add(CategoryItemFactory.INSTANCE.newFolderItem())
        return outList
    }

    /**
     * Returns false for types that CategoryHelper.isOtherCategory rejects, so onItemSelected tries
     * the next handler. A row without a label entity opens with id 0 and an empty title.
     */
    fun onLabelItemClick(categoryListBean: SideCategory): Boolean {
        if (!CategoryHelper.isOtherCategory(categoryListBean.categoryType)) return false
        val labelId: Long = categoryListBean.labelEntity?.entityId ?: 0
        val labelTitle: String = categoryListBean.labelEntity?.labelName ?: ""
        val bundle = Bundle()
        bundle.putString(P_TITLE, labelTitle)
        bundle.putLong("labelId", labelId)
        bundle.putInt(DIDE_CATEGORY_TYPE, categoryListBean.categoryType)
        getCombineFragment()?.setCurrentChildFragment(categoryListBean.categoryType, bundle)
        StatisticsUtils.reportSideClick(baseActivity, "", "label", "main")
        return true
    }

    /**
     * Returns false unless the type is a middle category. The device id is recorded on the parent
     * before the page switches; checkRemoteMacDevice later compares it against the current device
     * list.
     */
    fun onRemoteDeviceItemClick(categoryListBean: SideCategory): Boolean {
        if (!CategoryHelper.isMiddleCategory(categoryListBean.categoryType)) return false
        Log.d(
            TAG,
            "onRemoteDeviceItemClick name:${categoryListBean.name} status:${categoryListBean.columnSpan}"
        )
        // Device rows carry the device id in summary, its status in columnSpan and its account
        // relation in offset.
        val id = categoryListBean.summary
        val name = categoryListBean.name
        val status = categoryListBean.columnSpan
        val sameAccount = categoryListBean.offset
        val bundle = Bundle()
        bundle.putString("P_REMOTE_DEVICE_ID", id)
        bundle.putString("P_REMOTE_DEVICE_NAME", name)
        bundle.putInt("P_REMOTE_DEVICE_STATUS", status)
        bundle.putInt("P_REMOTE_DEVICE_SAME_ACCOUNT", sameAccount)
        getCombineFragment()?.currentSelectedRemoteDeviceId = (id)
        getCombineFragment()?.setCurrentChildFragment(categoryListBean.categoryType, bundle)
        StatisticsUtils.reportSideClick(baseActivity, "", "remote_file_list", "main")
        return true
    }

    /**
     * The first call is skipped; every later call reloads everything through onResumeLoadData.
     */
    fun onResumeLoadDataFromParent() {
        Log.d(TAG, "onResumeLoadDataFromParent")
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        onResumeLoadData()
    }

    /**
     * Adds the chosen folders on the IO dispatcher, inside a coroutine started by the view model.
     */
    fun onSelectShortcutFolder(paths: List<String>) {
        categoryViewModel?.launchCoroutine {
            withContext(Dispatchers.IO) {
                categoryViewModel?.addShortcutFolders(paths)
            }
        }
    }

    /**
     * Opens a shortcut folder page with the folder's name, path and database id; returns false for
     * types that are not fourth categories.
     */
    fun onShortcutFolderItemClick(categoryListBean: SideCategory): Boolean {
        if (!CategoryHelper.isFourthCategory(categoryListBean.categoryType)) return false
        val id = categoryListBean.dbId
        val name = categoryListBean.name
        val path = categoryListBean.path
        Log.d(TAG, "onShortcutFolderItemClick name:$name dbID:$id path:$path")
        val bundle = Bundle()
        bundle.putString(P_TITLE, name)
        bundle.putString(file_path, path)
        bundle.putLong("db_id", id)
        bundle.putInt(DIDE_CATEGORY_TYPE, categoryListBean.categoryType)
        getCombineFragment()?.setCurrentChildFragment(categoryListBean.categoryType, bundle)
        StatisticsUtils.reportSideClick(baseActivity, "", "shortcut_folder", "main")
        return true
    }

    /**
     * Types 2052 and 2053 pass even when isThirdCategory rejects them. A type that passes but has
     * no matching super app item still returns true, so the tap is consumed without opening
     * anything. Items of type 2052 or 2053 open a drive page keyed by the item type. Other items
     * open a folder page keyed by the tapped type, with the path list and a directory depth from
     * FileCategoryProvider, 0 when none is injected.
     */
    fun onSuperAppItemClick(categoryType: Int): Boolean {
        val isDrive = categoryType == 2052 || categoryType == 2053
        if (!CategoryHelper.isThirdCategory(categoryType) && !isDrive) return false
        val bean = categoryViewModel?.getSuperAppData()?.value?.firstOrNull { categoryItem ->
            categoryItem.getSideCategoryType() == categoryType
        }
        bean ?: return true
        if (bean.getItemType() == 2052 || bean.getItemType() == 2053) {
            // cloud drive entry
            val bundle = Bundle()
            bundle.putString(TITLE, bean.getName())
            bundle.putInt(TITLE_RES_ID, bean.getTitleResId())
            bundle.putInt("file_drive_type", bean.getItemType())
            bundle.putBoolean("is_authorizing", false)
            getCombineFragment()?.setCurrentChildFragment(bean.getItemType(), bundle)
        } else {
            val bundle = Bundle()
            bundle.putString(file_path, bean.getFilePath())
            bundle.putString(TITLE, bean.getName())
            bundle.putString(P_PACKAGE, bean.getPackageName())
            bundle.putStringArray(P_SUPER_PATH_LIST, bean.getFileList())
            bundle.putInt(SUPER_DIR_DEPTH, superApp?.getSuperDirDepth(bean) ?: 0)
            bundle.putInt(TITLE_RES_ID, bean.getTitleResId())
            bundle.putInt(DIDE_CATEGORY_TYPE, bean.getSideCategoryType())
            getCombineFragment()?.setCurrentChildFragment(categoryType, bundle)
        }
        StatisticsUtils.reportSideClick(activity, "", bean.getName(), "main")
        return true
    }

    fun onRestoreBundle(bundle: Bundle?) {
        pendingBundle = bundle
    }

    /**
     * Opens group 1000000 when the activity was launched with from_remote_control_jump_type 1 and
     * a non-empty remote_device_id. It returns early when the group is already open.
     * initCategoryRecyclerview calls it before the view model's initData.
     */
    fun openPositionGroupIfNeed() {
        if (GroupCollapsePrefs.isGroupOpen(1000000)) {
            return
        }

        val activity: Activity = baseActivity ?: return

        val intent = activity.intent
        val jumpType = intent.getIntExtra("from_remote_control_jump_type", 0)
        val id = intent.getStringExtra("remote_device_id")
        Log.d(
            TAG,
            "openPositionGroupIfNeed fromRemoteControlJumpType:$jumpType id:$id name:" +
                intent.getStringExtra("device_name")
        )
        if (jumpType == 1 && !id.isNullOrEmpty()) {
            GroupCollapsePrefs.setGroupOpen(1000000, true)
        }
    }

    /**
     * Opens the first item of type 257 as a super-app style page. Its only path is remotePcPaths,
     * its depth is 0, and its side category type falls back to 0. Nothing happens when the list
     * has no such item.
     */
    fun jumpRemoteComputerFile(items: List<CategoryItem>?) {
        val item = items?.firstOrNull { it.getItemType() == 257 }
        if (item != null) {
            val bundle = Bundle()
            bundle.putString(TITLE, getString(CommonR.string.remote_computer_file))
            bundle.putString(P_PACKAGE, getString(CommonR.string.remote_computer_file))
            bundle.putStringArray(P_SUPER_PATH_LIST, remotePcPaths)
            bundle.putInt(SUPER_DIR_DEPTH, 0)
            bundle.putInt(TITLE_RES_ID, CommonR.string.remote_computer_file)
            openCategory(item.getSideCategoryType() ?: 0, bundle)
        }
    }

    /**
     * Starts a load for every type in SideExpandableAdapter.CATEGORY_TYPES. loadCategoryCount
     * skips types that are already loading, so repeated calls do not stack jobs.
     */
    fun loadCategoryCounts() {
        val categoryTypes = SideExpandableAdapter.CATEGORY_TYPES
        for (type in categoryTypes) {
            loadCategoryCount(type)
        }
    }

    fun refreshCategoryStatistics() {
        Log.d(TAG, "refreshCategoryStatistics called")
        loadCategoryCounts()
    }

    /**
     * A job starts only when the map holds false for the type. The flag becomes true before
     * submission, and loadCategoryCountAsync sets it back to false. A type with no entry, or with
     * true, is skipped.
     */
    fun loadCategoryCount(categoryType: Int) {
        if (loadingStateMap[categoryType] == false) {
            loadingStateMap[categoryType] = true
            threadManager.submitNormal(NamedRunnable({ loadCategoryCountAsync(categoryType) }, TAG))
        }
    }

    /**
     * Reloads the shortcut folders once, when the changed path starts with the first path of any
     * shortcut folder; for example, path /a/b/c triggers a reload for folder /a/b.
     */
    fun refreshShortcutFolderIfNeed(path: String) {
        val categoryItems = categoryViewModel?.getShortcutFolderData()?.value ?: return
        for ((_, item) in categoryItems.withIndex()) {
            val folderPath = item.getFileList().firstOrNull()
            if (!folderPath.isNullOrEmpty() && path.startsWith(folderPath)) {
                categoryViewModel?.loadShortcutFolders()
                return
            }
        }
    }

    /**
     * Applies one pending jump flag from the parent, checked in the order recycle bin, document,
     * super app. The super app jump needs the item of jumpSuperAppType in the loaded data. Until
     * that item exists, the method returns with the flag still set, and startAppListObserve calls
     * it again after each emission. Once the item is found, the target's parent directory, root
     * prefix stripped and separator appended, is added to the item's file list if absent. The jump
     * path is then set, and the item is selected and scrolled to.
     */
    fun refreshShowType() {
        val activity = baseActivity ?: return
        val fragment = parentFragment
        if (fragment != null && fragment is MainCombineFragment) {
            Log.i(
                TAG,
                "refreshShowType recBin:${fragment.isJumpRecycleBin} doc:${fragment.isJumpDocument} " +
                    "super:${fragment.isJumpSuperApp}"
            )
            if (fragment.isJumpRecycleBin) {
                fragment.isJumpRecycleBin = false
                openCategory(1001)
            } else if (fragment.isJumpDocument) {
                fragment.isJumpDocument = false
                openCategory(3)
            } else if (fragment.isJumpSuperApp) {
                val categoryItem = categoryViewModel?.getSuperAppData()?.value?.firstOrNull { item ->
                    item.getItemType() == fragment.jumpSuperAppType
                } ?: return

                fragment.isJumpSuperApp = false
                val targetPath = fragment.jumpSuperAppPath
                val parent = File(targetPath).parent!!
                val showTitle = PathUtils.stripRootPrefix(activity, parent) + File.separator
                categoryItem.setFileList(ArrayUtils.addIfAbsent(categoryItem.getFileList(), showTitle))
                categoryItem.setJumpPath(fragment.jumpSuperAppPath)
                Log.i(TAG, "checkJumpToSuperApp categoryType:${fragment.jumpSuperAppType} item:$categoryItem")
                sideAdapter?.setSuperAppSelected(SideCategory(categoryItem.getSideCategoryType(), 11))
                fragment.notifySelectChanged()
                scrollToTargetGroup()
            }
        }
    }

    /**
     * Returns true only when the drag helper reports that this drag changed its offset, and false
     * while no helper exists.
     */
    fun handleDragEvent(event: DragEvent?): Boolean {
        dragHelper?.onDragEvent(event)
        return dragHelper?.isOffsetChanged() ?: false
    }

    fun resetDragEvent() {
        dragHelper?.resetDragY()
    }

    /**
     * Selects the type first, then reads the adapter's selection back. When that selection is 1007
     * and more than one OTG device is mounted, the parent opens page 10071 instead; otherwise the
     * requested type opens. The side-click statistic uses SharePaths.getCategoryName for the type.
     */
    fun openCategory(categoryType: Int, bundle: Bundle? = null) {
        selectCategoryType(categoryType)
        val selectType = sideAdapter?.selectedCategoryType
        val fragment = parentFragment
        if (fragment != null && fragment is MainCombineFragment) {
            if (selectType == null || selectType != 1007) {
                fragment.setCurrentChildFragment(categoryType, bundle)
            } else {
                val otgList = categoryViewModel?.getMountedOtgList()
                if (otgList != null && otgList.size > 1) {
                    fragment.setCurrentChildFragment(10071, bundle)
                } else {
                    fragment.setCurrentChildFragment(categoryType, bundle)
                }
            }
        }
        val key = SharePaths.getCategoryName(categoryType)
        StatisticsUtils.reportSideClick(baseActivity, "", key, "main")
    }

    /**
     * Smooth-scrolls to the first adapter row of type 7; nothing scrolls when there is none.
     */
    fun scrollToTargetGroup() {
        val list = sideAdapter?.items ?: return
        var position = 0
        for (bean in list) {
            if (bean.categoryType == 7) {
                categoryRecyclerView?.smoothScrollToPosition(position)
                return
            }
            position++
        }
    }

    /**
     * Applies only outside small windows, while a middle category is selected. Types count up from
     * 1010000 and are increased before each comparison, so the device at list index i maps to
     * 1010001 + i; the third device gives 1010003. If the current device id is missing from the
     * list, or either is empty, the selection is reset and the parent notified. If the device is
     * found under a different type, that type is selected and forwarded.
     */
    fun checkRemoteMacDevice(devices: List<DeviceState2>?) {
        val currentDeviceId = getCombineFragment()?.currentSelectedRemoteDeviceId
        val selectType = sideAdapter?.selectedCategoryType ?: 1003
        if (UIConfigMonitor.getWindowType() != UIConfig.WindowType.SMALL &&
            CategoryHelper.isMiddleCategory(selectType)
        ) {
            var isExist = false
            var categoryType = 1010000
            if (!devices.isNullOrEmpty() && !currentDeviceId.isNullOrEmpty()) {
                for (device in devices) {
                    categoryType++
                    val deviceId = device.deviceId
                    if (deviceId != null && deviceId == currentDeviceId) {
                        isExist = true
                        break
                    }
                }
            }
            if (!isExist) {
                Log.i(TAG, "current remote mac device not exist, jump to recent page")
                sideAdapter?.resetItemSelected()
                getCombineFragment()?.currentSelectedRemoteDeviceId = (null)
                getCombineFragment()?.notifySelectChanged()
            } else if (categoryType != selectType) {
                sideAdapter?.setSelectCategoryType(categoryType)
                onCategorySelected(categoryType)
            }
        }
    }

    /**
     * Switching between 1007 and 10071 in either direction leaves the adapter unchanged, so
     * openCategory still sees whichever of the two was selected before.
     */
    fun selectCategoryType(newCategoryType: Int) {
        val oldCategoryType = this.sideAdapter?.selectedCategoryType
        Log.d(TAG, "selectCategoryType old:$oldCategoryType new:$newCategoryType")
        if (oldCategoryType == 1007 && newCategoryType == 10071 ||
            oldCategoryType == 10071 && newCategoryType == 1007
        ) return
        sideAdapter?.setSelectCategoryType(newCategoryType)
    }

    /**
     * Any state other than 2 is handled as an unmount, as its log says. In a large or medium
     * window with 1007 selected, the selection is reset and the parent notified.
     */
    fun checkOTGState(checkState: Int) {
        if (checkState != 2) {
            Log.i(TAG, "checkOTGState -> unmount!!")
            val type = sideAdapter?.selectedCategoryType ?: 1003
            val windowType = UIConfigMonitor.getWindowType()
            if (type == 1007 &&
                (windowType == UIConfig.WindowType.LARGE || windowType == UIConfig.WindowType.MEDIUM)
            ) {
                sideAdapter?.resetItemSelected()
                getCombineFragment()?.notifySelectChanged()
            }
        }
    }

    /**
     * Acts only when the adapter's checkSelection() returns true. It selects the row from
     * getNeighborSuperApp(), or resets the selection when there is no such row or its type is -1.
     */
    fun updateSuperAppSelect() {
        if (sideAdapter?.checkSelection() == true) {
            val bean = sideAdapter?.getNeighborSuperApp()
            val newSelectCategoryType: Int = bean?.categoryType ?: -1
            Log.d(TAG, "newSuperAppBean=" + bean?.name + ",newSelectCategoryType=" + newSelectCategoryType)
            if (bean != null && -1 != newSelectCategoryType) {
                sideAdapter?.setSuperAppSelected(bean)
            } else {
                sideAdapter?.resetItemSelected()
            }
        }
    }

    /**
     * Only enters edit mode; calling it while already editing does nothing.
     */
    fun setEditState() {
        val isEdit = categoryViewModel?.isEditMode() ?: false
        Log.d(TAG, "setEditState isEdit $isEdit")
        if (!isEdit) {
            categoryViewModel?.changeEditState()
        }
    }

    /**
     * Only leaves edit mode, and reports whether it was editing; pressBack returns this as its
     * handled result.
     */
    fun completeEditState(): Boolean {
        Log.d(TAG, "completeEditState...")
        val isEdit = categoryViewModel?.isEditMode() ?: false
        if (isEdit) {
            changeEditState()
        }
        return isEdit
    }

    /**
     * Fades the toolbar over 150 ms. Before a fade-in the toolbar is made visible at alpha 0. The
     * requested visibility is applied only in onAnimationEnd, so a hide fades out before the view
     * disappears. The listener removes itself after the first end.
     */
    fun animateToolbarVisibility(visibility: Int) {
        toolbar?.clearAnimation()
        val animator: ObjectAnimator
        if (visibility == View.VISIBLE) {
            toolbar?.visibility = View.VISIBLE
            toolbar?.alpha = 0.0f
            animator = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0f, 1.0f)
        } else {
            animator = ObjectAnimator.ofFloat(toolbar, "alpha", 1.0f, 0.0f)
        }
        animator.duration = 150L
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                toolbar?.visibility = visibility
                animator.removeListener(this)
                Log.d(TAG, "animator.removeListener: $this")
            }
        })
        animator.start()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initializeView() {
        categoryRecyclerView?.scrollToPosition(0)
    }

    /**
     * Any state other than 2 counts as an unmount and clears a 2054 selection. When mounted, the
     * page opens only if the launch intent has is_from_device set and its remote_device_id equals
     * the mount path. The flag is written back to false first, so later storage emissions do not
     * open the page again. Selection goes through onItemSelected, so the 2054 permission check
     * still applies.
     */
    fun directJumpDFM(mountState: Int, mountPath: String?) {
        if (mountState != 2) {
            Log.i(TAG, "directJumpDFM -> unmount!!")
            if (sideAdapter?.selectedCategoryType == 2054) {
                sideAdapter?.resetItemSelected()
                getCombineFragment()?.notifySelectChanged()
            }
            return
        }
        val activity: Activity = baseActivity ?: return
        val intent = activity.intent
        val isFromDevice = intent.getBooleanExtra("is_from_device", false)
        val uuid = intent.getStringExtra("remote_device_id") ?: return
        Log.d(TAG, "directJumpDFM -> isFromDevice:$isFromDevice id:$uuid")
        if (isFromDevice && mountPath.equals(uuid)) {
            intent.putExtra("is_from_device", false)
            onItemSelected(SideCategory(2054, 10))
        }
    }

    /**
     * Storage rows from the view model replace the adapter's list items on each emission.
     */
    fun startStorageObserve() {
        categoryViewModel?.getStorageItems()?.observe(this) { list: List<SideCategory> ->
            sideAdapter?.setListItems(list)
        }
    }

    /**
     * The same fade as enterEditState, without the title change. startExitAnimation likewise
     * starts without the 100 ms delay that exitEditState uses.
     */
    fun startEnterAnimation() {
        if (exitEditAnimator.isRunning) exitEditAnimator.cancel()
        enterEditAnimator.startDelay = 0
        enterEditAnimator.start()
    }

    fun startExitAnimation() {
        if (enterEditAnimator.isRunning) enterEditAnimator.cancel()
        exitEditAnimator.startDelay = 0
        exitEditAnimator.start()
    }

    /**
     * Does nothing before an activity is attached. The check runs in privacyCheckCoroutine on the
     * IO dispatcher, within the fragment's lifecycle scope.
     */
    fun openWithPrivacyCheck(categoryType: Int, bundle: Bundle? = null) {
        val activity = baseActivity ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            privacyCheckCoroutine(this@MainParentFragment, activity, categoryType, bundle)
        }
    }

    /**
     * Central tap handler. Repeated taps on 1006 within 400 ms are dropped, and each dropped tap
     * also moves lastClickTime, so taps at 0, 300 and 600 ms open only once because each gap is
     * under 400. The tap then goes to the super app, shortcut folder, label and remote device
     * handlers in turn. The first handler that accepts it ends the method. Remaining types either
     * trigger their own action or open as a page.
     */
    override fun onItemSelected(categoryListBean: SideCategory) {
        val categoryType = categoryListBean.categoryType
        // ignore repeated quick clicks on the same item
        if (categoryType == lastClickCategory && categoryType == 1006) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime < 400) {
                Log.d(TAG, "onSideCategoryItemClick too quick")
                lastClickTime = now
                return
            }
            lastClickTime = now
        } else {
            lastClickCategory = categoryType
            lastClickTime = System.currentTimeMillis()
        }
        val isEdit = categoryViewModel?.isEditMode() ?: false
        Log.d(TAG, "onSideCategoryItemClick categoryType $categoryListBean isEdit:$isEdit")
        if (onSuperAppItemClick(categoryType)) return
        if (onShortcutFolderItemClick(categoryListBean)) return
        if (onLabelItemClick(categoryListBean)) return
        val activity = baseActivity ?: return

        if (onRemoteDeviceItemClick(categoryListBean) && !MacDragUtil.MacDragState.isDragging) {
            OptimizeStatisticsUtil.reportRemoteDevClick(categoryListBean.columnSpan, 1)
            return
        }
        // Starts garbage cleanup from the activity. In zoom window mode a toast is shown first.
        if (categoryType == 1018) {
            StatisticsUtils.reportEvent(MyApplication.getAppContext(), "clean_file")
            StatisticsUtils.reportSideClick(baseActivity, "", "clear_up", "main")

            if (UIConfigMonitor.isZoomWindowShow()) {
                ToastUtils.showShortToast(CommonR.string.toast_opened_without_window_mode)
            }

            val bundle = Bundle()
            bundle.putBoolean("same_task_animation", true)
            bundle.putString("filemanager_to_securesafe_string", getString(CommonR.string.garbage_cleanup))
            baseActivity?.run {
                KtAppUtils.startGarbageCleanup(this)
            }
        } else if (categoryType == 1001) {
            // 1001 opens only through the privacy check, and not while a Mac drag is in progress.
            if (MacDragUtil.MacDragState.isDragging) {
                Log.d(TAG, "is dragging, return")
                return
            }
            openWithPrivacyCheck(categoryType)
        } else if (categoryType != 1003 &&
            categoryType != 1009 &&
            categoryType != 1006 &&
            categoryType != 1007 &&
            !SideExpandableAdapter.CATEGORY_TYPES.contains(categoryType)
        ) {
            // These types need their own action instead of setCurrentChildFragment. The 1016 and
            // 1017 dialogs are blocked while MainApi reports the activity as dragging.
            if (categoryType == 2054) {
                // The DFM page opens only once DialogUtil.checkPermissionThen runs its callback;
                // openDfm then reads the stored dfmState.
                DialogUtil.checkPermissionThen(activity, CommonR.string.use_net_tips_for_dfs) {
                    openDfm()
                }
            } else if (categoryType == 901) {
                // A 901 tap is dropped during a Mac drag when
                // CategoryHelper.isDalneTiaCategoryType accepts the type; otherwise the view model
                // opens it with the activity.
                val isDalneTia = CategoryHelper.isDalneTiaCategoryType(categoryType)
                if (isDalneTia && MacDragUtil.MacDragState.isDragging) {
                    Log.d(TAG, "setItemOnClickListener -> is drag from mac state, return!")
                    return
                }
                baseActivity?.let {
                    categoryViewModel?.openDalneTia(it)
                }
            } else if (categoryType == 1013) {
                baseActivity?.let {
                    StatisticsUtils.reportEvent(MyApplication.getAppContext(), "action_encrypt")
                    EncryptControllerFactory.startFileSafeActivity(it)
                }
            } else if (categoryType == 1016) {
                if (MainApi.isActivityDragging(activity)) {
                    Log.d(TAG, "is dragging, return")
                    return
                }
                getCombineFragment()?.showSelectShortcutFolderDialog()
            } else if (categoryType == 1017) {
                if (MainApi.isActivityDragging(activity)) {
                    Log.d(TAG, "is dragging, return")
                    return
                }
                getCombineFragment()?.setCreateLabelDialogState(true)
            }
        } else {
            // 1003, 1009, 1006, 1007 and the CATEGORY_TYPES open as pages through openCategory.
            openCategory(categoryType)
        }
    }

    /**
     * Each deletion reports a pair of category type and count; only the type is used, to reload
     * that type's count.
     */
    fun startDeleteCountObserve() {
        categoryViewModel?.getDeleteCount()?.observe(this) { deleteCountInfo: Pair<Int, Long> ->
            Log.d(TAG, "startObserve delete count ${deleteCountInfo.second}")
            lifecycleScope.launch(Dispatchers.IO) {
                loadCategoryCount(deleteCountInfo.first)
            }
        }
    }

    /**
     * Maps shortcut items to rows: type 1016 is the add row with itemStyle 2, and every other row
     * carries its database id and first path. After the adapter update, the row whose id equals
     * selectShortcutDbId is selected and opened; this is how a deletion moves on to the next
     * folder. If at most one row remains while a fourth category is still selected, the selection
     * falls back to 1003.
     */
    fun startShortcutFolderObserver() {
        categoryViewModel?.getShortcutFolderData()?.observe(this) { categoryItems: List<CategoryItem> ->
            val categoryListBeans = categoryItems.map { categoryItem ->
                val bean = SideCategory(categoryItem.getSideCategoryType(), 11)
                if (categoryItem.getSideCategoryType() != 1016) {
                    bean.dbId = categoryItem.getDbId()
                    bean.path = categoryItem.getFileList()[0]
                } else {
                    bean.itemStyle = 2
                }
                bean.itemCount = categoryItem.getIconRes()
                bean.name = categoryItem.getName()
                bean
            }
            sideAdapter?.setShortcutFolderList(categoryListBeans)

            var select = false
            for (bean in categoryListBeans) {
                if (bean.dbId == selectShortcutDbId) {
                    sideAdapter?.setSelectCategoryType(bean.categoryType)
                    onItemSelected(bean)
                    select = true
                }
            }

            val currentSelect = sideAdapter?.selectedCategoryType ?: 1003
            val aloneAdd = categoryListBeans.size <= 1
            Log.d(TAG, "startShortcutFolderObserver select:$select currentSelect:$currentSelect aloneAdd:$aloneAdd")
            if (aloneAdd && CategoryHelper.isFourthCategory(currentSelect)) {
                sideAdapter?.setSelectCategoryType(1003)
                onItemSelected(SideCategory(1003, 2))
            }
            selectShortcutDbId = -1L
        }
    }

    /**
     * Returns 0 when no count has been posted for the type, or when the stored value is not a
     * Long.
     */
    fun getCategoryCount(type: Int): Long {
        return sideAdapter?.itemMap?.get(type) as? Long ?: 0L
    }

    /**
     * Collects the storage state flow only while the view is at least STARTED. repeatOnLifecycle
     * cancels the collection below STARTED and restarts it on return, and viewLifecycleOwner ties
     * it to the view rather than to the fragment.
     */
    fun startStoragePanelObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                categoryViewModel?.storageUiState?.collect { states ->
                    updateStorageStates(states)
                }
            }
        }
    }

    /**
     * Only items whose isShowInSide() is true reach the adapter. A pending remote PC jump from the
     * parent is carried out and cleared, both on the parent and on MainActivity. refreshShowType
     * then runs, so a pending super app jump can use the new data.
     */
    fun startAppListObserve() {
        categoryViewModel?.getSuperAppData()?.observe(this) { list: List<CategoryItem> ->
            Log.d(TAG, "startObserve appList ${list.size}")
            // only the items that can be shown in the side bar
            val sideItems = list.filter { it.isShowInSide() }.toMutableList()
            val adapterList = categoryViewModel?.buildSuperAppItems(sideItems, false) ?: ArrayList()
            sideAdapter?.setSuperAppList(adapterList)
            val fragment = parentFragment
            if (fragment != null) {
                if (fragment is MainCombineFragment) {
                    if (fragment.isJumpRemotePc) {
                        jumpRemoteComputerFile(list)
                        fragment.isJumpRemotePc = false
                        if ((activity as? MainActivity) != null) {
                            (activity as MainActivity).setJumpRemotePc(false)
                        }
                        scrollToTargetGroup()
                    }
                }
                refreshShowType()
            }
        }
    }

    fun isEditState(): Boolean {
        return categoryViewModel?.isEditMode() ?: false
    }

    /**
     * Does nothing until a DFM storage state has arrived. It opens 2054 with the device name as
     * title and the mount path as CurrentPath, then reports the name and total size.
     */
    fun openDfm() {
        val storage = this.dfmState ?: return
        val path = storage.path
        val bundle = Bundle()
        bundle.putString(P_TITLE, this.dfmState?.deviceName)
        bundle.putString(CurrentPath, path)
        openCategory(2054, bundle)
        val title = this.dfmState?.deviceName ?: ""
        val size = this.dfmState?.totalSize ?: 0L
        StatisticsUtils.reportDfmClick(MyApplication.getAppContext(), title, size)
    }

    /**
     * Maps a label row's category type back to its label entity id; null when the type is not in
     * the adapter's current label list.
     */
    fun getLabelId(type: Int): Long? {
        val bean = sideAdapter?.labelList?.firstOrNull { it.categoryType == type }
        return bean?.labelEntity?.entityId
    }

    /**
     * Clears the adapter selection and tells the parent that the selection changed.
     */
    fun backToRecent() {
        sideAdapter?.resetItemSelected()
        getCombineFragment()?.notifySelectChanged()
    }

    override fun getLayoutResId(): Int {
        return R.layout.main_parent_fragment
    }

    override fun getRecyclerView(): RecyclerView? {
        return null
    }

    override fun getViewModel(): ViewModel? {
        return categoryViewModel
    }

    fun updateLabelSelect(id: Long) {
        sideAdapter?.selectLabel(id)
    }

    fun refreshLabels() {
        labelViewModel?.loadLabels()
    }

    /**
     * Order matters here. The recycler and drag helper come first, the toolbar must be found
     * before initToolbar, and the adapter must exist before the super app, shortcut and label
     * lists are set on it. The ad controller is bound to the list only when AdBase.shouldShowAd()
     * is true. Data loads here when the arguments asked for it.
     */
    override fun initView(view: View) {
        rootView = view as? ViewGroup
        categoryRecyclerView = view.findViewById(R.id.main_recycle_view)
        dragHelper = DragScrollHelper(categoryRecyclerView)

        toolbar = rootView?.findViewById(R.id.toolbar)
        initToolbar()

        initCategoryRecyclerview()
        initSuperAppList()
        initShortcutFolderList()
        initLabelList()

        if (AdBase.shouldShowAd()) {
            categoryRecyclerView?.let { recyclerView ->
                val controller = AdViewController(lifecycle)
                controller.bindRootView(recyclerView, R.id.main_ad_vsub)
                adViewController = controller
            }
        }

        if (this.needLoadData) {
            onResumeLoadData()
        }
    }

    fun isSideDragging(): Boolean = isDragging

    /** Runs [action] on the main thread after [delayMillis], while the page's view exists. */
    fun postDelayedAction(delayMillis: Long, action: () -> Unit) {
        view?.postDelayed({ action() }, delayMillis)
    }

    /**
     * -1 while the adapter has not been created.
     */
    fun getSelectedCategoryType(): Int {
        return sideAdapter?.selectedCategoryType ?: -1
    }

    fun updateRemoteDeviceStatus(deviceId: String, status: Int) {
        categoryViewModel?.updateDeviceStatus(deviceId, status)
    }

    /**
     * First path of the matching shortcut folder item, or null when the item is missing or has no
     * paths.
     */
    fun getShortcutFolderPath(type: Int): String? {
        val bean = categoryViewModel?.getShortcutFolderData()?.value?.firstOrNull { categoryItem ->
            categoryItem.getSideCategoryType() == type
        }
        return bean?.getFileList()?.getOrNull(0)
    }

    fun getSuperAppPaths(type: Int): Array<String>? {
        val bean = categoryViewModel?.getSuperAppData()?.value?.firstOrNull { categoryItem ->
            categoryItem.getSideCategoryType() == type
        }
        return bean?.getFileList()
    }

    /**
     * Every drag end clears both dragging flags, plays the exit fade and restores holder alpha
     * through dragAlphaAnimator, whatever kind of drag it was.
     */
    fun onDragEnded() {
        this.sideAdapter?.dragging = false
        startExitAnimation()
        sideAdapter?.notifyDataSetChanged()
        this.isDragging = false
        val isEdit = categoryViewModel?.isEditMode() ?: false
        this.dragAlphaAnimator.onDragEnd(isEdit, createDragAlphaCallback())
    }

    /**
     * The adapter is always marked as dragging and the holders faded. The enter fade, the refresh
     * and the isDragging flag happen only while MacDragUtil reports a drag.
     */
    fun onDragStarted() {
        this.sideAdapter?.dragging = true
        if (MacDragUtil.MacDragState.isDragging) {
            this.startEnterAnimation()
            sideAdapter?.notifyDataSetChanged()
            this.isDragging = true
        }
        val isEdit = categoryViewModel?.isEditMode() ?: false
        this.dragAlphaAnimator.onDragStart(isEdit, createDragAlphaCallback())
    }

    /**
     * Reads the initial selection, defaulting to 1003, and the loaddata flag. Without arguments,
     * both keep their field values.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = arguments ?: return
        selectedCategory = arguments.getInt("select_category_type", 1003)
        needLoadData = arguments.getBoolean(loaddata)
        Log.d(TAG, "onAttach mSelectedCategory:$selectedCategory")
    }

    /**
     * Saved state wins over the arguments because onAttach runs before onCreate; it is read before
     * super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            selectedCategory = savedInstanceState.getInt(key_category_type, 1003)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val isEdit = categoryViewModel?.isEditMode() ?: false
        toolbar?.let {
            refreshToolbarMenu(it, isEdit)
        }
    }

    /**
     * The view models come from the activity's ViewModelProvider, so they are shared with other
     * fragments of the same activity and outlive a recreation of this fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View? = super.onCreateView(inflater, container, savedInstanceState)
        activity?.run {
            categoryViewModel = ViewModelProvider(this).get(CategoryListViewModel::class.java)
            labelViewModel = ViewModelProvider(this).get(MainLabelViewModel::class.java)
        }
        return rootView
    }

    /**
     * Recycles the banner view before the base teardown.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        questionnaireView?.let { questionnaire?.recycleView(it) }
        super.onDestroy()
    }

    /**
     * Ignores the tap when ClickUtils.isQuickClick(100) reports a quick click or no activity is
     * attached. The edit item toggles the mode; the finish item only leaves it. The settings,
     * actionbar_owork, edit and finish items return true once handled.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (!ClickUtils.isQuickClick(100) && baseActivity != null) {
            val itemId = item.itemId
            if (itemId == R.id.action_search) {
                baseActivity?.let { activity ->
                    StatisticsUtils.reportClickEvent(activity, "action_search")
                    StatisticsUtils.reportSideClick(getActivity(), "", "search", "main")
                    CategoryGlobalSearchAction.startGlobalSearch(activity)
                }
            } else {
                if (itemId == R.id.action_setting) {
                    StatisticsUtils.reportClickEvent(MyApplication.getAppContext(), "action_setting")
                    OptimizeStatisticsUtil.reportPageSetting("home_page_file")
                    StatisticsUtils.reportSideClick(activity, "", "setting", "main")
                    SettingAction.startSettingActivity(baseActivity)
                    return true
                }
                if (itemId == R.id.actionbar_owork) {
                    (activity as? MainActivity)?.startOWork()
                    return true
                }
                if (itemId == R.id.action_edit) {
                    StatisticsUtils.reportClickEvent(MyApplication.getAppContext(), "enter_edit_mode")
                    changeEditState()
                    StatisticsUtils.reportClickEvent(MyApplication.getAppContext(), "pad_slide_edit_click_event")
                    return true
                }
                if (itemId == R.id.finish_edit) {
                    completeEditState()
                    return true
                }
            }
        }
        return false
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Refreshes the right item and applies pending jump flags from the parent before the base
     * resume.
     */
    override fun onResume() {
        refreshRightItemVisibility()
        refreshShowType()
        super.onResume()
    }

    /**
     * Asks the view models for all side panel data; the results come back through the observers
     * from startObserve. Counts load even without a view model, and the parent's create-label hook
     * is installed on every call.
     */
    override fun onResumeLoadData() {
        Log.d(TAG, "onResumeLoadData ")
        if (categoryViewModel != null) {
            categoryViewModel?.loadCategoryData(VolumeEnvironment.getMountedVolumePaths())
            categoryViewModel?.loadStorageData(true)
            categoryViewModel?.reload()
            categoryViewModel?.loadSuperAppData()
            categoryViewModel?.loadShortcutFolders()
            labelViewModel?.loadLabels()
            baseActivity?.let { activity ->
                adViewController?.bindActivity(activity)
                showQuestionnaire()
            }
        }
        loadCategoryCounts()
        getCombineFragment()?.onCreateLabel = createLabelCallback
    }

    /**
     * Saves the adapter's current selection; onCreate restores it into selectedCategory.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        sideAdapter?.selectedCategoryType?.let {
            outState.putInt(key_category_type, it)
        }
    }

    /**
     * Reloads labels when the changes include a screen fold config or an orientation config.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        val config = configList.firstOrNull { it is ScreenFoldConfig }
            ?: configList.firstOrNull { it is ScreenOrientationConfig }
        Log.d(TAG, "onUIConfigChanged config $config")
        if (config != null) {
            labelViewModel?.loadLabels()
        }
    }

    /**
     * Back is consumed only when it takes the panel out of edit mode.
     */
    override fun pressBack(): Boolean {
        return completeEditState()
    }

    /**
     * Mount-change refresh: reloads category data for the currently mounted volumes, plus storage
     * data, without the super app, shortcut and label loads that onResumeLoadData also does.
     */
    fun refreshDataWithMount() {
        categoryViewModel?.let {
            it.loadCategoryData(VolumeEnvironment.getMountedVolumePaths())
            it.loadStorageData(true)
        }
    }

    /**
     * Needs an attached activity; without one the adapter is never created and the side panel
     * stays empty.
     */
    fun initCategoryRecyclerview() {
        val context = baseActivity ?: return
        sideAdapter = SideExpandableAdapter(context, baseActivity!!)
        sideAdapter?.onLabelDragEnd = { list: ArrayList<SideCategory> ->
            labelViewModel?.saveLabelOrder(list)
        }
        sideAdapter?.onLabelItemChanged = onLabelClick
        sideAdapter?.onSuperAppVisibilityChanged = { list: ArrayList<SideCategory> ->
            categoryViewModel?.saveCategoryOrder(list)
        }
        sideAdapter?.onSuperAppDragEnd = { list: ArrayList<SideCategory> ->
            categoryViewModel?.saveCategoryOrder(list)
        }
        // Writes the size, as text, into the summary of the matching storage item, in place in the
        // view model's current list.
        sideAdapter?.onParentChildItemChanged = { categoryType: Int, storageSize: Long ->
            val storageList = categoryViewModel?.getStorageItems()?.value
            storageList?.forEach {
                if (it.categoryType == categoryType) {
                    it.summary = storageSize.toString()
                }
            }
        }
        sideAdapter?.onCategoryTypeChanged = onCategorySelected
        sideAdapter?.itemSelectListener = this
        // Storage section reorder: onDataChanged saves the new order of its SideCategory entries
        // inside a view model coroutine.
        sideAdapter?.extraAdapter = object : BaseExpandableAdapter() {
            override fun onItemKeyBound(key: Long) {}

            override fun onItemBound(position: Int, item: Any) {}

            override fun onDataChanged(dataList: MutableList<Any>) {
                val list = ArrayList(dataList.filterIsInstance<SideCategory>())
                categoryViewModel?.launchCoroutine {
                    categoryViewModel?.saveCategoryOrder(list)
                }
            }
        }
        // During a storage drag, moves are applied to the view model's own storage list, cast to a
        // mutable list, so the drag end below saves and redisplays that same list.
        sideAdapter?.onParentChildItemMove = { viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder ->
            val items = categoryViewModel?.getStorageItems()?.value
            if (items != null) {
                @Suppress("UNCHECKED_CAST")
                sideAdapter?.extraAdapter?.onItemMoved(viewHolder, target, items as MutableList<Any>)
            }
        }
        // At drag end the reordered storage list is saved through extraAdapter, and a copy is
        // passed to setListItems with false.
        sideAdapter?.onParentChildDragEnd = {
            val items = categoryViewModel?.getStorageItems()?.value
            if (items != null) {
                sideAdapter?.extraAdapter?.onDataChanged(ArrayList<Any>(items))
                sideAdapter?.setListItems(ArrayList<Any>(items), false)
            }
        }
        // Shortcut section, where onItemKeyBound acts as the delete trigger. After the dialog
        // confirms and deleteShortcutFolder reports success, the id of the following folder is
        // stored in selectShortcutDbId before the reload, so the shortcut observer selects that
        // folder.
        sideAdapter?.shortcutFolderAdapter = object : BaseExpandableAdapter() {
            override fun onItemKeyBound(key: Long) {
                Log.d(TAG, "onDeleteItem $key")
                getCombineFragment()?.showDeleteShortcutFolderDialog(key, Consumer<Long> { id ->
                    lifecycleScope.launch {
                        deleteShortcutFolder(id, Consumer<Boolean> {
                            if (it) {
                                selectShortcutDbId = sideAdapter?.getNextShortcutFolderId(id) ?: -1L
                                categoryViewModel?.loadShortcutFolders()
                            }
                        })
                    }
                })
            }

            override fun onItemBound(position: Int, item: Any) {}

            override fun onDataChanged(dataList: MutableList<Any>) {
                val list = dataList.filterIsInstance<SideCategory>()
                categoryViewModel?.launchCoroutine {
                    itemDragUpdateCoroutine(list)
                }
            }
        }
        // The adapter hands over the banner container when it creates it; the banner is added
        // then, unless it was added before.
        sideAdapter?.onCdpViewCreated = { view: View ->
            questionnaireContainer = view
            if (!isQuestionnaireAdded) {
                showQuestionnaire()
            }
        }
        // Applies the initial selection taken from the arguments or the saved state.
        sideAdapter?.setSelectCategoryType(selectedCategory)

        categoryRecyclerView?.let { categoryList ->
            categoryList.layoutManager = LinearLayoutManager(context)
            categoryList.adapter = sideAdapter
            // Records the scroll state for the keyboard check in onScrolled.
            categoryList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    scrollState = newState
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // hide the soft input when the user starts dragging the list
                    if (SystemClock.elapsedRealtime() - lastScrollTime > 1000L && scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(categoryList.windowToken, 0)
                    }
                    lastScrollTime = SystemClock.elapsedRealtime()
                }
            })
            // Keeps up to 10 off-screen item views cached before they go to the shared pool.
            categoryList.setItemViewCacheSize(10)
        }
        openPositionGroupIfNeed()
        categoryViewModel?.initData()
    }

    fun setOTGStateChecking() {
        categoryViewModel?.checkOtgState()
    }

    override fun startObserve() {
        // The side list's sections (recent, categories, storages, sources, divider) as the view
        // model builds them; each section's holder then takes its own items.
        categoryViewModel?.getSideCategoryData()?.observe(this) { list: ArrayList<SideCategory> ->
            sideAdapter?.updateData(list)
        }
        // The observers below use this fragment as their owner, except the storage panel flow,
        // which follows viewLifecycleOwner.
        startStoragePanelObserver()
        startStorageObserve()
        startDeleteCountObserve()
        startAppListObserve()
        startShortcutFolderObserver()
        startLabelObserve()
        startEditStateObserve()
        // Device rows go straight to the adapter's deviceList, which jumpRemoteDeviceFileIfNeed
        // searches by summary.
        categoryViewModel?.getDeviceItems()?.observe(this) { list: List<SideCategory> ->
            sideAdapter?.deviceList = list
        }
    }

    /**
     * Placeholder until labels load: only the new-folder row.
     */
    fun initLabelList() {
        val list = ArrayList<SideCategory>()
        list.add(CategoryItemFactory.INSTANCE.newFolderItem())
        sideAdapter?.setLabelList(list)
    }

    /**
     * Placeholder until shortcut folders load: only the add row.
     */
    fun initShortcutFolderList() {
        val list = ArrayList<SideCategory>()
        list.add(CategoryItemFactory.INSTANCE.addFastFolderItem())
        sideAdapter?.setShortcutFolderList(list)
    }

    /**
     * Fills super apps straight from the injected provider, before any view model data arrives,
     * when the provider has items.
     */
    fun initSuperAppList() {
        val superAppList = superApp?.getSuperAppItems()
        if (!superAppList.isNullOrEmpty()) {
            val list = categoryViewModel?.buildSuperAppItems(superAppList.filterIsInstance<CategoryItem>()) ?: ArrayList()
            sideAdapter?.setSuperAppList(list)
        }
    }

    fun getLoadingStateMap(): ConcurrentHashMap<Int, Boolean> {
        return loadingStateMap
    }

    /**
     * Handles a launch from remote control: jump type 1 with a device id. The last device row
     * whose summary equals the id is opened, selected and forwarded. The jump type extra is then
     * reset to 0, so later storage emissions do not repeat the jump. Nothing changes while no row
     * matches.
     */
    fun jumpRemoteDeviceFileIfNeed() {
        val activity: Activity = baseActivity ?: return

        val intent = activity.intent
        val jumpType = intent.getIntExtra("from_remote_control_jump_type", 0)
        val id = intent.getStringExtra("remote_device_id")
        Log.d(
            TAG,
            "jumpRemoteDeviceFileIfNeed jumpType:$jumpType id:$id name:" +
                intent.getStringExtra("device_name")
        )
        if (jumpType == 1 && !id.isNullOrEmpty()) {
            val list = sideAdapter?.deviceList ?: ArrayList()
            var deviceBean: SideCategory? = null
            for (bean in list) {
                if (bean.summary == id) {
                    deviceBean = bean
                }
            }
            Log.d(TAG, "jumpRemoteDeviceFileIfNeed deviceBean:$deviceBean")
            if (deviceBean != null) {
                onRemoteDeviceItemClick(deviceBean)
                sideAdapter?.setSelectCategoryType(deviceBean.categoryType)
                onCategorySelected(deviceBean.categoryType)
                // consume the jump request
                intent.putExtra("from_remote_control_jump_type", 0)
                getCombineFragment()?.notifySelectChanged()
            }
        }
    }
}
