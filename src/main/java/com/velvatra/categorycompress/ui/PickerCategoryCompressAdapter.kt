/*
 * Binds rows of the compressed-file list in picker mode. Each MediaFileWrapper goes to whichever
 * of three holder types is in use. In the two list layouts, the row whose path equals the current
 * bean's path is highlighted. Every bound view has its children made fully opaque and gets the
 * picker click listener when one is set.
 */
package com.velvatra.categorycompress.ui

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.NormalListViewHolder
import data.MediaFileWrapper
import touch.TouchHelper

class PickerCategoryCompressAdapter(
    content: Context,
    lifecycle: Lifecycle,
) : CategoryCompressAdapter(content, lifecycle) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the current items are ignored without binding, which avoids an index
        // error on a stale position.
        if (position < 0 || position >= getItems2().size) return
        val item = getItems2()[position] as MediaFileWrapper
        when (holder) {
            is NormalListViewHolder -> {
                holder.updateDividerByPosition(getItems2().size - 1, position)
                holder.bindData(
                    context,
                    resolveId(item, position),
                    item,
                    isChoiceMode,
                    items,
                    mItemCacheMapForDoc,
                    mThreadManager,
                    this@PickerCategoryCompressAdapter
                )
                // This is false when getBean or its path is null, so no row is highlighted until a
                // bean is picked.
                holder.setRowSelected(getBean()?.path?.equals(item.path) == true)
            }
            is FileBrowserGridViewHolder -> {
                // The grid holder gets no divider and no selection highlight.
                holder.bindData(
                    context,
                    resolveId(item, position),
                    item,
                    isChoiceMode,
                    items,
                    mItemCacheMapForDoc,
                    mThreadManager,
                    this@PickerCategoryCompressAdapter
                )
            }
            is FileBrowserLargeListVH -> {
                holder.updateDividerByPosition(getItems2().size - 1, position)
                holder.bindData(
                        context,
                        resolveId(item, position),
                        item,
                        isChoiceMode,
                        items,
                        mItemCacheMapForDoc,
                        mThreadManager,
                        this@PickerCategoryCompressAdapter
                    )
                holder.setRootSelected(getBean()?.path?.equals(item.path) == true)
            }
        }
        (holder.itemView as? ViewGroup)?.children?.forEach { child -> child.alpha = 1.0f }
        // The touch listener is attached only when a picker listener exists.
        pickerItemClickListener?.let { listener ->
            TouchHelper.attachTouchListener(holder, listener)
        }
    }

}
