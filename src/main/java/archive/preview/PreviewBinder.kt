/*
 * Describes the binding that an archive preview view provides: a container manager callback, an
 * optional operations bar and a release step. The factory always builds an ArchiveFilePreview.
 */
package archive.preview

import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.widget.PreviewOperationsBar

interface PreviewBinder {

    fun setCallback(containerManager: ArchiveContainerManager)

    fun attachOperationsBar(operationsBar: PreviewOperationsBar?)

    fun release()

    companion object PreviewBinderFactory {
        fun createBinder(lifecycleOwner: LifecycleOwner, previewModel: ArchivePreviewModel): PreviewBinder {
            return ArchiveFilePreview(lifecycleOwner, previewModel)
        }
    }
}
