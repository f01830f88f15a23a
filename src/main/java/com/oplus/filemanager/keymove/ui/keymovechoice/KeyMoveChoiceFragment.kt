/*
 * Shows an expandable, checkable list of file groups to move to external storage, with the chosen
 * size set against the free space there, and then runs the move with per-group progress. The
 * ViewModel publishes group and child items through uiModelLiveData. Checkbox and child clicks
 * change the selection in the ViewModel, and each published state refills the group adapter and
 * recomputes the size labels. The move button works as a three-state control driven by
 * mIsMoveAchieve: start, cancel, then exit. Starting a move swaps the recycler view to a progress
 * adapter that the file action's callback results update, and all coroutines run in a main-thread
 * scope that onDestroy cancels.
 */
package com.oplus.filemanager.keymove.ui.keymovechoice

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.rotateview.COUIRotateView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import app.base.BaseVMFragment
import com.velvatra.common.base.FileManagerExpandableRecyclerView
import com.velvatra.common.controller.LoadingController
import app.animation.DisplayUtils as FontScaleHelper
import app.animation.VolumeEnvironment
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.NavigationBarUtil
import com.velvatra.common.utils.SettingsUtils
import app.fileaction2.BaseFileActionObserver as FileOperateCallback
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import movefiles.MoveFilesTask as FileActionKeyMove
import keymove.R
import keymove.ExpandableKeyMoveAdapter as KeyMoveGroupAdapter
import keymove.KeyMoveAchieveAdapter as KeyMoveListAdapter
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.itemlist.ListSecond as SecondList
import com.velvatra.common.controller.LoaderViewModel
import keymove2.KeyMoveChoiceViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

/**
 * The fragment acts as its own CoroutineScope, so every bare launch here runs on the main
 * dispatcher of the scope below.
 */
class KeyMoveChoiceFragment : BaseVMFragment<KeyMoveChoiceViewModel>(), BackPressHandler, BackPressHandler2, CoroutineScope {
    companion object {
        private const val TAG = "KeyMoveChoiceFragment"
        /**
         * Minimum gap in milliseconds between a checkbox toggle and an accepted move-button press.
         */
        private const val CLICK_DURATION = 400L
    }

    private val scope: CoroutineScope = MainScope()
    /**
     * Delegating to MainScope means cancel() in onDestroy stops every coroutine this fragment
     * started, including pending size checks and the move setup.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Stays null until initData runs, so every use goes through a safe call.
     */
    private var viewModel: KeyMoveChoiceViewModel? = null

    private var mGroupAdapter: KeyMoveGroupAdapter? = null
    private var mMoveListAdapter: KeyMoveListAdapter? = null
    private var mCoordinatorLayout: ViewGroup? = null
    private var mToolbar: COUIToolbar? = null
    private var mLayoutManager: COUILinearLayoutManager? = null
    private var mMoveTitle: TextView? = null
    private var mSelectedSize: TextView? = null
    private var mSdcardSpace: TextView? = null
    private var mMoveButton: Button? = null
    /**
     * Three states: null means no move has started, false means a move is running, and true means
     * it has finished. onMoveButtonClick branches on these.
     */
    private var mIsMoveAchieve: Boolean? = null
    /**
     * Set by markReloadNeeded, passed once to initLoader, then cleared. A single reload request
     * affects only the next load.
     */
    private var mNeedReinitList = false
    private var mLoadingController: LoadingController? = null
    private var mFileAction: FileActionKeyMove? = null
    private var mRecyclerView: FileManagerExpandableRecyclerView? = null
    /**
     * Resolved once on first use and then cached, so the path checked for free space does not
     * follow later volume changes.
     */
    private val mExternalPath: String by lazy { VolumeEnvironment.getOtgSdPath(AppContext.sAppContext) ?: "" }

    override fun getRecyclerView(): FileManagerExpandableRecyclerView? {
        return mRecyclerView
    }

    override fun getViewModel(): KeyMoveChoiceViewModel? {
        return viewModel
    }

    override fun getLayoutResId(): Int = R.layout.key_move_choice

    /**
     * The ViewModel must exist before initRecyclerView so that later callbacks reach it.
     */
    override fun initData(bundle: Bundle?) {
        viewModel =
            ViewModelProvider(this).get(KeyMoveChoiceViewModel::class.java)
        initRecyclerView(bundle)
    }

    override fun initView(view: View) {
        initToolbar(view)
        initMoveButton(view)
        initTitle(view)
        mRecyclerView = view.findViewById(R.id.recyclerview)
    }

