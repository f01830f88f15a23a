/*
 * Wraps a named file operation as a Supplier whose get simply runs createResult; cancel forwards
 * to onCancel only when the request was built as cancellable, otherwise it does nothing.
 */
package app.fileservice

import app.operate.OperateResult
import java.util.function.Supplier

abstract class CancellableRequest(
    val name: String,
    private val cancellable: Boolean
) : Supplier<OperateResult> {

    override fun get(): OperateResult {
        return createResult()
    }

    fun cancel(mayInterruptIfRunning: Boolean) {
        if (cancellable) {
            onCancel(mayInterruptIfRunning)
        }
    }

    abstract fun onCancel(mayInterruptIfRunning: Boolean)

    fun isCancellable() = cancellable

    abstract fun createResult(): OperateResult
}
