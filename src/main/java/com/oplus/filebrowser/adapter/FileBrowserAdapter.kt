/*
 * Binds a list of BaseFileBean rows to RecyclerView holders, picking each holder from the bean's
 * fileWrapperViewType and falling back to snapshotMode. In a compact window, type 1 becomes -1 and
 * is shown as a large list row. updateSuggestItem adds or removes a suggestion row at index 0 from
 * a scan result, and onBindViewHolder fills that row later, in a post, from the scanResult field.
 * scrollToFile finds a bean by exact path, scrolls to it, sets highlightFilePath, refreshes the
 * row on the next frame and schedules pendingAction 3000 ms later; clearHighlight removes the
 * highlight and redraws the row. The adapter observes the lifecycle it is given, and on destroy it
 * resets the scroll flag, the highlight and the holder cache.
 */
package com.oplus.filebrowser.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.suggest.PhoneUseSuggestUtil
import app.ui.alias.AliasViewUpdater
import ads.AdBase
import ads.AdViewHolder
import com.velvatra.common.DimenResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FileBrowserListViewHolder
import com.oplus.filebrowser.FileBrowserActivity
import com.oplus.filebrowser.FilebrowserLayoutIds
import com.oplus.filebrowser.FilebrowserViewIds
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.filemanager.suggest.ScanResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import suggest.SuggestTipsViewHolder
import suggest.OnSuggestClickListener
import java.util.Locale

/**
 * 文件浏览列表适配器
 *
 */
