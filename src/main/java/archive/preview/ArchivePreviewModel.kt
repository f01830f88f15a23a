/*
 * Drives an archive file's preview. putPreviewFile points the shared ValtaNiaViewModel's path
 * stack at the file's storage root, then on an IO coroutine either publishes a result at once or
 * starts a ValtaNiaTask through the nested ArchiveLoadCallback and suspends until that callback
 * reports an outcome. Outcomes are ArchivePreviewLoadResult codes: 0 after the cache is restored,
 * 1 when checkExistSimple passes, 2 for a message shown by the task, 3 when a password is needed
 * and 4 when the file is unsupported. They go into one LiveData, which observePreview fans out to
 * the registered callbacks.
 */
package archive.preview

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.browse.path.FilePathHelper
import app.browse.path.StorageRootPathHelper
import app.decompress.cache.ValtaNiaTask
import app.decompress.cache.PasswordDecompressObserver
import app.decompress.cache.PreviewCacheHelper
import app.filecheck.FileExistChecker
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.valtania.ui.ValtaNiaViewModel
import com.oplus.filemanager.preview.core.PreviewViewModel
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The callback also receives the view model, so the receiver can read the preview state that
 * initPreview set up before the result was posted.
 */
typealias ObserverCallback = (ArchivePreviewLoadResult, ValtaNiaViewModel) -> Unit

class ArchivePreviewModel : PreviewViewModel() {
    val viewModel = ValtaNiaViewModel()
    private val previewData = MutableLiveData<ArchivePreviewLoadResult>()
    /**
     * Keyed by the caller's callback so unobservePreview can find the wrapping Observer.
     * Registering the same callback twice replaces the map entry, but the first Observer stays
     * attached to previewData.
     */
    private val observers = LinkedHashMap<ObserverCallback, Observer<ArchivePreviewLoadResult>>()

    fun observePreview(lifecycleOwner: LifecycleOwner, callback: ObserverCallback) {
        // Replays the latest result synchronously. LiveData also hands its current value to a new
        // observer once the owner is active, so the callback can receive the same result a second
        // time.
        previewData.value?.let {
            callback(it, viewModel)
        }
        val observer = Observer<ArchivePreviewLoadResult> {
            callback(it, viewModel)
        }
        observers[callback] = observer
        previewData.observe(lifecycleOwner, observer)
    }

    /**
     * Removes the wrapper Observer, not the callback itself; an unknown callback is a no-op.
     */
    fun unobservePreview(callback: ObserverCallback) {
        observers[callback]?.let {
            previewData.removeObserver(it)
        }
        observers.remove(callback)
    }

    fun setPathHelp(pathHelp: FilePathHelper?) {
        viewModel.setPathStack(pathHelp)
    }

    fun putPreviewFile(act: BaseVMActivity?, previewFile: BaseFileBean) {
        // When the activity is gone, nothing is loaded and no result is ever posted, so observers
        // keep waiting.
        if (act == null || act.isFinishing || act.isDestroyed) {
            FileLogger.errorWithTag(
                TAG, "putPreviewFile: activity is null or not available, act=$act"
            )
            return
        }
        // With a null path the path stack is left as it was, but loading still goes ahead.
        previewFile.path?.let { path ->
            val pathHelp = StorageRootPathHelper(path)
            setPathHelp(pathHelp)
            val storageRootPath = com.velvatra.common.utils.FolderPackageUtil.findStorageRoot(path)
            if (storageRootPath != null) {
                pathHelp.updateRootPath(storageRootPath)
            }
        }
        loadFile(previewFile)
        // Work starts on IO for the file check; the steps that touch LiveData switch to Main.
        viewModelScope.launch(Dispatchers.IO) {
            loadArchivePreviewData(act, previewFile)
        }
    }

