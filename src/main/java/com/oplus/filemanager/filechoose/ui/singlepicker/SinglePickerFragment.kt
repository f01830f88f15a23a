/*
 * Shows a list of files in a directory in a panel, lets the user pick one or, when the arguments
 * allow it, several, and hands the choice to a SinglePickerViewModel that is shared with the host
 * activity. onAttach reads the start directory and flags from the arguments. initContentView binds
 * the views, initData sets up the list and gives the view model its path, and startObserve
 * subscribes to the file list, scroll position, selection and loading state. Item clicks pass the
 * current scroll position to the view model. Back first asks the view model to restore a saved
 * path and dismisses the panel only when it cannot, while updateTitle keeps the toolbar title,
 * detail text and confirm button in step with the selection.
 */
package com.oplus.filemanager.filechoose.ui.singlepicker

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.garberex.appcompat.button.COUIButton
import com.oplus.filemanager.R.plurals as FileManagerPluralIds
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.base.BaseVMPanelFragment
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.filemanager.filechoose.adapter.SinglePickerAdapter
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel

import app.animation2.FadeSlideItemAnimator
import app.fold.FoldConfig
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.OnRecyclerItemClickListener
import app.resources.LayoutIds
import app.resources.MenuIds
import app.resources.ViewIds

import com.oplus.filemanager.R.color as ColorRes2

/**
 * Acts both as the list's click listener and as the toolbar menu listener, and handles back
 * presses through the dialog key listener and the predictive back callback registered in
 * initOnBackKeyListener.
 */
