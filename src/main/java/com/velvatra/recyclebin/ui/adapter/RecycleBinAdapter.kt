/*
 * Shows recycled entries in a RecyclerView with selection support. updateData stores the rows and
 * the selected keys, getItemViewType maps each row's fileWrapperViewType to a view type, and
 * onCreateViewHolder and bindViewHolder inflate and fill the matching holder. A file row is bound
 * in steps: thumbnail, name with search highlighting, media duration on an IO coroutine, and a
 * detail line. The detail line comes from detailCache, or from a FileDetailTask that threadManager
 * runs and that posts its result back through mainHandler. Async results are written only while
 * the view's tag still holds the path they were loaded for, because holders are recycled between
 * rows.
 */
package com.velvatra.recyclebin.ui.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.base.CheckBoxAnimateInput
import app.decoration.FileItemDecoration
import app.loader.OnRecyclerItemClickListener
import app.provider3.RecycleBinUtils
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import app.thread.CoroutineUtils
import app.thread.NamedRunnable
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.MediaDurationUtil
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import data.RecycleFileWrapper
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.oplus.filemanager.R.dimen as RecycleBinDimenResources
import com.oplus.filemanager.R.id as RecycleBinIdResources
import com.oplus.filemanager.R.layout as RecycleBinLayoutResources

/**
 * Selection-aware RecyclerView adapter presenting soft-deleted items.
 *
 * Handles choice logic via [BaseSelectionRecycleAdapter], binds rows for files/folders,
 * header/footer layouts, and triggers asynchronous metadata loading (thumbnails, durations, counts).
 * 在回收站中展示已删除文件夹/文件的适配器，管理缩略图/时长等异步加载任务。
 */
