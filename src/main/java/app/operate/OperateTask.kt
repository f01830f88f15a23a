/*
 * Runs one file operation as a cancellable request keyed by the request's id, which must be
 * non-null or construction throws. createResult picks a handler from FileOperateFactory by operate
 * type, remembers it and executes the request on it. onCancel forwards the cancel to that
 * remembered handler.
 */
package app.operate

import android.content.Context
import app.call.ApiCall
import app.call.FileOperateFactory
import app.fileservice.CancellableRequest
import app.operate.OperateRequest
import app.operate.OperateResult
import com.velvatra.common.utils.Logger2

class OperateTask(private val context: Context, private val operateRequest: OperateRequest) :
    CancellableRequest(operateRequest.requestId!!, true) {

    private var runningExecutor: ApiCall? = null

    override fun createResult(): OperateResult {
        val operateType = operateRequest.operateType
        Logger2.debugWithTag(
            TAG,
            "runInternal -> curr thread = ${Thread.currentThread().name} " +
                    "operate type = $operateType"
        )
        // 从工厂创建任务处理器
        val operateHandler = FileOperateFactory.createOperate(context, operateType)
        // Stored before execute so a cancel arriving during execution reaches this handler.
        runningExecutor = operateHandler

        // 执行任务操作
        val result = operateHandler?.execute(operateRequest)
        // An unknown type with no handler, or a null result, yields a failed OperateResult(false).
        return (result ?: OperateResult(false))
    }

    override fun onCancel(taskInterrupted: Boolean) {
        // A cancel before createResult has picked a handler does nothing.
        runningExecutor?.cancel(taskInterrupted)
    }

    companion object {
        private const val TAG = "OperateTask"
    }
}
