/*
 * Fills an ImageView for a file bean by choosing one display path from its localType: Glide
 * requests for remote, audio and document thumbnails, an app-info thumbnail loader, an external
 * displayer, or a plain file-type icon. displayThumbnail runs the dispatch: it resets the view's
 * tags, then takes the first matching branch. Audio and document thumbnails go through
 * loadGlideThumbnail, which keys Glide's cache on path, modification date and size. A per-view
 * fail tag can hold the icon of the last failed load, so a later call without an explicit error
 * icon reuses it. The same singleton also clears views and pauses or resumes a fragment's Glide
 * requests.
 */
package com.velvatra.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import app.thumbnail2.ApplicationInfoLoader
import app.thumbnail2.LoadCallback
import app.thumbnail2.OnInfoLoadedListener
import app.thumbnail2.ThumbnailLoaderListener
import app.thumbnail3.RoundedBitmapTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.velvatra.common.ColorResources
import theme.ColorRes as ThemeColorRes
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.view.FileThumbView
import com.velvatra.thumbnail.FileThumbnailSignature
import com.velvatra.thumbnail.ThumbnailManager
import com.velvatra.thumbnail.audio.AudioThumbnailNew
import com.velvatra.thumbnail.audio.AudioThumbnailResult
import com.velvatra.thumbnail.audio.AudioThumbnailTransformation
import com.velvatra.thumbnail.doc.DocThumbnail
import image.cache.ImageDisplayHolder
import kotlin.LazyThreadSafetyMode

/**
 * Holds no per-view state of its own; everything a load needs to remember is kept in the
 * ImageView's tags.
 */
class FileImageLoader {
    companion object {
        private const val TAG = "FileImageLoader"

        /**
         * Renaming the Java getter to instanceValue avoids a clash with the JvmStatic
         * getInstance() below, which would otherwise compile to the same JVM signature on the
         * companion.
         */
        @get:JvmName("instanceValue")
        val instance: FileImageLoader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FileImageLoader()
        }

        /**
         * Lets Java callers write FileImageLoader.getInstance() without going through the
         * companion.
         */
        @JvmStatic
        fun getInstance(): FileImageLoader = instance

