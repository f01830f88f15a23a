/*
 * Drives the image preview. Once bound to an ImagePreviewHolder, it shows a placeholder, requests
 * the loading state and observes the view model's file bean. Each emitted bean updates the
 * holder's bean and name. Glide then loads the file URI as a rounded, bordered bitmap into the
 * holder's ImageView. A successful load, a failed load, or a bean with no URI ends loading through
 * the shared callback: false when the bitmap arrived, true otherwise. release must follow
 * bindContainer; it stops observation, resets the callback, clears the Glide request on the view
 * and drops the holder.
 */
package preview.image

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.core.PreviewLoadingScheduler
import com.oplus.filemanager.preview.core.PreviewViewModel
import filepreview.GlideRequestManagerProvider
import filepreview.RoundedBorderTransformation
import filepreview.fileCacheKey
import filepreview.thumbnailSignature
import filepreview.toUri
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * 图片预览实现类
 * 负责图片文件的加载和显示，使用Glide加载图片到ImageView。
 * 通过PreviewViewModel的observeWhenLoaded监听FileBean变化。
 */
class ImageFilePreviewImpl(
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: PreviewViewModel,
) : ImagePreviewPresenter {
    private val containerCallback = ImageFileContainerCallback()
    /**
     * Null until bindContainer and again after release, so every use below goes through a null
     * check.
     */
    private var containerManager: ImagePreviewHolder? = null

    // 默认占位图
    private val placeholderRes = FileIconHelper.getFileIconResId(4)

    // FileBean变化时刷新显示
    private val fileObserver = Observer<BaseFileBean?> { displayFile(it) }

    // --------------------------------允许公开访问的属性和方法-----------------------------
    /**
     * 绑定容器管理器到实现类
     * @param containerManager 图片容器管理器
     */
    override fun bindContainer(containerManager: ImagePreviewHolder) {
        this.containerManager = containerManager

        // 设置占位图
        containerManager.getImageView().setImageResource(placeholderRes)
        containerManager.getStateHolder().setFileIcon(placeholderRes)
        // Loading is requested before the observer is registered, so it comes ahead of the first
        // displayFile call.
        containerCallback.requireShowLoading()

        // 使用 observeWhenLoaded 监听FileBean变化
        previewModel.observeWhenLoaded(lifecycleOwner, fileObserver)
    }

    /**
     * 显示图片文件，包含文件信息和图片内容。
     *
     * @param fileBean 要显示的文件Bean，包含图片文件的完整信息
     */
    fun displayFile(fileBean: BaseFileBean?) {
        val fileName = fileBean?.displayName

        // 显示文件信息
        containerManager?.apply {
            // This runs before the null checks below, so a null bean is still handed to the
            // holder, together with a null name.
            setFileBean(fileBean)
            getStateHolder().setFileName(fileName)  // 设置文件名
        }

        // 加载图片实际内容
        val view = containerManager?.getImageView() ?: return
        val fileUri = fileBean?.toUri()
        // A null bean, or one that yields no URI, falls back to the placeholder and ends loading
        // with true, the same value the failure listener uses.
        if (fileBean == null || fileUri == null) {
            view.setImageResource(placeholderRes)
            containerCallback.dismissLoading(true)
            return
        }
        FileLogger.debugWithTag(TAG, "displayOnContainer: start load: ${fileBean.fileCacheKey()}")

        val context = view.context
        val radius = RoundedBorderTransformation(context)
        // 带圆角、带边框的 RequestOptions
        val options =
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
                .signature(fileBean.thumbnailSignature())  // 为文件内容设置签名
                .transform(radius)  // 应用圆角+边框
        // Disk caching is off but memory caching stays on. The thumbnailSignature is part of
        // Glide's cache key, so a bean whose signature changes is decoded again instead of reusing
        // a cached bitmap. Loading into the view replaces any earlier request on that view.
        Glide.with(view.context)
            .asBitmap()
            .load(fileUri)
            .apply(options)
            .placeholder(placeholderRes)
            .listener(ImageLoadListener(fileBean, this))  // 添加加载监听器
            .into(view)
    }

    /**
     * The ImageView is read to clear its Glide request before the holder reference is dropped at
     * the end.
     */
    override fun release() {
        // Removing the observer first stops any new bean from starting a load while the rest is
        // torn down.
        previewModel.removeLoadedObserver(fileObserver)
        containerCallback.reset()

        // 释放Glide的资源
        containerManager?.getImageView()?.let { imageView ->
            GlideRequestManagerProvider.getRequestManager(imageView.context)?.clear(imageView)
        }
        // 释放对容器的引用
        this.containerManager = null
    }

    companion object {
        private const val TAG = "ImageFilePreviewImpl"
    }

    /**
     * Glide图片加载监听器，用于监听图片加载状态
     * 加载失败仍会调用容器的文本展示逻辑
     *
     * @param fileBean 文件Bean
     * @param impl 图片预览实现，用于结束加载状态
     */
    class ImageLoadListener(
        private val fileBean: BaseFileBean,
        private val impl: ImageFilePreviewImpl
    ) : RequestListener<Bitmap> {

        /**
         * Returning false lets Glide carry on with its own failure handling on the target, after
         * loading has ended with true.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            FileLogger.errorWithTag(TAG, "displayOnContainer: onLoadFailed: ${fileBean.fileCacheKey()}")
            impl.containerCallback.dismissLoading(true)
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            FileLogger.debugWithTag(TAG, "displayOnContainer: onResourceReady: ${fileBean.fileCacheKey()}")
            // 取消正在显示的加载动画，显示文件信息
            impl.containerCallback.dismissLoading(false)
            // Returning false lets Glide set the bitmap on the ImageView itself.
            return false
        }
    }

    /**
     * 内部回调实现，持有ImageFilePreviewImpl的引用
     */
    inner class ImageFileContainerCallback : PreviewLoadingScheduler() {
        /**
         * Switches the holder to its loading layout; does nothing when no holder is bound.
         */
        override fun onShowLoading() {
            containerManager?.clearInfo()

        }

        /**
         * A showInfo that is not a Boolean, including null, is ignored.
         */
        override fun onHideLoading(showInfo: Any?) {
            (showInfo as? Boolean)?.let { containerManager?.setInfoVisible(it) }
        }

        /**
         * Null when no holder is bound.
         */
        override fun getLoadStartTime(): Long? = containerManager?.getLoadTime()
        override fun getSchedulerName(): String = TAG
    }
}
