/*
 * Saves a set of source files into a destination by reusing the copy flow of FileActionCopy and
 * overriding its per-file hooks. For each source, copyOneFile finds the operate file whose
 * thumbnailPath equals the source's parent folder name. It writes that file's content to the
 * target, from its local path or else its uri, and skipFile credits the same file's size to
 * progress instead. exceptionDetection totals the operate files' sizes and checks target space,
 * and finishOperate reports success with the destination path or failure. When isLocalDevice
 * holds, written paths are batched in copyHelper during copying and flushed once at the end.
 */
package com.velvatra.fileoperate.save

import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import app.fileaction2.BaseFileActionObserver
import app.fileops.FileOperations
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.fileoperate.FileOperateUtil
import com.velvatra.fileoperate.MediaScanBatchNotifier
import com.velvatra.fileoperate.copy.FileActionCopy
import com.velvatra.fileoperate.copy.FileCopyHelper
import java.io.File

class FileActionSave(
    lifecycle: p_2,
    sourceFiles: List<BaseFileBean>,
    destFile: BaseFileBean
) : FileActionCopy(lifecycle, sourceFiles, destFile) {

    /**
     * Created on first use. Paths are added in copyOneFile and flushed in finishOperate, and both
     * steps sit behind the same isLocalDevice check, so they must stay in step.
     */
    val copyHelper by lazy { MediaScanBatchNotifier("_save") }

    /**
     * Only records that something was written; finishOperate uses this flag to choose between
     * success and failure.
     */
    override fun onFileCopied(sourceFile: File, destFile: File, isTargetDiffDevice: Boolean) {
        hasCopiedFile = true
    }

    override fun copyOneFile(sourceFile: File, destFile: File, isTargetDiffDevice: Boolean) {
        Logger2.debugWithTag(
            logTag,
            "onDealFile operateFiles[0].mLocalFileUri = ${operateFiles[0].uri}"
        )
        // The source is matched to the operate file whose thumbnailPath (the hash its cache folder
        // is named after) names the source's folder. Only the first match is written.
        for (file in operateFiles) {
            if (file.thumbnailPath != null && sourceFile.parentFile?.name == file.thumbnailPath) {
                // A local path wins over the uri. When localPath is null, the uri must be
                // non-null, or the !! below throws.
                if (file.localPath != null) {
                    FileOperateUtil.saveTextToFile(
                        file.localPath!!,
                        destFile.toPath(), mCopyListener
                    )
                } else {
                    FileCopyHelper.copyToFileByUri(
                        file.uri!!,
                        destFile.toPath(), true, mCopyListener
                    )
                }
                break
            }
        }

        // The path is queued even if no operate file matched the source and nothing was written.
        if (isLocalDevice) {
            copyHelper.addPath(destFile.absolutePath)
        }
    }

    override fun prepareOperate() {
        notifyObserver(
            -2000, // update progress
            BaseFileActionObserver.ProgressDialogBean(
                appContext.getString(FileManagerStringIds.copy_file_dialog_title), false,
                progress,
                otgOrSdcard
            )
        )
    }

    /**
     * A skipped source still advances progress by the matched file's size, so the total is reached
     * as if it had been copied. An unmatched source adds nothing.
     */
    override fun skipFile(sourceFile: File) {
        hasStarted = true
        for (file in operateFiles) {
            if (file.thumbnailPath != null && sourceFile.parentFile?.name == file.thumbnailPath) {
                mCopyListener.addProgress(file.size)
                break
            }
        }
    }

    override fun exceptionDetection(): Any? {
        for (file in operateFiles) {
            // totalLength is added to, not reset, so running this twice on one instance doubles
            // it.
            totalLength += file.size
        }
        Logger2.debugWithTag(
            logTag, "exceptionDetection: totalLength:" +
                    totalLength
        )

        // A negative total skips the space check and yields 0 rather than null.
        if (totalLength < 0) {
            return 0
        }

        // A true first value means the target lacks room for totalLength. The result is then a
        // pair whose text depends on the storage type.
        if (FileUtils2.checkEnoughSpace(
                destFile,
                totalLength
            ).first
        ) {
            Logger2.debugWithTag(
                logTag,
                "exceptionDetection: storage is not enough"
            )

            return Pair(
                5,
                when (StorageUtils.getStorageTypeForContext(
                    appContext,
                    destFile.path
                )) {
                    // Types 1 and 11 share the phone message and 2 gets the SD message. Every
                    // other type, including unknown ones, falls to the OTG message.
                    1,
                    11,
                    -> {
                        appContext.getString(FileManagerStringIds.phone_storage_can_not_save)
                    }

                    2 -> {
                        appContext.getString(FileManagerStringIds.sd_storage_can_not_save)
                    }

                    else -> {
                        appContext.getString(FileManagerStringIds.otg_storage_can_not_save)
                    }
                }
            )
        }
        return null
    }

    override fun finishOperate() {
        if (isLocalDevice) {
            copyHelper.flush()
        }
        Logger2.debugWithTag(
            logTag,
            "onDealAllFilesEnd hasCopiedFile = $hasCopiedFile"
        )
        // One copied file is enough for success, so a run where other files were skipped still
        // reports the destination path.
        if (hasCopiedFile) {
            notifyObserver(
                -1000, // action succeeded
                destFile.path
            )
            // Runs only when an injected FileOperations instance is available.
            Injector.injectFactory<FileOperations>()?.let {
                it.recordFailures(3, hashSetOf(destFile.path))
            }
        } else {
            // Reached when onFileCopied was never called during the run.
            notifyObserver(
                -1001, // action failed
                4
            )
        }
    }
}
