/*
 * Shows the global search history area: a title, a clear button, a two-line flow of keyword chips
 * and a card with ignore and grant buttons below them. show() inflates and wires everything once
 * through initController, attaches the root to the given parent and asks the view model to load
 * history. The observed history LiveData then drives updateView, which rebuilds the chips. After
 * each rebuild, a one-shot pre-draw listener pads the card by the height the chips actually take.
 * The hasHistory flag, set by addHistory and consumed by shouldRefreshHistory, lets chips that did
 * not fit be pruned from history once per submitted query.
 */
package com.oplus.filemanager.category.globalsearch.controller

import android.app.Activity
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.preference.l_2
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.CardColorUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel
import com.oplus.filemanager.category.globalsearch.view.FlowLayout
import app.animation.DisplayUtils
import theme.ColorRes
import textstyle.TextViewStyleHelper as TextViewStyler
import com.velvatra.common.utils.ColorUtils
import app.ui.toolbar.ToolbarListener

/**
 * The controller registers itself on the given lifecycle at construction; forceHidden keeps the
 * card hidden whatever CommonUtil.isNeedInit() returns.
 */
class GlobalSearchHistoryController(
    lifecycle: Lifecycle,
    private val forceHidden: Boolean = false
) : BaseLifeController {

    /**
     * Null until initController runs, so calls made through it before then do nothing.
     */
    var viewModel: GlobalSearchViewModel? = null
        private set
    private var parentView: ViewGroup? = null
    private var rootView: ViewGroup? = null
    private var titleView: TextView? = null
    private var clearButton: ImageView? = null
    private var historyList: FlowLayout? = null
    private var cardParentLayout: LinearLayout? = null
    private var listener: SearchKeywordListener? = null
    private var permissionRootLayout: ConstraintLayout? = null
    private var ignoreBt: TextView? = null
    private var grantBt: COUIButton? = null
    /**
     * Set when a submitted query is accepted and cleared the first time shouldRefreshHistory sees
     * overflowed chips.
     */
    private var hasHistory = false
    init {
        lifecycle.addObserver(this)
    }
    companion object{
        const val TAG = "GlobalSearchHistoryController"
    }

    /**
     * Before initController the view model is null, so the result is false and no pruning follows.
     */
    fun addHistory(text:String){
        hasHistory =  viewModel?.onQueryTextSubmit(text)?:false
        FileLogger.debugWithTag(TAG, "addHistory result:$hasHistory")
    }
    /**
     * Uses the parent remembered by the last successful show(); this does nothing before that or
     * after onDestroy.
     */
    fun removeFromParent(){
        parentView?.apply {
            this@GlobalSearchHistoryController.rootView?.let { removeView(it) }
        }
    }
    /**
     * Must run after rootView is inflated, because every view here is looked up from it.
     */
    private fun initCardView(activity: Activity){
        cardParentLayout = rootView?.findViewById(GlobalSearchViewIds.card_parent_layout)
        updateCardVisibility()
        permissionRootLayout = rootView?.findViewById(GlobalSearchViewIds.permission_root_layout)
        val cardBg = CardColorUtil.getCardBackgroundColor(activity)
        val radiusM = ColorUtils.getAttrDimens(activity, ColorRes.couiRoundCornerM)
        permissionRootLayout?.background = l_2(radiusM.toFloat(), cardBg)
        // Margins are zeroed so the card spans the full width of its parent.
        val layoutParams = permissionRootLayout?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = 0
        layoutParams.marginEnd = 0
        ignoreBt = rootView?.findViewById<TextView>(GlobalSearchViewIds.button_ignore)
        ignoreBt?.let { TextViewStyler.applyStyle(it, 4) }
        grantBt = rootView?.findViewById<COUIButton>(GlobalSearchViewIds.button_grant)
        // Ignoring hides the card at once and stores a preference flag; the report uses click type
        // 0 here and 1 for grant.
        ignoreBt?.setOnClickListener {
            cardParentLayout?.visibility = View.GONE
            PreferenceUtils.put(key = "third_app_card_ignore", value = true)
            StatisticsUtils.reportThirdFileCardClick(ignoreBt?.context,0)
        }

        grantBt?.setOnClickListener {
            val listener = Injector.injectFactory<ToolbarListener>()
            listener?.onCreate(activity)
            StatisticsUtils.reportThirdFileCardClick(grantBt?.context,1)
        }
    }
    /**
     * show() calls this only while rootView is null. The history observer is bound to owner, so
     * updates stop once owner is destroyed.
     */
    fun initController(activity: FragmentActivity, parent: ViewGroup, statuBarHeight:Int, owner: LifecycleOwner) {
        viewModel = ViewModelProvider(activity).get(GlobalSearchViewModel::class.java)
        viewModel?.getHistoryData()?.observe(owner,
            Observer {
                updateView(it)
            })
        rootView = LayoutInflater.from(activity).inflate(GlobalSearchLayouts.search_histroy, parent, false) as ViewGroup
        rootView?.run {
            // Only the top padding changes, to the status bar height passed in.
            setPadding(paddingStart, statuBarHeight, paddingRight, paddingBottom)
            FileLogger.infoWithTag(TAG, "initController set paddingTop $statuBarHeight, get PaddingTop $paddingTop")
        }

        titleView = rootView?.findViewById(GlobalSearchViewIds.search_history_title)
        DisplayUtils.setTextSizeScaled(activity, titleView, 4)
        clearButton = rootView?.findViewById(GlobalSearchViewIds.search_history_clear)
        clearButton?.setOnClickListener {
            viewModel?.clearHistory()
            StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "history_record_clearup")
        }
        historyList = rootView?.findViewById(GlobalSearchViewIds.search_history_list)
        historyList?.apply {
            // Chips beyond two lines are not added; the FlowLayout hands those views to the
            // listener below.
            maxLine = 2
            mGravity = FlowLayout.GRAVITY_LEFT
            // Overflowed chips carry their SearchHistoryModel as a tag, and those models are
            // removed from history only when shouldRefreshHistory allows it, so loading older
            // history alone never prunes it.
            setOnNotAddViewListener { list ->
                if (shouldRefreshHistory(list)) {
                    val refreshList = list.mapNotNull { view ->
                        view?.getTag(GlobalSearchViewIds.search_history_keyword) as? GlobalSearchViewModel.SearchHistoryModel
                    }
                    viewModel?.removeHistory(refreshList)
                }
            }
        }
        initCardView(activity)
    }

    /**
     * Returns true at most once for each time hasHistory is set. For example, if addHistory sets
     * it and three chips overflow, this returns true and resets the flag, so a later pass with
     * overflow returns false.
     */
    fun shouldRefreshHistory(list: MutableList<View>): Boolean {
        // 仅在新增历史记录后刷新一次
        val result = hasHistory && list.isNotEmpty()
        if (result) {
            hasHistory = false
        }
        return result
    }

    /**
     * Returns null and changes nothing when parent is null. If the reused root is attached
     * elsewhere, it is detached first, because a View can have only one parent.
     */
    fun show(act: FragmentActivity, parent: ViewGroup?,statuBarHeight:Int, owner: LifecycleOwner): ViewGroup? {
        if (parent == null) {
            FileLogger.warnWithTag(TAG, "show failed: parent is null")
            return null
        }
        if (rootView == null) {
            initController(act, parent,statuBarHeight, owner)
        }
        val rootAtIndex = parent.indexOfChild(rootView)
        if (rootAtIndex == -1) {
            val viewParent = rootView?.parent
            if (viewParent is ViewGroup) {
                viewParent.removeView(rootView)
            }
            parent.addView(rootView)
        }
        // Each show triggers a fresh load, and the result arrives through the observer set in
        // initController.
        viewModel?.loadHistory()
        parentView = parent
        return rootView
    }

    private fun updateCardVisibility(){
        if (!forceHidden && CommonUtil.isNeedInit()){
            cardParentLayout?.visibility = View.VISIBLE
        }else{
            cardParentLayout?.visibility = View.GONE
        }
    }

    /**
     * Rebuilds every chip from scratch, so list order is display order; a null key gives an empty
     * chip.
     */
    private fun fillHistoryChips(list: List<GlobalSearchViewModel.SearchHistoryModel>) {
        historyList?.run {
            removeAllViews()
            val builder = FilterChipBuilder(
                this, itemLayoutId = GlobalSearchLayouts.search_history_keyword_item
            )
            list.forEach { data ->
                builder.addChip(data.key ?: "") { view ->
                    view.setOnClickListener { chipView->
                        val mRipple = chipView.background as? RippleDrawable
                        // Ends the ripple at its current state so the press animation does not
                        // linger as the search starts.
                        mRipple?.jumpToCurrentState()
                        listener?.onSearchKeyword(data.key)
                        StatisticsUtils.reportSimpleEvent(MyApplication.getAppContext(), "history_record_click")
                    }
                    view.setTag(GlobalSearchViewIds.search_history_keyword, data)
                }
            }
        }
        setupPreDrawListener()
    }
    /**
     * The shown height is known only after layout, so it is read just before the next draw, and
     * the listener removes itself after one run.
     */
    private fun setupPreDrawListener() {
        historyList?.let { flowLayout  ->
            OneShotPreDrawListener.add(flowLayout) {
                val showedHeight = historyList?.getShowedHight()
                FileLogger.infoWithTag(TAG, "onPreDraw showHeight $showedHeight")
                // A null or -1 height leaves the card's previous padding unchanged.
                if (showedHeight != null && showedHeight != -1){
                    cardParentLayout?.setPadding(0, showedHeight, 0, 0)
                }
            }
        }
    }

    fun setSearchKeywordListener(listener: SearchKeywordListener?) {
        this.listener = listener
    }

    /**
     * A null or empty list hides the title, clear button and chips, and resets the card's top
     * padding because nothing sits above it.
     */
    private fun updateView(history: MutableList<GlobalSearchViewModel.SearchHistoryModel>?) {
        if (history.isNullOrEmpty()) {
            FileLogger.debugWithTag(TAG, "updateView: history is empty")
            titleView?.visibility = View.GONE
            clearButton?.visibility = View.GONE
            historyList?.visibility = View.GONE
            cardParentLayout?.setPadding(0, 0, 0, 0)
        } else {
            titleView?.visibility = View.VISIBLE
            clearButton?.visibility = View.VISIBLE
            historyList?.run {
                visibility = View.VISIBLE
                fillHistoryChips(history)
            }
        }
    }

    /**
     * Drops the parent and keyword listener references and detaches the overflow listener from the
     * chip layout.
     */
    override fun onDestroy() {
        parentView = null
        listener = null
        historyList?.clearOnNotAddViewListener()
    }
}