class FileBrowserAdapter(content: Context, private val lifecycle: Lifecycle) :
    BaseFileListAdapter(content), LifecycleObserver {
    
    companion object

    var searchKey: String? = null
    /**
     * Read only when a suggestion row's posted bind runs; if it is null at that moment, the row is
     * left unbound.
     */
    var scanResult: ScanResult? = null
    var currentPath: String? = null

    /** 高亮的文件路径：滚动定位时设置，clearHighlight 时立即置空。 */
    var highlightFilePath: String? = null

    /** 是否正在执行滚动定位操作 */
    var isScrollingToFile = false

    /**
     * 滚动定位成功后延迟执行的回调。
     */
    var pendingAction: (() -> Unit)? = null
    /**
     * Gets the suggestion row's accept and ignore clicks together with the holder's position at
     * click time; while it is null, those clicks do nothing.
     */
    var suggestButtonListener: OnSuggestClickListener? = null
    /**
     * Passed to every BaseFileBrowserViewHolder.bindData call and emptied in onDestroy, so its
     * entries last as long as the adapter's lifecycle.
     */
    private val holderCache = HashMap<String, Any>()
    /**
     * Built from the same lifecycle as the adapter and handed to each file holder when it binds.
     */
    var threadManager = ThreadManager(lifecycle)

    /** The listed beans; this adapter holds only beans. */
    @Suppress("UNCHECKED_CAST")
    private val files: MutableList<BaseFileBean>
        get() = items2 as MutableList<BaseFileBean>

    /**
     * Read once from application resources at construction and passed to every
     * FileBrowserListViewHolder created in onCreateViewHolder.
     */
    private val radius = MyApplication.appContext.resources.getDimensionPixelSize(
        DimenResources.file_list_bg_radius
    )

    /**
     * One shared instance, so removeCallbacks in scrollToFile can cancel a run scheduled earlier.
     * It reads pendingAction when it runs, not when it is posted.
     */
    private val pendingRunnable = Runnable { pendingAction?.invoke() }

    init {
        // Registers the adapter so that onDestroy is called on ON_DESTROY.
        lifecycle.addObserver(this)
    }

    /**
     * 以路径（忽略大小写）的哈希值作为条目 key，路径为空时使用位置的哈希值。
     */
    override fun resolveId(item: Any, position: Int): Int? {
        // The cast throws ClassCastException for any item that is not a BaseFileBean. For example,
        // "/sdcard/A.txt" and "/sdcard/a.txt" get the same key, and a bean with an empty path at
        // position 3 gets key 3.
        item as BaseFileBean
        val p = item.path
        return if (p.isNullOrEmpty()) position.hashCode() else p.lowercase(Locale.getDefault()).hashCode()
    }

    /**
     * 刷新 adapter 中指定位置处的单个条目，刷新期间临时移除 ItemAnimator。
     */
    private fun refreshItem(adapterPosition: Int) {
        // Does nothing while no RecyclerView is attached.
        val rv = mRecyclerView ?: return
        val savedAnimator = rv.itemAnimator
        rv.itemAnimator = null
        notifyItemChanged(adapterPosition, 0)
        rv.itemAnimator = savedAnimator
    }

    /**
     * 滚动到目标位置并设置高亮路径，下一帧刷新该条目。
     */
    private fun scrollToPosition(filePath: String, position: Int) {
        // Set first so that a second scrollToFile arriving meanwhile is ignored; every branch
        // below clears it again.
        isScrollingToFile = true
        highlightFilePath = filePath
        val rv = mRecyclerView
        if (rv != null) {
            rv.stopScroll()
            rv.scrollToPosition(position)
            FileLogger.debugWithTag("FileBrowserAdapter", "scrollToFile, scrollToPosition, position=$position")
            // The post runs after the scroll has been laid out. The refresh is skipped if the
            // lifecycle has dropped below STARTED, so a stopped screen also skips it, not only a
            // destroyed one.
            rv.post {
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    FileLogger.warnWithTag("FileBrowserAdapter", "scrollToFile post: lifecycle destroyed, skip item refresh")
                    isScrollingToFile = false
                    return@post
                }
                refreshItem(position)
                isScrollingToFile = false
            }
        } else {
            FileLogger.warnWithTag("FileBrowserAdapter", "scrollToFile: RecyclerView is null, abort")
            isScrollingToFile = false
        }
    }

    /**
     * 在列表中查找文件并滚动定位到该文件。
     */
    fun scrollToFile(filepath: String) {
        FileLogger.debugWithTag("FileBrowserAdapter", "scrollToFile start, file=$filepath")
        // Only one scroll can be in flight; a request made during it is dropped, not queued.
        if (isScrollingToFile) {
            FileLogger.warnWithTag("FileBrowserAdapter", "scrollToFile: already scrolling, ignore this request")
            return
        }
        // Runs in the lifecycle's coroutine scope, so the lookup is cancelled once the lifecycle
        // is destroyed.
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            // The lookup runs on the main thread and needs an exact path match, unlike resolveId,
            // which ignores case. A path that is not in the list only logs, so no highlight is
            // set.
            val index = files.indexOfFirst { it.path == filepath }
            if (index < 0) {
                FileLogger.warnWithTag("FileBrowserAdapter", "scrollToFile failed, file not found in list: $filepath")
                return@launch
            }
            withContext(Dispatchers.Main) {
                scrollToPosition(filepath, index)
                // Removing the earlier callback first means repeated successful calls leave a
                // single pending run, 3000 ms after the latest one. A path that is not found
                // schedules nothing.
                mainHandler.removeCallbacks(pendingRunnable)
                mainHandler.postDelayed(pendingRunnable, 3000L)
                FileLogger.debugWithTag("FileBrowserAdapter", "scrollToFile success, position=$index")
            }
        }
    }

    /**
     * 清除高亮并刷新原高亮条目。
     */
    fun clearHighlight() {
        FileLogger.debugWithTag("FileBrowserAdapter", "clearHighlight highlightFilePath=$highlightFilePath")
        // With no highlight there is nothing to clear. The field is emptied before the coroutine
        // runs, so any bind in between already draws the row unhighlighted.
        val path = highlightFilePath ?: return
        highlightFilePath = null
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            // Looks up the captured path. If the file is no longer in the list, nothing is
            // refreshed.
            val index = files.indexOfFirst { it.path == path }
            if (index >= 0) {
                withContext(Dispatchers.Main) {
                    refreshItem(index)
                }
            }
        }
    }

    /**
     * 根据扫描结果在列表头部添加或移除建议条目。
     */
    fun updateSuggestItem(result: ScanResult?): MutableList<BaseFileBean> {
        // Type 109 is the suggestion row, and only index 0 is checked. For example, [A, B] with a
        // non-null result becomes [suggest, A, B], and calling it again changes nothing. No notify
        // call is made here.
        if (result == null) {
            if (files.isNotEmpty() && files.first().fileWrapperViewType == 109) {
                files.removeAt(0)
            }
        } else {
            if (files.isEmpty() || files.first().fileWrapperViewType != 109) {
                val suggestBean = BaseFileBean()
                suggestBean.fileWrapperViewType = 109
                files.add(0, suggestBean)
            }
        }
        return files
    }

    override fun onChoiceModeChanged(enable: Boolean) {
        // The choice-mode animation runs only when snapshotMode is 1.
        if (snapshotMode == 1) {
            markChoiceAnimator(enable)
        }
    }

    override fun observeChanges(block: () -> Unit) {
        // The block runs at once, on the calling thread.
        block()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound while the adapter's context is destroyed, so the holder keeps whatever
        // it showed before.
        if (adapterContext.isContextDestroyed()) {
            FileLogger.debugWithTag("FileBrowserAdapter", "onBindViewHolder: Activity is Destroyed!")
            return
        }
        // Positions outside files bind nothing.
        if (position in 0 until files.size) {
            if (holder is SuggestTipsViewHolder) {
                // The suggestion bind is posted, so it uses scanResult as it stands when the post
                // runs, not when the bind was requested.
                mRecyclerView?.post {
                    val result = scanResult
                    if (result != null) {
                        holder.bind(
                            adapterContext,
                            result,
                            object : SuggestTipsViewHolder.PositiveListener {
                                override fun onSelected(localScanEnum: LocalScanEnum) {
                                    // The position is read when the click happens, so it follows
                                    // any later insertions or removals.
                                    suggestButtonListener?.onDealClick(
                                        holder.getAdapterPosition(),
                                        localScanEnum
                                    )
                                }
                            },
                            object : SuggestTipsViewHolder.NegativeListener {
                                override fun onSelected(localScanEnum: LocalScanEnum) {
                                    suggestButtonListener?.onIgnoreClick(holder.getAdapterPosition(), localScanEnum)
                                }
                            },
                        )
                        with(PhoneUseSuggestUtil) { holder.getTipsView().applyItemMargins(false, false) }
                    }
                }
                // Returns here so the suggestion row skips the alpha, selection, drop-tag and drag
                // steps below.
                return
            } else if (AdBase.shouldShowAd() &&
                files[position].fileWrapperViewType == 105 && holder is AdViewHolder
            ) {
                (adapterContext as? FileBrowserActivity)?.getPhotoAdController()?.let {
                    val layout = it.createLayout("FileBrowserAdapter")
                    layout?.let { holder.bindLayout(layout = it) }
                }
                return
            }

            // 条目 Alpha 为 0 时恢复为完全不透明
            if (holder.itemView.alpha == 0f) {
                holder.itemView.alpha = 1f
            }

            val b = files[position]
            if (holder is BaseFileBrowserViewHolder) {
                val path = highlightFilePath
                // The highlight is shown through isSelected. For a holder that is also one of the
                // list types checked below, isSelected may be set again from getBean().
                holder.isSelected = !path.isNullOrEmpty() && path == b.path
                holder.bindData(
                    adapterContext,
                    resolveId(b, position),
                    b,
                    choiceMode,
                    items,
                    holderCache,
                    threadManager,
                    this
                )
            } else if (holder is LabelViewHolder) {
                // Label rows get the selection key -2.
                holder.selectionKey = -2
                when (b.fileWrapperViewType) {
                    // Type 101 formats the label resource with the count as its argument, while
                    // 103 appends the count after a space; for example, a label "Images" with
                    // count 5 gives "Images 5". A missing label gives empty text.
                    101 -> {
                        holder.labelView?.text = b.fileWrapperLabelValue?.let {
                            adapterContext.getString(it, b.fileWrapperTypeNum)
                        } ?: ""
                    }

                    103 -> {
                        holder.labelView?.text = b.fileWrapperLabelValue?.let {
                            "${adapterContext.getString(it)} ${b.fileWrapperTypeNum}"
                        } ?: ""
                    }
                }
            }

            if (holder is FileBrowserListViewHolder) {
                // The row counts as selected when its path equals the path of getBean().
                val selectedPath = getBean()?.path
                holder.isSelected = selectedPath != null && selectedPath == b.path
            } else if (holder is FileBrowserLargeListVH) {
                val selectedPath = getBean()?.path
                holder.setRootSelected(selectedPath != null && selectedPath == b.path)
            }

            if (b.isSelected) {
                // isSelected is the folder flag: folders that are themselves being dragged refuse
                // drops, other folders accept them.
                val dropTagValue = if (DragUtils.dragFileList?.contains(b) == true) {
                    DropTag(1006, DropTag.Type.ITEM_VIEW_NOTRESPONSE)
                } else {
                    DropTag(1006, DropTag.Type.ITEM_VIEW_FOLDER)
                }
                dropTagValue.label = b.path
                holder.itemView.tag = dropTagValue
            } else {
                holder.itemView.tag = null
            }

            // Holders are recycled, so alpha is set in both branches: 0.3 for a bean being dragged
            // during an active drag, and 1.0 otherwise.
            holder.itemView?.let { view ->
                if (DragUtils.dragFileList?.contains(b) == true && DragUtils.isDragInProgress) {
                    view.alpha = 0.3f
                } else {
                    view.alpha = 1.0f
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // While files is empty, view types come from backupList. A missing view type falls back
        // to snapshotMode.
        val viewType = if (files.size == 0 && position in backupList.indices) {
            (backupList[position] as? BaseFileBean)?.fileWrapperViewType ?: snapshotMode
        } else {
            if (position in files.indices) {
                files[position].fileWrapperViewType ?: snapshotMode
            } else {
                snapshotMode
            }
        }
        // For example, type 1 in a compact window returns -1, which onCreateViewHolder turns into
        // FileBrowserLargeListVH; in a wider window it stays 1 and falls to the default list
        // holder.
        return if (viewType == 1 && WindowUtils.isCompactWindow(adapterContext)) {
            //手机模式
            -1
        } else {
            viewType
        }
    }

    override fun getItemId(position: Int): Long {
        // A null key from getItemKey becomes NO_ID.
        return getItemKey(position)?.toLong() ?: RecyclerView.NO_ID
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 101 and 103 share the label layout. Any type not listed, including 1, gets a
        // FileBrowserListViewHolder.
        return when (viewType) {
            103,
            101 -> {
                LabelViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FilebrowserLayoutIds.filebrowser_lable_item, parent, false)
                )
            }

            2 -> {
                FileBrowserGridViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        FileBrowserGridViewHolder.getLayoutResId(),
                        parent, false
                    )
                )
            }
            105 -> {
                AdViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        LayoutResources.item_main_ad,
                        parent, false
                    )
                )
            }
            109 -> {
                SuggestTipsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(LayoutResources.phone_suggest, parent, false)
                ).apply {
                    // The tag marks the view as a suggestion row. onBindViewHolder may later
                    // overwrite it with a drop tag or null only if it falls through, which the
                    // early return for SuggestTipsViewHolder prevents.
                    itemView.tag = 109
                }
            }

            -1 -> {
                //手机模式
                FileBrowserLargeListVH.create(parent)
            }

            else -> {
                FileBrowserListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FileBrowserListViewHolder.layoutRes, parent, false),
                    radius
                ).apply {
                    setTextListener(object : FileBrowserListViewHolder.OnTextBindListener {
                        /**
                         * 文件名文本绑定完成回调；按别名更新显示。
                         */
                        override fun onBindText(snippet: TextViewSnippet?, text: String?) {
                            if (snippet != null && text != null) {
                                // If no AliasViewUpdater can be injected, the bound name is left
                                // as it is.
                                Injector.injectFactory<AliasViewUpdater>()?.updateViewByAlias(snippet, text)
                            }
                        }
                    })
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Resets the scroll flag and the highlight so that no in-flight scroll state is left
        // behind, cancels the base class's pending update, and empties the holder cache.
        isScrollingToFile = false
        highlightFilePath = null
        super.cancelPendingUpdate()
        holderCache.clear()
    }

    class LabelViewHolder(itemView: View) : BaseSelectionViewHolder(itemView, false) {
        /**
         * This is null when the inflated layout has no view with that id; the bind step then sets
         * no text.
         */
        val labelView: TextView? = itemView.findViewById(FilebrowserViewIds.label_view)
    }

}
