/*
 * Moves files to a target in one of two ways, both depending on isSameVolume, which
 * exceptionDetection sets and so must run before runWork and copyFile. On the same volume,
 * FileCutHelper.moveFile moves each file and directoryPaths records the directories already moved.
 * Across volumes, FileCopyHelper copies through the listener, and onDealFileSuccess deletes each
 * source once it is copied. copyFile queues both paths for media scanning in a local or dfs batch,
 * and finishOperate2 flushes both batches when the target needs database work.
 */
package com.oplus.fileservice.operate.internal.cut

import android.content.Context
import app.call.FileInfo2
import app.call.MediaScanBatch
import cleanmgr.CleanMgrUtil
import app.util.toModel
import app.util.FileCopyCallback
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.oplus.fileservice.operate.internal.ConflictPolicy
import com.oplus.fileservice.operate.internal.copy.BaseCopyCutOperate
import com.oplus.fileservice.operate.internal.copy.FileCopyHelper
import app.operate.OperateResult
import java.io.File

/**
 * CutFileOperate
 *
 * Manages the cut operation for files.
 *
 * @param context Context for operations.
 */
open class CutFileOperate(private val context: Context) : BaseCopyCutOperate() {

    /**
     * Set by exceptionDetection; it is also true when the target has no path.
     */
    private var isSameVolume = false
    /**
     * Allocated only by runWork for same-volume moves; while null, isUnderPendingDir always
     * returns false.
     */
    private var directoryPaths: MutableList<String>? = null
    private var totalLength = 0L
    private var sourceSkipped = false
    private var fileDealt = false
    /**
     * Recomputed from the target path in runWork; it gates both scanning and the flush in
     * finishOperate2.
     */
    private var isOperateDatabase = true
    /**
     * Reading value in finishOperate2 creates the batch even when no path was ever added.
     */
    private val localScanner = lazy {
        MediaScanBatch("_move")
    }
    private val dfsScanner = lazy {
        MediaScanBatch("_move")
    }

    /**
     * Used only for cross-volume copies. When a copy fails and the operation is cancelled, it
     * returns false so FileCopyHelper stops; otherwise checkCopyAllowed decides whether to go on.
     */
    private val listener = object : FileCopyCallback {
        val cancelCheck: () -> Boolean = {
            isCancelled()
        }

        override fun isCancel(): () -> Boolean = cancelCheck

        override fun onFailed(sourceFile: File, destFile: File): Boolean {
            if (isCancelled()) return false
            return checkCopyAllowed(sourceFile, destFile)
        }

        override fun onSuccess(sourceFile: File, destFile: File) {
            onDealFileSuccess(sourceFile, destFile)
        }
    }

    /**
     * isSameVolume is set before the base check runs. Sizes are summed only when that check
     * returns null and the volumes differ. A negative total returns 0, and a shortfall of space
     * returns Pair(2, spaceInfo).
     */
    override fun exceptionDetection(sourceInfos: List<FileInfo2>, targetInfo: FileInfo2): Any? {
        val destPath = targetInfo.path
        isSameVolume = if (destPath != null) {
            FileCutHelper.checkTargetAllowed(sourceInfos, destPath)
        } else {
            true
        }
        val check = super.exceptionDetection(sourceInfos, targetInfo)
        if (check == null && !isSameVolume) {
            totalLength = 0L
            for (file in sourceInfos) {
                val sourcePath = file.data ?: continue
                val (size, _) = FileCutHelper.calculateSize(File(sourcePath))
                totalLength += size
            }
            FileLogger.debugWithTag(
                "CutFileOperate",
                "exceptionDetection -> totalLength = $totalLength"
            )
            if (totalLength < 0) {
                return 0
            }
            val (isNotEnough, spaceInfo) = FileUtils2.checkEnoughSpace(targetInfo.toModel(), totalLength)
            if (isNotEnough) {
                FileLogger.debugWithTag("CutFileOperate", "exceptionDetection: storage is not enough")
                return Pair(2, spaceInfo)
            }
        }
        return check
    }

    override fun finishOperate2() {
        if (isOperateDatabase) {
            localScanner.value.flush()
            dfsScanner.value.flush()
        }
        directoryPaths?.clear()
    }

