/*
 * Shows a panel with a selectable file list and an add button that hands the chosen files to a
 * listener. initView inflates the layout, initContentView looks up views, builds the adapter and
 * sizes the panel, initData wires the toolbar, list and button, and any files stored earlier are
 * then given to the adapter. The adapter's selection callback drives the toolbar title and button
 * state. setPanelMaxHeight picks the height by zoom-window, multi-window and navigation mode, and
 * runs again after a configuration change. lifeCycle must be assigned before initView, since the
 * adapter and the empty-state controller read it.
 */
package com.oplus.filemanager.filelabel.controller

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFileBean
import app.res.LayoutIds
import app.res.MenuIds
import app.res.ViewIds
import buttonwrap.VerticalButtonWrap
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.panel.f_2
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.controller.FileEmptyController
import com.velvatra.common.controller.LoadingController
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.DensityUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ViewUtils2
import kotlin.properties.Delegates
import com.oplus.filemanager.R.attr as ColorRes

class AddFilePanelFragment : COUIPanelFragment() {
    companion object {
        private const val TAG = "AddFilePanelFragment"
        /**
         * Wait in ms before the height runnable runs after a configuration change.
         */
        private const val DELAY_TIME = 50L
        /**
         * Loading is not shown again within this many ms of its last dismissal.
         */
        private const val DISMISS_TIME_GAP = 1000L

        /**
         * Arguments key that caches the zoom-window panel height; a missing key or 0 means it is
         * still to be computed.
         */
        const val PANEL_MAX_HEIGHT = "panel_max_height"
    }

    private var recycleView: COUIRecyclerView? = null

    /**
     * Built in initContentView only when an activity is attached; while it is null, every adapter
     * call below is skipped.
     */
    var adapter: AddFileListAdapter? = null

    /** The files last given by the dialog; shown when they came before the list was built. */
    var files: Pair<List<Any?>, List<Int>>? = null

    private var addFileBtn: COUIButton? = null

    /**
     * The setter gets another JVM name because the explicit setAddFileDialogInterface function
     * below has the same JVM signature and would clash otherwise.
     */
    @set:JvmName("assignAddFileDialogInterface")
    var addFileDialogInterface: FileLabelRefresher? = null

    private var toolBar: COUIToolbar? = null

    private var rootView: ViewGroup? = null

    private var verticalButtonWrap: VerticalButtonWrap? = null

    private var baseRootView: View? = null

    private var buttonDivider: View? = null

    /**
     * Group the loading view is shown in; while null the loading view is never shown.
     */
    var contentLayout: RelativeLayout? = null

    var addFileClickListener: FileLabelListener? = null
    /**
     * Becomes the only entry of the id list sent on add click; when null that list is empty.
     */
    var title: String? = null

    /**
     * Elapsed realtime of the last loading dismissal; starting at 0 lets the first show through.
     */
    private var disMissTime = 0L

    val layoutResId: Int
        get() = LayoutIds.add_file_dialog

    var loadingController: LoadingController? = null

    /**
     * Reads lifeCycle on first use, so any empty-state call before lifeCycle is set throws.
     */
    private  val fileEmptyController: FileEmptyController by lazy {
        FileEmptyController(lifeCycle)
    }

    /**
     * Reading this before it is assigned throws IllegalStateException; initContentView and
     * fileEmptyController both read it.
     */
    var lifeCycle: Lifecycle by Delegates.notNull()

    /**
     * One shared instance, so removeCallbacks in onDestroy removes the same object posted in
     * onConfigurationChanged.
     */
    val runnable: Runnable by lazy {
        Runnable {
            updateHeightAndRequestLayout()
        }
    }



