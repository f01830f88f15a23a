/*
 * Keeps a file selection and publishes it as up to three preview items plus a size-and-type
 * summary. updateSelectedFiles replaces the selection, fills selectedItems at once, clears the
 * summary and starts a new SelectionFilesScanner. The scanner walks every selected path on the IO
 * dispatcher, counting bytes and per-type file counts. It posts copies of those totals to the
 * summary LiveData on the main thread, and any earlier scanner is stopped first.
 */
package app.preview.header

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.selection.SelectionFilesStat
import app.selection.SelectionItem
import com.velvatra.common.utils.FileLogger
import filepreview.FileTypeChecker
import filepreview.getFileType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectionHeapUpViewModel : ViewModel() {
    val selectedItems = MutableLiveData<List<SelectionItem>>()
    private val summary = MutableLiveData<SelectionFilesStat?>()
    var scanner: SelectionFilesScanner? = null

    private val selection = mutableListOf<BaseFileBean>()

    /**
     * Compares paths position by position, so the same files in a different order count as a
     * change.
     */
    private fun isSameSelection(newList: List<BaseFileBean>): Boolean {
        if (newList.size != selection.size) return false
        return selection.withIndex().all { (index, s) -> newList.getOrNull(index)?.let { s.path == it.path } ?: true }
    }

    fun observeSelectedItems(lifecycleOwner: LifecycleOwner, observer: Observer<List<SelectionItem>>) {
        // Hands the current value to the observer right away, before it is registered.
        selectedItems.value?.let { observer.onChanged(it) }
        selectedItems.observe(lifecycleOwner, observer)
    }

    fun observeSummary(lifecycleOwner: LifecycleOwner, observer: Observer<SelectionFilesStat?>) {
        // Delivers the current summary even when it is null, so the observer can clear a stale
        // display.
        observer.onChanged(summary.value)
        summary.observe(lifecycleOwner, observer)
    }

    fun removeSelectedObserver(observer: Observer<List<SelectionItem>>) {
        selectedItems.removeObserver(observer)
    }

    fun removeSummaryObserver(observer: Observer<SelectionFilesStat?>) {
        summary.removeObserver(observer)
    }

    fun stopScanner() {
        scanner?.stop()
    }

    fun updateSelectedFiles(context: Context, newSelection: List<BaseFileBean>) {
        FileLogger.debugWithTag(TAG, "updateSelectedFiles: size=${newSelection.size}")
        // A repeated call with the same paths keeps the running scanner and its partial summary.
        if (isSameSelection(newSelection)) {
            FileLogger.errorWithTag(TAG, "updateSelectedFiles: ignore since no selection changes")
            return
        }
        selection.clear()
        selection.addAll(newSelection)
        if (newSelection.isEmpty()) {
            scanner?.stop()
            selectedItems.value = emptyList()
            summary.value = null
            return
        }

        // Only beans with a non-empty path become icons; the first three give SelectionItem values
        // 3, 2 and 1.
        val icons = newSelection.mapNotNull { it.takeIf { !it.path.isNullOrEmpty() } }
            .take(3)
        selectedItems.value = icons.mapIndexed { position, fileBean -> SelectionItem(fileBean, 3 - position) }
        // Cleared before the new scan so totals from the previous selection are never shown with
        // the new icons.
        summary.value = null

        scanner?.stop()
        scanner = SelectionFilesScanner(context, newSelection).apply { start() }
    }

    inner class SelectionFilesScanner(initContext: Context, selection: Collection<BaseFileBean>) {
        private val appContext = initContext.applicationContext
        /**
         * Copied so later changes to the caller's collection do not affect a running scan.
         */
        private val files: List<BaseFileBean> = selection.toList()
        private var scanJob: Job? = null
        @Volatile private var cancelled = false
        /**
         * Counts the selected beans, not the files found inside directories.
         */
        private val fileCount = files.size
        private var totalBytes = 0L
        /**
         * Keys are the type codes chosen in countFile; values are how many scanned entries
         * matched.
         */
        private val typesCountMap = mutableMapOf<Int, Int>()
        private var tickCount = 0
        private var canEmit = true

        fun isCancelled(scope: CoroutineScope): Boolean {
            return cancelled || !scope.isActive
        }

        private fun countType(type: Int) {
            typesCountMap[type] = (typesCountMap[type] ?: 0) + 1
        }

        // Publishes the summary every 16 files until the first emit, then every 128 files.
        private suspend fun throttleEmit() {
            // With canEmit true, calls 1 to 16 raise tickCount to 16 and the 17th call resets it
            // and emits.
            val interval = if (canEmit) (1 shl 4) else (1 shl 7)
            if (tickCount < interval) {
                tickCount++
                return
            }
            tickCount = 0
            emitSummary()
        }

        private suspend fun emitSummary() {
            // After the first emit the interval switches to the longer one.
            canEmit = false
            // toMap takes a copy, because the IO coroutine keeps changing typesCountMap after this
            // point.
            val snapshot = SelectionFilesStat(totalBytes, fileCount, typesCountMap.toMap())
            // LiveData.value may only be set on the main thread.
            withContext(Dispatchers.Main) {
                summary.value = snapshot
            }
        }

        private suspend fun scanDirectory(scope: CoroutineScope, dir: File) {
            val isDir = countFile(dir)
            throttleEmit()
            if (!isDir) return
            // listFiles returns null for unreadable entries, which are then skipped. Cancellation
            // is checked before each child.
            dir.listFiles()?.takeIf { it.isNotEmpty() }?.forEach { file ->
                if (isCancelled(scope)) return
                scanDirectory(scope, file)
            }
        }

        private suspend fun scanFiles(scope: CoroutineScope) {
            // Remote beans add their reported size up front; local files add their length during
            // the walk.
            this.files.forEach { if (it is RemoteFileBean) totalBytes += it.size }
            val paths = this.files
                .mapNotNull { it.path }
                .filter { it.isNotEmpty() }
            // With no usable paths nothing is emitted and the summary stays null.
            if (paths.isEmpty()) return
            for (path in paths) {
                if (isCancelled(scope)) return
                scanDirectory(scope, File(path))
            }
            // Emits whatever was counted since the last throttled emit.
            if (tickCount > 0) emitSummary()
        }

        fun start() {
            if (fileCount < 1) return
            // A scanner runs at most once; a new selection creates a new scanner instead of
            // restarting this one.
            if (scanJob != null) return
            FileLogger.debugWithTag(TAG, "SelectionFilesScanner.start: ${this.hashCode()}")
            // Runs in viewModelScope, so the scan is also cancelled when the ViewModel is cleared.
            scanJob = viewModelScope.launch(Dispatchers.IO) { scanFiles(this) }
        }

        // Counts the file under its type key; returns true for a directory.
        private fun countFile(file: File): Boolean {
            if (file.isDirectory) {
                countType(1)
                return true
            }
            val fileType = file.getFileType(appContext)
            // Checks run in this order and the first match decides the key.
            when {
                FileTypeChecker.isApkType(fileType) -> countType(6)
                FileTypeChecker.isArchiveType(fileType) -> countType(7)
                FileTypeChecker.isAudioType(fileType) -> countType(4)
                FileTypeChecker.isImageType(fileType) -> countType(2)
                FileTypeChecker.isVideoType(fileType) -> countType(3)
                FileTypeChecker.isDocType(fileType) -> countType(5)
                else -> countType(0)
            }
            totalBytes += file.length()
            return false
        }

        fun stop() {
            if (scanJob == null) return
            // The volatile flag lets the IO loop see the stop even between suspension points.
            if (cancelled) return
            FileLogger.debugWithTag(TAG, "SelectionFilesScanner.stop: ${this.hashCode()}")
            cancelled = true
            scanJob?.cancel()
        }
    }

    companion object {
        private const val TAG = "SelectionHeapUpViewModel"
    }
}
