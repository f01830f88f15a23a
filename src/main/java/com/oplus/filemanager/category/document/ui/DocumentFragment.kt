/*
 * Shows one tab of the document category as a RecyclerView grid of files, hosted inside a
 * DocParentFragment. onAttach reads the tab's query arguments and builds the DocListAdapter.
 * createViewModel builds a per-tab DocumentViewModel together with the
 * NormalFileOperateController. initData installs the layout manager and adapter, and can start
 * loading at once. startObserve then subscribes to the view model's selection, list-model, scroll
 * and loading LiveData and to the parent's scan mode: each list update is sorted and pushed to the
 * adapter, and each scan mode change resizes the grid through applyGridSpan.
 */
package com.oplus.filemanager.category.document.ui

import app.fold.FoldConfig

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.FileGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.SortPopupController
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ViewUtils2
import data.MediaFileWrapper
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.category.document.DocumentLayouts
import com.oplus.filemanager.category.document.DocumentViewIds
import com.oplus.filemanager.category.document.adapter.DocListAdapter
import com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
import java.lang.ref.WeakReference
import app.animation.RecyclerLayoutAnimator
import app.animation.SpanChangeListener
import app.animation.TouchListener
import app.animation2.FadeSlideItemAnimator
import app.animation2.SideNavigationGridController
import app.base.BaseItemDecoration
import app.base.FileListModel
import app.base.ToolbarSelectionFragment
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import app.grid.GridConfig
import app.bridera.BrideRaSelector
import app.loader.BackPressHandler
import app.loader.GenericMotionListener
import app.loader.ScanModeSwitch
import app.navigation.NavigationItemController
import app.activity.ActivityCallbacks
import androidx.core.view.doOnLayout
import app.search.GlobalSearchLauncher
import app.sort.SortChangeListener
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.ui.toolbar.ToolbarListener
import ads.AdBase

