/*
 * Archive preview screen built on BasePreviewFragment. It supplies the layout, the view-model
 * class, the operations bar id, the open text and the operations controller, and it checks whether
 * a file is an archive. When the preview view is created, it builds an ArchivePreviewContainer and
 * a binder from PreviewBinder.createBinder, attaches the operations bar and then hands the binder
 * the container. loadFile passes the file to the model, which needs a BaseVMActivity host. The
 * binder is released in onDestroyView, and back presses go to the model's inner viewModel.
 */
package archive.preview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.archive.ArchiveOperationsController
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewOperationsController
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import filepreview.FileTypeChecker
import preview2.DimenRes
import preview2.IdRes
import preview2.LayoutRes

class ArchivePreviewFragment : BasePreviewFragment(LayoutRes.fragmen_preview_archive) {

    private var containerManager: PreviewBinder? = null

    private val tag: String = "ArchivePreviewFragment"

    override fun getOpenItemId(): Int {
        return FileManagerStringIds.unzip
    }

    override fun getOperationsBarId(): Int {
        return IdRes.preview_operations_bar
    }

    override fun getViewModelClass(): Class<*> {
        return ArchivePreviewModel::class.java
    }

    override fun canOpenFile(context: Context, fileBean: BaseFileBean): Boolean {
        return FileTypeChecker(context).isArchiveFile(fileBean, TAG)
    }

    override fun getLogTag(): String {
        return tag
    }

    override fun createFilePathItem(view: View): PreviewFilePathItem {
        val item = view.findViewById<PreviewFilePathItem>(IdRes.preview_remote_location_info)
        item.applyEndLayout()
        return item
    }

    override fun createOperationsController(viewModel: PreviewViewModel): PreviewOperationsController {
        return ArchiveOperationsController(this, viewModel, getExtras())
    }

    override fun onConfigListApplied(configList: Collection<*>) {
        // Returns without change when the view is gone or the card's params are not
        // ConstraintLayout params. Otherwise it caps the card width at the max-width dimension,
        // and assigning the params back makes the change take effect.
        val cardView = view?.findViewById<ViewGroup>(IdRes.preview_archive_card) ?: return
        val layoutParams = cardView.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val maxWidth = requireContext().resources.getDimensionPixelOffset(DimenRes.preview_archive_max_width)
        layoutParams.matchConstraintMaxWidth = maxWidth
        cardView.layoutParams = layoutParams
    }

    override fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel) {
        // The cast throws ClassCastException for any other model type, so it depends on
        // getViewModelClass returning ArchivePreviewModel.
        initContainer(view, viewModel as ArchivePreviewModel)
    }

    override fun loadFile(viewModel: PreviewViewModel, fileBean: BaseFileBean) {
        putPreviewFileToViewModel(viewModel as ArchivePreviewModel, fileBean)
    }

    fun initContainer(view: View, viewModel: ArchivePreviewModel) {
        containerManager = createContainerManager(view, viewModel)
    }

    private fun createContainerManager(view: View, viewModel: ArchivePreviewModel): PreviewBinder {
        val container = ArchivePreviewContainer(this, viewModel, view)
        // The binder observes with viewLifecycleOwner, tying observation to the view's lifecycle.
        // The bar is attached before setCallback because setCallback starts observing.
        return PreviewBinder.createBinder(viewLifecycleOwner, viewModel).apply {
            attachOperationsBar(getOperationsBar())
            setCallback(container)
        }
    }

    fun putPreviewFileToViewModel(viewModel: ArchivePreviewModel, fileBean: BaseFileBean) {
        // If the host is not a BaseVMActivity, only an error is logged and the file is never
        // loaded.
        val activity = activity as? BaseVMActivity
        if (activity == null) {
            FileLogger.errorWithTag(TAG, "putPreviewFileToViewModel: ERROR! activity is not BaseVMActivity")
            return
        }
        viewModel.putPreviewFile(activity, fileBean)
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release stops observation before the reference is dropped, so the listener does not
        // outlive the view.
        containerManager?.release()
        containerManager = null
    }

    override fun pressBack(): Boolean {
        // True only when handleBack returns true. The result is false if the model is not an
        // ArchivePreviewModel or its inner viewModel is null.
        return (viewModel as? ArchivePreviewModel)?.viewModel?.handleBack() == true
    }

    companion object ArchivePreviewFragmentCompanion {
        private const val TAG = "ArchivePreviewFragment"
    }
}
