/*
 * Hosts a two-pane file screen: a parent category list in the master container and a detail
 * fragment for the chosen category, or only one of the two. Fragments are found by tags built from
 * the integer category type, so categoryType must be updated before any tag lookup. switchCategory
 * pushes the category it leaves onto categoryStack and adds the new child with a back-stack entry.
 * setCurrentChildFragment clears that stack and normally replaces the child, and
 * backPreviousFragment pops one entry from both. Menu, navigation, resume, refresh and back-press
 * calls go to the current fragments, through ParentChildAction when the child is not a
 * BaseMainFragment, and the category state is saved so bindFragments can rebuild the panes.
 */
package com.oplus.filemanager.parentchild.ui

import app.fold.FoldConfig
import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.AppContext
import com.oplus.filemanager.R.id as Id
import app.base.BaseVMFragment
import app.compat2.MediaStoreQuery
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.fileutils.getUriForCategory
import app.animation.CategoryHelper
import com.velvatra.common.helper.SnapshotCache
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DocumentHelper
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PermissionUtil
import com.velvatra.common.utils.StoragePermissionUtil
import com.velvatra.common.view.NavigationView
import com.oplus.filemanager.action.DocumentExtensionTypeAction
import com.oplus.filemanager.action.SelroNorAction
import com.oplus.filemanager.action.ParentChildAction
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.main.utils.CategoryFragmentFactory
import com.oplus.filemanager.main.view.BottomNavigationAnimController
import config.LogUtil
import config.UIConfig
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps its own mutable pane state: the current and previous category, the category stack and the
 * two fragment references. Only secondFragment can be set from outside; categoryType and
 * childDisplay change only inside this class.
 */
class MainCompainFragment : BaseMainFragment() {
    /**
     * Splits the master and detail panes. updateChildVisibility moves it between 0 and 1 as a
     * fraction of the width.
     */
    private var guideline: Guideline? = null
    /**
     * Non-null only when onCreate received saved state. bindFragments uses it only to choose the
     * restore path over a fresh build.
     */
    private var savedState: Bundle? = null
    private var navigationView: NavigationView? = null

    /**
     * Created on first use and tied to this fragment's lifecycle and the navigation_tool_for_child
     * view. The same instance is handed to BottomNavigationAnimController and read by
     * NavigationAnimCallback.
     */
    private val navigationController by lazy { NavigationController(lifecycle, navigationTool = R.id.navigation_tool_for_child) }
    /**
     * Set as soon as the delayed full-file load is posted, so onResumeLoadData schedules that load
     * at most once for each instance.
     */
    private var hasLoadedAllFiles = false
    /**
     * Fragment in the master container, normally a MainParentFragment. It is set to null when the
     * back path leaves only the fragment bound to category 2051.
     */
    private var mainFragment: Fragment? = null
    /**
     * Fragment in the detail container. Its concrete type decides how calls are forwarded:
     * MainCategoryFragment and BaseMainFragment are called directly, and any other type goes
     * through ParentChildAction together with categoryType.
     */
    var secondFragment: Fragment? = null
    private var masterContainer: FragmentContainerView? = null
    private var detailContainer: FragmentContainerView? = null
    private var detailContainerLayout: FrameLayout? = null
    private var dividerLine: View? = null
    /**
     * Category of the detail pane, 1006 by default. Child tags are "mainf" plus this value, so a
     * tag lookup made after this value changes finds the fragment for the new category.
     */
    var categoryType = 1006
        private set
    /**
     * Looked up by category before a new child fragment is created; cleared in onDestroy.
     */
    private val fragmentCache = HashMap<Int, Fragment>()
    /**
     * Categories to return to, oldest first. switchCategory pushes the category it leaves,
     * backPreviousFragment removes the top and setCurrentChildFragment clears it. Element 0 is the
     * one the parent list highlights.
     */
    private val categoryStack = ArrayList<Int>()
    /**
     * True only while both panes are shown. It is copied into the child's arguments as
     * "childdisplay" and passed to ParentChildAction.setIsHalfScreen.
     */
    var childDisplay = true
        private set
    /**
     * -1 means there is no previous category. backPreviousFragment falls back to this value when
     * the stack is empty and it is asked for -1 or 32.
     */
    private var previousCategoryType = -1
    /**
     * Main-thread handler used only for the delayed full-file load. Its pending callbacks are
     * removed in onDestroy.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    override fun getLayoutResId(): Int {
        return R.layout.main_compain_fragment
    }

    override fun getRecyclerView(): RecyclerView? {
        return null
    }

    override fun getViewModel(): ViewModel? {
        return null
    }

    /**
     * Only caches the container views and notifies MainActivity. No fragment is attached here;
     * bindFragments does that from onViewCreated.
     */
    override fun initView(view: View) {
        masterContainer = view.findViewById(R.id.fragment_container_view_master)
        detailContainer = view.findViewById(R.id.fragment_container_view_detail)
        detailContainerLayout = view.findViewById(R.id.fragment_container_view_detail_container)
        dividerLine = view.findViewById(R.id.divider_line)
        guideline = view.findViewById(R.id.guide_line)
        navigationView = view.findViewById(R.id.navigation_tool_for_child)
        (activity as? MainActivity)?.onCompainViewCreated()
    }

    override fun onPrepareChild(savedInstanceState: Bundle?) {
    }

    override fun startObserve() {
    }

    override fun onInitData() {
    }

    /**
     * The child's items are added before the master's, and super runs last. A child that is not a
     * BaseMainFragment has its menu built by ParentChildAction for the current categoryType.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        if (secondFragment != null) {
            if (secondFragment is BaseMainFragment) {
                (secondFragment as BaseMainFragment).onCreateOptionsMenu(menu, menuInflater)
            } else {
                ParentChildAction.onCreateOptionsMenu(secondFragment!!, menu, menuInflater, categoryType)
            }
        }
        if (mainFragment != null) {
            mainFragment?.onCreateOptionsMenu(menu, menuInflater)
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     * Only the detail fragment is consulted; the master fragment does not receive selected items
     * here. Returns false when there is no child.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (secondFragment != null) {
            if (secondFragment is BaseMainFragment) {
                (secondFragment as BaseMainFragment).onMenuItemSelected(menuItem)
            } else {
                ParentChildAction.onMenuItemSelected(secondFragment!!, menuItem, categoryType)
            }
        } else {
            false
        }
    }

    /**
     * Same dispatch as onMenuItemSelected, applied to navigation items.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return if (secondFragment != null) {
            if (secondFragment is BaseMainFragment) {
                (secondFragment as BaseMainFragment).onNavigationItemSelected(menuItem)
            } else {
                ParentChildAction.onNavigationItemSelected(secondFragment!!, menuItem, categoryType)
            }
        } else {
            false
        }
    }

    /**
     * Forwards the change to every fragment this class can find in the child manager, not only the
     * visible ones. Fragments kept for categories on the stack get it too.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        Logger.debug("MainCompainFragment", "onUIConfigChanged")
        // CategoryFragmentFactory.onConfigChanged runs once for each LogUtil entry in the list,
        // with the current categoryType.
        for (config in configList) {
            if (config is LogUtil) {
                CategoryFragmentFactory.onConfigChanged(this, categoryType)
            }
        }
        // The master is updated only when it is a BaseMainFragment, while the child only needs to
        // be a BaseVMFragment.
        if (mainFragment != null && mainFragment is BaseMainFragment) {
            (mainFragment as BaseMainFragment).onUIConfigChanged(configList)
        }
        if (secondFragment != null && secondFragment is BaseVMFragment) {
            (secondFragment as BaseVMFragment).onUIConfigChanged(configList)
        }
        // Fragments for stacked categories are found by "mainf" plus their category. Entries that
        // are missing or are not a BaseVMFragment are skipped.
        val subSize = categoryStack.size
        val categoryScreenFragmentManager = childFragmentManager
        for (i in 0 until subSize) {
            val subType = categoryStack[i]
            val config = categoryScreenFragmentManager.findFragmentByTag(
                getFragmentTagForType(
                    subType
                )
            )
            if (config != null && config is BaseVMFragment) {
                config.onUIConfigChanged(configList)
            }
        }
        // The fragment tagged for 2051 is handled separately because switchCategory never pushes
        // 2051 onto categoryStack.
        val fragment = categoryScreenFragmentManager.findFragmentByTag(
            getFragmentTagForType(
                2051
            )
        )
        if (fragment != null && fragment is MainCategoryFragment) {
            fragment.onUIConfigChanged(configList)
        }
    }

    /**
     * The permission-empty state is mirrored to the child only when the child is a BaseVMFragment.
     */
    override fun setPermissionEmptyVisible(visible: Int) {
        super.setPermissionEmptyVisible(visible)
        (secondFragment as? BaseVMFragment)?.setPermissionEmptyVisible(visible)
    }

