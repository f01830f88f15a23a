/*
 * Binds the rows of a folder-picker list, either as shortcut-folder items or as path rows with a
 * thumbnail, title, alias line, detail line and divider. A path row's detail text comes from
 * sizeCache; on a miss, a FolderSizeTask runs on the ThreadManager, builds an item count or
 * storage path, and posts back to the main handler. The posted step writes and caches the text
 * only if the detail view's tag still equals the path, so recycled rows are not overwritten. The
 * adapter observes the lifecycle, and ON_DESTROY clears the cache and drops pending posts.
 */
package com.oplus.selectdir

import app.ui.alias.AliasViewUpdater
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import app.compat2.FeatureCompat
import java.lang.ref.WeakReference
import java.util.Locale
import app.loader.OnRecyclerItemClickListener
import app.thread.NamedRunnable
import app.selectdir.viewholder.SelectShortcutFolderViewHolder as ListItemViewHolder

/**
 * Every position reports the same viewType, so one instance shows only one kind of row; mode is
 * handed only to shortcut-folder holders.
 */
class SelectDirPathAdapter(content: Context, lifecycle: Lifecycle, private val viewType: Int, private val mode: SelectDirViewModel?) :
    BaseFileListAdapter(content), LifecycleObserver {

    private var onItemClickListener: OnRecyclerItemClickListener? = null

    /**
     * Detail text keyed by path + dateModified + isShowHiddenFiles, e.g. path "/a", dateModified 5
     * and hidden files not shown give "/a5false"; a newer modification time or a changed hidden
     * setting misses and reloads.
     */
    private val sizeCache = HashMap<String, String>()
    /**
     * Corner radius for thumbnail borders, also handed to the image loader.
     */
    private val bgRadius = MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    private var threadManager: ThreadManager = ThreadManager(lifecycle)

    init {
        // Registration is what lets onDestroy receive ON_DESTROY.
        lifecycle.addObserver(this)
    }

    private fun loadSizeAsync(view: TextView?, path: String, file: BaseFileBean) {
        // The TextView is held weakly so a queued task does not keep the row's view reachable; the
        // path is compared with the view's tag when the result arrives.
        val task1 = FolderSizeTask(
            WeakReference(view),
            sizeCache,
            file,
            mainHandler,
            path
        )
        threadManager.submitNormal(task1)
    }

    fun onFilterFileChanged(isFilterFile: Boolean) {
        updateFilterFile(isFilterFile)
    }

    /** Hidden files come or go with the filter, so every row is bound again. */
    private fun updateFilterFile(isFilterFile: Boolean) {
        FileLogger.debugWithTag("SelectDirPathAdapter", "updateFilterFile $isFilterFile")
        notifyDataSetChanged()
    }

    override fun observeChanges(block: () -> Unit) {
        block()
    }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        markChoiceAnimator(isChoiceMode)
    }

    /**
     * Ids are positions, so an item's id changes when rows are inserted or removed above it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun resolveId(data: Any, position: Int): Int? {
        // Items that are not BaseFileBean fail this cast with ClassCastException.
        return computeItemHash(data as BaseFileBean, position)
    }

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped entirely, so the holder keeps whatever it showed before.
        if (getContext().isContextDestroyed()) {
            FileLogger.debugWithTag("SelectDirPathAdapter", "onBindViewHolder: Activity is Destroyed!")
            return
        }
        val file = items2[position] as BaseFileBean
        when (holder) {
            is PathViewHolder -> bindPathItem(file, holder, position)
            is ListItemViewHolder -> {
                val id = getItemKey(position)
                holder.bindData2(file, id, position, items2.size, isChoiceMode(), mode)
                // Holders without a checkbox stop here and get no checkbox state.
                val jumpMark = holder.checkBox ?: return
                updateCheckBoxState(jumpMark, position)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only VIEW_TYPE_ITEM_1 gets the shortcut-folder holder; any other view type becomes a
        // PathViewHolder.
        if (viewType == VIEW_TYPE_ITEM_1) { // File list item
            return ListItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(ListItemViewHolder.getLayoutId(), parent, false)
            )
        }
        return PathViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    LayoutIds.selectdir_path_recycler_item,
                    parent,
                    false
                )
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        sizeCache.clear()
        // Removing every callback discards detail-text posts still queued by FolderSizeTask.
        mainHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Views are looked up once per inflated row; any can be null if the layout lacks the id, which
     * is why bindPathItem uses safe calls throughout.
     */
    class PathViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {
        private var thumbView: FileThumbView? = convertView.findViewById(ViewIds.file_list_item_icon)

        fun getJumpMarkView(): ImageView? {
            return jumpMarkView
        }

        fun getItemPadding(): Int {
            return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_16dp)
        }

        fun getTitleView(): TextViewSnippet? {
            return titleView
        }

        fun isSelectable(): Boolean {
            return true
        }

        fun getTargetView(): View? {
            return titleView as View
        }

        private var jumpMarkView: ImageView? = convertView.findViewById(ViewIds.jump_mark)

        fun getAnotherNameView(): TextViewSnippet? {
            return anotherNameView
        }

        private var titleView: TextViewSnippet? =
            convertView.findViewById(ViewIds.file_list_item_title)

        private var detailView: TextView? = convertView.findViewById(ViewIds.mark_file_list_item_detail)

        private var anotherNameView: TextViewSnippet? = convertView.findViewById(ViewIds.another_name_view)

        fun getDetailView(): TextView? {
            return detailView
        }



        fun getDividerView(): View? {
            return dividerView
        }


        private var dividerView: View? = convertView.findViewById(ViewIds.divider_line)

        fun getThumbView(): FileThumbView? {
            return thumbView
        }

    }

    /**
     * Alpha is set twice: first from the file name, then overwritten below by the enabled/disabled
     * rule, so the later block decides what title, detail and thumbnail finally show.
     */
    private fun bindPathItem(file: BaseFileBean?, holder: PathViewHolder, position: Int) {
        if (file == null) {
            FileLogger.debugWithTag("SelectDirPathAdapter", "doData() file null")
            return
        }
        val fileVisibility = FileVisibility.instance
        val isDefaultSdHiddenFile =
            fileVisibility.getAlphaForPath(file.displayName, isChoiceMode())
        holder.getTitleView()?.alpha = isDefaultSdHiddenFile
        holder.getDetailView()?.alpha = isDefaultSdHiddenFile
        holder.getThumbView()?.alpha = isDefaultSdHiddenFile
        holder.getAnotherNameView()?.alpha = isDefaultSdHiddenFile
        holder.getTitleView()?.visibility = View.VISIBLE
        val path = file.path
        val fileType = file.localType
        if (path == null) {
            FileLogger.debugWithTag("SelectDirPathAdapter", "doData() path null")
            return
        }
        // Folder rows (localType 2) widen the title to availableWidth when it is positive; all
        // others keep selectedInfoWidth.
        var maxWidth = selectedInfoWidth
        // Folders show the alias line and the jump mark; other items hide them.
        if (fileType == 2) {
            if (availableWidth > 0) {
                maxWidth = availableWidth
            }
            holder.getAnotherNameView()?.tag = path
            holder.getAnotherNameView()?.visibility = View.VISIBLE
            if (!FeatureCompat.isAliasDisabled()) {
                LazyResolver.injectFactory<AliasViewUpdater>()
                    ?.updateViewByAlias(holder.getAnotherNameView(), path)
            }
            holder.getJumpMarkView()?.visibility = View.VISIBLE
            holder.getJumpMarkView()?.setTag(IdResources.mark_dir, true)
        } else {
            holder.getAnotherNameView()?.visibility = View.GONE
            holder.getJumpMarkView()?.visibility = View.INVISIBLE
            holder.getJumpMarkView()?.setTag(IdResources.mark_dir, false)
        }
        holder.getTitleView()?.text = file.displayName
        holder.getTitleView()?.maxWidth = maxWidth
        holder.getTitleView()?.tag = path
        // The detail tag must be set before bindSizeText starts a load, because showFolderDetail
        // writes only when this tag equals the loaded path.
        holder.getDetailView()?.tag = path
        holder.getThumbView()?.let {
            // localType 4 and 16 get stroke style 3 and a corner radius of the divider background
            // height; all other types get style 0 and radius 0.
            if (file.localType == 4 || file.localType == 16) {
                it.setStrokeStyle(3)
            } else {
                it.setStrokeStyle(0)
            }
            val radius =
                if (file.localType == 4 || file.localType == 16) {
                    ViewUtils2.getDividerBackgroundHeight()
                } else {
                    0f
                }

            it.setBorderStyle(bgRadius.toFloat(), radius)

            FileImageLoader.instance.clearImage(getContext(), it)
            FileImageLoader.instance.displayThumbnail(file, it, 0, bgRadius)

            // The detail line is made visible only when the row has a thumbnail view.
            holder.getDetailView()?.visibility = View.VISIBLE
        }
        bindSizeText(file, holder, path)

        //不能进入页面的项显示为灰色，并且客户不能点击
        if (fileType != 2) {
            holder.itemView.isEnabled = false
            // Disabled rows take the alpha returned for the fixed name ".test" rather than their
            // own name, so every disabled row gets the same alpha; the alias view keeps the alpha
            // set at the top.
            holder.getTitleView()?.alpha = fileVisibility.getAlphaForPath(".test", isChoiceMode())
            holder.getDetailView()?.alpha = fileVisibility.getAlphaForPath(".test", isChoiceMode())
            holder.getThumbView()?.alpha = fileVisibility.getAlphaForPath(".test", isChoiceMode())
        } else {
            val alpha =
                fileVisibility.getAlphaForPath(file.displayName, isChoiceMode())
            holder.itemView.isEnabled = true
            holder.getTitleView()?.alpha = alpha
            holder.getDetailView()?.alpha = alpha
            holder.getThumbView()?.alpha = alpha
        }

        // Only the last row hides its divider: with 5 items, positions 0–3 show it and position 4
        // does not.
        if (position < items2.size - 1) {
            holder.getDividerView()?.visibility = View.VISIBLE
        } else {
            holder.getDividerView()?.visibility = View.INVISIBLE
        }
    }

    /**
     * Paths are lowercased with the default locale, so "/A/b" and "/a/B" get the same id; a null
     * or empty path falls back to the position, whose Int hashCode is the position itself.
     */
    fun computeItemHash(item: BaseFileBean, `val`: Int): Int? {
        val path = item.path
        return if (path == null || path.isEmpty()) {
            `val`.hashCode()
        } else {
            path
                .lowercase(Locale.getDefault())
                .hashCode()
        }
    }

    /**
     * A nested, not inner, class whose work lives in its companion, so the runnable captures only
     * its constructor arguments and no adapter instance.
     */
    private class FolderSizeTask(
        weakTextView: WeakReference<TextView?>,
        sizeCache: HashMap<String, String>,
        file: BaseFileBean,
        uiHandler: Handler,
        path: String
    ) : NamedRunnable({
        loadFolderDetail(
            file, uiHandler, weakTextView, path, sizeCache
        )
    }, "SelectDirPathAdapter") {

        companion object {
            private fun loadFolderDetail(
                file: BaseFileBean,
                uiHandler: Handler,
                weakTextView: WeakReference<TextView?>,
                path: String,
                sizeCache: HashMap<String, String>
            ) {
                // Selected items show an item count, skipping hidden files unless they are shown;
                // others show StorageUtils.getItemPath. The count is passed twice: once to pick
                // the plural form and once as the format argument.
                val formatStorageDetail = if (file.isSelected) {
                    val count = JavaFileHelper.countFiles(
                        file, !FileVisibility.instance.isShowHiddenFiles
                    )
                    MyApplication.getAppContext().resources.getQuantityString(
                        StringResources.text_x_items,
                        count,
                        count
                    )
                } else {
                    StorageUtils.getItemPath(file)
                }
                // The text is computed on the worker thread; touching the view is posted to the
                // main thread.
                uiHandler.post {
                    showFolderDetail(
                        weakTextView, file, path, sizeCache, formatStorageDetail
                    )
                }
            }

            private fun showFolderDetail(
                weakTextView: WeakReference<TextView?>,
                file: BaseFileBean,
                path: String,
                sizeCache: HashMap<String, String>,
                formatStorageDetail: String
            ) {
                // If the view is gone the result is dropped and not cached, so the next bind loads
                // again.
                val textView = weakTextView.get() ?: return

                val tag = textView.tag

                val tagString = if (tag is String) tag as String? else null

                val dateModified = file.dateModified
                // A recycled row now tagged with another path gets neither the text nor a cache
                // entry.
                if (path == tagString) {
                    val time = FileManagerUtils.formatDateTime(textView.context, dateModified)
                    sizeCache[path + dateModified + FileVisibility.instance.isShowHiddenFiles] =
                        formatStorageDetail

                    textView.text = FileManagerUtils.formatSpannedPath(
                        textView.context,
                        formatStorageDetail,
                        time
                    )
                }
            }
        }
    }

    private fun bindSizeText(
        file: BaseFileBean,
        holder: PathViewHolder,
        path: String,
    ) {
        val dateModified = file.dateModified
        val key = path + dateModified + FileVisibility.instance.isShowHiddenFiles
        val sizeTxt = sizeCache[key]
        // An empty cached string counts as a miss; each bind that misses submits its own task,
        // even if an earlier one for the same path is still running.
        if (sizeTxt.isNullOrEmpty()) {
            // Clearing first keeps a recycled row from showing the previous item's detail until
            // the load finishes.
            holder.getDetailView()?.text = ""
            loadSizeAsync(holder.getDetailView(), path, file)
        } else {

            val time =
                FileManagerUtils.formatDateTime(getContext(), dateModified)

            holder.getDetailView()?.text = FileManagerUtils.formatSpannedPath(
                getContext(),
                sizeTxt,
                time
            )
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnRecyclerItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    companion object {
        private const val VIEW_TYPE_ITEM_1 = 77
    }
}
