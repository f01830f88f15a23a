/*
 * Runs a background pass that deletes recycle-bin entries older than thirty days, then deletes
 * files under the recycle roots that no record points to. doInBackground calls autoClean, which
 * queries the recycle records newest first and hands the cursor to cleanRecords. cleanRecords
 * first takes a snapshot of the files under the roots through collectWildFiles, removes each path
 * a record still owns, deletes expired files, and batches their record removals in a
 * DoubleParamsDeleteAction; whatever remains in the snapshot is deleted last. The isChangingModel
 * flag is checked before each step, and the pass stops as soon as it is set. The operation
 * registers itself as a lifecycle observer in init and unregisters in onDestroy, both on the UI
 * thread.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import android.content.ContentResolver
import android.database.Cursor
import android.text.format.DateUtils
import androidx.activity.ComponentActivity
import app.activity.ActivityCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.RecycleStore.RecycleFiles
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.recyclebin.operation.action.DoubleParamsDeleteAction
import data.PathFileWrapper
import app.fileops.FileOperations
import java.io.File
import recycle.BaseDataRetriever

/**
 * Passes no listener to the base, so no start, progress or finish callbacks reach a caller, and
 * the activity is held only weakly through activityRef.
 */
class AutoCleanOperation(activity: ComponentActivity) : BaseOperation<Activity?>(activity, null) {
    override fun getFileLists(): FileLists? {
        return null
    }

    /**
     * Does not call the base version, so no listener is notified and the changing-model flag is
     * left as it is; this only tears down.
     */
    override fun onPostExecute(result: OperationResult) {
        onDestroy()
    }

    fun autoClean() {
        try {
            val contentResolver: ContentResolver = MyApplication.getContext().getContentResolver()
            val cursor = contentResolver.query(
                RecycleFiles.rootUri,
                PROJECTION,
                null, null, "recycle_date DESC "
            )
            // A null cursor ends the run early, so unclaimed files are not cleaned either.
            if (cursor == null) return
            cursor.use { cursor ->
                cleanRecords(cursor)
            }
        } catch (e: Exception) {
            Logger2.warnWithTag(TAG, "autoClean error: " + e.message)
        }
    }

    fun cleanRecords(cursor: Cursor) {
        val recycleBinInteraction = BaseDataRetriever.getInstance()
        // Every record whose file still exists is removed from this list, so by the end of the
        // loop it holds only files that no record claims.
        val recycleBinFilePaths: ArrayList<String> = collectWildFiles()
        val processor = DoubleParamsDeleteAction(mColumnName1 = "_id", mColumnName2 = "recycle_path")
        val movedSources = ArrayList<String?>()
        val now = System.currentTimeMillis()
        // Example: if now is day 100 in millis, the threshold is day 70. A record dated day 69
        // expires, and one dated exactly day 70 is kept because the test is strictly less-than.
        val defaultExpiryTime = now - (1 * 30 * DateUtils.DAY_IN_MILLIS)
        var deletedCount: Long = 0
        while (cursor.moveToNext()) {
            val id = cursor.getString(0)
            val recyclePath = cursor.getString(1)
            val recycleDate = cursor.getLong(2)
            val originPath = cursor.getString(3)
            if (FileManagerUtils.isChangingModel()) {
                Logger2.warnWithTag(TAG, "autoclean doing something1 in recyclebin")
                break
            }
            if (!recyclePath.isNullOrEmpty()) {
                val file = File(recyclePath)
                if (file.exists()) {
                    // Removed even when the file is about to be deleted, so the final loop does
                    // not try to delete it a second time.
                    recycleBinFilePaths.remove(recyclePath)
                }
                if (recycleDate < defaultExpiryTime) {
                    // Read before deletion, because once the file is gone isDirectory returns
                    // false.
                    val isDirectory = file.isDirectory
                    // If deletion fails, the record is neither queued nor counted, so a later run
                    // tries again.
                    if (!recycleBinInteraction.deleteRecycleFile(recyclePath)) {
                        Logger2.debugWithTag(TAG, "autoclean " + " recyclePath: " + recyclePath)
                        continue
                    }

                    if (isDirectory) {
                        // Also matches the records of the entries inside the directory
                        processor.addParams(id, recyclePath + File.separator + "%")
                    } else {
                        processor.addParams(id, null)
                    }

                    movedSources.add(originPath)
                    deletedCount++
                    BaseOperation.recordDuration(5, recycleDate)
                }
            } else {
                // A record with no path is dropped from the store without touching disk and is not
                // counted as deleted.
                processor.addParams(id, null)
                continue
            }
        }

        // The counters and the batched record deletion run only after the loop, so a pass stopped
        // by the flag still commits what it already deleted.
        syncOperate(deletedCount)
        recordStatistics(deletedCount)
        processor.flushAll()
        val act = LazyResolver.injectFactory<ActivityCallbacks>()
        act?.removeItems(movedSources)
        // These are files under the roots that no record claimed, so they are deleted regardless
        // of age.
        for (recyclePath in recycleBinFilePaths) {
            if (FileManagerUtils.isChangingModel()) {
                Logger2.warnWithTag(TAG, "autoclean doing something2 in recyclebin")
                break
            }
            recycleBinInteraction.deleteRecycleFile(recyclePath)
            Logger2.debugWithTag(TAG, "autoclean wild file " + "recyclePath: " + recyclePath)
        }
    }

