/*
 * Hosts a two-pane page: a side navigation bar whose drawer holds a parent fragment (mainFragment,
 * tag "main_category_fragment") and a detail container holding secondFragment, the page for the
 * current categoryType. Pages are opened through setCurrentChildFragment, which clears the
 * history, or through enterNextFragment, which pushes the old type onto categoryTypeList; both go
 * through getSecondFragment and displayChildFragment, and updateChildFragmentBundle fills the
 * child's arguments with one helper per type. backPreviousFragment and pressBack undo that
 * history. isHalfScreen, written only by setFragmentsVisible, decides whether queries and edit
 * actions go to the parent or to a MainCategoryFragment in the detail pane. Drawer callbacks and
 * the cover animations keep the detail container's start margin and the activity's navigationState
 * in step with the drawer, and onSaveInstanceState, onCreate and bindFragments rebuild the panes
 * after recreation.
 */
package com.oplus.filemanager.parentchild.ui

import app.fold.FoldConfig
import android.animation.Animator
import com.velvatra.common.utils.FileImageSizeUtils
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.backpress.BackChecker
import app.backpress.FragmentChecker
import app.base.BaseFileBean
import base.IChildFragment
import app.animation.CategoryHelper
import com.garberex.appcompat.sidenavigation.COUISideNavigationBar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.FileManagerStringIds as StringResources
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.DeleteSoundUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Log
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.ResourceUtils2 as ResourceUtils
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.utils.DisplayUtils
import app.compat2.MediaStoreQuery
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.VibrationUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.NavigationView
import com.velvatra.fileoperate.base.BaseFileNameDialog
import com.oplus.filemanager.filelabel.dialog.LabelNameDialog
import com.oplus.filemanager.filelabel.list.LabelFileListFragment
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.main.utils.CategoryFragmentFactory
import com.oplus.filemanager.main.view.BottomNavigationAnimController as NavigationToolHelper
import com.oplus.filemanager.recent.ui.MainRecentFragment
import com.oplus.filemanager.router.RouterUtil
import app.category2.FileListHelper as IDocumentExtensionType
import interfaces.IFileChangeCallback
import com.velvatra.common.interfaces.TransformNextFragmentListener
import label.LabelDialogBean
import file.browser.FileBrowserLauncher as IOtgApi
import com.oplus.filemanager.R.dimen as ParentChildDimens
import com.oplus.filemanager.R.id as ParentChildIds
import com.oplus.filemanager.R.layout as ParentChildLayouts
import shortcutapi.ShortcutFolderApi as IShortcutFolderApi
import sidenav.SideNavigationStateHelper
import filemanager.category.FileCategoryProvider
import app.fold.FoldConfig as IUIConfig
import app.fold.ScreenFoldConfig
import viewmodel.MainCombineViewModel
import app.category3.CategoryListViewModel as MainParentViewModel
import java.io.File
import java.util.function.Consumer

/**
 * Combined main page: side navigation (parent) and the detail list (child) shown side by side.
 */
class MainCombineFragment : BaseMainFragment(), COUISideNavigationBar.b_2, IFileChangeCallback {

    companion object {
        private const val TAG = "MainCombineFragment"
    }

    /**
     * Assigned in initView. Most methods here read drawerView or drawerViewWidth from it, so they
     * must not run before the view exists; setViewPagerScrollEnabled is the only member that
     * checks isInitialized first.
     */
    lateinit var sideNavigationContainer: COUISideNavigationBar

    /**
     * Shown by setFragmentsVisible only when the parent pane is visible, and hidden again by
     * hideSideNavigation. A click on it expands or collapses the drawer (see
     * initSideNavigationIcon).
     */
    var sideNavigationIcon: ImageView? = null
        private set
    private var masterContainer: FragmentContainerView? = null
    private var detailContainer: FragmentContainerView? = null
    /**
     * The frame around the detail container. updateDetailMargin moves its start margin to the
     * drawer edge, setFragmentsVisible switches its width between 0 and MATCH_PARENT, and its
     * measured width sizes the navigation tool in showNavigation and showNavigationTool.
     */
    private var detailContainerLayout: FrameLayout? = null
    /**
     * Its touch listener returns isEditState, so the mask consumes touches while editing and lets
     * them pass otherwise.
     */
    var containerMaskView: ImageView? = null
        private set
    /**
     * Non-null only when the fragment is recreated; bindFragments uses it to choose between
     * reusing tagged fragments and building the panes from scratch.
     */
    private var savedState: Bundle? = null
    private var navigationTool: NavigationView? = null
    /**
     * Makes the delayed observer registration in onResumeLoadData happen once per instance, on the
     * first resume that finds storage permission granted.
     */
    private var hasLoadedAllFile = false
    /**
     * Read from the saved bundle in onViewCreated; onSaveInstanceState always writes true under
     * the same key, so it is true after any recreation.
     */
    private var isDrawerStateSaved = false
    private var rootLayout: ViewGroup? = null
    private var labelNameDialog: LabelNameDialog? = null
    private var deleteLabelDialog: AlertDialog? = null
    private var deleteShortcutFolderDialog: AlertDialog? = null
    /**
     * Read by the mask's touch listener and passed on to CategoryFragmentFactory when the layout
     * switches pages.
     */
    var isEditState = false
    /**
     * Set when a drawer toggle was passed to the child through handleSideNavigationToggle, and
     * cleared in onDrawerOpened and onDrawerClosed. While it is set, repeated expand or collapse
     * requests skip the state and toolbar updates.
     */
    private var isDrawerToggling = false
    /**
     * True from the start of playExpandAnim or playCollapseAnim until the final fade ends; the
     * handle*Anim methods start no second cover animation while it is set.
     */
    private var isCoverAnimRunning = false
    /**
     * Overlay that is visible only during the cover animations; initView gives it an empty click
     * listener so it takes the clicks meant for the views under it.
     */
    private var coverAnimView: View? = null
    private var coverIconLeft: View? = null
    private var coverSeparatorLine: View? = null
    private var coverIconRight: View? = null
    var isNavigateFromActivity = false
    /**
     * The JVM setter is renamed, so Java callers write this flag through setPendingUpdateFlag
     * instead of the default setter name.
     */
    @set:JvmName("setPendingUpdateFlag")
    var isPendingUpdate = false
    var isPendingRefresh = false
    var currentSelectedRemoteDeviceId: String? = null

    /**
     * Pages the launch intent asks for (TransitionActivity sets JUMP_RECYCLE_BIN and
     * JUMP_REMOTE_MAC); MainParentFragment opens each once its lists are loaded and clears it.
     */
    var isJumpRecycleBin = false
    var isJumpDocument = false
    var isJumpSuperApp = false
    var jumpSuperAppType = -1
    var jumpSuperAppPath = ""
    var isJumpRemotePc = false
    var isPendingReload = false
    private var backChecker: BackChecker? = null
    var savedPosition = 0
    /**
     * The parent fragment in the master container. Only this class assigns it; it is null before
     * bindFragments runs and after removeMasterFragment.
     */
    var mainFragment: Fragment? = null
        private set
    /**
     * The page shown in the detail container. It is replaced on every navigation, looked up by tag
     * again on back and restore, and set to null in onDestroy.
     */
    var secondFragment: Fragment? = null
    private var combineViewModel: MainCombineViewModel? = null
    var currentPageTag: String = ""
    /**
     * Current detail page type. It defaults to 1003, is restored in onCreate with the same
     * default, and decides the fragment tag, the arguments the page gets and how RouterUtil
     * handles the page.
     */
    var categoryType = 1003
    /**
     * History of types left by enterNextFragment when the new page belongs to another group.
     * backPreviousFragment restores and removes the last entry, selectMainCategory reads the
     * first, and side selections and backToCategoryMain clear the list. It is saved as indexed
     * ints.
     */
    private val categoryTypeList = ArrayList<Int>()
    /**
     * Created on first use and tied to this fragment's lifecycle and to the child's navigation
     * tool container, so every call in this class shares one controller.
     */
    val navigationController by lazy {
        NavigationController(lifecycle, containerId = ParentChildIds.navigation_tool_for_child)
    }
    /**
     * True only while both panes are visible; it starts true, so calls made before
     * setFragmentsVisible behave as two-pane.
     */
    var isHalfScreen = true
        private set
    /**
     * The type shown before the last enterNextFragment. displayChildFragment uses it to hide a
     * MainCategoryFragment, and backPreviousFragment falls back to it when it gets -1 or 32 and
     * the history is empty.
     */
    private var previousCategoryType = -1
    /**
     * Set by onFileRenamed for type 1006, and used once by backPreviousFragment when it returns to
     * a fourth-category page, which then gets this path and its file name as title.
     */
    private var pendingFilePath: String = ""
    /**
     * Callbacks set by the owner. showAddLabelDialog and showDeleteLabelDialog call them,
     * isLabelCountExceeded guards label creation, and onDestroy sets all three back to no-ops.
     */
    var onCreateLabel: (String) -> Unit = {}
    var onDeleteLabel: (Long) -> Unit = {}
    var isLabelCountExceeded: () -> Boolean = { false }
    /**
     * fadeInterpolator times the alpha sets built by createShowSideNavAnim and
     * createHideSideNavAnim; moveInterpolator times the icon and line slides from
     * createCoverTranslateAnim.
     */
    private val fadeInterpolator = c4.c_2()
    private val moveInterpolator = c4.f_2()
    /**
     * Injected on first use by updateDocFragmentData. When the injector returns null, the document
     * list format and SQL entries are put as null.
     */
    val documentExtensionType: IDocumentExtensionType? by lazy {
        Injector.injectFactory<IDocumentExtensionType>()
    }

    /**
     * Returns false when there is no detail page. Otherwise RouterUtil decides for the page's
     * type, and callers treat false as a sign that the side bar must be driven here.
     */
    private fun handleSideNavigationToggle(isExpand: Boolean): Boolean {
        val fragment = secondFragment
        return if (fragment != null) {
            RouterUtil.handleSideNavigationToggle(fragment, categoryType, isExpand)
        } else {
            false
        }
    }

    /**
     * Same as updateChildFragmentBundle(null): the per-type helpers fill the arguments from their
     * defaults, with no caller data.
     */
    private fun updateSecondFragmentBundle() {
        updateChildFragmentBundle(null)
    }

    /**
     * With a non-empty history the parent selects the oldest entry, which is the side category
     * where the drill-down started, and not the type passed in.
     */
    private fun selectMainCategory(type: Int) {
        val fragment = mainFragment
        if (fragment != null && fragment is MainParentFragment) {
            if (categoryTypeList.isNotEmpty()) {
                fragment.selectCategoryType(categoryTypeList[0])
            } else {
                fragment.selectCategoryType(type)
            }
        }
    }

    /**
     * Posted to the root view, so the drawer offsets are read on a later main-thread pass, once
     * the new layout is in place.
     */
    fun adapterFragmentsToolbar() {
        Log.d(TAG, "adapterFragmentsToolbar")
        rootLayout?.post {
            refreshChildMargin(isHalfScreen)
        }
    }

    /**
     * Returns null when the detail page has no view, no coordinator layout, or one that is not a
     * ViewGroup.
     */
    fun getSecondFragmentCoordinatorLayout(): ViewGroup? {
        val view = secondFragment?.view?.findViewById<View>(IdResources.coordinator_layout)
        return view as? ViewGroup
    }

    /**
     * In two-pane mode the parent's view model gives the external card path; in single-pane mode
     * it comes from a MainCategoryFragment. It returns null when neither source is there.
     */
    fun getSdCardPath(): String? {
        if (isHalfScreen) {
            val fragment = mainFragment
            if (fragment != null && fragment is MainParentFragment) {
                val model = fragment.getViewModel() as? MainParentViewModel
                if (model != null) {
                    return model.getExternalSdPath()
                }
            }
        } else {
            // Entering the card's page replaces the second fragment first: the home page is then
            // the one being left.
            val fragment = secondFragment as? MainCategoryFragment
                ?: childFragmentManager.fragments.firstOrNull { it is MainCategoryFragment }
            if (fragment != null && fragment is MainCategoryFragment) {
                val model = fragment.getMainViewModel()
                if (model != null) {
                    return model.getExternalSdPath()
                }
            }
        }
        return null
    }

    fun notifySideNavigationWidth(start: Int, width: Int) {
        // Reading childFragmentManager while the fragment is not attached throws, so nothing is
        // sent before isAdded. The fragment is found by the tag of the current type rather than
        // through secondFragment.
        if (isAdded) {
            val fragment = childFragmentManager.findFragmentByTag(getFragmentTag(categoryType))
            (fragment as? IChildFragment)?.onSideNavigationChanged(start, width)
        }
    }

