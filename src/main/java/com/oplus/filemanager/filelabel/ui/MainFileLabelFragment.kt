/*
 * Shows the labels as a grid, either on their own page or as a narrow column beside one label's
 * files inside MainLabelCombinationFragment. initData gets the activity-scoped MainLabelViewMode
 * and wires a LabelAdapter to a GridLayoutManager. startObserve subscribes to the view model's
 * list mode and state LiveData, and these drive the adapter, the empty view, the toolbar menus,
 * the add button and the bottom navigation. Toolbar menus, item clicks, navigation items, dialogs
 * and pull-to-refresh all call into the view model, and their results come back through those
 * observers. The span count from gridItemCount is pushed to the layout manager, the spacing
 * decoration and the view model together.
 */
package com.oplus.filemanager.filelabel.ui

import app.fold.FoldConfig
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.AppContext
import com.velvatra.common.base.BaseVMActivity
import app.compat2.FeatureCompat
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.navigation.NavigationInterfaceForMain
import com.velvatra.common.decoration.ItemDecorationFactory
import android.graphics.Rect
import android.widget.FrameLayout
import app.animation.DialogAnimationUtils
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.ClickUtils as ClickUtil
import com.velvatra.common.utils.CoroutineUtil
import com.velvatra.common.utils.DeleteSoundUtil
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.NavigationBarUtil
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PermissionUtils as PermissionUtil
import com.velvatra.common.utils.SettingsUtils
import com.velvatra.common.utils.StoragePermissionUtil
import com.velvatra.common.utils.ToastUtil
import com.velvatra.common.utils.VibrationUtils as VibrateUtil
import com.velvatra.common.view.FeedbackFloatingButton
import com.velvatra.fileoperate.NormalFileOperateController
import com.velvatra.fileoperate.base.BaseFileNameDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.google.android.material.appbar.COUICollapsingToolbarLayout
import com.oplus.filemanager.action.CloudDriveAction
import com.oplus.filemanager.action.SettingAction
import label.LabelDialogBean
import com.oplus.filemanager.filelabel.dialog.LabelNameDialog
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.utils.TipUtil
import com.oplus.filemanager.main.view.SearchEntryView
import com.oplus.filemanager.parentchild.ui.MainLabelCombinationFragment
import androidx.core.view.doOnLayout
import com.velvatra.common.utils.ViewUtils2
import com.oplus.filemanager.recent.decoration.FileLabelSpaceItemDecoration
import com.oplus.filemanager.recent.view.MainRecentEmptyLayout
import com.oplus.filemanager.recent.view.refresh.BounceLayout

import adapter.LabelAdapter
import baseadapter.BaseLabelAdapter
import app.scroll.BounceCallBack
import app.scroll.DefaultScrollEdgeChecker
import app.scroll.EventForwardingHelper
import preview.header.RefreshHeaderView as DefaultHeader
import com.oplus.filemanager.provider.FileLabelDbHelper as LabelRepository
import labelnav.startLabelFileListActivity
import res.R
import app.fold.ScreenFoldConfig

import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most view references are assigned in initView and read later. onDestroyView clears only the
 * empty and permission views.
 */
class MainFileLabelFragment : BaseMainFragment() {

    companion object {
        private const val TAG = "MainFileLabelFragment"
    }

    /**
     * Built on the first showMoreMenu call and reused after that. onDestroyView dismisses it if it
     * is still showing.
     */
    private var mPopupListWindow: COUIPopupListWindow? = null
    /**
     * How far the app bar is collapsed, from 0 (expanded) to 1 (collapsed). It is computed in
     * onAppBarOffsetChanged, for example an offset of -60 over a scroll range of 120 gives 0.5.
     */
    private var dragOffsetRatio = 0f
    /**
     * While true, updateSearchEntryHeight leaves the search entry alone. It is reset to false when
     * the app bar reaches full collapse.
     */
    private var isSearchHeightLocked = false
    private var mainRecentEmptyLayout: MainRecentEmptyLayout? = null
    /**
     * Mirrors the last visibility passed to onEmptyStateChanged, and gates the empty view's margin
     * updates.
     */
    private var isEmptyViewShown = false
    private var loadingController: LoadingController? = null
    /**
     * Read from the "loaddata" argument in onAttach. When it is true, initData calls
     * onResumeLoadData right away.
     */
    private var loadDataOnResume = false
    /**
     * Read from the "childdisplay" argument or set by setChildDisplay. It changes the margins, the
     * app bar top margin, the span count and what a label click opens.
     */
    private var isChildDisplay = false
    /**
     * Kept so that hideDialog can close it when the screen configuration changes.
     */
    private var deleteDialog: AlertDialog? = null
    private var labelNameDialog: LabelNameDialog? = null
    private var addLabelFab: FeedbackFloatingButton? = null
    private var addLabelFabContainer: LinearLayout? = null

    var isPendingReload = false

    /**
     * Has a private setter and is true only while runWhileUpdatingSelectToolbar runs its block.
     */
    var isUpdatingSelectToolbar = false
        private set

    /**
     * Set to true when a rename is confirmed, and overwritten by the list-mode observer with
     * whether the mode is 2. Other code reads it through isNeedRefresh and writes it through
     * setNeedRefresh.
     */
    private var needRefresh = false

    /** The list's bottom padding before the labels were chosen (-1: not choosing). */
    private var plainListPadding = -1

    private var collapsingToolbarLayout: COUICollapsingToolbarLayout? = null
    private var recyclerView: RecyclerView? = null
    private var labelAdapter: LabelAdapter? = null
    private var viewModel: MainLabelViewMode? = null
    private var layoutManager: GridLayoutManager? = null
    private var bounceLayout: BounceLayout? = null
    private var searchEntryView: SearchEntryView? = null
    private var pullHeaderView: DefaultHeader? = null
    /**
     * Set when a pull starts a forced reload. The next state emission finishes the header and
     * clears the flag.
     */
    private var isPullRefreshing = false
    /** When the empty layout's animation last played. */
    private var lastShowTime = 0L

