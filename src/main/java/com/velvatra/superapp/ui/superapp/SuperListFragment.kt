/*
 * Shows one tab of a source app's files and lets the user open, select, sort and operate on them.
 * onAttach reads the arguments and builds the adapter, and createViewModel builds the view model
 * and the operate controller. initView finds the views and the parent's shared scan-mode model,
 * and initData wires the recycler and may load at once. The view model's list model drives
 * bindUiModel, its mode holder drives observeListSelectMode, and the parent's scan mode drives the
 * columns. Clicks, navigation items and select-path results all pass to
 * pikerFileOperateController, and selection counts go to tabListener.
 */
package com.velvatra.superapp.ui.superapp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import app.grid.GridConfig
import app.loader.BackPressHandler
import app.loader.ScanModeSwitch
import app.navigation.NavigationItemController
import app.sort.SortChangeListener
import app.sort.SortRecordModeFactory
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.R
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One type tab of a source app's page: the files that the app keeps under its folders (the super
 * paths, searched to superDirDepth) for the tab's file category, in list or grid, with selection,
 * sort and the file operations. The parent page holds the toolbar, the tabs and the scan mode and
 * forwards its menus and navigation items to the tab it shows.
 */
open class SuperListFragment : ToolbarSelectionFragment<SuperListViewModel>(), BackPressHandler {

    /** The tab's file category, which is also its loader id. */
    var tabPosition = 0
        private set
    /**
     * Folders searched for this tab. The adapter gets only the first one, while the whole array
     * makes the sort record key.
     */
    var superPath: Array<String>? = null
        private set
    var packageName: String? = null
        private set
    var titleResId = -1
        private set
    /** A file to highlight when the list first shows, handed on by the launch intent. */
    var filePath: String? = null
        private set
    /**
     * Depth passed to each load; it stays 0 when the argument is missing.
     */
    private var superDirDepth = 0
    private var categoryType = -1
    /**
     * Both stay -1 when absent and are passed unchanged to the sort popup's bundle.
     */
    private var tempSortType = -1
    private var tempSortDesc = -1
    /**
     * When true, initData loads right away instead of waiting for onResumeLoadData to be called.
     */
    private var loadDataOnResume = false

    /**
     * Built in onAttach; it stays null if the fragment has no activity or no arguments at that
     * point.
     */
    var adapter: SuperListAdapter? = null
        private set
    var tabListener: ScanModeSwitch? = null
        private set
    /** The parent page's scan mode (list or grid), shared by all tabs. */
    var parentViewModel: ScanModeViewModel? = null
        private set
    /**
     * Set by createViewModel. When it is null, clicks, navigation items and select-path results
     * are dropped.
     */
    var pikerFileOperateController: NormalFileOperateController? = null
        private set

    /**
     * Created on first use and bound to this fragment's lifecycle.
     */
    private val fileEmptyController by lazy { FileEmptyController(lifecycle) }
    private val sortPopupController by lazy { SortPopupController(lifecycle) }

    /** The rows the list shows now. */
    val currentItems: List<BaseFileBean>?
        get() = fragmentViewModel?.selectionLiveData?.value?.fileList?.filterIsInstance<BaseFileBean>()

    /** The selected files. */
    val currentList: List<BaseFileBean>?
        get() = fragmentViewModel?.getSelectedItems()

    /**
     * Used as "record_mode" in the sort popup's bundle; subclasses may return another key.
     */
    open fun getRecordMode(): String = SortRecordModeFactory.getSuperSortKey(superPath)

    /**
     * Called once in initData and again on every scan-mode change, so the span count always
     * follows the mode.
     */
    open fun calcSpanCount(position: Int): Int = GridConfig.getColumnCount(activity, position, 4)

    /**
     * Returning false here means bindUiModel reports every selection change made in select mode;
     * an override returning true silences those reports.
     */
    open fun isCategoryAudioMode(categoryAudioUiModel: FileListModel): Boolean = false

    /**
     * setHasStableIds must run before the adapter is set on the RecyclerView, because RecyclerView
     * throws once the adapter has observers.
     */
    open fun createAdapter(activity: Activity, path: String?): SuperListAdapter =
        SuperListAdapter(activity, tabPosition, lifecycle, path, false).apply { setHasStableIds(true) }

