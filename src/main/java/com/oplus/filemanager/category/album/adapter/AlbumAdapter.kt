/*
 * Shows MediaStoreFileWrapper items in a RecyclerView as a grid, a list or a compact large list,
 * with a footer row. setData stores the items and the selection, refreshes the footer helper and
 * rebinds everything. getItemViewType picks a type from each item or from getLayoutType(),
 * onCreateViewHolder builds the matching holder and bindItemHolder fills it. Holders share the
 * thumbnail cache, the thread manager and the grid size. The adapter observes the page lifecycle
 * and clears its main-thread handler on destroy.
 */
package com.oplus.filemanager.category.album.adapter

import app.base.BaseFileBean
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
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.viewholder.BaseNormalViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FooterViewHolder
import com.velvatra.common.viewholder.GridItemViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import data.MediaStoreFileWrapper
import app.grid.GridConfig
import app.loader.ExposureInfo
import app.res2.LayoutIds
import app.ui.GridAdapter
import app.ui.SelectionFooterHelper
import java.util.Locale

/**
 * 媒体库的通用适配器
 *
 * @param context    上下文
 * @param lifecycle  绑定页面的生命周期
 */
open class AlbumAdapter(
    context: Context,
    lifecycle: Lifecycle,
) : BaseSelectionRecycleAdapter(context), LifecycleObserver, GridAdapter {

    /** 选择器页面的条目点击监听 */
    var pickerClickListener: ExposureInfo? = null
        private set

    /**
     * Built from the page lifecycle and handed to every holder in bindData.
     */
    val threadManager = ThreadManager(lifecycle)

    /**
     * Thumbnail size given to each GridItemViewHolder before binding. It is set by updateGridSize,
     * or by setLayoutType for layout type 2 when the context is an Activity.
     */
    var gridSize = 0

    // 布局类型：1 列表，2 网格
    private var viewMode = 2

    /**
     * Holds the footer index and visibility that getAnimatedPosition and isFooterVisible report;
     * setData refreshes it with each new item list.
     */
    val loadMoreHelper = SelectionFooterHelper(this)

    protected val mainHandler = Handler(Looper.getMainLooper())

    /**
     * One cache shared by all holders through bindData; it lives as long as the adapter.
     */
    val thumbnailCache = HashMap<Any, Any>()

    /**
     * Read once at construction and passed to the list and large-list holders.
     */
    val bgRadius = MyApplication.getContext().resources.getDimensionPixelSize(
        com.velvatra.common.R.dimen.file_list_bg_radius
    )

    /**
     * Refreshed on every setData call.
     */
    var isRtl: Boolean = false

    init {
        // Registering here is what makes onDestroy run on ON_DESTROY.
        lifecycle.addObserver(this)
    }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        // Only layout type 1 animates the choice-mode change.
        if (getLayoutType() == 1) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    override fun needsOffset(position: Int): Boolean {
        // Only view type 104, which onCreateViewHolder builds as a FooterViewHolder, needs an
        // offset.
        return getItemViewType(position) == 104
    }

    override fun getAnimatedPosition(): Int = loadMoreHelper.footerIndex

    override fun isFooterVisible(): Boolean = loadMoreHelper.footerShown

    override fun getItemCount(): Int {
        // When getLayoutType() is not 2 and the last item has view type 104, that item is left out
        // of the count: 10 items ending in one give 9. In layout type 2, every item counts.
        if (!isListMode() && getItems2().size > 0) {
            if ((getItems2().last() as BaseFileBean).fileWrapperViewType == 104) {
                return getItems2().size - 1
            }
        }
        return getItems2().size
    }

    override fun getItemId(position: Int): Long {

        // A null key from getItemKey becomes -1.
        return getItemKey(position)?.toLong() ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < getItems2().size) {
            // An item with no view type of its own follows the layout: type 1 becomes -1 in a
            // compact window, otherwise the layout type is used as is. An item with its own type,
            // such as 104, keeps it. Positions past the items go to the base class.
            if ((getItems2()[position] as BaseFileBean).fileWrapperViewType == null) {
                // 列表布局在紧凑窗口下使用大列表样式
                if (getLayoutType() == 1
                    && WindowUtils.isCompactWindow(getContext())
                ) {
                    -1
                } else {
                    getLayoutType()
                }
            } else {
                (getItems2()[position] as BaseFileBean).fileWrapperViewType ?: 0
            }
        } else {
            super.getItemViewType(position)
        }
    }

    open fun computeStableKey(item: MediaStoreFileWrapper, position: Int): Int? {
        val path = item.path
        if (!path.isNullOrEmpty()) {
            // The path is lowercased with the default locale before hashing, so two paths that
            // differ only in letter case share a key.
            return path.lowercase(Locale.getDefault()).hashCode()
        }
        // Without a path, the media id is the key, and it may be null.
        return item.mediaId
    }

    override fun getFooterLabel(count: Int): String {
        // count both picks the plural form and fills the number in the string.
        val des = MyApplication.getAppContext().resources.getQuantityString(
            com.velvatra.common.R.plurals.scan_pic_grid_num_des,
            count,
            count
        )
        return FileManagerUtils.formatMessage(des, 3)
    }

    override fun isListMode(): Boolean = getLayoutType() == 2

    open fun getLayoutType(): Int = viewMode

    override fun resolveId(item: Any, position: Int): Int? {

        // The item must be a MediaStoreFileWrapper; the cast throws ClassCastException otherwise.
        return computeStableKey(item as MediaStoreFileWrapper, position)
    }

    open fun bindItemHolder(holder: BaseNormalViewHolder, position: Int) {
        // Negative positions and positions past the items bind nothing.
        if (position < 0) {
            return
        }
        if (position < this.getItems2().size) {
            if (holder is GridItemViewHolder) {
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
                    // The row is marked only when getBean() has the same path as this item; no
                    // bean or a null path leaves it unmarked.
                    holder.setRowSelected(getBean()?.path?.let { it == item.path } ?: false)
                }

                is FileBrowserLargeListVH -> {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                    holder.setRootSelected(getBean()?.path?.let { it == item.path } ?: false)
                }
            }
            // 在拖拽过程中的item,alpha值设为0.3；当拖拽退出时，重置本次过程中的item的alpha值为1
            val itemView = holder.itemView
            // Alpha is set both ways because holders are recycled: a view dimmed for a dragged
            // item would otherwise stay at 0.3 when it is rebound to another item.
            if (itemView != null) {
                val dragList = DragUtils.dragFileList
                if (dragList != null && dragList.contains(item)
                    && DragUtils.isDragInProgress
                ) {
                    itemView.alpha = 0.3f
                } else {
                    itemView.alpha = 1.0f
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as BaseNormalViewHolder, position)

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Passing null drops every pending callback and message, so nothing posted to this handler
        // runs after the page is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNormalViewHolder {
        // Types match getItemViewType: -1 large list, 1 list, 2 grid, 104 footer; any other type
        // gets a grid holder.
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
                GridItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(GridItemViewHolder.layoutId, parent, false)
                ).apply {
                    updateThumbState(true, 0)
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
                GridItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(GridItemViewHolder.layoutId, parent, false)
                ).apply {
                    updateThumbState(true)
                    updateThumbState(true, 0)
                }
            }
        }
    }

    fun setData(
        data: ArrayList<MediaStoreFileWrapper>,
        selectionArray: ArrayList<Int>
    ) {
        // Order matters: the footer helper reads the new items, and notifyDataSetChanged comes
        // last so every row rebinds after all state is set.
        setItems2(data)
        setItems(selectionArray)
        this.loadMoreHelper.updateFooter(getItems2() as List<BaseFileBean>)
        isRtl = FileManagerUtils.isRtl()
        Logger2.d("AlbumAdapter", "setData")
        notifyDataSetChanged()
    }

    fun updateGridSize(gridSize: Int) {
        this.gridSize = gridSize
    }

    open fun setLayoutType(layoutType: Int) {
        viewMode = layoutType
        // Only layout type 2 recomputes gridSize, and only when the context is an Activity.
        // Nothing is notified here, so bound rows keep their old size until they rebind.
        if (layoutType == 2) {
            (getContext() as? Activity)?.let {
                gridSize = GridConfig.getRecentGridWidth(it, 2, false)
            }
        }
    }

    fun setOnPickerRecyclerItemClickListener(onPickerRecyclerItemClickListener: ExposureInfo) {
        // Stored here; PickerAlbumAdapter attaches it to each holder it binds.
        pickerClickListener = onPickerRecyclerItemClickListener
    }
}
