/*
 * Preview page for plain files. When the view is created it gets a PreviewController from
 * PreviewController.create and binds it to the file info container and the page view. It also sets
 * up a PreviewScrollController over the scroll area and operations bar, starting collapsed.
 * Applying a config list collapses the layout again. Destroying the view releases the controller
 * so its observer is removed from the view model.
 */
package preview

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import com.oplus.filemanager.preview.widget.PreviewScrollView
import filepreview.PreviewScrollController
import preview2.DimenRes
import preview2.IdRes
import preview2.LayoutRes

/**
 * 普通文件的预览页面
 */
class NormalPreviewFragment : BasePreviewFragment(LayoutRes.fragment_preview_normal) {
    companion object {
        private const val TAG = "NormalPreviewFragment"
    }

    private var presenter: PreviewController? = null

    private var layoutHelper: PreviewScrollController? = null

    override fun getLogTag(): String = TAG

    /**
     * Collapses whatever the applied configs contain.
     */
    override fun onConfigListApplied(configList: Collection<*>) {
        layoutHelper?.collapse()
    }

    override fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel) {
        presenter = setupPresenter(view, viewModel)
    }

    /**
     * viewLifecycleOwner ties the controller's observation to the fragment's view, not the
     * fragment itself.
     */
    fun setupPresenter(view: View, previewModel: PreviewViewModel): PreviewController {
        val container: PreviewFileInfoSuite = view.findViewById(IdRes.preview_file_info)
        val presenter =
            PreviewController.create(viewLifecycleOwner, previewModel)
        presenter.bindContainer(container)
        presenter.bindView(view)

        val scrollView = view.findViewById<PreviewScrollView>(IdRes.preview_audio_scroll_area)
        val operationBar = view.findViewById<PreviewOperationsBar>(IdRes.preview_operations_bar)
        layoutHelper = PreviewScrollController(scrollView, operationBar)
        // The minimum height is set before collapse so the collapsed layout respects it.
        layoutHelper?.updateMinHeight(container.resources.getDimensionPixelOffset(DimenRes.preview_remote_scroll_layout_min_height))
        layoutHelper?.collapse()

        return presenter
    }

    override fun getFragment(): Fragment = this

    override fun onDestroyView() {
        super.onDestroyView()
        // presenter is cleared after release so a later destroy cannot release the same controller
        // twice.
        presenter?.release()
        presenter = null
    }

    override fun getOperationsBarId(): Int = IdRes.preview_operations_bar

    override fun getViewModelClass(): Class<*> = PreviewViewModel::class.java

    /**
     * Every file is accepted for opening.
     */
    override fun canOpenFile(context: Context, fileBean: BaseFileBean) = true

    override fun createFilePathItem(view: View): PreviewFilePathItem {
        val viewById = view.findViewById<View>(IdRes.preview_remote_location_info)
        // The cast fails if the view with that id is missing or is not a PreviewFilePathItem.
        return (viewById as PreviewFilePathItem).apply {
            applyEndLayout()
        }
    }
}
