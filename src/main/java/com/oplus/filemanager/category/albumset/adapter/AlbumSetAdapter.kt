/*
 * RecyclerView adapter for the album-set screen that mixes album rows with ad and suggestion-tip
 * rows in one list. getItemViewType maps each MediaItem's mediaType to a row kind, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder then branches by holder type, so
 * tips and ads exit early before the ordinary album binding. A ThreadManager tied to the given
 * lifecycle and a string cache are shared by every bound holder. updateData replaces the whole
 * list at once.
 */
package com.oplus.filemanager.category.albumset.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdBase
import app.base.BaseSelectionViewHolder
import app.loader.OnRecyclerItemClickListener
import app.suggest.PhoneUseSuggestUtil
import albumset.holder.AdViewHolder
import albumset.holder.AlbumFileListVH
import albumset.holder.AlbumSetGridVH
import albumset.holder.AlbumSetLargeListVH
import albumset.holder.BaseAlbumSetViewHolder
import albumset.holder.SuggestTipsViewHolder
import com.velvatra.common.DimenResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.WindowUtils
import com.oplus.filemanager.category.albumset.ui.AlbumSetActivity
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.filemanager.suggest.ScanResult
import suggest.OnSuggestClickListener

/**
 * titles is optional and is only passed through to the list and grid holders; the adapter
 * registers itself as a lifecycle observer so that onDestroy runs with the host.
 */
