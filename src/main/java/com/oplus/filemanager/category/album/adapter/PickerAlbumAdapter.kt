/*
 * Adapts the album adapter for a picker page. It keeps its own layout type, which getLayoutType
 * returns, so the base class's view types, item count and list-mode checks all follow it. Grid
 * rows use FileGridViewHolder instead of GridItemViewHolder. Binding matches the base except that
 * it skips drag dimming, resets child alpha and attaches the picker click listener. setLayoutType
 * computes a grid width with true as the third argument rather than false.
 */
package com.oplus.filemanager.category.album.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.viewholder.BaseNormalViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FileGridViewHolder
import com.velvatra.common.viewholder.FooterViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import data.MediaStoreFileWrapper
import app.grid.GridConfig
import app.res2.LayoutIds
import touch.TouchHelper

/**
 * 媒体库选择器页面使用的适配器
 *
 * @param context    上下文
 * @param lifecycle  绑定页面的生命周期
 */
class PickerAlbumAdapter(
    context: Context,
    lifecycle: Lifecycle,
) : AlbumAdapter(context, lifecycle) {

    // 布局类型：1 列表，2 网格
    private var pickerLayoutType = 2

    override fun getLayoutType(): Int {
        // Because this replaces the base viewMode, every base method that calls getLayoutType()
        // follows the picker's setting.
        return pickerLayoutType
    }

    override fun bindItemHolder(holder: BaseNormalViewHolder, position: Int) {
        // Positions below 0 or past the items bind nothing.
        if (position < 0) {
            return
        }
        if (position < this.getItems2().size) {
            // Only FileGridViewHolder gets the grid size, as that is the grid holder this adapter
            // creates.
            if (holder is FileGridViewHolder) {
                holder.setThumbSize(gridSize)
            }
            val item = getItems2()[position] as MediaStoreFileWrapper
            holder.bindData(
                getContext(),
                computeStableKey(item, position),
                item,
                isChoiceMode(),
                items,
                thumbnailCache,
                threadManager,
                this
            )
            when (holder) {
                is NormalListViewHolder -> {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                    // The row is marked only when getBean() has the same path as this item.
                    holder.setRowSelected(getBean()?.path?.let { it == item.path } ?: false)
                }

                is FileBrowserLargeListVH -> {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                    holder.setRootSelected(getBean()?.path?.let { it == item.path } ?: false)
                }
            }

            val itemView = holder.itemView
            // Alpha is reset on each direct child rather than on itemView itself, and only when
            // itemView is a ViewGroup, so a recycled holder shows its children fully opaque.
            if (itemView is ViewGroup) {
                for (view in itemView.children) {
                    view.alpha = 1.0f
                }
            }

            // With no listener set, nothing is attached; while one is set, it is attached again on
            // every bind.
            pickerClickListener?.let {
                TouchHelper.attachTouchListener(holder, it)
            }

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as BaseNormalViewHolder, position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNormalViewHolder {
        // Same view types as the base: -1, 1, 2 and 104, with a grid holder for anything else.
        return when (viewType) {
            // 紧凑窗口下的大列表
            -1 -> {
                FileBrowserLargeListVH.create(parent, bgRadius)
            }

            // 列表
            1 -> {
                NormalListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(NormalListViewHolder.layoutId, parent, false),
                    bgRadius
                ).apply {
                    setThumbState(true, 0)
                }
            }

            // 网格
            2 -> {
                FileGridViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FileGridViewHolder.layoutId, parent, false)
                ).apply {
                    updateThumb(true, 0)
                }

            }

            // 底部栏
            104 -> {
                FooterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(LayoutIds.album_gire_footer_item, parent, false)
                )
            }

            else -> {
                FileGridViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FileGridViewHolder.layoutId, parent, false)
                ).apply {
                    updateThumb(true)
                    updateThumb(true, 0)
                }
            }
        }
    }

    override fun setLayoutType(layoutType: Int) {
        // The base setLayoutType is not called, so the base viewMode keeps its old value;
        // getLayoutType here never reads it.
        pickerLayoutType = layoutType
        if (layoutType == 2) {
            (getContext() as? Activity)?.let {
                // This goes through updateGridSize and only happens when the context is an
                // Activity; nothing is notified, so rows keep their old size until they rebind.
                updateGridSize(
                    GridConfig.getRecentGridWidth(
                        it, 2, true
                    )
                )
            }
        }
    }

}
