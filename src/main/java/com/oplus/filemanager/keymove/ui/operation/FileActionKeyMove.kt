/*
 * Moves files under the internal storage root to the same relative place under the external root,
 * grouped by a category key. moveFiles walks each group, creates destination folders, picks a free
 * name on clashes and moves each file. It reports per-group counts and a byte total through
 * notifyProgress. Source and target paths of each move are queued on a batch media scanner, which
 * onOperationEnd and onFinished flush. Cancellation is checked between files, and a file moved as
 * cancellation arrived is moved back.
 */
package com.oplus.filemanager.keymove.ui.operation

import androidx.lifecycle.Lifecycle
import app.base.BaseFileBean
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.PathHelper
import com.velvatra.common.utils.Logger
import com.velvatra.fileoperate.MediaScannerBatch
import com.velvatra.fileoperate.base.BaseFileOperate
import com.velvatra.fileoperate.base.OperateResult
import java.io.File
import data.PathFileWrapper as LocalFileBean

class FileActionKeyMove(
    lifecycle: Lifecycle,
    private val mOperateFiles: HashMap<String, ArrayList<BaseFileBean>>
) : BaseFileOperate<OperateResult>(lifecycle) {

    /**
     * Sum of item.size over moved files; it is reported with -1000 when the loop completes and
     * with -1002 when the operation ends.
     */
    private var movedBytes = 0L
    /**
     * Both roots are read once at construction; toExternalPath swaps the internal prefix for the
     * external one.
     */
    private val internalPath = PathHelper.getInternalPath(context)
    private val externalPath = PathHelper.getExternalPath(context)

    /**
     * Built on first use, so an operation that moves nothing still creates it when a flush runs.
     */
    private val mediaScannerBatchAction: MediaScannerBatch by lazy {
        MediaScannerBatch("_akeytomove")
    }

    companion object {
        private const val TAG: String = "FileActionKeyMove"
    }

    override fun onOperationEnd() {
        mediaScannerBatchAction.flush()
        notifyProgress(-1002, movedBytes)
    }

    override fun onBeforeRun() {

    }

    override fun moveFiles(): Boolean {
        for ((idElement, files) in mOperateFiles) {
            if (isCancelled) {
                return false
            }
            var num = 0
            // An empty group still reports a count of 0, so its progress entry is emitted.
            if (files.isEmpty()) {
                notifyProgress(1, Pair(idElement, num))
                continue
            }

            for (item in files) {
                if (isCancelled) {
                    return false
                }
                // Files outside the internal root are skipped without a log and are not counted.
                val newPath = toExternalPath(item.data) ?: continue

                val dest = getParentPath(newPath) ?: continue
                val destparent = LocalFileBean(dest)

                // Special files skip directory creation; a failed mkdir skips only this file.
                if (!destparent.isSpecialFile && !JavaFileHelper.makeDirectories(destparent)) {
                    Logger.w(TAG, "run : mkDir false")
                    continue
                }
                var dp = LocalFileBean(dest + File.separator + item.displayName)
                // On a name clash the target becomes an indexed variant, so photo.jpg becomes
                // photo1.jpg.
                if (JavaFileHelper.fileExists(dp)) {
                    val path = findUniqueName(dp.data!!)
                    dp = LocalFileBean(path)
                }

                if (!isCancelled) {
                    val newid = moveSingleFile(item, dp)
                    if (newid) {
                        num++
                        movedBytes += item.size
                        mediaScannerBatchAction.addPath(item.data!!)
                        mediaScannerBatchAction.addPath(dp.data!!)
                        //add category progress update
                        notifyProgress(1, Pair(idElement, num))
                    }
                }
                // Undo the move when the operation was cancelled meanwhile
                if (isCancelled && JavaFileHelper.fileExists(dp)) {
                    // Moving the file back restores its source path; returning false here also
                    // abandons every remaining group.
                    moveSingleFile(dp, item)
                    return false
                }
            }
        }
        notifyProgress(-1000, movedBytes)
        return true
    }

    override fun onFinished(success: Boolean) {
        mediaScannerBatchAction.flush()
    }

    private fun findUniqueName(path: String): String {
        var tnPath = path
        // Tries indices 1 to 99 in order and stops at the first name that does not exist; if all
        // of them exist, the name with index 99 is returned.
        for (i in 1..99) {
            tnPath = buildIndexedName(path, i)
            val candidate = LocalFileBean(tnPath)
            if (!JavaFileHelper.fileExists(candidate)) break
        }
        return tnPath
    }

    /**
     * The index goes before the last dot only when that dot is in the file name. For example,
     * /a/photo.jpg with 2 gives /a/photo2.jpg, while /a.b/readme, whose last dot is in a folder
     * name, gives /a.b/readme2.
     */
    private fun buildIndexedName(name: String, index: Int) = name.lastIndexOf(".").let {
        if (it <= name.lastIndexOf(File.separator)) name + index else name.substring(0, it) + index + name.substring(
            it,
            name.length
        )
    }

    private fun moveSingleFile(source: BaseFileBean, target: BaseFileBean): Boolean {
        // A failed move falls back to a copy followed by deleting the source. If copying also
        // fails, any partial target is deleted and false is returned.
        if (!JavaFileHelper.moveFile(source, target)) {
            if (JavaFileHelper.copyFile(source, target)) {
                JavaFileHelper.deleteFile(source)
            } else {
                if (JavaFileHelper.fileExists(target)) {
                    JavaFileHelper.deleteFile(target)
                }
                return false
            }
        }
        return true
    }


    private fun toExternalPath(path: String?): String? {
        return path?.let {
            if (path.startsWith(internalPath)) {
                externalPath + path.substring(internalPath.length)
            } else {
                null
            }
        }
    }

    private fun getParentPath(path: String): String {
        // Cuts at the last separator, so E/DCIM/x.jpg yields E/DCIM.
        return path.substring(0, path.lastIndexOf(File.separator))
    }
}