    /**
     * Subtracts the navigation bar height in three cases: a tablet in portrait, a foldable device,
     * and a phone where m_2.p returns false; any other case returns viewHeight as is. For example
     * 1200 with a 48 px bar gives 1152.
     */
    private fun handleNavModeHeight(activity: Activity, viewHeight: Int): Int {

        var tempHeight = viewHeight

        val navigationBarHeight = ViewUtils2.getNavigationBarHeight(activity)
        if (ModelUtils.isTablet()) {
            val isPortrait = UIConfigMonitor.getInstance().isPortrait(activity)
            if (isPortrait) {
                val fullPortraitPanelFragmentMaxHeight = viewHeight - navigationBarHeight
                FileLogger.d(TAG, "handleNavMode pad portrait height:$fullPortraitPanelFragmentMaxHeight")
                tempHeight = fullPortraitPanelFragmentMaxHeight
            }
        } else {
            val isFold = UIConfigMonitor.getInstance().isFoldable(activity)
            if (isFold) {
                tempHeight = viewHeight - navigationBarHeight
                FileLogger.d(TAG, "handleNavMode fold height:$tempHeight")
            } else {
                val isSuit = m_2.p(activity)
                if (!isSuit) {
                    tempHeight = viewHeight - navigationBarHeight
                    FileLogger.d(
                        TAG,
                        "handleNavMode phone lower split screen height:$tempHeight"
                    )
                }
            }
        }
        return tempHeight
    }

    // Fits the panel into the zoom window bounds
    private fun handleZoomWindowHeight(activity: Activity, viewHeight: Int): Int {
        val maxHeight = m_2.l(activity)
        val configuration = activity.resources.configuration
        val imeAnimationTarget = m_2.e(context, configuration)
        var panelHeight = viewHeight
        var rect: Rect? = m_2.d(activity)
        // With no rect the incoming height is returned unchanged.
        if (rect != null) {
            // A top of 0 is replaced by the minimum top margin; this writes into the rect object
            // returned by m_2.d.
            if (rect.top == 0) {
                FileLogger.d(
                    TAG,
                    "handleZoomWindowHeight: rect $rect top is invalid, reset"
                )
                rect.top = activity.resources
                    .getDimensionPixelOffset(DimenResources.panel_min_top_margin)
            }
            // For example bottom 2000, top 100, 40 and 60 give 2000 - 100 - 40 - 60 = 1800.
            panelHeight = rect.bottom - rect.top - imeAnimationTarget - maxHeight
            FileLogger.d(
                TAG,
                "handleZoomWindowHeight: height $panelHeight = ${rect.bottom}" +
                        "-${rect.top}-$imeAnimationTarget-$maxHeight"
            )
        }
        return panelHeight
    }

    private fun initContentView(contentView: View) {
        FileLogger.d(TAG, "initContentView")
        hideDragView()

        toolBar = contentView.findViewById(com.velvatra.common.IdResources.toolbar)
        toolBar?.setTitle(activity?.resources?.getString(FileManagerStringIds.label_add_recent_file_title))
        val button = contentView.findViewById<COUIButton>(ViewIds.btn_add_file)
        verticalButtonWrap = VerticalButtonWrap(button, 0)
        addFileBtn = button
        rootView = contentView.findViewById(ViewIds.dialog_layout)

        adapter = activity?.let { activity -> AddFileListAdapter(activity, lifeCycle) }
        recycleView = contentView.findViewById(ViewIds.add_file_recycle_view)
        addFileBtn?.isEnabled = false
        buttonDivider = contentView.findViewById(ViewIds.button_divider)
        contentLayout = contentView.findViewById(ViewIds.content_layout)
        setPanelMaxHeight()
    }

