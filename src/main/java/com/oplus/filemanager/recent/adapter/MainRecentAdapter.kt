/*
 * Backs the recent-files list, where date-group header rows can be expanded or collapsed.
 * Expanding or collapsing changes the shared dataList: it inserts a group's children after the
 * header or removes the rows up to the next group. The adapter then notifies the removal or
 * insertion at once, and about 400 ms later rebinds every row and posts message 12 to the handler.
 * The expanding flag turns away new toggles until that delayed refresh, or an index-error refresh,
 * clears it. Each row is bound by the holder type chosen from its entity type, the adapter's view
 * mode and the window size, and selection keys come from resolveId. The adapter watches the
 * lifecycle so that it can drop its caches and pending handler work on destroy.
 */
package com.oplus.filemanager.recent.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.rotateview.COUIRotateView
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.WeakReferenceHandler
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import app.result.BaseRecentEntity
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import com.oplus.filemanager.recent.ui.RecentRecycleAdapter
import com.oplus.filemanager.recent.utils.GroupDateCache
import com.oplus.filemanager.recent.utils.ItemPositionUtils
import app.grid.GridConfig
import app.browser.holder.BaseFileBrowserVH
import app.browser.holder.RecentFileViewHolder
import holder.RecentLargeListVH
import app.browser.holder.RecentNormalGridVH
import app.loader.OnRecyclerItemClickListener
import app.loader.OnFileActionListener
import app.base.BaseFileBean
import android.view.MotionEvent
import app.feature.check.Readiness
import res.R
import java.util.Locale

/**
 * Registers itself as a lifecycle observer in init; selectable is passed unchanged to the grid and
 * file-row holders it creates.
 */
