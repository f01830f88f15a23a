/*
 * Binds the same document rows as DocListAdapter in a picker, reusing its view types, holder
 * creation, item hashes and shared state. Binding differs: ad items are never bound, dividers are
 * set from position rather than the next item's type, drag dimming is not applied, and each bind
 * can attach the picker click listener.
 */
package com.oplus.filemanager.category.document.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.GroupTitleViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import touch.TouchHelper
import data.MediaFileWrapper
import java.lang.ref.WeakReference
import androidx.fragment.app.Fragment

class PickerDocListAdapter(content: Context, fragment: WeakReference<Fragment?>, lifecycle: Lifecycle) :
    DocListAdapter(content, fragment, lifecycle) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0 || position >= items2.size) {
            return
        }

        val item = items2[position] as MediaFileWrapper
        when (holder) {
            is NormalListViewHolder -> {
                holder.sizeOnDisk = isCheckable()
                holder.bindData(
                    mContext, getItemHash(item, position), item, isChoiceMode,
                    items, itemStates, threadManager, this
                )
                // The divider is updated from the last index and this position, instead of the
                // parent's check of the next item's wrapper type.
                holder.updateDividerByPosition(items2.size - 1, position)
                holder.setRowSelected(getBean()?.path?.equals(item.path) ?: false)
            }

            is FileBrowserLargeListVH -> {
                holder.dirSizeEnabled = isCheckable()
                holder.bindData(
                    mContext,  getItemHash(item, position), item, isChoiceMode,
                    items, itemStates, threadManager, this
                )
                holder.updateDividerByPosition(items2.size - 1, position)
                holder.setRootSelected(getBean()?.path?.equals(item.path) ?: false)
            }

            is FileBrowserGridViewHolder -> {
                holder.bindData(
                    mContext, getItemHash(item, position), item, isChoiceMode,
                    items, itemStates, threadManager, this
                )
            }
            is GroupTitleViewHolder -> {
                holder.bindGroupTitle(item)
            }
        }

        // The children of the item view, not the view itself, are reset to full opacity on every
        // bind; an item view that is not a ViewGroup is skipped.
        val viewGroup = holder.itemView as? ViewGroup
        viewGroup?.children?.forEach {
            it.alpha = 1.0f
        }
        // Read once into a local; with no listener set, no touch listener is attached on this
        // bind.
        val listener = pickerItemClickListener
        if (listener != null) {
            TouchHelper.attachTouchListener(holder, listener)
        }
    }
}
