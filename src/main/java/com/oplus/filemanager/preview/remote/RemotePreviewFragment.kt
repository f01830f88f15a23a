/*
 * Previews remote files. The fragment accepts a file when FileTypeChecker reports it as remote,
 * builds a RemoteFilePreview bound to a RemotePreviewContainer once the view exists, and releases
 * the preview when the view is destroyed.
 */
package com.oplus.filemanager.preview.remote

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import filepreview.FileTypeChecker
import preview2.IdRes
import preview2.LayoutRes

class RemotePreviewFragment : BasePreviewFragment(
    LayoutRes.fragment_preview_remote
) {
    private var preview: RemoteFilePreview? = null

    override fun getLogTag(): String = "RemotePreviewFragment"

    override fun getFragment(): Fragment = this

    override fun getOperationsBarId(): Int = -1

    override fun getViewModelClass(): Class<*> = RemotePreviewViewModel::class.java

    override fun canOpenFile(context: Context, fileBean: BaseFileBean): Boolean =
        FileTypeChecker(
            context
        ).isRemoteFile(
            fileBean, "RemotePreviewFragment"
        )

    /**
     * Reads the path view from the same info suite that RemotePreviewContainer shows or hides in
     * setInfoVisible.
     */
    override fun createFilePathItem(view: View): PreviewFilePathItem =
        view.findViewById<PreviewFileInfoSuite>(IdRes.preview_remote_def_info).filePathView

    /**
     * The cast relies on the base class creating the model from getViewModelClass; any other type
     * throws ClassCastException.
     */
    override fun onPreviewViewCreated(view: View, viewModel: PreviewViewModel) {
        bindViewModel(
            view,
            viewModel as RemotePreviewViewModel
        )
    }

    fun bindViewModel(view: View, viewModel: RemotePreviewViewModel) {
        preview = createPreview(view, viewModel)
    }

    fun createPreview(
        view: View,
        model: RemotePreviewViewModel
    ): RemoteFilePreview {
        // viewLifecycleOwner ties the preview to the view's lifetime rather than the fragment's,
        // and it is only available while the view exists.
        val preview = RemoteFilePreview.create(this, viewLifecycleOwner, model)
        val contentContainer = RemotePreviewContainer(view)
        preview.bindView(contentContainer)
        return preview
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the preview and clearing the reference means a recreated view builds a fresh
        // preview instead of reusing the old one.
        preview?.release()
        preview = null
    }
}
