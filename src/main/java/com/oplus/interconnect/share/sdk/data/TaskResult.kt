package com.oplus.interconnect.share.sdk.data

/**
 * The outcome of a share request: one of the [ResultCode] values.
 */
data class TaskResult(val resultCode: Int)
