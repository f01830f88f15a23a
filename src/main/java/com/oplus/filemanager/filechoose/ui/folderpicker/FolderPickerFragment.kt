/*
 * Lets the user pick a destination folder. It shows either a list of storage volumes or the
 * contents of a directory, and reports the choice back when the select button is tapped. onAttach
 * creates the adapter and reads the file name argument, and initView binds the views.
 * setupRecyclerView then creates the view model, starts the browser at "/storage" and picks the
 * starting path. startObserve wires the fileList and pathState observers, and onResumeLoadData
 * navigates to currentPath. The title, select button, toolbar menu and back handling all read the
 * shared flags showSelectButton and hasExternalStorage, which updateTitle recomputes for every
 * path.
 */
package com.oplus.filemanager.filechoose.ui.folderpicker

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import bean.LocalFileBean
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.base.BaseSelectFragment
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.NavigationBarUtil
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.view.FileManagerPercentWidthRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filemanager.R
import com.oplus.filemanager.filechoose.adapter.FolderPickerAdapter
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import listener.BackPressListener
import listener.ItemClickListener
import listener.ResumeLoadListener
import loader.LoaderKey
import org.apache.commons.io.FilenameUtils

/**
 * Acts as its own item click, resume-load, click, menu-click and back-press listener, so every
 * user action routes into the view model from here.
 */
