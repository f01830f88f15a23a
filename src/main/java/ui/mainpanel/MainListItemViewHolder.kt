/*
 * Hosts a nested list of items inside one outer RecyclerView row and wires drag reordering for it.
 * bindItems builds a new MainListItemAdapter on every call, configures the inner COUIRecyclerView
 * and replaces the ItemTouchHelper. A long-click in the adapter calls onItemBound, which starts a
 * drag through that helper. The listener properties are read when bindItems runs, so they must be
 * set before it, while highlightPosition is read on every refresh. updateItems and setItemsAlpha
 * have an effect only after bindItems has created the adapter.
 */
package ui.mainpanel

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.collapse.ExpandCollapseAnimator
import com.oplus.filemanager.main.adapter.MainListItemAdapter
import com.oplus.filemanager.parentchild.adapter.EditItemTouchCallback
import app.loader.OnRecyclerItemClickListener
import app.res.LayoutIds
import app.res.ViewIds

class MainListItemViewHolder(
    itemView: View,
    private val context: Context,
    private val isStoragePicker: Boolean = false
) : RecyclerView.ViewHolder(itemView) {

    var selectionListener: OnRecyclerItemClickListener? = null
    private var adapter: MainListItemAdapter? = null
    private var recyclerView: COUIRecyclerView? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * This does nothing until bindItems has created a helper.
     */
    private val onItemBound: (holder: RecyclerView.ViewHolder) -> Unit = {
        itemTouchHelper?.startDrag(it)
    }
    var onItemMovedListener:  (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit = { _, _ -> }
    var onDragFinished: () -> Unit = {}
    var onItemIdSelected: (Long) -> Unit = {}
    var highlightPosition = -1

    init {
        recyclerView = itemView.findViewById(ViewIds.recycler_view)
    }

    fun bindItems(
        data: List<Any>,
        expandCollapseManager: ExpandCollapseAnimator,
        paddingStart: Int = -1
    ) {
        val resource =
            if (isStoragePicker) LayoutIds.main_list_item_storage_picker else LayoutIds.main_list_item
        val animationHelper = expandCollapseManager
        adapter = MainListItemAdapter(context, resource, animationHelper).also {
            it.setNumberIndent(paddingStart)
            // Edit mode is copied from the animator's expanded state once per bind and is not
            // tracked afterwards.
            it.editMode = animationHelper.isExpanded
            it.setOnRecyclerItemClickListener(selectionListener)
            it.itemIdClickListener = onItemIdSelected
            it.itemLongClickListener = onItemBound
        }
        recyclerView?.also {
            it.adapter = adapter
            it.isLongClickable = false
            it.setIsUseNativeOverScroll(true)
            it.layoutManager = LinearLayoutManager(it.context)
            it.isNestedScrollingEnabled = false
            it.setOverScrollEnable(false)
        }

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        val callback = EditItemTouchCallback(context as Activity, this).apply {
            onItemMoved = this@MainListItemViewHolder.onItemMovedListener
            onDragFinished = this@MainListItemViewHolder.onDragFinished
        }
        // Detaching the old helper first keeps repeated binds from leaving several helpers on the
        // same list.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = ItemTouchHelper(callback).also { it.attachToRecyclerView(recyclerView) }
        adapter?.refreshList(data, highlightPosition)
    }

    fun updateItems(data: List<Any>) {
        adapter?.refreshList(data, highlightPosition)
    }

    fun setItemsAlpha(alpha: Float) {
        adapter?.itemList?.forEachIndexed { index, categoryItem ->
            if (categoryItem.sortIndex == 1017
                || categoryItem.sortIndex == 1016
            ) {
                // Items whose rows are not currently laid out have no view holder and are skipped.
                recyclerView?.findViewHolderForAdapterPosition(index)?.itemView?.alpha = alpha
            }
        }
    }
}
