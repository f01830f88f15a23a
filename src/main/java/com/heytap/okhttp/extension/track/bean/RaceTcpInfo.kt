package com.heytap.okhttp.extension.track.bean

/** The TCP side of a race. */
class RaceTcpInfo {
    var tcp_cost = 0L
    var is_ex_happen = false
    var tcp_ex_name: String? = null
    var tcp_ex_message: String? = null
    var tcp_ex_cause_name: String? = null
    var tcp_ex_cause_message: String? = null

    override fun toString(): String = jsonOf(
        "tcp_cost" to tcp_cost,
        "is_ex_happen" to is_ex_happen,
        "tcp_ex_name" to tcp_ex_name,
        "tcp_ex_message" to tcp_ex_message,
        "tcp_ex_cause_name" to tcp_ex_cause_name,
        "tcp_ex_cause_message" to tcp_ex_cause_message
    )
}
