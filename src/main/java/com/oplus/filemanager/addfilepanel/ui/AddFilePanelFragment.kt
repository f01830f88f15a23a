/*
 * Shows a panel in which the user picks files from six tabs: all, images, videos, audio, documents
 * and other. initView inflates the layout, binds the views, gets an activity-scoped view model,
 * observes its two lists and builds one AddFileListFragment page per tab. It starts the file load
 * once the privacy policy is agreed. Each loaded list is split into per-category buckets, and only
 * the page of the selected tab receives its bucket. Page selection callbacks keep a shared ID set
 * and ask the view model to filter, and the filtered result drives the statistics bar and the add
 * button.
 */
package com.oplus.filemanager.addfilepanel.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.activity.ActivityCallbacks
import app.addfile.LayoutIds
import app.addfile.MenuIds
import app.addfile.ViewIds
import app.base.BaseFileBean
import app.base.BaseFragmentPagerAdapter
import app.category2.FileListHelper
import buttonwrap.VerticalButtonWrap
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.panel.f_2
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.DensityUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.ViewPagerWrapperForPC
import com.velvatra.common.view.viewpager.RTLViewPager
import filepanel.AddFilePanelViewModel
import kotlin.math.min
import kotlin.properties.Delegates
import settings.entry.ConfigEntry
import tab.CoreTab
import com.oplus.filemanager.R.attr as ColorRes

/**
 * Acts as the tab-selection listener for its own tab layout and as the privacy-policy listener
 * while agreement is pending.
 */
class AddFilePanelFragment : COUIPanelFragment(), COUITabLayout.c_2, PrivacyPolicyController.PrivacyPolicyListener {

    /**
     * Must be assigned before initView runs, because initFragment copies it into every page;
     * reading it unassigned throws IllegalStateException.
     */
    var lifeCycle: Lifecycle by Delegates.notNull()

    var title:String?=null

    /**
     * Copied into each page, and also read by setPanelMaxHeight to choose between the cached
     * zoom-window height and the multi-window height computation.
     */
    var isExternalReference:Boolean = false

    /**
     * Copied into each page only when the page is built, so later changes do not reach pages that
     * already exist.
     */
    var limitCount = 0

    private var mAddFileDialogInterface: AddFileListView? = null

    /**
     * Index of the selected tab. It also indexes mPages and mTabTitles, so its meaningful range is
     * 0..5.
     */
    private var mPosition = 0

    /**
     * tab部分 标题数组
     */
    private val mTabTitle = arrayListOf(
        MyApplication.getContext().resources.getString(FileManagerStringIds.total),
        MyApplication.getContext().resources.getString(FileManagerStringIds.string_photos),
        MyApplication.getContext().resources.getString(FileManagerStringIds.string_videos),
        MyApplication.getContext().resources.getString(FileManagerStringIds.string_audio),
        MyApplication.getContext().resources.getString(FileManagerStringIds.string_documents),
        MyApplication.getContext().resources.getString(FileManagerStringIds.string_other),
    )
    /**
     * tab部分 标题数组 0 1 2 3 4 5
     */
    private val mTabTitles = intArrayOf(0, 1, 2, 3, 4, 5)

    /**
     * Filled by initFragment in tab order and read by both FileTabAdapter and getCurrentFragment.
     */
    private val mPages = ArrayList<AddFileListFragment>()
    /**
     * Category buckets; setViewPagerData clears and refills all of them from each loaded list.
     */
    private val allFiles: MutableList<BaseFileBean> = ArrayList()
    private val imageFiles: MutableList<BaseFileBean> = ArrayList()
    private val videoFiles: MutableList<BaseFileBean> = ArrayList()
    private val audioFiles: MutableList<BaseFileBean> = ArrayList()
    private val docFiles: MutableList<BaseFileBean> = ArrayList()
    private val otherFiles: MutableList<BaseFileBean> = ArrayList()
    /**
     * Unique IDs selected on any tab, shared by all pages through their callbacks. A set, so
     * selecting the same ID twice stores it once; cleared on every load and rebuilt by
     * notifyUpdate.
     */
    private val mSelectArrayByID: MutableSet<Long> = mutableSetOf()

