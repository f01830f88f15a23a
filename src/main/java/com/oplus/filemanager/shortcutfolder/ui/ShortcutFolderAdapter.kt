/*
 * RecyclerView adapter for the shortcut folder's file list, built on BaseFileListAdapter.
 * getItemViewType picks a layout for each item from its fileWrapperViewType, falling back to
 * snapshotMode, and switches list items to the large-list type in compact windows.
 * onCreateViewHolder maps those types to grid, large-list or list holders. onBindViewHolder binds
 * file data, highlights the item whose path matches getBean(), and sets drag tags and alpha. The
 * adapter observes the given lifecycle, and on ON_DESTROY it cancels pending updates and clears
 * the holder cache that every bind shares.
 */
package com.oplus.filemanager.shortcutfolder.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.ui.alias.AliasViewUpdater
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FileBrowserListViewHolder
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.base.BaseFileListAdapter
import app.base.BaseFileBean
import java.util.Locale

class ShortcutFolderAdapter(content: Context, lifecycle: Lifecycle) :
    BaseFileListAdapter(content), LifecycleObserver {
    companion object {
        private const val TAG = "ShortcutFolderAdapter"
    }

    /**
     * Uses the same lifecycle the adapter observes, and is handed to each holder through bindData.
     */
    private var threadManager: ThreadManager = ThreadManager(lifecycle)

    interface Callback {

    }

    private var key: String? = null
    private var listener: Callback? = null
    /**
     * Shared by all holders through bindData; cleared only in onDestroy.
     */
    private val holderCache = HashMap<Any, Any?>()
    /**
     * Read once from application resources and passed to list and large-list holders.
     */
    private val bgRadius = MyApplication.appContext.resources.getDimensionPixelSize(R.dimen.file_list_bg_radius)

    init {
        lifecycle.addObserver(this)
    }

    // 设置是否选择模式
    override fun onChoiceModeChanged(inChoiceMode: Boolean) {
        // The choice animation runs only when snapshotMode equals 1; other modes switch without
        // it.
        if (snapshotMode == 1) {
            markChoiceAnimator(inChoiceMode)
        }
    }

    /**
     * The id comes from getItemKey, and -1 is returned when no key exists for the position.
     */
    override fun getItemId(pos: Int) = getItemKey(pos)?.toLong() ?: -1L

    override fun getItemViewType(pos: Int): Int{
        // Any position at or beyond items2.size returns 104 before any item is read.
        if (pos >= items2.size) {
            return 104
        }
        // An item's own fileWrapperViewType takes precedence. For example, an item with a null
        // fileWrapperViewType under snapshotMode 2 gets type 2 and a grid holder.
        val type: Int = if (items2.size == 0 && pos >= 0 && pos < backupList.size) {
            (backupList[pos] as BaseFileBean).fileWrapperViewType ?: snapshotMode
        } else if (pos >= 0 && pos < items2.size) {
            (items2[pos] as BaseFileBean).fileWrapperViewType ?: snapshotMode
        } else {
            snapshotMode
        }
        // list items in a compact window use the large list layout
        return if (type == 1 && WindowUtils.isCompactWindow(adapterContext)) {
            -1
        } else {
            type
        }
    }

    override fun resolveId(item: Any, pos: Int): Int? {
        // Ids ignore case, so "/A/b.txt" and "/a/B.TXT" get the same hash; an empty or null path
        // falls back to the position, whose hashCode equals the position itself.
        val path = (item as BaseFileBean).path
        return if (!path.isNullOrEmpty()) {
            path.lowercase(Locale.getDefault()).hashCode()
        } else {
            pos.hashCode()
        }
    }

    fun setKey(key: String) {
        this.key = key
    }

    fun setListener(listener: Callback?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        // Binding is skipped entirely once the adapter's context has been destroyed.
        if (adapterContext.isContextDestroyed()) {
            FileLogger.d(TAG, "onBindViewHolder: Activity is Destroyed!")
            return
        }
        // An out-of-range position leaves the holder with whatever it was last bound to.
        if (pos < 0 || pos >= items2.size) {
            return
        }
        if (holder.itemView.alpha == 0.0f) {
            holder.itemView.alpha = 1.0f
        }
        val file = items2[pos] as BaseFileBean
        if (holder is BaseFileBrowserViewHolder) {
            // The key passed to the holder is the same path-based id that resolveId produces.
            val key = resolveId(file, pos)
            holder.bindData(adapterContext, key, items2[pos] as BaseFileBean,
                choiceMode, items, holderCache, threadManager, this)
        }
        var isRoot = false
        // A list row is highlighted when its path equals getBean()'s path; a null bean or null
        // path means not highlighted, and grid holders are never marked.
        if (holder is FileBrowserListViewHolder) {
            isRoot = getBean()?.path?.let {
                if (it == file.path) true else false
            } ?: false
            holder.setItemSelected(isRoot)
        } else if (holder is FileBrowserLargeListVH) {
            val isRoot = getBean()?.path?.let {
                it == file.path
            } ?: false
            holder.setRootSelected(isRoot)
        }
        // Selected items get a DropTag labelled with their path, and its type depends on whether
        // the file is among those being dragged. Unselected items have the tag cleared so recycled
        // views do not keep a stale one.
        if (file.isSelected) {
            val dropTag: DropTag = if (DragUtils.dragFileList?.contains(file) == true) {
                DropTag(4000001, DropTag.Type.ITEM_VIEW_NOTRESPONSE)
            } else {
                DropTag(4000001, DropTag.Type.ITEM_VIEW_FOLDER)
            }
            dropTag.label = file.path
            holder.itemView.tag = dropTag
        } else {
            holder.itemView.tag = null
        }
        holder.itemView?.let {
            // 如果该view是拖拽对象列表中的,则设置view为透明效果
            if (DragUtils.dragFileList?.contains(file) == true && DragUtils.isDragInProgress) {
                it.alpha = 0.3f
            } else {
                it.alpha = 1.0f
            }
        }

    }

    /**
     * Runs because init registered this adapter as an observer of the lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        super.cancelPendingUpdate()
        holderCache.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Type 2 gets a grid holder and -1, produced for compact windows, gets a large-list
        // holder; every other value, including 1 and 104, gets a plain list holder.
        return when (viewType) {
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(FileBrowserGridViewHolder.getLayoutResId(), parent, false)
                FileBrowserGridViewHolder(view)
            }
            -1 -> {
                FileBrowserLargeListVH.create(parent, bgRadius, true)
            }
            else -> {
               val view = LayoutInflater.from(parent.context)
                   .inflate(FileBrowserListViewHolder.layoutRes, parent, false)
               FileBrowserListViewHolder(view, bgRadius, true).apply {
                   // The list holder's text is updated through an injected AliasViewUpdater;
                   // nothing happens when the view or path is null or no updater is provided.
                   setTextListener(object : FileBrowserListViewHolder.OnTextBindListener {
                       override fun onBindText(textViewSnippet: TextViewSnippet?, path: String?) {
                           if (textViewSnippet == null || path == null) return
                           Injector.injectFactory<AliasViewUpdater>()
                               ?.updateViewByAlias(textViewSnippet, path)
                       }
                   })
               }
            }
        }
    }
}
