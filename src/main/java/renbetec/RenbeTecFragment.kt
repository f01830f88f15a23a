/*
 * Document preview page. When the view is created, it relabels the open button and builds a
 * PreviewContainer bound to a RenbeTecContainerManager over the root_view layout, using the view
 * lifecycle owner. onDestroyView releases and drops that container. canOpenFile accepts only files
 * that FileTypeChecker reports as documents.
 */
package renbetec

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velvatra.common.FileManagerStringIds
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import filepreview.FileTypeChecker
import app.base.BaseFileBean
import preview2.IdRes
import preview2.LayoutRes

/**
 * 文档预览页面
 */
class RenbeTecFragment : BasePreviewFragment(LayoutRes.fragment_preview_doc) {

    /** 容器 */
    private var container: PreviewContainer? = null

    /** view model 类型 */
    override fun getViewModelClass(): Class<*> {
        return PreviewViewModel::class.java
    }

    /** 日志标签 */
    override fun getLogTag(): String {
        return "RenbeTecFragment"
    }

    override fun getOperationsBarId(): Int {
        return IdRes.preview_operations_bar
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun onPreviewViewCreated(rootView: View, viewModel: PreviewViewModel) {
        // 修改打开按钮文字
        getOperationsBar()?.setOpenButtonText(FileManagerStringIds.open)
        // 初始化容器
        container = bindContainer(rootView, viewModel)
    }

    /** 初始化容器 */
    private fun bindContainer(rootView: View, viewModel: PreviewViewModel): PreviewContainer {
        // 获取 view lifecycle owner
        val lifecycleOwner = viewLifecycleOwner
        // 初始化容器
        val container = PreviewContainer.create(lifecycleOwner, viewModel)
        // 获取根控件
        val rootLayout = rootView.findViewById<ViewGroup>(IdRes.root_view)
        // 获取容器
        val containerManager = RenbeTecContainerManager(rootLayout)
        // Attaching right after creation shows loading at once and starts observing the loaded
        // file.
        container.attachContainer(containerManager)
        return container
    }

    /**
     * super runs before the release; clearing the field lets the next view creation bind a fresh
     * container instead of reusing the released one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 释放容器
        container?.release()
        // 清除容器
        container = null
    }

    override fun canOpenFile(context: Context, fileBean: BaseFileBean): Boolean {
        return FileTypeChecker(context).isDocFile(fileBean, "RenbeTecFragment")
    }

    /**
     * Uses the preview_remote_location_info view and calls applyEndLayout on it before returning
     * it.
     */
    override fun createFilePathItem(rootView: View): PreviewFilePathItem {
        val item = rootView.findViewById<PreviewFilePathItem>(IdRes.preview_remote_location_info)
        item.applyEndLayout()
        return item
    }
}
