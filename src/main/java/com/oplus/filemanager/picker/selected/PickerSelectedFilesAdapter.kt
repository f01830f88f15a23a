/*
 * Binds picker file beans from items2 into grid or list holders, and keeps the selected keys in
 * items. Every position shares one view type, set through setViewType, which chooses the holder
 * class in onCreateViewHolder. Each bind goes through bindItemHolder, which works out the cell's
 * span index, binds the holder and dims items that are being dragged. refreshData swaps data and
 * selection at once, while updateSelection defers its change through postUpdate. The adapter
 * observes the given lifecycle, and its ThreadManager is tied to that lifecycle and shared by
 * every holder.
 */
package com.oplus.filemanager.picker.selected

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.grid.GridConfig
import app.loader.OnFileActionListener
import app.recentfiles2.BaseFileViewHolder
import app.recentfiles2.GridFileViewHolder
import app.recentfiles2.RecentFileViewHolder
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.isContextDestroyed
import java.util.HashMap
import java.util.Locale

class PickerSelectedFilesAdapter(context: Activity, lifecycle: Lifecycle) :
    BaseSelectionRecycleAdapter(context), LifecycleObserver {
    private val activity: Activity = context
    private var itemClickListener: OnFileActionListener? = null
    /**
     * 1 creates list rows; 2 or any other value creates grid cells.
     */
    private var viewType: Int = 2

    companion object {}
    /**
     * Span index and position of the most recently bound item
     */
    private var lastOffset: Int = -1
    /**
     * Both start at -1, so the first bind always falls back to the span lookup.
     */
    private var lastPosition: Int = -1
    /**
     * A single map shared across every bind and passed to each holder's bind call.
     */
    private val map = HashMap<String, String>()

    private var threadManager = ThreadManager(lifecycle)

    init {
        lifecycle.addObserver(this@PickerSelectedFilesAdapter)
    }

    override fun getItemCount(): Int {
        // Gives the same result as items2.size.
        return if (items2.isEmpty()) 0 else items2.size
    }

    /**
     * A bean inside items2 gets a content-based id, so the same file keeps its id when the list is
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        if (position < items2.size) {
            val baseFileBean = items2[position]
            return when (baseFileBean) {
                is RecentFileEntity -> baseFileBean.absolutePath.hashCode().toLong()
                is RecentGroupEntity -> (baseFileBean.dateKey + '_'.toString() + baseFileBean.displayTitle).hashCode().toLong()
                else -> position.toLong()
            }
        }

        // A position outside items2 gets a fixed id under view type 906 and its position
        // otherwise.
        return if (getItemViewType(position) == 906){
            -881247378L
        }else {
            position.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Ignores position: every row has the view type last given to setViewType.
        return viewType
    }

    /**
     * bind view data
     *
     * @param holder view holder
     * @param position adapter position of the item
     */
    private fun bindItemHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= items2.size) {
            return
        }
        val baseFileEntity = items2[position] as BaseFileBean
        if (holder is BaseFileViewHolder) {
            holder.itemView.tag = 1
            val recentGridCount = GridConfig.ensureRecentGridCount(activity)
            // Distance from the previously bound position; a value of 1 or -1 means a neighbour,
            // as in a scroll.
            val offset = position - lastPosition
            // an item next to the last bound one continues from its span index
            if (lastOffset >= 0 && (offset == 1 || offset == -1)) {
                holder.mode = lastOffset + offset
                if (holder.mode < 0) {
                    holder.mode += recentGridCount
                } else {
                    holder.mode %= recentGridCount
                }
            } else {
                // Any other jump asks the grid's span lookup, which requires the list to use a
                // GridLayoutManager.
                val layoutManager = mRecyclerView?.layoutManager as GridLayoutManager
                val spanSizeLookup = layoutManager.spanSizeLookup
                holder.mode = spanSizeLookup?.getSpanIndex(position, GridConfig.ensureRecentGridCount(activity)) ?: 0
            }
            // The result is recorded so that the next neighbouring bind can continue from it.
            lastOffset = holder.mode
            lastPosition = position
            // Only list rows get dividers; the last index is passed so that the holder can tell
            // when it is binding the final row.
            if (holder !is GridFileViewHolder) {
                holder.updateDividerByPosition(items2.size - 1, position)
            }
            // Passes a copy of the selected keys, so a holder never sees later changes to items.
            holder.bind(context, resolveId(baseFileEntity, position), baseFileEntity, isChoiceMode(), items.toMutableList(), map, threadManager, this, 0)

            if (holder is RecentFileViewHolder) {
                // Highlights the row whose path matches the adapter's current bean; with no bean,
                // no row is highlighted.
                holder.setRootSelected(getBean()?.path?.equals(baseFileEntity.path) ?: false)
            }

        }
        // This step runs for every holder type. Alpha is set on every bind, so a recycled view
        // that was dimmed returns to full opacity.
        val itemView = holder.itemView
        val dragFileList = DragUtils.dragFileList
        val baseFile = baseFileEntity
        itemView?.let {
            if (dragFileList != null && dragFileList.contains(baseFile) && DragUtils.isDragInProgress) {
                it.alpha = 0.3f
            } else {
                it.alpha = 1f
            }
        }
    }

    override fun resolveId(item: Any, position: Int): Int? {
        // Paths are lower-cased with the default locale before hashing, so two paths that differ
        // only in case share an id. A null or empty path uses the position instead.
        val id = (item as BaseFileBean).path
        if (id != null && id.isNotEmpty()){
            return id.lowercase(Locale.getDefault()).hashCode()
        } else{
            return position
        }
    }


    fun refreshData(dataList: MutableList<BaseFileBean>, selectKeyList: List<Int>) {
        // Runs at once, unlike updateSelection; the data and the selected keys are replaced
        // together and every row is rebound.
        setItems2(dataList)
        items = selectKeyList
        notifyDataSetChanged()
    }

    /**
     * Runs [action] on the list's next frame, so the data is not swapped during a layout pass;
     * before the list is attached it runs at once.
     */
    fun postUpdate(action: () -> Unit) {
        mRecyclerView?.post(action) ?: action()
    }

    /** Rebinds the row that shows [file], if it is in the list. */
    fun updateItem(file: BaseFileBean) {
        // The lookup relies on the bean's equality, and only the matching row is rebound.
        val index = items2.indexOf(file)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    fun setViewType(type: Int) {
        // Does not notify the list, so existing rows keep their old type until the data is
        // refreshed.
        viewType = type
    }

    fun setItemClickListener(itemClickListener: OnFileActionListener) {
        // Must be set before a list-row holder is created, because view type 1 requires a non-null
        // listener; grid cells accept null.
        this.itemClickListener = itemClickListener
    }

    fun updateSelection(selectKeyList: List<Int>) {
        postUpdate {
            // Replaces only the selected keys; items2 is left unchanged.
            items = selectKeyList
            notifyDataSetChanged()
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            // A list row.
            1 -> {
                holder = RecentFileViewHolder(
                    LayoutInflater.from(parent.context).inflate(RecentFileViewHolder.getLayoutResId(), parent, false),
                    itemClickListener!!
                )
            }
            2 -> {
                holder = GridFileViewHolder(
                    activity,
                    LayoutInflater.from(parent.context).inflate(GridFileViewHolder.layoutRes, parent, false),
                    itemClickListener
                )
            }

            else -> {
                holder = GridFileViewHolder(
                    activity,
                    LayoutInflater.from(parent.context).inflate(GridFileViewHolder.layoutRes, parent, false),
                    itemClickListener
                )
            }
        }
        return holder
    }

    override fun onChoiceModeChanged(inChoiceMode: Boolean) {

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped once the context is destroyed.
        if (context.isContextDestroyed()) {
            return
        }
        // Positions outside the current item count are ignored.
        if (position in 0 until itemCount) {
            // Every view type, including 900 and 906, is bound the same way by bindItemHolder.
            when (getItemViewType(position)) {
                900 -> {
                    bindItemHolder(holder, position)
                }
                906 -> {
                    bindItemHolder(holder, position)
                }
                else -> {
                    bindItemHolder(holder, position)
                }
            }
        }

    }

}
