/*
 * Feeds media file entries to a RecyclerView in list, large-list or grid layouts, with optional ad
 * rows and one trailing find-more row. updateData replaces the entries and selected keys on the
 * base adapter and redraws. getItemCount and getItemViewType then decide which row is the footer
 * and which layout each entry gets, onCreateViewHolder builds the matching holder and
 * onBindViewHolder fills it. Entry holders share the adapter's key map and thread manager, and the
 * adapter observes the lifecycle so queued handler work is dropped on destroy.
 */
package com.oplus.filemanager.category.apk.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import ads.AdBase
import ads.AdViewHolder
import app.base.BaseFileBean
import app.feature.gate.FeatureGate
import app.loader.ExposureInfo
import com.velvatra.common.DimenResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.NormalListViewHolder
import com.oplus.filemanager.category.apk.ApkLayouts
import com.oplus.filemanager.category.apk.ApkViewIds
import data.MediaFileWrapper
import touch.TouchHelper
import java.util.Locale

class WelmeMexAdapter(
    content: Context,
    private val showFooter: Boolean,
    private var mShowApkMode: Boolean,
    lifecycle: Lifecycle,
    private val mIAdBase: AdBase?,
) : BaseSelectionRecycleAdapter(content), LifecycleObserver {
    /**
     * Query text handed to the ad layout when an ad row is bound; a null query is replaced before
     * the call.
     */
    private var mQueryStr: String? = null
    private var mSortKey: String? = null
    /**
     * Created from the adapter's lifecycle and passed to each entry holder on bind.
     */
    private val mThreadManager = ThreadManager(lifecycle)
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * One map shared by all entry holders across binds; the adapter only passes it on.
     */
    private val mDataMap = HashMap<Any, Any?>()
    /**
     * Layout mode for entries that carry no view type of their own; it starts as list and changes
     * only through setViewMode.
     */
    private var showType = VIEW_TYPE_LIST

    /**
     * When set, each bound row gets a touch listener built from it.
     */
    private var mPickerClickListener: ExposureInfo? = null

    /** The entries and the selected keys, on the base adapter's lists. */
    @Suppress("UNCHECKED_CAST")
    private var mItems2: MutableList<MediaFileWrapper>
        get() = items2 as MutableList<MediaFileWrapper>
        set(value) { items2 = value as MutableList<Any> }
    private var mItems: List<Any?>
        get() = items
        set(value) { items = value }

    init {
        // Registering here is what makes onDestroy run when the owner is destroyed.
        lifecycle.addObserver(this)
    }


    fun updateData(
        data: List<BaseFileBean>,
        selectionArray: ArrayList<Int>,
    ) {
        // Entries go to the base adapter's items2 and the selected keys to items, and then every
        // row is redrawn because no diff is computed.
        setItems2(data)
        mItems = selectionArray
        notifyDataSetChanged()
    }

    /** Whether the row after the entries (the find-more footer) is shown. */
    fun setShowFooter(show: Boolean) {
        // This flag only drives the extra row in getItemCount; the footer's click still uses the
        // constructor's showFooter.
        mShowApkMode = show
    }

    fun setSortKey(key: String) {
        mSortKey = key
    }

    fun setQueryText(query: String?) {
        mQueryStr = query
    }

    override fun onChoiceModeChanged(mMultiChoice: Boolean) {
        // The check uses the layout mode, not the row type, so rows turned into large-list rows by
        // a compact window still get the call.
        if (showType == VIEW_TYPE_LIST) {
            markChoiceAnimator(mMultiChoice)
        }
    }

    override fun getItemCount(): Int {
        val size = super.getItemCount()
        // One extra row for the footer when there is any data
        return if (mShowApkMode) {
            // For example, three entries give four rows, but zero entries give zero rows, so an
            // empty list shows no footer.
            if (size == 0) 0 else size + 1
        } else size
    }

    override fun getItemId(position: Int): Long {
        // Positions with no key report -1.
        return getItemKey(position)?.toLong() ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the entry count is the footer; with three entries, position 3 is
        // the footer.
        if (position >= mItems2.size) return VIEW_TYPE_FOOTER
        var type: Int = if (position >= 0 && position < mItems2.size) {
            // An entry's own view type, such as an ad, wins over the layout mode.
            mItems2[position].fileWrapperViewType ?: showType
        } else {
            showType
        }
        // Compact windows swap plain list rows for large-list rows, while grid, ad and footer
        // types stay the same.
        if (VIEW_TYPE_LIST == type && WindowUtils.isCompactWindow(context)) {
            type = VIEW_TYPE_LARGE_LIST
        }
        return type
    }

    override fun resolveId(item: Any, position: Int): Int? {
        // The cast throws for any item that is not a MediaFileWrapper.
        item as MediaFileWrapper
        val path = item.path
        if (!path.isNullOrEmpty()) {
            // Lowercasing with the default locale gives paths that differ only in case, like
            // /a/B.apk and /a/b.apk, the same key, and different paths with equal hash codes also
            // share a key.
            val lowerPath = path.lowercase(Locale.getDefault())
            return lowerPath.hashCode()
        }
        // Entries with a null or empty path fall back to their id.
        return item.id
    }

    fun setViewMode(viewMode: Int) {
        showType = viewMode
    }

    fun setPickerClickListener(onPickerRecyclerItemClickListener: ExposureInfo) {
        mPickerClickListener = onPickerRecyclerItemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position in 0..<itemCount) {
            // The footer is handled first because its position lies past the entries, so indexing
            // mItems2 below would go out of range.
            if (holder is FondMoreViewHolder) {
                holder.bindData(showFooter)
                return
            }
            // Ad rows are filled only while ads are enabled; otherwise an ad-typed row gets no
            // content here and only the alpha and touch steps apply.
            if (AdBase.shouldShowAd()) {
                val viewType = mItems2[position].fileWrapperViewType
                if (viewType != null && viewType == VIEW_TYPE_AD && holder is AdViewHolder) {
                    // If there is no ad source or it returns no layout, the holder is left
                    // unchanged.
                    mIAdBase?.createLayout(mQueryStr ?: "")?.let { holder.bindLayout(it) }
                    return
                }
            }
            val apkWrapper: BaseFileBean = mItems2[position]!!
            if (holder is BaseFileBrowserViewHolder) {
                val itemKey = getItemKey(position)
                holder.bindData(context, itemKey, apkWrapper, isChoiceMode, mItems, mDataMap, mThreadManager, this)
                if (holder is FileBrowserLargeListVH) {
                    // Divider placement is decided by comparing this position with the last entry
                    // index.
                    holder.updateDividerByPosition(mItems2.size - 1, position)
                    val dataBean = getBean()
                    // The row is highlighted when its path equals the path of the bean from
                    // getBean; a null bean or a null path highlights nothing.
                    holder.setRootSelected(
                        dataBean != null && dataBean.path != null && dataBean.path == apkWrapper.path
                    )
                }
            } else if (holder is NormalListViewHolder) {
                val itemKey = getItemKey(position)
                holder.updateDividerByPosition(mItems2.size - 1, position)
                holder.bindData(context, itemKey, apkWrapper, isChoiceMode, mItems, mDataMap, mThreadManager, this)
                val dataBean1 = getBean()
                holder.setRowSelected(
                    dataBean1 != null && dataBean1.path != null && dataBean1.path == apkWrapper.path
                )
            }
            val itemView = holder.itemView
            val list = DragUtils.dragFileList
            if (itemView != null) {
                if (list != null && list.contains(apkWrapper) && DragUtils.isDragInProgress) {
                    // Rows being dragged are dimmed, and the else branch restores full alpha
                    // because holders are reused across positions.
                    itemView.alpha = 0.3f
                } else {
                    itemView.alpha = 1.0f
                }
            }
            // The listener is attached in a later main-thread pass, after this bind returns, and
            // only when a picker listener has been set.
            itemView?.post {
                mPickerClickListener?.let {
                    TouchHelper.attachTouchListener(holder, it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any other type, including VIEW_TYPE_LIST, gets the normal list holder.
        when(viewType) {
            VIEW_TYPE_LARGE_LIST -> {
                return FileBrowserLargeListVH.create(parent)
            }
            VIEW_TYPE_GRID -> {
                return FileBrowserGridViewHolder(
                    LayoutInflater.from(parent.context).inflate(FileBrowserGridViewHolder.layoutId, parent, false)
                )
            }
            VIEW_TYPE_AD -> {
                return AdViewHolder(
                    LayoutInflater.from(parent.context).inflate(LayoutResources.item_main_ad,parent,false)
                )
            }
            VIEW_TYPE_FOOTER -> {
                return FondMoreViewHolder(
                    LayoutInflater.from(parent.context).inflate(ApkLayouts.category_apk_footer_view,parent,false)
                )
            }
            else -> {
                return NormalListViewHolder(
                    LayoutInflater.from(parent.context).inflate(NormalListViewHolder.layoutId, parent, false)
                )
            }
        }
    }

    /**
     * The holder for the footer row that carries the find-more text.
     */
    class FondMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mMoreTv: TextView = itemView.findViewById(ApkViewIds.head_tv_find_more_apps)

        fun bindData(showFooter: Boolean) {
            // The 20dp top and bottom padding is set again on every bind.
            val padding = itemView.context.resources.getDimensionPixelSize(DimenResources.dimen_20dp)
            itemView.setPadding(0, padding, 0, padding)
            // Each click resolves the feature gate again and passes showFooter to it, so the click
            // does nothing when no gate resolves.
            mMoreTv.setOnClickListener { view ->
                // 查找更多应用
                val injector: FeatureGate? = LazyResolver.injectFactory<FeatureGate>()
                injector?.setEnabled(view.context, showFooter)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // This drops every queued callback and message on the handler so none runs after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * These are the view type ids; the footer and ad values sit apart from the layout modes so
         * getItemViewType can return any of them without overlap.
         */
        private const val VIEW_TYPE_LARGE_LIST = -1
        private const val VIEW_TYPE_LIST = 1
        private const val VIEW_TYPE_GRID = 2
        private const val VIEW_TYPE_FOOTER = 104
        private const val VIEW_TYPE_AD = 105
    }
}
