/* Stand-in for the link-trace system library's trace record (the trace agent's shared library; no registry serves it). */
package com.oplus.utrace.lib

import org.json.JSONObject

/**
 * One record of a span that the SDK hands to the trace agent: its trace and span ids, the span's
 * label ("package(span name)"), times, status, error and tags. An ERROR record's status code and
 * info are its error code and error info.
 */
data class UTraceRecordV2(
    val traceId: String,
    val spanId: NodeID,
    val pSpanId: NodeID?,
    val packageName: String,
    val startTime: Long,
    val endTime: Long,
    val status: Int,
    val info: String,
    val hasError: Int,
    val statusCode: Int,
    val recordType: Int,
    val spanType: Int,
    val tags: Map<String, String> = emptyMap()
) {
    enum class RecordType(val value: Int) { START(0), END(1), ERROR(2), TRACE_FLAG(3) }

    enum class Status(val value: Int) { START(0), END(1) }

    enum class StatusError(val value: Int) { NO_ERROR(0), ERROR(1) }

    val spanName: String get() = packageName

    val errorCode: Int get() = statusCode

    val errorInfo: String get() = info

    /** The record as the agent's current API takes it. */
    fun serialize(): String = toJson().put("recordType", recordType).put("tags", JSONObject(tags)).toString()

    /** The record as the agent's first API took it (no record type, no tags). */
    fun toLegacyRecord(): String = toJson().toString()

    fun dumps2(): String = "UTraceRecordV2(traceId=$traceId, spanId=$spanId, type=$recordType, label=$packageName)"

    private fun toJson(): JSONObject = JSONObject()
        .put("traceId", traceId)
        .put("spanId", spanId.id)
        .put("pSpanId", pSpanId?.id ?: "")
        .put("packageName", packageName)
        .put("startTime", startTime)
        .put("endTime", endTime)
        .put("status", status)
        .put("info", info)
        .put("hasError", hasError)
        .put("statusCode", statusCode)
        .put("spanType", spanType)
}
