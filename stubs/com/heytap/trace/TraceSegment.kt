/* Stand-in for the vendor trace library's segment (not served by a registry): one traced call. */
package com.heytap.trace

/**
 * One traced call: its trace id and level (sent to the server as headers), what was called, when,
 * and how it ended (the server's IP, the status code or "error", the error text).
 */
class TraceSegment(
    val traceId: String?,
    val level: String?,
    val url: String,
    val method: String,
    val host: String?,
    val startTime: Long
) {
    var endTime: Long = 0L
    var serverIp: String = ""
    var status: String = ""
    var errorMsg: String = ""
}
