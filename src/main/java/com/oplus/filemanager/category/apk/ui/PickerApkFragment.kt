/*
 * Shows a picker list of APK entries in a grid, fed by ApkViewModel, and routes taps either to a
 * PickerHost activity for selection or to a file operate controller for opening. createViewModel
 * builds the view models and the operate controller, onAttach reads the arguments and builds the
 * adapter, initView wires the toolbar, sort entry and recycler helpers, initData installs the
 * layout manager and adapter, and startObserve subscribes to LiveData once the recycler view has
 * posted. Each selectionLiveData value flows into onApkViewModelChanged, which toggles the empty
 * view and pushes the list to the adapter, animating in some cases. Scan-mode values from the
 * activity-scoped ApkScanModeViewModel recompute the span count and redraw the toolbar's scan-mode
 * item. The pendingIconRefresh flag makes the first scan-mode change after a menu rebuild lay out
 * directly instead of through the span-change animation.
 */
package com.oplus.filemanager.category.apk.ui

import app.fold.FoldConfig

import ads.AdBase
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import animation.LayoutAnimationStartListener
import app.animation.RecyclerLayoutAnimator
import app.animation.SortAnimationHelper
import app.grid.GridConfig
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import com.oplus.filemanager.R.drawable as ToolbarDrawables
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.filepreview.FilePreviewMenuListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.DragScrollHelper
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.AnimationUtils2
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.view.FileManagerRecyclerView
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.velvatra.fileoperate.PikerFileOperateController
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.apk.ApkLayouts
import com.oplus.filemanager.category.apk.ApkMenus
import com.oplus.filemanager.category.apk.ApkViewIds
import com.oplus.filemanager.category.apk.adapter.WelmeMexAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.menu.MenuItemSelectListener
import com.oplus.filemanager.R.drawable as SnackBarDrawables
import app.navigation.NavigationItemController
import ui.hooks.ActivityHook
import app.loader.BackPressHandler
import app.loader.ExposureInfo
import app.loader.PickerHost
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import java.util.Locale

/**
 * Its interface overrides are the entry points other components call for back presses, preview
 * menu actions, exposure queries and menu taps; subclasses can change the menu through
 * getMenuResId.
 */
