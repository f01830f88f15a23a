/*
 * Deletes one batch of files, given as paths or as file beans, on a background task and reports
 * percentage progress to the screen. A caller sets the input once through addPaths or
 * addFileBeans; onPreExecute then creates a FileDeleteHelper and starts a 150 ms polling loop on
 * DeleteHandler. doInBackground gathers item names for the activity callbacks, expands folders for
 * the tracking report, and then runs deleteFiles. deleteFiles deletes each item, queues its path
 * in a UriBatchAction, flushes the queue at the end and returns counts plus a status code.
 * totalSize and progressTracker are shared between the worker and the polling loop, and
 * onPostExecute ends the loop through onDestroy.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import app.provider3.RecycleBinUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileDeleteHelper
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTraceUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.tool.trackinglib.OpType
import data.PathFileWrapper
import org.koin.core.component.inject
import privacy.OpTracker
import privacy.TrackerRequest
import recycle.BaseDataRetriever
import java.io.File

class DeleteOperation(
    activity: ComponentActivity,
    listener: BaseOperation.OperationListener?,
    useContentResolver: Boolean
) : BaseOperation<Activity>(activity, listener) {

    companion object {
        private const val TAG = "DeleteOperation"
        private const val MSG_PROGRESS = 0

        /**
         * Held in the companion, so the two storage paths are shared by every instance;
         * doInBackground fills them on first use.
         */
        private var colorOsPath: String? = null
        private var hiddenColorOsPath: String? = null

        private fun addLifecycleObserver(activity: ComponentActivity, operation: DeleteOperation) {
            activity.lifecycle.addObserver(operation)
        }

        private fun removeLifecycleObserver(activity: Activity, operation: DeleteOperation) {
            val componentActivity = activity as? ComponentActivity
            componentActivity?.lifecycle?.removeObserver(operation)
        }
    }

    /**
     * Each list can be set only once. When both paths and fileBeans are set, doInBackground
     * deletes the paths.
     */
    private var paths: ArrayList<String>? = null
    private var fileBeans: ArrayList<BaseFileBean>? = null
    private var uris: ArrayList<Uri>? = null
    /**
     * Sum of the sizes of all items passed to deleteFiles. It is the denominator for the progress
     * percent and is never reset.
     */
    private var totalSize: Long = 0
    /**
     * Filled by RecycleBinUtils.fillPathList and handed to ActivityCallbacks.removeItems before
     * deletion starts.
     */
    private val removedItems = ArrayList<String>()
    /**
     * Only the file paths sent in the tracking report, with folders replaced by the files inside
     * them.
     */
    private val expandedPaths = ArrayList<String>()
    private var progressHandler: DeleteHandler? = null
    private var progressTracker: FileDeleteHelper? = null
    private val deleter: UriBatchAction

    init {
        // Lifecycle observers are registered on the main thread, so the call is posted to it.
        activity.runOnUiThread { addLifecycleObserver(activity, this) }
        // The third constructor argument picks the batch action: DeleteAction on the external
        // MediaStore files table, keyed by the _data column, or MediaScanAction.
        deleter = if (useContentResolver) {
            val contentResolver = MyApplication.getContext().contentResolver
            val filesUri = MediaStore.Files.getContentUri("external")
                .buildUpon()
                .appendQueryParameter("deletedata", "false")
                .build()
            DeleteAction(contentResolver, filesUri, "_data")
        } else {
            MediaScanAction()
        }
        progressHandler = DeleteHandler(activity, this)
    }

    override fun getFileLists(): FileLists? {
        return null
    }

    /**
     * Returns false when a path list was already accepted or the argument is null. Otherwise it
     * keeps a copy, so later changes by the caller do not reach the task.
     */
    fun addPaths(paths: ArrayList<String>?): Boolean {
        if (this.paths != null) {
            FileLogger.warnWithTag(TAG, "addPaths already add a task")
            return false
        }
        if (paths == null) {
            return false
        }
        this.paths = ArrayList(paths)
        return true
    }

    fun addFileBeans(set: ArrayList<BaseFileBean>?): Boolean {
        if (fileBeans != null) {
            FileLogger.warnWithTag(TAG, "addFileBeans already add a task")
            return false
        }
        if (set == null) {
            return false
        }
        fileBeans = ArrayList(set)
        return true
    }

    /**
     * Always refuses, so uris stays null in the code shown.
     */
    fun addUris(uris: ArrayList<Uri>?): Boolean {
        FileLogger.warnWithTag(TAG, "addUris not support")
        return false
    }

    /**
     * Clearing the handler reference stops further progress polls. The observer is removed on the
     * UI thread, as it was added there.
     */
    override fun onDestroy() {
        progressHandler?.clearReference()
        progressHandler = null
        val activity = activityRef.get()
        activity?.runOnUiThread { removeLifecycleObserver(activity, this) }
        super.onDestroy()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        progressTracker = FileDeleteHelper()
        // The first progress poll runs 150 ms after start; handleProgressMessage schedules each
        // later one.
        progressHandler?.sendEmptyMessageDelayed(MSG_PROGRESS, 150L)
    }

    /**
     * Any exception, or having neither input list, gives a result with failedCount 0 and status
     * -1.
     */
    override fun doInBackground(vararg params: Void?): OperationResult {
        StatisticsUtils.reportEvent(MyApplication.getContext(), "delete_action")

        if (colorOsPath == null) {
            colorOsPath = Environment.getExternalStorageDirectory().absolutePath + "/ColorOS"
        }
        if (hiddenColorOsPath == null) {
            hiddenColorOsPath = Environment.getExternalStorageDirectory().absolutePath + "/.ColorOS"
        }
        try {
            RecycleBinUtils.fillPathList(removedItems, paths, uris, fileBeans)
            expandPaths()

            // The delegate is resolved lazily, so reading it inside runCatching is what catches a
            // failed injection. A failure is logged, and deletion goes on without callbacks.
            val callbacks = runCatching {
                val injected: ActivityCallbacks by LazyResolver.inject()
                injected
            }
            val exception = callbacks.exceptionOrNull()
            if (exception != null) {
                FileLogger.errorWithTag("Injector", "inject has error:" + exception.message)
            }
            val activityCallbacks = callbacks.getOrNull()

            when {
                paths != null -> {
                    activityCallbacks?.removeItems(removedItems)
                    reportBuriedPoint()
                    return deletePaths(paths!!)
                }
                fileBeans != null -> {
                    activityCallbacks?.removeItems(removedItems)
                    reportBuriedPoint()
                    return deleteFiles(fileBeans!!)
                }
                else -> {
                    FileLogger.warnWithTag(TAG, "doInBackground invalid parameters")
                }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "doInBackground failed $e")
        }
        return OperationResult(getTotalCount(), 0, -1)
    }

    /**
     * uris is checked first, then paths, then fileBeans, so the count matches the list that was
     * set.
     */
    fun getTotalCount(): Int {
        return when {
            uris != null -> uris?.size ?: 0
            paths != null -> paths?.size ?: 0
            fileBeans != null -> fileBeans?.size ?: 0
            else -> 0
        }
    }

    private fun reportBuriedPoint() {
        val tracker = OpTracker(MyApplication.getContext())
        val operationPath = activityRef.get()?.let { activity ->
            (activity as? ComponentActivity)?.javaClass!!.name
        } ?: "default"
        FileLogger.debugWithTag(TAG, "buriedPointForMedia")
        val trackerRequest =
            TrackerRequest.Builder().withOpType(OpType.DELETE).withOpTime(System.currentTimeMillis().toString())
                .withOpPath(operationPath).withFilePaths(expandedPaths).build()
        // Each map from the tracker is sent as its own "file_operation" event.
        tracker.collectItemMaps(trackerRequest).forEach { event ->
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), "file_operation", event)
        }
    }

    /**
     * Folders add every file path listed under them. Single files are skipped when their name
     * starts with a dot; for beans the name is taken from displayName. Beans with a null path are
     * skipped.
     */
    private fun expandPaths() {
        expandedPaths.clear()
        if (paths != null) {
            paths?.forEach { path ->
                val file = File(path)
                if (file.isDirectory) {
                    expandedPaths.addAll(FileUtils2.listFilePaths(file))
                } else if (!file.name.startsWith(".")) {
                    expandedPaths.add(file.absolutePath)
                }
            }
        } else {
            fileBeans?.forEach { bean ->
                bean.path?.let { path ->
                    val file = File(path)
                    if (file.isDirectory) {
                        expandedPaths.addAll(FileUtils2.listFilePaths(file))
                    } else if (!bean.displayName!!.startsWith(".")) {
                        expandedPaths.add(path)
                    }
                }
            }
        }
    }

    /**
     * Wraps each path in PathFileWrapper so both inputs share deleteFiles.
     */
    fun deletePaths(pathList: ArrayList<String>): OperationResult {
        val fileList = ArrayList<BaseFileBean>()
        pathList.forEach { path ->
            fileList.add(PathFileWrapper(path))
        }
        return deleteFiles(fileList)
    }

    /**
     * Status is 0 when every item succeeds. It is -3 when a failed delete lay under a recycle
     * path, which wins over other failures. It is -6 when items failed and the first item's DFM
     * root is missing. Otherwise it stays -1.
     */
    fun deleteFiles(files: ArrayList<BaseFileBean>): OperationResult {
        var index = -1
        var statusCode = -1
        var failedCount = 0
        var processedCount = 0
        var isMarkDeleteGlobal = false

        files.forEach { item ->
            totalSize += JavaFileHelper.computeFileSize(item)
        }
        val total = files.size

        // The lambda always returns false, so any never stops early and every item is visited.
        files.any { item ->
            val path = item.path
            // Items with a null or empty path, or with view type 101 or 103, are not deleted and
            // are counted as failed below.
            val isDeleteLocal = if (path != null && path.isNotEmpty() && item.fileWrapperViewType != 101
                && item.fileWrapperViewType != 103
            ) {
                // hasDir turns true once any selected item is reached and is never turned back to
                // false here.
                if (!deleter.hasDir && item.isSelected) {
                    deleter.hasDir = true
                }

                var success = false
                val localType = item.localType
                var isMarkDeleteLocal = false

                // The ColorOS folder is renamed to its hidden name and deleted there, but the
                // original path is queued. If the rename fails, the folder is deleted under its
                // own name.
                if (path == colorOsPath && hiddenColorOsPath != null) {
                    // The ColorOS folder is moved to its hidden name before it is deleted
                    val newWrapper = PathFileWrapper(hiddenColorOsPath!!)
                    if (JavaFileHelper.renameFile(item, hiddenColorOsPath!!)) {
                        val tracker = progressTracker
                        // With no tracker the item counts as deleted without a delete call.
                        if (tracker == null || tracker.deleteFile(newWrapper)) {
                            success = true
                            FileTraceUtil.getInstance().traceAction("mark_delete", localType, path)
                            deleter.add(path)
                            processedCount++
                        }
                    } else {
                        val tracker = progressTracker
                        if (tracker == null || tracker.deleteFile(item)) {
                            deleter.add(path)
                            success = true
                            processedCount++
                        }
                    }
                } else {
                    val tracker = progressTracker
                    // A failed delete is not counted in processedCount; the formula below counts
                    // it as failed.
                    if (tracker != null && !tracker.deleteFile(item)) {
                        if (BaseDataRetriever.isRecyclePath(path) || BaseDataRetriever.isRecycleRootPath(path)) {
                            statusCode = -3
                        }
                    } else {
                        // Items of localType 4 make traceAtThisMoment run once after the loop.
                        isMarkDeleteLocal = localType == 4
                        isMarkDeleteGlobal = isMarkDeleteGlobal || isMarkDeleteLocal
                        success = true
                        FileTraceUtil.getInstance().traceAction("mark_delete", localType, path)
                        deleter.add(path)
                        processedCount++
                    }
                }
                success
            } else {
                false
            }

            if (!isDeleteLocal) {
                processedCount++
                failedCount++
            }
            false
        }
        // Paths are only queued inside the loop; flush hands the whole batch over at once.
        deleter.flush()
        if (isMarkDeleteGlobal) {
            FileTraceUtil.getInstance().traceAtThisMoment()
        }
        // Example: 5 items, of which 1 is skipped, 3 are deleted and 1 delete fails.
        // processedCount is 4 and failedCount is 1, so 1 + (5 - 4) = 2 failed.
        val finalFailedCount = (failedCount + (total - processedCount))
        when {
            statusCode == -3 -> {
                index = statusCode
            }

            finalFailedCount > 0 -> {
                if (files.isNotEmpty() && StorageUtils.isDfmRootMissing(files[0].path)) {
                    index = -6
                }
            }

            else -> {
                index = 0
            }
        }

        FileLogger.warnWithTag(
            TAG,
            "deleteFiles totalSize: $total, failedCount: $finalFailedCount, index: $processedCount, statusCode: $statusCode status $index"
        )
        return OperationResult(total, finalFailedCount, index)
    }

    /**
     * If deletedBytes exceeds totalSize, 100 is sent. The next poll is queued only while the
     * activity is neither finishing nor destroyed.
     */
    fun handleProgressMessage(msg: Message, activity: Activity) {
        if (msg.what == MSG_PROGRESS) {
            val deletedBytes = progressTracker?.deletedBytes ?: 0L
            publishProgress(if (deletedBytes > totalSize) 100 else calculatePercent(totalSize, deletedBytes))

            if (!activity.isFinishing && !activity.isDestroyed) {
                progressHandler?.sendEmptyMessageDelayed(MSG_PROGRESS, 150L)
            }
        }
    }

    /**
     * Integer percent. For example, size 400 and data 150 give 15000 / 400 = 37; size 0 or
     * negative data gives 0.
     */
    fun calculatePercent(size: Long, data: Long): Int {
        var percent = 0L
        if (size > 0 && data >= 0) {
            percent = data * 100 / size
        }
        return percent.toInt()
    }

    /**
     * Calling onDestroy here stops the polling loop and detaches the lifecycle observer once the
     * result is delivered.
     */
    override fun onPostExecute(result: OperationResult) {
        super.onPostExecute(result)
        FileLogger.debugWithTag(TAG, "onPostExecute " + fileBeans?.size)
        onDestroy()
    }
}
