/*
 * Binds one file entry into a grid cell: thumbnail, title, detail text, duration label, APK icon
 * and selection checkbox. bindFileData picks the background from the selection state, sets the
 * thumbnail scale and stroke from the file's localType, and loads the image. Type 64 goes through
 * loadSize, which fills the detail text from the loader callback; every other type shows the
 * thumbnail and detail right away. The title and detail views are tagged with the path, so the
 * duration coroutine and the loadSize callback only update the cell while it still shows that
 * path. A one-time highlight animation plays at position 0 when highlightPath is set.
 */
package com.velvatra.common.viewholder

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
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
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.MiddleMultilineTextView
import com.velvatra.thumbnail.ThumbnailManager
import app.base.BaseFileBean
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dataList and nameList default to null and are returned unchanged by getSelectionList and
 * getSelectionPaths, which the base holder uses for selection.
 */
class FileBrowserGridViewHolder(
    convertView: View,
    private var dataList: List<*>? = null,
    private var nameList: Array<String>? = null
) : BaseFileBrowserViewHolder(convertView) {

    companion object {
        const val TAG = "FileBrowserGridVH"

        /**
         * getLayoutResId is the only source of the layout id; the three companion accessors below
         * all delegate to it.
         */
        fun getLayoutResId(): Int {
            return LayoutResources.file_browser_scan_grid_item
        }

        /** The grid cell layout under the names the grid adapters read. */
        @get:JvmName("layoutIdOf")
        val layoutId: Int get() = getLayoutResId()
        fun getLayoutId(): Int = getLayoutResId()
        val layoutRes: Int get() = getLayoutResId()
    }

    /**
     * Views are looked up once per holder. Each cast is to a non-null type, so a missing id or a
     * wrong view class throws during construction.
     */
    private val thumbView = (convertView.findViewById(IdResources.file_grid_item_icon) as FileThumbView)
    val titleView = (convertView.findViewById(IdResources.title_tv) as MiddleMultilineTextView)
    private val detailView = (convertView.findViewById(IdResources.detail_tv) as TextView)
    private val itemLayout = (convertView.findViewById(IdResources.file_grid_item_layout) as RelativeLayout)
    private var durationView = (convertView.findViewById(IdResources.file_duration_tv) as TextView)
    private var apkIconView = convertView.findViewById(IdResources.apk_icon) as ImageView

    /**
     * Both pixel sizes are read once and passed to ViewUtils.selectByThumbnailSupport together
     * with the file's localType.
     */
    private val gridRadius = MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.scan_grid_bg_radius)
    private val dimen4dp = MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_4dp)
    /**
     * Passed straight through to displayThumbnail for every type except 64.
     */
    var thumbnailEnabled = true

    /**
     * Reapplied to the thumbnail's bottomMargin on every bind, because types 64 and 2 set that
     * margin to 0 and the holder is reused.
     */
    var iconMarginBottom = 0

    /**
     * When set, the next bind at adapter position 0 plays the highlight animation and clears this,
     * so the animation runs only once.
     */
    var highlightPath: String? = null

    init {
        // This cast allows null. When the layout has no checkbox, bindFileData skips the whole
        // checkbox block.
        checkBox = convertView.findViewById(IdResources.gridview_scrollchoice_checkbox) as COUICheckBox?
        iconMarginBottom =
            MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.file_grid_icon_margin_bottom)
    }

    override fun getSelectionList(): List<*>? {
        return dataList
    }

    override fun getSelectionPaths(): Array<String>? {
        return nameList
    }

    /**
     * Compares the raw screen coordinates of the touch with the item's global visible rectangle,
     * so a touch anywhere in the visible part of the cell counts.
     */
    override fun isSelectArea(event: MotionEvent): Boolean {
        val rect = Rect()
        itemView.getGlobalVisibleRect(rect)
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    override fun bindFileData(
        context: Context,
        pos: Int?,
        file: BaseFileBean,
        selectionMode: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Unchecked cast: entries are assumed to be String to String, and a wrong type would only
        // fail when an entry is read.
        @Suppress("UNCHECKED_CAST")
        val sizeCache = sizeCache as HashMap<String, String>
        val path = file.path
        val localType = file.localType

        // A null path returns before any view is touched, so the cell keeps whatever the previous
        // binding showed.
        if (path == null) {
            FileLogger.d(TAG, "updateViewHolder path null")
            return
        }

        //设置点击后的背景
        if (isSelected) {
            itemLayout.setBackgroundResource(DrawableResources.file_browser_scan_grid_item_highlight_bg)
        } else {
            if (selectionMode) {
                itemLayout.setBackgroundResource(DrawableResources.file_browser_scan_grid_item_bg)
            } else {
                itemLayout.setBackground(null)
            }
        }
        // The path tag is the identity check later used by the duration coroutine and the loadSize
        // callback.
        titleView.setTag(path)
        detailView.setTag(path)

        //绑定数据
        file.displayName?.let { titleView.setText(it) }

        // Re-apply the title as multi-line text once the item has been laid out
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
                // The listener removes itself so setMultiText runs after the first layout only.
                // Each bind registers a fresh listener.
                itemView.removeOnLayoutChangeListener(this)
                file.displayName?.let {
                    titleView.setMultiText(it)
                }
            }
        })

        FileLabelUtils.showNewFileLabel(file, context, titleView)
        FileImageSizeUtils.updateGridThumbSize(context, thumbView, file)

        // These layout params are changed in place; the bottom margin is reset here and may be
        // zeroed by the type branches below.
        val layoutParams = thumbView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = iconMarginBottom

        // The stroke is reset to 0 first because only some branches set style 3. Without the
        // reset, a recycled cell would keep the previous file's stroke.
        thumbView.setStrokeStyle(0)
        // DRM file
        if (localType == FileTypeHelper.TYPE_DRM) {
            thumbView.setDrmState(true)
            val mimeType = FileTypeHelper.getMimeType(context, path)
            if (mimeType == null || TextUtils.isEmpty(mimeType)) {
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            } else if (mimeType.startsWith("video/") || mimeType.startsWith("image/")) {
                thumbView.setStrokeStyle(3)
                thumbView.setScaleType(ImageView.ScaleType.FIT_XY)
            } else {
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            }
        } else {
            thumbView.setDrmState(false)
            if (localType == 4 || localType == 16) {
                thumbView.setStrokeStyle(3)
                thumbView.setScaleType(ImageView.ScaleType.FIT_XY)
            } else if (FileTypeHelper.isDocType(localType) && ThumbnailManager.isDocThumbnailSupported(context)) {
                if (FileTypeHelper.TYPE_PPT == localType || FileTypeHelper.TYPE_PPTX == localType) {
                    thumbView.setScaleType(ImageView.ScaleType.FIT_END)
                } else {
                    thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                }
            } else if (localType == 64) {
                layoutParams.bottomMargin = 0
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            } else if (localType == 2) {
                layoutParams.bottomMargin = 0
                thumbView.setScaleType(ImageView.ScaleType.FIT_END)
            } else {
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            }
        }
        // Type 64 clears the old image, resets the error counter and installs a retry callback
        // that reruns loadSize. Its detail text is set from the loader callback rather than
        // directly.
        if (localType == 64) {
            FileImageLoader.getInstance().clearImage(context, thumbView)
            thumbView.mErrorLoadTimes = 0
            thumbView.setCallBack(object : FileThumbView.LoadCallback {
                override fun retryLoad() {
                    loadSize(
                        context,
                        file,
                        path,
                        sizeCache,
                        threadManager
                    )
                }
            })
            loadSize(
                context,
                file,
                path,
                sizeCache,
                threadManager
            )
        } else {
            // The value passed to displayThumbnail is derived from localType and the two pixel
            // sizes read at construction.
            val thumbSize =
                ViewUtils.selectByThumbnailSupport(localType, dimen4dp, gridRadius)
            FileImageLoader.getInstance().clearImage(context, thumbView)
            FileImageLoader.getInstance().displayThumbnail(
                file, thumbView, 0,
                thumbSize, 1, thumbnailEnabled, true, 0, true, 0
            )
            detailView.visibility = View.VISIBLE
            showFileDetail(context, file, detailView, path, sizeCache, false)
        }
        // Outside selection mode the box is cleared and hidden. jumpDrawablesToCurrentState skips
        // the animation of the unchecked state, so the hidden box does not animate.
        checkBox?.let { cb ->
            if (selectionMode) {
                // Selection is matched by pos, so a null pos matches only if selectionArray itself
                // contains null.
                if (selectionArray.contains(pos)) {
                    cb.state = 2
                    cb.visibility = View.VISIBLE
                } else {
                    cb.isEnabled = false
                    cb.setState(0)
                    cb.visibility = View.VISIBLE
                    cb.isEnabled = true
                }
            } else {
                cb.setState(0)
                cb.jumpDrawablesToCurrentState()
                cb.visibility = View.GONE
            }
        }
        // One alpha, computed from the display name and the adapter's large-screen flag, is
        // applied to the title, detail and thumbnail together.
        val alpha = FileVisibility.getAlphaForPath(file.displayName, adapter.isLargeScreenFlag)
        titleView.alpha = alpha
        detailView.alpha = alpha
        thumbView.alpha = alpha

        if (file.localType == 16) {
            // A PathFileWrapper whose extra is still 0 loads its duration on the Default
            // dispatcher. The result is applied on Main only if detailView still carries this
            // path, so a cell rebound to another file is left alone.
            if (file is PathFileWrapper && file.extra == 0L) {
                GlobalScope.launch(Dispatchers.Default) {
                    file.loadDuration()
                    withContext(Dispatchers.Main) {
                        if (detailView.tag == path) {
                            updateDuration(file, durationView)
                        }
                    }
                }
            } else {
                // Here extra is already known, or the file is not a PathFileWrapper, so the label
                // is set immediately.
                updateDuration(file, durationView)
            }
        } else {
            updateDuration(file, durationView)
        }

        showApkIcon(file, apkIconView, true)

        //新文件位置高亮效果
        HighlightUtil.addItemHighlight(
            context, this,
            bindingAdapterPosition
        )

        // Position 0 is checked after HighlightUtil runs. Clearing highlightPath keeps later
        // rebinds of that row from replaying the animation.
        if (bindingAdapterPosition == 0 && highlightPath != null) {
            playHighlightAnimation(itemLayout)
            highlightPath = null
        }
    }

    /**
     * The start color is taken from the current background only if it is a ColorDrawable;
     * otherwise it is transparent. The background is replaced by a GradientDrawable with a 20px
     * corner radius. That shape fades to black at alpha 31 over 750 ms and then back over another
     * 750 ms, so the cell keeps the rounded shape in the start color afterwards.
     */
    private fun playHighlightAnimation(view: View) {
        var color = Color.TRANSPARENT

        view.background?.let {
            if (it is ColorDrawable) {
                color = it.color
            }
        }
        val endColor = Color.argb(31, 0, 0, 0)
        val shape = GradientDrawable()
        shape.setCornerRadius(20.0f)
        shape.setColor(color)

        view.background = shape
        val anim = ValueAnimator.ofObject(ArgbEvaluator(), color, endColor)
        anim.setDuration(750)
        anim.addUpdateListener { animation ->
            shape.setColor(animation.animatedValue as Int)
            view.background = shape
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // ValueAnimator also calls onAnimationEnd after a cancel, so the fade-back starts even
            // if the first animation is cancelled.
            override fun onAnimationEnd(animation: Animator) {
                val endAnim = ValueAnimator.ofObject(ArgbEvaluator(), endColor, color)
                endAnim.setDuration(750)
                endAnim.addUpdateListener { animation ->
                    shape.setColor((animation.animatedValue as Int))
                    view.setBackground(shape)

                }
                endAnim.start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        anim.start()
    }

    /**
     * Used both by bindFileData and by the type-64 retry callback. The loader callback decides
     * between showing the item path and the regular size detail.
     */
    private fun loadSize(
        context: Context,
        file: BaseFileBean,
        path: String,
        sizeCache: HashMap<String, String>,
        threadManager: ThreadManager
    ) {
        FileImageLoader.getInstance().loadThumbnail(
            file,
            thumbView,
            {
                // The item path is shown only when the callback's object matches the path tagged
                // on detailView and has a non-empty mApkVersion. A null callback value or a
                // mismatch falls back to showFileDetail.
                if (it?.mPath == (detailView.tag as? String) && !TextUtils.isEmpty(it?.mApkVersion)) {
                    detailView.visibility = View.VISIBLE
                    detailView.text = StorageUtils.getItemPath(file)
                } else {
                    showFileDetail(
                        context,
                        file,
                        detailView,
                        path,
                        sizeCache,
                        false
                    )
                }
            },
            true
        )
    }

    /**
     * The label is hidden unless the type is 16 and extra is non-zero. extra is divided by 1000
     * using integer division before formatting; for example, 90500 becomes 90.
     */
    private fun updateDuration(data: BaseFileBean, durationView: TextView) {
        if (16 != data.localType || data.extra == 0L) {
            durationView.visibility = View.GONE
        } else {
            durationView.visibility = View.VISIBLE
            durationView.text = StorageUtils.formatDuration(data.extra / 1000)
        }
    }

}