    private var rootView: ViewGroup? = null
    private var toolBar: COUIToolbar? = null
    private var mTabView: COUITabLayout? = null
    private var mViewPager: RTLViewPager? = null
    private var mViewPagerWrapper: ViewPagerWrapperForPC? = null
    private var addFileBtn: COUIButton? = null
    private var contentLayout: RelativeLayout? = null
    private var statisticsRootView: ViewGroup? = null
    private var statisticsSelectTitleView: TextView? = null
    private var statisticsSelectBodyView: TextView? = null
    private var statisticsArrowUpView: ImageView? = null
    private var buttonDivider: View? = null
    private var verticalButtonWrap: VerticalButtonWrap? = null

    private var loadingController: LoadingController? = null

    /**
     * Elapsed-realtime of the last loading dismissal, used by showLoadingView to avoid re-showing
     * the indicator right after it closed.
     */
    private var disMissTime: Long = 0

    //当前路径
    var mCurrentPath = ""

    private var addFilePanelViewModel: AddFilePanelViewModel? = null

    private fun getLayoutResId() = LayoutIds.add_file_panel_dialog

    /**
     * Does nothing when the fragment has no activity or inflation yields null. The order matters:
     * views are bound first, the view model is obtained before observers attach, and initData runs
     * last because it may call loadData on that view model.
     */
    override fun initView(view: View) {
        activity?.let {
            val inflater = LayoutInflater.from(activity)
            val contentView = inflater.inflate(getLayoutResId(), null, false)
            if (contentView != null) {
                (this.contentView as? ViewGroup)?.addView(contentView)
                initContentView(contentView)
                initViewModel(it)
                startObserver()
                initData()
            }
        }
    }

    private fun initViewModel(activity: FragmentActivity) {
        // Scoped to the activity, so every component of that activity that asks for this class
        // shares one instance and its LiveData.
        addFilePanelViewModel = ViewModelProvider(activity).get(AddFilePanelViewModel::class.java)
    }

    private fun initContentView(view: View) {
        FileLogger.debugWithTag(TAG, "initContentView")
        hideDragView()
        rootView = view.findViewById(ViewIds.dialog_layout)
        toolBar = view.findViewById(ViewIds.toolbar)
        mTabView = view.findViewById(ViewIds.tab_layout)
        mViewPager = view.findViewById<RTLViewPager>(ViewIds.viewPager).apply {
            mViewPagerWrapper = view.findViewById<ViewPagerWrapperForPC>(ViewIds.view_pager_wrapper).apply {
                // Forwards the wrapper's visibility changes to ActivityCallbacks resolved through
                // LazyResolver; when no factory resolves, the call is skipped.
                notifyMainViewPager = { isVisible ->
                    activity?.let {
                        LazyResolver.injectFactory<ActivityCallbacks>()?.setVisible(it, isVisible)
                    }
                }
            }
        }
        addFileBtn = view.findViewById<COUIButton>(ViewIds.btn_add_file).apply {
            verticalButtonWrap = VerticalButtonWrap(this, 2)
            // Hands the filtered entries, not the raw ID set, to addFileClickCallback; nothing
            // happens while the filtered list has no value.
            setOnClickListener {

                val selectSize = addFilePanelViewModel?.filteredFiles?.value?.size
                FileLogger.debugWithTag(TAG, "addFileBtn click. select:$selectSize")
                addFilePanelViewModel?.filteredFiles?.value?.let { addFileClickCallback(it) }
            }
        }
        contentLayout = view.findViewById(ViewIds.content_layout)
        buttonDivider = view.findViewById(ViewIds.button_divider)
        statisticsSelectTitleView = view.findViewById(ViewIds.select_title_content)
        statisticsSelectBodyView = view.findViewById(ViewIds.select_body_content)
        statisticsArrowUpView = view.findViewById(ViewIds.select_arraw_up)
        statisticsRootView = view.findViewById<ViewGroup>(ViewIds.select_root_view).apply {
            // Debounced with isClickTooFast, then passes the filtered list to the dialog
            // interface. The bar is clickable only while a selection exists.
            setOnClickListener {
                if (FileManagerUtils.isClickTooFast()) {
                    FileLogger.warnWithTag(TAG, "click too fast, try later")
                    return@setOnClickListener
                }
                addFilePanelViewModel?.filteredFiles?.value?.let { mAddFileDialogInterface?.onItemsChanged(it) }
            }
        }
        // Runs after rootView is bound, since setPanelMaxHeight edits rootView's layout params.
        setPanelMaxHeight()
    }

