/*
 * Binds a remote file entry into a grid cell, looking up its child views and fixed dimensions once
 * when the holder is built. bindSelectionItem drives each rebind: it sets the background, tags the
 * title and detail views with the path, then binds title, thumbnail, checkbox, alpha, the extra
 * text view and the apk icon in that order. bindThumb sets size, padding, margin and scale type
 * before loading the image. For type 64 it loads through loadAppDetail instead, and the loader's
 * callback decides the detail text by comparing against the path tag on detailTv.
 */
package app.remote.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.MiddleMultilineTextView
import app.base.BaseFileBean
import app.base.RemoteFileBean
import com.oplus.filemanager.category.remotedevice.Dimens
import com.oplus.filemanager.category.remotedevice.Layouts

/**
 * 远程文件网格ViewHolder
 */
class FileBrowserGridViewHolder(convertView: View) : BaseRemoteFileViewHolder(convertView) {
    private val thumbView: FileThumbView = itemView.findViewById(IdResources.file_grid_item_icon)
    private val titleTv: MiddleMultilineTextView = itemView.findViewById(IdResources.title_tv)
    private val detailTv: TextView = itemView.findViewById(IdResources.detail_tv)
    private val gridItemLayout: RelativeLayout = itemView.findViewById(IdResources.file_grid_item_layout)
    private var durationTv: TextView = itemView.findViewById(IdResources.file_duration_tv)
    private var apkIconView: ImageView = itemView.findViewById(IdResources.apk_icon)

    /**
     * Both radii are resolved once per holder from the application context; bindThumb picks one of
     * them per type through selectByThumbnailSupport.
     */
    private val gridBgRadius: Int = MyApplication.context.resources.getDimensionPixelSize(
        DimenResources.scan_grid_bg_radius
    )

    private val smallRadius: Int = MyApplication.context.resources.getDimensionPixelSize(
        DimenResources.dimen_4dp
    )

    private val videoIconHeight: Int = MyApplication.context.resources.getDimensionPixelSize(
        Dimens.grid_video_icon_height
    )

    /**
     * Read in init and written back into the thumbnail's bottom margin on every bindThumb, because
     * applyScaleType zeroes that margin for types 64 and 2 and a recycled holder would otherwise
     * keep the zero.
     */
    private var iconMarginBottom = 0

    init {
        // checkBox is inherited and assigned here from the grid layout; every later use goes
        // through a null check.
        checkBox = itemView.findViewById<COUICheckBox>(IdResources.gridview_scrollchoice_checkbox)
        iconMarginBottom = MyApplication.context.resources
            .getDimensionPixelSize(DimenResources.file_grid_icon_margin_bottom)
    }

    /**
     * 加载应用详情
     */
    private fun loadAppDetail(context: Context, baseFileBean: BaseFileBean, path: String) {
        // The callback shows the item path only when the result's mPath equals the path tagged on
        // detailTv and its version is non-empty. A null result or a mismatch, such as a result for
        // a previously bound item, falls back to bindDetail.
        FileImageLoader.instance.loadThumbnail(
            baseFileBean, thumbView, { applicationInfoDetail: ApplicationInfoDetail? ->
                val tagPath = detailTv.tag as? String
                if (applicationInfoDetail?.mPath == tagPath && !TextUtils.isEmpty(applicationInfoDetail?.mApkVersion)) {
                    detailTv.visibility = View.VISIBLE
                    detailTv.text = StorageUtils.getItemPath(baseFileBean)
                } else {
                    bindDetail(context, baseFileBean, detailTv, path, false)
                }
            }, true)
    }

