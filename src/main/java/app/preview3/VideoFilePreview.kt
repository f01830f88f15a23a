/*
 * A video preview contract that can be bound to a layout provider and later released. The
 * companion builds the VideoFilePreviewImpl implementation from a Context, a LifecycleOwner and a
 * PreviewVideoViewModel.
 */
package app.preview3

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.video.PreviewVideoViewModel
import com.oplus.filemanager.preview.video.VideoFilePreviewImpl

interface VideoFilePreview {
    fun attachView(layout: PreviewVideoProvider)
    fun release()

    companion object Factory {

        // Each call returns a new instance; the caller must attachView before use and release when
        // done.
        fun create(
            context: Context,
            lifecycleOwner: LifecycleOwner,
            previewModel: PreviewVideoViewModel,
        ): VideoFilePreview {
            return VideoFilePreviewImpl(context, lifecycleOwner, previewModel)
        }
    }
}