open class PickerApkFragment : ToolbarSelectionFragment<ApkViewModel>(), BackPressHandler,
    NavigationBarView.OnItemSelectedListener, FilePreviewView, ExposureInfo, MenuItemSelectListener {

    companion object {}

    private var mToolbar: COUIToolbar? = null

    private var sortEntryView: SortEntryView? = null

    private var apkAdapter: WelmeMexAdapter? = null

    private var gridLayoutManager: FileGridLayoutManager? = null

    /**
     * Read from the "loaddata" argument in onAttach; when true, initData starts loading at once
     * through onResumeLoadData.
     */
    private var needLoadData = false

    /**
     * Mirrors the "childdisplay" argument: when true the home-as-up arrow is hidden, and with side
     * navigation status 2 and a non-empty list the scan-mode item moves into the overflow menu.
     * setEditable writes it back into the arguments.
     */
    private var childDisplay = false

    private var sideNavShown = false

    /**
     * Read from "p_category_count"; the edit menu item is visible only when it is above zero.
     */
    private var categoryCount = 0L

    /**
     * Guards showEmptyView so the empty state and the onSelectionEnd notice happen once; it is
     * cleared when a non-empty list arrives and in onPause.
     */
    private var hasShowEmpty = false

    private var dragHandler: DragScrollHelper? = null

    private var pickerHost: PickerHost? = null

    private var fileOperateController: NormalFileOperateController? = null

    private var loadingController: LoadingController? = null

    private var pickerOperate: FilePreviewMenuListener? = null

    private var scanModeViewModel: ApkScanModeViewModel? = null

    private var sideNavigationHelper: SideNavigationGridController? = null

    /**
     * Parsed from the "URI" argument and passed with sqlSelection to the loader in
     * onResumeLoadData.
     */
    private var uri: Uri? = null

    private var sqlSelection: String? = null

    /**
     * Selects the animation path: type 4 gets a SortAnimationHelper and the animated
     * setDataWithAnimation route, any other type gets FadeSlideItemAnimator. It is also passed to
     * GridConfig when computing columns.
     */
    private var categoryType = -1

    /**
     * -1 means no temporary sort; otherwise this value and tempSortDesc seed the sort entry view
     * in initView and the loader params in onResumeLoadData, and are passed to the sort popup.
     */
    private var tempSortType = -1

    private var tempSortDesc = -1

    private var needFilter = false

    private var title: String? = null

    private var recyclerScrollHelper: RecyclerLayoutAnimator? = null

    private var itemAnimHelper: SortAnimationHelper? = null

    private var listStateHelper: FadeSlideItemAnimator? = null

    /**
     * Starts true and is set again in onCreateOptionsMenu; consumePendingIconRefresh reads and
     * clears it, so only the next scan-mode change skips the span-change animation.
     */
    private var pendingIconRefresh = true

    private val mFileEmptyController by lazy { FileEmptyController(lifecycle) }

    private val sortPopupController by lazy { SortPopupController(lifecycle) }

    /**
     * A single decoration instance, added in initData and kept at the same span count as the
     * layout manager by applyLayoutMode.
     */
    private val gridDecoration by lazy { GridConfig.createItemDecoration(5) }

    /**
     * Builds the side navigation grid controller lazily and only when both the recycler view and
     * the activity's side navigation bar exist; if either is missing it stays null and
     * toggleSearchMode returns false.
     */
    private fun ensureSideNavHelper() {
        if (sideNavigationHelper == null) {
            val recycler = fragmentRecyclerView
            if (recycler != null) {
                val bar = baseActivity?.sideNavigationBar
                if (bar != null) {
                    sideNavigationHelper = SideNavigationGridController(recycler, bar)
                }
            }
        }
    }

    /**
     * If the sort helper reports a changed sort and a layout animator exists, the list is frozen,
     * the layout animation runs, the adapter receives the new data when the start listener
     * completes and touch returns when the touch listener completes. Otherwise the data goes to
     * the adapter at once. With category types other than 4 itemAnimHelper is null, so sortChanged
     * is false and the direct path is taken.
     */
    private fun setDataWithAnimation(ui: FileListModel, animate: Boolean) {
        val data = ui.fileList as ArrayList<MediaFileWrapper>
        val sortChanged = itemAnimHelper?.hasSortChanged() ?: false
        FileLogger.debugWithTag("PickerApkFragment", "list setData animate $sortChanged")
        if (recyclerScrollHelper != null && sortChanged) {
            // Touch is turned off and any fling stopped before animating so input cannot move
            // items mid-animation; the TouchListener below turns touch back on.
            fragmentRecyclerView?.let { recycler ->
                recycler.mTouchable = false
                recycler.stopScroll()
            }
            recyclerScrollHelper?.runLayoutAnimation(
                object : LayoutAnimationStartListener {
                    override fun onComplete() {
                        apkAdapter?.updateData(data, ui.selectedList)
                    }
                },
                object : TouchListener {
                    override fun onComplete() {
                        fragmentRecyclerView?.mTouchable = true
                    }
                }
            )
        } else {
            apkAdapter?.updateData(data, ui.selectedList)
        }
    }

    /**
     * Scan mode 1 pairs the grid icon with the palace_view text; any other value, including null,
     * pairs the list icon with the list_view text. Both the content description and the item
     * itself are updated.
     */
    private fun refreshScanModeItemIcon(toolbar: COUIToolbar, animate: Boolean = true) {
        toolbar.menu.findItem(ApkViewIds.actionbar_scan_mode)?.let { item ->
            val licon: Int
            val ltitle: String
            if (scanModeViewModel?.getScanMode()?.value == 1) {
                ltitle = MyApplication.getContext().getString(FileManagerStringIds.palace_view)
                licon = DrawableResources.color_tool_menu_ic_mode_grid
            } else {
                ltitle = MyApplication.getContext().getString(FileManagerStringIds.list_view)
                licon = DrawableResources.color_tool_menu_ic_mode_list
            }
            item.setContentDescription(ltitle)
            updateScanModeMenuItem(item, ltitle, animate, licon)
        }
    }

    /**
     * With side navigation status 2, a non-empty list and childDisplay true, the item becomes a
     * text-only entry that is never shown as an action; in every other case it is an icon-only
     * action shown always.
     */
    private fun updateScanModeMenuItem(item: MenuItem, ltitle: String, animate: Boolean, licon: Int) {
        if (baseActivity?.getSideNavigationStatus()?.value == 2) {
            val fileList = fragmentViewModel?.selectionLiveData?.value?.fileList
            if (!fileList.isNullOrEmpty() && childDisplay) {
                item.setIcon(null)
                item.setTitle(ltitle)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                return
            }
        }
        item.setTitle(null)
        // animate=true sets the icon directly; false goes through
        // AnimationUtils2.animateIconChange.
        if (animate) {
            item.setIcon(licon)
        } else {
            AnimationUtils2.animateIconChange(item, licon, baseActivity)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    /**
     * Packs the temporary sort values, a picker flag and the record mode key into the Bundle the
     * popup controller reads, and anchors the popup on sort_entry_anchor; nothing happens without
     * an activity.
     */
    private fun showSortPopup() {
        baseActivity?.let { activity ->
            val popupRequest = Bundle().apply {
                putInt("TEMP_SORT_TYPE", tempSortType)
                putInt("TEMP_SORT_DESC", tempSortDesc)
                putBoolean("from_picker_page", true)
                putString("record_mode", SortRecordModeFactory.getPickerCategorySortKey(16))
            }
            val anchor = view?.findViewById<View>(IdResources.sort_entry_anchor)
            sortPopupController.showPopup(
                activity,
                anchor,
                popupRequest,
                object : SortChangeListener {
                    override fun onSortChanged(isApply: Boolean, sortType: Int, isDesc: Boolean) {
                        if (isApply) {
                            sortEntryView?.setSortOrder(sortType, isDesc)
                            // -1 is the value this class uses for no temporary sort; the reload
                            // follows so the list is re-queried with the chosen order.
                            fragmentViewModel?.updateLoaderParams(-1, -1)
                            fragmentViewModel?.reloadData()
                        }
                    }

                    override fun onDismiss() {
                        // Runs on every dismiss, whether or not a sort was applied.
                        sortEntryView?.reset()
                    }
                }
            )
        }
    }

    /**
     * The loading controller watches listLiveData with a precondition of at least one selectable
     * item. It is also set as skipChecker on FadeSlideItemAnimator when that helper exists, and
     * onDestroyView clears it again.
     */
    private fun initLoadingController() {
        activity?.let { hostActivity ->
            loadingController = LoadingController(hostActivity, this).also { controller ->
                controller.setLiveData(
                    fragmentViewModel?.listLiveData,
                    preCondition = {
                        fragmentViewModel?.selectableCount()?.let { it > 0 } ?: false
                    }
                )
                listStateHelper?.skipChecker = controller
            }
        }
    }

    /**
     * On each host selection change, the view model's picker keys are refreshed, filtered to keys
     * present in the current keyMap, copied into selectedList, and the current value is reassigned
     * to selectionLiveData so onApkViewModelChanged runs again. Example: host keys a, b, c with
     * only a and c in keyMap leave selectedList holding a and c.
     */
    private fun observePickerSelected() {
        pickerHost?.getSelectionLiveData()?.observe(this, Observer { _ ->
            fragmentViewModel?.let { viewModel ->
                viewModel.pickerSelectedKeys = pickerHost?.getSelectedKeys()
                // 只保留当前列表中存在的已选 key
                val pickSelected = viewModel.pickerSelectedKeys?.filter { key ->
                    viewModel.selectionLiveData.value?.keyMap?.get(key) != null
                }
                // selectedList is mutated in place, so it is cleared and refilled; a null filter
                // result leaves it empty.
                val uiState = viewModel.selectionLiveData.value
                uiState?.selectedList?.let {
                    it.clear()
                    it.addAll(pickSelected?.let { models -> ArrayList(models) } ?: emptyList())
                }
                FileLogger.debugWithTag("PickerApkFragment", "startObservePickerSelected selectKeys.size = ${pickSelected?.size}")
                // Setting the same object back still makes LiveData notify its observers, which is
                // what redraws the list.
                viewModel.selectionLiveData.value?.let { newUi ->
                    viewModel.selectionLiveData.value = newUi
                }
            }
        })
    }

    /**
     * Each value first goes to the sort animation helper (present only for category type 4), then
     * to applyScanMode for the relayout.
     */
    private fun observeScanMode() {
        scanModeViewModel?.getScanMode()?.observe(this, Observer { mode ->
            itemAnimHelper?.applyToRecyclerView(fragmentRecyclerView, mode)
            applyScanMode(mode)
        })
    }

    /**
     * scrollTrigger carries an adapter position that the grid layout manager jumps to without
     * animation.
     */
    private fun observeCategoryScroll() {
        fragmentViewModel?.scrollTrigger?.observe(this, Observer { position ->
            gridLayoutManager?.scrollToPosition(position)
        })
    }

    /**
     * Any side navigation status change redraws the scan-mode item, since updateScanModeMenuItem
     * branches on that status.
     */
    private fun observeSideNavigationStatus() {
        baseActivity?.getSideNavigationStatus()?.observe(this, Observer {
            FileLogger.debugWithTag("PickerApkFragment", "sideNavigationStatus observe: $it")
            toolbar?.let { toolbar ->
                refreshScanModeItemIcon(toolbar)
                sideNavShown = true
            }
        })
    }

    /**
     * The width parameter receives the scan-mode value from observeScanMode. Without a toolbar
     * nothing happens. The first change after a menu rebuild lays out directly; later ones freeze
     * the list and run the span-change animation, applying the layout in its completion. The icon
     * refresh is passed to delay in both cases.
     */
    private fun applyScanMode(width: Int) {
        val toolbar = mToolbar ?: return
        if (consumePendingIconRefresh()) {
            applyLayoutMode(width, true)
        } else {
            fragmentRecyclerView?.let { recycler ->
                recycler.mTouchable = false
                recycler.stopScroll()
            }
            val recyclerViewAnimHelper = recyclerScrollHelper
            recyclerViewAnimHelper?.startAnimation(
                object : SpanChangeListener {
                    override fun onComplete() {
                        // Scrolling to position 0 before the span count changes starts the new
                        // layout from the top.
                        gridLayoutManager?.scrollToPosition(0)
                        applyLayoutMode(width, true)
                    }
                },
                object : TouchListener {
                    override fun onComplete() {
                        fragmentRecyclerView?.mTouchable = true
                    }
                }
            )
        }
        delay {
            refreshScanModeItemIcon(toolbar)
        }
    }

    /**
     * Sets up title and menu on the toolbar, then installs it as the support action bar; the back
     * arrow is shown only when childDisplay is false.
     */
    private fun initToolbar() {
        mToolbar?.let { toolbar ->
            toolbar.setTitle(title)
            toolbar.setTitleMarginStart(0)
            toolbar.setIsTitleCenterStyle(false)
            toolbar.inflateMenu(getMenuResId())
            setToolbarMinHeight(toolbar)
        }
        // When the picker menu is not enabled, or no listener is set, the root view's top padding
        // is set to 0.
        if (pickerOperate?.isMenuEnabled() != true) {
            rootView?.let { view ->
                view.setPadding(view.paddingLeft, 0, view.paddingRight, view.paddingBottom)
            }
        }
        baseActivity?.let { activity ->
            activity.setSupportActionBar(mToolbar)
            activity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(!childDisplay)
                setHomeAsUpIndicator(ToolbarDrawables.coui_back_arrow)
            }
        }
    }

    /**
     * 处理文件操作的
     */
    private fun handleFileOperate(data: List<Any>?): Boolean {
        // Tells the controller whether preview is open using canSelectAll, then reports whether
        // the listener can handle the given items; false when no listener is set.
        fileOperateController?.setPreviewOpen(isPickerOperateEnabled())
        return pickerOperate?.canHandleItems(data) ?: false
    }

    /**
     * False when no preview menu listener has been set.
     */
    fun isPickerOperateEnabled(): Boolean {
        return pickerOperate?.canSelectAll() ?: false
    }

    private fun notifyPickerOperate() {
        pickerOperate?.onSelectionEnd()
    }

    /**
     * hasShowEmpty is set only when both the activity and root view exist, so if either is missing
     * a later call tries again. A successful show also sends onSelectionEnd to the listener.
     */
    private fun showEmptyView() {
        if (hasShowEmpty) return
        if (baseActivity != null && rootView != null) {
            mFileEmptyController.showEmptyState(baseActivity!!, rootView!!)
            hasShowEmpty = true
            notifyPickerOperate()
        }
        FileLogger.debugWithTag("PickerApkFragment", "showEmptyView")
    }

    /**
     * In multiple mode the key is the hash of the lowercased path, the same key space as
     * selectedList; a null path gives key 0. A selected item is deselected; an unselected one is
     * added only when hasSelection is true, otherwise the method returns without redrawing or
     * updating the edit count. In single mode the bean goes straight to onFileChosen.
     */
    private fun toggleItemSelection(baseFileBean: BaseFileBean) {
        if (pickerHost?.isMultipleAllowed() == true) {
            val adapterUiState = fragmentViewModel?.selectionLiveData?.value
            if (adapterUiState != null) {
                val id = baseFileBean.path?.lowercase(Locale.getDefault()).hashCode()
                if (adapterUiState.selectedList.contains(id)) {
                    // 已选
                    pickerHost?.onItemDeselected(id, baseFileBean)
                } else {
                    // 未选上
                    if (pickerHost?.hasSelection() == true) {
                        pickerHost?.onItemSelected(id, baseFileBean)
                    } else {
                        return
                    }
                }
                // The adapter is given the current list and selectedList right away rather than
                // waiting for the next LiveData value.
                apkAdapter?.updateData(adapterUiState.fileList as ArrayList<MediaFileWrapper>, adapterUiState.selectedList)
            }
            pickerHost?.updateEditCount()
        } else {
            pickerHost?.onFileChosen(baseFileBean)
        }
    }

    /**
     * Read-and-clear: returns true once after the flag is set, then false until it is set again.
     */
    private fun consumePendingIconRefresh(): Boolean {
        val pending = pendingIconRefresh
        pendingIconRefresh = false
        return pending
    }

    /**
     * Reports the scan mode, defaulting to 1 when none is known.
     */
    override fun getCurrentPosition(): Int {
        return scanModeViewModel?.getScanMode()?.value ?: 1
    }

    /**
     * The position is checked against the current list size, so with 5 items position 5 is
     * rejected and logged. Nothing happens for OPEN_DOCUMENT_TREE pickers. Action 0 toggles
     * selection, action 1 opens the file through the operate controller, and any other action is
     * ignored.
     */
    override fun onItemClick(view: View, position: Int, action: Int) {
        val uiState = fragmentViewModel?.selectionLiveData?.value ?: return
        val fileList = uiState.fileList
        if (position < 0 || position >= (fileList?.size ?: 0)) {
            FileLogger.debugWithTag("PickerApkFragment", "onItemClick: position IndexOutOfBounds")
            return
        }
        val baseFileBean = uiState.fileList?.get(position) as? BaseFileBean
        if (baseFileBean != null) {
            if (pickerHost?.getPickerAction() == "android.intent.action.OPEN_DOCUMENT_TREE") {
                return
            }
            if (action == 0) {
                toggleItemSelection(baseFileBean)
                return
            }
            if (action == 1) {
                activity?.let { activity ->
                    fileOperateController?.onFileClick(activity, baseFileBean, null)
                }
            }
        }
    }

    /**
     * The same value 16 is used for the picker sort record key and for the global search call.
     */
    override fun getTagId() = 16

    /**
     * Handles every selectionLiveData value. An empty list shows the empty view and hides the sort
     * entry; a non-empty one clears hasShowEmpty so a later empty list shows it again. Outside
     * selection mode 2 it runs the picker menu action, redraws the scan-mode item and back arrow,
     * then updates the adapter; in mode 2 it updates the adapter and hands the selected items to
     * handleFileOperate. In both branches scan mode 1 with category type 4 uses
     * setDataWithAnimation.
     */
    fun onApkViewModelChanged(l: FileListModel, i: ApkViewModel) {
        FileLogger.debugWithTag("PickerApkFragment", "onApkViewModel mUiState =${l.fileList.size},${l.selectedList.size},${l.keyWord},${l.modelState}")
        sortEntryView?.setCountText(i.selectableCount())
        if (l.fileList.isEmpty()) {
            showEmptyView()
            sortEntryView?.setVisibility(View.GONE)
        } else {
            hasShowEmpty = false
            mFileEmptyController.hideFileEmptyView()
            sortEntryView?.setVisibility(View.VISIBLE)
        }

        val selectionMode = l.modelState.listModel.value
        // A null mode takes this branch as well as any value other than 2.
        if (selectionMode == null || selectionMode != 2) {
            tryPickerSelect(fragmentViewModel?.extraLiveData?.value, fragmentViewModel?.extraLiveData)
            mToolbar?.let { refreshScanModeItemIcon(it) }

            baseActivity?.let { activity ->
                val supporActionBar = activity.supportActionBar
                supporActionBar?.setDisplayHomeAsUpEnabled(!childDisplay)
            }
            (l.fileList as? ArrayList<BaseFileBean>)?.let { list ->
                if (scanModeViewModel?.getScanMode()?.value == 1 && categoryType == 4) {
                    setDataWithAnimation(l, true)
                    // The early return skips the plain updateData below.
                    return
                }
                apkAdapter?.updateData(list, l.selectedList)
            }
        } else {
            (l.fileList as? ArrayList<BaseFileBean>)?.let { list ->
                if (scanModeViewModel?.getScanMode()?.value == 1 && categoryType == 4) {
                    setDataWithAnimation(l, false)
                } else {
                    apkAdapter?.updateData(list, l.selectedList)
                }
                handleFileOperate(fragmentViewModel?.getSelectedItems())
            }
        }
    }

    /**
     * Returns false when no listener is set, which the gesture onItemClick takes as the cue to
     * open the file itself.
     */
    fun tryPickerSelect(baseFileBean: BaseFileBean?, extraLiveData: MutableLiveData<BaseFileBean>?): Boolean {
        return pickerOperate?.onMenuActionSelected(baseFileBean, extraLiveData) ?: false
    }

    /**
     * 应用布局模式。performInitialLayout=true 且为列表模式时重新 setAdapter。
     */
    fun applyLayoutMode(width: Int, performInitialLayout: Boolean) {
        // Columns come from GridConfig for this mode with 8 and categoryType; the layout manager
        // and the shared decoration receive the same count so spacing matches the columns.
        val spanCount = GridConfig.computeColumnCount(activity, width, 8, categoryType)
        gridLayoutManager?.setSpanCount(spanCount)
        gridDecoration.setSpanCount(spanCount)
        apkAdapter?.let { adapter ->
            if (performInitialLayout && width == 1) {
                fragmentRecyclerView?.setAdapter(adapter)
            }
            adapter.setViewMode(width)
            // The skip flag is set right before the full rebind that notifyDataSetChanged
            // triggers.
            listStateHelper?.skipAnimations = true
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Seeds picker keys from the host, builds the grid layout manager from the current scan mode
     * (1 if unknown), chooses the item animator by category, attaches the adapter with this
     * fragment as click listener, and adjusts padding after the toolbar posts. It finishes by
     * loading when needLoadData is set and starting the host selection observer.
     */
    override fun initData(savedInstanceState: Bundle?) {
        fragmentViewModel?.pickerSelectedKeys = pickerHost?.getSelectedKeys()
        fragmentRecyclerView?.let { recyclerView ->
            recyclerView.addItemDecoration(gridDecoration)
            val width = scanModeViewModel?.getScanMode()?.value ?: 1
            val spanCount = GridConfig.computeColumnCount(activity, width, 8, categoryType)
            gridLayoutManager = FileGridLayoutManager(context, spanCount).also { layoutManager ->
                layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    // View type 108 always spans the whole row and 105 does too while ads are
                    // shown; every other item takes one column. Example: with 4 columns and ads
                    // off, a 105 item takes 1 span and a 108 item takes 4.
                    override fun getSpanSize(position: Int): Int {
                        val viewType = apkAdapter?.getItemViewType(position)
                        return if (AdBase.shouldShowAd()) {
                            if (viewType == 108 || viewType == 105) {
                                layoutManager.spanCount
                            } else {
                                1
                            }
                        } else if (viewType == 108) {
                            layoutManager.spanCount
                        } else {
                            1
                        }
                    }
                })
            }
            recyclerView.setNestedScrollingEnabled(true)
            recyclerView.setClipToPadding(false)
            recyclerView.setLayoutManager(gridLayoutManager)
            when (categoryType) {
                // Type 4 uses the sort helper's animator; every other type uses
                // FadeSlideItemAnimator with each animation duration set to 100 ms.
                4 -> recyclerView.setItemAnimator(itemAnimHelper?.sortAnimator)
                else -> {
                    recyclerView.setItemAnimator(listStateHelper)
                    recyclerView.getItemAnimator()?.let { animator ->
                        animator.setAddDuration(100)
                        animator.setMoveDuration(100)
                        animator.setRemoveDuration(100)
                        animator.setChangeDuration(100)
                    }
                }
            }
            (recyclerView.getItemAnimator() as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)

            apkAdapter?.let { adapter ->
                recyclerView.setAdapter(adapter)
                adapter.setPickerClickListener(this)
            }
            // Posting waits for the toolbar's layout pass so the app bar height used for the top
            // padding has been measured.
            mToolbar?.post {
                adjustRecyclerPadding(this, recyclerView)
            }
        }
        if (needLoadData) {
            onResumeLoadData()
        }
        // Without storage permission the count shows 0.
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
        }
        // Depends on pickerHost, which onAttach sets.
        observePickerSelected()
    }

    /**
     * Returns if the fragment is no longer added by the time the post runs. An existing bottom
     * padding is kept, otherwise ftp_text_margin_bottom is used, and the top padding becomes the
     * app bar's total height so the first row starts below it.
     */
    private fun adjustRecyclerPadding(fragment: PickerApkFragment, recyclerView: FileManagerRecyclerView) {
        if (!fragment.isAdded) return
        val bottomPadding = if (recyclerView.paddingBottom == 0)
            MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
        else
            recyclerView.paddingBottom
        val topPadding = DisplayUtils.getAppBarTotalHeight(fragment.appBarLayout, 0)
        recyclerView.setPadding(recyclerView.paddingLeft, topPadding, recyclerView.paddingRight, bottomPadding)
        // Assigning the current scan mode to itself re-emits it, so observeScanMode lays the list
        // out again after the padding change.
        fragment.scanModeViewModel?.getScanMode()?.let { data ->
            data.value = fragment.scanModeViewModel?.getScanMode()?.value
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        // The saved bundle becomes the fragment's arguments.
        setArguments(savedInstanceState)
    }

    override fun createSelectionHandler(recentOperateBridge: ActivityHook.ActivityInfoProvider): ActivityHook.SelectionListener? {
        return fileOperateController?.listener
    }

    override fun setToolbar2(toolbar: COUIToolbar) {
        mToolbar = toolbar
    }

    override fun getCurrentPath(): String? = ""

    override fun getPreviewAdapter(): ActivityHook? = fileOperateController

    override fun refreshMenu() {
        refreshToolbar()
    }

    override fun setMenuListener(operate: FilePreviewMenuListener) {
        pickerOperate = operate
    }

    override fun isSelectionMode(): Boolean {
        return hasShowEmpty
    }

    /**
     * Feeds the drag event to the scroll helper and returns its scrollIfInEdge result, or false
     * without a helper.
     */
    override fun handleDragEvent(event: DragEvent): Boolean {
        dragHandler?.onDragEvent(event)
        return dragHandler?.scrollIfInEdge() ?: false
    }

    override fun refreshData() {
    }

    /**
     * Returns false in scan mode 1 and when no side navigation controller can be built. While an
     * animation is running the call returns true without starting another; otherwise the open or
     * close animation runs with the screen width and the drawer width (0 if unknown).
     */
    override fun toggleSearchMode(qData: Boolean): Boolean {
        if (scanModeViewModel?.getScanMode()?.value == 1) {
            return false
        }
        ensureSideNavHelper()
        if (sideNavigationHelper == null) return false
        if (sideNavigationHelper?.isDoingAnimation() == true) return true
        val width = DisplayUtils.getScreenSize(activity).x
        val sideNavWidth = baseActivity?.sideNavigationBar?.getDrawerViewWidth() ?: 0
        sideNavigationHelper?.doOpenOrCloseAnim(qData, width, sideNavWidth, 5)
        return true
    }

    /**
     * Scan mode 1 rebinds every item; the sort entry view reapplies its margins in every mode.
     */
    override fun dismissDialogs() {
        val scanMode = scanModeViewModel?.getScanMode()?.value ?: 1
        if (scanMode == 1) {
            apkAdapter?.notifyDataSetChanged()
        }
        sortEntryView?.applyMargins()
    }

    override fun asFragment(): Fragment? {
        return this
    }

    override fun isDataLoaded(): Boolean {
        return fragmentViewModel?.isSelectMode() ?: false
    }

    /**
     * Maps each dragged bean to its item view at the bean's index in the current list; beans not
     * in the list or without a bound view holder are skipped. The result is null only when there
     * is no list, and empty when nothing matches.
     */
    override fun getFileList(): ArrayList<View>? {
        val dragItems = DragUtils.dragFileList
        val dragBaseBeans = ArrayList<View>()
        val uiState = fragmentViewModel?.selectionLiveData?.value
        val fileList = uiState?.fileList
        if (fileList != null) {
            val size = fileList.size
            dragItems?.forEach { baseFileBean ->
                val j = fileList.indexOf(baseFileBean)
                if (j in 0 until size) {
                    val itemView = getRecyclerView()?.findViewHolderForAdapterPosition(j)?.itemView
                    if (itemView != null) {
                        dragBaseBeans.add(itemView)
                    }
                }
            }
            return dragBaseBeans
        }
        return null
    }

    override fun createPermissionEmptyView(group: ViewGroup?) {
        super.createPermissionEmptyView(group)
        super.updatePermissionEmptyMarginTop()
    }

    /**
     * Rebinds only the rows whose beans are in the dragged list and present in the current list.
     */
    override fun showLoading() {
        val dragItems = DragUtils.dragFileList
        fragmentViewModel?.let { vm ->
            vm.selectionLiveData.value?.fileList?.run {
                val size = this.size
                vm.selectionLiveData.value?.fileList?.run {
                    dragItems?.forEach { baseFileBean ->
                        val j = this.indexOf(baseFileBean)
                        if (j in 0 until size) {
                            apkAdapter?.notifyItemChanged(j)
                        }
                    }
                }
            }
        }
    }

    /**
     * Saving the flag into arguments lets onAttach read it back when the fragment is attached
     * again. In select mode the home button shows a cancel icon; otherwise the back arrow depends
     * on childDisplay.
     */
    override fun setEditable(isEdit: Boolean) {
        childDisplay = isEdit
        arguments?.putBoolean("childdisplay", childDisplay)
        mToolbar?.let { toolbar ->
            refreshScanModeItemIcon(toolbar)
        }
        baseActivity?.let { activity ->
            val supporActionBar = activity.supportActionBar
            if (supporActionBar != null) {
                val vm = fragmentViewModel
                if (vm != null && vm.isSelectMode()) {
                    supporActionBar.setDisplayHomeAsUpEnabled(true)
                    supporActionBar.setHomeAsUpIndicator(SnackBarDrawables.coui_menu_ic_cancel)
                } else {
                    supporActionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                }
            }
        }
    }

    override fun refreshToolbar() {
        dragHandler?.resetDragY()
    }

    override fun getLayoutResId(): Int {
        return ApkLayouts.picker_apk_list_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return ApkViewIds.common_permission_empty
    }

    /**
     * Only the String entries of items are passed to the controller. Any operation other than 5
     * and 10 then sets selection mode 1.
     */
    override fun updateItems(operate: Int, items: MutableList<Any?>?) {
        activity?.let {
            fileOperateController?.onSelectPathReturn(it, operate, items?.filterIsInstance<String>())
        }
        if (operate != 5 && operate != 10) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    override fun initSelectionTracker() {
    }

    /**
     * Builds the recycler view, toolbar and animation helpers that initData and applyScanMode
     * later use; which helper is built depends on categoryType read in onAttach.
     */
    override fun initView(view: View) {
        rootView = view.findViewById(ApkViewIds.coordinator_layout)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        fastScroller = view.findViewById(ApkViewIds.fastScroller)
        val recyclerView = view.findViewById<FileManagerRecyclerView>(ApkViewIds.recycler_view)
        recyclerView.setLoadStateForScroll(this)
        fragmentRecyclerView = recyclerView
        // The fragment looks up its own toolbar only when the picker menu is disabled; otherwise
        // mToolbar is whatever setToolbar2 supplied.
        if (pickerOperate?.isMenuEnabled() != true) {
            mToolbar = view.findViewById(IdResources.toolbar)
        }
        toolbar = mToolbar
        recyclerScrollHelper = RecyclerLayoutAnimator(fragmentRecyclerView!!)
        if (categoryType == 4) {
            itemAnimHelper = SortAnimationHelper(SortRecordModeFactory.getPickerCategorySortKey(categoryType))
        } else {
            listStateHelper = FadeSlideItemAnimator()
        }
        initToolbar()
        sortEntryView = view.findViewById(IdResources.sort_entry_view)
        // A temporary sort shows on the sort entry view, with tempSortDesc 0 passed as true;
        // otherwise the default order for this category's record key applies.
        if (tempSortType != -1) {
            sortEntryView?.setSortOrder(tempSortType, tempSortDesc == 0)
        } else {
            sortEntryView?.setDefaultOrder(SortRecordModeFactory.getPickerCategorySortKey(categoryType))
        }
        // Taps on the sort entry go through onMenuItemSelected with a built navigation_sort item,
        // so the same click throttle and popup path apply.
        sortEntryView?.setClickSortListener {
            onMenuItemSelected(ActionMenuItem(view.context, 0, ApkViewIds.navigation_sort, 0, 0, ""))
        }
        dragHandler = DragScrollHelper(getRecyclerView())
    }

    override fun onViewReady() {
        fragmentRecyclerView?.resetScrollPosition()
    }

    override fun hideLoading() {
    }

    /**
     * On the main thread, enables navigation items only when something is selected and no drag is
     * in progress, and passes whether any selected file is flagged.
     */
    override fun saveState() {
        activity?.lifecycle?.coroutineScope?.launch(Dispatchers.Main) {
            val selectedItems = fragmentViewModel?.getSelectedItems()
            val selectedCount = selectedItems?.size ?: 0
            val navigateItemAble = baseActivity as? NavigationItemController
            navigateItemAble?.setNavigateItemAble(
                selectedCount > 0 && !DragUtils.isDragInProgress,
                FileUtils2.hasFlaggedFile(selectedItems)
            )
        }
    }

    /**
     * Caches the host and reads every argument before views exist. Without arguments it returns
     * after setting pickerHost, leaving the adapter null. The adapter uses stable ids and shows a
     * footer only for multi-select pickers.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseActivity = activity as BaseVMActivity
        baseActivity?.let {
            pickerHost = (activity as? PickerHost)
            val arg = arguments ?: return
            needLoadData = arg.getBoolean("loaddata", false)
            childDisplay = arg.getBoolean("childdisplay", false)
            categoryCount = arg.getLong("p_category_count", 0L)
            val titleResId = arg.getInt("TITLE_RES_ID", -1)
            if (titleResId != -1) {
                title = getString(titleResId)
            }
            val uri = arg.getString("URI")
            sqlSelection = arg.getString("SQL")
            categoryType = arg.getInt("CATEGORY_TYPE")
            tempSortType = arg.getInt("TEMP_SORT_TYPE", -1)
            needFilter = arg.getBoolean("IS_NEED_FILTER")
            this.uri = Uri.parse(uri)
            tempSortDesc = arg.getInt("TEMP_SORT_DESC", -1)
            apkAdapter = WelmeMexAdapter(it, false, false, lifecycle, null).apply {
                setHasStableIds(true)
                setShowFooter(pickerHost?.isMultipleAllowed() == true)
            }
        }
    }

    /**
     * With a fragment toolbar, a rebuilt menu sets pendingIconRefresh so the next scan-mode change
     * lays out without the span animation.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(getMenuResId(), menu)
        mToolbar?.let { toolbar ->
            pendingIconRefresh = true
            refreshScanModeItemIcon(toolbar)
            val item = menu.findItem(ApkViewIds.actionbar_edit)
            if (item != null) {
                item.isVisible = categoryCount > 0L
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debugWithTag("PickerApkFragment", "onDestroy")
        // Destroying and nulling the controller means ensureSideNavHelper builds a new one if
        // asked again.
        sideNavigationHelper?.destroy()
        sideNavigationHelper = null
    }

    override fun onDestroyView() {
        FileLogger.infoWithTag("PickerApkFragment", "onDestroyView")
        // Drops the skip checker set in initLoadingController before the view is torn down.
        listStateHelper?.clearSkipChecker()
        super.onDestroyView()
    }

    /**
     * Acts only in list model 1 and outside the 101 click throttle; the bean is looked up by
     * selection key. The picker listener gets the first chance through tryPickerSelect and the
     * file opens only if it returns false. The event is always consumed.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        fragmentViewModel?.selectionLiveData?.value?.let { uiState ->
            val modelState = uiState.modelState.listModel.value
            if (modelState == 1 && !FeatureUtils.isClickTooFastAt(101)) {
                val baseFileBean = uiState.keyMap[item.getSelectionKey()] as? BaseFileBean
                FileLogger.debugWithTag("PickerApkFragment", "onItemClick baseFile=$baseFileBean")
                if (baseFileBean == null) {
                    return true
                }
                activity?.let { host ->
                    if (!tryPickerSelect(baseFileBean, fragmentViewModel?.extraLiveData)) {
                        fileOperateController?.onFileClick(host, baseFileBean, e)
                    }
                }
            }
        }
        return true
    }

    /**
     * Throttled taps and unknown item ids return false; handled ids return true.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        val tooFastAt = FeatureUtils.isClickTooFastAt(101)
        if (tooFastAt) {
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                baseActivity?.onBackPressed()
            }
            ApkViewIds.actionbar_search -> {
                Injector.injectFactory<GlobalSearchLauncher>()?.startPickerGlobalSearch(activity, 16, null, null)
            }
            ApkViewIds.navigation_sort -> showSortPopup()
            ApkViewIds.actionbar_scan_mode -> {
                // Toggling goes through the shared scan-mode view model, whose LiveData then
                // drives applyScanMode.
                baseActivity?.let { scanModeViewModel?.toggleApkSwitch(it) }
            }
            else -> return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets onResume show the empty view again.
        hasShowEmpty = false
    }

    override fun onResume() {
        super.onResume()
        FileLogger.debugWithTag("PickerApkFragment", "onResume hasShowEmpty:$hasShowEmpty")
        // Skips when the empty view is already up; otherwise a currently empty list shows it.
        if (hasShowEmpty) {
            return
        }
        if (fragmentViewModel?.selectionLiveData?.value?.fileList?.isEmpty() == true) {
            showEmptyView()
        }
    }

    /**
     * Does nothing when detached, and without permission only zeroes the count. Loading uses uri
     * and sqlSelection, then any temporary sort is applied. A one-shot reset_toolbar argument
     * reinstalls the toolbar as action bar and is then set back to false.
     */
    override fun onResumeLoadData() {
        if (!isAdded) {
            return
        }
        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
            return
        }
        fragmentViewModel?.startLoading(LoaderViewModel.getLoaderController(this), uri, sqlSelection, -1, needFilter)
        if (tempSortType != -1) {
            fragmentViewModel?.updateLoaderParams(tempSortType, tempSortDesc)
        }
        arguments?.let { arg ->
            if (arg.getBoolean("reset_toolbar", false)) {
                baseActivity?.let { activity ->
                    activity.setSupportActionBar(mToolbar)
                    baseActivity?.let { vmActivity ->
                        val supporActionBar = vmActivity.supportActionBar
                        if (supporActionBar != null) {
                            supporActionBar.setDisplayHomeAsUpEnabled(!childDisplay)
                            supporActionBar.setHomeAsUpIndicator(ToolbarDrawables.coui_back_arrow)
                        }
                    }
                }
                arg.putBoolean("reset_toolbar", false)
            }
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        val isWidthChanged = UIConfigMonitor.isRelevantChange(configList)
        // Only relevant changes act: scan mode 2 recomputes columns without resetting the adapter,
        // the empty view is refreshed, the sort popup is dismissed, the controller gets the new
        // configuration, selection mode 2 is set again if active, and dismissDialogs reapplies
        // margins.
        if (isWidthChanged) {
            val scanMode = scanModeViewModel?.getScanMode()?.value ?: 1
            if (scanMode == 2) {
                applyLayoutMode(scanMode, false)
            }
            if (baseActivity != null) {
                mFileEmptyController.showEmptyView()
                val isEmpty = fragmentViewModel?.selectionLiveData?.value?.fileList?.isEmpty() == true
                if (isEmpty) {
                    showEmptyView()
                }
            }
            sortPopupController.dismiss()
            fileOperateController?.onConfigurationChanged(context?.resources?.configuration)
            val inSingleMode = fragmentViewModel?.selectionMode?.listModel?.value == 2
            if (inSingleMode) {
                fragmentViewModel?.setSelectionMode(2)
            }
            dismissDialogs()
        }
    }

    override fun pressBack(): Boolean {
        return false
    }

    override fun showMessage(currentPath: String) {
    }

    override fun startObserve() {
        if (baseActivity == null) return
        // Subscriptions wait for a post on the recycler view and are skipped if the view model is
        // missing or the fragment is detached by then; all observers use this fragment as owner.
        fragmentRecyclerView?.post {
            val viewModel = fragmentViewModel ?: return@post
            if (!isAdded) return@post
            viewModel.selectionLiveData.observe(this, Observer { uiState ->
                onApkViewModelChanged(uiState, viewModel)
            })
            observeCategoryScroll()
            observeScanMode()
            initLoadingController()
            observeSideNavigationStatus()
            // Each extra bean is handed to the adapter.
            viewModel.extraLiveData?.observe(this, Observer { baseFileBean ->
                apkAdapter?.setBean(baseFileBean)
            })
        }
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    /**
     * ApkScanModeViewModel is scoped to the activity so its scan mode is shared, and is flagged as
     * a picker. ApkViewModel is scoped to this fragment, shows system items, starts in selection
     * mode 2 and is wired to a PikerFileOperateController whose results go back to it through
     * FileOperatorListenerImpl.
     */
    override fun createViewModel(): ApkViewModel {
        baseActivity?.let {
            scanModeViewModel = ViewModelProvider(it)[ApkScanModeViewModel::class.java]
                .apply {
                    setPicker(true)
                }
        }
        return ViewModelProvider(this)[ApkViewModel::class.java].apply {
            showSystem = true
            selectionMode.listModel.value = 2
            val viewModel = this
            fileOperateController = PikerFileOperateController(
                this@PickerApkFragment.lifecycle,
                categoryType,
                viewModel
            ).apply {
                setResultListener(FileOperatorListenerImpl(viewModel))
            }
        }
    }

    override fun collapseAll() {
        // 退出多选模式
        if (isDataLoaded()) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * Subclasses override this to supply another menu; initToolbar and onCreateOptionsMenu both
     * inflate it.
     */
    open fun getMenuResId(): Int {
        return ApkMenus.picker_category_apk_menu
    }
}
