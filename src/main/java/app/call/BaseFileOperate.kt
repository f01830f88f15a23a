package app.call

import com.velvatra.common.utils.FileLogger
import app.operate.OperateRequest
import app.operate.OperateResult
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base class of operates.
 *
 */
abstract class BaseFileOperate : ApiCall {

    var result: OperateResult? = null

    var cancelFlag: AtomicBoolean? = AtomicBoolean(false)

    /**
     * Start to file operate.
     *
     * @param operateRequest the [OperateRequest]
     * @return the [OperateResult]
     */
    override fun execute(operateRequest: OperateRequest): OperateResult {
        result = performOperate(operateRequest)
        finishOperate()
        // result is a public var and may be null when read, which falls back to a failed result.
        return result ?: OperateResult(false)
    }

    /**
     * Perform the real operate.
     *
     * @param request the [OperateRequest]
     * @return the [OperateResult]
     */
    abstract fun performOperate(request: OperateRequest): OperateResult

    /**
     * Callback when operate success or failure.
     *
     * @param result the [OperateResult]
     */
    abstract fun onFinished(result: OperateResult)

    fun finishOperate() {
        // Nulling the flag runs onFinished at most once and makes later cancel calls return early;
        // a cancelled operate skips onFinished but is still recycled.
        if (cancelFlag != null && !cancelFlag!!.get()) {
            cancelFlag = null
            result?.let { onFinished(it) }
        }
        recycleInternal()
    }

    override fun cancel(force: Boolean) {
        FileLogger.d(TAG, "cancel -> immediately = $force")
        if (cancelFlag == null || isCancelled()) {
            return
        }
        FileLogger.d(TAG, "cancel -> set state to true")
        cancelFlag?.set(true)
        // A forced cancel recycles now, and finishOperate recycles again, so doRecycle can run
        // twice.
        if (force) {
            recycleInternal()
        }
    }


    /**
     * Internal recycle.
     */
    private fun recycleInternal() {
        FileLogger.d(TAG, "internalRecycle")

        recycleReal()
    }

    /**
     * Is the operate canceled.
     *
     * @return true/false
     */
    protected fun isCancelled(): Boolean {
        // An interrupted thread counts as cancelled even when the flag was never set.
        return (cancelFlag?.get() ?: false) || Thread.currentThread().isInterrupted
    }

    protected abstract fun doRecycle()

    private fun recycleReal() {
        FileLogger.d(TAG, "realRecycle")

        doRecycle()
    }

    /**
     * Constants of [BaseFileOperate].
     *
     */
    companion object {

        private const val TAG = "BaseFileOperate"
    }
}
