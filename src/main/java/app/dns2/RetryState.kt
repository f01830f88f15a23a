package app.dns2

/**
 * Mutable retry state; RequestAttachInfo.copyFrom copies both fields.
 */
class RetryState(
    var retryCount: Int,
    var suspended: Boolean = false
)
