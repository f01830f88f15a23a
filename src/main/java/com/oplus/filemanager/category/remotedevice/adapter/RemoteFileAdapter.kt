/*
 * Adapts remote-device file beans to a RecyclerView. getItemViewType picks a layout for each item,
 * and onCreateViewHolder builds one of three view holder kinds for it. onBindViewHolder binds the
 * item, marks the item matching getBean() as selected, sets drop tags and dims items that are
 * being dragged. Stable ids and resolveId both derive from computeItemHash. The adapter observes
 * the lifecycle from construction; on destroy it cancels pending updates and empties the view
 * cache that list holders share.
 */
package com.oplus.filemanager.category.remotedevice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.remote.viewholder.BaseRemoteFileViewHolder
import app.remote.viewholder.FileBrowserGridViewHolder
import app.remote.viewholder.RemoteFileListViewHolder
import app.remote.viewholder.RemoteFileListViewHolder2
import app.ui.alias.AliasViewUpdater
import com.velvatra.common.DimenResources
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
import java.util.Locale

class RemoteFileAdapter(content: Context, lifecycle: Lifecycle) :
    BaseFileListAdapter(content), LifecycleObserver {

    companion object {
        private const val TAG = "RemoteFileAdapter"
    }

    /**
     * Tied to the lifecycle and handed to RemoteFileListViewHolder.bindData.
     */
    private var threadManager: ThreadManager = ThreadManager(lifecycle)

    private var currentKey: String? = null
    val backgroundRadius = MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    /**
     * Shared by every RemoteFileListViewHolder through bindData and cleared in onDestroy.
     */
    private val viewCache = HashMap<String, Any>()

    init {
        lifecycle.addObserver(this)
    }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        if (snapshotMode == 1) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    /**
     * Returns -1 when no key exists for the position.
     */
    override fun getItemId(position: Int): Long {
        return getItemKey(position)?.toLong() ?: -1L
    }

    /**
     * When items2 is empty, the type comes from backupList; otherwise it comes from items2. Either
     * way it falls back to snapshotMode when the position is out of range or the item is not a
     * BaseFileBean.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType =  if (items2.size == 0 && position >= 0 && position < backupList.size) {
            (backupList[position] as? BaseFileBean)?.fileWrapperViewType ?: snapshotMode
        } else if (position >= 0 && position < items2.size) (items2[position] as? BaseFileBean)?.fileWrapperViewType ?: snapshotMode else snapshotMode
        // List mode in a compact window uses the -1 list layout
        return if (1 == viewType && WindowUtils.isCompactWindow(context2)) {
            -1
        } else viewType
    }

    /**
     * Binding happens only for positions inside items2, so rows typed from backupList are left
     * unbound here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (context2.isContextDestroyed()) {
            FileLogger.debugWithTag(TAG, "onBindViewHolder: Activity is Destroyed!")
            return
        }
        if (position < 0 || position >= items2.size) {
            return
        }

        if (holder.itemView.alpha == 0f) {
            holder.itemView.alpha = 1f
        }

        val fileWrapper = items2[position] as BaseFileBean

        when(holder) {
            is BaseRemoteFileViewHolder -> holder.bind(context2, computeItemHash(fileWrapper, position), fileWrapper, choiceMode, items, this)
            is RemoteFileListViewHolder -> holder.bindData(context2, computeItemHash(fileWrapper, position), fileWrapper, choiceMode, items, viewCache, threadManager, this)
        }
        // A row counts as selected when its path equals the path of getBean(); a null bean or path
        // yields false.
        if(holder is RemoteFileListViewHolder2) {
            holder.setItemSelected(getBean()?.path?.equals(fileWrapper.path) ?: false)
        }else if(holder is RemoteFileListViewHolder) {
            holder.setRootSelected(getBean()?.path?.equals(fileWrapper.path) ?: false)
        }

        // Selected rows carry a DropTag labelled with their path. Other rows get a null tag, so a
        // recycled view does not keep a stale one.
        if (fileWrapper.isSelected) {
            val dropTag = DropTag(1020, DropTag.Type.ITEM_VIEW_FOLDER)
            dropTag.label = fileWrapper.path
            dropTag.isVisible = true
            holder.itemView.tag = dropTag
        }else {
            holder.itemView.tag = null
        }
        val itemView1 = holder.itemView
        if (itemView1 != null) {
            // Dragged rows are dimmed only while a drag is in progress. Otherwise alpha is reset
            // to 1, which also restores recycled views.
            if (DragUtils.dragFileList?.contains(fileWrapper) == true && DragUtils.isDragInProgress) {
                itemView1.alpha = 0.3f
            } else {
                itemView1.alpha = 1f
            }
        }
    }

    /**
     * Type 2 gets the grid holder and -1 gets the compact list holder. Every other type gets
     * RemoteFileListViewHolder2, whose bound paths are passed to the injected AliasViewUpdater; if
     * none is injected, the path text is left alone.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            2 -> FileBrowserGridViewHolder(LayoutInflater.from(parent.context).inflate(FileBrowserGridViewHolder.getLayoutId(), parent, false))
            -1 -> RemoteFileListViewHolder.create(parent,backgroundRadius)
            else -> {
                RemoteFileListViewHolder2(LayoutInflater.from(parent.context).inflate(RemoteFileListViewHolder2.getLayoutRes(), parent, false),backgroundRadius).apply {
                    setListener(object : RemoteFileListViewHolder2.OnPathBoundListener {
                        override fun onPathBound(textViewSnippet: TextViewSnippet, path: String) {
                            Injector.injectFactory<AliasViewUpdater>()?.updateViewByAlias(textViewSnippet, path)
                        }
                    })
                }
            }
        }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        super.cancelPendingUpdate()
        viewCache.clear()
    }

    override fun resolveId(item: Any, position: Int): Int? = computeItemHash(item as BaseFileBean, position)

    /**
     * Paths are lowercased with the default locale, so "/A/b.txt" and "/a/B.TXT" hash the same. A
     * null or empty path falls back to the position, whose Int hash is the position itself, so
     * position 4 gives 4.
     */
    fun computeItemHash(item: BaseFileBean, position: Int): Int? = item.path?.takeIf {

        it.isNotEmpty()
    }?.lowercase(Locale.getDefault())?.hashCode() ?: position.hashCode()

    fun setCurrentKey(key: String) {
        currentKey = key
    }

}
