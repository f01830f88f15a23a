/*
 * Drives the picker's file list: each BaseFileBean becomes a label row, a grid cell or a list row,
 * gets bound, and is dimmed when it cannot be picked. A size cache and a ThreadManager tied to the
 * given lifecycle are handed to every file row on bind. The adapter observes that lifecycle so
 * that onDestroy cancels pending updates and clears the cache. Choice mode and folder-only mode
 * are set from outside, and a change shows only on rows bound after it.
 */
package com.oplus.filebrowser.adapter

import app.ui.alias.AliasViewUpdater
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserListViewHolder
import com.oplus.filebrowser.FilebrowserLayoutIds
import com.oplus.filebrowser.FilebrowserViewIds
import app.loader.ExposureInfo
import org.koin.core.component.inject
import org.koin.mp.KoinPlatformTools
import touch.TouchHelper
import java.util.Locale

class PickerFileBrowserAdapter(
    content: Context,
    lifecycle: Lifecycle,
    private val isHasPickerMode: Boolean,
    private var mTypeFilters: Array<String>
) : BaseFileListAdapter(content), LifecycleObserver {

    /**
     * Passed into every file row's bindData and emptied in onDestroy, so all rows share one cache
     * for the adapter's life.
     */
    private val mSizeCache = HashMap<String, Any>()
    /**
     * When true, rows get a plain click listener and unselected rows are dimmed; when false, rows
     * get the touch helper and are dimmed only by the folder-only rule.
     */
    private var mIsChoiceActive = false
    private var mThreadManager = ThreadManager(lifecycle)

    private var mPickerItemClickListener: ExposureInfo? = null

    private val mRadius = MyApplication.getAppContext().resources
        .getDimensionPixelSize(DimenResources.file_list_bg_radius)

    fun setIsChoiceActive(isChoiceActive: Boolean) {
        mIsChoiceActive = isChoiceActive
    }

    /** Only folders can be picked (a folder or tree request): files are shown dimmed. */
    private var onlySelectFolder = false

    fun setOnlySelectFolder(onlyFolder: Boolean) {
        onlySelectFolder = onlyFolder
    }

    /**
     * Registering here is what makes onDestroy run. An adapter built with the picker flag starts
     * in choice mode.
     */
    init {
        lifecycle.addObserver(this)
        choiceMode = isHasPickerMode
    }

    /**
     * Runs the block at once on the caller's thread, with nothing deferred.
     */
    override fun observeChanges(block: () -> Unit) {
        block()
    }

    /**
     * markChoiceAnimator runs only when snapshotMode is 1; in any other mode the switch happens
     * without it.
     */
    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        if (snapshotMode == 1) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    override fun getItemId(position: Int): Long {
        // A null key gives -1, the id RecyclerView uses for "no id".
        return getItemKey(position)?.toLong() ?: -1L
    }

    /**
     * A null fileWrapperViewType also falls back to snapshotMode, so file rows take the grid or
     * list layout from the mode. Example: items2 empty, backupList of 3, position 1 gives the
     * backup item's type, and position 5 gives snapshotMode.
     */
    override fun getItemViewType(position: Int): Int {
        // While the current list is empty, view types come from the backup list
        return if (items2.size == 0 && position in backupList.indices) {
            (backupList.get(position) as BaseFileBean).fileWrapperViewType
                ?: snapshotMode
        } else if (position in items2.indices) {
            (items2.get(position) as BaseFileBean).fileWrapperViewType
                ?: snapshotMode
        } else {
            snapshotMode
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Binding stops once the context is destroyed, so no view is touched after the screen is
        // gone.
        if (mContext.isContextDestroyed()) {
            FileLogger.debugWithTag(
                "PickerFileBrowserAdapter",
                "onBindViewHolder: Activity is Destroyed!"
            )
            return
        }
        // Positions that exist only in backupList are left unbound.
        if (position in items2.indices) {
            // Only an alpha of exactly 0 is reset, so a recycled row whose alpha was 0 shows
            // again.
            if (holder.itemView.alpha == 0f) {
                holder.itemView.alpha = 1f
            }
            val fileBrowserItemData = items2.get(position) as BaseFileBean

            if (holder is BaseFileBrowserViewHolder) {
                // Example: picker mode, choice inactive, item unselected gives true; selecting the
                // item or entering choice mode makes it false.
                val isHasBottom =
                    !fileBrowserItemData.isSelected && isHasPickerMode && !mIsChoiceActive

                holder.bindData(
                    mContext, resolveId(fileBrowserItemData, position),
                    items2.get(position) as BaseFileBean, isHasBottom,
                    items,
                    mSizeCache, mThreadManager, this
                )

                // Alpha is set on the children, not the row itself, and both branches set it, so a
                // recycled row never keeps a stale value.
                if (mIsChoiceActive) {
                    // Unselected items are dimmed while choosing
                    if (!fileBrowserItemData.isSelected) {
                        if (holder.itemView is ViewGroup) {
                            (holder.itemView as ViewGroup).children.forEach { view ->
                                view.alpha = 0.3f
                            }
                        }
                    } else {
                        if (holder.itemView is ViewGroup) {
                            (holder.itemView as ViewGroup).children.forEach { view ->
                                view.alpha = 1f
                            }
                        }
                    }
                    // layoutPosition is read at click time, so the index is current even if the
                    // list shifted after binding; the third argument is always 0.
                    holder.itemView?.setOnClickListener { view ->
                        mPickerItemClickListener?.onItemClick(
                            holder.itemView, holder.layoutPosition,
                            0
                        )
                    }
                } else {
                    // In folder-only mode files get 0.3 and folders 1; every other row is reset to
                    // 1.
                    if (holder.itemView is ViewGroup) {
                        val rowAlpha = if (onlySelectFolder && !fileBrowserItemData.isFolder()) 0.3f else 1f
                        (holder.itemView as ViewGroup).children.forEach { view ->
                            view.alpha = rowAlpha
                        }
                    }
                    // With no listener set, no touch handling is attached, and setting one later
                    // reaches only rows bound after that.
                    mPickerItemClickListener?.let { TouchHelper.attachTouchListener(holder, it) }
                }
            } else if (holder is LabelViewHolder) {
                // Label rows get the fixed key -2 rather than a resolved id.
                holder.selectionKey = -2

                when (fileBrowserItemData.fileWrapperViewType) {
                    // For 103 the count is appended after a space, e.g. a label of "Images" with
                    // count 5 shows "Images 5"; for 101 the count is passed as a format argument
                    // to the string itself.
                    103 -> {
                        if (fileBrowserItemData.fileWrapperLabelValue != null)
                            holder.labelView?.text =
                                mContext.getString(
                                    fileBrowserItemData.fileWrapperLabelValue!!
                                ) + " " + fileBrowserItemData.fileWrapperTypeNum
                        else holder.labelView?.text =
                            ""
                    }

                    101 -> {
                        if (fileBrowserItemData.fileWrapperLabelValue != null)
                            holder.labelView?.text =
                                mContext.getString(
                                    fileBrowserItemData.fileWrapperLabelValue!!,
                                    fileBrowserItemData.fileWrapperTypeNum
                                )
                        else holder.labelView?.text =
                            ""
                    }
                }
            }
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        // 103 and 101 share the label layout, 2 gives a grid cell, and any other type, including
        // snapshotMode values other than 2, gives a list row.
        if (103 == viewType || 101 == viewType) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(FilebrowserLayoutIds.filebrowser_lable_item, parent, false)
            viewHolder = LabelViewHolder(view)
        } else if (2 == viewType) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(FileBrowserGridViewHolder.getLayoutResId(), parent, false)
            viewHolder = FileBrowserGridViewHolder(view,  FileTypeUtils.getFileTypes(), mTypeFilters)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(FileBrowserListViewHolder.layoutRes, parent, false)
            viewHolder = FileBrowserListViewHolder(
                view,
                mRadius, false, FileTypeUtils.getFileTypes(), mTypeFilters,false
            )
            // The alias updater is resolved on every text bind; if resolving fails, the error is
            // logged and the text stays as the holder set it.
            viewHolder.setTextListener(object : FileBrowserListViewHolder.OnTextBindListener {
                override fun onBindText(textViewSnippet: TextViewSnippet?, path: String?) {
                    if (textViewSnippet == null || path == null) return
                    // runCatching keeps an injection failure from throwing out of binding.
                    val viewUpdater = runCatching {
                        LazyResolver.inject<AliasViewUpdater>(mode = KoinPlatformTools.defaultLazyMode()).value
                    }.onFailure {
                        FileLogger.errorWithTag("Injector", "inject has error:" + it.message)
                    }.getOrNull()
                    viewUpdater?.updateViewByAlias(textViewSnippet, path)
                }

            })
        }
        return viewHolder
    }

    class LabelViewHolder(convertView: View) : BaseSelectionViewHolder(convertView, false) {

        var labelView: TextView? = null
            private set

        init {
            labelView = convertView.findViewById(FilebrowserViewIds.label_view)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Pending updates are cancelled before the cache is cleared.
        super.cancelPendingUpdate()
        mSizeCache.clear()
    }

    fun setPickerItemClickListener(onPickerRecyclerItemClickListener : ExposureInfo) {
        mPickerItemClickListener = onPickerRecyclerItemClickListener
    }

    /**
     * Ids ignore case: "/a/B.txt" and "/a/b.txt" hash the same. An empty or null path uses
     * position.hashCode(), which for an Int is the position itself, so such an item's id changes
     * when it moves.
     */
    override fun resolveId(item: Any, position: Int): Int? { item as BaseFileBean
        val path = item.path
        return if (path.isNullOrEmpty()) {
            position.hashCode()
        } else {
            // Lowercasing follows the device locale, so the same path may hash differently under
            // another default locale.
            path.lowercase(Locale.getDefault()).hashCode()
        }
    }


}
