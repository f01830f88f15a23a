/*
 * Shows a sidebar list of SideCategory items in a RecyclerView. Each item's layoutType picks the
 * row holder: 11 gives a switch-option row, and any other value gives an edit-text row, though
 * both inflate the same layout. Rows that listen for the shared expand/collapse animator are
 * registered while attached and dropped when recycled, and every bind passes the animator's
 * current expanded state. New lists arrive through updateItems, which diffs only for command 7.
 */
package com.oplus.filemanager.parentchild.adapter

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import app.animation.CategoryHelper
import app.ui.collapse.ExpandCollapseAnimator
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.main.view.SideEditText
import com.oplus.filemanager.parentchild.viewholder.SideEditTextOptionHolder
import com.oplus.filemanager.parentchild.viewholder.SwitchOptionHolder
import app.fileops.FileOperations
import app.res.LayoutIds
import app.sidebar.SideCategory

class SideCategoryAdapter(
    private val context: Context,
    private val activity: ComponentActivity,
    private val animationHelper: ExpandCollapseAnimator,
    private val onItemViewCallback: ((View?, SideCategory) -> Unit),
    private val onItemOperateCallback: ((SideCategory) -> Unit),
    private val onItemDragCallback: ((RecyclerView.ViewHolder) -> Unit),
) : DiffAdapter() {

    /**
     * Resolved by factory injection and possibly null; it is handed to each qualifying
     * SideEditText during bind.
     */
    private val fileOperations: FileOperations? = Injector.injectFactory()
    /**
     * Only the diffed path of updateItems writes this, as the baseline list for the diff.
     */
    private var previousItems : MutableList<SideCategory> = mutableListOf()

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(position: Int): Int = items[position].layoutType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item.layoutType) {
            // Only type-11 rows receive the operate and drag callbacks and the edit-text wiring.
            // The safe cast means a holder of the wrong class is skipped without binding.
            11 -> (holder as? SwitchOptionHolder)?.let {
                it.bind(item, animationHelper.isExpanded, onItemViewCallback, onItemOperateCallback, onItemDragCallback)
                bindSideEditText(item, it)
            }
            else -> (holder as? SideEditTextOptionHolder)?.bind(item, animationHelper.isExpanded, onItemViewCallback)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_side_options, parent, false)
        return when (viewType) {
            11 -> SwitchOptionHolder(context, activity, view)
            else -> SideEditTextOptionHolder(context, activity, view)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            // Passing the current expanded state lets a row that scrolls into view start in step
            // with the sidebar's collapse state.
            animationHelper.addListener(holder, animationHelper.isExpanded)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            // Unregistering on recycle stops the animator from driving holders that are no longer
            // bound.
            animationHelper.removeListener(holder)
        }
    }

    fun currentItems(): List<SideCategory> {
        return items
    }

    fun updateItems(items: List<SideCategory>?, command: Int) {
        if (items != null) {
            if (command == 7) {
                // Keep a copy of the old items so the change can be applied as a diff
                previousItems = this.items.toMutableList()
                // The snapshot has to be taken before setItemsWithDiff, because items holds the
                // new list afterwards.
                this.setItemsWithDiff(items, previousItems)
            } else {
                // Without a diff, every row is rebound from scratch.
                this.items = items
                notifyDataSetChanged()
            }
        }
    }

    private fun bindSideEditText(item: SideCategory, holder: SwitchOptionHolder) {
        // Only fourth and other categories get a renamable title; other switch rows leave their
        // title untouched.
        if (CategoryHelper.isFourthCategory(item.categoryType)
            || CategoryHelper.isOtherCategory(item.categoryType)
        ) {
            (holder.titleView as? SideEditText)?.let {
                it.fileServiceAction = this.fileOperations
                it.setOnEditorActionListener { v, id, event ->
                    handleEditorAction(it, v, id, event)
                }
            }
        }
    }

    companion object {

        private fun handleEditorAction(
            view: SideEditText,
            inputView: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            val inputString = inputView.text
            // With empty or over-limit text, an unfocused field consumes the action without
            // renaming. A focused field still falls through to rename.
            if (inputString.isEmpty() || view.exceededUpperLimit) {
                if (!view.isFocused) {
                    return true
                }
            }
            FileLogger.d("MainListItemAdapter", "shortcutFolder rename operation $actionId")
            // The rename result is returned as the handled flag. Any Throwable is logged and
            // reported as handled, so the editor action never propagates.
            return try {
                return view.rename()
            } catch (e: Throwable) {
                FileLogger.d("MainListItemAdapter", "shortcutFolder rename failed")
                true
            }
        }

    }

    fun refreshItem(item: SideCategory) {
        // The position is found by equality in the current items, so the first equal entry is
        // refreshed.
        notifyItemChanged(items.indexOf(item))
    }

}