    fun setPikerController(controller: NormalFileOperateController) {
        pikerFileOperateController = controller
    }

    fun setCategoryType(type: Int) {
        categoryType = type
    }

    fun setToolbarAndTitle(toolbar: COUIToolbar?, title: String) {
        this.toolbar = toolbar
        toolbar?.title = title
    }

    /**
     * Without this call, selection and mode changes are not reported to any page.
     */
    fun bindParentFragment(parent: SuperAppParentFragment) {
        tabListener = parent
    }

    /**
     * The adapter keeps the path it was built with, and onAttach reads both values again from the
     * arguments when they exist.
     */
    fun setPathAndPackage(paths: Array<String>?, pkg: String?) {
        superPath = paths
        packageName = pkg
    }

    override fun getViewModel(): SuperListViewModel? = fragmentViewModel

    override fun getLayoutResId(): Int = R.layout.super_list_fragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An early return here leaves every field at its default and adapter null.
        val hostActivity = activity ?: return
        val args = arguments ?: return
        tabPosition = args.getInt("TAB_POSITION", 0)
        packageName = args.getString("P_PACKAGE")
        superPath = args.getStringArray("super_list_path")
        titleResId = args.getInt("TITLE_RES_ID", -1)
        superDirDepth = args.getInt("SUPER_DIR_DEPTH", 0)
        tempSortType = args.getInt("TEMP_SORT_TYPE", -1)
        tempSortDesc = args.getInt("TEMP_SORT_DESC", -1)
        filePath = args.getString("file_path")
        categoryType = args.getInt("DIDE_CATEGORY_TYPE", -1)
        loadDataOnResume = args.getBoolean("loaddata", false)
        // Null when the path array is missing or empty.
        adapter = createAdapter(hostActivity, superPath?.firstOrNull())
    }

    override fun initView(view: View) {
        rootView = view.findViewById(R.id.root_view)
        fastScroller = view.findViewById(R.id.fastScroller)
        fragmentRecyclerView = view.findViewById(R.id.recycler_view)
        // Scoped to the parent fragment so every tab shares one scan mode; it is null when the
        // parent is not a SuperAppParentFragment.
        parentViewModel = (parentFragment as? SuperAppParentFragment)?.let { ViewModelProvider(it)[ScanModeViewModel::class.java] }
    }

    override fun initData(savedInstanceState: Bundle?) {
        fragmentRecyclerView?.apply {
            // With no scan mode yet, mode 2 is assumed, which is a grid because only mode 1 is a
            // list.
            layoutManager = FileGridLayoutManager(context, calcSpanCount(parentViewModel?.modeState?.value ?: 2)).apply {
                // The footer tip (type 999) takes the whole grid line.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // With a span count of 4, a footer row returns 4 and fills its line, while
                    // every other row returns 1.
                    override fun getSpanSize(position: Int): Int =
                        if (this@SuperListFragment.adapter?.getItemViewType(position) == 999) spanCount else 1
                }
            }
            clipToPadding = false
            adapter = this@SuperListFragment.adapter
        }
        // Loading here needs the view model and adapter already in place, so it comes last.
        if (loadDataOnResume) {
            onResumeLoadData()
        }
    }

    override fun startObserve() {
        // Without a view model, no observers are registered at all.
        val viewModel = fragmentViewModel ?: return
        viewModel.selectionLiveData.observe(this) { model -> bindUiModel(model, viewModel) }
        // The parent's scan mode changed: 1 shows a list, any other mode a grid.
        parentViewModel?.modeState?.observe(this) { mode ->
            updateLayoutMode(viewModel, mode)
            // The adapter takes the new mode before the span count changes, and
            // notifyDataSetChanged then rebinds every row in the new layout.
            adapter?.layoutMode = mode
            (fragmentRecyclerView?.layoutManager as? FileGridLayoutManager)?.spanCount = calcSpanCount(mode)
            adapter?.notifyDataSetChanged()
        }
        observeListSelectMode(viewModel)
    }

    /**
     * Select mode came or went (once the list has loaded): the rows show or drop their boxes, the
     * bar shows or goes, and the parent's toolbar
     * takes the edit menu or its own again.
     */
    open fun observeListSelectMode(viewModel: SuperListViewModel) {
        viewModel.modeHolder.listModel.observe(this) { mode ->
            if (!viewModel.modeHolder.isInitState) return@observe
            val isSelectMode = mode == 2
            adapter?.switchChoiceMode(isSelectMode)
            (baseActivity as? NavigationItemController)?.let {
                if (isSelectMode) {
                    // The items are reset first so that updateNavigation starts from a clean state
                    // when select mode begins.
                    it.reset()
                    viewModel.updateNavigation(it)
                } else {
                    it.refresh()
                }
            }
            if (isSelectMode) {
                // The selected count is 0 when no list model has arrived yet.
                tabListener?.onSelectionChanged(true, viewModel.getRealFileSize(),
                    viewModel.selectionLiveData.value?.selectedList?.size ?: 0, viewModel.getSelectedItems())
            } else {
                // The second argument is true when the list is empty or not yet loaded.
                tabListener?.onSelectModeChanged(true, viewModel.selectionLiveData.value?.fileList.isNullOrEmpty())
                tabListener?.updateMode()
            }
        }
    }

    override fun onResumeLoadData() {
        if (!isAdded) return
        // When the permission empty view is shown, no load starts.
        if (checkShowPermissionEmpty()) return
        fragmentViewModel?.load(LoaderViewModel.getLoaderController(this), tabPosition, superPath, superDirDepth)
    }

    override fun createViewModel(): SuperListViewModel {
        // Scoped to this fragment under its tab position as the key, so it must run after onAttach
        // has read TAB_POSITION.
        val viewModel = ViewModelProvider(this)[tabPosition.toString(), SuperListViewModel::class.java]
        val controller = NormalFileOperateController(lifecycle, 512, viewModel)
        // Results of file operations are reported back to this view model.
        controller.setResultListener(FileOperatorListenerImpl(viewModel, false))
        setPikerController(controller)
        return viewModel
    }

    /** The list model changed: the rows, the selection and, in selection mode, the toolbar. */
    open fun bindUiModel(superUiModel: FileListModel, viewModule: SuperListViewModel) {
        // The adapter gets copies of both lists, and filePath is passed on every update.
        adapter?.updateItems(ArrayList(superUiModel.fileList), ArrayList<Any?>(superUiModel.selectedList), filePath)
        if (superUiModel.fileList.isEmpty()) {
            val hostActivity = activity
            val root = rootView
            // The empty view shows only when both the activity and the root view exist; otherwise
            // nothing is shown.
            if (hostActivity != null && root != null) fileEmptyController.showFileEmptyView(hostActivity, root)
        } else {
            fileEmptyController.hideFileEmptyView()
        }
        // Outside select mode, changes to the list do not touch the toolbar.
        if (viewModule.isSelectMode() && !isCategoryAudioMode(superUiModel)) {
            tabListener?.onSelectionChanged(false, viewModule.getRealFileSize(), superUiModel.selectedList.size, viewModule.getSelectedItems())
        }
    }

    /** The scan mode the selection tracker reads (the picker has no tracker). */
    open fun updateLayoutMode(viewModule: SuperListViewModel, layoutMode: Int) {
        viewModule.setLayoutType(layoutMode)
    }

    fun showSortPopup() {
        val hostActivity = activity ?: return
        val bundle = Bundle().apply {
            putInt("TEMP_SORT_TYPE", tempSortType)
            putInt("TEMP_SORT_DESC", tempSortDesc)
            putString("record_mode", getRecordMode())
        }
        // The anchor is looked up in the parent's view, so it is null when the parent has no view
        // yet.
        sortPopupController.showPopup(hostActivity, parentFragment?.view?.findViewById(R.id.sort_entry_anchor), bundle,
            object : SortChangeListener {
                override fun onSortChanged(orderChanged: Boolean, sortType: Int, sortDesc: Boolean) {
                    // Only a changed order reloads; dismissing the popup does nothing.
                    if (orderChanged) fragmentViewModel?.reloadData2()
                }

                override fun onDismiss() {}
            })
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val model = fragmentViewModel?.selectionLiveData?.value ?: return false
        // In select mode or on a click that comes too fast, the event is consumed without opening
        // anything.
        if (isInSelectMode() || FileManagerUtils.isClickTooFastAt(101)) return true
        // The key is looked up in the model's keyMap; keys that map to nothing or to a non-file
        // are consumed silently.
        val file = model.keyMap[item.selectionKey] as? BaseFileBean ?: return true
        val hostActivity = activity ?: return true
        // Runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the fragment's
        // lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            handleFileClick(file, Ref.ObjectRef(), hostActivity, e)
        }
        return true
    }

    open fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        // It returns false for a null item, a click that comes too fast, or any id not handled
        // below.
        if (menuItem == null || FileManagerUtils.isClickTooFastAt(101)) return false
        when (menuItem.itemId) {
            R.id.navigation_sort -> showSortPopup()
            R.id.actionbar_scan_mode -> {
                // The pending flag is set on the parent before the shared scan mode flips.
                tabListener?.setPendingFlag(true)
                parentViewModel?.toggleScanMode(baseActivity)
            }
            // Mode 2 is the value that observeListSelectMode treats as select mode.
            R.id.actionbar_edit -> fragmentViewModel?.setSelectionMode(2)
            else -> return false
        }
        return true
    }

    fun onNavigationItemSelected(item: MenuItem): Boolean {
        val hostActivity = activity ?: return false
        // False when there is no activity or no controller.
        return pikerFileOperateController?.onNavigationItemSelected(hostActivity, item) ?: false
    }

    /** A path chosen in the select-path panel for the file operation [operateType]. */
    fun onFileOperate(operateType: Int, files: List<*>?) {
        activity?.let { pikerFileOperateController?.onSelectPathReturn(it, operateType, files?.filterIsInstance<String>()) }
        // Every operation except types 5 and 10 then sets mode 1, which is not select mode.
        if (operateType != 5 && operateType != 10) fragmentViewModel?.setSelectionMode(1)
    }

    fun updateSelectionState() {
        val viewModel = fragmentViewModel ?: return
        (baseActivity as? app.navigation.NavigationItemController)?.let { viewModel.updateNavigation(it) }
    }

    fun isInSelectMode(): Boolean = fragmentViewModel?.isSelectMode() == true

    fun isSelectionMode(): Boolean = isInSelectMode()

    /** A tab has no side panel of its own; the parent page handles the toggle. */
    fun toggleSearchMode(search: Boolean): Boolean = false

    fun dismissDialogs() {
        // The lazy delegate creates the controller here if no popup was ever shown.
        sortPopupController.dismiss()
    }

    /**
     * False when there is no view model; otherwise the result of exitSelectionMode.
     */
    override fun pressBack(): Boolean = fragmentViewModel?.exitSelectionMode() ?: false

    /**
     * The ref carries the media ids from the IO work into the Main block; when the controller is
     * null, the click is dropped.
     */
    private suspend fun handleFileClick(fileBean: BaseFileBean, imgIds: Ref.ObjectRef<ArrayList<String>?>, activity: FragmentActivity, event: MotionEvent?) {
        val hasImgId: Boolean = FileMediaHelper.hasMediaId(fileBean)
        // For a file with a media id, the ids are built from the current list on the IO thread
        // before the switch to Main.
        if (hasImgId) {
            val baseSelectionViewModel = getViewModel()
            val fileList: List<BaseFileBean>? = baseSelectionViewModel?.selectionLiveData?.value?.fileList?.filterIsInstance<BaseFileBean>()
            imgIds.element = FileMediaHelper.getMediaImageIds(fileBean, fileList)
            withContext(Dispatchers.Main) {
                val pabCtrl = pikerFileOperateController
                if (pabCtrl != null) {
                    pabCtrl.onFileClick(activity, fileBean, event, imgIds.element)
                } else {
                    null
                }
            }
        } else {
            // A file without a media id is opened with null ids.
            withContext(Dispatchers.Main) {
                val pabCtrl2 = pikerFileOperateController
                if (pabCtrl2 != null) {
                    pabCtrl2.onFileClick(activity, fileBean, event, null)
                } else {
                    null
                }
            }
        }
    }
}
