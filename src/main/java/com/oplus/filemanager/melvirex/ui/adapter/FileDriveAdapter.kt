/*
 * Binds paged DriveItem rows to list, large-list or grid holders and turns paging load states into
 * refresh requests. Each CombinedLoadStates update is stored in loadStates, which hasLoadingState
 * and hasErrorState read. When paging reaches an end, or refresh or append fails, the listener
 * goes through triggerDataLoad, onDataLoad and dataLoadTask to requestRefresh, which passes true
 * to callback. The view type comes from currentLayoutType, with type 1 switched to
 * ITEM_TYPE_LIST_LARGE in a compact window, and onCreateViewHolder maps it back to a holder.
 */
package com.oplus.filemanager.melvirex.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import app.melvirex.diff.DriveItemDiffCallback
import app.grid.GridConfig
import pelnoto.PelnoToRemoteMediator
import cloud.prilaria.ui.BaseFileViewHolder
import cloud.prilaria.ui.CloudDocumentGridHolder
import cloud.prilaria.ui.CloudDocumentLargeListHolder
import cloud.prilaria.ui.CloudDocumentListHolder
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.isContextDestroyed
import com.oplus.filemanager.melvirex.ui.DriveItem
import java.util.function.Consumer

/**
 * 文件列表适配器
 *
 * 文件列表界面的适配器, 支持不同的列表样式和分页加载状态
 */
