/*
 * Moves selected files into the recycle area and reports one combined result. execute gathers the
 * paths, requires 100 MB free on internal storage and a usable recycle directory, and then runs
 * recyclePaths. Internal paths get a file move plus a database insert inside one shared
 * transaction, and other paths go through recycleExternal. Each path that succeeds is added to the
 * lazily built strategy buffer, which is flushed once at the end.
 */
package com.oplus.fileservice.operate.internal.delete

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import app.activity.ActivityCallbacks
import app.call.FileInfo2
import app.call.FileOperateResult
import app.operate.OperateResult
import com.velvatra.common.RecycleStore.RecycleFiles
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.heytap.addon.os.UsbEnvironmentCompat
import app.provider3.RecycleDbUtils
import recycle.BaseDataRetriever
import java.io.File

class InternalRecycle(
    private val context: Context,
    private val useMediaStore: Boolean = false
) : DeleteExecutor {
    companion object {
        private const val TAG = "Recycle"
        /**
         * Equals 104,857,600 bytes; execute refuses to start when the internal volume has less
         * free space than this.
         */
        private const val MB_100 = 100 * 1024 * 1024
    }

    /**
     * Built on first use. useMediaStore picks RecycleMediaAction, which deletes the recycled
     * paths' MediaStore rows; otherwise RestoreAction, which only requests media scans.
     */
    private val strategy by lazy {
        if (useMediaStore) {
            RecycleMediaAction(context)
        } else {
            RestoreAction()
        }
    }

    override fun execute(selectedFiles: List<FileInfo2>?): OperateResult {
        val internalPaths = ArrayList<String>()
        selectedFiles ?: return OperateResult(false, FileOperateResult.invalidSource())
        for (file in selectedFiles) {
            // Null paths are dropped, so a selection made only of null paths fails as an invalid
            // source.
            file.path?.let(internalPaths::add)
        }
        if (internalPaths.isEmpty()) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        val retriever = BaseDataRetriever.getInstance()
        val avail: Long = FileManagerUtils.getStorageAvailableSize(
            UsbEnvironmentCompat.getInternalPath(context)
        )
        if (avail < MB_100) {
            FileLogger.warnWithTag(TAG, "delete -> low space = $avail")
            return OperateResult(false, FileOperateResult.notEnoughSpace())
        }
        if (!retriever.ensureRecycleDirectory()) {
            FileLogger.warnWithTag(TAG, "delete -> ensureRecycleDirectory failed")
            return OperateResult(false, FileOperateResult.recycleDirError())
        }
        // The finally below runs only from this point on; the early returns above skip both the
        // strategy flush and the callback.
        try {
            return recyclePaths(retriever, internalPaths)
        } catch (ex: Exception) {
            FileLogger.warnWithTag(TAG, "delete failed " + ex.message)
            return OperateResult(false, FileOperateResult.operateFailure())
        } finally {
            strategy.flush()
            // Receives every collected path, including those that failed to recycle.
            LazyResolver.injectFactory<ActivityCallbacks>()?.addItems(internalPaths)
        }
    }

    private fun recycleExternal(retriever: BaseDataRetriever, path: String): Boolean {
        try {
            if (retriever.recycleExternalFile(path)) {
                strategy.add(path)
                return true
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "internalRecycle -> $path failed: $e")
        }
        return false
    }

    private fun recycleInternal(
        retriever: BaseDataRetriever,
        path: String,
        database: SQLiteDatabase?,
        helper: SQLiteOpenHelper?
    ): Boolean {
        try {
            // A path that no longer exists counts as recycled and is still handed to the strategy.
            if (!File(path).exists()) {
                FileLogger.debugWithTag(TAG, "internalRecycle -> $path not exist")
                strategy.add(path)
                return true
            }
            val values = retriever.extractContentValues(path) ?: return false
            val recycleUri = insertStoreRecord(values, database, helper)
            if (recycleUri != null) {
                strategy.add(path)
                return true
            } else {
                // The record could not be stored, so the file is moved back to its origin
                val originPath: String? = values.getAsString("origin_path")
                val recyclePath: String? = values.getAsString("recycle_path")
                // The !! asserts throw when either key is missing; the catch below handles that,
                // and the path counts as failed.
                retriever.moveFile(recyclePath!!, originPath!!)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "internalRecycle " + path + " failed: " + e.message)
        }
        return false
    }

    private fun insertStoreRecord(values: ContentValues, database: SQLiteDatabase?, helper: SQLiteOpenHelper?): Uri? {
        try {
            val retriever = BaseDataRetriever.getInstance()
            val originPath: String? = values.getAsString("origin_path")
            val recyclePath: String? = values.getAsString("recycle_path")
            // Only a status code of 0 leads to the row insert; any other code returns null without
            // touching the database.
            val statusCode: Int = retriever.moveFile(
                originPath!!, recyclePath!!)
            val dbInsertUri: Uri? = if (statusCode == 0) {
                RecycleDbUtils.insertWithHelper(RecycleFiles.fileUri, values, database, helper)
            } else null
            FileLogger.debugWithTag(TAG, "internalStoreInsert ->  " + originPath + ", statusCode: " + statusCode)
            return dbInsertUri
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "internalStoreInsert -> error: $e")
            return null
        }
    }

    private fun recyclePaths(retriever: BaseDataRetriever, paths: ArrayList<String>): OperateResult {
        var insertFailedCount = 0
        var helper: SQLiteOpenHelper? = null
        var database: SQLiteDatabase? = null
        try {
            paths.forEachIndexed { i, path ->
                if (retriever.isInternalPath(path)) {
                    // The helper and a single transaction are opened on the first internal path
                    // and shared by every later one, so a batch of only external paths never opens
                    // the database.
                    if (database == null) {
                        helper = RecycleDbUtils.getDatabaseHelper(RecycleFiles.fileUri)
                        database = RecycleDbUtils.beginTransaction(helper?.writableDatabase)
                    }
                    if (!recycleInternal(retriever, path, database, helper)) {
                        insertFailedCount++
                        FileLogger.warnWithTag(TAG, "recyclePaths -> internalRecycle index = $i")
                    }
                } else {
                    val externalSuccess = recycleExternal(retriever, path)
                    if (!externalSuccess) {
                        insertFailedCount++
                        FileLogger.warnWithTag(TAG, "recyclePaths -> externalRecycle index = $i")
                    }
                }
            }
        } catch (e: Throwable) {
            FileLogger.debugWithTag(TAG, "recyclePaths execution failed")
            insertFailedCount++
        }
        // Called whether or not any path failed, and with a null database when no path was
        // internal.
        RecycleDbUtils.commitRecycleOperate(database, RecycleFiles.fileUri)

        // One failure fails the whole result: with five paths and one failed external path the
        // count is 1, so operateFailure is returned although the other four were processed.
        if (insertFailedCount > 0) {
            return OperateResult(false, FileOperateResult.operateFailure())
        }
        return OperateResult(true, FileOperateResult.ok())
    }

}
