/*
 * Deletes a file or a whole directory tree from a BaseFileBean path and keeps a running total of
 * the bytes freed. The public deleteFile checks the path and hands it to a recursive companion
 * routine. That routine removes children before their parent and adds each removed entry's size to
 * the instance's deletedBytes. A failure that leaves an entry on disk stops the whole walk. A tree
 * deep enough to overflow the stack shows a toast instead of crashing.
 */
package com.velvatra.common.fileutils

import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ToastUtils
import java.io.File

class FileDeleteHelper {

    companion object {
        private const val TAG = "FileDeleteHelper"

        /**
         * Depth first, because a directory can only be removed once it is empty; the first child
         * that fails returns false at once, so later siblings and the parent are left in place.
         */
        private fun deleteRecursively(helper: FileDeleteHelper, file: File): Boolean {
            JavaFileHelper.listFileObjects(file)?.forEach { child ->
                if (!deleteRecursively(helper, child)) return false
            }

            // The length is read before delete, since a deleted path reports 0 afterwards.
            val size = file.length()
            if (file.delete()) {
                helper.deletedBytes += size
            } else {
                if (StorageUtils.isDfmRootMissing(file.absolutePath)) {
                    return false
                }
                // A delete that returns false but leaves nothing behind still counts as success;
                // its bytes are simply not added.
                val exist = file.exists()
                Logger2.warnWithTag(TAG, "delete file failed: exist=$exist, file=${file.name}")
                if (exist) {
                    return false
                }
            }

            return true
        }
    }

    /**
     * Grows across every deleteFile call on the same instance and is never reset here, so use a
     * fresh helper for each total.
     */
    var deletedBytes: Long = 0L
        private set

    fun deleteFile(fileBean: BaseFileBean): Boolean {
        var result = true
        if (fileBean.path.isNullOrEmpty()) {
            Logger2.warnWithTag(TAG, "delete failed: file path is null/empty")
            result = false
        } else {
            try {
                result = deleteRecursively(this, File(fileBean.path))
            } catch (e: StackOverflowError) {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_name_deep_path)
                result = false
            }
        }
        return result
    }
}
