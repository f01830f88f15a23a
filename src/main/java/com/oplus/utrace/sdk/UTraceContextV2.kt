package com.oplus.utrace.sdk

import com.oplus.utrace.lib.NodeID

/** Where a record stands in its trace: the trace id, the current span, its parent span and the span's type. */
data class UTraceContextV2(
    val traceID: String,
    val current: NodeID,
    val parent: NodeID? = null,
    val spanType: Int = 0
)