    /**
     * 应用Alpha
     */
    fun applySelectionAlpha(
        baseFileBean: BaseFileBean,
        baseSelectionRecycleAdapter: BaseSelectionRecycleAdapter,
        z: Boolean
    ) {
        // True only in selection mode and only for folders or names with illegal characters. For
        // example, a folder while z is true gives true, and any file while z is false gives false.
        // All four views then get the same alpha.
        val isSelected = z && (
                TextPatterns.containsIllegalFileNameChars(baseFileBean.displayName) ||
                baseFileBean.isFolder()
            )
        val alpha = FileVisibility.instance.getAlphaForState(isSelected,
            baseSelectionRecycleAdapter.isLargeScreenFlag)
        titleTv.alpha = alpha
        detailTv.alpha = alpha
        thumbView.alpha = alpha
        checkBox?.alpha = alpha
    }

    /**
     * 绑定缩略图
     */
    fun bindThumb(
        context: Context,
        baseFileBean: BaseFileBean,
        type: Int,
        path: String,
        z: Boolean
    ) {
        // The stroke style and bottom margin are reset here before applyScaleType runs, so its
        // per-type overrides (stroke 3, margin 0) win and nothing carries over from a recycled
        // item.
        FileImageSizeUtils.updateGridThumbSize(context, thumbView, baseFileBean)
        applyPadding(context, z)
        val layoutParams = thumbView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = iconMarginBottom
        thumbView.setStrokeStyle(0)
        applyScaleType(type, context, path, layoutParams)
        // Type 64 clears the image, resets the error counter and installs a retry callback that
        // reruns loadAppDetail. It then returns, skipping displayThumbnail and the direct
        // bindDetail call; the detail text comes from the loader callback instead.
        if (type == 64) {
            FileImageLoader.instance.clearImage(context, thumbView)
            thumbView.mErrorLoadTimes = 0
            thumbView.setCallBack(object : FileThumbView.LoadCallback {
                override fun retryLoad() {
                    loadAppDetail(context, baseFileBean, path)
                }
            })
            loadAppDetail(context, baseFileBean, path)
            return
        }
        // The radius depends on the type: smallRadius or gridBgRadius as chosen by
        // selectByThumbnailSupport.
        val radius = ViewUtils.selectByThumbnailSupport(type, smallRadius, gridBgRadius)
        FileImageLoader.instance.clearImage(context, thumbView)
        FileImageLoader.instance.displayThumbnail(
            baseFileBean, thumbView, 0, radius, 1, false, true
        )
        detailTv.visibility = View.VISIBLE
        bindDetail(context, baseFileBean, detailTv, path, false)
    }

    /**
     * 应用ScaleType
     */
    private fun applyScaleType(
        type: Int,
        context: Context,
        path: String,
        layoutParams: RelativeLayout.LayoutParams
    ) {
        // For DRM files, video and image MIME types get stroke 3 with FIT_XY; any other MIME type,
        // including a null or empty one, gets FIT_CENTER.
        if (type == FileTypeHelper.TYPE_DRM) {
            thumbView.setDrmState(true)
            val mimeType = FileTypeHelper.instance.getMimeType(context, path)
            if (!mimeType.isNullOrEmpty()) {
                if (mimeType.startsWith("video/") || mimeType.startsWith("image/")) {
                    thumbView.setStrokeStyle(3)
                    thumbView.scaleType = ImageView.ScaleType.FIT_XY
                    return
                }
            }
            thumbView.scaleType = ImageView.ScaleType.FIT_CENTER
            return
        }
        // Cleared for every non-DRM type so a recycled holder does not keep the DRM state from its
        // previous item.
        thumbView.setDrmState(false)
        if (type == 4 || type == 16) {
            thumbView.setStrokeStyle(3)
            thumbView.scaleType = ImageView.ScaleType.FIT_XY
        } else if (FileTypeHelper.instance.isDocumentType(type)) {
            // Within document types, only PPT and PPTX align to the end; the rest are centered.
            if (FileTypeHelper.TYPE_PPT == type || type == FileTypeHelper.TYPE_PPTX) {
                thumbView.scaleType = ImageView.ScaleType.FIT_END
            } else {
                thumbView.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        } else if (type == 64) {
            // Overrides the iconMarginBottom that bindThumb set just before this call.
            layoutParams.bottomMargin = 0
            thumbView.scaleType = ImageView.ScaleType.FIT_CENTER
        } else if (type == 2) {
            layoutParams.bottomMargin = 0
            thumbView.scaleType = ImageView.ScaleType.FIT_END
        } else {
            thumbView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * 绑定标题
     */
    private fun bindTitle(baseFileBean: BaseFileBean) {
        // This unchecked cast requires a RemoteFileBean; any other bean type throws
        // ClassCastException here.
        val remoteFileBean = baseFileBean as RemoteFileBean
        val titleText: String? = if (remoteFileBean.hasAlias()) {
            remoteFileBean.alias
        } else {
            remoteFileBean.displayName
        }
        if (titleText != null) {
            titleTv.text = titleText
        }
        // This is a one-shot listener: it removes itself on the first layout change and only then
        // sets the multi-line text, so that text is applied after the item has been laid out.
        itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                itemView.removeOnLayoutChangeListener(this)
                if (titleText != null) {
                    titleTv.setMultiText(titleText)
                }
            }
        })
    }