        /**
         * Doc grid icon sizes: width, height, small width, small height.
         * */
        private val docGridSizes by lazy {
            intArrayOf(
                    MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_doc_grid_size_width),
                    MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_doc_grid_size_height),
                    MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_doc_grid_size_width_s),
                    MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_doc_grid_size_height_s))
        }

        /**
         * These pixel sizes are read once, when the companion is first initialised, and are never
         * re-read afterwards.
         */
        private val pptThumbWidth =
            MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_ppt_thumb_width)
        /**
         * The PPT pair sizes PPT and PPTX document thumbnails; the other pair sizes every other
         * document type shown with a thumbnail.
         */
        val pptThumbHeight =
            MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_ppt_thumb_height)
        private val otherThumbWidth =
            MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_other_thumb_width)
        val otherThumbHeight =
            MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_other_thumb_height)
        /**
         * The remote pair is passed to override() for every RemoteFileBean load.
         */
        private val remoteThumbWidth =
            MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_remote_thumb_width)
        private val remoteThumbHeight =
            MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_remote_thumb_height)

        /**
         * This is the same check displayThumbnail makes before it requests a document thumbnail.
         */
        fun isDocThumbnailSupported(context: Context): Boolean {
            return ThumbnailManager.isDocThumbnailSupported(context)
        }
    }

    fun clearImage(mContext: Context, view: View) {
        // Glide.with rejects a destroyed activity, so a destroyed context returns early and
        // nothing is cleared.
        if (mContext.isContextDestroyed()) {
            return
        }
        // An ImageView with no drawable and no Glide request has nothing to clear; a pending
        // request without a placeholder also leaves the drawable null and must still be cancelled.
        if (view is ImageView && view.drawable == null && view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) == null) {
            return
        }
        Glide.with(mContext).clear(view)
    }

    /**
     * The caller's LoadCallback and optional info listener are wrapped in a
     * ThumbnailLoaderListener bound to the view's context; ApplicationInfoLoader performs the
     * actual load.
     */
    private fun requestThumbnail( baseFileBean: BaseFileBean, imageView: ImageView, listener: LoadCallback, infoLoadedListener: OnInfoLoadedListener? ) {
        ApplicationInfoLoader.getInstance().loadThumbnail(baseFileBean, imageView, ThumbnailLoaderListener(imageView.context, listener, infoLoadedListener))
    }

    /**
     * displayThumbnail uses this path for localType 64. Both callbacks compare the tag they
     * receive with the view's current tag read as a String. On a mismatch, including a non-String
     * tag read as null, the result is only logged.
     */
    fun loadThumbnail(baseFileBean: BaseFileBean, imageView: ImageView, listener: OnInfoLoadedListener?, isGridMode: Boolean = false) {
        requestThumbnail(baseFileBean, imageView, object : LoadCallback {

            override fun onIconLoaded(tag: String, bitmap: Bitmap) {
                FileLogger.d(TAG, "displayApplicationWithDetail onLoadSuccess tag $tag, bitmap $bitmap")
                val viewTag = imageView.tag as? String
                if (tag == viewTag) {
                    imageView.setImageBitmap(bitmap)
                    imageView.setBackgroundResource(ColorResources.color_transparent)
                } else {
                    FileLogger.d(TAG, "onLoadSuccess has tag not equals viewTag")
                }
            }

            override fun onFailed(tag: String, errorMsg: String) {
                FileLogger.d(TAG, "displayApplicationWithDetail onLoadFail tag $tag, errorMsg $errorMsg")
                val viewTag = imageView.tag as? String
                if (tag == viewTag) {
                    // Only a FileThumbView is resized on failure. The size comes from a throwaway
                    // bean that copies the path and has localType 1.
                    val tempInfo = imageView as? FileThumbView
                    if (tempInfo != null) {
                        val fileBean = BaseFileBean()
                        fileBean.path = baseFileBean.path
                        fileBean.localType = 1
                        if (isGridMode) {
                            FileImageSizeUtils.updateGridThumbSize(tempInfo.context, tempInfo, fileBean)
                            val layoutParams = tempInfo.layoutParams as? ViewGroup.MarginLayoutParams
                            // The bottom margin is set only when the layout params are
                            // MarginLayoutParams; otherwise the safe cast yields null and nothing
                            // changes.
                            layoutParams?.bottomMargin = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_grid_icon_margin_bottom)
                        } else {
                            FileImageSizeUtils.updateListThumbSize(tempInfo.context, tempInfo, fileBean)
                        }
                    }
                    // The fallback is the type-64 icon at grid or list size, drawn over a
                    // transparent background.
                    imageView.setImageDrawable(FileIconHelper.getFileIcon(imageView.context, 64, isGridMode))
                    imageView.setBackgroundResource(ColorResources.color_transparent)
                } else {
                    FileLogger.d(TAG, "onLoadFail has tag not equals viewTag")
                }
            }

        }, listener)
    }

    /**
     * Forwards with isShowDocThumb false, so documents always get static icons here. The width and
     * height only reach the ImageDisplayHolder call for non-remote beans of localType 4 or 16.
     */
    fun displayThumbnailWithSize(baseFileBean: BaseFileBean, imageView: ImageView, iconResId: Int = 0, imageRadius: Int = 0,
                                 viewModel: Int = 0, imageWidth: Int = 0, imageHeight: Int = 0) {
        displayThumbnail(baseFileBean, imageView, iconResId, imageRadius, viewModel, false,
            imageWidth = imageWidth, imageHeight = imageHeight)
    }

    fun displayThumbnail(baseFileBean: BaseFileBean, imageView: ImageView, iconResId: Int = 0, imageRadius: Int = 0,
                         viewModel: Int = 0, isShowDocThumb: Boolean = false,
                         isCategoryImageGridThumb: Boolean = false, imageWidth: Int = 0,
                         isShowPlaceHolder: Boolean = false, imageHeight: Int = 0, isListStyle: Boolean = false) {
        imageView.context.apply {
            // view model 1 is the grid view
            val isGridMode = (viewModel == 1)
            // Both tags are reset on every call, so a recycled view carries no tag from its
            // previous item into the branch chosen below.
            imageView.tag = null
            imageView.setTag(IdResources.glide_tag_id, "")
            // Branches are tested in order and only the first match runs. The literal localType
            // checks therefore win over the isAudioType, isDocType and hasIconDrawable checks that
            // follow.
            when {
                baseFileBean.localType == 4 || baseFileBean.localType == 16 -> {
                    if (baseFileBean is RemoteFileBean) {
                        val placeholderResId = FileIconHelper.getFileIconResId(4)
                        // The error icon is the type-16 icon for localType 16 and the type-4 icon
                        // otherwise. Example: imageRadius 8 gives CenterCrop then
                        // RoundedCorners(8); radius 0 gives CenterCrop alone.
                        val errorResId = if (baseFileBean.localType == 16) FileIconHelper.getFileIconResId(16) else placeholderResId
                        val transformation = if (imageRadius > 0) MultiTransformation(CenterCrop(), RoundedCorners(imageRadius)) else CenterCrop()
                        // frame(0L) selects the frame at time zero when the model decodes as
                        // video. override fixes the decode size to the remote dimensions whatever
                        // the view's size.
                        Glide.with(this).asBitmap().load(baseFileBean).override(remoteThumbWidth, remoteThumbHeight).error(errorResId).transform(transformation).apply(RequestOptions().frame(0L)).into(imageView)
                    } else {
                        // Beans of these types that are not RemoteFileBean go to the external
                        // displayer, the only branch that uses the explicit width and height.
                        ImageDisplayHolder.getDisplayer().display(this, baseFileBean, imageRadius, iconResId, imageView, false, imageWidth, imageHeight)
                    }
                }
                baseFileBean.localType == 64 -> loadThumbnail(baseFileBean, imageView, null, isGridMode)
                baseFileBean.localType == FileTypeHelper.TYPE_DRM -> {
                    val path = baseFileBean.path
                    // With a null path nothing is set, so the view keeps whatever it showed
                    // before.
                    if (path != null) {
                        // Example: a DRM file whose MIME type starts with "video/" or "image/"
                        // goes to the displayer, and the non-local return leaves displayThumbnail
                        // at once. One starting with "audio/" gets the type-8 icon, and anything
                        // else, including an empty type, gets the DRM icon.
                        val mimeType = FileTypeHelper.getMimeType(this, path)
                        if (!TextUtils.isEmpty(mimeType) && (mimeType!!.startsWith("video/") || mimeType.startsWith("image/"))) {
                            ImageDisplayHolder.getDisplayer().display(this, baseFileBean, imageRadius, iconResId, imageView)
                            return
                        }
                        if (!TextUtils.isEmpty(mimeType) && mimeType!!.startsWith("audio/")) {
                            imageView.setImageDrawable(FileIconHelper.getFileIcon(this, 8, isGridMode))
                        } else {
                            imageView.setImageDrawable(FileIconHelper.getFileIcon(this, FileTypeHelper.TYPE_DRM, isGridMode))
                        }
                        imageView.setBackgroundResource(ColorResources.color_transparent)
                    }
                }
                baseFileBean.localType == 128 -> {
                    // The icon type comes from the display name when it is non-empty and from the
                    // path otherwise, so a renamed entry shows the icon for its visible name.
                    val path = if (baseFileBean.displayName.isNullOrEmpty()) baseFileBean.path else baseFileBean.displayName
                    val openAsFileType = FileTypeHelper.getFileTypeNum(path)
                    imageView.setImageDrawable(FileIconHelper.getFileIcon(this, openAsFileType, isGridMode))
                    imageView.setBackgroundResource(ColorResources.color_transparent)
                }
                // The model keys on path ("" when null), modification date and size. The audio
                // icon is both the placeholder and the explicit error icon, so the fail tag is
                // neither read nor written on this path.
                FileTypeHelper.isAudioType(baseFileBean.localType) -> loadGlideThumbnail(baseFileBean, AudioThumbnailNew(baseFileBean.path ?: "", baseFileBean.dateModified, baseFileBean.size), imageView, imageRadius, if (viewModel == 0) { DrawableResources.ic_file_audio } else { DrawableResources.ic_file_audio }, DrawableResources.ic_file_audio, isGridMode = isGridMode)
                FileTypeHelper.isDocType(baseFileBean.localType) -> {
                    // A thumbnail is requested only when the caller asks for one and the platform
                    // supports it; otherwise the static type icon is set directly.
                    if (isShowDocThumb && ThumbnailManager.isDocThumbnailSupported(this)) {
                        val iconResId = FileIconHelper.getFileIconResId(baseFileBean.localType)
                        // The type icon serves as both placeholder and error image; PPT and PPTX
                        // decode at the PPT size, and other documents at the other size.
                        if((baseFileBean.localType == FileTypeHelper.TYPE_PPT) || (baseFileBean.localType == FileTypeHelper.TYPE_PPTX)) {
                            loadGlideThumbnail(baseFileBean, DocThumbnail(baseFileBean.path ?: "", baseFileBean.dateModified, baseFileBean.size), imageView, imageRadius, iconResId, iconResId, pptThumbWidth, pptThumbHeight, isGridMode)
                        } else {
                            loadGlideThumbnail(baseFileBean, DocThumbnail(baseFileBean.path ?: "", baseFileBean.dateModified, baseFileBean.size), imageView, imageRadius, iconResId, iconResId, otherThumbWidth, otherThumbHeight, isGridMode)
                        }
                    } else {
                        imageView.setImageDrawable(FileIconHelper.getFileIcon(this, baseFileBean.localType, isGridMode))
                        imageView.setBackgroundResource(ColorResources.color_transparent)
                    }
                }
                baseFileBean.localType == 1536 -> {
                    if (isGridMode) {
                        // The grid and list variants use different drawables, and both are passed
                        // through the displayer with the caller's radius.
                        ImageDisplayHolder.getDisplayer().displayResId(this, DrawableResources.grid_album_set_card_case, imageRadius, imageView)
                    } else {
                        ImageDisplayHolder.getDisplayer().displayResId(this, DrawableResources.file_album_set_card_case, imageRadius, imageView)
                    }
                }
                FileTypeHelper.hasIconDrawable(baseFileBean.localType) -> {
                    // Types with a prebuilt drawable get it straight away, with no Glide request.
                    imageView.setImageDrawable(FileTypeHelper.getIconDrawable(baseFileBean.localType))
                    imageView.setBackgroundResource(ColorResources.color_transparent)
                }
                baseFileBean.localType == 2 -> {
                    imageView.setImageDrawable(FileTypeHelper.getIconDrawable(baseFileBean.localType))
                    imageView.setBackgroundResource(ColorResources.color_transparent);
                }
                else -> {
                    // Loading the icon through Glide rather than setting it directly makes into()
                    // replace any request still pending on a recycled view.
                    var drawable = FileIconHelper.getFileIcon(this, baseFileBean.localType, isGridMode)
                    Glide.with(this).load(drawable)
                        .listener(object : RequestListener<Drawable> {
                            // On failure the icon is set by hand; returning false still lets Glide
                            // run its own failure handling on the target.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
                                imageView.setImageDrawable(drawable)
                                return false
                            }

                            // Returning false lets Glide place the resource in the view as usual.
                            override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                return false
                            }
                        }).into(imageView)
                    // The transparent background is set at once, before the Glide request
                    // completes.
                    imageView.setBackgroundResource(ColorResources.color_transparent)
                }
            }
        }
    }

    /**
     * Loads an audio or doc thumbnail with Glide. When [fallbackPlaceholderResId] is -1, the icon of the last
     * failed load is kept in the view's fail tag and reused.
     */

    private fun loadGlideThumbnail(fileBean: BaseFileBean, thumb: Any, imageView: ImageView, imageRadius: Int,
                                   fallbackResId: Int, fallbackPlaceholderResId: Int = -1, fallbackPlaceholderResWidth: Int = -1, fallbackPlaceholderResHeight: Int = -1, isGridMode: Boolean = false) {
        // Callers reach this only for AudioThumbnailNew or DocThumbnail models. For any other
        // model no request is made and only the background is reset.
        imageView.context.apply {
            var isAudioNew = thumb is AudioThumbnailNew
            // The "audio:" prefix keeps an audio thumbnail's cache key apart from a non-audio one
            // with the same path, date and size. Example: "/x/a.mp3" becomes "audio:/x/a.mp3". A
            // new date or size changes the signature, so a stale cached thumbnail is not reused.
            val thumbNailSignature = if (isAudioNew) { FileThumbnailSignature( "audio:${fileBean.path}", fileBean.dateModified, fileBean.size) } else { FileThumbnailSignature(fileBean.path ?: "", fileBean.dateModified, fileBean.size) }
            val options = RequestOptions.signatureOf(thumbNailSignature)
            val transformation = if (imageRadius > 0) MultiTransformation(FitCenter(), RoundedCorners(imageRadius)) else FitCenter()
            val optionsTransform = options.transform(transformation)
            // Example: with -1 passed, and an Int icon recorded in the fail tag by an earlier
            // failure, that icon becomes the error image; with no Int in the tag, fallbackId is
            // -1.
            val fallbackId = if (fallbackPlaceholderResId != -1) fallbackPlaceholderResId else imageView.getTag(IdResources.glide_fail_tag_id) as? Int ?: -1
            if (isAudioNew) {
                // Wraps the same fit and rounding transformation for the AudioThumbnailResult
                // resource class, so the custom result is shaped like a bitmap.
                val optionsTransformAudio =  optionsTransform.transform(AudioThumbnailResult::class.java, AudioThumbnailTransformation(transformation))
                // A custom target is used because the result is an AudioThumbnailResult, and this
                // target decides whether its bitmap or the fallback icon is shown.
                Glide.with(imageView.context).`as`(AudioThumbnailResult::class.java).load(thumb).apply(optionsTransformAudio).override(fallbackPlaceholderResWidth, fallbackPlaceholderResHeight).error(fallbackId).placeholder(fallbackResId).into(object : CustomViewTarget<ImageView, AudioThumbnailResult>(imageView) {
                    fun showAudioBitmap(bitmap: AudioThumbnailResult, transition: com.bumptech.glide.request.transition.Transition<in AudioThumbnailResult>?) {

                        FileLogger.d(TAG, "load audio for ${fileBean.path}: bitmap is ${bitmap.mBitmap}")
                        if (bitmap.mBitmap != null) {
                            // Padding is applied only when a real bitmap is shown; the fallback
                            // icon is drawn without it.
                            val padding = MyApplication.getAppContext().resources.getDimension(DimenResources.file_list_image_padding).toInt()
                            imageView.setPadding(padding, padding, padding, padding)
                            imageView.setImageBitmap(bitmap.mBitmap)
                        } else {
                            imageView.setImageResource(fallbackResId)
                        }
                        // A successful load resets the fail tag to -1, but only when the caller
                        // relies on the tag rather than passing an explicit error icon.
                        if (fallbackPlaceholderResId == -1) {
                            imageView.setTag(IdResources.glide_fail_tag_id, -1)
                        }
                    }

                    override fun onResourceReady(resource: AudioThumbnailResult, transition: com.bumptech.glide.request.transition.Transition<in AudioThumbnailResult>?) {
                        showAudioBitmap(resource, transition)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // On failure the view shows fallbackResId, and that icon is recorded for
                        // the next load of this view.
                        imageView.setImageResource(fallbackResId)
                        if (fallbackPlaceholderResId == -1) {
                            imageView.setTag(IdResources.glide_fail_tag_id, fallbackResId)
                        }
                    }

                    // When the request is cleared the view keeps its last image, because this
                    // target changes nothing.
                    override fun onResourceCleared(placeholder: Drawable?) {}
                })
            } else if (thumb is DocThumbnail) {

                FileLogger.d(TAG, "displayThumbnail width = $fallbackPlaceholderResWidth height = $fallbackPlaceholderResHeight")
                // The border uses the theme divider colour and the divider stroke width, and the
                // corner radius comes from imageRadius.
                var strokeColor = ColorUtils.getAttrColor(imageView.context, ThemeColorRes.couiColorDivider)
                val strokeWidth = MyApplication.getContext().resources.getDimension(DimenResources.divider_stroke_width)
                //设置是否RTL布局，圆角
                val transformationDoc = RoundedBitmapTransformation(imageRadius.toFloat(), FileManagerUtils.isRtl(), true, true, true, true, strokeWidth, strokeColor)
                Glide.with(imageView.context).asBitmap().load(thumb).apply(optionsTransform).override(fallbackPlaceholderResWidth, fallbackPlaceholderResHeight).transform(transformationDoc).error(fallbackId).placeholder(fallbackResId).listener(object : RequestListener<Bitmap> {
                    // Returning false lets Glide show the error image (fallbackId). Before that, a
                    // FileThumbView is resized from a bean copying path and localType, with
                    // fileWrapperViewType 107 for third-app or drive wrappers.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        if (fallbackPlaceholderResId == -1) {
                            imageView.setTag(IdResources.glide_fail_tag_id, fallbackResId)
                        }
                        FileLogger.d(TAG, "DocThumbnail onLoadFailed mUri:${(thumb as DocThumbnail).uri}")
                        val tempInfo = imageView as? FileThumbView
                        if (tempInfo != null) {
                            val thumbBean = BaseFileBean()
                            thumbBean.path = fileBean.path
                            thumbBean.localType = fileBean.localType
                            if (fileBean is ThirdAppFileWrapper || fileBean is DriveFileWrapper) {
                                thumbBean.fileWrapperViewType = 107
                            }
                            if (isGridMode) {
                                FileImageSizeUtils.updateGridThumbSize(tempInfo.context, tempInfo, thumbBean)
                            } else {
                                FileImageSizeUtils.updateListThumbSize(tempInfo.context, tempInfo, thumbBean)
                            }
                        }
                        return false
                    }

                    // A successful load resets the fail tag to -1 when the tag is in use;
                    // returning false lets Glide set the bitmap.
                    override fun onResourceReady(resource: Bitmap, model: Any, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        if (fallbackPlaceholderResId == -1) {
                            imageView.setTag(IdResources.glide_fail_tag_id, -1)
                        }
                        FileLogger.d(TAG, "DocThumbnail onResourceReady mUri:${(thumb as DocThumbnail).uri}")
                        return false
                    }
                }).into(imageView)
            }
            // Runs for every model type, whatever branch above was taken.
            imageView.setBackgroundResource(ColorResources.color_transparent)
        }
    }

    fun pauseRequests(fragment: Fragment) {
        try {
            // Requests stay paused until resumeRequests is called for the same fragment.
            Glide.with(fragment).pauseRequests()
        } catch (e: Exception) {
            FileLogger.e(TAG, "pauseRequests",e)
        }
    }

    fun resumeRequests(fragment: Fragment) {
        try {
            // Restarts requests paused by pauseRequests; an unattached fragment is handled the
            // same way, by logging the error.
            Glide.with(fragment).resumeRequests()
        } catch (e: Exception) {
            FileLogger.e(TAG, "resumeRequests",e)
        }
    }
}

/** The callers' name for [FileImageLoader]. */
typealias ImageLoaderUtils = FileImageLoader
