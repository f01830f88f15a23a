/*
 * Side-option adapter built on DiffAdapter. Every row inflates the same layout and binds through
 * ClassPanelItemHolder for layout type 11 or ClassPanelBaseOptionHolder otherwise. Each bind
 * passes the animator's expanded state, the selection mode and the callbacks. Holders that
 * implement the animator listener are registered on attach and removed on recycle. Data is
 * replaced by reloadData or updateData, or patched per entry by updateItemValue.
 */
package com.oplus.filemanager.parentchild.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutIds
import app.sidebar.SideCategory
import app.ui.collapse.ExpandCollapseAnimator
import com.oplus.filemanager.main.utils.ClassBeanUtil
import com.oplus.filemanager.parentchild.viewholder.ClassPanelBaseOptionHolder
import com.oplus.filemanager.parentchild.viewholder.ClassPanelItemHolder

class SideOptionsAdapter(
    private val context: Context,
    private val activity: ComponentActivity,
    private val animationHelper: ExpandCollapseAnimator, // 动画帮助类
    private val onItemViewCallback: (View?, SideCategory) -> Unit,
    private val onItemDragCallback: (viewHolder: RecyclerView.ViewHolder) -> Unit,
) : DiffAdapter() {
    private var isSelectionMode = false
    /**
     * Holders receive this at bind time, so a later setOnItemValueChanged only reaches holders
     * bound afterwards.
     */
    private var onItemValueChanged: (Int, Long) -> Unit = { _, _ -> }

    // 分类类型到条目位置的索引
    val mUnUpdateCategoryIds = HashMap<Int, Int>()

    override fun getItemCount(): Int = items.size

    /**
     * The layout type doubles as the view type, so onCreateViewHolder receives 11 for
     * ClassPanelItemHolder rows.
     */
    override fun getItemViewType(position: Int): Int = items[position].layoutType

    val currentItems: List<SideCategory>
        get() = items

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        mUnUpdateCategoryIds[item.categoryType] = position
        // Only type 11 rows also receive the drag callback.
        if (item.layoutType == 11) {
            // 机型分类条目
            (holder as? ClassPanelItemHolder)?.bind(
                item,
                animationHelper.isExpanded,
                isSelectionMode,
                onItemValueChanged,
                onItemViewCallback,
                onItemDragCallback
            )
        } else {
            (holder as? ClassPanelBaseOptionHolder)?.bind(
                item,
                animationHelper.isExpanded,
                isSelectionMode,
                onItemValueChanged,
                onItemViewCallback
            )
        }
    }

    /**
     * 条目布局填充 & 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 基础布局填充
        val layoutView: View = LayoutInflater.from(parent.context)
            .inflate(
                LayoutIds.item_side_options,
                parent,
                false
            )
        // 维护一个数据位置索引
        mUnUpdateCategoryIds.clear()
        // 根据布局填充 & 类型选择创建ViewHolder
        val holder = if (viewType == 11) {
            // 处理viewType为11的机型分类
            ClassPanelItemHolder(context, layoutView)
        } else {
            // 处理通用分类
            ClassPanelBaseOptionHolder(context, layoutView)
        }
        return holder
    }


    /**
     * 视图附加到窗口时调用
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 当 ViewHolder 添加到窗口时，将其注册为监听器
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            // Registration happens on every attach, but removal happens only in onViewRecycled.
            animationHelper.addListener(holder, animationHelper.isExpanded)
        }
    }

    /**
     * ViewHolder 被回收时调用
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // 视图被回收时，取消注册监听器
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            animationHelper.removeListener(holder)
        }
    }

    /**
     * 完全更新数据
     */
    fun reloadData() {
        // Takes the saved category items and refreshes everything without animation.
        items = ClassBeanUtil.getSavedCategoryItems()
        notifyDataSetChanged()
    }


    fun updateData(newItems: List<SideCategory>?) {
        if (newItems == null) return
        // A null list is ignored. Lists compare by equality, so an equal list in a new object
        // causes no refresh.
        if (items != newItems) {
            items = newItems
            notifyDataSetChanged()
        }
    }

    /**
     * Both setters change the same flag; rows pick it up at their next bind, with no notify here.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        isSelectionMode = selectionMode;
    }

    fun setSelectionModeEnabled(enabled: Boolean) {
        isSelectionMode = enabled
    }

    /**
     * 设置值改变回调
     */
    fun setOnItemValueChanged(l: (Int, Long) -> Unit) {
        onItemValueChanged = l;
    }

    // 更新单项值
    fun updateItemValue(id: Int, newChooseId: Long) {
        // Each entry with this categoryType whose title differs gets it rewritten in place, is
        // refreshed and fires the callback. Example: id 3, newChooseId 42 and title "41" give
        // title "42", then notifyItemChanged and callback(3, 42).
        items.forEachIndexed { index, item ->
            if (item.categoryType == id && items[index].title != newChooseId.toString()) {
                items[index].title = newChooseId.toString()
                notifyItemChanged(index)
                onItemValueChanged(id, newChooseId)
            }
        }
    }
}
