/*
 * Binds one recent-file entity into a grid cell: title, thumbnail, size or application detail,
 * source label, selection checkbox and a duration badge. updateViewHolder is called by the base
 * class's bindFile. Because holders are reused, it resets per-item view state on each bind. It
 * also tags the title and detail views with the path so asynchronous loads can drop stale results,
 * and it picks the thumbnail scale type from the entity type. Entity type 64 takes an application
 * path through loadApplicationDetail, which may fall back to the base class's cached size loader;
 * other types load a thumbnail and then the size text.
 */
package app.browser.holder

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
import app.result.RecentFileEntity
import com.garberex.appcompat.checkbox.COUICheckBox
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

/**
 * Grid view holder for a file item in the recent file grid.
 */
open class RecentNormalGridVH(activity: Activity, convertView: View, fileActionListener: OnFileActionListener?, isSelectable: Boolean) : BaseFileBrowserVH(convertView, isSelectable) {
    val itemLayout: RelativeLayout = convertView.findViewById(IdResources.file_grid_item_layout)
    val iconView: FileThumbView = convertView.findViewById(IdResources.file_grid_item_icon)
    val titleView: MiddleMultilineTextView = convertView.findViewById(IdResources.title_tv)
    val detailView: TextView = convertView.findViewById(IdResources.detail_tv)
    var durationView: TextView = convertView.findViewById(IdResources.file_duration_tv)
    val sourceView: TextView = convertView.findViewById(IdResources.source_tv)
    /**
     * Read once per holder from application resources and passed to
     * ViewUtils.selectByThumbnailSupport on every bind.
     */
    val thumbPadding =
        MyApplication.getContext().getResources().getDimensionPixelSize(DimenResources.dimen_4dp)
    val cornerRadius =
        MyApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.scan_grid_bg_radius)
    var selectable = false

    private var topMargin = 0
    /**
     * Null makes bindFile always attach the long-click listener to the whole item view.
     */
    override val clickView: View?
        get() = null

    init {
        // The checkbox is looked up once here, and topMargin takes the status bar height before
        // the first bind.
        checkBox = convertView.findViewById(IdResources.gridview_scrollchoice_checkbox)
        this.updateStatusBarHeight(activity)
        this.listener = fileActionListener
    }

    override fun updateViewHolder(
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
        // Precondition: context must be an Activity, or this cast throws; the status bar height is
        // refreshed on every bind.
        this.updateStatusBarHeight(context as Activity)
        val path = file.absolutePath
        val entityType: Int = file.entityType
        // With no path nothing below runs, so the views keep whatever the previous bind left in
        // them.
        if (null == path) {
            FileLogger.debugWithTag("RecentNormalGridVH", "updateViewHolder path null")
            return
        }

        if (isEditMode) {
            itemLayout.setBackgroundResource(DrawableResources.file_browser_scan_grid_item_bg)
        } else {
            itemLayout.setBackground(null)
        }

        // loadSizeInfo and loadApplicationDetail compare against these tags to discard results
        // loaded for a previous item.
        titleView.setTag(path)
        detailView.setTag(path)

        val displayName: String? = file.displayName
        if (null != displayName) {
            titleView.setText(displayName)

            // The spoken description is the folder or file label, two newlines, then the name.
            titleView.setContentDescription((if (file.isFolder()) ResourceUtils2.getStringRes(
                FileManagerStringIds.folder
            ) else ResourceUtils2.getStringRes(FileManagerStringIds.file))
                .toString() + "\n\n" + file.displayName)
        }

        // A new one-shot listener is added on each bind. It removes itself on the first layout
        // change, then re-applies the name through setMultiText once the item has been laid out.
        itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                itemView.removeOnLayoutChangeListener(this)
                val newTitle: String? = file.displayName
                if (null != newTitle) {
                    titleView.setMultiText(newTitle)
                }
            }
        })

        // new file tip show and dismiss
        FileLabelUtils.showNewFileLabel(file, context, titleView)

        FileImageSizeUtils.updateGridThumbSize(context, iconView, file)

        // Stroke style is reset to 0 before the branches because only some types set it to 3 and
        // the view is reused.
        iconView.setStrokeStyle(0)
        // DRM file
        if (entityType == FileTypeHelper.TYPE_DRM) {
            iconView.setDrmState(true)
            val mimeType: String? = FileTypeHelper.getMimeType(context, path)
            if (!TextUtils.isEmpty(mimeType)) {
                // Only DRM video and image files get the stroke and FIT_XY; any other DRM type, or
                // one with no MIME type, is centred.
                if (mimeType!!.startsWith("video/") || mimeType.startsWith("image/")) {
                    iconView.setStrokeStyle(3)
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY)
                } else {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                }
            } else {
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            }
        } else {
            iconView.setDrmState(false)
            // Types 4 and 16 fill the cell with FIT_XY and a stroke; 16 is also the only type
            // bindDuration shows a duration for.
            if (entityType == 4
                || entityType == 16
            ) {
                iconView.setStrokeStyle(3)
                iconView.setScaleType(ImageView.ScaleType.FIT_XY)
            } else if (FileTypeHelper.isThumbnailType(entityType)) {
                // Among thumbnail types, presentation files are aligned to the end and the rest
                // are centred.
                if (FileTypeHelper.TYPE_PPT == entityType || entityType == FileTypeHelper.TYPE_PPTX) {
                    iconView.setScaleType(ImageView.ScaleType.FIT_END)
                } else {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                }
            } else {
                if (entityType == 64) {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                } else {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                }
            }
        }

        // application entry: the detail text depends on the loaded application info
        if (64 == entityType) {
            // The old image and the error count are reset before loading, and the retry callback
            // reruns the same detail load.
            FileImageLoader.getInstance().clearImage(context, iconView)
            iconView.mErrorLoadTimes = 0
            iconView.setCallBack(object : FileThumbView.LoadCallback {
                override fun retryLoad() {
                    loadApplicationDetail(context, file, path, sizeCache, threadManager)
                }
            })

            loadApplicationDetail(context, file, path, sizeCache, threadManager)
        } else {
            // The int derived from the type, padding and radius is passed straight to
            // displayThumbnail.
            val supportThumbnail: Int = ViewUtils.selectByThumbnailSupport(
                entityType,
                this.thumbPadding,
                this.cornerRadius
            )

            FileImageLoader.getInstance().clearImage(context, iconView)
            FileImageLoader.getInstance()
                .displayThumbnail(file, iconView, 0, supportThumbnail, 1, true, true)
            // The detail view is forced visible here; on the application path it becomes visible
            // only when the application info matches.
            detailView.setVisibility(View.VISIBLE)

            // No modification time is requested, so the empty callback is never invoked.
            loadSizeInfo(context, file, detailView, path, sizeCache, threadManager, false) {}
        }

        sourceView.setText(file.key)

        val checkBox = checkBox
        if (null != checkBox) {
            if (isEditMode) {
                // contains compares selectionKey against the list's entries; a null key matches
                // only if the list holds null.
                if (selectionStartEnd.contains(selectionKey)) {
                    checkBox.setState(2)
                    checkBox.visibility = View.VISIBLE
                } else {
                    // The box is disabled around setState(0) and re-enabled afterwards, leaving it
                    // unchecked, visible and enabled.
                    checkBox.isEnabled = false
                    checkBox.setState(0)
                    checkBox.visibility = View.VISIBLE
                    checkBox.isEnabled = true
                }
            } else {
                checkBox.setState(0)
                // jumpDrawablesToCurrentState skips any running drawable transition before the box
                // is hidden.
                checkBox.jumpDrawablesToCurrentState()
                checkBox.visibility = View.GONE
            }
        }

        // The same alpha, derived from the display name and the adapter's large-screen flag, is
        // applied to four views; the duration view and the checkbox keep their own.
        val alpha = FileVisibility.instance
            .getAlphaForPath(file.displayName, adapter.isLargeScreenFlag)
        titleView.setAlpha(alpha)
        detailView.setAlpha(alpha)
        this.iconView.setAlpha(alpha)
        sourceView.setAlpha(alpha)
        bindDuration(file, durationView)
    }

    /**
     * Open so subclasses can change how topMargin is derived; this version stores the status bar
     * height.
     */
    open fun updateStatusBarHeight(activity: Activity) {
        topMargin = com.velvatra.common.utils.StatusBarUtils.getStatusBarHeight()
    }

    // update duration UI
    fun bindDuration(file: RecentFileEntity, textView: TextView) {
        // Shown only for entity type 16 with a nonzero duration; the duration is divided by 1000
        // before formatting, so 125000 becomes 125.
        if (16 == file.entityType && 0L != file.duration) {
            textView.setVisibility(View.VISIBLE)
            textView.setText(StorageUtils.formatDuration(file.duration / 1000L))
        } else {
            textView.setVisibility(View.GONE)
        }
    }

    /**
     * Raw coordinates are used because both they and the global visible rect are in screen space;
     * a touch outside the visible part of the cell is not a select area.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val rect = Rect()
        itemView.getGlobalVisibleRect(rect)
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    private fun loadApplicationDetail(
        context: Context,
        file: BaseFileBean,
        path: String,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager,
    ) {
        // If the returned info matches the path tagged on the detail view and has a non-empty
        // version, the detail text is computed directly in the callback without the size cache.
        // Otherwise, including when info is null, it falls back to the cached size loader.
        FileImageLoader.getInstance().loadThumbnail(file, iconView, { info: ApplicationInfoDetail? ->
            if (info?.mPath == detailView.getTag() as? String && !TextUtils.isEmpty(info?.mApkVersion)) {
                detailView.setVisibility(View.VISIBLE)
                detailView.setText(StorageUtils.getItemPath(file))
            } else {
                loadSizeInfo(
                    context,
                    file,
                    detailView,
                    path,
                    sizeCache,
                    threadManager,
                    false
                ) {}
            }
        }, true)
    }

    companion object {
        /**
         * Layout resource for this grid item.
         */
        val layoutId: Int
            get() = LayoutResources.recent_file_grid_img_item
    }
}
