/*
 * Binds rows of a folder-picking list: each ordinary folder row shows a title, an alias line, a
 * thumbnail and a detail line, while rows whose path matches allFilesPath or storagePath get a
 * fixed title and storage-space text instead. Folder item counts are computed off the binding
 * thread. bindFolderSize first looks in sizeCache under path plus modification time, and on a miss
 * loadFolderSize submits a FolderSizeTask to threadManager. That task counts files, posts back
 * through uiHandler, and writes the text only if the detail view's tag still holds the same path.
 * sizeCache, uiHandler and threadManager are lateinit and must be set before any row is bound, and
 * onDestroy runs on the lifecycle's ON_DESTROY event.
 */
package com.oplus.filemanager.filechoose.adapter

import app.ui.alias.AliasViewUpdater
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import app.compat2.FeatureCompat
import app.loader.OnRecyclerItemClickListener
import app.resources.LayoutIds
import app.resources.ViewIds
import app.thread.NamedRunnable
import java.lang.ref.WeakReference
import java.util.HashMap

class FolderPickerAdapter protected constructor() :
    BaseSelectionRecycleAdapter(null), LifecycleObserver {
    /**
     * Maps path concatenated with modification time to formatted item-count text, shared by
     * reference with every FolderSizeTask, which fills it from the uiHandler callback.
     */
    lateinit var sizeCache: HashMap<String?, String?>
    /**
     * Handler that size tasks post their results to; onDestroy removes all of its pending
     * callbacks so no result is applied after destroy.
     */
    lateinit var uiHandler: Handler
    lateinit var threadManager: ThreadManager
    /**
     * Used both as the thumb view's size parameter and as the requested thumbnail size.
     */
    var thumbSize = 0
    var itemClickListener: OnRecyclerItemClickListener? = null
    var maxTitleWidth = 0
    /**
     * An item whose path equals this or storagePath is bound by bindRootFolder instead of as a
     * normal folder.
     */
    var allFilesPath: String? = null
    var storagePath: String? = null

    companion object {}

    override fun onChoiceModeChanged(selectMode: Boolean) {
        markChoiceAnimator(selectMode)
    }

    /**
     * Ids are positions, so an item's id changes whenever it moves in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemKey(position: Int) = null

    override fun getItemSpanSize(item: BaseFileBean, position: Int) = null

    /**
     * Returns before touching the row if the context is already destroyed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isContextDestroyed(context)) {
            com.velvatra.common.utils.FileLogger.d("FolderPickerAdapter", "onBindViewHolder: Activity is Destroyed!")
            return
        }
        // The listener reads layoutPosition at click time, so it reports the row's current
        // position rather than the position it was bound at.
        holder.itemView.setOnClickListener { view: View? ->
            itemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
        }
        if (holder is FolderPickerViewHolder) {
            val file = items[position] as BaseFileBean
            val filePath = file.path
            // The early return skips thumbnail loading and the size task, which root rows do not
            // use.
            if (allFilesPath == filePath || storagePath == filePath) {
                bindRootFolder(holder, filePath)
                return
            }

            val holderFolder = holder
            holderFolder.jumpMark.visibility = View.VISIBLE
            // The alias view is tagged with the path and passed to the alias updater, unless the
            // alias feature is disabled.
            holderFolder.anotherNameView.setTag(filePath)
            holderFolder.anotherNameView.visibility = View.VISIBLE
            if (!FeatureCompat.isAliasDisabled()) {
                Injector.injectFactory<AliasViewUpdater>()?.updateViewByAlias(
                    holderFolder.anotherNameView,
                    filePath
                )
            }
            holderFolder.jumpMark.setTag(IdResources.mark_dir, true)
            holderFolder.titleView.maxWidth = maxTitleWidth
            // These tags are what FolderSizeTask compares against to drop a result that arrives
            // after the row was rebound to another path.
            holderFolder.titleView.tag = filePath
            holderFolder.detailView.tag = filePath
            holderFolder.titleView.text = file.displayName
            holderFolder.titleView.visibility = View.VISIBLE
            holderFolder.titleView.reapplyEllipsis()
            // Posting defers the overflow check until after the view has processed the new text
            // and max width set above.
            holder.titleView.post {
                applySelectionState(file, holder, this)
            }
            val fileThumbView = holderFolder.thumbView
            val localType = file.localType
            var dividerBgHeight = 0.0f
            // Only local types 4 and 16 get a nonzero divider background height; every other type
            // passes 0.0f.
            if (localType == 4 || localType == 16) {
                dividerBgHeight = DisplayUtils.getDividerBackgroundHeight()
            }
            fileThumbView.setThumbParams(thumbSize, dividerBgHeight)
            // Clearing first keeps a recycled view from showing the previous row's image while the
            // new thumbnail loads.
            FileImageLoader.instance.clearImage(context, fileThumbView)
            FileImageLoader.instance.loadThumbnailWithSize(file, fileThumbView, 0, thumbSize)
            holderFolder.detailView.visibility = View.VISIBLE
            holderFolder.thumbView.visibility = View.VISIBLE
            bindFolderSize(file, holderFolder, filePath)
        }
    }

    /**
     * Resets the parts an ordinary folder binding sets: the alias text is cleared and the
     * thumbnail is hidden, so a recycled row shows none of the previous folder's content.
     */
    fun bindRootFolder(holder: FolderPickerViewHolder, filePath: String?) {
        holder.jumpMark.visibility = View.VISIBLE
        holder.jumpMark.setTag(IdResources.mark_dir, true)
        holder.titleView.maxWidth = this.maxTitleWidth
        holder.titleView.tag = filePath
        holder.detailView.tag = filePath
        val title2: String = if (this.allFilesPath == filePath) {
            this.context.getString(FileManagerStringIds.string_all_files)
        } else {
            this.context.getString(FileManagerStringIds.storage_external)
        }

        holder.titleView.text = title2
        holder.titleView.reapplyEllipsis()
        holder.titleView.visibility = View.VISIBLE
        holder.anotherNameView.text = ""
        holder.detailView.text = FileManagerUtils.getStorageSpaceText(this.context, filePath)
        holder.detailView.visibility = View.VISIBLE
        holder.thumbView.visibility = View.GONE
    }

    /**
     * With path "/a" and modification time 1234, the key is "/a1234". A hit shows the cached count
     * beside the formatted time, while a miss, including any folder whose time changed, starts a
     * background count.
     */
    fun bindFolderSize(
        file: BaseFileBean,
        viewHolder: FolderPickerViewHolder,
        filePath: String?
    ) {
        val modifiedTime = file.dateModified.toLong()
        // Cached entries are keyed by path plus modification time
        val matchPath: String = filePath + modifiedTime
        var storageDetail = sizeCache[matchPath]
        if (!storageDetail.isNullOrEmpty()) {
            val formatDateTime = FileManagerUtils.formatDateTime(context, modifiedTime)
            viewHolder.detailView.text =
                FileManagerUtils.formatSpannedPath(context, storageDetail, formatDateTime)
        } else {
            // Cleared so a recycled row does not show another folder's count while the task runs.
            viewHolder.detailView.text = ""
            loadFolderSize(viewHolder.detailView, filePath, file)
        }
    }

    /**
     * Only repositions the icon based on whether the title exceeds its view's width; a null
     * display name leaves the layout unchanged.
     */
    private fun applySelectionState(
        item: BaseFileBean,
        holder: RecyclerView.ViewHolder,
        adapter: FolderPickerAdapter
    ) {
        val title = item.displayName ?: return
        val folderHolder = holder as FolderPickerViewHolder
        val isOverflow = folderHolder.titleView.exceedsWidth(title)
        adapter.updateIconLayout(folderHolder.rootLayout, isOverflow)
    }

    // Pins the icon to the title's top when the title overflows, otherwise centers it in the parent
    private fun updateIconLayout(layout: ConstraintLayout, isOverflow: Boolean) {
        // The clone keeps every other constraint. The ints are ConstraintSet values: 3 is TOP, 4
        // is BOTTOM and 0 is PARENT_ID.
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // Both vertical sides are cleared first so constraints from an earlier binding of this row
        // do not survive.
        constraintSet.clear(ViewIds.icon_layout, 3)
        constraintSet.clear(ViewIds.icon_layout, 4)
        if (isOverflow) {
            constraintSet.connect(ViewIds.icon_layout, 3, ViewIds.rl_item_title, 3)
        } else {
            constraintSet.connect(ViewIds.icon_layout, 3, 0, 3)
            constraintSet.connect(ViewIds.icon_layout, 4, 0, 4)
        }
        constraintSet.applyTo(layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val itemView =
            inflater.inflate(LayoutIds.folder_picker_item, parent, false)
        return FolderPickerViewHolder(itemView)
    }

    /**
     * Each lookup is cast, so the inflated layout must contain all six ids with these view types
     * or holder creation throws.
     */
    class FolderPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbView: FileThumbView
        val jumpMark: ImageView
        val titleView: TextViewSnippet
        val detailView: TextView
        val anotherNameView: TextViewSnippet
        val rootLayout: ConstraintLayout

        init {
            thumbView = itemView.findViewById<View>(ViewIds.file_list_item_icon) as FileThumbView
            jumpMark = itemView.findViewById<View>(ViewIds.jump_mark) as ImageView
            titleView =
                itemView.findViewById<View>(ViewIds.file_list_item_title) as TextViewSnippet
            detailView = itemView.findViewById<View>(ViewIds.mark_file_list_item_detail) as TextView
            anotherNameView =
                itemView.findViewById<View>(ViewIds.another_name_view) as TextViewSnippet
            rootLayout = itemView.findViewById<View>(ViewIds.folder_picker_item_root) as ConstraintLayout
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        sizeCache.clear()
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Holds the text view only weakly, so a queued or running task does not keep a discarded row
     * view alive.
     */
    class FolderSizeTask(
        textView: WeakReference<TextView?>,
        sizeCache: HashMap<String?, String?>,
        file: BaseFileBean,
        uiHandler: Handler,
        filePath: String
    ) :
        NamedRunnable(
            Runnable {
                runSizeCalculation(
                    file,
                    uiHandler,
                    textView,
                    filePath,
                    sizeCache
                )
            }, "FolderPickerAdapter"
        ) {

        companion object {
            /**
             * Runs on the worker thread: it counts the folder's files, excluding hidden ones
             * unless they are being shown. The count is both the plural quantity and the format
             * argument, so 1 picks the singular form.
             */
            private fun runSizeCalculation(
                file: BaseFileBean,
                uiHandler: Handler,
                textViewRef: WeakReference<TextView?>,
                filePath: String,
                sizeCache: HashMap<String?, String?>
            ) {
                val countFiles = JavaFileHelper.countFiles(
                    file,
                    !FileVisibility.isShowHiddenFiles
                )
                val formatStorageDetail = MyApplication.context.resources.getQuantityString(
                    StringResources.text_x_items,
                    countFiles,
                    countFiles
                )
                // The view update and cache write happen on uiHandler's thread, not the worker.
                uiHandler.post {
                    updateSizeText(
                        textViewRef,
                        file,
                        filePath,
                        sizeCache,
                        formatStorageDetail
                    )
                }
            }

            /**
             * Does nothing if the view was collected or its tag no longer equals filePath, which
             * means the row was rebound. Such a stale result is neither shown nor cached.
             */
            private fun updateSizeText(
                textViewRef: WeakReference<TextView?>,
                file: BaseFileBean,
                filePath: String,
                sizeCache: HashMap<String?, String?>,
                formatStorageDetail: String
            ) {
                val textView = textViewRef.get()
                if (textView != null) {
                    val tag = textView.tag
                    var string: String? = null
                    if (tag is String) {
                        string = tag
                    }
                    val modifiedTime: Long = file.dateModified.toLong()
                    // Only update if the view still shows the same path
                    if (filePath == string) {
                        val formatDateTime =
                            FileManagerUtils.formatDateTime(textView.context, modifiedTime)
                        // Built the same way as in bindFolderSize, so the next binding of this
                        // folder with an unchanged modification time hits the cache.
                        val cacheKey: String = filePath + modifiedTime
                        sizeCache.put(cacheKey, formatStorageDetail)
                        textView.text =
                            FileManagerUtils.formatSpannedPath(
                                textView.context,
                                formatStorageDetail,
                                formatDateTime
                            )
                    }
                }
            }
        }

    }

    private fun loadFolderSize(
        detailView: TextView,
        filePath: String?,
        localFile: BaseFileBean
    ) {
        // A null path starts no task and leaves the detail line empty.
        if (filePath == null) return
        val sizeTask = FolderSizeTask(
            WeakReference<TextView?>(detailView),
            sizeCache,
            localFile,
            uiHandler,
            filePath
        )
        threadManager.submitNormal(sizeTask)
    }
}
