/*
 * Provides the shared flow for copy-like operations: performOperate checks that a request has
 * sources and a target, innerPerform runs exceptionDetection and turns any non-null code into a
 * failure result, and only then brackets runWork with OperateScope.begin and end. runWork walks
 * the sources, resolves each destination inside the target directory, applies the conflict policy
 * and counts failures to choose between ok, partFailure and operateFailure. Subclasses supply
 * copyFile, deleteSourceFile and finishOperate2, and may extend exceptionDetection and
 * checkCopyAllowed.
 */
package com.oplus.fileservice.operate.internal.copy

import app.base.BaseFileBean
import app.call.BaseFileOperate
import app.call.FileInfo2
import app.call.FileOperateResult
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.operate.internal.ConflictPolicy
import app.operate.OperateRequest
import app.operate.OperateResult
import app.util.OperateScope
import java.io.File

/**
 * 复制类算子基类。
 */
abstract class BaseCopyCutOperate : BaseFileOperate() {

    override fun doRecycle() {
    }

    override fun onFinished(result: OperateResult) {
    }

    override fun performOperate(operateRequest: OperateRequest): OperateResult {
        // Runs before validation, so it happens even for requests rejected below.
        FileCopyHelper.resetInterrupt()
        Logger2.debugWithTag(TAG, "run -> operateRequest = $operateRequest")
        val sourceInfos = operateRequest.sourceFileInfos ?: return OperateResult(
            false, FileOperateResult.invalidSource()
        )
        val targetInfo = operateRequest.targetFileInfo ?: return OperateResult(
            false, FileOperateResult.invalidTarget()
        )
        return innerPerform(sourceInfos, targetInfo, operateRequest.policy)
    }

    /**
     * Base default is false; CopyFileOperate returns this from its copy failure callback whenever
     * the operation is not cancelled.
     */
    protected open fun checkCopyAllowed(sourceFile: File, destFile: File): Boolean {
        return false
    }

    protected open fun exceptionDetection(
        sourceInfos: List<FileInfo2>,
        targetInfo: FileInfo2
    ): Any? {
        Logger2.debugWithTag(TAG, "exceptionDetection")
        // Returns code 0, which innerPerform maps to invalidSource, when there are no sources or
        // the target path is null, empty or not an existing directory.
        if (sourceInfos.isEmpty() || !isDirectoryPath(targetInfo.data) || targetInfo.data.isNullOrEmpty()) {
            return 0
        }
        // When FileCopyHelper.checkTargetDir reports true in its first element, the pair (1,
        // detail) is returned and becomes sameDirectory; otherwise null lets the operation go
        // ahead.
        return  FileCopyHelper.checkTargetDir(sourceInfos, targetInfo).let {
            if (it.first) {
                return Pair(1, it.second) // 1表示同级目录
            } else {
                null
            }
        }
    }

    private fun isDirectoryPath(path: String?): Boolean {
        return path?.let { File(it).isDirectory } ?: false
    }

    /**
     * A null directory counts as inside. Otherwise both paths are made absolute and normalized,
     * and the target must lie strictly below the directory by path components: with directory
     * /a/b, the name "x" gives /a/b/x and passes, while "../c" normalizes to /a/c and "." to /a/b
     * itself, and both fail.
     */
    private fun isInsideDirectory(directory: File?, target: File): Boolean {
        if (directory == null) {
            return true
        }
        val base = directory.absoluteFile.normalize()
        val resolved = target.absoluteFile.normalize()
        return resolved != base && resolved.startsWith(base)
    }

    /**
     * 内部执行逻辑抽取，支持异常检测与正常执行。
     */
    protected fun innerPerform(
        sourceInfos: List<FileInfo2>,
        targetInfo: FileInfo2,
        policy: ConflictPolicy
    ): OperateResult {
        val detectResult = exceptionDetection(sourceInfos, targetInfo)
        Logger2.debugWithTag(TAG, "innerPerform -> detectResult = $detectResult")
        // Both a bare Int and a Pair are accepted: 0 or 1 alone map directly, while a Pair is
        // decided by its first element, 2 for notEnoughSpace, 1 for sameDirectory and anything
        // else for invalidOperation.
        if (detectResult != null) {
            return when (detectResult) {
                0 -> OperateResult(false, FileOperateResult.invalidSource())
                1 -> OperateResult(false, FileOperateResult.sameDirectory())
                else -> {
                    if (detectResult is Pair<*, *>) {
                        when (detectResult.first) {
                            2 -> OperateResult(
                                false,
                                FileOperateResult.notEnoughSpace()
                            )

                            1 -> OperateResult(
                                false,
                                FileOperateResult.sameDirectory()
                            )

                            else -> OperateResult(
                                false,
                                FileOperateResult.invalidOperation()
                            )
                        }
                    } else {
                        OperateResult(false, FileOperateResult.invalidOperation())
                    }
                }
            }
        }
        OperateScope.begin()
        val result = runWork(sourceInfos, targetInfo, policy)
        Logger2.debugWithTag(TAG, "innerPerform -> result = $result")
        OperateScope.end()
        return result
    }