    private suspend fun loadArchivePreviewData(
        activity: BaseVMActivity, file: BaseFileBean
    ) {
        if (FileExistChecker.checkExistSimple(file)) {
            FileLogger.errorWithTag(TAG, "loadArchivePreviewData: isOzipFile")
            withContext(Dispatchers.Main) {
                // Result code 1: the archive is an ozip file
                previewData.value = ArchivePreviewLoadResult(1, file)
            }
            return
        }

        FileLogger.errorWithTag(TAG, "loadArchivePreviewData: startLoad")
        withContext(Dispatchers.Main) {
            // Bridges the callback API: the coroutine resumes when ArchiveLoadCallback calls
            // loadComplete with its first result.
            val loadResult = suspendCoroutine<ArchivePreviewLoadResult> {
                ArchiveLoadCallback(activity).startLoad(file, it::resume)
            }
            FileLogger.errorWithTag(TAG, "loadArchivePreviewData: loadResult=${loadResult.resultCode}")

            val path = file.path
            // initPreview runs before previewData is set, so observers of code 0 see an
            // initialized viewModel.
            if (path != null && loadResult.resultCode == 0) {
                viewModel.initPreview(activity,path,false)
            }
            previewData.value = loadResult
        }
    }

    /**
     * Turns the ValtaNiaTask's end states into ArchivePreviewLoadResult values. startLoad must run
     * first, because every handler reads its lateinit fields.
     */
    class ArchiveLoadCallback(private val activity: BaseVMActivity) : PasswordDecompressObserver(activity) {

        private lateinit var previewAction: ValtaNiaTask
        private lateinit var loadComplete: (ArchivePreviewLoadResult) -> Unit
        private lateinit var loadedPreviewFile: BaseFileBean
        fun startLoad(previewFile: BaseFileBean, onLoadComplete: (ArchivePreviewLoadResult) -> Unit) {
            loadedPreviewFile = previewFile
            loadComplete = onLoadComplete
            previewAction = ValtaNiaTask(activity, previewFile)
            previewAction.attachObserver(this)
        }

        fun onUserCancel() {
        }

        override fun onDialogResult(result: Boolean, data: Any?) {
            FileLogger.debugWithTag(TAG, "loadArchivePreviewData: onActionDone.result=$result")
            val cacheInfo = (data as? Pair<*, *>)?.second
            // For example, Pair(x, null) succeeds with a null cache, Pair(x, aMap) restores that
            // map, and Pair(x, "s") or a non-Pair value ends as unsupported.
            if (!result || data !is Pair<*, *> || cacheInfo != null && cacheInfo !is Map<*, *>) {
                onPreviewUnsupported()
            } else {
                val cache = cacheInfo as? Map<*, *>
                PreviewCacheHelper.restoreCache(cache)
                loadComplete(buildResult(0))
            }
        }

        /**
         * Returning true marks the code as handled here; any other code goes to the superclass.
         * -2000 posts no result.
         */
        override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
            // Map the task's error codes to the matching preview outcome
            when (result.first) {
                -2000 -> onUserCancel()
                3, 16 -> onRequirePassword()
                117, 118, 116, 114, 115 -> onPreviewUnsupported()

                else -> return super.handleCustomResult(context, result)
            }
            return true
        }

        private fun onRequirePassword() {
            FileLogger.errorWithTag(TAG, "loadArchivePreviewData: onRequirePassword")
            val password = activity.getString(FileManagerStringIds.preview_archive_encrypted)
            loadComplete(buildResult(3, password))
            // The result is reported before the task is cancelled.
            previewAction.cancel(true)
        }

        private fun onPreviewUnsupported() {
            FileLogger.errorWithTag(TAG, "loadArchivePreviewData: onPreviewUnsupported")
            loadComplete(buildResult(4, activity.getString(FileManagerStringIds.preview_file_unsupported)))
            previewAction.cancel(true)
        }

        /**
         * Leaves out a null message so that the result's own default for that argument applies.
         */
        private fun buildResult(
            @ArchivePreviewLoadResult.Result resultCode: Int, errorMessage: String? = null
        ): ArchivePreviewLoadResult {
            return if (errorMessage == null) ArchivePreviewLoadResult(resultCode, loadedPreviewFile)
            else ArchivePreviewLoadResult(resultCode, loadedPreviewFile, errorMessage)
        }

        override fun showErrorMessage(msg: String) {
            FileLogger.errorWithTag(TAG, "loadArchivePreviewData: onActionPreviewOverCount: $msg")
            // Code 2 carries the task's message text as its error message.
            loadComplete(buildResult(2, msg))
            previewAction.cancel(true)
        }
    }

    companion object {
        private const val TAG = "ArchivePreviewViewModel"
    }
}
