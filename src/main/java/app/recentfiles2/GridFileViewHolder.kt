/*
 * Grid item holder for recent files. Construction looks up the item views, reads two corner radii
 * and a grid checkbox, and fixes the window layout type. Each updateViewHolder refreshes layout
 * type, background, title, thumbnail style and image, checkbox and alpha for one file. Items whose
 * localType is 64 load through FileImageLoader with an app-info callback; that callback either
 * shows the item path or falls back to the shared size-detail path. Every other item loads a
 * rounded thumbnail and goes straight to bindSizeDetail. Async results are checked against the
 * path that bindTitle stores as a tag on the title and detail views.
 */
package app.recentfiles2

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseFileBean
import app.grid.GridConfig
import app.loader.OnFileActionListener
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLabelUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.MiddleMultilineTextView
import java.util.HashMap

/**
 * 类描述：最新文件网格视图持有者，负责网格视图中文件项的展示和交互逻辑。
 */
open class GridFileViewHolder(activity: Activity?, convertView: View, fileActionListener: OnFileActionListener?) : BaseFileViewHolder(convertView) {
    private val thumb: FileThumbView = convertView.findViewById(IdResources.file_grid_item_icon)
    private val gridIconLayout: RelativeLayout = convertView.findViewById(IdResources.file_grid_item_layout)
    val titleView: MiddleMultilineTextView = convertView.findViewById(IdResources.title_tv)
    @JvmField
    val detailView: TextView = convertView.findViewById(IdResources.detail_tv)
    private var durationView: TextView = convertView.findViewById(IdResources.file_duration_tv)
    @JvmField
    val source: TextView = convertView.findViewById(IdResources.source_tv)
    var layoutType = 0
        private set
    /**
     * Both radii are read once in init; loadPlainThumbnail picks between them by file type.
     */
    private val dimesionSize: Int
    private val thumRad: Int

    /**
     * 初始化布局类型。
     */
    open fun initLayoutType(activity: Activity?) {
        // Called from init, so an override runs before the subclass's own properties are
        // initialised; updateViewHolder calls it again on every bind.
        layoutType = com.velvatra.common.utils.WindowUtils.getCurrentWindowType(activity)
    }

    companion object {
        val layoutRes: Int
            get() = LayoutResources.recent_file_grid_img_item
    }

