/*
 * Shows global search results in a RecyclerView, with a different row layout for each kind of
 * result bean. getItemViewType maps the bean's class to a view type and swaps in compact variants
 * for local, drive, third-app and remote rows when the window is compact. onCreateViewHolder
 * builds the matching holder, and onBindViewHolder sends each row to its binder. Plain local rows
 * use FileItemHolder and bindFileItem, which fill the highlighted title, content snippet,
 * thumbnail and detail line. The detail text comes from sizeCache, or from a SizeLoaderTask run on
 * threadManager that posts back through uiHandler and only writes when the view's tag still equals
 * the path. setData must supply the items and selection array before binding, and the lifecycle
 * ON_DESTROY event clears the cache and pending callbacks.
 */
package com.oplus.filemanager.category.globalsearch.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.textview.COUITextView
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.oplus.filemanager.R.plurals as PluralsResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.ResourceUtils2.getStringRes
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.adapter.vh.DriveFileSearchLargeVH
import com.oplus.filemanager.category.globalsearch.adapter.vh.DriveFileVH
import com.oplus.filemanager.category.globalsearch.adapter.vh.MoreFileItemVH
import com.oplus.filemanager.category.globalsearch.adapter.vh.RemoteFileViewHolder
import com.oplus.filemanager.category.globalsearch.adapter.vh.SearchCategoryVH
import com.oplus.filemanager.category.globalsearch.adapter.vh.SearchFileItemVH
import com.oplus.filemanager.category.globalsearch.adapter.vh.SourceAppFileViewHolder
import com.oplus.filemanager.category.globalsearch.adapter.vh.StorageFileViewHolder
import com.oplus.filemanager.category.globalsearch.adapter.vh.ThirdAppCardVH
import com.oplus.filemanager.category.globalsearch.adapter.vh.ThirdAppFileViewHolder
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchResultBean2 as SearchCardWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchHeaderBean
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean as SearchLabelWrapper
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.base.CheckBoxAnimateInput
import app.base.DriveFileWrapper
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import app.filemanager.service.FileOperations
import app.loader.ExposureInfo
import app.thread.NamedRunnable
import com.garberex.appcompat.cardlist.COUICardListHelper as ItemBackgroundHelper
import data.RecycleFileWrapper
import search.detail.DetailShowHelper
import search.detail.DrawableCache
import search.detail.SearchUtil
import touch.TouchHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * @Description 全局搜索结果adapter
 */
