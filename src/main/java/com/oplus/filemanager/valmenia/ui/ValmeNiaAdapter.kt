/*
 * Binds DFMMediaFile items to list, large-list or grid view holders, chosen from the current view
 * type mode. Displayed files live in items2 and selected ids in items, and replaceData and
 * setSelectionArray refill these before the whole list is redrawn. Each bind also marks the row
 * matching getBean's path and dims rows that are part of an active drag. The adapter observes the
 * given lifecycle, so its thumbnail cache and pending main-thread callbacks are cleared when that
 * lifecycle is destroyed.
 */
package com.oplus.filemanager.valmenia.ui

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.DFMMediaFile
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.NormalListViewHolder
import app.grid.GridConfig

/**
 * viewTypeOffset is added to every mode except 1 when the item view type is computed.
 */
class ValmeNiaAdapter(
    content: Context,
    private val viewTypeOffset: Int,
    lifecycle: Lifecycle
) : BaseSelectionRecycleAdapter(content), LifecycleObserver {

    /**
     * Both grid measurements are computed only when the mode is set to 2 and the context is an
     * Activity.
     */
    private var weixinGridWidth = 0
    private var itemSpacing = 0
    /**
     * Mode 1 is the list layout and the default 2 is a grid.
     */
    private var viewType: Int = 2
    /**
     * Tied to the lifecycle and handed to every holder for its background work.
     */
    private var threadManager: ThreadManager = ThreadManager(lifecycle)
    private var sortKey: String? = null
    /**
     * Shared by all holders during binding and emptied in onDestroy.
     */
    private val thumbnailCache = HashMap<String, Any>()
    private val itemWidth =
        MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_8dp)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Registration makes the ON_DESTROY handler below run.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 when getItemKey yields null.
        return getItemKey(position)?.toLong() ?: -1
    }

    override fun onChoiceModeChanged(isAnimator: Boolean) {
        // The selection animation is applied only in list mode.
        if (this.viewType == 1) {
            markChoiceAnimator(isAnimator)
        }
    }

    /**
     * Worked cases: a position past items2 gives 999, which onCreateViewHolder maps to a plain
     * list row. Mode 1 gives -1 (large list) in a compact window and 1 otherwise. Mode 2 with
     * offset 0 gives 2, a grid holder, while offset 10 gives 12, which falls to the list holder.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= items2.size) {
            return 999
        }
        return when (this.viewType) {
            1 -> {
                if (WindowUtils.isCompactWindow(context)) -1 else 1
            }
            else -> this.viewType + viewTypeOffset
        }
    }

    override fun resolveId(item: Any, position: Int): Int? {
        // Throws ClassCastException if an item is not a DFMMediaFile.
        return (item as DFMMediaFile).id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0 || position >= itemCount) {
            return
        }

        // Binding is skipped when the context is already destroyed, so holders never load into a
        // dead activity.
        if (context.isContextDestroyed()) {
            FileLogger.debugWithTag(
                TAG,
                "onBindViewHolder: Activity is Destroyed!"
            )
            return
        }

        val item = items2[position] as DFMMediaFile

        when (holder) {
            is NormalListViewHolder -> {
                // Thumbnail loading is turned off on each holder type before binding.
                holder.loadThumbnail = false
                holder.updateDividerByPosition(items2.size - 1, position)
                holder.bindData(
                    context,
                    resolveId(item, position),
                    item,
                    isChoiceMode,
                    items,
                    thumbnailCache,
                    threadManager,
                    this
                )
                // Highlights the row whose path equals the current bean's path; it is false when
                // there is no bean.
                holder.setRowSelected(getBean()?.path?.equals(item.path) ?: false)
            }
            is FileBrowserLargeListVH -> {
                holder.thumbnailFlag = false
                holder.updateDividerByPosition(items2.size - 1, position)
                holder.bindData(
                    context,
                    resolveId(item, position),
                    item,
                    isChoiceMode,
                    items,
                    thumbnailCache,
                    threadManager,
                    this
                )
                holder.setRootSelected(getBean()?.path?.equals(item.path) ?: false)
            }
            is FileBrowserGridViewHolder -> {
                holder.thumbnailEnabled = false
                holder.bindData(
                    context,
                    resolveId(item, position),
                    item,
                    isChoiceMode,
                    items,
                    thumbnailCache,
                    threadManager,
                    this
                )
            }
        }

        // Set in both branches because holders are recycled: a row that was dimmed during a drag
        // must return to full opacity.
        holder.itemView.let { itemView ->
            val dragFileList = DragUtils.dragFileList
            val dragTag =
                (dragFileList?.contains(item) == true) && DragUtils.isDragInProgress
            if (dragTag) {
                itemView.alpha = 0.3f
            } else {
                itemView.alpha = 1.0f
            }
        }

    }

    /**
     * Keys match getItemViewType: -1 is large list, 1 is list, 2 through 9 are grid, and anything
     * else, including 999, is a list row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -1 -> FileBrowserLargeListVH.create(parent, itemWidth)
            1 -> NormalListViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    NormalListViewHolder.getLayoutId(), parent, false
                ),
                itemWidth
            )
            in 2..9 -> FileBrowserGridViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    FileBrowserGridViewHolder.getLayoutId(), parent, false
                )
            )
            else -> NormalListViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    NormalListViewHolder.getLayoutId(), parent, false
                ),
                itemWidth
            )
        }
    }

    /**
     * Clears cached thumbnails and drops every pending message on the main handler.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        thumbnailCache.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The selection is copied into a new list, and the whole data set is redrawn inside
     * observeChanges.
     */
    fun replaceData(data: ArrayList<DFMMediaFile>, selectionArray: ArrayList<Int>) {
        FileLogger.infoWithTag(
            TAG,
            "setData"
        )
        items2.clear()
        items2.addAll(data)
        items = ArrayList(selectionArray)
        observeChanges { notifyDataSetChanged() }
    }

    fun setSortKey(key: String) {
        this.sortKey = key
    }

    /**
     * No notify is issued here, so visible rows keep their old holder type until they are next
     * rebound.
     */
    fun setViewType(viewType: Int) {
        this.viewType = viewType
        if (viewType == 2) {
            val activity = context as? Activity
            if (activity != null) {
                weixinGridWidth = GridConfig.getWeixinGridWidth(activity, 2)
                itemSpacing = GridConfig.getFileDocGridWidth(activity)
            }
        }
    }

    fun setSelectionArray(selectionArray: ArrayList<Int>) {
        // The selection is copied so that later changes to the caller's list do not alter the
        // adapter's state.
        items = ArrayList(selectionArray)
    }

    companion object {
        private const val TAG = "ValmeNiaAdapter"
    }
}
