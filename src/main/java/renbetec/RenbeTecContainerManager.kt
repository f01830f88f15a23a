/*
 * Drives the document preview layout through three view states for a DragStateDefaults caller.
 * clearInfo shows loading, setInfoVisible(false) shows the preview image, and setInfoVisible(true)
 * shows the file-info suite. All views are looked up once from the root layout at construction. A
 * PreviewScrollController over the scroll area and the operations bar is expanded or collapsed
 * with each state.
 */
package renbetec

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.BasePreviewState
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import filepreview.PreviewScrollController
import preview2.IdRes

/**
 * 文档预览状态管理器, 管理各状态展示
 */
class RenbeTecContainerManager(
    /// 根布局
    rootLayout: ViewGroup,
) : BasePreviewState(), DragStateDefaults {

    /// 图片
    private val imageView: ImageView = rootLayout.findViewById(IdRes.preview_image_view)

    /// 文件信息
    private val fileInfoSuite: PreviewFileInfoSuite = rootLayout.findViewById(
        IdRes.preview_container_default
    )

    /// 文件日期
    private val remoteTimeInfo: AppCompatTextView = rootLayout.findViewById(
        IdRes.preview_remote_time_info
    )

    /// 文件大小
    private val remoteSizeInfo: AppCompatTextView = rootLayout.findViewById(
        IdRes.preview_remote_size_info
    )

    /// 文件标题
    private val remoteTitle: TextViewSnippet = rootLayout.findViewById(IdRes.preview_remote_title)

    /// 布局
    private val successContainer: ViewGroup = rootLayout.findViewById(
        IdRes.preview_container_success
    )

    /// 加载中布局
    private val loadingLayout = rootLayout.findViewById<View>(IdRes.loading_layout)

    /// 滚动辅助类
    private val audioHelper: PreviewScrollController = PreviewScrollController(
        rootLayout.findViewById(IdRes.preview_audio_scroll_area),
        rootLayout.findViewById(IdRes.preview_operations_bar)
    )

    /**
     * Hands out the info suite, which DocFilePreviewImpl uses to set the file name and icon.
     */
    override fun getStateHolder(): PreviewFileInfoSuite {
        return fileInfoSuite
    }

    /**
     * Any item change collapses the scroll controller; the items themselves are not read.
     */
    override fun onItemsChanged(items: Collection<*>) {
        // 收起滚动控件
        audioHelper.collapse()
    }

    override fun getNameView(): TextViewSnippet {
        // 返回文件名视图
        return remoteTitle
    }

    /**
     * super runs first and the visibility changes follow it. The image is set INVISIBLE rather
     * than GONE, so it still takes up layout space while loading shows.
     */
    override fun clearInfo() {
        super.clearInfo()
        FileLogger.d("RenbeTecContainerManager", "showAsLoading")
        // 展示加载
        loadingLayout.visibility = View.VISIBLE
        // 展示文档容器
        successContainer.visibility = View.VISIBLE
        // 隐藏预览图
        imageView.visibility = View.INVISIBLE
        // 隐藏文件信息
        fileInfoSuite.visibility = View.GONE
        // 展开滚动控件
        audioHelper.expand()
    }

    override fun getSizeView(): AppCompatTextView {
        return remoteSizeInfo
    }

    override fun getDateView(): AppCompatTextView {
        return remoteTimeInfo
    }

    override fun getImageView(): ImageView {
        return imageView
    }

    /**
     * Both branches hide the loading layout. True also hides the success container and shows the
     * info suite with its path and name hidden; false shows the image and hides the suite.
     */
    override fun setInfoVisible(visible: Boolean) {
        FileLogger.d("RenbeTecContainerManager", "showAsFileContainer: $visible")
        if (visible) {
            // 隐藏加载
            loadingLayout.visibility = View.GONE
            // 隐藏容器
            successContainer.visibility = View.GONE
            // 展示文件信息
            fileInfoSuite.visibility = View.VISIBLE
            // 隐藏位置信息
            fileInfoSuite.setFilePathVisible(false)
            // 隐藏文件名
            fileInfoSuite.setFileNameVisible(false)
        } else {
            // 隐藏加载
            loadingLayout.visibility = View.GONE
            // 展示文档容器
            successContainer.visibility = View.VISIBLE
            // 显示预览图
            imageView.visibility = View.VISIBLE
            // 隐藏文件信息
            fileInfoSuite.visibility = View.GONE
        }
        // 滚动控件展示
        if (visible) {
            // 展开
            audioHelper.expand()
        } else {
            // 收起
            audioHelper.collapse()
        }
        // The base class is told only after the views and the scroll controller have been set.
        super.setInfoVisible(visible)
    }
}