open class DocumentFragment :
    ToolbarSelectionFragment<DocumentViewModel>(),
    BackPressHandler,
    NavigationBarView.c_2 {

    /**
     * Created lazily on this fragment's lifecycle; showEmptyView shows its empty state and
     * onDocUiModelChanged hides it as soon as the list has items.
     */
    private val fileEmptyController: FileEmptyController by lazy { FileEmptyController(this.lifecycle) }

    /**
     * Public so other code can reach the popup; onUIConfigChanged dismisses it on every relevant
     * configuration change.
     */
    val sortPopupController: SortPopupController by lazy { SortPopupController(this.lifecycle) }

    private var title: String? = null
    /**
     * Read from the "TAB_POSITION" argument in onAttach. It is the key under which createViewModel
     * stores this tab's DocumentViewModel, and isCurrentTab compares it with the parent's shown
     * tab.
     */
    private var tabPosition: Int = 0
    private var extension: String? = null
    /**
     * Falls back to MediaStoreQuery.getMediaCountSql(3) when the argument is absent, and is passed
     * unchanged to initLoader.
     */
    private var sql: String? = null
    private var documentFormats: ArrayList<String>? = null
    private var uri: Uri? = null
    /**
     * When true, initData starts loading right after the RecyclerView is set up instead of waiting
     * for another caller of onResumeLoadData.
     */
    private var loadData: Boolean = false
    /**
     * Guards showEmptyView so the empty state is built once. It is cleared when the list gets
     * items and again in onPause, so the next empty list or the next resume can show it again.
     */
    private var hasShowEmpty: Boolean = false
    /**
     * Filled once by updateTitle from the ad helper's normalized name; it also becomes the
     * adapter's currentPath.
     */
    protected var sectionTitle: String? = null
    /**
     * When set, initView selects sort order 10 in reverse, and initLoader receives it. Picking a
     * new order in the sort popup clears it.
     */
    private var lastOpenTimeFlag: Boolean = false

    private var navigationBarHelper: SideNavigationGridController? = null

    private var docListAdapter: DocListAdapter? = null
    private var gridLayoutManager: FileGridLayoutManager? = null
    private var sortEntryView: SortEntryView? = null
    private var recyclerViewHelper: RecyclerLayoutAnimator? = null
    private var fileOperateController: NormalFileOperateController? = null
    private var loadingController: LoadingController? = null
    private var tabListener: ScanModeSwitch? = null
    private var tempSortType: Int = -1
    /**
     * Read and cleared by consumeFirstLoad, so only the first scan mode value resizes the grid
     * without the span-change animation.
     */
    private var firstLoad: Boolean = true

    override fun getTagId(): Int {
        return 3
    }

    /**
     * Sort preference key for this category. It is shared by initView, sortFileList and
     * showSortPopup, so an override changes all three together.
     */
    open fun getSortOrder(): String {
        return SortRecordModeFactory.getCategorySortKey(3)
    }

    fun getTabPosition(): Int {
        return tabPosition
    }

    fun getSortEntryView(): SortEntryView? {
        return sortEntryView
    }

    fun getTabListener(): ScanModeSwitch? {
        return tabListener
    }

    fun setTabListener(tabListener: ScanModeSwitch) {
        this.tabListener = tabListener
    }

    fun getFileOperateController(): NormalFileOperateController? {
        return fileOperateController
    }

    fun setFileOperateController(controller: NormalFileOperateController?) {
        this.fileOperateController = controller
    }

    fun setLastOpenTimeFlag(flag: Boolean) {
        this.lastOpenTimeFlag = flag
    }

    /**
     * False when the parent is not a DocParentFragment. Otherwise it compares the parent's shown
     * tab with this tab's argument position.
     */
    fun isCurrentTab(): Boolean {
        val docParent: DocParentFragment = docParentFragment ?: return false
        return docParent.getCurrentTab() == this.tabPosition
    }

    /**
     * True only when a view model exists and reports select mode; exitEditMode uses this to avoid
     * resetting a mode that is already normal.
     */
    fun isFilterActive(): Boolean {
        val documentViewModel = fragmentViewModel
        return (documentViewModel != null) && documentViewModel.isSelectMode()
    }

    /**
     * Null when the fragment is not nested in a DocParentFragment, and every caller then skips the
     * parent-side work.
     */
    val docParentFragment: DocParentFragment?
        get() {
            return getParentFragment() as? DocParentFragment
        }

    /**
     * Keeps the list, parent, navigation bar and toolbar in step with the selection list model.
     * Only the visible tab reacts, so tabs in the background do not fight over shared parent UI.
     */
    open fun observeListSelectMode() {
        val viewModel = fragmentViewModel ?: return
        viewModel.selectionMode.listModel.observe(this, object : Observer<Any> {
            override fun onChanged(value: Any) {
                // A change outside the initialized selection state, or on a tab that is not shown,
                // only marks the toolbar tag below. Later changes therefore run
                // changeActionModeAnim with the tag already set.
                if (viewModel.selectionMode.isInitState && this@DocumentFragment.isCurrentTab()) {
                    // A list model value of 2 is handled as select mode, and every other value, 1
                    // included, as normal mode.
                    val isSelectMode = value == 2
                    FileLogger.debugWithTag(
                        "DocumentFragment",
                        "startNormalModeObserver: mListModel=$value"
                    )
                    val baseFileListAdapter = this@DocumentFragment.listAdapter
                    if (baseFileListAdapter != null) {
                        baseFileListAdapter.switchChoiceMode(isSelectMode)
                    }
                    // Entering select mode locks the parent's pager so a swipe cannot leave the
                    // selection, and lets the parent preview all selected items. Leaving it
                    // previews the single bean held in extraLiveData.
                    if (isSelectMode) {
                        val parentFragment = this@DocumentFragment.docParentFragment
                        if (parentFragment != null) {
                            parentFragment.disableViewPagerScroll()
                        }
                        val docParent = this@DocumentFragment.parentFragment as? DocParentFragment
                        docParent?.previewFiles(
                            this@DocumentFragment.fragmentViewModel?.getSelectedItems()
                        )
                    } else {
                        val docParent = this@DocumentFragment.parentFragment as? DocParentFragment
                        docParent?.previewFile(
                            this@DocumentFragment.fragmentViewModel?.extraLiveData?.value,
                            this@DocumentFragment.fragmentViewModel?.extraLiveData
                        )
                    }
                    val recyclerView = this@DocumentFragment.fragmentRecyclerView
                    if (recyclerView != null) {
                        val baseActivity = this@DocumentFragment.baseActivity
                        // In a DocumentActivity the anchor is its navigation_tool view; in other
                        // hosts it is the root view from the injected ActivityCallbacks. It stays
                        // null when there is no activity or no factory.
                        var anchor: View? = null
                        if (baseActivity != null) {
                            if (this@DocumentFragment.baseActivity is DocumentActivity) {
                                anchor =
                                    baseActivity.findViewById<View>(DocumentViewIds.navigation_tool)
                            } else {
                                val rootView = LazyResolver.injectFactory<ActivityCallbacks>()
                                anchor = if (rootView != null) rootView.getRootView(baseActivity)
                                else
                                    null
                            }
                        }
                        // In select mode the bottom padding is measured against the anchor so the
                        // last rows are not hidden behind it. Otherwise the fixed
                        // ftp_text_margin_bottom dimension is used.
                        val listBottomPadding =
                            if (isSelectMode) ViewUtils2.getListBottomPadding(recyclerView, anchor)
                            else
                                MyApplication.getContext().getResources().getDimensionPixelSize(
                                    DimenResources.ftp_text_margin_bottom
                                )
                        recyclerView.setPadding(
                            recyclerView.getPaddingLeft(),
                            recyclerView.getPaddingTop(),
                            recyclerView.getPaddingRight(),
                            listBottomPadding
                        )
                        // The fast scroller track ends at the same bottom inset as the list, so
                        // the thumb never runs under the anchor.
                        val recyclerViewFastScroller = this@DocumentFragment.fastScroller
                        if (recyclerViewFastScroller != null) {
                            recyclerViewFastScroller.trackMarginBottom = listBottomPadding
                        }
                        // The anchor is shown after this (the home's bar has no height yet): once it is laid out, both take its height.
                        if (isSelectMode && anchor != null) anchor.doOnLayout {
                            val padding = ViewUtils2.getListBottomPadding(recyclerView, anchor)
                            recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, padding)
                            this@DocumentFragment.fastScroller?.trackMarginBottom = padding
                        }
                    }
                    // On entering select mode the host's navigation items are reset and then
                    // rebuilt from the view model's state. On leaving, they are only refreshed.
                    val navigationItemController =
                        this@DocumentFragment.baseActivity as? NavigationItemController
                    if (navigationItemController != null) {
                        if (isSelectMode) {
                            navigationItemController.reset()
                            viewModel.updateNavigation(navigationItemController)
                        } else {
                            navigationItemController.refresh()
                        }
                    }
                    val toolbar: COUIToolbar? = this@DocumentFragment.toolbar
                    if (toolbar != null) {
                        // Runs through changeActionModeAnim. In select mode it reports real file
                        // count, selection size and items to the tab listener; for example, 12
                        // files with 3 selected gives onSelectionChanged(true, 12, 3, items). In
                        // normal mode it reports whether the list is empty and asks the listener
                        // to update its mode.
                        val runnable = Runnable {
                            if (isSelectMode) {
                                val mTabListener = this@DocumentFragment.getTabListener()
                                if (mTabListener != null) {
                                    val totalCount = viewModel.getRealFileSize()
                                    val currentSelectList = viewModel.selectionLiveData
                                        .getValue()?.selectedItems?.size ?: 0
                                    mTabListener.onSelectionChanged(
                                        true,
                                        totalCount,
                                        currentSelectList,
                                        viewModel.getSelectedItems()
                                    )
                                }
                            } else {
                                val isEmptyList = viewModel.selectionLiveData
                                    .getValue()?.fileList.isNullOrEmpty()
                                this@DocumentFragment.getTabListener()?.onSelectModeChanged(true, isEmptyList)
                                this@DocumentFragment.getTabListener()?.updateMode()
                            }
                        }
                        // The tag is read before it is written, so the first call passes false and
                        // every later call passes true.
                        val tag = toolbar.getTag(IdResources.toolbar_animation_id) == true
                        this@DocumentFragment.changeActionModeAnim(toolbar, runnable, tag)
                        toolbar.setTag(IdResources.toolbar_animation_id, true)
                    }
                    // The early return skips the tag write below, which this branch has already
                    // done.
                    return
                }
                val toolbar: COUIToolbar? = this@DocumentFragment.toolbar
                toolbar?.setTag(IdResources.toolbar_animation_id, true)
            }
        })
    }

    /**
     * Follows the parent's scan mode; nothing is observed when the parent, its view model or the
     * LiveData is missing.
     */
    private fun observeListModeChanges() {
        val scanModeLiveData =
            docParentFragment?.getDocViewModel()?.scanModeData
        if (scanModeLiveData != null) {
            scanModeLiveData.observe(this, Observer { onListModeChanged(it) })
        }
    }

    /**
     * Each non-null value emitted by sortState is used as an adapter position and scrolled to
     * through the grid layout manager; null values are ignored.
     */
    private fun observeScrollPosition() {
        val viewModel = fragmentViewModel
        if (viewModel != null) {
            val targetNames = viewModel.sortState
            if (targetNames != null) {
                targetNames.observe(this, Observer { position ->
                    if (position != null) {
                        gridLayoutManager?.scrollToPosition(position)
                    }
                })
            }
        }
    }

    /**
     * Routes every selection model change to onDocUiModelChanged, and forwards the extra bean to
     * the adapter so it can mark that file.
     */
    private fun observeUiModel() {
        val viewModel = fragmentViewModel ?: return
        viewModel.selectionLiveData.observe(this, Observer { item ->
            onDocUiModelChanged(item, viewModel)
        })
        val baseFileBeanLiveData = viewModel.extraLiveData
        if (baseFileBeanLiveData != null) {
            baseFileBeanLiveData.observe(
                this,
                Observer { mFileBaseFileBean -> this@DocumentFragment.listAdapter?.setBean(mFileBaseFileBean) })
        }
    }

    /**
     * Binds a LoadingController to the list LiveData and root view. Its lambda reports whether
     * data exists, using the real file size rather than the list size. The controller is also the
     * item animator's skip checker until onDestroyView clears it.
     */
    private fun setupLoadingController() {
        val activity = getActivity() ?: return
        val controller = LoadingController(activity, this)
        controller.setLiveData(fragmentViewModel?.listLiveData, rootView) {
            val viewModel = fragmentViewModel
            viewModel != null && viewModel.getRealFileSize() > 0
        }
        folderTransformAnimator.skipChecker = controller
        loadingController = controller
    }

    /**
     * Does nothing without a DocParentFragment and its docAdHelper. The section title is computed
     * only on the first call and then reused. The sub ad request gets the list as received, before
     * sorting.
     */
    private fun updateTitle(fileList: ArrayList<MediaFileWrapper>) {
        val docParent = getParentFragment() as? DocParentFragment ?: return
        val adHelper = docParent.docAdHelper ?: return
        if (sectionTitle.isNullOrEmpty()) {
            val name = adHelper.normalizeName("DocumentFragment")
            sectionTitle = name
            docListAdapter?.currentPath = name
        }
        val activity = docParent.getActivity()
        if (activity != null) {
            adHelper.requestSubAd(activity, sectionTitle!!, docListAdapter!!, fileList, false)
        }
    }

    /**
     * Main sink for list data. It updates the count and the empty state, then branches on the list
     * model. In normal mode it refreshes the preview, the tab listener, the sorted list and the
     * title. In select mode it reports the selection, pushes the sorted list and updates the
     * navigation items.
     */
    open fun onDocUiModelChanged(
        uiModel: FileListModel,
        viewModule: DocumentViewModel
    ) {
        FileLogger.debugWithTag(
            "DocumentFragment",
            ("onDocUiModelChanged all=" + uiModel.fileList
                .size + " sl=" + uiModel.selectedItems.size + ",kw=" + uiModel.keyWord)
        )
        // The count shown comes from getRealFileSize, which can differ from the number of entries
        // in fileList.
        val size = viewModule.getRealFileSize()
        if (sortEntryView != null) {
            sortEntryView!!.setCountText(size)
        }
        // Emptiness is read from the LiveData's current value, not from the uiModel argument, and
        // a null list counts as empty.
        val isEmptyList = viewModule.selectionLiveData.getValue()?.fileList.isNullOrEmpty()
        if (isEmptyList) {
            showEmptyView()
            sortEntryView?.setVisibility(View.GONE)
            this.fastScroller?.setVisibility(View.INVISIBLE)
        } else {
            hasShowEmpty = false
            fileEmptyController.hideFileEmptyView()
            sortEntryView?.setVisibility(View.VISIBLE)
            this.fastScroller?.setVisibility(View.VISIBLE)
        }
        // A null list model is handled like any value other than 2, so an uninitialized state
        // takes the normal-mode path.
        val listMode = uiModel.modelState.listModel.getValue()
        if (listMode == null || listMode != 2) {
            val docParent = getParentFragment() as? DocParentFragment
            docParent?.previewFile(
                fragmentViewModel?.extraLiveData?.value,
                fragmentViewModel?.extraLiveData
            )
            val mTabListener = tabListener
            if (mTabListener != null) {
                mTabListener.onSelectModeChanged(false, isEmptyList)
                mTabListener.updateMode()
            }
            // Only ArrayList instances are sorted and handed to the adapter; any other List type
            // leaves the adapter's data as it was.
            val sourceList = uiModel.fileList
            if (sourceList is ArrayList<*>) {
                val sortFileList =
                    this.sortFileList(sourceList as ArrayList<MediaFileWrapper>) as ArrayList<MediaFileWrapper>
                if (docListAdapter != null) {
                    docListAdapter!!.updateData(
                        sortFileList,
                        uiModel.selectedItems, viewModule.isRecursive
                    )
                    // The title and sub ad are refreshed only on this normal-mode path and only
                    // while an adapter exists.
                    updateTitle(uiModel.fileList as ArrayList<MediaFileWrapper>)
                }
            }
        } else {
            // shouldHideEmptyState returns false here, so selection counts are always reported
            // unless a subclass overrides it.
            if (!this.shouldHideEmptyState(uiModel)) {
                tabListener?.onSelectionChanged(
                    false,
                    size,
                    uiModel.selectedItems.size,
                    viewModule.getSelectedItems()
                )
            }
            val sourceList = uiModel.fileList
            if (sourceList is ArrayList<*>) {
                val sortFileList =
                    this.sortFileList(sourceList as ArrayList<MediaFileWrapper>) as ArrayList<MediaFileWrapper>
                if (docListAdapter != null) {
                    docListAdapter!!.updateData(
                        sortFileList,
                        uiModel.selectedItems, viewModule.isRecursive
                    )
                }
                val docParent = getParentFragment() as? DocParentFragment
                if (docParent != null) {
                    docParent.previewFiles(fragmentViewModel?.getSelectedItems())
                }
            }
            val baseActivity = this.baseActivity
            if (baseActivity is NavigationItemController) {
                // The navigation items are enabled only while at least one item is selected and no
                // drag is running; for example, 2 selected items during a drag still leave them
                // disabled.
                val hasSelectedItems = uiModel.selectedItems.isNotEmpty() &&
                        !DragUtils.isDragInProgress
                baseActivity.setNavigateItemAble(
                    hasSelectedItems,
                    FileUtils2.hasFlaggedFile(viewModule.getSelectedItems())
                )
            }
        }
    }

    /**
     * Stores the mode on the view model first. The first call resizes the grid at once. Later
     * calls freeze touch and scrolling, run the span-change animation, then scroll to the top and
     * resize once it completes. Touch comes back when the touch listener reports completion.
     */
    private fun onListModeChanged(mode: Int) {
        fragmentViewModel?.layoutMode = mode
        if (consumeFirstLoad()) {
            applyGridSpan(mode)
        } else {
            val recyclerView = fragmentRecyclerView
            if (recyclerView != null) {
                recyclerView.mTouchable = false
                recyclerView.stopScroll()
            }
            val layoutAnimator = recyclerViewHelper
            if (layoutAnimator != null) {
                val spanChangeListener: SpanChangeListener = object : SpanChangeListener {
                    override fun onComplete() {
                        val layoutManager = fragmentRecyclerView?.getLayoutManager()

                        if (layoutManager is GridLayoutManager) {
                            layoutManager.scrollToPosition(0)
                        }

                        applyGridSpan(mode)
                    }
                }
                val touchListener: TouchListener =
                    object : TouchListener {
                        override fun onComplete() {
                            val view = fragmentRecyclerView
                            if (view != null) {
                                view.mTouchable = true
                            }
                        }
                    }
                layoutAnimator.startAnimation(spanChangeListener, touchListener)
            }
        }
    }

    /**
     * Shared item animator for the list. applyGridSpan sets its skipAnimations before a full
     * rebind, and setupLoadingController installs its skip checker.
     */
    private val folderTransformAnimator: FadeSlideItemAnimator by lazy { FadeSlideItemAnimator() }

    /**
     * Its span count is kept equal to the layout manager's by applyGridSpan.
     */
    private val itemDecoration: BaseItemDecoration by lazy {
        GridConfig.createItemDecoration(7)
    }

    /**
     * Reads the tab's query arguments. The host activity must be a BaseVMActivity or the cast
     * throws. The URI defaults to UriHelper.getMediaUri(3). The adapter, loadData and
     * lastOpenTimeFlag are set only when both the URI string and the SQL are non-null; otherwise
     * docListAdapter stays null and initData attaches no adapter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            this.baseActivity = getActivity() as BaseVMActivity
            val arguments = getArguments()
            if (arguments != null) {
                this.tabPosition = arguments.getInt("TAB_POSITION")
                this.tempSortType = arguments.getInt("TEMP_SORT_TYPE", -1)
                this.sql = arguments.getString(
                    "SQL",
                    MediaStoreQuery.getMediaCountSql(3)
                )
                this.extension = arguments.getString("P_Extension")
                this.documentFormats = arguments.getStringArrayList("document_format_array")
                val stringExtra: String? =
                    arguments.getString("URI", UriHelper.getMediaUri(3).toString())
                FileLogger.debugWithTag(
                    "DocumentFragment",
                    ("onAttach mTabPosition = " + this.tabPosition + ", mTempSortType = " + tempSortType + ",\n mSql = " + sql)
                )
                if (stringExtra != null && sql != null) {
                    this.uri = Uri.parse(stringExtra)
                    FileLogger.debugWithTag("DocumentFragment", "onAttach mUri = " + this.uri)
                    this.docListAdapter = this.createListAdapter(activity)
                    // Stable ids must be enabled before the adapter is attached; initData attaches
                    // it later.
                    docListAdapter?.setHasStableIds(true)
                    this.loadData = arguments.getBoolean("loaddata", false)
                    this.lastOpenTimeFlag = arguments.getBoolean("lastOpenTime", false)
                }
            }
        }
    }

    /**
     * Open so subclasses can supply their own adapter. The parent fragment is passed inside a
     * WeakReference.
     */
    open fun createListAdapter(activity: FragmentActivity): DocListAdapter {
        return DocListAdapter(
            activity,
            WeakReference(getParentFragment()), this.lifecycle
        )
    }

    override fun getLayoutResId(): Int {
        return DocumentLayouts.document_fragment
    }

    override fun getPermissionEmptyViewStubId(): Int {
        return DocumentViewIds.common_permission_empty
    }

    /**
     * The recycler view must exist in the layout, since RecyclerLayoutAnimator gets it through a
     * non-null assertion. The sort entry view belongs to the parent, and its order is set to 10
     * reversed when lastOpenTimeFlag is on, or to this category's default key otherwise.
     */
    override fun initView(view: View) {
        this.rootView = view.findViewById(DocumentViewIds.root_view)
        this.fastScroller = view.findViewById(DocumentViewIds.fastScroller)
        this.fragmentRecyclerView = view.findViewById(DocumentViewIds.recycler_view)
        fragmentRecyclerView?.setOnGenericMotionListener(GenericMotionListener())
        recyclerViewHelper = RecyclerLayoutAnimator(fragmentRecyclerView!!)
        val docParent = docParentFragment
        sortEntryView = docParent?.getSortEntryView()
        if (lastOpenTimeFlag) {
            sortEntryView?.setSortOrder(10, true)
        } else {
            sortEntryView?.setDefaultOrder(this.getSortOrder())
        }
    }

    /**
     * Hook for subclasses: returning true stops onDocUiModelChanged from reporting the selection
     * to the tab listener.
     */
    open fun shouldHideEmptyState(categoryAudioUiModel: FileListModel): Boolean {
        return false
    }

    /**
     * The stored toolbar is used later by initData for the padding pass and by the select-mode
     * observer for the action-mode animation.
     */
    fun setToolbarTitle(toolbar: COUIToolbar?, title: String) {
        this.toolbar = toolbar
        this.title = title
    }

    /**
     * Read from the adapter's items2, while currentItems below asks the view model; the two can
     * come from different sources.
     */
    fun getSelectedItems() = docListAdapter?.items2

    val listAdapter: DocListAdapter?
        get() {
            return docListAdapter
        }

    val currentItems
        get() = fragmentViewModel?.getSelectedItems()

    val isEmptyShown: Boolean
        get() {
            return hasShowEmpty
        }

    /** A document tab has no expanded groups, so there is nothing to collapse. */
    fun collapseAll() {
    }

    /**
     * Switches back to list model 1 only while select mode is active.
     */
    fun exitEditMode() {
        if (this.isFilterActive()) {
            this.fragmentViewModel?.setSelectionMode(1)
        }
    }

    /**
     * Uses tabPosition as the ViewModelProvider key, so it must already be set by onAttach; each
     * tab position gets its own DocumentViewModel. The file operation controller is created here
     * too, with a result listener bound to the same view model.
     */
    override fun createViewModel(): DocumentViewModel {
        val documentViewModel: DocumentViewModel =
            ViewModelProvider(this).get(
                tabPosition.toString(), DocumentViewModel::class.java
            )

        this.fileOperateController = NormalFileOperateController(
            this.lifecycle, 3, documentViewModel
        )
        fileOperateController!!.setResultListener(
            FileOperatorListenerImpl(
                documentViewModel
            )
        )
        return documentViewModel
    }

    /**
     * Always returns true, so the click is consumed even when nothing happens. It acts only in
     * list model 1, skips clicks arriving too fast, and needs the selection key to map to a
     * BaseFileBean. The parent's preview gets the first chance to handle the click.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        val documentViewModel = fragmentViewModel
        if (documentViewModel != null) {
            val liveData = documentViewModel.selectionLiveData
            if (liveData != null) {
                val model = liveData.value
                if (model == null) {
                    return true
                }
                if ((model.modelState.listModel.getValue() as Int?) != 1) {
                    return true
                }

                if (FileManagerUtils.isClickTooFastAt(101)) {
                    return true
                }
                val baseFile = model.keyMap.get(item.getSelectionKey()) as? BaseFileBean
                FileLogger.debugWithTag("DocumentFragment", "onItemClick baseFile=$baseFile")
                if (baseFile == null) {
                    return true
                }

                val activity = getActivity() ?: return true
                if ((getParentFragment() as? DocParentFragment)?.previewFile(
                        baseFile,
                        fragmentViewModel?.extraLiveData
                    ) == true
                ) {
                    return true
                }

                // Fallback to default behavior
                if (fileOperateController != null) {
                    fileOperateController!!.onFileClick(activity, baseFile, e)
                }
            }
        }
        return true
    }

    /**
     * The skip checker is detached before the view goes away, so the animator holds no
     * LoadingController from the old view.
     */
    override fun onDestroyView() {
        FileLogger.infoWithTag("DocumentFragment", "onDestroyView")
        folderTransformAnimator.clearSkipChecker()
        super.onDestroyView()
    }

    /**
     * Skipped when the empty state is already shown. Otherwise it shows the empty state for an
     * empty list, and reapplies the grid span when the parent's scan mode is 2, since the column
     * count may have changed while paused.
     */
    override fun onResume() {
        super.onResume()
        FileLogger.debugWithTag("DocumentFragment", "onResume hasShowEmpty:$hasShowEmpty")
        if (hasShowEmpty) {
            return
        }

        val documentViewModel = fragmentViewModel
        if (documentViewModel != null) {
            val liveData = documentViewModel.selectionLiveData
            if (liveData != null) {
                val value = liveData.value
                if (value != null) {
                    val fileList = value.fileList
                    // Unlike onDocUiModelChanged, a null fileList is not treated as empty here.
                    if (fileList != null && fileList.isEmpty()) {
                        showEmptyView()
                    }
                }
            }
        }

        val docParent: DocParentFragment? = docParentFragment
        if (docParent != null) {
            val viewModel6 = docParent.getDocViewModel()
            if (viewModel6 != null) {
                val scanModeLiveData = viewModel6.scanModeData
                if (scanModeLiveData != null && (scanModeLiveData.value as Int?) == 2) {
                    applyGridSpan(2)
                }
            }
        }
    }

    /**
     * Sets up the RecyclerView once its views exist. It starts loading when loadData was set and
     * shows a count of 0 when storage permission is missing.
     */
    override fun initData(bundle: Bundle?) {
        val recyclerView = fragmentRecyclerView
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration)
            recyclerView.setNestedScrollingEnabled(true)
            recyclerView.clipToPadding = false
            // The span count starts at 1; applyGridSpan replaces it once the scan mode is known.
            val layoutManager = FileGridLayoutManager(baseActivity, 1)
            // The layout manager starts with one span. Items of view type 106 always take
            // layoutManager.spanCount spans, and type 105 does so only while AdBase.shouldShowAd(). Every
            // other item takes one span.
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemViewType: Int? = listAdapter?.getItemViewType(position)
                    val isAdItem: Boolean =
                        (itemViewType != null) && (itemViewType == 105)
                    val isAdSpaceItem: Boolean =
                        (itemViewType != null) && (itemViewType == 106)
                    return if ((AdBase.shouldShowAd() && isAdItem) || isAdSpaceItem) {
                        layoutManager.spanCount
                    } else {
                        1
                    }
                }
            })
            gridLayoutManager = layoutManager
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setItemAnimator(folderTransformAnimator)
            val itemAnimator = recyclerView.getItemAnimator()
            if (itemAnimator != null) {
                // All four item animation phases use the same 100 ms duration.
                itemAnimator.setAddDuration(100L)
                itemAnimator.setMoveDuration(100L)
                itemAnimator.setRemoveDuration(100L)
                itemAnimator.setChangeDuration(100L)
            }

            val adapter = docListAdapter
            if (adapter != null) {
                recyclerView.setAdapter(adapter)
            }

            val mToolbar = this.toolbar
            if (mToolbar != null) {
                // Posted so the app bar has been laid out before its height is read. The top
                // padding becomes the app bar's total height. The value named topPadding is
                // applied as the bottom padding: the current bottom padding, or
                // ftp_text_margin_bottom when it is 0.
                mToolbar.post(object : Runnable {
                    override fun run() {
                        // The post can run after the fragment is detached, and then no parent or
                        // view is left to measure.
                        if (!this@DocumentFragment.isAdded()) {
                            return
                        }
                        val appBarLayout: COUIDividerAppBarLayout? =
                            (this@DocumentFragment.getParentFragment() as? DocParentFragment)?.getAppBarLayout3()
                        val topPadding: Int =
                            if (recyclerView.getPaddingBottom() == 0) MyApplication.getContext()
                                .getResources()
                                .getDimensionPixelSize(
                                    DimenResources.ftp_text_margin_bottom
                                )
                            else recyclerView.getPaddingBottom()
                        recyclerView.setPadding(
                            recyclerView.getPaddingLeft(),
                            ViewUtils2.getAppBarTotalHeight(appBarLayout, 0), recyclerView
                                .getPaddingRight(), topPadding
                        )
                    }
                })
            }
            recyclerView.setLoadStateForScroll(this)
        }

        if (loadData) {
            onResumeLoadData()
        }

        if (!hasStoragePermission()) {
            sortEntryView?.setCountText(0)
        }

        // Registers the fragment and its file operation controller with TouchShareSupplier.
        TouchShareSupplier.attachFragment(this, this.fileOperateController)
    }

    /**
     * Returns false when there is no view model, so the back press goes on to the next handler.
     */
    override fun pressBack(): Boolean {
        return fragmentViewModel?.exitSelectionIfNeeded() ?: false
    }

    /**
     * Starts the view model's loader with this tab's query. The loader controller is taken from
     * the parent fragment when there is one, otherwise from this fragment. Without permission it
     * only shows a count of 0.
     */
    override fun onResumeLoadData() {
        if (!this.isAdded()) {
            FileLogger.errorWithTag("DocumentFragment", "onResumeLoadData fragment don't add")
            return
        }
        if (checkShowPermissionEmpty()) {
            sortEntryView?.setCountText(0)
            return
        }
        val documentViewModel = fragmentViewModel
        if (documentViewModel != null) {
            documentViewModel.initLoader(
                LoaderViewModel.getLoaderController((parentFragment ?: this)),
                tabPosition,
                extension,
                uri,
                sql,
                documentFormats,
                lastOpenTimeFlag
            )
        }
    }

    /**
     * Observers are registered in a post on the recycler view, after the current pass, and not at
     * all if the fragment has been detached by then.
     */
    override fun startObserve() {
        val recyclerView = fragmentRecyclerView
        if (recyclerView != null) {
            recyclerView.post(object : Runnable {
                override fun run() {
                    if (!this@DocumentFragment.isAdded()) {
                        return
                    }
                    observeListSelectMode()
                    observeUiModel()
                    observeScrollPosition()
                    observeListModeChanges()
                    setupLoadingController()
                }
            })
        }
    }

    /**
     * Ignores configuration changes that UIConfigMonitor deems irrelevant. A missing scan mode
     * counts as 1. An active select mode is set to 2 again so the select-mode UI is rebuilt for
     * the new configuration. The adapter refresh comes last.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (!UIConfigMonitor.isRelevantChange(configList)) {
            return
        }
        val currentTab: Int =
            docParentFragment?.getDocViewModel()?.scanModeData?.value ?: 1
        if (currentTab == 2) {
            applyGridSpan(currentTab)
        }

        if (this.baseActivity != null) {
            fileEmptyController.showEmptyView()
        }

        sortPopupController.dismiss()

        if (fileOperateController != null) {
            fileOperateController!!.onConfigurationChanged(getContext()?.getResources()?.getConfiguration())
        }

        val onSelectionMode: Boolean = (fragmentViewModel?.selectionMode?.listModel
            ?.getValue() as Int?) == 2
        if (onSelectionMode) {
            this.fragmentViewModel?.setSelectionMode(2)
        }

        refreshAdapter()
    }

    /**
     * Only position 8 is passed on to the base implementation; every other position is ignored
     * here.
     */
    override fun bringToFront(position: Int) {
        if (8 == position) {
            super.bringToFront(position)
        }
    }

    /**
     * After the permission empty view is created, the base class applies its app bar padding.
     */
    override fun createPermissionEmptyView(group: ViewGroup?) {
        super.createPermissionEmptyView(group)
        super.postAppBarPadding()
    }

    /**
     * Looks up the saved sort type under this category's key and lets BrideRaSelector reorder the
     * list; both adapter updates in onDocUiModelChanged go through here.
     */
    fun sortFileList(fileList: List<MediaFileWrapper>): List<MediaFileWrapper> {
        val type = SortPrefs.getSortType(MyApplication.getContext(), this.getSortOrder())
        FileLogger.debugWithTag("DocumentFragment", "convertGroupFileList: sort: $type")
        val brideRa = BrideRaSelector(type)
        return brideRa.transform(fileList)
    }

    /**
     * The column count depends on the activity and the mode. Layout manager and decoration get the
     * same count, so spacing matches the columns. The adapter is rebound only when its layout mode
     * changes, with item animations skipped for that full rebind.
     */
    private fun applyGridSpan(mode: Int) {
        val newSpanCount = GridConfig.getColumnCount(
            getActivity(),
            mode,
            7
        )

        // Update RecyclerView layout manager
        val currentLayoutManager =
            if (fragmentRecyclerView != null) fragmentRecyclerView!!.getLayoutManager() else null
        if (currentLayoutManager is GridLayoutManager) {
            currentLayoutManager.setSpanCount(newSpanCount)
        }

        // Update item decoration
        itemDecoration.setSpanCount(newSpanCount)

        // Switch adapter display mode
        val adapter = docListAdapter
        if (adapter != null && adapter.layoutMode != mode) {
            folderTransformAnimator.skipAnimations = true
            adapter.layoutMode = mode
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns early once shown. The empty state is built only when both activity and root view
     * exist, and only then is the flag set and the parent notified, so a failed attempt is retried
     * on the next call.
     */
    private fun showEmptyView() {
        if (hasShowEmpty) {
            return
        }

        val activity = baseActivity
        val root = rootView
        if (activity != null && root != null) {
            fileEmptyController.showEmptyState(activity, root)
            hasShowEmpty = true
            val docParent = parentFragment as? DocParentFragment
            docParent?.notifyOperate()
        }
        FileLogger.debugWithTag("DocumentFragment", "showEmptyView")
    }

    /**
     * Passes 10 when the view model is recursive and -1 otherwise.
     */
    private fun showSortPopup() {
        val baseActivity = baseActivity
        if (baseActivity != null) {
            StatisticsUtils.reportEvent(baseActivity, "sequence_action")
            OptimizeStatisticsUtil.reportPageSort("document")

            val viewModel = fragmentViewModel
            val recursiveMask = if (viewModel != null && viewModel.isRecursive) 10 else -1

            var anchorView = parentFragment?.view?.findViewById<View>(IdResources.sort_entry_anchor)

            sortPopupController.showPopup(
                baseActivity,
                recursiveMask,
                anchorView,
                getSortOrder(),
                object : SortChangeListener {
                    // A changed order clears the last-open-time flag and recursion, shows the new
                    // order on the sort entry and resets the loader, which reloads the list. The
                    // dismiss callback below only resets the sort entry.
                    override fun onSortChanged(isOrderChanged: Boolean, sortType: Int, isReverse: Boolean) {
                        if (isOrderChanged) {
                            setLastOpenTimeFlag(false)
                            fragmentViewModel?.isRecursive = false
                            sortEntryView?.setSortOrder(sortType, isReverse)
                            fragmentViewModel?.resetLoader()
                        }
                    }

                    override fun onDismiss() {
                        sortEntryView?.reset()
                    }
                }
            )
        }
    }

    /**
     * Returns false for a null item, for a click that comes too fast and for any unknown id; every
     * handled id returns true.
     */
    open fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem == null) {
            return false
        }
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        val id = menuItem.getItemId()
        if (id == android.R.id.home) {
            val activity = this.baseActivity
            if (activity != null) {
                activity.onBackPressed()
            }
        } else if (id == DocumentViewIds.actionbar_search) {
            val startGlobalSearch = LazyResolver.injectFactory<GlobalSearchLauncher>()
            if (startGlobalSearch != null) {
                startGlobalSearch.startGlobalSearch(getActivity(), 3, null, null)
            }
            OptimizeStatisticsUtil.reportPageSearch("document")

            StatisticsUtils.reportPageExposure(
                getActivity(),
                "",
                "search",
                "category_doc"
            )
        } else if (id == DocumentViewIds.actionbar_edit) {
            fragmentViewModel?.setSelectionMode(2)
            OptimizeStatisticsUtil.reportPageEdit("document")
        } else if (id == DocumentViewIds.navigation_sort) {
            showSortPopup()
        } else if (id == DocumentViewIds.actionbar_scan_mode) {
            if (tabListener != null) {
                tabListener!!.setPendingFlag(true)
            }
            val docParent = docParentFragment
            if (docParent != null) {
                val viewModel6 = docParent.getDocViewModel()
                if (viewModel6 != null) {
                    viewModel6.toggleScanMode(baseActivity)
                }
            }
        } else if (id == DocumentViewIds.action_setting) {
            val config = LazyResolver.injectFactory<ToolbarListener>()
            if (config != null) {
                config.onResume(getActivity())
            }
            OptimizeStatisticsUtil.reportPageSetting("document")

            StatisticsUtils.reportPageExposure(
                getActivity(),
                "",
                "setting",
                "category_doc"
            )
        } else if (id == DocumentViewIds.action_select_all) {
            fragmentViewModel?.updateSelectedIds()
        } else if (id == IdResources.action_select_cancel) {
            // Cancel only switches to list model 1 when select mode is active.
            if (fragmentViewModel?.selectionMode?.listModel
                    ?.value == 2) {
                fragmentViewModel?.setSelectionMode(1)
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Returns true only on its first call and false on every call after it.
     */
    private fun consumeFirstLoad(): Boolean {
        val result = firstLoad
        firstLoad = false
        return result
    }

    /**
     * Returns false in scan mode 1, or when the recycler view, activity or side navigation bar is
     * missing. The helper is created once and reused. While an animation is running it returns
     * true without starting another. A missing drawer gives a drawer width of 0.
     */
    fun toggleSideNavigation(isExpand: Boolean): Boolean {
        if ((docParentFragment?.getDocViewModel()?.scanModeData
                ?.getValue() as Int?) == 1) {
            return false
        }
        if (navigationBarHelper == null) {
            val recyclerView = fragmentRecyclerView ?: return false
            val baseActivity = baseActivity ?: return false
            val sideNavigationBar =
                baseActivity.sideNavigationBar ?: return false
            navigationBarHelper = SideNavigationGridController(recyclerView, sideNavigationBar)
        }
        val navController = navigationBarHelper ?: return false
        if (navController.isDoingAnimation()) {
            return true
        }
        val screenWidth = ViewUtils2.getScreenSize(getActivity()).x
        val baseActivity = baseActivity
        val drawerWidth: Int = baseActivity?.sideNavigationBar?.getDrawerViewWidth() ?: 0
        navController.doOpenOrCloseAnim(
            isExpand,
            screenWidth,
            drawerWidth,
            7
        )
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debugWithTag("DocumentFragment", "onDestroy")
        // The side navigation helper is released here and rebuilt by toggleSideNavigation when
        // needed again.
        navigationBarHelper?.destroy()
        navigationBarHelper = null
    }

    /**
     * Refreshes the list when the parent shows the list mode and updates the sort entry.
     */
    fun refreshAdapter() {
        // A missing parent or scan mode counts as 1.
        val scanMode = docParentFragment?.getDocViewModel()?.scanModeData?.value ?: 1
        if (scanMode == 1) {
            docListAdapter?.notifyDataSetChanged()
        }
        sortEntryView?.applyMargins()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets the next onResume or list update show the empty state again.
        hasShowEmpty = false
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Fast repeated taps are dropped, and the result is false when there is no activity or
        // controller.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        val activity = getActivity() ?: return false
        return fileOperateController?.onNavigationItemSelected(activity, item) ?: false
    }

    fun performFileOperation(buttonId: Int, items: List<*>?) {
        val activity = getActivity()
        if (activity != null) {
            // Only String entries of items reach the controller; entries of other types are
            // dropped.
            fileOperateController?.onSelectPathReturn(activity, buttonId, items?.filterIsInstance<String>())
        }
        // Every button id except 5 and 10 ends select mode by setting list model 1.
        if (buttonId != 5 && buttonId != 10) {
            fragmentViewModel?.setSelectionMode(1)
        }
    }
}
