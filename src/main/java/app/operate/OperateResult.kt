package app.operate

import app.call.FileOperateResult

/**
 * What a file operation ended with: success or not, the result code (FileOperateResult) and a
 * message for the log.
 */
class OperateResult @JvmOverloads constructor(
    val isSuccess: Boolean,
    val operateResult: FileOperateResult = if (isSuccess) FileOperateResult.ok() else FileOperateResult.operateFailure(),
    val message: String? = null
) {
    override fun toString(): String = "OperateResult(isSuccess=$isSuccess, operateResult=$operateResult, message=$message)"
}