class RecycleBinAdapter(content: Context, private val lifecycle: Lifecycle) :
    BaseSelectionRecycleAdapter(content), LifecycleObserver {
    /** Current search keyword used for highlighting. 当前搜索关键字用于高亮。 */
    private var keyWord: String? = null

    /** Listener for row clicks. 单击事件回调。 */
    var itemClickListener: OnRecyclerItemClickListener? = null

    /** Layout manager of the list. 列表的布局管理器。 */
    var layoutManager: LinearLayoutManager? = null

    /**
     * Set by updateData and copied into each file or detail holder's bindPosition on bind.
     * FileItemViewHolder.hasNextItem compares bindPosition - 1 with its adapter position.
     */
    var displayMode = 0

    /** Whether the layout direction is RTL. 布局方向是否为 RTL。 */
    private var isLargeScreen: Boolean = false

    /**
     * Detail strings keyed by recyclePath followed by recycleDate as text. For example, path
     * "/a/b.txt" with recycleDate 12345 gives the key "/a/b.txt12345". FileDetailTask writes it on
     * the main thread, bindDetailText reads it, FileDetailViewHolder receives it, and onDestroy
     * empties it.
     */
    private val detailCache = HashMap<String, String>()
    /**
     * FileDetailTask posts its UI update through this main-looper handler, so onDestroy can drop
     * every pending update in one call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 运行详情加载任务的线程管理。 Runs the detail-loading tasks.
    private val threadManager = ThreadManager(lifecycle)

    /**
     * Pixel size of dimen_2dp, read once from the application context and passed as the size
     * argument of displayThumbnail when file rows bind their thumbnails.
     */
    private val thumbSize: Int = MyApplication.getContext().resources
        .getDimensionPixelSize(DimenResources.dimen_2dp)

    /**
     * isLargeScreen is seeded here and refreshed in every updateData, so a change of layout
     * direction shows only after the next data update and rebind.
     */
    init {
        isLargeScreen = FileManagerUtils.isRtl()
        // 监听生命周期以便在 onDestroy 阶段清理缓存与回调。 Register for lifecycle callbacks to clear caches and callbacks on destroy.
        lifecycle.addObserver(this)
    }

    /**
     * Holder for view type 3. countView is nullable and is not read in this adapter; bindFooter
     * only toggles itemView visibility.
     */
    class FooterViewHolder(view: View) : BaseSelectionViewHolder(view, false) {
        val rootView: View = view
        val countView: TextView? = view.findViewById(RecycleBinIdResources.header_tips_count_view)
    }

    /**
     * Holder for view types 1 and 2, the labels of rows typed 103 and 101. bindLabel sets the
     * header text and shows or hides headerLayout.
     */
    class LabelViewHolder(view: View) : BaseSelectionViewHolder(view, false) {
        val rootView: View = view
        val headerLayout: RelativeLayout = view.findViewById(RecycleBinIdResources.header_layout)
        val headerView: TextView = view.findViewById(RecycleBinIdResources.header_view)
    }

    /**
     * Holder for view type 0, the file row used outside compact windows. It also serves the
     * divider decoration, which asks it for the trailing width, whether a next item follows, and
     * the view to align against.
     */
    class FileItemViewHolder(view: View) :
        BaseSelectionViewHolder(view), FileItemDecoration.DividerItem {
        val rootView: View = view
        val thumbView: FileThumbView = view.findViewById(RecycleBinIdResources.file_list_item_icon)
        val titleView: TextViewSnippet = view.findViewById(RecycleBinIdResources.file_list_item_title)
        val detailView: TextView = view.findViewById(RecycleBinIdResources.file_list_item_detail)
        val rootLayout: ConstraintLayout = view.findViewById(RecycleBinIdResources.recyle_bin_list_item_root)
        val durationView: TextView = view.findViewById(RecycleBinIdResources.file_duration_tv)
        val iconContainer: View = view.findViewById(RecycleBinIdResources.file_list_item_icon_container)

        init {
            // The checkbox is stored in the base holder's field so bindFileItem can pass it to
            // setCheckBoxAnim. If the layout lacks this id, the field is null and bindFileItem
            // skips the checkbox step.
            checkBox = view.findViewById(RecycleBinIdResources.listview_scrollchoice_checkbox)
        }

        // 设置列表项起始/结束边距。 Apply list start/end margins.
        fun adjustMargins() {
            // Runs on every bind, so the icon start margin and the title end margin follow the
            // current FileImageSizeUtils values. Reassigning layoutParams is what makes the view
            // lay itself out again with the new margins.
            val params = iconContainer.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = FileImageSizeUtils.getListMargin()
            iconContainer.layoutParams = params

            val titleParams = titleView.layoutParams as ConstraintLayout.LayoutParams
            titleParams.marginEnd = FileImageSizeUtils.getWideListMargin()
            titleView.layoutParams = titleParams
        }

        /**
         * Reports the same wide margin that adjustMargins applies to the title's end, so the
         * divider and the text line up.
         */
        override fun getTrailingWidth(): Int {
            return FileImageSizeUtils.getWideListMargin()
        }

        override fun hasNextItem(): Boolean {
            // Returns false only when bindPosition - 1 equals this holder's adapter position. For
            // example, bindPosition 5 at position 4 gives false, while any other position gives
            // true.
            return bindPosition - 1 != bindingAdapterPosition
        }

        override fun getContentView(): View {
            return titleView
        }
    }

    /**
     * Stores the keyword only and does not refresh the list. The footer count, the label count and
     * highlighting change on the next count query or bind.
     */
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    override fun onChoiceModeChanged(enable: Boolean) {
        // The base class's markChoiceAnimator animates the switch. Bound rows draw their checkbox
        // without animation in bindFileItem.
        markChoiceAnimator(enable)
    }

    /**
     * A null keyword and an empty keyword are both treated as no search, giving one footer row.
     */
    override fun getFooterCount(): Int {
        // 运行搜索时不展示回收站说明尾部。 Hide footers during search.
        return if (keyWord != null && keyWord!!.isNotEmpty()) 0 else 1
    }

    override fun getLeadingCount(): Int {
        // 仅在搜索时展示标签头。 Show label headers only while search is active.
        if (keyWord != null && keyWord!!.isNotEmpty()) {
            // Counts rows typed 101. For example, two search sections give 2. Outside a search the
            // count is 0 even if such rows are present.
            return items2.count { (it as? BaseFileBean)?.fileWrapperViewType == 101 }
        }
        return 0
    }

    override fun getHeaderCount(): Int {
        // 仅在排序类型为 2 时统计分类标签。 Count category labels only for sort type 2.
        if (SortPrefs.getSortType(mContext, SortRecordModeFactory.getRecycleBinKey()) == 2) {
            return items2.count { (it as? BaseFileBean)?.fileWrapperViewType == 103 }
        }
        return 0
    }

    override fun getItemCount(): Int {
        // Labels and the footer are rows of items2 as well, so the count is simply its size.
        return items2.size
    }

    override fun getItemId(i: Int): Long {
        // Uses the base class's selection key for the row and falls back to -1 when that key is
        // null.
        return (getItemKey(i) ?: -1).toLong()
    }

    /**
     * Maps 103 to view type 1, 101 to 2 and 3 to 3. Any other type, or a null item, falls to the
     * branch below.
     */
    override fun getItemViewType(i: Int): Int {
        // 根据预处理阶段设置的类型映射到对应布局。 Map pre-processed wrapper types to concrete view types.
        return when ((getItem(i) as BaseFileBean?)?.fileWrapperViewType) {
            103 -> 1
            101 -> 2
            3 -> 3
            else -> {
                // A compact window gives -1, which becomes a FileDetailViewHolder. Any other
                // window gives 0, which becomes a FileItemViewHolder. The choice is made each time
                // the type is asked for, so it follows the current window size.
                if (WindowUtils.isCompactWindow(mContext)) {
                    -1
                } else {
                    0
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseSelectionViewHolder {
        val baseSelectionViewHolder: BaseSelectionViewHolder
        // 两种标签行共用同一布局。 Both label types share one layout.
        if (i == 2 || i == 1) {
            baseSelectionViewHolder = LabelViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(RecycleBinLayoutResources.recycle_bin_list_label_item, parent, false)
            )
        } else if (i == 3) {
            baseSelectionViewHolder = FooterViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(RecycleBinLayoutResources.recycle_file_list_footer_tips_item, parent, false)
            )
        } else if (i == -1) {
            baseSelectionViewHolder =
                FileDetailViewHolder.create(
                    parent
                )
        } else {
            // View type 0 and any value not matched above get the standard file row layout.
            baseSelectionViewHolder = FileItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(RecycleBinLayoutResources.recycle_bin_file_list_item, parent, false)
            )
        }
        return baseSelectionViewHolder
    }

    /**
     * Replaces list content, refreshes choice state, and ensures RTL flag current.
     * 更新列表数据及选择状态，并刷新 RTL 标识。
     */
    fun updateData(
        fileList: List<Any?>,
        selectedList: List<Any?>,
        displayMode: Int
    ) {
        // The rows are copied; the selected keys are kept by reference, so later changes to them
        // by the caller appear on the next bind.
        setItems2(fileList)
        items = selectedList
        // The new displayMode reaches holders only when they rebind after notifyDataSetChanged.
        this.displayMode = displayMode
        // 通过主线程刷新列表。 Refresh the list on the main thread.
        CoroutineUtils.runOnMain {
            notifyDataSetChanged()
        }
        // 刷新 RTL 标识。 Refresh the RTL flag.
        isLargeScreen = FileManagerUtils.isRtl()
    }

    override fun resolveId(item: Any, position: Int): Int? {
        // 无 ID 时使用位置哈希作为 key。 Fall back to the position hash when the item has no id.
        return (item as? RecycleFileWrapper)?.idValue ?: position.hashCode()
    }

    /** The selected rows, found by their keys. */
    private val selectionList: List<BaseFileBean>
        get() = items2.filterIndexed { i, item -> items.contains(resolveId(item, i)) }.filterIsInstance<BaseFileBean>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns BaseSelectionViewHolder
        // subclasses.
        bindViewHolder(holder as BaseSelectionViewHolder, position)
    }

    // 页面销毁时清理详情缓存与待执行回调。 Clear the detail cache and pending callbacks on destroy.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        detailCache.clear()
        // Passing null removes every callback and message on this handler, including
        // FileDetailTask results that have not run yet.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Skips the bind when the context is destroyed or the position is outside items2. Every row,
     * labels and footer included, is cast to RecycleFileWrapper before the holder type is checked,
     * so each entry of items2 must be one.
     */
    fun bindViewHolder(holder: BaseSelectionViewHolder, position: Int) {
        if (ActivityUtils.isContextDestroyed(mContext)) {
            Logger2.warnWithTag("RecycleBinAdapter", "onBindViewHolder: Activity is Destroyed!")
            return
        }

        if (position < 0 || position >= items2.size) {
            Logger2.warnWithTag("RecycleBinAdapter", "onBindViewHolder: position:$position out range")
            return
        }
        val fileBeanItem: RecycleFileWrapper = items2[position] as RecycleFileWrapper
        when (holder) {
            is FileItemViewHolder -> {
                // bindPosition is what hasNextItem reads for the divider decoration.
                holder.bindPosition = displayMode
                // The selection key lets the base class match this row against the selected keys
                // in items.
                holder.selectionKey = getItemKey(position)
                bindFileItem(holder, position)
            }

            is FileDetailViewHolder -> {
                holder.bindPosition = displayMode
                // The detail holder gets the shared cache and threadManager. It also gets
                // selectionList, which is rebuilt on each such bind by filtering every row of
                // items2 against items.
                holder.bindData(
                    mContext, resolveId(fileBeanItem, position), fileBeanItem, choiceMode,
                    selectionList, detailCache, threadManager, this
                )
            }

            is LabelViewHolder -> {
                // Labels share the fixed key -2 and footers the fixed key -1, so neither goes
                // through resolveId.
                holder.selectionKey = -2
                bindLabel(holder, position)
            }

            is FooterViewHolder -> {
                holder.selectionKey = -1
                bindFooter(holder)
            }
        }
    }

    fun release() {}

    private fun loadDetailAsync(
        textView: TextView,
        str: String,
        recycleFileWrapper: RecycleFileWrapper,
        onLoaded: (String) -> Unit
    ) {
        // The task holds the context and the view only weakly. applyDetailText drops the result
        // when either is gone, or when the view's tag no longer equals str.
        val safeContext = WeakReference(mContext)
        val weakTextView = WeakReference(textView)
        // 提交后台任务加载详情文本。 Submit a background task to load the detail text.
        threadManager.submitNormal(
            FileDetailTask(
                safeContext,
                weakTextView,
                detailCache,
                recycleFileWrapper,
                mainHandler,
                str,
                { onLoaded(it) }
            )
        )
    }

    private fun bindFileItem(
        holder: FileItemViewHolder,
        position: Int
    ) {
        if (ActivityUtils.isContextDestroyed(mContext)) {
            Logger2.debugWithTag("RecycleBinAdapter", "onBindViewHolder: Activity is Destroyed!")
            return
        }

        // Margins are reapplied on each bind because a recycled holder may carry values from an
        // earlier configuration.
        holder.adjustMargins()
        val fileBeanItem = items2[position] as RecycleFileWrapper

        // Adjust text padding for layout direction and choice mode
        if (isLargeScreen) {
            // In RTL mode, we flip padding values
            if (!choiceMode) {
                // With isLargeScreen set, the left padding is the one changed: 24dp outside choice
                // mode, and category_edit_mode_padding_end inside it.
                holder.titleView.setPadding(
                    mContext.resources.getDimensionPixelSize(DimenResources.dimen_24dp),
                    holder.titleView.paddingTop,
                    holder.titleView.paddingRight,
                    holder.titleView.paddingBottom
                )
                holder.detailView.setPadding(
                    mContext.resources.getDimensionPixelSize(DimenResources.dimen_24dp),
                    holder.detailView.paddingTop,
                    holder.titleView.paddingRight,
                    holder.detailView.paddingBottom
                )
            } else {
                holder.titleView.setPadding(
                    mContext.resources.getDimensionPixelSize(RecycleBinDimenResources.category_edit_mode_padding_end),
                    holder.titleView.paddingTop,
                    holder.detailView.paddingRight,
                    holder.titleView.paddingBottom
                )
                holder.detailView.setPadding(
                    mContext.resources.getDimensionPixelSize(RecycleBinDimenResources.category_edit_mode_padding_end),
                    holder.detailView.paddingTop,
                    holder.detailView.paddingRight,
                    holder.detailView.paddingBottom
                )
            }
        } else {
            if (!choiceMode) {
                // Without isLargeScreen, the right padding gets the same values: 24dp outside
                // choice mode, and category_edit_mode_padding_end inside it.
                holder.titleView.setPadding(
                    holder.titleView.paddingLeft,
                    holder.titleView.paddingTop,
                    mContext.resources.getDimensionPixelSize(DimenResources.dimen_24dp),
                    holder.titleView.paddingBottom
                )
                holder.detailView.setPadding(
                    holder.detailView.paddingLeft,
                    holder.detailView.paddingTop,
                    mContext.resources.getDimensionPixelSize(DimenResources.dimen_24dp),
                    holder.detailView.paddingBottom
                )
            } else {
                holder.titleView.setPadding(
                    holder.titleView.paddingLeft,
                    holder.titleView.paddingTop,
                    mContext.resources.getDimensionPixelSize(RecycleBinDimenResources.category_edit_mode_padding_end),
                    holder.titleView.paddingBottom
                )
                holder.detailView.setPadding(
                    holder.detailView.paddingLeft,
                    holder.detailView.paddingTop,
                    mContext.resources.getDimensionPixelSize(RecycleBinDimenResources.category_edit_mode_padding_end),
                    holder.detailView.paddingBottom
                )
            }
        }
        // Listeners are set again on each bind. They read holder.layoutPosition when tapped, so
        // the reported position is the current one, not the one at bind time.
        holder.itemView.setOnClickListener { view: View? -> handleItemClick(holder, view) }
        holder.itemView.setOnLongClickListener { view: View? -> handleItemLongClick(holder, view) }
        val checkBox = holder.checkBox
        // 按当前多选状态更新复选框。 Update the checkbox for the current choice mode.
        if (checkBox != null) {
            // isNeedAnim is false, so a bind sets the checkbox state directly. Only
            // onChoiceModeChanged animates the switch.
            setCheckBoxAnim(
                CheckBoxAnimateInput(
                    isDir = false,
                    choiceMode = choiceMode,
                    rightView = null,
                    checkBox = checkBox,
                    position = position,
                    isNeedAnim = false
                )
            )
        }
        bindItem(fileBeanItem, holder)
    }

    private fun loadLabelAsync(holder: FileItemViewHolder, fileBeanItem: BaseFileBean) {
        // 在 IO 线程读取媒体时长，再回到主线程更新。 Load duration on IO then update on main dispatcher.
        val path = holder.titleView.tag
        // The job runs in the lifecycle's coroutine scope, so it is cancelled when the lifecycle
        // is destroyed.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            var durationStr: String? = null
            // Only localType 16 gets a duration. Every other type leaves durationStr null, which
            // hides durationView below.
            if (16 == fileBeanItem.localType) {
                // A zero extra means no duration is known yet. The value read from the media is
                // stored back into the item, so later binds of the same item skip the read.
                if (fileBeanItem.extra == 0L) {
                    fileBeanItem.extra = MediaDurationUtil.getDuration(fileBeanItem)
                }
                // extra is divided by 1000 before formatting. For example, 125000 becomes 125.
                durationStr = StorageUtils.formatDuration(fileBeanItem.extra / 1000)
            }
            withContext(Dispatchers.Main) {
                // If the holder was rebound to another path while IO ran, the result is dropped so
                // it cannot land on the wrong row.
                if (holder.titleView.tag != path) return@withContext
                val finalDurationStr = durationStr
                // 在主线程回写结果。 Write the result on the main thread.
                holder.durationView.visibility =
                    if (finalDurationStr != null && !finalDurationStr.isEmpty()) View.VISIBLE else View.GONE
                holder.durationView.text = finalDurationStr
            }
        }
    }

    /** Applies DRM overlay based on type mask. 根据类型掩码更新 DRM 指示。 */
    private fun bindDrmState(type: Int, holder: FileItemViewHolder) {
        // The DRM flag is set on every bind, true only when type equals TYPE_DRM, so a recycled
        // view does not keep an earlier row's state.
        holder.thumbView.drmState = type == FileTypeHelper.TYPE_DRM
    }

    /** Forwards a row click to the external listener. 将点击事件回调给外部监听器。 */
    private fun handleItemClick(holder: FileItemViewHolder, view: View?) {
        itemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
    }

    /** Forwards a row long click to the external listener. 将长按事件回调给外部监听器。 */
    private fun handleItemLongClick(holder: FileItemViewHolder, view: View?): Boolean {
        itemClickListener?.onItemLongClick(holder.itemView, holder.layoutPosition)
        // Returning true consumes the long press, so no click is delivered after it.
        return true
    }

    /** Hides the footer tips while searching. 搜索时隐藏页脚提示。 */
    private fun bindFooter(holder: FooterViewHolder) {
        // The footer is GONE while searching and visible otherwise.
        if (keyWord != null && keyWord!!.isNotEmpty()) {
            holder.itemView.visibility = View.GONE
        } else {
            holder.itemView.visibility = View.VISIBLE
        }
    }

    /** Binds thumbnails with padding/stroke tweaks based on type group. 根据类型设置缩略图内边距/描边。 */
    private fun bindThumbnail(
        holder: FileItemViewHolder,
        item: RecycleFileWrapper,
        path: String?,
        type: Int
    ) {
        val view = holder.thumbView
        bindDrmState(type, holder)
        FileImageSizeUtils.updateListThumbSize(mContext, view, item)
        // The stroke is set on each bind: style 6 for localType 4 or 16 and style 0 otherwise, so
        // a recycled view does not keep an earlier row's stroke.
        if (item.localType != 4 && item.localType != 16) {
            view.setStrokeStyle(0)
        } else {
            view.setStrokeStyle(6)
        }
        view.setTag(IdResources.glide_tag_id, null)
        // Types 8 and 16 get file_list_image_padding on all four sides. Every other type is reset
        // to 0 for the same recycling reason.
        val paddingSize = if (type == 8 || type == 16) {
            MyApplication.getAppContext().resources.getDimension(
                DimenResources.file_list_image_padding
            ).toInt()
        } else {
            0
        }
        view.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        // 先清除旧图片再加载缩略图。 Clear the previous image, then load the thumbnail.
        ImageLoaderUtils.getInstance().clearImage(mContext, view)
        ImageLoaderUtils.getInstance()
            .displayThumbnail(item, view, 0, thumbSize)
    }

    /** Renders title text using highlight spans when searching. 按搜索关键字渲染标题文本并处理新文件标签。 */
    private fun bindName(holder: FileItemViewHolder, item: RecycleFileWrapper, path: String?) {
        // This tag is what loadLabelAsync compares against to discard durations loaded for an
        // earlier row.
        holder.titleView.tag = path
        val context = holder.titleView.getContext()
        // 先显示新文件标签，再渲染名称。 Show the new-file badge before the name.
        FileLabelUtils.showNewFileLabel(item, context, holder.titleView)
        if (TextUtils.isEmpty(keyWord)) {
            holder.titleView.text = item.displayName
        } else {
            // For the "si" target language the plain name is shown even while a keyword is set, so
            // no highlighting is applied.
            if (FileManagerUtils.isTargetLanguage("si")) {
                holder.titleView.text = item.displayName
            } else {
                holder.titleView.setTextWithSearch(item.displayName, keyWord)
            }
        }
        // 文本变化后重新应用省略处理。 Re-apply ellipsis after the text changes.
        holder.titleView.reapplyEllipsis()
    }

    /** Binds the detail line from the cache or loads it asynchronously. 从缓存绑定详情文本或异步加载。 */
    private fun bindDetailText(
        holder: FileItemViewHolder,
        fileBeanItem: RecycleFileWrapper,
        path: String,
        isName: (String) -> Unit
    ) {
        // applyDetailText compares this tag with its path before writing or caching a result.
        holder.detailView.tag = path
        val recycleDate = fileBeanItem.recycleDate
        // The lookup key matches the one written in applyDetailText. For example, path "/x/a.jpg"
        // and recycleDate 1650 give "/x/a.jpg1650".
        val size = detailCache[path + recycleDate]
        val formatDateTime = FileManagerUtils.formatDateTime(mContext, recycleDate)
        val recycleRemainingTip = RecycleBinUtils.getRecycleRemainingTip(
            System.currentTimeMillis(),
            recycleDate
        )
        // Only a non-empty cached value counts as a hit. It is shown at once and handed to isName
        // so the overflow check can run.
        if (size != null && size.isNotEmpty()) {
            val str =
                RecycleBinUtils.formatTimeLeftLabel(mContext, size, formatDateTime, recycleRemainingTip)
            holder.detailView.text = str
            holder.detailView.visibility = View.VISIBLE
            isName(str.toString())
        } else {
            // INVISIBLE keeps the line's space in the row while the placeholder text waits. The
            // task later makes the line visible.
            holder.detailView.visibility = View.INVISIBLE
            // 优先展示剩余保留时间占位，待异步字符串加载完成后替换。 Show time-left placeholder first, async update later.
            holder.detailView.text =
                RecycleBinUtils.formatTimeLeftLabel(
                    mContext,
                    mContext.resources.getQuantityString(StringResources.text_x_items, 0),
                    formatDateTime,
                    recycleRemainingTip
                )
            loadDetailAsync(holder.detailView, path, fileBeanItem) { size ->
                isName(size)
            }
        }
    }

    /** Updates constraints for icon vertical alignment depending on title line count. 根据标题是否多行设置图标居中或贴顶。 */
    private fun applyTitleConstraints(rootLayout: ConstraintLayout, isTop: Boolean) {
        // Works on a copy of the current constraints. Both vertical anchors of the icon are
        // cleared first, so a bottom anchor from an earlier centred bind does not remain once top
        // alignment is chosen.
        val set = ConstraintSet()
        set.clone(rootLayout)
        set.clear(RecycleBinIdResources.file_list_item_icon, ConstraintSet.TOP)
        set.clear(RecycleBinIdResources.file_list_item_icon, ConstraintSet.BOTTOM)
        if (isTop) {
            // Multi-line case: the icon's top follows the title's top.
            set.connect(
                RecycleBinIdResources.file_list_item_icon,
                ConstraintSet.TOP,
                RecycleBinIdResources.file_list_item_title,
                ConstraintSet.TOP
            )
        } else {
            // Single-line case: top and bottom both attach to the parent, which centres the icon
            // vertically.
            set.connect(
                RecycleBinIdResources.file_list_item_icon,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            set.connect(
                RecycleBinIdResources.file_list_item_icon,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }
        set.applyTo(rootLayout)
    }

    /** Aligns the icon to the title when the title takes more than one line. 标题多行时将图标与标题顶部对齐。 */
    private fun refreshDetailLines(
        item: RecycleFileWrapper,
        hasMultipleLines: Ref.BooleanRef,
        holder: FileItemViewHolder,
        adapter: RecycleBinAdapter
    ) {
        // Nothing changes when the name is null. Once hasMultipleLines is true, later checks
        // return early, so whichever check finds overflow first, title or detail, fixes top
        // alignment for this bind.
        val name = item.displayName ?: return
        if (hasMultipleLines.element) {
            return
        }
        // The flag is written before the constraints are applied, so the detail check, if it runs
        // later, sees the title's result.
        hasMultipleLines.element = holder.titleView.isOverMaxWidth(name)
        adapter.applyTitleConstraints(holder.rootLayout, hasMultipleLines.element)
    }

    /** Binds a label row (search result or category) with its count. 渲染搜索结果/分类标签及统计信息。 */
    private fun bindLabel(holder: LabelViewHolder, position: Int) {
        val fileItem = items2[position] as BaseFileBean
        // 搜索结果标签。 Search result labels.
        if (fileItem.fileWrapperViewType == 101) {
            holder.headerLayout.visibility = View.VISIBLE
            holder.headerLayout.setOnClickListener(null)
            if (position == 0) {
                holder.headerView.text = mContext.getString(
                    FileManagerStringIds.string_search_result_files,
                    fileItem.fileWrapperTypeNum
                )
            } else {
                holder.headerView.text = mContext.getString(
                    FileManagerStringIds.string_related_files,
                    fileItem.fileWrapperTypeNum
                )
            }
            return
        }
        // Process headers
        if (fileItem.fileWrapperViewType == 103) {
            holder.headerLayout.visibility = View.VISIBLE
            holder.headerLayout.setOnClickListener(null)
            holder.headerView.text =
                fileItem.fileWrapperLabelValue?.let {
                    mContext.getString(it)
                } + " " + fileItem.fileWrapperTypeNum

            return
        }

        // GONE for other items (non-header items)
        holder.headerLayout.visibility = View.GONE
    }

    private fun bindItem(
        item: RecycleFileWrapper?,
        holder: FileItemViewHolder
    ) {
        if (item == null) {
            return
        }
        // This one flag is shared by the title check and the detail check, so once either finds
        // overflow the other cannot switch the icon back to centred.
        val hasMultipleLines = Ref.BooleanRef()
        holder.titleView.visibility = View.VISIBLE
        // A row without recyclePath stops here, after only the title has been made visible.
        val path = item.recyclePath ?: return
        bindThumbnail(holder, item, path, item.localType)
        bindName(holder, item, path)
        loadLabelAsync(holder, item)
        // The title check is deferred with post, so it runs after this bind method has returned.
        holder.titleView.post {
            refreshDetailLines(
                item, hasMultipleLines, holder, this
            )
        }
        bindDetailText(holder, item, path) {
            // The detail check is posted as well. It runs whenever detail text arrives: at once
            // from the cache, or later from FileDetailTask through isName.
            holder.detailView.post {
                if (hasMultipleLines.element) {
                    return@post
                }
                hasMultipleLines.element = ViewUtils.isTextOverflowing(holder.detailView, it)
                applyTitleConstraints(holder.rootLayout, hasMultipleLines.element)
            }
        }
    }

    /** Background task that loads the detail text of a recycled item. 后台加载回收项详情文本的任务。 */
    class FileDetailTask(
        weakContext: WeakReference<Context>,
        weakTextView: WeakReference<TextView>,
        mDetailCache: HashMap<String, String>,
        file: RecycleFileWrapper,
        handler: Handler?,
        path: String,
        block: (String) -> Unit
    ) : NamedRunnable({
        /**
         * The runnable handed to NamedRunnable under the name "RecycleBinAdapter". The slow part,
         * counting files or formatting a size, runs on whatever thread threadManager uses to
         * execute it. Only the UI write is posted to the handler.
         */
        runDetailLoad(
            file, handler, weakTextView, weakContext, path,
            mDetailCache, block
        )
    }, "RecycleBinAdapter") {
        companion object {
            private fun runDetailLoad(
                recyclerFileWrapper: RecycleFileWrapper,
                handler: Handler?,
                textView: WeakReference<TextView>,
                context: WeakReference<Context>,
                filePath: String,
                detailCache: HashMap<String, String>,
                isName: (String) -> Unit
            ) {
                val mBindDataTimestamp = recyclerFileWrapper.recycleDate
                // The tip is computed once, on the loading thread, and passed unchanged to the
                // main-thread step.
                val remainingTip = RecycleBinUtils.getRecycleRemainingTip(
                    mBindDataTimestamp, System.currentTimeMillis()
                )
                // When isSelected is true, the detail is an item count from
                // JavaFileHelper.countFiles. For example, 3 gives the text_x_items plural for 3.
                // Otherwise it is the formatted size of the entry.
                val formatFileDetail = if (recyclerFileWrapper.isSelected) {
                    val fileCount = JavaFileHelper.countFiles(recyclerFileWrapper, false)
                    MyApplication.getAppContext().getResources().getQuantityString(
                        StringResources.text_x_items, fileCount, fileCount
                    )
                } else {
                    RecycleBinUtils.formatFileSize(recyclerFileWrapper)
                }

                // With a null handler nothing is posted, so the loaded text is neither cached nor
                // shown.
                handler?.post {
                    applyDetailText(
                        textView,
                        context,
                        mBindDataTimestamp,
                        filePath,
                        detailCache,
                        formatFileDetail,
                        remainingTip,
                        isName
                    )
                }
            }

            private fun applyDetailText(
                weakTextView: WeakReference<TextView>,
                weakContext: WeakReference<Context>,
                mBindDataTimestamp: Long,
                mFilePath: String,
                detailCache: HashMap<String, String>,
                formatFileDetail: String,
                remainingTip: String,
                isName: (String) -> Unit
            ) {
                val textView = weakTextView.get()
                val context = weakContext.get()
                // If the view or the context has been collected, the result is dropped without
                // being cached.
                if (textView == null || context == null) {
                    return
                }
                // 在主线程更新 UI；仅当视图仍绑定同一路径时写入。 Runs on the main thread; only updates a view still bound to the same path.
                val dateTime = FileManagerUtils.formatDateTime(
                    textView.context, mBindDataTimestamp
                )
                // The cache is written only while the view still shows this path. A result for a
                // view rebound to another row is discarded and loaded again when that path binds
                // next.
                if (mFilePath == textView.tag) {
                    detailCache.put(mFilePath + mBindDataTimestamp, formatFileDetail)
                    val finalDetail = RecycleBinUtils.formatTimeLeftLabel(
                        context, formatFileDetail, dateTime, remainingTip
                    )
                    textView.text = finalDetail
                    textView.visibility = View.VISIBLE
                    // Passes the final text back so bindItem can run its detail overflow check on
                    // what is actually shown.
                    isName.invoke(finalDetail.toString())
                }
            }
        }
    }

    companion object
}
