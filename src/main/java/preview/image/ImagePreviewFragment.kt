/*
 * Hosts the local image preview. It supplies BasePreviewFragment with the layout, view model
 * class, operations bar id and file path view, and accepts a file only when FileTypeChecker
 * reports it as an image. When the base class reports the view as created, it builds a presenter
 * bound to a new ImagePreviewContainer over that view. It releases the presenter when the view is
 * destroyed.
 */
package preview.image

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import filepreview.FileTypeChecker
import preview2.R

/**
 * 图片文件预览Fragment
 * 负责显示本地图片预览的UI，实际图片加载由ImageFilePreviewImpl实现类处理。
 */

class ImagePreviewFragment : BasePreviewFragment(R.layout.fragment_preview_image) {
    /**
     * Non-null only between onPreviewViewCreated and onDestroyView.
     */
    private var presenter: ImagePreviewPresenter? = null

    // --------------------------------基类必须实现的方法-----------------------------
    override fun getLogTag(): String  = TAG

    override fun getFragment(): Fragment = this

    override fun getViewModelClass(): Class<*> = PreviewViewModel::class.java

    override fun getOperationsBarId(): Int = R.id.preview_operations_bar

    override fun canOpenFile(context: Context, file: BaseFileBean): Boolean {
        return FileTypeChecker(context).isImageFile(file, TAG)
    }

    override fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel) {
        presenter = createPresenter(view, viewModel)
    }

    override fun createFilePathItem(rootView: View): PreviewFilePathItem {
        return rootView.findViewById<PreviewFilePathItem>(R.id.preview_remote_location_info) .apply {
            applyEndLayout()
        }
    }

    // --------------------------------特定预览逻辑方法-----------------------------
    /**
     * 创建和初始化Presenter实例
     * 负责创建ImageFilePreviewImpl实现类并将容器管理器绑定到实现类。
     *
     * @param view 已创建的视图对象
     * @param viewModel 预览ViewModel
     * @return 创建的图片预览Presenter实例
     */
    fun createPresenter(view: View, viewModel: PreviewViewModel): ImagePreviewPresenter {
        // viewLifecycleOwner scopes the presenter's observation to the fragment's view, not to the
        // fragment, which can outlive its view.
        return ImagePreviewPresenter
            .create(
                lifecycleOwner = viewLifecycleOwner,
                previewModel = viewModel
            ).apply {
                bindContainer(
                    containerManager = ImagePreviewContainer(rootLayout = view),
                )
            }
    }

    /**
     * Fragment销毁时的清理工作
     * 确保Presenter的资源得到释放。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field afterwards means a repeated call finds null and does not release
        // twice.
        presenter?.release()
        presenter = null
    }

    companion object {
        private const val TAG = "ImagePreviewFragment"
    }
}
