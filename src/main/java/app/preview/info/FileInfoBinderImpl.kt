/*
 * Fills a file info container and the bottom text views from the preview model's loaded file. bind
 * sets a placeholder icon, clears the message and registers one observer. Each loaded value then
 * runs updateInfo, which hides name and path, loads a thumbnail and writes title, modified time
 * and size. If bindViews runs after a load, those texts stay unset until the next update. release
 * removes the observer and resets state so that bind can register again.
 */
package app.preview.info

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import preview2.IdRes

/**
 * 文件信息展示 Binder，展示图标、标题、修改时间和大小
 */
internal class FileInfoBinderImpl(
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: PreviewViewModel,
) : FileInfoBinder {
    /**
     * Holds the icon resource id returned for OTHER_FILE_TYPE_ICON, shown whenever no file is
     * loaded.
     */
    private val iconSize: Int = FileIconHelper.getFileIconResId(OTHER_FILE_TYPE_ICON)
    private val fileObserver: Observer<BaseFileBean?> = Observer {
        updateInfo(it)
    }


    private var attached: Boolean = false// 已经附加了loaded的监听
    private var container: PreviewFileInfoSuite? = null// 图标、标题等视图容器
    private var timeText: AppCompatTextView?=null// 文件时间
    private var sizeText: AppCompatTextView?=null// 文件大小
    private var titleText: TextViewSnippet?=null// 文件标题

    override fun bind(container: PreviewFileInfoSuite) {
        this.container = container
        container.setFileIcon(iconSize)
        container.setFileMessage(null)
        // A second bind only swaps the container and resets the icon; the existing observer keeps
        // feeding updateInfo.
        if (attached) return // 避免反复注册监听
        attached = true
        previewModel.observeWhenLoaded(
            lifecycleOwner,
            fileObserver
        )
    }

    override fun bindViews(view: View) {
        timeText=view.findViewById(IdRes.preview_remote_time_info)
        sizeText=view.findViewById(IdRes.preview_remote_size_info)
        titleText=view.findViewById(IdRes.preview_remote_title)
    }

    fun updateInfo(fileBean: BaseFileBean?) {
        val presenter = container ?: return
        presenter.setFileName(fileBean?.displayName)
        presenter.setFileNameVisible(false)
        presenter.setFilePathVisible(false)
        // A null file restores the placeholder icon and skips the bottom views, so they keep
        // whatever they last showed.
        fileBean ?: run {
            presenter.setFileIcon(iconSize)
            return
        }
        ImageLoaderUtils.getInstance().loadThumbnail(fileBean, presenter.fileIconView, null)

        // 更新底部视图
        titleText?.setText(fileBean.displayName)
        timeText?.setText(FileManagerUtils.formatDateTime(MyApplication.getAppContext(), fileBean.dateModified))
        sizeText?.setText(FileManagerUtils.formatByteSize(fileBean.size))
    }

    override fun release() {
        previewModel.removeLoadedObserver(fileObserver)
        container = null
        attached = false
    }

    companion object {
        private const val OTHER_FILE_TYPE_ICON = 64
    }
}
