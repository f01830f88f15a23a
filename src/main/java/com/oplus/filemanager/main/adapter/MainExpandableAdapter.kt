/*
 * Runs the main side panel as a RecyclerView adapter over a flat list of SideCategory rows, where
 * each row's layoutType picks a holder: group headers, header and footer panels, a phone-suggest
 * tip, or a panel row that hosts a nested MainListItemViewHolder fed from its own CategoryItem
 * list (main, other, label or side file). The update methods replace a backing list and push it
 * into the nested holder only if that holder already exists; otherwise the list waits for the bind
 * step. onCreateViewHolder stores each nested holder in a field and wires its click, move and
 * drag-finished callbacks to this adapter's lists and outside listeners. Move callbacks swap
 * entries in the backing lists in place, and drag-finished callbacks report the reordered list
 * outward. One ExpandCollapseAnimator is shared by every panel holder, and its isExpanded flag
 * decides whether the main panel shows all items or only the selected ones.
 */
package com.oplus.filemanager.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import filemanager.category.CategoryItem
import app.ui.collapse.ExpandCollapseAnimator
import app.ui.collapse.GroupCollapsePrefs
import com.oplus.filemanager.R.color as ColorRes2
import com.garberex.appcompat.rotateview.COUIRotateView
import com.velvatra.common.DimenResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.parentchild.adapter.DiffAdapter
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.filemanager.suggest.ScanResult
import java.util.Collections
import ui.mainpanel.MainListItemViewHolder
import ui.mainpanel.MainPanelViewHolder
import phonesuggest.NavigationCallback
import app.ui.preference.PreferenceHelper
import app.loader.OnRecyclerItemClickListener
import app.res.LayoutIds
import app.res.ViewIds
import app.sidebar.SideCategory
import suggest.SuggestTipsViewHolder
import app.suggest.PhoneUseSuggestUtil
import physics.MathUtils

/**
 * context supplies header title colors and is passed to each nested panel holder; itemLayoutRes is
 * inflated for view type 5, and textColorResId colors every group header title.
 */
