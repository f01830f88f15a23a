/*
 * Restores recycle-bin entries to their original locations as a background operation and reports
 * the outcome as total, failed and status counts. Work comes in through addFiles or a URI list.
 * doInBackground tries the URI path first, then the bean path, and both collect ids, fetch their
 * database rows in one batch query and restore each row in turn through internalRestore. Each
 * success queues its id for deletion from the recycle database and its path for a media scan in
 * the DeleteBatch buffer, which is flushed after the loop and again in doInBackground's finally
 * block. The operation observes the activity lifecycle from construction until onPostExecute
 * reports parent folders and calls onDestroy.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import androidx.activity.ComponentActivity
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import app.compat2.MediaScanHelper
import app.fileaction2.WaitMediaScanListener
import app.fileops.FileOperations
import app.provider3.RecycleDbUtils
import batch.DualBatchBuffer
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.recyclebin.operation.action.QueryBatchAction
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import data.RecycleFileWrapper
import recycle.BaseDataRetriever
import java.io.File

class RestoreOperation(activity: ComponentActivity, listener: BaseOperation.OperationListener) :
    BaseOperation<Activity?>(activity, listener) {
    private val fileServiceAction by lazy { LazyResolver.injectFactory<FileOperations>() }
    private var mFileBeans: ArrayList<BaseFileBean>? = null
    private var mUris: ArrayList<Uri?>? = null
    private var mItems: ArrayList<Any>? = null
    /**
     * A set, so several files restored into the same folder give one entry.
     */
    private val mParentPaths = HashSet<String>()
    /**
     * Original paths of successful restores, in restore order, handed to ActivityCallbacks when
     * doInBackground ends.
     */
    private val mRestoredPaths = ArrayList<String>()
    /**
     * Pairs each restored recycle id with its origin path: ids go to the delete batch, paths to
     * the media scan batch.
     */
    private val mParams: DeleteBatch

    init {
        val operation = this
        // Registration runs on the UI thread because androidx lifecycle observers must be added on
        // the main thread.
        activity.runOnUiThread { addLifecycleObserver(activity, operation) }
        mParams = DeleteBatch(mColumnName1 = "_id")
    }

    override fun getFileLists(): FileLists {
        return FileLists(mFileBeans)
    }

    override fun onPostExecute(result: OperationResult) {
        // Parent folders are reported before onDestroy removes the lifecycle observer.
        super.onPostExecute(result)
        reportParentPaths()
        this.onDestroy()
    }

    /**
     * Accepts one list per operation; a second call, or a null list, returns false and keeps the
     * first list. The list is copied, so later changes by the caller do not affect the restore.
     */
    fun addFiles(files: ArrayList<BaseFileBean>?): Boolean {
        if (mFileBeans != null) {
            FileLogger.warnWithTag("RestoreOperation", "addFiles already add a task")
            return false
        }
        if (files == null) {
            return false
        }
        mFileBeans = ArrayList()
        mFileBeans!!.addAll(files)
        return true
    }

    override fun doInBackground(vararg voids: Void?): OperationResult {
        FileLogger.debugWithTag("RestoreOperation", "doInBackground")
        var result: OperationResult? = null

        try {
            if (mUris != null) {
                FileLogger.debugWithTag("RestoreOperation", "doInBackground mUris")
                result = restoreUris()
            } else if (mFileBeans != null) {
                FileLogger.debugWithTag("RestoreOperation", "doInBackground mFileBeans")
                result = restoreFiles()
            }
        } catch (ex: Exception) {
            FileLogger.warnWithTag("RestoreOperation", "doInBackground failed: $ex")
            val totalCount = getCount()
            return OperationResult(totalCount, totalCount, -1)
        } finally {
            LazyResolver.injectFactory<ActivityCallbacks>()?.setSelectedItems(mRestoredPaths)
            mParams.flushAll()
        }

        return result ?: run {
            val totalCount = getCount()
            OperationResult(totalCount, totalCount, -1)
        }
    }

    fun restoreFiles(): OperationResult {
        FileLogger.debugWithTag("RestoreOperation", "restoreFiles")
        // An empty list returns (0, 0, -1) without querying.
        if (mFileBeans == null || mFileBeans.isNullOrEmpty()) {
            FileLogger.debugWithTag("RestoreOperation", "restoreFiles isNullOrEmpty")
            return OperationResult(0, 0, -1)
        }
        var statusCode: Int
        var failedCount = 0
        var index = 0
        val totalCount = mFileBeans?.size ?: 0
        val matchCount = totalCount

        val queryAction = QueryBatchAction(columnName = "_id", mode = QueryBatchAction.defaultMode())
        val restoreIds = ArrayList<String>()

        // Only RecycleFileWrapper beans with a non-empty id are queried; every other bean is
        // skipped here and counted as failed through notInCount.
        for (bean in mFileBeans!!) {
            when (bean) {
                is RecycleFileWrapper -> {
                    val id = bean.idText
                    if (null == id || id.isEmpty()) {
                        FileLogger.debugWithTag("RestoreOperation", "restoreFiles recycleId is null")
                        continue
                    }
                    FileLogger.debugWithTag("RestoreOperation", "restoreFiles -> id = $id")
                    queryAction.addId(id)
                    restoreIds.add(id)
                }

                else -> {
                    FileLogger.debugWithTag(
                        "RestoreOperation",
                        "restoreFiles file is not recycle bin file"
                    )
                    continue
                }
            }
        }

        // One batch query loads the rows for all ids into resultMap, keyed by id.
        queryAction.runQuery()
        val cursor = queryAction.resultMap
        var cursorCount = cursor.size
        // items that were never queried count as failed
        val notInCount = totalCount - restoreIds.size
        failedCount += notInCount
        val retriever = BaseDataRetriever.getInstance()

        for (id in restoreIds) {
            // An id with no row yields null, which internalRestore turns into -1, so it counts as
            // one failure.
            val byId = cursor[id]
            statusCode = internalRestore(retriever, byId)
            FileLogger.debugWithTag("RestoreOperation", "restoreFiles statusCode $statusCode")
            // Out of space stops the loop. Example: 6 beans, one without id (failed 1), first id
            // fails (failed 2), second succeeds, third returns -2: failed = 2 + 1 + (5 - 3) = 5,
            // result (6, 5, -2).
            if (statusCode == -2) {
                FileLogger.debugWithTag("RestoreOperation", "restoreFiles STATUS_NOT_ENOUGH_SPACE")
                // the current item and all items not yet handled count as failed
                return OperationResult(matchCount, failedCount + 1 + (restoreIds.size - (index + 1)), -2)
            }

            if (statusCode != 0) {
                ++failedCount
                ++index
                FileLogger.warnWithTag(
                    "RestoreOperation",
                    "restorePaths  index: $index failedCount: $failedCount"
                )
                continue
            }

            ++index
            // Progress counts only successes against the full input size, e.g. index 1 of 4 gives
            // 25; skipped or failed items keep it below 100.
            val progress = (index.toFloat() / matchCount * 100).toInt()
            publishProgress(progress)
        }

        mParams.flushAll()
        // Blocks until the media scanner has reported on the queued paths.
        mParams.notifyDeleted(matchCount)

        val idCount = restoreIds.size

        failedCount += idCount - index
        // Status is 0 only when every input item restored; any failure or skip gives -1.
        statusCode = if (failedCount <= 0) 0 else -1
        return OperationResult(matchCount, failedCount, statusCode)
    }

    fun restoreUris(): OperationResult {
        if (mUris == null || mUris.isNullOrEmpty()) {
            return OperationResult(0, 0, -1)
        }
        var statusCode: Int
        var failedCount = 0
        var index = 0
        val totalCount = mUris?.size ?: 0
        val matchCount = totalCount

        val queryAction = QueryBatchAction(columnName = "_id", mode = QueryBatchAction.defaultMode())
        val restoreIds = ArrayList<String>()

        for (uri in mUris!!) {
            try {
                // URIs outside the internal volume are skipped and counted as failed via
                // notInCount; a null URI throws here and is caught below, also a skip.
                if (!RecycleStore.RecycleFiles.isInternalVolume(uri!!)) {
                    continue
                }

                // A parse failure maps to -2, used as a skip marker on the next check.
                val id = try {
                    ContentUris.parseId(uri)
                } catch (ex: Exception) {
                    FileLogger.warnWithTag("RestoreOperation", "restoreUris  parseId uri failed:")
                    -2L
                }

                if (id == -2L) {
                    continue
                }
                queryAction.addId(id.toString())
                restoreIds.add(id.toString())
            } catch (exception: Exception) {
                FileLogger.warnWithTag(
                    "RestoreOperation",
                    "restoreUris parseId error: $exception uri: $uri"
                )
            }
        }

        queryAction.runQuery()
        val cursor = queryAction.resultMap
        var cursorCount = cursor.size
        // items that were never queried count as failed
        val notInCount = totalCount - restoreIds.size
        failedCount += notInCount
        val retriever = BaseDataRetriever.getInstance()

        for (id in restoreIds) {
            val byId = cursor[id]
            statusCode = internalRestore(retriever, byId)
            // Same out-of-space accounting as restoreFiles: the current id and all later ids count
            // as failed.
            if (statusCode == -2) {
                // the current item and all items not yet handled count as failed
                return OperationResult(matchCount, failedCount + 1 + (restoreIds.size - (index + 1)), -2)
            }

            if (statusCode != 0) {
                ++failedCount
                ++index
                FileLogger.warnWithTag(
                    "RestoreOperation",
                    "restoreUris  index: $index failedCount: $failedCount"
                )
                continue
            }

            ++index
            val progress = (index.toFloat() / matchCount * 100).toInt()
            publishProgress(progress)
        }

        mParams.flushAll()
        mParams.notifyDeleted(matchCount)

        val idCount = restoreIds.size
        failedCount += idCount - index
        statusCode = if (failedCount <= 0) 0 else -1
        return OperationResult(matchCount, failedCount, statusCode)
    }

    /**
     * Returns the retriever's status: 0 on success, -2 for out of space, other values for failure.
     * A null retriever or null row throws inside the try and yields -1.
     */
    fun internalRestore(retriever: BaseDataRetriever?, values: ContentValues?): Int {
        FileLogger.debugWithTag("RestoreOperation", "internalRestore")
        var code: Int
        try {
            code = retriever!!.restoreToOriginPath(values!!)
            FileLogger.debugWithTag("RestoreOperation", "internalRestore statusCode $code")
            // Only a successful restore records the path, queues the id for deletion, queues the
            // path for scanning and stores an open time based on the file's last-modified time.
            if (code == 0) {
                val originPath = values.getAsString("origin_path")
                val recycleId = values.getAsString("_id")
                val recycleDate = values.getAsLong("recycle_date")
                BaseOperation.recordDuration(2, recycleDate)
                mRestoredPaths.add(originPath)
                mParams.addParam(recycleId, originPath)
                this.addParentPath(originPath)
                val opTime = System.currentTimeMillis()
                val srcFile = File(originPath)
                val time = LazyResolver.injectFactory<ISelroNor>()
                var addLine: Unit? = time?.insertOpenTime(originPath, opTime, srcFile.lastModified())
                FileLogger.debugWithTag("RestoreOperation", "Restore addLine = $addLine")
            }
        } catch (ex: Exception) {
            FileLogger.warnWithTag("RestoreOperation", "internalRestore error: $ex")
            return -1
        }
        return code
    }

    /**
     * Size of the first list present, checked in the order URIs, items, beans; 0 when none is set.
     */
    fun getCount(): Int {
        return if (mUris != null) {
            mUris?.size ?: 0
        } else if (mItems != null) {
            mItems?.size ?: 0
        } else {
            mFileBeans?.size ?: 0
        }
    }

    /**
     * Records nothing unless FileOperations was resolved. The trimmed path is cut at its last
     * slash, e.g. "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM".
     */
    fun addParentPath(path: String?) {
        if (fileServiceAction != null && path != null) {
            val res = path.trim()
            val substring = res.substring(0, res.lastIndexOf("/"))
            mParentPaths.add(substring)
        }
    }

    /**
     * Observer removal is posted to the UI thread; it is skipped when the activity has already
     * been released.
     */
    override fun onDestroy() {
        val activity = activityRef.get()
        if (activity != null) {
            val operation = this
            activity.runOnUiThread { removeLifecycleObserver(activity, operation) }
        }
        super.onDestroy()
    }

    fun reportParentPaths() {
        if (fileServiceAction != null) {
            fileServiceAction?.recordFailures(
                9,
                mParentPaths
            )
        }
    }

    /**
     * First items are recycle ids to delete; second items are paths to media-scan. Each addParam
     * appends one "?" to mWhereBuilder for a non-empty key, so the placeholder count must match
     * firstItems when flushFirst runs.
     */
    class DeleteBatch(
        private val mUri: Uri = RecycleStore.RecycleFiles.fileUri,
        private val mColumnName1: String
    ) : DualBatchBuffer<String, String>(100, 100) {
        private var mOpenHelper: SQLiteOpenHelper? = null
        private var mDatabase: SQLiteDatabase? = null
        private val mWhereBuilder = StringBuilder()
        private val mMediaNotifier = WaitMediaScanListener()

        override fun flushFirst() {
            val count = firstItems.size
            if (count <= 0) {
                return
            }
            FileLogger.debugWithTag("RestoreOperation", "flushParams1 delete recycle bin db data $count")
            try {
                // The database helper and transaction are opened lazily on the first flush that
                // has ids, and released in the finally block.
                if (mDatabase == null) {
                    mOpenHelper = RecycleDbUtils.getDatabaseHelper(mUri)
                    mDatabase = RecycleDbUtils.beginTransaction(mOpenHelper?.writableDatabase)
                }

                val selectionArgs = firstItems.toTypedArray()
                // Three queued ids build "_id IN (?,?,?)" with the ids as selection arguments.
                val rowsNum: Int = RecycleDbUtils.deleteWithHelper(
                    mUri,
                    mColumnName1 + " IN (" + mWhereBuilder + ")",
                    selectionArgs,
                    mDatabase,
                    mOpenHelper,
                )
                FileLogger.debugWithTag("RestoreOperation", "flush size: $count rowsNum: $rowsNum")
            } catch (ex: Exception) {
                FileLogger.warnWithTag("RestoreOperation", "flush Failed $ex")
            } finally {
                // Placeholders and ids are cleared together so the next batch starts in step; the
                // transaction is committed even after a failed delete, then the references are
                // dropped so the next flush opens a new one.
                mWhereBuilder.setLength(0)
                firstItems.clear()
                RecycleDbUtils.commitRecycleOperate(mDatabase, RecycleStore.RecycleFiles.fileUri)
                mDatabase = null
                mOpenHelper = null
            }
        }

        override fun flushSecond() {
            if (secondItems.size > 0) {
                FileLogger.debugWithTag("RestoreOperation", "flushParams2 notify MediaStore update ")
                // Scans all queued paths in one call; mMediaNotifier is the listener that
                // notifyDeleted later waits on.
                MediaScanHelper.sendMultiDirMediaScanner(secondItems, "_recycle_restore", mMediaNotifier)
                secondItems.clear()
            }
        }

        fun addParam(key: String?, scan: String?) {
            // one placeholder per id for the IN clause of the delete
            if (!key.isNullOrEmpty()) {
                if (mWhereBuilder.isNotEmpty()) {
                    mWhereBuilder.append(",")
                }
                mWhereBuilder.append("?")
            }

            super.add(key, scan)
        }

        fun notifyDeleted(count: Int) {
            mMediaNotifier.waitScan(count)
        }
    }

    companion object {
        fun addLifecycleObserver(activity: ComponentActivity, operation: RestoreOperation) {
            activity.lifecycle.addObserver(operation)
        }

        fun removeLifecycleObserver(it: Activity, operation: RestoreOperation) {
            // Activities that are not a ComponentActivity have no lifecycle to detach from, so
            // nothing is removed.
            val componentActivity = it as? ComponentActivity

            if (componentActivity != null) {
                val lifecycle = componentActivity.lifecycle
                lifecycle?.removeObserver(operation)
            }
        }
    }
}
