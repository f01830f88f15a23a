/*
 * Binds one row of a recent-files list. updateViewHolder fills the title, subtitle, thumbnail,
 * duration, checkbox animation and alpha from a RecentFileEntity, and private helpers then adjust
 * the icon's layout. The subtitle is filled later, either from an application-info callback or
 * from loadSizeInfo, and these paths compare mSubTitleView.tag with a path so a recycled row does
 * not take another file's text. A local moreOneLine flag is shared by the title's post block and
 * the subtitle callbacks; once either text overflows, it stays true and the icon stays aligned to
 * the title's top. The adapter drives selection, checkbox hit-testing and divider visibility
 * through the public methods.
 */
package app.browser.holder

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.base.CheckBoxAnimateInput
import app.loader.OnFileActionListener
import app.res.ViewIds
import app.result.RecentFileEntity
import com.velvatra.common.helper.FileTypeHelper
import textstyle.TextViewStyleHelper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import app.thumbnail2.OnInfoLoadedListener
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.recent.adapter.MainRecentAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentFileViewHolder(
    convertView: View,
    listener: OnFileActionListener?,
    isFileHidden: Boolean
) : BaseFileBrowserVH(convertView, isFileHidden) {

    /**
     * Written together with mContainer.isSelected by setSelectedState and read back by
     * isSelected().
     */
    private var mIsSelected: Boolean = false
    private val fileRecyclerView: FileThumbView = convertView.findViewById(ViewIds.file_list_item_icon)
    private val mFileNameView: TextView = convertView.findViewById(ViewIds.file_list_item_title)
    private val mSubTitleView: TextView = convertView.findViewById(IdResources.file_list_item_detail)
    private val mFileDuration: TextView = convertView.findViewById(IdResources.file_duration_tv)
    private val mContainer: ConstraintLayout = convertView.findViewById(IdResources.recent_file_list_root)
    private val iconContainer: View = convertView.findViewById(IdResources.file_list_item_icon_container)
    private val titleContainer: View = convertView.findViewById(IdResources.ll_item_title)
    private val mIsRtl: Boolean = FileManagerUtils.isRtl()
    private val cornerRadius: Int = MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
    private val itemMargin: Int =
        iconContainer.resources?.getDimensionPixelSize(DimenResources.file_list_margin) ?: 0

    init {
        // checkBox and listener are not declared in this class, so they are inherited from
        // BaseFileBrowserVH.
        checkBox = convertView.findViewById(ViewIds.listview_scrollchoice_checkbox)
        this.listener = listener
        TextViewStyleHelper.applySizeLevel(mSubTitleView, 4)
        (checkBox as COUICheckBox).background = null
    }

    /**
     * Returns the same title view as getFileTitleView, under a nullable type.
     */
    fun getContentView(): View? {
        return mFileNameView
    }

    fun getFileTitleView(): TextView {
        return mFileNameView
    }

    override fun updateViewHolder(
        context: Context,
        integer: Int?,
        file: RecentFileEntity,
        z: Boolean,
        selectionArray: MutableList<Any?>,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
        i: Int
    ) {
        // Clears the row before returning, so a recycled holder does not keep what the previous
        // bind showed.
        if (file.absolutePath == null) {
            FileLogger.debugWithTag("RecentFileListVH", "updateViewHolder path null")
            mFileNameView.text = ""
            mSubTitleView.tag = null
            mSubTitleView.text = ""
            FileImageLoader.getInstance().clearImage(context, fileRecyclerView)
            return
        }
        // Runs on every bind, so a recycled row's icon margin follows
        // FileImageSizeUtils.getListMargin() at bind time.
        setIconMargin()
        // Captured by the posted blocks and callbacks below. Once any of them sets it to true,
        // computeMultiLine and the title block stop measuring for the rest of this bind.
        var moreOneLine = false
        // The null path has already returned above, so the assertion cannot fail here.
        val absolutePath = file.absolutePath!!
        fileRecyclerView.drmState = file.type == FileTypeHelper.TYPE_DRM
        mFileNameView.text = file.displayName
        mFileNameView.contentDescription =
            (if (file.isFolder()) ResourceUtils2.getStringRes(FileManagerStringIds.folder) else ResourceUtils2.getStringRes(
                FileManagerStringIds.file
            )) + "\n" + "\n" + file.displayName
        FileLabelUtils.showNewFileLabel(file, context, mFileNameView)
        (mFileNameView as TextViewSnippet).apply {
            reapplyEllipsis()
            // Posting defers the check until after layout, so isOverMaxWidth measures against the
            // laid-out width.
            post {
                val title = file.displayName ?: return@post
                if (moreOneLine) return@post
                moreOneLine = isOverMaxWidth(title)
                updateIconAlignment(moreOneLine)
            }
        }
        // Holds the path this bind is for. The async subtitle code compares it with a path before
        // writing, so text meant for an earlier bind of this recycled row is dropped.
        mSubTitleView.tag = file.absolutePath
        // In this branch the border is set to zero and the subtitle is chosen only inside the
        // thumbnail callback, not here.
        if (file.type == 64) {
            fileRecyclerView.setBorderStyle(0f, 0f)
            FileImageLoader.getInstance().clearImage(context, fileRecyclerView)
            FileImageLoader.getInstance()
                .loadThumbnail(file, fileRecyclerView, OnInfoLoadedListener { applicationInfoDetail: ApplicationInfoDetail? ->
                    // 如果加载 Apk 的 AppInfo 成功了，尝试显示 apk 的版本，否则显示文件大小信息
                    val currentPath = mSubTitleView.tag as? String
                    // Application info is used only if its path matches the current tag and its
                    // version is non-empty. Otherwise the row falls back to size and
                    // modification-time text.
                    if (applicationInfoDetail?.mPath == currentPath &&
                        !TextUtils.isEmpty(applicationInfoDetail?.mApkVersion)
                    ) {
                        mSubTitleView.visibility = View.VISIBLE
                        // The formatting runs in the activity's coroutine scope. If the context is
                        // not a BaseVMActivity, owner is null and nothing is launched.
                        val owner = context as? BaseVMActivity
                        owner?.launch(Dispatchers.Main) {
                            val spannableString = withContext(Dispatchers.IO) {
                                FileManagerUtils.formatFileInfoSpan(
                                    context,
                                    applicationInfoDetail?.mApkName,
                                    applicationInfoDetail?.mApkVersion,
                                    FileWrapper(applicationInfoDetail?.mPath)
                                )
                            }
                            // Checked again after returning from the IO dispatcher, because the
                            // row may have been rebound to another path while formatting ran.
                            if (mSubTitleView.tag != applicationInfoDetail?.mPath) return@launch
                            mSubTitleView.text = spannableString
                            mSubTitleView.post { moreOneLine = computeMultiLine(moreOneLine, spannableString.toString()) }
                        }
                    } else {
                        // The callback receives the size text. The overflow check is posted so it
                        // measures the subtitle after the new text is laid out.
                        loadSizeInfo(context, file, mSubTitleView, absolutePath, sizeCache, threadManager, withModifyTime = true) { size ->
                            mSubTitleView.post {
                                moreOneLine = computeMultiLine(moreOneLine, size)
                            }
                        }
                    }
                })
        } else {
            loadSizeInfo(context, file, mSubTitleView, absolutePath, sizeCache, threadManager, withModifyTime = true) { size ->
                mSubTitleView.post {
                    moreOneLine = computeMultiLine(moreOneLine, size)
                }
            }

            // For types 4 and 16, the divider background height is passed as setBorderStyle's
            // second argument; every other type passes 0f.
            val iconHeight = when (file.type) {
                4, 16 -> ViewUtils2.getDividerBackgroundHeight()
                else -> 0f
            }

            fileRecyclerView.setBorderStyle(cornerRadius.toFloat(), iconHeight)
            // Clearing first keeps the previous bind's image from showing while the new thumbnail
            // loads.
            FileImageLoader.getInstance().clearImage(context, fileRecyclerView)
            FileImageLoader.getInstance().displayThumbnail(
                file,
                fileRecyclerView,
                file.category,
                cornerRadius,
                isShowDocThumb = true
            )
        }
        setFileDuration(file, mFileDuration)
        // Copied into a local so the null check smart-casts. Without a checkbox, no animation
        // starts.
        val markRing = checkBox
        if (markRing != null) {
            // isDir is always false here, choiceMode comes from z, and the position is the
            // holder's current layoutPosition.
            adapter.startCheckBoxAnim(
                CheckBoxAnimateInput(
                    isDir = false,
                    choiceMode = z,
                    rightView = null,
                    checkBox = markRing,
                    position = layoutPosition
                )
            )
        }
        // One alpha, computed from the display name and the adapter's large-screen flag, is
        // applied to the name, subtitle and icon.
        val alpha = FileVisibility.getAlphaForPath(file.displayName, adapter.isLargeScreenFlag)
        mFileNameView.alpha = alpha
        mSubTitleView.alpha = alpha
        fileRecyclerView.alpha = alpha
    }

    fun isSelected(): Boolean {
        return mIsSelected
    }

    fun setSelectedState(isSelected: Boolean) {
        mIsSelected = isSelected
        mContainer.isSelected = isSelected
    }

    /**
     * getGlobalVisibleRect and rawX/rawY are both in screen coordinates, so the touch is compared
     * directly with the checkbox's visible bounds.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val rect = Rect()
        val markRing = checkBox
        return if (markRing == null) {
            false
        } else {
            markRing.getGlobalVisibleRect(rect)
            rect.contains(event.rawX.toInt(), event.rawY.toInt())
        }
    }

    /**
     * Always null for this holder.
     */
    override val clickView: View?
        get() = null

    fun getSwipeOffset(): Int {
        // Reads the dimension from the application resources on every call.
        return MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_16dp)
    }

    fun updateDividerForNext(adapter: MainRecentAdapter, i: Int) {
        val nextPosition = i + 1
        // A position past the end gives -1, and IndexOutOfBoundsException or IllegalStateException
        // from the adapter also give -1. For example, with i = itemCount - 1, nextPosition equals
        // itemCount, so the result is -1 and the divider is hidden.
        val nextViewType = try {
            if (nextPosition < adapter.itemCount) adapter.getItemViewType(nextPosition) else -1
        } catch (e: IndexOutOfBoundsException) {
            -1
        } catch (e: IllegalStateException) {
            -1
        }

        // 列表末尾或下一项类型为 900、906 时隐藏分隔线
        val shouldHideDivider = nextViewType == -1 ||
                nextViewType == 900 ||
                nextViewType == 906

        val showDivider = !shouldHideDivider
        setDividerVisible(showDivider)
    }


    /**
     * Once multi is true, returns true without measuring. Otherwise it measures the subtitle,
     * realigns the icon and returns the result, which the caller stores back into moreOneLine.
     */
    private fun computeMultiLine(multi: Boolean, text: String): Boolean {
        if (multi) return true
        val more = ViewUtils.isTextOverflowing(mSubTitleView, text)
        updateIconAlignment(more)
        return more
    }

    /**
     * 设置文件图标 根据文件名行数决定图标对齐方式
     * 对齐方式 图标顶部，图标底部，图标与文件名顶部在同一水平线
     */
    private fun updateIconAlignment(multi: Boolean) {
        // Cloning keeps all other constraints in the container, so only the icon's top and bottom
        // are replaced.
        val set = ConstraintSet()
        set.clone(mContainer)
        // 清空原有约束
        set.clear(ViewIds.file_list_item_icon, ConstraintSet.TOP)
        set.clear(ViewIds.file_list_item_icon, ConstraintSet.BOTTOM)

        if (multi) {
            // 图标顶部与文件名顶部对齐
            set.connect(ViewIds.file_list_item_icon,
                ConstraintSet.TOP, IdResources.ll_item_title, ConstraintSet.TOP)
        } else {
            // 图标顶部与父容器顶部对齐
            set.connect(ViewIds.file_list_item_icon,
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // 图标底部与父容器底部对齐
            set.connect(ViewIds.file_list_item_icon,
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        set.applyTo(mContainer)
    }



    private fun setFileDuration(file: RecentFileEntity, view: TextView) {
        // The duration is shown only when it is positive and the type matches. It is divided by
        // 1000 before formatting, so 125000 becomes 125.
        if (16 == file.type && file.duration > 0) {
            view.visibility = View.VISIBLE
            view.text =
                StorageUtils.formatDuration(file.duration / 1000L)
        } else {
            // GONE, not INVISIBLE, so a recycled row takes no space for a duration it does not
            // show.
            view.visibility = View.GONE
        }
    }

    /**
     * 设置图标容器的起始 margin
     */
    private fun setIconMargin() {
        val container = this.iconContainer
        val layoutParamsEnd =
            container.layoutParams as ConstraintLayout.LayoutParams
        // Setting layoutParams back on the view makes the new margin take effect on the next
        // layout.
        layoutParamsEnd.marginStart = FileImageSizeUtils.getListMargin()
        container.layoutParams = layoutParamsEnd
    }

    companion object {
        /**
         * A getter, so the resource id is read from LayoutResources on each access.
         */
        val LAYOUT_ID: Int
            get() = LayoutResources.recent_file_list_item
    }
}
