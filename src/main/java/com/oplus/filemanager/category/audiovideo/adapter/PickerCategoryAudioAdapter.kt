/*
 * Picker variant of the audio and video adapter: it keeps its own view mode and builds
 * FileGridViewHolder for grid rows. Overriding getMode routes every mode check in the base class,
 * including view types, item count and choice-mode animation, to viewMode, while the base mode
 * field stays untouched. Binding mirrors the base class but has no ad branch. Afterwards it
 * restores full alpha on each child view and attaches the picker touch listener once one has been
 * set.
 */
package com.oplus.filemanager.category.audiovideo.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.grid.GridConfig
import com.velvatra.common.LayoutResources
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FileGridViewHolder
import com.velvatra.common.viewholder.FooterViewHolder
import com.velvatra.common.viewholder.GridItemViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import com.oplus.filemanager.category.audiovideo.AudioVideoLayouts
import ads.AdBase
import ads.AdViewHolder
import data.MediaFileWrapper
import touch.TouchHelper

/**
 * layoutType is forwarded unchanged, so view-type numbers come out as in the base class.
 */
class PickerCategoryAudioAdapter(
    content: Context,
    layoutType: Int,
    lifecycle: Lifecycle
) : CategoryAudioAdapter(content, layoutType, lifecycle) {
    /**
     * Defaults to 2, which isListMode treats as list mode, and only setMode below writes it.
     */
    private var viewMode: Int = 2

    override fun getMode(): Int {
        return viewMode
    }

    /**
     * Unlike the base class, there is no early return for ad rows. A type-105 row on an
     * AdViewHolder matches no branch here and only gets the alpha and touch handling.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position in 0..<getItems2().size) {
            val mediaFileWrapper = getItems2()[position] as MediaFileWrapper
            if (holder is NormalListViewHolder) {
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFileWrapper, position),
                    mediaFileWrapper,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
                if (AdBase.shouldShowAd()) {
                    holder.itemView.visibility = View.VISIBLE
                }
                if (layoutType == 4) {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                } else {
                    holder.updateDividerByPosition(getItems2().size - 1, position)
                }
                holder.setRowSelected(getBean()?.path?.equals(mediaFileWrapper.path) ?: false)
            } else if (holder is FileBrowserLargeListVH) {
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFileWrapper, position),
                    mediaFileWrapper,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
                if (AdBase.shouldShowAd()) {
                    holder.itemView.visibility = View.VISIBLE
                }
                if (layoutType == 4) {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                } else {
                    holder.updateDividerByPosition(getItems2().size - 1, position)
                }
                holder.setRootSelected(getBean()?.path?.equals(mediaFileWrapper.path) ?: false)
            } else if (holder is FileBrowserGridViewHolder) {
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFileWrapper, position),
                    mediaFileWrapper,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
            } else if (holder is GridItemViewHolder) {
                holder.setThumbSize(spanCount)
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFileWrapper, position), mediaFileWrapper,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
            } else if (holder is FileGridViewHolder) {
                // onCreateViewHolder here builds FileGridViewHolder for type 6 and for unlisted
                // types, so this branch binds the picker's grid rows.
                holder.setThumbSize(spanCount)
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFileWrapper, position), mediaFileWrapper,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
            } else if (holder is FooterViewHolder) {
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFileWrapper, position),
                    mediaFileWrapper,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
            }
            // Sets the drag alpha on the root first. The loop below touches only the direct
            // children, so a dimmed root stays dimmed.
            updateItemAlpha(mediaFileWrapper, holder)

            // 设置picker模式下的alpha
            holder.itemView.let { view ->
                if (view is ViewGroup) {
                    // Each direct child is reset to 1 on every bind; deeper descendants keep
                    // whatever alpha they have.
                    view.children.forEach {
                        it.alpha = 1F
                    }
                }
            }
            // The touch listener is attached on every bind, but only after
            // setOnPickerRecyclerItemClickListener has supplied one.
            pickerListener?.let { TouchHelper.attachTouchListener(holder, it) }
        }
    }

    /**
     * Uses the same type-to-holder table as the base class, except that type 6 and unlisted types
     * build FileGridViewHolder with its own layout. Type 6 calls updateThumb(true, 0), and the
     * fallback calls updateThumb(true).
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -1 -> {
                FileBrowserLargeListVH.create(parent, cornerRadius)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(NormalListViewHolder.getLayoutId(), parent, false)
                NormalListViewHolder(view, cornerRadius)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(FileBrowserGridViewHolder.getLayoutId(), parent, false)
                FileBrowserGridViewHolder(view)
            }
            6 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(FileGridViewHolder.getLayoutId(), parent, false)
                FileGridViewHolder(view).apply {
                    updateThumb(true, 0)
                }
            }
            105 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(LayoutResources.item_main_ad, parent, false)
                AdViewHolder(view)
            }
            108 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(AudioVideoLayouts.category_audio_gird_footer_item, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(FileGridViewHolder.getLayoutId(), parent, false)
                FileGridViewHolder(view).apply {
                    updateThumb(true)
                }
            }
        }
    }

    /**
     * Writes viewMode rather than the base mode. For mode 2 with an Activity context, it sets the
     * span count via updateSpanCount, passing true as GridConfig's third argument where the base
     * class passes false.
     */
    override fun setMode(newMode: Int) {
        viewMode = newMode
        if (newMode == 2) {
            (getContext2() as? Activity)?.let {
                updateSpanCount(GridConfig.getRecentGridWidth(it, 2, true))
            }
        }
    }
}
