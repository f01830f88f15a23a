/*
 * Shows a nested, drag-reorderable list of side categories inside one outer list row. bind builds
 * a new SideOptionsAdapter, attaches it to the inner COUIRecyclerView, and adds an ItemTouchHelper
 * whose callbacks pass moves and drops on to the owner, then fills the adapter. The adapter's
 * drag-start lambda reads itemTouchHelper only when a drag begins, so it reaches the helper
 * attached later in the same bind. updateList, updateItem and updateItemsAlpha work on the adapter
 * from the latest bind and do nothing before the first one.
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
import com.oplus.filemanager.parentchild.adapter.SideOptionsAdapter

/**
 * 父-子分组视图类型
 */
class ParentChildViewHolder(
    itemView: View,
    private val context: Context,
    private val activity: ComponentActivity,
    private val onItemViewCallback : (View?, SideCategory) -> Unit,
    private val onItemMoveCallback : (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit,
    private val onItemDropCallback: () -> Unit,
) : RecyclerView.ViewHolder(itemView) {

    private var adapter: SideOptionsAdapter? = null
    private var editMode: Boolean = false
    private var recyclerView: COUIRecyclerView? = itemView.findViewById(ViewIds.recycler_view)
    private var itemTouchHelper: ItemTouchHelper? = null

    fun bind(list: List<SideCategory>?, animator: ExpandCollapseAnimator, editMode: Boolean) {
        // Each bind makes a new adapter, so state kept by the previous adapter is dropped.
        // Selection mode is set here and set again further down, after the touch helper is
        // attached.
        adapter = SideOptionsAdapter(context, activity, animator, onItemViewCallback ) { viewHolder ->
            itemTouchHelper?.startDrag(viewHolder)
        }.apply {
            setSelectionMode(editMode)
        }

        // The callback is read only once, here, so setPositionCallback has to run before bind for
        // this adapter to report value changes to it.
        adapter?.setOnItemValueChanged(positionCallback)

        recyclerView?.apply {
            this.adapter = this@ParentChildViewHolder.adapter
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

        adapter?.apply {
            setSelectionModeEnabled(editMode)
        }

        // 更新ItemList
        if (list != null && list.size > 0) {
            // A null or empty list goes to reloadData instead, so the adapter is never handed zero
            // items from here.
            adapter?.updateData(list)
        } else {
            // Reached for both null and empty input.
            adapter?.reloadData()
        }
    }

    fun updateList(list: List<Any>) {
        // Elements that are not SideCategory are dropped, and if none are left an empty list is
        // passed on, unlike bind, which reloads in that case.
        adapter?.updateData(list.filterIsInstance<SideCategory>())
    }

    /**
     * 设置子分类分组是否为“编辑模式”
     */
    fun setEditMode(editMode : Boolean) {
        this.editMode = editMode
    }

    /**
     * 更新ViewHolder的Alpha
     */
    fun updateItemsAlpha(alpha: Float, isEditMode: Boolean) {
        // Only rows that are laid out have a ViewHolder, so off-screen positions return null and
        // are skipped. Rows are disabled while isEditMode is true and enabled otherwise.
        adapter?.currentItems?.forEachIndexed { index, _ ->
            // 查找是否存在 ViewHolder
            val viewHolder = recyclerView?.findViewHolderForAdapterPosition(index)
            viewHolder?.itemView?.alpha = alpha
            viewHolder?.itemView?.isEnabled = isEditMode.not()
        }
    }
    
    /**
     * RecyclerView item值改变时的回调
     */
    private var positionCallback : (Int, Long) -> Unit = NoOpPositionCallback
    fun setPositionCallback(onChanged : (Int, Long) -> Unit) {
        positionCallback = onChanged
    }
    /**
     * This default ignores changes, so positionCallback is never null before setPositionCallback
     * is called.
     */
    private object NoOpPositionCallback : (Int, Long) -> Unit {

        override fun invoke(p1: Int, p2: Long) {
            // do nothing
        }
    }

    /**
     * 更新子分组的某个item的值
     */
    fun updateItem(position: Int, size: Long) {
        adapter?.updateItemValue(position, size)
    }
}
