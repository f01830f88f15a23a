/*
 * Binds one recent-file row. If the bean has no path, the row is cleared. Otherwise it sets
 * margins, padding, the title, accessibility text, detail text, thumbnail, duration and the
 * checkbox animation, and fades the views by an alpha from FileVisibility. A BooleanRef made for
 * each bind records whether the title or the detail text overflows. Posted callbacks and async
 * loaders feed it and call applyThumbLayout, which pins the icon either to the title's top or to
 * the parent's top and bottom. For localType 64 the detail comes from app info delivered by
 * loadThumbnail, and detailView2.tag holding the bound path lets that branch drop results for a
 * row that has since been rebound.
 */
package app.recentfiles2

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.loader.OnFileActionListener
import app.res.ViewIds
import app.result.RecentFileEntity
import com.velvatra.common.helper.FileTypeHelper
import textstyle.TextViewStyleHelper
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileImageLoader as ImageLoaderUtils
import app.thumbnail2.OnInfoLoadedListener
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.StorageUtils as TimeUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 最近文件列表项的ViewHolder
 * */
class RecentFileViewHolder(convertView: View, listener: OnFileActionListener) :
    BaseFileViewHolder(convertView) {
    /**
     * Icon view; its border style, DRM state, image and alpha are all reset on every bind, so
     * recycled rows carry none of this over.
     */
    private var thumbView2: FileThumbView = convertView.findViewById(ViewIds.file_list_item_icon)

    private var titleView2: TextView = convertView.findViewById(ViewIds.file_list_item_title)
    private var detailView2: TextView = convertView.findViewById(IdResources.file_list_item_detail)
    private var durationView2: TextView = convertView.findViewById(IdResources.file_duration_tv)
    private var rootLayout: ConstraintLayout = convertView.findViewById(IdResources.recent_file_list_root)
    private var iconContainer: View = convertView.findViewById(IdResources.file_list_item_icon_container)
    private var titleContainer: View = convertView.findViewById(IdResources.ll_item_title)


    /**
     * Read back through isItemSelected; nothing in this class writes it, and it is separate from
     * the root layout state set by setRootSelected.
     */
    var isSelected: Boolean = false
    /**
     * Holds FileManagerUtils.isRtl(), read once at construction; bindContent uses it to choose
     * between changing the left padding and changing the right padding of the title and detail.
     */
    private val isTabletLayout = FileManagerUtils.isRtl()
    // 背景圆角
    private val bgRadius =
        MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    /**
     * Re-reads the dimension resource on every access instead of caching it like bgRadius.
     */
    val itemSpacing: Int
        get() = MyApplication.appContext.resources.getDimensionPixelSize(
            DimenResources.dimen_16dp
        )
    val isItemSelected: Boolean get() = isSelected

    init {
        // checkBox and listener are base-class fields; isSelectArea and the checkbox animation in
        // updateViewHolder depend on checkBox being set here.
        this.checkBox = convertView.findViewById(ViewIds.listview_scrollchoice_checkbox)
        this.listener = listener
        // The detail text size level is applied once here, not on each bind.
        TextViewStyleHelper.applySizeLevel(detailView2, 4)
        // 去掉复选框的背景
        (this.checkBox as COUICheckBox).background = null
    }

    val focusView: View
        get() = titleView2

    fun getTitleView(): TextView = titleView2

    fun setRootSelected(selected: Boolean) {
        rootLayout.isSelected = selected
    }

    /**
     * 更新item的数据和状态
     */
    override fun updateViewHolder(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isEdit: Boolean,
        selectionArray: MutableList<*>,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
        categoryType: Int
    ) {
        val path = file.path
        // Without a path the row is cleared, so it does not keep what the previous bind put
        // there.
        if (path == null) {
            FileLogger.debugWithTag("RecentFileListVH", "updateViewHolder path null")
            titleView2.text = ""
            detailView2.tag = null
            detailView2.text = ""
            ImageLoaderUtils.getInstance().clearImage(context, thumbView2)
            return
        }
        // Margins are reapplied on every bind because the values come from FileImageSizeUtils at
        // call time.
        applyMargins()

        // Shared overflow flag, starting at false; the title check and the detail checks each stop
        // early once another has set it to true.
        val moreOneLine = BooleanRef()

        bindContent(file, context, isEdit)
        // 标题换行
        val thisApply = titleView2 as TextViewSnippet
        // Ellipsis is reapplied before posting, so the later width check measures the new name
        // rather than the text from the previous bind.
        thisApply.reapplyEllipsis()
        thisApply.post {
            updateOneLineFlag(file, moreOneLine, thisApply, this)
        }

        // 特殊的类型
        detailView2.tag = file.path
        // 安装包需要加载应用信息
        if (file.localType == 64) {
            // The returned value is the flag as it stands when loadApkThumbnail returns; overflow
            // results that arrive later through posted callbacks update only that method's own
            // ref.
            moreOneLine.element =
                loadApkThumbnail(context, file, sizeCache, threadManager, moreOneLine.element)
        } else {
            // The callback's string is checked on a later UI pass via post, so the overflow
            // measurement sees the text after it has been set.
            bindSizeDetail(
                context, file, detailView2, path, sizeCache, threadManager, true
            ) { string ->
                detailView2.post {
                    moreOneLine.element =
                        checkDetailMatch(moreOneLine.element, string)
                }
            }

            // 特定类型的缩略图显示边框
            when (file.localType) {
                // Types 4 and 16 get a border as thick as the divider background height; every
                // other type keeps the rounded radius with zero border width.
                4, 16 -> {
                    thumbView2.setBorderStyle(
                        bgRadius.toFloat(), DisplayUtils.getDividerBackgroundHeight()
                    )
                }

                else -> {
                    thumbView2.setBorderStyle(bgRadius.toFloat(), 0f)
                }
            }

            // Clearing before displayThumbnail keeps a recycled row from showing the previous
            // file's image while the new one loads.
            ImageLoaderUtils.getInstance().clearImage(context, thumbView2)

            thumbView2.let {
                ImageLoaderUtils.getInstance().displayThumbnail(
                    file, it, file.wrapperTypeNum, bgRadius
                )
            }
        }
        bindDuration2(file, durationView2)

        val box = checkBox
        if (box != null) {

            // Runs for every bind that has a checkbox, passing isEdit and the current
            // layoutPosition so the checkbox follows edit mode.
            adapter.startCheckBoxAnim(
                CheckBoxAnimateInput(
                    false, isEdit, null, box, layoutPosition, false
                )
            )
        }

        // The same alpha is applied to the title, detail and thumbnail; the checkbox and duration
        // views are not faded.
        val alpha = FileVisibility.getAlphaForPath(file.displayName, adapter.isLargeScreenFlag)

        titleView2.alpha = alpha
        detailView2.alpha = alpha
        thumbView2.alpha = alpha
    }

    /**
     * App-info rows get no border, and their image is cleared before loadThumbnail, whose listener
     * then fills in the detail line through applyApkDetail.
     */
    private fun loadApkThumbnail(
        context: Context, item: BaseFileBean, sizeCache: HashMap<String, String>, threadManager: ThreadManager, moreOneLine: Boolean
    ): Boolean {
        val ref = BooleanRef()
        ref.element = moreOneLine
        val thumb = thumbView2
        thumb.setBorderStyle(0f, 0f)
        ImageLoaderUtils.getInstance().clearImage(context, thumb)
        ImageLoaderUtils.getInstance().loadThumbnail(item, thumb, OnInfoLoadedListener { detail: ApplicationInfoDetail? ->
            applyApkDetail(
                context, item, sizeCache, threadManager, ref, moreOneLine, detail
            )
        })
        return ref.element
    }

    private fun applyApkDetail(
        context: Context,
        item: BaseFileBean,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        ref: BooleanRef,
        baseline: Boolean,
        detail: ApplicationInfoDetail?
    ) {
        val tag = detailView2.tag
        val path = if (tag is String) tag else null
        // The fallback is taken when the info belongs to another path or has no version. For
        // example, a null detail gives a null version, so TextUtils.isEmpty is true and the plain
        // size detail is bound instead.
        if (detail?.mPath != path || TextUtils.isEmpty(detail?.mApkVersion)) {
            // A bean without a path leaves the detail line untouched.
            val filePath = item.path ?: return
            bindSizeDetail(
                context, item, detailView2, filePath, sizeCache, threadManager, true
            ) { string ->
                detailView2.post {
                    ref.element = checkDetailMatch(baseline, string)
                }
            }
            return
        }
        detailView2.visibility = View.VISIBLE
        val activity1 = context as? BaseVMActivity
        // When the context is not a BaseVMActivity, nothing is launched and the detail text stays
        // as it was, though now visible.
        activity1?.launch(Dispatchers.Main) {
            val values =
                withContext(Dispatchers.IO) {
                    // Formatting runs on the IO dispatcher; only the result is applied on the main
                    // thread.
                    FileManagerUtils.formatFileInfoSpan(
                        context, detail?.mApkName, detail?.mApkVersion, FileWrapper(detail?.mPath)
                    )
                }
            // The tag is checked again after the IO switch because the row may have been rebound
            // to another file while formatting ran.
            if (detailView2.tag != detail?.mPath) return@launch
            detailView2.text = values
            detailView2.post {
                ref.element = checkDetailMatch(baseline, values.toString())
            }
        }
    }

    /**
     * 详情文本溢出时调整缩略图位置，返回是否多行
     */
    private fun checkDetailMatch(
        moreOneLine: Boolean, detail: String
    ): Boolean {

        // Once either line has been found to overflow, the icon layout is not recomputed here.
        if (moreOneLine) {
            return true
        }
        val hasOveFlow = ViewUtils.isTextOverflowing(detailView2, detail)
        applyThumbLayout(hasOveFlow)
        return hasOveFlow
    }

    /**
     * Clones the current constraints and clears the icon's top and bottom. On overflow, the icon's
     * top follows the title container's top and its bottom is left unconstrained. Otherwise it is
     * tied to the parent's top and bottom, which centres it vertically at ConstraintLayout's
     * default bias.
     */
    private fun applyThumbLayout(hasOveFlow: Boolean) {
        val constraintSet1 = ConstraintSet()

        constraintSet1.clone(rootLayout)
        constraintSet1.clear(
            ViewIds.file_list_item_icon, ConstraintSet.TOP
        )
        constraintSet1.clear(
            ViewIds.file_list_item_icon, ConstraintSet.BOTTOM
        )
        if (hasOveFlow) {
            constraintSet1.connect(
                ViewIds.file_list_item_icon,
                ConstraintSet.TOP,
                IdResources.ll_item_title,
                ConstraintSet.TOP
            )
        } else {
            constraintSet1.connect(
                ViewIds.file_list_item_icon,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSet1.connect(
                ViewIds.file_list_item_icon,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }
        constraintSet1.applyTo(rootLayout)
    }

    private fun bindDuration2(
        item: BaseFileBean, view: TextView
    ) {
        // Beans that are not RecentFileEntity get -1, so the duration view is hidden for them.
        val duration = (item as? RecentFileEntity)?.duration ?: -1L
        if (16 == item.localType && duration > 0) {
            view.visibility = View.VISIBLE
            // The duration is divided by 1000 before formatting, so a value of 125000 is passed as
            // 125.
            view.text = TimeUtils.formatDuration(duration / 1000)
        } else {
            view.visibility = View.GONE
        }
    }

    // 列表项的左右边距
    private fun applyMargins() {
        // Only marginStart of the icon container and marginEnd of the title container change; the
        // other margins keep their layout values.
        iconContainer.apply {
            var params = layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = FileImageSizeUtils.getListMargin()
            layoutParams = params
        }
        titleContainer.apply {
            var lp = layoutParams as ConstraintLayout.LayoutParams
            lp.marginEnd = FileImageSizeUtils.getWideListMargin()
            layoutParams = lp
        }
    }

    // 文件名文件内容的呈现
    private fun bindContent(
        item: BaseFileBean, context: Context, isEdit: Boolean
    ) {
        // When isTabletLayout is true, only the left padding is replaced; otherwise only the
        // right. Edit mode uses category_edit_mode_padding_end instead of default_margin. In the
        // non-edit branch the detail copies the title's right padding, and in the edit branch the
        // title copies the detail's right padding.
        if (isTabletLayout) {
            if (!isEdit) {
                titleView2.setPadding(
                    context.resources.getDimensionPixelSize(DimenResources.default_margin),
                    titleView2.paddingTop,
                    titleView2.paddingRight,
                    titleView2.paddingBottom
                )
                // 第二行文件内容，右边距与第一行一致
                detailView2.setPadding(
                    context.resources.getDimensionPixelSize(DimenResources.default_margin),
                    detailView2.paddingTop,
                    titleView2.paddingRight,
                    detailView2.paddingBottom
                )
            } else {
                titleView2.setPadding(
                    context.resources.getDimensionPixelSize(DimenResources.category_edit_mode_padding_end),
                    titleView2.paddingTop,
                    detailView2.paddingRight,
                    titleView2.paddingBottom
                )
                detailView2.setPadding(
                    context.resources.getDimensionPixelSize(DimenResources.category_edit_mode_padding_end),
                    detailView2.paddingTop,
                    detailView2.paddingRight,
                    detailView2.paddingBottom
                )
            }
        } else {
            if (!isEdit) {
                titleView2.setPadding(
                    titleView2.paddingLeft,
                    titleView2.paddingTop,
                    context.resources.getDimensionPixelSize(DimenResources.default_margin),
                    titleView2.paddingBottom
                )
                detailView2.setPadding(
                    detailView2.paddingLeft,
                    detailView2.paddingTop,
                    context.resources.getDimensionPixelSize(DimenResources.default_margin),
                    detailView2.paddingBottom
                )
            } else {
                titleView2.setPadding(
                    titleView2.paddingLeft,
                    titleView2.paddingTop,
                    context.resources.getDimensionPixelSize(DimenResources.category_edit_mode_padding_end),
                    titleView2.paddingBottom
                )
                detailView2.setPadding(
                    detailView2.paddingLeft,
                    detailView2.paddingTop,
                    context.resources.getDimensionPixelSize(DimenResources.category_edit_mode_padding_end),
                    detailView2.paddingBottom
                )
            }
        }
        // 缩略图区域
        thumbView2.setDrmState(item.localType == FileTypeHelper.TYPE_DRM)
        // 文件名

        titleView2.text = item.displayName
        // \u200b是一个占位符，无实质含义
        val type =
            (if (item.isSelected) ResourceUtils2.getStringRes(FileManagerStringIds.folder) else ResourceUtils2.getStringRes(
                FileManagerStringIds.file
            )) + "\u200b\u3000"
        titleView2.contentDescription =
            type + item.displayName

        // Runs after the title text is set, so the label is applied to the current name.
        FileLabelUtils.showNewFileLabel(item, context, titleView2)
    }

    companion object {
        fun getLayoutResId(): Int {
            return LayoutResources.recent_file_list_item
        }

        /**
         * Does nothing for a null display name or when the flag is already true. Otherwise it
         * stores whether the name exceeds the snippet's maximum width and relays out the icon
         * accordingly.
         */
        private fun updateOneLineFlag(
            item: BaseFileBean, moreOneLine: BooleanRef, thisApply: TextViewSnippet, viewHolder: RecentFileViewHolder
        ) {
            val name = item.displayName
            name?.let { value ->
                if (moreOneLine.element) {
                    return
                }
                moreOneLine.element = thisApply.isOverMaxWidth(value)
                viewHolder.applyThumbLayout(moreOneLine.element)
            }
        }
    }

    /**
     * Compares the checkbox's on-screen visible rectangle with the touch's raw screen coordinates;
     * rows without a checkbox never count as a select-area touch.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val rect = Rect()
        checkBox?.let {
            it.getGlobalVisibleRect(rect)
            return rect.contains(event.rawX.toInt(), event.rawY.toInt())
        } ?: run {
            return false
        }
    }

}