    /**
     * Runs after the view lookups above, so those views are already resolved. checkBox is the
     * base-class field, pointed here at the grid's own checkbox.
     */
    init {
        val context = MyApplication.getContext()
        dimesionSize = context.resources.getDimensionPixelSize(DimenResources.dimen_4dp)
        thumRad = MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.scan_grid_bg_radius)
        checkBox = convertView.findViewById(IdResources.gridview_scrollchoice_checkbox)
        initLayoutType(activity)
        listener = fileActionListener
    }

    override fun updateViewHolder(
        context: Context,
        key: Int?,
        file: BaseFileBean,
        isChoiceMode: Boolean,
        selected: MutableList<*>,
        cacheSize: HashMap<String, String>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
        position: Int
    ) {
        // The context passed to bind must be an Activity here; any other context makes this cast
        // throw.
        initLayoutType(context as Activity)
        val path = file.path
        val tag = file.localType
        // Without a path the bind stops before touching any view, so the holder keeps whatever the
        // previous bind drew.
        if (path == null) {
            FileLogger.debugWithTag("RecentNormalGridVH", "updateViewHolder path null")
            return
        }
        // 选择状态背景设置
        if (isChoiceMode) {
            gridIconLayout.setBackgroundResource(DrawableResources.file_browser_scan_grid_item_bg)
        } else {
            // Cleared explicitly so a recycled view does not keep the choice-mode background.
            gridIconLayout.background = null
        }
        // 绑定标题及其标签
        bindTitle(file)
        FileLabelUtils.showNewFileLabel(file, context, titleView)
        // 更新图标大小并处理特殊样式
        FileImageSizeUtils.updateGridThumbSize(context, thumb, file)
        // The stroke is reset before applyThumbStyle because that method sets a stroke only for
        // some types. Without the reset, a stroke from a previous item would remain.
        thumb.setStrokeStyle(0)
        applyThumbStyle(context, file)
        // 加载缩略图
        if (tag == 64) {
            loadThumbnail(context, file, cacheSize, threadManager)
        } else {
            loadPlainThumbnail(context, file, cacheSize, threadManager)
        }
        // 设置选择状态 CheckBox
        updateSelectionBox(isChoiceMode, key, selected)
        // 处理是否隐藏文件的透明度设置
        val alpha: Float = FileVisibility.getAlphaForPath(
            file.displayName,
            adapter.isLargeScreenFlag
        )
        // One alpha from getAlphaForPath is applied to the title, detail, thumbnail and source
        // views alike.
        titleView.alpha = alpha
        detailView.alpha = alpha
        thumb.alpha = alpha
        source.alpha = alpha
        bindDuration(file, durationView)
    }

    /**
     * 时长视图处理，网格视图中为空实现。
     */
    private fun bindDuration(file: BaseFileBean, durationView: TextView) {
    }

    /**
     * 加载应用详情缩略图或文本。
     */
    private fun loadAppDetail(context: Context, file: BaseFileBean, path: String, cacheSize: HashMap<String, String>, threadManager: ThreadManager) {
        // The listener receives the loaded ApplicationInfoDetail, which may be null, and passes it
        // with the bind arguments to onAppDetailLoaded.
        FileImageLoader.getInstance().loadThumbnail(file, thumb, app.thumbnail2.OnInfoLoadedListener { detail: ApplicationInfoDetail? ->
            onAppDetailLoaded(file, context, path, cacheSize, threadManager, detail)
        }, true)
    }

    /**
     * 应用详情加载完成后的 UI 更新。
     */
    private fun onAppDetailLoaded(file: BaseFileBean, context: Context, path: String, cacheSize: HashMap<String, String>, threadManager: ThreadManager, detail: ApplicationInfoDetail?) {
        val tagPath = detailView.tag as? String
        // The item path is shown only when the loaded info's mPath equals the detail view's tag
        // and mApkVersion is non-empty. A null detail or a rebound view falls back to
        // bindSizeDetail. This branch writes nothing to cacheSize.
        if (detail?.mPath == tagPath && !TextUtils.isEmpty(detail?.mApkVersion)) {
            detailView.visibility = View.VISIBLE
            detailView.text = StorageUtils.getItemPath(file)
        } else {
            // Choice mode is passed as false, so bindSizeDetail never invokes this no-op callback.
            bindSizeDetail(context, file, detailView, path, cacheSize, threadManager, false, object : Function1<String, Unit> {
                override fun invoke(s: String) {
                }
            })
        }
    }

    /**
     * 加载文件的缩略图。
     */
    fun loadThumbnail(context: Context, file: BaseFileBean, cacheSize: HashMap<String, String>, threadManager: ThreadManager) {
        // The previous image is cleared and the error counter reset, so retries start from zero
        // for this bind; retryLoad repeats the same app-detail load.
        FileImageLoader.getInstance().clearImage(context, thumb)
        thumb.mErrorLoadTimes = 0
        thumb.setCallBack(object : FileThumbView.LoadCallback {
            override fun retryLoad() {
                val path = file.path
                if (path != null) {
                    loadAppDetail(context, file, path, cacheSize, threadManager)
                }
            }
        })
        val path = file.path
        if (path != null) {
            loadAppDetail(context, file, path, cacheSize, threadManager)
        }
    }

    /**
     * 加载普通文件的缩略图。
     */
    fun loadPlainThumbnail(context: Context, file: BaseFileBean, cacheSize: HashMap<String, String>, threadManager: ThreadManager) {
        // The radius is chosen between dimesionSize and thumRad from the file's localType.
        val roundConner: Int = ViewUtils.selectByThumbnailSupport(file.localType, dimesionSize, thumRad)
        FileImageLoader.getInstance().clearImage(context, thumb)
        FileImageLoader.getInstance().displayThumbnail(file, thumb, 0, roundConner, 1, true, true, 0, true, 0)
        detailView.visibility = View.VISIBLE
        val path = file.path
        if (path != null) {
            bindSizeDetail(context, file, detailView, path, cacheSize, threadManager, false, object : Function1<String, Unit> {
                override fun invoke(s: String) {
                }
            })
        }
    }

    /**
     * 更新选择框状态。
     */
    fun updateSelectionBox(isChoiceMode: Boolean, key: Int?, selected: MutableList<*>) {
        val cb = checkBox ?: return
        if (isChoiceMode) {
            // In choice mode a key found in selected gets state 2 and any other key gets state 0;
            // the box is shown in both cases.
            if (selected.contains(key)) {
                cb.state = 2
                cb.visibility = View.VISIBLE
            } else {
                cb.isEnabled = false
                cb.state = 0
                cb.visibility = View.VISIBLE
                cb.isEnabled = true
            }
        } else {
            // Outside choice mode the box is reset to state 0 and hidden. Its drawable is first
            // jumped to the final state, which skips any transition animation.
            cb.state = 0
            cb.jumpDrawablesToCurrentState()
            cb.visibility = View.GONE
        }
    }

    /**
     * 应用不同文件类型的缩略图样式和缩放比例。
     */
    fun applyThumbStyle(context: Context, file: BaseFileBean) {
        val tag = file.localType
        // DRM files get the DRM marker. Those whose MIME type starts with video/ or image/ also
        // get stroke 3 and FIT_XY; other DRM files get FIT_CENTER.
        if (tag == FileTypeHelper.TYPE_DRM) {
            thumb.setDrmState(true)
            val mimeType = FileTypeHelper.getMimeType(context, file.path ?: "")
            if (!TextUtils.isEmpty(mimeType) && (mimeType!!.startsWith("video/") || mimeType.startsWith("image/"))) {
                thumb.setStrokeStyle(3)
                thumb.scaleType = ImageView.ScaleType.FIT_XY
            } else {
                thumb.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        } else {
            thumb.setDrmState(false)
            // Types 4 and 16 get the same stroke and FIT_XY treatment as visual DRM files. PPT and
            // PPTX visual types align to the end, and everything else is centred.
            if (tag == 4 || tag == 16) {
                thumb.setStrokeStyle(3)
                thumb.scaleType = ImageView.ScaleType.FIT_XY
            } else if (FileTypeHelper.isVisualType(tag)) {
                if (FileTypeHelper.TYPE_PPT == tag || tag == FileTypeHelper.TYPE_PPTX) {
                    thumb.scaleType = ImageView.ScaleType.FIT_END
                } else {
                    thumb.scaleType = ImageView.ScaleType.FIT_CENTER
                }
            } else if (tag == 64) {
                thumb.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                thumb.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        }
    }

    /**
     * 绑定标题信息，自动处理多行文本和无障碍描述。
     */
    fun bindTitle(file: BaseFileBean) {
        // With no path nothing is bound, so the tags and text from the previous item stay.
        val path = file.path ?: return
        titleView.tag = path
        detailView.tag = path
        val title = file.displayName
        if (title != null) {
            titleView.text = title
            val description = if (file.isSelected) ResourceUtils2.getStringRes(FileManagerStringIds.folder) else ResourceUtils2.getStringRes(FileManagerStringIds.file)
            // The accessibility label is the folder or file string, chosen by file.isSelected. It
            // is followed by a zero-width space, an ideographic space and then the display name.
            titleView.contentDescription = description + "\u200B　" + file.displayName
        }
        // 监听布局变化以确保多行文本正确渲染
        itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                oldRight: Int, oldBottom: Int
            ) {
                itemView.removeOnLayoutChangeListener(this)
                file.displayName?.let {
                    titleView.setMultiText(it)
                }
            }
        })
    }

    /**
     * 判断触摸点是否在当前项内。
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        // Returns true when the event's raw coordinates, truncated to int, fall inside itemView's
        // visible rectangle from getGlobalVisibleRect.
        val vRect = Rect()
        itemView.getGlobalVisibleRect(vRect)
        return vRect.contains(event.rawX.toInt(), event.rawY.toInt())
    }
}
