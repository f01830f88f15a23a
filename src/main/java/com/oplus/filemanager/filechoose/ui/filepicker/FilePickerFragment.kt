/*
 * Shows the files of one category in a single list with every row in choice mode, under a toolbar
 * whose title counts the selection and whose select-all checkbox toggles it. onAttach reads the
 * category type and builds the adapter, initView and initData wire the toolbar and RecyclerView,
 * and onResumeLoadData starts the view model's loader for that type. After the RecyclerView's next
 * layout, startObserve subscribes to the view model's selection state. Each emission goes through
 * updateUi to the empty view, the toolbar menu and title, the navigation bar and the adapter. A
 * navigation-bar tap hands the host activity to the view model's encryption action.
 */
package com.oplus.filemanager.filechoose.ui.filepicker

import app.fold.FoldConfig
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.FileListModel
import app.base.PercentWidthSelectionFragment
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ViewUtils2
import data.MediaFileWrapper
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.filechoose.adapter.FilePickerAdapter
import com.velvatra.common.utils.DensityUtil as DisplayUtils
import com.oplus.filemanager.R.drawable as SnackBarDrawables
import app.loader.BackPressHandler
import app.navigation.NavigationItemController as NavigationInterface
import app.resources.LayoutIds
import app.resources.ViewIds

