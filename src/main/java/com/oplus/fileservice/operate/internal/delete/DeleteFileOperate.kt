/*
 * Checks a delete request and passes its source files to an executor chosen by the request's
 * deleteForever code. performOperate rejects a missing or empty source list, and deleteFile
 * rejects a code that is not an Int. createStrategy then maps the code to an executor, and that
 * executor's result is returned unchanged.
 */
package com.oplus.fileservice.operate.internal.delete

import android.content.Context
import app.call.BaseFileOperate
import app.call.FileInfo2
import app.call.FileOperateResult
import app.operate.OperateRequest
import app.operate.OperateResult
import com.velvatra.common.utils.FileLogger

class DeleteFileOperate(private val context: Context) : BaseFileOperate() {
    companion object {
        private const val TAG = "DeleteFileOperate"
    }

    override fun performOperate(operateRequest: OperateRequest): OperateResult {
        FileLogger.debugWithTag(TAG, "run -> operateRequest = $operateRequest")
        val files = operateRequest.sourceFileInfos
        if (files.isNullOrEmpty()) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        return deleteFile(operateRequest)
    }

    override fun onFinished(result: OperateResult) {
        FileLogger.debugWithTag(TAG, "afterRun -> result = $result")
    }

    override fun doRecycle() {
    }

    private fun deleteFile(request: OperateRequest): OperateResult {
        val isDeleteForever = request.deleteForever
        FileLogger.debugWithTag(TAG, "deleteFile -> isDeleteForever = $isDeleteForever")

        // Any value that is not an Int, including null, stops here with a delete-options error
        // before any file is touched.
        if (isDeleteForever !is Int) {
            return OperateResult(false, FileOperateResult.deleteOptionsInvalid())
        }

        val selectFiles: List<FileInfo2> = request.sourceFileInfos ?: return OperateResult(
            false, FileOperateResult.operateFailure()
        )

        val outlist = ArrayList<FileInfo2>(selectFiles.size).apply { addAll(selectFiles) }
        val strategy = createStrategy(isDeleteForever)
        // A code outside 1 to 3 yields no executor and is reported as an invalid operation.
        return strategy?.execute(selectFiles) ?: OperateResult(false, FileOperateResult.invalidOperation())
    }

    private fun createStrategy(deleteForever: Int): DeleteExecutor? {
        return when(deleteForever) {
            1 -> InternalDelete(context)
            2 -> InternalRecycle(context)
            3 -> InternalErase(context)
            else -> null
        }
    }
}