    override fun doInBackground(vararg voids: Void?): OperationResult {
        autoClean()
        return OperationResult(0, 0, 0)
    }

    /**
     * Lists the entries of each recycle root and skips entries with an empty path. Any exception
     * ends the listing and returns the paths gathered so far, which means fewer files are treated
     * as unclaimed.
     */
    fun collectWildFiles(): ArrayList<String> {
        val recycleBinFilePaths = ArrayList<String>()
        try {
            val iterator = RecycleStore.getRootPaths().iterator()

            while (iterator.hasNext()) {
                val rootDir = iterator.next()
                val wildFiles = JavaFileHelper.listFileModels(PathFileWrapper(rootDir!!), false)
                if (wildFiles == null) {
                    continue
                }

                for (info in wildFiles) {
                    if (info.path.isNullOrEmpty()) {
                        continue
                    }
                    recycleBinFilePaths.add(info.path!!)
                }
            }
        } catch (e: Exception) {
            Logger2.warnWithTag(TAG, "getRecycleFileList error: " + e)
        }

        return recycleBinFilePaths
    }

    /**
     * Runs only when at least one expired record was deleted.
     */
    fun syncOperate(deletedCount: Long) {
        if (deletedCount > 0) {
            val fileOperations = LazyResolver.injectFactory<FileOperations>()
            fileOperations?.recordFailures(10, HashSet<String?>())
        }
    }

    /**
     * Unregistering is posted to the UI thread, matching registration in init, before the base
     * clears the weak reference.
     */
    override fun onDestroy() {
        val activity: Activity? = activityRef.get()
        if (activity != null) {
            activity.runOnUiThread(Runnable { unregisterLifecycle(activity, this@AutoCleanOperation) })
        }
        super.onDestroy()
    }

    /**
     * Left empty so the base version does not run: no onStart call, and the changing-model flag is
     * not set by this operation.
     */
    override fun onPreExecute() {}

    companion object {
        private const val TAG = "AutoCleanOperation"

        private val PROJECTION: Array<String?> = arrayOf(
            "_id",
            "recycle_path",
            "recycle_date",
            "origin_path"
        )

        /**
         * Does nothing while the changing-model flag is set.
         */
        fun startAutoClean(activity: ComponentActivity) {
            if (FileManagerUtils.isChangingModel()) {
                return
            }
            AutoCleanOperation(activity).execute()
        }

        private fun recordStatistics(deletedCount: Long) {
            if (deletedCount <= 0) return
            val context = MyApplication.getContext()
            TrackingUtils.reportRecycleBinFileCount(
                context,
                5,
                deletedCount
            )
        }

        private fun registerLifecycle(activity: ComponentActivity, observer: AutoCleanOperation) {
            activity.lifecycle.addObserver(observer)
        }

        private fun unregisterLifecycle(activity: Activity, observer: AutoCleanOperation) {
            // activityRef holds a plain Activity, and only a ComponentActivity exposes a lifecycle
            // to remove the observer from.
            val owner = if (activity is ComponentActivity) activity else null
            if (owner != null) {
                val lifecycle = owner.lifecycle
                if (lifecycle != null) {
                    lifecycle.removeObserver(observer)
                }
            }
        }
    }

    init {
        activity.runOnUiThread(Runnable { registerLifecycle(activity, this@AutoCleanOperation) })
    }
}
