/*
 * Shows the side panel's categories as a nested, drag-reorderable list inside one outer row. bind
 * creates a SideCategoryAdapter and attaches it, with a new ItemTouchHelper, to the inner
 * COUIRecyclerView. It then loads the list with the current panelType, which updateList also
 * passes, so setPanelType must run first for the adapter to see the new type. The drag-start
 * lambda reads itemTouchHelper lazily, so it uses the helper attached later in the same bind.
 */
package com.oplus.filemanager.parentchild.viewholder

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import app.sidebar.SideCategory
import app.ui.collapse.ExpandCollapseAnimator
import com.oplus.filemanager.parentchild.adapter.EditItemTouchCallback
import com.oplus.filemanager.parentchild.adapter.SideCategoryAdapter

/**
 * 侧边栏分类视图类型
 */
class SideCategoryViewHolder(
    itemView: View,
    private val context: Context,
    private val activity: ComponentActivity,
    private val onItemViewCallback : (View?, SideCategory) -> Unit,
    private val onItemOperateCallback : (SideCategory) -> Unit,
    private val onItemMoveCallback : (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit,
    private val onItemDropCallback: () -> Unit,
) : RecyclerView.ViewHolder(itemView) {

    private var adapter: SideCategoryAdapter? = null
    /**
     * -1 means nothing is selected. setSelectedItem also stores -1 when no category matches or
     * there is no adapter yet.
     */
    private var selectedPosition = -1
    /** The panel's update command (7: super apps, changed through a diff), see SideCategoryAdapter.updateItems. */
    private var panelType = -1
    private var recyclerView: COUIRecyclerView? = itemView.findViewById(ViewIds.recycler_view)
    private var itemTouchHelper: ItemTouchHelper? = null

    fun bind(list: ArrayList<SideCategory>, animator: ExpandCollapseAnimator) {
        adapter = SideCategoryAdapter(context, activity, animator, onItemViewCallback, onItemOperateCallback) { viewHolder ->
            itemTouchHelper?.startDrag(viewHolder)
        }
        recyclerView?.apply {
            this.adapter = this@SideCategoryViewHolder.adapter
            isLongClickable = false
            setIsUseNativeOverScroll(true)
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            setOverScrollEnable(false)
        }

        val helperCallback = EditItemTouchCallback(activity, this).apply {
            onItemMoved = onItemMoveCallback
            onDragFinished = onItemDropCallback
        }
        // Detaching the helper from the previous bind stops two helpers from handling touches on
        // the same inner list.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = ItemTouchHelper(helperCallback)
        itemTouchHelper?.attachToRecyclerView(recyclerView)

        // panelType is still -1 here if setPanelType has not been called.
        adapter?.updateItems(list, panelType)
    }

    fun updateList(list: ArrayList<SideCategory>) {
        adapter?.updateItems(list, panelType)
    }

    /**
     * 更新ViewHolder的Alpha
     */
    fun updateItemsAlpha(alpha: Float) {
        // The indexes of items line up with adapter positions in the inner list. Rows that are not
        // laid out return a null ViewHolder and keep their alpha.
        adapter?.items?.forEachIndexed { index, item ->
            // 仅处理类型为1017或1016的分类
            if (item.categoryType == 1017 || item.categoryType == 1016) {
                // 查找是否存在 ViewHolder
                val viewHolder = recyclerView?.findViewHolderForAdapterPosition(index)
                viewHolder?.itemView?.alpha = alpha
            }
        }
    }

    /**
     * 记录选中的item位置
     */
    fun setSelectedPosition(position: Int) {
        // Only recorded here: the rows show the selection themselves, as the side adapter marks
        // the selected category's row each time a row binds (onItemViewCallback).
        selectedPosition = position
    }

    /**
     * 更新子分组的某个item的值
     */
    fun updateItem(bean: SideCategory) {
        adapter?.refreshItem(bean)
    }

    fun setPanelType(type: Int) {
        // This takes effect at the next bind or updateList; items already loaded are not reloaded
        // here.
        panelType = type
    }

    /** Records the position of [bean] in this panel as the selected one. */
    fun setSelectedItem(bean: SideCategory) {
        // Only categoryType is compared, and the first match wins. For example, with items of
        // types [1016, 1017] and a bean of type 1017 the position is 1. No match, or no adapter
        // yet, gives -1.
        setSelectedPosition(adapter?.items?.indexOfFirst { it.categoryType == bean.categoryType } ?: -1)
    }
}
