/*
 * Shows an APK file's info in the preview screen and offers install as its open action. When the
 * view is created, it builds a FileInfoBinder, binds it to the info suite and the bottom views,
 * and sets up a scroll controller between the scroll area and the operations bar, starting
 * collapsed. The binder is released in onDestroyView. The scroller collapses again whenever a
 * config list is applied.
 */
package app.preview.info

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import com.oplus.filemanager.preview.widget.PreviewScrollView
import filepreview.FileTypeChecker
import filepreview.PreviewScrollController
import preview2.DimenRes
import preview2.IdRes
import preview2.LayoutRes
import preview2.MenuRes

/**
 * APK信息预览
 */
class ApkPreviewFragment: BasePreviewFragment(LayoutRes.fragment_preview_apk) {
    /**
     * Held from onPreviewViewCreated until onDestroyView, so the binder's loaded-file observer can
     * be removed with the view.
     */
    private var presenter: FileInfoBinder? = null
    private var scrollHelper: PreviewScrollController? = null
    override fun getFragment(): Fragment = this
    override fun getLogTag(): String = TAG

    override fun getViewModelClass(): Class<*> = PreviewViewModel::class.java
    override fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel) {
        presenter = bindPreview(view, viewModel)
    }

    override fun getOperationsBarId(): Int = IdRes.preview_operations_bar
    override fun getMoreMenuId(): Int = MenuRes.menu_preview_file_more_apk
    override fun getOpenItemId(): Int = FileManagerStringIds.install_string

    override fun createFilePathItem(view: View): PreviewFilePathItem {
        return view.findViewById<PreviewFilePathItem>(IdRes.preview_remote_location_info).also { filePathInfo ->
            filePathInfo.applyEndLayout()
        }
    }


    private fun bindPreview(root: View, fileModel: PreviewViewModel): FileInfoBinder {
        val fileInfoView = root.findViewById<PreviewFileInfoSuite>(IdRes.preview_apk_info)
        // Passes viewLifecycleOwner rather than the fragment, so anything the binder observes is
        // tied to this view's lifetime.
        val binder = FileInfoBinder.Factory.create(
            viewLifecycleOwner,
            fileModel
        ).also { titleHelper ->
            titleHelper.bind(fileInfoView)
            titleHelper.bindViews(root)
        }
        val scrollView = root.findViewById<PreviewScrollView>(IdRes.preview_audio_scroll_area)
        val operationsBar = root.findViewById<PreviewOperationsBar>(IdRes.preview_operations_bar)
        scrollHelper = PreviewScrollController(scrollView, operationsBar)
        // The minimum height comes from a dimension resource, rounded to whole pixels by
        // getDimensionPixelOffset, and is set before the first collapse.
        scrollHelper?.updateMinHeight(fileInfoView.resources.getDimensionPixelOffset(DimenRes.preview_remote_scroll_layout_min_height))
        scrollHelper?.collapse()
        return binder
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()
        // Cleared after release so the fragment keeps no binder tied to the destroyed view.
        presenter = null
    }

    override fun canOpenFile(context: Context, fileBean: BaseFileBean): Boolean =
        FileTypeChecker(context).isApkFile(fileBean, TAG)

    override fun onConfigListApplied(configList: Collection<*>) {
        scrollHelper?.collapse()
    }

    companion object {
        private const val TAG = "ApkPreviewFragment"
    }
}
