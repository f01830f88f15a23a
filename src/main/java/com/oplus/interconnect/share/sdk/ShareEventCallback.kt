package com.oplus.interconnect.share.sdk

/**
 * Receives the events registered with [Share.on].
 */
fun interface ShareEventCallback {
    fun onAgentFound(shareAgent: ShareAgent)
}
