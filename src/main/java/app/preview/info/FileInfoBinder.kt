/*
 * Defines the binder contract for file info views: bind and bindViews attach views, and release
 * resets internal state in onDestroyView. Factory.create always returns a FileInfoBinderImpl for
 * the given lifecycle owner and model.
 */
package app.preview.info

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite

/**
 * 文件信息展示视图绑定
 */
interface FileInfoBinder {
    /**
     * 绑定模型和View
     */
    fun bind(container: PreviewFileInfoSuite)

    /**
     * 绑定底部View
     */
    fun bindViews(view: View)

    /**
     * 在Fragment的onDestroyView中调用，进行内部状态资源重置
     */
    fun release()

    companion object Factory {
        fun create(lifecycleOwner: LifecycleOwner, previewModel: PreviewViewModel): FileInfoBinder {
            return FileInfoBinderImpl(lifecycleOwner, previewModel)
        }
    }
}