class FileDriveAdapter(
    context: Activity,
    lifecycle: Lifecycle,
    private val callback: Consumer<Boolean?>
) : DocumentDownloadDispatcher(context, DriveItemDiffCallback), LifecycleObserver {

    // 缓存对象
    private val sharedCache: HashMap<String, Any> = HashMap()

    // Executors
    private val threadManager = ThreadManager(lifecycle)

    // 数据加载
    private val dataLoadTask = Runnable { requestRefresh(this) }

    // 加载状态监听
    private val loadStateListener: (CombinedLoadStates) -> Unit = { state: CombinedLoadStates ->
        setLoadStates(state)
        val append = state.append
        val prepend = state.mediator?.prepend ?: state.source.prepend
        val refresh = state.refresh
        FileLogger.debugWithTag(TAG, "loadState prepend:$prepend, refresh:$refresh, append:$append, this = $this")
        // 到达分页末尾或加载出错时通知数据加载
        if (append.endOfPaginationReached || prepend.endOfPaginationReached) {
            // This runs on every matching state update, not just once, so callback can get true
            // many times as states change. Prepend is read from the mediator when one exists, else
            // from the source.
            triggerDataLoad(this)
        } else if (refresh is LoadState.Error || append is LoadState.Error) {
            // A failed refresh or append leads to the same refresh request as reaching an end;
            // prepend errors are not checked.
            triggerDataLoad(this)
        }
    }

    // 布局Inflater
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    // 网格样式参数
    private val spanCount = GridConfig.getWeixinGridWidth(context, 2)

    private val itemSpacing = GridConfig.getFileDocGridWidth(context)

    // 加载状态
    private var loadStates: CombinedLoadStates? = null

    /**
     * Registering as observer here is what lets onDestroy run on ON_DESTROY. The listener is added
     * at once, so every later state reaches loadStates.
     */
    init {
        lifecycle.addObserver(this)
        addLoadStateListener(loadStateListener)
    }

    /** 获取全部Items */
    fun mergeItems(): List<DriveItem> {
        // The paging snapshot holds every row of the list, a placeholder where its page is not
        // loaded yet: a loaded row replaces the row shown at its place (a renamed one too), a
        // placeholder keeps the row shown there and asks for its page (so it is read again), and
        // rows past its end (deleted ones) go. For example, current [A, B, C] and snapshot
        // [null, B'] give [A, B'].
        val result = ArrayList<DriveItem>()
        // A placeholder with no shown row at its index adds nothing, e.g. current [A] and snapshot
        // [null, null] give [A].
        pagingSnapshot.forEachIndexed { index, item ->
            (item ?: currentItems.getOrNull(index)?.also { getItem(index) })?.let { result.add(it) }
        }
        return result
    }

    override fun onRefreshStateChanged(isRefresh: Boolean) {
        // Only layout type 1 shows the refresh indicator; other layouts ignore refresh changes.
        if (currentLayoutType != 1) return
        showRefreshing(isRefresh)
    }

    override fun getItemViewType(position: Int): Int {
        val type = currentLayoutType
        // Type 1 becomes ITEM_TYPE_LIST_LARGE (-1) in a compact window, so layout 1 in a small
        // window builds a CloudDocumentLargeListHolder. Any other type, 2 included, is returned
        // unchanged.
        if (1 == type) {
            if (WindowUtils.isCompactWindow(activity)) { // 小窗口大图模式
                return ITEM_TYPE_LIST_LARGE
            }
        }
        return type
    }

    /** 获取key  */
    fun getItemKey(item: DriveItem, position: Int): Int {
        // The key depends only on the item's hashCode, not on position, so an item keeps its key
        // when moved, and items with equal hashes share one.
        return item.hashCode()
    }

    override fun computeKey(item: Any?, position: Int): Int {
        // item must be a non-null DriveItem; the cast throws for null or any other type.
        return getItemKey(item as DriveItem, position)
    }

    /** 刷新数据  */
    fun notifyDataChanged() {
        // The full rebind is queued through post rather than run inline.
        post {
            FileLogger.debugWithTag(TAG, "notifyDataSetChanged")
            notifyDataSetChanged()
        }
    }

    /** 当前是否有Loading状态  */
    fun hasLoadingState(): Boolean {
        return loadStates?.run {
            // The inner return leaves the method with the checker's answer, so the false after ?:
            // is used only before any load state has arrived. Only a server-busy error on append
            // or refresh counts.
            return PelnoToRemoteMediator.LoadStateChecker.isServerBusyError(append) ||
                    PelnoToRemoteMediator.LoadStateChecker.isServerBusyError(refresh)
        } ?: false
    }

    /** 当前是否有错误状态  */
    fun hasErrorState(): Boolean {
        val state = loadStates ?: return false
        // Only a network error on append or refresh counts, and with no stored state the answer is
        // false.
        return PelnoToRemoteMediator.LoadStateChecker.isNetworkError(state.append) ||
                PelnoToRemoteMediator.LoadStateChecker.isNetworkError(state.refresh)
    }

    /**
     * Nothing is bound when the activity is gone, the position is out of range, or getItem returns
     * null for an unloaded row. The holder then keeps its previous content, and holders of other
     * kinds are never bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 判断 Activity 状态
        if (activity.isContextDestroyed()) {
            FileLogger.errorWithTag(TAG, "onBindVH: activity is destroy")
            return
        }
        // 检查位置是否越界
        if (position in 0 until itemCount) {
            // 获取数据项
            val item = getItem(position) ?: return
            // 获取holder类型并绑定数据
            if (holder is BaseFileViewHolder) {
                // 绑定基础文件视图
                val holderId = getItemKey(item, position)
                // This check runs first, so it wins for any holder that would match both branches.
                holder.bindWithSelection(
                    activity, holderId, item, isSelectionMode,
                    selectedKeys, this
                )
            } else if (holder is CloudDocumentLargeListHolder) {
                // 绑定大图文件视图
                val holderId = getItemKey(item, position)
                // The same sharedCache map goes to every large-list holder, so what one row stores
                // stays visible to the others for the adapter's life.
                holder.bindData(
                    activity,
                    holderId,
                    item,
                    isSelectionMode,
                    selectedKeys,
                    sharedCache,
                    threadManager,
                    this
                )
            }
        } else {
            FileLogger.errorWithTag(TAG, "position is error, return")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // -1 only comes from getItemViewType's compact-window case.
            ITEM_TYPE_LIST_LARGE -> CloudDocumentLargeListHolder.createHolder(parent)
            1 -> {
                val view: View = layoutInflater.inflate(
                    CloudDocumentListHolder.layoutRes,
                    parent, false
                )
                CloudDocumentListHolder(view)
            }
            2 -> {
                val view: View = layoutInflater.inflate(
                    CloudDocumentGridHolder.layoutRes,
                    parent, false
                )
                CloudDocumentGridHolder(view)
            }
            else -> {
                // Any unknown type falls back to the plain list holder, the same as type 1.
                val view: View = layoutInflater.inflate(
                    CloudDocumentListHolder.layoutRes,
                    parent, false
                )
                CloudDocumentListHolder(view)
            }
        }
    }

    /** 数据加载 */
    fun onDataLoad() {
        FileLogger.debugWithTag(TAG, "onDataLoad")
        // The task runs on the calling thread, so callback is invoked synchronously from inside
        // the load-state listener.
        dataLoadTask.run()
    }

    /** 设置加载状态 */
    fun setLoadStates(states: CombinedLoadStates) {
        loadStates = states
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Drops every pending callback and message on handler, then detaches the listener so later
        // load states no longer reach callback.
        handler.removeCallbacksAndMessages(null)
        removeLoadStateListener(loadStateListener)
    }

    companion object {
        private const val TAG = "FileDriveAdapter"

        /** 大图视图类型 */
        const val ITEM_TYPE_LIST_LARGE = -1

        /** 请求刷新 */
        @JvmStatic
        fun requestRefresh(adapter: FileDriveAdapter) {
            // Only true is passed from here, though callback's type also admits null.
            adapter.callback.accept(true)
        }

        /** 数据加载 */
        @JvmStatic
        fun triggerDataLoad(adapter: FileDriveAdapter) {
            adapter.onDataLoad()
        }
    }
}