class MainExpandableAdapter(
    val context: Context,
    private val itemLayoutRes: Int = LayoutIds.main_category_storage,
    private val textColorResId: Int = ColorRes2.coui_color_primary_neutral
) : DiffAdapter() {

    //phone use
    var scanResult: ScanResult? = null
    /**
     * Receives the suggestion row's adapter position, read when the tip is tapped, together with
     * the LocalScanEnum from the positive or negative tip callback.
     */
    var phoneSuggestListener: NavigationCallback? = null

    /**
     * Holds the view type 7 holder once onCreateViewHolder makes it; until then updateMainItems
     * only stores the list, and the type 7 bind supplies it later.
     */
    private var mainPanelAdapter: MainListItemViewHolder? = null
    /**
     * Copied into the main panel holder as selectionListener only when that holder is created, so
     * it must be set first; assigning it later does not reach an existing holder.
     */
    var itemClickListener: OnRecyclerItemClickListener? = null
    private var labelPanelAdapter: MainListItemViewHolder? = null
    /**
     * Handles clicks, key binding, swaps and data changes for the view type 14 panel, whose holder
     * is stored in labelPanelAdapter.
     */
    var labelPanelListener: BaseExpandableAdapter? = null
    /**
     * Holder of the view type 8 panel, readable from outside but assigned only in
     * onCreateViewHolder.
     */
    var fileListPanelAdapter: MainListItemViewHolder? = null
        private set
    /**
     * Handles clicks, key binding, swaps and data changes for the view type 8 panel over
     * otherItems.
     */
    var fileListPanelListener: BaseExpandableAdapter? = null
    var categoryPanelAdapter: MainListItemViewHolder? = null
        private set
    /**
     * -1 means no header click has been accepted yet; onGroupHeaderClick ignores clicks within 500
     * ms of the last accepted one.
     */
    private var lastClickTime: Long = -1L

    /**
     * Shared by every panel holder through bindItems; its isExpanded flag chooses between all and
     * selected main items.
     */
    private val expandableManager = ExpandCollapseAnimator()
    /**
     * Snapshot of the rows shown before the last updateItems, used as the old side of the diff.
     */
    private var previousItems: MutableList<SideCategory> = ArrayList()

    fun addExpandListener(listener: ExpandCollapseAnimator.AnimationListener){
        expandableManager.addListener(listener, false)
    }

    fun removeExpandListener(listener: ExpandCollapseAnimator.AnimationListener){
        expandableManager.removeListener(listener)
    }

    /**
     * A null list is ignored. The current items are copied before being replaced, so
     * setItemsWithDiff compares the new list against what was shown.
     */
    fun updateItems(groups: List<SideCategory>?) {
        if (null == groups) return
        previousItems = this.items.toMutableList()
        this.items = groups
        this.setItemsWithDiff(this.items, previousItems)
    }

    /**
     * The flag is set before toggle runs; updateMainItems and the type 7 bind read the same flag
     * to pick all items or only selected ones.
     */
    fun updateExpandState(expanded: Boolean) {
        expandableManager.isExpanded = expanded
        expandableManager.toggle()
    }


    /**
     * Installs a mutable copy of items as the adapter's list, so inserts and removals below are
     * seen by getItemCount before each notify call. The copy is returned. The type 15 bind reads
     * the scanResult property, not this parameter, so that property must hold a result for the tip
     * to show content.
     */
    fun updatePhoneSuggest(
        scanResult: ScanResult?,
        recyclerView: androidx.recyclerview.widget.RecyclerView?
    ): MutableList<SideCategory> {
        val items = this.items.toMutableList()
        this.items = items
        if (scanResult == null) {
            // 移除推荐位
            if (items.isNotEmpty() && items.first().categoryType == 15) {
                // The row leaves the list before notifyItemRemoved, so the adapter count already
                // matches the notification.
                items.removeAt(0)
                notifyItemRemoved(0)
            }
        } else {
            // 若已有，直接刷新数据；否则添加到首位并通知
            val hasSuggest = items.any { it.categoryType == 15 }
            if (hasSuggest) {
                // An existing suggestion row is refreshed in place at position 0 without changing
                // the list.
                notifyItemChanged(0)
                FileLogger.infoWithTag("MainExpandableAdapter", "updateFileListWithPhoneSuggest notifyItemChanged ${items}")
            } else {
                // layoutType 15 makes onCreateViewHolder build a SuggestTipsViewHolder;
                // categoryType 15 lets later calls find and remove it.
                val suggest = SideCategory(layoutType = 15, categoryType = 15)
                items.add(0, suggest)
                notifyItemInserted(0)
                // Scrolls to the top so the newly inserted first row is visible.
                recyclerView?.scrollToPosition(0)
                FileLogger.infoWithTag("MainExpandableAdapter", "updateFileListWithPhoneSuggest notifyItemInserted ${items}")
            }
        }
        return items
    }

    /**
     * LABEL panel
     */
    var labelList: MutableList<CategoryItem> = mutableListOf()
        private set
    /**
     * Passed to the label panel holder as onItemIdSelected when that holder is created.
     */
    var onSideListChanged: (Long) -> Unit = {}
    /**
     * Called with the reordered labelList when a label drag finishes.
     */
    var onLabelChanged: (List<CategoryItem>) -> Unit = {}
    /**
     * Called with the tapped label only when the click position lies inside labelList.
     */
    var onLabelClicked: (CategoryItem) -> Unit = {}
        /**
         * Keeps the caller's list object without copying it, so later swaps and removeItemById
         * change that same list. The list is also pushed into the label panel holder if it exists.
         */
        fun updateLabelList(newList: MutableList<CategoryItem>) {
        labelList = newList
            categoryPanelAdapter?.updateItems(labelList)
    }

    /**
     * Runs when a drag in the label panel ends and reports the already swapped list.
     */
    private val labelRefreshAction: () -> Unit = {
        onLabelChanged(labelList)
    }
    /**
     * adapterPosition is negative when a holder has no position, so both indexes are range-checked
     * before touching the list. Backgrounds are applied before the swap: the dragged view takes
     * the background for its new index and the target takes the old one. With 4 labels moved from
     * 0 to 1, the dragged view gets the type for position 1 and the target gets the type for 0.
     */
    private val labelDragCallback: (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit = { viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder ->
        val oldPosition = viewHolder.adapterPosition
        val newPosition = target.adapterPosition
        if (oldPosition < 0 || oldPosition >= labelList.size || newPosition < 0 || newPosition >= labelList.size) {
            FileLogger.debugWithTag("MainExpandableAdapter", "onLabelItemMoveCallback -> wrong list index: oldPosition $oldPosition newPosition $newPosition dataSize ${labelList.size} ")
        } else {
            PreferenceHelper.applyPositionInGroup(viewHolder.itemView, PreferenceHelper.getBackgroundType(labelList.size, newPosition))
            PreferenceHelper.applyPositionInGroup(target.itemView, PreferenceHelper.getBackgroundType(labelList.size, oldPosition))
            Collections.swap(labelList, oldPosition, newPosition)
        }
    }

    /**
     * Positions outside labelList are logged and dropped, so a stale index never reaches
     * onLabelClicked. Long clicks do nothing.
     */
    private val labelClickListener = object : OnRecyclerItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val size = labelList.size

            FileLogger.debugWithTag("MainExpandableAdapter",
                "handleLabelItemClick labelSize ${size} position ${position}")

            if (position < 0 || position >= size) return

            val item = labelList[position]

            onLabelClicked(item)
        }

        override fun onItemLongClick(view: View, position: Int) {
        }
    }

    /**
     * SIDE FILE panel
     */
    private var sideFileItems: ArrayList<CategoryItem> = ArrayList()

    /**
     * Clears and refills the adapter's own list instead of replacing it, so the list object
     * already held by the holder and its callbacks stays the same.
     */
    fun updateSideFileItems(newItems: List<CategoryItem>){
        sideFileItems.clear()
        sideFileItems.addAll(newItems)
        labelPanelAdapter?.updateItems(data = sideFileItems)
    }

    /**
     * Other panel
     */
    private var otherItems: ArrayList<CategoryItem> = ArrayList()

    /**
     * Same clear-and-refill as the side file panel, keeping the single otherItems instance that
     * the type 8 callbacks read.
     */
    fun updateOtherItems(newItems: List<CategoryItem>) {
        otherItems.clear()
        otherItems.addAll(newItems)
        fileListPanelAdapter?.updateItems(data = otherItems)
    }

    // 主内容列表数据（SIDE）
    private var mainItems: List<CategoryItem> = mutableListOf()

    /**
     * Passing null keeps the current list and only pushes it again. When the animator is
     * collapsed, only items with isSelected go to the holder: 5 items with 2 selected send a
     * 2-item list.
     */
    fun updateMainItems(newItems: List<CategoryItem>? = null) {
        if (newItems != null) {
            mainItems = newItems
        }
        mainPanelAdapter?.highlightPosition = 7
        if(expandableManager.isExpanded){
            mainPanelAdapter?.updateItems(mainItems)
        }else{
            val collection = mainItems
            val selectedItems = collection.filter { it.isSelected }.toMutableList()
            mainPanelAdapter?.updateItems(selectedItems)
        }
    }

    /**
     * Called through reloadAction with mainItems after a drag in the main panel finishes.
     */
    var listChangeCallback: (List<CategoryItem>) -> Unit = {}

    private val reloadAction: () -> Unit = {
        listChangeCallback(mainItems)
    }

    /**
     * Given to the view type 5 holder on every bind.
     */
    var headerBindCallback: (View) -> Unit = {}

    /**
     * Given to the view type 12 holder on every bind.
     */
    var footerBindCallback: (View) -> Unit = {}

    /**
     * Reports a statistics event on every move step, not once per drag. The casts assume the
     * nested list's holders are MainListItemAdapter.ViewHolder. The divider is hidden on whichever
     * view lands on the last index: with 5 items moved from 3 to 4, the dragged view loses its
     * divider (4 is last) and the target shows one (3 is not).
     */
    private val sourceDragCallback: (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit =
        { viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder ->
            StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "source_drag")
            val oldPosition = viewHolder.adapterPosition
            val newPosition = target.adapterPosition
            if (oldPosition < 0 || oldPosition >= mainItems.size || newPosition < 0 || newPosition >= mainItems.size) {
                FileLogger.debugWithTag(
                    "MainExpandableAdapter",
                    "onSourceItemMoveCallbackInner -> wrong list index: oldPosition $oldPosition newPosition $newPosition dataSize ${mainItems.size} "
                )
            } else {
                PreferenceHelper.applyPositionInGroup(viewHolder.itemView,
                    PreferenceHelper.getBackgroundType(mainItems.size, newPosition))
                PreferenceHelper.applyPositionInGroup(target.itemView,
                    PreferenceHelper.getBackgroundType(mainItems.size, oldPosition))
                val selectedHolder = viewHolder as MainListItemAdapter.ViewHolder
                val targetHolder = target as MainListItemAdapter.ViewHolder
                // the dragged item takes the new position, the target item takes the old one
                if (newPosition == mainItems.size - 1) {
                    selectedHolder.getDividerView()?.visibility = View.GONE
                } else {
                    selectedHolder.getDividerView()?.visibility = View.VISIBLE
                }
                if (oldPosition == mainItems.size - 1) {
                    targetHolder.getDividerView()?.visibility = View.GONE
                } else {
                    targetHolder.getDividerView()?.visibility = View.VISIBLE
                }
                Collections.swap(mainItems, oldPosition, newPosition)
            }
        }

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Each row's layoutType is its view type, so it must match one of the branches in
     * onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].layoutType
    }

    /**
     * Dispatches on the holder's view type. Type 15 binds nothing while scanResult is null, and
     * unlisted types are left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryItem = (items[position] )
        when (holder.itemViewType) {
            // phone suggest tips
            15 -> {
                scanResult?.let {
                    val listener = object : SuggestTipsViewHolder.PositiveListener {
                        override fun onSelected(positiveData: LocalScanEnum) {
                            // Reads adapterPosition when the tip is tapped, not when it is bound,
                            // so the reported position follows later inserts and removals.
                            phoneSuggestListener?.onPositiveSelected(holder.adapterPosition, positiveData)
                        }
                    }
                    val negativeListener = object : SuggestTipsViewHolder.NegativeListener {
                        override fun onSelected(negativeData: LocalScanEnum) {
                            phoneSuggestListener?.onNegativeSelected(holder.adapterPosition, negativeData)
                        }
                    }
                    (holder as? SuggestTipsViewHolder)?.let { suggestHolder ->
                        with(PhoneUseSuggestUtil) { suggestHolder.getTipsView().applyItemMargins(false, true) }
                        // Binds only when the holder really is a SuggestTipsViewHolder; the safe
                        // cast skips any other holder.
                        suggestHolder.bind(this.context,it,listener,negativeListener)
                    }
                }
            }

            // group header
            1 -> {
                val groupHeaderViewHolder = holder as? GroupHeaderViewHolder
                groupHeaderViewHolder?.bind(categoryItem)
            }

            // main items panel
            7 -> {
                val mainConnect = holder as? MainListItemViewHolder
                // Applies the same selection rule as updateMainItems, so a rebind and a direct
                // update give the same list.
                mainConnect?.highlightPosition = 7
                if(expandableManager.isExpanded){
                    mainConnect?.bindItems(data = mainItems, expandCollapseManager = expandableManager)
                }else{
                    mainConnect?.bindItems(data = mainItems.filter { it.isSelected }.toMutableList(), expandCollapseManager = expandableManager)
                }
            }
            5 -> {
                val mainPanelViewHolder = holder as? MainPanelViewHolder
                mainPanelViewHolder?.bindData(headerBindCallback)
            }

            12 ->{
                val mainPanelViewHolder = holder as? MainPanelViewHolder
                mainPanelViewHolder?.bindData(footerBindCallback)
            }

            // other panel
            8 -> {
                val mainConnect = holder as? MainListItemViewHolder
                mainConnect?.bindItems(data = otherItems, expandCollapseManager = expandableManager)
            }

            // label panel
            9 -> {
                val mainConnect = holder as? MainListItemViewHolder
                mainConnect?.bindItems(data = labelList, expandCollapseManager = expandableManager)
            }

            // side file panel
            14 -> {
                // Only the side file panel is bound with this extra pixel spacing.
                val spacingResId = DimenResources.dimen_8dp
                val spacing = MyApplication.getContext().resources.getDimensionPixelSize(spacingResId)

                val mainConnect = holder as? MainListItemViewHolder
                mainConnect?.bindItems(sideFileItems, expandableManager, spacing)
            }

            else -> {

            }
        }
    }

    /**
     * Every panel holder is stored in its field and wired here, so listeners set on this adapter
     * after a panel is created do not reach that panel.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            15 -> {
                val phoneSuggestView = layoutInflater.inflate(LayoutResources.phone_suggest, parent, false)
                SuggestTipsViewHolder(phoneSuggestView)
            }

            5 -> {
                val headerView = layoutInflater.inflate(itemLayoutRes, parent, false)
                MainPanelViewHolder(headerView)
            }

            12 -> {
                val headerView = layoutInflater.inflate(LayoutIds.main_new_menus_file_browser, parent, false)
                MainPanelViewHolder(headerView)
            }

            7 -> {
                val sourcePanelRoot = layoutInflater.inflate(LayoutIds.side_list_panel, parent, false)
                // Wires the main panel to the shared item click listener, the mainItems swap
                // callback and reloadAction.
                return MainListItemViewHolder(sourcePanelRoot, context).apply {
                    mainPanelAdapter = this
                    selectionListener = itemClickListener
                    onItemMovedListener = sourceDragCallback
                    onDragFinished = reloadAction
                }
            }

            8 -> {
                val otherPanel = layoutInflater.inflate(LayoutIds.side_list_panel, parent, false)
                return MainListItemViewHolder(otherPanel, context).apply {
                    fileListPanelAdapter = this
                    // Clicks are forwarded with the otherItems list, so the listener resolves the
                    // position against the same data the panel shows.
                    selectionListener = (object : OnRecyclerItemClickListener{
                        override fun onItemClick(view: View, position: Int) {
                            fileListPanelListener?.onItemClicked(view, position, data = otherItems)
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }
                    })
                    onItemIdSelected = { id -> fileListPanelListener?.onItemKeyBound(id) }
                    onItemMovedListener = { viewHolder, target -> fileListPanelListener?.swapItems(viewHolder, target, otherItems) }
                    // Passes a new ArrayList copy, so later edits to otherItems do not change what
                    // the listener received.
                    onDragFinished = { fileListPanelListener?.onDataChanged(ArrayList<Any>(otherItems)) }
                }
            }

            9 -> {
                val labelPanel = layoutInflater.inflate(LayoutIds.side_list_panel, parent, false)
                return MainListItemViewHolder(labelPanel, context).apply {
                    categoryPanelAdapter = this
                    selectionListener = labelClickListener
                    // Selected ids go straight to onSideListChanged, so reassigning that property
                    // later does not reach an existing holder.
                    onItemIdSelected = onSideListChanged
                    onDragFinished = labelRefreshAction
                    onItemMovedListener = labelDragCallback
                }
            }

            14 -> {
                val sideFilePanel = layoutInflater.inflate(LayoutIds.side_list_panel, parent, false)
                // Stored as labelPanelAdapter; its callbacks all read and swap sideFileItems, and
                // drag finish reports a copy of it.
                MainListItemViewHolder(sideFilePanel, context, true).apply {
                    labelPanelAdapter = this
                    val listener = object: OnRecyclerItemClickListener{
                        override fun onItemClick(view: View, position: Int) {
                            labelPanelListener?.onItemClicked(view, position, sideFileItems)
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }
                    }
                    selectionListener = listener
                    onItemIdSelected = {id -> labelPanelListener?.onItemKeyBound(id)}
                    onItemMovedListener = {viewHolder, target -> labelPanelListener?.swapItems(viewHolder,target, sideFileItems)}
                    onDragFinished = { labelPanelListener?.onDataChanged(ArrayList<Any>(sideFileItems)) }
                }
            }

            1 -> {
                val headerView = layoutInflater.inflate(LayoutIds.main_list_group_item, parent, false)
                GroupHeaderViewHolder(headerView)
            }

            else -> {
                // Unknown view types fall back to the group header layout, so binding still gets a
                // GroupHeaderViewHolder.
                val headerView = layoutInflater.inflate(LayoutIds.main_list_group_item, parent, false)
                GroupHeaderViewHolder(headerView)
            }
        }

    }

    /**
     * Removes in place every label whose duration equals id, which also changes any list the
     * caller handed to updateLabelList, then pushes the result to the label panel.
     */
    fun removeItemById(id: Long) {
        labelList.removeIf {
            it.duration == id
        }
        this.updateLabelList(labelList)
    }

    /**
     * Inner so it can read the adapter's context, textColorResId and lastClickTime.
     */
    inner class GroupHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var titleView: TextView? = null
        private var arrowView: COUIRotateView? = null

        init {
            titleView = itemView.findViewById(ViewIds.category_title) as TextView?
            arrowView = itemView.findViewById(ViewIds.iv_arrow)
        }

        fun bind(groupCategoryBean: SideCategory) {
            titleView?.setTextColor(ContextCompat.getColor(context, textColorResId))
            titleView?.text = groupCategoryBean.name
            arrowView?.e(groupCategoryBean.expanded, false)

            // A row with an empty name or visible false stays in the list but is drawn at zero
            // height.
            if (groupCategoryBean.name.isEmpty() || !groupCategoryBean.visible) {
                itemView.layoutParams?.height = 0
            } else {
                itemView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // the group of type 6000000 has no arrow and cannot be collapsed
            arrowView?.visibility = if (groupCategoryBean.categoryType == 6000000) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The listener is set again on each bind, so a click always acts on the currently
            // bound SideCategory.
            itemView.setOnClickListener{ view ->
                onGroupHeaderClick(groupCategoryBean, this@MainExpandableAdapter, this@GroupHeaderViewHolder, view) }
        }

        /**
         * Guards run in order: empty group, debounce, then the non-collapsible type. lastClickTime
         * is updated only after all pass, so ignored clicks do not extend the window. A click at
         * 1000 ms is accepted, one at 1300 is dropped, and one at 1600 is accepted because 600 is
         * at least 500.
         */
        private fun onGroupHeaderClick(groupCategoryBean: SideCategory, adapter: MainExpandableAdapter, holder: GroupHeaderViewHolder, view: View) {
             if (groupCategoryBean.items.isEmpty()) {
                return
            }
            if (adapter.lastClickTime > 0
                && System.currentTimeMillis() - adapter.lastClickTime < 500
            ) {
                return
            }
            if (groupCategoryBean.categoryType == 6000000) {
                return
            }

            adapter.lastClickTime = System.currentTimeMillis()
            if (groupCategoryBean.expanded) {
                // Collapse builds a copy without every row that belongs to the group, clears
                // expanded on the first row in that copy with the group's categoryType and on the
                // bean, then diffs against the current items.
                val combinedList = adapter.items
                val newList = combinedList
                        .toList()
                        .filter { it !in groupCategoryBean.items }
                        .toMutableList()
                newList.find { it.categoryType == groupCategoryBean.categoryType }?.apply {
                    this.expanded = false
                }
                groupCategoryBean.expanded = false
                adapter.setItemsWithDiff(newList, adapter.items)
                holder.arrowView?.e(false, true)

                // Saves the collapsed state under the group's categoryType.
                GroupCollapsePrefs.setGroupOpen(groupCategoryBean.categoryType, false)
            } else {
                val combinedList = adapter.items
                val newList = combinedList.toMutableList()
                val dataPlus = newList
                // Children go right after the header. The index is capped at the list size so it
                // cannot go out of range, and only SideCategory children are inserted. A header at
                // 2 with 3 children in a 6-row list puts them at 3 to 5, making 9 rows.
                val groupPosition = holder.bindingAdapterPosition
                val insertStart = groupPosition + 1
                dataPlus.addAll(insertStart.coerceAtMost(dataPlus.size), groupCategoryBean.items.filterIsInstance<SideCategory>())

                dataPlus.find { it.categoryType == groupCategoryBean.categoryType }?.apply {
                    this.expanded = true
                }
                groupCategoryBean.expanded = true
                adapter.setItemsWithDiff(dataPlus, adapter.items)
                holder.arrowView?.e(true, true)

                // Saves the expanded state under the group's categoryType.
                GroupCollapsePrefs.setGroupOpen(groupCategoryBean.categoryType, true)
            }

        }
    }
}
