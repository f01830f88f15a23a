/*
 * Shows a plain file's header in a preview page: its icon, name, modification time and size.
 * bindContainer keeps the container, shows the default icon and registers the observer with the
 * PreviewViewModel once. bindView looks up the title, time and size text views, and each loaded
 * BaseFileBean then flows through displayFile. release removes the observer and clears the
 * container and flag, so a later bindContainer registers again.
 */
package preview

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import filepreview.getBeanFileType
import preview2.IdRes

/**
 * 普通文件，简单的文件名称以及图标显示
 */
class NormalFilePreviewImpl(
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: PreviewViewModel
) : PreviewController {
    companion object {
        private const val TAG = "NormalFilePreviewImpl"
    }

    // 组合容器，用于显示文件预览的头部信息
    private var container: PreviewFileInfoSuite? = null

    /**
     * Stops repeated bindContainer calls from adding the same observer twice; reset by release.
     */
    private var registered = false
    // 时间信息
    private var timeInfoView: AppCompatTextView? = null

    // 大小信息
    private var sizeInfoView: AppCompatTextView? = null

    // 文件名称
    private var titleView: TextViewSnippet? = null

    // 文件默认图标
    private val defaultIconRes = FileIconHelper.getFileIconResId(1)

    // 观察者
    private val observer = Observer<BaseFileBean?> {
        displayFile(it)
    }

    override fun bindContainer(container: PreviewFileInfoSuite) {
        this.container = container
        this.container?.setFileIcon(defaultIconRes)
        if (registered) return
        registered = true
        previewModel.observeWhenLoaded(lifecycleOwner, observer)
    }

    override fun bindView(view: View) {
        timeInfoView = view.findViewById(IdRes.preview_remote_time_info)
        sizeInfoView = view.findViewById(IdRes.preview_remote_size_info)
        titleView = view.findViewById(IdRes.preview_remote_title)
    }

    fun displayFile(fileBean: BaseFileBean?) {
        // With no container, as before binding or after release, updates are dropped.
        val container = this.container ?: return
        container.setFileName(fileBean?.displayName)
        // The container's own name and path rows are hidden; the name is shown through titleView
        // instead.
        container.setFileNameVisible(false)
        container.setFilePathVisible(false)

        val fileType = fileBean?.getBeanFileType(container.context)
        FileLogger.debugWithTag(TAG, "displayOnContainer: type=$fileType")
        // A null bean or unresolved type shows the default icon and leaves the text views with
        // their previous values.
        if (fileType == null) {
            container.setFileIcon(defaultIconRes)
            return
        }

        container.setFileIcon(FileIconHelper.getFileIconResId(fileType))

        titleView?.text = fileBean?.displayName

        // A null dateModified or size sets the text to null, clearing that view.
        timeInfoView?.text = fileBean?.dateModified?.let {
            FileManagerUtils.formatDateTime(MyApplication.getAppContext(), it)
        }

        sizeInfoView?.text = fileBean?.size?.let { FileManagerUtils.formatByteSize(it) }
    }

    override fun release() {
        this.previewModel.removeLoadedObserver(observer)
        this.container = null
        this.registered = false
    }
}
