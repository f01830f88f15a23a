/*
 * A preview fragment for video files, built on BasePreviewFragment with its video layout. When the
 * base class reports the view is created, it casts the view model to PreviewVideoViewModel and
 * builds a VideoFilePreview bound to a fresh VideoPreviewLayout over that view. The preview lives
 * until onDestroyView, which releases and drops it, while the view model's player is released when
 * the path listener is unregistered.
 */
package app.preview3

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.video.PreviewVideoViewModel
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import app.base.BaseFileBean
import filepreview.FileTypeChecker
import preview2.IdRes
import preview2.LayoutRes

class VideoPreviewFragment: BasePreviewFragment(LayoutRes.fragmen_preview_video) {

    private val logTag: String = "VideoPreviewFragment"
    private val viewModelClass: Class<*> = PreviewVideoViewModel::class.java
    private val operationsBarId: Int = IdRes.preview_operations_bar
    private var preview: VideoFilePreview? = null

    /**
     * The cast assumes the base class created the view model from getViewModelClass, which is
     * PreviewVideoViewModel.
     */
    override fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel) {
        bindViewModel(view, viewModel as PreviewVideoViewModel)
    }

    /**
     * Reads the base class's viewModel as nullable, so nothing happens when it is not yet set.
     */
    override fun unregisterFilePathListener() {
        (viewModel as PreviewVideoViewModel?)?.releasePlayer()
    }

    fun bindViewModel(view: View, viewModel: PreviewVideoViewModel) {
        this.preview = createPreview(view,viewModel)
    }

    /**
     * Uses viewLifecycleOwner rather than the fragment, tying the preview to the view's lifetime;
     * the layout is attached immediately after creation.
     */
    private fun createPreview(view: View, viewModel: PreviewVideoViewModel): VideoFilePreview {
        return VideoFilePreview.Factory.create(
            view.context,
            viewLifecycleOwner,
            viewModel
        ).apply { attachView(VideoPreviewLayout(view)) }
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Releases the preview after the base teardown and clears the reference so a later view starts
     * from a new preview.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        preview?.release()
        preview = null
    }

    override fun getLogTag() = logTag

    override fun getOperationsBarId() = operationsBarId

    override fun getViewModelClass() = viewModelClass

    /**
     * Accepts a file only when FileTypeChecker judges it a video.
     */
    override fun canOpenFile(context: Context, fileBean: BaseFileBean) = FileTypeChecker(context).isVideoFile(fileBean, logTag)

    /**
     * Looks up the remote location item in the given view and switches it to its end layout before
     * returning it.
     */
    override fun createFilePathItem(view: View): PreviewFilePathItem {
        val item = view.findViewById<PreviewFilePathItem>(IdRes.preview_remote_location_info).apply {
            applyEndLayout()
        }
        return item
    }

}
