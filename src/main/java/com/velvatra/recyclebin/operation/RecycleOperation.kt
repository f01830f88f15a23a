/*
 * Moves a selection of files, given as paths, URIs or file beans, into the recycle area and
 * records each internal move in a database transaction. doInBackground checks free space, the
 * recycle directory and the database, then hands the one list that was supplied to a per-kind
 * loop. Each loop sends internal items through the database insert and external items through
 * recycleExternalFile, and feeds every handled path into a lazily chosen batch. A failed commit
 * moves every recorded file back, and the retry lists are handed out through getFileLists.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import batch.BatchBuffer
import app.activity.ActivityCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.tool.trackinglib.OpType
import app.compat2.FeatureCompat
import app.compat2.MediaScanHelper
import app.compat2.StoragePathCompat
import org.koin.core.component.inject
import privacy.OpTracker
import privacy.TrackerRequest
import app.provider3.RecycleBinUtils
import app.provider3.RecycleDbUtils
import recycle.BaseDataRetriever
import java.io.File

/**
 * Exactly one of addPaths, addUris or addFileItems is meant to be called before the operation
 * runs. useTrashMode picks the batch flushed after a good commit and is passed on with the retry
 * lists.
 */
class RecycleOperation(activity: ComponentActivity, listener: OperationListener, val useTrashMode: Boolean) :
    BaseOperation<Activity>(activity, listener) {
    /**
     * DeleteBatch when useTrashMode is true, otherwise RestoreBatch. Each successfully handled
     * path is added here, and it is flushed only when the commit does not report -1 or -2.
     */
    private val batch: BatchBuffer by lazy {
        if (useTrashMode) DeleteBatch() else RestoreBatch()
    }

    /**
     * Registers this operation as a lifecycle observer on the UI thread; onDestroy removes it the
     * same way.
     */
    init {
        activity.runOnUiThread { activity.lifecycle.addObserver(this) }
    }

    companion object {
        private const val TAG = "RecycleOperation"

        /**
         * Returns a Uri only when moveFile from origin_path to recycle_path returns 0 and db is
         * non-null. If the move succeeds but db is null, it still returns null, so callers treat
         * that as a failure and move the file back. Any exception, including a missing key hitting
         * the !! checks, is logged and becomes null.
         */
        private fun internalStoreInsert(
            values: ContentValues,
            db: SQLiteDatabase?,
            dbHelper: SQLiteOpenHelper?
        ): Uri? {
            return try {
                val recycleDataRetriever: BaseDataRetriever = BaseDataRetriever.getInstance()
                val originPath = values.getAsString("origin_path")
                val recyclePath = values.getAsString("recycle_path")
                // The file is moved before the row is inserted, so a row is never written for a
                // file that did not move.
                if (recycleDataRetriever.moveFile(originPath!!, recyclePath!!) == 0 && db != null) {
                    return RecycleDbUtils.insertWithHelper(
                        RecycleStore.RecycleFiles.fileUri,
                        values,
                        db,
                        dbHelper
                    )
                }
                null
            } catch (ex: Exception) {
                Logger2.warnWithTag(TAG, "internalStoreInsert error: $ex")
                null
            }
        }
    }

    /**
     * Input lists. The add methods fill at most one of paths, uris and fileItems, copying the
     * caller's list, and each also creates the matching failed list.
     */
    private var paths: ArrayList<String>? = null
    private var uris: ArrayList<Uri>? = null
    private var fileItems: ArrayList<BaseFileBean>? = null
    /**
     * Visible files of the selection, with directories expanded, filled by expandSelection and
     * sent with the deletion tracking request.
     */
    private val allFiles = ArrayList<String>()
    /**
     * Filled by RecycleBinUtils.fillPathList from the input list and passed to
     * ActivityCallbacks.addItems once the recycle loop ends.
     */
    private val collectedFiles = ArrayList<String>()
    /**
     * Retry lists returned by getFileLists; each one exists only if its matching input list was
     * added.
     */
    private var failedUris: ArrayList<Uri>? = null
    private var failedPaths: ArrayList<String>? = null
    private var failedFileItems: ArrayList<BaseFileBean>? = null
    /**
     * ContentValues for every internal item whose values were extracted, in processing order; a
     * failed commit replays them to move every file back.
     */
    private val rollbackValues = ArrayList<ContentValues>()
    /**
     * Holds the value returned by commitRecycleOperate; it stays -1 until a commit runs.
     */
    private var errorState: Int = -1
    private var message = ""

    /**
     * Returns the failed lists, not the inputs, so a follow-up operation covers only what did not
     * go through.
     */
    override fun getFileLists(): FileLists =
        KeepOriginalOperation(this.failedUris, this.failedPaths, this.failedFileItems, this.useTrashMode)

    override fun onPostExecute(result: OperationResult) {
        super.onPostExecute(result)
        Logger2.debugWithTag(TAG, "onPostExecute ${this.fileItems?.size}")
        onDestroy()
    }

    /**
     * activityRef may already be cleared, in which case the observer is not removed here.
     */
    override fun onDestroy() {
        val activity = this.activityRef.get()
        if (activity != null) {
            activity.runOnUiThread {
                (activity as? ComponentActivity)?.lifecycle?.removeObserver(this)
            }
        }
        super.onDestroy()
    }

    /**
     * Runs the checks in a fixed order: free space, then the recycle directory, then the writable
     * database. Each early exit reports itemCount as both total and failed with status -2, and
     * resets the retry lists to the full input.
     */
    override fun doInBackground(vararg params: Void?): OperationResult? {
        val dao: BaseDataRetriever = BaseDataRetriever.getInstance()
        val file = StoragePathCompat.getInternalStoragePath(MyApplication.getContext())
        val freeSpace = FeatureUtils.getStorageAvailableSize(file)
        val itemCount = countItems()
        if (freeSpace < 209715200) { // 200MB
            Logger2.warnWithTag(TAG, "doInBackground LOW SPACE: $freeSpace")
            resetRetryLists()
            return OperationResult(itemCount, itemCount, -2)
        }
        if (!dao.ensureRecycleDirectory()) {
            resetRetryLists()
            Logger2.warnWithTag(TAG, "doInBackground  ensureRecycleDirectory failed")
            return OperationResult(itemCount, itemCount, -2)
        }
        // Both calls fill lists from the input; they must come before the loop so tracking and the
        // callbacks see the full selection.
        expandSelection()
        RecycleBinUtils.fillPathList(this.collectedFiles, this.paths, this.uris, this.fileItems)
        val sFileDbHelper = RecycleDbUtils.getDatabaseHelper(RecycleStore.RecycleFiles.fileUri)
        // A failure to open the database is caught here and treated the same as a missing helper.
        val db = runCatching { sFileDbHelper?.getWritableDatabase() }.getOrNull()
        if (db == null) {
            Logger2.errorWithTag(TAG, "Database directory does not exist and cannot be created")
            resetRetryLists()
            return OperationResult(itemCount, itemCount, -2)
        }

        // Every internal insert in the loops below joins this transaction; the per-kind method
        // commits it through commitRecycleOperate.
        val transactionDb = RecycleDbUtils.beginTransaction(db)!!

        fun injectAC(): ActivityCallbacks? {
            val injected = runCatching { LazyResolver.inject<ActivityCallbacks>().value }
            injected.exceptionOrNull()
                ?.let { e -> Logger2.errorWithTag("Injector", "inject has error:${e.message}") }
            return injected.getOrNull()
        }

        // Dispatch checks paths, then uris, then fileItems. countItems checks uris first, so the
        // two agree only when a single list is set.
        return try {
            if (this.paths != null) {
                recyclePaths(dao, transactionDb, sFileDbHelper)
            } else if (this.uris != null) {
                recycleUris(dao, transactionDb, sFileDbHelper)
            } else if (this.fileItems != null) {
                recycleFileItems(dao, transactionDb, sFileDbHelper)
            } else {
                RecycleDbUtils.endTransaction(transactionDb)
                OperationResult(itemCount, itemCount, -1)
            }
        } catch (e: Exception) {
            Logger2.warnWithTag(TAG, "doInBackground failed $e")
            OperationResult(itemCount, itemCount, -1)
        } finally {
            // The finally block runs after a loop, or after its exception, but not after the early
            // returns above.
            injectAC()?.addItems(this.collectedFiles)
            trackDeletion()
        }
    }

    /**
     * Does nothing when FeatureCompat.isAosp() is true.
     */
    private fun trackDeletion() {
        if (FeatureCompat.isAosp()) return
        val item = OpTracker(MyApplication.getContext())
        val activity = activityRef.get()
        // The operation path sent to tracking is the activity class name, or "default" once the
        // activity is gone.
        val className = if (activity != null) (activity as? ComponentActivity)?.javaClass!!.name else "default"
        Logger2.debugWithTag(TAG, "buriedPointForMedia path = $className")
        val builder = TrackerRequest.Builder()
        builder.withOpType(OpType.DELETE)
        builder.withOpTime(System.currentTimeMillis().toString())
        builder.withOpPath(className)
        builder.withFilePaths(this.allFiles)
        val itemMaps = item.collectItemMaps(builder.build())
        for (map in itemMaps) {
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), "file_operation", map)
        }
    }

    /**
     * Processes fileItems in order and returns the input size, the number of failures, and
     * errorState when any failed, otherwise 0.
     */
    private fun recycleFileItems(
        dao: BaseDataRetriever,
        db: SQLiteDatabase,
        sFileDbHelper: SQLiteOpenHelper?
    ): OperationResult {
        var failedCount = 0
        val size = this.fileItems?.size ?: 0
        var index = 0
        try {
            val iterator = fileItems?.iterator()
            if (iterator != null) {
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val path = next.path
                    if (path.isNullOrEmpty()) {
                        // Items without a path count as failed but are not offered for retry
                        ++failedCount
                        ++index
                        continue
                    }
                    if (dao.isInternalPath(path)) {
                        if (!recyclePathInternal(dao, path, db, sFileDbHelper)) {
                            failedFileItems?.add(next)
                            ++failedCount
                            Logger2.warnWithTag(TAG, "recycleFiles internalRecycle index: $index failedCount: $failedCount")
                        }
                    } else {
                        // A failed external item increments index itself and skips ahead, so no
                        // progress update is published for it.
                        if (!recyclePathExternal(dao, path)) {
                            failedFileItems?.add(next)
                            ++failedCount
                            ++index
                            Logger2.warnWithTag(TAG, "recycleFiles  externalRecycle index: $index failedCount: $failedCount")
                            continue
                        }
                    }
                    // Progress is the share of items handled, truncated: 3 of 8 gives 37.
                    ++index
                    publishProgress((index.toFloat() / size * 100).toInt())
                }
            }
            // After a full pass index equals size, so this adds nothing; it counts items left
            // unvisited if the loop stopped early.
            failedCount += size - index
        } catch (e: Throwable) {
            // Only the item being processed when the throw happened joins the retry list. With
            // size 10 and a throw at index 4, failedCount grows by 6 but only item 4 is added.
            fileItems?.get(index)?.let { failedFileItems?.add(it) }
            failedCount += size - index
            Logger2.debugWithTag(TAG, "recycleFiles execution failed")
        }
        // The commit result decides whether the batch is flushed or every moved file is restored.
        this@RecycleOperation.errorState =
            RecycleDbUtils.commitRecycleOperate(db, RecycleStore.RecycleFiles.fileUri)
        // On -1 or -2, all items count as failed, the retry list becomes the full input, and every
        // entry in rollbackValues is moved back.
        if (errorState == -2 || errorState == -1) {
            Logger2.debugWithTag(TAG, "recycleFiles execution failed errorState is $errorState")
            failedCount = this.fileItems?.size ?: 0
            resetRetryLists()
            rollbackCommitFailures(rollbackValues, dao)
        } else {
            batch.flush()
        }
        return OperationResult(
            size,
            failedCount,
            if (failedCount > 0) errorState else 0
        )
    }

    /**
     * Same flow as recycleFileItems for plain paths, but every path is handed on and counted, with
     * no empty-path check.
     */
    private fun recyclePaths(
        dao: BaseDataRetriever,
        db: SQLiteDatabase,
        sFileDbHelper: SQLiteOpenHelper?
    ): OperationResult {
        var errorCount = 0
        val size = this.paths?.size ?: 0
        var index = 0
        try {
            paths?.apply {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (dao.isInternalPath(next)) {
                        if (!recyclePathInternal(dao, next, db, sFileDbHelper)) {
                            failedPaths?.add(next)
                            ++errorCount
                            Logger2.warnWithTag(TAG, "recyclePaths internalRecycle index: $index")
                        }
                    } else {
                        if (!recyclePathExternal(dao, next)) {
                            failedPaths?.add(next)
                            ++errorCount
                            Logger2.warnWithTag(TAG, "recyclePaths  externalRecycle index: $index")
                        }
                    }
                    ++index
                    publishProgress((index.toFloat() / size * 100).toInt())
                }
            }
        } catch (e: Throwable) {
            // On a throw, the current path and all remaining ones go to the retry list: size 10
            // and a throw at index 4 adds paths 4 to 9 and 6 errors.
            paths?.let { p -> failedPaths?.addAll(p.drop(index)) }
            errorCount += size - index
            Logger2.debugWithTag(TAG, "recyclePaths execution failed")
        }
        this@RecycleOperation.errorState =
            RecycleDbUtils.commitRecycleOperate(db, RecycleStore.RecycleFiles.fileUri)
        if (errorState == -2 || errorState == -1) {
            errorCount = this.paths?.size ?: 0
            resetRetryLists()
            rollbackCommitFailures(rollbackValues, dao)
        } else {
            batch.flush()
        }
        return OperationResult(
            size,
            errorCount,
            if (errorCount > 0) errorState else 0
        )
    }

    /**
     * Replaces each failed list with a full copy of its input. The ?. calls skip any failed list
     * that was never created.
     */
    private fun resetRetryLists() {
        this.paths?.let { p ->
            this.failedPaths?.clear()
            this.failedPaths?.addAll(p)
        }
        this.uris?.let { u ->
            this.failedUris?.clear()
            this.failedUris?.addAll(u)
        }
        this.fileItems?.let { f ->
            this.failedFileItems?.clear()
            this.failedFileItems?.addAll(f)
        }
    }

    /**
     * Restores files in the order they were recorded. It does not undo database rows, since the
     * commit itself failed.
     */
    private fun rollbackCommitFailures(
        values: java.util.ArrayList<ContentValues>,
        dao: BaseDataRetriever
    ) {
        Logger2.debugWithTag(TAG, "dbCommitFailRollback exec")
        for (value in values) {
            restoreFromValues(value, dao)
        }
    }

    /**
     * Same flow as recyclePaths, but the branch is chosen by isExternalUri instead of
     * isInternalPath.
     */
    private fun recycleUris(
        dao: BaseDataRetriever,
        db: SQLiteDatabase,
        sFileDbHelper: SQLiteOpenHelper?
    ): OperationResult {
        var errorCount = 0
        val size = this.uris?.size ?: 0
        var index = 0
        try {
            uris?.apply {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // A non-external URI goes through the database insert; an external one goes
                    // through recycleExternalFile.
                    if (!dao.isExternalUri(next)) {
                        if (!recycleUriInternal(dao, next, db, sFileDbHelper)) {
                            ++errorCount
                            failedUris?.add(next)
                            Logger2.warnWithTag(TAG, "recycleUris internal recycle index: $index")
                        }
                    } else {
                        if (!recycleUriExternal(dao, next)) {
                            ++errorCount
                            failedUris?.add(next)
                            Logger2.warnWithTag(TAG, "recycleUris  external recycle index: $index")
                        }
                    }
                    ++index
                    publishProgress((index.toFloat() / size * 100).toInt())
                }
            }
        } catch (e: Throwable) {
            uris?.let { u -> failedUris?.addAll(u.drop(index)) }
            errorCount += size - index
            Logger2.debugWithTag(TAG, "recycleUris execution failed")
        }
        this@RecycleOperation.errorState =
            RecycleDbUtils.commitRecycleOperate(db, RecycleStore.RecycleFiles.fileUri)
        if (errorState == -2 || errorState == -1) {
            errorCount = this.uris?.size ?: 0
            resetRetryLists()
            rollbackCommitFailures(rollbackValues, dao)
        } else {
            batch.flush()
        }
        return OperationResult(
            size,
            errorCount,
            if (errorCount > 0) errorState else 0
        )
    }

    /**
     * Uses the first non-null input list, in the order paths, uris, fileItems. A directory
     * contributes everything FileUtils2.listFilePaths returns for it. A file is skipped if its
     * name starts with ".".
     */
    private fun expandSelection() {
        allFiles.clear()
        paths?.let { p ->
            p.forEach { path ->
                File(path).let { file ->
                    if (file.isDirectory) {
                        val files = FileUtils2.listFilePaths(file)
                        this.allFiles.addAll(files)
                    } else {
                        val isShow = !file.name.startsWith(".")
                        if (isShow) {
                            this.allFiles.add(path)
                        }
                    }
                }
            }
        } ?: run {
            uris?.let { u ->
                u.forEach { uri ->
                    uri.path?.let { path ->
                        File(path).let { file ->
                            if (file.isDirectory) {
                                val files = FileUtils2.listFilePaths(file)
                                this.allFiles.addAll(files)
                            } else {
                                val isShow = !file.name.startsWith(".")
                                if (isShow) {
                                    this.allFiles.add(path)
                                }
                            }
                        }
                    }
                }
            } ?: run {
                fileItems?.let { f ->
                    f.forEach { item ->
                        item.path?.let { p ->
                            File(p).let { file ->
                                if (file.isDirectory) {
                                    val files = FileUtils2.listFilePaths(file)
                                    this.allFiles.addAll(files)
                                } else {
                                    // For file beans, hidden status comes from displayName rather
                                    // than the file name on disk.
                                    val isShow = !item.displayName!!.startsWith(".")
                                    if (isShow) {
                                        this.allFiles.add(p)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts a list only once: returns false if file items were already added or the argument is
     * null. It copies the list and creates an empty failedFileItems.
     */
    fun addFileItems(fileItems: ArrayList<BaseFileBean>?): Boolean {
        return if (this.fileItems != null) {
            Logger2.warnWithTag(TAG, "addFiles already add a task")
            false
        } else if (fileItems != null) {
            this.fileItems = ArrayList()
            this.failedFileItems = ArrayList()
            this.fileItems?.addAll(fileItems)
            true
        } else false
    }

    fun addPaths(paths: ArrayList<String>?): Boolean {
        return if (this.paths != null) {
            Logger2.warnWithTag(TAG, "addPaths already add a task")
            false
        } else if (paths != null) {
            this.paths = ArrayList()
            this.failedPaths = ArrayList()
            this.paths?.addAll(paths)
            true
        } else false
    }

    fun addUris(uris: ArrayList<Uri>?): Boolean {
        return if (this.uris != null) {
            Logger2.warnWithTag(TAG, "addUris already add a task")
            false
        } else if (uris != null) {
            this.uris = ArrayList()
            this.failedUris = ArrayList()
            this.uris?.addAll(uris)
            true
        } else false
    }

    /**
     * Counts the first non-null list in the order uris, paths, fileItems; returns 0 when none was
     * added.
     */
    fun countItems(): Int = when {
        uris != null -> uris?.size ?: 0
        paths != null -> paths?.size ?: 0
        fileItems != null -> fileItems?.size ?: 0
        else -> 0
    }

    /**
     * Reverses the move done in internalStoreInsert, from recycle_path back to origin_path.
     */
    private fun restoreFromValues(values: ContentValues, dataRetriever: BaseDataRetriever) {
        val originPath = values.getAsString("origin_path")
        val recyclePath = values.getAsString("recycle_path")
        dataRetriever.moveFile(recyclePath!!, originPath!!)
    }

    /**
     * Returns false only if extraction yields no values, the insert fails, or an exception is
     * thrown. After a failed insert, the file is moved back right away, and its values also stay
     * in rollbackValues.
     */
    private fun recyclePathInternal(
        dataRetriever: BaseDataRetriever,
        path: String,
        db: SQLiteDatabase?,
        dbHelper: SQLiteOpenHelper?
    ): Boolean {
        try {
            if (File(path).exists()) {
                val values = dataRetriever.extractContentValues(path) ?: return false
                rollbackValues.add(values)
                if (internalStoreInsert(values, db, dbHelper) != null) {
                    batch.add(path)
                    return true
                } else {
                    restoreFromValues(values, dataRetriever)
                    return false
                }
            } else Logger2.debugWithTag(TAG, "internalRecycle FILE NOT EXIST")
            // A path that no longer exists still counts as success and is added to the batch, so
            // it is included in the flush.
            batch.add(path)
            return true
        } catch (ex: Exception) {
            Logger2.errorWithTag(TAG, "internalRecycle $path failed: $ex")
            return false
        }
    }

    /**
     * Same as recyclePathInternal but keyed by the URI's path; values come from
     * extractContentValuesFromUri.
     */
    private fun recycleUriInternal(
        dataRetriever: BaseDataRetriever,
        uri: Uri,
        db: SQLiteDatabase?,
        dbHelper: SQLiteOpenHelper?
    ): Boolean {
        try {
            // A URI with no path fails without touching the batch.
            uri.path?.let { path ->
                if (File(path).exists()) {
                    val values = dataRetriever.extractContentValuesFromUri(uri) ?: return false
                    rollbackValues.add(values)
                    if (internalStoreInsert(values, db, dbHelper) != null) {
                        batch.add(path)
                        return true
                    } else {
                        restoreFromValues(values, dataRetriever)
                        return false
                    }
                } else Logger2.debugWithTag(TAG, "internalRecycle FILE NOT EXIST")
                batch.add(path)
                return true
            } ?: return false
        } catch (ex: Exception) {
            Logger2.errorWithTag(TAG, "internalRecycle $uri failed: $ex")
            return false
        }
    }

    /**
     * Adds the path to the batch only when recycleExternalFile returns true; an exception is
     * logged and counts as failure.
     */
    private fun recyclePathExternal(dataRetriever: BaseDataRetriever, path: String): Boolean {
        try {
            if (dataRetriever.recycleExternalFile(path)) {
                batch.add(path)
                return true
            }
        } catch (ex: Exception) {
            Logger2.errorWithTag(TAG, "internalRecycle $path failed: $ex")
        }
        return false
    }

    private fun recycleUriExternal(dataRetriever: BaseDataRetriever, uri: Uri): Boolean {
        try {
            val path = uri.path
            if (path != null) {
                if (dataRetriever.recycleExternalFile(path)) {
                    batch.add(path)
                    return true
                }
            }
        } catch (ex: Exception) {
            Logger2.errorWithTag(TAG, "internalRecycle $uri failed: $ex")
        }
        return false
    }

    /**
     * Sends a media scan for the batched paths, tagged "_recycle_restore", and empties the batch;
     * an empty batch does nothing.
     */
    class RestoreBatch(capacity: Int = 50) : BatchBuffer(capacity) {
        override fun flush() {
            if (!items.isEmpty()) {
                MediaScanHelper.sendMultiDirMediaScanner(items, "_recycle_restore")
                items.clear()
            }
        }
    }

    /**
     * Collects paths and, on flush, deletes their media store rows in a single statement.
     */
    class DeleteBatch(capacity: Int = 50) : BatchBuffer(capacity) {
        /**
         * Holds one "?" per batched path, comma-separated, in the same order as items, so the bind
         * arguments line up. Two paths give "?,?".
         */
        private val placeholders = StringBuilder()
        private val resolver: ContentResolver = MyApplication.getContext().contentResolver

        // Removes only the media store rows; the files themselves are kept
        private val deleteUri: Uri = MediaStore.Files.getContentUri("external").buildUpon()
            .appendQueryParameter("deletedata", "false").build()

        /**
         * Empty paths are ignored, so they add no placeholder and no bind argument.
         */
        fun addPendingPath(path: String) {
            if (path.isNotEmpty()) {
                if (placeholders.isNotEmpty()) {
                    placeholders.append(",")
                }
                placeholders.append("?")
                super.add(path)
            }
        }

        /**
         * Items must be Strings; anything else throws from the cast before the path is added.
         */
        override fun add(item: Any?) {
            addPendingPath(item as String)
        }

        /**
         * Builds "_data IN (?,?,...)" from placeholders and binds items in order. It then sends a
         * media scan for the same paths with the same tag as RestoreBatch.
         */
        override fun flush() {
            val size = items.size
            if (size <= 0) {
                return
            }

            try {
                // A failed delete skips the media scan, and the failure is only logged.
                val numrows = resolver.delete(
                    deleteUri,
                    "_data IN (" + placeholders + ")",
                    items.toTypedArray()
                )

                MediaScanHelper.sendMultiDirMediaScanner(items, "_recycle_restore")

                Logger2.debugWithTag(TAG, "flush size: $size numrows: $numrows")
            } catch (ex: Exception) {
                Logger2.warnWithTag(TAG, "flush Failed $ex")
            } finally {
                // Runs on success and failure alike, keeping placeholders and items empty together
                // so the next batch starts in step.
                placeholders.setLength(0)
                placeholders.clear()
                items.clear()
            }
        }
    }
}