    /**
     * Does nothing without an activity, rootView or layout params. In a zoom window on API 30 or
     * later the height comes from the cache in arguments or is computed and cached; otherwise the
     * height changes only in multi-window mode and is then written back through setLayoutParams.
     */
    private fun setPanelMaxHeight() {
        activity?.let { fragmentActivity ->
            rootView?.apply {
                layoutParams?.apply {
                    if (UIConfigMonitor.isZoomWindowShow() && AndroidVersionChecks.isAtLeastApi30()) {
                        // Reuse the height stored in the arguments once it has been computed
                        val savedHeight = arguments?.getInt(PANEL_MAX_HEIGHT) ?: 0
                        FileLogger.d(TAG, "setPanelMaxHeight savedHeight = $savedHeight")
                        // With null arguments savedHeight is 0 and putInt does nothing, so the
                        // zoom height is recomputed on every call.
                        if (savedHeight == 0) {
                            val zoomHeight = handleZoomWindowHeight(fragmentActivity, height)
                            // layoutParams here resolves to rootView's params, the same object as
                            // the receiver, whose current height is the fallback passed above.
                            layoutParams.height = zoomHeight
                            arguments?.putInt(
                                PANEL_MAX_HEIGHT,
                                layoutParams.height
                            )
                        } else {
                            layoutParams.height = savedHeight
                        }

                        FileLogger.d(TAG, "setPanelMaxHeight height = " + height)
                    } else {
                        // Screen height converted from dp to px for the comparison below.
                        val screenHeight = DensityUtil.dpToPx(
                            fragmentActivity, fragmentActivity.resources.configuration.screenHeightDp
                        )
                        val panelHeight = m_2.g(fragmentActivity, fragmentActivity.resources.configuration)
                        FileLogger.d(
                            TAG,
                            "setPanelMaxHeight screenHeight:$screenHeight"
                                    + " panelH:" + panelHeight + " height:" + height
                        )
                        activity?.apply {
                            if (isInMultiWindowMode) {
                                val isEnable = StatusBarUtils.isGestureNavMode(this)
                                if (isEnable) {
                                    layoutParams.height = handleGestureNavModeHeight(
                                        this,
                                        layoutParams.height
                                    )
                                } else {
                                    // For example a 2400 px screen and a 1800 px panel give 1800
                                    // minus 40dp, after which handleNavModeHeight may also
                                    // subtract the navigation bar.
                                    layoutParams.height = Math.min(screenHeight, panelHeight) - resources.getDimensionPixelOffset(
                                        DimenResources.dimen_40dp)
                                    layoutParams.height =
                                        handleNavModeHeight(this, layoutParams.height)
                                }
                            }
                        }
                        // Reassigning the params makes the view take the new height; the zoom
                        // branch only mutates them in place.
                        this@AddFilePanelFragment.rootView?.layoutParams = this
                    }
                }
            }
        }
    }

    /**
     * Run by runnable after a configuration change; in the zoom branch, once a height is cached in
     * arguments, this reapplies that cached value.
     */
    private fun updateHeightAndRequestLayout() {
        setPanelMaxHeight()
        rootView?.requestLayout()
    }

    /**
     * Returns viewHeight unchanged when m_2.p returns true; otherwise subtracts 16dp only when
     * StatusBarUtils reports the gesture bar is shown, so 1500 becomes 1500 minus 16dp.
     */
    fun handleGestureNavModeHeight(activity: Activity, viewHeight: Int): Int {
        val isSuit = m_2.p(activity)
        var tempHeight = viewHeight
        var isAddLowPadding = false
        if (isSuit) {
            return tempHeight
        }
        activity.apply {
            isAddLowPadding = StatusBarUtils.shouldShowGestureNavBar(
                this
            )
            if (isAddLowPadding) {
                val fullPortraitPanelFragmentMaxHeight = viewHeight - resources.getDimensionPixelOffset(
                    DimenResources.dimen_16dp)
                FileLogger.d(
                    TAG,
                    "handleGestureNavMode lower split screen with show gesture nvaBar" +
                            " height:$fullPortraitPanelFragmentMaxHeight"
                )
                tempHeight = fullPortraitPanelFragmentMaxHeight
            }
        }
        return tempHeight
    }

    fun hideNoFileView() {
        fileEmptyController.hideFileEmptyView()
        // Restores the divider that showNoFileView made transparent.
        buttonDivider?.alpha = 1F
    }

