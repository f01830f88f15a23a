/*
 * Wraps a preview root layout. Its views are looked up by id once, at construction, and exposed
 * through the ImagePreviewHolder getters. The layout moves among three states. clearInfo shows the
 * loading layout with the image hidden. setInfoVisible(false) shows the image with the scroll area
 * collapsed. setInfoVisible(true) shows the expanded file-info panel in place of the image and
 * title. The superclass is updated in both overrides: first in clearInfo, last in setInfoVisible.
 */
package preview.image

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.BasePreviewState
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import filepreview.PreviewScrollController
import preview2.R

/**
 * 图片预览容器管理器
 * 负责管理图片预览视图的显示状态，包括滚动视图控制、加载状态显示、
 * 文件信息显示、图片容器切换和标题栏管理。
 * 
 * @param rootLayout 根布局View，包含图片预览的所有控件
 */
class ImagePreviewContainer(rootLayout: View) : BasePreviewState(), ImagePreviewHolder {
    private val remoteTitle: TextViewSnippet = rootLayout.findViewById(R.id.preview_remote_title)
    private val imageView: AppCompatImageView = rootLayout.findViewById(R.id.preview_image_view)
    private val fileInfoSuite: PreviewFileInfoSuite = rootLayout.findViewById(R.id.preview_image_def_info)
    private val imageContainer = rootLayout.findViewById<View>(R.id.preview_image_container)
    private val loadingLayout = rootLayout.findViewById<View>(R.id.loading_layout)
    private val timeInfoView: AppCompatTextView = rootLayout.findViewById(R.id.preview_remote_time_info)
    private val sizeInfoView: AppCompatTextView = rootLayout.findViewById(R.id.preview_remote_size_info)

    // 创建滚动控制器
    private val scrollController = PreviewScrollController(
        scrollView = rootLayout.findViewById(R.id.preview_audio_scroll_area),
        operationsBar = rootLayout.findViewById(R.id.preview_operations_bar)
    )

    override fun getStateHolder(): PreviewFileInfoSuite {
        return fileInfoSuite
    }

    override fun getImageView(): AppCompatImageView {
        return imageView
    }

    override fun getNameView(): TextViewSnippet {
        return remoteTitle
    }

    override fun getSizeView(): AppCompatTextView {
        return sizeInfoView
    }

    override fun getDateView(): AppCompatTextView {
        return timeInfoView
    }

    override fun clearInfo() {
        super.clearInfo()
        FileLogger.debugWithTag("ImagePreviewContainerManager", "showAsLoading")
        getStateHolder().isVisible = false
        getNameView().isVisible = true
        // INVISIBLE rather than GONE keeps the image container's space in the layout while the
        // loading view shows.
        imageContainer.visibility = View.INVISIBLE
        loadingLayout.visibility = View.VISIBLE
        // Expanded while loading, the same as in the file-info state.
        scrollController.expand()
    }

    override fun onItemsChanged(configList: Collection<*>) {
        // configList is not read; any change simply collapses the scroll area.
        scrollController.collapse()
    }

    override fun setInfoVisible(showFileInfo: Boolean) {
        FileLogger.debugWithTag("ImagePreviewContainerManager", "showAsFileContainer: $showFileInfo")
        // 加载动画始终消失
        loadingLayout.visibility = View.GONE
        // Both branches hide loadingLayout with GONE, so it takes no space once loading ends.
        if (showFileInfo) {
            // The title is hidden only in the info state; the loading and image states make it
            // visible.
            getNameView().visibility = View.INVISIBLE
            // 隐藏图片，显示文件信息
            imageContainer.visibility = View.INVISIBLE
            getStateHolder().isVisible = true
            // The path row inside the info panel stays hidden in this state.
            getStateHolder().setFilePathVisible(false)
            // 重置滚动区域最小高度
            scrollController.resetMinHeight()
            // 文件预览需要展开文件信息
            scrollController.expand()
        } else {
            getStateHolder().isVisible = false
            getNameView().isVisible = true
            // 显示图片容器
            imageContainer.visibility = View.VISIBLE
            // The minimum height comes from a dimension resource read through the info panel's
            // resources, replacing the reset done in the info branch.
            scrollController.updateMinHeight(getStateHolder().resources.getDimensionPixelOffset(R.dimen.preview_remote_scroll_layout_min_height))
            // 媒体文件默认折叠状态
            scrollController.collapse()
        }
        super.setInfoVisible(showFileInfo)
    }
}
