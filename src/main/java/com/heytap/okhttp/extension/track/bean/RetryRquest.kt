package com.heytap.okhttp.extension.track.bean

/** One stream (first try or retry) of a call: target, connect count, time and failure. */
class RetryRquest {
    var retry_dest_ip = ""
    var conn_count = 0
    var retry_time = 0L
    var request_success = true
    var retry_ex_stage: String? = null
    var retry_ex_name: String? = null
    var retry_ex_message: String? = null
    var retry_ex_cause_name: String? = null
    var retry_ex_cause_message: String? = null

    override fun toString(): String = jsonOf(
        "retry_dest_ip" to retry_dest_ip,
        "conn_count" to conn_count,
        "retry_time" to retry_time,
        "request_success" to request_success,
        "retry_ex_stage" to retry_ex_stage,
        "retry_ex_name" to retry_ex_name,
        "retry_ex_message" to retry_ex_message,
        "retry_ex_cause_name" to retry_ex_cause_name,
        "retry_ex_cause_message" to retry_ex_cause_message
    )
}