    private fun initMoveButton(view: View) {
        mMoveButton = view.findViewById(R.id.move_btn)
        mMoveButton?.setOnClickListener { onMoveButtonClick(it) }
    }

    /**
     * Returns without doing anything when initView has not yet assigned mRecyclerView. The group
     * adapter exists only if onAttach found an activity.
     */
    private fun initRecyclerView(bundle: Bundle?) {
        val recyclerView = mRecyclerView ?: return
        mLayoutManager = COUILinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.clipToPadding = false
        recyclerView.isVerticalFadingEdgeEnabled = true
        val fadingEdgeLength: Int = AppContext.sAppContext.getResources().getDimensionPixelSize(R.dimen.list_fading_edge_height)
        recyclerView.setFadingEdgeLength(fadingEdgeLength)
        recyclerView.setLayoutManager(mLayoutManager)
        mGroupAdapter?.let {
            // Stable ids must be set before the adapter is attached to the view.
            it.setHasStableIds(true)
            recyclerView.setAdapter(it)
        }
        recyclerView.setOnGroupClickListener { parent, v, groupPosition, id -> onGroupClick(parent, v, groupPosition, id) }
        recyclerView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            onChildClick(parent, v, groupPosition, childPosition, id)
        }

        // Posted to the toolbar so the padding is applied after the first layout pass rather than
        // overwritten by it.
        mToolbar?.post { restorePaddingAfterLayout(recyclerView) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onResumeLoadData()
    }