    /**
     * Lazy because it needs the attached activity. It must get the same gridItemCount as initData
     * and onUIConfigChanged so spacing matches the layout manager's span count.
     */
    private val spaceItemDecoration: FileLabelSpaceItemDecoration by lazy {
        // Cells are 16dp apart. The span count given here is only the starting value: setSpanCount
        // keeps it current in initData and on screen changes.
        FileLabelSpaceItemDecoration(
            activity,
            gridItemCount(),
            AppContext.sAppContext.resources.getDimensionPixelSize(R.dimen.dimen_16dp)
        )
    }

    /**
     * Created on first use, which in the shown code is onSelectPathResult.
     */
    private val fileOperateController: NormalFileOperateController by lazy {
        // The label view model is the selection the controller acts on.
        NormalFileOperateController(lifecycle, 1, viewModel, 9)
    }

    /**
     * Shared by the normal and selection menus. It always returns true, so every click is
     * consumed, including clicks on ids not listed here.
     */
    private val menuClickListener = Toolbar.OnMenuItemClickListener { item ->
        when (item?.itemId) {
            R.id.actionbar_label_edit -> {
                // Without storage permission the activity is asked to request it, and selection
                // mode is not entered.
                if (!hasStoragePermission()) {
                    mActivity?.checkAndRequestPermission()
                    return@OnMenuItemClickListener true
                }
                SettingsUtils.onCommon(AppContext.sAppContext, "recent_menu_edit_clicked")
                // Switches to list mode 2 after a 50 ms delay. The list-mode observer then swaps
                // in the selection menu and hides the add button.
                CoroutineUtil.launchDelay(lifecycleScope, 50L) {
                    // Enter the label selection mode
                    viewModel?.setSelectionMode(2)
                }
            }
            R.id.action_setting -> {
                SettingsUtils.onCommon(AppContext.sAppContext, "action_setting")
                OptimizeStatisticsUtil.reportPageSetting("label")
                SettingAction.startSettingActivity(mActivity)
            }
            R.id.actionbar_owork -> (activity as? MainActivity)?.startOWork()
            // Both stay in the selection menu. Cancel returns to mode 1, which the observer treats
            // as normal mode.
            R.id.action_select_all -> viewModel?.toggleSelectAll()
            R.id.action_select_cancel -> viewModel?.setSelectionMode(1)
        }
        true
    }

