/*
 * Contract the fragment calls, bindContainer then release, plus a factory that always returns an
 * ImageFilePreviewImpl.
 */
package preview.image

import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.core.PreviewViewModel

interface ImagePreviewPresenter {
    fun bindContainer(containerManager: ImagePreviewHolder)
    fun release()

    companion object {
        fun create(
            lifecycleOwner: LifecycleOwner,
            previewModel: PreviewViewModel
        ): ImagePreviewPresenter =
            ImageFilePreviewImpl(lifecycleOwner, previewModel)
    }
}
