/*
 * Copies a list of source files into a destination and reports progress and outcome to observers
 * through numeric notification codes. Before copying, exceptionDetection adds up the source sizes
 * into totalLength and checks that the destination has room. copyOneFile then hands each file to
 * FileCopyHelper with mCopyListener, whose callbacks drive updateProgress, the per-file commit
 * check and onFileCopied. copyRun sets isLocalDevice, and that flag decides whether destination
 * paths are queued in the batch notifier and then flushed in finishOperate. hasCopiedFile is set
 * once any file completes, and it decides whether finishOperate reports success or failure.
 */
package com.velvatra.fileoperate.copy

import app.activity.ActivityCallbacks
import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileExtensions
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.MediaScanBatchNotifier
import com.oplus.filemanager.dfm.DFMManager
import app.fileaction2.BaseFileActionObserver
import app.fileops.FileOperations
import java.io.File

open class FileActionCopy(
    lifecycle: LifecycleOwner,
    sourceFiles: List<BaseFileBean>,
    destFile: BaseFileBean
) : FileActionBaseCopyCut(lifecycle, sourceFiles, destFile) {
    var hasStarted = false
    var hasCopiedFile = false
    var progress = 0
        private set
    override val logTag: String = "FileActionCopy"

    var isLocalDevice = true
        private set

    var totalLength: Long = 0

    /**
     * cancelSignal and commitFile both check isCancelled, so a cancelled action commits nothing
     * more; otherwise the result of handleFileError decides the commit.
     */
    val mCopyListener = object : FileCopyHelper.CopyListener() {
        override val cancelSignal: () -> Boolean = { this@FileActionCopy.isCancelled() }

        override fun commitFile(sourceFile: File, destFile: File): Boolean {
            return if (this@FileActionCopy.isCancelled()) {
                false
            } else this@FileActionCopy.handleFileError(sourceFile, destFile)
        }

        override fun onProgress(progress: Long) {
            this@FileActionCopy.updateProgress(progress)
        }

        override fun onCopyDone(sourceFile: File, destFile: File, folder: Boolean) {
            this@FileActionCopy.onFileCopied(sourceFile, destFile, folder)
        }
    }

    /**
     * Collects the paths of copied files so that they can be scanned together.
     */
    private val COPY_HELPER: MediaScanBatchNotifier by lazy {
        MediaScanBatchNotifier("_copy")
    }

    /**
     * 记录更新总进度
     */
    private fun updateProgress(byteLength: Long) {
        // byteLength is treated as the bytes done so far: 50 of 200 MB gives 25. On OTG or SD this
        // is scaled to 25*90/100 = 22.5, which truncates to 22.
        progress = if (totalLength > 0) {
            (byteLength * 100 / totalLength).toInt()
        } else {
            // A total of zero, as when every source is empty, jumps straight to 100 and avoids
            // dividing by zero.
            100
        }
        if (otgOrSdcard) {
            // Only 90% of the bar is filled while copying to OTG or SD card
            progress = (progress.toFloat() * 90 / 100).toInt()
        }
        notifyObserver(-2001, progress)
    }

    override fun copyRun(): Boolean {
        // This has to run before super.copyRun, because copyOneFile and finishOperate read
        // isLocalDevice while the copy runs.
        isLocalDevice = FileManagerUtils.isDatabaseOperation(appContext, destFile.path)
        return super.copyRun()
    }


    override fun exceptionDetection(): Any? {
        val superException: Any? = super.exceptionDetection()
        if (superException != null) {
            return superException
        }
        // Sums the sizes of every entry that has a non-null path; the total is added onto
        // totalLength rather than assigned.
        for (file in operateFiles) {
            val path = file.path
            if (path != null) {
                totalLength += FileCopyHelper.getTotalSize(File(path))
            }
        }
        Logger2.debugWithTag(logTag, "exceptionDetection: totalLength:" + totalLength)
        // A negative total is returned as exception code 0 before any space check.
        if (totalLength < 0) {
            return 0
        }
        //空间检测
        val checkEnoughSpace: Pair<Boolean, Any?> =
            FileUtils2.checkEnoughSpace(destFile, totalLength)
        // A true first value means space is short. An ordinary path returns code 2 with the
        // helper's second value. A DFM path returns code 11 with a message naming the remote
        // device, or "/mnt/dfs/" when no name is known.
        if (checkEnoughSpace.first) {
            Logger2.debugWithTag(logTag, "exceptionDetection: storage is not enough")
            if (!StorageUtils.isDfmPath(destFile.path)) {
                return 2 to checkEnoughSpace.second
            } else {
                val nameList = DFMManager.remoteDeviceName ?: "/mnt/dfs/"
                return 11 to appContext.getString(
                    FileManagerStringIds.copy_failed_by_device_not_enough,
                    nameList
                )
            }
        }
        return null
    }

    override fun finishOperate() {
        if (isLocalDevice) {
            // This matches copyOneFile, which queues paths only when isLocalDevice is true.
            COPY_HELPER.flush()
        }
        if (hasCopiedFile) {
            // Success is reported as -1000, or as -1003 for OTG or SD, and the destination path is
            // passed to the FileOperations factory. When nothing was copied, the result is -1001
            // with 4.
            if (!otgOrSdcard) {
                notifyObserver(-1000, destFile.path)
            } else {
                notifyObserver(-1003, destFile.path)
            }
            Injector.injectFactory<FileOperations>()?.recordFailures(3, hashSetOf(destFile.path))
        } else {
            notifyObserver(-1001, 4)
        }
        TrackingUtils.reportSimpleEvent(appContext, "copy_menu_pressed")
    }

    override fun prepareOperate() {
        notifyObserver(
            -2000, BaseFileActionObserver.ProgressDialogBean(
                appContext.getString(FileManagerStringIds.copy_file_dialog_title),
                false,
                progress,
                otgOrSdcard
            )
        )
    }

    override fun copyOneFile(sourceFile: File, destFile: File, flag: Boolean) {
        // The copying flag means the toast message is sent at most once per action, and only for
        // OTG or SD.
        if (otgOrSdcard && !copying) {
            copying = true
            val message =
                MyApplication.getContext().resources.getString(FileManagerStringIds.toast_copying_message)
            notifyObserver(
                -2003, message
            )
        }
        FileCopyHelper.copyFile(sourceFile, destFile, flag, mCopyListener)
        // The path is queued after copyFile returns, so the media scan happens in one batch later.
        if (isLocalDevice) {
            val mRefreshFiles = COPY_HELPER
            mRefreshFiles.addPath(destFile.getAbsolutePath())
        }
    }

    /**
     * When isError is true, both file types are reported as "other_file", yet hasCopiedFile is
     * still set. A source that matches no operateFiles path falls back to localType 1 and an empty
     * mimeType.
     */
    open fun onFileCopied(sourceFile: File, destFile: File, isError: Boolean) {
        val sourceType = FileExtensions.getFileExtension(sourceFile.absolutePath)
        val targetType = FileExtensions.getFileExtension(destFile.absolutePath)
        TrackingUtils.reportMapEvent(
            MyApplication.getContext(), "copy_file", mapOf(
                "source_file_path" to sourceFile.absolutePath,
                "source_file_type" to if (isError) "other_file" else sourceType,
                "target_file_type" to if (isError) "other_file" else targetType,
            )
        )
        hasCopiedFile = true
        val fileBean = operateFiles.firstOrNull { sourceFile.getAbsolutePath() == it.path }
        val localType = fileBean?.localType ?: 1
        val mimeType = fileBean?.mimeType ?: ""
        Injector.injectFactory<ActivityCallbacks>()?.sendEvent(
            sourceFile.absolutePath,
            destFile.absolutePath,
            localType,
            mimeType
        )
    }

    override fun skipFile(sourceFile: File) {
        // A skipped file still marks the action as started, and its size is added to the
        // listener's progress.
        hasStarted = true
        val fileLength = JavaFileHelper.computeSize(sourceFile)
        mCopyListener.addProgress(fileLength)
    }
}