    override fun copyFile(sourceFile: File, destFile: File): Boolean {
        var result: Boolean
        // This local copy shadows the field, so turning scanning off for one missing destination
        // does not affect later files.
        var isOperateDatabase = this.isOperateDatabase
        FileLogger.debugWithTag(
            TAG,
            "onDealFile -> " +
                "sourceFile = $sourceFile ; destFile =$destFile ; mIsSameVolume = $isSameVolume"
        )
        if (isSameVolume) {
            result = FileCutHelper.moveFile(sourceFile, destFile) { isUnderPendingDir(it) }
            FileLogger.debugWithTag("CutFileOperate", "onDealFile -> result = $result")
            if (result) {
                onDealFileSuccess(sourceFile, destFile)
            } else {
                checkCopyAllowed(sourceFile, destFile)
            }
            FileLogger.debugWithTag("CutFileOperate", "onDealFile -> shouldScan = $isOperateDatabase")
            // After a same-volume move, neither path is scanned if the destination does not exist.
            if (isOperateDatabase) {
                isOperateDatabase = destFile.exists()
            }
        } else {
            // On this branch a failure is handled by the listener, not by the checkCopyAllowed
            // call above.
            result = FileCopyHelper.copyFileOrDir(sourceFile, destFile, listener = listener)
            FileLogger.debugWithTag("CutFileOperate", "onDealFile -> notSameVolume result = $result")
        }
        FileLogger.debugWithTag(TAG, "onDealFile -> shouldScan = $isOperateDatabase")
        if (isOperateDatabase) {
            addScannerPath(destFile.absolutePath)
            addScannerPath(sourceFile.absolutePath)
        }
        return result
    }

    /**
     * Nothing is deleted here. Cross-volume sources are deleted in onDealFileSuccess, and
     * same-volume moves leave no source behind.
     */
    override fun deleteSourceFile(sourceFile: File) {
        sourceSkipped = true
    }

    override fun runWork(
        sourceInfos: List<FileInfo2>,
        targetInfo: FileInfo2,
        denyPolicy: ConflictPolicy
    ): OperateResult {
        isOperateDatabase = FileManagerUtils.isDatabaseOperation(context, targetInfo.path)
        FileLogger.debugWithTag(
            TAG,
            "workRun -> mIsOperateDatabase = $isOperateDatabase" + " ; isSameVolume = $isSameVolume"
        )
        // The list is replaced for each run, but only for same-volume moves.
        if (isSameVolume) {
            directoryPaths = ArrayList()
        }
        return super.runWork(sourceInfos, targetInfo, denyPolicy)
    }

    private fun onDealFileSuccess(sourceFile: File, destFile: File) {
        fileDealt = true
        LazyResolver.injectFactory<CleanMgrUtil>()?.setLabelPairForKillCleanMgrService(
            sourceFile.absolutePath,
            destFile.absolutePath
        )
        if (isSameVolume) {
            if (destFile.isDirectory) {
                // The separator is appended so that a moved "/a/b" matches "/a/b/x" but not
                // "/a/bc".
                directoryPaths?.add(
                    if (sourceFile.absolutePath.endsWith(File.separator)) sourceFile.absolutePath
                    else sourceFile.absolutePath + File.separator
                )
            }
        } else {
            // A directory reaches here only after all its children succeeded, and each child's
            // source was already deleted in its own callback.
            val deleted = sourceFile.delete()
            FileLogger.debugWithTag(
                TAG,
                "onDealFileSuccess -> delete source file $deleted : ${sourceFile.absolutePath}"
            )
        }
    }

    private fun addScannerPath(path: String) {
        // Paths under the dfs mount go to their own batch.
        if (path.startsWith("/mnt/dfs/")) {
            FileLogger.debugWithTag("CutFileOperate", "addScannerPath dfs")
            dfsScanner.value.addPath(path)
        } else {
            localScanner.value.addPath(path)
        }
    }

    private fun isUnderPendingDir(path: String): Boolean {
        directoryPaths?.forEach {
            if (path.startsWith(it)) return true
        }
        return false
    }

    companion object {
        private const val TAG = "CutFileOperate"
    }
}