    /**
     * 核心复制逻辑，逐文件处理、冲突处理、结果统计。
     */
    protected open fun runWork(
        sourceInfos: List<FileInfo2>,
        targetInfo: FileInfo2,
        denyPolicy: ConflictPolicy
    ): OperateResult {
        Logger2.debugWithTag(TAG, "workRun -> sourceInfos = $sourceInfos ; targetInfo = $targetInfo")
        // 目标目录
        val directory = targetInfo.data?.let { File(it) }
        // 总文件数
        val totalFiles = sourceInfos.size
        // Entries passed over for an empty name or path, a name outside the target, the SKIP
        // policy or an unknown policy never add to this count.
        var failedCount = 0
        // 遍历所有源文件
        for (fileInfo in sourceInfos) {
            Logger2.debugWithTag(TAG, "workRun -> isCancelled -> ${isCancelled()}")
            if (isCancelled()) {
                Logger2.debugWithTag(TAG, "workRun -> isCancelled")
                // Cancellation stops the loop but still reaches finishOperate2 and the result
                // mapping, so an early stop reports ok unless some copy had already failed.
                break
            }
            // 跳过无效文件
            if (fileInfo.displayName2.isNullOrEmpty() || fileInfo.data.isNullOrEmpty()) {
                Logger2.debugWithTag(TAG, "workRun -> ${fileInfo.displayName2} filename or path is empty")
                continue
            }
            val sourceFile = File(fileInfo.data!!)
            var targetFile = File(directory, fileInfo.displayName2!!)
            // Skips display names that would resolve to the target directory itself or to a path
            // outside it.
            if (!isInsideDirectory(directory, targetFile)) {
                Logger2.debugWithTag(TAG, "workRun -> ${fileInfo.displayName2} is not a name inside the target directory")
                continue
            }
            Logger2.infoWithTag(TAG, "workRun -> destFile exist = ${targetFile.exists()}")
            // 处理目标文件已存在的情况
            if (targetFile.exists()) {
                when (denyPolicy) {
                    ConflictPolicy.SKIP -> {
                        // SKIP keeps the existing target and only hands the source to
                        // deleteSourceFile, whose behaviour each subclass defines.
                        deleteSourceFile(sourceFile)
                        continue
                    }

                    ConflictPolicy.REPLACE -> {
                        // 允许覆盖
                        if ( copyFile(sourceFile, targetFile) ) {
                            continue
                        }
                        failedCount ++
                    }

                    ConflictPolicy.KEEP_BOTH -> {
                        if (dealFileWhenExist(targetInfo, sourceFile)) {
                            continue
                        }
                        failedCount ++
                    }

                    else -> {
                        continue
                    }
                }
            } else {
                if ( copyFile(sourceFile, targetFile) ) {
                    continue
                }
                failedCount ++
            }

        }
        // Runs after every loop exit, including cancellation, so subclasses can finish batched
        // work.
        finishOperate2()
        
        // 根据完成情况返回结果
        return when {
            // With 3 sources, one failure gives partFailure and three give operateFailure; with 1
            // source the range 1..<1 is empty, so its single failure falls to operateFailure.
            failedCount in 1..< totalFiles -> {
                OperateResult(false, FileOperateResult.partFailure())
            }
            failedCount > 0 -> {
                OperateResult(false, FileOperateResult.operateFailure())
            }
            else -> {
                OperateResult(true, FileOperateResult.ok())
            }
        }
    }

    protected fun dealFileWhenExist(targetInfo: FileInfo2, sourceFile: File): Boolean {
        // For "report.pdf" this gives "report" and ".pdf"; for a name with no extension the suffix
        // stays empty, so no trailing dot is added.
        val baseName = sourceFile.nameWithoutExtension
        val suffix = sourceFile.extension
        val extension = if (suffix.isNotEmpty()) ".$suffix" else suffix
        val uniqueFileBean: BaseFileBean? = FileUtils2.createUniqueFileBean(targetInfo, baseName, extension)
        Logger2.debugWithTag(TAG, "dealFileWhenExist: keep both, new file=" + uniqueFileBean?.path)
        return  if ( uniqueFileBean != null && !uniqueFileBean.path.isNullOrEmpty() ) {
            copyFile(sourceFile, File(uniqueFileBean.path!!))
        }else{
            // When no unique name can be created, nothing is copied and false is returned, so the
            // failure is counted.
            false
        }
    }
    abstract fun copyFile(file: File, target: File):Boolean

    abstract fun finishOperate2()

    abstract fun deleteSourceFile(sourceFile: File)

    companion object {
        private const val TAG = "BaseCopyCutOperate"
    }
}
