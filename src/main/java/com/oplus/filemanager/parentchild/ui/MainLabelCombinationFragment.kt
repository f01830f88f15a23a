/*
 * Hosts the label page, switching between a split layout and a single pane according to
 * UIConfigMonitor's screen state. In the split layout a label column sits beside the file list of
 * the chosen label; the single pane shows one child at a time. Child fragments are found or
 * created by tag in childFragmentManager and kept in fields, while categoryType records the
 * current page and is saved across recreation so restoreFragments can look up the matching tag.
 * Three NavigationControllers drive the bottom bars, and startNavAnimation and endNavAnimation
 * keep four shown flags in step with them. Pages opened through openCategory are pushed on the
 * back stack as extraFragment and get menu, back and path events before the label panes.
 */
package com.oplus.filemanager.parentchild.ui

import app.fold.FoldConfig
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModel as m0_2
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.AppContext
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import app.navigation.NavigationGate
import app.animation.CategoryHelper
import com.velvatra.common.utils.DensityUtil as SnapshotCache
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StoragePermissionUtil
import com.velvatra.common.view.NavigationView
import com.oplus.filemanager.action.CloudDriveAction
import com.oplus.filemanager.action.ParentChildAction
import com.oplus.filemanager.filelabel.list.LabelFileListFragment
import com.oplus.filemanager.filelabel.ui.MainFileLabelFragment
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.view.BottomNavigationAnimController
import res.R
import app.fold.ScreenSizeEvent as LogUtil

class MainLabelCombinationFragment : BaseMainFragment() {
    /**
     * True when the screen state is neither 2 nor 3, so one pane shows at a time;
     * checkIsShowSingle sets it, and the layout, bar and back methods branch on it.
     */
    private var isShowSingle: Boolean = false
    /**
     * Set when startNavAnimation shows the label column's bar and cleared by endNavAnimation or a
     * screen switch, so each bar is shown or hidden once per change.
     */
    private var isCombinationShown: Boolean = false
    /**
     * Same as isCombinationShown, for the bar of the single label list.
     */
    private var isSingleShown: Boolean = false
    /**
     * Same as isCombinationShown, for the file list's bar while it is in selection mode.
     */
    private var isFileListShown: Boolean = false
    /**
     * Fallback flag set when startNavAnimation matches no pane; the child bar is then shown and
     * updateNavigationStates drives it from its enable argument.
     */
    private var isDetailShown: Boolean = false
    /**
     * Page of another category created by openCategory; while set, it takes menu, navigation, back
     * and path events ahead of the label panes.
     */
    private var extraFragment: Fragment? = null
    private var parentNavView: NavigationView? = null
    private var childNavView: NavigationView? = null
    private var detailNavView: NavigationView? = null
    private var filesContainer: FragmentContainerView? = null
    private var masterContainer: FragmentContainerView? = null