    /**
     * Routes taps on label cells either to opening the label or to the view model's click
     * handling.
     */
    private val labelItemClickListener = object : BaseLabelAdapter.OnLabelItemClickListener {
        override fun onItemClick(view: View, label: FileLabelItem) {
            // Taps are ignored while the pull header is refreshing or being dragged.
            if (isRefresh()) {
                return
            }
            // Only for these view types, and only in list mode 1, does a tap open the label. Every
            // other tap goes to viewModel.onItemClick.
            if (label.viewType == 0 || label.viewType == 1 || label.viewType == 3 || label.viewType == 4) {
                if (viewModel?.getStateModel()?.listModel?.value == 1) {
                    val baseActivity = mActivity
                    if (baseActivity != null) {
                        OptimizeStatisticsUtil.reportClickEachCategoryFile(label, "label")
                        // Small-screen phones open the label in its own activity. Otherwise the
                        // label becomes current and highlighted in the adapter, and the parent
                        // either reopens the file list (in child display) or shows the selected
                        // label's files.
                        if (FeatureCompat.isSmallScreenPhone()) {
                            startLabelFileListActivity(baseActivity, label.labelEntity.entityId, label.labelEntity.labelName)
                            return
                        }
                        viewModel?.setCurrentLabelId(label.labelEntity.entityId)
                        labelAdapter?.setSelectedLabelId(label.labelEntity.entityId)
                        if (isChildDisplay) {
                            (parentFragment as? MainLabelCombinationFragment)?.refreshFileList()
                            showLabelFileList(label.labelEntity.labelName, label.labelEntity.entityId)
                            return
                        }
                        (parentFragment as? MainLabelCombinationFragment)?.showSelectedLabelFiles()
                    }
                    // The tap ends here even when no activity is attached, so it never reaches
                    // onItemClick.
                    return
                }
            }
            // The toolbar title is refreshed afterwards through a coroutine that goes straight
            // back to Main, so the refresh runs after this click handler returns. The isAdded
            // check keeps it off a detached fragment.
            viewModel?.onItemClick(mActivity, label)
            viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    if (isAdded) {
                        toolbar?.let { it.title = refreshSelectToolbar(it) }
                    }
                }
            }
        }

        // Long presses are ignored while refreshing, the same as taps. Otherwise the view model
        // handles them.
        override fun onItemLongClick(view: View?, label: FileLabelItem) {
            if (isRefresh()) {
                return
            }
            viewModel?.onItemLongPress(label)
        }
    }

    /**
     * Requires mActivity to be set by onAttach. The view model is scoped to the activity, so other
     * fragments of that activity share it. Labels load here only if storage permission is already
     * held.
     */
    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(mActivity!!)[MainLabelViewMode::class.java]
        val spanCount = gridItemCount()
        viewModel?.let {
            it.setMaxSubCount(spanCount)
            if (PermissionUtil.hasStoragePermissionNow()) {
                it.loadLabels()
            }
        }
        // Error 20 shows the storage toast. The value is then reset to 0 so that LiveData, which
        // redelivers its last value, does not show the toast again.
        viewModel?.getErrorLiveData()?.observe(this) { result: Int? ->
            if (result == 20) {
                ToastUtil.showLong(com.oplus.labelmanager.R.string.phone_storage_can_not_save)
                viewModel?.getErrorLiveData()?.value = 0
            }
        }
        val adapter = LabelAdapter(mActivity!!)
        adapter.setOnLabelItemClickListener(labelItemClickListener)
        adapter.setHasStableIds(true)
        labelAdapter = adapter
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        // View types 0, 1 and 4 fill a whole row and all other types take one cell. For example,
        // with 4 spans a type-0 item takes all 4 and a type-3 item takes 1. spanCount is read on
        // each call, so updateGridSpanCount takes effect here too.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = labelAdapter?.getItemViewType(position)
                return if (viewType == 0 || viewType == 1 || viewType == 4) gridLayoutManager.spanCount else 1
            }
        }
        layoutManager = gridLayoutManager
        recyclerView?.let { rv ->
            rv.layoutManager = gridLayoutManager
            rv.adapter = labelAdapter
            // Sets the span again in case the decoration was created earlier with a different
            // count.
            spaceItemDecoration.setSpanCount(spanCount)
            rv.addItemDecoration(spaceItemDecoration)
            // In child display, the padding change is posted so it runs after layout. The top
            // padding goes to 0, and the bottom padding falls back to a dimension only when it was
            // 0.
            if (isChildDisplay) {
                toolbar?.post {
                    if (isAdded) {
                        val bottomPadding = if (rv.paddingBottom == 0) {
                            AppContext.sAppContext.resources.getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
                        } else {
                            rv.paddingBottom
                        }
                        rv.setPadding(rv.paddingLeft, 0, rv.paddingRight, bottomPadding)
                    }
                }
                toolbar?.title = AppContext.sAppContext.getString(R.string.label)
            }
            updateRecyclerMargin()
        }
        if (loadDataOnResume) {
            onResumeLoadData()
        }
        showLabelTip()
    }

    /**
     * The lambda reports data as present only when getRealFileSize is above 0. A missing view
     * model counts as 0.
     */
    private fun startObserveLoadState() {
        mActivity?.let { activity ->
            val controller = LoadingController(activity, this)
            controller.setLiveData(viewModel?.listLiveData, rootView) {
                (viewModel?.getRealFileSize() ?: 0) > 0
            }
            loadingController = controller
        }
    }

    /**
     * The flag is visible through isUpdatingSelectToolbar only while the block runs.
     */
    private fun runWhileUpdatingSelectToolbar(block: () -> Unit) {
        isUpdatingSelectToolbar = true
        block.invoke()
        isUpdatingSelectToolbar = false
    }

    /**
     * minHeight is zero, so the height is fullHeight × (1 − ratio) and the top margin is the
     * negative of that height. For example, with fullHeight 48 and ratio 0.25 the height is 36 and
     * the margin is −36. At full collapse both are 0.
     */
    private fun updateSearchEntryHeight() {
        if (isSearchHeightLocked) return
        val resources = mActivity?.resources ?: return
        val minHeight = (0 * resources.displayMetrics.density).toInt()
        val fullHeight = resources.getDimension(R.dimen.searchview_height)
        searchEntryView?.layoutParams?.let {
            val min = minHeight.toFloat()
            it.height = (min + (fullHeight - min) * (1 - dragOffsetRatio)).toInt()
        }
        (searchEntryView?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
            layoutParams.topMargin = (fullHeight * (dragOffsetRatio - 1)).toInt()
        }
    }

    /**
     * Places the empty layout at the app bar's bottom edge minus the status bar height. It works
     * only while the empty view is shown and only with coordinator layout params.
     */
    private fun updateEmptyViewMargin() {
        if (!isEmptyViewShown) return
        mainRecentEmptyLayout?.let { emptyLayout ->
            val topMargin = getEmptyMarginTop()
            val layoutParams = emptyLayout.layoutParams
            if (layoutParams is CoordinatorLayout.LayoutParams) {
                layoutParams.topMargin = topMargin
                emptyLayout.layoutParams = layoutParams
            }
        }
    }

    /**
     * Replaces the selection menu with the normal one and its listener. Edit stays disabled while
     * the empty layout is visible.
     */
    private fun initToolbarNormalMode() {
        updateToolbarTitle(AppContext.sAppContext.getString(R.string.label))
        toolbar?.let {
            it.menu.clear()
            it.setIsTitleCenterStyle(false)
            it.inflateMenu(R.menu.main_label_menu)
            it.setOnMenuItemClickListener(menuClickListener)
            updateOworkMenuItem()
        }
        setEditMenuEnabled(mainRecentEmptyLayout?.visibility != View.VISIBLE)
        setNavigationBarColor()
    }

    /**
     * Runs only in MainActivity with a parent combination fragment; otherwise it returns early and
     * the padding stays unchanged. While the parent's file list is selecting and the navigation
     * tab is not visible, the add button container is padded by that tab's height; in every other
     * case the padding is 0.
     */
    fun updateBottomPadding() {
        val mainActivity = activity as? MainActivity ?: return
        val fileListFragment = (parentFragment as? MainLabelCombinationFragment)?.getLabelFileListFragment() ?: return
        if (fileListFragment.isSelectionMode() && mainActivity.getNavigationTabView().visibility != View.VISIBLE) {
            addLabelFabContainer?.let {
                val bottomPadding = mainActivity.getNavigationTabView().height
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomPadding)
            }
        } else {
            addLabelFabContainer?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
            }
        }
    }

    private fun updateToolbarTitle(title: String) {
        collapsingToolbarLayout?.title = title
        toolbar?.title = title
    }

    /**
     * The statistics event carries operation code "6", the same as the popup's cloud entry.
     */
    private fun uploadToCloud() {
        viewModel?.uploadToCloud(this)
        SettingsUtils.onCommonWithMap(AppContext.sAppContext, "label_file_select_operation", mapOf("label_operation" to "6"))
    }

    /**
     * The popup is built once, but its items are rebuilt on every call. Delete is always at
     * position 0, and the cloud entry is at 1 only when CloudDriveAction.supportsDalneTia() is
     * true. onPopupItemClick relies on this order.
     */
    private fun showMoreMenu() {
        if (mPopupListWindow == null) {
            mPopupListWindow = COUIPopupListWindow(activity)
            mPopupListWindow!!.setDismissTouchOutside(true)
            mPopupListWindow!!.setOnItemClickListener { _, _, position, _ ->
                onPopupItemClick(position)
            }
        }
        val itemList: MutableList<PopupListItem> = ArrayList()
        itemList.add(PopupListItem(getString(R.string.menu_file_list_delete), true))
        if (CloudDriveAction.supportsDalneTia()) {
            itemList.add(PopupListItem(getString(R.string.cloud_disk_item_menu), true))
        }
        // The popup is shown only when it is not already showing and the activity is neither
        // finishing nor destroyed. It is anchored to the navigation_label_more view.
        if (mPopupListWindow?.isShowing != true) {
            mPopupListWindow?.setItemList(itemList)
            val baseActivity = mActivity
            if (baseActivity != null && !baseActivity.isFinishing && !baseActivity.isDestroyed) {
                mPopupListWindow?.show(baseActivity.findViewById<View>(R.id.navigation_label_more))
            }
        }
    }

    /**
     * Position 0 opens the delete dialog and position 1 uploads. The popup is dismissed either
     * way.
     */
    private fun onPopupItemClick(position: Int) {
        when (position) {
            0 -> showDeleteLabelDialog(mActivity)
            1 -> uploadToCloud()
        }
        mPopupListWindow?.dismiss()
    }

    /**
     * The permission view shows only when both permission checks fail.
     */
    private fun updatePermissionEmptyVisible() {
        if (!PermissionUtil.hasStoragePermissionNow() && !StoragePermissionUtil.isGranted()) {
            setPermissionEmptyVisible(View.VISIBLE)
            return
        }
        setPermissionEmptyVisible(View.GONE)
    }

    /**
     * Margins are 16dp on each side on the standalone page and 0 in the column beside the file
     * list.
     */
    private fun updateRecyclerMargin() {
        recyclerView?.let {
            val margin: Int =
                if (isChildDisplay) 0 else AppContext.sAppContext.resources.getDimensionPixelSize(R.dimen.dimen_16dp)
            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            it.layoutParams = layoutParams
        }
    }

    private fun getDeleteButtonText(isDeleteAll: Boolean): String {
        return if (isDeleteAll) {
            AppContext.sAppContext.getString(R.string.delete_all)
        } else {
            AppContext.sAppContext.getString(R.string.menu_file_list_delete)
        }
    }

    /**
     * Every eligible label selected gives the delete-all title. Exactly one selected gives the
     * singular title, and any other count uses the plural; for example, 3 of 5 selected gives the
     * plural with 3. With 0 eligible and 0 selected, the counts match and the delete-all texts are
     * used.
     */
    private fun getDeleteTitle(itemCount: Int, isDeleteAll: Boolean): String {
        if (isDeleteAll) {
            return AppContext.sAppContext.getString(R.string.delete_all_label_title)
        }
        if (itemCount == 1) {
            return AppContext.sAppContext.getString(R.string.delete_one_label_title)
        }
        return AppContext.sAppContext.resources.getQuantityString(
            R.plurals.delete_label_item_title,
            itemCount,
            itemCount
        )
    }

    /**
     * In selection mode the base update is skipped, so the selection menu is left as it is.
     */
    override fun updateOworkMenuItem() {
        if (viewModel?.isSelectMode() != true) {
            super.updateOworkMenuItem()
        }
    }

    /**
     * With no selected id the adapter value falls back to 0. If no label matches, the first label
     * is used. The result is null only when the list is missing or empty.
     */
    fun getSelectedLabel(): FileLabelItem? {
        val selectedId = labelAdapter?.getSelectedLabelId() ?: 0L
        val labelList = viewModel?.stateLiveData()?.value?.allEntityList
        return labelList?.find { it.labelEntity.entityId == selectedId } ?: labelList?.firstOrNull()
    }

    /**
     * The delete dialog is skipped only when it is known to be hidden. An IllegalArgumentException
     * from dismiss is logged rather than thrown.
     */
    private fun hideDialog() {
        labelNameDialog?.dismissDialog()
        if (deleteDialog?.isShowing == false) {
            return
        }
        try {
            deleteDialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            Logger.d(TAG, "hideDialog e = ${e.message}")
        }
    }

    /**
     * Sets up pull-to-refresh over the list. Touch events are not forwarded while the toolbar is
     * expanded.
     */
    private fun initBounceLayout() {
        bounceLayout?.let { layout ->
            val header = DefaultHeader(layout.context)
            pullHeaderView = header
            layout.setHeaderView(pullHeaderView, layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            layout.setBounceHandler(DefaultScrollEdgeChecker(), recyclerView)
            layout.setEventForwardingHelper(object : EventForwardingHelper {
                override fun notForwarding(downX: Float, downY: Float, moveX: Float, moveY: Float): Boolean {
                    return isToolbarExpanded()
                }
            })
            layout.setBounceCallBack(object : BounceCallBack {
                // With the parent's permission, the pull forces a reload, and the state observer
                // finishes it. Without permission, the header is closed on a posted message and
                // the permission view appears if storage access is missing.
                override fun onBounce() {
                    if (checkParentPermission()) {
                        isPullRefreshing = true
                        viewModel?.loadLabels(true)
                    } else {
                        handler.post {
                            if (isAdded) {
                                finishRefresh()
                                if (!PermissionUtil.hasStoragePermission(layout.context)) {
                                    setPermissionEmptyVisible(View.VISIBLE)
                                }
                            }
                        }
                    }
                }
            })
            val resources = AppContext.sAppContext.resources
            // The refresh triggers at 80% of the header height plus its paddings. For example, 40
            // + 12 + 12 = 64 gives 51.
            layout.mDragDistanceThreshold = ((resources.getDimensionPixelSize(R.dimen.default_height)
                    + resources.getDimensionPixelOffset(R.dimen.pull_refresh_head_top_padding)
                    + resources.getDimensionPixelOffset(R.dimen.pull_refresh_head_bottom_padding)) * 0.8).toInt()
            layout.mMaxDragDistance = resources.getDimensionPixelOffset(R.dimen.pull_refresh_max_drag_distance)
        }
    }

    /**
     * The root is padded by the status bar height, and app bar offsets drive the search entry and
     * the empty-view margins.
     */
    private fun initToolbar() {
        updateToolbarTitle(AppContext.sAppContext.getString(R.string.label))
        if (!FeatureCompat.isLightVersion()) {
            collapsingToolbarLayout?.setExpandedTitleTextAppearance(R.style.Expanded_13_2)
        }
        toolbar?.let { tb ->
            tb.inflateMenu(R.menu.main_label_menu)
            setToolbarMinHeight(tb)
            updateOworkMenuItem()
            tb.setOnMenuItemClickListener(menuClickListener)
        }
        rootView?.let {
            it.setPadding(
                it.paddingLeft,
                COUIPanelMultiWindowUtils.getStatusBarHeight(mActivity),
                it.paddingRight,
                it.paddingBottom
            )
        }
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            onAppBarOffsetChanged(layout, verticalOffset)
        })
    }

    /**
     * A zero scroll range returns early, which guards the division. For example, an offset of -90
     * over a range of 180 gives 0.5. The empty view margin is updated only when fully expanded or
     * fully collapsed.
     */
    private fun onAppBarOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        if (layout == null || layout.totalScrollRange == 0) {
            return
        }
        val ratio = abs(verticalOffset).toFloat() / layout.totalScrollRange
        if (dragOffsetRatio == ratio) {
            return
        }
        dragOffsetRatio = ratio
        updateSearchEntryHeight()
        if (ratio == 1.0f) {
            isSearchHeightLocked = false
        }
        if ((dragOffsetRatio == 0f || dragOffsetRatio == 1.0f) && isEmptyViewShown) {
            updateEmptyViewMargin()
        }
        updatePermissionEmptyMarginTop()
    }

    /**
     * Applies the current app bar position to the freshly created permission view.
     */
    override fun createPermissionEmptyView(rootView: ViewGroup?) {
        super.createPermissionEmptyView(rootView)
        updatePermissionEmptyMarginTop()
    }

    /**
     * The selection menu uses a centered title and shares menuClickListener with the normal menu.
     */
    private fun initToolbarSelectedMode(toolbar: COUIToolbar) {
        toolbar.menu.clear()
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.menu_edit_mode)
        toolbar.setOnMenuItemClickListener(menuClickListener)
    }

    private fun isParentChildMode(): Boolean {
        val mainActivity = mActivity as? MainActivity
        return mainActivity != null && (!UIConfigMonitor.isCurrentSmallScreen() || isChildDisplay)
    }

    /**
     * Inflates the stub only once per view. onDestroyView nulls the layout, so a new view inflates
     * it again.
     */
    fun initEmptyView() {
        if (mainRecentEmptyLayout == null && rootView != null) {
            val stub = rootView?.findViewById<ViewStub>(R.id.main_label_empty_ll)
            val emptyView = stub?.inflate()
            mainRecentEmptyLayout = emptyView?.findViewById(R.id.empty_view_layout)
            rootView?.findViewById<TextView>(R.id.empty_bottom_tip)?.visibility = View.GONE
            updateEmptyViewMargin()
        }
    }

    /**
     * recyclerView must be bound before initBounceLayout, which hands it to the bounce handler.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(R.id.coordinator_layout_main_parent_label)
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        appBarLayout = view.findViewById(R.id.appBarLayout)
        (appBarLayout as? COUICollapsableAppBarLayout)?.enableAutoExpand(false)
        updateAppBarLayout()
        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.label_recycle_view)
        bounceLayout = view.findViewById(R.id.label_bl)
        addLabelFab = view.findViewById(R.id.add_label_fab)
        addLabelFabContainer = view.findViewById(R.id.add_label_fab_container)
        searchEntryView = view.findViewById(R.id.searchView)
        initFab()
        initToolbar()
        initBounceLayout()
    }

    /** Cells in a row: as many as the label column holds, which beside the label's files is narrower than the window. */
    private fun gridItemCount(): Int {
        val column = (parentFragment as? MainLabelCombinationFragment)?.takeIf { isChildDisplay }?.labelColumnWidth()
        // Outside the column, or when the parent gives no width, the count comes from the activity
        // window.
        return column?.let { ItemDecorationFactory.spanCountForWide(it) } ?: ItemDecorationFactory.getGridItemCount(activity, 2, 12)
    }

    /**
     * The view model's count is not updated here; the callers set it separately.
     */
    private fun updateGridSpanCount(spanCount: Int) {
        layoutManager?.spanCount = spanCount
        spaceItemDecoration.setSpanCount(spanCount)
    }

    /**
     * Updates the select-all item's text and the navigation items' enabled state, and returns the
     * title. For example, 3 selected gives the plural text with 3, and 0 selected gives the "no
     * items" text. It returns an empty string when no activity is attached and nothing is
     * selected.
     */
    private fun refreshSelectToolbar(toolbar: COUIToolbar): String {
        val selectAllItem: MenuItem? = toolbar.menu?.findItem(R.id.action_select_all)
        val totalCount = viewModel?.stateLiveData()?.value?.countEligible() ?: 0
        val allSelectedLabelsCount = viewModel?.stateLiveData()?.value?.selectedCount ?: 0
        val allSelectedLabelFilesCount = viewModel?.getTotalFileCount() ?: 0
        // With 0 eligible and 0 selected the counts match, so the item reads "unselect all".
        val isSelectAll = totalCount == allSelectedLabelsCount
        val selectAllTitle = if (isSelectAll) {
            AppContext.sAppContext.resources.getString(R.string.unselect_all)
        } else {
            AppContext.sAppContext.resources.getString(R.string.file_list_editor_select_all)
        }
        selectAllItem?.title = selectAllTitle
        var selectedText: String? = mActivity?.getString(R.string.mark_selected_no_items)
        if (allSelectedLabelsCount > 0) {
            selectedText = AppContext.sAppContext.resources.getQuantityString(
                R.plurals.mark_selected_items_new,
                allSelectedLabelsCount,
                allSelectedLabelsCount
            )
        }
        if (mActivity is NavigationInterfaceForMain) {
            runWhileUpdatingSelectToolbar {
                val navigation = mActivity as NavigationInterfaceForMain
                // Items are enabled when any label is selected.
                navigation.setNavigateItemAble(
                    allSelectedLabelsCount > 0,
                    false
                )
            }
        }
        return selectedText ?: ""
    }

    /**
     * The app bar top margin is 12dp in child display and the default app bar margin otherwise.
     */
    private fun updateAppBarLayout() {
        Logger.d(TAG, "onUIConfigChanged  isChildDisplay:$isChildDisplay")
        appBarLayout?.let { layout ->
            val layoutParams = appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams
            layoutParams?.topMargin = if (isChildDisplay) {
                AppContext.sAppContext.resources.getDimensionPixelSize(R.dimen.dimen_12dp)
            } else {
                AppContext.sAppContext.resources.getDimensionPixelSize(R.dimen.coui_appbar_margin_top)
            }
            layout.layoutParams = layoutParams
        }
    }

    /**
     * True while the pull header is refreshing or being dragged. Clicks check it first.
     */
    fun isRefresh(): Boolean {
        val isRefresh = isBounceRefreshing() || isBounceLoadingMore()
        Logger.d(TAG, "isRefresh() = $isRefresh")
        return isRefresh
    }

    /**
     * Missing arguments leave both flags at false.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            mActivity = activity as BaseVMActivity
            val bundle = arguments ?: return
            loadDataOnResume = bundle.getBoolean("loaddata", false)
            isChildDisplay = bundle.getBoolean("childdisplay", false)
        }
    }

    /**
     * A showing popup has its layout-change listener removed from the anchor before it is
     * dismissed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.i(TAG, "onDestroyView")
        mPopupListWindow?.let {
            if (it.isShowing) {
                it.anchorView?.removeOnLayoutChangeListener(it)
                it.superDismiss()
            }
        }
        mainRecentEmptyLayout = null
        permissionEmptyView = null
    }

    /**
     * Quick repeated clicks are dropped, and the method always returns false. Send still shares in
     * zoom window mode after the toast, passing the send button's on-screen rectangle, or null
     * when that view is not found.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (ClickUtil.isQuickClick(101)) {
            return false
        }
        when (item.itemId) {
            R.id.navigation_send -> {
                if (UIConfigMonitor.isZoomWindowShow()) {
                    ToastUtil.showShort(R.string.toast_opened_without_window_mode)
                }
                SettingsUtils.onCommonWithMap(AppContext.sAppContext, "label_file_select_operation", mapOf("label_operation" to "3"))
                val anchorView = activity?.findViewById<View>(R.id.navigation_send)
                viewModel?.shareLabel(this, anchorView?.let { view -> Rect().also { view.getGlobalVisibleRect(it) } })
            }
            R.id.navigation_pin -> viewModel?.pinLabel()
            R.id.navigation_rename -> {
                // Type 2 opens the name dialog for renaming, prefilled with the first selected
                // label's path.
                showAddRenameLabelDialog(mActivity, 2, viewModel?.getFirstLabelPath())
                SettingsUtils.onCommonWithMap(AppContext.sAppContext, "label_file_select_operation", mapOf("label_operation" to "4"))
            }
            R.id.navigation_delete_label -> showDeleteLabelDialog(mActivity)
            R.id.navigation_upload_cloud -> uploadToCloud()
            R.id.navigation_label_more -> showMoreMenu()
        }
        return false
    }

    /**
     * With permission, it checks on IO whether any label exists and enables Edit only if one does.
     * The add button returns unless selection mode is active.
     */
    override fun onResume() {
        super.onResume()
        val hasPermission = hasStoragePermission()
        if (hasPermission) {
            viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                val isLabelEmpty = hasPermission && LabelRepository.getAllLabels().isEmpty()
                withContext(Dispatchers.Main) {
                    if (isAdded) {
                        setEditMenuEnabled(!isLabelEmpty)
                    }
                }
            }
            if (viewModel?.isSelectMode() != true) {
                showAddFab()
            }
        } else {
            setPermissionEmptyVisible(View.VISIBLE)
        }
        updateOworkMenuItem()
    }

    /**
     * The permission view shows only when both checks fail. Otherwise labels reload and the tip
     * may appear.
     */
    override fun onResumeLoadData() {
        if (!PermissionUtil.hasStoragePermissionNow() && !StoragePermissionUtil.isGranted()) {
            setPermissionEmptyVisible(View.VISIBLE)
            return
        }
        setPermissionEmptyVisible(View.GONE)
        viewModel?.loadLabels()
        showLabelTip()
    }

    /**
     * The edit menu is disabled while the empty layout shows. The animation replays at most once
     * per 1000 ms; for example, two emissions 300 ms apart animate once.
     */
    fun onEmptyStateChanged(visibility: Int, tipResId: Int = R.string.no_labels) {
        if (visibility == View.VISIBLE) {
            isEmptyViewShown = true
            (appBarLayout as? COUICollapsableAppBarLayout)?.setMode(2)
            initEmptyView()
            setEditMenuEnabled(false)
        } else {
            isEmptyViewShown = false
            (appBarLayout as? COUICollapsableAppBarLayout)?.setMode(0)
            setEditMenuEnabled(true)
        }
        mainRecentEmptyLayout?.let { emptyLayout ->
            emptyLayout.visibility = visibility
            if (visibility == View.VISIBLE) {
                emptyLayout.bringToFront()
            }
            emptyLayout.setTipResId(tipResId)
            if (SystemClock.elapsedRealtime() - lastShowTime > 1000L) {
                lastShowTime = SystemClock.elapsedRealtime()
                emptyLayout.updateAnimation()
            }
        }
    }

    /**
     * Runs only when the screen changed. It recomputes the span count, resets the spacing cache on
     * a fold change, reloads labels when allowed, and closes any open dialogs.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        if (UIConfigMonitor.isScreenChanged(configList)) {
            updateAppBarLayout()
            rootView?.let {
                it.setPadding(
                    it.paddingLeft,
                    COUIPanelMultiWindowUtils.getStatusBarHeight(mActivity),
                    it.paddingRight,
                    it.paddingBottom
                )
            }
            val spanCount = gridItemCount()
            configList.forEach { config ->
                if (config is ScreenFoldConfig) {
                    spaceItemDecoration.resetCache()
                }
            }
            updateGridSpanCount(spanCount)
            viewModel?.let {
                it.setMaxSubCount(spanCount)
                if (!FeatureCompat.isStoragePermissionRequired || PermissionUtil.hasStoragePermissionNow()) {
                    it.loadLabels()
                }
            }
            hideDialog()
            updateRecyclerMargin()
            updatePermissionEmptyVisible()
            updatePermissionEmptyMarginTop()
        }
    }

    /**
     * Also written to the arguments, which fragments save and restore, so onAttach reads it back
     * after recreation.
     */
    fun setChildDisplay(isChildDisplay: Boolean) {
        this.isChildDisplay = isChildDisplay
        arguments?.putBoolean("childdisplay", this.isChildDisplay)
    }

    /**
     * Type 1 adds and type 2 renames; any other type adds. The label limit is checked only for
     * additions.
     */
    internal fun showAddRenameLabelDialog(activity: Activity?, type: Int, labelName: String? = null) {
        if (activity == null) return
        if (type == 1 && viewModel?.isOverLimit() == true) {
            Toast.makeText(activity, getString(R.string.exceed_label_counts), Toast.LENGTH_SHORT).show()
            return
        }
        SettingsUtils.onCommon(AppContext.sAppContext, "crate_new_label")
        val labelDialogBean = LabelDialogBean(
            type,
            object : BaseFileNameDialog.DialogClickListener {
                override fun onClick(dialog: AlertDialog, buttonId: Int, inputValue: String?) {
                    // A null input changes no label, but the dialog still closes, selection mode
                    // ends and the label count is reported.
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        if (inputValue != null) {
                            when (type) {
                                1 -> viewModel?.addLabel(inputValue)
                                2 -> {
                                    needRefresh = true
                                    viewModel?.renameLabel(inputValue)
                                }
                                else -> viewModel?.addLabel(inputValue)
                            }
                        }
                        labelNameDialog?.dismissDialog()
                        viewModel?.setSelectionMode(1)
                        viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                            val labelsCount = LabelRepository.getAllLabels().size
                            OptimizeStatisticsUtil.reportCategoryFileCount(1012, labelsCount.toString())
                        }
                        SettingsUtils.onCommon(AppContext.sAppContext, "crate_new_label_click_positive_button")
                    } else {
                        labelNameDialog?.dismissDialog()
                    }
                }
            },
            labelName
        )
        LabelNameDialog(activity, lifecycleScope, labelDialogBean).also { labelNameDialog = it }.show()
    }

    /**
     * A bottom dialog whose neutral button deletes the selected labels, plays the sound and
     * vibration, and leaves selection mode. The negative button does nothing.
     */
    private fun showDeleteLabelDialog(activity: Activity?) {
        if (activity == null) return
        val totalCount = viewModel?.stateLiveData()?.value?.countEligible() ?: 0
        val selectedCount = viewModel?.stateLiveData()?.value?.selectedCount ?: 0
        val title = getDeleteTitle(selectedCount, totalCount == selectedCount)
        val buttonText = getDeleteButtonText(totalCount == selectedCount)
        deleteDialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(activity))
            .setTitle(title)
            .setMessage(R.string.delete_label_tips)
            .setNeutralButton(buttonText) { _, _ ->
                SettingsUtils.onCommonWithMap(AppContext.sAppContext, "label_file_select_operation", mapOf("label_operation" to "5"))
                viewModel?.deleteLabel()
                DeleteSoundUtil.playDeleteSound()
                VibrateUtil.vibrate()
                viewModel?.setSelectionMode(1)
            }
            .setNegativeButton(R.string.alert_dialog_no, null)
            .show()
    }

    /**
     * The add button appears only when StoragePermissionUtil grants access. Its container padding
     * is then recomputed.
     */
    fun showAddFab() {
        if (StoragePermissionUtil.isGranted()) {
            addLabelFab?.visibility = View.VISIBLE
            addLabelFab?.show()
            updateBottomPadding()
        }
    }

    /**
     * Only unfolded foldables, small-screen phones and zoom windows qualify. The labels are
     * counted on IO, and the tip shows only if at least one exists and the fragment is still
     * added.
     */
    private fun showLabelTip() {
        if (!hasStoragePermission()) return
        val isFoldablePhone = context?.let { UIConfigMonitor.getInstance().isFoldable(it) }
        val isZoomWindow = if (context != null) UIConfigMonitor.isZoomWindowShow() else null
        if ((isFoldablePhone == true && !UIConfigMonitor.getInstance().isFolded())
            || FeatureCompat.isSmallScreenPhone() || isZoomWindow == true
        ) {
            viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                val labelsCount = LabelRepository.getAllLabels().size
                OptimizeStatisticsUtil.reportCategoryFileCount(1012, labelsCount.toString())
                Logger.d(TAG, "labelsCount = $labelsCount")
                withContext(Dispatchers.Main) {
                    if (isAdded && labelsCount > 0) {
                        showEnterLabelTip()
                    }
                }
            }
        }
    }

    private fun showEnterLabelTip() {
        val tipUtil = mActivity?.let { TipUtil(it) }
        tipUtil?.showFavoriteToLabelTips(recyclerView, R.string.label_tips_enter_label)
    }

    private fun showLabelFileList(labelName: String, labelId: Long) {
        (parentFragment as? MainLabelCombinationFragment)?.openLabelFileList(labelName, labelId)
    }

    private fun setNavigationBarColor() {
        mActivity?.let {
            NavigationBarUtil.setNavigationBarColor(it, R.color.navigation_bar_color)
        }
    }

    private fun finishRefresh() {
        bounceLayout?.setRefreshCompleted()
    }

    private fun showAddLabelDialog() {
        showAddRenameLabelDialog(mActivity, 1)
    }

    /**
     * A null path becomes an empty list.
     */
    fun onSelectPathResult(requestCode: Int, path: String?) {
        activity?.let {
            fileOperateController.onSelectPathReturn(it, requestCode, listOfNotNull(path))
        }
    }

    fun updateNavigationView() {}

    /** Whether labels are being chosen (the label page's bar for them shows). */
    fun isNeedRefresh(): Boolean = needRefresh

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    /**
     * Returns 0 before any state exists.
     */
    fun getSelectedCount(): Int {
        return viewModel?.stateLiveData()?.value?.selectedCount ?: 0
    }

    fun hideAddFab() {
        addLabelFab?.hide()
    }

    /**
     * The dialog opens only when the click is not a quick repeat and permission is held.
     */
    private fun initFab() {
        addLabelFab?.setFloatingButtonClickListener {
            val hasPermission = hasStoragePermission()
            if (!ClickUtil.isQuickClick(0) && hasPermission) {
                showAddLabelDialog()
            }
        }
    }

    /**
     * Counts as expanded when there is no collapsing layout.
     */
    private fun isToolbarExpanded(): Boolean = collapsingToolbarLayout?.isExpanded ?: true

    /**
     * For example, an app bar at y 0 with height 300 and a status bar of 80 gives 220. Returns 0
     * without an app bar.
     */
    private fun getEmptyMarginTop(): Int {
        return appBarLayout?.let {
            (it.y + it.measuredHeight).toInt() - NavigationBarUtil.getStatusBarHeight()
        } ?: 0
    }

    override fun getLayoutResId(): Int = R.layout.main_parent_child_label

    override fun initializeView() {
        recyclerView?.scrollToPosition(0)
    }

    override fun getPermissionEmptyViewStubId(): Int = R.id.common_permission_empty

    override fun getRecyclerView(): RecyclerView? = recyclerView

    override fun getViewModel(): ViewModel? = viewModel

    fun isLabelListEmpty(): Boolean? {
        return viewModel?.stateLiveData()?.value?.allEntityList?.isEmpty()
    }

    private fun isBounceRefreshing(): Boolean = bounceLayout?.isHeaderRefreshing ?: false

    private fun isBounceLoadingMore(): Boolean = bounceLayout?.isHeaderDragging ?: false

    private fun setEditMenuEnabled(enabled: Boolean) {
        toolbar?.let {
            it.menu.findItem(R.id.actionbar_label_edit)?.isEnabled = enabled
        }
    }

    /**
     * Always reports the item as handled.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean = true

    /**
     * Back is consumed only when the view model leaves selection mode.
     */
    override fun pressBack(): Boolean = viewModel?.exitSelectionMode() ?: false

    /**
     * Observers attach on a posted message, after the view is in place, and only if the fragment
     * is still added.
     */
    override fun startObserve() {
        rootView?.post {
            if (isAdded) {
                viewModel?.getStateModel()?.listModel?.observe(this) { listModel: Any? ->
                    labelAdapter?.setSelectionMode(listModel == 2)
                    // The label page shows its bar for the chosen labels and hides it after.
                    needRefresh = listModel == 2
                    (mActivity as? NavigationInterfaceForMain)?.run { if (needRefresh) showNavigation() else hideNavigation() }
                    // That bar lies over the list's end: while choosing, the list ends above it once it is laid out; after, its own padding comes back.
                    recyclerView?.let { list ->
                        if (needRefresh && plainListPadding < 0) plainListPadding = list.paddingBottom
                        // doOnLayout runs at once when the bar is already laid out, and after its
                        // next layout otherwise.
                        if (needRefresh) (parentFragment as? MainLabelCombinationFragment)?.getLabelBar(this)?.doOnLayout {
                            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, ViewUtils2.getListBottomPadding(list, it))
                        } else if (plainListPadding >= 0) list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, plainListPadding).also { plainListPadding = -1 }
                    }
                    if (listModel == 2) {
                        hideAddFab()
                        toolbar?.let { tb ->
                            initToolbarSelectedMode(tb)
                            tb.title = refreshSelectToolbar(tb)
                        }
                    } else {
                        initToolbarNormalMode()
                        showAddFab()
                    }
                }
                // The first emission after a pull closes the refresh header. Each emission refills
                // the adapter, toggles the empty view, and in selection mode refreshes the title.
                viewModel?.stateLiveData()?.observe(this) { uiModel ->
                    if (isPullRefreshing) {
                        finishRefresh()
                        isPullRefreshing = false
                    }
                    labelAdapter?.setData(uiModel?.allEntityList)
                    if (uiModel?.allEntityList.isNullOrEmpty()) {
                        onEmptyStateChanged(View.VISIBLE)
                    } else {
                        onEmptyStateChanged(View.GONE)
                    }
                    if (viewModel?.isSelectMode() == true) {
                        toolbar?.let { it.title = refreshSelectToolbar(it) }
                    }
                }
                // Creates a new loading controller on each startObserve call.
                startObserveLoadState()
            }
        }
    }
}