    /**
     * Resets the statistics before any selection exists. It builds the pages before initViewPager
     * because the adapter reads mPages by position, and it defers loading until privacy agreement.
     */
    private fun initData() {
        initToolBar()
        resetStatisticsView()
        // Child fragments already present, for example after recreation, are reused by
        // initFragment at the same index.
        val fragments: List<Fragment> = childFragmentManager.fragments
        for (i in mTabTitles.indices) {
            initFragment(i, fragments)
        }
        initViewPager()
        if(PrivacyPolicyController.hasAgreed()){
            loadData()
        }else{
            PrivacyPolicyController.bindListener(this)
        }
    }

    /**
     * Only a positive result starts the load; a refusal leaves the panel without data and without
     * a loading view.
     */
    override fun onAgreeResult(agreed: Boolean, additionalAgreed: Boolean) {
        if (agreed) {
            loadData()
        }
    }

    /**
     * The indicator shown here is dismissed by the allFiles observer or by a page reporting it is
     * empty.
     */
    private fun loadData() {
        FileLogger.debugWithTag(TAG, "loadData")
        showLoadingView(true)
        activity?.let { activity ->
            addFilePanelViewModel?.loadAllFiles(activity)
        }
    }

    private fun initFragment(position: Int, fragments: List<Fragment>): Fragment {
        FileLogger.debugWithTag(TAG, "initFragment")
        // Fragments already held by childFragmentManager are reused by index, so their order must
        // match the tabs. Reused and new fragments both get the setters below.
        val fragmentTag: Fragment? = fragments.getOrNull(position)

        // If the fragment at this index is missing or is another type, a fresh AddFileListFragment
        // is used for the page instead.
        val needAdd: Fragment = (fragmentTag as? AddFileListFragment ?: AddFileListFragment()).apply {
            this.isExternalReference = this@AddFilePanelFragment.isExternalReference
            this.lifeCycle = this@AddFilePanelFragment.lifeCycle
            // The first callback argument is ignored. Adding the ID and refiltering makes the
            // filteredFiles observer refresh the statistics bar.
            this.mOnItemSelectCallback = { _,uniqueID -> mSelectArrayByID.add(uniqueID)
                //刷新文件的统计结果
                addFilePanelViewModel?.filterFiles(mSelectArrayByID)
            }
            // Removing an ID that is not in the set leaves it unchanged, but the view model still
            // refilters.
            this.mOnItemUnSelectCallback = { _,uniqueID -> mSelectArrayByID.remove(uniqueID)
                //刷新文件的统计结果
                addFilePanelViewModel?.filterFiles(mSelectArrayByID)
            }
            // Lets a page that finds itself empty stop the loading view and hide the button
            // divider.
            this.mFileEmptyCallback = {
                handleFileEmptyView(it)
            }
            this.mCurrentPath = this@AddFilePanelFragment.mCurrentPath
            this.limitCount = this@AddFilePanelFragment.limitCount
        }

        if (needAdd is AddFileListFragment) {
            mPages.add(needAdd)
        }
        return needAdd
    }


    /**
     * Defaults to doing nothing; the host assigns it to receive the filtered entries when the add
     * button is tapped.
     */
    var addFileClickCallback:(List<ConfigEntry>)->Unit={
    }

    private fun initToolBar() {
        toolBar?.apply {
            setVisibility(View.VISIBLE)
            title = MyApplication.getContext().resources.getString(FileManagerStringIds.encryption_file_select_title)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuIds.add_file_panel_dialog_menu_bar)
            // Cancel does not close the panel here; it calls onRefresh on the dialog interface,
            // and does nothing when no interface is set.
            menu.findItem(ViewIds.cancel).setOnMenuItemClickListener {
                mAddFileDialogInterface?.onRefresh()
                true
            }
        }

