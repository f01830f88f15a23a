/*
 * Shows archive preview results from ArchivePreviewModel in an ArchiveContainerManager and updates
 * the operations bar to match. setCallback stores the container, puts the current file into the
 * info view, asks the loading scheduler to show loading, then observes the model. Each result is
 * wrapped in PreviewData and passed to the scheduler's dismissLoading; the scheduler later calls
 * onHideLoading, which renders the result through handlePreviewData. release stops observing with
 * the same listener, resets the scheduler and drops the container. The operations bar should be
 * attached before setCallback so that it is present when results are rendered.
 */
package archive.preview

import androidx.lifecycle.LifecycleOwner
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.valtania.ui.ValtaNiaViewModel
import com.oplus.filemanager.preview.core.PreviewLoadingScheduler
import com.oplus.filemanager.preview.widget.PreviewOperationsBar

class ArchiveFilePreview(
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: ArchivePreviewModel,
) : PreviewBinder {

    /**
     * Bundles the result and its model so the scheduler can carry them as one value through to
     * onHideLoading.
     */
    private data class PreviewData(
        val loadResult: ArchivePreviewLoadResult,
        val compressModel: ValtaNiaViewModel
    )

    private inner class ArchivePreviewCallback : PreviewLoadingScheduler() {

        override fun getSchedulerName() = TAG5

        override fun getLoadStartTime(): Long? {
            // Null when no container is bound, either before setCallback or after release.
            return containerManager?.getLoadTime()
        }

        override fun onHideLoading(result: Any?) {
            // Any value that is not PreviewData, including null, is ignored.
            val loaded = result as? PreviewData ?: return
            handlePreviewData(loaded.loadResult, loaded.compressModel)
        }

        override fun onShowLoading() {
            containerManager?.showAsLoading()
        }
    }

    private var containerManager: ArchiveContainerManager? = null
    private var operationsBar: PreviewOperationsBar? = null

    private val callbacks: ArchivePreviewCallback = ArchivePreviewCallback()

    // Observer for load results, created once so the same instance can be removed on release.
    private val listenerLazy = lazy {
        { result: ArchivePreviewLoadResult, model: ValtaNiaViewModel ->
            onLaunchedPreviewData(result, model)
        }
    }

    override fun attachOperationsBar(bar: PreviewOperationsBar?) {
        this.operationsBar = bar
    }

    override fun setCallback(containerManager: ArchiveContainerManager) {
        this.containerManager = containerManager
        val fileBean = previewModel.currentFile
        if (fileBean != null) {
            containerManager.infoView.let {
                it.bindFile(fileBean)
                it.setMessage(null)
            }
        }
        // Loading is requested before observing, so the loading state comes before any result
        // delivered to the listener.
        callbacks.requireShowLoading()
        previewModel.observePreview(lifecycleOwner, getListener())
    }

    private fun getListener() = listenerLazy.value

    private fun onLaunchedPreviewData(
        result: ArchivePreviewLoadResult,
        model: ValtaNiaViewModel
    ) {
        val loaded = PreviewData(result, model)
        // Results are not rendered here; the scheduler decides when to end loading and then calls
        // onHideLoading.
        callbacks.dismissLoading(loaded)
    }

    private fun handlePreviewData(
        result: ArchivePreviewLoadResult,
        model: ValtaNiaViewModel
    ) {
        FileLogger.debugWithTag(TAG5, "handlePreviewData: resultCode=${result.resultCode}")
        // Code 0 shows the archive card and hides the info view; every other code shows the file
        // and its error message in the info view instead.
        if (result.resultCode == 0) {
            containerManager?.previewCardUi?.let {
                it.bindArchiveFile(result.previewFile)
                it.bindViewModel(model)
            }
            containerManager?.showAsFileContainer(false)
        } else {
            containerManager?.infoView?.let {
                it.bindFile(result.previewFile)
                it.setMessage(result.errorMessage)
            }
            containerManager?.showAsFileContainer(true)
        }

        // Only code 1 uses the install text; every other code, 0 included, uses the unzip text.
        if (result.resultCode == 1) {
            operationsBar?.setOpenButtonText(FileManagerStringIds.install_string)
        } else {
            operationsBar?.setOpenButtonText(FileManagerStringIds.unzip)
        }

        containerManager?.setFileBean(result.previewFile)
    }

    override fun release() {
        previewModel.unobservePreview(getListener())
        callbacks.reset()
        // After this, the nullable calls in the callbacks do nothing if a late result arrives.
        containerManager = null
    }

    companion object ArchiveFilePreviewCompanion {
        private const val TAG5 = "ArchiveFilePreviewImpl"
    }
}
