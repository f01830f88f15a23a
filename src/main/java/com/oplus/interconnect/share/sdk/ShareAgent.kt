package com.oplus.interconnect.share.sdk

import com.oplus.interconnect.share.sdk.data.CardOptions
import com.oplus.interconnect.share.sdk.data.RejectReason
import com.oplus.interconnect.share.sdk.data.SharedData
import com.oplus.interconnect.share.sdk.data.TaskResult
import java.util.concurrent.CompletableFuture

/**
 * A nearby device found by tap-to-share, handed to [ShareEventCallback.onAgentFound]: files are
 * shared to it, or a share it offers is resumed or refused.
 */
interface ShareAgent {
    fun share(data: SharedData, options: CardOptions): CompletableFuture<TaskResult>

    fun resumeShare(data: SharedData): CompletableFuture<TaskResult>

    fun rejectShare(reason: RejectReason): CompletableFuture<TaskResult>
}
