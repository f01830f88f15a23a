/*
 * Shared base for recent-file holders. bindFile is the bind entry point: it records the selection
 * key and attaches a long-click listener to either the whole item or clickView. It then queues
 * touch handling for the two known subclasses and hands the rest to the subclass's
 * updateViewHolder. loadSizeInfo is a helper that subclasses call to fill a detail TextView. It
 * reads a caller-owned size cache first; on a miss it computes the text on the ThreadManager and
 * posts it back. The view's tag must hold the item's path, so the asynchronous result reaches only
 * the row it was loaded for.
 */
package app.browser.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.loader.OnFileActionListener
import app.result.RecentFileEntity
import app.thread.NamedRunnable
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import touch.TouchHelper

/**
 * Base class for the file browser view holders (list / grid).
 * Provides common utilities: long click listeners, touch handling and size info loading.
 */
abstract class BaseFileBrowserVH(convertView: View, isSelectable: Boolean) : BaseSelectionViewHolder(convertView, isSelectable) {

    /**
     * Receives item long clicks and is passed to TouchHelper; when null, long clicks are still
     * consumed but nothing is notified.
     */
    var listener: OnFileActionListener? = null

    var itemState: Int = 0

    /** Column of the row in the recent grid, worked out by the adapter at bind. */
    var position2: Int = 0

    /**
     * Returns whatever was last stored in position2; nothing in this class assigns it.
     */
    fun getSpanIndex(): Int = position2

    /**
     * Used only when isLongClickOnItemView is false; a null value falls back to the whole item
     * view.
     */
    abstract val clickView: View?

    open val isLongClickOnItemView: Boolean
        get() = true

    /**
     * Subclass hook that bindFile calls last, after the listeners are wired, to fill the holder's
     * views for the given entity.
     */
    abstract fun updateViewHolder(
        context: Context,
        selectionKey: Int?,
        file: RecentFileEntity,
        isEditMode: Boolean,
        selectionStartEnd: MutableList<Any?>,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
        topMargin: Int,
    )

    fun bindFile(
        context: Context,
        selectionKey: Int?,
        file: RecentFileEntity,
        isEditMode: Boolean,
        selectionStartEnd: MutableList<Any?>,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
        topMargin: Int,
    ) {
        bindPosition = adapter.itemCount
        this.selectionKey = selectionKey

        // The abstract property is read once, so the null check and the use below see the same
        // view.
        val clickable = clickView
        val targetView = if (isLongClickOnItemView || clickable == null) {
            itemView.setOnLongClickListener { _ -> onLongClickFile(file) }
            itemView
        } else {
            clickable.setOnLongClickListener { _ -> onLongClickView(file) }
            clickable
        }
        val view = targetView
        // Posted to the item view's message queue, so it runs after bindFile returns. Only the two
        // named subclasses get a touch helper; any other subclass gets none. The view chosen above
        // is captured, so touch handling targets the same view as the long click.
        itemView.post {
            if (this is RecentNormalGridVH) {
                TouchHelper.attachViewTouch(view, file, listener, titleView)
            } else if (this is RecentFileViewHolder) {
                TouchHelper.attachViewBoundsListener(view, file, listener, getFileTitleView())
            }
        }

        updateViewHolder(context, selectionKey, file, isEditMode, selectionStartEnd, sizeCache, threadManager, adapter, topMargin)
    }

    /**
     * Async load file size / detail info and cache it for reuse.
     */
    fun loadSizeInfo(
        context: Context,
        file: BaseFileBean,
        detailView: TextView,
        path: String,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        withModifyTime: Boolean,
        durationCallback: (String) -> Unit,
    ) {
        val dateModified = file.dateModified
        // The key folds in size, modification time and the hidden-files setting, so a change to
        // any of them misses the cache; e.g. path /a.txt, size 120, modified 1000 and hidden off
        // give /a.txt1201000false.
        val cacheKey = path + file.size + dateModified + FileVisibility.instance.isShowHiddenFiles
        val cached = sizeCache[cacheKey]
        // An empty cached string counts as a miss and is recomputed.
        if (cached.isNullOrEmpty()) {
            // Cleared first so a reused view does not show the previous item's detail while the
            // new one loads.
            detailView.text = ""
            threadManager.submitNormal(
                NamedRunnable(
                    {
                        // Runs on the ThreadManager, off the UI thread; the result is posted back
                        // to the view before any view is touched.
                        val sizeDetail = StorageUtils.getItemPath(file)
                        detailView.post {
                            // The tag holds the path the view is currently bound to; if the holder
                            // was rebound meanwhile, the stale result is dropped and not cached.
                            if (path != detailView.tag as? String) return@post
                            val modified = file.dateModified
                            // The key is rebuilt from the bean's values at completion, in the same
                            // form as the lookup above.
                            sizeCache[path + file.size + modified + FileVisibility.instance.isShowHiddenFiles] = sizeDetail
                            if (withModifyTime) {
                                val detail = FileManagerUtils.formatSpannedPath(context, sizeDetail, FileManagerUtils.formatDateTimeFull(context, modified))
                                detailView.text = detail
                                durationCallback(detail.toString())
                            } else {
                                detailView.text = sizeDetail
                            }
                        }
                    },
                    "BaseFileBrowserVH",
                ),
            )
        } else {
            // Cache hit: the view is filled synchronously with no background work.
            if (withModifyTime) {
                val detail = FileManagerUtils.formatSpannedPath(context, cached, FileManagerUtils.formatDateTimeFull(context, dateModified))
                detailView.text = detail
                durationCallback(detail.toString())
            } else {
                detailView.text = cached
            }
        }
    }

    /**
     * Returning true consumes the long press; onLongClickView does the same.
     */
    private fun onLongClickFile(file: RecentFileEntity): Boolean {
        listener?.onItemLongClick(itemView, file, null)
        return true
    }

    private fun onLongClickView(file: RecentFileEntity): Boolean {
        listener?.onItemLongClick(itemView, file, null)
        return true
    }
}
