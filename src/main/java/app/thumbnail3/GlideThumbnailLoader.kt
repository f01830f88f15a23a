/*
 * Loads file thumbnails and drawable resources into ImageViews through Glide. display drops calls
 * with missing arguments or a finishing activity, and shows a static icon for huge images on
 * low-memory devices. Otherwise it builds RequestOptions in stages: a cache signature, an override
 * size chosen from the view size, a corner transform and a placeholder. The dimension limits are
 * read from resources on the first call and kept in the object's fields, where all later calls
 * share them. display uses both applyOverride and applyTransform, while displayResId uses only
 * applyTransform.
 */
package app.thumbnail3

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import app.base.BaseFileBean
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.view.FileThumbView
import image.cache.ImageDisplayer
import imageloader.PathThumbnailModel
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Locale
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

object GlideThumbnailLoader : ImageDisplayer {

    private const val TAG = "GlideLoader"

    /**
     * Computed once on first use. Integer division truncates, so 4.9 GiB of total memory gives 4
     * and counts as low, while 5 GiB gives 5 and does not.
     */
    private val lowMemory by lazy {
        val activityManager =
            MyApplication.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val totalMemory = memoryInfo.totalMem
        val gb = 1024 * 1024 * 1024
        val totalMemoryGB = totalMemory / gb
        FileLogger.d(TAG, "totalMemoryGB " + totalMemoryGB + " " + totalMemory)
        return@lazy totalMemoryGB <= 4
    }

    /**
     * These fields start at zero, which means not yet read; display fills them from dimension
     * resources on first use, and all later calls share them.
     */
    private var THUMB_MAX_SIZE = 0

    private var CATEGORY_VIDEO_ICON_WIDTH = 0

    private var CATEGORY_ICON_SIZE = 0

    private var GLIDE_REAL_MAX_SIZE = 0

    override fun display(
        context: Context?,
        fileBean: BaseFileBean?,
        radius: Int,
        extraSignature: Int,
        view: ImageView?,
        displayPlaceHolder: Boolean,
        transformType: Int,
        emptyType: Int,
    ) {
        if (fileBean == null || context == null || view == null) {
            return
        }
        // Stops before any request is built for an activity that is finishing or destroyed.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            FileLogger.d(TAG, "display ignore: activity is isDestroyed")
            return
        }

