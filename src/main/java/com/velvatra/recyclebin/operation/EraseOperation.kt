/*
 * Permanently erases recycle-bin entries on a background task, taking either content URIs or file
 * beans as input. Callers register an input list through addUris or addFileItems before the task
 * runs. doInBackground expands that input to concrete paths, takes the URI branch first, looks up
 * the entry rows in one batch query, and passes each row to restoreRecycleEntry, which deletes the
 * file and queues the row in recycleDb. Once the branch returns or throws, queued row deletions
 * are flushed, labels for erased origin paths are removed, and a delete event is reported. The
 * instance observes the host activity's lifecycle from construction until onPostExecute calls
 * onDestroy.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.text.TextUtils
import androidx.activity.ComponentActivity
import app.activity.ActivityCallbacks
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.provider3.RecycleBinUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.recyclebin.operation.action.DoubleParamsDeleteAction
import com.velvatra.recyclebin.operation.action.QueryBatchAction
import com.oplus.tool.trackinglib.MediaType
import com.oplus.tool.trackinglib.OpType
import data.RecycleFileWrapper
import privacy.OpTracker
import privacy.TrackerRequest
import recycle.BaseDataRetriever
import java.io.File

class EraseOperation(activity: ComponentActivity, operationListener: BaseOperation.OperationListener?) :
    BaseOperation<Activity?>(activity, operationListener) {
    /**
     * Input list set by addUris; when it is non-null it takes precedence over fileItems in
     * expandPaths, doInBackground and countItems.
     */
    private var uris: ArrayList<Uri>? = null

    private var files: ArrayList<String>? = null

    private var items: ArrayList<BaseFileBean>? = null

    /**
     * Input list set by addFileItems; it is used only when uris is null.
     */
    private var fileItems: ArrayList<BaseFileBean>? = null

    /**
     * Concrete file paths built from the input by expandPaths; they also go into the deletion
     * tracking request.
     */
    private val expandedPaths = ArrayList<String>()

    /**
     * Origin paths of entries whose files restoreRecycleEntry deleted; they are handed to
     * ActivityCallbacks.removeItems once erasing ends.
     */
    private val originPaths = ArrayList<String?>()

    /**
     * Collects pairs of a row id and a recycle_path pattern for row deletion, and flushAll applies
     * whatever has been queued. The second value is null for a plain file and a pattern ending in
     * % for a directory.
     */
    private val recycleDb = DoubleParamsDeleteAction(
        mColumnName1 = "_id",
        mColumnName2 = "recycle_path"
    )

    /**
     * Lifecycle registration is posted to the main thread even when the operation is built
     * elsewhere; onDestroy removes the observer the same way.
     */
    init {
        activity.runOnUiThread { addLifecycleObserver(activity, this) }
    }

    private fun addLifecycleObserver(activity: ComponentActivity, operation: EraseOperation) {
        activity.lifecycle.addObserver(operation)
    }

    /**
     * Builds one delete request over all expanded paths, tagged as image media, and reports every
     * map the tracker derives from it as a file_operation statistics event.
     */
    private fun trackDeletion() {
        val tracker = OpTracker(MyApplication.context)
        Logger2.debugWithTag(TAG, "buriedPointForMedia")
        val request = TrackerRequest.Builder().withOpType(OpType.DELETE)
            .withOpTime(System.currentTimeMillis().toString())
            .withOpPath("erase").withFilePaths(expandedPaths)
            .withMediaType(MediaType.MEDIA_TYPE_IMAGE).build()
        val retLists = tracker.collectItemMaps(request)
        for (map in retLists) {
            StatisticsUtils.reportMapEvent(MyApplication.context, "file_operation", map)
        }
    }

    private fun removeLifecycleObserver(activity: Activity, operation: EraseOperation) {
        if (activity is ComponentActivity) {
            (activity as ComponentActivity).lifecycle.removeObserver(operation)
        }
    }

    /**
     * A directory contributes whatever FileUtils2.listFilePaths returns for it, and a plain file
     * is kept unless its name starts with a dot. The URI branch takes that name from uri.path and
     * the bean branch from displayName; beans with a null path are skipped. A null uri.path or
     * displayName makes checkNotNull throw IllegalStateException.
     */
    private fun expandPaths() {
        // Cleared first so that a repeated run does not append to the previous list.
        expandedPaths.clear()
        if (uris != null) {
            for (uri in uris!!) {
                val file = File(checkNotNull(uri.path))
                if (file.isDirectory) {
                    expandedPaths.addAll(FileUtils2.listFilePaths(file))
                } else if (!file.name.startsWith(".")) {
                    expandedPaths.add(checkNotNull(uri.path))
                }
            }
        } else if (fileItems != null) {
            for (item in fileItems!!) {
                val path = item.path ?: continue
                val file = File(path)
                if (file.isDirectory) {
                    expandedPaths.addAll(
                        FileUtils2.listFilePaths(file)
                    )
                } else if (!checkNotNull(item.displayName).startsWith(".")) {
                    expandedPaths.add(path)
                }
            }
        }
    }

    /**
     * Erasing produces no file lists.
     */
    override fun getFileLists(): FileLists? {
        return null
    }

    /**
     * Detaches the lifecycle observer once the result has been delivered.
     */
    override fun onPostExecute(result: OperationResult) {
        super.onPostExecute(result)
        onDestroy()
    }

    /**
     * Accepts a list only once: a second call, or a null list, returns false and leaves the stored
     * list unchanged. The entries are copied into a new list, so later changes to the caller's
     * list do not reach the task.
     */
    fun addFileItems(list: ArrayList<BaseFileBean>?): Boolean {
        if (fileItems != null) {
            Logger2.warnWithTag(TAG, "addFiles already add a task")
            return false
        }
        if (list != null) {
            fileItems = ArrayList<BaseFileBean>()
            fileItems!!.addAll(list)
            return true
        }
        return false
    }

    /**
     * Same one-shot rule as addFileItems, applied to content URIs.
     */
    fun addUris(list: ArrayList<Uri>?): Boolean {
        if (uris != null) {
            Logger2.warnWithTag(TAG, "addUris already add a task")
            return false
        }
        if (list != null) {
            uris = ArrayList<Uri>()
            uris!!.addAll(list)
            return true
        }
        return false
    }

    /**
     * Does nothing when no ActivityCallbacks implementation is injected.
     */
    fun deleteFileLabelsByPathList() {
        val activityCallback = Injector.injectFactory<ActivityCallbacks>()
        if (activityCallback != null) {
            activityCallback.removeItems(originPaths)
        }
    }

    /**
     * expandPaths and RecycleBinUtils.fillPathList run before the try block, so an exception from
     * them is not caught here.
     */
    override fun doInBackground(vararg params: Void?): OperationResult {
        expandPaths()
        RecycleBinUtils.fillPathList(expandedPaths, files, uris, fileItems)
        try {
            if (uris != null) {
                return eraseUris()
            } else if (fileItems != null) {
                return eraseFiles()
            } else {
                Logger2.warnWithTag(TAG, "doInBackground nothing to do")
            }
        } catch (e: Exception) {
            Logger2.warnWithTag(TAG, "doInBackground error: $e")
        } finally {
            recycleDb.flushAll()
            deleteFileLabelsByPathList()
            trackDeletion()
        }
        // Reached only on the empty branch or after an exception. Every counted item is then
        // reported as failed: 4 URIs give OperationResult(4, 4, -1), and no input gives (0, 0,
        // -1).
        val total = countItems()
        return OperationResult(total, total, -1)
    }

    /**
     * Works in two passes. First it keeps only RecycleFileWrapper items that have a non-empty
     * recycle path (or path, when recyclePath is null) starting with the VolumeEnvironment prefix
     * and a non-empty idText; every other item counts as one error. Then one batch query fetches
     * the rows for the kept ids, and each row goes through restoreRecycleEntry.
     */
    fun eraseFiles(): OperationResult {
        if (fileItems == null || fileItems!!.isEmpty()) {
            Logger2.warnWithTag(TAG, "eraseFiles file is null or empty")
            return OperationResult(0, 0, -1)
        }
        val total = fileItems!!.size
        // Used only as a required prefix of each recycle path; when it is empty, every item is
        // reported as failed.
        val internalPath = VolumeEnvironment.resolveExternalSdDir(MyApplication.context)
        if (TextUtils.isEmpty(internalPath)) {
            Logger2.warnWithTag(TAG, "eraseFiles  getInternalPath failed")
            return OperationResult(total, total, -1)
        }
        val queryAction = QueryBatchAction(
            mUri = RecycleStore.RecycleFiles.fileUri,
            columnName = "_id",
            mode = QueryBatchAction.Companion.defaultMode()
        )
        val recycleIds = ArrayList<String>()
        var error = 0
        for (item in fileItems!!) {
            if (item is RecycleFileWrapper) {
                val wrapper = item
                var recyclePath = wrapper.recyclePath
                if (recyclePath == null) {
                    recyclePath = wrapper.path
                }
                val recycleId = wrapper.idText
                if (recyclePath != null && !recyclePath.isEmpty()) {
                    if (!recyclePath.startsWith(checkNotNull(internalPath))) {
                        Logger2.warnWithTag(TAG, "eraseFiles external path")
                    } else {
                        if (recycleId != null && !recycleId.isEmpty()) {
                            queryAction.addId(recycleId)
                            recycleIds.add(recycleId)
                            // Skips the error increment at the end of the loop body, which every
                            // other path through the body reaches.
                            continue
                        }
                        Logger2.warnWithTag(TAG, "eraseFiles recycleId is null")
                    }
                } else {
                    Logger2.warnWithTag(TAG, "eraseFiles path is empty")
                }
            } else {
                Logger2.warnWithTag(TAG, "eraseFiles file is not recycle bin file")
            }
            error++
        }
        // resultMap is keyed by the id strings passed to addId. An id without a row yields null,
        // which restoreRecycleEntry rejects.
        queryAction.runQuery()
        val valuesMap = queryAction.resultMap
        val retriever = BaseDataRetriever.getInstance()
        var index = 0
        it@ for (recycleId in recycleIds) {
            val entry = valuesMap.get(recycleId)
            if (!restoreRecycleEntry(retriever, entry)) {
                error++
                index++
                Logger2.warnWithTag(
                    TAG,
                    "eraseFiles  index: $index failedCount: $error"
                )
                continue@it
            }
            // Progress is measured against all items, including the ones rejected in the first
            // pass. For example, a total of 4 with 3 kept ids that all succeed publishes 25, 50
            // and 75.
            index++
            publishProgress(((index / total.toFloat()) * 100).toInt())
        }
        recycleDb.flushAll()
        error += recycleIds.size - index
        // Example: 5 items, one of them not a RecycleFileWrapper and one whose file cannot be
        // deleted, give OperationResult(5, 2, -1).
        return OperationResult(total, error, if (error > 0) -1 else 0)
    }

    /**
     * Follows the same two passes as eraseFiles. It keeps only URIs that
     * RecycleStore.RecycleFiles.isInternalVolume accepts and that ContentUris.parseId parses
     * without throwing. Here the batch query is built without mUri.
     */
    fun eraseUris(): OperationResult {
        if (uris == null || uris!!.isEmpty()) {
            Logger2.warnWithTag(TAG, "eraseUris file is null or empty")
            return OperationResult(0, 0, -1)
        }
        val total = uris!!.size
        val queryAction = QueryBatchAction(
            columnName = "_id",
            mode = QueryBatchAction.Companion.defaultMode()
        )
        val validRecycleIds = ArrayList<String>()
        for (uri in uris!!) {
            if (!RecycleStore.RecycleFiles.isInternalVolume(uri)) {
                Logger2.warnWithTag(TAG, "deleteRecyleWithUri  parseId uri failed:")
                continue
            }
            var recycleId: Long
            try {
                recycleId = ContentUris.parseId(uri)
            } catch (e: Exception) {
                Logger2.warnWithTag(TAG, "deleteRecyleWithUri  parseId uri failed:")
                // -2 marks a parse exception. ContentUris.parseId itself returns -1 for a URI with
                // no last segment, so such a URI is still queued.
                recycleId = -2
            }
            if (recycleId == -2L) {
                continue
            }
            queryAction.addId(recycleId.toString())
            validRecycleIds.add(recycleId.toString())
        }
        queryAction.runQuery()
        val valuesMap = queryAction.resultMap
        // Starts by counting every URI that was rejected or unparsable; ids absent from the
        // table are counted in the loop below.
        var error = total - validRecycleIds.size
        val retriever = BaseDataRetriever.getInstance()
        var index = 0
        it@ for (recycleId in validRecycleIds) {
            val entry = valuesMap.get(recycleId)
            if (!restoreRecycleEntry(retriever, entry)) {
                error++
                index++
                Logger2.warnWithTag(
                    TAG,
                    "eraseUris  index: $index failedCount: $error"
                )
                continue@it
            }
            index++
            publishProgress(((index / total.toFloat()) * 100).toInt())
        }
        recycleDb.flushAll()
        error += validRecycleIds.size - index
        // Example: 3 URIs, one rejected by isInternalVolume and one whose id has no row, give
        // OperationResult(3, 2, -1).
        return OperationResult(total, error, if (error > 0) -1 else 0)
    }

    /**
     * Observer removal is posted to the main thread like the registration; when the activity is
     * already gone, only super.onDestroy runs.
     */
    override fun onDestroy() {
        val context = activityRef.get()
        if (context != null) {
            context.runOnUiThread { removeLifecycleObserver(context, this) }
        }
        super.onDestroy()
    }

    /**
     * Deletes one bin entry's file from the disk, then queues deletion of its row and records its
     * origin path. Returns false when values or retriever is null, when the recycle path is not a
     * bin entry, when the file stays, or on any exception.
     */
    fun restoreRecycleEntry(
        retriever: BaseDataRetriever?,
        values: ContentValues?
    ): Boolean {
        try {
            checkNotNull(values)
            val recyclePath = values.getAsString("recycle_path")
            val originPath = values.getAsString("origin_path")
            if (retriever!!.isValidRecycleFile(recyclePath)) {
                // The row's _id becomes the first delete parameter.
                val path = values.getAsString("_id")
                // Read before the deletion, because a deleted path no longer reports itself as a
                // directory.
                val isDirectory = File(recyclePath).isDirectory
                // A file that cannot be removed keeps its row
                if (!retriever.deleteRecycleFile(recyclePath)) return false
                // A directory also drops the rows of everything below it
                if (isDirectory) {
                    recycleDb.addParams(path, (recyclePath + File.separator + "%"))
                } else {
                    recycleDb.addParams(path, null)
                }
                val rDate = values.getAsLong("recycle_date")
                originPaths.add(originPath)
                BaseOperation.recordDuration(3, checkNotNull(rDate))
                return true
            }
        } catch (e: Exception) {
            Logger2.warnWithTag(TAG, "internalRestore error: $e")
        }
        return false
    }

    /**
     * Returns the size of the first non-null list in the order uris, files, items, fileItems, or 0
     * when all of them are null.
     */
    fun countItems(): Int {
        var total = 0
        if (uris != null) {
            total = uris!!.size
        } else if (files != null) {
            total = files!!.size
        } else if (items != null) {
            total = items!!.size
        } else if (fileItems != null) {
            total = fileItems!!.size
        }
        return total
    }

    companion object {
        private const val TAG = "EraseOperation"
    }
}
