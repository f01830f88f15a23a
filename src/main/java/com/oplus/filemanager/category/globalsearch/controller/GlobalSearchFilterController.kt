package com.oplus.filemanager.category.globalsearch.controller

import android.app.Activity
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.R.plurals as PluralsResources
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterCondition
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFilterPanelAnimHelper

/**
 * The filters of a search result page: a bar above the results that tells the selected filters
 * (or the result count) and opens the panel, and the panel with one chip group a filter condition
 * (time, source, format, …). A tap on a chip is handed to the listener; the page answers with the
 * new selection through updateSelectedFilter. Registers itself on [lifecycle] so it lets go of its
 * views with its owner.
 */
class GlobalSearchFilterController(lifecycle: Lifecycle) : BaseLifeController {

    companion object {
        private const val TAG = "GlobalSearchFilterController"
    }

    private var filterBar: View? = null
    private var summaryView: TextView? = null
    private var expandView: ImageView? = null
    private var panel: ViewGroup? = null
    private var panelList: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var listener: FilterListener? = null
    private var conditions: List<FilterCondition>? = null
    private val selected = ArrayMap<Int, FilterItem>()
    private val chips = HashMap<FilterItem, View>()
    private val animHelper = GlobalSearchFilterPanelAnimHelper()
    private var category = Int.MIN_VALUE
    private var resultCount = -1
    private var enabled = true

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Adds the filter bar at the top of [rootView] and the panel over it; the bar is returned so
     * the page can lay its list below it. Null when there is no root to add them to.
     */
    fun addFilterView(activity: Activity, rootView: ViewGroup?, category: Int): View? {
        rootView ?: return null
        this.category = category
        filterBar?.let { return it }
        val inflater = LayoutInflater.from(activity)
        val bar = inflater.inflate(GlobalSearchLayouts.search_filter_container, rootView, false)
        rootView.addView(bar, 0)
        summaryView = bar.findViewById(GlobalSearchViewIds.search_filter_keyword)
        expandView = bar.findViewById<ImageView>(GlobalSearchViewIds.filter_expend)?.apply {
            setOnClickListener { showOrHideFilterPanel() }
        }
        val filterPanel = inflater.inflate(GlobalSearchLayouts.search_filter, rootView, false) as ViewGroup
        rootView.addView(filterPanel)
        filterPanel.findViewById<View>(GlobalSearchViewIds.search_filter_mask)?.setOnClickListener { hidePanel() }
        panelList = filterPanel.findViewById(GlobalSearchViewIds.search_filter_list)
        panel = filterPanel
        filterBar = bar
        buildChips()
        refreshSummary()
        return bar
    }

    /** The result list the panel covers: it stops scrolling while the panel shows. */
    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun setFilterListener(listener: FilterListener?) {
        this.listener = listener
    }

    /** The conditions the page's category offers; the panel's chips are built from them. */
    fun setFilterData(conditions: List<FilterCondition>?) {
        this.conditions = conditions
        buildChips()
    }

    /** Builds the panel again from the conditions, e.g. after the language or the devices changed. */
    fun reloadFilter() {
        buildChips()
        refreshSummary()
    }

    private fun buildChips() {
        val list = panelList ?: return
        list.removeAllViews()
        chips.clear()
        val builder = FilterChipBuilder(list)
        conditions?.forEach { condition ->
            val items = condition.items?.filter { it.checkVisibleInCategory(category) }
            if (items.isNullOrEmpty()) {
                return@forEach
            }
            builder.addTitle(condition.desc)
            builder.addFilterItems(items) { chip, item ->
                chip.isCheckable = true
                chip.isChecked = selected[condition.id] == item
                chip.setOnClickListener {
                    FileLogger.d(TAG, "onFilterClick ${item.desc}")
                    listener?.onFilterChanged(item)
                }
                chips[item] = chip
            }
        }
    }

    /**
     * The selection the page holds now, one item a condition (keyed by the condition's id): the
     * chips are checked to match and the bar tells the selected items.
     */
    fun updateSelectedFilter(select: ArrayMap<*, *>) {
        selected.clear()
        select.forEach { (key, value) ->
            if (key is Int && value is FilterItem) {
                selected[key] = value
            }
        }
        chips.forEach { (item, chip) ->
            (chip as? android.widget.Checkable)?.isChecked = selected[item.parent.id] == item
        }
        refreshSummary()
    }

    /** Drops every selected filter and tells the listener. */
    fun clearSelectedFilter() {
        selected.clear()
        chips.values.forEach { (it as? android.widget.Checkable)?.isChecked = false }
        refreshSummary()
        listener?.onFilterCleared()
    }

    /** The number of results shown now; the bar tells it while no filter is selected. */
    fun updateFilterCount(count: Int) {
        resultCount = count
        refreshSummary()
    }

    /** Shows or hides the bar's text, e.g. while a new search runs. */
    fun updateFilterState(visible: Boolean) {
        summaryView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** In select mode the filters can't be changed: the bar is greyed and the panel closes. */
    fun setFilterEnabled(enabled: Boolean) {
        this.enabled = enabled
        filterBar?.isEnabled = enabled
        expandView?.isEnabled = enabled
        expandView?.alpha = if (enabled) 1f else 0.3f
        if (!enabled) {
            hidePanel()
        }
    }

    private fun refreshSummary() {
        val summary = summaryView ?: return
        summary.text = if (selected.isNotEmpty()) {
            selected.values.joinToString(" · ") { it.desc }
        } else if (resultCount >= 0) {
            summary.resources.getQuantityString(PluralsResources.file_count, resultCount, resultCount)
        } else {
            ""
        }
        expandView?.setImageResource(
            if (selected.isNotEmpty()) GlobalSearchDrawables.ic_filter_icon_selected else GlobalSearchDrawables.ic_filter_icon_no_select
        )
    }

    fun isPanelShowing(): Boolean = panel?.visibility == View.VISIBLE

    fun showOrHideFilterPanel() {
        if (isPanelShowing()) hidePanel() else showPanel()
    }

    fun showPanel() {
        val filterPanel = panel ?: return
        if (!enabled || isPanelShowing()) {
            return
        }
        filterPanel.visibility = View.VISIBLE
        recyclerView?.stopScroll()
        animHelper.buildAnimations(true) {
            addMaskAnim(filterPanel.findViewById(GlobalSearchViewIds.search_filter_mask))
            addPanelContentAnim(filterPanel.findViewById(GlobalSearchViewIds.search_filter_panel_scroll_view))
        }.play(null)
    }

    fun hidePanel() {
        val filterPanel = panel ?: return
        // A show animation still running is stopped, so it can't bring the panel back.
        animHelper.reset()
        filterPanel.visibility = View.GONE
    }

    /** Lays the panel out again for a new window size. */
    fun refreshPanelLayout() {
        panel?.requestLayout()
    }

    override fun onDestroy() {
        animHelper.reset()
        listener = null
        recyclerView = null
        chips.clear()
        panelList = null
        panel = null
        summaryView = null
        expandView = null
        filterBar = null
    }
}