        val localType = fileBean.localType
        val size = fileBean.size
        // This is 100 MiB. An image (local type 4) larger than this on a low-memory device is
        // never decoded and gets the static image icon instead.
        val maxSize: Long = 100L * 1024 * 1024
        // 4: image
        if (localType == 4 && size > maxSize && lowMemory) {
            FileLogger.d(TAG, "display_return size is too big")
            view.setTag(null)
            // In this branch the glide_tag_id tag holds the raw path, whereas a normal load stores
            // the file URI string there.
            view.setTag(IdResources.glide_tag_id, fileBean.path)
            view.background = null
            view.setImageResource(DrawableResources.ic_file_image)
            (view as? FileThumbView)?.setStrokeStyle(0)
            return
        }
        var requestOptions = RequestOptions()
        // A change to the modification date, size, layout direction or transform type changes this
        // key, so Glide misses its caches and reloads. A nonzero extraSignature is appended to
        // force a separate entry, while zero leaves the key as is.
        val sign = "${fileBean.dateModified}${fileBean.size}${FileManagerUtils.isRtl()}$transformType"
        // use date modify to refresh
        val finalSign = if (extraSignature != 0) sign + extraSignature else sign
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).signature(ObjectKey(finalSign))

        if (THUMB_MAX_SIZE == 0) {
            THUMB_MAX_SIZE =
                context.resources.getDimensionPixelSize(DimenResources.glide_mpg_max_size)
        }

        if (CATEGORY_VIDEO_ICON_WIDTH == 0) {
            CATEGORY_VIDEO_ICON_WIDTH =
                context.resources.getDimensionPixelOffset(DimenResources.file_list_video_icon_width)
        }

        // GLIDE_REAL_MAX_SIZE is read only together with CATEGORY_ICON_SIZE, keyed off the latter
        // being zero.
        if (CATEGORY_ICON_SIZE == 0) {
            CATEGORY_ICON_SIZE =
                context.resources.getDimensionPixelSize(DimenResources.weixin_grid_icon_size)
            GLIDE_REAL_MAX_SIZE =
                context.resources.getDimensionPixelSize(DimenResources.glide_grid_real_max_size)
        }

        // Only this local type loads through a PathThumbnailModel built from the path; all
        // other types load the file URI.
        val extraData = (if (fileBean.localType == FileTypeHelper.TYPE_DRM) {
            fileBean.path
        } else null)

        // Uses the display name when it is non-empty, else the path; the result serves only to
        // take the extension.
        val name: String? = when (val realName = fileBean.displayName) {
            null -> fileBean.path
            else -> if (TextUtils.isEmpty(realName)) {
                fileBean.path
            } else {
                realName
            }
        }
        // This file URI is the load model for every type but the one above, and its string is both
        // the view tag and the dispatcher's argument.
        val uriForLogging = Uri.fromFile(
            File(
                fileBean.path,
            ),
        )

        val extension = FilenameUtils.getExtension(name)
        var handled = false
        if (extension != null) {
            val lowerExtension = extension.lowercase(Locale.getDefault())
            // MPEG video names get a square override of THUMB_MAX_SIZE and skip the view-size
            // rules below.
            if (lowerExtension.contains("mpg") || lowerExtension.contains("mpeg")) {
                requestOptions = requestOptions.override(THUMB_MAX_SIZE)
                handled = true
            }
        }
        if (!handled) {
            var viewWidth = view.width
            var viewHeight = view.height
            // Before layout the measured size is 0, so the layout params are used instead; when
            // both are MATCH_PARENT or WRAP_CONTENT, their negative values give no override.
            if (viewWidth <= 0 || viewHeight <= 0) {
                viewWidth = view.layoutParams.width
                viewHeight = view.layoutParams.height
            }
            val pictureSize: Int = viewWidth.coerceAtLeast(viewHeight)
            // True for any file that is not a .bmp or has no path; such files always get the
            // override in the second size band.
            var ignoreBmp = fileBean.path == null ||
                !fileBean.path!!.endsWith(".bmp", ignoreCase = true)
            // Smallest views get a CATEGORY_VIDEO_ICON_WIDTH square only when both sides are below
            // it. With that width at 120, a 100x80 view gets 120x120, but a 120x80 view gets none.
            if (pictureSize in 1..CATEGORY_VIDEO_ICON_WIDTH) {
                requestOptions = applyOverride(
                    requestOptions,
                    CATEGORY_VIDEO_ICON_WIDTH,
                    viewWidth,
                    viewHeight,
                    ignoreBmp = false,
                )
            } else if (pictureSize in 1..CATEGORY_ICON_SIZE) {
                // Views between the two sizes get a GLIDE_REAL_MAX_SIZE square, which for .bmp
                // files applies only when both sides are below that size. Views larger than
                // CATEGORY_ICON_SIZE get no override.
                val alwaysSize = GLIDE_REAL_MAX_SIZE
                requestOptions = applyOverride(
                    requestOptions,
                    alwaysSize,
                    viewWidth,
                    viewHeight,
                    ignoreBmp,
                )
            }
        }

        // The radius is scaled from view width to overrideWidth: overrideWidth 240, radius 12 and width 120 give 24.
        // Integer division truncates.
        val options = if (radius != 0) {
            // With no measured or declared width, or no positive override width, the radius is
            // used unscaled.
            var totalWidth = view.width
            if (totalWidth <= 0) {
                totalWidth = view.layoutParams.width
            }
            val radiusPx = if (totalWidth > 0 && requestOptions.overrideWidth > 0) {
                (requestOptions.overrideWidth * radius) / totalWidth
            } else {
                radius
            }
            requestOptions.applyTransform(transformType, radiusPx)
        } else {
            // A zero radius means no rounding, only a center crop.
            requestOptions.transform(CenterCrop())
        }

        view.setTag(null)
        view.setTag(IdResources.glide_tag_id, uriForLogging.toString())

        val finalOptions = if (displayPlaceHolder) {
            // Images and video use error_img when emptyType is 1, else their type icon, and audio
            // always uses its icon. The chosen drawable also serves as the error image; other
            // types get only the default placeholder and no error drawable.
            val placeHolder: Int? = when (localType) {
                // image
                4 -> if (emptyType == 1) DrawableResources.error_img else DrawableResources.ic_file_image
                // video
                16 -> if (emptyType == 1) DrawableResources.error_img else DrawableResources.ic_file_video
                // audio
                8 -> DrawableResources.ic_file_audio
                else -> null
            }
            if (placeHolder == null) {
                options.placeholder(DrawableResources.thumbnail_load_default_place_holder)
            } else {
                (view as? FileThumbView)?.setStrokeStyle(0)
                options.placeholder(placeHolder).error(placeHolder)
            }
        } else {
            // Without the placeholder flag, a rounded background of the same radius or a flat
            // ripple color stands in while loading.
            val background = if (radius != 0) {
                StorageUtils.createRoundedBackground(radius.toFloat())
            } else {
                ColorDrawable(context.getColor(ColorResources.color_text_ripple_bg_color))
            }
            options.placeholder(background)
        }

        // Sets the video decoder's target frame to time 0 on these same options, so video files
        // decode the frame at the start.
        finalOptions.frame(0L)
        // Glide.with and the request building may throw; such failures are only logged.
        try {
            val glideRequest = Glide.with(context).asBitmap()
            // The builder is not reassigned because Glide's load sets the model on this same
            // builder.
            if (TextUtils.isEmpty(extraData)) {
                glideRequest.load(uriForLogging)
            } else {
                glideRequest.load(PathThumbnailModel(extraData!!))
            }
            glideRequest
                .apply(finalOptions)
                .into(DocumentDownloadDispatcher(view, uriForLogging.toString()))
        } catch (e: Exception) {
            FileLogger.w(TAG, "display: Glide with ${e.message}")
        }
    }

    /**
     * Loads a drawable resource sized to the view, with all four corners rounded by radius and a
     * rounded background behind it while it loads.
     */
    override fun displayResId(context: Context?, resId: Int?, radius: Int, view: ImageView?) {
        if (context == null || view == null) {
            return
        }
        var requestOptions = RequestOptions()
        var viewWidth = view.width
        var viewHeight = view.height
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = view.layoutParams.width
            viewHeight = view.layoutParams.height
        }
        // The override uses the exact view size, with the same layout-params fallback as display.
        requestOptions = requestOptions.override(viewWidth, viewHeight)

        // 设置占位图背景色
        view.background = StorageUtils.createRoundedBackground(radius.toFloat())

        // Type 0 is unlisted in applyTransform, so all four corners are rounded.
        requestOptions = requestOptions.applyTransform(0, radius)
        Glide.with(context)
            .load(resId)
            .apply(requestOptions)
            .into(view)
    }

    /**
     * Returns a square override of imageWidthSetting when ignoreBmp is set or both sides lie in 1
     * until imageWidthSetting; otherwise the options come back unchanged. With a setting of 200, a
     * 150x100 view gives 200x200, while 200x100 and 150x0 give none.
     */
    fun applyOverride(
        options: RequestOptions,
        imageWidthSetting: Int,
        imageWidth: Int,
        imageHeight: Int,
        ignoreBmp: Boolean,
    ): RequestOptions {
        if (ignoreBmp || ((imageWidth >= 1) && (imageWidth < imageWidthSetting) && (
                imageHeight > 0
                ) && (
                imageHeight < imageWidthSetting
                ))
        ) {
            return options.override(imageWidthSetting, imageWidthSetting)
        }
        return options
    }

    /**
     * The second argument is isRtl, so each shape mirrors in right-to-left layouts. Type 1 rounds
     * top-left in LTR and top-right in RTL. In LTR, 2 rounds top-right, 3 bottom-left, 4
     * bottom-right, 5 the left pair and 6 the right pair. Type 7 uses CenterCrop instead, and any
     * other value rounds all four.
     */
    fun RequestOptions.applyTransform(transformType: Int, radius: Int): RequestOptions = when (transformType) {
        1 -> {
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    true,
                    false,
                    false,
                    false,
                ),
            )
        }

        2 -> {
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    false,
                    true,
                    false,
                    false,
                ),
            )
        }

        3 -> {
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    false,
                    false,
                    true,
                    false,
                ),
            )
        }

        4 -> {
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    false,
                    false,
                    false,
                    true,
                ),
            )
        }

        5 -> {
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    true,
                    false,
                    true,
                    false,
                ),
            )
        }

        6 -> {
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    false,
                    true,
                    false,
                    true,
                ),
            )
        }

        7 -> {
            transform(
                CenterCrop(),
            )
        }

        else -> {
            // Reached by type 0, which displayResId passes, and by any other unlisted type.
            transform(
                RoundedBitmapTransformation(
                    radius.toFloat(),
                    FileManagerUtils.isRtl(),
                    true,
                    true,
                    true,
                    true,
                ),
            )
        }
    }
}
