/*
 * Declares the header contract a preview page drives: bind a container, bind the page view, and
 * release when done. Its factory ties every page to the plain-file header implementation.
 */
package preview

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite

/**
 * 预览头部接口
 */
interface PreviewController {
    /**
     * Each create call returns a new NormalFilePreviewImpl.
     */
    companion object {
        /**
         * 创建普通文件的预览头部
         */
        fun create(lifecycleOwner: LifecycleOwner, previewModel: PreviewViewModel): PreviewController =
            NormalFilePreviewImpl(lifecycleOwner, previewModel)
    }

    /**
     * 绑定容器，用于显示文件相关的头部数据
     */
    fun bindContainer(container: PreviewFileInfoSuite)

    /**
     * 显示控制逻辑
     */
    fun bindView(view: View)

    /**
     * 释放控制逻辑，将 [PreviewViewModel] 中的观察者对象移除
     */
    fun release()
}