    /**
     * The stack is written as a size plus one key per index. For example, [1006, 3] becomes size
     * 2, key_list_category_type0 = 1006 and key_list_category_type1 = 3. An empty stack writes no
     * size key, which onCreate reads back as 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("key_category_type", categoryType)
        outState.putInt("key_previous_category_type", previousCategoryType)
        if (categoryStack.isNotEmpty()) {
            outState.putInt("key_list_category_type_size", categoryStack.size)
            for (i in categoryStack.indices) {
                outState.putInt("key_list_category_type" + i, categoryStack[i])
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Attaches or re-links the pane fragments once the view exists. With saved state the fragment
     * manager has already restored the children, so they are looked up by tag and the fields are
     * pointed at them. Without saved state, fragments are created and committed.
     */
    private fun bindFragments() {
        if (savedState != null) {
            val type = PermissionUtil.getCurrentWindowType(activity)
            Logger.debug(
                "MainCompainFragment",
                "currentWindowType $type screenChangeState ${UIConfigMonitor.getScreenChangeState()}"
            )
            // Two panes are restored only when the screen is not small and the window type is not
            // 1. Otherwise the else branch restores the detail pane alone.
            if (!UIConfigMonitor.isSmallScreen() && type != 1) {
                val fragment = childFragmentManager.findFragmentByTag("main_category_fragment")
                // A restored MainParentFragment gets the current category as its
                // "select_category_type" argument before both panes are shown.
                if (fragment is MainParentFragment) {
                    fragment.arguments?.putInt("select_category_type", categoryType)
                    mainFragment = fragment
                    updateChildVisibility(true, true)
                    val activity = getActivity()
                    if (activity != null) {
                        // With both panes shown, a restored category of 2051 is replaced by 1006
                        // through updateParentCategory and setCurrentChildFragment.
                        if (categoryType == 2051) {
                            Logger.debug("MainCompainFragment", "bindFragments second is CATEGORY_MAIN")
                            categoryType = 1006
                            updateParentCategory(1006, null)
                            setCurrentChildFragment(1006, null)
                        } else {
                            // Reuses the restored child found by its category tag. Only a newly
                            // created child gets its arguments filled by initFragment.
                            secondFragment = childFragmentManager.findFragmentByTag(getChildFragmentTag())
                            if (secondFragment == null) {
                                secondFragment = ParentChildAction.getFragment(activity, categoryType)
                                initFragment()
                            }
                        }
                    }
                } else if (fragment is MainCategoryFragment) {
                    // A MainCategoryFragment under the master tag is re-linked as the detail
                    // fragment with category 2051, and only the detail pane is shown.
                    categoryType = 2051
                    secondFragment = fragment
                    updateChildVisibility(false, true)
                } else if (fragment == null) {
                    // Nothing was restored under the master tag. The detail is set to 1006 first,
                    // then ensureParentFragment creates the parent and selects the category in it.
                    setCurrentChildFragment(1006, null)
                    ensureParentFragment()
                }
            } else {
                // Single-pane restore: the child is looked up by the tag of the restored category,
                // a new fragment is the fallback, and only the detail pane is shown.
                if (categoryType == 2051) {
                    secondFragment = childFragmentManager.findFragmentByTag(getChildFragmentTag())
                        ?: CategoryFragmentFactory.create()
                } else {
                    val activity = getActivity()
                    if (activity != null) {
                        secondFragment = childFragmentManager.findFragmentByTag(getChildFragmentTag())
                            ?: ParentChildAction.getFragment(activity, categoryType)
                    }
                }
                updateChildVisibility(false, true)
            }
            (mActivity as? MainActivity)?.onChildFragmentChanged()
        } else {
            // Fresh start: CategoryFragmentFactory decides whether the layout starts as parent
            // plus child or as a single MainCategoryFragment.
            val fragment = childFragmentManager.findFragmentByTag("main_category_fragment")
                ?: CategoryFragmentFactory.create()
            if (fragment is MainParentFragment) {
                fragment.arguments?.putInt("select_category_type", categoryType)
                mainFragment = fragment
                // The master is committed before secondFragment is set, so the
                // updateChildVisibility call below finds no child yet and passes nothing to
                // setIsHalfScreen.
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container_view_master, fragment, "main_category_fragment")
                    .commit()
                updateChildVisibility(true, true)
                val activity = getActivity()
                if (activity != null) {
                    // initFragment fills the child's arguments before the transaction, so the
                    // fragment has them when it is created.
                    secondFragment = childFragmentManager.findFragmentByTag(getChildFragmentTag())
                        ?: ParentChildAction.getFragment(activity, categoryType)
                    if (secondFragment != null) {
                        initFragment()
                        childFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container_view_detail, secondFragment!!, getChildFragmentTag())
                            .commit()
                    }
                }
            } else if (fragment is MainCategoryFragment) {
                // categoryType is set first, so the MainCategoryFragment goes into the detail
                // container under the tag "mainf2051".
                categoryType = 2051
                secondFragment = fragment
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container_view_detail, secondFragment!!, getChildFragmentTag())
                    .commit()
                updateChildVisibility(false, true)
            }
        }
        Logger.debug("MainCompainFragment", "bindFragments main:$mainFragment second:$secondFragment")
    }

    /**
     * Sets pane visibility and the guideline position. Screen width 1000 gives 400, clamped to
     * 360, so the guideline is 0.36. Width 600 gives 240, raised to 280, so the guideline is about
     * 0.467. Width 800 gives 320 and a guideline of 0.4.
     */
    fun updateChildVisibility(showParent: Boolean, showChild: Boolean) {
        childDisplay = showParent && showChild
        // The divider shows only when both panes are shown.
        dividerLine?.visibility = if (showParent && showChild) View.VISIBLE else View.GONE
        masterContainer?.visibility = if (showParent) View.VISIBLE else View.GONE
        detailContainerLayout?.visibility = if (showChild) View.VISIBLE else View.GONE
        if (showParent) {
            // Clears any MATCH_PARENT width left by the child-only branch below.
            detailContainerLayout?.layoutParams?.width = 0
            if (showChild) {
                val screenWidth = UIConfigMonitor.getScreenWidth()
                // The parent pane takes 40% of the screen, kept between 280dp and 360dp
                val expectWidth = (screenWidth * 0.4f).toInt()
                Logger.debug(
                    "MainCompainFragment",
                    "showPrentChildUI screenWidth:$screenWidth dp expect:$expectWidth dp"
                )
                if (expectWidth < 280) {
                    setGuideLinePercent(280f / screenWidth)
                } else if (expectWidth > 360) {
                    setGuideLinePercent(360f / screenWidth)
                } else {
                    setGuideLinePercent(0.4f)
                }
                // Re-applies the selection, so the parent list highlights the current category or
                // the bottom of the stack.
                updateParentCategory(categoryType, null)
            } else {
                Logger.debug("MainCompainFragment", "showPrentUI")
                // Parent only: a guideline at 1.0 gives the master the whole width.
                setGuideLinePercent(1.0f)
            }
        } else if (showChild) {
            Logger.debug("MainCompainFragment", "showChildUI")
            // Child only: the detail layout fills its parent and the guideline moves to 0.
            detailContainerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            setGuideLinePercent(0f)
        }
        // When the screen change state is 2, both the background fallback and the half-screen
        // update are skipped.
        if (UIConfigMonitor.getScreenChangeState() != 2) {
            val mainActivity = activity as? MainActivity
            // A MainActivity in the background that changes to child-only goes back to the 2051
            // fragment through backToShowCategoryFragmentInBackground.
            if (mainActivity != null && mainActivity.isInBackground() && showChild && !showParent) {
                backToShowCategoryFragmentInBackground()
            }
            secondFragment?.let {
                ParentChildAction.setIsHalfScreen(it, categoryType, childDisplay)
            }
        }
    }

    private fun setGuideLinePercent(percent: Float) {
        Logger.debug("MainCompainFragment", "setGuideLinePercent $percent")
        guideline?.setGuidelinePercent(percent)
    }

    /**
     * Resumes loading in both panes. Unlike onResumeLoadData, it does not check storage permission
     * and has no separate MainCategoryFragment case.
     */
    fun resumeLoadFragments() {
        if (mainFragment != null) {
            if (mainFragment is BaseMainFragment) {
                (mainFragment as BaseMainFragment).onResumeLoadData()
            }
        }
        if (secondFragment != null) {
            if (secondFragment is BaseMainFragment) {
                (secondFragment as BaseMainFragment).onResumeLoadData()
            } else {
                ParentChildAction.onResumeLoadData(secondFragment!!, categoryType)
            }
        }
    }

    /**
     * Resumes both panes. A MainCategoryFragment child is reloaded with reloadData, and a child
     * handled through ParentChildAction is resumed only with storage permission. The full-file
     * load is posted 500 ms later, just once, on the parent fragment if there is one, else on this
     * fragment.
     */
    override fun onResumeLoadData() {
        Logger.debug("MainCompainFragment", "onResumeLoadData")
        if (mainFragment != null) {
            if (mainFragment is BaseMainFragment) {
                Logger.debug("MainCompainFragment", "parent onResumeLoadData")
                (mainFragment as BaseMainFragment).onResumeLoadData()
            }
        }
        if (secondFragment != null) {
            if (secondFragment is MainCategoryFragment) {
                Logger.debug("MainCompainFragment", "mainCategory $secondFragment onResumeLoadData")
                (secondFragment as MainCategoryFragment).reloadData()
            } else if (secondFragment is BaseMainFragment) {
                Logger.debug("MainCompainFragment", "main $secondFragment onResumeLoadData")
                (secondFragment as BaseMainFragment).onResumeLoadData()
            } else {
                Logger.debug("MainCompainFragment", "child $secondFragment onResumeLoadData")
                if (StoragePermissionUtil.hasStoragePermission()) {
                    ParentChildAction.onResumeLoadData(secondFragment!!, categoryType)
                }
            }
        }
        if (StoragePermissionUtil.hasStoragePermission()) {
            if (!hasLoadedAllFiles) {
                Logger.debug("MainCompainFragment", "LoadAllFile")
                handler?.postDelayed({
                    SelroNorAction.loadAllFile(
                        parentFragment ?: this@MainCompainFragment)
                }, 500L)
                // The flag is set when the load is posted, not when it runs, so a callback that
                // onDestroy removes is not posted again by this instance.
                hasLoadedAllFiles = true
            }
        }
    }

    /**
     * Creates or re-links the master MainParentFragment. commitAllowingStateLoss lets this run
     * even after state was saved, but such a transaction can be lost if that saved state is
     * restored later.
     */
    private fun ensureParentFragment() {
        Logger.debug("MainCompainFragment", "ensureParentFragment $categoryType")
        // An existing master fragment is kept as it is, and no selection update is made in that
        // case.
        if (mainFragment != null) {
            return
        }
        var fragment = childFragmentManager.findFragmentByTag("main_category_fragment")
        val mainParentFragment: Fragment
        if (fragment == null) {
            fragment = MainParentFragment.newInstance(categoryType)
        }
        mainParentFragment = fragment
        mainFragment = mainParentFragment
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container_view_master, mainParentFragment, "main_category_fragment")
            .commitAllowingStateLoss()
        updateParentCategory(categoryType, null)
    }

    /**
     * Light refresh: category data for a parent fragment, and category items for a
     * MainCategoryFragment in either pane.
     */
    fun refreshFragments() {
        if (mainFragment != null) {
            if (mainFragment is MainParentFragment) {
                (mainFragment as MainParentFragment).refreshCategoryData()
            } else if (mainFragment is MainCategoryFragment) {
                (mainFragment as MainCategoryFragment).refreshCategoryItems()
            }
        }
        if (secondFragment != null && secondFragment is MainCategoryFragment) {
            (secondFragment as MainCategoryFragment).refreshCategoryItems()
        }
    }

    /**
     * Full refresh. A MainCategoryFragment is refreshed here only when it is in the detail pane.
     */
    fun refreshAllFragments() {
        if (mainFragment != null) {
            if (mainFragment is MainParentFragment) {
                (mainFragment as MainParentFragment).refreshAll()
            }
        }
        if (secondFragment != null && secondFragment is MainCategoryFragment) {
            (secondFragment as MainCategoryFragment).refreshAll()
        }
    }

    /**
     * Reloads only the detail pane, with the same type dispatch and permission rule as
     * onResumeLoadData.
     */
    fun refreshChildFragment() {
        if (secondFragment != null) {
            if (secondFragment is MainCategoryFragment) {
                (secondFragment as MainCategoryFragment).reloadData()
            } else if (secondFragment is BaseMainFragment) {
                (secondFragment as BaseMainFragment).onResumeLoadData()
            } else {
                if (StoragePermissionUtil.hasStoragePermission()) {
                    ParentChildAction.onResumeLoadData(
                        secondFragment!!,
                        categoryType
                    )
                }
            }
        }
    }

    /**
     * Highlights a category in the parent list. When the stack has entries, the bottom one wins
     * over the argument. For example, stack [1006, 3] with category 16 selects 1006.
     */
    fun updateParentCategory(
        category: Int,
        bundle: Bundle?
    ) {
        if (mainFragment != null) {
            if (mainFragment is MainParentFragment) {
                if (categoryStack.isNotEmpty()) {
                    (mainFragment as MainParentFragment).setSelectCategory(
                        categoryStack[0]
                        , bundle
                    )
                } else {
                    (mainFragment as MainParentFragment).setSelectCategory(
                        category,
                        bundle
                    )
                }
            }
        }
    }

    /**
     * APK detail arguments use the fixed category 16 for the URI, the count query and the category
     * type; the caller's bundle is not read.
     */
    private fun putApkBundle(
        childBundle: Bundle,
        bundle: Bundle?
    ) {
        childBundle.putString("URI", getUriForCategory(16).toString())
        childBundle.putString(
            "SQL",
            MediaStoreQuery.getMediaCountSql(16)
        )
        childBundle.putInt("TITLE_RES_ID", R.string.string_apk)
        childBundle.putInt(
            "CATEGORY_TYPE",
            16
        )
    }

    /**
     * Photos get only a title; the bundle is not read.
     */
    private fun putPhotosBundle(
        childBundle: Bundle,
        bundle: Bundle?
    ) {
        childBundle.putInt(
            "TITLE_RES_ID",
            R.string.string_photos
        )
    }

    /**
     * P_INIT_LOAD is always set. The directory and root title are copied only when a bundle is
     * given, so a call without one keeps the values already in the child's arguments.
     */
    private fun putPreviewBundle(
        childBundle: Bundle,
        bundle: Bundle?
    ) {
        childBundle.putBoolean("P_INIT_LOAD", true)
        if (bundle != null) {
            childBundle.putString("CurrentDir", bundle.getString("CurrentDir"))
            childBundle.putString(
                "p_preview_root_title",
                bundle.getString("p_preview_root_title")
            )
        }
    }

    /**
     * With no bundle, the OTG paths come from the parent's view model; with one, they come from
     * its P_PATH_LIST. More than one path gives the child a path list. Exactly one gives it
     * CurrentDir and reports that path to ParentChildAction under 1007.
     */
    private fun putOtgBundle(childBundle: Bundle, bundle: Bundle?) {
        if (bundle == null) {
            // getOtgPathCount returns 1 when no parent view model or list exists, which sends the
            // call to the single-path branch.
            if (getOtgPathCount() > 1) {
                childBundle.putStringArrayList("P_PATH_LIST", getOtgPathList())
                childBundle.putString(
                    "P_TITLE",
                    AppContext.getContext().getString(R.string.storage_otg)
                )
            } else {
                // One path [a] gives CurrentDir a. With no paths, the method returns before any
                // title is set, so only the caller's flags are added.
                val path = getOtgPathList().firstOrNull() ?: return
                childBundle.putString("CurrentDir", path)
                childBundle.putString(
                    "P_TITLE",
                    AppContext.getContext().getString(R.string.storage_otg)
                )
                secondFragment?.let {
                    ParentChildAction.setCurrentFilePath(
                        it,
                        1007, path
                    )
                }
            }
        } else {
            val otgPathList = bundle.getStringArrayList("P_PATH_LIST")
            // An empty or missing list returns before fromDetail is copied.
            if (otgPathList.isNullOrEmpty()) {
                return
            }
            if (otgPathList.size > 1) {
                childBundle.putStringArrayList("P_PATH_LIST", otgPathList)
                childBundle.putString(
                    "P_TITLE",
                    AppContext.getContext().getString(R.string.storage_otg)
                )
            } else {
                childBundle.putString("CurrentDir", otgPathList[0])
                childBundle.putString(
                    "P_TITLE",
                    AppContext.getContext().getString(R.string.storage_otg)
                )
                // fromOTGList is carried over only in the single-path case.
                childBundle.putBoolean("fromOTGList", bundle.getBoolean("fromOTGList"))
                secondFragment?.let {
                    ParentChildAction.setCurrentFilePath(it,
                        1007, otgPathList[0])
                }
            }
            childBundle.putBoolean("fromDetail", bundle.getBoolean("fromDetail"))
        }
    }

    /**
     * Returns a new list on each call. It is empty when the master is not a MainParentFragment or
     * has no view model or paths.
     */
    private fun getOtgPathList(): ArrayList<String> {
        val list = ArrayList<String>()
        if (mainFragment != null && mainFragment is MainParentFragment) {
            val mainCategoryViewModel = (mainFragment as MainParentFragment).getCategoryViewModel() ?: return list
            val mainCategoryViewModelList = mainCategoryViewModel.getOtgPathList()
            if (!mainCategoryViewModelList.isNullOrEmpty()) {
                list.addAll(mainCategoryViewModelList)
            }
        }
        return list
    }

    /**
     * Unlike getOtgPathList, this defaults to 1 rather than 0 when no list can be read. An empty
     * list read from the view model gives 0.
     */
    private fun getOtgPathCount(): Int {
        var count = 1
        if (mainFragment != null && mainFragment is MainParentFragment) {
            val pathList = (mainFragment as MainParentFragment).getCategoryViewModel()?.getOtgPathList()
            if (pathList != null) {
                count = pathList.size
            }
        }
        return count
    }

    /**
     * The incoming TITLE is stored under P_TITLE together with labelId; a missing labelId reads as
     * 0.
     */
    private fun putLabelBundle(
        childBundle: Bundle,
        bundle: Bundle?
    ) {
        if (bundle != null) {
            childBundle.putString("P_TITLE", bundle.getString("TITLE"))
            childBundle.putLong("labelId", bundle.getLong("labelId"))
        }
    }

    /**
     * BUCKETDATA wins when it is present and non-empty. Otherwise images_relative_path is copied
     * from the bundle, possibly as null.
     */
    private fun putBucketBundle(
        childBundle: Bundle,
        bundle: Bundle?
    ) {
        if (bundle != null) {
            val data = bundle.getString("BUCKETDATA")
            if (data.isNullOrEmpty()) {
                childBundle.putString(
                    "images_relative_path",
                    bundle.getString("images_relative_path")
                )
            } else {
                childBundle.putString("images_relative_path", data)
            }
            childBundle.putString("TITLE", bundle.getString("TITLE"))
        }
    }

    /**
     * Without a bundle the child opens the external storage root. With one it opens CurrentDir, or
     * an empty string when that key is missing. The same path is reported to ParentChildAction
     * under 1006.
     */
    private fun putDirectoryBundle(
        childBundle: Bundle,
        bundle: Bundle?
    ) {
        val path: String
        if (bundle == null) {
            path = Environment.getExternalStorageDirectory().absolutePath
            childBundle.putString("CurrentDir", path)
        } else {
            path = bundle.getString("CurrentDir", "")
            childBundle.putString("CurrentDir", path)
            childBundle.putBoolean("fromDetail", bundle.getBoolean("fromDetail"))
        }
        secondFragment?.let {
            ParentChildAction.setCurrentFilePath(it, 1006, path)
        }
    }

    /**
     * A bundle path is used whenever the key exists, even if its value is null. Otherwise the
     * external path comes from the parent's view model, then from the child if it is a
     * MainParentFragment, and is null if neither has one.
     */
    private fun putExternalStorageBundle(childBundle: Bundle, bundle: Bundle?) {
        var path: String? = null
        if (bundle != null && bundle.containsKey("CurrentDir")) {
            Logger.debug("MainCompainFragment", "bundle path:" + bundle.getString("CurrentDir"))
            path = bundle.getString("CurrentDir")
        } else {
            path = getCurrentPath()
        }
        childBundle.putString("CurrentDir", path)
        childBundle.putString("TITLE", getString(R.string.storage_external))
        secondFragment?.let {
            ParentChildAction.setCurrentFilePath(it, 1009, path)
        }
    }

    /**
     * Shared by categories 2 and 4. Category 4 gets the videos title and every other value the
     * audio title. The category count is added only when the master is a MainParentFragment.
     */
    private fun putMediaBundle(childBundle: Bundle, bundle: Bundle?) {
        if (categoryType == 4) {
            childBundle.putInt("TITLE_RES_ID", R.string.string_videos)
        } else {
            childBundle.putInt("TITLE_RES_ID", R.string.string_audio)
        }
        childBundle.putInt("CATEGORY_TYPE", categoryType)
        childBundle.putString("URI", getUriForCategory(categoryType).toString())
        childBundle.putBoolean("IS_NEED_FILTER", true)
        if (mainFragment is MainParentFragment) {
            childBundle.putLong(
                "p_category_count",
                (mainFragment as MainParentFragment).getCategoryCount(categoryType)
            )
        }
    }

    /**
     * DocumentHelper.prepare runs before the document formats and count query are read from
     * DocumentExtensionTypeAction. TEMP_SORT_TYPE is reset to -1 each time the arguments are
     * refreshed.
     */
    private fun putDocumentBundle(childBundle: Bundle, bundle: Bundle?) {
        DocumentHelper.prepare()
        childBundle.putString("URI", getUriForCategory(3).toString())
        childBundle.putInt("TEMP_SORT_TYPE", -1)
        val docutils = DocumentExtensionTypeAction
        childBundle.putStringArrayList("document_format_array", docutils.getDocumentFormat(
            AppContext.getContext()))
        childBundle.putString("SQL", docutils.getDocumentCountSqlQuery(
            AppContext.getContext()))
        if (mainFragment is MainParentFragment) {
            childBundle.putLong(
                "p_category_count",
                (mainFragment as MainParentFragment).getCategoryCount(categoryType)
            )
        }
    }

    /**
     * Copies every key of the caller's bundle over the existing arguments; matching keys are
     * overwritten.
     */
    private fun putAllFromBundle(childBundle: Bundle, bundle: Bundle?) {
        if (bundle != null) {
            childBundle.putAll(bundle)
        }
    }

    /**
     * Same merge as putAllFromBundle, used for 2052 and 2053.
     */
    private fun putFileDriveBundle(childBundle: Bundle, bundle: Bundle?) {
        if (bundle != null) {
            childBundle.putAll(bundle)
        }
    }

    /**
     * Used for 32: only the parent's count for the current category is added.
     */
    private fun putParentCategoryCount(childBundle: Bundle, bundle: Bundle?) {
        if (mainFragment is MainParentFragment) {
            childBundle.putLong(
                "p_category_count",
                (mainFragment as MainParentFragment).getCategoryCount(categoryType)
            )
        }
    }

    /**
     * Commits secondFragment into the detail container after refreshing its arguments. With
     * replace it swaps the pane without a back-stack entry. Otherwise it slides the new child in
     * with add and a back-stack entry named "f" plus the category, which popBackStack in
     * backPreviousFragment later undoes. The fragment parameter is the previous child.
     */
    private fun displayChildFragment(bundle: Bundle?, fragment: Fragment?, replace: Boolean) {
        Logger.debug("MainCompainFragment", "displayChildFragment category:$categoryType prev:$previousCategoryType replace $replace")
        if (secondFragment != null) {
            // updateChildFragmentBundle2 skips the update when the child's state is already saved,
            // and the transaction still runs.
            updateChildFragmentBundle2(bundle)
            val transaction = childFragmentManager.beginTransaction()
            if (replace) {
                transaction
                    .replace(
                        R.id.fragment_container_view_detail,
                        secondFragment!!,
                        getChildFragmentTag()
                    )
                    .commitAllowingStateLoss()
            } else {
                transaction.setCustomAnimations(
                    com.oplus.filemanager.uicomponent.R.anim.coui_open_slide_enter,
                    com.oplus.filemanager.uicomponent.R.anim.coui_open_slide_exit,
                    com.oplus.filemanager.uicomponent.R.anim.coui_close_slide_enter,
                    com.oplus.filemanager.uicomponent.R.anim.coui_close_slide_exit
                )
                // The previous child is hidden only when it is a MainCategoryFragment and the
                // previous category was 2051. Any other previous fragment stays in the container
                // under the new child.
                if (previousCategoryType == 2051
                    && fragment is MainCategoryFragment
                ) {
                    Logger.debug("MainCompainFragment", "displayChildFragment hide MainCategory")
                    transaction.hide(fragment)
                }
                transaction
                    .add(R.id.fragment_container_view_detail, secondFragment!!, getChildFragmentTag())
                    .addToBackStack("f$categoryType")
                    .commitAllowingStateLoss()
            }
        }
        (mActivity as? MainActivity)?.onChildFragmentChanged()
    }

    /**
     * Changes category while keeping the previous child in place, since this path always calls
     * displayChildFragment with replace false. categoryType is changed before the tag is computed.
     */
    private fun switchChildFragment(category: Int, bundle: Bundle?) {
        val activity = getActivity() ?: return
        this.categoryType = category
        val prevFragment = secondFragment
        secondFragment = (if (fragmentCache[category] != null) {
            fragmentCache[category]
        } else {
            createChildFragment(
                activity,
                category
            )
        })
        displayChildFragment(bundle, prevFragment, false)
    }

    /**
     * Picks the ParentChildAction factory by category. 1007 and 10071 get the OTG fragment, 1003,
     * 1011 and 1012 get the recent-or-label fragment, and any other value gets the generic one.
     * Callers set categoryType to category before calling, so the second branch sees matching
     * values.
     */
    private fun createChildFragment(activity: Activity, category: Int): Fragment {
        return when (category) {
            1007, 10071 -> {
                ParentChildAction.getOTGFragment(activity, category)
            }

            1003, 1011, 1012 -> {
                ParentChildAction.getRecentOrLabelFragment(activity, categoryType)
            }

            else -> {
                ParentChildAction.getFragment(activity, category)
            }
        }

    }

    /**
     * Fills the child's arguments for the current categoryType. Fragment.setArguments throws once
     * the fragment's state is saved, which is why the method returns early in that case. Existing
     * arguments are reused, so earlier keys stay unless overwritten, and categories without a case
     * get only loaddata and childdisplay.
     */
    private fun updateChildFragmentBundle2(bundle: Bundle?) {
        if (secondFragment != null && secondFragment!!.isStateSaved) {
            Logger.warn(
                "MainCompainFragment",
                "updateChildFragmentBundle(), mSecondFragment is saved and return. mSecondFragment:$secondFragment"
            )
            return
        }
        val childBundle = secondFragment?.arguments ?: Bundle()
        // loaddata reflects storage permission at the time of this call.
        childBundle.putBoolean("loaddata", StoragePermissionUtil.hasStoragePermission())
        childBundle.putBoolean("childdisplay", childDisplay)
        when (categoryType) {
            1001 -> {
                childBundle.putInt("TITLE_RES_ID", R.string.text_recycle_bin)
            }

            999 -> {
                putAllFromBundle(childBundle, bundle)
            }

            1009 -> {
                putExternalStorageBundle(childBundle, bundle)
            }

            1 -> {
                putPhotosBundle(childBundle, bundle)
            }

            99 -> {
               putBucketBundle(childBundle, bundle)
            }

            2,
            4 -> {
                putMediaBundle(childBundle, bundle)
            }

            3 -> {
                putDocumentBundle(childBundle, bundle)
            }

            16 -> {
                putApkBundle(childBundle, bundle)
            }

            1012 -> {
                putLabelBundle(childBundle, bundle)
            }

            1006 -> {
                putDirectoryBundle(childBundle, bundle)
            }

            33 -> {
                putPreviewBundle(childBundle, bundle)
            }

            1007, 10071 -> {
                putOtgBundle(childBundle, bundle)
            }
            2052, 2053 -> {
                putFileDriveBundle(childBundle, bundle)
            }
            32 -> {
                putParentCategoryCount(childBundle, bundle)
            }
        }
        secondFragment?.let { it.arguments = childBundle }
    }

    /**
     * Selects a category directly: the history in categoryStack is dropped and the child is
     * normally replaced. Only a move from 10071 to 1007 adds the child with a back-stack entry
     * instead. For example, 10071 to 1007 gives replace false, and 1006 to 3 gives replace true.
     */
    private fun setCurrentChildFragment(category: Int, bundle: Bundle?) {
        // Navigation is hidden for every category except 33 and 1001 before anything else, even
        // when the category is unchanged.
        updateNavigationVisibility(category)
        // Selecting the current category again only reloads its data and keeps the stack.
        if (this.categoryType == category && secondFragment != null) {
            Logger.debug(
                "MainCompainFragment",
                "setCurrentChildFragment category $categoryType is same"
            )
            updateChildFragmentData(category, bundle)
            return
        }
        categoryStack.clear()
        val replace = this.categoryType != 10071 || category != 1007
        this.categoryType = category
        val prevFragment = secondFragment
        val activity = getActivity() ?: return
        // The new child comes from the cache or from createChildFragment. prevFragment is used
        // only to decide whether to hide a MainCategoryFragment.
        secondFragment = (if (fragmentCache[category] != null) {
            fragmentCache[category]
        } else {
            createChildFragment(activity, category)
        })
        displayChildFragment(bundle, prevFragment, replace)
    }

    /**
     * Reads the external storage path from the parent's view model first, then from the child if
     * it is a MainParentFragment. Returns null when neither has a view model.
     */
    private fun getCurrentPath(): String? {
        if (mainFragment is MainParentFragment) {
            val mainCategoryViewModel = (mainFragment as MainParentFragment).getCategoryViewModel()
            if (mainCategoryViewModel != null) {
                return mainCategoryViewModel.getExternalPath()
            }
        }
        if (secondFragment is MainParentFragment) {
            val mainCategoryViewModel = (secondFragment as MainParentFragment).getCategoryViewModel()
            if (mainCategoryViewModel != null) {
                return mainCategoryViewModel.getExternalPath()
            }
        }
        return null
    }

    /**
     * Only 1006, 1007 and 1009 report a path. Any other category, or a missing child, gives an
     * empty string.
     */
    fun getChildPath(): String {
        if (categoryType == 1006 || categoryType == 1007
            || categoryType == 1009) {
            if (secondFragment != null) {
                return ParentChildAction.getCurrentPath(secondFragment!!, categoryType)
            }
        }
        return ""
    }

    /**
     * Refreshes the current child's arguments and reloads it. needUpdateBundle false keeps the
     * arguments as they are; backPreviousFragment uses that after adjusting the arguments itself.
     */
    fun updateChildFragmentData(category: Int, bundle: Bundle?, needUpdateBundle: Boolean = true) {
        Logger.debug(
            "MainCompainFragment",
            "updateChildFragmentData -> type = $category ; needUpdateBundle = $needUpdateBundle ; bundle = $bundle"
        )
        // For 999 the check uses the stored categoryType, not the category argument. The fragment
        // under the current tag, or a new one, gets the caller's bundle as its whole arguments,
        // with the two flags added when the bundle is not null.
        if (categoryType == 999) {
            val activity = mActivity ?: return
            val fragment = childFragmentManager.findFragmentByTag(getChildFragmentTag())
                ?: ParentChildAction.getFragment(activity, categoryType)
            bundle?.putBoolean("childdisplay", childDisplay)
            bundle?.putBoolean("loaddata", StoragePermissionUtil.hasStoragePermission())
            fragment.arguments = bundle
            fragment.let {
                ParentChildAction.onResumeLoadData(it, category)
            }
        } else {
            if (needUpdateBundle) {
                updateChildFragmentBundle2(bundle)
            }
            if (secondFragment != null) {
                // Without storage permission nothing is reloaded, although the arguments were
                // still updated.
                if (StoragePermissionUtil.hasStoragePermission()) {
                    if (secondFragment is MainCategoryFragment) {
                        (secondFragment as MainCategoryFragment).reloadData()
                    } else if (secondFragment is BaseMainFragment) {
                        (secondFragment as BaseMainFragment).onResumeLoadData()
                    } else {
                        ParentChildAction.onResumeLoadData(
                            secondFragment!!,
                            category
                        )
                    }
                }
            }
        }
    }

    /**
     * Fills a new child's arguments with no caller bundle, so the defaults apply, such as the
     * external storage root for 1006.
     */
    private fun initFragment() {
        updateChildFragmentBundle2(null)
    }

    fun onChildPause() {
        if (secondFragment != null) {
            ParentChildAction.permissionSuccess(secondFragment!!, categoryType)
        }
    }

    /**
     * Same format as getFragmentTagForType, evaluated with the current categoryType; for example,
     * 1006 gives "mainf1006".
     */
    private fun getChildFragmentTag(): String {
        return "mainf$categoryType"
    }

    fun backToTop() {
        if (secondFragment != null) {
            ParentChildAction.backToTop(secondFragment!!, categoryType)
        }
    }

    /**
     * True for 1006, 1009 and 1007; 10071 is not included.
     */
    val isCategoryChildType: Boolean
        get() {
            return categoryType == 1006 ||
                categoryType == 1009 ||
                categoryType == 1007
        }

    /**
     * A MainCategoryFragment child returns false at once. Otherwise the child gets the first
     * chance to consume the press. If it does not, the fallback to the 2051 fragment returns true
     * on small screens and false elsewhere.
     */
    override fun pressBack(): Boolean {
        if (secondFragment is MainCategoryFragment) {
            return false
        }

        var result = false
        if (secondFragment != null) {
            result = ParentChildAction.pressBack(secondFragment!!, categoryType)
        }
        Logger.debug("MainCompainFragment", "pressBack second:$secondFragment result:$result")
        if (!result) {
            return backToShowCategoryFragment()
        }
        return true
    }

    /**
     * Goes one step back in the detail history. The target is the top of categoryStack if there is
     * one; otherwise the argument, or previousCategoryType when the argument is -1 or 32. Example:
     * after switchCategory(3) from 1006 the stack is [1006]. This call then sets 1006, re-links
     * "mainf1006", empties the stack and pops the "f3" entry.
     */
    fun backPreviousFragment(category: Int) {
        Logger.info(
            "MainCompainFragment",
            "backPreviousFragment category:$categoryType pre：$category prev:$previousCategoryType"
        )
        var targetCategory = category
        if (categoryStack.isNotEmpty()) {
            targetCategory = categoryStack[categoryStack.size - 1]
        } else if (targetCategory == -1 || targetCategory == 32) {
            targetCategory = previousCategoryType
        }
        this.categoryType = targetCategory
        Logger.debug(
            "MainCompainFragment",
            "backPreviousFragment categoryType: $targetCategory "
        )
        // The target must still be attached under its tag. If it is not, secondFragment becomes
        // null and no data update happens, but the back stack is still popped.
        val fragment = childFragmentManager.findFragmentByTag(
            getChildFragmentTag()
        )

        secondFragment = fragment

        if (secondFragment != null) {
            val arguments = secondFragment?.arguments
            arguments?.putBoolean("childdisplay", childDisplay)
            ParentChildAction.setIsHalfScreen(secondFragment!!, categoryType, childDisplay)
            if (categoryStack.isNotEmpty()) {
                // The top entry, which is the category now shown, is dropped.
                categoryStack.removeAt(categoryStack.size - 1)
            }
            val arguments1 = secondFragment?.arguments
            arguments1?.putBoolean("reset_toolbar", true)
            updateChildFragmentData(categoryType, secondFragment?.arguments, false)
            if (categoryType == 2051) {
                (mActivity as? MainActivity)?.onChildFragmentChanged()
            }
        }
        // popBackStack throws once the manager's state is saved, so in that case only the fields
        // change and the back stack is left as it is.
        val stateSaved = childFragmentManager.isStateSaved
        if (stateSaved) {
            Logger.info("MainCompainFragment", "backPreviousFragment fragment state is saved")
        } else {
            childFragmentManager.popBackStack()
        }
    }

    /**
     * On small screens only, brings back the fragment tagged for 2051 as the single pane. If it is
     * still attached, the back stack is popped when possible. Otherwise the current child is
     * hidden and the 2051 fragment replaces the pane with reversed slide animations. If it is not
     * attached, CategoryFragmentFactory.showCategoryFragment is asked to show it.
     */
    private fun backToShowCategoryFragment(): Boolean {
        if (UIConfigMonitor.isSmallScreen()) {
            val fragment = childFragmentManager
                .findFragmentByTag(getFragmentTagForType(2051))
            Logger.info(
                "MainCompainFragment",
                "backToShowCategoryFragment main:$fragment"
            )
            if (fragment != null && childFragmentManager.fragments.contains(fragment)) {
                if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
                    childFragmentManager.popBackStack()
                } else {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        com.oplus.filemanager.uicomponent.R.anim.coui_close_slide_enter,
                        com.oplus.filemanager.uicomponent.R.anim.coui_close_slide_exit,
                        com.oplus.filemanager.uicomponent.R.anim.coui_open_slide_enter,
                        com.oplus.filemanager.uicomponent.R.anim.coui_open_slide_exit
                    )
                    if (secondFragment != null) {
                        transaction.hide(secondFragment!!)
                    }
                    transaction.replace(
                        R.id.fragment_container_view_detail,
                        fragment,
                        getFragmentTagForType(2051)
                    ).commitAllowingStateLoss()
                }
                secondFragment = fragment
            } else {
                CategoryFragmentFactory.showCategoryFragment(this)
            }
            // After either branch the detail category is 2051, the master reference is cleared,
            // navigation is hidden and the activity is notified. A MainCategoryFragment child gets
            // both reloadData and onResumeLoadData.
            categoryType = 2051
            if (secondFragment != null && secondFragment is MainCategoryFragment) {
                (secondFragment as MainCategoryFragment).reloadData()
            }

            if (secondFragment != null && secondFragment is MainCategoryFragment) {
                (secondFragment as MainCategoryFragment).onResumeLoadData()
            }
            mainFragment = null
            updateNavigationVisibility(categoryType)
            (mActivity as? MainActivity)?.onChildFragmentChanged()
            return true
        }
        return false
    }

    /**
     * Variant for an activity in the background. Every back-stack entry is popped, then the 2051
     * fragment replaces the detail pane with no animation, or the factory shows one when none is
     * found by tag. Only reloadData runs on the result.
     */
    fun backToShowCategoryFragmentInBackground(): Boolean {
        if (UIConfigMonitor.isSmallScreen()) {
            if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
                val count = childFragmentManager.backStackEntryCount
                // Each popBackStack call queues the removal of one entry, so count calls clear the
                // stack once they are executed.
                for (i in 0 until count) {
                    childFragmentManager.popBackStack()
                }
            }
            val fragment = childFragmentManager
                .findFragmentByTag(getFragmentTagForType(2051))
            Logger.info(
                "MainCompainFragment",
                "backToShowCategoryFragmentInBackground main:$fragment"
            )
            if (fragment == null) {
                CategoryFragmentFactory.showCategoryFragment(this)
            } else {
                childFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container_view_detail,
                        fragment,
                        getFragmentTagForType(2051)
                    )
                    .commitAllowingStateLoss()
                secondFragment = fragment
            }
            categoryType = 2051
            if (secondFragment != null && secondFragment is MainCategoryFragment) {
                (secondFragment as MainCategoryFragment).reloadData()
            }

            mainFragment = null
            updateNavigationVisibility(categoryType)
            (mActivity as? MainActivity)?.onChildFragmentChanged()
            return true
        }
        return false
    }

    /**
     * Same tag format as getChildFragmentTag, but for any category; for example, 2051 gives
     * "mainf2051".
     */
    private fun getFragmentTagForType(type: Int): String {
        return "mainf$type"
    }

    /**
     * Moves to another category while keeping history. The same category only updates data, with
     * fromDetail cleared for categories that CategoryHelper.isAppCategory accepts. A different
     * category records previousCategoryType, pushes the current category unless there is no child
     * or it is 2051, and adds the new child. Example: 1006, then 3, then 16 gives stack [1006, 3]
     * and previousCategoryType 3.
     */
    fun switchCategory(category: Int, bundle: Bundle) {
        if (category == categoryType) {
            val isDialog = CategoryHelper.isAppCategory(categoryType)
            if (isDialog) {
                bundle.putBoolean("fromDetail", false)
            }
            updateChildFragmentData(category, bundle)
        } else {
            previousCategoryType = categoryType
            if (secondFragment != null &&
                categoryType != 2051
            ) {
                categoryStack.add(categoryType)
            }
            switchChildFragment(category, bundle)
        }
    }

    /**
     * Bottom padding of both containers is 0 when a category select bar is shown or there is no
     * bottom bar, and the navigation bar height otherwise. The detail container is left alone
     * while categoryType is 1001. Outside MainActivity nothing changes.
     */
    fun updateChildFragmentPadding(hasCategorySelectBar: Boolean, hasBottomBar: Boolean) {
        val activity = activity
        if (activity !is MainActivity) {
            return
        }
        if (hasCategorySelectBar || !hasBottomBar) {
            Logger.debug("MainCompainFragment", "updateChildFragmentPadding remove padding")
            if (categoryType != 1001) {
                detailContainer?.apply {
                    setPadding(paddingLeft, paddingTop, paddingRight, 0)
                }
            }
            masterContainer?.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, 0)
            }
        } else {
            Logger.debug("MainCompainFragment", "updateChildFragmentPadding add padding")
            if (categoryType != 1001) {
                detailContainer?.apply {
                    setPadding(paddingLeft, paddingTop, paddingRight, activity.getNavigationBarHeight())
                }
            }
            masterContainer?.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, activity.getNavigationBarHeight())
            }
        }
    }

    /**
     * Categories 10 and 12 on a large screen get 0; every other case gets the value computed
     * below.
     */
    fun getChildBottomPadding(category: Int): Int {
        if ((category == 10 ||
                category == 12) &&
            UIConfigMonitor.isLargeScreen()
        ) {
            return 0
        }
        return calculateChildPaddingBottom()
    }

    /**
     * With isBigTail, 1001 and 33 get no bottom padding. Other categories get the navigation bar
     * height as padding and a negative bottom margin equal to measured height plus bar height; for
     * example, 150 and 48 give -198. Otherwise the padding is set, and a margin that is already
     * negative is recomputed with the current measured height.
     */
    fun updateNavPaddingBottom(isBigTail: Boolean) {
        val mainActivity = (activity as? MainActivity) ?: return
        Logger.debug("MainCompainFragment", "updateNavPaddingBottom categoryType: " + categoryType)
        if (isBigTail) {
            if (categoryType == 1001 || categoryType == 33) {
                navigationView?.setPaddingBottom(0)
            } else {
                navigationView?.setPaddingBottom(mainActivity.getNavigationBarHeight())
                navigationView?.let {
                    // The cast requires the navigation view's layout params to be
                    // FrameLayout.LayoutParams.
                    val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                    layoutParams.bottomMargin = -it.measuredHeight - mainActivity.getNavigationBarHeight()
                    it.layoutParams = layoutParams
                }
            }
        } else {
            navigationView?.setPaddingBottom(mainActivity.getNavigationBarHeight())
            navigationView?.let {
                val layoutParams = it.layoutParams as? ViewGroup.MarginLayoutParams
                val bottomMargin = layoutParams?.bottomMargin ?: 0
                if (bottomMargin < 0) {
                    val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                    layoutParams.bottomMargin = -it.measuredHeight - mainActivity.getNavigationBarHeight()
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Bottom padding is 0 only for RECYCLE_NORMAL while both panes show; otherwise it is the
     * navigation bar height.
     */
    fun updateNavToolChildPaddingBottom(navigationType: NavigationType) {
        Logger.debug("MainCompainFragment", "updateNavToolChildPaddingBottom  type $navigationType")
        val mainActivity = ((activity as? MainActivity) ?: return)
        if (navigationType == NavigationType.RECYCLE_NORMAL && childDisplay) {
            navigationView?.setPaddingBottom(0)
        } else {
            navigationView?.setPaddingBottom(mainActivity.getNavigationBarHeight())
        }
    }

    /**
     * True in the single-pane 2051 layout, or in the two-pane layout while the sub navigation is
     * hidden or animating.
     */
    fun isChildVisibleOnly(): Boolean {
        if (!childDisplay && categoryType == 2051) {
            return true
        }
        return if (childDisplay && (!navigationController.isNavigationShown() || navigationController.isAnimating())) {
            true
        } else {
            false
        }
    }

    /**
     * Takes the screen width minus the clamped parent width when both panes are visible, or the
     * whole screen width when only the detail is, and passes it to SnapshotCache.dp2px. Width 800
     * gives parent 320 and 480; width 1000 gives 360 and 640. Returns 0 when the detail pane is
     * hidden or not yet found.
     */
    private fun calculateChildPaddingBottom(): Int {
        val isLeftVisible = masterContainer?.let {
            it.visibility == View.VISIBLE
        } ?: false
        val isRightVisible = detailContainerLayout?.let {
            it.visibility == View.VISIBLE
        } ?: false
        if (isRightVisible) {
            val screenWidth = UIConfigMonitor.getScreenWidth()
            val paddingBottom: Int
            if (isLeftVisible) {
                paddingBottom = min(360, max(280, (screenWidth * 0.4f).toInt()))
            } else {
                paddingBottom = 0
            }
            return SnapshotCache.dp2px(mActivity, screenWidth - paddingBottom)
        }
        return 0
    }

    /**
     * Looks up coordinator_layout in the child's view. Null when there is no child, no view yet or
     * no such view.
     */
    fun getCoordinatorLayout(): ViewGroup? {
        return secondFragment?.view?.findViewById<View>(Id.coordinator_layout) as? ViewGroup?
    }

    /**
     * Forwards a selected path to the child: directly to a MainCategoryFragment, otherwise through
     * ParentChildAction with the current category.
     */
    fun fromSelectPathResult(
        requestCode: Int,
        value: String?
    ) {
        Logger.debug(
            "MainCompainFragment",
            "fromSelectPathResult mSecondFragment = " + secondFragment + " mMainFragment = " + mainFragment
        )
        if (secondFragment != null) {
            if (secondFragment is MainCategoryFragment) {
                (secondFragment as MainCategoryFragment).fromSelectPathResult(requestCode, value)
            } else {
                ParentChildAction.fromSelectPathResult(
                    secondFragment!!, requestCode, value, categoryType
                )
            }
        }
    }

    /**
     * A MainParentFragment master takes priority. The child's sort popup is closed only when there
     * is no such master.
     */
    fun closeMenuWhenSelectSort() {
        val parentFragment = mainFragment as? MainParentFragment
        if (parentFragment != null) {
            parentFragment.closeSortMenu()
            return
        }
        (secondFragment as? MainCategoryFragment)?.closeSortPopup()
    }

    /**
     * Checks the given tool and hands the controller to the bottom navigation. It then shows it at
     * the detail pane's current width, or only resizes it when showAnim is false. Width 0 is used
     * while the detail layout is missing.
     */
    fun setNavigationType(navigationType: NavigationType, bottomNavAnimController: BottomNavigationAnimController?,
                          showAnim: Boolean = true) {
        val activity = getActivity() ?: return
        navigationController.setCheckedTool(navigationType, activity)
        bottomNavAnimController?.setSubNavigationTool(navigationController)
        val childWidth = detailContainerLayout?.width ?: 0
        if (showAnim) {
            bottomNavAnimController?.showToolNav(activity, childWidth)
        } else {
            bottomNavAnimController?.updateToolNavWidth(activity, childWidth)
        }
        updateNavToolChildPaddingBottom(navigationType)
    }

    /**
     * Registers a NavigationAnimCallback carrying showTab and the type, then hides the tool
     * navigation. Checking the tool and resizing are left to the callback's onFire.
     */
    fun setNavigationAnimation(navigationType: NavigationType,
                               bottomNavigationAnimController: BottomNavigationAnimController?, showTab: () -> Unit) {
        val activity = getActivity() ?: return
        bottomNavigationAnimController?.setShowTabConsumer(
            NavigationAnimCallback(
                callback = showTab,
                fragment = this,
                type = navigationType,
                activity = activity,
                controller = bottomNavigationAnimController
            )
        )
        bottomNavigationAnimController?.setSubNavigationTool(navigationController)
        bottomNavigationAnimController?.hideToolNav(activity)
    }
    /**
     * Hands the controller over and hides the tool navigation without installing a callback.
     */
    private fun prepareNavigationAnimation(
        bottomNavigationAnimController: BottomNavigationAnimController?
    ) {
        val activity = getActivity() ?: return
        bottomNavigationAnimController?.setSubNavigationTool(navigationController)
        bottomNavigationAnimController?.hideToolNav(activity)
    }

    /**
     * Resets the checked tool from categoryType: 33 and 2052/2053 map to their own types, and all
     * others to DEFAULT. The padding is always computed as for DEFAULT.
     */
    fun resetNavigation(bottomNavigationAnimController: BottomNavigationAnimController?) {
        val activity = getActivity() ?: return
        when (categoryType) {
            33 -> {
                navigationController.setCheckedTool(NavigationType.DECOMPRESS_PREVIEW, activity)
            }

            2052, 2053 -> {
                navigationController.setCheckedTool(NavigationType.FILE_DRIVE, activity)
            }

            else -> {
                navigationController.setCheckedTool(NavigationType.DEFAULT, activity)
            }
        }

        bottomNavigationAnimController?.setSubNavigationTool(navigationController)

        bottomNavigationAnimController?.showToolNav(
            activity,
            detailContainerLayout?.width ?: 0
        )
        updateNavToolChildPaddingBottom(NavigationType.DEFAULT)
    }

    /**
     * Categories 33, 1011, 2052 and 2053 also pass the remove and encrypt flags; all others pass
     * only undo and move.
     */
    private fun updateNavigationState(
        canUndo: Boolean,
        canMove: Boolean,
        canRemove: Boolean,
        canEncrypt: Boolean,
        showMix: Boolean
    ) {
        if (categoryType != 33 && categoryType != 1011 && categoryType != 2052 && categoryType != 2053) {
            navigationController.setNavigateItemEnable(canUndo, canMove)
        } else {
            navigationController.setNavigateItemEnable(canUndo, canMove, canRemove, canEncrypt)
        }
    }

    /**
     * Only ever hides: for 33 and 1001 nothing changes, and no branch shows the navigation. Does
     * nothing when detached.
     */
    fun updateNavigationVisibility(navigationTool: Int) {
        if (navigationTool != 33 &&
            navigationTool != 1001
        ) {
            navigationController.hideNavigation(getActivity() ?: return)
        }
    }

    /**
     * bindFragments runs once per view creation, after the base class's onViewCreated.
     */
    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)
        bindFragments()
    }

    /**
     * State is read before super.onCreate, so categoryType, previousCategoryType and the stack are
     * in place before the base class runs. Stack entries that are missing or not positive are
     * dropped; for example, a saved -1 is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            categoryType = savedInstanceState.getInt(
                "key_category_type",
                1006
            )
            previousCategoryType = savedInstanceState.getInt("key_previous_category_type", -1)
            val size = savedInstanceState.getInt("key_list_category_type_size", 0)
            if (size > 0) {
                for (i in 0 until size) {
                    val key = "key_list_category_type$i"
                    val category = savedInstanceState.getInt(key, -1)
                    if (category > 0) {
                        categoryStack.add(category)
                    }
                }
            }
            savedState = savedInstanceState
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Drops the cache and the history and removes any pending full-file load before the base class
     * is destroyed.
     */
    override fun onDestroy() {
        fragmentCache.clear()
        categoryStack.clear()
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Consumer created by setNavigationAnimation. It holds the fragment, activity and controller
     * it was given until it fires.
     */
    class NavigationAnimCallback(
        private val callback: () -> Unit, // 可调用目标

        // 引用根Fragment，用于获取SubNavigationController
        private val fragment: MainCompainFragment,

        // 引用当前处理的type
        private val type: NavigationType,

        // 引用宿主Activity
        private val activity: FragmentActivity,

        // 引用动画控制器自身
        private val controller: BottomNavigationAnimController,
    ) : BottomNavigationAnimController.OneShotConsumer() {

        /**
         * The boolean argument is not read; the three steps run in the same order on every call.
         */
        override fun onFire(t: Boolean) {

            // 1. 触发回调
            callback()

            // 2. 调用SubNavigationController#setCheckedTool
            val subNavController = fragment.navigationController
            subNavController.setCheckedTool(type, activity)

            // 3. 调用动画控制器的方法，更新SubNavigationTool的宽度
            controller.updateToolNavWidth(activity, 0)
        }
    }
}
