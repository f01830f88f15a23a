/*
 * Shows a document preview inside a DragStateDefaults manager. attachContainer stores the manager,
 * shows loading and, only on its first call, observes the view model's loaded file. Each non-null
 * file sets the name and bean on the manager. It then either loads a doc thumbnail through Glide,
 * capped by whether the file is a compressed format, or shows the type icon. The nested
 * LoadingHelper forwards loading callbacks to the manager. release removes the observer, clears
 * the Glide request and resets the attached flag, so the container can be attached again.
 */
package renbetec

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.thumbnail.ThumbnailManager
import com.velvatra.thumbnail.doc.DocThumbnail
import com.oplus.filemanager.preview.core.PreviewLoadingScheduler
import com.oplus.filemanager.preview.core.PreviewViewModel
import app.base.BaseFileBean
import filepreview.GlideRequestManagerProvider
import filepreview.RoundedBorderTransformation
import filepreview.isCompressedFormat
import filepreview.thumbnailSignature
import preview2.DimenRes

/**
 * 文档预览容器
 */
class DocFilePreviewImpl(
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: PreviewViewModel,
) : PreviewContainer {
    /// 管理器
    private var containerManager: DragStateDefaults? = null

    /// 文件观察者
    private val fileObserver = Observer<BaseFileBean?> {
        onFileChanged(it)
    }

    /// 加载中
    private val loadingHelper: LoadingHelper = LoadingHelper()

    /// 容器已绑定
    private var attached = false


    /**
     * May be called repeatedly: each call swaps in the new manager and restarts the loading
     * display, but only the first call registers the observer.
     */
    override fun attachContainer(containerManager: DragStateDefaults) {
        // 绑定容器
        this.containerManager = containerManager
        // 展示加载中页面
        loadingHelper.requireShowLoading()

        if (attached) {
            // 容器重复绑定不处理
            return
        }
        attached = true
        // 监听文件变化
        previewModel.observeWhenLoaded(lifecycleOwner, fileObserver)
    }

    /** 文件改变 */
    private fun onFileChanged(fileBean: BaseFileBean?) {
        // Null emissions are dropped, leaving whatever was displayed before.
        fileBean ?: return
        displayOnContainer(fileBean)
    }

    /** 在容器展示文件 */
    private fun displayOnContainer(fileBean: BaseFileBean) {
        // 提取引用
        val manager = containerManager ?: return
        // 设置文件名
        manager.getStateHolder().setFileName(fileBean.displayName)
        // 设置文件信息
        manager.setFileBean(fileBean)
        // 提取引用
        val imageView = manager.getImageView()
        // 获取上下文
        val context = imageView.context
        // 判断支持缩略图
        if (ThumbnailManager.isDocThumbnailSupported(context)) {
            // 获取 Glide 圆角边框处理
            val borderTransformation = RoundedBorderTransformation(imageView.context)
            // 设置请求选项
            val options = RequestOptions().signature(fileBean.thumbnailSignature("DocFilePreviewImpl"))
                .transform(borderTransformation)
            // 创建通用缩略图对象
            val docThumbnail = DocThumbnail(fileBean.path ?: "", fileBean.dateModified, fileBean.size)
            // 设置唯一标记
            docThumbnail.extraSerializeKey = hashCode()
            FileLogger.d("DocFilePreviewImpl", "displayOnContainer docThumbnail=$docThumbnail")
            // 获取最大展示区域
            val width: Int
            val height: Int
            // 判断使用展板尺寸
            if (fileBean.isCompressedFormat()) {
                // Compressed formats are capped at the board dimensions and every other document
                // at the paper dimensions; Glide's override then requests the bitmap at that size.
                width = boardMaxWidth
                height = boardMaxHeight
            } else {
                width = paperMaxWidth
                height = paperMaxHeight
            }
            // 加载图片
            Glide.with(imageView.context).asBitmap()
                // 设置加载对象
                .load(docThumbnail)
                // 设置加载选项
                .apply(options)
                // 设置最大展示区域
                .override(width, height)
                // 添加加载监听
                .listener(object : RequestListener<Bitmap> {
                    // Returning false lets Glide go on and set the bitmap on the ImageView; this
                    // callback only ends the loading state.
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        FileLogger.d(
                            "DocFilePreviewImpl",
                            "displayOnContainer: onResourceReady: ${fileBean.hashCode()}"
                        )
                        hideLoading()
                        return false
                    }

                    // Returning false keeps Glide's own failure handling for the target, while
                    // showIcon switches to the type icon.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // 加载失败展示文件图标
                        showIcon(fileBean)
                        FileLogger.d(
                            "DocFilePreviewImpl",
                            "displayOnContainer: onLoadFailed: ${fileBean.hashCode()}"
                        )
                        return false
                    }
                }).into(imageView)
        } else {
            // 展示图标
            showIcon(fileBean)
        }
    }

    /** 展示图标 */
    private fun showIcon(fileBean: BaseFileBean) {
        // 隐藏加载
        loadingHelper.dismissLoading(true)
        // 提取管理器
        val manager = containerManager ?: return
        // 提取状态持有
        val stateHolder = manager.getStateHolder()
        // 设置文件图标
        val icon = FileIconHelper.getFileIcon(stateHolder.fileIconView.context, fileBean.localType)
        // Loading is dismissed with true before the manager check, so the loading state ends even
        // when no manager is attached; the icon is then chosen from localType.
        stateHolder.setFileIcon(icon)
    }

    /** 隐藏加载中 */
    private fun hideLoading() {
        // Passes false, the counterpart of showIcon's true. LoadingHelper.onHideLoading hands a
        // Boolean param to setInfoVisible, where false shows the image view and true shows the
        // file info.
        loadingHelper.dismissLoading(false)
    }

    /**
     * Undoes attachContainer: the observer is removed, the loading scheduler is reset, any pending
     * Glide load on the image view is cleared, and attached is reset so a later attach registers
     * the observer again. The manager reference is kept.
     */
    override fun release() {
        // 移除文件监听
        previewModel.removeLoadedObserver(fileObserver)
        // 重置加载中状态
        loadingHelper.reset()
        // 取消 Glide 请求
        containerManager?.getImageView()?.let { clearRequest(it) }
        // 重置绑定状态
        attached = false
    }

    /** 清除请求 */
    private fun clearRequest(it: ImageView) {
        val context = it.context
        val requestManager = GlideRequestManagerProvider.getRequestManager(context)
        // When the provider returns null, no clear is attempted.
        requestManager?.clear(it)
    }

    /** 加载中辅助 */
    inner class LoadingHelper : PreviewLoadingScheduler() {

        private val tag = "DocFilePreviewImpl"

        override fun getSchedulerName(): String {
            return tag

        }

        /**
         * LoadingHelper is an inner class, so these callbacks read the outer containerManager and
         * do nothing while it is null; a param that is not a Boolean is ignored.
         */
        override fun onHideLoading(param: Any?) {
            containerManager?.setInfoVisible(param as? Boolean ?: return)
        }

        override fun onShowLoading() {
            containerManager?.clearInfo()
        }

        /**
         * The load start time comes from the manager, or is null when none is attached.
         */
        override fun getLoadStartTime(): Long? {
            return containerManager?.getLoadTime()
        }
    }

    /**
     * These pixel sizes are read once from the application resources, when the companion is first
     * used, and are then kept for the life of the process.
     */
    companion object {
        // 图片最大宽度
        private val paperMaxWidth: Int = MyApplication.getContext().resources
            .getDimensionPixelSize(
                DimenRes.preview_doc_paper_max_width
            )

        // 图片最大高度
        private val paperMaxHeight: Int = MyApplication.getContext().resources
            .getDimensionPixelSize(
                DimenRes.preview_doc_paper_max_height
            )

        // 展板最大宽度
        private val boardMaxWidth: Int = MyApplication.getContext().resources
            .getDimensionPixelSize(
                DimenRes.preview_doc_board_max_width
            )

        // 展板最大高度
        private val boardMaxHeight: Int = MyApplication.getContext().resources
            .getDimensionPixelSize(
                DimenRes.preview_doc_board_max_height
            )

    }
}