class MainRecentAdapter(
    context: Activity,
    handler: WeakReferenceHandler<*>,
    refreshLayoutInterface: Readiness,
    lifecycle: Lifecycle,
    private val selectable: Boolean = true
) : RecentRecycleAdapter(context), LifecycleObserver {
    val activity: Activity = context

    /**
     * Gets message 12 after each expand or collapse refresh and message 1 after an index error;
     * onDestroy clears everything queued on it.
     */
    private var handler: WeakReferenceHandler<*> = handler
    /**
     * While its isReady() returns true, clicks on group headers are logged and dropped.
     */
    private var refreshInterface: Readiness? = null
    private var itemClickListener: OnRecyclerItemClickListener? = null

    /**
     * expandGroup resets this to 0 and adds it to the 400 ms delay before its full refresh.
     */
    private var delayOffset = 0
    /**
     * Set by collapseGroupData and expandGroup; cleared by the delayed refresh or by
     * notifyErrorRefresh; toggleGroup refuses to run while it is true.
     */
    var expanding = false // group是否正在展开的标志
    /**
     * Shared with every file holder at bind time and cleared on destroy.
     */
    private val viewCache = HashMap<String, String>()
    private val threadManager = ThreadManager(lifecycle)
    /**
     * Column and adapter position of the last bound file row, used to step to the next column
     * without asking the layout manager; header and tip rows reset the column to -1.
     */
    private var lastColumn = -1
    private var lastPosition = -1
    /**
     * Handed to each large-list holder when it is created.
     */
    var spanCount = -1

    /**
     * Common base for the adapter's own holders; each answers false from f().
     */
    abstract class BaseRecentHolder(itemView: View) : RecyclerView.ViewHolder(itemView), COUIRecyclerView.c_2 {
        override fun f(): Boolean { return false }
    }

    /**
     * Looks up its views once, at construction, from the recent_parent_item layout.
     */
    class ParentGroupHolder
        constructor(itemView: View) : BaseRecentHolder(itemView) {
        var container: RelativeLayout? = null
        var titleText: TextView? = null
        var expendView: COUIRotateView? = null

        init { bindViews(itemView) }

        fun bindViews(view: View) {
            container = view.findViewById(R.id.parent_container)
            titleText = view.findViewById(R.id.parent_left_text)
            expendView = view.findViewById(R.id.parent_expend)
        }
    }

    /**
     * Used for type 906, which getItemViewType gives to any position at or past the end of
     * dataList.
     */
    class BottomTipHolder constructor(itemView: View) : BaseRecentHolder(itemView)

    /** Header, section and top rows the recent decoration spaces; this adapter builds none of them. */
    class HeaderVH(itemView: View) : BaseRecentHolder(itemView)
    class SectionVH(itemView: View) : BaseRecentHolder(itemView)
    class TopVH(itemView: View) : BaseRecentHolder(itemView)

    /** The date group of the row at [position]: the nearest group row at or above it. */
    fun getItemAt(position: Int): RecentGroupEntity? {
        /**
         * Starting at the last row keeps positions past the end in range; on an empty list the
         * range is 0 downTo -1, so the loop is skipped and null is returned.
         */
        for (i in minOf(position, dataList.size - 1) downTo 0) {
            (dataList[i] as? RecentGroupEntity)?.let { return it }
        }
        return null
    }

    /**
     * Registering here is what makes onDestroy run when the lifecycle ends.
     */
    init {
        this.refreshInterface = refreshLayoutInterface
        lifecycle.addObserver(this)
    }

    /** Runs [action] now, or after the list's current layout pass when it is computing one. */
    fun runWhenIdle(action: () -> Unit) {
        val list = mRecyclerView
        if (list != null && list.isComputingLayout) {
            list.post { runSafely(action) }
        } else {
            runSafely(action)
        }
    }

    companion object {
        /** The group title follows the system font size up to the fourth level. */
        fun adjustParentTextSize(textView: TextView) {
            COUIChangeTextUtil.adaptFontSize(textView, 4)
        }

        /**
         * Both casts require the title and the arrow to sit directly in a RelativeLayout, or they
         * throw ClassCastException.
         */
        fun applyMargins(textView: TextView, expendView: View) {
            MyApplication.appContext.resources
            val textLp = textView.layoutParams as RelativeLayout.LayoutParams
            textLp.marginStart = FileImageSizeUtils.getListMargin()
            textView.layoutParams = textLp

            val expandLp = expendView.layoutParams as RelativeLayout.LayoutParams
            expandLp.marginEnd = FileImageSizeUtils.getWideListMargin()
            expendView.layoutParams = expandLp
        }

        /**
         * Drops the click while a refresh is reported ready or when clicks come too fast; the
         * arrow's h() is called only when toggleGroup reports that the change was applied.
         */
        private fun onItemClick(
            adapter: MainRecentAdapter,
            group: RecentGroupEntity,
            position: Int,
            holder: ParentGroupHolder,
            view: View,
        ) {
            val readiness = adapter.refreshInterface
            if (readiness != null && readiness.isReady()) {
                FileLogger.warnWithTag("MainRecentAdapter", "onrefreshing, try later")
                return
            }
            if (FileManagerUtils.isClickTooFast()) {
                FileLogger.warnWithTag("MainRecentAdapter", "click too fast, try later")
                return
            }
            val isGrouped = adapter.toggleGroup(group, position)
            val expendView: COUIRotateView? = holder.expendView
            if (isGrouped && expendView != null) {
                expendView.h()
            }
        }
    }

    /**
     * Runs 400 ms after the removal was notified: it rebinds every row so header click listeners
     * pick up their new positions, then clears expanding and sends message 12 at once.
     */
    private fun refreshAfterCollapse() {
        runSafely { this.notifyItemRangeChanged(0, this.itemCount) }
        expanding = false
        sendRefreshMessage()
    }

    /**
     * Same steps as after a collapse: rebind every row, clear expanding, then send message 12 at
     * once.
     */
    private fun refreshAfterExpand() {
        runSafely { this.notifyItemRangeChanged(0, this.itemCount) }
        expanding = false
        sendRefreshMessage()
    }

    /**
     * The id is the selection key MainRecentViewModel.getItemKey gives: paths that differ only in
     * case get the same id. An item with no path falls back to its position, whose hashCode is the
     * position itself.
     */
    override fun resolveId(item: Any, position: Int): Int? {
        val key = (item as? BaseRecentEntity)?.path
        if (key.isNullOrEmpty()) {
            return position.hashCode()
        }
        return key.lowercase(Locale.getDefault()).hashCode()
    }

    /**
     * An insert index may equal the size, which appends; anything outside 0..size forces a full
     * error refresh and returns false.
     */
    fun checkInsertIndex(i: Int): Boolean {
        val l = dataList.size
        return if (i <= l && i >= 0) {
            true
        } else {
            notifyErrorRefresh()
            false
        }
    }

    /**
     * A remove index must point at an existing row, so 0 until size; otherwise it forces a full
     * error refresh.
     */
    fun checkRemoveIndex(i: Int): Boolean {
        return if (i < dataList.size && i >= 0) {
            true
        } else {
            notifyErrorRefresh()
            false
        }
    }

    /**
     * Removing a pending 12 first means repeated calls leave at most one queued message; a delay
     * of zero or less sends it at once.
     */
    fun sendRefreshMessage(delay: Long = 0L) {
        handler.removeMessages(12)
        if (delay <= 0L) {
            handler.sendEmptyMessage(12)
        } else {
            handler.sendEmptyMessageDelayed(12, delay)
        }
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        itemClickListener = onRecyclerItemClickListener
    }

    /** The rows report the file they show; the fragment's listener takes the file's position. */
    private val fileActionListener = object : OnFileActionListener {
        override fun onFileAction(view: View?, file: BaseFileBean, event: MotionEvent?, clickAction: Int?) {
            // indexOf finds the row by equals; a file not in dataList (-1) or a null view is not
            // forwarded.
            val position = dataList.indexOf(file)
            if (view != null && position >= 0) itemClickListener?.onItemClick(view, position)
        }

        override fun onItemLongClick(view: View?, file: BaseFileBean, type: Int?) {
            val position = dataList.indexOf(file)
            if (view != null && position >= 0) itemClickListener?.onItemLongClick(view, position)
        }
    }

    /**
     * Checks the positions position+column+1 through position+spanCount. For example, position 10,
     * column 1 and spanCount 3 check rows 12 and 13, and the result is true only if both are grid
     * rows. When column is spanCount or more the range is empty and the result is true.
     */
    fun isNextRowFileGrid(position: Int, column: Int, spanCount: Int): Boolean {
        var isFileGrid = true
        for (col in (column + 1)..spanCount) {
            isFileGrid = isFileGrid && isFileGridViewHolder(position + col)
        }
        FileLogger.debugWithTag(
            "MainRecentAdapter",
            "nextRowIsFileGridVH position:$position column:$column -> $isFileGrid"
        )
        return isFileGrid
    }

    /**
     * Positions at or past the item count are never grid rows; type 2 is the grid row type that
     * onCreateViewHolder builds as RecentNormalGridVH.
     */
    fun isFileGridViewHolder(position: Int): Boolean {
        if (position >= getItemCount()) {
            return false
        }
        val type = getItemViewType(position)
        FileLogger.debugWithTag("MainRecentAdapter", "isFileGridVH position:$position type:$type")
        return type == 2
    }

    /**
     * Flips isChecked before doing the work and puts it back on any failure, so the header never
     * shows a state that was not applied. On success the new state is stored in GroupDateCache by
     * dateKey, and every child's visibility is set to match it.
     */
    fun toggleGroup(entity: RecentGroupEntity, position: Int): Boolean {
        if (expanding) {
            FileLogger.warn("switchExpand Group  onExpanding ,try later!")
            return false
        }
        val wasExpanded = entity.isChecked
        val expand = !wasExpanded
        entity.isChecked = expand
        FileLogger.debugWithTag(
            "MainRecentAdapter",
            "noticeAdapterChanged groupPosi = $position isExpand = ${entity.isChecked}"
        )
        val result: Boolean
        if (expand) {
            FileLogger.debugWithTag("MainRecentAdapter", "Expand $position${entity.dateKey}")
            result = expandGroup(entity, position)
        } else {
            FileLogger.debugWithTag("MainRecentAdapter", "Collapse $position${entity.dateKey}")
            // -99 is the value treated here as an error, and it aborts the collapse.
            val nextGroupIndex = findNextGroupIndex(entity, position)
            if (nextGroupIndex == -99) {
                FileLogger.warnWithTag("MainRecentAdapter", "getNextGroupIndex ERROR_INDEX")
                entity.isChecked = wasExpanded
                return false
            }
            result = collapseGroupData(position, nextGroupIndex)
        }
        if (result) {
            GroupDateCache.setGroupExpanded(entity.dateKey, entity.isChecked)
            updateGroupChildren(entity)
        } else {
            // restore the previous state when the change could not be applied
            entity.isChecked = wasExpanded
        }
        return result
    }

    /**
     * maxRemoveCount is an exclusive end index, not a count. With the header at 3 and the next
     * group at 8, rows 4 to 7 are removed, four in all, and the next header moves to 4. An end at
     * or below startIndex removes nothing but still schedules the refresh.
     */
    fun collapseGroupData(groupPosition: Int, maxRemoveCount: Int): Boolean {
        val startIndex = groupPosition + 1
        this.expanding = true
        FileLogger.debugWithTag("MainRecentAdapter", "collapseGroupData  $startIndex to $maxRemoveCount")
        var removeCount = 0
        var index = startIndex
        while (index < maxRemoveCount) {
            if (!checkRemoveIndex(startIndex)) return false
            // Removing at startIndex each time works because every later row shifts down into that
            // slot.
            dataList.removeAt(startIndex)
            removeCount++
            index++
        }
        runSafely { notifyItemRangeRemoved(startIndex, removeCount) }
        handler.postDelayed({ refreshAfterCollapse() }, 400L)
        return true
    }

    /**
     * The header's position field indexes groupItems, and the entry there must be an
     * ExpandGroupItemEntity or the cast throws. The children returned by collectGroupItems go
     * directly after the header row.
     */
    fun expandGroup(entity: RecentGroupEntity, position: Int): Boolean {
        val groupIndex = entity.position
        if (groupIndex < 0 || groupIndex >= groupItems.size) return false
        val groupEntity = groupItems[groupIndex] as ExpandGroupItemEntity
        val group = collectGroupItems(groupEntity, entity, 0)
        val startIndex = position + 1
        if (group.isEmpty()) {
            FileLogger.warnWithTag("MainRecentAdapter", "expandGroupData add file data is empty")
            return false
        }
        val groupSize = group.size
        delayOffset = 0
        FileLogger.debugWithTag("MainRecentAdapter", "expandGroupData add file data size $groupSize ； $startIndex")
        expanding = true
        // expanding is already true at this point; a failed check clears it again through
        // notifyErrorRefresh.
        if (!checkInsertIndex(startIndex)) return false
        dataList.addAll(startIndex, group)
        runSafely { notifyItemRangeInserted(startIndex, groupSize) }
        handler.postDelayed({ refreshAfterExpand() }, (delayOffset + 400).toLong())
        return true
    }

    /**
     * Reads the row's own position field as an index into groupItems and returns that entry's
     * group; an out-of-range row or index gives null.
     */
    fun getGroupByPosition(position: Int): RecentGroupEntity? {
        if (position < 0 || position >= dataList.size) return null
        if (dataList.isEmpty()) return null
        val safeItem = dataList[position]
        val groupIndex = safeItem.position
        return if (groupIndex in 0..<groupItems.size) {
            val groupEntity = groupItems[groupIndex] as ExpandGroupItemEntity
            groupEntity.group
        } else null
    }

    /**
     * Replaces the selection keys and rebinds every row so that each holder redraws its checked
     * state.
     */
    fun updateSelectData(selectKeyList: List<Any>) {
        FileLogger.debugWithTag("MainRecentAdapter", "upSelectData")
        runSafely {
            items = selectKeyList
            notifyDataSetChanged()
        }
    }

    /**
     * Does nothing when the header's index falls outside groupItems.
     */
    fun updateGroupChildren(groupEntity: RecentGroupEntity) {
        val groupIndex = groupEntity.position
        if (groupIndex < 0 || groupIndex >= groupItems.size) return
        val group = groupItems[groupIndex] as ExpandGroupItemEntity
        val groupChildList = group.getChildren()
        for (childEntity in groupChildList) {
            childEntity.isVisible = groupEntity.isChecked
        }
    }

    /**
     * Rebinds every row, clears expanding and sends message 1 at once; unlike message 12, earlier
     * copies are not removed first.
     */
    fun notifyErrorRefresh() {
        runSafely {
            FileLogger.warnWithTag("MainRecentAdapter", "insertOrRemovePositionErrorRefresh")
            notifyDataSetChanged()
            expanding = false
            handler.sendEmptyMessage(1)
        }
    }

    /**
     * Negative positions map to 900, the header type, and positions past the end map to 906, the
     * tip type. Type 902 follows the adapter's viewMode. viewMode 1 in a compact window becomes
     * -1, so a 902 row in that case gets a large-list holder.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < 0) return 900
        if (position >= dataList.size) return 906
        var viewMode = dataList[position].type
        if (viewMode == 902) {
            viewMode = this.viewMode
        }
        if (viewMode == 1 && WindowUtils.isCompactWindow(activity)) {
            viewMode = -1
        }
        return viewMode
    }

    /**
     * Choice-mode animation runs only in view mode 1.
     */
    override fun onChoiceModeChanged(choiceMode: Boolean) {
        if (viewMode == 1) {
            markChoiceAnimator(choiceMode)
        }
    }

    /**
     * Types map to holders as follows: -1 to large-list rows, 900 to group headers, 906 to the
     * bottom tip, 2 to grid cells, and any other type to a plain file row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == -1) {
            val foo = RecentLargeListVH.create(
                parent,
                itemClickListener = fileActionListener,
                spanCount = spanCount
            )
            return foo
        }
        if (viewType == 900) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(
                R.layout.recent_parent_item, parent, false
            )
            return ParentGroupHolder(itemView)
        }
        if (viewType == 906) {
            return BottomTipHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recent_list_bottom_tip, parent, false
                )
            )
        }
        if (viewType == 2) {
            return RecentNormalGridVH(
                activity,
                LayoutInflater.from(parent.context).inflate(
                    RecentNormalGridVH.layoutId, parent, false
                ),
                fileActionListener, selectable
            )
        }
        return RecentFileViewHolder(
            LayoutInflater.from(parent.context).inflate(
                RecentFileViewHolder.LAYOUT_ID, parent, false
            ),
            fileActionListener, selectable
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding once the activity context is destroyed or when the position is out of
        // range.
        if (ActivityUtils.isContextDestroyed(context)) return
        if (position < 0 || position >= itemCount) return
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            // Header and tip rows are tagged -1 and reset lastColumn, so the next file row asks
            // the layout manager for its column.
            900 -> {
                val parentHolder = holder as ParentGroupHolder
                val group = dataList[position] as RecentGroupEntity
                parentHolder.itemView.tag = -1
                bindGroupHolder(parentHolder, group, position)
                lastColumn = -1
            }

            906 -> { holder.itemView.tag = -1; lastColumn = -1 }
            else -> bindRecentItem(holder, position)
        }
    }

    /**
     * Only reached for types other than 900 and 906, so the row is expected to be a
     * RecentFileEntity and the cast throws otherwise.
     */
    private fun bindRecentItem(holder: RecyclerView.ViewHolder, position: Int) {
        val fileEntity: RecentFileEntity = dataList[position] as RecentFileEntity
        // Every file row is tagged with 1, whatever holder shows it.
        val viewMode = 1
        val itemPosition: Int
        if (holder is BaseFileBrowserVH) {
            holder.itemView.tag = viewMode
            val gridCount = GridConfig.ensureRecentGridCount(activity)
            val step = position - lastPosition
            // When this row sits next to the one bound last, its column is stepped and wrapped
            // instead of looked up. With a grid count of 4, column 3 stepping +1 gives 4 % 4 = 0,
            // and column 0 stepping -1 gives -1 + 4 = 3.
            if (lastColumn >= 0 && (step == 1 || step == -1)) {
                holder.position2 = lastColumn + step
                holder.position2 = holder.position2.let { pos ->
                    if (pos < 0) pos + gridCount else pos % gridCount
                }
            } else {
                // Otherwise the column comes from the span lookup, which requires the list to use
                // a GridLayoutManager.
                val layoutManager = mRecyclerView?.layoutManager as GridLayoutManager
                holder.position2 =
                    layoutManager.spanSizeLookup?.getSpanIndex(position, GridConfig.ensureRecentGridCount(activity)) ?: 0
            }
            lastColumn = holder.position2
            lastPosition = position
            if (holder is RecentNormalGridVH) {
                // Grid cells get their item position from the entity's count, flags and visibility
                // and the grid count; list rows use 0 and update their divider from the previous
                // row.
                itemPosition = ItemPositionUtils.getItemPosition(
                    fileEntity.count, fileEntity.flags,
                    fileEntity.isVisible, GridConfig.ensureRecentGridCount(activity)
                )
                holder.selectable = isNextRowFileGrid(position, holder.position2, gridCount)
            } else {
                holder.updateDividerByPosition(position - 1, position)
                itemPosition = 0
            }
            // The grid and list holders receive a new mutable copy of the selection keys, while
            // the large-list holder below gets items itself.
            holder.bindFile(
                context, resolveId(fileEntity, position),
                fileEntity, isChoiceMode, items.toMutableList(), viewCache, threadManager, this, itemPosition
            )
        } else if (holder is FileBrowserLargeListVH) {
            holder.itemView.tag = viewMode
            holder.bindData(
                context, resolveId(fileEntity, position),
                fileEntity, isChoiceMode, items,
                viewCache, threadManager, this
            )
            holder.selectionListener = fileActionListener
            // A large-list row is marked as the root when the current bean's path equals the
            // file's absolutePath; a RecentFileViewHolder is compared against the file's key
            // instead.
            val rootPath = getBean()?.path
            val isRootSelected = rootPath != null && rootPath == fileEntity.absolutePath
            holder.setRootSelected(isRootSelected)
        }
        if (holder is RecentFileViewHolder) {
            holder.updateDividerForNext(this, position)
            val selectedPath = getBean()?.path
            val isSelected = selectedPath != null && selectedPath == fileEntity.key
            holder.setSelectedState(isSelected)
        }
        val itemView = holder.itemView
        val dragList = DragUtils.dragFileList
        // A row that is part of an active drag is dimmed to 0.3. The else branch restores full
        // alpha, because a recycled holder may still be dimmed from an earlier drag.
        if (dragList != null && dragList.contains(fileEntity) && DragUtils.isDragInProgress) {
            itemView.alpha = 0.3f
        } else {
            itemView.alpha = 1.0f
        }
    }

    /**
     * Removing every callback and message also drops any delayed refreshAfterCollapse or
     * refreshAfterExpand that has not run yet.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        viewCache.clear()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The click listener captures the position at bind time; the full rebind after each expand or
     * collapse keeps that position current. The arrow takes its state from isChecked, so a
     * recycled header shows its own group's state.
     */
    fun bindGroupHolder(holder: ParentGroupHolder, group: RecentGroupEntity, position: Int) {
        holder.itemView.visibility = View.VISIBLE
        holder.container!!.visibility = View.VISIBLE
        holder.titleText!!.text = group.displayTitle
        holder.container!!.setOnClickListener { view ->
            onItemClick(this, group, position, holder, view)
        }
        if (holder.expendView != null && holder.titleText != null) {
            applyMargins(holder.titleText!!, holder.expendView!!)
        }
        if (holder.expendView != null) {
            holder.expendView!!.isExpanded = group.isChecked
        }
    }
}