class SinglePickerFragment : BaseVMPanelFragment<SelectFileBrowserViewModel>(), BackPressHandler,
    OnRecyclerItemClickListener, Toolbar.OnMenuItemClickListener, BackPressHandler2 {
    /**
     * Taken from the activity-scoped ViewModelProvider in initData, so it is null until then and
     * is the same instance the activity sees.
     */
    private var mViewModel: SinglePickerViewModel? = null
    private var mRecyclerView: FileManagerRecyclerView? = null
    private var mLayoutManager: GridLayoutManager? = null
    /**
     * Toolbar title used for single selection, and for an auto-loading picker that has nothing
     * selected yet.
     */
    private var mSelectFiles: String? = null
    private var mIsSingleStorage: Boolean = false
    /**
     * Comes from the "CurrentDir" argument; initData uses it only when the view model has no path
     * of its own.
     */
    private var mCurrentPath: String? = null
    /**
     * One-shot flag from "P_INIT_LOAD"; onActivityCreated clears it and then triggers the first
     * load.
     */
    private var mIsSetInitLoad: Boolean = false
    /**
     * Its skipChecker is set to the loading controller in startObserveLoadState and cleared again
     * in onDestroyView.
     */
    private val mFolderTransformAnimator: FadeSlideItemAnimator by lazy { FadeSlideItemAnimator() }
    private var mAdapter: SinglePickerAdapter? = null
    private var selectInfoRoot: ConstraintLayout? = null
    private var selectDetail: TextView? = null
    private var selectButton: COUIButton? = null
    private var mRootView: ViewGroup? = null
    private val mFileEmptyController by lazy {
        FileEmptyController(
            lifecycle
        )
    }
    private var mRecyclerViewFastScroller: RecyclerViewFastScroller? = null
    private var mLoadingController: LoadingController? = null
    private var mSupportMultipleSelection = false

    override fun getViewModel(): SinglePickerViewModel? {
        return mViewModel
    }

    override fun getRecyclerView(): FileManagerRecyclerView? {
        return mRecyclerView
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.picker_fragment
    }

    @SuppressLint("ResourceType")
    override fun initContentView(view: View) {
        mRootView = view.findViewById(ViewIds.coordinator_layout)
        selectInfoRoot = view.findViewById(ViewIds.select_info_root)
        selectDetail = view.findViewById(ViewIds.select_detail)
        selectButton = view.findViewById(ViewIds.select_button)
        selectButton?.setOnClickListener { view: View? ->
            val activity = mActivity ?: return@setOnClickListener

            mViewModel?.submitResult(activity)
        }

        // mAdapter is created in onAttach, which runs before this, unless the fragment had no
        // arguments.
        mAdapter?.setOnRecyclerItemClickListener(this)
        mAdapter?.setMultiSelectMode(mSupportMultipleSelection)
        mRecyclerViewFastScroller = view.findViewById(ViewIds.fastScroller)
        mRecyclerView = view.findViewById(ViewIds.recycler_view)
        initToolbar(view)

        // An empty listener makes the bar clickable, so taps on it are consumed by the bar itself.
        selectInfoRoot?.setOnClickListener(View.OnClickListener { view: View? -> })
        initOnBackKeyListener()
    }

    private fun initToolbar(view: View) {

        val toolbar = toolbar
        toolbar.visibility = View.VISIBLE
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(MenuIds.single_dialog_option)
        toolbar.setOnMenuItemClickListener(this)
    }

    private fun initOnBackKeyListener() {
        setDialogOnKeyListener(DialogInterface.OnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent ->
            FileLogger.debug(TAG, "onKey keyCode:$keyCode event:$event")
            // Only the release of the back key is handled; key-down events and other keys return
            // false so the dialog processes them as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // A back key released too soon after the previous one is consumed without action
                return@OnKeyListener if (FileManagerUtils.isClickTooFastAt(101)) {
                    true
                } else {
                    // Returns true only when the view model restored an earlier path; otherwise
                    // the panel is dismissed and false is returned.
                    pressBack()
                }
            }
            false
        })
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    override fun initData() {
        // Scoped to the activity, so the selection and current path outlive this fragment's view.
        mViewModel = ViewModelProvider(requireActivity())[SinglePickerViewModel::class.java]
        mSelectFiles = resources.getString(FileManagerStringIds.activity_mark)
        if (isAdded && mRecyclerView != null) {
            setRecyclerViewPadding()
        }
        // Everything below needs the recycler view; without it, the layout manager, adapter, path
        // and title are left untouched here.
        val recyclerView = mRecyclerView ?: return

        // A grid with a span count of 1, so the list shows as a single column.
        mLayoutManager = GridLayoutManager(context, 1)
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setClipToPadding(true)
        mLayoutManager?.let {
            recyclerView.setLayoutManager(it)
        }

        recyclerView.setItemAnimator(mFolderTransformAnimator)
        // The add, move, remove and change animations all last FILE_BROWSER_FOLDER_ANIM_TIME (100
        // ms).
        recyclerView.getItemAnimator()?.let {
            it.setAddDuration(FILE_BROWSER_FOLDER_ANIM_TIME)
            it.setMoveDuration(FILE_BROWSER_FOLDER_ANIM_TIME)
            it.setRemoveDuration(FILE_BROWSER_FOLDER_ANIM_TIME)
            it.setChangeDuration(FILE_BROWSER_FOLDER_ANIM_TIME)
        }
        mAdapter?.let {
            mRecyclerView?.setAdapter(it)
        }

        // The view model's path takes priority, so a directory the user navigated to is kept when
        // the view is rebuilt; the argument path is used only when the view model has none.
        val path = (mViewModel?.currentPath) ?: (mCurrentPath)
        path?.let {
            mViewModel?.initPath(it)
        }
        updateTitle()
    }

    @SuppressLint("ResourceType")
    fun updateTitle() {
        val selectCounts = mViewModel?.selectionLiveData?.value?.selectedItems?.size
        if (selectCounts != null && selectCounts > 0) {
            if (mSupportMultipleSelection) {
                toolbar?.setTitle(
                    resources.getQuantityString(
                        FileManagerPluralIds.mark_selected_items_new,
                        selectCounts,
                        selectCounts
                    )
                )
                selectDetail?.text = resources.getQuantityString(
                    FileManagerPluralIds.mark_selected_items_new,
                    selectCounts,
                    selectCounts
                )
            } else {
                toolbar?.setTitle(mSelectFiles)
                selectDetail?.visibility = View.INVISIBLE
            }

            selectButton?.isEnabled = true

        } else {
            if (mViewModel?.autoLoad == true) {
                toolbar?.setTitle(mSelectFiles)
            } else {
                toolbar?.setTitle(resources.getString(FileManagerStringIds.not_selected_file))
            }

            selectButton?.isEnabled = false

            // In single-select mode the detail text is left as it is when nothing is selected.
            if (mSupportMultipleSelection) {
                selectDetail?.text = resources.getString(FileManagerStringIds.not_selected_file)
            }
        }
    }

    override fun startObserve() {
        // The work is posted to the recycler view, so it runs after layout, when selectInfoRoot
        // has a measured height for setRecyclerViewPadding; the isAdded check drops the callback
        // if the fragment was removed in the meantime.
        fun startObserveLoadResult() {
            mRecyclerView?.post {
                if (!isAdded) return@post
                val viewModel = mViewModel ?: return@post
                viewModel.fileListLiveData.observe(
                    this
                ) { uiModel ->
                    FileLogger.debug(TAG, "PickerUiModel mUiState =" + uiModel?.size)
                    if (uiModel == null || uiModel.isEmpty()) {
                        activity?.let { fragmentActivity ->
                            mRootView?.let {
                                mFileEmptyController.showEmptyState(fragmentActivity, it)
                            }
                            StatusBarUtils.applyNavigationBarColor(fragmentActivity)
                        }
                        mFileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
                    } else {
                        activity?.let { fragmentActivity ->
                            StatusBarUtils.applyNavigationBarColor(fragmentActivity)
                        }
                        mFileEmptyController.hideFileEmptyView()
                    }
                    // The adapter is updated only when the list is an ArrayList, together with the
                    // key map from the current selection state.
                    if (uiModel is ArrayList) {
                        mAdapter?.setFiles(uiModel, (viewModel.selectionLiveData.value as SinglePickerViewModel.PickerUiState?)?.keyMap)
                    }
                }
                setRecyclerViewPadding()

                // Each new position model scrolls back to the saved item and pixel offset, which
                // the view model receives from onItemClick.
                viewModel.browserStateLiveData.observe(
                    this
                ) { state: SelectFileBrowserViewModel.PositionModel? ->
                    if (state != null) {
                        mLayoutManager?.scrollToPositionWithOffset(
                            state.mPosition,
                            state.mOffset
                        )
                        updateTitle()
                    }
                }
            }
        }

        fun startObserveSelectState() {
            mViewModel?.selectionLiveData?.observe(
                this
            ) {
                updateTitle()
            }
        }

        fun startObserveLoadState() {
            // If the fragment is not attached to an activity, no loading controller is created and
            // the animator gets no skip checker.
            val activity: FragmentActivity = activity ?: return
            val bgColor: Int? = context?.resources?.getColor(ColorRes2.coui_color_background_elevated)
            mLoadingController = LoadingController(activity, this).apply {
                // The trailing check is true only while the loader callbacks report reloadOnLoad
                // as false, or when there are no callbacks it is false.
                observeResult(
                    mViewModel?.listLiveData,
                    mRootView
                ) {
                    mViewModel?.loaderCallbacks?.reloadOnLoad == false
                }
                bgColor?.let { setBackgroundColor(bgColor) }
                // The loading view appears only when loading takes longer than LOADING_DELAY_TIME
                // (500 ms), and it fades in and out.
                setDelay(LOADING_DELAY_TIME)
                setAnimateShow(true)
                setAnimateDismiss(true)
                setAccessibilityEnabled(false)
            }.also {
                mFolderTransformAnimator.skipChecker = it
            }
        }

        startObserveLoadResult()
        startObserveSelectState()
        startObserveLoadState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mIsSetInitLoad) {
            mIsSetInitLoad = false
            onResumeLoadData()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity ?: return

        // The cast throws if the host activity is not a BaseVMActivity.
        mActivity = activity as BaseVMActivity
        // Without arguments the method returns before creating the adapter, so mAdapter stays
        // null.
        val arguments: Bundle = arguments ?: return
        mIsSingleStorage = arguments.getBoolean("is single storage")
        mCurrentPath = arguments.getString("CurrentDir")
        mIsSetInitLoad = arguments.getBoolean("P_INIT_LOAD", false)
        mSupportMultipleSelection = arguments.getBoolean("SUPPORT_MULTIPLE_SELECTION", false)

        mAdapter = SinglePickerAdapter(activity)
    }

    override fun onDestroyView() {
        FileLogger.info(TAG, "onDestroyView")
        mFolderTransformAnimator.clearSkipChecker()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // When the fragment is shown again, it re-reads "CurrentDir", resets the path and title,
        // and reloads; it returns early when the argument holds no directory.
        if (!hidden) {
            val arguments: Bundle = arguments ?: return
            mCurrentPath = arguments.getString("CurrentDir")
            mViewModel?.initPath(mCurrentPath?: return)

            updateTitle()
            mFileEmptyController.hideFileEmptyView()
            if (isAdded) {
                // Passes true here, whereas onResumeLoadData passes false for the same navigation
                // call.
                mViewModel?.navigateTo(
                    LoaderViewModel.getLoaderController(mActivity ?: this),
                    mCurrentPath!!,
                    true
                )
            }
        }
        super.onHiddenChanged(hidden)
    }

    override fun onItemClick(view: View, index: Int) {
        val recyclerView = mRecyclerView ?: return

        // Example: the first visible item at position 4 has top 120 and the top padding is 20, so
        // an offset of 100 is sent. With no visible view the offset is the padding, so 0 is sent.
        val position = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
        val firstView = mLayoutManager?.findViewByPosition(position)
        val offset = if (mLayoutManager == null || firstView == null) {
            recyclerView.getPaddingTop()
        } else firstView.top

        mViewModel?.onItemClick(mActivity,index, position, offset - recyclerView.getPaddingTop(), mSupportMultipleSelection)
    }

    override fun onItemLongClick(view: View, index: Int) {
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Every non-null item is reported as handled, but only action_cancel dismisses the panel.
        if (item != null) {
            if (item.itemId == ViewIds.action_cancel) {
                (activity as? SinglePickerActivity)?.dismissPanel()
            }
            return true
        }
        return false
    }

    override fun onResumeLoadData() {
        // Does nothing when the fragment is detached, or when mCurrentPath or the view model is
        // null.
        if (!isAdded) return

        val path = mCurrentPath ?: return
        val viewModel = mViewModel ?: return
        viewModel.navigateTo(
            LoaderViewModel.getLoaderController(mActivity ?: this),
            path,
            false
        )
    }

    fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Only a change in screen size recomputes the adapter's maximum width and rebinds all
        // rows.
        if (UIConfigMonitor.isScreenSizeChanged(configList)) {
            val activityHolder = mActivity ?: return
            mFileEmptyController.showEmptyView()
            mAdapter?.initMaxWidth(activityHolder)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun pressBack(): Boolean {
        if (this.mViewModel?.restoreSavedPath() == true) {
            return true
        }
        (activity as? SinglePickerActivity)?.dismissPanel()
        return false
    }

    /**
     * Example: if the bar measures 96 px and the bottom padding is 0, the padding becomes 96 with
     * a top of 0, and the fast scroller's bottom margin becomes 96. Nothing changes when the
     * values already match.
     */
    private fun setRecyclerViewPadding() {
        val recyclerView = mRecyclerView ?: return
        val h = selectInfoRoot?.measuredHeight ?: 0
        if (recyclerView.paddingBottom != h) {
            recyclerView.setPadding(
                recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(),
                h
            )
            mRecyclerViewFastScroller?.trackMarginBottom = h
        }
    }

    /**
     * After this, onResumeLoadData does nothing until onHiddenChanged reads the path from the
     * arguments again.
     */
    fun resetCurrentPath(){
        mCurrentPath = null
    }

    companion object {
        private const val TAG = "SinglePickerFragment"
        private const val FILE_BROWSER_FOLDER_ANIM_TIME = 100L
        private const val LOADING_DELAY_TIME = 500L
    }
}