class FolderPickerFragment : BaseSelectFragment<SelectFileBrowserViewModel?>(), ItemClickListener,
    ResumeLoadListener, View.OnClickListener, Toolbar.OnMenuItemClickListener, BackPressListener {
    private var adapter: FolderPickerAdapter? = null
    private var appBarLayout: AppBarLayout? = null
    private var buttonDivider: View? = null
    private var buttonParent: View? = null
    /**
     * Stays "/storage" when an external volume exists, so the storage-root list is shown first.
     * When there is no external volume, initCurrentPath replaces it with the internal path.
     */
    private var currentPath: String? = "/storage"
    /**
     * Read from the "file_name" argument in onAttach and passed unchanged to setSaveResult.
     */
    private var fileName = ""
    /**
     * Set only when both volumes exist. It changes the internal storage title and decides whether
     * back may return to "/storage".
     */
    private var hasExternalStorage = false

    private var layoutManager: GridLayoutManager? = null
    private var loadingController: LoadingController? = null
    private var recyclerView: FileManagerPercentWidthRecyclerView? = null
    private var selectButton: COUIButton? = null
    /**
     * Recomputed by updateTitle for each path, but only applied to views by
     * updateButtonVisibility.
     */
    private var showSelectButton = false

    private var title: String = ""
    private var toolbar: COUIToolbar? = null

    private var viewModel: FolderPickerFragmentViewModel? = null

    companion object {
        private const val TAG = "FolderPickerFragment"
    }
    /**
     * Main-thread handler used by DividerFadeListener to delay its divider check.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Holds exactly the internal and external volume entries when an external volume exists,
     * otherwise stays empty. At the storage root it is shown in place of whatever the loader
     * returned.
     */
    private val storageItems: ArrayList<BaseFileBean> =ArrayList()


    // 列表底部额外 padding
    private fun applyListPadding(fragment: FolderPickerFragment, listView: FileManagerPercentWidthRecyclerView){
        // Runs from a posted callback, so the fragment may already be detached by then.
        if (!fragment.isAdded()) return

        // The top padding equals the app bar's full height, so the first row starts below the
        // overlaying bar. With clipToPadding off, rows can still scroll under it.
        listView.setPadding(
            listView.paddingLeft,
            DisplayUtils.getAppBarTotalHeight(fragment.appBarLayout, 0),
            listView.paddingRight,
            AppContext.getAppContext().resources.getDimensionPixelSize(R.dimen.file_list_bottom_padding)
        )
    }

    override fun onItemClick(view: View, position: Int) {
        recyclerView?.run {
            // Captures the first visible row and its top relative to the padding, so the view
            // model can restore the scroll when coming back. For example, a first visible position
            // of 3 with top 120 and paddingTop 200 gives an offset of -80.
            val firstVisiblePos = this@FolderPickerFragment.layoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstVisibleView = this@FolderPickerFragment.layoutManager?.findViewByPosition(firstVisiblePos)
            val topOffset = firstVisibleView?.top ?: paddingTop
            viewModel?.onItemClick(mActivity, position, firstVisiblePos, topOffset - paddingTop)
        }
    }

    override fun onItemLongClick(view: View, position: Int) {

    }

    fun setTitle(mTitle: String?) {
        // A null argument keeps the current title.
        title = mTitle ?: this.title
    }

    override fun startObserve() {
        recyclerView?.post {
            // observeData runs after the posted delay, which is why it checks isAdded before
            // registering observers.
            observeData(this)
        }
    }

    private fun observeData(fragment: FolderPickerFragment) {
        if (!fragment.isAdded())  return

        viewModel?.apply {
            // Both observers use the fragment itself, not the view lifecycle, as their
            // LifecycleOwner.
            fileList.observe(fragment) { fileListState ->
                handleFileList(this, fragment, fileListState)
            }

            pathState.observe(fragment) { position ->
                restoreScrollPosition(fragment, position)
            }
            fragment.startObserveLoadState()
        }
    }

    private fun handleFileList(
        viewModel: FolderPickerFragmentViewModel,
        fragment: FolderPickerFragment,
        fileListState: FolderPickerFragmentViewModel.FileListState
    ) {
        val browser = viewModel.browser!!
        val path = viewModel.pathState.value?.path!!
        // At the storage root the adapter always shows the volume entries. If the state held a
        // different list, a new state carrying storageItems is posted. That re-runs this handler,
        // and the identity check then stops any further reposting.
        if (browser.isStorageRoot(path)) {
            fragment.adapter?.setData(fragment.storageItems)
            if (fileListState.files !== fragment.storageItems) {
                viewModel.fileList.postValue(FolderPickerFragmentViewModel.FileListState(fragment.storageItems, true))
            }
        } else {
            (fileListState.files as? ArrayList<BaseFileBean>)?.let {
                fragment.adapter?.setData(it)
            }
        }
        // An empty list hides the divider. Otherwise a one-shot layout listener decides its alpha
        // after the rows are laid out.
        if (fileListState.files.isEmpty()) {
            fragment.buttonDivider?.alpha = 0f
        } else {
            fragment.recyclerView?.let {
                it.viewTreeObserver.addOnGlobalLayoutListener(DividerFadeListener(it, fragment))
            }
        }
    }



    private fun restoreScrollPosition(
        fragment: FolderPickerFragment,
        position: SelectFileBrowserViewModel.PositionModel?
    ) {
        // Order matters here: updateTitle sets showSelectButton, which updateButtonVisibility then
        // applies.
        if (position != null) {
            fragment.layoutManager?.scrollToPositionWithOffset(position.position, position.offset)
            fragment.updateTitle(position.path)
            fragment.updateButtonVisibility()
        }
    }


    override fun setupRecyclerView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(FolderPickerFragmentViewModel::class.java)
        appBarLayout?.setPadding(0, NavigationBarUtil.getStatusBarHeight(), 0, 0)

        recyclerView?.apply {
            // A single-span grid behaves as a plain vertical list.
            layoutManager = GridLayoutManager(this@FolderPickerFragment.context, 1).also {
                this@FolderPickerFragment.layoutManager = it
            }
            setNestedScrollingEnabled(true)
            setClipToPadding(false)
            // The adapter was created in onAttach.
            this@FolderPickerFragment.adapter?.let { adapter = it }
            // Zero durations make rows swap instantly on navigation.
            itemAnimator?.run {
                setMoveDuration(0L)
                setAddDuration(0L)
                setChangeDuration(0L)
                setRemoveDuration(0L)
            }
            // Padding is applied after the toolbar has laid out, so the app bar height is known.
            toolbar?.post {
                applyListPadding(this@FolderPickerFragment, this)
            }

        }

        // Must run before initCurrentPath, which reads the browser's internal and external paths.
        viewModel?.initBrowser("/storage")
        initCurrentPath()
    }

    private fun initCurrentPath() {
        val browser = viewModel?.browser ?: return
        val mInternalStoragePath = browser.internalPath
        // With no internal path, currentPath stays "/storage" and the select button stays hidden.
        if (mInternalStoragePath.isNullOrEmpty()) {
            Logger.d(TAG, "initCurrentPath: can not get internalPath")
            return
        }
        val mSdCardStoragePath = browser.externalPath
        // With no external volume the picker opens straight into internal storage with the button
        // shown. Otherwise it starts at the two-entry volume list without the button.
        if (mSdCardStoragePath.isNullOrEmpty()) {
            currentPath = browser.internalPath
            showSelectButton = true
        } else {
            storageItems.add(LocalFileBean(browser.internalPath!!))
            storageItems.add(LocalFileBean(browser.externalPath!!))
            showSelectButton = false
            hasExternalStorage = true
        }
    }

    private fun startObserveLoadState(){
        activity?.let {
            // The controller watches positionData and shows loading while the loader reports that
            // it is unfinished.
            val controller = LoadingController(it, this)
            viewModel?.let { vm ->
                controller.observe(vm.positionData) { !vm.loader.isFinished() }
            }
            loadingController = controller
        }
    }

    private fun updateButtonVisibility() {
        selectButton?.visibility = if (showSelectButton) View.VISIBLE else View.GONE
        buttonParent?.visibility = if (showSelectButton) View.VISIBLE else View.GONE
    }


    private fun updateTitle(path: String) {
        // Branches are compared in order, so rootPath wins if it matches. For example,
        // "/storage/emulated/0/Download" matches none of the three, giving the title "Download"
        // with the button shown.
        title = when (path) {
            viewModel?.browser?.rootPath -> {
                showSelectButton = false
                getString(R.string.save_path_select)
            }

            viewModel?.browser?.internalPath -> {
                showSelectButton = true
                if (hasExternalStorage) getString(R.string.device_storage)
                else getString(R.string.save_path_select)
            }

            viewModel?.browser?.externalPath -> {
                showSelectButton = true
                getString(R.string.storage_external)
            }

            else -> {
                showSelectButton = true
                FilenameUtils.getName(path)
            }

        }
        val isRootPath = (path == viewModel?.browser?.rootPath)
        // Creating a folder is hidden at the storage root.
        toolbar?.menu?.findItem(R.id.action_new_folder)?.isVisible = !isRootPath
        toolbar?.title = title
    }


    @SuppressLint("RestrictedApi")
    override fun initView(view: View) {
        appBarLayout = view.findViewById(R.id.appbar)
        toolbar = view.findViewById<COUIToolbar>(R.id.toolbar)?.apply {
            title = this@FolderPickerFragment.title
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.folder_picker_option)
            setOnMenuItemClickListener(this@FolderPickerFragment)
        }

        recyclerView = view.findViewById<FileManagerPercentWidthRecyclerView>(R.id.recycler_view)?.apply {
            // Only the bottom padding is set here; applyListPadding later replaces the top.
            setPadding(paddingLeft, paddingTop, paddingRight, AppContext.getAppContext().resources.getDimensionPixelSize(R.dimen.file_list_bottom_padding))
        }

        selectButton = view.findViewById<COUIButton>(R.id.select_button)?.apply {
            setText(R.string.safe_decryption)
            contentDescription = context.getString(R.string.safe_decryption)
            setOnClickListener(this@FolderPickerFragment)
        }

        // Selection and checkboxes are turned off, and taps go to onItemClick.
        adapter?.apply {
            setSelectEnabled(false)
            setCheckBoxEnabled(false)
            setOnRecyclerItemClickListener(this@FolderPickerFragment)
        }
        mActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        updateButtonVisibility()
        buttonDivider = view.findViewById(R.id.button_divider)
        buttonParent = view.findViewById(R.id.button_parent)
    }

    override fun getLayoutResId(): Int = R.layout.folder_picker_fragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter and file name are set up only while an activity is attached. A missing
        // argument leaves fileName as "".
        activity?.let { activity ->
            mActivity = getActivity() as? BaseVMActivity
            val lifecycle = this@FolderPickerFragment.lifecycle
            adapter = FolderPickerAdapter(activity, lifecycle).apply {
                setHasStableIds(true)
            }
            fileName = arguments?.getString("file_name", "").orEmpty()
        }
    }

    override fun onClick(view: View) {
        // Only the select button saves; other views passed here are ignored.
        if(view.id== R.id.select_button){
            viewModel?.setSaveResult(mActivity,fileName)
        }
    }

    override fun onResumeLoadData() {
        if (!isAdded()) {
            return
        }
        val navigateTo: String = currentPath ?: return
        // The loader key comes from this fragment, so each fragment's loads are keyed separately.
        viewModel?.navigateTo(LoaderKey.of(this), navigateTo)
    }

    override fun getRecyclerView(): FileManagerPercentWidthRecyclerView? {
        return this.recyclerView
    }

    override fun getViewModel(): FolderPickerFragmentViewModel? {
        return this.viewModel
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returns false when no activity is attached. Otherwise every item is reported as
        // consumed, even one that no branch handles.
        val activity = mActivity
        if (activity == null) {
            Logger.warn(TAG, "onMenuItemClick: mActivity is null")
            return false
        }
        when (item.itemId) {
            R.id.action_new_folder -> viewModel?.confirmFolder(mActivity!!)
            R.id.action_cancel -> mActivity!!.finish()
        }
        return true
    }

    override fun pressBack(): Boolean {
        // Returns false, leaving back to the host, when there is no current entry or no previous
        // entry with a path. Returning to "/storage" is allowed only with an external volume,
        // since otherwise that level is never shown. In all other cases the result of restorePath
        // is returned.
        viewModel?.browser?.run {
            if (currentEntry == null){
                return false
            }
            previousEntry?.let { entry ->
                entry.path?.let { currentPath ->
                    return if (hasExternalStorage || currentPath != "/storage") {
                        viewModel!!.restorePath(entry)
                    } else false
                }
            }
        }
        return false
    }

    /**
     * One-shot listener that sets the bottom divider's alpha once the list has been laid out.
     */
    class DividerFadeListener(
        private val recyclerView: FileManagerPercentWidthRecyclerView,
        private val fragment: FolderPickerFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself first means it fires once for each registration, although
            // handleFileList adds a new one on every non-empty update.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Short delay before reading positions from the layout manager.
            fragment.handler.postDelayed({
                updateDividerAlpha(fragment)
            }, 10)
        }

        private fun updateDividerAlpha(fragment: FolderPickerFragment) {
            val lastVisiblePosition = fragment.layoutManager!!.findLastCompletelyVisibleItemPosition()
            val firstVisiblePosition = fragment.layoutManager!!.findFirstCompletelyVisibleItemPosition()
            // When there is no adapter the count becomes -1, so the check below compares against
            // -2. Example: with 20 items and the last fully visible position at 11, 11 < 19 shows
            // the divider. With all 5 items visible, the last is 4 and the first is 0, so it
            // hides.
            val totalCount = fragment.adapter?.itemCount ?: -1 // 获取当前适配器的 item 总数
            // 如果最后一个完全可见项的位置小于总 item 数减1，说明内容超出了可视区域，显示底部分割线
            val shouldShow = lastVisiblePosition < totalCount - 1
            if (shouldShow) {
                fragment.buttonDivider?.alpha = 1f
            } else {
                // The divider also shows when the list is scrolled past its first item, even if
                // the end is visible.
                if (firstVisiblePosition > 0) {
                    fragment.buttonDivider?.alpha = 1f
                }else{
                    fragment.buttonDivider?.alpha = 0f
                }
            }
        }
    }
}