    /**
     * Needs the views and adapter from initContentView, so initView calls it right after that.
     */
    fun initData() {
        val layoutManager = LinearLayoutManager(activity)
        recycleView?.layoutManager = layoutManager
        toolBar?.let {
            it.visibility = View.VISIBLE
            it.title = it.context.getString(FileManagerStringIds.label_add_recent_file_title)
            it.setIsTitleCenterStyle(true)
            it.inflateMenu(MenuIds.menu_file_select)
            // Cancel asks the dialog to refresh and returns true to consume the click.
            it.menu.findItem(ViewIds.cancel).setOnMenuItemClickListener {
                addFileDialogInterface?.refresh()
                true
            }
        }
        recycleView?.adapter = adapter
        recycleView?.addItemDecoration(COUIRecyclerView.b_2(context))
        recycleView?.isForceDarkAllowed = false

        adapter?.setDialogFragment(object : AddFileListAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged(selectedItems: List<Int>) {
                // A non-zero count shows the count in the title and enables the button. Zero
                // restores the default title and disables the button.
                selectedItems.size.apply {
                    when {
                        this > 0 -> {
                            // The count is both the plural quantity and the format argument, so
                            // with 3 selected the form for 3 is chosen and 3 is printed in it.
                            toolBar?.setTitle(
                                MyApplication.getContext().resources.getQuantityString(
                                    StringResources.mark_selected_items_new, this, this))
                            addFileBtn?.isEnabled = true

                        }
                        else -> {
                            toolBar?.apply {
                                title = activity?.getString(
                                    FileManagerStringIds.label_add_recent_file_title) }
                            addFileBtn?.isEnabled = false
                        }
                    }
                }
            }
        })
        // The id list holds only the title; each selected index is looked up in the adapter's
        // items, and null entries are skipped before both lists go to the listener.
        addFileBtn?.setOnClickListener {
            val idArray: ArrayList<String> = ArrayList()
            val fileArray: ArrayList<BaseFileBean> = ArrayList()
            title?.let { it1 -> idArray.add(it1) }
            adapter?.selectedList?.forEach {
                val item = adapter?.getItems2()?.get(it) as BaseFileBean?
                item?.let { fileInfo -> fileArray.add(fileInfo) }
            }
            addFileClickListener?.onLabelsChanged(idArray, fileArray)
        }
    }

    override fun initView(view: View?) {
        val activity =activity ?: return
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent, then added to contentView only when that is a ViewGroup.
        val rootLayout = inflater.inflate(layoutResId, null, false)
        rootLayout?.let {
            baseRootView = it
            (contentView as? ViewGroup)?.addView(it)
            initContentView(it)
            initData()
            // Loading shows first; if files already arrived it is dismissed at once, which also
            // stamps disMissTime.
            showLoadingView(true)
            files?.let { (data, selection) ->
                showLoadingView(false)
                // The selection is copied into a mutable list for the adapter.
                adapter?.setData(data, selection.toMutableList())
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FileLogger.d(TAG, "onConfigurationChanged newConfig = $newConfig")
        // Recomputes the height 50 ms later rather than inside this callback.
        rootView?.postDelayed(runnable, DELAY_TIME)
        activity?.apply {
            fileEmptyController.showEmptyView()
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending height update so it cannot run after destroy.
        rootView?.removeCallbacks(runnable)
        verticalButtonWrap?.release()
    }

    /**
     * Only when the parent is an f_2 whose dialog is an e_2, the elevated-card background color
     * from the theme is passed to P2.
     */
    override fun onShow(isShow: Boolean?) {
        super.onShow(isShow)
        (parentFragment as? f_2)?.apply {
            (dialog as? e_2)?.apply {
                val colorByAttr = ColorUtils.getAttrColor(
                    this@AddFilePanelFragment.context,
                    ColorRes.couiColorBackgroundElevatedWithCard
                )
                P2(colorByAttr)
            }
        } 
    }

    /**
     * Same effect as assigning the property; see the JVM name on its setter.
     */
    fun setAddFileDialogInterface(addFileDialog: FileLabelRefresher) {
        addFileDialogInterface = addFileDialog
    }

    /**
     * Each show builds a new LoadingController and displays it in contentLayout only if at least
     * 1000 ms have passed since the last dismissal; dismissed at 5000 and shown at 5400 means 400
     * ms, so it is skipped. Hiding dismisses the current controller and records the time.
     */
    fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            FileLogger.d(TAG, "showLoadingView disMissTime $disMissTime")
            activity?.let {
                loadingController = LoadingController(it, this)
                // Do not show the loading view again right after it was dismissed
                if (SystemClock.elapsedRealtime() - disMissTime >= DISMISS_TIME_GAP
                ) { 
                    contentLayout?.let { loadingController?.showInGroup(it) }
                } 
            }
        } else {
            FileLogger.d(TAG, "showLoadingView dismissLoading")
            loadingController?.dismiss(true)
            disMissTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * The empty state is drawn only with an activity and rootView, but the empty text id and the
     * transparent divider are set in every case.
     */
    fun showNoFileView() {
        FileLogger.d(TAG, "showNoFileView")
        val localRoot = rootView
        if (activity != null && localRoot != null) {
            val fragmentActivity = requireActivity()

            fileEmptyController.showEmptyState(
                fragmentActivity,
                localRoot
            )
        }
        fileEmptyController.setEmptyTextViewId(FileManagerStringIds.empty_file)
        buttonDivider?.alpha = 0f
    }


}