class GlobalSearchAdapter(
    content: Context,
    lifecycle: Lifecycle,
    private val mViewMode: Int
) : BaseFileListAdapter(content), LifecycleObserver {

    companion object {
        private const val TAG = "GlobalSearchAdapter"
        /**
         * Fallback type for any bean that matches none of the specific classes when the window is
         * not compact; it is bound as a FileItemHolder through bindFileItem.
         */
        private const val GROUP_ITEM = 0

        private const val SEARCH_LABEL_ITEM_VIEW_TYPE = 1
        private const val SEARCH_CATEGORY_VIEW_TYPE = 2
        private const val TYPE_DRIVE_FILE = 3
        private const val TYPE_MORE = 4
        private const val TYPE_THIRD_APP = 5
        private const val TYPE_THIRD_APP_CARD = 6
        private const val TYPE_REMOTE_FILE = 7
        private const val TYPE_ONLINE_TIPS = 8
        /**
         * Types 9 to 12 replace types 0, 3, 5 and 7 when WindowUtils reports a compact window; the
         * other types have no compact form.
         */
        private const val TYPE_COMPACT_LOCAL_FILE = 9
        private const val TYPE_COMPACT_DRIVE_FILE = 10
        private const val TYPE_COMPACT_THIRD_APP_FILE = 11
        private const val TYPE_COMPACT_REMOTE_FILE = 12

        /**
         * Tag key on jumpMark, set to true for rows that show the jump mark (localType 2) and to
         * false otherwise.
         */
        private val MARK_DIR = IdResources.mark_dir

        // Swallows clicks on the label container
        fun onEmptyClick(view: View) {

        }

        /**
         * Callback for the app-icon load in showApkIconIfNeed; it only logs, because the loader
         * itself puts the image into the view.
         */
        private fun onApkIconLoaded(applicationInfoDetail: ApplicationInfoDetail?) {
            FileLogger.d(TAG, "showApkIconIfNeed")
        }

        /**
         * Reads the on-screen position of the title and of the whole row, then attaches a range
         * touch listener with the title width. It does nothing when pickerListener is null. The
         * cast expects a FileItemHolder, and onBindViewHolder only calls it for those, after a
         * post so the positions are laid out.
         */
        fun reportItemPosition(
            viewHolder: RecyclerView.ViewHolder,
            adapter: GlobalSearchAdapter
        ) {
            val centerPos = IntArray(2)
            val itemView = viewHolder as FileItemHolder
            itemView.titleTextView?.getLocationOnScreen(centerPos)

            val location = IntArray(2)
            viewHolder.itemView.getLocationOnScreen(location)
            adapter.pickerListener?.let {
                TouchHelper.attachRangeTouchListener(
                    viewHolder,
                    centerPos,
                    location,
                    itemView.titleTextView?.width,
                    it
                )
            }
        }

        /**
         * Runs after the title has been laid out. The icon constraint depends on whether the name
         * overflows its width and whether the content snippet is shown. The accessibility text is
         * a folder or file word, chosen by isSelected, followed by the display name. It returns
         * early when displayName is null.
         */
        private fun updateItemDescription(
            file: BaseFileBean,
            titleView: TextViewSnippet,
            fileItemHolder: FileItemHolder,
            adapter: GlobalSearchAdapter
        ) {
            val title = file.displayName ?: return
            val exceedsWidth = titleView.exceedsWidth(title)
            val desc = fileItemHolder.contentView != null && fileItemHolder.contentView?.isShown == true
            fileItemHolder.itemContainer?.let {
                adapter.updateIconConstraint(it, exceedsWidth, desc)
            }
            var suffix = getStringRes(
                if (file.isSelected) FileManagerStringIds.folder
                else FileManagerStringIds.file
            )
            titleView.contentDescription = "$suffix\n\n${file.displayName}"
        }

        /**
         * Thumbnail callback for rows with localType 64. The loaded detail must belong to the path
         * still tagged on detailView and must carry a version string; otherwise the row falls back
         * to the ordinary size and date detail from bindFileSize. Otherwise the detail is built on
         * the IO dispatcher inside the activity's scope.
         */
        private fun handleApkDetail(
            fileItemHolder: FileItemHolder,
            adapter: GlobalSearchAdapter,
            file: BaseFileBean,
            path: String,
            position: Int,
            applicationInfoDetail: ApplicationInfoDetail?
        ) {
            val tag = (fileItemHolder.detailView?.tag as? String)
            if (applicationInfoDetail?.mPath != tag || TextUtils.isEmpty(applicationInfoDetail?.mApkVersion)) {
                FileLogger.d(TAG, "tag not match")
                adapter.bindFileSize(file, fileItemHolder, path, position)
            } else {
                // The detail view is made visible before the async text arrives, so the row height
                // does not jump when it lands.
                fileItemHolder.detailView?.visibility = View.VISIBLE
                (adapter.context2 as? BaseVMActivity)?.launch(Dispatchers.Main) {
                    val apkPath = applicationInfoDetail?.mPath
                    if (applicationInfoDetail != null && apkPath != null) {
                        val isDFMApp = CommonUtil.isDfmFile(fileItemHolder.detailView?.context, file)
                        // Continues only when a size text exists for the path or the file passes
                        // the DFM check; otherwise the detail view stays visible with its previous
                        // text.
                        if (!TextUtils.isEmpty(FileManagerUtils.getFileSizeText(FileWrapper(apkPath))) || isDFMApp) {
                            fileItemHolder.detailView?.let { detailView ->
                                val detail = withContext(Dispatchers.IO) {
                                    DetailShowHelper.getApkDetail(
                                        detailView,
                                        file,
                                        applicationInfoDetail
                                    )
                                }
                                // Checked again after the suspension, because the holder may have
                                // been recycled for another path while the IO work ran.
                                if (apkPath != detailView.tag as? String) return@launch
                                detailView.text = detail
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When true in choice mode, every row takes the choice-state alpha instead of the alpha based
     * on its path.
     */
    var selectAllFlag: Boolean? = false
    /**
     * When set, each bound row gets a touch listener: range listeners for FileItemHolder rows and
     * plain ones for the rest.
     */
    var pickerListener: ExposureInfo? = null

    /**
     * Corner radius passed to displayThumbnailWithSize for local thumbnails.
     */
    private val fileListBgRadius = MyApplication.context.resources
        .getDimensionPixelSize(DimenResources.file_list_bg_radius)

    // 文件夹详情内容缓存，防止多次计算
    private val sizeCache = HashMap<String, String>()
    private val isRtl by lazy { FileManagerUtils.isRtl() }

    /**
     * Null or empty means titles are shown without highlighting; holders receive an empty string
     * in its place.
     */
    var searchKey: String? = null

    // 远程文件搜索，需要账户名称
    var remoteAccountName: String = ""

    /**
     * Click target of the link inside the deep-search tips row.
     */
    var itemClickListener: View.OnClickListener? = null

    // 计算UI文件夹 item中的 文件大小
    private var threadManager =
        ThreadManager(lifecycle)
    /**
     * Main-thread handler that SizeLoaderTask posts results to; onDestroy removes every pending
     * post so none of them touch views afterwards.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    init {
        // Registration is what makes onDestroy run on ON_DESTROY.
        lifecycle.addObserver(this)
    }

    /**
     * Top margin for the icon when it is aligned to the title and the name fits within its width;
     * see updateIconConstraint.
     */
    private var iconMarginTop: Int = content.resources.getDimensionPixelOffset(DimenResources.dimen_4dp)

    /**
     * Clears the size cache, drops queued size results and clears the shared DrawableCache, so
     * nothing cached outlives the screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        sizeCache.clear()
        uiHandler.removeCallbacksAndMessages(null)

        DrawableCache.clearCache()
    }

    /**
     * Choice-mode toggles are handed to the base animator, which drives the checkbox and jump-mark
     * transitions checked by isAnimating.
     */
    override fun onChoiceModeChanged(animFlag: Boolean) {
        markChoiceAnimator(animFlag)
    }

    override fun getEnterOffsets(): Pair<Int, Int> {
        return Pair(0, 16)
    }

    override fun getCheckBoxOffsets(): Pair<Int, Int> {
        return Pair(0, 24)
    }

    /**
     * A null key gives -1, which is RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return getItemKey(position)?.toLong() ?: -1L
    }

    /**
     * The first matching `is` check wins, so a bean that is an instance of several listed classes
     * takes the earliest one. Anything else gets 0. In a compact window a DriveFileWrapper goes 3
     * → 10, while a MoreFileWrapper stays 4.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType = when(getWrapperAt(position)) {
            is SearchLabelWrapper -> SEARCH_LABEL_ITEM_VIEW_TYPE
            is SearchHeaderBean -> TYPE_ONLINE_TIPS
            is CategoryFileWrapper -> SEARCH_CATEGORY_VIEW_TYPE
            is DriveFileWrapper -> TYPE_DRIVE_FILE
            is MoreFileWrapper -> TYPE_MORE
            is ThirdAppFileWrapper -> TYPE_THIRD_APP
            is SearchCardWrapper -> TYPE_THIRD_APP_CARD
            is RemoteFileBean -> TYPE_REMOTE_FILE
            else -> 0
        }

        // Checked on every call, so the type follows the current window size; holders created
        // before a resize may not match.
        val isCompactWindow = WindowUtils.isCompactWindow(context2)
        if (viewType == 0 && isCompactWindow) {
            return TYPE_COMPACT_LOCAL_FILE.toInt()
        }
        if (viewType == TYPE_DRIVE_FILE && isCompactWindow) { // 网盘文件
            return TYPE_COMPACT_DRIVE_FILE.toInt()
        }
        if (viewType == TYPE_THIRD_APP && isCompactWindow) { // 第三方应用文件
            return TYPE_COMPACT_THIRD_APP_FILE.toInt()
        }

        if (viewType == TYPE_REMOTE_FILE && isCompactWindow) { // 远程文件
            return TYPE_COMPACT_REMOTE_FILE.toInt()
        }

        return viewType.toInt()
    }

    /**
     * Selection identity uses the same stable hash as the holders' selectionKey.
     */
    override fun resolveId(item: Any, index: Int): Int? {
        return getStableKey(item as BaseFileBean, index)
    }

    /**
     * Dispatches on the same type that onCreateViewHolder used. Branches with an `is` check leave
     * the row unbound when the holder class differs, while the others cast directly. After
     * binding, every row gets the drag-dimming alpha and, when pickerListener is set, its touch
     * listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // activity已经被销毁。不需要处理
        if (context2.isContextDestroyed()) {
            FileLogger.d(TAG, "onBindViewHolder: Activity is Destroyed!")
            return
        }

        val fileWrapper = getWrapperAt(index)

        when (getItemViewType(index)) {
            GROUP_ITEM -> {
                (holder as FileItemHolder).let {
                    // The selection key is set before binding so that the checkbox state looked up
                    // during bind uses this row's hash.
                    it.selectionKey = getStableKey(fileWrapper, index)
                    bindFileItem(fileWrapper, it, index)
                }
            }

            SEARCH_LABEL_ITEM_VIEW_TYPE -> {
                (holder as LabelItemHolder).let {
                    it.selectionKey = getStableKey(fileWrapper, index)
                    bindLabelItem(fileWrapper as SearchLabelWrapper, it, index)
                    it.labelContainer.setOnClickListener { onEmptyClick(it) }
                }

            }

            // Category headers and "more" rows get no selectionKey, so they take no part in
            // selection.
            SEARCH_CATEGORY_VIEW_TYPE -> {
                (fileWrapper as CategoryFileWrapper).let {
                    (holder as SearchCategoryVH).updateCategory(it.category, isChoiceMode)
                }
            }

            TYPE_DRIVE_FILE -> {
                val driveFileWrapper = fileWrapper as DriveFileWrapper
                if (holder is DriveFileVH) {
                    holder.selectionKey = getStableKey(fileWrapper, index)
                    holder.bindData(driveFileWrapper, searchKey, isChoiceMode, this)
                }
            }

            TYPE_MORE -> {
                (fileWrapper as MoreFileWrapper).let {
                    (holder as MoreFileItemVH).bindMoreButton(it.category, it.moreCount, isChoiceMode, searchKey?:"")
                }
            }

            TYPE_THIRD_APP -> {
                val thirdAppFileWrapper = fileWrapper as ThirdAppFileWrapper
                if (holder is ThirdAppFileViewHolder) {
                    holder.selectionKey = getStableKey(fileWrapper, index)
                    holder.bindData(thirdAppFileWrapper, searchKey, isChoiceMode, this)
                }
            }

            TYPE_ONLINE_TIPS -> {
                (holder as DeepSearchTipsHolder).bindDeepTips(context2, itemClickListener)
            }

            TYPE_THIRD_APP_CARD -> {
                val resultBean = fileWrapper as SearchCardWrapper
                val holderVH = holder as ThirdAppCardVH
                holderVH.bindIgnoreButton(resultBean, this, index)
            }

            TYPE_REMOTE_FILE -> {
                val remoteFileBean = fileWrapper as RemoteFileBean
                if (holder is RemoteFileViewHolder) {
                    holder.selectionKey = getStableKey(fileWrapper, index)
                    holder.bindData(remoteFileBean, remoteAccountName, searchKey, isChoiceMode, this)
                }
            }

            TYPE_COMPACT_LOCAL_FILE -> {
                if (holder is StorageFileViewHolder) {
                    // Compact holders get the shared selectionArray, sizeCache and threadManager,
                    // so their size loading uses the same cache as FileItemHolder rows.
                    holder.keyword = searchKey ?: ""
                    holder.bindData(
                        context2, getStableKey(fileWrapper, index),
                        fileWrapper, isChoiceMode, selectionArray,
                        sizeCache, threadManager, this
                    )
                    // The divider is decided here, by the type of the next row.
                    holder.setDividerVisible(hasDivider(index))
                }
            }

            TYPE_COMPACT_DRIVE_FILE -> {
                if (holder is DriveFileSearchLargeVH) {
                    holder.keyword = searchKey ?: ""
                    holder.bindData(
                        context2, getStableKey(fileWrapper, index),
                        fileWrapper, isChoiceMode, selectionArray,
                        sizeCache, threadManager, this
                    )
                    holder.setDividerVisible(hasDivider(index))
                }
            }

            TYPE_COMPACT_THIRD_APP_FILE -> {
                if (holder is SourceAppFileViewHolder) {
                    holder.keyword = searchKey ?: ""
                    holder.bindData(
                        context2, getStableKey(fileWrapper, index),
                        fileWrapper, isChoiceMode, selectionArray,
                        sizeCache, threadManager, this
                    )
                    holder.setDividerVisible(hasDivider(index))
                }
            }

            TYPE_COMPACT_REMOTE_FILE -> {
                if (holder is SearchFileItemVH) {
                    // The remote holder receives the account name in searchKeyword and the query
                    // in keyword.
                    holder.searchKeyword = remoteAccountName
                    holder.keyword = searchKey ?: ""
                    holder.bindData(
                        context2, getStableKey(fileWrapper, index),
                        fileWrapper, isChoiceMode, selectionArray,
                        sizeCache, threadManager, this
                    )
                    holder.setDividerVisible(hasDivider(index))
                }
            }

            else -> {}
        }

        // Alpha is reset to 1 for rows that are not being dragged, because recycled views keep the
        // 0.3 from an earlier drag.
        holder.itemView.run {
            if (DragUtils.dragFileList?.contains(fileWrapper) == true && DragUtils.isDragInProgress) {
                alpha = 0.3f
            } else {
                alpha = 1f
            }
        }

        pickerListener?.let {
            if (holder is FileItemHolder) {
                // Posted so that the screen coordinates are read after the row has been laid out.
                holder.itemView.post {
                    reportItemPosition(holder, this)
                }
            } else {
                TouchHelper.attachTouchListener(holder, it)
            }
        }
    }

    // 显示 项目子文件夹数量  显示文件大小
    fun bindFileSize(file: BaseFileBean, fileItemHolder: FileItemHolder, path: String, itemPosition: Int) {
        // Recycled files use their recycle date in place of the modification date, both in the
        // cache key and in the displayed date.
        val fileModifyTime = if (file is RecycleFileWrapper) {
            file.recycleDate
        } else {
            file.dateModified
        }
        // The cache key concatenates path, size, time and hidden-file visibility, the same
        // expression SizeLoaderTask writes with. For example, path /a/b.txt with size 120 and time
        // 5000 gives a key beginning "/a/b.txt1205000", so a change in size or time misses the
        // cache and reloads.
        val detailStr = sizeCache[path + file.size + fileModifyTime + FileVisibility.isShowHiddenFiles]

        var dateStr = ""
        // On a miss the old text is cleared at once, so a recycled row does not show another
        // file's detail while the task runs.
        if (detailStr.isNullOrEmpty()) {
            fileItemHolder.detailView?.text = ""
            loadFileSize(fileItemHolder.detailView, path, file)
        } else {
            // A time of 0 yields an empty date string, leaving only the size in the detail.
            if (fileModifyTime != 0L) dateStr =
                FileManagerUtils.formatDateTime(context2, fileModifyTime)

            fileItemHolder.detailView?.let {
                setHighlightText(it, file, detailStr, dateStr)
            }
        }
    }

    /**
     * The label name is highlighted with the wrapper's own keyword, falling back to the adapter's
     * searchKey. The count is the number of children. The pin shows only when isLabelValid is
     * true.
     */
    private fun bindLabelItem(
        f: SearchLabelWrapper,
        holder: LabelItemHolder,
        position: Int
    ) {
        holder.labelName.setTextWithSearch(
            f.labelEntity.labelName, f.keyword ?: searchKey
        )
        holder.fileCountView.text = f.children.size.toString()
        holder.pinIcon.visibility = if (f.isLabelValid) View.VISIBLE else View.GONE
        holder.labelContainer.alpha = FileVisibility.getAlphaForState(isChoiceMode, isLargeScreenFlag)

        // The pair is (label count, offset within the labels). It drives both the holder's divider
        // and the card background, which the helper picks as top, middle or bottom of the group.
        val valuePair = computeLabelPosition(position)
        holder.setPosition(valuePair.first, valuePair.second)
        val backgroundType = ItemBackgroundHelper.getPositionInGroup(valuePair.first, valuePair.second)
        ItemBackgroundHelper.setItemCardBackground(holder.labelContainer, backgroundType)
    }

    fun bindFileItem(fileWrapper: BaseFileBean?, fileItemHolder: FileItemHolder, position: Int) {
        // Records contentCount, not the row position, as bindPosition.
        fileItemHolder.bindPosition = contentCount
        // Hidden first so that a recycled row never keeps the mark; it is shown again further down
        // only for marked rows.
        fileItemHolder.jumpMark?.visibility = View.INVISIBLE

        if (fileWrapper == null) {
            return
        }

        // Every text, thumb and checkbox view gets the same alpha, so a dimmed entry such as a
        // hidden file fades as a whole.
        val alpha = if (isChoiceMode && selectAllFlag == true) {
            FileVisibility.getAlphaForState(true, isLargeScreenFlag)
        } else {
            FileVisibility.getAlphaForPath(fileWrapper.displayName, isLargeScreenFlag)
        }

        fileItemHolder.titleTextView?.alpha = alpha
        fileItemHolder.anotherNameView?.alpha = alpha
        fileItemHolder.detailView?.alpha = alpha
        fileItemHolder.thumbView?.alpha = alpha
        fileItemHolder.contentView?.alpha = alpha
        fileItemHolder.checkBox?.alpha = alpha
        fileItemHolder.titleTextView?.visibility = View.VISIBLE

        val path = fileWrapper.path
        val localType = fileWrapper.localType
        // Without a path nothing else can be tagged or loaded, so the row keeps only its alpha and
        // visible title.
        if (path == null) {
            return
        }

        var showMark = false
        // For localType 2 the secondary name view shows the installed app label for originPackage,
        // looked up on the IO dispatcher. The view is tagged with the path first so that a late
        // result for a recycled view is dropped. The label is shown only when it differs from the
        // package name, prefixed with four spaces.
        if (localType == 2) {
            fileItemHolder.anotherNameView?.let {
                it.tag = path
                it.visibility = View.VISIBLE
                val originPackage = fileWrapper.originPackage
                if (!originPackage.isNullOrEmpty()) {
                    GlobalScope.launch(Dispatchers.IO) {
                        val resetResult = AndroidDataHelper.queryInstalledAppLabels()[fileWrapper.originPackage] ?: ""
                        withContext(Dispatchers.Main) {
                            if (it.tag == path) {
                                it.text = if (resetResult != fileWrapper.originPackage) "    $resetResult" else ""
                            }
                        }
                    }
                } else {
                    it.text = ""
                }
            }
            fileItemHolder.jumpMark?.setTag(MARK_DIR, true)
            showMark = true
        } else {
            fileItemHolder.anotherNameView?.text = ""
            fileItemHolder.anotherNameView?.visibility = View.GONE
            fileItemHolder.jumpMark?.visibility = View.INVISIBLE
            fileItemHolder.jumpMark?.setTag(MARK_DIR, false)
            showMark = false
        }

        // Called before the title is set: the last setTextWithSearch argument depends on whether
        // anotherNameView already has text.
        showApkIconIfNeed(fileWrapper, fileItemHolder.apkIcon)

        // Both tags hold the path, which size loading, APK detail and app-label callbacks compare
        // against before writing.
        fileItemHolder.titleTextView?.tag = path
        fileItemHolder.detailView?.tag = path
        // No key, or a device language of "si", gives the plain name. Without a title highlight
        // the query itself is highlighted. With one, the first entry of titleKeyList is
        // highlighted and the list is passed to the view.
        if (TextUtils.isEmpty(searchKey)) {
            fileItemHolder.titleTextView?.text = fileWrapper.displayName
        } else if (FileManagerUtils.isTargetLanguage("si")){
            fileItemHolder.titleTextView?.text = fileWrapper.displayName
        } else {
            val highLight = fileWrapper.highLight
            if (TextUtils.isEmpty(highLight?.title?.content)) {
                fileItemHolder.titleTextView?.setDMPTitleList(null)
                fileItemHolder.titleTextView?.setTextWithSearch(
                    fileWrapper.displayName,
                    searchKey,
                    false,
                    false,
                    !fileItemHolder.anotherNameView?.text.isNullOrEmpty()
                )
            } else {
                fileItemHolder.titleTextView?.setDMPTitleList(fileWrapper.highLight?.titleKeyList)
                fileItemHolder.titleTextView?.setTextWithSearch(
                    fileWrapper.displayName,
                    fileWrapper.highLight?.titleKeyList?.get(0),
                    false,
                    false,
                    !fileItemHolder.anotherNameView?.text.isNullOrEmpty()
                )
            }
        }

        // The highlighted part of the content is taken with the stored start and end, which
        // default to 0. For example, content "annual report draft" with start 7 and end 13
        // highlights "report".
        val contentHighLight = fileWrapper.highLight?.content?.content
        if (TextUtils.isEmpty(contentHighLight)) {
            fileItemHolder.contentView?.text = ""
            fileItemHolder.contentView?.visibility = View.GONE
        } else {
            fileItemHolder.contentView?.text = contentHighLight
            fileItemHolder.contentView?.let {
                val highLightString = contentHighLight?.substring(
                    fileWrapper.highLight?.contentHighLightStart ?: 0,
                    fileWrapper.highLight?.contentHighLightEnd ?: 0
                )
                it.setTextWithSearch(contentHighLight, highLightString, false, true)
            }
            fileItemHolder.contentView?.visibility = View.VISIBLE
        }

        // Posted because updateItemDescription measures whether the title overflows its width,
        // which needs a laid-out view.
        fileItemHolder.titleTextView?.let { snippet ->
            snippet.post {
                updateItemDescription(
                    fileWrapper,
                    snippet,
                    fileItemHolder,
                    this@GlobalSearchAdapter
                )
            }
        }

        // 缩略图
        fileItemHolder.thumbView?.let {
            // Thumb size follows the file, DRM files get the DRM badge state, and localType 4 or
            // 16 use stroke style 3 while all others use 0.
            FileImageSizeUtils.updateListThumbSize(context2, it, fileWrapper)
            it.setDrmState(localType == FileTypeHelper.TYPE_DRM)
            val type =
                if (localType == 4 || localType == 16) 3 else 0
            it.setStrokeStyle(type)
        }

        // Rows with localType 64 get their detail from the thumbnail callback in handleApkDetail,
        // which falls back to bindFileSize when needed, so bindFileSize is not called here.
        if (localType == 64) {
            fileItemHolder.thumbView?.let {
                it.setBorderStyle(0f, 0f)
                FileImageLoader.getInstance().clearImage(context2, it)
                FileImageLoader.getInstance().loadThumbnail(
                    fileWrapper, it,
                    {
                        handleApkDetail(
                            fileItemHolder, this, fileWrapper, path, position, it
                        )
                    }
                )
            }
        } else {
            fileItemHolder.thumbView?.let {
                // Only localType 8 thumbnails get inner padding; all others are reset to 0 because
                // the view is recycled.
                val paddingSize =
                    if (localType == 8) MyApplication.appContext.resources.getDimension(
                        DimenResources.file_list_image_padding
                    ).toInt() else 0
                it.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
                FileImageLoader.getInstance().clearImage(context2, it)
                FileImageLoader.getInstance().displayThumbnailWithSize(
                    fileWrapper, it, 0, fileListBgRadius, 0, 0, 0
                )
                fileItemHolder.detailView?.visibility = View.VISIBLE
            }

            // Runs even when there is no thumbView, so the detail line is always filled for non-64
            // rows.
            bindFileSize(fileWrapper, fileItemHolder, path, position)
        }

        // The input carries whether the jump mark belongs to this row, so the animation can swap
        // it with the checkbox.
        fileItemHolder.checkBox?.let {
            val animateInput = CheckBoxAnimateInput(
                showMark,
                isChoiceMode,
                fileItemHolder.jumpMark,
                it,
                position,
                false,
                false,
            )
            startCheckBoxAnim(animateInput)
        }

        // In choice mode the mark is hidden unless an animation is running. Outside choice mode
        // marked rows show it, and unmarked rows are hidden unless an animation is running. While
        // animating, visibility is left to the animator.
        if (isChoiceMode) {
            if (!isAnimating) {
                fileItemHolder.jumpMark?.visibility = View.INVISIBLE
            }
        } else {
            if (showMark) {
                fileItemHolder.jumpMark?.visibility = View.VISIBLE
            } else {
                if (!isAnimating) {
                    fileItemHolder.jumpMark?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Counts all labels and measures the offset from the first label, so the offset equals the
     * label's place in the group only when labels are contiguous. For items [header, label, label,
     * label, file], position 3 gives first = 1 and the result (3, 2), the last label.
     */
    private fun computeLabelPosition(position: Int): Pair<Int, Int> {
        val labelCount = items2.filterIsInstance<SearchLabelWrapper>().count()
        val firstPosition = items2.indexOfFirst { it is SearchLabelWrapper }
        val index = position - firstPosition
        val result = Pair(labelCount, index)
        FileLogger.d(
            TAG,
            "getLabelPosition position:$position -> first:$firstPosition index:$result"
        )
        return result
    }

    /**
     * The key comes only from the item's hash, so it stays the same when the item changes
     * position.
     */
    fun getStableKey(item: BaseFileBean, position: Int): Int? {
        return SearchUtil.getItemHashCode(item, false)
    }

    /**
     * Every item is expected to be a BaseFileBean; anything else throws here.
     */
    private fun getWrapperAt(position: Int): BaseFileBean {
        return items2[position] as BaseFileBean
    }

    /**
     * There is no divider after the last item or before a "more" row or category header.
     * The row holders' drawDivider asks this.
     */
    fun hasDivider(itemPosition: Int): Boolean {
        if (itemPosition >= itemCount - 1) {
            return false
        }

        // The next type passes through the same compact mapping, so compact rows also drop their
        // divider before a "more" row or category header.
        val nextViewType = getItemViewType(itemPosition + 1)

        return (nextViewType != TYPE_MORE && nextViewType != SEARCH_CATEGORY_VIEW_TYPE)
    }

    /**
     * Compact types are built by each holder's own create factory. Unknown types, including
     * GROUP_ITEM, become FileItemHolder, selectable unless mViewMode is 1001.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseSelectionViewHolder {
        FileLogger.i(TAG, "onCreateViewHolder viewType: $viewType")
        return when (viewType) {
            SEARCH_LABEL_ITEM_VIEW_TYPE -> {
                LabelItemHolder(
                    LayoutInflater.from(parent.context).inflate(
                        GlobalSearchLayouts.search_file_label_item,
                        parent,
                        false
                    )
                )
            }

            SEARCH_CATEGORY_VIEW_TYPE -> {
                SearchCategoryVH(
                    LayoutInflater.from(parent.context)
                        .inflate(SearchCategoryVH.layoutId, parent, false)
                )
            }

            TYPE_DRIVE_FILE -> {
                DriveFileVH(
                    this,
                    LayoutInflater.from(parent.context)
                        .inflate(DriveFileVH.getLayoutRes(), parent, false)
                )
            }

            TYPE_MORE -> {
                MoreFileItemVH(
                    LayoutInflater.from(parent.context)
                        .inflate(MoreFileItemVH.layoutId, parent, false)
                )
            }

            TYPE_THIRD_APP -> {
                ThirdAppFileViewHolder(
                    this,
                    LayoutInflater.from(parent.context)
                        .inflate(
                            ThirdAppFileViewHolder.getNewItemLayoutId(),
                            parent,
                            false
                        )
                )
            }

            TYPE_THIRD_APP_CARD -> {
                ThirdAppCardVH(
                    LayoutInflater.from(parent.context)
                        .inflate(ThirdAppCardVH.getLayoutId(), parent, false)
                )
            }

            TYPE_REMOTE_FILE -> {
                RemoteFileViewHolder(
                    this,
                    LayoutInflater.from(parent.context)
                        .inflate(RemoteFileViewHolder.getLayoutId(), parent, false)
                )
            }

            TYPE_ONLINE_TIPS -> {
                DeepSearchTipsHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            GlobalSearchLayouts.search_deep_tips_item,
                            parent,
                            false
                        )
                )
            }

            TYPE_COMPACT_LOCAL_FILE -> {
                StorageFileViewHolder.create(
                    parent
                )
            }

            TYPE_COMPACT_DRIVE_FILE -> {
                DriveFileSearchLargeVH.create(
                    parent
                )
            }

            TYPE_COMPACT_THIRD_APP_FILE -> {
                SourceAppFileViewHolder.create(
                    parent
                )
            }

            TYPE_COMPACT_REMOTE_FILE -> {
                SearchFileItemVH.create(
                    parent
                )
            }

            else -> {

                FileItemHolder(
                    this, LayoutInflater.from(parent.context)
                        .inflate(
                            LayoutResources.file_browser_recycler_search_item_dfm,
                            parent,
                            false
                        ), mViewMode != 1001
                )
            }
        }
    }

    /**
     * The selection array is stored before the items, so the full rebind at the end already sees
     * it. The remote account name is re-read from the injected FileOperations settings on every
     * call and becomes empty when they are unavailable.
     */
    fun setData(data: ArrayList<BaseFileBean>, selectionArray: ArrayList<Int>) {
        this.selectionArray = selectionArray
        setItems2(data)

        val imageLoader = Injector.injectFactory<FileOperations>()
        remoteAccountName = imageLoader?.settings?.deviceName ?: ""
        notifyDataSetChanged()
    }

    /**
     * Shows the app icon only for localType 2 entries with an originPackage, loading it through a
     * bean whose path is the package name. In every other case the icon is hidden, which also
     * clears it on recycled rows.
     */
    private fun showApkIconIfNeed(fileWrapper: BaseFileBean, apkIcon: ImageView?) {
        val localType = fileWrapper.localType
        if (localType == 2) {
            val originPackage = fileWrapper.originPackage
            if (!originPackage.isNullOrEmpty()) {
                if (apkIcon != null) {
                    apkIcon.visibility = View.VISIBLE
                    // 加载应用图标
                    val apkFile = BaseFileBean()
                    apkFile.path = fileWrapper.originPackage
                    FileImageLoader.getInstance()
                        .loadThumbnail(apkFile, apkIcon, { onApkIconLoaded(it) }, false)
                }
                return
            }
        }
        apkIcon?.visibility = View.GONE
    }

    /**
     * Renames the wrapper in place, then refreshes the last position whose drive id matches.
     */
    fun renameFile(file: DriveFileWrapper, newName: String) {
        file.title = newName
        file.displayName = newName

        var refreshPosition = -1
        items2.forEachIndexed { index, item ->
            if ((item as BaseFileBean) is DriveFileWrapper
                && (item as DriveFileWrapper).id == file.id) {
                refreshPosition = index
            }
        }
        FileLogger.d(TAG, "onRenameFile $refreshPosition -> $newName")
        notifyItemChanged(refreshPosition)
    }

    /**
     * When the view has no width yet, the text is set on the first global layout and the listener
     * removes itself, so it runs once and with a measured width.
     */
    fun setHighlightText(
        textView: TextView,
        file: BaseFileBean,
        sizeText: String,
        dateStr: String
    ) {
        FileLabelUtils.showNewFileLabel(file, textView.context, textView)
        if (textView.width == 0) {
            textView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {

                        textView.text = DetailShowHelper.getNormalFileDetail(
                            textView,
                            file,
                            sizeText,
                            dateStr
                        )

                        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    }
                })
        } else {
            textView.text =
                DetailShowHelper.getNormalFileDetail(
                    textView,
                    file,
                    sizeText,
                    dateStr
                )
        }
    }

    /**
     * The view is held weakly so a queued task does not keep a recycled or destroyed row alive;
     * threadManager is tied to the same lifecycle.
     */
    private fun loadFileSize(
        textView: TextView?,
        path: String,
        file: BaseFileBean
    ) {
        threadManager.submitNormal(SizeLoaderTask(WeakReference(textView), sizeCache, file, uiHandler, path))
    }

    /**
     * The first flag receives whether the title exceeds its width. When both flags are false, the
     * icon is centred between the parent's top and bottom. Otherwise its top is aligned to the
     * title, with no margin when the title overflows and iconMarginTop when it fits.
     */
    private fun updateIconConstraint(
        itemLayout: ConstraintLayout,
        isItemNameVisible: Boolean,
        isItemDetailVisible: Boolean
    ) {
        val set = ConstraintSet()
        set.clone(itemLayout)

        set.clear(IdResources.file_list_item_icon, ConstraintSet.TOP)
        set.clear(IdResources.file_list_item_icon, ConstraintSet.BOTTOM)
        if (!isItemNameVisible && !isItemDetailVisible) {
            set.connect(IdResources.file_list_item_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(IdResources.file_list_item_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        } else {
            set.connect(IdResources.file_list_item_icon, ConstraintSet.TOP, IdResources.rl_item_title, ConstraintSet.TOP)
            val marginTop = if (isItemNameVisible) 0 else iconMarginTop
            set.setMargin(IdResources.file_list_item_icon, ConstraintSet.TOP, marginTop)
        }
        set.applyTo(itemLayout)
    }

    /**
     * Holds one label row. Its position inside the group of labels decides whether a divider is
     * drawn below it.
     */
    class LabelItemHolder(itemView: View) : BaseSelectionViewHolder(itemView) {

        val labelName: TextViewSnippet = itemView.findViewById(GlobalSearchViewIds.label_name)
        val fileCountView: TextView =
            itemView.findViewById(GlobalSearchViewIds.file_count)
        val pinIcon: ImageView = itemView.findViewById(GlobalSearchViewIds.pin_iv)
        val labelContainer: View = itemView.findViewById(GlobalSearchViewIds.search_label_container)
        private var labelCount: Int = 0
        private var labelPosition: Int = 0

        /**
         * Called on every bind, because recycled holders move between places in the group.
         */
        fun setPosition(cnt: Int, position: Int) {
            labelCount = cnt
            labelPosition = position
        }

        override fun getDividerStartAlignView(): View = labelName

        override fun getDividerStartInset(): Int = MyApplication.context
            .resources
            .getDimensionPixelSize(DimenResources.dimen_32dp)

        /**
         * The last label (offset labelCount - 1) has no divider. With three labels, offsets 0
         * and 1 draw one and offset 2 does not.
         */
        override fun drawDivider(): Boolean = labelPosition < labelCount - 1

    }

    /**
     * The message text embeds a clickable span; LinkMovementMethod is what lets that span receive
     * taps.
     */
    class DeepSearchTipsHolder(itemView: View) : BaseSelectionViewHolder(itemView, false) {
        var deepTipsTitle: COUITextView =
            itemView.findViewById(GlobalSearchViewIds.deep_search_tips_title)

        fun bindDeepTips(content: Context, itemClickListener: View.OnClickListener?) {
            deepTipsTitle.apply {
                text = AndroidDataHelper.buildClickableMessage(
                    content,
                    FileManagerStringIds.deep_search_tips_title,
                    FileManagerStringIds.deep_search,
                    itemClickListener
                )
                movementMethod = LinkMovementMethod.getInstance()
            }

        }
    }

    /**
     * Runs off the main thread. When isSelected is true it counts the entries listed for the file,
     * skipping hidden ones unless they are shown, and formats that count with the plural string; a
     * null list leaves the text empty. Otherwise it formats the size. The cache write and the view
     * update both happen inside the main-thread post, and only when the view still exists and is
     * tagged with this path.
     */
    class SizeLoaderTask(
        weakTextView: WeakReference<TextView?>,
        sizeCache: HashMap<String, String>,
        file: BaseFileBean,
        uiHandler: Handler,
        path: String
    ) : NamedRunnable({
        var formatStorageDetail = ""
        if (file.isSelected) {
            val list = JavaFileHelper.listFileModels(file, !FileVisibility.isShowHiddenFiles())
            if (list != null) {
                val size = list.size
                formatStorageDetail = MyApplication.context.resources
                    .getQuantityString(PluralsResources.text_x_items, size, size)
            }
        } else {
            formatStorageDetail = FileSizeUtils.formatFileSize(file.size)
        }
        uiHandler.post {
            val textView = weakTextView.get()
            if (textView != null) {
                val tag = textView.tag as? String
                val fileModifyTime = if (file is RecycleFileWrapper) {
                    file.recycleDate
                } else {
                    file.dateModified
                }
                if (path == tag) {
                    val dateStr = if (fileModifyTime == 0L) {
                        ""
                    } else {
                        FileManagerUtils.formatDateTime(textView.context, fileModifyTime)
                    }
                    // The key matches the one bindFileSize reads, so the next bind of the same
                    // unchanged file hits the cache.
                    sizeCache[path + file.size + fileModifyTime + FileVisibility.isShowHiddenFiles] =
                        formatStorageDetail
                    showDetailText(textView, file, formatStorageDetail, dateStr)
                }
            }
        }
    }, TAG) {

        // Same layout-deferred logic as setHighlightText, kept here because the task has no
        // reference to the adapter.
        companion object {
            private fun showDetailText(
                textView: TextView,
                file: BaseFileBean,
                sizeText: String,
                dateStr: String
            ) {
                FileLabelUtils.showNewFileLabel(file, textView.context, textView)
                if (textView.width == 0) {
                    textView.viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                textView.text = DetailShowHelper.getNormalFileDetail(
                                    textView,
                                    file,
                                    sizeText,
                                    dateStr
                                )
                                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                } else {
                    textView.text = DetailShowHelper.getNormalFileDetail(
                        textView,
                        file,
                        sizeText,
                        dateStr
                    )
                }
            }
        }
    }

    /**
     * Views are looked up as nullable, so binders work with layouts that leave some of them out.
     * The checkbox is assigned to the base holder's property, which the checkbox animation uses.
     */
    class FileItemHolder(
        private val owner: GlobalSearchAdapter,
        itemView: View, private val selectable: Boolean
    ) : BaseSelectionViewHolder(itemView) {
        var titleTextView: TextViewSnippet? = itemView.findViewById(IdResources.file_list_item_title)
        var detailView: TextView? = itemView.findViewById(IdResources.mark_file_list_item_detail)
        var thumbView: FileThumbView? = itemView.findViewById(IdResources.file_list_item_icon)
        var jumpMark: ImageView? = itemView.findViewById(IdResources.jump_mark)
        var contentView: TextViewSnippet? = itemView.findViewById(IdResources.file_list_item_content)
        var anotherNameView: TextViewSnippet? = itemView.findViewById(IdResources.another_name_view)
        var itemContainer: ConstraintLayout? = itemView.findViewById(IdResources.item_layout)
        var apkIcon: ImageView? = itemView.findViewById(IdResources.apk_icon)

        init {
            checkBox = itemView.findViewById(IdResources.listview_scrollchoice_checkbox)
        }

        override fun getDividerStartAlignView(): View = titleTextView as View

        override fun getDividerStartInset(): Int = MyApplication.appContext.resources
            .getDimensionPixelSize(DimenResources.dimen_24dp)

        /**
         * Drag selection is allowed anywhere on the row when the holder is selectable, whatever
         * the touch position.
         */
        override fun isDragArea(motionEvent: MotionEvent): Boolean {
            return selectable
        }

        /** No divider below the row before a "more" row or category header, nor below the last row. */
        override fun drawDivider(): Boolean = owner.hasDivider(bindingAdapterPosition)
    }
}
