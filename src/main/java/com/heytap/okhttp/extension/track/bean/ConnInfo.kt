package com.heytap.okhttp.extension.track.bean

/** One connection of a call (a stream): where it went, whether it was reused or raced, its attempts. */
class ConnInfo {
    var carrier = ""
    var dest_ip = ""
    var is_reuse = true
    var is_race = false
    var conn_success = false
    var conn_time = 0L
    var failed_ip_count = 0
    var conn_ex_name: String? = null
    var conn_ex_message: String? = null
    var conn_ex_cause_name: String? = null
    var conn_ex_cause_message: String? = null
    val conn_retry_list = mutableListOf<ConnRetry>()

    override fun toString(): String = jsonOf(
        "carrier" to carrier,
        "dest_ip" to dest_ip,
        "is_reuse" to is_reuse,
        "is_race" to is_race,
        "conn_success" to conn_success,
        "conn_time" to conn_time,
        "failed_ip_count" to failed_ip_count,
        "conn_ex_name" to conn_ex_name,
        "conn_ex_message" to conn_ex_message,
        "conn_ex_cause_name" to conn_ex_cause_name,
        "conn_ex_cause_message" to conn_ex_cause_message,
        "conn_retry_list" to conn_retry_list
    )
}
