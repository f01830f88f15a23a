/*
 * Result record for a finished continuation, with optional cancellation callbacks and a cause that
 * marks it cancelled.
 */
package uy

@PublishedApi
internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: m_2? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Passes the same cause to each callback that is set, the cancel handler first.
     */
    fun callHandlers(continuation: p_2<*>, cause: Throwable) {
        cancelHandler?.let { continuation.p(it, cause) }
        onCancellation?.let { continuation.q(it, cause) }
    }
}