    /**
     * 绑定时长
     */
    private fun bindDuration(baseFileBean: BaseFileBean, textView: TextView) {
        // Only localType 16 shows this view, filled from getFilePath. Every other type hides it.
        if (16 == baseFileBean.localType) {
            textView.visibility = View.VISIBLE
            val filePath = getFilePath(baseFileBean)
            if (filePath != null) {
                textView.text = filePath
            }
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * 应用Padding
     */
    private fun applyPadding(context: Context, z: Boolean) {
        // The detail text gets horizontal padding only in selection mode; otherwise the padding is
        // reset to zero.
        if (z) {
            val padding = context.resources.getDimensionPixelSize(Dimens.grid_detail_padding_when_selected)
            detailTv.setPadding(
                padding,
                0,
                padding,
                0
            )
        } else {
            detailTv.setPadding(0, 0, 0, 0)
        }
    }

    override fun bindSelectionItem(
        context: Context,
        integer: Int?,
        file: BaseFileBean,
        flag: Boolean,
        selectionArray: List<*>,

        adapter: BaseSelectionRecycleAdapter
    ) {
        val path = file.path
        val localType = file.localType
        // A null path logs and returns before anything is rebound, so the views keep whatever the
        // previous item put in them.
        if (path == null) {
            Logger2.debugWithTag("FileBrowserGridVH", "updateViewHolder path null")
            return
        }
        if (flag) {
            gridItemLayout.setBackgroundResource(DrawableResources.file_browser_scan_grid_item_bg)
        } else {
            gridItemLayout.background = null
        }
        // The tags must be set before bindThumb, since loadAppDetail's callback compares against
        // detailTv.tag.
        titleTv.tag = path
        detailTv.tag = path
        bindTitle(file)
        bindThumb(context, file, localType, path, flag)
        if (checkBox != null) {
            if (flag) {
                // The item counts as checked when its position is in selectionArray, which gives
                // state 2. An unchecked item gets state 0, set while the box is temporarily
                // disabled. Outside selection mode, jumpDrawablesToCurrentState skips the
                // transition before the box is hidden.
                if (selectionArray.contains(integer)) {
                    checkBox?.setState(2)
                    checkBox?.visibility = View.VISIBLE
                } else {
                    checkBox?.isEnabled = false
                    checkBox?.setState(0)
                    checkBox?.visibility = View.VISIBLE
                    checkBox?.isEnabled = true
                }
            } else {
                checkBox?.setState(0)
                checkBox?.jumpDrawablesToCurrentState()
                checkBox?.visibility = View.GONE
            }
        }
        // Runs after the checkbox block, so the alpha also reaches the checkbox in its new state.
        applySelectionAlpha(file, adapter, flag)
        bindDuration(file, durationTv)
        bindApkIcon(file, apkIconView, true)
    }

    companion object {
        fun getLayoutId(): Int {
            return Layouts.remote_grid_item
        }
    }
}
