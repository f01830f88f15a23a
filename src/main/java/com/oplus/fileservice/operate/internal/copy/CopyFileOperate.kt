/*
 * Implements copying on top of BaseCopyCutOperate: before any copy it adds a total-size and
 * free-space check to the base detection, and each copy goes through FileCopyHelper with a
 * callback that reports cancellation, failures and successes. When FileManagerUtils marks the
 * target path for database work, destination paths are collected in a MediaScanBatch and flushed
 * once the loop ends. operateDatabase is set at the start of runWork and read by copyFile and
 * finishOperate2, so those calls depend on runWork having run first.
 */
package com.oplus.fileservice.operate.internal.copy

import app.activity.ActivityCallbacks
import android.content.Context
import app.call.FileInfo2
import app.call.MediaScanBatch
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.operate.internal.ConflictPolicy
import data.PathFileWrapper
import app.operate.OperateResult
import app.util.toModel
import app.util.FileCopyCallback
import java.io.File

open class CopyFileOperate(appContext: Context) : BaseCopyCutOperate() {
    private val tempCache by lazy {
        MediaScanBatch("_copy")
    }
    
    private val appContext: Context = appContext
    private var operateDatabase = true
    private var sourceRemoved = false
    private var copyRecorded = false
    private var totalLength = 0L

    override fun runWork(
        sourceInfos: List<FileInfo2>,
        targetInfo: FileInfo2,
        policy: ConflictPolicy
    ): OperateResult {
        // Decided per run from the target path, before the base loop calls copyFile.
        operateDatabase = FileManagerUtils.isDatabaseOperation(appContext, targetInfo.data)
        Logger2.debugWithTag("CopyFileOperate", "workRun -> mIsOperateDatabase = $operateDatabase")
        return super.runWork(sourceInfos, targetInfo, policy)
    }

    override fun deleteSourceFile(sourceFile: File) {
        // Used for the SKIP conflict policy; it sets sourceRemoved and calls
        // JavaFileHelper.computeSize on the source.
        sourceRemoved = true
        JavaFileHelper.computeSize(sourceFile)
    }

    override fun exceptionDetection(sourceInfos: List<FileInfo2>, targetInfo: FileInfo2): Any? {
        return super.exceptionDetection(sourceInfos, targetInfo)  ?: run {
                totalLength = 0L
                sourceInfos.forEach {
                    it.data?.let { data ->
                        val size = FileCopyHelper.computeTotalSize(File(data))
                        // totalLength is reset before the loop, so each call on the same instance
                        // starts from zero.
                        totalLength += size
                    }
                }
                Logger2.debugWithTag("CopyFileOperate", "exceptionDetection: totalLength = $totalLength")
                // A negative sum maps to code 0, so innerPerform reports invalidSource.
                if (totalLength < 0) {
                    return 0
                }
                // 2 marks a target without enough free space
                FileUtils2.checkEnoughSpace(targetInfo.toModel(), totalLength).apply {
                    if (first) {
                        return Pair(2, second)
                    }
                }
                null
        }

    }

    override fun finishOperate2() {
        if (operateDatabase) {
            tempCache.flush()
        }
    }

    override fun copyFile(sourceFile: File, destFile: File): Boolean {
        val copyResult = FileCopyHelper.copyFileOrDir(sourceFile, destFile, listener = copyCallback)
        Logger2.debugWithTag("CopyFileOperate", "onDealFile -> copy result = $copyResult ;  sourceFile = $sourceFile ; destFile =$destFile")
        if (operateDatabase) {
            // The destination is queued whether or not the copy succeeded.
            tempCache.addPath(destFile.absolutePath)
        }
        return copyResult
    }

    private val copyCallback: FileCopyCallback = object : FileCopyCallback {
        private val cancelCheck: () -> Boolean = { this@CopyFileOperate.isCancelled() }

        override fun isCancel(): () -> Boolean = cancelCheck

        override fun onFailed(
            sourceFile: File,
            destFile: File
        ): Boolean {
            // Once cancelled, a failure always answers false; otherwise the hook checkCopyAllowed
            // decides, which is false unless a subclass overrides it.
            if (this@CopyFileOperate.isCancelled()) {
                return false
            }
            return this@CopyFileOperate.checkCopyAllowed(sourceFile, destFile)
        }

        override fun onSuccess(
            sourceFile: File,
            destFile: File
        ) {
            this@CopyFileOperate.onDealFileSuccess(sourceFile, destFile)
        }
    }

    private fun onDealFileSuccess(sourceFile: File, destFile: File){
        copyRecorded = true
        val filePathWrapper = PathFileWrapper(sourceFile.absolutePath)

        val localType = filePathWrapper.localType
        // A missing mime type is sent as an empty string, and no event is sent when no
        // ActivityCallbacks can be injected.
        val mimeType = filePathWrapper.mimeType ?: ""

        val injectActivityCallbacks = Injector.injectFactory<ActivityCallbacks>()
        injectActivityCallbacks?.sendEvent(sourceFile.absolutePath, destFile.absolutePath, localType, mimeType)
    }
}