    /**
     * categoryType changes first, so the tag and arguments built by displayChildFragment match the
     * new page. isReplace is false, so the page is added on the back stack and the one it replaces
     * stays there.
     */
    fun replaceSecondFragment(type: Int, bundle: Bundle?) {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            categoryType = type
            val previousFragment = secondFragment
            secondFragment = getSecondFragment(fragmentActivity, type)
            displayChildFragment(bundle, previousFragment, false)
        }
    }

    /**
     * Sends the drawer's start offset and width to the page registered under the current type's
     * tag.
     */
    fun refreshChildMargin(isHalf: Boolean) {
        val pair = getSideNavigationOffset(isHalf)
        notifySideNavigationWidth(pair.first, pair.second)
    }

    /**
     * Types 1007 and 10071 go to the injected file browser launcher and fall back to an empty
     * Fragment when the injector returns null. 2051 gives a MainCategoryFragment, and every other
     * type is resolved by RouterUtil, which may return null.
     */
    fun getSecondFragment(activity: Activity, type: Int): Fragment? {
        if (type != 1007) {
            if (type == 2051) {
                return MainCategoryFragment()
            }
            if (type != 10071) {
                return RouterUtil.getFragment(activity, type)
            }
        }
        val otgApi = Injector.injectFactory<IOtgApi>()
        return otgApi?.createFragment(activity, type) ?: Fragment()
    }

    /**
     * Same result as refreshChildMargin, reached without the isAdded check of
     * notifySideNavigationWidth.
     */
    fun refreshSecondFragmentMargin(isHalf: Boolean) {
        val pair = getSideNavigationOffset(isHalf)
        val start = pair.first
        val width = pair.second
        val fragment = childFragmentManager.findFragmentByTag(getFragmentTag(categoryType))
        (fragment as? IChildFragment)?.onSideNavigationChanged(start, width)
    }

    /**
     * Picks the type to return to: the last history entry when there is one, otherwise
     * previousCategoryType when given -1 or 32, otherwise previousType. Example: history [3, 1006]
     * gives type 1006 and leaves [3].
     */
    fun backPreviousFragment(previousType: Int) {
        var type = previousType
        Log.e(TAG, "backPreviousFragment category:$categoryType pre：$type prev:$previousCategoryType")
        if (categoryTypeList.isNotEmpty()) {
            type = categoryTypeList[categoryTypeList.size - 1]
        } else if (type == -1 || type == 32) {
            type = previousCategoryType
        }
        categoryType = type
        // The page for the restored type was added earlier under its tag and is still in the child
        // fragment manager, so it is found by tag rather than created again.
        secondFragment = childFragmentManager.findFragmentByTag(getCurrentFragmentTag())
        Log.d(TAG, "backPreviousFragment categoryType: $categoryType secondFragment $secondFragment")
        val fragment = secondFragment
        if (fragment != null) {
            // The arguments are changed in place; a pending renamed path is handed over once and
            // then cleared.
            fragment.arguments?.let { arguments ->
                arguments.putBoolean("childdisplay", isHalfScreen)
                if (pendingFilePath.isNotEmpty() && CategoryHelper.isFourthCategory(categoryType)) {
                    arguments.putString("file_path", pendingFilePath)
                    arguments.putString("P_TITLE", File(pendingFilePath).name)
                    pendingFilePath = ""
                }
            }
            RouterUtil.setIsHalfScreen(fragment, categoryType, isHalfScreen)
            // Removes the last entry of the history, which is the restored type.
            if (categoryTypeList.isNotEmpty()) {
                categoryTypeList.removeAt(categoryTypeList.size - 1)
            }
            fragment.arguments?.putBoolean("reset_toolbar", true)
            // needUpdateBundle is false, so the arguments edited above are kept instead of being
            // built again.
            updateChildFragmentData(categoryType, fragment.arguments, false)
            if (categoryType == 2051) {
                (baseActivity as? MainActivity)?.onCategoryChanged()
            }
            refreshSecondFragmentMargin(isHalfScreen)
        }
        // popBackStack after the state has been saved would throw, so it returns early; the back
        // checker is then not registered again either.
        if (childFragmentManager.isStateSaved) {
            Log.e(TAG, "backPreviousFragment fragment state is saved")
            return
        }
        // Pops the entry that displayChildFragment added for the page being left, then hands the
        // back checker to the predictive back handling again.
        childFragmentManager.popBackStack()
        registerBackChecker()
    }

    /**
     * Two-pane mode asks the parent for the folder path of this type. In single-pane mode a
     * MainCategoryFragment answers, any other page goes through the injected shortcut folder API,
     * and the result is null when that is not injected.
     */
    fun getShortcutFilePathByCategoryType(type: Int): String? {
        Log.d(
            TAG,
            "getShortcutFilePathByCategoryType categoryType $type isHalfScreen $isHalfScreen secondFragment $secondFragment"
        )
        var path: String? = null
        if (isHalfScreen) {
            val fragment = mainFragment as? MainParentFragment
            if (fragment != null) {
                path = fragment.getShortcutFolderPath(type)
            }
        } else {
            val fragment = secondFragment
            if (fragment is MainCategoryFragment) {
                path = fragment.getShortcutFolderPath(type)
            } else if (fragment != null) {
                val shortcutFolderApi = Injector.injectFactory<IShortcutFolderApi>()
                if (shortcutFolderApi != null) {
                    path = shortcutFolderApi.getCurrentPath(fragment)
                }
            }
        }
        return path
    }

    override fun initData(savedInstanceState: Bundle?) {}

    /**
     * Acts only on a small screen. It switches the detail back to the category page, clears the
     * history and reloads that page later on the root view's queue. It returns false otherwise,
     * which pressBack passes on as not handled.
     */
    fun backToCategoryMain(resetPosition: Boolean = false): Boolean {
        if (UIConfigMonitor.isCurrentSmallScreen()) {
            CategoryFragmentFactory.switchToCategoryFragment(this, isEditState)
            categoryType = 2051
            categoryTypeList.clear()
            // Runs later, so secondFragment is read after switchToCategoryFragment has run; the
            // casts skip the calls when the detail is not a MainCategoryFragment.
            rootLayout?.post {
                (secondFragment as? MainCategoryFragment)?.loadData()
                (secondFragment as? MainCategoryFragment)?.onResumeLoadData()
                if (resetPosition) {
                    (secondFragment as? MainCategoryFragment)?.resetScrollPosition()
                }
            }
            resetNavigationTool(categoryType)
            val baseActivity = this.baseActivity
            if (baseActivity is MainActivity) {
                baseActivity.onCategoryChanged()
            }
            return true
        }
        return false
    }

    fun getShowingLabelId(): Long? {
        Log.d(TAG, "getShowingLabelId categoryType $categoryType")
        return getLabelIdByCategoryType(categoryType)
    }

    fun getShowingShortCutFilePath(): String? {
        Log.d(TAG, "getShowingShortCutFilePath categoryType $categoryType")
        return getShortcutFilePathByCategoryType(categoryType)
    }

    fun getShowingSuperAppFilePaths(): Array<String>? {
        Log.d(TAG, "getShowingSuperAppFilePaths categoryType $categoryType")
        return getSuperAppFilePathsByCategoryType(categoryType)
    }

    /**
     * postValue is used so the call works from any thread; the observer in startShowDialogObserve
     * opens the dialog only for true.
     */
    fun setCreateLabelDialogState(show: Boolean) {
        combineViewModel?.showCreateLabelDialogState?.postValue(show)
    }

    /**
     * Returns an empty string when there is no detail page or the injector returns null.
     */
    fun getCurrentPath(): String {
        val fragment = secondFragment ?: return ""
        val otgApi = Injector.injectFactory<IOtgApi>()
        return otgApi?.getCurrentPath(fragment) ?: ""
    }

    /**
     * Same steps as backToCategoryMain, but the later pass only calls loadData: no
     * onResumeLoadData and no scroll reset.
     */
    fun backToCategoryMainWithoutRefresh(): Boolean {
        if (UIConfigMonitor.isCurrentSmallScreen()) {
            CategoryFragmentFactory.switchToCategoryFragment(this, isEditState)
            categoryType = 2051
            categoryTypeList.clear()
            rootLayout?.post {
                (secondFragment as? MainCategoryFragment)?.loadData()
            }
            resetNavigationTool(categoryType)
            val baseActivity = this.baseActivity
            if (baseActivity is MainActivity) {
                baseActivity.onCategoryChanged()
            }
            return true
        }
        return false
    }

    /**
     * Status 1 is what onDrawerOpened stores and 2 what onDrawerClosed stores. With the drawer
     * closed and force false the result is 0; force returns the drawer width whatever the state.
     */
    fun getDrawerWidth(force: Boolean): Int {
        val status = baseActivity?.navigationState?.value
        return if (status == 1 || force) {
            sideNavigationContainer.drawerViewWidth
        } else {
            0
        }
    }

    /**
     * A non-null id makes the observer open the delete dialog; null is posted when the dialog is
     * dismissed or cancelled, so the dialog does not open again.
     */
    fun setDeleteLabelDialogState(labelId: Long?) {
        combineViewModel?.showDeleteLabelDialogState?.postValue(labelId)
    }

    /** The side list's selection changed without a click on it: show the selected category's page. */
    fun notifySelectChanged() {
        val type = (mainFragment as? MainParentFragment)?.getSelectedCategoryType() ?: return
        setCurrentChildFragment(type, null)
    }

    /**
     * The selected side entry took another type number (its list was reordered or a device moved):
     * the page stays, the type follows.
     */
    fun onSideCategorySelected(type: Int) {
        categoryType = type
    }

    fun getSideMenuButton(): View? = sideNavigationIcon

    fun getEditDoneButton(): View? = mainFragment?.view?.findViewById(ParentChildIds.finish_edit)

    override fun initializeView() {
        (secondFragment as? BaseMainFragment)?.initializeView()
    }

    /**
     * Returns the parent's selected category type, not a list index, and -1 when there is no
     * parent.
     */
    fun getMainSelectedPosition(): Int {
        val position = (mainFragment as? MainParentFragment)?.getSelectedCategoryType()
        return position ?: -1
    }

    /**
     * Returns early when there is no activity, when the dialog is already showing, or when the
     * label limit is reached, which shows a toast instead. Only the positive button creates a
     * label, and only with non-null input.
     */
    fun showAddLabelDialog() {
        val baseActivity = this.baseActivity ?: return
        if (labelNameDialog?.isDialogShowing() == true) {
            Log.d(TAG, "showAddLabelDialog -> dialog is showing,return")
            return
        }
        if (isLabelCountExceeded()) {
            Toast.makeText(baseActivity, getString(StringResources.exceed_label_counts), Toast.LENGTH_SHORT).show()
            return
        }
        StatisticsUtils.onEvent(MyApplication.appContext, "crate_new_label")
        val bean = LabelDialogBean(1, object : BaseFileNameDialog.DialogClickListener {
            override fun onClick(dialog: AlertDialog, buttonId: Int, inputValue: String?) {
                when (buttonId) {
                    // The negative button only posts false to the dialog state and does not
                    // dismiss the dialog here.
                    DialogInterface.BUTTON_NEGATIVE -> setCreateLabelDialogState(false)
                    DialogInterface.BUTTON_POSITIVE -> {
                        if (inputValue != null) {
                            onCreateLabel(inputValue)
                        }
                        labelNameDialog?.dismissDialog()
                        StatisticsUtils.onEvent(MyApplication.appContext, "crate_new_label_click_positive_button")
                    }
                    else -> labelNameDialog?.dismissDialog()
                }
            }
        })
        // The new dialog replaces the stored one, which isDialogShowing and
        // isLabelNameDialogShowing read.
        labelNameDialog = LabelNameDialog(baseActivity, lifecycleScope, bean).also { it.show() }
    }

    fun bindFragments() {
        // After recreation the fragments registered under tags are reused; a fresh start builds
        // them from the factory and RouterUtil.
        if (savedState != null) {
            val windowType = WindowUtils.getCurrentWindowType(activity)
            val screenChangeState = UIConfigMonitor.getScreenChangeState()
            Log.d(TAG, "currentWindowType $windowType screenChangeState $screenChangeState")
            // Two-pane path: the screen is not small and the window type is not 1, so the parent
            // saved under its tag decides the layout.
            if (!UIConfigMonitor.isCurrentSmallScreen() && windowType != 1) {
                val fragment = childFragmentManager.findFragmentByTag("main_category_fragment")
                if (fragment is MainParentFragment) {
                    fragment.arguments?.putInt("select_category_type", categoryType)
                    mainFragment = fragment
                    setFragmentsVisible(true, true)
                    val fragmentActivity = activity
                    if (fragmentActivity != null) {
                        // Type 2051 has no page of its own next to the parent, so the parent
                        // selects 1003 and the detail opens that page.
                        if (categoryType == 2051) {
                            Log.d(TAG, "bindFragments second is CATEGORY_MAIN")
                            selectMainCategory(1003)
                            setCurrentChildFragment(1003, null)
                        } else {
                            // The detail page is reused by its tag; only when it is missing is a
                            // new one made, and then it gets its arguments without a transaction
                            // here.
                            secondFragment = childFragmentManager.findFragmentByTag(getCurrentFragmentTag())
                            if (secondFragment == null) {
                                secondFragment = RouterUtil.getFragment(fragmentActivity, categoryType)
                                updateSecondFragmentBundle()
                            }
                        }
                    }
                } else if (fragment is MainCategoryFragment) {
                    categoryType = 2051
                    secondFragment = fragment
                    setFragmentsVisible(false, true)
                } else if (fragment == null) {
                    setCurrentChildFragment(1003, null)
                    ensureParentFragment()
                }
            } else {
                // On a small or type-1 window, type 1003 with screen change state 1 turns into
                // 2051, as the log says, so the category page is shown.
                if (categoryType == 1003 && screenChangeState == 1) {
                    Log.d(TAG, "bindFragments: smallScreen，categoryType is CATEGORY_RECENT，set to CATEGORY_MAIN")
                    categoryType = 2051
                }
                if (categoryType == 2051) {
                    secondFragment = childFragmentManager.findFragmentByTag(getCurrentFragmentTag())
                    if (secondFragment == null) {
                        val fragment = CategoryFragmentFactory.createCategoryFragment()
                        secondFragment = fragment
                        if (fragment != null) {
                            childFragmentManager.beginTransaction()
                                .replace(ParentChildIds.fragment_container_view_detail, fragment, getCurrentFragmentTag())
                                .commit()
                        }
                    }
                } else {
                    val fragmentActivity = activity
                    if (fragmentActivity != null) {
                        secondFragment = childFragmentManager.findFragmentByTag(getCurrentFragmentTag())
                        if (secondFragment == null) {
                            val fragment = RouterUtil.getFragment(fragmentActivity, categoryType)
                            secondFragment = fragment
                            if (fragment != null) {
                                childFragmentManager.beginTransaction()
                                    .replace(ParentChildIds.fragment_container_view_detail, fragment, getCurrentFragmentTag())
                                    .commit()
                            }
                        }
                    }
                }
                // Every branch of the small-window path ends single-pane.
                setFragmentsVisible(false, true)
            }
            val baseActivity = this.baseActivity
            if (baseActivity is MainActivity) {
                baseActivity.onCategoryChanged()
            }
        } else {
            // The factory result must not be null, since the non-null assertion throws otherwise.
            val fragment = (childFragmentManager.findFragmentByTag("main_category_fragment")
                ?: CategoryFragmentFactory.createCategoryFragment())!!
            // A MainParentFragment from the factory means two panes: the parent goes in the master
            // container and the page for categoryType in the detail.
            if (fragment is MainParentFragment) {
                fragment.arguments?.putInt("select_category_type", categoryType)
                mainFragment = fragment
                childFragmentManager.beginTransaction()
                    .replace(ParentChildIds.fragment_container_view_master, fragment, "main_category_fragment")
                    .commit()
                setFragmentsVisible(true, true)
                val fragmentActivity = activity
                if (fragmentActivity != null) {
                    // A page already registered under the tag is reused; otherwise RouterUtil
                    // makes one, and no detail page is added when it returns null.
                    val second = childFragmentManager.findFragmentByTag(getCurrentFragmentTag())
                        ?: RouterUtil.getFragment(fragmentActivity, categoryType)
                    secondFragment = second
                    if (second != null) {
                        updateSecondFragmentBundle()
                        childFragmentManager.beginTransaction()
                            .replace(ParentChildIds.fragment_container_view_detail, secondFragment!!, getCurrentFragmentTag())
                            .commit()
                    }
                }
            } else if (fragment is MainCategoryFragment) {
                categoryType = 2051
                secondFragment = fragment
                childFragmentManager.beginTransaction()
                    .replace(ParentChildIds.fragment_container_view_detail, secondFragment!!, getCurrentFragmentTag())
                    .commit()
                setFragmentsVisible(false, true)
            }
        }
        Log.d(TAG, "bindFragments main:$mainFragment second:$secondFragment")
    }

    /**
     * Returns null unless the type is a third-category type. Otherwise the parent (two-pane), a
     * MainCategoryFragment, or the injected provider given the preview page of a
     * PreviewCombineFragment answers.
     */
    fun getSuperAppFilePathsByCategoryType(type: Int): Array<String>? {
        Log.d(
            TAG,
            "getSuperAppFilePathsByCategoryType categoryType $type isHalfScreen $isHalfScreen secondFragment $secondFragment"
        )
        if (!CategoryHelper.isThirdCategory(type)) {
            return null
        }
        var paths: Array<String>? = null
        if (isHalfScreen) {
            val fragment = mainFragment as? MainParentFragment
            if (fragment != null) {
                paths = fragment.getSuperAppPaths(type)
            }
        } else {
            val fragment = secondFragment
            if (fragment is MainCategoryFragment) {
                paths = fragment.getSuperAppPaths(type)
            } else {
                val previewFragment = (fragment as? PreviewCombineFragment)?.getPreviewFragment()
                val superAppApi = Injector.injectFactory<FileCategoryProvider>()
                if (superAppApi != null) {
                    paths = superAppApi.getCurrentPaths(previewFragment as? FilePreviewView)
                }
            }
        }
        return paths
    }

    /**
     * Only one delete dialog is shown at a time. The neutral button records the event, calls
     * onDeleteLabel, then plays the delete sound and vibrates; the negative button and cancel post
     * null so the dialog is not asked for again.
     */
    fun showDeleteLabelDialog(labelId: Long) {
        Log.d(TAG, "showDeleteLabelDialog -> delete labelId $labelId ")
        val baseActivity = this.baseActivity ?: return
        if (deleteLabelDialog?.isShowing == true) {
            Log.d(TAG, "showDeleteLabelDialog -> dialog is showing,return")
            return
        }
        val title = ResourceUtils.getString(StringResources.delete_one_label_title)
        val deleteText = ResourceUtils.getString(StringResources.menu_file_list_delete)
        deleteLabelDialog = r4.b_2(baseActivity, qv.h_2.COUIAlertDialog_Bottom)
            .g0(Gravity.BOTTOM)
            .setTitle(title)
            .Q(StringResources.delete_label_tips)
            .setNeutralButton(deleteText) { _, _ ->
                StatisticsUtils.onEventWithParams(
                    MyApplication.appContext,
                    "label_file_select_operation",
                    mapOf("label_operation" to "5")
                )
                onDeleteLabel(labelId)
                DeleteSoundUtil.playDeleteSound()
                VibrationUtils.vibrate()
            }
            .setNegativeButton(StringResources.alert_dialog_no) { _, _ ->
                setDeleteLabelDialogState(null)
            }
            .setOnCancelListener {
                setDeleteLabelDialogState(null)
            }
            .show()
    }

    /**
     * Assigning the edited params back to the view makes it lay out again with the new start
     * margin; the page registered for the current type is then told the same offset.
     */
    fun updateDetailMargin(start: Int, width: Int) {
        val params = detailContainerLayout?.layoutParams as? ViewGroup.MarginLayoutParams
        params?.marginStart = start
        if (params != null) {
            detailContainerLayout?.layoutParams = params
        }
        notifySideNavigationWidth(start, width)
    }

    /**
     * Returns 0 only for types 10 and 12 on a foldable device that is unfolded; in every other
     * case it returns getDetailContentWidth. Example: type 3 on any device gives the content
     * width.
     */
    fun getDetailWidth(context: Context, type: Int): Int {
        if (type != 10 && type != 12 || !(UIConfigMonitor.instance.isFoldable(context) && !UIConfigMonitor.instance.isFolded())) {
            return getDetailContentWidth()
        }
        return 0
    }

    /**
     * Computes the detail's start edge from the drawer view. RTL measures from the right: a 2000px
     * container with the drawer's left at 1640 gives 360. LTR uses the drawer's right edge
     * directly.
     */
    fun updateDetailPosition(view: View) {
        if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            val start = sideNavigationContainer.width - view.left
            updateDetailMargin(start, sideNavigationContainer.drawerViewWidth)
        } else {
            updateDetailMargin(view.right, sideNavigationContainer.drawerViewWidth)
        }
    }

    /**
     * Two-pane mode puts the parent into edit state; single-pane mode forwards the click to a
     * MainCategoryFragment, if the detail is one.
     */
    fun handleEditClick() {
        if (isHalfScreen) {
            (mainFragment as? MainParentFragment)?.setEditState()
        } else {
            (secondFragment as? MainCategoryFragment)?.handleEditClick()
        }
    }

    /**
     * The cover fades in while the bar fades out over 300 ms; playExpandAnim and playCollapseAnim
     * start this first, to hide the drawer jump behind the cover.
     */
    fun createHideSideNavAnim(): AnimatorSet {
        val coverAnim = ObjectAnimator.ofFloat(coverAnimView, "alpha", 0.0f, 1.0f)
        val navigationAnim = ObjectAnimator.ofFloat(sideNavigationContainer, "alpha", 1.0f, 0.0f)
        val set = AnimatorSet()
        set.interpolator = fadeInterpolator
        set.duration = 300L
        set.playTogether(coverAnim, navigationAnim)
        return set
    }

    /**
     * The tag set by findDragTargetView marks a drop over the parent: the detail page is told, and
     * the parent handles the event. Any other target resets the parent's drag state and goes to
     * the detail; the result is null when there is no detail page.
     */
    fun handleDragEvent(view: View?, event: DragEvent?): Boolean? {
        if (view?.tag == "SideNavigationView") {
            secondFragment?.let { RouterUtil.onDragToSideNavigation(it) }
            return (mainFragment as? MainParentFragment)?.handleDragEvent(event)
        }
        (mainFragment as? MainParentFragment)?.resetDragEvent()
        val fragment = secondFragment
        return if (fragment is MainCategoryFragment) {
            fragment.handleDragEvent(event)
        } else if (fragment != null) {
            RouterUtil.handleDragEvent(fragment, event)
        } else {
            null
        }
    }

    fun refreshSecondFragment() {
        secondFragment?.let { RouterUtil.refreshFragment(it, categoryType) }
    }

    /**
     * The reverse of createHideSideNavAnim: the cover fades out and the bar fades in over 300 ms,
     * as the last step of each cover animation.
     */
    fun createShowSideNavAnim(): AnimatorSet {
        val coverAnim = ObjectAnimator.ofFloat(coverAnimView, "alpha", 1.0f, 0.0f)
        val navigationAnim = ObjectAnimator.ofFloat(sideNavigationContainer, "alpha", 0.0f, 1.0f)
        val set = AnimatorSet()
        set.interpolator = fadeInterpolator
        set.duration = 300L
        set.playTogether(coverAnim, navigationAnim)
        return set
    }

    fun handleEditDone() {
        if (isHalfScreen) {
            (mainFragment as? MainParentFragment)?.completeEditState()
        } else {
            (secondFragment as? MainCategoryFragment)?.handleEditDone()
        }
    }

    /**
     * Only one such dialog is shown at a time. The consumer runs inside the view model's
     * launchSafe block, while the sound and vibration play at once; the negative button has no
     * listener and only closes the dialog.
     */
    fun showDeleteShortcutFolderDialog(dbId: Long, consumer: Consumer<Long>?) {
        Log.d(TAG, "showDeleteShortcutFolderDialog -> delete dbID $dbId ")
        val baseActivity = this.baseActivity ?: return
        if (deleteShortcutFolderDialog?.isShowing == true) {
            Log.d(TAG, "showDeleteShortcutFolderDialog -> dialog is showing,return")
            return
        }
        val title = ResourceUtils.getString(StringResources.remove_one_shortcut_folder_title)
        val removeText = ResourceUtils.getString(StringResources.remove_one_shortcut_sure)
        deleteShortcutFolderDialog = r4.b_2(baseActivity, qv.h_2.COUIAlertDialog_Bottom)
            .g0(Gravity.BOTTOM)
            .setTitle(title)
            .Q(StringResources.remove_one_shortcut_folder_title_tips)
            .setNeutralButton(removeText) { _, _ ->
                combineViewModel?.launchSafe {
                    consumer?.accept(dbId)
                }
                DeleteSoundUtil.playDeleteSound()
                VibrationUtils.vibrate()
            }
            .setNegativeButton(StringResources.alert_dialog_no, null)
            .show()
    }

    /**
     * Each slide runs from the view's current translationX to the given target, so the starting
     * positions set by the callers decide where the icons come from. The set lasts 350 ms.
     */
    fun createCoverTranslateAnim(lineX: Float, leftX: Float, rightX: Float): AnimatorSet {
        val line = coverSeparatorLine
        val lineAnim: Animator? = if (line != null) {
            ObjectAnimator.ofFloat(line, "translationX", line.translationX, lineX).apply {
                interpolator = moveInterpolator
            }
        } else {
            null
        }
        val left = coverIconLeft
        val leftAnim: Animator? = if (left != null) {
            ObjectAnimator.ofFloat(left, "translationX", left.translationX, leftX).apply {
                interpolator = moveInterpolator
            }
        } else {
            null
        }
        val right = coverIconRight
        var rightAnim: Animator? = null
        if (right != null) {
            rightAnim = ObjectAnimator.ofFloat(right, "translationX", right.translationX, rightX).apply {
                interpolator = moveInterpolator
            }
        }
        val set = AnimatorSet()
        set.duration = 350L
        set.interpolator = moveInterpolator
        set.playTogether(lineAnim, leftAnim, rightAnim)
        return set
    }

    /**
     * When a preview layout needs the cover animation it plays unless one is already running.
     * Otherwise, if the child does not take the toggle, the bar is driven directly; if it does,
     * the flag and toolbar update once until a drawer callback clears isDrawerToggling.
     */
    fun handleSideNavigationCollapseAnim() {
        if (isNeedCollapseAnim()) {
            if (!isCoverAnimRunning) {
                playCollapseAnim()
            }
            return
        }
        if (!handleSideNavigationToggle(false)) {
            sideNavigationContainer.d()
            SideNavigationStateHelper.setExpanded(false)
            (mainFragment as? MainParentFragment)?.animateToolbarVisibility(View.INVISIBLE)
        } else if (!isDrawerToggling) {
            isDrawerToggling = true
            SideNavigationStateHelper.setExpanded(false)
            (mainFragment as? MainParentFragment)?.animateToolbarVisibility(View.INVISIBLE)
        }
    }

    /**
     * isReplace swaps the page in without a back stack entry. Otherwise the page is added over the
     * old one with slide animations and a back stack entry named "f" plus the type, which
     * backPreviousFragment pops. Both commits allow state loss.
     */
    fun displayChildFragment(bundle: Bundle?, previousFragment: Fragment?, isReplace: Boolean) {
        Log.d(TAG, "displayChildFragment category:$categoryType prev:$previousCategoryType replace $isReplace")
        val fragment = secondFragment
        if (fragment != null) {
            updateChildFragmentBundle(bundle)
            val transaction = childFragmentManager.beginTransaction()
            if (isReplace) {
                transaction.replace(ParentChildIds.fragment_container_view_detail, fragment, getCurrentFragmentTag())
                    .commitAllowingStateLoss()
            } else {
                transaction.setCustomAnimations(
                    iv.a_2.coui_open_slide_enter,
                    iv.a_2.coui_open_slide_exit,
                    iv.a_2.coui_close_slide_enter,
                    iv.a_2.coui_close_slide_exit
                )
                // A category page that is being left is hidden, not removed, so it can be shown
                // again on back and is still found by refreshDataWithMount.
                if (previousCategoryType == 2051 && previousFragment is MainCategoryFragment) {
                    Log.d(TAG, "displayChildFragment hide MainCategory")
                    transaction.hide(previousFragment)
                }
                transaction.add(ParentChildIds.fragment_container_view_detail, fragment, getCurrentFragmentTag())
                    .addToBackStack("f$categoryType")
                    .commitAllowingStateLoss()
            }
            registerBackChecker()
        }
        val baseActivity = this.baseActivity
        if (baseActivity is MainActivity) {
            baseActivity.onCategoryChanged()
        }
    }

    /**
     * Mirrors handleSideNavigationCollapseAnim for expanding; when the cover animation starts, the
     * parent's toolbar is faded in at the same time.
     */
    fun handleSideNavigationExpandAnim() {
        if (isNeedExpandAnim()) {
            if (!isCoverAnimRunning) {
                playExpandAnim()
                Log.d(TAG, "handleSideNavigationExpandAnim ClosePreview setToolbarVisibility")
                (mainFragment as? MainParentFragment)?.animateToolbarVisibility(View.VISIBLE)
            }
            return
        }
        if (!handleSideNavigationToggle(true)) {
            sideNavigationContainer.J()
            SideNavigationStateHelper.setExpanded(true)
            (mainFragment as? MainParentFragment)?.animateToolbarVisibility(View.VISIBLE)
        } else if (!isDrawerToggling) {
            isDrawerToggling = true
            SideNavigationStateHelper.setExpanded(true)
            (mainFragment as? MainParentFragment)?.animateToolbarVisibility(View.VISIBLE)
        }
    }

    /**
     * Sets the controller's type and hands it to the helper. isShow decides between showing the
     * tool and only resizing it to the detail width, which is 0 before layout.
     */
    fun showNavigation(type: NavigationType, helper: NavigationToolHelper?, isShow: Boolean) {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            navigationController.setNavigationType(type, fragmentActivity)
            helper?.setSubNavigationTool(navigationController)
            val width = detailContainerLayout?.width ?: 0
            if (isShow) {
                helper?.showToolNav(fragmentActivity, width)
            } else {
                helper?.updateToolNavWidth(fragmentActivity, width)
            }
            updateNavToolChildPaddingBottom(type)
        }
    }

    /**
     * Order of steps: the cover fades in and the bar out; then the drawer opens without animation
     * and the icons and line slide for 350 ms; then the cover fades out and the bar in, the cover
     * is hidden and the flag is cleared.
     */
    fun playExpandAnim() {
        isCoverAnimRunning = true
        coverAnimView?.visibility = View.VISIBLE
        val baseActivity = this.baseActivity
        val screenWidth = if (baseActivity != null) {
            DisplayUtils.getScreenSize(baseActivity).x.toFloat()
        } else {
            0.0f
        }
        val showNavigationAnim = createShowSideNavAnim()
        showNavigationAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                coverAnimView?.visibility = View.GONE
                isCoverAnimRunning = false
            }

            // Keeps the bar transparent while the final fade begins.
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                sideNavigationContainer.alpha = 0.0f
            }
        })
        val iconWidth = coverIconLeft?.width?.toFloat() ?: 0.0f
        val drawerWidth = sideNavigationContainer.drawerViewWidth.toFloat()
        // Example for LTR with screen 2400, drawer 360 and icon 48: lineX is 2040, so the line
        // slides from -2400 to -2040, the left icon from -2556 to -2196, and the right icon from
        // -1176 to -996.
        var lineX = screenWidth - drawerWidth
        val leftX: Float
        val rightX: Float
        // RTL uses the same distances with positive signs, since the start edge is on the right.
        if (ViewCompat.getLayoutDirection(sideNavigationContainer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            coverSeparatorLine?.translationX = screenWidth
            coverIconLeft?.translationX = drawerWidth / 2 - iconWidth / 2 + screenWidth
            coverIconRight?.translationX = screenWidth / 2 - iconWidth / 2
            leftX = drawerWidth / 2 - iconWidth / 2 + lineX
            rightX = lineX / 2 - iconWidth / 2
        } else {
            coverSeparatorLine?.translationX = -screenWidth
            coverIconLeft?.translationX = -(drawerWidth / 2 - iconWidth / 2) - screenWidth
            coverIconRight?.translationX = -(screenWidth / 2 - iconWidth / 2)
            leftX = -(drawerWidth / 2 - iconWidth / 2 + lineX)
            rightX = -(lineX / 2 - iconWidth / 2)
            lineX = -lineX
        }
        val translateAnim = createCoverTranslateAnim(lineX, leftX, rightX)
        // Each listener removes itself when it fires, so the hide, slide and show steps run once
        // and in that order.
        translateAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                showNavigationAnim.start()
                translateAnim.removeAllListeners()
            }
        })
        val hideNavigationAnim = createHideSideNavAnim()
        hideNavigationAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The drawer is opened during the hidden phase, under the cover, so the jump in
                // width does not show.
                handleSideNavigationToggle(true)
                sideNavigationContainer.openDrawer(sideNavigationContainer.drawerView, false)
                SideNavigationStateHelper.setExpanded(true)
                translateAnim.start()
                hideNavigationAnim.removeAllListeners()
            }
        })
        hideNavigationAnim.start()
    }

    /**
     * On a small screen any detail page other than the category page counts as a deeper page; on
     * larger screens only a non-empty history does. The back checker reads this value.
     */
    fun hasNextFragment(): Boolean {
        val isSmallScreen = UIConfigMonitor.isCurrentSmallScreen()
        val fragment = secondFragment
        val size = categoryTypeList.size
        Log.w(TAG, "hasNextFragment 小屏：$isSmallScreen second:$fragment size:$size")
        if (isSmallScreen) {
            return fragment !is MainCategoryFragment
        }
        return size > 0
    }

    /**
     * Chooses the tool type from categoryType: 33 gives DECOMPRESS_PREVIEW, 2052 and 2053
     * FILE_DRIVE, 2054 DFM, middle-category types REMOTE_MAC, and any other type DEFAULT. The tool
     * is then shown at the detail width.
     */
    fun showNavigationTool(helper: NavigationToolHelper?) {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val type = categoryType
            if (type != 33) {
                when (type) {
                    2052, 2053 -> navigationController.setNavigationType(NavigationType.FILE_DRIVE, fragmentActivity)
                    2054 -> navigationController.setNavigationType(NavigationType.DFM, fragmentActivity)
                    else -> {
                        if (CategoryHelper.isMiddleCategory(type)) {
                            navigationController.setNavigationType(NavigationType.REMOTE_MAC, fragmentActivity)
                        } else {
                            navigationController.setNavigationType(NavigationType.DEFAULT, fragmentActivity)
                        }
                    }
                }
            } else {
                navigationController.setNavigationType(NavigationType.DECOMPRESS_PREVIEW, fragmentActivity)
            }
            helper?.setSubNavigationTool(navigationController)
            helper?.showToolNav(fragmentActivity, detailContainerLayout?.width ?: 0)
            updateNavToolChildPaddingBottom(NavigationType.DEFAULT)
        }
    }

    /**
     * Same three steps as playExpandAnim, but the drawer closes during the hidden phase and the
     * icons slide off-screen from their drawer-open places. The icon size comes from the 56dp
     * dimension rather than the measured width.
     */
    fun playCollapseAnim() {
        isCoverAnimRunning = true
        coverAnimView?.visibility = View.VISIBLE
        val baseActivity = this.baseActivity
        var screenWidth = if (baseActivity != null) {
            DisplayUtils.getScreenSize(baseActivity).x.toFloat()
        } else {
            0.0f
        }
        val showNavigationAnim = createShowSideNavAnim()
        showNavigationAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                coverAnimView?.visibility = View.GONE
                showNavigationAnim.removeAllListeners()
                isCoverAnimRunning = false
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                sideNavigationContainer.alpha = 0.0f
            }
        })
        val iconSize = MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_56dp)
        val drawerWidth = sideNavigationContainer.drawerViewWidth.toFloat()
        // Example for LTR with screen 2400, drawer 360 and a 168px icon: the line goes from -2040
        // to -2400, the left icon from -2136 to -2496, and the right icon from -936 to -1116.
        val lineX = screenWidth - drawerWidth
        val leftX: Float
        val rightX: Float
        if (ViewCompat.getLayoutDirection(sideNavigationContainer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            coverSeparatorLine?.translationX = lineX
            coverIconLeft?.translationX = drawerWidth / 2 - iconSize / 2 + lineX
            coverIconRight?.translationX = lineX / 2 - iconSize / 2
            leftX = drawerWidth / 2 - iconSize / 2 + screenWidth
            rightX = screenWidth / 2 - iconSize / 2
        } else {
            coverSeparatorLine?.translationX = -lineX
            coverIconLeft?.translationX = -(drawerWidth / 2 - iconSize / 2 + lineX)
            coverIconRight?.translationX = -(lineX / 2 - iconSize / 2)
            leftX = -(drawerWidth / 2 - iconSize / 2) - screenWidth
            rightX = -(screenWidth / 2 - iconSize / 2)
            // In LTR the sign is flipped here so that screenWidth serves as the line's target.
            screenWidth = -screenWidth
        }
        val translateAnim = createCoverTranslateAnim(screenWidth, leftX, rightX)
        translateAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                showNavigationAnim.start()
                translateAnim.removeAllListeners()
            }
        })
        val hideNavigationAnim = createHideSideNavAnim()
        hideNavigationAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                handleSideNavigationToggle(false)
                sideNavigationContainer.closeDrawer(sideNavigationContainer.drawerView, false)
                SideNavigationStateHelper.setExpanded(false)
                translateAnim.start()
                hideNavigationAnim.removeAllListeners()
            }
        })
        hideNavigationAnim.start()
    }

    /**
     * Hands the shared controller to the helper before hiding the tool, so the helper acts on the
     * same controller used elsewhere.
     */
    fun hideNavigation(helper: NavigationToolHelper?) {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            helper?.setSubNavigationTool(navigationController)
            helper?.hideToolNav(fragmentActivity)
        }
    }

    /**
     * Request code 77 comes back through fromSelectPathResult, which passes the chosen paths to
     * the parent's onSelectShortcutFolder.
     */
    fun showSelectShortcutFolderDialog() {
        Log.d(TAG, "showSelectShortcutFolderDialog")
        (baseActivity as TransformNextFragmentListener).transformToNextFragment(77)
    }

    /**
     * The parent refreshes a shortcut folder that matches the path; the detail page gets the path
     * and type through RouterUtil.
     */
    override fun onPathRefresh(path: String, type: Int) {
        if (mainFragment is MainParentFragment) {
            (mainFragment as? MainParentFragment)?.refreshShortcutFolderIfNeed(path)
        }
        secondFragment?.let { RouterUtil.onPathRefresh(it, type, path) }
    }

    /**
     * Reloads the existing parent, or attaches one under the "main_category_fragment" tag. For the
     * main category type the parent selects the recent page with an empty history, because it
     * shows the category list itself; the type stays until the detail switches to that page.
     */
    fun ensureParentFragment() {
        Log.d(TAG, "ensureParentFragment $categoryType")
        val selectType = if (categoryType == 2051) 1003 else categoryType
        val fragment = mainFragment
        // An existing parent is only reloaded; a new one is registered under the tag so that
        // bindFragments can find it after recreation.
        if (fragment != null) {
            (fragment as? MainParentFragment)?.onResumeLoadData()
        } else {
            mainFragment = childFragmentManager.findFragmentByTag("main_category_fragment")
                ?: MainParentFragment.newInstance(selectType)
            childFragmentManager.beginTransaction()
                .replace(ParentChildIds.fragment_container_view_master, mainFragment!!, "main_category_fragment")
                .commitAllowingStateLoss()
        }
        if (categoryType == 2051) {
            categoryTypeList.clear()
        }
        selectMainCategory(selectType)
    }

    /**
     * Drops the parent pane, as when the window becomes too narrow for two panes.
     */
    fun removeMasterFragment() {
        val fragment = mainFragment ?: return
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        // Calls that read mainFragment return null or do nothing until ensureParentFragment
        // attaches a parent again.
        mainFragment = null
    }

    /**
     * Types 33 and 1001 keep their current tool type; any other type sets the controller back to
     * its base type.
     */
    fun resetNavigationTool(type: Int) {
        if (type != 33 && type != 1001) {
            activity?.let { navigationController.setNavigationType(navigationController.getBaseType(), it) }
        }
    }

    /**
     * Observers are tied to this fragment's lifecycle. The view model belongs to the activity, so
     * a value posted earlier is delivered again to a recreated fragment and can reopen its dialog.
     */
    fun startShowDialogObserve() {
        Log.e(TAG, "startShowDialogObserve")
        combineViewModel?.showCreateLabelDialogState?.observe(this) { show ->
            Log.d(TAG, "showCreateLabelDialogState show create Dialog $show")
            if (show!!) {
                showAddLabelDialog()
            }
        }
        combineViewModel?.showDeleteLabelDialogState?.observe(this) { labelId ->
            Log.d(TAG, "showDeleteLabelDialogState show delete Dialog -> showDialog labelId  $labelId")
            if (labelId != null) {
                showDeleteLabelDialog(labelId)
            }
        }
    }

    fun onPermissionChange() {}

    /**
     * Example: from type 3 to 1006 in a different group, 3 is pushed onto the history, selection
     * mode ends and the new page is added on the back stack. A page in the same group, or the same
     * type, is updated in place.
     */
    fun enterNextFragment(nextType: Int, bundle: Bundle) {
        Log.d(TAG, "enterNextFragment nextCategory $nextType categoryType $categoryType")
        val isSameGroup = CategoryHelper.isSameCategoryGroup(nextType, categoryType)
        val currentType = categoryType
        previousCategoryType = currentType
        if (!isSameGroup && nextType != currentType) {
            // The category page type 2051 is never pushed, so back from the first drill-down does
            // not return to it through the history.
            if (secondFragment != null && currentType != 2051) {
                categoryTypeList.add(currentType)
            }
            fragmentExitSelectionMode()
            replaceSecondFragment(nextType, bundle)
        } else {
            val isStorage = CategoryHelper.isAppCategory(currentType)
            if (isStorage) {
                // Pages for app-category types are updated in place with fromDetail set to false.
                bundle.putBoolean("fromDetail", false)
            }
            categoryType = nextType
            updateChildFragmentData(nextType, bundle)
        }
        // Posted, so the new page gets its margins after the pending transaction and layout.
        rootLayout?.post {
            refreshSecondFragmentMargin(isHalfScreen)
        }
    }

    /**
     * Does something only in two-pane mode, where the parent goes back to its recent entry.
     */
    fun switchRecentPage() {
        if (isHalfScreen) {
            Log.d(TAG, "switchRecentPage categoryType=$categoryType")
            (mainFragment as? MainParentFragment)?.backToRecent()
        }
    }

    /**
     * A click within the quick-click window for id 101, a click on a small screen, or a missing
     * activity does nothing. Otherwise the current bar state chooses between collapsing and
     * expanding, and the statistics event reads that state right after the toggle call.
     */
    fun initSideNavigationIcon(view: View) {
        val icon = view.findViewById<ImageView>(ParentChildIds.side_navigation_icon)
        sideNavigationIcon = icon
        icon?.setOnClickListener {
            if (ClickUtils.isQuickClick(101)) {
                return@setOnClickListener
            }
            val baseActivity = this.baseActivity ?: return@setOnClickListener
            if (WindowUtils.isSmallScreen(baseActivity)) {
                Log.d(TAG, "small screen expand onClick return !!")
                return@setOnClickListener
            }
            if (sideNavigationContainer.g0()) {
                handleSideNavigationCollapseAnim()
            } else {
                handleSideNavigationExpandAnim()
            }
            StatisticsUtils.onEventWithParams(
                MyApplication.appContext,
                "pad_slide_expand_click_event",
                mapOf("state" to if (sideNavigationContainer.g0()) "1" else "0")
            )
        }
        sideNavigationIcon?.let {
            c5.c_2.a(it, m5.b_2.t(it.context, 0))
        }
        // The icon's top margin comes from the panel helper for the activity, and its start margin
        // from the medium expanded-sidebar dimension.
        val baseActivity = this.baseActivity ?: return
        val topMargin = com.garberex.appcompat.panel.m_2.l(baseActivity)
        val params = sideNavigationIcon?.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.topMargin = topMargin
            params.marginStart = resources.getDimensionPixelOffset(
                ParentChildDimens.oplus_doc_sidebar_icon_expanded_margin_start_medium
            )
            sideNavigationIcon?.layoutParams = params
        }
    }

    fun updateActivityToolbar() {
        (baseActivity as? MainActivity)?.updateToolbar()
    }

    /**
     * Posted, so the side list is redrawn after the current layout pass.
     */
    fun postUpdateSideNavigationList() {
        rootLayout?.post {
            (mainFragment as? MainParentFragment)?.sideAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The checker is built once and handed to PredictiveBackUtils on every call. It reports the
     * fragment as root whenever hasNextFragment is false at the time of the check.
     */
    fun registerBackChecker() {
        if (backChecker == null) {
            backChecker = object : FragmentChecker(this) {
                override fun isFragmentRoot(fragment: Fragment): Boolean {
                    return !hasNextFragment()
                }
            }
        }
        backChecker?.let { PredictiveBackUtils.addBackChecker(it) }
    }

    /**
     * Type 4 gets the video title; any other type, which here is 2, gets the audio title. The item
     * count is added only when a parent is present.
     */
    fun updateVideoAudioFragmentData(bundle: Bundle) {
        if (categoryType == 4) {
            bundle.putInt("TITLE_RES_ID", StringResources.string_videos)
        } else {
            bundle.putInt("TITLE_RES_ID", StringResources.string_audio)
        }
        bundle.putInt("CATEGORY_TYPE", categoryType)
        bundle.putString("URI", UriHelper.getMediaUri(categoryType).toString())
        bundle.putBoolean("IS_NEED_FILTER", true)
        if (mainFragment is MainParentFragment) {
            bundle.putLong("p_category_count", (mainFragment as MainParentFragment).getCategoryCount(categoryType))
        }
    }

    fun exitEditMode() {
        if (isHalfScreen) {
            (mainFragment as? MainParentFragment)?.completeEditState()
        } else {
            (secondFragment as? MainCategoryFragment)?.exitEditMode()
        }
    }

    /**
     * Setting arguments on a fragment whose state is saved throws, so it returns early then. The
     * existing arguments are reused, keeping earlier keys. The per-type helper runs first, then
     * the group helpers, and these can add to the same bundle.
     */
    fun updateChildFragmentBundle(bundle: Bundle?) {
        if (secondFragment?.isStateSaved == true) {
            Log.w(
                TAG,
                "updateChildFragmentBundle(), mSecondFragment is saved and return. mSecondFragment:$secondFragment"
            )
            return
        }
        val arguments = secondFragment?.arguments ?: Bundle()
        // loaddata holds the storage permission at this moment; childdisplay holds whether two
        // panes are visible.
        arguments.putBoolean("loaddata", PermissionUtils.hasStoragePermissionNow())
        arguments.putBoolean("childdisplay", isHalfScreen)
        when (categoryType) {
            1 -> updateImageFragmentData(arguments)
            2, 4 -> updateVideoAudioFragmentData(arguments)
            3 -> updateDocFragmentData(arguments)
            16 -> updateApkFragmentData(arguments)
            99 -> updateImageDisplayFragmentData(arguments, bundle)
            1001 -> arguments.putInt("TITLE_RES_ID", StringResources.text_recycle_bin)
            1009 -> updateSdcardFragmentData(arguments, bundle)
            1007, 10071 -> updateOtgFragmentData(arguments, bundle)
            32 -> updateCompressFragmentData(arguments)
            33 -> updateValtaNiaFragmentData(arguments, bundle)
            1006 -> updateBrowserFragmentData(arguments, bundle)
            2052, 2053 -> updateFileCloudDriveFragmentData(arguments, bundle)
            2054 -> updateDFMFragmentData(arguments, bundle)
            else -> {}
        }
        if (CategoryHelper.isThirdCategory(categoryType)) {
            updateFileSourceFragmentData(arguments, bundle)
        }
        if (CategoryHelper.isFourthCategory(categoryType)) {
            updateShortcutFolderFragmentData(arguments, bundle)
        }
        if (CategoryHelper.isOtherCategory(categoryType)) {
            updateLabelFileFragmentData(arguments, bundle)
        }
        if (CategoryHelper.isMiddleCategory(categoryType)) {
            updateRemoteMacDeviceFragmentData(arguments, bundle)
        }
        secondFragment?.arguments = arguments
    }

    /**
     * Returns null when there is no detail page; otherwise RouterUtil collects its selection.
     */
    fun getSelectedFiles(): ArrayList<*>? {
        val fragment = secondFragment
        return if (fragment != null) RouterUtil.getSelectedFiles(fragment) else null
    }

    fun exitCategoryEditMode() {
        (secondFragment as? MainCategoryFragment)?.exitEditMode()
    }

    fun isLabelNameDialogShowing(): Boolean {
        return labelNameDialog?.isDialogShowing() == true
    }

    /**
     * Third-category pages take the caller's bundle as their whole arguments and reload through
     * RouterUtil. Other pages get their arguments rebuilt unless needUpdateBundle is false, and
     * they reload only while storage permission is granted.
     */
    fun updateChildFragmentData(type: Int, bundle: Bundle?, needUpdateBundle: Boolean = true) {
        Log.d(
            TAG,
            "updateChildFragmentData -> type = $type ; needUpdateBundle = $needUpdateBundle ; bundle = $bundle"
        )
        if (CategoryHelper.isThirdCategory(type)) {
            val baseActivity = this.baseActivity
            if (baseActivity != null) {
                // Looks up by the tag for the current type; when nothing is registered, a page for
                // categoryType is made, and the non-null assertion requires RouterUtil to return
                // one.
                val fragment = (childFragmentManager.findFragmentByTag(getCurrentFragmentTag())
                    ?: RouterUtil.getFragment(baseActivity, categoryType))!!
                bundle?.putBoolean("childdisplay", isHalfScreen)
                bundle?.putBoolean("loaddata", PermissionUtils.hasStoragePermissionNow())
                fragment.arguments = bundle
                RouterUtil.onResumeLoadData(fragment, type)
            }
        } else {
            if (needUpdateBundle) {
                updateChildFragmentBundle(bundle)
            }
            val fragment = secondFragment
            if (fragment != null && PermissionUtils.hasStoragePermissionNow()) {
                // MainCategoryFragment loads through loadData, other BaseMainFragment pages
                // through onResumeLoadData, and all others through RouterUtil.
                if (fragment is MainCategoryFragment) {
                    fragment.loadData()
                } else if (fragment is BaseMainFragment) {
                    fragment.onResumeLoadData()
                } else {
                    RouterUtil.onResumeLoadData(fragment, type)
                }
            }
        }
    }

    fun exitParentEditMode() {
        (mainFragment as? MainParentFragment)?.completeEditState()
    }

    /**
     * Single-pane counts as the main page only while type 2051 is shown; two-pane counts while the
     * navigation tool is hidden.
     */
    fun isMainPageState(): Boolean {
        if (!isHalfScreen && categoryType == 2051) {
            return true
        }
        return isHalfScreen && !navigationController.isNavigationShowing()
    }

    fun onSecondFragmentShow() {
        secondFragment?.let { RouterUtil.onFragmentShow(it) }
    }

    fun exitSecondEditMode() {
        (secondFragment as? MainCategoryFragment)?.exitEditMode()
    }

    /**
     * Returns true when the window type computed with the flag set differs from the current window
     * type. Otherwise a preview layout decides through needSwitchPreview, and any other page gives
     * false.
     */
    fun isNeedExpandAnim(): Boolean {
        val previewFragment = secondFragment as? PreviewCombineFragment
        val isActivityWindowLarge = WindowUtils.getCurrentWindowType(context) == 1
        if ((WindowUtils.getWindowType(context, true) == 1) != isActivityWindowLarge) {
            return true
        }
        if (previewFragment != null) {
            return previewFragment.needSwitchPreview()
        }
        return false
    }

    /**
     * With neither editing nor needPadding set to false, both containers get the navigation bar
     * height as bottom padding; otherwise it is 0. Type 1001 leaves the detail container's padding
     * as it is in both cases.
     */
    fun updateContainerPaddingBottom(isEdit: Boolean, needPadding: Boolean) {
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            if (!isEdit && needPadding) {
                if (categoryType != 1001) {
                    detailContainer?.let {
                        val bottom = mainActivity.getNavigationBarHeight()
                        it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottom)
                    }
                }
                masterContainer?.let {
                    val bottom = mainActivity.getNavigationBarHeight()
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottom)
                }
            } else {
                if (categoryType != 1001) {
                    detailContainer?.let {
                        it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
                    }
                }
                masterContainer?.let {
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
                }
            }
        }
    }

    /**
     * Makes the detail fill the width and closes the drawer without animation; the parent
     * container's visibility stays as it is.
     */
    fun hideSideNavigation() {
        sideNavigationIcon?.visibility = View.GONE
        detailContainerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        sideNavigationContainer.closeDrawer(sideNavigationContainer.drawerView, false)
    }

    /**
     * The cover animation is needed only when a preview layout has its preview open, both its list
     * and preview pages showing, no selection mode and no preview animation running.
     */
    fun isNeedCollapseAnim(): Boolean {
        val fragment = secondFragment as? PreviewCombineFragment
        return fragment != null && fragment.isPreviewOpen() && fragment.isListPageShown() &&
                fragment.isPreviewPageShown() && !fragment.isInSelectionMode() && !fragment.isPreviewAnimRunning()
    }

    /**
     * Acts only when the screen change state is 3; the parent then selects the label shown by the
     * label list inside the preview layout.
     */
    fun syncSelectedLabel() {
        if (UIConfigMonitor.getScreenChangeState() == 3) {
            val previewFragment = (secondFragment as? PreviewCombineFragment)?.getPreviewFragment()
            val labelFragment = previewFragment as? LabelFileListFragment
            val labelId = labelFragment?.labelId
            if (labelId != null) {
                (mainFragment as? MainParentFragment)?.updateLabelSelect(labelId)
            }
        }
    }

    override fun onLabelRenamed(newName: String, labelId: Long) {
        secondFragment?.let { RouterUtil.onLabelRenamed(it, categoryType, newName, labelId) }
    }

    fun fragmentExitSelectionMode() {
        Log.i(TAG, "fragmentExitSelectionMode secondFragment $secondFragment")
        secondFragment?.let { RouterUtil.exitSelectionMode(it, categoryType) }
    }

    /**
     * Reloads the detail page by its kind, and RouterUtil pages only with storage permission; then
     * the parent reloads.
     */
    fun refreshAllData() {
        val fragment = secondFragment
        if (fragment != null) {
            if (fragment is MainCategoryFragment) {
                fragment.loadData()
            } else if (fragment is BaseMainFragment) {
                fragment.onResumeLoadData()
            } else if (PermissionUtils.hasStoragePermissionNow()) {
                RouterUtil.onResumeLoadData(fragment, categoryType)
            }
        }
        (mainFragment as? MainParentFragment)?.onResumeLoadData()
    }

    /**
     * While editing, types other than 1001 and 33 pad the tool and push it below the bottom edge.
     * Example: a 150px tool over a 60px navigation bar gets a bottom margin of -210. When not
     * editing, the margin is recomputed only if it is already negative.
     */
    fun updateNavigationToolMargin(isEdit: Boolean) {
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            if (isEdit) {
                val type = categoryType
                if (type != 1001 && type != 33) {
                    navigationTool?.applyBottomPadding(mainActivity.getNavigationBarHeight())
                    navigationTool?.let { view ->
                        val params = view.layoutParams as FrameLayout.LayoutParams
                        params.bottomMargin = -view.measuredHeight - mainActivity.getNavigationBarHeight()
                        view.layoutParams = params
                    }
                } else {
                    navigationTool?.applyBottomPadding(0)
                }
            } else {
                navigationTool?.applyBottomPadding(mainActivity.getNavigationBarHeight())
                navigationTool?.let { view ->
                    val marginParams = view.layoutParams as? ViewGroup.MarginLayoutParams
                    if (marginParams != null && marginParams.bottomMargin < 0) {
                        val params = view.layoutParams as FrameLayout.LayoutParams
                        params.bottomMargin = -view.measuredHeight - mainActivity.getNavigationBarHeight()
                        view.layoutParams = params
                    }
                }
            }
        }
    }

    /**
     * Every third-category type shares one tag, as do all "other" and all fourth-category types,
     * so the page of the group is found again whatever the exact type. Any other type gets its own
     * tag, for example 1006 gives "mainf1006".
     */
    fun getFragmentTag(type: Int): String {
        return if (CategoryHelper.isThirdCategory(type)) {
            "mainf3000000"
        } else if (CategoryHelper.isOtherCategory(type)) {
            "mainf5000000"
        } else if (CategoryHelper.isFourthCategory(type)) {
            "mainf4000000"
        } else {
            "mainf$type"
        }
    }

    override fun getLayoutResId(): Int {
        return ParentChildLayouts.main_combine_fragment
    }

    override fun getRecyclerView(): RecyclerView? {
        return null
    }

    override fun getViewModel(): ViewModel? {
        return null
    }

    /**
     * Code 77 goes to the parent when there is one and stops there; any other code, or 77 with no
     * parent, goes to the detail page.
     */
    fun fromSelectPathResult(requestCode: Int, paths: List<String>?) {
        Log.d(
            TAG,
            "fromSelectPathResult requestCode:$requestCode mSecondFragment = $secondFragment categoryType:$categoryType"
        )
        if (requestCode == 77) {
            val fragment = mainFragment as? MainParentFragment
            if (fragment != null) {
                fragment.onSelectShortcutFolder(paths.orEmpty())
                return
            }
        }
        val fragment = secondFragment
        if (fragment != null) {
            if (fragment is MainCategoryFragment) {
                fragment.fromSelectPathResult(requestCode, paths)
            } else {
                RouterUtil.fromSelectPathResult(fragment, requestCode, paths, categoryType)
            }
        }
    }

    /** The side navigation does not slide while files are dragged. */
    fun setViewPagerScrollEnabled(enabled: Boolean) {
        // May be called before initView has assigned the container, hence the check.
        if (::sideNavigationContainer.isInitialized) {
            sideNavigationContainer.isEnabled = enabled
        }
    }

    /**
     * Returns the recent page only when it is the preview page of a preview layout; otherwise
     * null.
     */
    fun getCurrentRecentFragment(): MainRecentFragment? {
        Log.d(TAG, "getCurrentRecentFragment secondFragment $secondFragment")
        val previewFragment = (secondFragment as? PreviewCombineFragment)?.getPreviewFragment()
        return previewFragment as? MainRecentFragment
    }

    fun isSecondMainCategory(): Boolean {
        return secondFragment is MainCategoryFragment
    }

    /**
     * The type is only logged: every call pads the tool by the navigation bar height.
     */
    fun updateNavToolChildPaddingBottom(type: NavigationType?) {
        Log.d(TAG, "updateNavToolChildPaddingBottom  type $type")
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            navigationTool?.applyBottomPadding(mainActivity.getNavigationBarHeight())
        }
    }

    /**
     * The parent and a category page both get the old path. The result is pendingFilePath, which
     * is set when type 1006 reports the new path in its result, and otherwise keeps whatever value
     * it had.
     */
    override fun onFileRenamed(newPath: String, file: BaseFileBean): String {
        if (mainFragment is MainParentFragment) {
            val path = file.data
            if (path != null) {
                (mainFragment as? MainParentFragment)?.refreshShortcutFolderIfNeed(path)
            }
        }
        if (secondFragment is MainCategoryFragment) {
            val path = file.data
            if (path != null) {
                (secondFragment as? MainCategoryFragment)?.onPathChanged(path)
            }
        }
        val fragment = secondFragment
        if (fragment != null) {
            val result = RouterUtil.onFileRenamed(fragment, categoryType, newPath, file)
            if (result.isNotEmpty() && result.contains(newPath) && 1006 == categoryType) {
                pendingFilePath = newPath
            }
        }
        return pendingFilePath
    }

    /**
     * True for the browser, external card and OTG types, 1006, 1009 and 1007; 10071 is not
     * included.
     */
    fun isStorageBrowserType(): Boolean {
        val type = categoryType
        return type == 1006 || type == 1009 || type == 1007
    }

    fun refreshFragmentsLayout() {
        (mainFragment as? MainParentFragment)?.sideAdapter?.notifyDataSetChanged()
        (secondFragment as? MainCategoryFragment)?.refreshLayout()
    }

    /**
     * Finds the views, makes the mask consume touches while editing, and lets the activity set up
     * its side navigation before this fragment registers itself on the bar.
     */
    override fun initView(view: View) {
        rootLayout = view.findViewById(ParentChildIds.root_view)
        sideNavigationContainer = view.findViewById(ParentChildIds.side_navigation_container)
        masterContainer = view.findViewById(ParentChildIds.fragment_container_view_master)
        detailContainer = view.findViewById(ParentChildIds.fragment_container_view_detail)
        detailContainerLayout = view.findViewById(ParentChildIds.fragment_container_view_detail_container)
        navigationTool = view.findViewById(ParentChildIds.navigation_tool_for_child)
        containerMaskView = view.findViewById(ParentChildIds.container_mask_view)
        // Block touches on the detail area while editing
        containerMaskView?.setOnTouchListener { _, _ -> isEditState }
        (activity as? MainActivity)?.initSideNavigation()
        sideNavigationContainer.apply {
            // Listens before the drawer is first opened or closed, so the detail area follows it.
            b0(this@MainCombineFragment)
            // After the first layout the drawer opens without animation if it was saved as
            // expanded and the screen is not small, and closes otherwise. The matching status, 1
            // or 2, goes to the activity.
            doOnLayout {
                if (SideNavigationStateHelper.isExpanded() && !WindowUtils.isSmallScreen(it.context)) {
                    sideNavigationContainer.openDrawer(sideNavigationContainer.drawerView, false)
                    updateSideNavigationStatus(1)
                } else {
                    sideNavigationContainer.closeDrawer(sideNavigationContainer.drawerView, false)
                    updateSideNavigationStatus(2)
                }
            }
            setParentChildHierarchy(false)
            setHandlerEditModeMask(false)
        }
        initSideNavigationIcon(view)
        adapterFragmentsToolbar()
        // The activity's reference to the bar is set to null again in onDestroy.
        baseActivity?.sideNavigationBar = sideNavigationContainer
        coverAnimView = view.findViewById(ParentChildIds.cover_anima_view)
        // The empty listener makes the overlay clickable, so clicks during the cover animation
        // stop at it.
        coverAnimView?.setOnClickListener { }
        coverIconLeft = view.findViewById(ParentChildIds.cover_icon_left)
        coverSeparatorLine = view.findViewById(ParentChildIds.cover_separator_line)
        coverIconRight = view.findViewById(ParentChildIds.cover_icon_right)
    }

    override fun onPathRemoved(path: String) {
        secondFragment?.let { RouterUtil.onPathRemoved(path, it) }
    }

    /**
     * Returns 0 while the detail is hidden. Otherwise it returns the screen width, minus the
     * drawer width when the parent is visible: 2400 - 360 = 2040.
     */
    fun getDetailContentWidth(): Int {
        val isMasterVisible = masterContainer?.visibility == View.VISIBLE
        if (detailContainerLayout?.visibility == View.VISIBLE) {
            val windowType = UIConfigMonitor.getWindowType()
            val drawerWidth = if (isMasterVisible) sideNavigationContainer.drawerViewWidth else 0
            return DisplayUtils.getScreenSize(baseActivity).x - drawerWidth
        }
        return 0
    }

    fun refreshMainItems() {
        (mainFragment as? MainParentFragment)?.onResumeLoadData()
    }

    fun updateLabels() {
        secondFragment?.let { RouterUtil.updateLabels(it, categoryType) }
    }

    /**
     * In two-pane mode the start is the drawer's visible edge, so it follows the drawer while it
     * slides; in single-pane mode it is the full drawer width. The second value is always the
     * drawer width.
     */
    fun getSideNavigationOffset(isHalf: Boolean): Pair<Int, Int> {
        val drawerViewWidth = sideNavigationContainer.drawerViewWidth
        val drawerView = sideNavigationContainer.drawerView
        val start = if (isHalf) {
            if (sideNavigationContainer.drawerView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                sideNavigationContainer.width - drawerView.left
            } else {
                drawerView.right
            }
        } else {
            drawerViewWidth
        }
        return Pair(start, drawerViewWidth)
    }

    /**
     * Updates the list margins for the drawer width and status, then stores the status (1 open, 2
     * closed, as the drawer callbacks use them) in the activity's navigationState.
     */
    fun updateSideNavigationStatus(status: Int) {
        val baseActivity = this.baseActivity
        if (baseActivity != null) {
            FileImageSizeUtils.updateListMargin(
                baseActivity,
                sideNavigationContainer.drawerViewWidth,
                status
            )
            baseActivity.navigationState.value = status
        }
    }

    /**
     * In single-pane mode the detail view is always the target. Otherwise the event point is
     * turned into screen coordinates and tested against the parent view's bounds, edges included.
     * A hit tags that view for handleDragEvent.
     */
    fun findDragTargetView(view: View?, event: DragEvent?): View? {
        if (!isHalfScreen) {
            return secondFragment?.view
        }
        val eventX = event?.x ?: 0.0f
        val eventY = event?.y ?: 0.0f
        val location = IntArray(2)
        view?.getLocationOnScreen(location)
        // Example: a view at screen x 100 and an event at x 40 give 140, which falls in a parent
        // spanning 0 to 360.
        val screenX = location[0] + eventX
        val screenY = location[1] + eventY
        val mainView = (mainFragment as? MainParentFragment)?.view
        val mainLocation = IntArray(2)
        mainView?.getLocationOnScreen(mainLocation)
        val left = mainLocation[0]
        val top = mainLocation[1]
        val right = (mainView?.width ?: 0) + left
        val bottom = (mainView?.height ?: 0) + top
        if (screenX >= left && screenX <= right && screenY >= top && screenY <= bottom) {
            mainView?.tag = "SideNavigationView"
            return mainView
        }
        return secondFragment?.view
    }

    /** Opens the files of remote device [deviceId], side category [type]. */
    fun showRemoteDevice(deviceId: String, type: Int) {
        currentSelectedRemoteDeviceId = deviceId
        val bundle = Bundle()
        bundle.putString("P_REMOTE_DEVICE_ID", deviceId)
        setCurrentChildFragment(type, bundle)
    }

    /**
     * Passes the status to the parent; nothing happens when there is no parent.
     */
    fun updateRemoteDeviceStatus(deviceId: String, status: Int) {
        if (mainFragment is MainParentFragment) {
            (mainFragment as MainParentFragment).updateRemoteDeviceStatus(deviceId, status)
        }
    }

    /**
     * Two-pane mode reads the parent's edit state; single-pane mode reads a
     * MainCategoryFragment's. Any other case gives false.
     */
    fun isInEditMode(): Boolean {
        return if (isHalfScreen) {
            (mainFragment as? MainParentFragment)?.isEditState() ?: false
        } else {
            (secondFragment as? MainCategoryFragment)?.isInEditMode() ?: false
        }
    }

    fun onSecondFragmentHide() {
        secondFragment?.let { RouterUtil.onFragmentHide(it) }
    }

    /**
     * The parent reloads when it is a BaseMainFragment; the detail reloads directly or through
     * RouterUtil.
     */
    fun reloadAllFragmentData() {
        val main = mainFragment
        if (main != null && main is BaseMainFragment) {
            main.onResumeLoadData()
        }
        val second = secondFragment
        if (second != null) {
            if (second is BaseMainFragment) {
                second.onResumeLoadData()
            } else {
                RouterUtil.onResumeLoadData(second, categoryType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate; only positive history entries are kept, and the saved
        // bundle is held for bindFragments.
        if (savedInstanceState != null) {
            categoryType = savedInstanceState.getInt("key_category_type", 1003)
            previousCategoryType = savedInstanceState.getInt("key_previous_category_type", -1)
            val size = savedInstanceState.getInt("key_list_category_type_size", 0)
            if (size > 0) {
                for (i in 0 until size) {
                    val type = savedInstanceState.getInt("key_list_category_type$i", -1)
                    if (type > 0) {
                        categoryTypeList.add(type)
                    }
                }
            }
            currentSelectedRemoteDeviceId = savedInstanceState.getString("key_current_selected_remote_device_id", "")
            savedState = savedInstanceState
        }
        super.onCreate(savedInstanceState)
        val baseActivity = this.baseActivity
        if (baseActivity != null) {
            // The view model belongs to the activity, so the dialog states it holds are shared
            // with the activity and outlive this fragment.
            combineViewModel = ViewModelProvider(baseActivity)[MainCombineViewModel::class.java]
            // Read once per creation; MainParentFragment acts on and clears these flags later.
            isJumpRecycleBin = baseActivity.intent?.getBooleanExtra("JUMP_RECYCLE_BIN", false) ?: false
            isJumpRemotePc = baseActivity.intent?.getBooleanExtra("JUMP_REMOTE_MAC", false) ?: false
        }
    }

    /**
     * The detail page adds its menu items first, then the parent adds its own.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val fragment = secondFragment
        if (fragment != null) {
            if (fragment is BaseMainFragment) {
                fragment.onCreateOptionsMenu(menu, inflater)
            } else {
                RouterUtil.onCreateOptionsMenu(fragment, menu, inflater, categoryType)
            }
        }
        mainFragment?.onCreateOptionsMenu(menu, inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Clears the history, pending handler work, the detail reference and the callbacks set by the
     * owner.
     */
    override fun onDestroy() {
        categoryTypeList.clear()
        handler?.removeCallbacksAndMessages(null)
        secondFragment = null
        baseActivity?.sideNavigationBar = null
        onCreateLabel = {}
        onDeleteLabel = {}
        isLabelCountExceeded = { false }
        super.onDestroy()
    }

    /**
     * Clears the toggle guard, moves the detail to the closed drawer's edge and stores status 2.
     */
    override fun onDrawerClosed(view: View?) {
        Log.d(TAG, "onDrawerClosed")
        isDrawerToggling = false
        updateDetailPosition(sideNavigationContainer.drawerView)
        updateSideNavigationStatus(2)
    }

    /**
     * Clears the toggle guard, moves the detail to the open drawer's edge and stores status 1.
     */
    override fun onDrawerOpened(drawerView: View) {
        Log.d(TAG, "onDrawerOpened")
        isDrawerToggling = false
        updateDetailPosition(sideNavigationContainer.drawerView)
        updateSideNavigationStatus(1)
    }

    override fun onDrawerStateChanged(newState: Int) {
        Log.d(TAG, "onDrawerStateChanged newState $newState")
    }

    /**
     * BaseMainFragment pages handle the item themselves; other pages go through RouterUtil for the
     * current type. With no page the item is not handled.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        val fragment = secondFragment
        if (fragment != null) {
            if (fragment is BaseMainFragment) {
                return fragment.onMenuItemSelected(item)
            }
            return RouterUtil.onMenuItemSelected(fragment, item, categoryType)
        }
        return false
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment = secondFragment
        if (fragment != null) {
            if (fragment is BaseMainFragment) {
                return fragment.onNavigationItemSelected(item)
            }
            return RouterUtil.onNavigationItemSelected(fragment, item, categoryType)
        }
        return false
    }

    /**
     * The stored flag is cleared before the dialog is requested, so it fires once per flag set.
     */
    override fun onResume() {
        super.onResume()
        val showRenameLabelDialog = PreferencesUtils.getBoolean(key = "from_label_card_show_rename_label_dialog")
        Log.d(TAG, "onResume showRenameLabelDialog = $showRenameLabelDialog")
        if (showRenameLabelDialog) {
            PreferencesUtils.putValue(key = "from_label_card_show_rename_label_dialog", value = false)
            setCreateLabelDialogState(true)
        }
    }

    /**
     * A MainParentFragment reloads through onResumeLoadDataFromParent, any other BaseMainFragment
     * parent through onResumeLoadData. The detail reloads by its kind, and RouterUtil pages only
     * with storage permission.
     */
    override fun onResumeLoadData() {
        if ((activity as? MainActivity) != null) {
            isNavigateFromActivity = (activity as MainActivity).isFromNavigation()
        }
        Log.d(TAG, "onResumeLoadData")
        val main = mainFragment
        if (main != null && main is BaseMainFragment) {
            Log.d(TAG, "parent onResumeLoadData")
            if (mainFragment is MainParentFragment) {
                (main as? MainParentFragment)?.onResumeLoadDataFromParent()
            } else {
                main.onResumeLoadData()
            }
        }
        val second = secondFragment
        if (second != null) {
            if (second is MainCategoryFragment) {
                Log.d(TAG, "mainCategory $second onResumeLoadData")
                second.loadData()
            } else if (second is BaseMainFragment) {
                Log.d(TAG, "main $second onResumeLoadData")
                second.onResumeLoadData()
            } else {
                Log.d(TAG, "child $second onResumeLoadData")
                if (PermissionUtils.hasStoragePermissionNow()) {
                    RouterUtil.onResumeLoadData(second, categoryType)
                }
            }
        }
        // With permission, the injected observer is registered on the parent fragment, or on this
        // one, after 500 ms. hasLoadedAllFile stops later resumes from registering it again.
        if (PermissionUtils.hasStoragePermissionNow() && !hasLoadedAllFile) {
            Log.d(TAG, "LoadAllFile")
            val selroNor = Injector.injectFactory<ISelroNor>()
            handler?.postDelayed({
                selroNor?.addObserver(parentFragment ?: this)
            }, 500L)
            hasLoadedAllFile = true
        }
    }

    /**
     * Example: history [3, 1006] is stored as size 2 with key_list_category_type0 = 3 and
     * key_list_category_type1 = 1006. An empty history writes no size, and onCreate then reads 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("key_category_type", categoryType)
        outState.putInt("key_previous_category_type", previousCategoryType)
        outState.putBoolean("drawer_state_key", true)
        if (categoryTypeList.isNotEmpty()) {
            outState.putInt("key_list_category_type_size", categoryTypeList.size)
            for (i in 0 until categoryTypeList.size) {
                outState.putInt("key_list_category_type$i", categoryTypeList[i])
            }
        }
        outState.putString("key_current_selected_remote_device_id", currentSelectedRemoteDeviceId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each fold config asks the factory to switch the page for the current type. Type 1003 moves
     * the detail after the next layout. Then the parent, the detail page and every page still in
     * the history get the change, and margins and label selection are refreshed later.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        Log.d(TAG, "onUIConfigChanged mainFragment $mainFragment")
        for (config in configList) {
            if (config is ScreenFoldConfig) {
                CategoryFragmentFactory.switchCategoryType(this, categoryType, isEditState, isLabelNameDialogShowing())
            }
        }
        if (categoryType == 1003) {
            sideNavigationContainer.post {
                updateDetailPosition(sideNavigationContainer.drawerView)
            }
        }
        val main = mainFragment
        if (main != null && main is MainParentFragment) {
            main.onUIConfigChanged(configList)
        }
        val second = secondFragment
        if (second != null && second is IChildFragment) {
            second.onUIConfigChanged(configList)
        }
        for (i in 0 until categoryTypeList.size) {
            val fragment = childFragmentManager.findFragmentByTag(getFragmentTag(categoryTypeList[i]))
            if (fragment is IChildFragment) {
                fragment.onUIConfigChanged(configList)
            }
        }
        rootLayout?.post {
            refreshChildMargin(isHalfScreen)
            syncSelectedLabel()
        }
    }

    /**
     * The drawer flag is read before bindFragments builds or reuses the panes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDrawerStateSaved = savedInstanceState?.getBoolean("drawer_state_key", false) ?: false
        bindFragments()
    }

    fun getCurrentFragmentTag(): String {
        return getFragmentTag(categoryType)
    }

    fun refreshSideNavigationData() {
        val main = mainFragment
        if (main != null && main is BaseMainFragment) {
            Log.d(TAG, "refreshSideNavigationData onResumeLoadData")
            main.onResumeLoadData()
        }
    }

    /**
     * Back goes to a category page, or else the parent, first; then to the detail page through
     * RouterUtil. Last, any page that is not the category page falls back to backToCategoryMain,
     * which only acts on small screens.
     */
    override fun pressBack(): Boolean {
        Log.d(TAG, "pressBack 1 secondFragment $secondFragment categoryType $categoryType")
        val handled = if (secondFragment is MainCategoryFragment) {
            (secondFragment as MainCategoryFragment).pressBack()
        } else {
            (mainFragment as? MainParentFragment)?.pressBack()
        }
        if (handled == true) {
            return true
        }
        Log.d(TAG, "pressBack 2 secondFragment $secondFragment categoryType $categoryType")
        val fragment = secondFragment
        if (fragment != null && RouterUtil.pressBack(fragment, categoryType)) {
            return true
        }
        Log.d(TAG, "pressBack 3 second:$secondFragment categoryType $categoryType")
        if (secondFragment !is MainCategoryFragment) {
            Log.d(TAG, "pressBack 回退栈 -> fragment false")
            val result = backToCategoryMain()
            registerBackChecker()
            return result
        }
        return false
    }

    /**
     * Two-pane mode asks the parent. In single-pane mode a category page answers, or else the
     * label list in a preview layout; the result is null otherwise.
     */
    fun getLabelIdByCategoryType(type: Int): Long? {
        Log.d(
            TAG,
            "getLabelIdByCategoryType categoryType $type isHalfScreen $isHalfScreen secondFragment $secondFragment"
        )
        var labelId: Long? = null
        if (isHalfScreen) {
            val fragment = mainFragment as? MainParentFragment
            if (fragment != null) {
                labelId = fragment.getLabelId(type)
            }
        } else {
            val fragment = secondFragment
            if (fragment is MainCategoryFragment) {
                labelId = fragment.getLabelId(type)
            } else {
                val previewFragment = (fragment as? PreviewCombineFragment)?.getPreviewFragment()
                val labelFragment = previewFragment as? LabelFileListFragment
                if (labelFragment != null) {
                    labelId = labelFragment.labelId
                }
            }
        }
        return labelId
    }

    /**
     * Resets drag state on both sides; each call is skipped when that side is of another kind.
     */
    fun resetDragState() {
        (mainFragment as? MainParentFragment)?.resetDragEvent()
        (secondFragment as? MainCategoryFragment)?.resetDragState()
    }

    /**
     * When the detail is not the category page, a hidden one registered under the tag for 2051
     * still gets the refresh.
     */
    fun refreshDataWithMount() {
        Log.d(TAG, "refreshDataWithMount main:$mainFragment second:$secondFragment")
        val main = mainFragment
        if (main != null) {
            if (main is MainParentFragment) {
                main.refreshDataWithMount()
            } else if (main is MainCategoryFragment) {
                main.refreshDataWithMount()
            }
        }
        val second = secondFragment
        if (second != null) {
            if (second is MainCategoryFragment) {
                second.refreshDataWithMount()
            } else {
                val fragment = childFragmentManager.findFragmentByTag(getFragmentTag(2051))
                Log.d(TAG, "refreshDataWithMount find $fragment")
                if (fragment != null && fragment is MainCategoryFragment) {
                    fragment.refreshDataWithMount()
                }
            }
        }
    }

    /**
     * The parent takes the call when present; otherwise a category page in the detail does.
     */
    fun setOTGStateChecking() {
        val main = mainFragment as? MainParentFragment
        if (main != null) {
            main.setOTGStateChecking()
            return
        }
        (secondFragment as? MainCategoryFragment)?.setOTGStateChecking()
    }

    /**
     * The detail page gets the same visibility as this fragment's permission empty view.
     */
    override fun setPermissionEmptyVisible(visible: Int) {
        super.setPermissionEmptyVisible(visible)
        (secondFragment as? IChildFragment)?.setPermissionEmptyVisible(visible)
    }

    override fun startObserve() {
        startShowDialogObserve()
    }

    fun onSideNavigationStateChanged() {
        refreshChildMargin(isHalfScreen)
    }

    /**
     * isHalfScreen becomes true only when both panes show. With the parent shown, the drawer is
     * opened or closed without animation from the saved flag, the activity gets status 1 or 2, and
     * the parent selects the current type.
     */
    fun setFragmentsVisible(showMain: Boolean, showSecond: Boolean) {
        isHalfScreen = showMain && showSecond
        masterContainer?.visibility = if (showMain) View.VISIBLE else View.GONE
        detailContainerLayout?.visibility = if (showSecond) View.VISIBLE else View.GONE
        if (showMain) {
            sideNavigationIcon?.visibility = View.VISIBLE
            detailContainerLayout?.layoutParams?.width = 0
            val isExpanded = SideNavigationStateHelper.isExpanded()
            baseActivity?.navigationState?.value = if (isExpanded) 1 else 2
            if (isExpanded) {
                sideNavigationContainer.openDrawer(sideNavigationContainer.drawerView, false)
            } else {
                sideNavigationContainer.closeDrawer(sideNavigationContainer.drawerView, false)
            }
            selectMainCategory(categoryType)
        } else {
            sideNavigationIcon?.visibility = View.GONE
            detailContainerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            sideNavigationContainer.closeDrawer(sideNavigationContainer.drawerView, false)
        }
        // With screen change state 2 the detail page is not told the new pane mode.
        if (UIConfigMonitor.getScreenChangeState() != 2) {
            secondFragment?.let { RouterUtil.setIsHalfScreen(it, categoryType, isHalfScreen) }
        }
    }

    fun updateApkFragmentData(bundle: Bundle) {
        bundle.putString("URI", UriHelper.getMediaUri(16).toString())
        bundle.putString("SQL", MediaStoreQuery.getMediaCountSql(16))
        bundle.putInt("TITLE_RES_ID", StringResources.string_apk)
        bundle.putInt("CATEGORY_TYPE", 16)
    }

    /**
     * Without caller data the page starts at the external storage root with both flags false. With
     * data the values are copied, and a missing directory becomes an empty string. RouterUtil then
     * gets the directory for type 1006.
     */
    fun updateBrowserFragmentData(bundle: Bundle, data: Bundle?) {
        val currentDir: String
        if (data == null) {
            currentDir = Environment.getExternalStorageDirectory().absolutePath
            bundle.putString("CurrentDir", currentDir)
            bundle.putBoolean("fromDetail", false)
            bundle.putBoolean("fromShortcutFolder", false)
        } else {
            currentDir = data.getString("CurrentDir", "")
            bundle.putString("CurrentDir", currentDir)
            bundle.putBoolean("fromDetail", data.getBoolean("fromDetail"))
            bundle.putBoolean("fromShortcutFolder", data.getBoolean("fromShortcutFolder"))
        }
        secondFragment?.let { RouterUtil.setCurrentPath(it, 1006, currentDir) }
    }

    fun updateCompressFragmentData(bundle: Bundle) {
        if (mainFragment is MainParentFragment) {
            bundle.putLong("p_category_count", (mainFragment as MainParentFragment).getCategoryCount(categoryType))
        }
    }

    /**
     * P_INIT_LOAD is always set; the directory and preview root title are copied only when data is
     * given.
     */
    fun updateValtaNiaFragmentData(bundle: Bundle, data: Bundle?) {
        bundle.putBoolean("P_INIT_LOAD", true)
        if (data != null) {
            bundle.putString("CurrentDir", data.getString("CurrentDir"))
            bundle.putString("p_preview_root_title", data.getString("p_preview_root_title"))
        }
    }

    /**
     * Copies every key of the caller's data over the arguments; without data the arguments stay as
     * they are. The cloud drive, file source, remote device and shortcut folder helpers below do
     * the same.
     */
    fun updateDFMFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            bundle.putAll(data)
        }
    }

    fun updateDocFragmentData(bundle: Bundle) {
        bundle.putString("URI", UriHelper.getMediaUri(3).toString())
        bundle.putInt("TEMP_SORT_TYPE", -1)
        bundle.putStringArrayList(
            "document_format_array",
            documentExtensionType?.loadFiles(MyApplication.appContext)?.let { formats -> ArrayList(formats.map { it.toString() }) }
        )
        bundle.putString("SQL", documentExtensionType?.getRootPath(MyApplication.appContext))
        if (mainFragment is MainParentFragment) {
            bundle.putLong("p_category_count", (mainFragment as MainParentFragment).getCategoryCount(categoryType))
        }
    }

    fun updateFileCloudDriveFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            bundle.putAll(data)
        }
    }

    fun updateFileSourceFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            bundle.putAll(data)
        }
    }

    /**
     * BUCKETDATA wins when non-empty; otherwise images_relative_path from the same data is used as
     * the relative path.
     */
    fun updateImageDisplayFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            val bucketData = data.getString("BUCKETDATA")
            val relativePath = if (bucketData.isNullOrEmpty()) data.getString("images_relative_path") else bucketData
            val coverPath = data.getString("image_cover_path")
            bundle.putString("images_relative_path", relativePath)
            bundle.putString("image_cover_path", coverPath)
            bundle.putString("TITLE", data.getString("TITLE"))
        }
    }

    fun updateImageFragmentData(bundle: Bundle) {
        bundle.putInt("TITLE_RES_ID", StringResources.string_photos)
    }

    /**
     * Keys missing from the data are written as Bundle defaults: null title, label id 0 and type
     * 0.
     */
    fun updateLabelFileFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            bundle.putString("P_TITLE", data.getString("P_TITLE"))
            bundle.putLong("labelId", data.getLong("labelId"))
            bundle.putInt("DIDE_CATEGORY_TYPE", data.getInt("DIDE_CATEGORY_TYPE"))
        }
    }

    /**
     * Caller paths: more than one gives list mode, exactly one opens that directory and tells
     * RouterUtil, and an empty list adds nothing but still returns. Without data the parent's
     * paths are used.
     */
    fun updateOtgFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            val pathList = data.getStringArrayList("P_PATH_LIST")
            if (!pathList.isNullOrEmpty()) {
                if (pathList.size > 1) {
                    bundle.putStringArrayList("P_PATH_LIST", pathList)
                    bundle.putString("P_TITLE", MyApplication.appContext.getString(StringResources.storage_otg))
                } else {
                    bundle.putString("CurrentDir", pathList[0])
                    bundle.putString("P_TITLE", MyApplication.appContext.getString(StringResources.storage_otg))
                    bundle.putBoolean("fromOTGList", data.getBoolean("fromOTGList"))
                    secondFragment?.let { RouterUtil.setCurrentPath(it, 1007, pathList[0]) }
                }
                bundle.putBoolean("fromDetail", data.getBoolean("fromDetail"))
            }
            return
        }
        // getOTGPathSize gives 1 when there is no parent, so that case takes the single-path
        // branch with an empty list and adds nothing.
        if (getOTGPathSize() > 1) {
            bundle.putStringArrayList("P_PATH_LIST", getOTGPathList())
            bundle.putString("P_TITLE", MyApplication.appContext.getString(StringResources.storage_otg))
        } else {
            val list = getOTGPathList()
            if (list.size > 0) {
                bundle.putString("CurrentDir", list[0])
                bundle.putString("P_TITLE", MyApplication.appContext.getString(StringResources.storage_otg))
                secondFragment?.let { RouterUtil.setCurrentPath(it, 1007, list[0]) }
            }
        }
    }

    fun updateRemoteMacDeviceFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            bundle.putAll(data)
        }
    }

    /**
     * A directory in the caller's data wins; otherwise getSdCardPath supplies it and may give
     * null. The title is always the external storage string.
     */
    fun updateSdcardFragmentData(bundle: Bundle, data: Bundle?) {
        val path: String?
        if (data != null && data.containsKey("CurrentDir")) {
            Log.d(TAG, "bundle path:" + data.getString("CurrentDir"))
            path = data.getString("CurrentDir")
        } else {
            path = getSdCardPath()
        }
        bundle.putString("CurrentDir", path)
        bundle.putString("TITLE", getString(StringResources.storage_external))
        secondFragment?.let { RouterUtil.setCurrentPath(it, 1009, path) }
    }

    fun updateShortcutFolderFragmentData(bundle: Bundle, data: Bundle?) {
        if (data != null) {
            bundle.putAll(data)
        }
    }

    /**
     * Posted, so the detail moves on the next pass, and only when mode is 1.
     */
    override fun v0(oldWidth: Int, newWidth: Int, mode: Int) {
        Log.d(TAG, "onDrawerWidthChanged oldWidth $oldWidth newWidth $newWidth mode $mode")
        sideNavigationContainer.post {
            if (mode == 1) {
                updateDetailPosition(sideNavigationContainer.drawerView)
            }
        }
    }

    /**
     * The same type, when the group check is false, only refreshes the page in place. Otherwise
     * the history and navigation tool are reset first; a page in the same group is updated in
     * place, and any other type gets a new page.
     */
    fun setCurrentChildFragment(type: Int, bundle: Bundle?) {
        Log.d(TAG, "setCurrentChildFragment type $type categoryType $categoryType")
        val isSameGroup = CategoryHelper.isSameCategoryGroup(type, categoryType)
        if (categoryType == type && !isSameGroup) {
            updateChildFragmentData(type, bundle)
            Log.d(TAG, "setCurrentChildFragment same type return!")
            return
        }
        // The history and navigation tool are reset before deciding whether a new fragment is
        // needed; the bar a page chose files with goes with the page.
        categoryTypeList.clear()
        resetNavigationTool(type)
        activity?.let { navigationController.hideNavigation(it) }
        if (isSameGroup && secondFragment != null) {
            Log.d(TAG, "setCurrentChildFragment -> updateChildFragmentData")
            categoryType = type
            updateChildFragmentData(type, bundle)
            return
        }
        val currentType = categoryType
        // Only a move from 10071 to 1007 adds the new page on the back stack; every other move
        // replaces the detail.
        val isReplace = currentType != 10071 || type != 1007
        // Leaving type 1003 resets the recent page's view model when it is the preview page of a
        // preview layout.
        if (currentType == 1003) {
            Log.d(TAG, "reset RecentViewModel")
            val previewFragment = (secondFragment as? PreviewCombineFragment)?.getPreviewFragment()
            (previewFragment as? MainRecentFragment)?.resetViewModel()
        }
        categoryType = type
        val previousFragment = secondFragment
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            secondFragment = getSecondFragment(fragmentActivity, type)
            displayChildFragment(bundle, previousFragment, isReplace)
        }
    }

    /**
     * Only the drawer view is used: the detail edge follows it on every slide step.
     */
    override fun x(drawerView: View, slideOffset: Float, left: Int, width: Int) {
        updateDetailPosition(drawerView)
    }

    /**
     * Returns the first OTG path from the parent's view model in two-pane mode, or from the
     * category page's in single-pane mode; null when there are none.
     */
    fun getOTGPath(): String? {
        if (isHalfScreen) {
            val model = (mainFragment as? MainParentFragment)?.getViewModel() as? MainParentViewModel
            val paths = model?.getOtgPaths()
            Log.d(TAG, "getOTGPath isHalfScreen $isHalfScreen otgPaths $paths")
            if (!paths.isNullOrEmpty()) {
                return paths[0]
            }
        } else {
            val model = (secondFragment as? MainCategoryFragment)?.getMainViewModel()
            val paths = model?.getOtgPaths()
            Log.d(TAG, "getOTGPath isHalfScreen $isHalfScreen otgPaths $paths")
            if (!paths.isNullOrEmpty()) {
                return paths[0]
            }
        }
        return null
    }

    /**
     * Posted; repositions the detail only when state is 1 and the bar's g0() check holds at that
     * later point.
     */
    override fun y(state: Int) {
        sideNavigationContainer.post {
            if (state == 1 && sideNavigationContainer.g0()) {
                updateDetailPosition(sideNavigationContainer.drawerView)
            }
        }
    }

    /**
     * Empty when there is no parent, no view model or no paths.
     */
    fun getOTGPathList(): ArrayList<String> {
        val list = ArrayList<String>()
        val main = mainFragment
        if (main != null && main is MainParentFragment) {
            val model = main.getViewModel() as? MainParentViewModel
            if (model != null) {
                val paths = model.getOtgPaths()
                if (paths != null) {
                    list.addAll(paths)
                }
            }
        }
        return list
    }

    /**
     * Example: a parent with two OTG paths gives 2; no parent, view model or path list gives 1,
     * not 0.
     */
    fun getOTGPathSize(): Int {
        var size = 1
        val main = mainFragment
        if (main != null && main is MainParentFragment) {
            val model = main.getViewModel() as? MainParentViewModel
            if (model != null) {
                val paths = model.getOtgPaths()
                if (paths != null) {
                    size = paths.size
                }
            }
        }
        return size
    }

    /**
     * "Other" categories and type 33 pass the label flags but force the empty-selection flag to
     * false. Types 2052 and 2053 pass all flags, and every other type passes only the enable, DRM
     * and Android data flags.
     */
    fun setNavigateItemAble(
        isEnable: Boolean,
        hasDrm: Boolean,
        hasSelectedMultiLabels: Boolean,
        hasSelectedLabelsAllPin: Boolean,
        hasSelectedFileEmpty: Boolean,
        hasAndroidData: Boolean
    ) {
        if (CategoryHelper.isOtherCategory(categoryType)) {
            navigationController.setNavigateItemAble(
                isEnable,
                hasDrm,
                hasSelectedMultiLabels,
                hasSelectedLabelsAllPin,
                false,
                hasAndroidData
            )
            return
        }
        val type = categoryType
        if (type != 33) {
            if (type != 2052 && type != 2053) {
                navigationController.setNavigateItemAble(isEnable, hasDrm, false, false, false, hasAndroidData)
            } else {
                navigationController.setNavigateItemAble(
                    isEnable,
                    hasDrm,
                    hasSelectedMultiLabels,
                    hasSelectedLabelsAllPin,
                    hasSelectedFileEmpty,
                    hasAndroidData
                )
            }
        } else {
            navigationController.setNavigateItemAble(
                isEnable,
                hasDrm,
                hasSelectedMultiLabels,
                hasSelectedLabelsAllPin,
                false,
                hasAndroidData
            )
        }
    }
}