        mTabView?.apply {
            val viewPager = mViewPager
            // The tab layout is wired up only when both it and the view pager were found in the
            // layout.
            if (viewPager != null && this != null) {
                j0(viewPager, false)
                z(this@AddFilePanelFragment)
                setUpdateindicatorposition(true)
            }
        }
    }

    private fun startObserver() {
        // Removing before observing keeps one observer per LiveData even if this method runs
        // again. The owner is the fragment itself rather than a view lifecycle owner.
        addFilePanelViewModel?.allFiles?.removeObservers(this)
        addFilePanelViewModel?.allFiles?.observe(this) {
            // Null values are ignored; a non-null list closes the loading view and redistributes
            // the files into the tabs.
            if (it == null) return@observe
            showLoadingView(false)
            setViewPagerData(it)
        }

        addFilePanelViewModel?.filteredFiles?.removeObservers(this)
        addFilePanelViewModel?.filteredFiles?.observe(this){
            if (it == null) return@observe
            updateStatisticsSelectView(it)
        }
    }

    /**
     * The count comes from mTabTitle (six entries) while the items come from mPages, so both must
     * hold the same number of elements in the same order.
     */
    inner class FileTabAdapter(fragment: Fragment) : BaseFragmentPagerAdapter(fragment) {

        override fun getItem(position: Int): Fragment {
            return mPages[position]
        }

        override fun getCount(): Int {
            return mTabTitle.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTabTitle[position]
        }

    }

    private fun initViewPager() {
        mViewPager?.apply {
            // With a limit of six, every page stays alive, so each page keeps its state across tab
            // switches.
            this.offscreenPageLimit = mTabTitles.size
            adapter = FileTabAdapter(this@AddFilePanelFragment as Fragment)
            currentItem = 0
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * Also clears the selection, so a reload starts with nothing selected.
     */
    private fun clearDataList() {
        allFiles.clear()
        imageFiles.clear()
        videoFiles.clear()
        audioFiles.clear()
        docFiles.clear()
        otherFiles.clear()
        mSelectArrayByID.clear()
    }

    /**
     * Each entry goes into allFiles and into exactly one category, since the branches are tested
     * in order and the first match wins. Text and office documents go to docFiles only when
     * FileListHelper.canDelete returns true. If that check returns false, or no helper resolves
     * and the result is null, they go to otherFiles. Example: a photo, a video and a deletable
     * document give bucket sizes 3, 1, 1, 0, 1, 0.
     */
    private fun setViewPagerData(list: List<ConfigEntry>) {
        FileLogger.debugWithTag(TAG, "setViewPagerData")

        clearDataList()
        allFiles.addAll(list)
        val mService = LazyResolver.injectFactory<FileListHelper>()

        for (info in list) {
            when{
                FileTypeHelper.isImage(info.localType) -> imageFiles.add(info)
                FileTypeHelper.isVideo(info.localType) -> videoFiles.add(info)

                FileTypeHelper.isAudio(info.localType) -> audioFiles.add(info)

                FileTypeHelper.isTextDocument(info.localType) || FileTypeHelper.isOfficeDocument(info.localType) -> {
                    if (mService?.canDelete(info) == true) {
                        docFiles.add(info)
                    } else {
                        otherFiles.add(info)
                    }
                }
                else -> otherFiles.add(info)
            }
        }

        // Only the page of the current tab is filled here; other pages get their bucket when their
        // tab is selected.
        updateData(mTabTitles[mPosition])
    }

    /**
     * During loading, only mPosition is updated. setViewPagerData later reads mPosition, so the
     * tab chosen while loading receives its data when the load finishes. Before any load,
     * loadingController is null and data is pushed at once.
     */
    override fun onTabSelected(tab: CoreTab?) {
        FileLogger.debugWithTag(TAG, "onTabSelected tab.postion=${tab?.position}")
        tab?.let {
            mPosition = it.position
            //加载成功后才 响应tab切换
            if (loadingController == null || loadingController?.isLoading() == false) {
                updateData(mTabTitles[mPosition])
            }
        }
    }

    override fun onTabUnselected(tab: CoreTab?) {

    }

    override fun onTabReselected(tab: CoreTab?) {
    }

    /**
     * Returns null while the pages are not built yet, so callers use ?. on the result.
     */
    private fun getCurrentFragment(): AddFileListFragment? {
        return if (mPosition < mPages.size) {
            mPages[mPosition]
        } else null
    }

    /**
     * Sets the page's type and hands it the matching bucket. A code outside 0..5 sets no data, but
     * the selection is still pushed.
     */
    private fun updateData(type: Int) {
        val currentFragment = getCurrentFragment()

        currentFragment?.mFragmentType = type
        when(type){
            0 -> { currentFragment?.setData(allFiles) }
            1 -> { currentFragment?.setData(imageFiles) }
            2 -> { currentFragment?.setData(videoFiles) }
            3 -> { currentFragment?.setData(audioFiles) }
            4 -> { currentFragment?.setData(docFiles) }
            5 -> { currentFragment?.setData(otherFiles) }
        }
        // Reapplied after the data so that the checked state on this page includes IDs chosen on
        // other tabs.
        currentFragment?.setSelectedData(mSelectArrayByID)
        FileLogger.debugWithTag(
            TAG,
            "allFiles=${allFiles.size}, imageFiles=${imageFiles.size}" +
                ", videoFiles=${videoFiles.size}" +
                ", audioFiles=${audioFiles.size}" +
                ", docFiles=${docFiles.size}" +
                ", otherFiles=${otherFiles.size}")
    }

    private fun handleFileEmptyView(isEmpty: Boolean){
        if (isEmpty) {
            showLoadingView(false)
            // Alpha 0 hides the divider while it keeps its layout space.
            buttonDivider?.alpha = 0f
        }else{
            buttonDivider?.alpha = 1f
        }
    }

    /**
     * Each show request builds a new LoadingController. If the last dismissal was under
     * DISMISS_TIME_GAP ms ago and the controller reports a non-zero shown time, nothing is shown.
     * Example: dismissed at 5000 ms and asked to show at 5400 ms gives a gap of 400, which is
     * under 1000, so it returns.
     */
    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            FileLogger.debugWithTag(TAG, "showLoadingView disMissTime $disMissTime")
            activity?.let { activity ->
                loadingController = LoadingController(activity, this)
                FileLogger.debugWithTag(
                    TAG,
                    "showLoadingView getLoadingShowStartTime ${loadingController?.getShownTime()}"
                )
                if (SystemClock.elapsedRealtime() - disMissTime < DISMISS_TIME_GAP
                    && loadingController?.getShownTime() != 0L
                ) {
                    return
                }

                contentLayout?.let { loadingController?.showInGroup(it) }
            }
        } else {
            // Stores the dismissal time used by the next show request's gap check.
            FileLogger.debugWithTag(TAG, "showLoadingView dismissLoading")
            loadingController?.dismiss(true)
            disMissTime = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        private const val TAG = "ShortcutFolderAddFilePanelFragment"
        private const val DECIMAL_NUM = 1024.0f
        private const val NUM = 1024
        /**
         * Gap in milliseconds compared against SystemClock.elapsedRealtime differences.
         */
        private const val DISMISS_TIME_GAP = 1000L
        private const val DELAY_TIME = 50L
        /**
         * Key in the arguments bundle that caches the computed zoom-window height; 0 means nothing
         * is cached.
         */
        private const val PANEL_MAX_HEIGHT = "panel_max_height"

    }

    /**
     * Returns the bar to its no-selection state: add button disabled, "not selected" title shown,
     * body and arrow hidden, bar not clickable.
     */
    private fun resetStatisticsView() {
        addFileBtn?.isEnabled = false
        statisticsSelectTitleView?.apply {
            visibility = View.VISIBLE
            text = MyApplication.getContext().resources.getString(FileManagerStringIds.not_selected_file)
        }
        statisticsSelectBodyView?.apply {
            visibility = View.GONE
            text = ""
        }
        statisticsArrowUpView?.visibility = View.GONE
        statisticsRootView?.isClickable = false
    }

    override fun onShow(show: Boolean?) {
        super.onShow(show)
        ((parentFragment as? f_2)?.dialog as? e_2)?.P2(ColorUtils.getColor(context, ColorRes.couiColorBackgroundElevatedWithCard))
    }

    /**
     * An empty list falls back to resetStatisticsView; otherwise the title uses a plural string
     * with the count, and the body shows the summed size.
     */
    private fun updateStatisticsSelectView(currentList: List<ConfigEntry>) {
        if (currentList.isNotEmpty()) {
            addFileBtn?.isEnabled = true

            statisticsSelectTitleView?.apply {
                visibility = View.VISIBLE
                text = MyApplication.getContext().resources.getQuantityString(
                    StringResources.mark_selected_items_new,
                    currentList.size,
                    currentList.size
                )
            }

            statisticsSelectBodyView?.apply {
                visibility = View.VISIBLE
                val totalSize = currentList.sumOf { it.size }
                text = MyApplication.getContext().resources.getString(
                    FileManagerStringIds.selected_size,
                    updateSizeFormat(totalSize)
                )
            }
            statisticsArrowUpView?.visibility = View.VISIBLE
            statisticsRootView?.isClickable = true

        } else {
            FileLogger.debugWithTag(TAG, "unselect file")
            resetStatisticsView()
        }
    }


    @SuppressLint("DefaultLocale")
    fun updateSizeFormat(size: Long): String {
        val sizeString: String = when {
            size < NUM -> {
                size.toString() + "B"
            }
            size < NUM * NUM -> {
                val mSize = size / DECIMAL_NUM
                String.format("%.1f", mSize) + " KB"
            }
            size < NUM * NUM * NUM -> {
                val mSize = size / NUM / DECIMAL_NUM
                String.format("%.1f", mSize) + " MB"
            }
            else -> {
                val mSize = size / NUM / NUM / DECIMAL_NUM
                String.format("%.1f", mSize) + " GB"
            }
        }
        return sizeString
    }


    /**
     * Returns the given height unchanged when no rectangle is obtained. A zero top is replaced
     * with panel_min_top_margin and a zero bottom with the screen height. Example: bottom 2400,
     * top 100, bottomDistance 50 and margin 30 give 2400 - 100 - 50 - 30 = 2220.
     */
    private fun handleZoomWindowHeight(context: Activity, height: Int): Int {
        val verticalRedundantMargin = m_2.l(context)
        val bottomDistance =
                m_2.e(this.context, context.resources.configuration)
        val firstFoldPort = m_2.d(context)
        var resultHeight = height
        firstFoldPort?.let { rect ->
            if (rect.top == 0) {
                FileLogger.debugWithTag(TAG, "handleZoomWindowHeight: rect $rect top is invalid, reset")
                // This writes into the rectangle returned by the call above, and the subtraction
                // that follows reads the corrected values.
                rect.top = context.resources.getDimensionPixelOffset(DimenResources.panel_min_top_margin)
            }
            if (rect.bottom == 0) {
                rect.bottom = ViewUtils2.getScreenSize(context).y
                FileLogger.debugWithTag(TAG, "handleZoomWindowHeight: rect $rect bottom is invalid, reset ${rect.bottom}")
            }
            //取面板最大高度为开屏矩形-距屏幕顶距离-距底部距离-冗余边距
            resultHeight = rect.bottom - rect.top - bottomDistance - verticalRedundantMargin
            FileLogger.debugWithTag(TAG, "handleZoomWindowHeight: height $resultHeight = ${rect.bottom}-${rect.top}-$bottomDistance-$verticalRedundantMargin")

        }
        return resultHeight
    }

    /**
     * Subtracts the navigation bar height in three cases: tablet in portrait, a non-tablet fold
     * device, and a non-tablet, non-fold device when m_2.p returns false. A tablet in landscape
     * keeps the height unchanged.
     */
    private fun handleNavModeHeight(context: Activity, height: Int): Int {
        var resultHeight = height
        val navHeight = ViewUtils2.getNavigationBarHeight(context)
        if (ModelUtils.isTablet()) {
            if (UIConfigMonitor.getConfig().isPadPortrait(context)) {
                resultHeight -= navHeight
                FileLogger.debugWithTag(TAG, "handleNavMode pad portrait height:$resultHeight")
            }
        } else {
            if (UIConfigMonitor.getConfig().isFoldDevice(context)) {
                resultHeight -= navHeight
                FileLogger.debugWithTag(TAG, "handleNavMode fold height:$resultHeight")
            } else if (!m_2.p(context)) {
                resultHeight -= navHeight
                FileLogger.debugWithTag(TAG, "handleNavMode phone lower split screen height:$resultHeight")
            }
        }
        return resultHeight
    }

    /**
     * Subtracts a fixed 16dp only when m_2.p returns false and a gesture bar is shown; otherwise
     * the height passes through unchanged.
     */
    fun handleGestureNavModeHeight(activity: Activity, height: Int): Int {
        var resultHeight = height
        if (!m_2.p(activity)) {
            if (StatusBarUtils.shouldShowGestureNavBar(activity)) {
                val navHeight =
                    activity.resources.getDimensionPixelOffset(DimenResources.dimen_16dp)
                resultHeight -= navHeight
                FileLogger.debugWithTag(
                    TAG,
                    "handleGestureNavMode lower split screen with show gesture nvaBar height:$resultHeight"
                )
            }
        }
        return resultHeight
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FileLogger.debugWithTag(TAG, "AddFilePanelFragment onConfigurationChanged")
        // Every configuration change recomputes the height, but on the cached zoom path the stored
        // arguments value is reused.
        setPanelMaxHeight()
    }

    /**
     * 设置最大的high
     */
    private fun setPanelMaxHeight() {
        if (activity == null) return
        rootView?.layoutParams?.let {
            val isExternalCall = UIConfigMonitor.isPadOrFold() &&
                    AndroidVersionChecks.isAtLeastApi30() && !isExternalReference
            val callPackage = UIConfigMonitor.currentZoomPackage() ?: ""
            // True when not an external reference, when there is no zoom package, or when the zoom
            // package is this app itself.
            val isSelfCall =  !isExternalReference || callPackage.isEmpty() || callPackage == PackageUtils.getPackageName()
            if (isExternalCall || !isSelfCall) {
                var height = arguments?.getInt(PANEL_MAX_HEIGHT) ?:0
                FileLogger.debugWithTag(TAG, "setPanelMaxHeight savedHeight = $height")
                // 0 means no cached value, so the height is computed and stored; if arguments is
                // null, nothing is stored and it is recomputed each time.
                if (height == 0) {
                    height = handleZoomWindowHeight(requireActivity(), it.height)
                    arguments?.putInt(PANEL_MAX_HEIGHT, height)
                }
                it.height = height
                FileLogger.debugWithTag(TAG, "setPanelMaxHeight height = $height")
            } else {
                // Screen height converted from screenHeightDp to pixels for the comparison with
                // the panel height below.
                val screenHeight: Int = requireActivity().let { DensityUtil.dpToPx(it, requireActivity().resources.configuration.screenHeightDp) }
                val panelH = m_2.g(requireActivity(), requireActivity().resources.configuration)
                FileLogger.debugWithTag(TAG, "setPanelMaxHeight screenHeight:$screenHeight panelH:$panelH height:${it.height}")
                if (requireActivity().isInMultiWindowMode) {
                    if (StatusBarUtils.isGestureNavMode(requireActivity())) {
                        it.height = handleGestureNavModeHeight(requireActivity(), it.height)
                    } else {
                        // Example: screen 2000 px, panelH 1800 px and 40dp = 120 px give 1680.
                        // With a 100 px navigation bar, handleNavModeHeight then gives 1580.
                        it.height = min(screenHeight,
                            panelH) - requireActivity().resources.getDimensionPixelOffset(DimenResources.dimen_40dp)
                        it.height = handleNavModeHeight(requireActivity(), it.height)
                    }
                } else {
                    // Outside multi-window mode the panel simply fills its parent.
                    it.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                rootView?.layoutParams = it
            }
        }
    }

    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        super.onDestroy()
        verticalButtonWrap?.release()
        clearDataList()
        // The view model is activity-scoped, so this clear also affects other users of the same
        // instance.
        addFilePanelViewModel?.clear()
    }

    /**
     * Rebuilds the selection from the enabled filtered entries, using each timestamp converted to
     * Long as the ID and skipping null timestamps. It then pushes the set to the current page
     * only.
     */
    fun notifyUpdate(){
        mSelectArrayByID.clear()
        addFilePanelViewModel?.filteredFiles?.value?.forEach{
            if(it.isEnabled) {
                it.timestamp?.toLong()?.let { id -> mSelectArrayByID.add(id) }
            }
        }
        getCurrentFragment()?.apply {
            setSelectedData(mSelectArrayByID)
            notifyUpdate()
        }
    }

    /**
     * Used by the toolbar cancel item and the statistics bar; until it is set, both actions do
     * nothing.
     */
    fun setAddFileDialogInterface(addFileDialog: AddFileListView) {
        mAddFileDialogInterface = addFileDialog
    }
}
