/*
 * Computes the total size of recycle-bin entries dated within the last 30 days and reports it
 * through a ResultListener. run queries the recycle store, sums the recorded size of each entry
 * whose file still exists, and collects the entries whose recorded size is zero or negative. It
 * then hands both to calculateSizeAndCallback, which measures the collected entries on disk and
 * adds them in. The callback receives a Pair of the grand total and the number of counted entries.
 * setCallback must be called before run for a result to be delivered, and an interrupted thread
 * gets no callback.
 */
package app.recycle

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import app.base.BaseFileBean
import app.fileaction.ResultListener
import app.provider3.RecycleBinUtils
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import data.PathFileWrapper
import java.io.File
import java.lang.ref.WeakReference

class RecycleBinSizeRunnable(context: Context) : Runnable {

    /**
     * Delivery target; while it is null, results are still computed but dropped.
     */
    private var callback: ResultListener? = null

    /**
     * Held weakly; if the context has been collected, no query runs and the reported total is
     * zero.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    /**
     * Adds the on-disk size of each listed entry to totalSize via
     * RecycleBinUtils.getFileOrFolderSize, stopping early on interrupt; an entry without a path
     * adds 0. The fourth argument passes straight through as the second element of the callback
     * Pair. type is only logged: 0 for success, 1 for a query error, 2 for an interrupt before
     * starting.
     */
    fun calculateSizeAndCallback(
        totalSize: Long,
        fileList: ArrayList<BaseFileBean>?,
        type: Int,
        totalFileSize: Long
    ): Long {
        var newTotalSize = totalSize
        for (file in fileList.orEmpty()) {
            if (Thread.currentThread().isInterrupted) {
                FileLogger.debugWithTag(TAG, "calculateSizeAndCallback interrupted")
                break
            }
            val newSize = file.path?.let { File(it) }?.let { RecycleBinUtils.getFileOrFolderSize(it) } ?: 0
            newTotalSize += newSize
        }

        // Skipping the callback on interrupt means a cancelled run reports nothing rather than a
        // partial total.
        if (!Thread.currentThread().isInterrupted) {
            FileLogger.debugWithTag("RecycleBinViewDataSizeRunnable","calculateSizeAndCallback: resultCode:" + type +
                            " totalFileSize:" + totalSize + " totalSize:" + newTotalSize + " file:" + totalFileSize)
            callback?.onResult(Pair(newTotalSize, totalFileSize))
        }

        return newTotalSize
    }

    fun getSortOrder(): String? {
        return null
    }

    /**
     * Builds the WHERE clause for the last 30 days in milliseconds. 30L keeps the product Long,
     * since 2,592,000,000 is beyond Int range. With now = 5,000,000,000 the clause reads "between
     * 2408000000 and 5000000000".
     */
    fun getSelection(): String {
        val now = System.currentTimeMillis()
        val thirtyDaysMillis = 30L * 24 * 60 * 60 * 1000
        val builder = StringBuilder(
            " recycle_date between " +
                    (now - thirtyDaysMillis) +
                    " and " + now
                    + " AND "
        )
        builder.append(" ( recycle_date IS NOT NULL ) ")
        FileLogger.debugWithTag("RecycleBinViewDataSizeRunnable","getSQL: $builder")
        return builder.toString()
    }

    fun getProjection(): Array<String> {
        return PROJECTION
    }

    fun setCallback(callback: ResultListener?) {
        this.callback = callback
    }

    override fun run() {
        var type = 0
        var cursor: Cursor? = null
        var fileWrappers: ArrayList<BaseFileBean>? = null
        var size = 0L
        var totalFileSize = 0L

        // isInterrupted does not clear the flag, so calculateSizeAndCallback sees it as well and
        // sends no callback.
        if (Thread.currentThread().isInterrupted) {
            calculateSizeAndCallback(0, null, 2, 0)
            return
        }

        try {
            val contentResolver = contextRef.get()?.contentResolver
            cursor = contentResolver?.query(
                RecycleStore.RecycleFiles.fileUri, getProjection(), getSelection(), null, getSortOrder()
            )
            FileLogger.debugWithTag(TAG, "queryFilesSize From Uri Completed, next to build Wrapper -> ${cursor?.count}")

            cursor?.let {
                if (Thread.currentThread().isInterrupted) {
                    return@let
                }

                if (it.moveToFirst()) {
                    // Capacity is the row count, but only entries with a non-positive recorded
                    // size are added.
                    fileWrappers = ArrayList(it.count)
                    it.moveToFirst()

                    do {
                        if (Thread.currentThread().isInterrupted) {
                            break
                        }

                        // Column indexes follow PROJECTION: 0 is the path, 1 the display name and
                        // 3 the size; index 2 (recycle_date) is not read here.
                        val recyclePath = it.getString(0)
                        val displayName = it.getString(1)
                        val fileSize = it.getLong(3)

                        if (TextUtils.isEmpty(recyclePath) || TextUtils.isEmpty(displayName)) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // skipped rows still advance the cursor.
                            continue
                        }

                        if (!File(recyclePath).exists()) {
                            FileLogger.debugWithTag(TAG, "run file not exists")
                            continue
                        }

                        // Example: rows of 100 and 0 bytes give totalFileSize 100, one wrapper for
                        // the 0-byte path to be measured later, and size 2.
                        totalFileSize += fileSize
                        if (fileSize <= 0) {
                            fileWrappers?.add(PathFileWrapper(recyclePath))
                        }
                        size++
                    } while (it.moveToNext())

                    FileLogger.debugWithTag(TAG, "query fileSize = $totalFileSize  folderSize = ${fileWrappers?.size}")
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(
                TAG,
                "queryFilesSize error -> ${e.message}"
            )
            // Totals gathered before the failure are still passed on below, tagged with type 1.
            type = 1
        } finally {
            // Runs in finally, so the cursor is released on both the normal and the failing path.
            cursor?.close()
        }

        // size is the entry count and goes in as the fourth argument, which becomes the second
        // value of the result Pair.
        calculateSizeAndCallback(totalFileSize, fileWrappers, type, size)
    }

    companion object {
        private const val TAG = "RecycleBinViewDataSizeRunnable"

        private val PROJECTION = arrayOf(
            "recycle_path",
            "_display_name",
            "recycle_date",
            "_size"
        )
    }
}