class AlbumSetAdapter(
    content: Context,
    lifecycle: Lifecycle,
    private var titles: Array<String>? = null
) : BaseSelectionRecycleAdapter(content), LifecycleObserver {

    var itemClickListener: OnRecyclerItemClickListener? = null
    var suggestButtonListener: OnSuggestClickListener? = null

    var scanId = 0L

    //智能建议的扫描结果
    var scanResult: ScanResult? = null

    /**
     * 1 means list mode; any other value falls to the grid holder in onCreateViewHolder, and the
     * value doubles as the view type of ordinary items.
     */
    var viewMode = 1
    /**
     * The adapter never reads this cache itself; it only passes it to
     * AlbumSetLargeListVH.bindAlbumItem.
     */
    private val mHolderCache = HashMap<String?, String?>()
    private val mThreadManager: ThreadManager

    init {
        // Built from the same lifecycle as the observer registration, and shared by all bound
        // holders.
        mThreadManager = ThreadManager(lifecycle)
        lifecycle.addObserver(this)
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        itemClickListener = onRecyclerItemClickListener
    }

    fun setPhoneSuggestButtonListener(iPhoneSuggestButtonListener: OnSuggestClickListener) {
        suggestButtonListener = iPhoneSuggestButtonListener
    }

    override fun getItemKey(position: Int): Int? {
        // Both this and resolveId return null, so the large-list holder always receives a null id.
        return null
    }

    override fun onChoiceModeChanged(isSelecting: Boolean) {
        // The choice animation runs only in list mode; grid rows change without it.
        if (viewMode == 1) {
            markChoiceAnimator(isSelecting)
        }
    }

    override fun resolveId(item: Any, position: Int): Int? {
        return null
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so an item's id changes whenever items shift.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Every entry is assumed to be a MediaItem. For example, mediaType 105 gives 105 (ad), and
        // mediaType 3 with viewMode 1 gives 1. An out-of-range position falls back to viewMode.
        val viewType =
            if (position in items2.indices) when ((items2[position] as MediaItem).mediaType) {
                105 -> {
                    105
                }

                109 -> {
                    109
                }

                else -> {
                    viewMode
                }
            }
            else viewMode
        // Only list mode is swapped, so in a compact window a list row becomes -1 (large list),
        // while ad, tip and grid types stay as they are.
        if (viewType == 1 && WindowUtils.isCompactWindow(context)) {
            return -1
        }
        return viewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseSelectionViewHolder {
        return when (viewType) {
            1 -> AlbumFileListVH(
                LayoutInflater.from(parent.context).inflate(
                    AlbumFileListVH.layoutId, parent, false
                ), titles
            )
            -1 -> AlbumSetLargeListVH.create(parent)
            105 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    LayoutResources.item_main_album_set, parent, false
                )
                AdViewHolder(view)
            }

            109 -> SuggestTipsViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    LayoutResources.phone_suggest,
                    parent, false
                )
            )

            else -> AlbumSetGridVH(
                LayoutInflater.from(parent.context).inflate(
                    AlbumSetGridVH.layoutId, parent,
                    false
                ), titles
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the data bind nothing, leaving the recycled holder's old content.
        if (position !in items2.indices) return
        if (holder is SuggestTipsViewHolder) {
            // The listeners read adapterPosition when clicked, not when bound, so the reported
            // index follows later moves.
            val positiveListener = object : SuggestTipsViewHolder.PositiveListener {
                override fun onSelected(scanEnum: LocalScanEnum) {
                    suggestButtonListener?.onDealClick(holder.adapterPosition, scanEnum)
                }
            }
            val negativeListener = object : SuggestTipsViewHolder.NegativeListener {
                override fun onSelected(scanEnum: LocalScanEnum) {
                    suggestButtonListener?.onIgnoreClick(holder.adapterPosition, scanEnum)
                }
            }
            // Tips are filled in only when a scan result exists; otherwise the holder stays
            // unbound but the method still returns here.
            scanResult?.also { scanResult ->
                holder.showTips(
                    context, scanResult, positiveListener, negativeListener
                )
                val view = holder.tipsView
                with(PhoneUseSuggestUtil) {
                    view.applyItemMargins(true, true)
                }
            }
            return
        }
        // All three conditions must hold, and the ad is taken only from an AlbumSetActivity host.
        // If shouldShowAd is false, a 105 row falls through to the general binding below.
        if (AdBase.shouldShowAd() &&
            (items2[position] as MediaItem).mediaType == 105 && holder is AdViewHolder) {
            val adBase = (context as? AlbumSetActivity)?.albumSetAd
            adBase?.let { base ->
                holder.apply {
                    applyGridPadding(this)
                    val resultView = base.createLayout("AlbumSetAdapter")
                    setAdView(resultView)
                }
            }
            return
        }
        val item = items2[position] as MediaItem
        holder.itemView.setOnClickListener {
            // layoutPosition is read at click time, so the listener gets the row's current
            // position.
            itemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
        }
        holder.itemView.setOnLongClickListener {
            itemClickListener?.onItemLongClick(holder.itemView, holder.layoutPosition)
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
        if (holder is AlbumFileListVH) {
            // The holder gets the last index and its own position; for example, with 5 items it
            // receives 4, which lets the final row's divider be treated differently.
            holder.updateDividerByPosition(items2.size - 1, position)
        }
        if (holder is BaseAlbumSetViewHolder) {
            // The BaseAlbumSetViewHolder branch is tested first, so a holder matching both types
            // is bound only through bindTo.
            holder.bindTo(context, item, mThreadManager)
        } else if (holder is AlbumSetLargeListVH) {
            holder.bindAlbumItem(context, resolveId(item, position), item, mHolderCache, mThreadManager, this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger2.debugWithTag("AlbumSetAdapter", "onDestroy()")
    }

    fun updateData(dataList: List<MediaItem>) {
        // Replacing everything and calling notifyDataSetChanged rebinds every row, with no item
        // animations.
        setItems2(dataList)
        notifyDataSetChanged()
    }

    fun applyGridPadding(adViewHolder: AdViewHolder) {
        // A single-column grid gets 16dp and anything else 10dp, applied to all four sides. A
        // missing or non-grid layout manager counts as multi-column, and a null container gets no
        // padding at all.
        val layoutManager = mRecyclerView?.layoutManager as? GridLayoutManager
        val view = adViewHolder.adContainer
        val verticalPadding: Int
        if (layoutManager != null && layoutManager.spanCount == 1) {
            verticalPadding = view?.resources?.getDimensionPixelSize(
                DimenResources.dimen_16dp
            ) ?: 0
        } else {
            verticalPadding = view?.resources?.getDimensionPixelSize(
                DimenResources.dimen_10dp
            ) ?: 0
        }
        view?.setPadding(
            verticalPadding,
            verticalPadding,
            verticalPadding,
            verticalPadding
        )
    }

    companion object
}