class FilePickerFragment : PercentWidthSelectionFragment<FilePickerViewModel>(), BackPressHandler,
    NavigationBarView.c_2 {
    private var loadingController: LoadingController? = null
    private var container: ViewGroup? = null
    /**
     * Stays -1 until onAttach reads "CATEGORY_TYPE" from the arguments; with no arguments it stays
     * -1 and is passed to initLoader unchanged.
     */
    private var mCurrentType = -1
    lateinit var mFilePickerFragmentViewModel: FilePickerViewModel
    /**
     * Null when onAttach ran without an activity or arguments; every later use is null-guarded, so
     * the list then shows nothing.
     */
    private var mAdapter: FilePickerAdapter? = null
    private var title: String? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Only a value above zero makes restoreScrollPosition scroll, after which it is reset to 0 so
     * the scroll happens once.
     */
    private var pendingScrollPosition = 0

    /**
     * Created on first use and tied to the fragment's lifecycle.
     */
    private val mFileEmptyController: FileEmptyController by lazy {
        FileEmptyController(lifecycle)
    }

    override fun createViewModel(): FilePickerViewModel {
        return ViewModelProvider(this).get(FilePickerViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.file_selection_fragment
    }

    override fun initView(view: View) {
        // Stored before initToolbar, which copies it into the toolbar title.
        title = getString(FileManagerStringIds.encryption_file_select_title)
        container = view.findViewById(ViewIds.coordinator_layout)
        appBarLayout = view.findViewById(IdResources.appbar_layout)
        toolbar = view.findViewById(ViewIds.toolbar)
        recyclerView = view.findViewById(ViewIds.recycler_view)
        initToolbar()
    }

    private fun initToolbar() {
        container?.let {
            // Only the top padding changes, taken from m_2.l for the activity; the other three
            // sides keep their values.
            it.setPadding(it.paddingLeft, m_2.l(mActivity), it.paddingRight, it.paddingBottom)
        }
        toolbar?.apply {
            title = this@FilePickerFragment.title
            titleMarginStart = 0
            setIsTitleCenterStyle(false)
            // Inflating here makes the select-all item exist before updateSelectionMenu looks it
            // up.
            inflateMenu(MenuResources.file_list_selected_mode_menu)
        }
        mActivity?.apply {
            setSupportActionBar(this@FilePickerFragment.toolbar)
            this.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                // The home button shows a cancel icon; its android.R.id.home click is handled in
                // onMenuItemSelected.
                setHomeAsUpIndicator(SnackBarDrawables.coui_menu_ic_cancel)
            }
        }
    }

    override fun startObserve() {
        // Without an activity neither the state observer nor the loading controller is set up.
        if (mActivity == null) return
        // Posting defers both until the RecyclerView has been laid out; if recyclerView is null,
        // neither is ever set up.
        recyclerView?.post {
            mFilePickerFragmentViewModel.selectionState.observe(this) {
                updateUi(it)
            }
            initLoading()
        }
    }

    private fun initLoading() {
        activity?.let {
            loadingController = LoadingController(it, this).apply {
                // The lambda is true only when a current view model exists and reports a real file
                // size above zero.
                observeResult(getCurrentViewModel()?.listLiveData) {
                    val currentViewModel = getCurrentViewModel()
                    currentViewModel != null && currentViewModel.getRealFileSize() > 0
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Same owner and class as createViewModel, so ViewModelProvider returns the same instance.
        mFilePickerFragmentViewModel = ViewModelProvider(this).get(FilePickerViewModel::class.java)
        recyclerView?.apply {
            mLayoutManager = LinearLayoutManager(this@FilePickerFragment.context)
            isNestedScrollingEnabled = true
            layoutManager = mLayoutManager
            val animator = itemAnimator
            // Turning off change animations keeps rows from cross-fading each time a selection
            // change rebinds them.
            if (animator is SimpleItemAnimator) {
                animator.supportsChangeAnimations = false
            }
            mAdapter?.let {
                adapter = it
                it.switchChoiceMode(true)
                it.markChoiceAnimator(true)
            }
        }
        // Posted so the app bar has a measured height before it becomes the list's top padding.
        appBarLayout?.post {
            restoreScrollPosition()
        }
        (mActivity as? NavigationInterface)?.reset()
        mAdapter?.let {
            it.switchChoiceMode(true)
            it.markChoiceAnimator(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuResources.file_list_selected_mode_menu, menu)
    }

    /**
     * Returns early once the fragment is detached, because the posted call can run late.
     */
    private fun restoreScrollPosition() {
        if (!isAdded) return
        recyclerView?.let {
            // Rows may then draw into the padding area and scroll up beneath the app bar.
            it.clipToPadding = false

            val context = MyApplication.getAppContext()
            val resource = context.resources
            // An existing bottom padding is kept, e.g. 24 stays 24; only 0 is replaced by the
            // ftp_text_margin_bottom dimension.
            val bottomOffset = if (it.paddingBottom == 0) {
                resource.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
            } else it.paddingBottom
            it.setPadding(
                it.paddingLeft,
                ViewUtils2.getAppBarTotalHeight(appBarLayout),
                it.paddingRight,
                bottomOffset
            )
            if (pendingScrollPosition > 0) {
                mLayoutManager?.scrollToPositionWithOffset(pendingScrollPosition, 0)
                pendingScrollPosition = 0
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            // The host activity has to be a BaseVMActivity. With no arguments the method returns
            // after this, leaving the type at -1 and no adapter.
            mActivity = it as BaseVMActivity
            val arguments = arguments ?: return
            mCurrentType = arguments.getInt("CATEGORY_TYPE")
            mAdapter = FilePickerAdapter(it, lifecycle).apply {
                this.setHasStableIds(true)
            }
            FileLogger.d(TAG, "onAttach: mCurrentType: $mCurrentType")
        }
    }

    override fun onResumeLoadData() {
        // Reruns on each resume with the loader controller from LoaderViewModel and the type read
        // in onAttach.
        mFilePickerFragmentViewModel.initLoader(LoaderViewModel.getLoaderController(this), mCurrentType)
    }

    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        // Item clicks are consumed without further handling
        return true
    }

    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (mActivity == null || item == null) {
            return false
        }
        // A tap that isClickTooFastAt(101) reports as too fast is left unhandled.
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return false
        }
        return when (item.itemId) {
            android.R.id.home -> {
                mActivity?.apply {
                    // Leaving through home always reports RESULT_CANCELED to the caller.
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                true
            }

            else -> false
        }
    }

    /**
     * With update true the menu is cleared and inflated again; with false the current select-all
     * item is only refreshed.
     */
    fun updateSelectionMenu(update: Boolean) {
        toolbar?.apply {
            if (update) {
                menu.clear()
                setIsTitleCenterStyle(false)
                inflateMenu(MenuResources.file_list_selected_mode_menu)
            }
            val selectAllItem = menu.findItem(IdResources.action_select_all)
            selectAllItem?.let {
                val listCount = this@FilePickerFragment.getCurrentViewModel()?.getRealFileSize()
                val selectedCount = getCurrentViewModel()?.selectionState?.value?.selectedList?.size
                // Compares counts, e.g. 5 files with 5 selected gives "unselect all" and a checked
                // box, 5 with 3 selected gives "select all"; two nulls also count as equal.
                val isAllSelected = listCount == selectedCount
                selectAllItem.setTitle(
                    if (isAllSelected) {
                        FileManagerStringIds.unselect_all
                    } else FileManagerStringIds.file_list_editor_select_all
                )
                val emptyFile = mFilePickerFragmentViewModel.selectionState.value?.fileList?.size == 0
                // Hidden for an empty list, and shown when no state has arrived yet.
                selectAllItem.isVisible = !emptyFile
                val actionView = selectAllItem.actionView
                if (actionView is CheckBox) {
                    actionView.isChecked = isAllSelected
                    val context = MyApplication.getAppContext()
                    actionView.setPadding(
                        DisplayUtils.dpToPx(context, 9), actionView.paddingTop,
                        actionView.paddingRight,
                        actionView.paddingBottom
                    )
                    // The listener is set again on each refresh, replacing the previous one.
                    actionView.setOnClickListener {
                        onSelectAllClicked(it)
                    }
                }
            }
        }

        // No state yet counts as 0 selected, giving the no-items title; 3 selected passes 3 both
        // as plural quantity and as format argument.
        val checkedCount = mFilePickerFragmentViewModel.selectionState.value?.selectedList?.size ?: 0
        val title = mActivity?.let {
            when (checkedCount) {
                0 -> {
                    it.getString(FileManagerStringIds.mark_selected_no_items)
                }

                else -> mActivity?.resources?.getQuantityString(
                    StringResources.mark_selected_items_new, checkedCount, checkedCount
                )
            }
        }
        (mActivity as? NavigationInterface)?.setNavigateItemAble(
            mFilePickerFragmentViewModel.selectionState.value?.selectedList?.isNotEmpty() ?: false,
            FileUtils2.hasFlaggedFile(mFilePickerFragmentViewModel.getSelectedItems())
        )
        toolbar?.apply {
            this.title = title
        }
    }

    private fun onSelectAllClicked(view: View?) {
        // The new selection returns through the selectionState observer, which redraws the toolbar
        // and list.
        mFilePickerFragmentViewModel.refreshSelection()
    }

    override fun pressBack(): Boolean {
        // Returning false leaves back handling to the host.
        return false
    }

    private fun updateUi(uiState: FileListModel) {
        FileLogger.d(TAG, "mUiState =${uiState.fileList.size}")
        if (uiState.fileList.isEmpty()) {
            showEmptyView()
            // The empty text tells apart an empty category from storage that isStorageReady
            // rejects.
            if (FileManagerUtils.isStorageReady(mActivity)) {
                mFileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
            } else {
                mFileEmptyController.setEmptyTextViewId(FileManagerStringIds.storage_disable)
            }
        } else {
            hideEmptyView()
        }
        // Passes false so the inflated menu is reused and only its state and the title refresh.
        updateSelectionMenu(false)
        // The file list is cast to ArrayList for the adapter along with the current selection.
        mAdapter?.refreshData(uiState.fileList as ArrayList<MediaFileWrapper>, uiState.selectedList)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return if (FileManagerUtils.isClickTooFastAt(101)) {
            false
        } else {
            mActivity?.let {
                mFilePickerFragmentViewModel.onClickEncryption(it)
            }
            // Reports the tap handled even when no activity is attached and nothing ran.
            return true
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Only a screen-size change with an attached activity re-shows the empty view through the
        // controller.
        if (UIConfigMonitor.isScreenSizeChanged(configList) && mActivity != null) {
            mFileEmptyController.showEmptyView()
        }
    }

    private fun showEmptyView() {
        mActivity?.let { activity ->
            container?.let { container ->
                mFileEmptyController.showFileEmptyView(activity, container)
            }
        }
    }

    private fun hideEmptyView() {
        mFileEmptyController.hideFileEmptyView()
    }

    companion object {
        private const val TAG = "FilePickerFragment"
    }
}
