/*
 * An ApiCall that does no work: execute always reports failure and cancel ignores its argument.
 */
package app.call

import app.operate.OperateRequest
import app.operate.OperateResult

object NoOpFileOperate : ApiCall {

    override fun execute(operateRequest: OperateRequest): OperateResult {
        return OperateResult(false)
    }

    override fun cancel(immediately: Boolean) {
        // Do nothing
    }
}
