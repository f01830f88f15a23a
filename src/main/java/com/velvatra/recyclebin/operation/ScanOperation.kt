/*
 * Measures a selection of files: it totals the sizes of the items and, recursively, of their
 * children until a fixed limit is reached, and records whether any item lies outside the internal
 * storage path. The input is registered through addFileItems. doInBackground resets the running
 * total, regroups the items with MediaStoreQuery when mode is 1, runs the external check and the
 * size check, and returns status -5 when the limit is reached. getFileLists packages the items,
 * the total and the external flag in a TimedOperation. Like the erase task, it observes the
 * activity lifecycle until onPostExecute calls onDestroy.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import app.compat2.MediaStoreQuery
import app.recyclebin.listener.RecycleDeleteListener
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Logger2
import data.PathFileWrapper
import recycle.BaseDataRetriever

class ScanOperation(
    activity: ComponentActivity,
    operationListener: RecycleDeleteListener,
    private val mode: Int
) : BaseOperation<Activity?>(activity, operationListener) {
    /**
     * Path input; when fileItems is also set, doInBackground uses fileItems instead.
     */
    private var filePaths: ArrayList<String?>? = null
    private var fileItems: ArrayList<BaseFileBean>? = null

    /**
     * 是否包含外置sd卡上的文件
     */
    private var includesExternal = false

    /**
     * True when the listener's recycle params have category 1001; it affects the hidden-files flag
     * passed to JavaFileHelper.listFileModels.
     */
    private var isSpecialType = false

    /**
     * 被计算的总文件大小
     */
    private var totalSize = 0L

    init {
        activity.runOnUiThread { addLifecycleObserver(activity, this) }
        val params = operationListener.recycleParams
        this.isSpecialType = (params.category == 1001)
    }

    private fun addLifecycleObserver(activity: ComponentActivity, operation: ScanOperation) {
        activity.lifecycle.addObserver(operation)
    }

    private fun removeLifecycleObserver(activity: Activity, operation: ScanOperation) {
        if (activity is ComponentActivity) {
            activity.lifecycle.removeObserver(operation)
        }
    }

    /**
     * The first two arguments are null, so only the items, the total size and the external flag
     * are passed on.
     */
    override fun getFileLists(): FileLists? {
        return TimedOperation(null, null, fileItems, totalSize, includesExternal)
    }

    override fun onPostExecute(result: OperationResult) {
        super.onPostExecute(result)
        onDestroy()
    }

    /**
     * One-shot rule: a second call or a null list returns false, and the accepted entries are
     * copied into a new list.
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
     * Stops at the first item whose path BaseDataRetriever does not treat as internal. Once
     * includesExternal is true, nothing in this class sets it back to false.
     */
    fun checkIncludesExternalFiles(list: ArrayList<BaseFileBean>?) {
        if (list != null && !list.isEmpty()) {
            for (fileItem in list) {
                if (includesExternal) {
                    break
                }
                includesExternal =
                    !BaseDataRetriever.getInstance().isInternalPath(fileItem.path)
            }
        } else {
            Logger2.errorWithTag(TAG, "checkIncludeExternalFileByFile files empty")
        }
    }

    fun checkIncludesExternalPaths(list: ArrayList<String?>?) {
        if (list != null && !list.isEmpty()) {
            for (path in list) {
                // A null path throws here, before the early break; doInBackground catches the
                // exception and returns status 0.
                val fileItem = PathFileWrapper(path!!)
                if (includesExternal) {
                    break
                }
                includesExternal = !BaseDataRetriever.getInstance().isInternalPath(fileItem.path)
            }
        } else {
            Logger2.errorWithTag(TAG, "checkIncludeExternalFileByPath files empty")
        }
    }

    /**
     * Adds this item's size, then walks its children: an unselected child adds only its own size,
     * and a selected child is measured recursively. Returns true as soon as the total reaches
     * RECYCLE_LIMIT_SIZE, and false when the listing is null or all children fit. The recursive
     * result is ignored, but the check after it sees the updated total.
     */
    fun checkRecycleLimitSize(fileItem: BaseFileBean): Boolean {
        // Catches recursion entered after the limit was already reached, without adding anything
        // more.
        if (totalSize >= RECYCLE_LIMIT_SIZE) {
            Logger2.errorWithTag(TAG, "checkRecycleLimitSize reach limit")
            return true
        }
        totalSize += fileItem.size
        // True only when the item is not of the special category and
        // FileVisibility.showHiddenFiles is not true.
        val showHiddenFiles = !isSpecialType && FileVisibility.showHiddenFiles != true
        val subFiles = JavaFileHelper.listFileModels(fileItem, showHiddenFiles) ?: return false
        for (subFile in subFiles) {
            if (!subFile.selected) {
                totalSize += subFile.size
            } else {
                checkRecycleLimitSize(subFile)
            }

            // Example: with 400 MB already counted, a 150 MB child brings the total to 550 MB,
            // past the 524288000-byte limit, and the walk stops.
            if (totalSize >= RECYCLE_LIMIT_SIZE) {
                Logger2.warnWithTag(
                    TAG, "checkRecycleLimitSize reach limit mTotalSize: " + totalSize
                )
                return true
            }
        }
        return false
    }

    /**
     * Sizes each top-level item the way checkRecycleLimitSize sizes children, and returns true at
     * the first crossing of the limit.
     */
    fun checkRecycleLimitSizeByFile(files: ArrayList<BaseFileBean>?): Boolean {
        if (files.isNullOrEmpty()) {
            Logger2.errorWithTag(TAG, "checkRecycleLimitSizeByFile files empty")
            return false
        }
        // On Android 10 and later no size is computed, so totalSize stays 0 and this branch never
        // produces status -5.
        if (FeatureCompat.isAndroid10Plus()) {
            Logger2.warnWithTag(
                TAG, "lightVersion not need check size, file Delete Directly"
            )
            return false
        }
        for (fileItem in files) {
            if (fileItem.selected) {
                checkRecycleLimitSize(fileItem)
            } else {
                totalSize += fileItem.size
            }

            if (totalSize >= RECYCLE_LIMIT_SIZE) {
                Logger2.warnWithTag(
                    TAG, "checkRecycleLimitSize reach limit mTotalSize: $totalSize"
                )
                return true
            }
        }
        return false
    }

    /**
     * Path variant of checkRecycleLimitSizeByFile; each path is wrapped in a PathFileWrapper, and
     * a null path throws.
     */
    fun checkRecycleLimitSizeByPath(paths: ArrayList<String?>?): Boolean {
        if (paths.isNullOrEmpty()) {
            Logger2.errorWithTag(TAG, "checkRecycleLimitSizeByPath files empty")
            return false
        }
        if (FeatureCompat.isAndroid10Plus()) {
            Logger2.warnWithTag(
                TAG, "lightVersion not need check size, file Delete Directly"
            )
            return false
        }
        for (path in paths) {
            val fileItem = PathFileWrapper(path!!)
            if (fileItem.selected) {
                checkRecycleLimitSize(fileItem)
            } else {
                totalSize += fileItem.size
            }

            if (totalSize >= RECYCLE_LIMIT_SIZE) {
                Logger2.warnWithTag(
                    TAG, "checkRecycleLimitSize reach limit mTotalSize: $totalSize"
                )
                return true
            }
        }
        return false
    }

    /**
     * Status -5 signals that the size limit was reached; every branch reports zero failures.
     */
    override fun doInBackground(vararg params: Void?): OperationResult {
        totalSize = 0
        try {
            if (fileItems != null) {
                // Mode 1 regroups the items through MediaStoreQuery before they are checked.
                if (mode == 1) {
                    MediaStoreQuery.separateByBucket(fileItems!!)
                }
                checkIncludesExternalFiles(fileItems)
                val statusCode =
                    if (checkRecycleLimitSizeByFile(fileItems)) -5 else 0
                return OperationResult(countItems(), 0, statusCode)
            } else if (filePaths != null) {
                checkIncludesExternalPaths(filePaths)
                val statusCode =
                    if (checkRecycleLimitSizeByPath(filePaths)) -5 else 0
                return OperationResult(countItems(), 0, statusCode)
            }
        } catch (e: Exception) {
            Logger2.warnWithTag(TAG, "doInBackground failed $e")
        }
        // Reached with no input or after an exception; the status is then 0, the same as for a
        // scan within the limit.
        return OperationResult(countItems(), 0, 0)
    }

    override fun onDestroy() {
        val context = activityRef.get()
        if (context != null) {
            context.runOnUiThread { removeLifecycleObserver(context, this) }
        }
        super.onDestroy()
    }

    /**
     * Size of filePaths if it is set, otherwise of fileItems, otherwise 0.
     */
    fun countItems(): Int {
        return if (filePaths != null) {
            filePaths!!.size
        } else {
            if (fileItems != null) fileItems!!.size else 0
        }
    }

    companion object {
        private const val TAG = "ScanOperation"

        // 500 MB
        private const val RECYCLE_LIMIT_SIZE = 524288000L
    }
}
