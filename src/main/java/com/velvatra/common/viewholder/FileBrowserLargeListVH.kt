/*
 * Binds one file or folder row of a large list: name, file type, size column, date column,
 * thumbnail, folder child count, alias, media duration, checkbox animation and dimming.
 * bindFileData is the entry point. It first stores the selection mode, size cache and thread
 * manager into fields, because the bind helpers it calls next read those fields. Sizes and child
 * counts that are not in the shared cache are computed by SizeTextTask on the thread manager. The
 * cache is filled on the main thread, and the text is written only if the view's tag still equals
 * the cache key. Alias labels and media durations load in GlobalScope coroutines, which check a
 * path tag on the view before writing, so a recycled row ignores stale results.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.ui.alias.AliasViewUpdater as CloudConfigApi
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.MediaDurationUtil
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import app.compat2.FeatureCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.loader.OnFileActionListener
import app.loader.PickerHost
import com.oplus.filemanager.R.attr as ColorRes
import app.thread.CoroutineUtils
import app.thread.NamedRunnable
import app.thumbnail2.OnInfoLoadedListener
import touch.TouchHelper
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * 文件浏览列表holder
 */
open class FileBrowserLargeListVH(
    convertView: View,
    val viewType: Int,
    private var checkboxVisible: Boolean
) : BaseFileBrowserViewHolder(convertView) {
    /**
     * Pixel sizes are read once per holder from application resources. The 60, 80 and 120 dp
     * values become column widths in adjustLayout, and the 2 dp value is passed to
     * ViewUtils.selectByThumbnailSupport.
     */
    private val dimen2dp =
        MyApplication.context.resources.getDimensionPixelSize(R.dimen.dimen_2dp)
    private val dimen120dp =
        MyApplication.context.resources.getDimensionPixelSize(R.dimen.dimen_120dp)
    private val dimen60dp =
        MyApplication.context.resources.getDimensionPixelSize(R.dimen.dimen_60dp)
    private val dimen80dp =
        MyApplication.context.resources.getDimensionPixelSize(R.dimen.dimen_80dp)
    private val dimen8dp =
        MyApplication.context.resources.getDimensionPixelSize(R.dimen.dimen_8dp)
    private val checkboxGoneMargin =
        MyApplication.context.resources.getDimensionPixelSize(R.dimen.checkbox_gone_margin)
    /**
     * Resolved through Injector on first access. When it is null, bindAnotherName skips the alias
     * lookup and the row can only show an app label.
     */
    val cloudConfigApi: CloudConfigApi? by lazy {
        Injector.injectFactory<CloudConfigApi>()
    }
    private var rootView: ConstraintLayout = convertView.findViewById(R.id.file_browser_item_list_root)
    private var thumbnailImg: FileThumbView = convertView.findViewById(R.id.file_list_item_icon)
    private var apkIcon: ImageView = convertView.findViewById(R.id.apk_icon)
    private var durationTv: TextView = convertView.findViewById(R.id.file_duration_tv)

    /**
     * 文件名称
     */
    var titleTv: TextViewSnippet = convertView.findViewById(R.id.file_list_item_title)
    private var contentTv: TextViewSnippet = convertView.findViewById(R.id.file_list_item_content)
    private var fileDetailTv: TextView = convertView.findViewById(R.id.file_list_item_detail)
    private var anotherNameTv: TextViewSnippet = convertView.findViewById(R.id.another_name_text)
    private var typeTv: TextView = convertView.findViewById(R.id.file_type_text)
    private var sizeTv: TextView = convertView.findViewById(R.id.file_size_text)
    private var timeTv: TextView = convertView.findViewById(R.id.file_time_text)
    /**
     * Overwritten on every bind from WindowUtils. A value of 3 selects the 120 dp columns in
     * adjustLayout and date-plus-time text in bindSizeText.
     */
    var spanCount = 3
    /**
     * -1 means no padding override. Set by create after construction.
     */
    var extraPadding = -1
    /**
     * When false, rows with localType 64 load their thumbnail with a null listener, so the detail
     * line never receives the app name and version.
     */
    var loadApkDetail = true
    /**
     * Passed as isShowDocThumb to displayThumbnail.
     */
    var thumbnailFlag = true
    /**
     * Empty shows the plain title with setTextViewStyle applied. Any other value is highlighted in
     * the title through setTextWithSearch.
     */
    var keyword = ""
    /**
     * When false, bindContentHighlight returns at once and leaves the content view as it was.
     */
    var highlightEnabled: Boolean = false
    /**
     * When true, getFileSize prefers a non-zero durationCode over dateModified.
     */
    var dirSizeEnabled: Boolean = false
    var selectionMode: Boolean = false
    var selectionListener: OnFileActionListener? = null
    /**
     * Replaced by the adapter's map on each bind. It is written only on the main thread, by
     * SizeTextTask, with keys built in bindCachedSizeText.
     */
    var sizeCache: HashMap<String, String> = HashMap()
    var threadManager: ThreadManager = ThreadManager.instance

    /**
     * Fills the base-class dividerLine and checkBox, which the divider and checkbox updates use.
     */
    init {
        dividerLine = convertView.findViewById(R.id.divider_line)
        checkBox = convertView.findViewById<COUICheckBox>(R.id.listview_scrollchoice_checkbox)
    }

    override fun bindFileData(
        context: Context,
        position: Int?,
        data: BaseFileBean,
        selectionMode: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Unchecked cast. Keys and values written into this map are always strings built in this
        // class.
        @Suppress("UNCHECKED_CAST")
        val sizeCache = sizeCache as HashMap<String, String>
        // Runs before the null-path check, so even a row without a path gets its bounds listener.
        bindItemClick(data)
        // Top and bottom both take paddingTop. For rows with a path, adjustLayout below sets the
        // start and end padding again.
        if (extraPadding != -1) {
            rootView.setPadding(extraPadding, rootView.paddingTop, extraPadding, rootView.paddingTop)
        }
        // Set before the null-path return so spanCount is current even for empty rows.
        // updateSpanCount may lower it afterwards.
        spanCount = WindowUtils.getCurrentWindowType(context)
        // Returns early and leaves every other view as the previous bind left it.
        if (data.path == null) {
            FileLogger.debugWithTag("FileBrowserLargeListVH", "updateViewHolder path null")
            return
        }
        // These must be stored before the helpers run, because bindDetail reads this.sizeCache and
        // bindCachedSizeText submits to this.threadManager.
        this.selectionMode = selectionMode
        this.sizeCache = sizeCache
        this.threadManager = threadManager
        // Must come before bindSizeText and adjustLayout, since both read spanCount.
        updateSpanCount(context)
        bindThumbnail(context, thumbnailImg, fileDetailTv, data)
        bindTitle(titleTv, data, keyword)
        bindContentHighlight(contentTv, data, keyword)
        // For folders this starts the child-count lookup in the detail line. bindSizeOrPlaceholder
        // does the same job for files in the size column.
        bindDetail(fileDetailTv, data)
        bindAnotherName(anotherNameTv, data)
        bindDuration(durationTv, data)
        showApkIcon(data, apkIcon)
        bindTypeText(typeTv, data)
        bindSizeOrPlaceholder(context, sizeTv, data, sizeCache)
        // Despite its name, this writes a date text into timeTv.
        bindSizeText(context, timeTv, data)
        // The last index is contentCount - 1, and a null position becomes -1.
        updateDividerByPosition(adapter.contentCount - 1, position ?: -1)
        HighlightUtil.addItemHighlight(context, this, bindingAdapterPosition)
        val checkbox = checkBox
        updateCheckBoxSelection(
            checkbox,
            timeTv,
            adapter,
            selectionMode,
            data.localType
        )
        applyItemAlpha(data, adapter.isLargeScreenFlag)
        adjustLayout(context)
        // The holder's isSelected picks a solid pressed color; otherwise the row uses the selector
        // drawable, which reacts to state.
        if (isSelected) {
            rootView.setBackgroundColor(
                ColorUtils.getAttrColor(
                    itemView.context,
                    ColorRes.couiColorPress
                )
            )
        } else {
            rootView.setBackgroundResource(R.drawable.select_list_item_background_selector)
        }
    }

    /**
     * Type defaults to 60 dp and date to 80 dp. When spanCount is 3 and the context is not a
     * PickerHost, both become 120 dp. For example, spanCount 2 gives 60 and 80. Start and end
     * padding come from the two list margins, while top and bottom padding are kept.
     */
    fun adjustLayout(context: Context) {
        var dateWidth = dimen80dp
        var typeWidth = dimen60dp
        if (spanCount == 3 && context !is PickerHost) {
            typeWidth = dimen120dp
            dateWidth = typeWidth
        }
        setViewWidth(typeTv, typeWidth)
        setViewWidth(timeTv, dateWidth)
        val startMargin = FileImageSizeUtils.getListMargin()
        val endMargin = FileImageSizeUtils.getWideListMargin()
        rootView.setPaddingRelative(
            startMargin,
            rootView.paddingTop,
            endMargin,
            rootView.paddingBottom
        )
    }

    /**
     * Re-assigning the same params calls setLayoutParams, which requests a new layout; changing
     * the width field alone would not.
     */
    fun setViewWidth(view: View, width: Int) {
        view.layoutParams.width = width
        view.layoutParams = view.layoutParams
    }

    /** Shows or hides the detail line (a page whose rows carry no detail hides it). */
    fun setShowDetail(show: Boolean) {
        fileDetailTv.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Shows or hides the size column. */
    fun setShowSize(show: Boolean) {
        sizeTv.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * On a tablet with fold state 0, a window type of 3 is lowered to 2. For example, 3 becomes 2,
     * while 1 stays 1.
     */
    fun updateSpanCount(context: Context) {
        spanCount = WindowUtils.getCurrentWindowType(context)
        val isFoldTable =
            UIConfigMonitor.instance.getFoldState(context) == 0 &&
                    ModelUtils.isTablet()
        if (spanCount == 3 && isFoldTable) {
            spanCount = 2
        }
    }

    /**
     * Only these six views are dimmed. The content, alias, duration and apk icon views keep their
     * alpha.
     */
    open fun applyItemAlpha(file: BaseFileBean, largeScreen: Boolean) {
        val alpha = getItemAlpha(file, largeScreen)
        thumbnailImg.alpha = alpha
        titleTv.alpha = alpha
        fileDetailTv.alpha = alpha
        typeTv.alpha = alpha
        sizeTv.alpha = alpha
        timeTv.alpha = alpha
    }

    open fun getItemAlpha(file: BaseFileBean, largeScreen: Boolean): Float {
        // The alpha is looked up from the display name and the large-screen flag.
        return FileVisibility.getAlphaForPath(file.displayName, largeScreen)
    }

    /**
     * Folders show the folder string. Files show the extension returned for their path, or "--"
     * when it is empty.
     */
    open fun bindTypeText(textView: TextView, file: BaseFileBean) {
        textView.text = if (file.isFolder()) {
            textView.context.getString(R.string.folder)
        } else {
            FileTypeUtils.getFileExtension(file.path).let {
                if (TextUtils.isEmpty(it)) {
                    "--"
                } else {
                    it
                }
            }
        }
    }

    /**
     * 转换列表中的系统时间戳得到日期文本
     */
    open fun bindSizeText(context: Context, textView: TextView, file: BaseFileBean) {
        // The timestamp comes from getFileSize. Zero or negative values show "--".
        val dateTaken = getFileSize(file, dirSizeEnabled)
        if (dateTaken > 0) {
            // spanCount 3 shows date and time; any other value shows the date only.
            val value = if (spanCount == 3) {
                FileManagerUtils.formatDateTime(context, dateTaken)
            } else {
                FileManagerUtils.formatDateOnly(context, dateTaken)
            }
            textView.text = value
        } else {
            textView.text = "--"
        }
    }

    /**
     * Returns a timestamp. With dirSizeEnabled and durationCode 500, the result is 500. With
     * durationCode 0, or with the flag off, it is dateModified.
     */
    fun getFileSize(file: BaseFileBean, dirSizeEnabled: Boolean): Long {
        return if (dirSizeEnabled) {
            if (file.durationCode == 0L) file.dateModified else file.durationCode
        } else {
            file.dateModified
        }
    }

    /**
     * 展示高亮文本
     */
    open fun bindContentHighlight(
        contentTv: TextViewSnippet,
        file: BaseFileBean,
        keyword: String
    ) {
        // The early return leaves both the visibility and the text from the last bind.
        if (!highlightEnabled) return
        // Any null link in the chain yields "", which hides the view.
        val content = file.highLight?.content?.content.orEmpty()
        if (TextUtils.isEmpty(content)) {
            contentTv.text = ""
            contentTv.visibility = View.GONE
        } else {
            contentTv.text = content
            // Missing indices default to 0, so start = end = 0 gives an empty search term.
            val start: Int = file.highLight?.contentHighLightStart ?: 0
            val end: Int = file.highLight?.contentHighLightEnd ?: 0
            contentTv.setTextWithSearch(
                content,
                content.substring(start, end)
            )
            contentTv.visibility = View.VISIBLE
        }
    }

    open fun bindTitle(
        titleTv: TextViewSnippet,
        file: BaseFileBean,
        keyword: String
    ) {
        val rawName = file.displayName

        // The style flag is applied only in this branch. Keyword binds under the "si" check set
        // plain text without it.
        if (keyword.isEmpty()) {
            titleTv.text = rawName
            titleTv.setTextViewStyle(file.localType == 2)
        } else if (FileManagerUtils.isTargetLanguage("si")) {
            titleTv.text = rawName
        } else {
            titleTv.setTextWithSearch(
                rawName,
                keyword
            )
        }
        // Runs after the text is set, using the checkboxVisible value from the constructor.
        FileLabelUtils.showNewFileLabel(file, titleTv.context, titleTv, checkboxVisible)
    }

    open fun bindSizeOrPlaceholder(
        context: Context,
        textView: TextView,
        file: BaseFileBean,
        sizeCache: HashMap<String, String>
    ) {
        if (file.isFolder()) {
            // Clearing the tag makes any pending SizeTextTask for an earlier file skip this view,
            // because its tag check fails.
            textView.setTag(R.id.file_size_text, null)
            textView.text = "--"
        } else {
            bindCachedSizeText(textView, file, sizeCache)
        }
    }

    open fun bindCachedSizeText(
        textView: TextView,
        file: BaseFileBean,
        sizeCache: HashMap<String, String>
    ) {
        // The getFileSize timestamp is part of the key, so a changed date forces a new
        // computation.
        val timeModify = getFileSize(file, dirSizeEnabled)
        // 缓存key由路径、大小、时间和是否显示隐藏文件组成
        val s = file.path + file.size + timeModify + FileVisibility.isShowHiddenFiles()
        val sizeStr = sizeCache[s]
        // The tag is set before the task is submitted, so the task can tell whether this view
        // still shows the same file.
        textView.setTag(R.id.file_size_text, s)
        // An empty cached value counts as a miss and is recomputed.
        if (!sizeStr.isNullOrEmpty()) {
            textView.text = sizeStr
        } else {
            // Cleared so that a recycled view does not show the previous file's value while the
            // task runs.
            textView.text = ""
            threadManager.submitNormal(
                SizeTextTask.createTask(textView, file, s, sizeCache)
            )
        }
    }

    /**
     * Holds the TextView weakly. If the view is gone when the task runs, it returns without
     * computing or caching anything.
     */
    open class SizeTextTask(
        private var textViewRef: WeakReference<TextView>,
        private val file: BaseFileBean,
        private val key: String,
        private val sizeCache: HashMap<String, String>
    ) : Runnable {
        companion object {
            fun createTask(
                textView: TextView?,
                file: BaseFileBean,
                key: String,
                sizeCache: HashMap<String, String>
            ): NamedRunnable {
                val textViewRef = WeakReference<TextView>(textView)
                return NamedRunnable(
                    SizeTextTask(textViewRef, file, key, sizeCache),
                    "FileBrowserLargeListVH"
                )
            }
        }

        override fun run() {
            val textView = textViewRef.get() ?: return

            // Runs on the thread manager's worker, so counting folder children stays off the main
            // thread.
            val (childCount, totalSize) = computeCountAndSize(file)
            val formattedText = formatSizeText(textView.context, file, childCount, totalSize)

            // The cache write and the view update both happen on the main thread. The cache is
            // filled even when the tag no longer matches, so a later bind of the same key reuses
            // the value.
            CoroutineUtils.runOnMain {
                sizeCache[key] = formattedText.toString()
                // A recycled view carries a different key or a null tag, so the stale text is
                // dropped.
                if (textView.getTag(R.id.file_size_text) == key) {
                    textView.text = formattedText
                }
            }
        }

        /**
         * For folders, it counts children, skipping hidden ones unless hidden files are shown, and
         * the size stays 0. For files, it returns the file's size and a count of 0.
         */
        open fun computeCountAndSize(file: BaseFileBean): Pair<Int, Long> {
            var childCount = 0
            var totalSize = 0L
            if (file.isFolder()) {
                childCount = JavaFileHelper.countFiles(
                    file,
                    !FileVisibility.isShowHiddenFiles()
                )
            } else {
                totalSize = file.size
            }
            return childCount to totalSize
        }

        /**
         * Folders get the plural items string filled with the count. Files get formatByteSize of
         * the size.
         */
        open fun formatSizeText(
            context: Context,
            file: BaseFileBean,
            childCount: Int,
            totalSize: Long
        ): CharSequence {
            return if (file.isFolder()) {
                context.resources.getQuantityString(
                    R.plurals.text_x_items,
                    childCount,
                    childCount
                )
            } else {
                FileManagerUtils.formatByteSize(totalSize)
            }
        }
    }

    fun setRootSelected(isSelected: Boolean) {
        rootView.isSelected = isSelected
    }

    open fun bindAnotherName(
        anotherNameTv: TextViewSnippet,
        file: BaseFileBean
    ) {
        // The path tag is written first so the coroutine below can detect that the row was
        // recycled.
        anotherNameTv.setTag(R.id.another_name_text, file.path)
        if (!file.isFolder()) {
            anotherNameTv.visibility = View.GONE
            return
        }
        anotherNameTv.visibility = View.VISIBLE
        // With the flag off, the alias updater may fill the text. With it on, the text is cleared
        // and only an app label can appear.
        if (!FeatureCompat.isFlagCEnabled()) {
            cloudConfigApi?.updateViewByAlias(
                anotherNameTv,
                file.path ?: ""
            )
        } else {
            anotherNameTv.text = ""
        }
        // An app label is looked up only when no alias was set and an origin package exists.
        // Otherwise, empty text simply hides the view.
        if (anotherNameTv.text.isEmpty() && !file.originPackage.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                // A missing label map or package entry yields "".
                val appl = AndroidDataHelper.installedAppLabels?.get(file.originPackage) ?: ""
                withContext(Dispatchers.Main) {
                    // A different tag means the row now shows another file, so the result is
                    // discarded.
                    if (anotherNameTv.getTag(R.id.another_name_text) != file.path) return@withContext
                    // A label equal to the package name is not shown. Others are prefixed with
                    // four spaces.
                    if (appl.isNotEmpty() && appl != file.originPackage) {
                        anotherNameTv.text = "    $appl"
                    }
                    // If no alias or label arrived, the view is hidden.
                    if (anotherNameTv.text.isEmpty()) {
                        anotherNameTv.visibility = View.GONE
                    }
                }
            }
        } else if (anotherNameTv.text.isEmpty()) {
            anotherNameTv.visibility = View.GONE
        }
    }

    /**
     * 展示文件夹的子项数量
     */
    open fun bindDetail(
        detailTv: TextView,
        file: BaseFileBean
    ) {
        // Clearing the size tag stops a pending task from writing here. For localType 64, the
        // method then returns and leaves the view to bindThumbnail's listener, which ran earlier.
        detailTv.setTag(R.id.file_size_text, null)
        if (file.localType == 64) return
        if (!file.isFolder()) {
            detailTv.visibility = View.GONE
            return
        }
        detailTv.visibility = View.VISIBLE
        // The child count goes through the same cache and key scheme as the file size column.
        bindCachedSizeText(detailTv, file, sizeCache)
    }

    /**
     * 加载缩略图
     */
    open fun bindThumbnail(
        context: Context,
        thumbnailImg: FileThumbView,
        detailTv: TextView, file: BaseFileBean
    ) {
        val localType = file.localType
        // The thumbnail size is updated before styles and images are applied.
        FileImageSizeUtils.updateListThumbSize(context, thumbnailImg, file)
        // localType 4 and 16 get stroke style 6; every other type gets 0.
        if (localType == 4 ||
            localType == 16
        ) {
            thumbnailImg.setStrokeStyle(6)
        } else {
            thumbnailImg.setStrokeStyle(0)
        }
        thumbnailImg.drmState = (localType == FileTypeHelper.TYPE_DRM)
        if (localType == 64) {
            // The listener compares detail.mPath with this tag and ignores detail loaded for
            // another file.
            detailTv.tag = file.path
            thumbnailImg.setBorderStyle(0f, 0f)
            // The listener shows the line only for a matching path with a non-empty version. It
            // replaces the text only when getFileSizeText for that path is non-empty.
            val appDetailLoader = if (loadApkDetail) OnInfoLoadedListener { detail: ApplicationInfoDetail? ->
                if (detail?.mPath == (detailTv.tag as? String) && !TextUtils.isEmpty(
                        detail?.mApkVersion
                    )
                ) {
                    detailTv.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(
                            FileManagerUtils.getFileSizeText(
                                FileWrapper(
                                    detail?.mPath
                                )
                            )
                        )
                    ) {
                        detailTv.text =
                            formatApplicationDetail(context, file, detail?.mApkName, detail?.mApkVersion)
                    }
                }
            } else { null }
            // The image is cleared before loading so a recycled view does not keep the previous
            // image.
            FileImageLoader.getInstance().apply {
                clearImage(context, thumbnailImg)
                loadThumbnail(file, thumbnailImg, appDetailLoader)
            }
        } else {
            var padding = 0
            // Only localType 16 gets inner padding; every other type gets 0.
            if (localType == 16) {
                padding =
                    MyApplication.getAppContext().resources
                        .getDimension(R.dimen.file_list_image_padding)
                        .toInt()
            }
            // The result is passed to displayThumbnail as imageRadius.
            val supportThumbnail = ViewUtils.selectByThumbnailSupport(
                localType,
                dimen2dp,
                viewType
            )
            thumbnailImg.setPadding(padding, padding, padding, padding)
            FileImageLoader.getInstance().apply {
                clearImage(context, thumbnailImg)
                displayThumbnail(
                    file,
                    thumbnailImg,
                    iconResId = 0,
                    imageRadius = supportThumbnail,
                    isShowDocThumb = thumbnailFlag
                )
            }
        }
    }

    open fun formatApplicationDetail(
        context: Context,
        file: BaseFileBean,
        appName: String?,
        version: String?
    ): CharSequence {
        // A null path becomes an empty FileWrapper path.
        return FileManagerUtils.formatFileInfoSpan(context, appName, version, FileWrapper(file.path ?: ""))
    }

    /**
     * 刷新时长
     */
    open fun bindDuration(
        durationTv: TextView,
        file: BaseFileBean
    ) {
        // The path tag is checked after the asynchronous load finishes.
        durationTv.setTag(R.id.file_duration_tv, file.path)
        // The duration is loaded on IO only for localType 16 with extra 0. The result is stored on
        // the bean, so later binds of the same bean skip the load unless it was 0 again.
        if (file.localType == 16 && file.extra == 0L) {
            GlobalScope.launch(Dispatchers.IO) {
                file.extra = MediaDurationUtil.getDuration(file)
                withContext(Dispatchers.Main) {
                    if (durationTv.getTag(R.id.file_duration_tv) != file.path) return@withContext
                    updateDurationText(file, durationTv)
                }
            }
        } else {
            updateDurationText(file, durationTv)
        }
    }

    private fun updateDurationText(data: BaseFileBean, durationTv: TextView) {
        // extra is divided by 1000 with integer division, so 125400 becomes 125 seconds. A zero
        // value, or any other type, hides the view.
        if (data.localType == 16 && data.extra != 0L) {
            durationTv.visibility = View.VISIBLE
            val seconds = data.extra / 1000
            durationTv.text = StorageUtils.formatDuration(seconds)
        } else {
            durationTv.visibility = View.GONE
        }
    }

    /**
     * item点击事件处理
     */
    open fun bindItemClick(data: BaseFileBean) {
        // Posting defers the attach to a later pass of the main loop.
        itemView.post {
            TouchHelper.attachViewBoundsListener(itemView, data, selectionListener, titleTv)
        }
    }

    /**
     * 针对checkbox和箭头的动画显示
     */
    fun updateCheckBoxSelection(
        cb: COUICheckBox?,
        rightView: View,
        adapter: BaseSelectionRecycleAdapter,
        isSelectionMode: Boolean,
        fileType: Int
    ) {
        // A null checkbox skips the animation. The animation always gets isDir false, rightView
        // null, isAll true and the current layoutPosition.
        cb?.let {
            adapter.startCheckBoxAnim(
                CheckBoxAnimateInput(
                    isDir = false,
                    choiceMode = isSelectionMode,
                    rightView = null,
                    checkBox = it,
                    position = layoutPosition
                ),
                isAll = true
            )
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            type: Int = 0,
            checkboxVisible: Boolean = false,
            extraPadding: Int = -1
        ): FileBrowserLargeListVH {
            // Inflated with attachToRoot false, so the parent is used only for layout params.
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(
                    getLayoutId(),
                    parent,
                    false
                )
            // extraPadding is set after construction. It is read only in bindFileData, so it takes
            // effect at the first bind.
            return FileBrowserLargeListVH(itemView, type, checkboxVisible).also {
                it.extraPadding = extraPadding
            }
        }

        fun getLayoutId(): Int {
            return R.layout.file_browser_large_list_item
        }
    }
}