    override fun getLayoutResId(): Int {
        return R.layout.main_label_combination_fragment
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initializeView() {
        combinationFragment?.initializeView()
        singleFragment?.initializeView()
    }

    private var singleFragment: MainFileLabelFragment? = null
    private var combinationFragment: MainFileLabelFragment? = null
    private var fileListFragment: LabelFileListFragment? = null
    private var masterContainerLayout: FrameLayout? = null
    private var detailContainerLayout: FrameLayout? = null
    private var dividerLine: View? = null
    private var guideLine: Guideline? = null
    /**
     * Current page kind. getFragmentTag maps 1011 to the single list's tag and 1012 to the file
     * list's tag; openCategory may store other values.
     */
    private var categoryType: Int = 1012

    /**
     * Category held before the last openCategory, restored by backPreviousFragment when it is
     * passed -1; stays -1 until openCategory runs.
     */
    private var previousCategoryType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the saved page kind is already in place when the base
        // class runs; it falls back to 1012 when the key is absent.
        savedInstanceState?.let {
            categoryType = it.getInt(KEY_CATEGORY_TYPE, 1012)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // checkIsShowSingle must run first, because restoreFragments branches on isShowSingle.
        checkIsShowSingle()
        restoreFragments(savedInstanceState)
    }

    override fun initView(view: View) {
        masterContainerLayout = view.findViewById(R.id.fragment_container_view_master_container)
        detailContainerLayout = view.findViewById(R.id.fragment_container_view_detail_container)
        dividerLine = view.findViewById(R.id.divider_line)
        guideLine = view.findViewById(R.id.guide_line)
        parentNavView = view.findViewById(R.id.navigation_tool_for_parent_label)
        childNavView = view.findViewById(R.id.navigation_tool_for_child_label)
        detailNavView = view.findViewById(R.id.navigation_tool_for_detail_label)
        filesContainer = view.findViewById(R.id.fragment_container_view_files)
        masterContainer = view.findViewById(R.id.fragment_container_view_master)
        // MainActivity is told only after every view field above is set, so callbacks from it find
        // the containers and bars.
        val activity = activity as? MainActivity
        activity?.onLabelFragmentViewInit()
    }

    /**
     * Picks the layout and attaches child fragments. After recreation it re-finds fragments by
     * tag; on a fresh start it creates them. In single mode the detail pane fills the screen and
     * the method returns early.
     */
    private fun restoreFragments(savedInstanceState: Bundle?) {
        if (isShowSingle) {
            showDetailFullScreen()
            if (savedInstanceState != null) {
                // The saved categoryType decides which tag to re-find: 1012 means the file list
                // was on top, any other value means the single label list.
                if (categoryType == 1012) {
                    fileListFragment =
                        childFragmentManager.findFragmentByTag(FRAGMENT_CATEGORY_LABEL) as? LabelFileListFragment
                } else {
                    singleFragment =
                        childFragmentManager.findFragmentByTag(SINGLE_COMBINATION_FRAGMENT) as? MainFileLabelFragment
                }
                (mActivity as? MainActivity)?.onLabelPageChanged()
            } else {
                // A fresh single-mode start always opens on the label list, whatever categoryType
                // held.
                categoryType = 1011
                initSingleFragment()
            }
            return
        }

        showSplitLayout()

        if (savedInstanceState != null) {
            fileListFragment =
                childFragmentManager.findFragmentByTag(FRAGMENT_CATEGORY_LABEL) as? LabelFileListFragment
            combinationFragment =
                childFragmentManager.findFragmentByTag(COMBINATION_FRAGMENT) as? MainFileLabelFragment
            // A recreated split layout whose combination fragment is gone, for example after a
            // switch from single mode, is rebuilt by resetToCombination.
            if (combinationFragment == null) {
                resetToCombination()
            }
        } else {
            categoryType = 1012
            initCombinationFragment()
            initLabelFileFragment()
            // A selected label opens its files in the detail pane; with no selection the detail
            // pane stays hidden and the label column is all that shows.
            val selectLabel = combinationFragment?.getSelectedLabel()
            if (selectLabel == null) {
                detailContainerLayout?.visibility = View.GONE
            } else {
                openLabelFileList(selectLabel.labelEntity.labelName, selectLabel.labelEntity.entityId)
            }
        }
    }

    /**
     * Reads the screen state now; switchFragment calls this again so the flag follows screen
     * changes.
     */
    private fun checkIsShowSingle() {
        val windowType = UIConfigMonitor.currentScreenState()
        // Window types 2 and 3 use the split master/detail layout
        isShowSingle = windowType != 2 && windowType != 3
        Logger.debug(TAG, "checkIsShowSingle isShowSingle:$isShowSingle ")
    }

    private fun initSingleFragment(animate: Boolean = false) {
        // Reuses a fragment already under the tag, so a restored instance is not doubled; only a
        // new one gets arguments.
        val fragment = childFragmentManager.findFragmentByTag(SINGLE_COMBINATION_FRAGMENT)
            ?: MainFileLabelFragment().apply {
                arguments = Bundle().apply {
                    // childdisplay is true only in the split layout, where the list sits beside
                    // the files.
                    putBoolean("childdisplay", !isShowSingle)
                }
            }
        singleFragment = fragment as? MainFileLabelFragment
        // replace removes whatever occupies the files container, including a file list, and adds
        // no back stack entry.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view_files, singleFragment!!, SINGLE_COMBINATION_FRAGMENT)
            .commit()
    }

    /**
     * Same pattern as initSingleFragment, but for the master container, which exists only in the
     * split layout.
     */
    private fun initCombinationFragment(animate: Boolean = false) {
        val fragment = childFragmentManager.findFragmentByTag(COMBINATION_FRAGMENT)
            ?: MainFileLabelFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("childdisplay", !isShowSingle)
                }
            }
        combinationFragment = fragment as? MainFileLabelFragment
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view_master, combinationFragment!!, COMBINATION_FRAGMENT)
            .commit()
    }

    private fun initLabelFileFragment(animate: Boolean = true) {
        val fragment = (childFragmentManager.findFragmentByTag(FRAGMENT_CATEGORY_LABEL) as? LabelFileListFragment)
            ?: LabelFileListFragment().apply {
                arguments = Bundle().apply {
                    // loaddata reflects the storage permission at creation time; a fragment reused
                    // by tag keeps its old arguments.
                    putBoolean("loaddata", StoragePermissionUtil.hasStoragePermission())
                    putBoolean("childdisplay", !isShowSingle)
                }
            }
        fileListFragment = fragment
        showFragment(fragment, animate)
    }

    /**
     * Two paths. With animate true it plainly replaces the files container and adds no back stack
     * entry. Otherwise it slides the fragment in over the container and records the change on the
     * back stack, so back pops it off.
     */
    private fun showFragment(fragment: Fragment, animate: Boolean) {
        if (animate) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view_files, fragment, getFragmentTag(categoryType))
                .commit()
        } else {
            val transaction = childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.coui_open_slide_enter,
                    R.anim.coui_open_slide_exit,
                    R.anim.coui_close_slide_enter,
                    R.anim.coui_close_slide_exit
                )
            // In single mode the label list is hidden rather than removed, so popping the back
            // stack brings it back.
            if (isShowSingle && singleFragment != null) {
                Logger.debug(TAG, "initLabelFileFragment hide 子级标签界面")
                transaction.hide(singleFragment!!)
            }
            // An already added fragment gets no transaction at all, so the animations and back
            // stack entry are only used the first time.
            if (!fragment.isAdded) {
                transaction.add(
                    R.id.fragment_container_view_files,
                    fragment, getFragmentTag(categoryType)
                )
                    .addToBackStack(getFragmentTag(categoryType))
                    .commit()
            }
        }
    }

    /**
     * Points the detail pane at a label. Any open category page is dropped first; a labelId of 0
     * empties the pane, while any other id fills the file list's arguments and reloads it.
     */
    fun openLabelFileList(title: String, labelId: Long) {
        if (extraFragment != null) {
            extraFragment = null
            categoryType = 1012
            // Popping after the state is saved is not allowed by FragmentManager, so the stack is
            // left as is in that case. popBackStack is queued, so the loop queues one pop per
            // entry.
            if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
                for (i in 0 until childFragmentManager.backStackEntryCount) {
                    childFragmentManager.popBackStack()
                }
            }
            fileListFragment = null
        }
        if (labelId == 0L) {
            detailContainerLayout?.visibility = View.GONE
            if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
                for (i in 0 until childFragmentManager.backStackEntryCount) {
                    childFragmentManager.popBackStack()
                }
            }
            extraFragment = null
            fileListFragment = null
            // A single-mode page keeps 1011; every other kind falls back to 1012.
            if (categoryType != 1011) {
                categoryType = 1012
            }
        } else {
            detailContainerLayout?.visibility = View.VISIBLE
            // The file list may have been dropped above or by a layout switch, so it is created
            // again before use.
            if (fileListFragment == null) {
                initLabelFileFragment()
            }
            // The new title and id go into the fragment's existing arguments bundle, so a fragment
            // without arguments gets neither.
            fileListFragment?.arguments?.let {
                it.putString("P_TITLE", title)
                it.putLong("labelId", labelId)
            }
            fileListFragment?.onResumeLoadData()
        }
    }

    /**
     * Shows one bottom bar per call, checked in order: label column in selection, single list in
     * selection, file list in selection, then the detail fallback. Each flag stops the same bar
     * from being shown twice.
     */
    fun startNavAnimation(controller: BottomNavigationAnimController?) {
        // Nothing happens before the fragment is attached.
        val activity = activity ?: return
        if (combinationFragment?.isNeedRefresh() == true && !isCombinationShown) {
            isCombinationShown = true
            controller?.setSubNavigationTool(parentNavController)
            // In single mode the label column's bar only has its width updated, while the single
            // list's bar is shown; in the split layout it is the other way round.
            if (isShowSingle) {
                controller?.updateToolNavWidth(activity, masterContainerLayout?.width ?: 0)
            } else {
                controller?.showToolNav(activity, masterContainerLayout?.width ?: 0)
            }
        } else if (singleFragment?.isNeedRefresh() == true && !isSingleShown) {
            isSingleShown = true
            controller?.setSubNavigationTool(detailNavController)
            if (isShowSingle) {
                controller?.showToolNav(activity, detailContainerLayout?.width ?: 0)
            } else {
                controller?.updateToolNavWidth(activity, detailContainerLayout?.width ?: 0)
            }
        } else if (fileListFragment?.isSelectionMode() == true && !isFileListShown) {
            isFileListShown = true
            controller?.setSubNavigationTool(childNavController)
            controller?.showToolNav(activity, detailContainerLayout?.width ?: 0)
            // The label column's bottom padding is updated to match.
            updateCombinationBottomPadding()
        } else if (!isDetailShown) {
            isDetailShown = true
            controller?.setSubNavigationTool(childNavController)
            controller?.showToolNav(activity, detailContainerLayout?.width ?: 0)
        }
    }

    /**
     * Hides every bar whose pane has left selection mode. Unlike startNavAnimation, these checks
     * are independent, so several bars can close in one call.
     */
    fun endNavAnimation(controller: BottomNavigationAnimController?) {
        val activity = mActivity ?: return
        // isNeedRefresh false with the flag still set means the column has left selection since
        // its bar was shown.
        if (combinationFragment?.isNeedRefresh() == false && isCombinationShown) {
            isCombinationShown = false
            controller?.setSubNavigationTool(parentNavController)
            if (isShowSingle) {
                controller?.updateActivity(activity)
            } else {
                controller?.hideToolNav(activity)
            }
        }
        if (singleFragment?.isNeedRefresh() == false && isSingleShown) {
            isSingleShown = false
            controller?.setSubNavigationTool(detailNavController)
            if (isShowSingle) {
                controller?.hideToolNav(activity)
            } else {
                controller?.updateActivity(activity)
            }
        }
        if (fileListFragment?.isSelectionMode() == false && isFileListShown) {
            isFileListShown = false
            controller?.setSubNavigationTool(childNavController)
            controller?.hideToolNav(activity)
        }
        // The fallback bar is always hidden here, with no condition on a pane.
        if (isDetailShown) {
            isDetailShown = false
            controller?.setSubNavigationTool(childNavController)
            controller?.hideToolNav(activity)
        }
        // Nav padding is reset only when neither the label column's bar nor the file list's bar is
        // still up.
        if (!isCombinationShown && !isFileListShown) {
            updateNavPaddingBottom(true)
        }
    }

    /**
     * Applies only to the split layout: while the value is View.VISIBLE the label column takes the
     * whole width, otherwise both panes show. The label column gets the same value.
     */
    override fun setPermissionEmptyVisible(isPermissionGranted: Int) {
        super.setPermissionEmptyVisible(isPermissionGranted)

        if (!isShowSingle) {
            if (isPermissionGranted == View.VISIBLE) {
                showMasterFullScreen()
            } else {
                showSplitLayout()
            }
            combinationFragment?.setPermissionEmptyVisible(isPermissionGranted)
        }
    }

    /**
     * Lays the panes out again for the current mode: with both panes, the label list takes the
     * whole width while the permission empty view shows. A single pane stays as the page flow left it.
     */
    private fun refreshLayout() {
        if (isShowSingle) return
        if (isShowPermissionEmptyView) showMasterFullScreen() else showSplitLayout()
    }

    /**
     * The guideline at 0 and the master gone give the detail pane the full width; used for every
     * single-mode page.
     */
    private fun showDetailFullScreen() {
        masterContainerLayout?.visibility = View.GONE
        detailContainerLayout?.visibility = View.VISIBLE
        detailContainerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        setGuidePercent(0f)
        dividerLine?.visibility = View.GONE
    }

    /**
     * The guideline at 1 hands the whole width to the label column, for example while the
     * permission empty view shows.
     */
    private fun showMasterFullScreen() {
        masterContainerLayout?.visibility = View.VISIBLE
        detailContainerLayout?.visibility = View.GONE
        masterContainerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        setGuidePercent(1.0f)
        dividerLine?.visibility = View.GONE
    }

    private fun showSplitLayout() {
        masterContainerLayout?.visibility = View.VISIBLE
        detailContainerLayout?.visibility = View.VISIBLE
        dividerLine?.visibility = View.VISIBLE
        // A width of 0 inside the ConstraintLayout lets the constraints, and so the guideline set
        // below, size both panes.
        detailContainerLayout?.layoutParams?.width = 0
        masterContainerLayout?.layoutParams?.width = 0
        // The panes share the window width less the side pane's beside them, e.g. 600 gives 240,
        // below 280, so the percent is 280/600 ≈ 0.47. 1000 gives 400, above 360, so the percent
        // is 0.36. 800 gives 320, so 0.4 is used.
        val totalWidth = panesWidth()
        // The master panel takes 40% of that width, kept between 280 and 360
        val leftWidth = (totalWidth * 0.4f).toInt()

        if (leftWidth < 280) {
            val percent = 280f / totalWidth
            setGuidePercent(percent)
        } else if (leftWidth > 360) {
            val percent = 360f / totalWidth
            setGuidePercent(percent)
        } else {
            setGuidePercent(0.4f)
        }
    }

    /** The width in dp the label column and the files share: the window's less the side pane's. */
    private fun panesWidth(): Int {
        // getResultCode(false) is taken as a pixel width and turned into dp; without a
        // MainActivity it counts as 0.
        val sidePane = (mActivity as? MainActivity)?.getResultCode(false) ?: 0
        return UIConfigMonitor.getWindowWidth() - app.animation.DisplayUtils.pxToDp(requireContext(), sidePane)
    }

    /** The label column's width in dp beside the files, as showSplitLayout sets it. */
    fun labelColumnWidth(): Int = (panesWidth() * 0.4f).toInt().coerceIn(280, 360)

    /**
     * Restores the split layout after single mode. A single-mode 1011 becomes 1012, the label
     * column and detail pane are rebuilt, and the single list's open bar is closed. Its reference
     * is then dropped, so later events skip it.
     */
    private fun resetToCombination() {
        if (categoryType == 1011) {
            categoryType = 1012
        }
        showSplitLayout()
        ensureCombinationFragment()
        updateDetailPane()
        // The bar is hidden and the flag cleared together, so startNavAnimation can show a bar
        // again later.
        if (isSingleShown) {
            activity?.let {
                detailNavController.hideNavigation(it)
            }
            singleFragment?.setNeedRefresh(false)
            isSingleShown = false
        }
        singleFragment = null
    }

    /**
     * Creates the label column only when missing, so an existing one keeps its selection.
     */
    private fun ensureCombinationFragment() {
        if (combinationFragment != null) return
        initCombinationFragment()
    }

    /**
     * Takes the selection from the label column, or else from the single list, so a label chosen
     * in single mode stays open after the switch.
     */
    private fun updateDetailPane() {
        val selectLabel = combinationFragment?.getSelectedLabel()
            ?: singleFragment?.getSelectedLabel()
        if (selectLabel == null) {
            detailContainerLayout?.visibility = View.GONE
            if (fileListFragment == null) {
                initLabelFileFragment()
            }
            return
        }

        // An existing file list keeps its current label and is not reopened.
        if (fileListFragment != null) {
            return
        }
        initLabelFileFragment()
        openLabelFileList(selectLabel.labelEntity.labelName, selectLabel.labelEntity.entityId)
    }

    override fun onResumeLoadData() {
        Logger.debug(TAG, "onResumeLoadData")
        // Children reload only with storage permission, but the layout is refreshed either way so
        // the empty view or the split shows correctly.
        if (StoragePermissionUtil.hasStoragePermission()) {
            singleFragment?.onResumeLoadData()
            combinationFragment?.onResumeLoadData()
            fileListFragment?.onResumeLoadData()
        }
        refreshLayout()
    }

    fun onReleaseResources() {
    }

    override fun startObserve() {
    }

    private fun updateCombinationBottomPadding() {
        combinationFragment?.updateBottomPadding()
    }

    /**
     * Brings back the add button on both label lists.
     */
    fun resetFragments() {
        singleFragment?.showAddFab()
        combinationFragment?.showAddFab()
    }

    /**
     * Hides the add button on both label lists; a missing list is skipped.
     */
    fun updateFragmentLayouts() {
        singleFragment?.hideAddFab()
        combinationFragment?.hideAddFab()
    }

    /**
     * Reacts to a screen size change. State 3 rebuilds the split layout. State 4 moves to one pane
     * and, unless the page is the single list, closes the label bars and leaves selection. Other
     * states only log.
     */
    private fun switchFragment() {
        checkIsShowSingle()
        when (UIConfigMonitor.currentScreenState()) {
            3 -> {
                Logger.info(TAG, "switchFragment \u5c0f\u5c4f\u5207\u6362\u5927\u5c4f")
                resetToCombination()
            }

            4 -> {
                Logger.info(TAG, "switchFragment 大屏切换小屏 $isShowPermissionEmptyView")
                if (!isShowPermissionEmptyView) {
                    showDetailFullScreen()
                    // With no labels to show beside the files, the single list is created and the
                    // file list reference dropped, so the page falls back to the label list.
                    if (combinationFragment?.isLabelListEmpty() == true) {
                        if (singleFragment == null) {
                            initSingleFragment()
                        }
                        fileListFragment = null
                    }
                }
                val mainActivity = activity as? MainActivity
                // MainActivity can ask for the single label list explicitly; resetToSingleLabel
                // then sets categoryType to 1011, which ends the method below.
                if (mainActivity?.needResetLabelPage() == true) {
                    resetToSingleLabel()
                }
                // The single list's own bars are left alone when it is already the current page.
                if (categoryType == 1011) {
                    Logger.debug(TAG, "switchFragment current is label fragment")
                    return
                }
                if (isSingleShown) {
                    activity?.let {
                        detailNavController.hideNavigation(it)
                    }
                    isSingleShown = false
                    // pressBack makes the pane leave selection mode; the menu listener is cleared
                    // so the hidden bar no longer calls back.
                    singleFragment?.pressBack()
                    detailNavController.setMenuClickListener(null)
                }
                if (isCombinationShown) {
                    activity?.let {
                        parentNavController.hideNavigation(it)
                    }
                    isCombinationShown = false
                    combinationFragment?.pressBack()
                    parentNavController.setMenuClickListener(null)
                }
            }

            else -> {
                Logger.info(TAG, "switchFragment")
            }
        }
    }

    /**
     * Clears the back stack, when allowed, and shows the single label list in the files container
     * with fresh data.
     */
    private fun resetToSingleLabel() {
        if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
            for (i in 0 until childFragmentManager.backStackEntryCount) {
                childFragmentManager.popBackStack()
            }
        }
        initSingleFragment()
        categoryType = 1011
        fileListFragment = null
        singleFragment?.onResumeLoadData()
        (mActivity as? MainActivity)?.onLabelPageChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so onCreate and restoreFragments pick the right tag after recreation.
        outState.putInt(KEY_CATEGORY_TYPE, categoryType)
        super.onSaveInstanceState(outState)
    }

    /**
     * Every present child adds its items, and a category page adds its own through
     * ParentChildAction.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        singleFragment?.onCreateOptionsMenu(menu, inflater)
        combinationFragment?.onCreateOptionsMenu(menu, inflater)
        fileListFragment?.onCreateOptionsMenu(menu, inflater)
        extraFragment?.let {
            ParentChildAction.onCreateOptionsMenu(it, menu, inflater, categoryType)
        }
    }

    /**
     * Routes a bar item to one handler. A category page takes everything. Otherwise the single
     * list or the label column gets an item only if its controller owns it; the file list takes
     * the rest, and with none present the item is not consumed.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (extraFragment != null) {
            return ParentChildAction.onNavigationItemSelected(
                extraFragment!!,
                item,
                categoryType
            )
        }
        if (singleFragment != null && detailNavController.isOwnMenuItem(item)) {
            return singleFragment?.onNavigationItemSelected(item) ?: false
        }
        if (combinationFragment != null && parentNavController.isOwnMenuItem(item)) {
            return combinationFragment?.onNavigationItemSelected(item) ?: false
        }
        if (fileListFragment != null) {
            return fileListFragment?.onNavigationItemSelected(item) ?: false
        }
        return false
    }

    /**
     * Position is a fraction of the width; a missing guideline is skipped.
     */
    fun setGuidePercent(percent: Float) {
        Logger.debug(TAG, "setGuideLinePercent $percent")
        guideLine?.setGuidelinePercent(percent)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)

        // switchFragment runs once for each LogUtil entry, so a list holding two runs it twice.
        for (info in configList) {
            if (info is LogUtil) {
                switchFragment()
            }
        }

        // Children get the new pane mode after switchFragment has updated isShowSingle.
        singleFragment?.let {
            it.setChildDisplay(!isShowSingle)
            it.onUIConfigChanged(configList)
        }
        combinationFragment?.let {
            it.setChildDisplay(!isShowSingle)
            it.onUIConfigChanged(configList)
        }
        // The file list is editable only in the split layout.
        fileListFragment?.let {
            it.setEditable(!isShowSingle)
            it.onUIConfigChanged(configList)
        }
        refreshLayout()
    }

    /**
     * Sends the file list back to the top through ParentChildAction; nothing happens without a
     * file list.
     */
    fun dispatchListAction() {
        fileListFragment?.let { fragment ->
            ParentChildAction.backToTop(fragment, categoryType)
        }
    }

    /**
     * Both containers get bottom padding the height of the taskbar only when the main nav is
     * hidden and a taskbar is shown; otherwise the padding is 0.
     */
    fun updateChildFragmentPadding(isMainNavShow: Boolean, showTaskBar: Boolean) {
        Logger.debug(TAG, "updateChildFragmentPadding isMainNavShow $isMainNavShow , showTaskBar  $showTaskBar")
        val activity = activity as? MainActivity ?: return
        if (!isMainNavShow && showTaskBar) {
            masterContainer?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, activity.getTaskBarHeight())
            }
            filesContainer?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, activity.getTaskBarHeight())
            }
        } else {
            masterContainer?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
            }
            filesContainer?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
            }
        }
    }

    /**
     * Applies the same taskbar padding and margin rule to the three bars.
     */
    private fun updateNavPaddingBottom(isMainNavShow: Boolean) {
        Logger.debug(TAG, "updateNavPaddingBottom mainNavShow $isMainNavShow")
        updateNavPadding(parentNavView, isMainNavShow)
        updateNavPadding(childNavView, isMainNavShow)
        updateNavPadding(detailNavView, isMainNavShow)
    }

    /**
     * Pads the bar by the taskbar height. When the main nav shows, the bar is pushed below the
     * screen; otherwise its margin is only reset if it is already negative.
     */
    private fun updateNavPadding(navView: NavigationView?, mainNavShow: Boolean) {
        val activity = activity as? MainActivity ?: return
        navView?.applyBottomPadding(activity.getTaskBarHeight())
        if (mainNavShow) {
            navView?.let {
                val params = it.layoutParams as FrameLayout.LayoutParams
                // The margin equals the bar's measured height plus the taskbar; for example 56 and
                // 48 px give -104, which moves the bar fully out of view.
                params.bottomMargin = -it.measuredHeight - activity.getTaskBarHeight()
                it.layoutParams = params
            }
        } else {
            navView?.let {
                val params = it.layoutParams as? ViewGroup.MarginLayoutParams
                if ((params?.bottomMargin ?: 0) < 0) {
                    val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                    layoutParams.bottomMargin = -it.measuredHeight - activity.getTaskBarHeight()
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Only a category page handles these items: a BaseMainFragment page handles them itself, any
     * other page goes through ParentChildAction.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        extraFragment?.let {
            if (it is BaseMainFragment) {
                return it.onMenuItemSelected(item)
            } else {
                return ParentChildAction.onMenuItemSelected(it, item, categoryType)
            }
        }
        return false
    }

    /**
     * Back goes first to the file list, then the label column, then the single list, then a
     * category page. In single mode on the file list page, it finally returns to the label list
     * and is consumed.
     */
    override fun pressBack(): Boolean {
        if (fileListFragment?.pressBack() == true) {
            return true
        }
        if (combinationFragment?.pressBack() == true) {
            return true
        }
        if (singleFragment?.pressBack() == true) {
            return true
        }
        extraFragment?.let {
            if (ParentChildAction.pressBack(it, categoryType)) {
                return true
            }
        }
        if (isShowSingle && categoryType == 1012) {
            popToSingleLabel()
            return true
        }
        return false
    }

    /**
     * Leaves the single-mode file list. A pop removes the entry that showFragment added and brings
     * back the hidden label list; when no pop is possible, the list is created again.
     */
    private fun popToSingleLabel() {
        if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
            childFragmentManager.popBackStack()
            singleFragment =
                childFragmentManager.findFragmentByTag(SINGLE_COMBINATION_FRAGMENT) as? MainFileLabelFragment
        } else {
            initSingleFragment()
        }

        categoryType = 1011
        fileListFragment = null
        singleFragment?.onResumeLoadData()
        (mActivity as? MainActivity)?.onLabelPageChanged()
    }

    override fun getRecyclerView(): RecyclerView? {
        return null
    }

    override fun getViewModel(): m0_2? {
        return null
    }

    /**
     * Only categories 1006, 1007 and 1009 report a path, taken from the category page; every other
     * case returns an empty string.
     */
    fun refreshCategoryData(): String {
        if (categoryType == 1006 ||
            categoryType == 1007 ||
            categoryType == 1009
        ) {
            return extraFragment?.let {
                ParentChildAction.getCurrentPath(it, categoryType)
            } ?: ""
        }
        return ""
    }

    fun openCategory(nextCategory: Int, extBundle: Bundle) {
        // Any other category is ignored, and categoryType stays unchanged.
        if (CategoryHelper.isAppCategory(nextCategory) || nextCategory == 33) {
            // The old value is kept so backPreviousFragment(-1) can restore it.
            previousCategoryType = categoryType
            categoryType = nextCategory
            activity?.let { activity ->
                extraFragment = ParentChildAction.getFragment(activity, categoryType)
                extraFragment?.let { fragment ->
                    fragment.arguments = Bundle()
                        .apply {
                            putBoolean("loaddata", StoragePermissionUtil.hasStoragePermission())
                            putBoolean("childdisplay", !isShowSingle)
                        }
                        .apply {
                            // Caller values are added after the base flags, so they extend the
                            // arguments.
                            fillCategoryArguments(this, extBundle)
                        }
                    showFragment(fragment, false)
                }
            }
        }
    }

    /**
     * Copies the extras one category needs from the caller's bundle into the new page's arguments.
     * A null bundle adds nothing more.
     */
    private fun fillCategoryArguments(
        arguments: Bundle,
        extraBundle: Bundle?
    ) {
        if (extraBundle == null) return
        // fromDetail is copied for every category before the per-category branch.
        arguments.putBoolean("fromDetail", extraBundle.getBoolean("fromDetail"))
        when (categoryType) {
            1006 -> {
                arguments.putString(
                    "CurrentDir",
                    extraBundle.getString("CurrentDir")
                )
            }

            1007 -> {
                var pathList = extraBundle.getStringArrayList("P_PATH_LIST")
                // A missing or empty list returns with only fromDetail set.
                if (pathList.isNullOrEmpty()) return

                // Two or more paths are passed as a list; exactly one is passed as the current
                // dir. For example, ["a", "b"] gives P_PATH_LIST, while ["a"] gives CurrentDir
                // "a".
                if (pathList.size > 1) {
                    arguments.putStringArrayList("P_PATH_LIST", pathList)
                    arguments.putString(
                        "P_TITLE",
                        AppContext.getContext().getString(R.string.storage_otg)
                    )
                } else {
                    arguments.putString(
                        "CurrentDir",
                        pathList[0]
                    )
                    arguments.putString(
                        "P_TITLE",
                        AppContext.getContext().getString(R.string.storage_otg)
                    )
                }
            }

            1009 -> {
                arguments.putString("CurrentDir", extraBundle.getString("CurrentDir"))
                arguments.putString("TITLE", getString(R.string.storage_external))
            }

            33 -> {
                arguments.putBoolean("P_INIT_LOAD", true)
                arguments.putString("CurrentDir", extraBundle.getString("CurrentDir"))
                arguments.putString("p_preview_root_title", extraBundle.getString("p_preview_root_title"))
            }

            else -> {
                arguments.putString("CurrentDir", extraBundle.getString("CurrentDir"))
            }
        }
    }

    /**
     * Passes a chosen path to one receiver. A category page takes it alone. Otherwise the single
     * list and the file list both get it; the label column gets it only when neither exists.
     */
    fun dispatchFragmentEvent(requestCode: Int, path: String?) {
        extraFragment?.let { fragment ->
            ParentChildAction.fromSelectPathResult(fragment, requestCode, path, categoryType)
        } ?: run {
            singleFragment?.onSelectPathResult(requestCode, path)
            fileListFragment?.onSelectPathResult(requestCode, path)
            if (singleFragment == null && fileListFragment == null) {
                combinationFragment?.onSelectPathResult(requestCode, path)
            }
        }
    }

    /**
     * Tags match the companion constants for 1011 and 1012; others are built from the number, for
     * example 1006 gives "label1006".
     */
    private fun getFragmentTag(type: Int): String {
        return when (type) {
            1011 -> SINGLE_COMBINATION_FRAGMENT
            1012 -> FRAGMENT_CATEGORY_LABEL
            else -> "label$type"
        }
    }

    fun refreshFileList() {
        fileListFragment?.refreshData()
    }

    /**
     * Returns from a category page: -1 restores the category saved by openCategory, and any other
     * value is used as given. Then one back stack entry is popped.
     */
    fun backPreviousFragment(categoryType: Int) {
        this.categoryType = if (categoryType == -1) {
            previousCategoryType
        } else {
            categoryType
        }
        extraFragment = null
        if (childFragmentManager.isStateSaved) {
            Logger.info(TAG, "backPreviousFragment fragment state is saved")
        } else {
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Returns, in px, the width of the detail pane. The label column counts only when it is
     * visible, kept to 40% and between 280 and 360 dp, as in showSplitLayout, but from the full
     * window width.
     */
    fun calculateDetailPadding(): Int {
        val floatingWindowMasterVisible = masterContainerLayout?.visibility == View.VISIBLE
        val floatingWindowDetailVisible = detailContainerLayout?.visibility == View.VISIBLE
        return if (floatingWindowDetailVisible) {
            // Example: a 600 dp window with both panes visible gives a column of 240, raised to
            // 280, so 320 dp is converted to px.
            val screenWidth = UIConfigMonitor.getWindowWidth()
            var masterWidth = 0
            if (floatingWindowMasterVisible) {
                // 如果主列表可见，计算主列表的宽度
                masterWidth = (screenWidth * 0.4f).toInt()
                if (masterWidth < 280) {
                    masterWidth = 280
                } else if (masterWidth > 360) {
                    masterWidth = 360
                }
            }
            val detailWidth = screenWidth - masterWidth
            SnapshotCache.dpToPx(mActivity ?: requireContext(), detailWidth)
        } else {
            // 如果详情页不可见，padding为0
            0
        }
    }

    /**
     * Opens the file list for the single list's selected label. Passing false takes showFragment's
     * back stack path, which hides the label list so back returns to it.
     */
    fun showSelectedLabelFiles() {
        categoryType = 1012
        initLabelFileFragment(false)
        singleFragment?.getSelectedLabel()?.let {
            openLabelFileList(it.labelEntity.labelName, it.labelEntity.entityId)
        }
        (mActivity as? MainActivity)?.onLabelPageChanged()
    }

    /**
     * Only the two label controllers get the cloud state; the file list's bar is not updated here.
     */
    fun changeCloudState() {
        val supportDalneTia = CloudDriveAction.supportsDalneTia()
        Logger.debug(TAG, "changeCloudState -> supportDalneTia = $supportDalneTia")
        parentNavController.updateCloudState(!isShowSingle, supportDalneTia)
        detailNavController.updateCloudState(!isShowSingle, supportDalneTia)
    }

    /**
     * Reloads every label pane that exists; reloadLabelFragments below skips the file list.
     */
    fun reloadAllFragments() {
        singleFragment?.onResumeLoadData()
        combinationFragment?.onResumeLoadData()
        fileListFragment?.onResumeLoadData()
    }

    fun reloadLabelFragments() {
        singleFragment?.onResumeLoadData()
        combinationFragment?.onResumeLoadData()
    }

    /** The bar shown over [labels] while they are chosen: the label column's beside the files, the single list's otherwise. */
    fun getLabelBar(labels: MainFileLabelFragment): View? = if (labels === combinationFragment) parentNavView else detailNavView

    fun getLabelFileListFragment(): LabelFileListFragment? {
        return fileListFragment
    }

    /**
     * True when no bar is flagged as shown, unless the label column is hidden while a file list
     * exists, as on the single-mode file page.
     */
    fun isAllPanelsHidden(): Boolean {
        return !(isCombinationShown || isSingleShown || isFileListShown || isDetailShown) &&
                !(masterContainerLayout?.let { it.visibility != View.VISIBLE } == true &&
                        fileListFragment != null)
    }

    fun checkAllPanelsHidden(): Boolean {
        return isAllPanelsHidden()
    }

    /**
     * Created on first use and tied to this fragment's lifecycle; shared by the bar code and the
     * menu routing.
     */
    private val parentNavController: NavigationController by lazy {
        NavigationController(lifecycle, NavigationType.FILE_LABEL, R.id.navigation_tool_for_parent_label)
    }

    private val detailNavController: NavigationController by lazy {
        NavigationController(lifecycle, NavigationType.FILE_LABEL, R.id.navigation_tool_for_detail_label)
    }

    private val childNavController: NavigationController by lazy {
        NavigationController(lifecycle, containerId = R.id.navigation_tool_for_child_label)
    }

    fun refreshFragments() {
        singleFragment?.onResumeLoadData()
        combinationFragment?.onResumeLoadData()
    }

    /**
     * Updates each bar whose pane is in selection. The pane's own selection decides action: one or
     * more selected items enable the actions, none disable them. Only the detail fallback bar uses
     * the enable argument.
     */
    fun updateNavigationStates(enable: Boolean, upEnable: Boolean, downEnable: Boolean, shareEnable: Boolean, deleteEnable: Boolean) {
        combinationFragment?.let {
            if (it.isNeedRefresh() && it.isUpdatingSelectToolbar) {
                val selectedCount = it.getSelectedCount()
                val actionEnable = selectedCount > 0
                parentNavController.applyMenuEnable(itemsGate(actionEnable, upEnable, downEnable, shareEnable, deleteEnable))
            }
        }

        singleFragment?.let {
            if (it.isNeedRefresh() && it.isUpdatingSelectToolbar) {
                val selectedCount = it.getSelectedCount()
                val actionEnable = selectedCount > 0
                detailNavController.applyMenuEnable(itemsGate(actionEnable, upEnable, downEnable, shareEnable, deleteEnable))
            }
        }

        fileListFragment?.let {
            if (it.isSelectionMode() && it.isNavigationEnabled()) {
                val selectedCount = it.getSelectedFileCount()
                val actionEnable = selectedCount > 0
                childNavController.applyMenuEnable(itemsGate(actionEnable, upEnable, downEnable, shareEnable, deleteEnable))
            }
        }
        if (isDetailShown) {
            childNavController.applyMenuEnable(itemsGate(enable, upEnable, downEnable, shareEnable, deleteEnable))
        }
    }

    /**
     * The bar items follow the five flags: send and upload need [share], deleting needs [delete],
     * pinning needs [up] or [down] (a label moves to or from the top), and all need [action].
     */
    private fun itemsGate(action: Boolean, up: Boolean, down: Boolean, share: Boolean, delete: Boolean) =
        object : NavigationGate {
            // Example: action true, share false and up true gives send and upload off and pin on;
            // with action false every item is off.
            override fun canNavigate(navigationType: NavigationType, menuId: Int): Boolean = action && when (menuId) {
                R.id.navigation_send, R.id.navigation_upload_cloud -> share
                R.id.navigation_delete, R.id.navigation_delete_label -> delete
                R.id.navigation_pin -> up || down
                else -> true
            }
        }

    /**
     * Tags used to find child fragments again after recreation, and the key under which
     * categoryType is saved.
     */
    companion object {
        private const val COMBINATION_FRAGMENT = "main_label_combination_fragment"
        private const val SINGLE_COMBINATION_FRAGMENT = "main_label_single_fragment"
        private const val FRAGMENT_CATEGORY_LABEL = "label_file_fragment"
        private const val KEY_CATEGORY_TYPE = "key_category_type"
        private const val TAG = "MainLabelCombinationFragment"
    }
}
