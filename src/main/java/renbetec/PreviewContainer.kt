/*
 * Contract for a preview that is attached to a DragStateDefaults manager and later released.
 */
package renbetec

import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.core.PreviewViewModel

/**
 * 预览容器接口
 */
interface PreviewContainer {

    /** 绑定容器 */
    fun attachContainer(containerManager: DragStateDefaults)

    /** 释放容器 */
    fun release()

    companion object {
        /** 创建本类对象 */
        fun create(lifecycleOwner: LifecycleOwner, previewModel: PreviewViewModel): PreviewContainer {
            // The factory always builds a DocFilePreviewImpl.
            return DocFilePreviewImpl(lifecycleOwner, previewModel)
        }
    }

}
