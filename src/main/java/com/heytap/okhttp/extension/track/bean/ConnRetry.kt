package com.heytap.okhttp.extension.track.bean

/** One connect attempt of a connection: its time, result and failure. */
class ConnRetry {
    var conn_retry_time = 0L
    var conn_retry_success = true
    var conn_retry_ex_stage: String? = null
    var conn_retry_ex_name: String? = null
    var conn_retry_ex_message: String? = null
    var conn_retry_ex_cause_name: String? = null
    var conn_retry_ex_cause_message: String? = null
    var race_extra: RaceInfo? = null

    override fun toString(): String = jsonOf(
        "conn_retry_time" to conn_retry_time,
        "conn_retry_success" to conn_retry_success,
        "conn_retry_ex_stage" to conn_retry_ex_stage,
        "conn_retry_ex_name" to conn_retry_ex_name,
        "conn_retry_ex_message" to conn_retry_ex_message,
        "conn_retry_ex_cause_name" to conn_retry_ex_cause_name,
        "conn_retry_ex_cause_message" to conn_retry_ex_cause_message,
        "race_extra" to race_extra?.let { org.json.JSONObject(it.toString()) }
    )
}