    /**
     * Skipped when the fragment is detached. Otherwise it starts the loader with the pending
     * reinit flag and then consumes that flag.
     */
    override fun onResumeLoadData() {
        if (!isAdded) return
        if (viewModel != null) {
            viewModel?.initLoader(LoaderViewModel.getLoaderController(mActivity ?: this), mNeedReinitList)
        }
        mNeedReinitList = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            mActivity = activity as? AKeyToMoveActivity
            // The group adapter is created here, before any view exists, so initRecyclerView and
            // startObserve can wire it up later.
            mGroupAdapter = KeyMoveGroupAdapter()
        }
    }

    override fun onDestroy() {
        // Cancels the fragment's coroutine scope before the base teardown runs.
        cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = mActivity as? AKeyToMoveActivity
        // When the activity was recreated by a configuration change, this restored instance steps
        // the saved step back and clears the flag once the first step is reached. It then tears
        // itself down instead of calling super.onViewCreated, so the base view setup does not run
        // for it.
        if (activity != null && activity.fromSystemConfigModeChange && activity.moveStep > 1) {
            activity.moveStep = activity.moveStep - 1
            if (activity.moveStep == 1) {
                activity.fromSystemConfigModeChange = false
            }
            onDestroy()
        } else {
            super.onViewCreated(view, savedInstanceState)
        }
    }

    /**
     * Returns true, consuming the back press, only when hosted by AKeyToMoveActivity, which
     * switches back to the guide screen.
     */
    override fun pressBack(): Boolean {
        val activity = mActivity
        if (activity is AKeyToMoveActivity) {
            activity.showChoiceGuideFragment()
            return true
        }
        return false
    }

    private fun onGroupClick(parent: COUIExpandableRecyclerView?, v: View, groupPosition: Int, id: Long): Boolean {
        // COUIRotateView箭头逻辑
        v.findViewById<COUIRotateView>(R.id.group_indicator_image)?.startRotateAnimation()
        // Returning false leaves the click unconsumed after the arrow animation starts.
        return false
    }

    private fun onChildClick(parent: COUIRecyclerView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        // Selection is handled by the ViewModel. Returning false does not consume the click.
        viewModel?.selectItem(mActivity, groupPosition, childPosition)
        return false
    }

    /**
     * Both checkbox listeners record mLastClickTime before toggling, and that timestamp is what
     * lets the move button ignore a press landing right after a toggle.
     */
    override fun startObserve() {
        mGroupAdapter?.setParentCheckBoxClickListener(object : KeyMoveGroupAdapter.ParentCheckBoxClickListener {
            override fun onParentCheckBoxClick(view: View, groupPosition: Int) {
                Logger.d(TAG, "GroupCheckBox onClick() groupPosition=$groupPosition")
                mLastClickTime = SystemClock.elapsedRealtime()
                viewModel?.toggleGroupItem(groupPosition)
            }
        })

        mGroupAdapter?.setChildCheckBoxClickListener(object : KeyMoveGroupAdapter.ChildCheckBoxClickListener {
            override fun onChildCheckBoxClick(view: View, groupPosition: Int, childPosition: Int) {
                Logger.d(TAG, "ChildCheckBox onClick() groupPosition=$groupPosition,childPosition=$childPosition")
                mLastClickTime = SystemClock.elapsedRealtime()
                viewModel?.toggleChildItem(groupPosition, childPosition)
            }
        })

        // Deferred until the recycler view has processed its queue, so observers attach only after
        // the view setup is in place.
        mRecyclerView?.post { observeUiState() }
    }

    private fun observeUiState() {
        // The post can run after detach, so observing is skipped when the fragment is no longer
        // added.
        if (!isAdded) return
        viewModel?.let {
            // 1.加载ui请求
            it.uiModelLiveData.observe(this) { state ->
                if (state == null) return@observe
                Logger.d(TAG, "mUiState =" + state.mGroupItems.size)
                mGroupAdapter?.setItems(state.mGroupItems, state.mChildItems)
                updateSizeAndSpace()
            }
            // 2.加载过程的ui显示
            setupLoadingController()
        }
    }

    private fun setupLoadingController() {
        activity?.let {
            val controller = LoadingController(it, this)
            // The lambda reports whether any group items are already loaded, which lets the
            // controller decide how to present loading over existing content.
            controller.setLiveData(viewModel?.loadingState) {
                viewModel?.uiModelLiveData?.value?.mGroupItems?.isNotEmpty() == true
            }
            mLoadingController = controller
        }
    }


    /**
     * Labels get a first fill from updateSizeAndSpace right away and then a larger font scale.
     */
    private fun initTitle(view: View) {
        mMoveTitle = view.findViewById(R.id.move_title_id)
        mSelectedSize = view.findViewById(R.id.selected_size_id)
        mSdcardSpace = view.findViewById(R.id.sdcard_space_id)
        updateSizeAndSpace()
        FontScaleHelper.setLargeTextSize(AppContext.sAppContext, mMoveTitle)
        FontScaleHelper.setLargeTextSize(AppContext.sAppContext, mSelectedSize)
        FontScaleHelper.setLargeTextSize(AppContext.sAppContext, mSdcardSpace)
    }

    private fun initToolbar(view: View) {
        mCoordinatorLayout = view.findViewById<ViewGroup>(R.id.coordinator_layout)
        mCoordinatorLayout?.let {
            // Top padding is set to the status bar height so the toolbar sits below it.
            it.setPadding(
                it.paddingLeft,
                COUIPanelMultiWindowUtils.getStatusBarHeight(mActivity),
                it.paddingRight,
                it.paddingBottom
            )
        }
        mToolbar = view.findViewById<COUIToolbar>(R.id.toolbar)
        val activity: AppCompatActivity? = mActivity
        if (activity != null) {
            activity.setSupportActionBar(mToolbar)
            val actionBar: ActionBar? = activity.getSupportActionBar()
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeAsUpIndicator(R.drawable.coui_back_arrow)
            }
        }
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.appbar)
        // A navigation-bar placeholder, when one is created, is inserted as the first child of the
        // app bar.
        appBarLayout?.let { appBar ->
            NavigationBarUtil.createPlaceholderView(appBar.context)?.let {
                appBar.addView(it, 0, it.layoutParams)
            }
        }
    }

    // Set by the checkbox listeners; the move button ignores clicks right after them
    private var mLastClickTime: Long = -300L

    private fun onMoveButtonClick(view: View) {
        Logger.d(TAG, "mMoveButton onClick() mIsMoveAchieve=$mIsMoveAchieve")
        // Example: a checkbox tapped at 10000 ms and the button pressed at 10350 gives 350 <= 400,
        // so the press is ignored. A press at 10401 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime <= CLICK_DURATION) {
            Logger.d(TAG, "mMoveButton click too fast")
            return
        }
        // With null the move starts, with false the running action is cancelled, and with true the
        // activity exits.
        when (mIsMoveAchieve) {
            false -> mFileAction?.cancel()
            true -> {
                val activity = mActivity as? AKeyToMoveActivity
                activity?.handleExit(true)
            }
            else -> keyMove()
        }
    }

    /**
     * Top padding is zeroed and bottom padding is taken from a dimension resource. It runs only
     * while the fragment is added.
     */
    private fun restorePaddingAfterLayout(recyclerView: FileManagerExpandableRecyclerView) {
        if (isAdded) {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                0,
                recyclerView.paddingRight,
                AppContext.sAppContext.resources.getDimensionPixelSize(
                    R.dimen.ftp_text_margin_bottom
                )
            )
        }
    }

    /**
     * Sums the selection off the main thread and compares it with the free space at the external
     * path. When the selection is larger, it disables the button, shows the dialog, and reports
     * false.
     */
    private suspend fun checkStorageSpaceEnough(): Boolean {
        val chosenSize = withContext(Dispatchers.IO) {
            viewModel?.getTotalSize() ?: 0L
        }
        val sdcardSize = FileSizeUtils.getAvailableSize(getExternalPath())
        if (chosenSize > sdcardSize) {
            mMoveButton?.isEnabled = false
            showStorageNotEnoughDialog()
            return false
        }
        return true
    }

    private fun keyMove(){
        // Nothing happens until the ViewModel has published a state.
        val state = viewModel?.uiModelLiveData?.value ?: return
        val groupItems = state.mGroupItems
        launch {
            // The space check is repeated here because free space may have changed since the
            // labels were computed.
            if (!checkStorageSpaceEnough()) return@launch
            val map: HashMap<String, ArrayList<BaseFileBean>> = HashMap()
            val list: ArrayList<ItemMovingGroup> = ArrayList()
            withContext(Dispatchers.IO) {
                // 1.准备要复制的列表
                groupItems.forEach { group ->
                    map[group.getTitle()] = group.items
                    list.add(ItemMovingGroup(group.getTitle(), 0, map[group.getTitle()]?.size ?: 0))
                }
                // The entry keyed by the empty title is never passed to the move task.
                map.remove("")
                // The last progress row is dropped, so the list has one row fewer than the groups.
                list.removeAt(list.size - 1)
            }
            // 2.执行复制
            val activity = mActivity
            if (activity == null) {
                Logger.e(TAG, "keyMove: mActivity == null")
                return@launch
            }
            // The move task receives the title-to-items map. The progress list is kept separately
            // for display.
            mFileAction = FileActionKeyMove(activity, map)
            // 3.加载中的视图
            // 4.执行执行结果的反馈
            val callback = object : FileOperateCallback(activity) {
                // Interprets numeric result codes from the move task. Codes not matched below fall
                // through and return false.
                override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
                    when (result.first) {
                        // Code 1 carries a (title, count) pair. The first row with a matching
                        // title gets that count as achieveCount, and the adapter is refreshed.
                        1 -> {
                            if (result.second is Pair<*, *>) {
                                val itemPair = result.second as Pair<*, *>
                                for (item in list) {
                                    if (item.title == itemPair.first) {
                                        item.achieveCount = itemPair.second as Int
                                        break
                                    }
                                }
                                mMoveListAdapter?.setItems(list)
                            }
                            return true
                        }

                        -1000 -> {
                            // Code -1000 carries the total moved size as a Long. The button
                            // becomes "complete", the state flips to finished, and the size is
                            // shown in the success text.
                            mMoveButton?.text = AppContext.sAppContext.getString(R.string.action_complete)
                            mIsMoveAchieve = true
                            mMoveTitle?.text =
                                AppContext.sAppContext.getString(R.string.string_transfer_success)
                            mSdcardSpace?.visibility = View.GONE
                            val size = result.second as Long
                            var reportSize =
                                AppContext.sAppContext.getString(R.string.string_transfer_completed, FileSizeUtils.formatFileSize(size))
                            // In RTL layouts the text is wrapped in left-to-right marks so the
                            // formatted size keeps its digit and unit order.
                            if (FileSizeUtils.isRtl()) {
                                reportSize = "\u200E" + reportSize + "\u200E"
                            }
                            mSelectedSize?.text = reportSize
                            mSelectedSize?.visibility = View.VISIBLE
                            mMoveListAdapter?.markFailed()
                        }

                        -1002 -> {
                            // Code -1002 shows the interruption text with a remaining size,
                            // falling back to 0 when no Long was passed, then reports a failure
                            // event and consumes the result.
                            mMoveButton?.text = AppContext.sAppContext.getString(R.string.action_complete)
                            mIsMoveAchieve = true
                            mMoveTitle?.text =
                                AppContext.sAppContext.getString(R.string.string_transfer_interruption)
                            mSdcardSpace?.visibility = View.GONE
                            mMoveListAdapter?.markFailed()
                            val remainedSize = (result.second as? Long) ?: 0L
                            val reportSize = AppContext.sAppContext.getString(
                                R.string.string_transfer_interruption_description,
                                FileSizeUtils.formatFileSize(remainedSize)
                            )
                            mSelectedSize?.text = if (FileSizeUtils.isRtl()) {
                                "\u200E$reportSize\u200E"
                            } else {
                                reportSize
                            }
                            mSelectedSize?.visibility = View.VISIBLE
                            SettingsUtils.reportEvent(this@KeyMoveChoiceFragment.activity, "move_to_sdcard_fail")
                            return true
                        }
                    }
                    return false
                }
            }
            // Switches the screen into the running state. Observers are attached, the button
            // becomes "cancel", and the list becomes the progress adapter.
            activity.let {
                mFileAction?.attachObserver(callback)
                mIsMoveAchieve = false
                mMoveButton?.text = AppContext.sAppContext.getString(R.string.dialog_cancel)
                // The progress adapter is created only once and reused on later moves.
                mMoveListAdapter = mMoveListAdapter ?: KeyMoveListAdapter()
                mRecyclerView?.adapter = mMoveListAdapter
                mMoveListAdapter?.setItems(list)
                // Disabled while the move runs, so the list stops taking input.
                mRecyclerView?.isEnabled = false
                mMoveTitle?.text =
                    mActivity?.getString(R.string.string_being_transferred)
                mSelectedSize?.visibility = View.GONE
                mSdcardSpace?.visibility = View.GONE
            }
        }
    }

    /**
     * Applies the given list to the first group in the ViewModel, then recomputes the labels.
     */
    fun updateListSecond(listSecond: SecondList) {
        viewModel?.applyToFirstGroup(listSecond)
        updateSizeAndSpace()
    }

    /**
     * The selection total is computed on IO, and the label and button updates happen back on main.
     * Example: 0 bytes chosen with space free leaves the button disabled. Choosing 2 GB when 1 GB
     * is free shows the shortage texts and the dialog.
     */
    private fun updateSizeAndSpace() {
        launch {
            val chosenSize = withContext(Dispatchers.IO) {
                viewModel?.getTotalSize() ?: 0L
            }
            val sdcardSize = FileSizeUtils.getAvailableSize(getExternalPath())
            var selectedSizeText: String? = null
            var moveTitleText: String? = null
            var sdcardSpaceText: String? = null
            val activity = mActivity
            // Left-to-right marks keep the size readable in RTL text.
            if (FileSizeUtils.isRtl()) {
                selectedSizeText =
                    (activity?.getString(R.string.string_already_chosen) + " \u200E" +
                            FileSizeUtils.formatFileSize(chosenSize) + "\u200E")
            } else {
                selectedSizeText =
                    (activity?.getString(R.string.string_already_chosen) + " ") + FileSizeUtils.formatFileSize(
                        chosenSize
                    )
            }
            if (chosenSize > sdcardSize) {
                moveTitleText = activity?.getString(R.string.string_sdcard_space_shortage)
                sdcardSpaceText = activity?.getString(R.string.string_clear_sdcard_space)
                mMoveButton?.isEnabled = false
                showStorageNotEnoughDialog()
            } else {
                moveTitleText = activity?.getString(R.string.string_select_data_transferred)
                if (FileSizeUtils.isRtl()) {
                    sdcardSpaceText =
                        activity?.getString(R.string.string_sdcard_available_space) + " \u200E" +
                                FileSizeUtils.formatAvailableSize(sdcardSize) + "\u200E"
                } else {
                    sdcardSpaceText =
                        activity?.getString(R.string.string_sdcard_available_space) + " " + FileSizeUtils.formatAvailableSize(
                            sdcardSize
                        )
                }
                // The button is enabled only when something is selected and it fits.
                mMoveButton?.isEnabled = chosenSize > 0
            }
            mMoveTitle?.text = moveTitleText
            mSelectedSize?.text = selectedSizeText
            mSdcardSpace?.text = sdcardSpaceText
        }
    }

    private fun getExternalPath(): String {
        return mExternalPath
    }

    private fun showStorageNotEnoughDialog() {
        // Returns without a dialog when there is no activity or it is no longer active, since the
        // builder needs a usable activity.
        if (mActivity == null || mActivity?.isActive == false) {
            Logger.w(TAG, "showStorageNotEnoughDialog: mActivity should be not to use")
            return
        }

        val alertDialog: AlertDialog =
            COUIAlertDialogBuilder(mActivity!!).apply {
                setTitle(R.string.string_clear_sdcard_space)
                // A null listener gives an OK button with no extra action of its own.
                setPositiveButton(
                    R.string.positive_ok,
                    null
                )
            }.show()

        //center
        val textView =
            alertDialog.findViewById<View>(android.R.id.message)
        // The message view may be absent, so it is centered only when it is a TextView.
        if (textView is TextView) {
            val textView1 =
                textView
            textView1.gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * The next onResumeLoadData call will ask the loader to rebuild the list.
     */
    fun markReloadNeeded() {
        mNeedReinitList = true
    }

    /**
     * One progress row per group: totalCount is fixed when the move starts, and achieveCount is
     * updated from code-1 results.
     */
    data class ItemMovingGroup(
        val title: String,
        var achieveCount: Int,
        val totalCount: Int)
}
